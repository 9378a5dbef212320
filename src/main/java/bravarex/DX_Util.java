package bravarex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * JCAMP-DX 5.01 NMR spectra: ##XYDATA= (X++(Y..Y)) written in AFFN (FIX) form and read in AFFN
 * or ASDF (PAC, SQZ, DIF, DUP). X is in Hz from the 0 ppm reference.
 */
public class DX_Util extends SW_main {
	public enum comp_modes { FIX }

	static final String SQZ = "@ABCDEFGHIabcdefghi", DIF = "%JKLMNOPQRjklmnopqr", DUP = "STUVWXYZs";

	/** The 1D spectrum. */
	public static void write_jdx(String path, global_par gp, data_par q) {
		if (!FileUtil.noSpectrum(gp))
			write(path, gp.data_array, q, gp.plot_title.isEmpty() ? q.data_folder : gp.plot_title);
	}

	/** Column index (an F1 trace) of the processed 2D data; the number of points, or -1. */
	public static int write_jdx_f1(String path, int index, global_par gp, data_par q, data_par q_f1) {
		double[] y = new double[gp.rows_real.length];
		for (int j = 0; j < y.length; j++)
			y[j] = gp.rows_real[j][index];
		return write(path, y, q_f1, q.data_folder + " column " + index);
	}

	/** Row index (an F2 trace) of the processed 2D data; the number of points, or -1. */
	public static int write_jdx_f2(String path, int index, global_par gp, data_par q, data_par q_f1) {
		return write(path, gp.rows_real[index], q, q.data_folder + " row " + index);
	}

	/** Reads a spectrum as the F1 trace beside the 2D plot; the number of points, 0 on failure. */
	public static int read_jdx_f1(String path, global_par gp) {
		data_par t = new data_par();
		double[] y = readTrace(path, t);
		if (y == null)
			return 0;
		gp.f1_trace = y;
		gp.size_f1_trace = t.SI;
		gp.offset_f1_trace = t.offset;
		gp.hzperpt_f1_trace = t.hzperpt;
		// scaled as the F1 scan trace: the largest point spans 80% of the plot height
		gp.f1_trace_scale = 0.8 * gp.ysize_2D / maxAbs(y);
		return t.SI;
	}

	/** Reads a spectrum as the F2 trace beside the 2D plot; the number of points, 0 on failure. */
	public static int read_jdx_f2(String path, global_par gp) {
		data_par t = new data_par();
		double[] y = readTrace(path, t);
		if (y == null)
			return 0;
		gp.f2_trace = y;
		gp.size_f2_trace = t.SI;
		gp.offset_f2_trace = t.offset;
		gp.hzperpt_f2_trace = t.hzperpt;
		gp.f2_trace_scale = 0.8 * gp.xsize_2D / maxAbs(y);
		return t.SI;
	}

	static double[] readTrace(String path, data_par t) {
		double[] y = read_jdx(path, t);
		if (y == null)
			Util.show_and_log("No JCAMP-DX spectrum could be read from " + path);
		return y;
	}

	static double maxAbs(double[] y) {
		double max = 0;
		for (double v : y)
			max = Math.max(max, Math.abs(v));
		return max > 0 ? max : 1;
	}

	/** Writes y (highest frequency first, scale of q) in AFFN (FIX) form; the number of points, or -1 after a message. */
	static int write(String path, double[] y, data_par q, String title) {
		int n = y.length;
		double yf = maxAbs(y) / 1e8; // ordinates become integers up to 10^8
		int[] v = new int[n];
		for (int i = 0; i < n; i++)
			v[i] = (int) Math.round(y[i] / yf);
		try (PrintWriter pw = new PrintWriter(path)) {
			pw.print(String.format(Locale.ROOT, "##TITLE= %s\n##JCAMP-DX= 5.01\n##DATA TYPE= NMR SPECTRUM\n##DATA CLASS= XYDATA\n"
					+ "##ORIGIN= %s\n##OWNER= \n##.OBSERVE FREQUENCY= %s\n##.OBSERVE NUCLEUS= ^%s\n"
					+ "##.SHIFT REFERENCE= (INTERNAL, TMS, 1, %s)\n##$OFFSET= %s\n##XUNITS= HZ\n##YUNITS= ARBITRARY UNITS\n"
					+ "##XFACTOR= 1\n##YFACTOR= %s\n##FIRSTX= %s\n##LASTX= %s\n##DELTAX= %s\n##NPOINTS= %d\n##FIRSTY= %s\n"
					+ "##XYDATA= (X++(Y..Y))\n", title, version.trim(), q.SF, q.NUC1, q.offset / q.SF, q.offset / q.SF, yf,
					q.offset, q.offset - (n - 1) * q.hzperpt, -q.hzperpt, n, v[0] * yf));
			for (int i = 0; i < n;) {
				StringBuilder s = new StringBuilder(String.format(Locale.ROOT, "%.4f", q.offset - i * q.hzperpt));
				for (; i < n && s.length() < 70; i++)
					s.append(String.format(Locale.ROOT, "%11d", v[i]));
				pw.print(s + "\n");
			}
			pw.print("##END=\n");
		} catch (IOException ex) {
			Util.show_and_log("write_jdx(): cannot write " + path, ex.getMessage());
			return -1;
		}
		return n;
	}

	/**
	 * Reads a JCAMP-DX spectrum: sets q.SI, q.offset (Hz of the highest-frequency point),
	 * q.hzperpt, q.SFO1 and q.SF, and returns the points from the highest frequency down; null
	 * on failure (the reason goes to the log, the caller reports).
	 */
	public static double[] read_jdx(String path, data_par q) {
		HashMap<String, String> h = new HashMap<>();
		List<String> data = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new FileReader(path))) {
			String key = "";
			for (String l; (l = r.readLine()) != null;) {
				if (l.indexOf("$$") >= 0)
					l = l.substring(0, l.indexOf("$$"));
				if (l.startsWith("##") && l.indexOf('=') > 0) {
					// labels compare without spaces, dashes, slashes and underscores
					key = l.substring(2, l.indexOf('=')).replaceAll("[\\s/_-]", "").toUpperCase();
					h.putIfAbsent(key, l.substring(l.indexOf('=') + 1).trim());
				} else if (key.equals("XYDATA"))
					data.add(l);
			}
			int n = Integer.parseInt(h.get("NPOINTS"));
			double sf = h.containsKey(".OBSERVEFREQUENCY") ? Double.parseDouble(h.get(".OBSERVEFREQUENCY")) : q.SF;
			double xu = h.getOrDefault("XUNITS", "HZ").toUpperCase().startsWith("PPM") ? sf : 1;
			double x1 = Double.parseDouble(h.get("FIRSTX")) * xu, xn = Double.parseDouble(h.get("LASTX")) * xu;
			double yf = Double.parseDouble(h.getOrDefault("YFACTOR", "1"));
			double[] y = decode(data, n);
			for (int i = 0; i < n; i++)
				y[i] *= yf;
			if (x1 < xn) { // runs upward: reverse
				for (int i = 0; i < n / 2; i++) {
					double t = y[i];
					y[i] = y[n - 1 - i];
					y[n - 1 - i] = t;
				}
				double t = x1;
				x1 = xn;
				xn = t;
			}
			q.SI = n;
			q.offset = x1;
			q.hzperpt = (x1 - xn) / (n - 1);
			q.SFO1 = q.SF = sf;
			return y;
		} catch (Exception ex) {
			Util.log_error("read_jdx(): cannot read " + path, ex.toString());
			return null;
		}
	}

	/**
	 * The ordinates of X++(Y..Y) lines: the X value opening each line is dropped, and so is the Y
	 * check value that opens a line after one ending in DIF form.
	 */
	static double[] decode(List<String> lines, int n) {
		double[] y = new double[n];
		int count = 0;
		double last = 0, diff = 0;
		boolean dif = false;
		for (String l : lines) {
			List<String> tok = new ArrayList<>();
			StringBuilder t = new StringBuilder();
			for (int i = 0; i < l.length(); i++) {
				char c = l.charAt(i);
				if ((c == 'E' || c == 'e') && t.length() > 0 && "+-.0123456789".indexOf(t.charAt(0)) >= 0
						&& i + 1 < l.length() && "+-".indexOf(l.charAt(i + 1)) >= 0) {
					t.append('E').append(l.charAt(++i)); // AFFN exponent
					continue;
				}
				if (Character.isDigit(c) || c == '.') {
					t.append(c);
					continue;
				}
				if (t.length() > 0)
					tok.add(t.toString());
				t.setLength(0);
				if (c > ' ' && c != ',' && c != '?')
					t.append(c);
			}
			if (t.length() > 0)
				tok.add(t.toString());
			boolean check = dif;
			for (int j = 0; j < tok.size(); j++) {
				String s = tok.get(j);
				int k, repeat = 1;
				boolean dup = (k = DUP.indexOf(s.charAt(0))) >= 0;
				if (dup)
					repeat = Integer.parseInt((k + 1) + s.substring(1)) - 1;
				else if ((k = DIF.indexOf(s.charAt(0))) >= 0) {
					diff = digits(k, s);
					last += diff;
					dif = true;
				} else {
					k = SQZ.indexOf(s.charAt(0));
					last = k >= 0 ? digits(k, s) : Double.parseDouble(s);
					dif = false;
				}
				for (int m = 0; m < repeat; m++) {
					if (dup && dif) // DUP repeats the difference after a DIF, else the value
						last += diff;
					if (j > 1 || j == 1 && !check) // not the X value nor the Y check
						if (count < n)
							y[count++] = last;
				}
			}
		}
		if (count < n)
			throw new IllegalArgumentException(count + " of " + n + " points found");
		return y;
	}

	/** The value of an SQZ or DIF token: index k in its character string gives sign and first digit. */
	static double digits(int k, String s) {
		double d = Double.parseDouble((k < 10 ? k : k - 9) + s.substring(1));
		return k < 10 ? d : -d;
	}
}
