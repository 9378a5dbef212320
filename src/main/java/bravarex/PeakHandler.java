package bravarex;

public class PeakHandler extends SW_main {

	/**
	 * Picks the peaks of the displayed region: local maxima (minima for negative peaks, pp_sign
	 * -1 or 0) beyond pp_thresh * data_max that rise above the valleys on both sides, up to the
	 * next higher point, by more than pp_sens times the noise. They replace the peak list.
	 */
	public static void PickPeaks() {
		if (gp.data_array == null)
			return;
		double[] d = gp.data_array;
		int i1 = Math.max(1, Util.freq_to_index(Math.max(gp.freq1, gp.freq2), q));
		int i2 = Math.min(q.SI - 2, Util.freq_to_index(Math.min(gp.freq1, gp.freq2), q));
		double thr = gp.pp_thresh * gp.data_max, sens = gp.pp_sens * Math.max(gp.data_noise, 0.0);
		gp.n_peaks = 0;
		for (int sign = 1; sign >= -1; sign -= 2) {
			if (gp.pp_sign != 0 && gp.pp_sign != sign)
				continue;
			for (int i = i1; i <= i2 && gp.n_peaks < gp.peaks.length; i++) {
				double y = sign * d[i];
				if (y < thr || y < sign * d[i - 1] || y <= sign * d[i + 1])
					continue;
				double left = y, right = y;
				for (int j = i - 1; j >= i1 - 1 && sign * d[j] <= y; j--)
					left = Math.min(left, sign * d[j]);
				for (int j = i + 1; j <= i2 + 1 && sign * d[j] <= y; j++)
					right = Math.min(right, sign * d[j]);
				if (y - Math.max(left, right) <= sens)
					continue;
				double x = gp.interp_on ? PeakPick.interpolate(d, i) : 0.0;
				PeakInfo pk = new PeakInfo();
				pk.freq = q.offset - (i + x) * q.hzperpt;
				pk.intensity = d[i] - 0.25 * (d[i - 1] - d[i + 1]) * x;
				gp.peaks[gp.n_peaks++] = pk;
			}
		}
		gp.n_peaks = PeakPick.sortPeaks(gp.n_peaks, gp.peaks);
		PeakPick.savePeaks(gp, q);
		statusStripLabel2.setText(String.format("%d peaks picked", gp.n_peaks));
		update_spect = true;
		canvas.redraw();
	}
}
