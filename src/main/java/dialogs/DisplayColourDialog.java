/*
 * Lets the user pick six display colours (background, spectrum, simulated trace, axis, integrals
 * and cursor) and writes them into the shared gp settings. The RGB fields start as copies of the
 * current gp colours, and each colour button replaces one of them through a system colour picker.
 * Nothing reaches gp until OK or Set as Preferences turns the held values into new Color objects.
 * Set as Preferences also calls PreferenceUtil.setColours and keeps the dialog open. Restore
 * Defaults ignores the held values, writes fixed colours, calls PreferenceUtil.setColours and
 * closes, while Cancel closes without changing gp.
 */
package dialogs;

import static bravarex.SW_main.gp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.PreferenceUtil;

public class DisplayColourDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Pending colour choices; a field is null after its picker is cancelled, and a null field
	 * leaves the matching gp colour as it is.
	 */
	RGB rgbBackground;
	RGB rgbSpect;
	RGB rgbSim;
	RGB rgbAxis;
	RGB rgbInteg;
	RGB rgbCursor;
	/**
	 * Reused for each bold button font; it holds a button's own font only until the bold variant
	 * is looked up.
	 */
	Font currentFont;

	/**
	 * Create the dialog.
	 */
	public DisplayColourDialog(Shell parent, int style) {
		super(parent, style);
		setText("Edit Display Colours");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Blocks in a local event loop until one of the closing handlers disposes the shell.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while(!shell.isDisposed()) {
			if(!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// Seeding from gp means a colour the user never picks is rewritten on OK with its current
		// value, rather than being left null.
		rgbBackground = gp.back_colour.getRGB();
		rgbSpect = gp.spect_colour.getRGB();
		rgbSim = gp.sim_colour.getRGB();
		rgbAxis = gp.axis_colour.getRGB();
		rgbInteg = gp.integ_colour.getRGB();
		rgbCursor = gp.cursor_colour.getRGB();
		// The style passed to the constructor is not used here; the shell always gets close, title
		// and border, with no resize.
		shell = new Shell(getParent(), SWT.CLOSE | SWT.TITLE | SWT.BORDER);
		shell.setSize(285, 276);
		shell.setText("Edit Display Colours");
		Button buttonOK = new Button(shell, SWT.NONE);
		currentFont =  buttonOK.getFont();
        // The bold font comes from SWTResourceManager, which caches it, and this dialog does not
        // dispose it.
        buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBounds(103, 212, 80, 27);
		buttonOK.setText("OK");
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN)); 
		Button buttonCancel = new Button(shell, SWT.NONE);
		currentFont =  buttonCancel.getFont();
        buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBounds(189, 212, 80, 27);
		buttonCancel.setText("Cancel");
		buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED)); 
		
		Button buttonBackground = new Button(shell, SWT.NONE);
		buttonBackground.setBounds(10, 10, 90, 25);
		buttonBackground.setText("Background");
		buttonBackground.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				// ColorDialog.open returns null when the picker is cancelled, which replaces the
				// seeded value with null; the null check on OK then keeps the current gp colour,
				// so the outcome is the same.
				rgbBackground = dlg.open();
			}
		});
		Button buttonSpect = new Button(shell, SWT.NONE);
		buttonSpect.setBounds(10, 41, 90, 25);
		buttonSpect.setText("Spectrum");
		buttonSpect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				rgbSpect = dlg.open();
			}
		});
		Button buttonSim = new Button(shell, SWT.NONE);
		buttonSim.setBounds(10, 72, 90, 25);
		buttonSim.setText("Simulated");
		buttonSim.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				rgbSim = dlg.open();
			}
		});
		Button buttonAxis = new Button(shell, SWT.NONE);
		buttonAxis.setBounds(10, 103, 90, 25);
		buttonAxis.setText("Axis");
		buttonAxis.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				rgbAxis = dlg.open();
			}
		});
		Button buttonInteg = new Button(shell, SWT.NONE);
		buttonInteg.setBounds(10, 134, 90, 25);
		buttonInteg.setText("Integrals");
		buttonInteg.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				rgbInteg = dlg.open();
			}
		});
		Button buttonCursor = new Button(shell, SWT.NONE);
		buttonCursor.setBounds(10, 165, 90, 25);
		buttonCursor.setText("Cursor");
		buttonCursor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				rgbCursor = dlg.open();
			}
		});
		
		Button buttonRestoreDefaults = new Button(shell, SWT.NONE);
		buttonRestoreDefaults.setBounds(106, 10, 163, 25);
		buttonRestoreDefaults.setText("Restore Defaults");
		buttonRestoreDefaults.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// These fixed triples go straight into gp, skipping any picks made in this dialog:
				// black background, yellow spectrum, blue simulated trace, white integrals, cyan
				// axis and green cursor.
				gp.back_colour = new Color(Display.getCurrent(), 0, 0, 0 );
				gp.spect_colour = new Color(Display.getCurrent(), 255, 255, 0 );
				gp.sim_colour = new Color(Display.getCurrent(), 80, 80, 255 );
				gp.integ_colour = new Color(Display.getCurrent(), 255, 255, 255 );
				gp.axis_colour = new Color(Display.getCurrent(), 0, 255, 255 );
				gp.cursor_colour = new Color(Display.getCurrent(), 0, 255, 0 );
				// setColours is called only after all six gp fields are replaced, so it sees the
				// complete default set.
				PreferenceUtil.setColours();
				shell.dispose();
			}
		});
		
		Button buttonSetPreferences = new Button(shell, SWT.NONE);
		buttonSetPreferences.setBounds(106, 41, 163, 25);
		buttonSetPreferences.setText("Set as Preferences");
		buttonSetPreferences.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (rgbBackground != null) {
					gp.back_colour = new Color(Display.getCurrent(), rgbBackground);
				}
				if (rgbSpect != null) {
					gp.spect_colour = new Color(Display.getCurrent(), rgbSpect);
				}
				if (rgbSim != null) {
					gp.sim_colour = new Color(Display.getCurrent(), rgbSim);
				}
				if (rgbAxis != null) {
					gp.axis_colour = new Color(Display.getCurrent(), rgbAxis);
				}
				if (rgbInteg != null) {
					gp.integ_colour = new Color(Display.getCurrent(), rgbInteg);
				}
				if (rgbCursor != null) {
					gp.cursor_colour = new Color(Display.getCurrent(), rgbCursor);
				}
				// Unlike OK, this path calls PreferenceUtil.setColours and does not close, so a
				// later OK writes the same held values to gp again.
				PreferenceUtil.setColours();

			}
		});

		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (rgbBackground != null) {
					gp.back_colour = new Color(Display.getCurrent(), rgbBackground);
				}
				if (rgbSpect != null) {
					gp.spect_colour = new Color(Display.getCurrent(), rgbSpect);
				}
				if (rgbSim != null) {
					gp.sim_colour = new Color(Display.getCurrent(), rgbSim);
				}
				if (rgbAxis != null) {
					gp.axis_colour = new Color(Display.getCurrent(), rgbAxis);
				}
				if (rgbInteg != null) {
					gp.integ_colour = new Color(Display.getCurrent(), rgbInteg);
				}
				if (rgbCursor != null) {
					gp.cursor_colour = new Color(Display.getCurrent(), rgbCursor);
				}

				// OK changes gp only in memory; PreferenceUtil.setColours is not called on this
				// path.
				shell.dispose();
			}
		});

		buttonCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		// Enter selects OK, applying the held colours and closing.
		shell.setDefaultButton(buttonOK);
	}
}
