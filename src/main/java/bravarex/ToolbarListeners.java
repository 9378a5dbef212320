/*
 * Attaches a selection listener to each button of the upper toolbar, all in one static call that
 * reads and writes fields inherited from SW_main. The buttons open a file, step to a neighbouring
 * experiment number, save, print, step through 3D planes or NMRPipe slices, pick one of seven
 * workspaces and toggle the F1 and F2 scan traces. Handlers that change what is drawn set
 * update_spect, and often gp.new_2D_view, before calling canvas.redraw(). addToolbarListeners
 * dereferences every toolbar widget, so it can only run after they have been created.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 *
 * Part of Bravarex application. All listeners declared for the upper toolbar.
 *
 */
 
public class ToolbarListeners extends SW_main	 {
	/**
	 * Each button gets its own anonymous SelectionAdapter. Each call to this method adds one more
	 * listener per button.
	 */
	public static void addToolbarListeners() {
		
		// toolbarOpen
		toolbarOpen.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				// The dialog is modal on shell, so open() blocks until the user picks a file or
				// cancels.
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Open an NMR FID file");
				try {
					// Bruker data that is already loaded opens the dialog in its folder; otherwise
					// gp.default_folder is used. Any exception here is only printed, so the dialog
					// still opens.
					if (q.data_type == data_types.BRUKER && q.data_folder != null)
						fd.setFilterPath(q.data_folder);
					else
					    if (gp.default_folder != null)
				    		fd.setFilterPath(gp.default_folder);
				} catch (Exception ex) {ex.printStackTrace();}
				// open() returns null on cancel, and then nothing is loaded.
				String selected = fd.open();
											
				if (selected != null) {
					FileOpen.openSelectedFile(selected);
					// The flag is set before redraw() so the queued repaint sees it.
					update_spect = true;
					canvas.redraw();					
				}				 
			 }
			 });
		
		// toolbarPrev
		toolbarPrev.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				// Nothing below experiment 1 is tried, so Prev does nothing at 1 or below.
				int exno = FileUtilBruker.get_ex_no(q.data_folder);
				if (exno <= 1)
					return;
				
				// The frequency range is saved so that in 1D mode it can be put back after the
				// load.
				double lastFreq1 = gp.freq1;
				double lastFreq2 = gp.freq2;
				// Scans downward until load_new_exno reports success. From 5 with 4 missing, it
				// tries 4 and then loads 3; the last attempt is 1.
				int i = exno - 1;
				while (i > 0) {
					if (FileUtilBruker.load_new_exno(i) == true)
						break;
					i--;
				}
				// Only 1D mode keeps the old range. Other modes keep whatever the load set.
				if (gp.display_mode == modes.MODE_1D) {
					gp.freq1 = lastFreq1;
					gp.freq2 = lastFreq2;
				}					
			 }
		});
											
	 	
		// toolbarNext
		toolbarNext.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				int exno = FileUtilBruker.get_ex_no(q.data_folder);
				if (exno <= 0)
					return;
				
				double lastFreq1 = gp.freq1;
				double lastFreq2 = gp.freq2;
				// Scans upward through 999 inclusive. From 10 it tries 11, 12 and so on until a
				// load succeeds.
				int i = exno + 1;
				while (i <= 999) {
					if (FileUtilBruker.load_new_exno(i) == true)
						break;
					i++;
				}
				if (gp.display_mode == modes.MODE_1D) {
					gp.freq1 = lastFreq1;
					gp.freq2 = lastFreq2;
				}
			 }
		});
	 	
		// toolbarSave
		toolbarSave.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				// The wait cursor is shown while writing and the arrow cursor is restored after
				// the status labels are set.
				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
				if (q.data_mode == modes.MODE_1D) {
					// The file name is appended directly, so data_folder must already end with a
					// separator.
					DX_Util.write_jdx(q.data_folder + "spectrum.dx", gp, q);
					FileUtil.saveProc1D(gp, q);
				} 
				else if (q.data_mode == modes.MODE_2D) {
					FileUtil.saveProc2D(false, gp, q, q_f1);
				}
				statusStripLabel1.setText("Ready");
				statusStripLabel2.setText("Processed data saved");
				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
			 }
		});
	 	
		// toolbarPrint
		toolbarPrint.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				 PrintHandler.doPrint();
				 
			 }

		});
		
		toolbar3DMinus.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				 // current_plane - 1
				 if (q.data_type == data_types.NMRPIPE) {
					 // NMRPipe slices are numbered from 1. This branch returns early, so the plane
					 // logic and redraw below do not run.
					 int slice = NMRpipe.getSliceNumber(q.data_path);
					 if (slice <= 1)
						 return;
					 slice--;
					 NMRpipe.load_new_slice(slice);
					 return;
				 }
				 
				// current_plane is zero-based; the status label shows it plus one.
				if (gp.current_plane == 0) {
					return;
				}
				gp.current_plane -= 1;
				
				// With two dimensions processed, FileUtil3D loads the plane. With three, Util_3D
				// cuts it out of Proc_3D.XYZ.
				if (gp.dimensions_processed == 2) {
					if (gp.mode_3D == modes_3D.XY) {
						FileUtil3D.loadPlane_XYt(gp.current_plane, gp, q, q_f2);
					}
					else if (gp.mode_3D == modes_3D.XZ) {
						FileUtil3D.loadPlane_XZt(gp.current_plane, gp, q, q_f1);
					}
					statusStripLabel2.setText(String.format("Plane %d", gp.current_plane+1));
				}
				else if (gp.dimensions_processed == 3) {
					double plane_shift = 0;
					if (gp.mode_3D == modes_3D.XY) {
						Util_3D.load_XY_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f2.SI);
						// Plane position in ppm is (offset - plane*hzperpt)/SF. For offset 1200
						// Hz, hzperpt 10, plane 20 and SF 600, that is 1000/600, so the label
						// reads "Plane 21: 1.67 ppm".
						plane_shift = (q_f1.offset - gp.current_plane * q_f1.hzperpt) /q_f1.SF;
					} else if (gp.mode_3D == modes_3D.XZ) {
						Util_3D.load_XZ_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f1.SI);
						plane_shift = (q_f2.offset - gp.current_plane * q_f2.hzperpt) /q_f2.SF;	
					}
					statusStripLabel2.setText(String.format("Plane %d: %.2f ppm", gp.current_plane+1, plane_shift));
				}
				// Both flags are set so the redraw rebuilds the 2D view from the new plane.
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();				
			}});
		
		toolbar3DPlus.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				 // current_plane + 1
				 if (q.data_type == data_types.NMRPIPE) {
					 int slice = NMRpipe.getSliceNumber(q.data_path);
					 // Here there is no upper slice bound; load_new_slice gets the next number as
					 // is.
					 if (slice <= 0)
						 return;
					 slice++;
					 NMRpipe.load_new_slice(slice);
					 return;
				 }
				 
				 // The last plane depends on the orientation: q_f1.SI for XY, q_f2.SI for XZ and
				 // q.SI for YZ. For XY with q_f1.SI of 64, planes stop at index 63.
				 if ((gp.mode_3D == modes_3D.XY && gp.current_plane >= q_f1.SI-1)
						  ||	(gp.mode_3D == modes_3D.XZ && gp.current_plane >= q_f2.SI-1)
						  || (gp.mode_3D == modes_3D.YZ && gp.current_plane >= q.SI-1))
	    			return;
				gp.current_plane += 1;
				
				if (gp.dimensions_processed == 2) {
					if (gp.mode_3D == modes_3D.XY) {
						FileUtil3D.loadPlane_XYt(gp.current_plane, gp, q, q_f2);
					}
					else if (gp.mode_3D == modes_3D.XZ) {
						FileUtil3D.loadPlane_XZt(gp.current_plane, gp, q, q_f1);
					}
					statusStripLabel2.setText(String.format("Plane %d", gp.current_plane+1));
				}
				else if (gp.dimensions_processed == 3) {
					double plane_shift = 0;
					if (gp.mode_3D == modes_3D.XY) {
						Util_3D.load_XY_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f2.SI);
						plane_shift = (q_f1.offset - gp.current_plane * q_f1.hzperpt) /q_f1.SF;
					} else if (gp.mode_3D == modes_3D.XZ) {
						Util_3D.load_XZ_plane(gp.current_plane, Proc_3D.XYZ, gp.rows_real, q.SI, q_f1.SI);
						plane_shift = (q_f2.offset - gp.current_plane * q_f2.hzperpt) /q_f2.SF;	
					}
					statusStripLabel2.setText(String.format("Plane %d: %.2f ppm", gp.current_plane+1, plane_shift));
				}				
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();			
			}
		});		
		
		// The seven workspace buttons behave as a radio group. The other six are cleared before
		// the workspace is switched, so toolBarWorkspace needs at least seven entries.
		toolBarWorkspace[0].addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				 for (int i = 0; i < 7; i++)
					 if (i!=0) toolBarWorkspace[i].setSelection(false);
				 Workspace.selectedIndexChanged(0);
				}
			}
		);
		
		toolBarWorkspace[1].addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				 for (int i = 0; i < 7; i++)
					 if (i!=1) toolBarWorkspace[i].setSelection(false);
				 Workspace.selectedIndexChanged(1);
				}
			}
		);
		
		toolBarWorkspace[2].addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				 for (int i = 0; i < 7; i++)
					 if (i!=2) toolBarWorkspace[i].setSelection(false);
				 Workspace.selectedIndexChanged(2);
				}
			}
		);
		
		toolBarWorkspace[3].addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				 for (int i = 0; i < 7; i++)
					 if (i!=3) toolBarWorkspace[i].setSelection(false);
				 Workspace.selectedIndexChanged(3);
				}
			}
		);
		
		toolBarWorkspace[4].addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				 for (int i = 0; i < 7; i++)
					 if (i!=4) toolBarWorkspace[i].setSelection(false);
				 Workspace.selectedIndexChanged(4);
				}
			}
		);
		
		toolBarWorkspace[5].addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				 for (int i = 0; i < 7; i++)
					 if (i!=5) toolBarWorkspace[i].setSelection(false);
				 Workspace.selectedIndexChanged(5);
				}
			}
		);
		
		toolBarWorkspace[6].addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(final SelectionEvent e) {
				 for (int i = 0; i < 7; i++)
					 if (i!=6) toolBarWorkspace[i].setSelection(false);
				 Workspace.selectedIndexChanged(6);
				}
			}
		);

		toolbarF2scan.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Turning the F2 scan on allocates a new zeroed trace of q.SI points and copies
				// the axis offset and Hz per point. The scale maps data_max_2D to 80% of xsize_2D;
				// for 500 pixels and a maximum of 2e6 it is 2e-4.
				if (toolbarF2scan.getSelection()) {
					gp.f2_trace_on = true;
					gp.f2_from_scan = true;
					gp.f2_trace = new double[q.SI];
					gp.offset_f2_trace = q.offset;
					gp.hzperpt_f2_trace = q.hzperpt;
					gp.f2_trace_scale = (0.8 * gp.xsize_2D) / gp.data_max_2D;
					gp.size_f2_trace = q.SI;
				} else {
					// Turning it off only clears the flags; the trace array and its settings are
					// kept.
					gp.f2_from_scan = false;
					gp.f2_trace_on = false;
				}
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();			
			 }
		});	
		
		toolbarF1scan.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// This mirrors the F2 scan, using q_f1 for size and axis and ysize_2D for the 80%
				// scale.
				if (toolbarF1scan.getSelection()) {
					gp.f1_trace_on = true;
					gp.f1_from_scan = true;
					gp.f1_trace = new double[q_f1.SI];
					gp.offset_f1_trace = q_f1.offset;
					gp.hzperpt_f1_trace = q_f1.hzperpt;
					gp.f1_trace_scale = (0.8 * gp.ysize_2D) / gp.data_max_2D;
					gp.size_f1_trace = q_f1.SI;
				} else {
					gp.f1_from_scan = false;
					gp.f1_trace_on = false;
				}
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();			
			}
		});	 	
	}
}
