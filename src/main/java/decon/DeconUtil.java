package decon;

import bravarex.Util;
import bravarex.data_par;
import bravarex.global_par;

/**
 * Peak-shape helpers for deconvolution: they build the calculated spectrum and fit single peak
 * parameters by step searching on the rms deviation.
 */
public class DeconUtil {
	
	public static double M_LN2 = 0.693147181;
	
	/**
	 * Generate decon calculated spectrum from current decon peak parameters.
	 * Update <code>calc_array</code>.
	 * 
	 * @param gp General parameters
	 */
	public static void genspec(global_par gp, data_par q) {
		int out, n, k;
		double delv, iexp, ilng, eta, lwidth, gwidth, alng, aexp;
		
		if (gp.calc_array == null)
			return;
		
		// Zero calculated array
		for (out = 0; out < q.SI; out++) {
			gp.calc_array[out] = 0.;
		}

		for (n = 0; n < gp.n_decon_peaks; n++) {
			// eta is the Lorentzian fraction. gauss 100 gives eta 0, a pure Gaussian; gauss 0
			// gives a pure Lorentzian.
			eta = 1. - gp.decon_peaks[n].gauss / 100.;
			try {
				// k is the half-window in points, 60 widths on each side. For example, width 2 Hz
				// and hzperpt 0.5 give k = 60*4 = 240, so 481 points are drawn.
				k = 60 * (int)Math.round(gp.decon_peaks[n].width / q.hzperpt);
				// Point index grows as frequency falls, so the peak centre sits at (offset -
				// freq)/hzperpt. The window starts k points before it.
				out = (int)Math.round((q.offset - gp.decon_peaks[n].freq) / q.hzperpt) - k;
			} catch (Exception ex) {
				Util.show_and_log("genspec(): " + ex.getMessage());
				return;
			}

			lwidth = 1. / (gp.decon_peaks[n].width * gp.decon_peaks[n].width);
			// With gwidth = 4/width², the Gaussian is 0.5 at delv = width/2, the same half-height
			// point as the Lorentzian, so width is the full width at half height for both.
			gwidth = 1. / (gp.decon_peaks[n].width * gp.decon_peaks[n].width / 4.);
			if (out < 0)
				out = 0;
			// k becomes the last index of the window, counted from the clamped start and capped at
			// SI-1.
			k = out + 2 * k;
			if (k >= q.SI)
				k = q.SI - 1;

			for (; out <= k; out++) {
				delv = q.offset - out * q.hzperpt - gp.decon_peaks[n].freq;
				alng = gp.decon_peaks[n].intensity / (1. + 4. * delv * delv * lwidth);
				aexp = gp.decon_peaks[n].intensity * Math.exp(-M_LN2 * delv * delv * gwidth);
				iexp = (1. - eta) * aexp;
				ilng = eta * alng;
				// The sum adds every peak's contribution, which is why the array is zeroed first.
				gp.calc_array[out] += iexp + ilng;
			}
		}
	}

	/**
	 * Generate decon calculated spectrum for a <b>single</b> decon peak.
	 *  
	 * @param n
	 */
	public static void genspec(int n, global_par gp, data_par q) {
		int out, k;
		double delv, iexp, ilng, eta, lwidth, gwidth, alng, aexp;
		
		if (gp.calc_array == null)
			return;
		
		// Zero calculated array
		for (out = 0; out < q.SI; out++) {
			gp.stack_trace[n].data[out] = 0.;
		}
		
		eta = 1. - gp.decon_peaks[n].gauss / 100.;
		try {
			k = 60 * (int)Math.round(gp.decon_peaks[n].width / q.hzperpt);
			lwidth = 1. / (gp.decon_peaks[n].width * gp.decon_peaks[n].width);
			gwidth = 1. / (gp.decon_peaks[n].width * gp.decon_peaks[n].width / 4.);
			out = (int)Math.round((q.offset - gp.decon_peaks[n].freq) / q.hzperpt) - k;
		} catch (Exception ex) {
			Util.show_and_log("genspec(): " + ex.getMessage());
			return;
		}

		if (out < 0)
			out = 0;
		k = out + 2 * k;
		if (k >= q.SI)
			k = q.SI - 1;

		for (; out <= k; out++) {
			delv = q.offset - out * q.hzperpt - gp.decon_peaks[n].freq;
			alng = gp.decon_peaks[n].intensity / (1. + 4. * delv * delv * lwidth);
			aexp = gp.decon_peaks[n].intensity * Math.exp(-M_LN2 * delv * delv * gwidth);
			iexp = (1. - eta) * aexp;
			ilng = eta * alng;
			// This overwrites one peak's trace; points outside the window keep the zero written
			// above.
			gp.stack_trace[n].data[out] = iexp + ilng;
		}
	}

	/**
	 * Re-optimize position of single decon peak.
	 * 
	 * @param n
	 * @param iter
	 * @param f1: left frequency limit for rms deviation
	 * @param f2: right frequency limit for rms deviation
	 * @param step
	 */
	public static void optimize_freq(int n, int iter, double f1, double f2, double step, global_par gp, data_par q) {
		double a, rms_new, rms_old;

		a = 1.;
		// Each step moves the parameter by a*step. When rms gets worse, the direction reverses and
		// the step halves: +1, +1, then -0.5. The peak keeps the last value tried.
		rms_old = Util.rms_dev(f1, f2, gp, q, false);
		for (int i = 1; i <= iter; i++) {
			gp.decon_peaks[n].freq = gp.decon_peaks[n].freq + a * step;
			genspec(gp, q);
			rms_new = Util.rms_dev(f1, f2, gp, q, false);
			if (rms_new > rms_old) 
				a = -a / 2.;
			rms_old = rms_new;
		}
	}

	/**
	 * Re-optimize amplitude of single decon peak.
	 * 
	 * @param n
	 * @param iter
	 * @param f1: left frequency limit for rms deviation
	 * @param f2: right frequency limit for rms deviation
	 * @param step
	 */
	public static void optimize_amp(int n, int iter, double f1, double f2, double step, global_par gp, data_par q) {
		double a, rms_new, rms_old;

		a = 1.;
		rms_old = Util.rms_dev(f1, f2, gp, q, false);
		for (int i = 1; i <= iter; i++) {
			gp.decon_peaks[n].intensity = gp.decon_peaks[n].intensity + a * step;
			genspec(gp, q);
			rms_new = Util.rms_dev(f1, f2, gp, q, false);
			if (rms_new > rms_old) 
				a = -a / 2.;
			rms_old = rms_new;
		}
	}

	/**
	 * Re-optimize width of single decon peak.
	 * 
	 * @param n
	 * @param iter
	 * @param f1: left frequency limit for rms deviation
	 * @param f2: right frequency limit for rms deviation
	 * @param step
	 */
	public static void optimize_width(int n, int iter, double f1, double f2, double step, global_par gp, data_par q) {
		double a, rms_new, rms_old;

		a = 1.;
		rms_old = Util.rms_dev(f1, f2, gp, q, false);
		for (int i = 1; i <= iter; i++) {
			gp.decon_peaks[n].width = gp.decon_peaks[n].width + a * step;
			genspec(gp, q);
			rms_new = Util.rms_dev(f1, f2, gp, q, false);
			if (rms_new > rms_old) 
				a = -a / 2.;
			rms_old = rms_new;
		}
	}

	/**
	 * Re-optimize Gauss % of single decon peak.
	 * 
	 * @param n
	 * @param iter
	 * @param f1: left frequency limit for rms deviation
	 * @param f2: right frequency limit for rms deviation
	 * @param step
	 */
	public static void optimize_gauss(int n, int iter, double f1, double f2, double step, global_par gp, data_par q) {
		double a, rms_new, rms_old;

		a = 1.;
		rms_old = Util.rms_dev(f1, f2, gp, q, false);
		// Starting at 100, the first step goes downward. A step past 0 or 100 is held at that
		// limit; the loop stops once gauss reaches 0 or 100, with the spectrum made for it.
		if (gp.decon_peaks[n].gauss >= 100.) 
			a = -a;
		for (int i = 1; i <= iter; i++) {
			gp.decon_peaks[n].gauss = Math.min(100., Math.max(0., gp.decon_peaks[n].gauss + a * step));
			genspec(gp, q);
			if (gp.decon_peaks[n].gauss <= 0. || 
				gp.decon_peaks[n].gauss >= 100.)
				break;
			rms_new = Util.rms_dev(f1, f2, gp, q, false);
			if (rms_new > rms_old) 
				a = -a / 2.;
			rms_old = rms_new;
		}
	}
}
