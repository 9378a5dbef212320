package bravarex;

import java.util.Arrays;

import org.eclipse.swt.graphics.RGB;

/** Helpers of the processed 2D matrix gp.rows_real: maxima, noise, contour levels and colours. */
public class Util_2D {
	/** Multiplies the lowest contour level by factor and respaces the levels up to the highest. */
	public static void rescale_floor_2D(double factor, global_par gp) {
		set_levels(gp, gp.pos_level[0].value * factor, gp.pos_level[15].value);
	}

	/** Multiplies the highest contour level by factor and respaces the levels down to the lowest. */
	public static void rescale_ceiling_2D(double factor, global_par gp) {
		set_levels(gp, gp.pos_level[0].value, gp.pos_level[15].value * factor);
	}

	/** Copies row `row` of the matrix into data_array/i_data_array for the 1D view of 2D data. */
	public static void load_display_2D_direct(int row, global_par gp, data_par p, data_par q) {
		if (gp.data_array == null || gp.data_array.length != q.SI)
			Util.alloc_proc(gp, q.SI);
		for (int i = 0; i < q.SI; i++) {
			gp.data_array[i] = gp.rows_real[row][i];
			gp.i_data_array[i] = gp.rows_imag == null ? 0.0 : gp.rows_imag[row][i];
		}
	}

	/** Maximum and noise of the matrix; the 1D scale puts the maximum at 80% of the height. */
	public static void calc_scale_factors_2D(global_par gp, data_par q, data_par q_ind) {
		gp.data_max_2D = max_2D(gp.rows_real, q.SI, q_ind.SI);
		gp.data_noise = noise_2D(gp, q, q_ind);
		gp.data_max = gp.data_max_2D;
		gp.expt_scale = gp.dysize * 0.8 / gp.data_max_2D;
	}

	/**
	 * 16 positive and 16 negative levels from four times the noise (at least 1% of the maximum)
	 * up to the maximum.
	 */
	public static void calc_default_levels_2D(global_par gp) {
		double floor = Math.max(4.0 * gp.data_noise, gp.data_max_2D / 100.0);
		if (floor >= gp.data_max_2D)
			floor = gp.data_max_2D / 100.0;
		set_levels(gp, floor, gp.data_max_2D);
	}

	/** Level k runs from floor (k = 0) to ceiling (k = 15), geometric for LOG, even for LINEAR. */
	static void set_levels(global_par gp, double floor, double ceiling) {
		for (int k = 0; k < 16; k++) {
			double v = gp.level_spacing_increment == SW_main.level_spacing.LOG
					? floor * Math.pow(ceiling / floor, k / 15.0) : floor + k * (ceiling - floor) / 15.0;
			gp.pos_level[k].value = v;
			gp.neg_level[k].value = -v;
		}
	}

	/** Positive levels blue to red through magenta, negative levels green to yellow. */
	public static void calc_default_colours(global_par gp) {
		for (int k = 0; k < 16; k++) {
			set_colour(gp.pos_level[k], (240 + 120 * k / 15f) % 360);
			set_colour(gp.neg_level[k], 120 - 60 * k / 15f);
		}
	}

	/** Positive only: the whole rainbow, blue for the lowest level to red for the highest. */
	public static void calc_pos_only_colors(global_par gp) {
		for (int k = 0; k < 16; k++)
			set_colour(gp.pos_level[k], 240 - 240 * k / 15f);
	}

	static void set_colour(Level l, float hue) {
		RGB c = new RGB(hue, 1f, 0.9f);
		l.red = c.red;
		l.green = c.green;
		l.blue = c.blue;
	}

	/** Largest absolute value of the first ny rows and nx columns. */
	public static double max_2D(double[][] rows, int nx, int ny) {
		double max = 0.0;
		for (int j = 0; j < Math.min(ny, rows.length); j++)
			for (int i = 0; i < nx; i++)
				max = Math.max(max, Math.abs(rows[j][i]));
		return max;
	}

	/** The median over the rows of the noise at both ends of each row (Util.noise). */
	public static double noise_2D(global_par gp, data_par q, data_par q_ind) {
		int ny = Math.min(q_ind.SI, gp.rows_real.length);
		double[] n = new double[ny];
		for (int j = 0; j < ny; j++)
			n[j] = Util.noise(gp.rows_real[j], q.SI, q.aq_mode);
		Arrays.sort(n);
		return n[ny / 2];
	}

	/** Makes an empty real matrix of nrows x ncols (a plane of 3D data); no imaginary parts. */
	public static void alloc_rows(int nrows, int ncols, global_par gp, data_par q, data_par q_ind) {
		gp.rows_real = new double[nrows][ncols];
		gp.rows_imag = null;
		gp.irows_real = null;
		gp.irows_imag = null;
	}

	/** The value of largest magnitude within +-box points of row j, column i. */
	public static double find_peak(double[][] rows, int j, int i, int box, data_par q, data_par q_ind) {
		double v = rows[j][i];
		for (int jj = Math.max(0, j - box); jj <= Math.min(Math.min(q_ind.SI, rows.length) - 1, j + box); jj++)
			for (int ii = Math.max(0, i - box); ii <= Math.min(q.SI - 1, i + box); ii++)
				if (Math.abs(rows[jj][ii]) > Math.abs(v))
					v = rows[jj][ii];
		return v;
	}
}
