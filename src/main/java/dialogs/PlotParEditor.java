/*
 * Shows the current plot width, height and paper flag. OK parses both sizes before storing
 * anything, so a bad number leaves all three settings as they were, and Cancel stores nothing.
 * Fixed Scale does not depend on OK: it opens ScaleDialog at once, then marks the view for a
 * rebuild and redraws, so its effect remains even if this dialog is then cancelled.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.*;

import bravarex.SW_main;
import bravarex.Util;

/**
 * Edits the printed plot size (mm) and the paper (A4 or US Letter, landscape); Fixed Scale opens
 * ScaleDialog, which sets the displayed region from a Hz/cm or ppm/cm scale.
 */
public class PlotParEditor extends Dialog {
	protected Object result;
	protected Shell shell;
	private Text textXsize, textYsize;

	public PlotParEditor(Shell parent, int style) {
		super(parent, style);
		setText("Plot Parameters");
	}

	public Object open() {
		createContents();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(252, 234);
		shell.setText(getText());

		Label lblPlotWidth = new Label(shell, SWT.RIGHT);
		lblPlotWidth.setBounds(10, 16, 120, 17);
		lblPlotWidth.setText("Plot width (mm):");
		textXsize = new Text(shell, SWT.BORDER);
		textXsize.setBounds(136, 10, 90, 30);
		// The field shows one decimal, so a stored 180.26 appears as 180.3, and OK writes back
		// 180.3 even if the field was not edited.
		textXsize.setText(String.format("%.1f", SW_main.gp.plot_xsize));
		Label lblPlotHeight = new Label(shell, SWT.RIGHT);
		lblPlotHeight.setBounds(10, 51, 120, 17);
		lblPlotHeight.setText("Plot height (mm):");
		textYsize = new Text(shell, SWT.BORDER);
		textYsize.setBounds(136, 45, 90, 30);
		textYsize.setText(String.format("%.1f", SW_main.gp.plot_ysize));
		final Button checkA4 = new Button(shell, SWT.CHECK);
		checkA4.setBounds(10, 85, 216, 20);
		checkA4.setText("A4 paper (else US Letter)");
		checkA4.setSelection(SW_main.gp.a4_paper);

		Button buttonScale = new Button(shell, SWT.NONE);
		buttonScale.setBounds(10, 115, 110, 30);
		buttonScale.setText("Fixed Scale...");

		Composite buttons = new Composite(shell, SWT.NONE);
		// Two 75-wide buttons with a 6-pixel gap fill the 156-wide composite. Its right edge at 70
		// + 156 = 226 lines up with the text fields, 136 + 90.
		buttons.setBounds(70, 155, 156, 30);
		Button buttonOK = new Button(buttons, SWT.NONE);
		buttonOK.setBounds(0, 0, 75, 30);
		buttonOK.setText("OK");
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonOK.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_GREEN));
		Button buttonCancel = new Button(buttons, SWT.NONE);
		buttonCancel.setBounds(81, 0, 75, 30);
		buttonCancel.setText("Cancel");
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonCancel.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		shell.setDefaultButton(buttonOK);

		buttonScale.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new ScaleDialog(shell, getStyle()).open();
				// ScaleDialog.open() blocks until it closes. These flags are then set whether that
				// dialog was confirmed or cancelled.
				SW_main.gp.new_2D_view = true;
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
			}
		});
		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				double x, y;
				try {
					// Double.parseDouble ignores surrounding spaces, so no trim is needed here.
					x = Double.parseDouble(textXsize.getText());
					y = Double.parseDouble(textYsize.getText());
				} catch (NumberFormatException ex) {
					Util.show_and_log("Plot size: not a number", ex.getMessage());
					return;
				}
				SW_main.gp.plot_xsize = x;
				SW_main.gp.plot_ysize = y;
				SW_main.gp.a4_paper = checkA4.getSelection();
				shell.dispose();
			}
		});
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}
}
