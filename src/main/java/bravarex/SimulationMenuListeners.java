/*
 * Connects the Simulation and Decon menu items of the main window to handlers that read and change
 * the static state inherited from SW_main: gp for display and arrays, sp for the spin system, p
 * and q for spectrum parameters, plus the shell, the canvas and the status labels. When the menu
 * opens, its items are enabled or disabled according to whether shifts, experimental data and
 * calculated data exist. A simulation run writes a control file and the assigned transitions,
 * starts sim_main.exe as a separate process with a time-out, and then reads the calculated
 * transitions back to rebuild and rescale the calculated spectrum. The other handlers edit
 * options, manage assignments, load optimized values, open Simpson files and start deconvolution,
 * and most of them end by setting update_spect and redrawing the canvas.
 */
package bravarex;

import decon.DeconUtil;

import dialogs.DeconDialog;
import dialogs.DeconPeaksDialog;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

import simulation.SS_util;
import simulation.SimOptionsDialog;
import simulation.Simpson;

/**
 * Extends SW_main only so the handlers can use its static fields and menu items directly; the
 * class holds no state of its own.
 */
public class SimulationMenuListeners extends SW_main {

	/**
	 * Must be called after every menu item it touches exists. Each call adds another set of
	 * listeners, so calling it twice makes every handler run twice.
	 */
	public static void  addSimulationMenuListeners() {
		simulationMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {						
				// Running a simulation and editing its options both need a defined spin system, so
				// these items depend on the shift count.
				if (sp.n_shifts == 0) {
	            	runSimulationItem.setEnabled(false);
	            	editSimulationOptionsItem.setEnabled(false);	            	
	            }
	            else
	            {
	            	runSimulationItem.setEnabled(true);
	            	editSimulationOptionsItem.setEnabled(true);	            	
	            }
				
				// Assignment work compares calculated peaks with experimental data, so these items
				// need both the calculated array and the data array.
				if (gp.calc_array == null || gp.data_array == null) 
				{
					autoAssignTransitionsItem.setEnabled(false);
					deleteAssignmentsItem.setEnabled(false);

					readAssignedTransitionsItem.setEnabled(false);
					saveAssignedTransitionsItem.setEnabled(false);
					loadOptimizedParametersItem.setEnabled(false);
				}
				else
				{
					autoAssignTransitionsItem.setEnabled(true);
					deleteAssignmentsItem.setEnabled(true);

					readAssignedTransitionsItem.setEnabled(true);
					saveAssignedTransitionsItem.setEnabled(true);
					loadOptimizedParametersItem.setEnabled(true);
				}	
				
				// Only modes 0 and 2 are mapped to the two items; any other calc_mode value leaves
				// both selections as they were.
				if (sp.calc_mode == 0) {  // NUMMRIT mode
					modeNUMMRIT_Item.setSelection(true);
					modeDECON_Item.setSelection(false);
				}
				if (sp.calc_mode == 2) {  // DECON mode
					modeDECON_Item.setSelection(true);
					modeNUMMRIT_Item.setSelection(false);
				}
					
			}
		});
		
		//modeNUMMRIT_Item simulationMenu ******************************************************************
		
	  	modeNUMMRIT_Item.addSelectionListener(new SelectionAdapter() {					
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	            	// Sets the mode without checking getSelection, so the value depends only on
	            	// which item fired last.
	            	sp.calc_mode = 0;
	            }
	    });
		
	    //modeDECON_Item simulationMenu ******************************************************************
			  	
		modeDECON_Item.addSelectionListener(new SelectionAdapter() {					
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	            	sp.calc_mode = 2;	            	
	            }
	    });


		// run_simulationItem simulationMenu ******************************************************************

		runSimulationItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
				// nvar counts the parameters flagged for iteration; it is used only to refuse an
				// optimization that has nothing to vary.
				String cmd_line;
				String  module_folder;
				int i, j, nvar = 0;
				
				// A module_folder shorter than two characters is treated as unset, and the
				// application's parent folder is used instead.
				if (gp.module_folder.length() < 2)
					module_folder = parentFolder;
				else
					module_folder = gp.module_folder;
				
				if (gp.log_on) Util.log_error("external module folder: " + module_folder);
			
				// The scratch folder must exist and be writable, because sim_file is always
				// written there, whatever folder the other paths use.
				if (!Files.exists(Paths.get(gp.scratch_folder)))
				{
					Util.show_and_log("Scratch folder " + gp.scratch_folder + " doesn't exist");
					return;
				}
				
				if (!Files.isWritable(Paths.get(gp.scratch_folder)))
				{
					Util.show_and_log("Scratch folder " + gp.scratch_folder + " is read only");
					return;
				}
					
				if (sp.n_shifts == 0) {
					Util.show_and_log("The number of shifts seems to be 0?  Have you defined a spin system?");
					return;
				}
				
				// Iterated shifts and every flagged (i, j) coupling are counted over the full
				// matrix, so a symmetric pair adds two. The count is only compared with zero, so
				// this does not matter.
				for (i = 0; i < sp.n_shifts; i++) {
					if (sp.shifts[i].iterate)
						nvar++;
				}
						
				for (i = 0; i < sp.n_shifts; i++) {
					for (j = 0; j < sp.n_shifts; j++) {
						if (sp.j_coupling.iterate[i][j])
							nvar++;
					}	
				}
				
				// The check applies only when optmiz is 1. A plain simulation with no flagged
				// parameters still runs.
				if (nvar == 0 && sp.optmiz == 1) {
					Util.show_and_log("You have asked for an optimization", " but there are no parameters selected to optimize!");
					return;
				}
				
				String sim_out, sim_in, trans_out, asn_trans;
				// The data folder is used only when data are loaded and data_folder is longer than
				// two characters. It is joined without a separator because the open handlers store
				// it with a trailing '/', while scratch paths add "/" themselves.
				if (gp.data_array != null && (q.data_folder.length() > 2) ) {
					sim_out =   q.data_folder + "sim_out.txt";
					sim_in =    q.data_folder + "spin_system";
					trans_out = q.data_folder + "TRANS01";
					asn_trans = q.data_folder + "asn_trans";
				}
				else
				{
					sim_out =   gp.scratch_folder + "/sim_out.txt";
					sim_in =    gp.scratch_folder + "/spin_system";
					trans_out = gp.scratch_folder + "/TRANS01";
					asn_trans = gp.scratch_folder + "/asn_trans";
				}

							
				if (gp.log_on)  Util.log_error("path to sim file is :" + gp.scratch_folder + "/sim_file");
				
				// set up simulation file
				String fileName = gp.scratch_folder + "/sim_file";
				PrintWriter pw;
				
				// If sim_file cannot be created, nothing has been launched yet and the handler
				// stops after reporting the exception message.
				try {
					pw = new PrintWriter(fileName);
				}
				catch (Exception ex) {
					Util.show_and_log("run_simulation: " + fileName, ex.getMessage());
					return;
				}
				
				// The four paths are written one per line in a fixed order: spin system input,
				// simulation output, calculated transitions, then assigned transitions.
				pw.println(sim_in);
				pw.println(sim_out);
				pw.println(trans_out);
				pw.println(asn_trans);
				
				if (gp.log_on) {
					Util.log_error("parts of simulation file:");
					Util.log_error("       input: " + sim_in);
					Util.log_error("       output: " + sim_out);
					Util.log_error("       transitions: " + trans_out);
					Util.log_error("       assigned transitions: " + asn_trans);
				}
				
				pw.close();

				// write transitions

				if (!Files.exists(Paths.get(module_folder))) {
					Util.show_and_log("module folder " + module_folder
								+ " doesn't exist");
					return;
				}
														
				// The current assignments are written to the asn_trans path before the launch.
				// With no transitions, whatever file already sits at that path is left unchanged.
				if (sp.n_trans > 0)
					SS_util.putTrans(asn_trans, gp, sp);
								
				String command;
				// The module and its input file go to the process as separate arguments, so a
				// space in either folder stays in its path; command is only logged.
				String[] args = { module_folder + "/sim_main.exe", gp.scratch_folder + "/sim_file" };
				if (currentOS == osTypes.WINDOWS)
				{
						// The Windows form is logged as cmd.exe /c would take it, the module path quoted.
						cmd_line =  String.format("\"%s/sim_main.exe\"", module_folder);
						command = "/c " + cmd_line + " " + gp.scratch_folder + "/sim_file";
				}
				else if (currentOS == osTypes.MACOS)				
                {                            		      	 
                   // The macOS branch and the final branch build the same unquoted string; only
                   // the Windows form is quoted and given the /c prefix.
                   cmd_line =  String.format("%s/sim_main.exe", module_folder);                              
                   command = cmd_line + " " + gp.scratch_folder + "/sim_file"; 
                }
				else       				          
				{                            		         
                    cmd_line =  String.format("%s/sim_main.exe", module_folder);
                    command = cmd_line + " " + gp.scratch_folder + "/sim_file";                                    
				}
                
				if (gp.log_on) Util.log_error("sim command: " + command);

				try {
					// The previous TRANS01 is removed first, so a run that produces no output
					// cannot leave old transitions to be read back as new results.
					if (Files.exists(Paths.get(trans_out)))
						Files.delete(Paths.get(trans_out));
				} catch (Exception e1) {
					// A failed delete is only logged, and the run continues with the old file
					// possibly still in place.
					Util.log_error(e1.getMessage());
					e1.printStackTrace();
				}

				// launch sim_main in a separate process

				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));  // show wait cursor
				
				//**********************************************************************************************************
				try {
					
					// The handler runs on the UI thread, so waitFor blocks the whole interface for
					// up to sp.time_out seconds; the wait cursor set just before shows this.
					Process proc = Runtime.getRuntime().exec(args);
					
					// wait for completion of file write
					// Waits at most sp.time_out seconds; false means time-out, and then no results
					// are read.
					if (!proc.waitFor(sp.time_out, TimeUnit.SECONDS)){
						
						// On time-out the process is killed and the display is refreshed with its
						// existing data; no output file is read.
						proc.destroyForcibly();
						Util.show_and_log("Simulation has timed-out");
						update_spect = true;
						canvas.redraw();
						statusStripLabel2.setText("Simulation time-out");
						statusStripLabel1.setText("Ready");
						shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
						return;
					}
					
				} catch (Exception ex) {
					// A failed exec or an interrupted wait ends here, restoring the arrow cursor
					// without touching any arrays.
					ex.printStackTrace();
					Util.show_and_log("running " + command, ex.getMessage());
					shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
					return;
				}
				//**********************************************************************************************************
							
				// get values of calculated transitions
				
				if (SS_util.getTrans(trans_out, gp, sp, p, q) > 0)
				{
					// new spectrum may have a different SI, so reallocate memory as needed
					Util.alloc_calc(gp,p,q);
							
					// The spectrum is generated only after alloc_calc, because getTrans may have
					// changed q.SI and the calculated array must match it.
					SS_util.genspec(gp, sp, q);

					// The absolute maximum of the calculated array sets the vertical scale, with a
					// floor of 100. For example, with dysize 500 and a maximum of 2000, calc_scale
					// = 0.8 * 500 / 2000 = 0.2, so the tallest line fills 80% of the height. A
					// maximum of 10 is raised to 100, giving a scale of 4.
					gp.calc_max = Math.abs(Util.dscan(gp.calc_array, q.SI, 0, q.SI));
				
					if (gp.calc_max < 100.)
						gp.calc_max = 100.;

					gp.calc_scale = 0.8 * gp.dysize / gp.calc_max;
				}
				
				// Every observed frequency is cleared, even when getTrans returned nothing, and is
				// then refilled from the asn_trans file read just below.
				for (i=0; i < sp.n_trans; i++)
					gp.calc_peaks[i].obs_freq = 0.0;
									
				// get assigned transitions
					
				SS_util.getAssignedTransitionFile(asn_trans, gp, sp);

			    update_spect = true;
			    canvas.redraw();
			    statusStripLabel2.setText("NUMMRIT Simulation Complete");
			    		    			                   	    			    
			    if (gp.log_on) Util.log_error("NUMMRIT Simulation Complete");

			    statusStripLabel1.setText("Ready");
			    
			    shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW)); 
			    			    
			    // Logging is switched off after each completed run, so a log covers one simulation
			    // until it is switched on again.
			    gp.log_on = false;
			    
			}
		});

		//listSimulationOutputItem simulationMenu**********************************************************************

		listSimulationOutputItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
		
				// The output file is found with the same folder rule as the run handler, so it
				// opens the sim_out.txt that the last run named.
				File outputFile = null;
				
				if (Desktop.isDesktopSupported())
				{
				    try {	    	   	  
				    	// If this test throws, outputFile stays null, and the open call below then
				    	// fails into its own catch and shows the message.
				    	if (gp.data_array != null && (q.data_folder.length() > 2) )
				    		outputFile = new File(q.data_folder + "sim_out.txt");
				    	else
				    		outputFile = new File(gp.scratch_folder + "/sim_out.txt");    	
				    }
					catch (NullPointerException ex) {
						Util.show_and_log("NullPointerException: "
				    			+ "no application for this file type?? " + q.data_folder
				    			+ "sim_out.txt", ex.getMessage());				    	
				    }				    				    			    		    			
				    
				    try 
			        {			    	
			    		Desktop.getDesktop().open(outputFile);			    	
			        }
					catch (Exception ex) {
				    	Util.show_and_log("no application for this file type?? " + outputFile, ex.getMessage()); 
				    }
				}			    
				else
					{Util.show_and_log("Desktop not supported");}
			}	
		});

		// editSimulationOptionsItem simulationMenu******************************************************************

		editSimulationOptionsItem.addSelectionListener(new SelectionAdapter() {					
            @Override
            public void widgetSelected(SelectionEvent e) {
            
            	// These values are saved so they can be compared after the dialog returns. Only
            	// real changes trigger the reallocation and recalculation below.
            	double old_linewidth, old_sw, old_offset, old_sfo1;
            	int  old_lineshape, old_size;
                boolean redraw;
                redraw = false;
            	
                old_linewidth = sp.linewidth;
                // SW is stored in ppm and SFO1 in MHz, so SW * SFO1 is the width in Hz, the same
                // quantity the hz-per-point formulas divide.
                old_sw = q.SW * q.SFO1;
                old_offset = q.offset;
                old_sfo1 = q.SFO1;
                old_lineshape = sp.lineshape;
				old_size = q.SI;
                                  
                
                SimOptionsDialog dlg = new SimOptionsDialog(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
            	dlg.open();
                    	
            	// A line shape or line width change sets the redraw flag, but the flag is acted on
            	// only inside the branch for the case with no data loaded.
            	if (sp.lineshape != old_lineshape  ||  Math.abs (old_linewidth - sp.linewidth) > 1.0e-6)
				{
					redraw = true;
				}
            	
            	// if data are loaded, don't change these
            	if (gp.data_array == null)
            	{
            		// For example, SW 10 ppm at SFO1 400 MHz with SI 8192 gives hzperpt = 4000 /
            		// 8192, about 0.488 Hz. p.SI follows q.SI before alloc_calc so both arrays are
            		// sized alike.
            		if (old_size != q.SI) {
            			// spectral data point and calculated frequency array sizes must match
    					p.SI = q.SI; 					
    				    q.hzperpt = q.SW * q.SFO1 / q.SI; // hz per point
            			Util.alloc_calc(gp,p,q);
            			redraw = true;
            		}
					
					// The tolerances absorb floating-point noise from the dialog, so an unchanged
					// width does not force a redraw.
					if (Math.abs(q.SW * q.SFO1 - old_sw) > 1.0e-5) {  // SW changed
                        p.SW = q.SW;
                        q.hzperpt = q.SW * q.SFO1 / q.SI; // hz per point
                        redraw = true;
					}                   					

					if (Math.abs(q.offset - old_offset) > 1.0e-5)  //  offset changed
					{ 
						// Converts the offset from Hz to ppm: 2000 Hz at 400 MHz gives OFFSET = 5,
						// copied into p so both parameter sets agree.
						q.OFFSET = q.offset / q.SFO1;
						p.OFFSET = q.OFFSET;
						
						redraw = true;
					}
					
					if (Math.abs(old_sfo1 - q.SFO1) > 1.0e-6) {  // if the old spectral frequency has changed
						p.SFO1 = q.SFO1;
		                // SF is moved from SFO1 by the distance in Hz between the spectrum centre
		                // and the offset. For example, SFO1 400, SW 10 and offset 2000 give (2000
		                // - 2000) / 1e6 = 0, so SF = 400; an offset of 4000 gives SF = 399.998.
		                q.SF = q.SFO1  + (q.SFO1 * q.SW / 2. - q.offset) / 1.0e6;
		                p.SF = q.SF;
				        q.hzperpt = q.SW * q.SFO1 / q.SI; // hz per point
						redraw = true;
					}
					
					if (redraw) {
						// Only NUMMRIT mode regenerates the spectrum here; in DECON mode the old
						// calculated array is only redrawn with the new range.
						if (sp.calc_mode == 0)  // NUMMRIT mode
							SS_util.genspec(gp, sp, q);

						// The view is reset to the full width: offset 4000 Hz with SW 10 ppm at
						// 400 MHz gives freq1 4000 and freq2 0.
						gp.freq1 = q.offset;  // reset the displayed frequency range
						gp.freq2 = q.offset - (q.SW * q.SFO1);
						gp.cursor_flag = 0;
						
						update_spect = true;  // redraw change to interface settings
						canvas.redraw();
					}					
				}				                 	            	
            										
            }
		});
		
		// readAssignedTransitionsItem simulationMenu*********************************************************************

		readAssignedTransitionsItem.addSelectionListener(new SelectionAdapter() { 
            @Override
            public void widgetSelected(SelectionEvent e) {
                
            	int n_asn;
                 
                // The dialog starts in the data folder when data are loaded and otherwise in the
                // default folder.
                FileDialog fd = new FileDialog(shell, SWT.OPEN);
                fd.setText("Read Assigned Transitions from a Named File");
                if (gp.data_array != null)
                	fd.setFilterPath(q.data_folder);
                else
                	fd.setFilterPath(gp.default_folder);
                
                String selected = fd.open();
                               
                // A cancelled dialog returns null and reads nothing, but the status is still set
                // to Ready and the canvas is redrawn.
                if (selected != null) {
                    n_asn = SS_util.getAssignedTransitionFile(selected, gp, sp);                                       
                    statusStripLabel2.setText(String.format("%d Assigned Transitions Read", n_asn));
                }
				statusStripLabel1.setText("Ready");

                update_spect = true;
                canvas.redraw();
            }
        });
	
		// saveAssignedTransitionsItem simulationMenu*********************************************************************

		saveAssignedTransitionsItem.addSelectionListener(new SelectionAdapter() { 
            @Override
            public void widgetSelected(SelectionEvent e) {
                
            	int n_asn;
                 
                FileDialog fd = new FileDialog(shell, SWT.SAVE);
                fd.setText("Save Assigned Transitions to a Named File");
                if (gp.data_array != null)
                	fd.setFilterPath(q.data_folder);
                else
                	fd.setFilterPath(gp.default_folder);
                
                String selected = fd.open();
                               
                if (selected != null) {
                    // The count shown is the value returned by putTrans, the same routine the run
                    // handler uses to write asn_trans.
                    n_asn = SS_util.putTrans(selected, gp, sp);
                    statusStripLabel2.setText(String.format("%d Assigned Transitions Saved", n_asn));
                }
                
				statusStripLabel1.setText("Ready");

            }
        });

		// autoAssignTransitionsItem simulationMenu*********************************************************************

        autoAssignTransitionsItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                            	
            	int i;
            	int calcx, calc_index;
            	
                for (i=0; i < sp.n_trans; i++)
            	{
            		// calcx is the peak's pixel column counted from the left edge freq1, and
            		// calc_index is its point index counted from the offset. For example, freq1
            		// 3000, calc_freq 2500 and hzperpix 1 give calcx 500; offset 4000 and hzperpt
            		// 0.5 give index 3000.
            		calcx = (int) ((gp.freq1 - gp.calc_peaks[i].calc_freq) / gp.hzperpix);
            		calc_index =  (int) ((q.offset- gp.calc_peaks[i].calc_freq) / q.hzperpt);
            		
            		// Only peaks inside both the data array and the visible width are picked, so
            		// assignment applies to the displayed region. The int cast truncates toward
            		// zero, so a peak just left of freq1 gives 0 and is excluded by calcx > 0.
            		if (calc_index >= 0  && calc_index < q.SI && calcx > 0 && calcx < gp.dxsize) 
            			gp.calc_peaks[i].obs_freq = PeakPick.autoPick(gp.calc_peaks[i].calc_freq, gp, q, sp); 
            	}		
                if (gp.log_on) {
        			Util.log_error("region autoassigned");
        		}
    			statusStripLabel1.setText("Ready");
    			statusStripLabel2.setText("region auto assigned");
                update_spect = true;
                canvas.redraw();
                
            }
        });

        // deleteAssignmentsItem simulationMenu*********************************************************************

        deleteAssignmentsItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                            	
            	int i;
            	int calcx, calc_index;
            	
                // Uses the same visibility test as auto-assign, so only assignments in the
                // displayed region are cleared and those outside the view are kept.
                for (i=0; i < sp.n_trans; i++)
            	{
            		calcx = (int) ((gp.freq1 - gp.calc_peaks[i].calc_freq) / gp.hzperpix);
            		calc_index =  (int) ((q.offset- gp.calc_peaks[i].calc_freq) / q.hzperpt);
            		
            		if (calc_index >= 0  && calc_index < q.SI && calcx > 0 && calcx < gp.dxsize) 
            			gp.calc_peaks[i].obs_freq = 0.0; 
            	}		
                if (gp.log_on) {
        			Util.log_error("assigned peaks in displayed region deleted");
        		}
    			statusStripLabel1.setText("Ready");
    			statusStripLabel2.setText("assigned peaks in displayed region deleted");
                update_spect = true;
                canvas.redraw();
                
            }
        });
        
        // loadOptimizedParametersItem simulationMenu*********************************************************************

        loadOptimizedParametersItem.addSelectionListener(new SelectionAdapter() { 
            @Override
            public void widgetSelected(SelectionEvent e) {
                        
            	String trans_out, target;

            	// Here the data folder is chosen whenever data are loaded, with no check on the
            	// length of data_folder, unlike the run handler.
            	if (gp.data_array != null) 
				{
					trans_out = q.data_folder + "TRANS01";
				}
				else
				{
					trans_out = gp.scratch_folder + "/TRANS01";
				}
            	
            	if (gp.log_on) {
            		Util.log_error("optimized values loaded from: " + trans_out);
        		}

            	// getOpt reads the optimized values from the TRANS01 file of the last run into q
            	// and sp, so a simulation must have produced that file first.
            	SS_util.getOpt(trans_out, q, sp);
	                               
	            // save the updated spin system to the data directory or the local directory
	                
				if (gp.data_array != null && (q.data_folder.length() >= 2) ) 
					target = q.data_folder + "spin_system";				
				else
					target = gp.scratch_folder + "/spin_system";				
	            
				// The updated spin system is saved under the same spin_system name that the run
				// handler lists as the simulation input.
				SS_util.write_spins(target, gp, sp, q);
                
                if (gp.log_on) Util.log_error("updated spin system saved to: " + target);

				update_spect = true;  // redraw changes to optimized variables
			    canvas.redraw();
            }
        });

		// openSimpsonFIDItem simulationMenu *********************************************************************

		openSimpsonFIDItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Open a Simpson FID file");
				fd.setFilterPath(gp.default_folder);

				String selected = fd.open();

				// Cancelling leaves data_path and data_folder unchanged; after this point both are
				// overwritten before the file is read.
				if (selected == null) return;
				
				// OK button pressed
				
				q.data_path = selected;
				
				File fi = null;
				try {
					fi = new File(q.data_path);
		   			// The trailing '/' lets later code build paths such as data_folder +
		   			// "sim_out.txt" without adding a separator.
		   			q.data_folder = fi.getParent() + '/';
				}
				catch (Exception ex) {
					Util.show_and_log("Open Simpson FID(): " + q.data_path, ex.getMessage());
					ex.printStackTrace();
					return;
				}

				q.simpson_referenced = false; // start off with the assumption of unreferenced FID time domain

				// read Simpson format FID 
				
				if (Simpson.readSimpFID(q.data_path, gp, p, q) < 0) 
					return;
								
				gp.freq1 = q.offset;
            	gp.freq2 = q.offset - (q.SW * q.SFO1);

				// Uses gp.data_max as it stands after the read, so the experimental trace fills
				// 80% of the plot height.
				gp.expt_scale = 0.8 * gp.dysize / gp.data_max;

				shell.setCursor(Display.getDefault().getSystemCursor(
						SWT.CURSOR_ARROW));
				gp.cursor_flag = 0;

				// The FID is shown in time-domain display mode, while the spectrum handler below
				// uses the 1D mode.
				gp.display_mode = modes.MODE_FID;
				update_spect = true;
				canvas.redraw();
			}
		});

		// openSimpsonSpectrumItem simulationMenu******************************************************************

		openSimpsonSpectrumItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Open a Simpson Spectrum file");
				fd.setFilterPath(gp.default_folder);

				String selected = fd.open();

				if (selected == null) return;

				// ok button pressed

				q.data_path = selected;

				File fi = null;
				try {
					fi = new File(q.data_path);
		   			q.data_folder = fi.getParent() + '/';
				}
				catch (Exception ex) {
					Util.show_and_log("Open Simpson Spectrum(): " + q.data_path, ex.getMessage());
					ex.printStackTrace();
					return;
				}
				q.simpson_referenced = false; // start off with the assumption of unreferenced FID time domain
								
				if (Simpson.readSimpSpect(q.data_path, gp, p, q) < 0) return;
				
				gp.freq1 = q.offset;
            	gp.freq2 = q.offset - (q.SW * q.SFO1);
            	// Unlike the FID handler, this one scales from gp.calc_max, taking whatever value
            	// that field holds after readSimpSpect returns.
            	gp.calc_scale = 0.8 * gp.dysize / gp.calc_max;

				shell.setCursor(Display.getDefault().getSystemCursor(
						SWT.CURSOR_ARROW));
				gp.cursor_flag = 0;

				gp.display_mode = modes.MODE_1D;
				update_spect = true;
				canvas.redraw();
			}
		});

		// editDeconParametersItem decon menu *********************************************************

		editDeconParametersItem.addSelectionListener(new SelectionAdapter() {					
            @Override
            public void widgetSelected(SelectionEvent e) {
            
                // Opens the peak parameter dialog only; no spectrum is recalculated and the canvas
                // is not redrawn here.
                DeconPeaksDialog dlg = new DeconPeaksDialog(shell, SWT.BORDER | SWT.TITLE);
                dlg.open();                            										
            }
		});
		
		// copyDeconPeaksItem decon menu *********************************************************

		copyDeconPeaksItem.addSelectionListener(new SelectionAdapter() {					
            @Override
            public void widgetSelected(SelectionEvent e) {
            
            	// Switches to DECON mode and copies each picked peak into decon_peaks with its
            	// frequency, intensity and label, using 1.0 and 0.0 for the other two arguments.
            	// decon_peaks must have room for n_peaks entries.
            	int i;
            	
	            // set the simulation mode to DECON
		    	sp.calc_mode = 2;	
            	
            	// copy regular peaks to decon peaks
            	for (i = 0; i < gp.n_peaks; i++)
            		gp.decon_peaks[i] = new PeakInfo(gp.peaks[i].freq,  gp.peaks[i].intensity, 1.0, 0.0, gp.peaks[i].label);           	

            	gp.n_decon_peaks = gp.n_peaks;
            	
            	if (gp.log_on) Util.log_error(String.format("peaks copied to decon list: %d", gp.n_decon_peaks));
            	
                statusStripLabel2.setText(String.format("peaks copied to decon list: %d", gp.n_decon_peaks));
                
                // The calculated array is reallocated before DeconUtil.genspec writes into it, so
                // its size matches the current q.SI.
                Util.alloc_calc(gp,p,q);
				
		        DeconUtil.genspec(gp,q);
		        
		        gp.calc_max = Math.abs(Util.dscan(gp.calc_array, q.SI, 0, q.SI));	
		        // Reusing expt_scale puts the calculated and experimental traces on the same
		        // vertical scale, so their heights can be compared directly.
		        gp.calc_scale = gp.expt_scale;   // use y scale set by experimental data
		        
		        // open the Decon dialog
		        DeconDialog dlg = new DeconDialog(shell, SWT.BORDER | SWT.TITLE);
                dlg.open();                            										
            	            
                update_spect = true;
                canvas.redraw();                						    
            }
		});

		// interactiveDeconPanelItem decon menu *********************************************************

		interactiveDeconPanelItem.addSelectionListener(new SelectionAdapter() {					
            @Override
            public void widgetSelected(SelectionEvent e) {
            	           	
            	// With no deconvolution peaks the handler returns silently, without opening the
            	// dialog or changing any arrays.
            	if (gp.n_decon_peaks == 0)  return;
            	
                Util.alloc_calc(gp,p,q);
				
		        DeconUtil.genspec(gp,q);
		        
		        gp.calc_max = Math.abs(Util.dscan(gp.calc_array, q.SI, 0, q.SI));			        
		        gp.calc_scale = gp.expt_scale;   // use y scale set by experimental data
		        
		        // open the Decon dialog
		        DeconDialog dlg = new DeconDialog(shell, SWT.BORDER | SWT.TITLE);
                dlg.open();                            										
            	            
                update_spect = true;
                canvas.redraw();                						    
            }
		});
		
	}
}
