/*
 * Shows a small integration panel whose buttons and sliders act directly on the shared integration
 * state in SW_main.gp and then ask SW_main.canvas to redraw. Calibrate turns the selected integral
 * into the reference for a typed value, the two sliders shift the selected integral's bias and
 * slope around the current values, and the sensitivity buttons scale how far each slider step
 * moves them. Integrals are deleted by marking their start as -1e40 or by zeroing the count, and
 * List writes the ones not marked to a text file. Close clears the selection, leaves integration
 * mode, saves through FileUtil and disposes the shell, which ends open().
 */
package dialogs;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintWriter;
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
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.FileUtil;
import bravarex.SW_main;
import bravarex.SW_main.modes;
import bravarex.Util;

public class IntegDialog extends Dialog {
	protected Object result;
	protected Shell shlIntegrationDialog;
	private Text textCalValue;
	/**
	 * Bias change per slider step away from the centre; the Sens. buttons double or halve it
	 * together with slope_sensitivity.
	 */
	private double bias_sensitivity = 10.0;
	/**
	 * Slope change per slider step away from the centre, scaled in step with bias_sensitivity.
	 */
	private double slope_sensitivity = 1;
	private Font currentFont;


	public IntegDialog(Shell parent, int style) {
		super(parent, style);
		setText("Integration Dialog");
	}

	/**
	 * The shell only exists after createContents, so it must run first; the loop then dispatches
	 * events until a handler disposes the shell.
	 */
	public Object open() {
		createContents();
		shlIntegrationDialog.open();
		shlIntegrationDialog.layout();
		Display display = getParent().getDisplay();
		while (!shlIntegrationDialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}						
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	public void createContents() {
		// The style has no SWT.CLOSE, so the Close button handler is the shown way to end the
		// dialog and save the integrals.
		shlIntegrationDialog = new Shell(getParent(), SWT.BORDER | SWT.TITLE);
		
		shlIntegrationDialog.setSize(282, 361);
		shlIntegrationDialog.setText("Integration Dialog");
		
		Button btnCalibrate = new Button(shlIntegrationDialog, SWT.NONE);
		btnCalibrate.setBounds(10, 10, 80, 25);
		btnCalibrate.setText("Calibrate");
		
		
		btnCalibrate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				try {
					// If parsing fails, int_cal_value keeps its previous value and nothing is
					// calibrated.
					SW_main.gp.int_cal_value = Double.parseDouble(textCalValue.getText()); // read edit box
				}
				catch (Exception ex) {
					Util.show_and_log("integ_calibrate_event: number in wrong format",ex.getMessage());
					return;
				}
				
				if(SW_main.gp.display_mode == modes.MODE_1D) {
					// The index is checked against n_integrals, not the array length, so
					// deleted-but-counted entries can still be selected here.
					if(SW_main.gp.current_integral < 0 || SW_main.gp.current_integral >= SW_main.gp.n_integrals) {
						Util.show_and_log("You must select an integral \n with 1 cursor first");
					}
					else {
						// The selected integral's raw value divided by the typed value gives the
						// scale factor; e.g. a raw value of 2000 calibrated to 2.0 gives integ_cal
						// 1000.
						SW_main.gp.integ_cal = SW_main.gp.integrals[SW_main.gp.current_integral].value/SW_main.gp.int_cal_value;
						// Resetting cursor_flag and setting integ_calibrated tell the drawing code
						// to show calibrated values from now on.
						SW_main.gp.cursor_flag = 0;
						SW_main.gp.integ_calibrated = true;
					}
				}
				else if(SW_main.gp.display_mode == modes.MODE_2D) {
					
				}
				// The redraw runs even when no integral is selected or the mode is 2D.
				SW_main.update_spect = true; // will redraw everything
				SW_main.canvas.redraw();
			}
		});
		
		
		textCalValue = new Text(shlIntegrationDialog, SWT.BORDER);
		// %8.3f pads to eight characters, e.g. 1.0 shows as "   1.000", with the dot that
		// Double.parseDouble reads; it trims the spaces when Calibrate reads it back.
		textCalValue.setText(String.format(Locale.US, "%8.3f",SW_main.gp.int_cal_value));
		textCalValue.setBounds(97, 12, 70, 21);
		
		Button btnScaleUp = new Button(shlIntegrationDialog, SWT.NONE);
		btnScaleUp.setBounds(173, 10, 45, 25);
		btnScaleUp.setText("*2");
		
		btnScaleUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Doubling and halving are exact inverses, so *2 followed by /2 returns
				// integ_scale to its earlier value.
				SW_main.gp.integ_scale = 2.0*SW_main.gp.integ_scale;
				SW_main.update_spect = true; // will redraw everything
				SW_main.canvas.redraw();
			}
		});
		
		
		Button btnScaleDown = new Button(shlIntegrationDialog, SWT.NONE);
		btnScaleDown.setText("/2");
		btnScaleDown.setBounds(224, 10, 45, 25);

		
		btnScaleDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SW_main.gp.integ_scale = 0.5*SW_main.gp.integ_scale;
				SW_main.update_spect = true; // will redraw everything
				SW_main.canvas.redraw();
			}
		});
		
		
		Group grpDelete = new Group(shlIntegrationDialog, SWT.NONE);
		grpDelete.setText("Delete");
		grpDelete.setBounds(10, 61, 100, 95);
		
		Button btnDeleteCurrent = new Button(grpDelete, SWT.NONE);
		btnDeleteCurrent.setBounds(10, 20, 80, 25);
		btnDeleteCurrent.setText("Current");
		
		btnDeleteCurrent.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(SW_main.gp.current_integral >= 0 && SW_main.gp.current_integral < SW_main.gp.n_integrals) {
						// a start of -1e40 marks the integral as deleted
						SW_main.gp.integrals[SW_main.gp.current_integral].start = -1.e+40;
					
					// The selection is cleared as well, so sliders and Calibrate do nothing until
					// another integral is chosen.
					SW_main.gp.cursor_flag = 0;
					SW_main.gp.current_integral = -1;
				}
				SW_main.update_spect = true; // will redraw everything
				SW_main.canvas.redraw();
			}
		});

		
		Button btnDeleteAll = new Button(grpDelete, SWT.NONE);
		btnDeleteAll.setText("All");
		btnDeleteAll.setBounds(10, 51, 80, 25);
		
		btnDeleteAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the count is reset; the array entries stay but every loop over n_integrals
				// skips them.
				SW_main.gp.n_integrals = 0;
				SW_main.gp.current_integral = -1;
				SW_main.update_spect = true; // will redraw everything
				SW_main.canvas.redraw();
			}
		});

		
		
		Button btnList = new Button(shlIntegrationDialog, SWT.NONE);
		btnList.setText("List");
		btnList.setBounds(116, 81, 80, 25);
		
		btnList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				listIntegrals();
			}
		});

		
		Button btnRead = new Button(shlIntegrationDialog, SWT.NONE);
		btnRead.setText("Read");
		btnRead.setBounds(116, 112, 80, 25);
		
		btnRead.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads integrals from file into the shared state; the redraw afterwards shows
				// whatever was loaded.
				FileUtil.readInteg1D();
				SW_main.update_spect = true; // will redraw everything
				SW_main.canvas.redraw();	
			}
		});

		
		Scale scaleSlope = new Scale(shlIntegrationDialog, SWT.NONE);
		scaleSlope.setMaximum(100);
		scaleSlope.setMinimum(0);
		// Both sliders start at 50, the centre of 0..100, so the offset (selection - 50) runs from
		// -50 to +50.
		scaleSlope.setSelection(50);
		scaleSlope.setBounds(10, 241, 170, 42);
		
		scaleSlope.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(SW_main.gp.current_integral >= 0 && SW_main.gp.current_integral < SW_main.gp.n_integrals ) {
					// The new slope is an offset from current_slope, not from the integral's
					// previous slope; e.g. selection 60 with sensitivity 1 gives current_slope +
					// 10, and after one Sens. + gives current_slope + 20.
					SW_main.gp.integrals[SW_main.gp.current_integral].slope = (scaleSlope.getSelection()-50)*slope_sensitivity + SW_main.gp.current_slope; 
				    
					SW_main.update_spect = true; // will redraw everything
					SW_main.canvas.redraw();
				}
			}
		});

		
		Scale scaleBias = new Scale(shlIntegrationDialog, SWT.NONE);
		scaleBias.setMaximum(100);
		scaleBias.setMinimum(0);
		scaleBias.setSelection(50);
		scaleBias.setBounds(10, 183, 170, 42);

		scaleBias.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(SW_main.gp.current_integral >= 0 && SW_main.gp.current_integral < SW_main.gp.n_integrals ) {
					// Same scheme as the slope: e.g. selection 40 with the default sensitivity 10
					// sets bias to current_bias - 100.
					SW_main.gp.integrals[SW_main.gp.current_integral].bias = (scaleBias.getSelection()-50)*bias_sensitivity + SW_main.gp.current_bias;
				
					SW_main.update_spect = true; // will redraw everything
					SW_main.canvas.redraw();
				}
			}
		});

		
		Group grpSens = new Group(shlIntegrationDialog, SWT.NONE);
		grpSens.setText("Sens.");
		grpSens.setBounds(184, 187, 65, 96);
		
		Button btn_SensUp = new Button(grpSens, SWT.NONE);
		btn_SensUp.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		btn_SensUp.setText("+");
		btn_SensUp.setBounds(15, 22, 36, 25);
		
		Button btnSensMinus = new Button(grpSens, SWT.NONE);
		btnSensMinus.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		btnSensMinus.setText("-");
		btnSensMinus.setBounds(15, 53, 36, 25);
		
		btn_SensUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only later slider moves use the new factor; the slider positions and the
				// integrals already set are left unchanged.
				slope_sensitivity = 2.0 * slope_sensitivity;
				bias_sensitivity = 2.0 * bias_sensitivity;
			}
		});
		
		
		btnSensMinus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				slope_sensitivity = 0.5 * slope_sensitivity;
				bias_sensitivity = 0.5 * bias_sensitivity;
			}
		});
		
		
		Button btnClose = new Button(shlIntegrationDialog, SWT.NONE);
		currentFont = btnClose.getFont();
		btnClose.setFont(SWTResourceManager.getBoldFont(currentFont));
		btnClose.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		btnClose.setBounds(194, 289, 75, 25);
		btnClose.setText("Close");
		
		
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection is cleared and integ_mode turned off before saving, so the redraw
				// shows no active integral.
				SW_main.gp.current_integral = -1;
				SW_main.update_spect = true; // will redraw everything
				SW_main.canvas.redraw();
				SW_main.gp.integ_mode = false;
				FileUtil.saveInteg1D();
				// Disposing the shell ends the event loop in open(), so this must stay the last
				// step.
				shlIntegrationDialog.dispose();
			}
		});

		
		Label lblBias = new Label(shlIntegrationDialog, SWT.NONE);
		lblBias.setBounds(10, 162, 55, 15);
		lblBias.setText("Bias");
		
		Label lblSlope = new Label(shlIntegrationDialog, SWT.NONE);
		lblSlope.setBounds(10, 229, 55, 15);
		lblSlope.setText("Slope");
	}
	
	private void listIntegrals() {

		// The folder string is joined directly to the file name, so it must already end with a
		// path separator.
		String integFileName = SW_main.q.data_folder + "integ.txt";
		PrintWriter pw;
		try {
			pw = new PrintWriter(integFileName);
		} catch (Exception ex) {
			Util.show_and_log("integ_list_event(): " + integFileName, ex.getMessage());
			return;
		}

		pw.println("BravaRex integral list for:   " + SW_main.q.data_folder);
		pw.println("");
		if (SW_main.gp.display_mode == modes.MODE_2D) {
			pw.println("peak #   start(F2 ppm)   end(F2 ppm)  start(F1 ppm)   end(F1 ppm)  intensity  intensity(Absolute)  Label");
		} else {
			pw.println("peak #   start (ppm)   end (ppm)  intensity  intensity(Absolute)");
		}
		pw.println("");

		for (int i = 0; i < SW_main.gp.n_integrals; i++) {
			if (SW_main.gp.display_mode == modes.MODE_2D) {
				// Entries whose start is -1e40 (deleted) are skipped, but the printed number stays
				// i + 1, so the list keeps gaps where integrals were removed.
				if (SW_main.gp.integrals[i].start > -1.0E40) {
					// Dividing the stored start and end by SF gives the ppm columns in the header,
					// with F1 limits divided by the F1 axis SF; the absolute intensity is the raw
					// value divided by 1000.
					pw.println(String.format("%3d    %10.3f  %10.3f    %10.3f  %10.4f  %10.4f   %10.0f  %s", i + 1,
							SW_main.gp.integrals[i].start / SW_main.q.SF, SW_main.gp.integrals[i].end / SW_main.q.SF,
							SW_main.gp.integrals[i].start_f1 / SW_main.q_f1.SF, SW_main.gp.integrals[i].end_f1 / SW_main.q_f1.SF,
							SW_main.gp.integrals[i].scaled, SW_main.gp.integrals[i].value / 1000.0, SW_main.gp.integrals[i].label));
				}
			} else {
				if (SW_main.gp.integrals[i].start > -1.0E40) {
					pw.println(String.format("%3d    %10.3f  %10.3f  %10.4f  %10.0f", i + 1,
							SW_main.gp.integrals[i].start / SW_main.q.SF, SW_main.gp.integrals[i].end / SW_main.q.SF,
							SW_main.gp.integrals[i].scaled, SW_main.gp.integrals[i].value / 1000.0));
				}
			}
		}

		// The writer is closed before the file is opened, so the viewer sees all the lines
		// written.
		pw.close();

		// Without desktop support the file is still written but nothing is opened.
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().open(new File(integFileName));
			} catch (Exception ex) {
				Util.show_and_log("no application for this file type or file not found " + integFileName, ex.getMessage());
			}
		}
	}
}
