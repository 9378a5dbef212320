/*
 * Lets the user set the horizontal plot scale in Hz/cm or ppm/cm by recomputing SW_main.gp.freq2
 * while gp.freq1 stays fixed. createContents fills the text field from freq1, freq2 and
 * plot_xsize. The unit combo only reformats that value, and OK converts the typed value back into
 * freq2. open runs an event loop until a button disposes the shell, and result is never assigned,
 * so it returns null.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.SW_main;
import bravarex.Util;

public class ScaleDialog extends Dialog {
	protected Object result;
	protected Shell shell;
	Font currentFont;
	private Text textScale;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ScaleDialog(Shell parent, int style) {
		super(parent, style);
		setText("Set Fixed Scale Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// Uses SWT.DIALOG_TRIM rather than the style passed to the constructor.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM);
		shell.setSize(319, 107);
		shell.setText("Set Fixed Scale");

		final Button buttonOK = new Button(shell, SWT.NONE);
		if (SW_main.currentOS != SW_main.osTypes.MACOS) {
			currentFont = buttonOK.getFont();
			buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
			buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		}
		buttonOK.setBounds(136, 43, 80, 27);
		buttonOK.setText("OK");
		shell.setDefaultButton(buttonOK);

		final Button buttonCancel = new Button(shell, SWT.NONE);
		if (SW_main.currentOS != SW_main.osTypes.MACOS) {
			currentFont = buttonCancel.getFont();
			buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
			buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		}
		buttonCancel.setBounds(222, 44, 75, 25);
		buttonCancel.setText("Cancel");

		Label lblPlotScale = new Label(shell, SWT.NONE);
		lblPlotScale.setBounds(10, 10, 55, 15);
		lblPlotScale.setText("Plot Scale:");

		textScale = new Text(shell, SWT.BORDER);
		textScale.setBounds(84, 7, 125, 21);
		// Hz per cm is the frequency span divided by plot_xsize/10, and the 10. keeps that
		// division in floating point. Example: freq1 1000, freq2 0 and plot_xsize 200 give 1000/20
		// = 50.0000.
		textScale.setText(String.format("%.4f", (SW_main.gp.freq1 - SW_main.gp.freq2)/(SW_main.gp.plot_xsize/10.)));
		
		final Combo comboUnit = new Combo(shell, SWT.NONE);
		comboUnit.setItems(new String[] {"Hz/cm", "ppm/cm"});
		comboUnit.setBounds(222, 5, 75, 23);
		comboUnit.select(0);

		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (comboUnit.getSelectionIndex() == 0) {
					try {
						double hzcm = Double.parseDouble(textScale.getText());
						// Inverse of the displayed formula. For the example above, 1000 -
						// 50*200/10 = 0 restores freq2, so only the freq2 end of the span moves.
						SW_main.gp.freq2 = SW_main.gp.freq1 - hzcm*SW_main.gp.plot_xsize/10;
					} catch (Exception ex) {
						Util.show_and_log("Error converting hz/cm", ex.getMessage());
					}
				} else if (comboUnit.getSelectionIndex() == 1) {
					try {
						double ppmcm = Double.parseDouble(textScale.getText());
						// ppm are turned into Hz by multiplying by q.SF. With SF 500, 0.100 ppm/cm
						// becomes 50 Hz/cm before the same conversion.
						SW_main.gp.freq2 = SW_main.gp.freq1 - ppmcm*SW_main.q.SF*SW_main.gp.plot_xsize/10;
					} catch (Exception ex) {
						Util.show_and_log("Error converting ppm/cm", ex.getMessage());
					}
				}
				// Also reached after a parse error, so a bad entry reports a message and still
				// closes the dialog with freq2 unchanged.
				shell.dispose();
			}
		});

		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				shell.dispose();
			}
		});

		comboUnit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (comboUnit.getSelectionIndex() == 0) {
					// Switching units recomputes the text from gp, so a value that was typed but
					// not yet applied is replaced.
					textScale.setText(String.format("%.4f", (SW_main.gp.freq1 - SW_main.gp.freq2)/(SW_main.gp.plot_xsize/10.)));
				} else if (comboUnit.getSelectionIndex() == 1) {
					// Same span divided by q.SF and shown with three decimals; 50 Hz/cm with SF
					// 500 shows 0.100.
					textScale.setText(String.format("%.3f", (SW_main.gp.freq1 - SW_main.gp.freq2)/SW_main.q.SF/(SW_main.gp.plot_xsize/10.)));
				}
			}
		});
	}
}
