/*
 * Lets the user view and edit the binning settings held in the shared SW_main.gp. open() builds
 * the window, fills the three text fields and the method list from gp, and then blocks in the
 * event loop. OK parses the fields and writes all four settings back to gp before closing, while
 * Cancel closes without touching gp. Since gp changes only when OK succeeds, a caller can read the
 * new values as soon as open() returns.
 */
package dialogs;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import bravarex.SW_main;
import bravarex.Util;

public class BinningParametersDialog extends Dialog {
	private Text textBinWidth;
	private Text textBinStart;
	private Text textBinEnd;

	protected Object result;
	protected Shell shell;

	/**
	 * The style given here is reused by createContents for the Shell, so it sets that window's
	 * modality and trim.
	 */
	public BinningParametersDialog(Shell parent, int style) {
		super(parent, style);
		setText("Binning Parameters");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// The shell must exist before the loop below. Each call builds a new shell and new
		// widgets, so the fields show gp's values as they are at that moment.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Runs events until OK or Cancel disposes the shell, and sleeps whenever no event is
		// waiting.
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
		shell = new Shell(getParent(), getStyle());
		shell.setSize(233, 194);
		shell.setText(getText());
		
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(60, 131, 75, 25);
		buttonOK.setText("OK");

		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(141, 131, 75, 25);
		buttonCancel.setText("Cancel");
		
		textBinWidth = new Text(shell, SWT.BORDER);
		textBinWidth.setBounds(126, 10, 90, 21);
		// Locale.US always writes a decimal point, which Double.parseDouble in the OK handler
		// expects; a bin width of 0.04 shows as 0.040.
		textBinWidth.setText(String.format(Locale.US, "%.3f", SW_main.gp.bin_width));

		textBinStart = new Text(shell, SWT.BORDER);
		textBinStart.setBounds(126, 37, 90, 21);
		textBinStart.setText(String.format(Locale.US, "%.3f", SW_main.gp.bin_start));

		textBinEnd = new Text(shell, SWT.BORDER);
		textBinEnd.setBounds(126, 64, 91, 21);
		textBinEnd.setText(String.format(Locale.US, "%.3f", SW_main.gp.bin_end));

		final Combo comboBinMethod = new Combo(shell, SWT.READ_ONLY);
		comboBinMethod.setItems(new String[] {"Integral", "Maximum", "Mean"});
		comboBinMethod.setBounds(126, 91, 91, 23);
		// The combo index is the value of bin_method, with 0 for Integral, 1 for Maximum and 2 for
		// Mean; OK stores the selected index back the same way.
		comboBinMethod.select(SW_main.gp.bin_method);
		
		Label lblBinWidthppm = new Label(shell, SWT.NONE);
		lblBinWidthppm.setAlignment(SWT.RIGHT);
		lblBinWidthppm.setBounds(10, 13, 110, 15);
		lblBinWidthppm.setText("Bin Width (ppm):");

		Label lblBinningStartppm = new Label(shell, SWT.NONE);
		lblBinningStartppm.setAlignment(SWT.RIGHT);
		lblBinningStartppm.setBounds(10, 40, 110, 15);
		lblBinningStartppm.setText("Binning Start (ppm):");

		Label lblBinningEndppm = new Label(shell, SWT.NONE);
		lblBinningEndppm.setAlignment(SWT.RIGHT);
		lblBinningEndppm.setBounds(10, 67, 110, 15);
		lblBinningEndppm.setText("Binning End (ppm):");

		Label lblMethod = new Label(shell, SWT.NONE);
		lblMethod.setAlignment(SWT.RIGHT);
		lblMethod.setBounds(65, 94, 55, 15);
		lblMethod.setText("Method:");

		//
		// LISTENERS
		//
		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// All fields are parsed before any is stored. If a text is not a number, a message
				// is shown, nothing is stored, and the dialog stays open.
				double width, start, end;
				try {
					width = Double.parseDouble(textBinWidth.getText());
					start = Double.parseDouble(textBinStart.getText());
					end = Double.parseDouble(textBinEnd.getText());
				} catch (NumberFormatException ex) {
					Util.show_and_log("Binning parameters: not a number", ex.getMessage());
					return;
				}
				SW_main.gp.bin_width = width;
				SW_main.gp.bin_start = start;
				SW_main.gp.bin_end = end;
				SW_main.gp.bin_method = comboBinMethod.getSelectionIndex();
				shell.dispose();
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closes without writing anything, so gp keeps its earlier settings.
				shell.dispose();
			}
		});
	}
}
