/*
 * Wires the File menu of the main window: each handler reads and updates the static state
 * inherited from SW_main (chiefly gp, q and q_f1) and hands the file work to FileOpen, DX_Util,
 * FileUtil, PrintHandler and the dialogs. The menu listener recomputes which items are enabled
 * every time the menu opens, so the selection handlers normally run only when matching data is
 * loaded. Handlers that open or read data finish by setting update_spect and redrawing the canvas.
 * Longer saves show a wait cursor and restore the arrow afterwards. addFileMenuListeners must run
 * once the menu items, shell and canvas exist.
 */
package bravarex;

import dialogs.PrintPreviewDialog;
import dialogs.RecentFilesDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;

public class FileMenuListeners extends SW_main {
	
	public static void addFileMenuListeners(){
		
		// -----------------------------------------------------------------------------------------
        // FILE sub-menu items below
		
		fileMenu.addMenuListener(new MenuAdapter() {
			// Runs on every opening of the File menu, so enablement always reflects the current
			// display mode and loaded data rather than a state cached earlier.
			public void menuShown(MenuEvent e){
		      // F1/F2 trace reading only makes sense for a 2D display that already holds row data.
		      if(gp.display_mode == modes.MODE_2D && gp.rows_real != null){
		    	  fileReadF1Item.setEnabled(true);
		    	  fileReadF2Item.setEnabled(true); 
		      } else{
		    	  fileReadF1Item.setEnabled(false);
		    	  fileReadF2Item.setEnabled(false);
		      }
		      
		      if( gp.display_mode == modes.MODE_1D && gp.data_array != null){
		    	  fileSaveJDX_Item.setEnabled(true);
		    	  fileSaveAsJDX_Item.setEnabled(true);
		      } else{
		    	  fileSaveJDX_Item.setEnabled(false);
		    	  fileSaveAsJDX_Item.setEnabled(false);
		      }
		      
		      // Column and row export needs at least one selected slice; nslices of zero disables
		      // both items.
		      if( gp.display_mode == modes.MODE_2D && gp.nslices > 0){
		    	  fileSaveColumnsAsJDX_Item.setEnabled(true);
		    	  fileSaveRowsAsJDX_Item.setEnabled(true);
		      } else{
		    	  fileSaveColumnsAsJDX_Item.setEnabled(false);
		    	  fileSaveRowsAsJDX_Item.setEnabled(false);
		      }

		      // Saving and printing need loaded data in either 1D (data_array) or 2D (rows_real);
		      // FID mode alone does not qualify.
		      if( (gp.display_mode == modes.MODE_1D && gp.data_array != null )|| (gp.display_mode == modes.MODE_2D && gp.rows_real != null)) {
		    	  fileSaveItem.setEnabled(true);
		    	  filePrintItem.setEnabled(true);
		    	  filePrintPreviewItem.setEnabled(true);
		      } else{
		    	  fileSaveItem.setEnabled(false);
		    	  filePrintItem.setEnabled(false);
		    	  filePrintPreviewItem.setEnabled(false);
		      }
		      
		      // XY export accepts either a processed 1D spectrum or a raw FID.
		      if( (gp.display_mode == modes.MODE_1D && gp.data_array != null) || (gp.display_mode == modes.MODE_FID && gp.fid != null)) {
		    	  fileExportXY_Item.setEnabled(true);
		      } else{
		    	  fileExportXY_Item.setEnabled(false);
		      }
		      
		      // The read-processed item follows the expt_read flag only, independent of the
		      // display mode.
		      if(gp.expt_read)
		    	  fileReadItem.setEnabled(true);
		      else
		    	  fileReadItem.setEnabled(false);
			}
		});
		
	      fileOpenItem.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	              FileDialog fd = new FileDialog(shell, SWT.OPEN);
	              fd.setText("Open an NMR FID file");
	              // Starts the dialog in the Bruker data folder when one is known, otherwise in
	              // the default folder; any exception here is printed and the dialog still opens
	              // with its own start folder.
	              try {
					if(q.data_type == data_types.BRUKER && q.data_folder != null)
						  fd.setFilterPath(q.data_folder);
					  else if(gp.default_folder != null)
						  fd.setFilterPath(gp.default_folder);
	              }
	              catch(Exception ex) {						
						ex.printStackTrace();
	              }
	              String selected = fd.open();
	              // A null result means the dialog was cancelled, so nothing is opened or redrawn.
	              if(selected != null) {
	            	 FileOpen.openSelectedFile(selected);
	            	 update_spect = true;
	            	 canvas.redraw();
	              }
	            }
	          });
	      fileReadF1Item.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	              FileDialog fd = new FileDialog(shell, SWT.OPEN);
	              fd.setText("Open a JCAMP-DX file for F1 trace");
	              try {
	            	if(q.data_type == data_types.BRUKER && q.data_folder != null)
					  fd.setFilterPath(q.data_folder);
	            	else if(gp.default_folder != null)
					  fd.setFilterPath(gp.default_folder);
	              }
	              catch(Exception ex) {						
						ex.printStackTrace();
	              }
	              String selected = fd.open();
	              if(selected == null) return;
	              
	              // Takes the text after the last run of dots as the extension, e.g. "trace.jdx"
	              // gives "jdx"; a name with no dot yields the whole path and fails the check, as
	              // does upper-case "DX".
	              String[] name = selected.split("[.]+");
	              String extension = name[name.length-1];;
	              if( !extension.equals("dx") && !extension.equals("jdx") ) {
	            	  Util.show_and_log("This does not seem to be a JCAMP DX file");
	            	  return;
	              }
	              int status = DX_Util.read_jdx_f1(selected, gp);
	              // A status of zero or less leaves the F1 trace fields untouched and only
	              // repaints; a positive status records the path and switches the trace on.
	              if(status <= 0) {
	            	  update_spect = true;
	            	  canvas.redraw();
	            	  return;
	              }
	              gp.f1_trace_path = selected;
	              gp.f1_trace_on = true;
	              // Marks the F1 trace as coming from a file rather than from a scan.
	              gp.f1_from_scan = false;
	              
	              statusStripLabel1.setText("Ready");                  			// clears message
	              DisplayButtons.fullButtonClick();
	            }
	          });
	      fileReadF2Item.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	              FileDialog fd = new FileDialog(shell, SWT.OPEN);
	              fd.setText("Open a JCAMP-DX file for F2 trace");
	              try {
	            	if(q.data_type == data_types.BRUKER && q.data_folder != null)
					  fd.setFilterPath(q.data_folder);
	            	else if(gp.default_folder != null)
					  fd.setFilterPath(gp.default_folder);
	              }
	              catch(Exception ex) {						
						ex.printStackTrace();
	              }
	              String selected = fd.open();
	              if(selected == null) return;
	              
	              String[] name = selected.split("[.]+");
	              String extension = name[name.length-1];;
	              if( !extension.equals("dx") && !extension.equals("jdx") ) {
	            	  Util.show_and_log("This does not seem to be a JCAMP DX file");
	            	  return;
	              }
	              // Same handling as the F1 reader, but writes the f2 trace fields.
	              int status = DX_Util.read_jdx_f2(selected, gp);
	              if(status <= 0) {
	            	  update_spect = true;
	            	  canvas.redraw();
	            	  return;
	              }
	              gp.f2_trace_path = selected;
	              gp.f2_trace_on = true;
	              gp.f2_from_scan = false;
	              
	              statusStripLabel1.setText("Ready");                  			// clears message
	              DisplayButtons.fullButtonClick();
	            }
	          });
	      
	      fileSaveJDX_Item.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	        	   shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
	        	   // Writes only in 1D data mode, to "spectrum.dx" appended directly to
	        	   // data_folder, so the folder string must end with a separator for the file to
	        	   // land inside it.
	        	   if( q.data_mode == modes.MODE_1D){
	        		  DX_Util.write_jdx(q.data_folder + "spectrum.dx", gp, q);
	        	   }
	        	   shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
	           
	        	   statusStripLabel1.setText("Ready");
	        	   statusStripLabel2.setText("Data saved as JCAMP-DX");
	            }
	      });
	      
	      fileSaveAsJDX_Item.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	            FileDialog fd;	
	          	// The wait cursor is set before the dialog opens, so every exit path below has to
	          	// restore the arrow.
	          	shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));

	            fd = new FileDialog(shell, SWT.SAVE);
	            fd.setText("Save procesed NMR data as a named JCAMP-DX file");
	            try {
	            	if(q.data_type == data_types.BRUKER && q.data_folder != null)
	            		fd.setFilterPath(q.data_folder);
	            	else if(gp.default_folder != null)
	            		fd.setFilterPath(gp.default_folder);
	            }
	            catch(Exception ex) {						
	            	ex.printStackTrace();
	            }
	            
	            // A cancelled dialog writes nothing.
	            String proc_data_path = fd.open();
	            // Restoring the cursor here keeps a cancelled dialog from leaving the wait cursor
	            // on.
	            if(proc_data_path == null) {
	            	shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
	            	return;
	            }
	            DX_Util.write_jdx(proc_data_path, gp, q);
	           
	            statusStripLabel1.setText("Ready");
	            statusStripLabel2.setText("Data saved as " + "spectrum.dx");

	            shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
	          }
	      });
	      
	      fileSaveColumnsAsJDX_Item.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	          	
	          	  String output_path;
	          	  
	        	  shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
	        	  
	        	  // Writes at most 32 slices even if nslices is larger.
	        	  for(int i=0; i<gp.nslices && i<32; i++) {
	        			  // Names each file after the slice number, e.g. data_folder "/data/" and
	        			  // slice_no[0] = 5 gives "/data/column5.dx".
	        			  output_path = String.format("%scolumn%d.dx", q.data_folder, gp.slice_no[i]);
	            		  int status = DX_Util.write_jdx_f1(output_path, gp.slice_no[i], gp,  q, q_f1);
	            		  // The first failing write stops the loop; files written before it
	            		  // remain.
	            		  if(status <= 0) {
		            		  Util.show_and_log("write_jdx_f1(): error writing columns");
	            			  break;
	            		  }   	  
	        	  }
	         
	        	  statusStripLabel1.setText("Ready");
	        	  statusStripLabel2.setText("2D columns saved as " + "spectrum.dx");
	        	  shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
	            }
	      });
	      
	      fileSaveRowsAsJDX_Item.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	          	
	          	  String output_path;
	          	  
	        	  shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
	        	  
	        	  for(int i=0; i<gp.nslices && i<32; i++) {
	        			  // Rows use the same naming scheme, e.g. slice 5 gives "row5.dx", and are
	        			  // written by write_jdx_f2.
	        			  output_path = String.format("%srow%d.dx", q.data_folder, gp.slice_no[i]);
	            		  int status = DX_Util.write_jdx_f2(output_path, gp.slice_no[i], gp, q, q_f1);
	            		  if(status <= 0) {
		            		  Util.show_and_log("write_jdx_f1(): error writing rows");
	            			  break;
	            		  }   	  
	        	  }
	         
	        	  statusStripLabel1.setText("Ready");
	        	  statusStripLabel2.setText("2D columns saved as " + "spectrum.dx");
	        	  shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
	            }
	      });

	      fileSaveItem.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	          	shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
	          	    
	        	    // In 1D the processed data is saved and then also written as "spectrum.dx" in
	        	    // the data folder; in 2D only saveProc2D runs.
	        	    if( q.data_mode == modes.MODE_1D){
	        	    	FileUtil.saveProc1D(gp, q);
	        	    	
	        	    	statusStripLabel1.setText("Ready");
	        	    	DX_Util.write_jdx(q.data_folder + "spectrum.dx", gp, q);
	        	    }
	        	    else if( q.data_mode == modes.MODE_2D){
	        	    	FileUtil.saveProc2D(false, gp, q, q_f1);
	        	    	
	        	    	statusStripLabel1.setText("Ready");
	        	    }
	        	   
	           statusStripLabel1.setText("Ready");
	           statusStripLabel2.setText("Processed data saved");
	           shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
	             
	          }
	      });
	      
	      fileReadItem.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	          
	              FileOpen.readProcessed();
	            }
	          });
	      
	      fileExportXY_Item.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	              
	              FileDialog fd = new FileDialog(shell, SWT.SAVE);
	              fd.setText("Save Data as XY pairs");
	              // The filter path is set without the folder fallback used by the other dialogs.
	              fd.setFilterPath(q.data_folder); 
	              String path = fd.open();
	              // A cancelled dialog exports nothing.
	              if(path != null)
	              FileUtil.exportXY(path);
	              
	            }
	      });
	      
	      filePrintItem.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	            	// Repeats the enablement test so printing never starts without data for the
	            	// current 1D or 2D display; other modes pass through to printing.
	            	if(gp.display_mode == modes.MODE_1D && gp.data_array == null)
	            		return;
	            	if(gp.display_mode == modes.MODE_2D && gp.rows_real == null)
	            		return;
	            	
	                PrintHandler.doPrint();
	            }
	          });
	      
	      filePrintPreviewItem.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	            	if(gp.display_mode == modes.MODE_1D && gp.data_array == null)
	            		return;
	            	if(gp.display_mode == modes.MODE_2D && gp.rows_real == null)
	            		return;
	            	
	            	PrintPreviewDialog dlg = new PrintPreviewDialog(shell, SWT.APPLICATION_MODAL
		                      | SWT.TITLE | SWT.BORDER);
		              dlg.setText("Print Preview");
		              dlg.open();
	            }
	          });
	      
	      fileRecentItem.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	              RecentFilesDialog dlg = new RecentFilesDialog(shell, SWT.APPLICATION_MODAL
	                              | SWT.TITLE | SWT.BORDER);
	              Object result = dlg.open(); 
	              if(result == null) return;
	             
	              // The dialog result is used as an index into the eight recent paths, e.g. 3
	              // opens file_path[3]; anything outside 0..7 is ignored.
	              if( (Integer)result < 0 || (Integer)result >= 8)
	            	  return;
	              
	              String selected = file_obj.file_path[(Integer)result];
	              FileOpen.openSelectedFile(selected);
	              update_spect = true;
	              canvas.redraw();
	            }
	          });
	      
	      fileExitItem.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(SelectionEvent e) {
	              MessageBox messageBox = new MessageBox(shell, SWT.YES|SWT.NO|SWT.ICON_QUESTION);
	              messageBox.setMessage("Do you really want to exit?"); 
	              messageBox.setText("BravaRex Java Exiting Application"); 
	              
	              int response = messageBox.open(); 
	              // Preferences and the recent-file list are stored before System.exit, which ends
	              // the JVM without returning here.
	              if (response == SWT.YES) {
	            	  PreferenceUtil.setPrefs();
	            	  PreferenceUtil.setMru();
	            	  
	                  System.exit(0);
	              }
	            }
	          });
	

		
		// -----------------------------------------------------------------------------------------
        // FILE sub-menu items above
	}
}
