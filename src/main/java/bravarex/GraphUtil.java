package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import simulation.*;

/**
 * Draws the 1D and FID views into any GC (canvas image, child window, image file, printer). Only
 * the arguments are used, so a cloned gp draws its own view. Frequency falls from left to right;
 * the spectrum baseline sits just above the x axis at the bottom of the view.
 */
public class GraphUtil extends SW_main {
	/** Baseline (pixels) of the spectrum in the last drawing of the main window's view. */
	static int y0;

	public static void draw_1D_view(GC gc, global_par gp, SimPar sp, data_par q, data_par q_ind) {
		// a size of -1 (none stored in the preferences) keeps the default font
		Font font = gp.displayFontSize > 0 ? new Font(gc.getDevice(), gc.getFont().getFontData()[0].getName(), gp.displayFontSize, SWT.NORMAL) : null;
		if (font != null)
			gc.setFont(font);
		int fh = gc.getFontMetrics().getHeight();
		int yAxis = gp.dysize - 2 * fh - 8;
		int yb = yAxis - 8 - gp.expt_y_offset;
		gc.setBackground(gp.back_colour);
		gc.fillRectangle(0, 0, gp.dxsize, gp.dysize);
		if (gp.display_mode == modes.MODE_FID)
			drawFID(gc, gp, q, yAxis);
		else
			drawSpectrum(gc, gp, sp, q, q_ind, yAxis, yb, fh);
		if (gp == SW_main.gp)
			y0 = yb;
		if (gp.show_title && gp.plot_title != null && !gp.plot_title.isEmpty()) {
			gc.setForeground(gp.axis_colour);
			gc.drawText(gp.plot_title, 5, 2, true);
		}
		if (font != null) {
			gc.setFont(null);
			font.dispose();
		}
	}

	static void drawSpectrum(GC gc, global_par gp, SimPar sp, data_par q, data_par q_ind, int yAxis, int yb, int fh) {
		Util.check_order(gp);
		Util.hscale(gp);
		int w = gp.dxsize;
		double a0 = (q.offset - gp.freq1) / q.hzperpt, da = gp.hzperpix / q.hzperpt;

		// stacked traces, the farthest first so whitewash hides what lies behind each one
		int tw = gp.stack_x_size_auto ? w - gp.stack_x_offset * gp.n_traces : gp.stack_x_size;
		for (int i = gp.n_traces - 1; i >= 0; i--) {
			Trace t = gp.stack_trace[i];
			int j = gp.show_spectrum && gp.stack_y_offset != 0 ? i + 1 : i;
			double tda = (gp.freq1 - gp.freq2) / (tw - 1) / t.hzperpt;
			int ty = yb - gp.stack_y_offset * j, tx = gp.stack_x_offset * j;
			gc.setForeground(t.colour);
			plot(gc, gp, t.data, 1, 0, t.data.length, (q.offset - gp.freq1) / t.hzperpt, tda, tx, tw, ty, t.yscale, gp.stack_whitewash);
			if (gp.stack_label_type == 1)
				gc.drawText(Integer.toString(i + 1), tx + 2, ty - fh, true);
		}

		if (gp.show_spectrum && gp.data_array != null) {
			double[] d = gp.data_array;
			if (gp.phase_mode && gp.i_data_array != null) {
				// preview: a copy phased by the values being set
				d = d.clone();
				Fft.do_phase(d, gp.i_data_array.clone(), q.SI, gp.ph0, gp.ph1);
			}
			gc.setForeground(gp.spect_colour);
			plot(gc, gp, d, 1, 0, d.length, a0, da, 0, w, yb, gp.expt_scale, false);
		}
		if (gp.show_simulated && gp.calc_array != null) {
			gc.setForeground(gp.sim_colour);
			plot(gc, gp, gp.calc_array, 1, 0, gp.calc_array.length, a0, da, 0, w, yb, gp.calc_scale, false);
		}
		if (gp.show_integrals && gp.data_array != null)
			drawIntegrals(gc, gp, q, yb, fh);
		if (gp.data_array != null || gp.n_peaks > 0)
			drawPeaks(gc, gp, q, yb);

		// calculated transitions in a band at the top, each joined to its assigned line
		if (gp.match_on) {
			int yt = 2 * fh + 4;
			for (int i = 0; i < sp.n_trans; i++) {
				CalcPeakInfo c = gp.calc_peaks[i];
				int xc = xOf(gp, c.calc_freq);
				if (xc < 0 || xc > w)
					continue;
				gc.setLineWidth(i == gp.trans_index ? 3 : 1);
				gc.setForeground(i == gp.trans_index ? gp.colour_red : gp.sim_colour);
				gc.drawLine(xc, yt, xc, yt + 12);
				if (c.obs_freq != 0.0) {
					int xo = xOf(gp, c.obs_freq);
					gc.setForeground(gp.spect_colour);
					gc.drawLine(xc, yt + 12, xo, yt + 24);
					gc.drawLine(xo, yt + 24, xo, yt + 32);
				}
			}
			gc.setLineWidth(1);
		}

		gc.setForeground(gp.colour_red);
		for (int i = 0; i < gp.n_bl_pts; i++) {
			int x = xOf(gp, gp.bl_pts[i]);
			int y = gp.data_array == null ? yb : y(yb, gp.data_array[Util.freq_to_index(gp.bl_pts[i], q)], gp.expt_scale);
			gc.drawRectangle(x - 3, y - 3, 6, 6);
		}
		if (gp.adjust_mi) {
			int y = y(yb, gp.pp_thresh * gp.data_max, gp.expt_scale);
			gc.setLineStyle(SWT.LINE_DASH);
			gc.drawLine(0, y, w, y);
			gc.setLineStyle(SWT.LINE_SOLID);
		}
		if (gp.phase_mode) {
			int x = xOf(gp, q.offset - gp.pivot * q.hzperpt);
			gc.drawLine(x, 0, x, yAxis);
		}

		gc.setForeground(gp.axis_colour);
		if (gp.show_zero_line)
			gc.drawLine(0, yb, w, yb);
		if (gp.show_yaxis) {
			// relative intensity: 1 is data_max
			double s = gp.expt_scale * gp.data_max;
			int x = gc.textExtent("0.000").x + 8;
			gc.drawLine(x, 0, x, yAxis);
			double step = niceStep(yAxis / s / 8);
			for (long k = (long) Math.ceil((yb - yAxis) / s / step); k * step <= yb / s; k++) {
				int y = y(yb, k * step, s);
				gc.drawLine(x - 4, y, x, y);
				String l = format(k * step, step);
				gc.drawText(l, x - 6 - gc.textExtent(l).x, y - fh / 2, true);
			}
		}
		// An F1 trace in a child window is shown between the indirect limits.
		data_par qa = q.data_mode != modes.MODE_1D && gp.freq1 == gp.freq1_indirect && gp.freq2 == gp.freq2_indirect ? q_ind : q;
		boolean hz = gp.axis_unit == units.HZ;
		xAxis(gc, gp, hz ? gp.freq1 : gp.freq1 / qa.SF, hz ? gp.freq2 : gp.freq2 / qa.SF, hz ? "Hz" : "ppm", yAxis);

		gc.setForeground(gp.cursor_colour);
		if (gp.cursor_flag >= 1)
			gc.drawLine(xOf(gp, gp.new_freq1), 0, xOf(gp, gp.new_freq1), yAxis);
		if (gp.cursor_flag == 2)
			gc.drawLine(xOf(gp, gp.new_freq2), 0, xOf(gp, gp.new_freq2), yAxis);
	}

	/** Integral curves (bias and slope subtracted per point) and their values; the largest spans 40% of the height times integ_scale. */
	static void drawIntegrals(GC gc, global_par gp, data_par q, int yb, int fh) {
		double[][] c = new double[gp.n_integrals][];
		int[] first = new int[gp.n_integrals];
		double max = 0;
		for (int k = 0; k < gp.n_integrals; k++) {
			IntegInfo in = gp.integrals[k];
			if (in.start <= -1.0e40)
				continue;
			int i1 = Util.freq_to_index(Math.max(in.start, in.end), q), i2 = Util.freq_to_index(Math.min(in.start, in.end), q);
			c[k] = new double[i2 - i1 + 1];
			first[k] = i1;
			double sum = 0;
			for (int m = i1; m <= i2; m++) {
				sum += gp.data_array[m] - in.bias - in.slope * (m - i1);
				c[k][m - i1] = sum;
				max = Math.max(max, Math.abs(sum));
			}
			in.value = sum;
			in.scaled = IntegrateHandler.scaled(sum);
		}
		double s = 0.4 * yb * gp.integ_scale / max;
		for (int k = 0; k < gp.n_integrals; k++) {
			if (c[k] == null)
				continue;
			int[] pts = new int[2 * c[k].length];
			int n = 0, top = yb;
			for (int m = 0; m < c[k].length; m++) {
				int x = xOf(gp, q.offset - (first[k] + m) * q.hzperpt), y = y(yb, c[k][m], s);
				if (n > 0 && pts[n - 2] == x)
					n -= 2;
				pts[n++] = x;
				pts[n++] = y;
				top = Math.min(top, y);
			}
			gc.setForeground(k == gp.current_integral ? gp.colour_red : gp.integ_colour);
			gc.drawPolyline(java.util.Arrays.copyOf(pts, n));
			IntegInfo in = gp.integrals[k];
			String l = gp.integ_calibrated ? String.format("%.2f", in.value / gp.integ_cal) : String.format("%.0f", in.value / 1000.0);
			gc.drawText(l, (pts[0] + pts[n - 2]) / 2 - gc.textExtent(l).x / 2, top - fh - 2, true);
		}
	}

	/** Each picked peak: a tick above it (a negative one mirrored above the zero line) and its shift (Hz or ppm) and label written upwards. */
	static void drawPeaks(GC gc, global_par gp, data_par q, int yb) {
		Transform old = new Transform(gc.getDevice()), t = new Transform(gc.getDevice());
		gc.getTransform(old);
		gc.setForeground(gp.axis_colour);
		int fh = gc.getFontMetrics().getHeight();
		for (int i = 0; i < gp.n_peaks; i++) {
			PeakInfo pk = gp.peaks[i];
			if (pk.freq > gp.freq1 || pk.freq < gp.freq2)
				continue;
			int x = xOf(gp, pk.freq);
			double v = gp.data_array != null ? gp.data_array[Util.freq_to_index(pk.freq, q)] : pk.intensity;
			String l = String.format("%." + gp.peak_decimals + "f", gp.peak_unit == units.HZ ? pk.freq : pk.freq / q.SF);
			if (pk.label != null && !pk.label.isEmpty())
				l += " " + pk.label;
			int yp = y(yb, Math.abs(v), gp.expt_scale) - 3, bottom = Math.max(gc.textExtent(l).x + 4, yp - 12);
			gc.drawLine(x, yp, x, bottom + 2);
			gc.getTransform(t);
			t.translate(x - fh / 2, bottom);
			t.rotate(-90);
			gc.setTransform(t);
			gc.drawText(l, 0, 0, true);
			gc.setTransform(old);
		}
		t.dispose();
		old.dispose();
	}

	/** The FID (or the current row of 2D data, or VNMR block) from t1 to t2: real and imaginary parts about the middle. */
	static void drawFID(GC gc, global_par gp, data_par q, int yAxis) {
		double[] f = gp.ser == null ? gp.fid : q.data_mode != modes.MODE_1D ? gp.ser[gp.block_2D]
				: gp.vblock >= 1 && gp.vblock <= gp.ser.length ? gp.ser[gp.vblock - 1] : gp.fid;
		int w = gp.dxsize, ym = yAxis / 2;
		double tpp = (gp.t2 - gp.t1) / (w - 1);
		if (f != null) {
			int n = Math.min(q.TD, f.length) / 2;
			// fid_scale takes raw_max to 80% of the height, so each side of the middle gets half
			gc.setForeground(gp.sim_colour);
			plot(gc, gp, f, 2, 1, n, gp.t1 / q.dwell, tpp / q.dwell, 0, w, ym, gp.fid_scale / 2, false);
			gc.setForeground(gp.spect_colour);
			plot(gc, gp, f, 2, 0, n, gp.t1 / q.dwell, tpp / q.dwell, 0, w, ym, gp.fid_scale / 2, false);
		}
		gc.setForeground(gp.axis_colour);
		xAxis(gc, gp, gp.t1, gp.t2, "s", yAxis);
		gc.setForeground(gp.cursor_colour);
		for (int k = 1; k <= gp.cursor_flag; k++) {
			int x = (int) Math.round(((k == 1 ? gp.new_t1 : gp.new_t2) - gp.t1) / tpp);
			gc.drawLine(x, 0, x, yAxis);
		}
	}

	/**
	 * Draws n values d[first + stride*i] as a polyline across width pixels from x0, point i at
	 * pixel (i - a0)/da; where a pixel spans several points their extremes are drawn. With wash
	 * the area down to the baseline yb is filled with the background first.
	 */
	static void plot(GC gc, global_par gp, double[] d, int stride, int first, int n, double a0, double da, int x0, int width, int yb,
			double s, boolean wash) {
		int[] pts = new int[6 * width];
		int m = 0;
		for (int x = 0; x <= width; x++) {
			double a = a0 + x * da;
			if (x == width || a < 0 || a > n - 1) {
				if (m >= 4) {
					if (wash) {
						int[] poly = java.util.Arrays.copyOf(pts, m + 4);
						poly[m] = pts[m - 2];
						poly[m + 1] = poly[m + 3] = yb;
						poly[m + 2] = pts[0];
						gc.fillPolygon(poly);
					}
					gc.drawPolyline(java.util.Arrays.copyOf(pts, m));
				}
				m = 0;
				continue;
			}
			int i = (int) a;
			double v = d[first + stride * i];
			if (i + 1 < n)
				v += (a - i) * (d[first + stride * (i + 1)] - v);
			double lo = v, hi = v;
			for (int k = i + 1; k < a + da && k < n; k++) {
				lo = Math.min(lo, d[first + stride * k]);
				hi = Math.max(hi, d[first + stride * k]);
			}
			pts[m++] = x0 + x;
			pts[m++] = y(yb, v, s);
			if (hi > lo) {
				pts[m++] = x0 + x;
				pts[m++] = y(yb, lo, s);
				pts[m++] = x0 + x;
				pts[m++] = y(yb, hi, s);
			}
		}
	}

	/** x axis: a line at yAxis, ticks and labels from vLeft at the left edge to vRight at the right. */
	static void xAxis(GC gc, global_par gp, double vLeft, double vRight, String unit, int yAxis) {
		int w = gp.dxsize, fh = gc.getFontMetrics().getHeight();
		gc.drawLine(0, yAxis, w, yAxis);
		gc.drawText(unit, w - gc.textExtent(unit).x - 4, yAxis + 6 + fh, true);
		double lo = Math.min(vLeft, vRight), hi = Math.max(vLeft, vRight);
		// equal limits give no scale
		if (!(hi > lo))
			return;
		double step = niceStep((hi - lo) * 2 * gc.textExtent("-000.000").x / w);
		for (long k = (long) Math.ceil(lo / step); k * step <= hi; k++) {
			int x = (int) Math.round((k * step - vLeft) / (vRight - vLeft) * (w - 1));
			gc.drawLine(x, yAxis, x, yAxis + 5);
			String l = format(k * step, step);
			gc.drawText(l, x - gc.textExtent(l).x / 2, yAxis + 6, true);
		}
	}

	/** 1, 2 or 5 times a power of ten, at least raw. */
	static double niceStep(double raw) {
		double m = Math.pow(10, Math.floor(Math.log10(raw))), r = raw / m;
		return (r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10) * m;
	}

	static String format(double v, double step) {
		return String.format("%." + Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9)) + "f", v);
	}

	static int xOf(global_par gp, double freq) {
		return (int) Math.round((gp.freq1 - freq) / gp.hzperpix);
	}

	/** Pixel row of value v at scale s above baseline yb, kept within what a GC can draw. */
	static int y(int yb, double v, double s) {
		return (int) Math.max(-30000, Math.min(30000, yb - v * s));
	}
}
