/*
 * Wires up the peak-pick menu. A menu-shown listener enables or disables items from the shared
 * state in gp each time the menu opens. Selection listeners on each item then call into
 * PeakHandler, PeakPick, IntegrateHandler or FileUtil, or open a dialog. Handlers that change what
 * is drawn set update_spect and then call canvas.redraw(). Groups of check items are kept mutually
 * exclusive by clearing the other items by hand. The menu items are inherited from SW_main and
 * must already exist, because this code only adds listeners to them.
 */
package bravarex;

import dialogs.BinningParametersDialog;
import dialogs.DecimalDigitsDialog;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

public class PeaksMenuListeners extends SW_main {
	
	/**
	 * Registers every listener in one pass; all state it touches is static and inherited from
	 * SW_main, so nothing is returned and no instance is needed.
	 */
	public static void addPeaksMenuListeners() {
		
		/****************************************************************
		 * Add listener to build 'peak pick' sub-menu items
		 * set relevant items 'enabled'/'disabled' on the fly
		 ***************************************************************/
		peakPickMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// Picking and binning are offered only in 1D mode with data loaded, since both
				// work on gp.data_array (binning passes it straight to PeakPick.binData below).
				if(gp.display_mode == modes.MODE_1D && gp.data_array != null) {
					pickPeaksItem.setEnabled(true);
					binDataItem.setEnabled(true);
				} else {
					pickPeaksItem.setEnabled(false);
					binDataItem.setEnabled(false);
				}
				// Clearing needs at least one peak; with n_peaks at 0 both clear items are greyed
				// out.
				if(gp.n_peaks != 0) {
					clearPeaksItem.setEnabled(true);
					clearRegionPeaksItem.setEnabled(true);
					
				} else {
					clearPeaksItem.setEnabled(false);
					clearRegionPeaksItem.setEnabled(false);
				}
				// The retain toggle is disabled along with clear when there are no integrals, so
				// its check state can only be changed while regions exist.
				if(gp.n_integrals != 0) {
					clearIntegralRegionsItem.setEnabled(true);
					retainIntegralRegionsItem.setEnabled(true);
				} else {
					clearIntegralRegionsItem.setEnabled(false);
					retainIntegralRegionsItem.setEnabled(false);
				}
				
				// All three stack actions need stacked traces; the bin-to-file handler loops over
				// gp.n_traces, so with zero traces it would write a file with no content.
				if(gp.n_traces != 0) {
					peakPickStackItem.setEnabled(true);
					integrateStackItem.setEnabled(true);
					binStackedArrayItem.setEnabled(true);
				} else {
					peakPickStackItem.setEnabled(false);
					integrateStackItem.setEnabled(false);
					binStackedArrayItem.setEnabled(false);
				}
				// Items not handled in this method, such as load peaks, interpolate and the unit
				// items, keep whatever enabled state they already had.
				if(gp.n_peaks != 0) {
					listPeaksItem.setEnabled(true);
				} else {
					listPeaksItem.setEnabled(false);
				}
			}

			
		});
		
		
		/****************************************************************
		 * Listener for "pick peaks" item
		 ***************************************************************/
		
		pickPeaksItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				PeakHandler.PickPeaks();				
			}
		});

		/****************************************************************
		 * Listener for "clear peaks" item
		 ***************************************************************/
		clearPeaksItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// After clearing, update_spect is set before the redraw so the spectrum is rebuilt
				// without the peak markers.
				PeakPick.clearPeaks(gp);
				update_spect = true;
				canvas.redraw();
			}
		});

		/****************************************************************
		 * Listener for "clear peaks in region" item
		 ***************************************************************/
		
		clearRegionPeaksItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Removes peaks in the selected region, which leaves the peak list changed in
				// place.
				PeakPick.deletePeaks(gp);
		
				// Outside 2D display the remaining peaks are re-sorted, and sortPeaks returns the
				// new count that replaces n_peaks; 2D peak lists are left unsorted.
				if(gp.display_mode != modes.MODE_2D) {
					gp.n_peaks = PeakPick.sortPeaks( gp.n_peaks, gp.peaks);
				}
				
				update_spect = true;
				canvas.redraw();
			}
		});

		/****************************************************************
		 * Listener for "pick peaks stacked array" item
		 ***************************************************************/
		peakPickStackItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				IntegrateHandler.peakPickStack();
				// cursor_flag is reset to 0 after the stack operation, as is also done after
				// integrating the stack.
				gp.cursor_flag = 0;
				update_spect = true;
				canvas.redraw();
			}
		});
		/****************************************************************
		 * Listener for "integrate stacked array" item
		 ***************************************************************/
		integrateStackItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Shows the wait cursor while the whole stack is integrated, and restores the
				// arrow only after the redraw has been requested.
				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
				IntegrateHandler.integrateStack();
				gp.cursor_flag = 0;
				update_spect = true;
				canvas.redraw();
				shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
			}
		});
		/****************************************************************
		 * Listener for "list peaks in region" item
		 ***************************************************************/
		listPeaksItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// The listing routine depends on the display mode. In 2D display, 2D data or a 3D
				// XZ plane is listed against q_f1 and a 3D XY plane against q_f2. Any other
				// combination lists nothing.
				if(gp.display_mode == modes.MODE_1D) {
					PeakPick.listPeaks(q);
				} else if(gp.display_mode == modes.MODE_2D) {					
					if(q.data_mode == modes.MODE_2D || (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XZ)) {
						PeakPick.listPeaks2D(gp, q, q_f1);
						
					} else if(q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY) {
						PeakPick.listPeaks2D(gp, q, q_f2);
					}
				}
			}
		});
		/****************************************************************
		 * Listener for "load peaks" item
		 ***************************************************************/
		loadPeaksItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Peaks are read in the format for the current display mode; in any other mode
				// nothing is read, but the canvas is still redrawn.
				if(gp.display_mode == modes.MODE_1D) {
					FileUtil.readPeaks1D(gp, q);
				} else if(gp.display_mode == modes.MODE_2D) {					
					FileUtil.readPeaks2D(gp, q);
				}
				update_spect = true;
				canvas.redraw();
			}
		});
		
		/****************************************************************
		 * Listener for "interpolate data" item
		 ***************************************************************/
		interpolateItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Toggles interp_on and sets the item's check mark to match, so flag and menu
				// never disagree.
				if(gp.interp_on) {
					gp.interp_on = false;
					interpolateItem.setSelection(false);
				} else {
					gp.interp_on = true;
					interpolateItem.setSelection(true);
				}
			}
		});
		/****************************************************************
		 * Listener for "only positive peaks" item
		 ***************************************************************/
		posOnlyPeaks.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// pp_sign encodes the sign filter: 1 for positive only, -1 for negative only, 0
				// for both; the two sibling items are unchecked so only one stays checked.
				gp.pp_sign = 1;
				bothPeaks.setSelection(false);
				negOnlyPeaks.setSelection(false);
			}
		});
		/****************************************************************
		 * Listener for "only negative peaks" item
		 ***************************************************************/
		negOnlyPeaks.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				gp.pp_sign = -1;
				bothPeaks.setSelection(false);
				posOnlyPeaks.setSelection(false);
			}
		});
		/****************************************************************
		 * Listener for "both peaks" item
		 ***************************************************************/
		bothPeaks.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				gp.pp_sign = 0;
				negOnlyPeaks.setSelection(false);
				posOnlyPeaks.setSelection(false);
			}
		});
		/****************************************************************
		 * Listener for "units Hz" item
		 ***************************************************************/
		unitsHz.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Hz and PPM form a pair: choosing one unchecks the other and redraws so peak
				// labels appear in the new unit.
				unitsPPM.setSelection(false);
				gp.peak_unit = units.HZ;
				update_spect = true;
				canvas.redraw();
			}
		});
		/****************************************************************
		 * Listener for "units PPM" item
		 ***************************************************************/
		unitsPPM.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				unitsHz.setSelection(false);
				gp.peak_unit = units.PPM;
				update_spect = true;
				canvas.redraw();
			}
		});
		
		/****************************************************************
		 * Listener for "number of decimal digits" item
		 ***************************************************************/
		decimalDigitsItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Opens the application-modal decimal digits dialog parented to the main shell.
				DecimalDigitsDialog dlg = new DecimalDigitsDialog(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
				dlg.open();
				return;				
			}
		});
		/****************************************************************
		 * Listener for "clear all integral regions" item
		 ***************************************************************/
		clearIntegralRegionsItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Clearing resets only the count and sets current_integral to -1, meaning no
				// integral is selected; the region data are not erased, just no longer counted.
				gp.n_integrals = 0;
				gp.current_integral = -1;
				update_spect = true;
				canvas.redraw();
			}
		});
		/****************************************************************
		 * Listener for "retain integral regions" item
		 ***************************************************************/
		retainIntegralRegionsItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Flips retain_integral_regions and keeps the check mark in step with it.
				if(gp.retain_integral_regions) {
					gp.retain_integral_regions = false;
					retainIntegralRegionsItem.setSelection(false);
				} else {
					gp.retain_integral_regions = true;
					retainIntegralRegionsItem.setSelection(true);
				}
			}
		});
		/****************************************************************
		 * Listener for "bin data" item
		 ***************************************************************/
		binDataItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Bins the current 1D trace using the binning parameters stored in gp; this call
				// passes no PrintWriter, unlike the stacked version below.
				PeakPick.binData(gp.data_array, gp.bin_start, gp.bin_end, gp.bin_width, 
						gp.bin_method, q, gp.data_max);
				return;				
			}
		});
		/****************************************************************
		 * Listener for "bin all traces to file" item
		 ***************************************************************/
		binStackedArrayItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The folder and file name are joined directly, so data_folder must end with a
				// separator; for example "/data/run1/" gives "/data/run1/bin_file.txt".
				String binFileName = q.data_folder + "bin_file.txt";
				PrintWriter pw;
				try {					
					// If the file cannot be created, the error is shown and the handler returns
					// without writing anything.
					pw = new PrintWriter(binFileName);
				} catch (Exception e1) {
					Util.show_and_log("list_peaks(): " + binFileName, e1.getMessage());						
					return;
				}
				// Each trace is preceded by a blank line and a 1-based heading, so the first trace
				// is written as "trace # 1:".
				for(int i = 0; i < gp.n_traces; i++) {
					pw.println();
					pw.println(String.format("trace # %d:", i+1));
					PeakPick.binData(gp.stack_trace[i].data, gp.bin_start, gp.bin_end, gp.bin_width, gp.bin_method, q, gp.data_max, pw);					
				}				
				// The writer is closed before the file is handed to the desktop so that all output
				// is flushed first.
				pw.close();
				// Where the desktop API is available the file is opened in its default
				// application; otherwise it is only written to disk.
				if (Desktop.isDesktopSupported()) {
					try {
						Desktop.getDesktop().open(new File(binFileName));
					} catch (IOException ex) {
						Util.show_and_log("no application for this file type?? " + binFileName, ex.getMessage());
					}
				}
			}
		});
		
		/****************************************************************
		 * Listener for "edit binning parameters" item
		 ***************************************************************/
		editBinningParametersItem.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Opens the application-modal binning parameters dialog parented to the main
				// shell.
				BinningParametersDialog dlg = new BinningParametersDialog(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
				dlg.open();
				return;				
			}
		});
	}
}
