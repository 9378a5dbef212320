/*
 * Registers SWT selection handlers on the main window's buttons. Each handler reads and changes
 * the shared state it inherits from SW_main (gp, p, q, p_f1, q_f1, the status labels). It then
 * sets update_spect and calls canvas.redraw() so the paint code rebuilds the view. Soft buttons
 * branch on q.data_mode: 1D data is changed in place, while 2D data goes through Proc_2D, has its
 * scale factors recomputed and block 0 reloaded into the display. Every button field must already
 * exist when addButtonListeners runs, since each one is dereferenced.
 */
package bravarex;

import dialogs.CalibrateDialog;
import dialogs.ParEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Extends SW_main only to reach its static widgets and processing state without qualifying them.
 */
public class ButtonListeners extends SW_main
{	
	/**
	 * Each call adds a new listener to every button, so calling it twice makes each click run its
	 * handler twice.
	 */
	public static void addButtonListeners()
	{			
		vertScaleDownButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// 0.8333 is roughly 1/1.2, so a down click followed by an up click nearly restores
				// the scale: 1.0 * 0.8333 * 1.2 = 0.99996.
				if (gp.display_mode == modes.MODE_1D) gp.expt_scale *= 0.8333;
				else if (gp.display_mode == modes.MODE_FID) gp.fid_scale *= 0.8333;
				else if (gp.display_mode == modes.MODE_2D)
				{				
					// Floor and ceiling get the same factor here, whereas the range buttons below
					// change only the ceiling.
					Util_2D.rescale_floor_2D(0.8333, gp);
					Util_2D.rescale_ceiling_2D(0.8333, gp);
					gp.new_2D_view = true;
				}
				update_spect = true;
				canvas.redraw();
			}
		});
		
		vertScaleUpButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (gp.display_mode == modes.MODE_1D) gp.expt_scale *= 1.2;
				else if (gp.display_mode == modes.MODE_FID) gp.fid_scale *= 1.2;
				else if (gp.display_mode == modes.MODE_2D)
				{
					Util_2D.rescale_floor_2D(1.2, gp);				
					Util_2D.rescale_ceiling_2D(1.2, gp);
					gp.new_2D_view = true;
				}
				update_spect = true;
				canvas.redraw();
			}
		});
		
		rangeScaleDownButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Outside 2D mode the range buttons change nothing but still trigger a redraw.
				if (gp.display_mode == modes.MODE_2D)
				{
					Util_2D.rescale_ceiling_2D(0.8333, gp);
					gp.new_2D_view = true;
				}
				update_spect = true;	
				canvas.redraw();
			}
		});
		
		rangeScaleUpButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (gp.display_mode == modes.MODE_2D)
				{
					Util_2D.rescale_ceiling_2D(1.2, gp);
					gp.new_2D_view = true;
				}
				update_spect = true;
				canvas.redraw();
			}
		});
		
		prevBlockButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DisplayButtons.prevBlockButtonClick();
			}
		});
		
		nextBlockButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DisplayButtons.nextBlockButtonClick();
			}
		});
		
		scale1D_DownButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The f1 trace scale takes precedence if both trace flags are set; with neither
				// set, the active slice's row scale is changed.
				if (gp.f1_trace_scale_active)
				{
					// Dividing by the same 1.2 that the up button multiplies by makes the two
					// clicks exact inverses: 1.0 / 1.2 * 1.2 = 1.0.
					gp.f1_trace_scale = gp.f1_trace_scale / 1.2;
				}
				else if (gp.f2_trace_scale_active)
				{
					gp.f2_trace_scale = gp.f2_trace_scale / 1.2;
				}
				else gp.row_scale[gp.active_slice] = gp.row_scale[gp.active_slice] / 1.2;
								
				update_spect = true;
				canvas.redraw();
			}
		});
		
		scale1D_UpButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (gp.f1_trace_scale_active)
				{
					gp.f1_trace_scale = gp.f1_trace_scale * 1.2;
				}
				else if (gp.f2_trace_scale_active)
				{
					gp.f2_trace_scale = gp.f2_trace_scale * 1.2;
				}
				else gp.row_scale[gp.active_slice] = gp.row_scale[gp.active_slice] * 1.2;
				
				update_spect = true;
				canvas.redraw();
			}
		});
		
		vertResetButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DisplayButtons.vResetButtonClick();
			}
		});
		
		fullButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DisplayButtons.fullButtonClick();
			}
		});
		
		zoomButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DisplayButtons.zoomButtonClick();
			}
		});
		
		lastButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DisplayButtons.lastButtonClick();
			}
		});
		
		disp2DButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DisplayButtons.display2DButtonClick();
			}
		});
		
		posOnlyButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DisplayButtons.posOnlyButtonClick();
			}
		});
		
		contourButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DisplayButtons.contourButtonClick();	
			}
		});
		
		colButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DisplayButtons.colButtonClick();
			}
		});
		
		clearButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Only the slice count is zeroed; row_scale entries and other slice data are left
				// as they were.
				gp.nslices = 0;
				update_spect = true;
				canvas.redraw();
			}
		});
		
		editParsButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				ParEditor dlg = new ParEditor(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
				dlg.open();
			}
		});				
		
		processButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				ProcessButton.processButtonClick();
			}
		});
		
		softButton1.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Every data_mode other than MODE_1D is handled as 2D; 1D data only triggers a
				// redraw.
				if (q.data_mode != modes.MODE_1D) // 2D processing commands
				{
					statusStripLabel1.setText("");
					statusStripLabel2.setText("Processing Rows:");
					// The labels are set before and after the call so the status strip shows the
					// stage being run and then its result.
					Proc_2D.proc_rows(gp, p, q, p_f1, q_f1);
					statusStripLabel2.setText("2D Processing Complete");
					statusStripLabel1.setText("Ready");
					// After row processing the display restarts at block 0, the scale factors are
					// recomputed from the new data, and only then are the default contour levels
					// derived.
					gp.block_2D = 0;
					Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
					
					Util_2D.calc_scale_factors_2D(gp, q, q_f1);
					gp.display_mode = modes.MODE_2D;
					gp.new_2D_view = true;
					Util_2D.calc_default_levels_2D(gp);					
				}
				
				update_spect = true;
				canvas.redraw();
			}
		});
		
		softButton2.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (q.data_mode != modes.MODE_1D) 
				{
					statusStripLabel1.setText("");
					statusStripLabel2.setText("Processing Columns:");
					// Same sequence as the row handler, but the column transform runs instead.
					Proc_2D.proc_columns(gp, p, q, p_f1, q_f1);
					statusStripLabel2.setText("2D Processing Complete");
					statusStripLabel1.setText("Ready");
					gp.block_2D = 0;
					Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);

					Util_2D.calc_scale_factors_2D(gp, q, q_f1);
					gp.display_mode = modes.MODE_2D;
					gp.new_2D_view = true;
					Util_2D.calc_default_levels_2D(gp);
				}
				
				update_spect = true;
				canvas.redraw();
			}
		});
		
		softButton3.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (q.data_mode == modes.MODE_1D)
				{
					if (gp.data_array != null) // phase correct 1D data
					{
						// The data is phased by the increment held in p, and the running total is
						// accumulated into q and copied back to p. Example: q.PHC0 = 10 and p.PHC0
						// = 5 phases the data by 5 and leaves both at 15. q must be updated before
						// p is overwritten.
						Fft.do_phase(gp.data_array, gp.i_data_array, q.SI, p.PHC0, p.PHC1);
						q.PHC0 = p.PHC0 + q.PHC0;
						q.PHC1 = p.PHC1 + q.PHC1;
						p.PHC0 = q.PHC0;
						p.PHC1 = q.PHC1;
					}
					
					// auto save
					if (gp.auto_save)
					{
						FileUtil.saveProc1D(gp, q);
						// Auto save writes the processed 1D data and also a JCAMP-DX file named
						// spectrum.dx in the data folder.
						DX_Util.write_jdx(q.data_folder + "spectrum.dx", gp, q);
					}
				}
				else 
				{
					// These guards return before the wait cursor is set, so an early exit leaves
					// the cursor unchanged and skips the redraw.
					if (gp.rows_real == null) // check data
					{
						Util.show_and_log("No processed data!");
						return;
					}
					// The magnitude-mode refusal applies only once both dimensions are processed.
					if (p_f1.MC2 == det_modes_IND.QF && gp.dimensions_processed == 2)
					{
						Util.show_and_log("Can't phase magnitude mode data!");
						return;
					}
					if (gp.rows_imag == null) // no imaginary rows
					{				
						Util.show_and_log("No imaginary data!");
						return;
					}
					statusStripLabel1.setText("");
					statusStripLabel2.setText("Phasing rows");
					// Only the 2D branch sets the wait cursor; the reset after the branch runs in
					// both cases.
					shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
					Proc_2D.phase_rows(gp, p, q, q_f1);
					Util_2D.calc_scale_factors_2D(gp, q, q_f1);				
					gp.block_2D = 0;
					Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
					statusStripLabel2.setText("F2 phasing complete");
					statusStripLabel1.setText("Ready");
					gp.new_2D_view = true;
					
					if (gp.auto_save) FileUtil.saveProc2D(false, gp, q, q_f1);
				}
				
				// Shared tail for both modes: the vertical scale is recomputed, the rescale
				// request is cleared, and any cursor state is dropped.
				Util.rescale(gp, q);		
				gp.v_rescale = false;
				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
				
				gp.cursor_flag = 0;
				update_spect = true;
				canvas.redraw();
			}
		});
		
		softButton4.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// In 1D the automatic phase correction runs with a wait cursor and, unlike the
				// manual phase button, is neither auto-saved nor rescaled.
				if (q.data_mode == modes.MODE_1D) 
				{
					shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
					AutoPhase.lrAutoPhase(gp, p, q);
					shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
				}
				else 
				{
					if (gp.rows_real == null) // no data
					{
						Util.show_and_log("No processed data!");
						return;
					}
					// Guards run in order: no data, F1 still unprocessed, magnitude (QF)
					// detection, and finally missing imaginary column data.
					if (gp.dimensions_processed == 1) // F1 can't be phased
					{
						Util.show_and_log("F1 is not yet processed!");
						return;
					}
					if (p_f1.MC2 == det_modes_IND.QF) // QF mode
					{
						Util.show_and_log("Can't phase magnitude mode data!", "BravaRex 4");
						return;
					}
					if (gp.irows_imag == null) // no imaginary columns
					{				
						Util.show_and_log("No imaginary data");
						return;
					}
					
					statusStripLabel1.setText("");
					statusStripLabel2.setText("Phasing columns");
					Proc_2D.phase_columns(gp, q, p_f1, q_f1);
					Util_2D.calc_scale_factors_2D(gp, q, q_f1);				
					gp.block_2D = 0;
					Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
					statusStripLabel2.setText("F1 phasing complete");
					statusStripLabel1.setText("Ready");
					gp.new_2D_view = true;
					
					if (gp.auto_save) FileUtil.saveProc2D(false, gp, q, q_f1);	
				}
				
				update_spect = true;
				canvas.redraw();
			}
		});
		
		softButton5.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (q.data_mode == modes.MODE_1D)
				{
					// The magnitude calculation is skipped when there is no data, but auto save
					// still runs either way. No JCAMP-DX file is written here.
					if (gp.data_array != null) // data exists - MC it							
						Fft.do_mc(gp.data_array, gp.i_data_array, q.SI);
					
					// auto save
					if (gp.auto_save)
					{
						FileUtil.saveProc1D(gp, q);
					}
				}
				else	
				{
					if (gp.rows_real == null) // no data
					{
						Util.show_and_log("No processed data!");
						return;
					}
					// This handler tests irows_real for imaginary data, while the row phase
					// handler tests rows_imag.
					if (gp.irows_real == null)
					{				
						Util.show_and_log("No imaginary data!");
						return;
					}
					
					statusStripLabel1.setText("");
					statusStripLabel2.setText("Doing magnitude calculation of F1");
					shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
					// Column magnitude calculation is followed by the same refresh as phasing:
					// scale factors, block 0 reload, new view flag.
					Proc_2D.mc_columns(gp, q, q_f1);
					Util_2D.calc_scale_factors_2D(gp, q, q_f1);				
					gp.block_2D = 0;
					Util_2D.load_display_2D_direct(gp.block_2D, gp, p, q);
					statusStripLabel2.setText("F1 MC complete");
					statusStripLabel1.setText("Ready");
					gp.new_2D_view = true;
					
					if (gp.auto_save) FileUtil.saveProc2D(false, gp, q, q_f1);
				}
				
				Util.rescale(gp, q);		
				gp.v_rescale = false;
				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
							
				gp.cursor_flag = 0;
				update_spect = true;
				canvas.redraw();
			}
		});
		
		softButton6.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The handler acts only with 1D display and loaded data. It toggles between pick
				// mode (red "Return" button, prompt to click) and normal mode (green "PP Min."
				// button).
				if (gp.display_mode == modes.MODE_1D && gp.data_array != null)
				{
					if (!gp.adjust_mi)
					{
						gp.adjust_mi = true;
						softButton6.setText("Return");
						softButton6.setBackground(gp.colour_red);
						statusStripLabel1.setText("Click at desired PP minimum");
					}
					else
					{
						gp.adjust_mi = false;
						softButton6.setText("PP Min.");
						softButton6.setBackground(gp.colour_green);
						statusStripLabel1.setText("Ready");
						// On leaving pick mode the chosen threshold is shown to four decimals,
						// e.g. 0.01234 is shown as "Peak Pick Minimum = 0.0123".
						statusStripLabel2.setText(String.format("Peak Pick Minimum = %.4f", gp.pp_thresh));
					}
					
					update_spect = true;
					canvas.redraw();									
				}
			}
		});
		
		blPointButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (gp.display_mode == modes.MODE_1D && gp.data_array != null)
				{
					// Same two-state toggle as the peak-pick button, but for baseline point entry.
					// On exit it reports how many points were collected.
					if (!gp.bpt_mode)
					{
						gp.bpt_mode = true;
						blPointButton.setText("Return");
						blPointButton.setBackground(gp.colour_red);
						statusStripLabel1.setText("Click to define baseline points");
					}
					else
					{
						gp.bpt_mode = false;
						blPointButton.setText("BL Points");
						blPointButton.setBackground(gp.colour_green);
						statusStripLabel1.setText("Ready");
						statusStripLabel2.setText(String.format("Number of basline points = %d", gp.n_bl_pts));
					}					
					
					update_spect = true;
					canvas.redraw();									
				}
			}
		});		
		
		phaseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// A click while phase mode is already active is ignored, so the phase handler is
				// never entered twice.
				if (!gp.phase_mode) PhaseHandler.PhaseButton_Click();
			}
		});
		
		integrateButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Likewise, integration is only started when integration mode is off.
				if (!gp.integ_mode) IntegrateHandler.IntegrateButtonClick();
			}
		});
		
		calibrateButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				CalibrateDialog dlg = new CalibrateDialog(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
				// The dialog's result is cast to Integer and unboxed, so a null return would throw
				// here.
				int result = (Integer)dlg.open();
				
				// On success the calibrated data is auto-saved for 1D or 2D data only; any other
				// data_mode is not saved. The view is then reset to full width.
				if (result == SWT.OK) // successful calibration
				{
					if (gp.auto_save)
					{
						if (q.data_mode == modes.MODE_1D) // 1D save
						{
							FileUtil.saveProc1D(gp, q);
						}
						else if (q.data_mode == modes.MODE_2D) // 2D save
						{
							// The 2D save here passes true, unlike the phasing and magnitude
							// handlers, which pass false.
							FileUtil.saveProc2D(true, gp, q, q_f1);							
						}
					}					
					DisplayButtons.fullButtonClick();
				}
				else
				{
					// A cancelled calibration leaves the view range alone and only clears the
					// cursor state and redraws.
					gp.cursor_flag = 0;			
					update_spect = true;
					canvas.redraw();
				}						
			}
		});		
	}
}
