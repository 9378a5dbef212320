package bravarex;

public class AutoPhase extends SW_main {

	/**
	 * Automatic phasing by linear regression: the phase at the top of each peak (magnitude above a
	 * tenth of the tallest) is fitted, weighted by the peak height, with ph0 + ph1*i/n, and the
	 * opposite is applied. Peaks are taken from left to right, each phase unwrapped against the
	 * one before. Peaks spread over less than 1% of the spectrum give a zero-order correction only.
	 */
	public static void lrAutoPhase(global_par gp, data_par p, data_par q) {
		double[] re = gp.data_array, im = gp.i_data_array;
		if (re == null || im == null) {
			Util.show_and_log("No processed data!");
			return;
		}
		int n = q.SI;
		double max = 0;
		for (int i = 0; i < n; i++) max = Math.max(max, Math.hypot(re[i], im[i]));
		double sw = 0, sx = 0, sy = 0, sxx = 0, sxy = 0, last = Double.NaN;
		for (int i = 1; i < n - 1; i++) {
			double m = Math.hypot(re[i], im[i]);
			if (m < 0.1 * max || m < Math.hypot(re[i - 1], im[i - 1]) || m <= Math.hypot(re[i + 1], im[i + 1]))
				continue;
			double x = (double) i / n, th = Math.toDegrees(Math.atan2(im[i], re[i]));
			if (!Double.isNaN(last)) th -= 360 * Math.round((th - last) / 360);
			last = th;
			sw += m; sx += m * x; sy += m * th; sxx += m * x * x; sxy += m * x * th;
		}
		if (sw == 0) return;
		double var = sxx / sw - (sx / sw) * (sx / sw);
		double ph1 = var > 1e-4 ? -(sw * sxy - sx * sy) / (sw * sxx - sx * sx) : 0;
		double ph0 = -(sy + ph1 * sx) / sw;
		ph0 -= 360 * Math.round(ph0 / 360);
		Fft.do_phase(re, im, n, ph0, ph1);
		// running totals as for Apply Phase
		q.PHC0 = ph0 + q.PHC0;
		q.PHC1 = ph1 + q.PHC1;
		p.PHC0 = q.PHC0;
		p.PHC1 = q.PHC1;
		Util.rescale(gp, q);
		statusStripLabel2.setText(String.format("Auto phase: PHC0 %.1f, PHC1 %.1f", q.PHC0, q.PHC1));
	}
}
