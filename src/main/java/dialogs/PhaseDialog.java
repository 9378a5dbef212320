/*
 * Builds a small window for interactive phase correction: four sliders and two ±180 buttons feed
 * calc_phases, which turns the current slider positions into phase_0 and phase_1, shows them in
 * two labels and publishes them in gp.ph0/gp.ph1 for the redraw that follows each change. Nothing
 * is applied to the data until Apply and Exit, which commits the phases by the current display
 * mode and trace direction, adds them to the running totals, refreshes derived values and closes.
 * Cancel only ends phase mode and redraws.
 */
package dialogs;

import static bravarex.SW_main.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;

import bravarex.DX_Util;
import bravarex.Fft;
import bravarex.FileUtil;
import bravarex.Proc_2D;
import bravarex.Util;
import bravarex.Util_2D;

public class PhaseDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	
	/**
	 * The phases currently previewed, in the same units as the sliders; they are recomputed from
	 * the four slider values plus ph1_offset on every change.
	 */
	double phase_0 = 0.0;
	double phase_1 = 0.0;
	double ph1_offset = 0.0;
	
	
	
	/**
	 * Slider midpoints, so that before any slider is moved both phases compute to zero apart from
	 * ph1_offset and the pivot term.
	 */
	double ph0_coarse_scale = 180.0;
	double ph0_fine_scale   =  50.0;
	
	double ph1_coarse_scale = 180.0;
	double ph1_fine_scale   =  50.0;
	
	/**
	 * Static, so the labels are shared by every dialog instance and each createContents call
	 * replaces them.
	 */
	static Label ph0_Value;
	static Label ph1_Value;
	

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public PhaseDialog(Shell parent, int style) {
		super(parent, style);
		setText("Interactive Phasing");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Blocks in the event loop until a button handler disposes the shell, then returns result.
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
		
		// BORDER | TITLE without CLOSE gives no close box, so the window is left through Apply and
		// Exit or Cancel.
		shell = new Shell(getParent(), SWT.BORDER | SWT.TITLE);
		shell.setSize(482, 300);
		shell.setText(getText());
		
		final Scale ph0_scale = new Scale(shell, SWT.NONE);
		ph0_scale.setBounds(61, 10, 341, 42);
		// Coarse range 0..360 minus 180 gives -180..+180 in steps of one; the fine range 0..100
		// gives (x-50)/10, that is -5.0..+5.0 in steps of 0.1.
		ph0_scale.setMinimum(0);
		ph0_scale.setMaximum(360);
		ph0_scale.setSelection(180);
		
		final Scale ph0_scale_fine = new Scale(shell, SWT.NONE);
		ph0_scale_fine.setBounds(61, 56, 341, 42);
		ph0_scale_fine.setMinimum(0);
		ph0_scale_fine.setMaximum(100);
		ph0_scale_fine.setSelection(50);
		
		final Scale ph1_scale = new Scale(shell, SWT.NONE);
		ph1_scale.setBounds(61, 116, 341, 42);
		ph1_scale.setMinimum(0);
		ph1_scale.setMaximum(360);
		ph1_scale.setSelection(180);
		
		final Scale ph1_scale_fine = new Scale(shell, SWT.NONE);
		ph1_scale_fine.setBounds(61, 164, 341, 42);
		ph1_scale_fine.setMinimum(0);
		ph1_scale_fine.setMaximum(100);
		ph1_scale_fine.setSelection(50);
		
		Label label = new Label(shell, SWT.NONE);
		label.setBounds(10, 25, 55, 15);
		
		Label lblPh0Coarse = new Label(shell, SWT.NONE);
		lblPh0Coarse.setBounds(10, 37, 55, 15);
		lblPh0Coarse.setText("coarse");
		
		Label lblPh0Fine = new Label(shell, SWT.NONE);
		lblPh0Fine.setBounds(10, 68, 55, 15);
		lblPh0Fine.setText("fine");
		
		Label lblPh1Coarse = new Label(shell, SWT.NONE);
		lblPh1Coarse.setBounds(10, 126, 55, 15);
		lblPh1Coarse.setText("coarse");
		
		Label lblPh1Fine = new Label(shell, SWT.NONE);
		lblPh1Fine.setBounds(10, 170, 55, 15);
		lblPh1Fine.setText("fine");
		
		ph0_Value = new Label(shell, SWT.BORDER);
		ph0_Value.setBounds(408, 68, 55, 25);
		ph0_Value.setText("0.0");
		
		ph1_Value = new Label(shell, SWT.BORDER);
		ph1_Value.setBounds(408, 180, 55, 25);
		ph1_Value.setText("0.0");
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(391, 237, 75, 25);
		buttonCancel.setText("Cancel");
		
		Button buttonApplyExit = new Button(shell, SWT.NONE);
		buttonApplyExit.setBounds(258, 237, 127, 25);
		buttonApplyExit.setText("Apply and Exit");
		
		Label lblPhase0 = new Label(shell, SWT.NONE);
		lblPhase0.setBounds(408, 37, 55, 15);
		lblPhase0.setText("phase 0");
		
		Label lblPhase1 = new Label(shell, SWT.NONE);
		lblPhase1.setText("phase 1");
		lblPhase1.setBounds(408, 152, 55, 15);
		
		Button ph1Minus180_Button = new Button(shell, SWT.NONE);
		ph1Minus180_Button.setBounds(10, 237, 101, 25);
		ph1Minus180_Button.setText("ph1 -180");
		
		Button ph1Plus180_Button = new Button(shell, SWT.NONE);
		ph1Plus180_Button.setBounds(128, 237, 101, 25);
		ph1Plus180_Button.setText("ph1 +180");
		
		buttonApplyExit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
				
				
				
				// 1D data is phased here directly; the other branch handles 2D traces by rows or
				// columns.
				if ( gp.display_mode == modes.MODE_1D ) {
				
					// p holds only this dialog's values while do_phase runs; only afterwards are
					// they added into q and p takes the new totals.
					p.PHC0 = phase_0;
					p.PHC1 = phase_1;
					
					Fft.do_phase(gp.data_array, gp.i_data_array, q.SI, p.PHC0, p.PHC1);
				
					// Adding keeps a running sum, so a second session of +10 after an earlier +20
					// leaves q.PHC0 at 30.
					q.PHC0 = p.PHC0 + q.PHC0;
					q.PHC1 = p.PHC1 + q.PHC1;
					
					p.PHC0 = q.PHC0;
					p.PHC1 = q.PHC1;
				
					Util.rescale(gp, q);			
			
					if (gp.auto_save) {
				
						DX_Util.write_jdx(q.data_folder + "spectrum.dx", gp, q);
				
						FileUtil.saveProc1D(gp, q);
					}

				}
				
				else {
					
					// If row_col is neither ROWS nor COLUMNS, no phasing happens here, but the
					// max, noise, save and redraw steps below still run.
					if ( gp.row_col == trace_modes.ROWS ) {
						
						p.PHC0 = phase_0;
						p.PHC1 = phase_1;
						
						
						// In 3D data shown as XY the f2 parameters go with row phasing, otherwise
						// the f1 ones.
						if ( q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY ) {
							Proc_2D.phase_rows(gp, p, q, q_f2);
						}
						else {
							Proc_2D.phase_rows(gp, p, q, q_f1);
						}
						
						
						q.PHC0 = p.PHC0 + q.PHC0;
						q.PHC1 = p.PHC1 + q.PHC1;
						
						
						p.PHC0 = q.PHC0;
						p.PHC1 = q.PHC1;
						
					
						
						
					}
					
					else if (gp.row_col == trace_modes.COLUMNS) {
						
						// For columns the dialog's phases go into p_f2 or p_f1 by the same 3D XY
						// test, and that set is then accumulated into q_f2 or q_f1.
						if ( q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY ) {
							
							p_f2.PHC0 = phase_0;
							p_f2.PHC1 = phase_1;
						}
						else {
							
							p_f1.PHC0 = phase_0;
							p_f1.PHC1 = phase_1;
						}
						
						if ( q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY ) {
							Proc_2D.phase_columns(gp, q, p_f2, q_f2);
						}
						else {
							
							Proc_2D.phase_columns(gp, q, p_f1, q_f1);
						}						
						
						if ( q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY ) {
						
							q_f2.PHC0 = p_f2.PHC0 + q_f2.PHC0;
							q_f2.PHC1 = p_f2.PHC1 + q_f2.PHC1;
							
							p_f2.PHC0 = q_f2.PHC0;
							p_f2.PHC1 = q_f2.PHC1;
						}
						else {
						
							q_f1.PHC0 = p_f1.PHC0 + q_f1.PHC0;
							q_f1.PHC1 = p_f1.PHC1 + q_f1.PHC1;
							
							p_f1.PHC0 = q_f1.PHC0;
							p_f1.PHC1 = q_f1.PHC1;
						}
						
						
					}
					
					// The maximum and noise level are computed again after phasing has changed the
					// data, using the f2 size in 3D XY and the f1 size otherwise.
					if ( q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY ) {
					
						gp.data_max_2D = Util_2D.max_2D(gp.rows_real, q.SI, q_f2.SI);
					
						gp.data_noise = Util_2D.noise_2D(gp, q, q_f2);
					}
					else {
						
						gp.data_max_2D = Util_2D.max_2D(gp.rows_real, q.SI, q_f1.SI);
					
						gp.data_noise = Util_2D.noise_2D(gp, q, q_f1);
					}
					
										
					// Only plain 2D data is saved here, and always with the f1 parameters.
					if ( q.data_mode == modes.MODE_2D ) {
						FileUtil.saveProc2D(false, gp, q, q_f1);
					}
					
					
					gp.new_2D_view = true;
										
				}
				
				// Leaving phase mode and setting update_spect before redraw makes the canvas draw
				// the stored data instead of the live preview.
				gp.phase_mode = false;
				
				update_spect = true;
				
				canvas.redraw();

				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
				shell.dispose();
			}
			
		});
		
		
		// Cancel leaves p, q and the data untouched; gp.ph0 and gp.ph1 keep the last previewed
		// values, and gp.phase_mode is cleared.
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				gp.phase_mode = false;
				
				update_spect = true;
				
				canvas.redraw();

				shell.dispose();
				
			}
		});
		
		
		ph0_scale.addSelectionListener(new SelectionAdapter(){
		
		
	
			public void widgetSelected(SelectionEvent e) {
		
				// Each slider handler stores its raw position, recomputes both phases and asks the
				// canvas to redraw the preview.
				ph0_coarse_scale = ph0_scale.getSelection();
				calc_phases();
				update_spect = true;
				canvas.redraw();
				
			}
				
			
			
		});
		
		
		ph0_scale_fine.addSelectionListener(new SelectionAdapter(){
			
			
			
			public void widgetSelected(SelectionEvent e) {
		
				ph0_fine_scale = ph0_scale_fine.getSelection();
				calc_phases();
				update_spect = true;
				canvas.redraw();
				
			}
				
			
			
		});
		
		
		ph1_scale.addSelectionListener(new SelectionAdapter(){
			
			
			
			public void widgetSelected(SelectionEvent e) {
		
				ph1_coarse_scale = ph1_scale.getSelection();
				calc_phases();
				update_spect = true;
				canvas.redraw();
				
			}
				
			
			
		});
		
		ph1_scale_fine.addSelectionListener(new SelectionAdapter(){
			
			

			public void widgetSelected(SelectionEvent e) {
		
				ph1_fine_scale = ph1_scale_fine.getSelection();
				calc_phases();
				update_spect = true;
				canvas.redraw();
				
			}
				
			
			
		});
		
		
		ph1Minus180_Button.addSelectionListener(new SelectionAdapter(){

		
			public void widgetSelected(SelectionEvent e) {
		
				// Shifts phase_1 by a whole 180 past the coarse slider's range; through the pivot
				// term phase_0 moves as well.
				ph1_offset = ph1_offset - 180.0;
				
				calc_phases();
				
				ph1_Value.setText(String.format("%4.1f", phase_1));
				
				ph0_Value.setText(String.format("%4.1f", phase_0));
				
				
				update_spect = true;
				canvas.redraw();
				
			}
				
			
			
		});
		
		
		ph1Plus180_Button.addSelectionListener(new SelectionAdapter(){
			
			
			public void widgetSelected(SelectionEvent e) {
		
				ph1_offset = ph1_offset + 180.0;
				calc_phases();
				
				ph1_Value.setText(String.format("%4.1f", phase_1));
				
				ph0_Value.setText(String.format("%4.1f", phase_0));
				
				update_spect = true;
				canvas.redraw();
				
			}
				
			
			
		});
		
		
		
		
	} // end createContents
	
	
	
	
	/**
	 * Converts the slider state into phases; the first-order phase is computed first because the
	 * zero-order phase depends on it.
	 */
	private void calc_phases() {
		
		// Example: coarse 200, fine 60 and offset 0 give 20 + 1.0 + 0 = 21.0.
		phase_1 = (ph1_coarse_scale - 180.0) + (ph1_fine_scale - 50)/10.0 + ph1_offset;
		
		if ( gp.row_col == trace_modes.ROWS ) {
			// Subtracting phase_1 times pivot/SI keeps the pivot position's phase equal to the ph0
			// slider; with ph0 coarse 190, fine 50, phase_1 21, pivot 512 and SI 1024 the result
			// is 10 - 10.5 = -0.5.
			phase_0 = (ph0_coarse_scale - 180.0) + (ph0_fine_scale - 50)/10.0 - phase_1*((double)gp.pivot/q.SI);
		}
		else if ( gp.row_col == trace_modes.COLUMNS ) {
			
			// Columns use pivot_ind over the f2 or f1 size; the division is in double, so a zero
			// size gives an infinite or NaN term rather than an exception.
			if ( q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY ) {
				phase_0 = (ph0_coarse_scale - 180.0) + (ph0_fine_scale - 50)/10.0 - phase_1*((double)gp.pivot_ind/q_f2.SI);
			}
			else {
				phase_0 = (ph0_coarse_scale - 180.0) + (ph0_fine_scale - 50)/10.0 - phase_1*((double)gp.pivot_ind/q_f1.SI);
			}
		}
		
		
		// "%4.1f" shows one decimal place, so -0.5 appears as "-0.5" and 21 as "21.0".
		ph0_Value.setText(String.format("%4.1f", phase_0));
		ph1_Value.setText(String.format("%4.1f", phase_1));
		
		// Published in gp so the redraw that follows can show the preview with these phases before
		// anything is applied.
		gp.ph0 = phase_0;
		gp.ph1 = phase_1;
	}
	

	
}// end PhaseDialog


// end file PhaseDialog.java
