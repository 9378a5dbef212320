/*
 * Shows a table of up to 25 deconvolution peaks, one row per peak: shift in ppm, amplitude, width
 * and percent Gaussian, each with a checkbox that sets the matching iterate flag. createForm fills
 * the rows from the shared gp.decon_peaks, dividing each stored freq by q.SF. The Apply and OK
 * handlers parse the rows back, multiplying the shift by q.SF. Both then call updateAll, which
 * regenerates the spectrum through DeconUtil.genspec, copies peak frequencies into gp.peaks and
 * asks the canvas to redraw. OK then closes, Apply leaves the dialog open, and Cancel closes
 * without touching gp.
 */
package dialogs;

import static bravarex.SW_main.canvas;
import static bravarex.SW_main.gp;
import static bravarex.SW_main.q;
import static bravarex.SW_main.update_spect;

import decon.DeconUtil;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import bravarex.Util;

public class DeconPeaksDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Parent of the form; it must be assigned before createForm runs, because the form composite
	 * is created as its child.
	 */
	private ScrolledComposite scrolledComposite;
	/**
	 * These widget arrays are static, so every instance shares them. Each createForm call refills
	 * them, so the handlers always read the widgets of the most recently built dialog. The row
	 * count of 25 is also hard-coded in createForm, OK and Apply.
	 */
	static Label[] labelPeakNumber = new Label[25];
	static Text[] textFrequency = new Text[25];
	static Button[] buttonIterateFrequency = new Button[25];
	static Text[] textAmplitude = new Text[25];
	static Button[] buttonIterateAmplitude = new Button[25];
	static Text[] textWidth = new Text[25];
	static Button[] buttonIterateWidth = new Button[25];
	static Text[] textGaussian = new Text[25];
	static Button[]  buttonIterateGaussian = new Button[25];


	/**
	 * Create the dialog.
	 */
	public DeconPeaksDialog(Shell parent, int style) {
		super(parent, style);
		setText("Enter or Edit Peaks for Deconvolution");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Builds the widgets, then runs a local event loop that blocks the caller until a handler
		// disposes the shell, sleeping whenever no event is pending.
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
		// The shell uses the style given to the constructor, so the caller's style bits decide its
		// modality.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(838, 530);
		shell.setText("Enter or Edit Peaks for Deconvolution");
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(666, 467, 75, 25);
		buttonOK.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_GREEN)); 
		buttonOK.setText("OK");
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(747, 467, 75, 25);
		buttonCancel.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_RED)); 
		buttonCancel.setText("Cancel");

		scrolledComposite = new ScrolledComposite(shell, SWT.BORDER | SWT.V_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(true);
		scrolledComposite.setBounds(10, 10,650, 495);
		// setContent must follow the assignment above, since createForm parents its composite on
		// scrolledComposite. The content keeps the fixed 650 by 650 bounds set in createForm,
		// which is taller than the 495-pixel view, so the vertical bar scrolls through the rows.
		scrolledComposite.setContent(createForm());

		Button buttonApply = new Button(shell, SWT.NONE);
		buttonApply.setBounds(666, 436, 75, 25);
		buttonApply.setText("Apply");
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // OK counts the peaks as Apply does, so rows typed without pressing Apply are
                // kept, writes back the first gp.n_decon_peaks rows and regenerates the spectrum.
                gp.n_decon_peaks = 0;
                for(int i = 0;  i < 25; i++) {
                    if(textFrequency[i].getText().length() > 0) {
                        gp.n_decon_peaks++;
                    }
                }

                for(int i=0; i < gp.n_decon_peaks; i++) {
                    
                    // A failed parse shows a message and leaves that field at its previous value,
                    // then carries on with the other fields and rows, so one bad cell does not
                    // stop the rest being stored. An empty amplitude, width or Gaussian cell in a
                    // counted row takes this path too.
                    try {
                        // The shift is typed in ppm and stored multiplied by q.SF: with q.SF of
                        // 400, an entry of 1.2500 is stored as 500.0, and createForm divides it
                        // back to 1.2500.
                        gp.decon_peaks[i].freq = Double.parseDouble(textFrequency[i].getText()) * q.SF;
                    }
                    catch(Exception ex) {
                        Util.show_and_log("Error converting: " +  textFrequency[i].getText()+" to Double", ex.getMessage());
                    }
                    // The checkbox state is stored even when the number beside it failed to parse.
                    gp.decon_peaks[i].freq_iterate = buttonIterateFrequency[i].getSelection();
        
                    try {
                        gp.decon_peaks[i].intensity = Double.parseDouble(textAmplitude[i].getText());
                    }
                    catch(Exception ex) {
                        Util.show_and_log("Error converting: " +  textAmplitude[i].getText()+" to Double", ex.getMessage());
                    }
                    gp.decon_peaks[i].intensity_iterate = buttonIterateAmplitude[i].getSelection();
                    try {
                        gp.decon_peaks[i].width = Double.parseDouble(textWidth[i].getText());
                    }
                    catch(Exception ex) {
                        Util.show_and_log("Error converting: " +  textWidth[i].getText()+" to Double", ex.getMessage());
                    }
                    gp.decon_peaks[i].width_iterate = buttonIterateWidth[i].getSelection();

                    try {
                        gp.decon_peaks[i].gauss = Double.parseDouble(textGaussian[i].getText());
                    }
                    catch(Exception ex) {
                        Util.show_and_log("Error converting: " +  textGaussian[i].getText()+" to Double", ex.getMessage());
                    }
                    gp.decon_peaks[i].gauss_iterate = buttonIterateGaussian[i].getSelection();
                }
                // The spectrum is rebuilt before dispose, from the values just written to gp.
                updateAll();
                shell.dispose();
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel writes nothing, but values stored by an earlier Apply stay in gp.
				shell.dispose();
			}
		});
		
		buttonApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				gp.n_decon_peaks = 0;
				// The count is used below as the number of leading rows to read, so rows are taken
				// from the top: with rows 1 and 2 filled, entries 0 and 1 are written. Text made
				// only of spaces still counts, because only the length is tested.
				for(int i = 0;  i < 25; i++) {
                    if(textFrequency[i].getText().length() > 0) {
                        gp.n_decon_peaks++;
                    }
				}

				// These writes match OK's, so a change to parsing or conversion has to be made in
				// both handlers.
				for(int i=0; i < gp.n_decon_peaks; i++) {
				    
				    try {
				        gp.decon_peaks[i].freq = Double.parseDouble(textFrequency[i].getText()) * q.SF;
				    }
				    catch(Exception ex) {
				        Util.show_and_log("Error converting: " +  textFrequency[i].getText()+" to Double", ex.getMessage());
				    }
				    gp.decon_peaks[i].freq_iterate = buttonIterateFrequency[i].getSelection();
	    
				    try {
				        gp.decon_peaks[i].intensity = Double.parseDouble(textAmplitude[i].getText());
				    }
				    catch(Exception ex) {
				        Util.show_and_log("Error converting: " +  textAmplitude[i].getText()+" to Double", ex.getMessage());
				    }
				    gp.decon_peaks[i].intensity_iterate = buttonIterateAmplitude[i].getSelection();
				    try {
				        gp.decon_peaks[i].width = Double.parseDouble(textWidth[i].getText());
				    }
				    catch(Exception ex) {
				        Util.show_and_log("Error converting: " +  textWidth[i].getText()+" to Double", ex.getMessage());
				    }
				    gp.decon_peaks[i].width_iterate = buttonIterateWidth[i].getSelection();

				    try {
				        gp.decon_peaks[i].gauss = Double.parseDouble(textGaussian[i].getText());
				    }
				    catch(Exception ex) {
				        Util.show_and_log("Error converting: " +  textGaussian[i].getText()+" to Double", ex.getMessage());
				    }
				    gp.decon_peaks[i].gauss_iterate = buttonIterateGaussian[i].getSelection();
				}
                // The dialog stays open, so every later Apply rebuilds the spectrum again.
                updateAll();
            }
		});
		// Pressing Enter in a text field triggers Apply, not OK, so the dialog stays open after
		// Enter.
		shell.setDefaultButton(buttonApply);
	}
	
	/**
	 * Builds the header labels and the 25 rows in a fixed-size composite parented on
	 * scrolledComposite, then loads the first gp.n_decon_peaks peaks; rows beyond that count start
	 * empty and unchecked.
	 */
	private Composite createForm() {
		Composite result = new Composite(scrolledComposite, SWT.NONE);
		result.setBounds(10, 10, 650, 650);

		Label labelFrequency = new Label(result, SWT.NONE);
		labelFrequency.setText("Shift (ppm)");
		labelFrequency.setBounds(50, 2, 80, 15);
		Label labelAmplitude = new Label(result, SWT.NONE);
		labelAmplitude.setText("Amplitude");
		labelAmplitude.setBounds(200, 2, 80, 15);
		Label labelWidth = new Label(result, SWT.NONE);
		labelWidth.setText("Width (Hz)");
		labelWidth.setBounds(350, 2, 80, 15);
		Label labelGaussian = new Label(result, SWT.NONE);
		labelGaussian.setText("% Gausssian");
		labelGaussian.setBounds(500, 2, 80, 15);
		for(int i = 0; i < 25; i++) {
			labelPeakNumber[i] = new Label(result, SWT.NONE);
			// Rows are 25 pixels apart below a 25-pixel header, so the last row, index 24, sits at
			// y 625 and ends at 646, inside the 650-pixel form height.
			labelPeakNumber[i].setBounds(10, 25+(i*25), 30, 15);
			labelPeakNumber[i].setText(String.format("%d", i+1));

			textFrequency[i] = new Text(result, SWT.BORDER);
			textFrequency[i].setBounds(50, 25+(i*25), 80, 21);
			buttonIterateFrequency[i] = new Button(result, SWT.CHECK);
			buttonIterateFrequency[i].setBounds(140, 25+(i*25), 30, 21);

			textAmplitude[i] = new Text(result, SWT.BORDER);
			textAmplitude[i].setBounds(200, 25+(i*25), 80, 21);
			buttonIterateAmplitude[i] = new Button(result, SWT.CHECK);
			buttonIterateAmplitude[i].setBounds(290, 25+(i*25), 30, 21);
			
			textWidth[i] = new Text(result, SWT.BORDER);
			textWidth[i].setBounds(350, 25+(i*25), 80, 21);
			buttonIterateWidth[i] = new Button(result, SWT.CHECK);
			buttonIterateWidth[i].setBounds(440, 25+(i*25), 30, 21);

			textGaussian[i] = new Text(result, SWT.BORDER);
			textGaussian[i].setBounds(500, 25+(i*25), 80, 21);
			buttonIterateGaussian[i] = new Button(result, SWT.CHECK);
			buttonIterateGaussian[i].setBounds(590, 25+(i*25), 30, 21);
		}
		
		// Each value is rounded to its display precision, and OK or Apply writes that rounded
		// value back. The amplitude keeps six significant digits, so 0.00123456 stays 0.00123456
		// and 1234.5678 becomes 1234.57. The dot locale matches Double.parseDouble, and the
		// leading spaces from %10.4f parse back, because Double.parseDouble trims whitespace.
		for(int i=0; i < gp.n_decon_peaks; i++) {
			textFrequency[i].setText(String.format(Locale.US, "%10.4f", gp.decon_peaks[i].freq / q.SF));
			
			textAmplitude[i].setText(String.format(Locale.US, "%g", gp.decon_peaks[i].intensity));
			textWidth[i].setText(String.format(Locale.US, "%10.4f", gp.decon_peaks[i].width));
			textGaussian[i].setText(String.format(Locale.US, "%10.2f", gp.decon_peaks[i].gauss));
			// Checkboxes are only ever set, never cleared; that is enough here, because the
			// widgets are new and start unchecked.
			if(gp.decon_peaks[i].freq_iterate) buttonIterateFrequency[i].setSelection(true);
			if(gp.decon_peaks[i].intensity_iterate) buttonIterateAmplitude[i].setSelection(true);
			if(gp.decon_peaks[i].width_iterate) buttonIterateWidth[i].setSelection(true);
			if(gp.decon_peaks[i].gauss_iterate) buttonIterateGaussian[i].setSelection(true);
		}

		return result;
	}
	
	/**
	 * Regenerates the spectrum from gp and q, then copies the first gp.n_peaks deconvolution
	 * frequencies into gp.peaks, so gp.decon_peaks needs at least gp.n_peaks entries. The
	 * update_spect flag is raised before the redraw request.
	 */
	private void updateAll() {
        DeconUtil.genspec(gp, q);
        for(int i = 0; i < gp.n_peaks; i++) {
            gp.peaks[i].freq = gp.decon_peaks[i].freq;
        }
        update_spect = true;
        canvas.redraw();
	}
}
