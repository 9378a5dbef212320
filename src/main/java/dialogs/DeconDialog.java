package dialogs;

import static decon.DeconUtil.*;
import static bravarex.SW_main.*;
import static bravarex.SW_main.units.PPM;
import static bravarex.Util.*;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import bravarex.Trace;
import bravarex.Util;

public class DeconDialog extends Dialog {

	//create variables for all the controls needed in this dialog
	protected Object result;	//variable returned from open()

	protected Shell shell;		//shell that contains all the controls

	private Text textFrequency;
	private Text textAmplitude;
	private Text textWidth;
	private Text textGauss;
	private Text textRMS;
	
	private Spinner spinnerPeak;


	/**
	 * Create the dialog.
	 */
	public DeconDialog(Shell parent, int style) {
		super(parent, style);
		setText("Deconvolution (Band Fitting)");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();	//has the call to create the contents of the dialog
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Runs its own event loop and blocks until Close or the window manager disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create the contents of the dialog.
	 */
	private void createContents() {

		shell = new Shell(getParent(), getStyle());
		shell.setSize(508, 268);
		shell.setText(getText());

		final Button buttonDump = new Button(shell, SWT.NONE);
		buttonDump.setBounds(10, 202, 85, 25);
		buttonDump.setText("Dump");

		final Button buttonList = new Button(shell, SWT.NONE);
		buttonList.setBounds(91, 202, 85, 25);
		buttonList.setText("List");

		final Button buttonStack = new Button(shell, SWT.NONE);
		buttonStack.setBounds(172, 202, 85, 25);
		buttonStack.setText("Stack");

		final Button buttonOptimize = new Button(shell, SWT.NONE);
		buttonOptimize.setBounds(253, 202, 85, 25);
		buttonOptimize.setText("Optimize");

		final Button buttonApply = new Button(shell, SWT.NONE);
		buttonApply.setBounds(334, 202, 85, 25);
		buttonApply.setText("Apply");

		final Button buttonClose = new Button(shell, SWT.NONE);
		buttonClose.setBounds(415, 202, 85, 25);
		buttonClose.setText("Close");

		spinnerPeak = new Spinner(shell, SWT.BORDER);
		spinnerPeak.setBounds(133, 10, 47, 22);
		// Selection is 1-based and every handler subtracts 1 to index decon_peaks. With no peaks
		// the spinner stays on 1, the first (empty) entry.
		spinnerPeak.setMinimum(1);
		spinnerPeak.setMaximum(Math.max(1, gp.n_decon_peaks));
		spinnerPeak.setSelection(1);

		textFrequency = new Text(shell, SWT.BORDER);
		textFrequency.setBounds(133, 39, 97, 21);
		// Fields start on peak index 0 to match spinner selection 1. Frequency is held in Hz and
		// shown in ppm. For example, 1200 Hz with SF 400 shows 3.0000.
		textFrequency.setText(String.format(Locale.US, "%10.4f", gp.decon_peaks[0].freq / q.SF));

		textAmplitude = new Text(shell, SWT.BORDER);
		textAmplitude.setBounds(133, 66, 97, 21);
		textAmplitude.setText(String.format(Locale.US, "%g", gp.decon_peaks[0].intensity));

		textWidth = new Text(shell, SWT.BORDER);
		textWidth.setBounds(133, 93, 97, 21);
		textWidth.setText(String.format(Locale.US, "%10.4f", gp.decon_peaks[0].width));

		textGauss = new Text(shell, SWT.BORDER);
		textGauss.setBounds(133, 120, 97, 21);
		textGauss.setText(String.format(Locale.US, "%10.2f", gp.decon_peaks[0].gauss));

		textRMS = new Text(shell, SWT.BORDER);
		textRMS.setBounds(133, 147, 97, 21);
		textRMS.setText(String.format("%10.5f", Util.rms_dev(gp.freq1, gp.freq2, gp, q, false)));

		final Button buttonFreqMinus = new Button(shell, SWT.NONE);
		buttonFreqMinus.setBounds(236, 37, 35, 25);
		buttonFreqMinus.setText("-");

		final Button buttonAmpMinus = new Button(shell, SWT.NONE);
		buttonAmpMinus.setBounds(236, 64, 35, 25);
		buttonAmpMinus.setText("-");

		final Button buttonWidthMinus = new Button(shell, SWT.NONE);
		buttonWidthMinus.setBounds(236, 91, 35, 25);
		buttonWidthMinus.setText("-");

		final Button buttonGaussMinus = new Button(shell, SWT.NONE);
		buttonGaussMinus.setBounds(236, 118, 35, 25);
		buttonGaussMinus.setText("-");

		final Button buttonFreqPlus = new Button(shell, SWT.NONE);
		buttonFreqPlus.setText("+");
		buttonFreqPlus.setBounds(277, 37, 35, 25);

		final Button buttonAmpPlus = new Button(shell, SWT.NONE);
		buttonAmpPlus.setText("+");
		buttonAmpPlus.setBounds(277, 64, 35, 25);

		final Button buttonWidthPlus = new Button(shell, SWT.NONE);
		buttonWidthPlus.setText("+");
		buttonWidthPlus.setBounds(277, 91, 35, 25);

		final Button buttonGaussPlus = new Button(shell, SWT.NONE);
		buttonGaussPlus.setText("+");
		buttonGaussPlus.setBounds(277, 118, 35, 25);

		final Button buttonFreqOptimize = new Button(shell, SWT.NONE);
		buttonFreqOptimize.setBounds(318, 37, 85, 25);
		buttonFreqOptimize.setText("Optimize");

		final Button buttonAmpOptimize = new Button(shell, SWT.NONE);
		buttonAmpOptimize.setBounds(318, 64, 85, 25);
		buttonAmpOptimize.setText("Optimize");

		final Button buttonWidthOptimize = new Button(shell, SWT.NONE);
		buttonWidthOptimize.setBounds(318, 91, 85, 25);
		buttonWidthOptimize.setText("Optimize");

		final Button buttonGaussOptimize = new Button(shell, SWT.NONE);
		buttonGaussOptimize.setBounds(318, 118, 85, 25);
		buttonGaussOptimize.setText("Optimize");

		final Button buttonRescale = new Button(shell, SWT.NONE);
		buttonRescale.setBounds(236, 147, 157, 25);
		buttonRescale.setText("Rescale Display");

		Label lblFrequency = new Label(shell, SWT.NONE);
		lblFrequency.setAlignment(SWT.RIGHT);
		lblFrequency.setBounds(28, 45, 88, 15);
		lblFrequency.setText("Freq. (ppm):");

		Label lblAmplitude = new Label(shell, SWT.NONE);
		lblAmplitude.setText("Amplitude:");
		lblAmplitude.setAlignment(SWT.RIGHT);
		lblAmplitude.setBounds(41, 72, 75, 15);

		Label lblWidthhz = new Label(shell, SWT.NONE);
		lblWidthhz.setText("Width (Hz.):");
		lblWidthhz.setAlignment(SWT.RIGHT);
		lblWidthhz.setBounds(28, 99, 88, 15);

		Label lblGaussian = new Label(shell, SWT.NONE);
		lblGaussian.setAlignment(SWT.RIGHT);
		lblGaussian.setText("% Gaussian:");
		lblGaussian.setBounds(0, 126, 116, 15);

		Label lblRms = new Label(shell, SWT.NONE);
		lblRms.setText("RMS:");
		lblRms.setAlignment(SWT.RIGHT);
		lblRms.setBounds(61, 153, 55, 15);

		Label lblPeak = new Label(shell, SWT.NONE);
		lblPeak.setText("Peak:");
		lblPeak.setAlignment(SWT.RIGHT);
		lblPeak.setBounds(61, 17, 55, 15);
		//***********************************************************
		//***************  Listeners for all controls ************************
		//***********************************************************
		
		// changing the spinner changes the display of the current peak
		spinnerPeak.addSelectionListener(new SelectionAdapter() {
			// Changing the spinner only refreshes the fields; no peak parameter changes.
			public void widgetSelected(SelectionEvent e) {
				updateAll();
			}
		});

		// all of the minus and plus buttons change the parameters for the selected peak and redraw using genspec
		// that routine changes the data array and the draw routine is called to redraw
		// each of these also calls updateAll to update the display values
		
		buttonFreqMinus.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// One click moves the peak by 1/400 of the span freq1 - freq2. For example, a 4000
				// Hz span gives a 10 Hz step. The direction follows the sign of that span.
				gp.decon_peaks[spinnerPeak.getSelection() - 1].freq -=  (gp.freq1 - gp.freq2)/400;	// shift frequency
				genspec(gp, q);
				updateAll();
			}
		});

		buttonFreqPlus.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				gp.decon_peaks[spinnerPeak.getSelection() - 1].freq +=  (gp.freq1 - gp.freq2)/400;	// shift frequency
				genspec(gp, q);
				updateAll();
			}
		});

		// this button calls optimize_freq for the current peak and regenerates the spectrum array
		buttonFreqOptimize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Starts with a step of 1/200 of the span, twice the manual click step.
				optimize_freq(spinnerPeak.getSelection() - 1, 20, gp.freq1, gp.freq2, (gp.freq1 - gp.freq2)/200, gp, q);
				genspec(gp, q);
				updateAll();
			}
		});
		buttonAmpMinus.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A 2% ratio step keeps the sign of the intensity, and minus undoes plus up to
				// rounding. An intensity of 0 stays 0.
				gp.decon_peaks[spinnerPeak.getSelection() - 1].intensity /= 1.02;
				genspec(gp, q);
				updateAll();
			}
		});
		
		buttonAmpPlus.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				gp.decon_peaks[spinnerPeak.getSelection() - 1].intensity *= 1.02;
				genspec(gp, q);
				updateAll();
			}
		});
		
		buttonAmpOptimize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				optimize_amp(spinnerPeak.getSelection() - 1, 20, gp.freq1, gp.freq2, gp.decon_peaks[spinnerPeak.getSelection() - 1].intensity / 10, gp, q);
				genspec(gp, q);
				updateAll();
			}
		});
		
		buttonWidthMinus.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Width uses a 5% ratio step, so it never crosses zero.
				gp.decon_peaks[spinnerPeak.getSelection() - 1].width /= 1.05;
				genspec(gp, q);
				updateAll();
			}
		});
		
		buttonWidthPlus.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				gp.decon_peaks[spinnerPeak.getSelection() - 1].width *= 1.05;
				genspec(gp, q);
				updateAll();
			}
		});

		buttonWidthOptimize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				optimize_width(spinnerPeak.getSelection() - 1, 20, gp.freq1, gp.freq2, gp.decon_peaks[spinnerPeak.getSelection() - 1].width / 10, gp, q);
				genspec(gp, q);
				updateAll();
			}
		});

		buttonGaussMinus.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Lowers by 5 only while gauss is above 0, and never below 0.
				if (gp.decon_peaks[spinnerPeak.getSelection() - 1].gauss > 0)
					gp.decon_peaks[spinnerPeak.getSelection() - 1].gauss = Math.max(0, gp.decon_peaks[spinnerPeak.getSelection() - 1].gauss - 5);
				genspec(gp, q);
				updateAll();
			}
		});
		
		buttonGaussPlus.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Raises by 5 only while gauss is below 100, and never above 100.
				if (gp.decon_peaks[spinnerPeak.getSelection() - 1].gauss < 100)
					gp.decon_peaks[spinnerPeak.getSelection() - 1].gauss = Math.min(100, gp.decon_peaks[spinnerPeak.getSelection() - 1].gauss + 5);
				genspec(gp, q);
				updateAll();
			}
		});
		
		buttonGaussOptimize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// % Gaussian uses a fixed starting step of 10 rather than one scaled to the
				// current value.
				optimize_gauss(spinnerPeak.getSelection() - 1, 20, gp.freq1, gp.freq2, 10, gp, q);
				genspec(gp, q);
				updateAll();
			}
		});

		buttonRescale.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the scale changes, so no genspec call is needed before the redraw.
				gp.calc_scale = gp.expt_scale;	//  Match calc array to experimental array intensity levels.
				update_spect = true;			//	yes, we need to draw it
				canvas.redraw();
			}
		});
		
		buttonDump.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Must run before the point range is computed, because point1 <= point2 depends on
				// freq1 and freq2 being in the order it sets.
				check_order(gp);		//  Be sure that the page is lo to hi traversing from right to left

				// Converts Hz to point index as (offset - freq) / hzperpt. For example, offset
				// 5000, hzperpt 0.5 and freq1 4000 give point 2000. The cast truncates toward
				// zero.
				int point1 = (int) ((q.offset - gp.freq1) / q.hzperpt);	// Calculate dump range, leftmost and bottommost
				int point2 = (int) ((q.offset - gp.freq2) / q.hzperpt);

				// Only the low end of point1 and the high end of point2 are clamped, so the loops
				// stay within 0..SI-1.
				if (point1 < 0) point1 = 0;							// On scale?
				if (point2 >= q.SI) point2 = q.SI - 1;

				PrintWriter pw;
				
				try {
					// This name is shared with List, and the PrintWriter truncates the file, so
					// Dump and List overwrite each other's output.
					pw = new PrintWriter(q.data_folder + "decon_peaks.txt");
				} catch (Exception ex) {
					show_and_log("decon dump: " + q.data_folder + "decon_peaks.txt", ex.getMessage());
					return;
				}

				pw.println("ti: " + gp.plot_title);
				pw.println(String.format("##frequency %10.5f", q.SFO1));
				try {
					for (int i = point1; i <= point2; i++) {
						if (gp.axis_unit == PPM)
							pw.println(String.format("%10.5f  %10.3f", (q.offset - i * q.hzperpt) / q.SF, gp.calc_array[i] / 1000));
						else
							pw.println(String.format("%10.3f  %10.3f", (q.offset - i * q.hzperpt), gp.calc_array[i] / 1000));
					}
				} catch (Exception ex) {
					show_and_log("error writing decon_peaks.txt ", ex.getMessage());
					return;
				}
				pw.close();

				// Writes one file per stacked trace, numbered from 1, using n_traces as last set
				// by Stack.
				for (int j = 0; j < gp.n_traces; j++) {
					try {
						pw = new PrintWriter(String.format("%sdecon_peak_%d.txt", q.data_folder, j+1));	//  open individual peak textfile
					} catch (Exception ex) {
						show_and_log("error opening  decon_peak_#.txt ", ex.getMessage());
						return;
					}
					try {
						for (int i = point1; i <= point2; i++)
							if (gp.axis_unit == PPM)
								pw.println(String.format("%10.5f  %10.3f", (q.offset - i * q.hzperpt) / q.SF, gp.stack_trace[j].data[i] / 1000));
							else
								pw.println(String.format("%10.3f  %10.3f", (q.offset - i * q.hzperpt), gp.stack_trace[j].data[i] / 1000));
					} catch (Exception ex) {
						show_and_log("error writing to:  decon_peak_#.txt ", ex.getMessage());
						return;
					}
					// This logs once per file written, not once per dump.
					if (gp.log_on)
						Util.log_error("Decon peak X,Y file(s) written");
					pw.close();
				}
			}
		});
		
		buttonList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String peaksFileName = q.data_folder + "decon_peaks.txt";
				if (gp.log_on)
					Util.log_error("Decon. listing to: " + peaksFileName);
				
				PrintWriter pw;
				try {
					pw = new PrintWriter(peaksFileName);
				} catch (Exception ex) {
					show_and_log("integ_list_event(): " + peaksFileName, ex.getMessage());
					return;
				}
				
				// The sum of all intensities, so int.(rel) adds up to 1
				// across every peak, including skipped ones. If the sum is 0, the double divisions
				// give NaN or Infinity rather than throwing.
				double sum_int = 0;
				for (int i = 0; i < gp.n_decon_peaks; i++)
					sum_int += gp.decon_peaks[i].intensity;

				pw.println("BravaRex peak peak deconvolution list for: " + q.data_folder);
				pw.println();
				pw.println(" #      freq.(Hz)   freq.(ppm)    int.(rel)     int.(abs)    width(Hz)   %Gauss  area(rel)  label");
				pw.println();

				for (int i = 0; i < gp.n_decon_peaks; i++) {
					// Skips peaks whose freq is 0, at or below -1e9, or NaN, since NaN fails the >
					// test.
					if (!(gp.decon_peaks[i].freq != 0 && gp.decon_peaks[i].freq > -1e9))
						continue;						// Skip empty peaks.	

					// area(rel) is relative intensity times width. For example, intensity 30 of a
					// total of 100 with width 2 Hz gives 0.600.
					pw.println(String.format("%3d   %10.2f   %10.4f   %10.3f   %12.2f  %10.3f  %8.1f  %9.3f   %s"  , i + 1,
							  gp.decon_peaks[i].freq,
							  gp.decon_peaks[i].freq / q.SF,
							  gp.decon_peaks[i].intensity / sum_int,
							  gp.decon_peaks[i].intensity,		// don't change to thousands
							  gp.decon_peaks[i].width,						// width in Hz
							  gp.decon_peaks[i].gauss,
							  (gp.decon_peaks[i].intensity / sum_int) * gp.decon_peaks[i].width,
							  gp.decon_peaks[i].label));					//  Peak label, e.g. "s".
				}
				pw.close();

				// When Desktop is unsupported the file is still written, just not opened.
				if (Desktop.isDesktopSupported()) {
					try {
						Desktop.getDesktop().open(new File(peaksFileName));	// open .txt file in associated text editor
					} catch (Exception ex) {
						show_and_log("no application for this file type or file not found " + peaksFileName, ex.getMessage());
					}
				}
			}
		});

		buttonStack.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The count is reset and rebuilt, so stack_trace must hold at least n_decon_peaks
				// entries. Each entry is replaced, not reused.
				gp.n_traces = 0;
				// generate array for stacked trace display of deconvolution from integration peak positions
				if (gp.log_on)
					Util.log_error("Decon. generating stacked traces");
				for (int i = 0; i < gp.n_decon_peaks; i++) {
					gp.stack_trace[i] = new Trace(gp, q);
					genspec(i, gp, q);										// Generate array for this peak.
					// The trace keeps the calc scale in effect now; a later Rescale does not
					// change traces already built.
					gp.stack_trace[i].yscale = gp.calc_scale;	// The Y scale factor.  This is for CURRENT doc.!
					gp.n_traces++;											//  One more Trace.
				}
				// display stacked traces
				genspec(gp, q);													// Generate calculated array.
				// calc_max is taken over all SI points after the full calc array is regenerated.
				gp.calc_max = Math.abs(dscan(gp.calc_array, q.SI, 0, q.SI));	// Max value for this scaling process.
				updateAll();
			}
		});

		buttonOptimize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The wait cursor covers the whole optimization. The earlier cursor is put back at
				// the end.
				Cursor currentCursor = shell.getCursor();
				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
				if (gp.log_on)
					log_error("Decon.  optimizing all peaks");
					// Only the log call belongs to the if above; these five passes run whether or
					// not logging is on. Each pass shrinks the trial steps by j. For example, with
					// freq1 - freq2 = 4000 Hz the frequency step is 20 Hz on pass 1 and 4 Hz on
					// pass 5. % Gaussian is never optimized here.
					for (int j = 1; j <= 5; j++) {
						for (int i = 0; i < gp.n_decon_peaks; i++) {
							if (gp.decon_peaks[i].freq_iterate)
							optimize_freq(i, 20, gp.freq1, gp.freq2, (gp.freq1 - gp.freq2) / (200 * j), gp, q); // Optimize Freq, low RMS
				
							if (gp.decon_peaks[i].intensity_iterate)
								optimize_amp(i, 20, gp.freq1, gp.freq2, gp.decon_peaks[i].intensity / (10 * j), gp, q); // Optimize Amp, low RMS
				
							if (gp.decon_peaks[i].width_iterate)
								optimize_width(i, 20, gp.freq1, gp.freq2, gp.decon_peaks[i].width / (10 * j), gp, q); // Optimize Width, low RMS, low lw
				
							if (gp.log_on)
								log_error(String.format("   peak %d  rms = %f", i+1, Util.rms_dev(gp.freq1, gp.freq2, gp, q, false)));
				
							// The calc array is regenerated after each peak so the next peak's fit
							// starts from updated values.
							genspec(gp, q);		//	yes, pass global parameters
							updateAll();
						}
					}
				genspec(gp, q);		//	yes, pass global parameters
				updateAll();
				shell.setCursor(currentCursor);
			}
		});


		buttonApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The ppm shown in the field is multiplied back by SF to store Hz.
				// Double.parseDouble trims the padding spaces left by %10.4f. All four fields are
				// read first, so non-numeric text is reported and no field is stored.
				double freq, intensity, width, gauss;
				try {
					freq = Double.parseDouble(textFrequency.getText()) * q.SF;
					intensity = Double.parseDouble(textAmplitude.getText());
					width = Double.parseDouble(textWidth.getText());
					gauss = Double.parseDouble(textGauss.getText());
				} catch (Exception ex) {
					show_and_log("decon apply: number in wrong format", ex.getMessage());
					return;
				}
				gp.decon_peaks[spinnerPeak.getSelection() - 1].freq = freq;
				gp.decon_peaks[spinnerPeak.getSelection() - 1].intensity = intensity;
				gp.decon_peaks[spinnerPeak.getSelection() - 1].width = width;
				gp.decon_peaks[spinnerPeak.getSelection() - 1].gauss = gauss;
				genspec(gp, q);		//	yes, pass global parameters
				updateAll();
			}
		});

		buttonClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});

		// Enter in any text field triggers Apply.
		shell.setDefaultButton(buttonApply);

	}
	
	/**
	 * Refreshes every field from the selected peak and recomputes RMS. It then copies decon
	 * frequencies into gp.peaks, so decon_peaks must hold at least n_peaks entries.
	 */
	private void updateAll() {
		textRMS.setText(String.format("%10.5f", Util.rms_dev(gp.freq1, gp.freq2, gp, q, false)));	//	set RMS from current array
		textFrequency.setText(String.format(Locale.US, "%10.4f", gp.decon_peaks[spinnerPeak.getSelection() - 1].freq / q.SF));
		textAmplitude.setText(String.format(Locale.US, "%g", gp.decon_peaks[spinnerPeak.getSelection() - 1].intensity));
		textWidth.setText(String.format(Locale.US, "%10.4f", gp.decon_peaks[spinnerPeak.getSelection() - 1].width));
		textGauss.setText(String.format(Locale.US, "%10.4f", gp.decon_peaks[spinnerPeak.getSelection() - 1].gauss));
		
		for (int i = 0; i < gp.n_peaks; i++)
			gp.peaks[i].freq = gp.decon_peaks[i].freq;
		update_spect = true;
		canvas.redraw();
	}
}
