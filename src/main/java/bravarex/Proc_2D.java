package bravarex;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * 2D processing. After the rows (F2) gp.rows_real/rows_imag hold one spectrum per FID of gp.ser;
 * after the columns (F1) they hold the F2 real/imaginary parts of the F1 real part, and
 * gp.irows_real/irows_imag those of the F1 imaginary part (null for magnitude-mode F1).
 */
public class Proc_2D extends SW_main {
	/** Each FID of gp.ser (q_ind.TD of them) processed as a 1D FID with p. */
	public static void proc_rows(global_par gp, data_par p, data_par q, data_par p_ind, data_par q_ind) {
		if (gp.ser == null) {
			Util.show_and_log("No 2D data read!");
			return;
		}
		int n = Math.min(q_ind.TD, gp.ser.length);
		gp.rows_real = new double[n][];
		gp.rows_imag = new double[n][];
		for (int r = 0; r < n; r++) {
			gp.block_2D = r;
			Proc_1D.proc_1D(gp, p, q);
			gp.rows_real[r] = gp.data_array.clone();
			gp.rows_imag[r] = gp.i_data_array.clone();
		}
		gp.block_2D = 0;
		gp.irows_real = null;
		gp.irows_imag = null;
		q_ind.SI = n;	// one row per FID until the columns are transformed
		gp.dimensions_processed = 1;
	}

	/**
	 * The columns by p_ind.MC2: QF a complex transform of the F2 spectra then magnitude; TPPI a
	 * transform of the real points; States, States-TPPI and echo-antiecho (converted to States)
	 * cosine/sine FID pairs as complex points. Window, zero fill to p_ind.SI, FT, reverse, phase.
	 * Rows are processed first when they are not yet.
	 */
	public static void proc_columns(global_par gp, data_par p, data_par q, data_par p_ind, data_par q_ind) {
		if (gp.dimensions_processed != 1 || gp.rows_real == null)
			proc_rows(gp, p, q, p_ind, q_ind);
		if (gp.dimensions_processed != 1 || gp.rows_real == null)
			return;
		det_modes_IND mode = p_ind.MC2;
		int nfid = gp.rows_real.length, nx = q.SI, si = p_ind.SI;
		double[][] rr = gp.rows_real, ri = gp.rows_imag;
		if (mode == det_modes_IND.ECHO_ANTIECHO)	// echo E, antiecho A: cosine E + A, sine i(A - E)
			for (int r = 0; r + 1 < nfid; r += 2)
				for (int i = 0; i < nx; i++) {
					double er = rr[r][i], ei = ri[r][i], ar = rr[r + 1][i], ai = ri[r + 1][i];
					rr[r][i] = er + ar;
					ri[r][i] = ei + ai;
					rr[r + 1][i] = ei - ai;
					ri[r + 1][i] = ar - er;
				}
		boolean qf = mode == det_modes_IND.QF;
		gp.rows_real = new double[si][nx];
		gp.rows_imag = qf ? null : new double[si][nx];
		gp.irows_real = qf ? null : new double[si][nx];
		gp.irows_imag = qf ? null : new double[si][nx];
		double[] re = new double[mode == det_modes_IND.TPPI ? 2 * si : si], im = new double[re.length];
		for (int i = 0; i < nx; i++) {
			ft_column(rr, ri, i, nfid, p_ind, q_ind, re, im);
			for (int j = 0; j < si; j++) {
				gp.rows_real[j][i] = qf ? Math.hypot(re[j], im[j]) : re[j];
				if (!qf)
					gp.irows_real[j][i] = im[j];
			}
			if (qf)
				continue;
			ft_column(ri, null, i, nfid, p_ind, q_ind, re, im);
			for (int j = 0; j < si; j++) {
				gp.rows_imag[j][i] = re[j];
				gp.irows_imag[j][i] = im[j];
			}
		}
		record(p_ind, q_ind);
		gp.dimensions_processed = 2;
		if (qf)
			return;
		if (p_ind.PH_mod == phasing.CONSTANTS) {
			phase_columns(gp, q, p_ind, q_ind);
			q_ind.PHC0 = p_ind.PHC0;
			q_ind.PHC1 = p_ind.PHC1;
		} else if (p_ind.PH_mod == phasing.MAGNITUDE)
			mc_columns(gp, q, q_ind);
	}

	/** q_ind records the size, axis and parameters of an indirect dimension just transformed. */
	static void record(data_par p_ind, data_par q_ind) {
		Proc_1D.record(p_ind, q_ind);
		q_ind.MC2 = p_ind.MC2;
	}

	/**
	 * The F1 spectrum of column i of a (b gives the imaginary parts for QF) in display order in
	 * re/im[0..p1.SI).
	 */
	static void ft_column(double[][] a, double[][] b, int i, int nfid, data_par p1, data_par q1, double[] re, double[] im) {
		det_modes_IND mode = p1.MC2;
		boolean pairs = mode == det_modes_IND.STATES || mode == det_modes_IND.STATES_TPPI
				|| mode == det_modes_IND.ECHO_ANTIECHO;
		int np = Math.min(pairs ? nfid / 2 : nfid, re.length), n = re.length, si = p1.SI;
		Arrays.fill(re, 0);
		Arrays.fill(im, 0);
		for (int m = 0; m < np; m++) {
			double s = mode == det_modes_IND.STATES_TPPI && m % 2 == 1 ? -1 : 1;	// States-TPPI alternates the sign
			re[m] = s * a[pairs ? 2 * m : m][i];
			im[m] = pairs ? s * a[2 * m + 1][i] : mode == det_modes_IND.QF && b != null ? b[m][i] : 0;
		}
		re[0] *= q1.fcor;
		im[0] *= q1.fcor;
		// TPPI: real points at twice the sweep width; the first half of the spectrum is F1
		double sw = q1.SW * q1.SFO1 * (mode == det_modes_IND.TPPI ? 2 : 1), aq = np / sw;
		Proc_1D.window(re, im, np, sw, aq, p1);
		Fft.spectrum(re, im, n);
		if (p1.REVERSE) Proc_1D.reverse(re, im, si);
	}

	/** F2 phase correction of every row by p.PHC0/PHC1 (the increments). */
	public static void phase_rows(global_par gp, data_par p, data_par q, data_par q_ind) {
		for (int j = 0; j < gp.rows_real.length; j++) {
			Fft.do_phase(gp.rows_real[j], gp.rows_imag[j], q.SI, p.PHC0, p.PHC1);
			if (gp.irows_real != null)
				Fft.do_phase(gp.irows_real[j], gp.irows_imag[j], q.SI, p.PHC0, p.PHC1);
		}
	}

	/** F1 phase correction of every column by p_ind.PHC0/PHC1 (the increments). */
	public static void phase_columns(global_par gp, data_par q, data_par p_ind, data_par q_ind) {
		phase_cols(gp.rows_real, gp.irows_real, q.SI, p_ind);
		phase_cols(gp.rows_imag, gp.irows_imag, q.SI, p_ind);
	}

	static void phase_cols(double[][] a, double[][] b, int nx, data_par p_ind) {
		int ny = a.length;
		double[] re = new double[ny], im = new double[ny];
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				re[j] = a[j][i];
				im[j] = b[j][i];
			}
			Fft.do_phase(re, im, ny, p_ind.PHC0, p_ind.PHC1);
			for (int j = 0; j < ny; j++) {
				a[j][i] = re[j];
				b[j][i] = im[j];
			}
		}
	}

	/** Magnitude in F1 of the F2 real part; the imaginary parts are dropped. */
	public static void mc_columns(global_par gp, data_par q, data_par q_ind) {
		for (int j = 0; j < gp.rows_real.length; j++)
			for (int i = 0; i < q.SI; i++)
				gp.rows_real[j][i] = Math.hypot(gp.rows_real[j][i], gp.irows_real[j][i]);
		gp.rows_imag = null;
		gp.irows_real = null;
		gp.irows_imag = null;
		q_ind.PH_mod = phasing.MAGNITUDE;
	}

	/** Process button and Processing > Process 2D: rows, columns, levels, 2D view, auto save. */
	public static void process_2D() {
		if (gp.ser == null) {
			Util.show_and_log("No 2D data read!");
			return;
		}
		shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
		statusStripLabel2.setText("Processing 2D");
		proc_rows(gp, p, q, p_f1, q_f1);
		proc_columns(gp, p, q, p_f1, q_f1);
		show_2D(q_f1);
		statusStripLabel2.setText("2D Processing Complete");
		if (gp.auto_save)
			FileUtil.saveProc2D(false, gp, q, q_f1);
		shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
	}

	/** The matrix in rows_real as a full 2D view with default levels and colours. */
	static void show_2D(data_par q_ind) {
		gp.block_2D = 0;
		Util_2D.load_display_2D_direct(0, gp, p, q);
		Util_2D.calc_scale_factors_2D(gp, q, q_ind);
		Util_2D.calc_default_levels_2D(gp);
		if (gp.pos_only)
			Util_2D.calc_pos_only_colors(gp);
		else
			Util_2D.calc_default_colours(gp);
		gp.display_mode = modes.MODE_2D;
		gp.nslices = 0;
		gp.cursor_flag = 0;
		InterfaceUtil.set2D();
		DisplayButtons.fullButtonClick();
	}
}
