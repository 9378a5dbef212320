/*
 * Wires selection listeners onto menu items held in SW_main, which this class extends so those
 * static members can be used unqualified. The data-format items keep a one-of-five choice between
 * automatic detection and a fixed format recorded in q.data_type and auto_data_format; the
 * dimension items keep a one-of-three choice; the remaining items open the startup dialog, toggle
 * gp.log_on, and open or delete the error log in gp.scratch_folder. addOptionsMenuListeners must
 * run after the items exist, and only once, since each call adds another listener to every item.
 */
package bravarex;

import dialogs.StartupOptionsDialog;

import java.awt.Desktop;
import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class OptionsMenuListeners extends SW_main{
	
	
	
	
	
	public static void addOptionsMenuListeners () {
		
		//### Data/Experiment Type Menu ###
		dataTypeAutoItem.addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
						
						// Auto toggles automatic format detection: switching it on clears the four
						// fixed-format checks, switching it off falls back to Bruker and checks
						// that item, so some format always stays chosen.
						if (auto_data_format==false) {
							auto_data_format=true;
							dataTypeVNMRItem.setSelection(false);
							dataTypeBrukerItem.setSelection(false);
							dataTypeJEOLItem.setSelection(false);
							dataTypeJDXItem.setSelection(false);
							
							
						}
						else {
							auto_data_format=false;
							q.data_type=data_types.BRUKER;
							dataTypeBrukerItem.setSelection(true);
						}
							
						
					}
				}  
			);


		
		dataTypeBrukerItem .addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
											
						// Each fixed format turns automatic detection off, records its type in
						// q.data_type and unchecks the other four items.
						auto_data_format=false;
						q.data_type=data_types.BRUKER;
						
						dataTypeAutoItem.setSelection(false);
						dataTypeVNMRItem.setSelection(false);
						dataTypeJEOLItem.setSelection(false);
						dataTypeJDXItem.setSelection(false);
					}	
				}  
			);

		
		dataTypeVNMRItem .addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
											
						auto_data_format=false;
						q.data_type=data_types.VNMR;
						
						dataTypeAutoItem.setSelection(false);
						dataTypeBrukerItem.setSelection(false);
						dataTypeJEOLItem.setSelection(false);
						dataTypeJDXItem.setSelection(false);
					}	
				}  
			);
		
		dataTypeJEOLItem .addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
											
						auto_data_format=false;
						q.data_type=data_types.JEOL;
						
						dataTypeAutoItem.setSelection(false);
						dataTypeBrukerItem.setSelection(false);
						dataTypeVNMRItem.setSelection(false);
						dataTypeJDXItem.setSelection(false);
					}	
				}  
			);
		
		
		dataTypeJDXItem .addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
											
						auto_data_format=false;
						q.data_type=data_types.JCAMP_DX;
						
						dataTypeAutoItem.setSelection(false);
						dataTypeBrukerItem.setSelection(false);
						dataTypeVNMRItem.setSelection(false);
						dataTypeJEOLItem.setSelection(false);
					}	
				}  
			);
		
		
		dataType1DItem .addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
											
						// The dimension items only clear auto_data_format and uncheck the other
						// two; no dimension value is written in these handlers.
						auto_data_format=false;
						
						dataType2DItem.setSelection(false);
						dataType3DItem.setSelection(false);	
					}	
				}  
			);
		
		dataType2DItem .addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
											
						auto_data_format=false;
						
						dataType1DItem.setSelection(false);
						dataType3DItem.setSelection(false);	
					}	
				}  
			);
		
		
		dataType3DItem .addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
											
						auto_data_format=false;
						
						dataType1DItem.setSelection(false);
						dataType2DItem.setSelection(false);	
					}	
				}  
			);
		
		//### end Data/Experiment Type Menu ###
		//++++++++++++++++++++++++++++++++++++++
		
		//### Options Menu ###
		
		startUpOptionsItem .addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {

						StartupOptionsDialog dlg= new StartupOptionsDialog (shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
						
						dlg.open();
						

						
					}
				}  
			);
		
		
		extendedDebugLoggingItem .addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
						
						// The flag and the item's check mark are both set from the old flag value,
						// so the check follows gp.log_on after every toggle.
						if (gp.log_on) {
							gp.log_on=false;
							extendedDebugLoggingItem.setSelection(false);
						}
							
						else { 
							gp.log_on=true;
							extendedDebugLoggingItem.setSelection(true);
						}
					}
				}  
			);
		
		
		showLogFileItem .addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
						
						
						if (Desktop.isDesktopSupported()) { // show log file
							// SecurityException has to be caught before the general Exception,
							// since the broader catch would otherwise make it unreachable and the
							// code would not compile.
							try{
								Desktop.getDesktop().open ( new File ( gp.scratch_folder +"/SWJ_Error.log"));
							} catch (SecurityException ex) {
								Util.show_and_log("Secutity Exception opening: " + gp.scratch_folder+"/SWJ_Error.log", ex.getMessage());
								
							} catch (Exception ex) {
								Util.show_and_log("no application for this file type or file not found "+ gp.scratch_folder +"/SWJ_Error.log", ex.getMessage());
							}
						}
						
						else {Util.show_and_log("Desktop not supported");}
						
						
					}
				}  
			);
		
		clearLogFileItem.addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
						
						try
						{
						  File fi = new File ( gp.scratch_folder +"/SWJ_Error.log");
						  // File.delete reports failure by returning false, which is ignored here,
						  // so a missing or undeletable log gives no message; only the caught
						  // exceptions are logged, through Util.log_error.
						  fi.delete();

						}catch (NullPointerException ex) {
							Util.log_error ("NullPointer deleting file",ex.getMessage());
						} catch (SecurityException ex) {
							Util.log_error ("Security exception deleting file",ex.getMessage());
						}
						
					}
				}  
			);
		
		//### end Options Menu ###
		//++++++++++++++++++++++++++++++++++++++
		
	}

}
