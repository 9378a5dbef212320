package bravarex;

import java.util.Arrays;

import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.Display;

/**
 * The 2D view: contours or image of gp.rows_real, axes, extracted slices, F1/F2 traces, 2D peaks
 * with their correlations, and the cursors. F2 (columns, q) runs from gp.freq1 at the left to
 * gp.freq2; F1 (rows, q_ind) from gp.freq1_indirect at the bottom up to gp.freq2_indirect. The
 * rotated layout swaps them: F1 across from the left, F2 up from the bottom.
 */
public class GraphUtil2D {
	// pixel x = x_origin + x_per_column * column + x_per_row * row, y likewise; column i is at q.offset - i * q.hzperpt Hz
	static double x_origin, x_per_column, x_per_row, y_origin, y_per_column, y_per_row, offset_f2, hzperpt_f2, offset_f1, hzperpt_f1;
	static int n_columns, n_rows, first_column, last_column, first_row, last_row;
	// the plot area of the screen view, drawn again when gp.new_2D_view is set or data, region, levels or background change
	private static Image cache;
	private static Object[] cacheKey;
	private static final Color[] corrColour = { new Color(0, 0, 255), new Color(0, 160, 0), new Color(255, 0, 0),
			new Color(255, 0, 255) };

	public static void draw_2D_view(GC g, global_par gp, data_par q, data_par q_ind, boolean rotate) {
		set_scale(gp, q, q_ind, rotate);
		g.setBackground(gp.back_colour);
		g.fillRectangle(0, 0, gp.dxsize, gp.dysize);
		if (gp.rows_real != null && gp.xsize_2D > 1 && gp.ysize_2D > 1) {
			Object[] key = { gp, gp.rows_real, gp.back_colour, gp.xsize_2D, gp.ysize_2D, gp.freq1, gp.freq2, gp.freq1_indirect,
					gp.freq2_indirect, rotate, gp.pos_level[0].value, gp.pos_level[15].value };
			if (!(g.getDevice() instanceof Display))
				draw_plot(g, gp);
			else {
				if (gp.new_2D_view || cache == null || !Arrays.equals(key, cacheKey)) {
					if (cache != null)
						cache.dispose();
					cache = new Image(g.getDevice(), gp.xsize_2D, gp.ysize_2D);
					GC c = new GC(cache);
					Transform t = new Transform(c.getDevice());
					t.translate(-gp.left_2D, -gp.top_2D);
					c.setTransform(t);
					draw_plot(c, gp);
					t.dispose();
					c.dispose();
					cacheKey = key;
					gp.new_2D_view = false;
				}
				g.drawImage(cache, gp.left_2D, gp.top_2D);
			}
		}
		g.setForeground(gp.axis_colour);
		g.drawRectangle(gp.left_2D, gp.top_2D, gp.xsize_2D - 1, gp.ysize_2D - 1);
		boolean f3 = q.data_mode == SW_main.modes.MODE_3D;
		String n2 = f3 ? "F3" : "F2", n1 = f3 && gp.mode_3D == SW_main.modes_3D.XY ? "F2" : "F1";
		axis(g, gp, !rotate, gp.freq1, gp.freq2, q.SF, gp.axis_unit, n2);
		axis(g, gp, rotate, gp.freq1_indirect, gp.freq2_indirect, q_ind.SF, gp.axis_unit_indirect, n1);
		if (gp.rows_real == null)
			return;
		Rectangle clip = g.getClipping();
		g.setClipping(gp.left_2D, gp.top_2D, gp.xsize_2D, gp.ysize_2D);
		draw_slices(g, gp);
		draw_traces(g, gp);
		draw_peaks(g, gp, q, q_ind);
		g.setForeground(gp.cursor_colour);
		if (gp.cursor_flag == 1) {
			line(g, fi(gp.new_freq1), first_row, fi(gp.new_freq1), last_row);
			line(g, first_column, fj(gp.new_freq1_indirect), last_column, fj(gp.new_freq1_indirect));
		} else if (gp.cursor_flag == 2) {
			double a = fi(gp.new_freq1), b = fi(gp.new_freq2), c = fj(gp.new_freq1_indirect), d = fj(gp.new_freq2_indirect);
			g.drawPolygon(new int[] { pixel_x(a, c), pixel_y(a, c), pixel_x(b, c), pixel_y(b, c), pixel_x(b, d), pixel_y(b, d), pixel_x(a, d), pixel_y(a, d) });
		}
		g.setClipping(clip);
	}

	/** Plot size, Hz per pixel and the index-to-pixel coefficients of this drawing. */
	static void set_scale(global_par gp, data_par q, data_par q_ind, boolean rotate) {
		gp.xsize_2D = gp.dxsize - gp.left_2D - gp.right_2D;
		gp.ysize_2D = gp.dysize - gp.top_2D - gp.bottom_2D;
		Util.check_order(gp);
		if (rotate) {
			gp.hzperpix = (gp.freq1 - gp.freq2) / (gp.ysize_2D - 1.0);
			gp.hzperpix_f1 = (gp.freq1_indirect - gp.freq2_indirect) / (gp.xsize_2D - 1.0);
		} else
			Util.hscale(gp);
		offset_f2 = q.offset;
		hzperpt_f2 = q.hzperpt;
		offset_f1 = q_ind.offset;
		hzperpt_f1 = q_ind.hzperpt;
		int bottom = gp.dysize - gp.bottom_2D;
		if (!rotate) {
			x_origin = gp.left_2D + (gp.freq1 - offset_f2) / gp.hzperpix;
			x_per_column = hzperpt_f2 / gp.hzperpix;
			x_per_row = 0;
			y_origin = bottom - (gp.freq1_indirect - offset_f1) / gp.hzperpix_f1;
			y_per_column = 0;
			y_per_row = -hzperpt_f1 / gp.hzperpix_f1;
		} else {
			x_origin = gp.left_2D + (gp.freq1_indirect - offset_f1) / gp.hzperpix_f1;
			x_per_column = 0;
			x_per_row = hzperpt_f1 / gp.hzperpix_f1;
			y_origin = bottom - (gp.freq1 - offset_f2) / gp.hzperpix;
			y_per_column = -hzperpt_f2 / gp.hzperpix;
			y_per_row = 0;
		}
		if (gp.rows_real == null)
			return;
		n_columns = Math.min(q.SI, gp.rows_real[0].length);
		n_rows = Math.min(q_ind.SI, gp.rows_real.length);
		first_column = Math.max(0, (int) Math.floor(fi(gp.freq1)) - 1);
		last_column = Math.min(n_columns - 1, (int) Math.ceil(fi(gp.freq2)) + 1);
		first_row = Math.max(0, (int) Math.floor(fj(gp.freq1_indirect)) - 1);
		last_row = Math.min(n_rows - 1, (int) Math.ceil(fj(gp.freq2_indirect)) + 1);
	}

	/** {F2, F1} in Hz at pixel (x, y) of the last drawn view of gp; null outside the plot. */
	public static double[] pix_to_freq(global_par gp, int x, int y) {
		int b = gp.dysize - gp.bottom_2D;
		if (x < gp.left_2D || x >= gp.dxsize - gp.right_2D || y < gp.top_2D || y >= b)
			return null;
		if (gp.rotate_2D)
			return new double[] { gp.freq1 - (b - y) * gp.hzperpix, gp.freq1_indirect - (x - gp.left_2D) * gp.hzperpix_f1 };
		return new double[] { gp.freq1 - (x - gp.left_2D) * gp.hzperpix, gp.freq1_indirect - (b - y) * gp.hzperpix_f1 };
	}

	/** True when the trace point at frequency f lies within 5 pixels of dist pixels from its baseline. */
	static boolean on_trace(double[] t, double offset, double hzpt, int n, double f, double scale, double dist) {
		int k = (int) Math.round((offset - f) / hzpt);
		return t != null && k >= 0 && k < n && Math.abs(t[k] * scale - dist) < 5;
	}

	static double fi(double f2) { return (offset_f2 - f2) / hzperpt_f2; }

	static double fj(double f1) { return (offset_f1 - f1) / hzperpt_f1; }

	static int pixel_x(double i, double j) { return (int) Math.round(x_origin + x_per_column * i + x_per_row * j); }

	static int pixel_y(double i, double j) { return (int) Math.round(y_origin + y_per_column * i + y_per_row * j); }

	static void line(GC g, double ia, double ja, double ib, double jb) {
		g.drawLine(pixel_x(ia, ja), pixel_y(ia, ja), pixel_x(ib, jb), pixel_y(ib, jb));
	}

	/** Contours or image in the plot area. */
	static void draw_plot(GC c, global_par gp) {
		Rectangle clip = c.getClipping();
		c.setClipping(gp.left_2D, gp.top_2D, gp.xsize_2D, gp.ysize_2D);
		c.setBackground(gp.back_colour);
		c.fillRectangle(gp.left_2D, gp.top_2D, gp.xsize_2D, gp.ysize_2D);
		if (gp.display_2D == SW_main.display_modes.IMAGE)
			draw_image(c, gp);
		else
			for (int k = 0; k < 16; k++) {
				contour(c, gp, gp.pos_level[k]);
				if (!gp.pos_only)
					contour(c, gp, gp.neg_level[k]);
			}
		c.setClipping(clip);
	}

	/** One contour level over every cell (every second point for contour_spacing 2). */
	static void contour(GC c, global_par gp, Level l) {
		double L = l.value;
		double[][] d = gp.rows_real;
		int s = gp.contour_spacing;
		double[] v = new double[4], ci = new double[4], cj = new double[4];
		int[] px = new int[4], py = new int[4];
		c.setForeground(new Color(l.red, l.green, l.blue));
		for (int j = first_row; j + s <= last_row; j += s)
			for (int i = first_column; i + s <= last_column; i += s) {
				v[0] = d[j][i];
				v[1] = d[j][i + s];
				v[2] = d[j + s][i + s];
				v[3] = d[j + s][i];
				if ((v[0] > L) == (v[1] > L) && (v[1] > L) == (v[2] > L) && (v[2] > L) == (v[3] > L))
					continue;
				ci[0] = ci[3] = i;
				ci[1] = ci[2] = i + s;
				cj[0] = cj[1] = j;
				cj[2] = cj[3] = j + s;
				// the crossings on the four cell edges, joined in pairs
				int n = 0;
				for (int k = 0; k < 4; k++) {
					int m = (k + 1) & 3;
					if ((v[k] > L) != (v[m] > L)) {
						double t = (L - v[k]) / (v[m] - v[k]);
						double a = ci[k] + t * (ci[m] - ci[k]), b = cj[k] + t * (cj[m] - cj[k]);
						px[n] = pixel_x(a, b);
						py[n++] = pixel_y(a, b);
					}
				}
				c.drawLine(px[0], py[0], px[1], py[1]);
				if (n == 4)
					c.drawLine(px[2], py[2], px[3], py[3]);
			}
	}

	/** Each pixel in the colour of the highest level its point reaches. */
	static void draw_image(GC c, global_par gp) {
		ImageData id = new ImageData(gp.xsize_2D, gp.ysize_2D, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		RGB back = gp.back_colour.getRGB();
		for (int y = 0; y < gp.ysize_2D; y++)
			for (int x = 0; x < gp.xsize_2D; x++) {
				double X = gp.left_2D + x, Y = gp.top_2D + y;
				int i = (int) Math.round(x_per_column != 0 ? (X - x_origin) / x_per_column : (Y - y_origin) / y_per_column);
				int j = (int) Math.round(y_per_row != 0 ? (Y - y_origin) / y_per_row : (X - x_origin) / x_per_row);
				Level l = null;
				if (i >= 0 && i < n_columns && j >= 0 && j < n_rows) {
					double v = gp.rows_real[j][i];
					for (int k = 0; k < 16; k++) {
						if (v >= gp.pos_level[k].value)
							l = gp.pos_level[k];
						else if (!gp.pos_only && v <= gp.neg_level[k].value)
							l = gp.neg_level[k];
					}
				}
				id.setPixel(x, y, l == null ? back.red << 16 | back.green << 8 | back.blue : l.red << 16 | l.green << 8 | l.blue);
			}
		Image img = new Image(c.getDevice(), id);
		c.drawImage(img, gp.left_2D, gp.top_2D);
		img.dispose();
	}

	/** Ticks and labels from hi (Hz, left or bottom) to lo, in ppm of sf or Hz, along the bottom or left side. */
	static void axis(GC c, global_par gp, boolean horizontal, double hi, double lo, double sf, SW_main.units unit,
			String name) {
		double f = unit == SW_main.units.PPM ? 1.0 / sf : 1.0;
		hi *= f;
		lo *= f;
		double raw = (hi - lo) / 8, mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = raw / mag < 2 ? 2 * mag : raw / mag < 5 ? 5 * mag : 10 * mag;
		int dec = Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9));
		int bottom = gp.dysize - gp.bottom_2D;
		for (double t = Math.ceil(lo / step) * step; t <= hi; t += step) {
			double frac = (hi - t) / (hi - lo);
			String s = String.format("%." + dec + "f", t);
			Point e = c.textExtent(s);
			if (horizontal) {
				int x = gp.left_2D + (int) Math.round(frac * (gp.xsize_2D - 1));
				c.drawLine(x, bottom, x, bottom + 5);
				c.drawText(s, x - e.x / 2, bottom + 7, true);
			} else {
				int y = bottom - (int) Math.round(frac * (gp.ysize_2D - 1));
				c.drawLine(gp.left_2D - 5, y, gp.left_2D, y);
				c.drawText(s, gp.left_2D - 7 - e.x, y - e.y / 2, true);
			}
		}
		String s = name + (unit == SW_main.units.PPM ? " (ppm)" : " (Hz)");
		if (horizontal)
			c.drawText(s, gp.left_2D + gp.xsize_2D / 2 - c.textExtent(s).x / 2, bottom + 25, true);
		else
			c.drawText(s, 2, gp.top_2D - c.textExtent(s).y - 2, true);
	}

	/** Extracted rows (ROWS mode) or columns (COLUMNS mode), the active one in the cursor colour. */
	static void draw_slices(GC g, global_par gp) {
		if (gp.row_col == SW_main.trace_modes.LABEL)
			return;
		boolean rows = gp.row_col == SW_main.trace_modes.ROWS;
		for (int k = 0; k < gp.nslices; k++) {
			g.setForeground(k == gp.active_slice ? gp.cursor_colour : gp.spect_colour);
			int s = gp.slice_no[k];
			double[] v = rows ? gp.rows_real[s] : new double[n_rows];
			for (int j = 0; j < n_rows && !rows; j++)
				v[j] = gp.rows_real[j][s];
			polyline(g, gp, v, rows ? n_columns : n_rows, 0, 1, s, 0.2 * Math.min(gp.xsize_2D, gp.ysize_2D) * gp.row_scale[k] / gp.data_max_2D, rows);
		}
	}

	/** The F2 trace up from the bottom edge of the F2 axis, the F1 trace in from the F1 axis. */
	static void draw_traces(GC g, global_par gp) {
		g.setForeground(gp.spect_colour);
		if (gp.f2_trace_on && gp.f2_trace != null)
			polyline(g, gp, gp.f2_trace, gp.size_f2_trace, fi(gp.offset_f2_trace), gp.hzperpt_f2_trace / hzperpt_f2,
					fj(gp.freq1_indirect), gp.f2_trace_scale, true);
		if (gp.f1_trace_on && gp.f1_trace != null)
			polyline(g, gp, gp.f1_trace, gp.size_f1_trace, fj(gp.offset_f1_trace), gp.hzperpt_f1_trace / hzperpt_f1, fi(gp.freq1),
					gp.f1_trace_scale, false);
	}

	/**
	 * Values v[k] at the index pos0 + k * step along F2 (alongF2) or F1, each v * scale pixels from
	 * the index base across; only the points in view.
	 */
	static void polyline(GC g, global_par gp, double[] v, int n, double pos0, double step, double base, double scale,
			boolean alongF2) {
		double lo = (alongF2 ? first_column : first_row) - 1, hi = (alongF2 ? last_column : last_row) + 1, per = alongF2 ? gp.hzperpix_f1 / hzperpt_f1 : gp.hzperpix / hzperpt_f2;
		int[] pts = new int[2 * n];
		int m = 0;
		for (int k = 0; k < n; k++) {
			double a = pos0 + k * step, b = base + v[k] * scale * per;
			if (a < lo || a > hi)
				continue;
			pts[m++] = alongF2 ? pixel_x(a, b) : pixel_x(b, a);
			pts[m++] = alongF2 ? pixel_y(a, b) : pixel_y(b, a);
		}
		g.drawPolyline(Arrays.copyOf(pts, m));
	}

	/** 2D peaks as crosses with labels; shown correlations as a line to a circle at the partner (ppm). */
	static void draw_peaks(GC g, global_par gp, data_par q, data_par q_ind) {
		boolean[] show = { gp.showCOSYcorr, gp.showTOCSYcorr, gp.showNOESYcorr, gp.showHMBCcorr };
		for (int k = 0; k < gp.n_peaks; k++) {
			PeakInfo pk = gp.peaks[k];
			if (pk == null)
				continue;
			int x = pixel_x(fi(pk.freq), fj(pk.freq_f1)), y = pixel_y(fi(pk.freq), fj(pk.freq_f1));
			double[][] f2 = { pk.cosy, pk.tocsy, pk.noesy, pk.hmbc }, f1 = { pk.cosy_f1, pk.tocsy_f1, pk.noesy_f1, pk.hmbc_f1 };
			int[] n = { pk.n_cosy, pk.n_tocsy, pk.n_noesy, pk.n_hmbc };
			for (int t = 0; t < 4; t++) {
				if (!show[t])
					continue;
				g.setForeground(corrColour[t]);
				for (int m = 0; m < n[t]; m++) {
					double a = fi(f2[t][m] * q.SF), b = f1[t][m] == 0 ? fj(pk.freq_f1) : fj(f1[t][m] * q_ind.SF);
					g.drawLine(x, y, pixel_x(a, b), pixel_y(a, b));
					g.drawOval(pixel_x(a, b) - 3, pixel_y(a, b) - 3, 6, 6);
				}
			}
			g.setForeground(gp.axis_colour);
			g.drawLine(x - 4, y, x + 4, y);
			g.drawLine(x, y - 4, x, y + 4);
			g.drawText(pk.label, x + 5, y + 2, true);
		}
	}
}
