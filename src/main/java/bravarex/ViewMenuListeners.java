/*
 * Wires every View menu item to a listener inside one static method, addViewMenuListeners, which
 * relies on the inherited menu items, gp, q, q_f1, q_f2, shell and canvas already existing when it
 * is called. Most handlers change a flag or setting in gp, then set update_spect and call
 * canvas.redraw() so the next paint rebuilds the spectrum from the new state. The menuShown
 * handler recomputes which items are enabled every time the menu opens, so the enable rules live
 * there rather than in the item handlers. The stacked-trace handlers append copies of the current,
 * simulated or per-experiment data into gp.stack_trace, capped at 1023 entries, and open a
 * StackTraceDialog unless gp.stack_dlg_on says one is already showing.
 */
package bravarex;

import dialogs.ExnoRangeDialog;
import dialogs.StackTraceDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

public class ViewMenuListeners extends SW_main{
	/**
	 * First experiment number of a series load; set from the current data folder and read again
	 * after the ExnoRangeDialog returns.
	 */
	public static int exno;
	/**
	 * Last experiment number found loadable by probing upward from exno; the load loop runs from
	 * exno to this value inclusive.
	 */
	public static int last_exno;


	public static void addViewMenuListeners(){
	
	viewMenu.addMenuListener(new MenuAdapter() {
		// Runs each time the menu drops down, so enablement always reflects the current display
		// mode and data rather than the state when the items were built.
		public void menuShown(MenuEvent e) {
			if (gp.display_mode == modes.MODE_1D && gp.data_array != null)
				exptToStackItem.setEnabled(true);
			else
				exptToStackItem.setEnabled(false);

			if (gp.display_mode == modes.MODE_1D && gp.n_traces != 0) {
				deleteStackTraceItem.setEnabled(true);
				deleteStackTracesItem.setEnabled(true);
				stackedTraceDialogItem.setEnabled(true);
			} 
			else {
				deleteStackTraceItem.setEnabled(false);
				deleteStackTracesItem.setEnabled(false);
				stackedTraceDialogItem.setEnabled(false);
			}
			// Copy-to-box needs cursor_flag 2, the same condition its selection handler checks
			// before doing anything.
			if (gp.display_mode == modes.MODE_1D && gp.data_array != null && gp.cursor_flag == 2)
				copyToBoxItem.setEnabled(true);
			else
				copyToBoxItem.setEnabled(false);

			// Correlation overlays are disabled first, then re-enabled only for unrotated 2D
			// display.
			showCOSY_Item.setEnabled(false);
			showTOCSY_Item.setEnabled(false);
			showNOESY_Item.setEnabled(false);
			showHMBC_Item.setEnabled(false);
			if (gp.display_mode == modes.MODE_2D && !gp.rotate_2D) {
				showCOSY_Item.setEnabled(true);
				showTOCSY_Item.setEnabled(true);
				showNOESY_Item.setEnabled(true);
				showHMBC_Item.setEnabled(true);
			}
			if (gp.showCOSYcorr)
				showCOSY_Item.setSelection(true);
			if (gp.showTOCSYcorr)
				showTOCSY_Item.setSelection(true);
			if (gp.showNOESYcorr)
				showNOESY_Item.setSelection(true);
			if (gp.showHMBCcorr)
				showHMBC_Item.setSelection(true);

			XY_3D_Item.setEnabled(false);
			XZ_3D_Item.setEnabled(false);
			
			// Plane selection depends on q.data_mode, the dimensionality of the loaded data, not
			// on the current display mode.
			if (q.data_mode == modes.MODE_3D) {
				XY_3D_Item.setEnabled(true);
				XZ_3D_Item.setEnabled(true);
			}
			// Keeps the XY/XZ pair behaving like radio items: the one matching gp.mode_3D is
			// checked and the other cleared.
			if (gp.mode_3D == modes_3D.XY) {
				XY_3D_Item.setSelection(true);
				XZ_3D_Item.setSelection(false);
			}
			else if (gp.mode_3D == modes_3D.XZ) {
				XZ_3D_Item.setSelection(true);
				XY_3D_Item.setSelection(false);
			}
		}
	});			

	showSpectrumItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// Flips the flag and mirrors it into the check mark; update_spect then makes the paint
			// code rebuild the plot instead of reusing the last image.
			if (gp.show_spectrum) {
				gp.show_spectrum = false;
				showSpectrumItem.setSelection(false);
			} 
			else {
				gp.show_spectrum = true;
				showSpectrumItem.setSelection(true);
			}
			update_spect = true;
			canvas.redraw();
		}
	});            			
	
	showSimulatedItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (gp.show_simulated) {
				gp.show_simulated = false;
				showSimulatedItem.setSelection(false);
			} 
			else {
				gp.show_simulated = true;
				showSimulatedItem.setSelection(true);
			}
			update_spect = true;
			canvas.redraw();
		}
	});            			
	
	showIntegralsItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (gp.show_integrals) {
				gp.show_integrals = false;
				showIntegralsItem.setSelection(false);
			} 
			else {
				gp.show_integrals = true;
				showIntegralsItem.setSelection(true);
			}
			update_spect = true;
			canvas.redraw();
		}
	});            			
	
	showPeakMatchesItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			
		if (gp.match_on)
			{
			gp.match_on = false;
			showPeakMatchesItem.setSelection(false);
			}
		else
			{
			gp.match_on = true;
			showPeakMatchesItem.setSelection(true);
			}
			update_spect = true;
			canvas.redraw();
		}
	});            			
	
	showZeroLineItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			
		if (gp.show_zero_line)
			{
			gp.show_zero_line = false;
			showZeroLineItem.setSelection(false);
			}
		else
			{
			gp.show_zero_line = true;
			showZeroLineItem.setSelection(true);
			}
			update_spect = true;
			canvas.redraw();
		}
	});            			
	
	showYaxisItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			
		if (gp.show_yaxis)
			{
			gp.show_yaxis = false;
			showYaxisItem.setSelection(false);
			}
		else
			{
			gp.show_yaxis = true;
			showYaxisItem.setSelection(true);
			}
			update_spect = true;
			canvas.redraw();
		}
	});            			
	
	
	showTitleItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			
		if (gp.show_title)
			{
			gp.show_title = false;
			showTitleItem.setSelection(false);
			}
		else
			{
			gp.show_title = true;
			showTitleItem.setSelection(true);
			}
			update_spect = true;
			canvas.redraw();
		}
	});            			
	
	FID_DisplayItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			
		// Entering FID mode sets a time axis from 0 to (TD/2)*dwell, e.g. TD 32768 and dwell
		// 0.00005 give t2 = 0.8192, and scales the raw maximum to 80% of the plot height, e.g.
		// dysize 500 and raw_max 1e6 give fid_scale 0.0004.
		if (gp.display_mode != modes.MODE_FID)
			{
			gp.t1 = 0;
			gp.t2 = (q.TD / 2) * q.dwell;
			
			gp.display_mode = modes.MODE_FID;
			gp.fid_scale = gp.dysize*0.8/gp.raw_max;
			}
		else
			{
			// Leaving FID mode resets the frequency window to the full width: offset 5000 with SW
			// 10 and SF 500 gives freq1 5000 and freq2 0.
			gp.freq1 = q.offset;
			gp.freq2 = q.offset - (q.SW * q.SF);			

			// 2D and 3D data return to the 2D display; a 3D XY plane takes its F1 axis from q_f2.
			if (q.data_mode == modes.MODE_1D)
				gp.display_mode = modes.MODE_1D;
			else if ((q.data_mode == modes.MODE_2D) || (q.data_mode == modes.MODE_3D))
				{
				if ((q.data_mode == modes.MODE_3D) && (gp.mode_3D == modes_3D.XY))
					{
					gp.freq1_indirect  = q_f2.offset;
					gp.freq2_indirect = q_f2.offset - (q_f2.SW * q_f2.SFO1);			
					}
				else
					{
					gp.freq1_indirect  = q_f1.offset;
					gp.freq2_indirect = q_f1.offset - (q_f1.SW * q_f1.SF);	
					}				
				gp.display_mode = modes.MODE_2D;
				}
			}
			update_spect = true;
			canvas.redraw();
		}
	});            			
	
	
	createChildWindowItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
		// Child windows are refused for rotated 2D display before any slot is looked for.
		if ((gp.display_mode == modes.MODE_2D) && gp.rotate_2D)
			{
			Util.show_and_log("Child windows not currently available in rotated 2D mode");
			return;
			}

		int i;
		// Takes the first of the five slots whose active flag is clear; if all five are set, i
		// ends at 5 and nothing opens.
		for (i=0;i<5;i++)
			if (!childWindowActive[i])
				break;
		if (i == 5)
			{
			Util.show_and_log("All five child windows are already open");
			return;
			}
		// The slot is marked active before open(), and the array entry is cleared after open()
		// returns, so only childWindowActive records that the slot is occupied.
		childWindow[i] = new ChildDataWindow(shell, i, aws, SWT.BORDER | SWT.TITLE);
		childWindowActive[i] = true;
		childWindow[i].open();
		childWindow[i] = null;
		}
		});

	rotate2D_Item.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
		if (gp.rotate_2D)
			{
			gp.rotate_2D = false;
			rotate2D_Item.setSelection(false);
			}
		else
			{
			gp.rotate_2D = true;
			rotate2D_Item.setSelection(true);
			}
		
		// Rotating discards existing slices and sets new_2D_view so the contour plot is
		// regenerated in the new orientation.
		gp.nslices = 0;
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();
		}
		});

	contourSpacingLogItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
		// Log and linear spacing act as a pair: choosing one clears the other's check, and the
		// default levels are recalculated because they depend on the spacing rule.
		contourSpacingLinearItem.setSelection(false);
		gp.level_spacing_increment = level_spacing.LOG;
		Util_2D.calc_default_levels_2D(gp);
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();
		}
		});

	contourSpacingLinearItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
		contourSpacingLogItem.setSelection(false);
		gp.level_spacing_increment = level_spacing.LINEAR;
		Util_2D.calc_default_levels_2D(gp);
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();
		}
		});

	// Coarse sets contour_spacing to 2 and fine sets it to 1; each clears the other's check mark.
	contourSpacingCoarseItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
		contourSpacingFineItem.setSelection(false);
		gp.contour_spacing = 2;
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();
		}
		});

	contourSpacingFineItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
		contourSpacingCoarseItem.setSelection(false);
		gp.contour_spacing = 1;
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();
		}
		});

	showCOSY_Item.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
		// Only the gp flag is flipped here; the check mark is also set from this flag when the
		// menu is next shown.
		if (gp.showCOSYcorr)
			gp.showCOSYcorr = false;
		else 
			gp.showCOSYcorr = true;
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();
		}
		});

	showTOCSY_Item.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
		if (gp.showTOCSYcorr)
			gp.showTOCSYcorr = false;
		else 
			gp.showTOCSYcorr = true; 
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();
		}
		});

	showNOESY_Item.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
		if (gp.showNOESYcorr)
			gp.showNOESYcorr = false;
		else 
			gp.showNOESYcorr = true; 
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();
		}
		});

	showHMBC_Item.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
		if (gp.showHMBCcorr)
			gp.showHMBCcorr = false;
		else 
			gp.showHMBCcorr = true; 
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();
		}
		});

	showF2TraceItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
			
		// Trace toggles also set new_2D_view because the trace overlays belong to the 2D view.
		if (gp.f2_trace_on)
			{
			gp.f2_trace_on = false;
			showF2TraceItem.setSelection(false);
			}
		else
			{
			gp.f2_trace_on = true;
			showF2TraceItem.setSelection(true);
			}
			gp.new_2D_view = true;
			update_spect = true;
			canvas.redraw();
		}
	});            			
	
	showF1TraceItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
			
		if (gp.f1_trace_on)
			{
			gp.f1_trace_on = false;
			showF1TraceItem.setSelection(false);
			}
		else
			{
			gp.f1_trace_on = true;
			showF1TraceItem.setSelection(true);
			}
			gp.new_2D_view = true;
			update_spect = true;
			canvas.redraw();
		}
	});            			
	
	XY_3D_Item.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
				
		// The XY choice is stored even when the data was not processed in three dimensions, so it
		// is kept for later; the plane is loaded only when dimensions_processed is 3.
		if (gp.mode_3D != modes_3D.XY)
			gp.mode_3D = modes_3D.XY;

		if (gp.dimensions_processed != 3)
			return;

		// Always starts at plane 0 and sizes the row buffers as q_f2.SI rows of q.SI points before
		// copying the plane in from Proc_3D.XYZ.
		gp.current_plane = 0;
		Util_2D.alloc_rows(q_f2.SI,q.SI,gp,q,q_f2);
		Util_3D.load_XY_plane(gp.current_plane,Proc_3D.XYZ,gp.rows_real,q.SI,q_f2.SI);

		// Chemical shift of the plane along F1: plane 0 with offset 6000 and SF 600 gives 10.00
		// ppm, shown as "Plane 1" since the label is one-based.
		double plane_shift = (q_f1.offset - gp.current_plane * q_f1.hzperpt) / q_f1.SF;
		statusStripLabel2.setText(String.format("Plane %d: %.2f ppm", gp.current_plane+1,plane_shift));

		// Scale factors and default levels are recomputed for the new plane, then expt_scale fits
		// the 2D maximum to 80% of the plot height.
		Util_2D.calc_scale_factors_2D(gp,q,q_f2);
		Util_2D.calc_default_levels_2D(gp);
		gp.expt_scale = gp.dysize*0.8/gp.data_max_2D;
		gp.new_2D_view = true;
		DisplayButtons.fullButtonClick();
		}
		});
	
	// Mirrors the XY handler with the axes swapped: rows come from q_f1 and the plane position is
	// measured along q_f2.
	XZ_3D_Item.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	
				
		if (gp.mode_3D != modes_3D.XZ)
			gp.mode_3D = modes_3D.XZ;
		if (gp.dimensions_processed != 3)
			return;

		gp.current_plane = 0;
		Util_2D.alloc_rows(q_f1.SI, q.SI, gp, q, q_f1);
		Util_3D.load_XZ_plane(gp.current_plane,Proc_3D.XYZ,gp.rows_real,q.SI,q_f1.SI);

		double plane_shift = (q_f2.offset - gp.current_plane * q_f2.hzperpt) / q_f2.SF;
		statusStripLabel2.setText(String.format("Plane %d: %.2f ppm", gp.current_plane+1,plane_shift));

		Util_2D.calc_scale_factors_2D(gp,q,q_f1);
		Util_2D.calc_default_levels_2D(gp);
		gp.expt_scale = gp.dysize*0.8/gp.data_max_2D;
		gp.new_2D_view = true;
		DisplayButtons.fullButtonClick();
		}
		});
	
	copyToBoxItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {	

		// Requires cursor_flag 2, the state the menu also checks before enabling this item.
		if (gp.cursor_flag != 2)
			return;
		gp.printInsetBox[gp.n_boxes] = new PrintInsetBox(gp);
		// The index passed to InsetBox is n_boxes-1 as it stands after the PrintInsetBox
		// constructor on the previous line has run.
		InsetBox inset = new InsetBox(shell, SWT.BORDER | SWT.TITLE, gp.n_boxes-1);
		inset.open();
		}
		});

	exptToStackItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		// The stack holds at most 1023 traces: with 1022 present one more is added, after that the
		// request is refused with a message.
		if (gp.n_traces >= 1023)
			{
			Util.show_and_log("Maximum number of stacked traces exceeded");
			return;
			}			
		gp.stack_trace[gp.n_traces] = new Trace(gp,q);
		// Copies q.SI points of the current real data; the imaginary part is copied only when
		// i_data_array exists.
		for (int i=0;i<q.SI;i++)
			{
			gp.stack_trace[gp.n_traces].data[i] = gp.data_array[i];
			if (gp.i_data_array != null)
				gp.stack_trace[gp.n_traces].idata[i] = gp.i_data_array[i];
			}
		gp.n_traces++;
		update_spect = true;
		canvas.redraw();	

		if (!gp.stack_dlg_on)
			{
			StackTraceDialog dlg = new StackTraceDialog(shell, SWT.BORDER | SWT.TITLE);
			dlg.open();				
			}
		}
		});

	simulatedToStackItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {

		if (gp.n_traces >= 1023)
			{
			Util.show_and_log("Maximum number of stacked traces exceeded");
			return;
			}			
		// Nothing is stacked when there is no simulated spectrum; the trace keeps calc_scale as
		// its own y scale so it plots at the simulation's scale.
		if (gp.calc_array == null)
			return;
		gp.stack_trace[gp.n_traces] = new Trace(gp,q);
		for (int i=0;i<q.SI;i++)
			{
			gp.stack_trace[gp.n_traces].data[i] = gp.calc_array[i];
			if (gp.i_calc_array != null)
				gp.stack_trace[gp.n_traces].idata[i] = gp.i_calc_array[i];
			}
		gp.stack_trace[gp.n_traces].yscale = gp.calc_scale;
		gp.n_traces++;
		
		update_spect = true;
		canvas.redraw();	
		
		if (!gp.stack_dlg_on)
			{
			StackTraceDialog dlg = new StackTraceDialog(shell, SWT.BORDER | SWT.TITLE);
			dlg.open();				
			}
		}
		});
	
	addSimulatedToStackItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		// Adds the simulated spectrum point by point into the real data of the most recent trace
		// only; its imaginary data is left unchanged.
		if (gp.n_traces == 0 || gp.calc_array == null)
			return;
		for (int i=0;i<q.SI;i++)
			{
			gp.stack_trace[gp.n_traces-1].data[i] = gp.stack_trace[gp.n_traces-1].data[i] + gp.calc_array[i];
			} 
		update_spect = true;
		canvas.redraw();	
		
		if (!gp.stack_dlg_on)
			{
			StackTraceDialog dlg = new StackTraceDialog(shell, SWT.BORDER | SWT.TITLE);
			dlg.open();				
			}
		}
		});
	
	seriesExnoToStackItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {

			// Saves the frequency window and auto_load, and forces auto_load on while stepping
			// through experiments.
			shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
			exno = FileUtil.getExNo(q.data_folder);
			int currentExno = exno;

			double currentFreq1 = gp.freq1;
			double currentFreq2 = gp.freq2;
			boolean currentAutoLoad = gp.auto_load;
			gp.auto_load = true;
			int i;
			// Probes experiment numbers upward until one cannot be set or 999 is reached: starting
			// at 10 with 10 to 13 loadable and 14 not, last_exno becomes 13.
			for (i=exno;i<999;i++)
				if (!FileUtil.setExno(i,q,gp))
					break;
			last_exno = i-1;
			ExnoRangeDialog dlg = new ExnoRangeDialog(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
			dlg.open();				
				
			// If the starting experiment cannot be set, last_exno is exno-1 and this loop adds
			// nothing unless the range changes.
			for (i=exno;i<=last_exno;i++)
				{
				// Both limits are checked again on every step, so loading stops at 999, at the
				// first experiment that cannot be set or when the stack is full.
				if (i >= 999 || !FileUtil.setExno(i,q,gp))
					break;
				if (gp.n_traces >= 1023)
					{
					Util.show_and_log("Maximum number of stacked traces exceeded");
					break;
					}
				FileOpen.fileOpenBruker1D(q.data_path);
				gp.stack_trace[gp.n_traces] = new Trace(gp,q);
				for (int j=0;j<q.SI;j++)
					{
					gp.stack_trace[gp.n_traces].data[j] = gp.data_array[j];
					if (gp.i_data_array != null)
						gp.stack_trace[gp.n_traces].idata[j] = gp.i_data_array[j];
					}
				gp.n_traces++;
				}
			// Restores the original experiment, reloads its data, returns to the saved window in
			// 1D mode and only then puts auto_load back.
			FileUtil.setExno(currentExno,q,gp);		
			FileOpen.fileOpenBruker1D(q.data_path);
			gp.freq1 = currentFreq1;
			gp.freq2 = currentFreq2;
			gp.display_mode = modes.MODE_1D;
			shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
			update_spect = true;
			canvas.redraw();
			gp.auto_load = currentAutoLoad;
			if (!gp.stack_dlg_on)
				{
				StackTraceDialog stackDlg = new StackTraceDialog(shell, SWT.BORDER | SWT.TITLE);
				stackDlg.open();				
				}
		}
		});
	
	dsshItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		if (gp.n_traces == 0)
			return;
		// Spreads the stack horizontally: dxsize 1000 with 4 traces gives an x offset of 250 and a
		// trace width of 230, leaving a 20-pixel gap.
		gp.stack_x_size_auto = false;
		gp.stack_y_offset = 0;
		gp.stack_x_size = gp.dxsize/gp.n_traces - 20;
		gp.stack_x_offset = gp.dxsize/gp.n_traces;
		
		update_spect = true;
		canvas.redraw();	
		
		if (!gp.stack_dlg_on)
			{
			StackTraceDialog dlg = new StackTraceDialog(shell, SWT.BORDER | SWT.TITLE);
			dlg.open();				
			}
		}
		});

	deleteStackTraceItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		if (gp.n_traces == 0)
			return;
		// Removes only the most recently added trace; an empty stack is left untouched.
		gp.stack_trace[gp.n_traces-1] = null;
		gp.n_traces--;
		update_spect = true;
		canvas.redraw();	

		}
		});

	deleteStackTracesItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		// Clears every used slot and resets the count, so new traces start again at index 0.
		for (int i=0;i<gp.n_traces;i++)
			gp.stack_trace[i] = null;
		gp.n_traces = 0;
		update_spect = true;
		canvas.redraw();	
		}
		});

	stackedTraceDialogItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {

		// Opens the stack dialog only when gp.stack_dlg_on is false, so a second copy is not
		// created while one is showing.
		if (!gp.stack_dlg_on)
			{
			StackTraceDialog dlg = new StackTraceDialog(shell, SWT.BORDER | SWT.TITLE);
			dlg.open();				
			}
		}
		});

	unitsF2Hz.addSelectionListener(new SelectionAdapter() {
		// The Hz and ppm items act as a pair, each clearing the other's check; F2 items set
		// axis_unit and F1 items set axis_unit_indirect.
		public void widgetSelected(SelectionEvent e) {
			unitsF2PPM.setSelection(false);
			gp.axis_unit = units.HZ;
			update_spect = true;
			canvas.redraw();
		}
		});

	unitsF2PPM.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			unitsF2Hz.setSelection(false);
			gp.axis_unit = units.PPM;
			update_spect = true;
			canvas.redraw();
		}
		});

	unitsF1Hz.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			unitsF1PPM.setSelection(false);
			gp.axis_unit_indirect = units.HZ;
			update_spect = true;
			canvas.redraw();
		}
		});

	unitsF1PPM.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			unitsF1Hz.setSelection(false);
			gp.axis_unit_indirect = units.PPM;
			update_spect = true;
			canvas.redraw();
		}
		});
}
}
