package bravarex;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintWriter;

import simulation.*;

/** Peak lists: picking helpers, sorting, listing, saving, binning and 2D assignments. */
public class PeakPick extends SW_main {

	/**
	 * The frequency (Hz) of the experimental maximum nearest freq, searched within two linewidths
	 * (at least 3 points) on either side and interpolated; freq itself when the window holds none.
	 */
	public static double autoPick(double freq, global_par gp, data_par q, SimPar sp) {
		if (gp.data_array == null)
			return freq;
		int c = Util.freq_to_index(freq, q);
		int w = Math.max(3, (int) Math.round(2.0 * sp.linewidth / q.hzperpt));
		for (int d = 0; d <= w; d++) {
			for (int i : new int[] { c - d, c + d }) {
				if (i > 0 && i < q.SI - 1 && gp.data_array[i] > gp.data_array[i - 1] && gp.data_array[i] >= gp.data_array[i + 1])
					return q.offset - (i + interpolate(gp.data_array, i)) * q.hzperpt;
			}
		}
		return freq;
	}

	/** Offset (points, -0.5..0.5) of the parabola through points i-1, i, i+1 from point i. */
	static double interpolate(double[] y, int i) {
		double den = y[i - 1] - 2.0 * y[i] + y[i + 1];
		return den == 0.0 ? 0.0 : 0.5 * (y[i - 1] - y[i + 1]) / den;
	}

	public static void clearPeaks(global_par gp) {
		gp.n_peaks = 0;
	}

	/** Removes the peaks inside the displayed region (in 2D inside both displayed ranges), keeping the order of the others. */
	public static void deletePeaks(global_par gp) {
		double f1 = Math.max(gp.freq1, gp.freq2), f2 = Math.min(gp.freq1, gp.freq2);
		double g1 = Math.max(gp.freq1_indirect, gp.freq2_indirect), g2 = Math.min(gp.freq1_indirect, gp.freq2_indirect);
		int n = 0;
		for (int i = 0; i < gp.n_peaks; i++) {
			PeakInfo pk = gp.peaks[i];
			boolean in = pk.freq <= f1 && pk.freq >= f2
					&& (gp.display_mode != modes.MODE_2D || (pk.freq_f1 <= g1 && pk.freq_f1 >= g2));
			if (!in)
				gp.peaks[n++] = pk;
		}
		for (int i = n; i < gp.n_peaks; i++)
			gp.peaks[i] = null;
		gp.n_peaks = n;
	}

	/** Sorts the first n peaks by falling frequency (as displayed, left to right), drops empty slots and returns the count. */
	public static int sortPeaks(int n, PeakInfo[] peaks) {
		int m = 0;
		for (int i = 0; i < n; i++)
			if (peaks[i] != null)
				peaks[m++] = peaks[i];
		java.util.Arrays.sort(peaks, 0, m, new java.util.Comparator<PeakInfo>() {
			@Override
			public int compare(PeakInfo a, PeakInfo b) {
				return Double.compare(b.freq, a.freq);
			}
		});
		return m;
	}

	/** Writes peak_list.txt (Hz, ppm, intensity, label) in the data folder and opens it. */
	public static void listPeaks(data_par q) {
		String name = q.data_folder + "peak_list.txt";
		PrintWriter pw = writer(q, name);
		if (pw == null)
			return;
		String f = "%3d  %12." + gp.peak_decimals + "f  %10." + gp.peak_decimals + "f  %14.1f  %s";
		pw.println("peak list for:   " + q.data_folder);
		pw.println("  #    freq (Hz)    freq (ppm)      intensity  label");
		for (int i = 0; i < gp.n_peaks; i++)
			pw.println(String.format(f, i + 1, gp.peaks[i].freq, gp.peaks[i].freq / q.SF, gp.peaks[i].intensity, gp.peaks[i].label));
		pw.close();
		open(name);
	}

	/** Writes peak_list_2D.txt (F2 and F1 in Hz and ppm, intensity, label) in the data folder and opens it. */
	public static void listPeaks2D(global_par gp, data_par q, data_par q_ind) {
		String name = q.data_folder + "peak_list_2D.txt";
		PrintWriter pw = writer(q, name);
		if (pw == null)
			return;
		String d = "." + gp.peak_decimals + "f";
		String f = "%3d  %12" + d + "  %10" + d + "  %12" + d + "  %10" + d + "  %14.1f  %s";
		pw.println("2D peak list for:   " + q.data_folder);
		pw.println("  #      F2 (Hz)    F2 (ppm)       F1 (Hz)    F1 (ppm)      intensity  label");
		for (int i = 0; i < gp.n_peaks; i++) {
			PeakInfo pk = gp.peaks[i];
			pw.println(String.format(f, i + 1, pk.freq, pk.freq / q.SF, pk.freq_f1, pk.freq_f1 / q_ind.SF, pk.intensity, pk.label));
		}
		pw.close();
		open(name);
	}

	/** Bins the spectrum (see the 8-argument form) into bin_data.txt in the data folder and opens it. */
	public static void binData(double[] data, double start, double end, double width, int method, data_par q, double max) {
		String name = q.data_folder + "bin_data.txt";
		PrintWriter pw = writer(q, name);
		if (pw == null)
			return;
		binData(data, start, end, width, method, q, max, pw);
		pw.close();
		open(name);
	}

	/**
	 * Bins of width ppm from start to end (either order), one line per bin: centre (ppm) and the
	 * Integral (sum, method 0), Maximum (1) or Mean (2) of its points, divided by max.
	 */
	public static void binData(double[] data, double start, double end, double width, int method, data_par q, double max,
			PrintWriter pw) {
		double hi = Math.max(start, end);
		int nbins = (int) Math.round(Math.abs(start - end) / width);
		double[] val = new double[nbins];
		int[] cnt = new int[nbins];
		for (int i = 0; i < q.SI; i++) {
			int b = (int) Math.floor((hi - (q.offset - i * q.hzperpt) / q.SF) / width);
			if (b < 0 || b >= nbins)
				continue;
			val[b] = (method == 1) ? (cnt[b] == 0 ? data[i] : Math.max(val[b], data[i])) : val[b] + data[i];
			cnt[b]++;
		}
		for (int b = 0; b < nbins; b++) {
			if (method == 2 && cnt[b] > 0)
				val[b] /= cnt[b];
			pw.println(String.format("%.4f\t%.6g", hi - (b + 0.5) * width, val[b] / max));
		}
	}

	/** Writes peaks.txt in the data folder: a header line, then freq (Hz), intensity and label separated by tabs. */
	public static void savePeaks(global_par gp, data_par q) {
		if (q.data_folder == null)
			return;
		try (PrintWriter pw = new PrintWriter(q.data_folder + "peaks.txt")) {
			pw.println("# freq_Hz intensity label");
			for (int i = 0; i < gp.n_peaks; i++)
				pw.println(gp.peaks[i].freq + "\t" + gp.peaks[i].intensity + "\t" + gp.peaks[i].label);
		} catch (Exception ex) {
			Util.show_and_log("savePeaks(): " + q.data_folder + "peaks.txt", ex.getMessage());
		}
	}

	/** Reads the "F2" or "F2, F1" ppm lines of an assignment box into the peak's list of that correlation type. */
	public static void parseAssignments(String text, PeakInfo peak, SW_main.corr type) {
		double[] f2 = type == corr.COSY ? peak.cosy : type == corr.TOCSY ? peak.tocsy : type == corr.NOESY ? peak.noesy : peak.hmbc;
		double[] f1 = type == corr.COSY ? peak.cosy_f1 : type == corr.TOCSY ? peak.tocsy_f1 : type == corr.NOESY ? peak.noesy_f1 : peak.hmbc_f1;
		int n = 0;
		for (String line : text.split("\\R")) {
			String[] s = line.trim().split("\\s*,\\s*");
			if (s[0].isEmpty() || n >= f2.length)
				continue;
			try {
				double a = Double.parseDouble(s[0]), b = s.length > 1 ? Double.parseDouble(s[1]) : 0.0;
				f2[n] = a;
				f1[n++] = b;
			} catch (NumberFormatException ex) {
				Util.show_and_log("Assignment not understood: " + line);
			}
		}
		if (type == corr.COSY) peak.n_cosy = n;
		else if (type == corr.TOCSY) peak.n_tocsy = n;
		else if (type == corr.NOESY) peak.n_noesy = n;
		else peak.n_hmbc = n;
	}

	/** A writer on a file of the data folder, or null after a message. */
	static PrintWriter writer(data_par q, String name) {
		if (q.data_folder == null) {
			Util.show_and_log("No data folder: open a data set first");
			return null;
		}
		try {
			return new PrintWriter(name);
		} catch (Exception ex) {
			Util.show_and_log("cannot write " + name, ex.getMessage());
			return null;
		}
	}

	/** Opens a written file with the desktop's application for it. */
	static void open(String name) {
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().open(new File(name));
			} catch (Exception ex) {
				Util.show_and_log("no application for this file type?? " + name, ex.getMessage());
			}
		}
	}
}
