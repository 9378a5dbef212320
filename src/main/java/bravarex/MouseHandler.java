/*
 * Routes canvas mouse events by gp.display_mode. 2D clicks and moves go to the 2D handlers, and
 * FID clicks set time cursors. 1D clicks go to the first mode flag that is set (baseline points,
 * peak-pick threshold, integration, phasing), or else to the two frequency cursors. Each handler
 * changes gp, then sets update_spect and redraws the canvas. The assign flags and dlg are shared
 * with the peak assignment dialog. While dlg is non-null, a 2D click appends partner coordinates
 * to the field of the armed correlation type and then disarms all four flags.
 */
package bravarex;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

import dialogs.PeakAssignmentDialog;
import dialogs.PeakLabelDialog;

/** Mouse actions on the main canvas: cursors, zoom region and the clicks of each mode. */
public class MouseHandler extends SW_main {
	public static boolean assignCOSY;
	public static boolean assignTOCSY;
	public static boolean assignNOESY;
	public static boolean assignHMBC;
	public static PeakAssignmentDialog dlg;
	/** The region last given to the child windows. */
	private static double[] childLimits = new double[4];

	public static void mouseDown(MouseEvent e) {
		if (gp.display_mode == modes.MODE_2D) { mouseDown2D(e); return; }
		if (e.button != 1)
			return;
		if (gp.display_mode == modes.MODE_FID) {
			// Maps pixel x linearly onto the shown time window: x 0 gives t1 and x dxsize-1 gives
			// t2.
			double t = gp.t1 + e.x * (gp.t2 - gp.t1) / (gp.dxsize - 1);
			// The second click orders the pair so that new_t1 ≤ new_t2; once cursor_flag is 2, the
			// next click starts again at cursor 1.
			if (gp.cursor_flag == 1) {
				gp.new_t2 = Math.max(t, gp.new_t1);
				gp.new_t1 = Math.min(t, gp.new_t1);
				gp.cursor_flag = 2;
			} else {
				gp.new_t1 = t;
				gp.cursor_flag = 1;
			}
			statusStripLabel2.setText(String.format("time = %.6f s", t));
		} else {
			double freq = Util.pt_to_freq(e.x, gp);
			// The flags are tested in this order, so only the first one that is set takes the
			// click; baseline points are dropped once bl_pts is full.
			if (gp.bpt_mode) {
				if (gp.n_bl_pts < gp.bl_pts.length)
					gp.bl_pts[gp.n_bl_pts++] = freq;
			} else if (gp.adjust_mi) {
				// The threshold is the click height above GraphUtil.y0, in pixels, divided by
				// expt_scale times data_max, so it is a fraction of the displayed maximum.
				gp.pp_thresh = (GraphUtil.y0 - e.y) / (gp.expt_scale * gp.data_max);
				statusStripLabel2.setText(String.format("Peak Pick Minimum = %.4f", gp.pp_thresh));
			} else if (gp.integ_mode) {
				IntegrateHandler.mouseClick(freq);
			} else if (gp.phase_mode) {
				PhaseHandler.mouseClick(freq);
			} else {
				// the first click sets cursor 1, the second cursor 2 and the region Zoom shows
				if (gp.cursor_flag == 1) {
					// new_freq1 always keeps the higher frequency of the pair.
					gp.new_freq2 = Math.min(freq, gp.new_freq1);
					gp.new_freq1 = Math.max(freq, gp.new_freq1);
					gp.cursor_flag = 2;
				} else {
					gp.new_freq1 = freq;
					gp.cursor_flag = 1;
				}
				for (int i = 0; i < childWindow.length; i++)
					if (childWindowActive[i] && childWindow[i] != null)
						childWindow[i].updateCursors(freq);
			}
			if (gp.data_array != null) {
				double v = gp.data_array[Util.freq_to_index(freq, q)];
				statusStripLabel2.setText(gp.axis_unit == units.HZ ? String.format("shift = %.3f Hz   inten. = %6.4f", freq, v / gp.data_max)
						: String.format("shift = %.4f ppm   inten. = %6.4f", freq / q.SF, v / gp.data_max));
			}
		}
		update_spect = true;
		canvas.redraw();
	}

	/** A double click near a picked peak edits its label. */
	public static void mouseDoubleClick(MouseEvent e) {
		if (gp.display_mode != modes.MODE_1D)
			return;
		int peak = Util.closestPeak(gp, Util.pt_to_freq(e.x, gp), 5);
		if (peak >= 0)
			new PeakLabelDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, peak).open();
		update_spect = true;
		canvas.redraw();
	}

	public static void mouseMove(MouseEvent e) {
		cursor_x = e.x;
		cursor_y = e.y;
		if (gp.display_mode == modes.MODE_2D) { mouseMove2D(e); return; }
	}

	/** The wheel scales vertically. */
	public static void mouseScrolled(MouseEvent e) {
		// Each wheel notch multiplies by 1.1 or divides by it. In 2D the floor and ceiling are
		// rescaled by the inverse, and new_2D_view makes GraphUtil2D redraw its cached plot.
		double f = e.count > 0 ? 1.1 : 1 / 1.1;
		if (gp.display_mode == modes.MODE_1D)
			gp.expt_scale *= f;
		else if (gp.display_mode == modes.MODE_FID)
			gp.fid_scale *= f;
		else {
			Util_2D.rescale_floor_2D(1 / f, gp);
			Util_2D.rescale_ceiling_2D(1 / f, gp);
			gp.new_2D_view = true;
		}
		update_spect = true;
		canvas.redraw();
	}

	/** The slider gives the centre of the displayed window as a percentage. */
	public static void sliderMoved(int position) {
		if (gp.display_mode == modes.MODE_FID) {
			// The window width is kept and only its centre moves. In 1D, position 0 centres on
			// q.offset and 100 centres on q.offset − SFO1·SW; in FID, position 50 with dwell·TD of
			// 2 s gives a centre of 0.5 s.
			double half = (gp.t2 - gp.t1) / 2, c = position / 100.0 * q.dwell * q.TD / 2;
			gp.t1 = c - half;
			gp.t2 = c + half;
		} else {
			double half = (gp.freq1 - gp.freq2) / 2, c = q.offset - position / 100.0 * q.SFO1 * q.SW;
			gp.freq1 = c + half;
			gp.freq2 = c - half;
		}
		update_spect = true;
		canvas.redraw();
	}

	/** After a repaint of the main view: open child windows take a changed region. */
	static void updateChildWindows() {
		double[] limits = { gp.freq1, gp.freq2, gp.freq1_indirect, gp.freq2_indirect };
		// The limits are compared with those last sent, so child windows are updated only when the
		// region changes.
		if (Arrays.equals(limits, childLimits))
			return;
		childLimits = limits;
		for (int i = 0; i < childWindow.length; i++)
			if (childWindowActive[i] && childWindow[i] != null)
				childWindow[i].updateLimits();
	}

	// ---- 2D part ----

	static void mouseDown2D(MouseEvent e) {
		cursor_x = e.x;
		cursor_y = e.y;
		double[] f = GraphUtil2D.pix_to_freq(gp, e.x, e.y);
		if (gp.rows_real == null || f == null)
			return;
		// For 3D data in XY mode the indirect axis is F2, so q_f2 converts f[1]; otherwise q_f1
		// does.
		data_par q_ind = (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY) ? q_f2 : q_f1;
		int i = Util.freq_to_index(f[0], q);
		// j is clamped to the last row of rows_real.
		int j = Math.min(Util.freq_to_index(f[1], q_ind), gp.rows_real.length - 1);
		// While the assignment dialog is open a click only gives the partner of an armed Add button.
		if (dlg != null) {
			org.eclipse.swt.widgets.Text t = assignCOSY ? dlg.textCOSY : assignTOCSY ? dlg.textTOCSY
					: assignNOESY ? dlg.textNOESY : assignHMBC ? dlg.textHMBC : null;
			if (t != null)
				t.append(String.format("%.4f, %.4f\r\n", f[0] / q.SF, f[1] / q_ind.SF));
			assignCOSY = assignTOCSY = assignNOESY = assignHMBC = false;
			return;
		}
		if (e.button == 3 && gp.row_col == trace_modes.LABEL) {
			// the nearest peak within 8 pixels, or a new one
			int index = -1;
			// 64 is 8 pixels squared, since dx and dy are converted to pixels through hzperpix and
			// hzperpix_f1.
			double best = 64;
			for (int k = 0; k < gp.n_peaks; k++) {
				if (gp.peaks[k] == null)
					continue;
				double dx = (gp.peaks[k].freq - f[0]) / gp.hzperpix, dy = (gp.peaks[k].freq_f1 - f[1]) / gp.hzperpix_f1;
				if (dx * dx + dy * dy < best) {
					best = dx * dx + dy * dy;
					index = k;
				}
			}
			// index −1 asks the dialog for a new peak. dlg is non-null for as long as open() runs,
			// which is when the partner branch above applies.
			dlg = new PeakAssignmentDialog(shell, org.eclipse.swt.SWT.DIALOG_TRIM, index, f[0], f[1]);
			dlg.open();
			dlg = null;
			assignCOSY = assignTOCSY = assignNOESY = assignHMBC = false;
		} else if (e.button == 3) {
			// extract the row or column under the cursor as a slice
			if (gp.nslices < 32) {
				gp.slice_no[gp.nslices] = gp.row_col == trace_modes.ROWS ? j : i;
				gp.row_scale[gp.nslices] = 1.0;
				gp.active_slice = gp.nslices++;
			}
		} else {
			// a click on a trace makes its scale the one the 1D scale buttons change
			gp.f2_trace_scale_active = gp.f2_trace_on && GraphUtil2D.on_trace(gp.f2_trace, gp.offset_f2_trace,
					gp.hzperpt_f2_trace, gp.size_f2_trace, f[0], gp.f2_trace_scale, (gp.freq1_indirect - f[1]) / gp.hzperpix_f1);
			gp.f1_trace_scale_active = gp.f1_trace_on && GraphUtil2D.on_trace(gp.f1_trace, gp.offset_f1_trace,
					gp.hzperpt_f1_trace, gp.size_f1_trace, f[1], gp.f1_trace_scale, (gp.freq1 - f[0]) / gp.hzperpix);
			// A slice within 4 pixels of the click becomes active; when several match, the last
			// one wins.
			for (int k = 0; k < gp.nslices; k++)
				if (gp.row_col == trace_modes.ROWS ? Math.abs(gp.slice_no[k] - j) * q_ind.hzperpt < 4 * gp.hzperpix_f1
						: Math.abs(gp.slice_no[k] - i) * q.hzperpt < 4 * gp.hzperpix)
					gp.active_slice = k;
			// Unlike in 1D, the two 2D cursors are not put in order.
			if (gp.cursor_flag == 1) {
				gp.new_freq2 = f[0];
				gp.new_freq2_indirect = f[1];
				gp.cursor_flag = 2;
			} else {
				gp.new_freq1 = f[0];
				gp.new_freq1_indirect = f[1];
				gp.cursor_flag = 1;
			}
			for (int k = 0; k < childWindow.length; k++)
				if (childWindowActive[k] && childWindow[k] != null)
					childWindow[k].updateCursors(f[0], f[1]);
			statusStripLabel2.setText(String.format("F2 = %.4f ppm   F1 = %.4f ppm   inten. = %.4f", f[0] / q.SF,
					f[1] / q_ind.SF, gp.rows_real[j][i] / gp.data_max_2D));
		}
		update_spect = true;
		canvas.redraw();
	}

	static void mouseMove2D(MouseEvent e) {
		double[] f = GraphUtil2D.pix_to_freq(gp, e.x, e.y);
		if (!(gp.f1_from_scan || gp.f2_from_scan) || gp.rows_real == null || f == null)
			return;
		// the F2 trace is the row under the mouse, the F1 trace the column
		data_par q_ind = (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY) ? q_f2 : q_f1;
		int i = Util.freq_to_index(f[0], q);
		int j = Math.min(Util.freq_to_index(f[1], q_ind), gp.rows_real.length - 1);
		// Scanning copies row j into the F2 trace and column i into the F1 trace, both truncated
		// to the shorter length.
		if (gp.f2_from_scan)
			System.arraycopy(gp.rows_real[j], 0, gp.f2_trace, 0, Math.min(q.SI, gp.f2_trace.length));
		if (gp.f1_from_scan)
			for (int k = 0; k < Math.min(gp.f1_trace.length, gp.rows_real.length); k++)
				gp.f1_trace[k] = gp.rows_real[k][i];
		update_spect = true;
		canvas.redraw();
	}
}
