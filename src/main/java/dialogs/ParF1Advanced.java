/*
 * Shows a modal dialog for editing the F1 baseline settings (filter width, threshold, lambda) and
 * the F1 reference frequency and spectral width, all stored in static fields of SW_main.
 * createContents builds the widgets and fills the text fields from SW_main.p_f1 and SW_main.q_f1;
 * open then runs the event loop until the shell is disposed. Nothing is written back until OK: its
 * listener parses every field, writes the values into p_f1 and q_f1, and, when the spectral width
 * in Hz was changed, recomputes SW, SF, offset, hzperpt and the shared SW_main.gp indirect
 * frequency limits. Cancel closes the dialog without writing anything.
 */
package dialogs;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.SW_main;
import bravarex.Util;

public class ParF1Advanced extends Dialog {
	protected Object result;
	protected Shell shell;
	/**
	 * The text fields are fields rather than locals because the OK listener reads them after
	 * createContents has returned.
	 */
	private Text textFilterWidth;
	private Text textThreshold;
	private Text textLambda;
	private Text textRefFreq;
	private Text textSpectralWidth;

	public ParF1Advanced(Shell parent, int style) {
		super(parent, style);
		setText("Advanced Processing Parameters (F1)");
	}


	/**
	 * Blocks the caller until the shell is disposed by OK or Cancel, pumping the parent display's
	 * events in the meantime; createContents must run first so that shell exists.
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

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(339, 420);
		shell.setText("Advanced Processing Parameters (F1)");
		
		Group groupBaseline = new Group(shell, SWT.NONE);
		groupBaseline.setText("Baseline");
		groupBaseline.setBounds(10, 22, 265, 153);
		{
			Label lblBaselinePolyDegree = new Label(groupBaseline, SWT.NONE);
			lblBaselinePolyDegree.setAlignment(SWT.RIGHT);
			lblBaselinePolyDegree.setBounds(11, 30, 128, 15);
			lblBaselinePolyDegree.setText("Baseline Poly. Degree:");
		}
		{
			Label lblFilterWidth = new Label(groupBaseline, SWT.NONE);
			lblFilterWidth.setAlignment(SWT.RIGHT);
			lblFilterWidth.setBounds(49, 57, 90, 15);
			lblFilterWidth.setText("Filter Width:");
		}
		{
			Label lblThreshold = new Label(groupBaseline, SWT.NONE);
			lblThreshold.setAlignment(SWT.RIGHT);
			lblThreshold.setBounds(40, 84, 99, 15);
			lblThreshold.setText("Treshold:");
		}
		{
			Label lblLambda = new Label(groupBaseline, SWT.NONE);
			lblLambda.setAlignment(SWT.RIGHT);
			lblLambda.setBounds(63, 111, 76, 15);
			lblLambda.setText("Lambda:");
		}
		{
			textFilterWidth = new Text(groupBaseline, SWT.BORDER);
			textFilterWidth.setBounds(160, 54, 90, 21);
			// An integer needs no locale, so the default-locale format still parses with
			// Integer.parseInt on OK.
			textFilterWidth.setText(String.format("%d",SW_main.p_f1.baseline_filter));
		}
		{
			textThreshold = new Text(groupBaseline, SWT.BORDER);
			textThreshold.setBounds(160, 81, 90, 21);
			// Locale.US keeps a dot as the decimal separator, which Double.parseDouble in the OK
			// listener requires.
			textThreshold.setText(String.format(Locale.US, "%.3f",SW_main.p_f1.baseline_thresh));
		}
		{
			textLambda = new Text(groupBaseline, SWT.BORDER);
			textLambda.setBounds(160, 108, 90, 21);
			// With zero decimals no separator is printed, so the default locale is harmless here;
			// lambda is shown rounded, so pressing OK stores the rounded value.
			textLambda.setText(String.format("%.0f",SW_main.p_f1.baseline_lambda));
		}
		
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(158, 348, 80, 25);
		buttonOK.setText("OK");
		Font currentFont = buttonOK.getFont();
		buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		shell.setDefaultButton(buttonOK);
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(244, 348, 80, 25);
		currentFont = buttonCancel.getFont();
		buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		buttonCancel.setText("Cancel");
		
		
		Group groupSpecialCases = new Group(shell, SWT.NONE);
		groupSpecialCases.setText("Special Cases");
		groupSpecialCases.setBounds(10, 217, 314, 125);
		{
			textRefFreq = new Text(groupSpecialCases, SWT.BORDER);
			textRefFreq.setBounds(160, 21, 90, 21);
			textRefFreq.setText(String.format(Locale.US, "%.8f",SW_main.q_f1.SFO1));
		}
		{
			textSpectralWidth = new Text(groupSpecialCases, SWT.BORDER);
			textSpectralWidth.setBounds(160, 48, 90, 21);
			// The box shows the width in Hz, derived as SFO1 times SW (for example 100.0 × 40 =
			// 4000.0000), not the stored SW itself.
			textSpectralWidth.setText(String.format(Locale.US, "%.4f",SW_main.q_f1.SFO1*SW_main.q_f1.SW));
		}
		{
			Label lblRefFreq = new Label(groupSpecialCases, SWT.NONE);
			lblRefFreq.setAlignment(SWT.RIGHT);
			lblRefFreq.setBounds(10, 24, 131, 15);
			lblRefFreq.setText("Reference Frequency:");
		}
		{
			Label lblSpectralWidth = new Label(groupSpecialCases, SWT.NONE);
			lblSpectralWidth.setAlignment(SWT.RIGHT);
			lblSpectralWidth.setBounds(10, 51, 131, 15);
			lblSpectralWidth.setText("Specctral Width:");
		}
		Button buttonObserve = new Button(groupSpecialCases, SWT.NONE);
		buttonObserve.setBounds(14, 85, 85, 25);
		buttonObserve.setText("Observe");
		
		Button buttonDecoupler = new Button(groupSpecialCases, SWT.NONE);
		buttonDecoupler.setBounds(113, 85, 85, 25);
		buttonDecoupler.setText("Dec. ");
		
		Button buttonDecoupler2 = new Button(groupSpecialCases, SWT.NONE);
		buttonDecoupler2.setBounds(212, 85, 85, 25);
		buttonDecoupler2.setText("Dec. 2");
		{
			Label lblMHz = new Label(groupSpecialCases, SWT.NONE);
			lblMHz.setBounds(256, 24, 55, 15);
			lblMHz.setText("MHz.");
		}
		{
			Label lblHz = new Label(groupSpecialCases, SWT.NONE);
			lblHz.setBounds(256, 51, 55, 15);
			lblHz.setText("Hz");
		}
		
		//Events
		
		//Observe
		buttonObserve.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The Observe, Dec. and Dec. 2 buttons only copy SFO1, SFO2 or SFO3 from SW_main.q
				// into the text box; nothing reaches q_f1 until OK is pressed.
				textRefFreq.setText(String.format(Locale.US, "%.8f",SW_main.q.SFO1));
			}
		});
		//Decoupler 1
		buttonDecoupler.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				textRefFreq.setText(String.format(Locale.US, "%.8f",SW_main.q.SFO2));
			}
		});
		//Decoupler 2
		buttonDecoupler2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				textRefFreq.setText(String.format(Locale.US, "%.8f",SW_main.q.SFO3));
			}
		});
		
		//OK Button
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Assignments run in this order, so if a later field fails to parse, the
					// earlier ones keep their new values and the remaining ones stay unchanged.
					SW_main.p_f1.baseline_filter = Integer.parseInt(textFilterWidth.getText());
					SW_main.p_f1.baseline_lambda = Double.parseDouble(textLambda.getText());
					SW_main.p_f1.baseline_thresh = Double.parseDouble(textThreshold.getText());
					
					// SFO1 is stored before the comparison below, so the check multiplies the new
					// reference frequency by the old SW; e.g. SFO1 100→200 with SW 40 and an
					// untouched box of 4000 gives 8000 vs 4000, so SW becomes 20 and the width in
					// Hz stays 4000.
					SW_main.q_f1.SFO1 = Double.parseDouble(textRefFreq.getText());
					
					//Only change the spectral width when it differs from the current one and makes sense
					double new_SW = Double.parseDouble(textSpectralWidth.getText());
					// Example: SFO1 100.0, SW 40, typed 5000: 4000 differs from 5000 by more than
					// 0.001, so SW becomes 50, offset 2500, freq limits ±2500 and, with SI 1024,
					// hzperpt ≈ 4.8828. A zero width or an SFO1 of 0.001 or less skips the update,
					// which also avoids dividing by zero.
					if(Math.abs(SW_main.q_f1.SFO1*SW_main.q_f1.SW-new_SW) > 0.001
							&& new_SW!=0 && SW_main.q_f1.SFO1 > 0.001){
						//Text box holds SW value in Hz, must be transformed before using
						SW_main.q_f1.SW = new_SW/SW_main.q_f1.SFO1;
						SW_main.p_f1.SW = SW_main.q_f1.SW;
						
						//Recalculate spectral parameters
						SW_main.q_f1.SF = SW_main.q_f1.SFO1;
						SW_main.p_f1.SF = SW_main.q_f1.SF;
						
						// Half the width on each side centres the spectrum on the reference
						// frequency: freq1_indirect gets +offset and freq2_indirect gets −offset.
						SW_main.q_f1.offset = new_SW/2;
						SW_main.gp.freq1_indirect = SW_main.q_f1.offset;
						SW_main.gp.freq2_indirect = -SW_main.q_f1.offset;
						// Uses p_f1.SI as it stands; hzperpt is the width in Hz divided by that
						// point count.
						SW_main.q_f1.hzperpt = new_SW/SW_main.p_f1.SI;
						
						Util.show_and_log("SW in F1 manually changed,\nreference frequency set to transmitter");
					}
				}catch(Exception ex){ex.printStackTrace();Util.show_and_log(ex.getMessage());}
				// Disposing the shell ends the loop in open.
				shell.dispose();
			}
		});
		
		//Cancel Button
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes without writing anything, so every shared parameter keeps its previous
				// value.
				shell.dispose();
			}
		});
		
	}

}
