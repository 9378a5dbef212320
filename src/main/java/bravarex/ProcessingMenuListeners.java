package bravarex;

import java.io.PrintWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

public class ProcessingMenuListeners extends SW_main {
	
	public static void addProcessingMenuListeners() {
		
		processingMenu.addMenuListener(new MenuAdapter() {	
            public void menuShown(MenuEvent e) {   
                // This item is disabled first because the 2D branch below only ever enables it,
                // and the check at the end may enable it again for a read 1D experiment.
                procSeriesMenuItem.setEnabled(false);              
                if ((q.data_mode==modes.MODE_1D) && (gp.expt_read)) {
                    ftItem.setEnabled(true);
                    efItem.setEnabled(true);
                    efpItem.setEnabled(true);
                } else {
                    ftItem.setEnabled(false);
                    efItem.setEnabled(false);
                    efpItem.setEnabled(false);
                }
                if ((gp.display_mode==modes.MODE_1D) && (gp.data_array!=null)) {
                    dcItem.setEnabled(true);
                    splineBC_Item.setEnabled(true);
                    leastSquaresBC_Item.setEnabled(true);
                    leastSquaresBC_Item.setEnabled(true);
                    clearBCPointsItem.setEnabled(true);
                    fullyAutoBC_Item.setEnabled(true);
                    hilbertTransformItem.setEnabled(true);
                } else {
                    dcItem.setEnabled(false);
                    splineBC_Item.setEnabled(false);
                    leastSquaresBC_Item.setEnabled(false);
                    leastSquaresBC_Item.setEnabled(false);
                    clearBCPointsItem.setEnabled(false);
                    fullyAutoBC_Item.setEnabled(false);
                    hilbertTransformItem.setEnabled(false);
                }
                if (q.data_mode==modes.MODE_2D) {
                    proc2D_MenuItem.setEnabled(true);
                    autoReferenceF1.setEnabled(true);
                    procSeriesMenuItem.setEnabled(true);
                } else {
                    proc2D_MenuItem.setEnabled(false);
                    autoReferenceF1.setEnabled(false);
                }
                if ((q.data_mode==modes.MODE_1D) && (gp.expt_read)) procSeriesMenuItem.setEnabled(true);
            }
        });
		
		// FT option from the Process menu
				ftItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {				
						//do FT with no window function and no phase correction, radio buttons set to none
						windows tempWDW = p.WDW;
						phasing tempPH_mod = p.PH_mod;					
						p.WDW = windows.NONE;  
						p.PH_mod = phasing.NONE;
						ProcessButton.processButtonClick();
						p.WDW = tempWDW;
						p.PH_mod = tempPH_mod;						
					}
				});
		
		// EF option from the Process menu
		efItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
							
				//do FT with no phase correction, radio buttons set to none
				phasing tempPH_mod = p.PH_mod;					
				// Only the phase mode is switched off here, so the window function still applies;
				// it is restored right after processing.
				p.PH_mod = phasing.NONE;
				ProcessButton.processButtonClick();
				p.PH_mod =tempPH_mod;
			}
		});
		
		// EFP option from the Process menu
		efpItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//just process as it should be!	
				ProcessButton.processButtonClick();					
			}
		});
		
		// 2D processing option from the Process menu
		proc2D_MenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Proc_2D.process_2D();
			}
		});
		
		// Automatic F1 referencing: the F2 reference scaled by the ratio of the observe
		// frequencies; the F1 transmitter stays, so the offset moves by the change of SF
		autoReferenceF1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				double old_SF = q_f1.SF;
				q_f1.SF = q.SF * q_f1.SFO1 / q.SFO1;
				p_f1.SF = q_f1.SF;
				double shift = (old_SF - q_f1.SF) * 1.0e6;
				q_f1.offset += shift;
				// the window moves with the axis, so the same data stay in view
				gp.freq1_indirect += shift;
				gp.freq2_indirect += shift;
				statusStripLabel2.setText(String.format("F1 referenced: SF = %.7f MHz", q_f1.SF));
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();
			}
		});
		
		// Drift correction option from the Process menu
		dcItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (gp.data_array==null) {
					Util.show_and_log("No Processed Data!");
				} else {
					BaseLine.drift_corr(gp.data_array, q.SI);
					update_spect = true;
					canvas.redraw();
					statusStripLabel2.setText("1D Drift Correction Complete");
				}
			}
		});
				
		// Spline BC option from the Process menu
		splineBC_Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (gp.data_array==null) {
					Util.show_and_log("No Processed Data!");
				} else {
					BaseLine.bl_corr_spline(gp,q);
					update_spect = true;
					canvas.redraw();
					statusStripLabel2.setText("Baseline Correction Complete");	
				}						
			}
		});
		
		// Least Squares BC option from the Process menu
		leastSquaresBC_Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (gp.data_array==null) {
					Util.show_and_log("No Processed Data!");
				} else {
					BaseLine.bl_corr(gp,q);
					update_spect = true;
					canvas.redraw();
					statusStripLabel2.setText("Baseline Correction Complete");	
				}						
			}
		});
		
		// Clear BC points option from the Process menu
		clearBCPointsItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				gp.n_bl_pts = 0;
				statusStripLabel2.setText("Baseline Points Cleared");
			}
		});
		
		// Automatic Baseline Correction option from the Process menu
		fullyAutoBC_Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (gp.data_array==null) {
					Util.show_and_log("No Processed Data!");
				} else {
					//make a fully automated Baseline Correction
					shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
					
					// The baseline fit needs an imaginary part, so the Hilbert transform builds
					// one only when none exists yet.
					if (gp.i_data_array==null) {
						Fft.do_HT(gp,p,q);
					}								
					BaseLine.whittaker_bl(gp.data_array, gp.i_data_array, q.SI, p.baseline_filter, p.baseline_thresh, p.baseline_lambda);
					// The parameters used are copied into q so they go with the spectrum when it
					// is saved.
					q.baseline_filter = p.baseline_filter;
					q.baseline_thresh = p.baseline_thresh;
					q.baseline_lambda = p.baseline_lambda;
					statusStripLabel2.setText("auto. baseline correction complete");
					if (gp.auto_save) {
						FileUtil.saveProc1D( gp, q);
						DX_Util.write_jdx( q.data_folder+"spectrum.dx", gp, q);
					} 					
					shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
					update_spect = true;
					canvas.redraw();
				}
			}
		});
		
		// Process series of 1D spectra from the Process menu
		processSeriesExNoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//process all 1D spectra in case of consecutive experiment numbers starting from the current one
                shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));             
                // The parameters are taken from the starting experiment before the loop, because
                // opening each experiment loads new values into q.
                int exno = FileUtil.getExNo(q.data_folder);       
                double phase_0=q.PHC0, phase_1=q.PHC1;
                phasing ph_mode = p.PH_mod;
                windows wdw = q.WDW;
                double lb=q.LB, gb=q.GB; int ssb=q.SSB, si=q.SI;
                boolean currentAutoLoad = gp.auto_load;
                // Auto-load is forced on for the whole series and set back to the user's choice at
                // the end.
                gp.auto_load = true;
                
                int i = exno;
                // Experiment numbers are tried upward from the current one, below 999, and the run
                // stops at the first number setExno rejects.
                while (i<999) {
                	if (!FileUtil.setExno(i,q,gp)) break;	//break out also when no more experiments found 
                	FileOpen.fileOpenBruker1D(q.data_path);     //sets q.DATA and q.FN_mode 
                	// These are set again on every pass, so each experiment is processed with the
                	// starting experiment's parameters.
                	p.PHC0=phase_0; p.PHC1=phase_1; p.PH_mod=ph_mode; p.WDW=wdw;
                	p.LB=lb; p.GB=gb; p.SSB=ssb; p.SI=si;                	
                	Proc_1D.proc_1D(gp, p, q);
                	FileUtil.saveProc1D( gp, q);
                	i++;
                }
                //go back to initial value (checking to see if it exists)
                if (FileUtil.setExno(exno,q,gp)) FileOpen.fileOpenBruker1D(q.data_path);
                
                shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
                statusStripLabel1.setText("Ready");
                // The count is the number of passes; starting at 10 and stopping when 14 is
                // rejected gives 4 spectra processed.
                statusStripLabel2.setText(String.format("%d spectra processed",i-exno));
                shell.setText(version+q.data_folder); 
                gp.display_mode=modes.MODE_1D;
                update_spect = true;
                canvas.redraw();
                gp.auto_load = currentAutoLoad;
			}
		});	
		
		//Process the array spectra in a 2D file to a single stacked 1D - Bruker - use the F2, F1 s.w. parameters
		processArrayBrukerItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				gp.n_traces = 0;
				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));  
				
				p.PH_mod = phasing.CONSTANTS;  //this will avoid processing the first row with previously determined phases
				Proc_2D.proc_rows( gp, p, q, p_f1, q_f1);
				// One stacked trace is made per F1 row, q_f1.TD rows in all.
				for (int i=0; i<q_f1.TD; i++) {    //each row represents one trace!
                	gp.stack_trace[gp.n_traces] = new Trace(gp, q);
                	for (int j=0; j<q.SI; j++) {
                		gp.stack_trace[gp.n_traces].data[j] = gp.rows_real[i][j];
                	}
                	gp.n_traces++;
                }
				// The current spectrum arrays are filled only after Util.alloc_proc, with row 0
				// shown as the current spectrum.
				Util.alloc_proc(gp,p,q);
				for (int j=0; j<q.SI; j++) {
					gp.data_array[j] = gp.rows_real[0][j];
					gp.i_data_array[j] = gp.rows_imag[0][j];
				}
				Util.rescale(gp,q);
                if (gp.v_rescale) {
                	// The largest value is scaled to 80% of the display height; dysize 500 and
                	// data_max 2000 give a scale of 0.2.
                	gp.expt_scale = (gp.dysize*0.8)/gp.data_max;
                }
                //scale the stack traces, too
                for (int i=0; i<(gp.n_traces); i++) {
                	gp.stack_trace[i].yscale = gp.expt_scale;  
                }             
				gp.v_rescale = false;   //this resets to not rescale upon loading a new 1D
				gp.block_2D = 0;
				gp.display_mode=modes.MODE_1D;   //we are rendering a 1D spectrum after all!
				update_spect = true;
				canvas.redraw();
				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
			}
		});
		
		//Process the array as pseudo-2D, scaling the 1D spectra individually...
		processArrayVarianItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// At most 1024 traces are taken; 1024 blocks or more are refused before any
				// processing.
				if (q.nblocks>=1024) {
					Util.show_and_log("Maximum number of 1024 traces exceeded");
				} else {
					gp.n_traces = 0;
					shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));  
					
					p.PH_mod = phasing.CONSTANTS;  //this will avoid processing the first 1D with previously determined phases
					// vblock counts from 1, so blocks 1 to nblocks each become one trace.
					gp.vblock = 1;
					while (gp.vblock<=q.nblocks) {
						Proc_1D.proc_1D(gp,p,q);
						gp.stack_trace[gp.n_traces] = new Trace(gp, q);
						for (int i=0; i<q.SI; i++) {
							gp.stack_trace[gp.n_traces].data[i] = gp.data_array[i];
						}
						gp.n_traces++;
						gp.vblock++;
					}
					// Block 1 is processed again so the current spectrum shows the first block
					// rather than the last.
					gp.vblock = 1;
					Proc_1D.proc_1D(gp,p,q);
					update_spect = true;
					canvas.redraw();
					shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
				}				
			}
		});
		
		// Automatic Baseline Correction for a series of 1D spectra from the Process menu
		// Using the same filter, threshold and lambda values from the last time we used this function
		autoBaselineSeriesExNoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//process all 1D spectra in case of consecutive experiment numbers starting from the current one
                shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
                int exno = FileUtil.getExNo(q.data_folder);
                int baseline_filter=p.baseline_filter; 
                // The filter values are taken once, so every experiment in the series gets the
                // same correction.
                double  baseline_lambda=p.baseline_lambda, baseline_thresh=p.baseline_thresh;
                int i = exno;
                while (i<999) {
                	if (!FileUtil.setExno(i,q,gp)) break;	//break out also when no more experiments found                	
                	FileOpen.fileOpenBruker1D(q.data_path);     //sets q.DATA and q.FN_mode, which we need for FileUtil.readProc1D 
                	// This reads the already processed spectrum from disk; an experiment is
                	// corrected only from what was saved for it.
                	FileUtil.readProc1D(gp,p,q);
                	BaseLine.whittaker_bl(gp.data_array, gp.i_data_array, q.SI, baseline_filter, baseline_thresh, baseline_lambda);
                	q.baseline_filter = baseline_filter;
                	q.baseline_thresh = baseline_thresh;
                	q.baseline_lambda = baseline_lambda;
                	FileUtil.saveProc1D(gp, q);
                	i++;
                }
                             
                shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
                statusStripLabel1.setText("Ready");
                statusStripLabel2.setText(String.format("%d spectra processed",i-exno));
                shell.setText(version+q.data_folder);
                update_spect = true;
                canvas.redraw();                
			}
		});
		
		//Automatic baseline correction on all traces of an array
		autoBaselineArrayItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (gp.n_traces == 0)
					return;
                shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
                // Each trace is copied into the current spectrum arrays because the baseline fit
                // works on those; only the real part is written back to the trace.
                for (int i=0; i<gp.n_traces; i++) {
                	for (int j=0; j<q.SI; j++) gp.data_array[j] = gp.stack_trace[i].data[j];
                	for (int j=0; j<q.SI; j++) gp.i_data_array[j] = gp.stack_trace[i].idata[j];
                	BaseLine.whittaker_bl(gp.data_array, gp.i_data_array, q.SI, p.baseline_filter, p.baseline_thresh, p.baseline_lambda);
                	for (int j=0; j<q.SI; j++) gp.stack_trace[i].data[j] = gp.data_array[j];
                }
                //show the first trace as the current spectrum
                for (int j=0; j<q.SI; j++) gp.data_array[j] = gp.stack_trace[0].data[j];
                
                gp.block_2D = 0; //if we have a 2D, this takes us out of 2D mode
                update_spect = true;
                canvas.redraw();
                shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
			}
		});
		
		//Show the Hilbert transform of the real spectrum
		hilbertTransformItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Fft.do_HT(gp, p, q);				
				// data_max is the absolute value of the dscan result over all SI points, which
				// sets the scale below.
				gp.data_max = Math.abs(Util.dscan(gp.data_array,q.SI,0,q.SI));
				gp.expt_scale = (gp.dysize*0.8)/gp.data_max;				
				update_spect = true;
				canvas.redraw();						
			}
		});
		
		//Subtract the trace from the processed data
		//We also save the processed data here if auto_save
		subtractTrace1Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Exactly one stacked trace is required; both the real and imaginary parts are
				// combined with it point by point.
				if (gp.n_traces != 1) {
					Util.show_and_log("You must have 1 (and only 1) stacked trace for this function");	
				} else {
					try {					
						for (int i=0; i<q.SI; i++) {
							gp.data_array[i] = gp.data_array[i] - gp.stack_trace[0].data[i];
							gp.i_data_array[i] = gp.i_data_array[i] - gp.stack_trace[0].idata[i];
						}
					} catch (Exception ex) {
						Util.show_and_log("Subtracting trace from experimental raised the following exception:",ex.getMessage());
						return;
					}
					
					if (gp.auto_save) {
						FileUtil.saveProc1D( gp, q);
					}
					update_spect = true;
					canvas.redraw();
				}						
			}
		});
		
		//Add the trace to the processed data
		//We also save the processed data here if auto_save
		addTrace1Item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (gp.n_traces != 1) {
					Util.show_and_log("You must have 1 (and only 1) stacked trace for this function");	
				} else {
					try {					
						for (int i=0; i<q.SI; i++) {
							// Same point-by-point rule as the subtraction, with addition.
							gp.data_array[i] = gp.data_array[i] + gp.stack_trace[0].data[i];
							gp.i_data_array[i] = gp.i_data_array[i] + gp.stack_trace[0].idata[i];
						}
					} catch (Exception ex) {
						Util.show_and_log("Adding trace to experimental raised the following exception:",ex.getMessage());
						return;
					}
					
					if (gp.auto_save) {
						FileUtil.saveProc1D( gp, q);
					}
					update_spect = true;
					canvas.redraw();
				}						
			}
		});
				
		//Test function
		testItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				//create synthetic FID file;
				//target filename
				String fileName = q.data_folder+"synfid.txt";
				Util.show_and_log(fileName);
				// Two signals, at 200 Hz and -1000 Hz with amplitudes 10000 and 20000, decay with
				// T2 of 1 s.
				double real=0, imag=0, f=200, f2=-1000;
				double t=0, T2=1, twopi = 2*Math.PI;
				
				PrintWriter pw;              
                try {
                	pw = new PrintWriter(fileName);
	            } catch (Exception ex) {
	                Util.show_and_log(String.format("exportXY(): %s", fileName), ex.getMessage());
	                return;
	            }
                
                // SW times SF gives the width in Hz; SW 20 ppm at SF 400 MHz is 8000 Hz, and TD
                // 16384 then gives 1.024 s.
                double aqtime = 0.5/(q.SW*q.SF)*q.TD;     //SW is in ppm; SF is in MHz;
	            pw.println(String.format("acquisition time = %.6f",aqtime));
	                
                // The FID holds real and imaginary values in pairs, so i steps by 2; i+1 stays
                // inside TD only when TD is even.
                for ( int i=0; i<=q.TD-1; i=i+2) {
                	// The time for pair i is i/TD of the acquisition time, reaching close to
                	// aqtime on the last pair.
                	t = (double)i/q.TD*aqtime;
                	real = (10000.0 * Math.cos(twopi*f*t) + 20000.0 * Math.cos(twopi*f2*t))*Math.exp(-t/T2);
                	imag = (10000.0 * Math.sin(twopi*f*t) + 20000.0 * Math.sin(twopi*f2*t))*Math.exp(-t/T2);
                	gp.fid[i] = real; gp.fid[i+1] = imag;
                	gp.data_max = 10000;
                	pw.println(String.format("%.8f   %.3f   %.3f",t,real,imag));
                }
                
                // The synthetic FID is processed like a loaded one; the file is closed only after
                // that.
                Proc_1D.proc_1D(gp,p,q);
                pw.close();
                update_spect = true;
				canvas.redraw();
			}
		});
	}
}
