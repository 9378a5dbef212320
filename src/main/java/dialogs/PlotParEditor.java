package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
		shell.pack();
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
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, false));

		new Label(shell, SWT.NONE).setText("Plot width (mm):");
		textXsize = new Text(shell, SWT.BORDER);
		textXsize.setLayoutData(new GridData(80, SWT.DEFAULT));
		textXsize.setText(String.format("%.1f", SW_main.gp.plot_xsize));
		new Label(shell, SWT.NONE).setText("Plot height (mm):");
		textYsize = new Text(shell, SWT.BORDER);
		textYsize.setLayoutData(new GridData(80, SWT.DEFAULT));
		textYsize.setText(String.format("%.1f", SW_main.gp.plot_ysize));
		final Button checkA4 = new Button(shell, SWT.CHECK);
		checkA4.setText("A4 paper (else US Letter)");
		checkA4.setSelection(SW_main.gp.a4_paper);
		checkA4.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		Button buttonScale = new Button(shell, SWT.NONE);
		buttonScale.setText("Fixed Scale...");
		buttonScale.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		Button buttonOK = new Button(buttons, SWT.NONE);
		buttonOK.setText("OK");
		Button buttonCancel = new Button(buttons, SWT.NONE);
		buttonCancel.setText("Cancel");
		shell.setDefaultButton(buttonOK);

		buttonScale.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new ScaleDialog(shell, getStyle()).open();
				SW_main.gp.new_2D_view = true;
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
			}
		});
		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				double x, y;
				try {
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
