/*
 * Lets the user edit baseline, peak-picking and spectrometer-frequency settings plus the 3D
 * acquisition order, all kept in the shared SW_main.gp, SW_main.p and SW_main.q objects.
 * createContents fills each text field from the current value, and open() runs the event loop
 * until a button disposes the shell. OK parses every field, writes them back and closes; Cancel
 * closes without writing. The acquisition-order combo is read and written only for Bruker and VNMR
 * data.
 */
package dialogs;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.SW_main;
import bravarex.Util;
import bravarex.SW_main.data_types;

public class ParDirectAdvanced extends Dialog {

	protected Object result;
	protected Shell shell;
	private Text textPolyDegree;
	private Text textFilterWidth;
	private Text textThreshold;
	private Text textLambda;
	private Text textVirtualSpectFreq;
	private Text textPPmin;
	private Text textPPsens;


	public ParDirectAdvanced(Shell parent, int style) {
		super(parent, style);
		setText("Advanced Processing Parameters (X)");
	}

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
		shell.setSize(339, 437);
		shell.setText("Advanced Processing Parameters (X)");
		
		Label lblVirtualSpectrometerFrequency = new Label(shell, SWT.NONE);
		lblVirtualSpectrometerFrequency.setAlignment(SWT.RIGHT);
		lblVirtualSpectrometerFrequency.setBounds(0, 70, 222, 15);
		lblVirtualSpectrometerFrequency.setText("Virtual Spectrometer Frequency (MHz):");
		
		Group groupBaseline = new Group(shell, SWT.NONE);
		groupBaseline.setText("Baseline");
		groupBaseline.setBounds(10, 105, 265, 153);
		
		Group groupPP = new Group(shell, SWT.NONE);
		groupPP.setText("Peak Picking");
		groupPP.setBounds(10, 276, 265, 88);
		
		Label lblBaselinePolyDegree = new Label(groupBaseline, SWT.NONE);
		lblBaselinePolyDegree.setAlignment(SWT.RIGHT);
		lblBaselinePolyDegree.setBounds(11, 30, 128, 15);
		lblBaselinePolyDegree.setText("Baseline Poly. Degree:");
		
		Label lblFilterWidth = new Label(groupBaseline, SWT.NONE);
		lblFilterWidth.setAlignment(SWT.RIGHT);
		lblFilterWidth.setBounds(49, 57, 90, 15);
		lblFilterWidth.setText("Filter Width:");
		
		Label lblThreshold = new Label(groupBaseline, SWT.NONE);
		lblThreshold.setAlignment(SWT.RIGHT);
		lblThreshold.setBounds(40, 84, 99, 15);
		lblThreshold.setText("Treshold:");
		
		Label lblLambda = new Label(groupBaseline, SWT.NONE);
		lblLambda.setAlignment(SWT.RIGHT);
		lblLambda.setBounds(63, 111, 76, 15);
		lblLambda.setText("Lambda:");
		
		Label lblPPmin = new Label(groupPP, SWT.NONE);
		lblPPmin.setAlignment(SWT.RIGHT);
		lblPPmin.setBounds(10, 25, 133, 15);
		lblPPmin.setText("Peak Pick Minimum:");
		
		Label lblPPsens = new Label(groupPP, SWT.NONE);
		lblPPsens.setAlignment(SWT.RIGHT);
		lblPPsens.setBounds(10, 54, 133, 15);
		lblPPsens.setText("Peak Pick Sensitivity:");
		
		textPolyDegree = new Text(groupBaseline, SWT.BORDER);
		textPolyDegree.setBounds(160, 27, 90, 21);
		// Integer fields are shown with %d and read back with Integer.parseInt, so any fraction
		// typed in them is rejected on OK.
		textPolyDegree.setText(String.format("%d",SW_main.gp.abs_degree));
				
		textFilterWidth = new Text(groupBaseline, SWT.BORDER);
		textFilterWidth.setBounds(160, 54, 90, 21);
		textFilterWidth.setText(String.format("%d",SW_main.p.baseline_filter));
		
		textThreshold = new Text(groupBaseline, SWT.BORDER);
		textThreshold.setBounds(160, 81, 90, 21);
		// The threshold is shown to three decimals, so opening the dialog and pressing OK stores
		// the rounded value; e.g. 0.12345 comes back as 0.123.
		textThreshold.setText(String.format(Locale.US, "%.3f",SW_main.p.baseline_thresh));
		
		textLambda = new Text(groupBaseline, SWT.BORDER);
		textLambda.setBounds(160, 108, 90, 21);
		// Lambda is shown with no decimals, so a fractional lambda such as 2.5 is stored back
		// rounded to a whole number after OK.
		textLambda.setText(String.format("%.0f",SW_main.p.baseline_lambda));
		
		textVirtualSpectFreq = new Text(shell, SWT.BORDER);
		textVirtualSpectFreq.setBounds(233, 67, 90, 21);
		textVirtualSpectFreq.setText(String.format(Locale.US, "%.6f",SW_main.q.SFO1));

		textPPmin = new Text(groupPP, SWT.BORDER);
		textPPmin.setBounds(160, 22, 90, 21);
		textPPmin.setText(String.format(Locale.US, "%.4f",SW_main.gp.pp_thresh));
		
		textPPsens = new Text(groupPP, SWT.BORDER);
		textPPsens.setBounds(160, 51, 90, 21);
		textPPsens.setText(String.format(Locale.US, "%.3f",SW_main.gp.pp_sens));
		
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(157, 373, 80, 25);
		buttonOK.setText("OK");
		Font currentFont = buttonOK.getFont();
		buttonOK.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		// As the default button, OK also fires when Enter is pressed in a text field.
		shell.setDefaultButton(buttonOK);
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(243, 373, 80, 25);
		currentFont = buttonCancel.getFont();
		buttonCancel.setFont(SWTResourceManager.getBoldFont(currentFont));
		buttonCancel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		buttonCancel.setText("Cancel");
		
		Label lblAcquisitionSequence = new Label(shell, SWT.NONE);
		lblAcquisitionSequence.setAlignment(SWT.RIGHT);
		lblAcquisitionSequence.setBounds(48, 36, 174, 15);
		lblAcquisitionSequence.setText("Acquisition Sequence (3D):");
		
		Combo comboSeq3D = new Combo(shell, SWT.READ_ONLY);
		// The item index is the stored code: index 0 is "321", index 1 is "312".
		comboSeq3D.setItems(new String[] {"321", "312"});
		
		comboSeq3D.setBounds(232, 28, 91, 23);
		if(SW_main.q.data_type == data_types.BRUKER) {
			// For Bruker data AQORDER is used directly as the index, so 0 selects "321" and 1
			// selects "312".
			comboSeq3D.select(SW_main.q.AQORDER);
		}
		else if(SW_main.q.data_type == data_types.VNMR) {
			// VNMR counts varian_array from 1, hence the minus one; e.g. varian_array 2 selects
			// "312".
			comboSeq3D.select(SW_main.q.varian_array-1);
		}
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// All fields are parsed before any is stored. A bad number gives a message, stores
				// nothing and keeps the dialog open.
				double sfo1, lambda, thresh, ppThresh, ppSens;
				int filter, degree;
				try {
					sfo1 = Double.parseDouble(textVirtualSpectFreq.getText());
					filter = Integer.parseInt(textFilterWidth.getText());
					lambda = Double.parseDouble(textLambda.getText());
					thresh = Double.parseDouble(textThreshold.getText());
					degree = Integer.parseInt(textPolyDegree.getText());
					ppThresh = Double.parseDouble(textPPmin.getText());
					ppSens = Double.parseDouble(textPPsens.getText());
				} catch (NumberFormatException ex) {
					Util.show_and_log("Advanced parameters: not a number", ex.getMessage());
					return;
				}
				SW_main.q.SFO1 = sfo1;
				SW_main.p.baseline_filter = filter;
				SW_main.p.baseline_lambda = lambda;
				SW_main.p.baseline_thresh = thresh;
				SW_main.gp.abs_degree = degree;
				SW_main.gp.pp_thresh = ppThresh;
				SW_main.gp.pp_sens = ppSens;
				if(SW_main.q.data_type == data_types.BRUKER) {
					// getSelectionIndex returns -1 when no item is selected, and that -1 would be
					// stored here as is.
					SW_main.q.AQORDER = comboSeq3D.getSelectionIndex();
				}
				else if(SW_main.q.data_type == data_types.VNMR) {
					// Adding one undoes the offset used when filling the combo; for other data
					// types neither field is touched.
					SW_main.q.varian_array = 1 + comboSeq3D.getSelectionIndex();
				}
				shell.dispose();
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}

}
