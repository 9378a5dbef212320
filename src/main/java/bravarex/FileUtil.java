package bravarex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Processed data in the Bruker layout under <data_folder>pdata/1/ (32-bit integers scaled by
 * 2^NC_proc, parameters in procs/proc2s), XY export, experiment numbers, and the peak and
 * integral text files of the data folder.
 */
public class FileUtil extends SW_main {

	/** Writes 1r, 1i and procs of the current spectrum. */
	public static void saveProc1D(global_par gp, data_par q) {
		if (noFolder(q) || noSpectrum(gp))
			return;
		File dir = new File(q.data_folder + "pdata/1");
		dir.mkdirs();
		int nc = ncProc(new double[][] { gp.data_array, gp.i_data_array });
		try {
			writeData(new File(dir, "1r"), nc, new double[][] { gp.data_array });
			writeData(new File(dir, "1i"), nc, new double[][] { gp.i_data_array });
			writePars(new File(dir, "procs"), q, q.SI, nc, "");
		} catch (IOException ex) {
			Util.show_and_log("saveProc1D(): cannot write " + dir, ex.getMessage());
		}
	}

	/**
	 * Writes 2rr, the imaginary quadrants that exist (2ir: F2 imaginary, 2ri: F1 imaginary, 2ii)
	 * as one submatrix (XDIM = SI), and procs/proc2s. paramsOnly rewrites only procs/proc2s.
	 */
	public static void saveProc2D(boolean paramsOnly, global_par gp, data_par q, data_par q_f1) {
		if (noFolder(q))
			return;
		File dir = new File(q.data_folder + "pdata/1");
		dir.mkdirs();
		double[][][] quad = { gp.rows_real, gp.rows_imag, gp.irows_real, gp.irows_imag };
		int nc = ncProc(quad);
		try {
			writePars(new File(dir, "procs"), q, gp.rows_real[0].length, nc, "");
			// FT_mod 0 in proc2s: F1 not yet transformed
			writePars(new File(dir, "proc2s"), q_f1, gp.rows_real.length, nc, "##$FT_mod= " + (gp.dimensions_processed < 2 ? 0 : 6) + "\n");
			if (!paramsOnly)
				for (int i = 0; i < 4; i++)
					writeData(new File(dir, QUAD[i]), nc, quad[i]);
		} catch (IOException ex) {
			Util.show_and_log("saveProc2D(): cannot write " + dir, ex.getMessage());
		}
	}

	static boolean noFolder(data_par q) {
		if (q.data_folder == null)
			Util.show_and_log("No data folder: open a data set first");
		return q.data_folder == null;
	}

	static final String[] QUAD = { "2rr", "2ir", "2ri", "2ii" };

	/** Reads 1r/1i and procs back into gp and q (p takes SI, phase and window); reports and leaves the data when missing. */
	public static void readProc1D(global_par gp, data_par p, data_par q) {
		File dir = new File(q.data_folder + "pdata/1");
		HashMap<String, String> m = readPars(new File(dir, "procs"));
		if (m == null || !new File(dir, "1r").exists()) {
			Util.show_and_log("No processed 1D data in " + dir);
			return;
		}
		try {
			int si = (int) num(m, "SI", 0);
			double[] re = readData(new File(dir, "1r"), si, m);
			double[] im = new File(dir, "1i").exists() ? readData(new File(dir, "1i"), si, m) : new double[si];
			gp.data_array = re;
			gp.i_data_array = im;
			setPars(q, m, si);
			p.SI = si;
			p.PHC0 = q.PHC0; p.PHC1 = q.PHC1; p.WDW = q.WDW; p.LB = q.LB; p.GB = q.GB; p.SSB = q.SSB;
		} catch (Exception ex) {
			Util.show_and_log("readProc1D(): cannot read " + dir, ex.toString());
		}
	}

	/** Reads 2rr (and the imaginary quadrants there are) in the submatrix layout of procs/proc2s; false when there is none. */
	public static boolean readProc2D(global_par gp, data_par q, data_par q_f1) {
		File dir = new File(q.data_folder + "pdata/1");
		HashMap<String, String> m2 = readPars(new File(dir, "procs")), m1 = readPars(new File(dir, "proc2s"));
		if (m2 == null || m1 == null || !new File(dir, "2rr").exists())
			return false;
		int si2 = (int) num(m2, "SI", 0), si1 = (int) num(m1, "SI", 0);
		int x2 = (int) num(m2, "XDIM", 0), x1 = (int) num(m1, "XDIM", 0);
		double[][][] quad = new double[4][][];
		try {
			for (int i = 0; i < 4; i++) {
				File f = new File(dir, QUAD[i]);
				if (!f.exists())
					continue;
				double[] d = readData(f, si1 * si2, m2);
				quad[i] = new double[si1][si2];
				// submatrices of x1 rows by x2 columns follow each other, F2 blocks fastest
				int k = 0;
				for (int r0 = 0; r0 < si1; r0 += x1 > 0 ? x1 : si1)
					for (int c0 = 0; c0 < si2; c0 += x2 > 0 ? x2 : si2)
						for (int r = r0; r < r0 + (x1 > 0 ? x1 : si1); r++)
							for (int c = c0; c < c0 + (x2 > 0 ? x2 : si2); c++)
								quad[i][r][c] = d[k++];
			}
		} catch (Exception ex) {
			Util.show_and_log("readProc2D(): cannot read " + dir, ex.toString());
			return false;
		}
		gp.rows_real = quad[0];
		gp.rows_imag = quad[1];
		gp.irows_real = quad[2];
		gp.irows_imag = quad[3];
		setPars(q, m2, si2);
		setPars(q_f1, m1, si1);
		gp.dimensions_processed = num(m1, "FT_mod", 6) == 0 ? 1 : 2;
		return true;
	}

	/** The exponent that scales the largest value of the arrays to just under 2^29. */
	static int ncProc(double[][]... sets) {
		double max = 0;
		for (double[][] rows : sets)
			if (rows != null)
				for (double[] r : rows)
					if (r != null)
						for (double v : r)
							max = Math.max(max, Math.abs(v));
		return max == 0 ? 0 : Math.getExponent(max) - 28;
	}

	/** Little-endian 32-bit integers value / 2^nc, row after row; a missing array removes the file. */
	static void writeData(File f, int nc, double[][] rows) throws IOException {
		if (rows == null || rows[0] == null) {
			f.delete();
			return;
		}
		ByteBuffer b = ByteBuffer.allocate(4 * rows.length * rows[0].length).order(ByteOrder.LITTLE_ENDIAN);
		for (double[] r : rows)
			for (double v : r)
				b.putInt((int) Math.round(Math.scalb(v, -nc)));
		Files.write(f.toPath(), b.array());
	}

	/** n values of 1r/1i/2rr...: 32-bit integers times 2^NC_proc, or doubles (DTYPP 2), byte order BYTORDP. */
	static double[] readData(File f, int n, HashMap<String, String> m) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
		b.order(num(m, "BYTORDP", 0) == 1 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		boolean dbl = num(m, "DTYPP", 0) == 2;
		double scale = Math.pow(2, num(m, "NC_proc", 0));
		double[] d = new double[n];
		for (int i = 0; i < n; i++)
			d[i] = dbl ? b.getDouble() : b.getInt() * scale;
		return d;
	}

	static void writePars(File f, data_par q, int si, int nc, String extra) throws IOException {
		try (PrintWriter pw = new PrintWriter(f)) {
			pw.print("##TITLE= Parameter file, " + version.trim() + "\n##JCAMPDX= 5.0\n##$SI= " + si + "\n##$XDIM= " + si
					+ "\n##$SF= " + q.SF + "\n##$OFFSET= " + q.offset / q.SF + "\n##$SW_p= " + q.hzperpt * si
					+ "\n##$NC_proc= " + nc + "\n##$BYTORDP= 0\n##$DTYPP= 0\n##$PHC0= " + q.PHC0 + "\n##$PHC1= " + q.PHC1
					+ "\n##$WDW= " + q.WDW.ordinal() + "\n##$LB= " + q.LB + "\n##$GB= " + q.GB + "\n##$SSB= " + q.SSB
					+ "\n##$BL_FILTER= " + q.baseline_filter + "\n##$BL_THRESH= " + q.baseline_thresh
					+ "\n##$BL_LAMBDA= " + q.baseline_lambda + "\n" + extra + "##END=\n");
		}
	}

	/** The ##$ parameters of a Bruker parameter file, keyed without ##$; null when it cannot be read. */
	static HashMap<String, String> readPars(File f) {
		HashMap<String, String> m = new HashMap<>();
		try (BufferedReader r = new BufferedReader(new FileReader(f))) {
			for (String l; (l = r.readLine()) != null;) {
				int eq = l.indexOf('=');
				if (l.startsWith("##$") && eq > 0)
					m.put(l.substring(3, eq).trim(), l.substring(eq + 1).trim());
			}
		} catch (IOException ex) {
			return null;
		}
		return m;
	}

	static double num(HashMap<String, String> m, String key, double def) {
		try {
			return Double.parseDouble(m.get(key));
		} catch (Exception ex) {
			return def;
		}
	}

	/** Scale and processing values of procs/proc2s; point 0 sits at OFFSET ppm, SW_p/SI Hz apart. */
	static void setPars(data_par q, HashMap<String, String> m, int si) {
		q.SI = si;
		q.SF = num(m, "SF", q.SF);
		q.offset = num(m, "OFFSET", 0) * q.SF;
		q.hzperpt = num(m, "SW_p", q.hzperpt * si) / si;
		q.BYTORDP = num(m, "BYTORDP", 0) == 1 ? byte_orders.BIG : byte_orders.LITTLE;
		q.PHC0 = num(m, "PHC0", 0);
		q.PHC1 = num(m, "PHC1", 0);
		int w = (int) num(m, "WDW", 0);
		q.WDW = w < windows.values().length ? windows.values()[w] : windows.NONE;
		q.LB = num(m, "LB", 0);
		q.GB = num(m, "GB", 0);
		q.SSB = (int) num(m, "SSB", 0);
		q.baseline_filter = (int) num(m, "BL_FILTER", q.baseline_filter);
		q.baseline_thresh = num(m, "BL_THRESH", q.baseline_thresh);
		q.baseline_lambda = num(m, "BL_LAMBDA", q.baseline_lambda);
	}

	/** The spectrum (ppm or Hz as the axis shows) or, in FID mode, the real FID against time, as x/y pairs. */
	public static void exportXY(String path) {
		try (PrintWriter pw = new PrintWriter(path)) {
			if (gp.display_mode == modes.MODE_FID)
				for (int k = 0; k < q.TD / 2; k++)
					pw.println(String.format(Locale.ROOT, "%.8f\t%.8g", k / q.SW_Hz, gp.fid[2 * k]));
			else
				for (int i = 0; i < q.SI; i++) {
					double f = q.offset - i * q.hzperpt;
					pw.println(String.format(Locale.ROOT, "%.6f\t%.8g", gp.axis_unit == units.PPM ? f / q.SF : f, gp.data_array[i]));
				}
		} catch (IOException ex) {
			Util.show_and_log("exportXY(): cannot write " + path, ex.getMessage());
		}
	}

	/** The experiment number a folder such as .../sample/10/ names, 0 when it names none. */
	public static int getExNo(String folder) {
		try {
			return Integer.parseInt(new File(folder).getName());
		} catch (Exception ex) {
			return 0;
		}
	}

	/** Points q.data_folder and q.data_path at experiment n beside the current one; false when it has no fid. */
	public static boolean setExno(int n, data_par q, global_par gp) {
		if (q.data_folder == null)
			return false;
		File folder = new File(new File(q.data_folder).getParentFile(), Integer.toString(n));
		File fid = new File(folder, "fid");
		if (!fid.isFile())
			return false;
		q.data_folder = folder.getPath() + File.separator;
		q.data_path = fid.getPath();
		q.ex_no = n;
		return true;
	}

	/** Tab-separated lines of a text file, '#' lines skipped; null after a message when it cannot be read. */
	static List<String[]> readTable(String path) {
		try {
			List<String[]> t = new ArrayList<>();
			for (String l : Files.readAllLines(Paths.get(path)))
				if (!l.startsWith("#") && !l.isBlank())
					t.add(l.split("\t", -1));
			return t;
		} catch (Exception ex) {
			Util.show_and_log("Cannot read " + path, ex.toString());
			return null;
		}
	}

	/** Reads peaks.txt (written by PeakPick.savePeaks): freq_Hz, intensity, label. */
	public static void readPeaks1D(global_par gp, data_par q) {
		List<String[]> t = readTable(q.data_folder + "peaks.txt");
		if (t == null)
			return;
		try {
			gp.n_peaks = 0;
			for (String[] s : t) {
				PeakInfo pk = new PeakInfo();
				pk.freq = Double.parseDouble(s[0]);
				pk.intensity = Double.parseDouble(s[1]);
				pk.label = s.length > 2 ? s[2] : "";
				gp.peaks[gp.n_peaks++] = pk;
			}
		} catch (RuntimeException ex) {
			Util.show_and_log("readPeaks1D(): bad line in " + q.data_folder + "peaks.txt", ex.toString());
		}
	}

	/** Writes peaks2D.txt: the columns of peaks.txt, then F1 frequency, column and the correlation lists. */
	public static void savePeaks2D(global_par gp, data_par q) {
		if (q.data_folder == null)
			return;
		try (PrintWriter pw = new PrintWriter(q.data_folder + "peaks2D.txt")) {
			pw.println("# freq_Hz intensity label freq_f1_Hz col cosy tocsy noesy hmbc (lists of F2,F1 ppm pairs joined by ;)");
			for (int i = 0; i < gp.n_peaks; i++) {
				PeakInfo pk = gp.peaks[i];
				pw.println(pk.freq + "\t" + pk.intensity + "\t" + pk.label + "\t" + pk.freq_f1 + "\t" + pk.col + "\t"
						+ list(pk.cosy, pk.cosy_f1, pk.n_cosy) + "\t" + list(pk.tocsy, pk.tocsy_f1, pk.n_tocsy) + "\t"
						+ list(pk.noesy, pk.noesy_f1, pk.n_noesy) + "\t" + list(pk.hmbc, pk.hmbc_f1, pk.n_hmbc));
			}
		} catch (IOException ex) {
			Util.show_and_log("savePeaks2D(): " + q.data_folder + "peaks2D.txt", ex.getMessage());
		}
	}

	static String list(double[] f2, double[] f1, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++)
			s.append(i > 0 ? ";" : "").append(f2[i]).append(',').append(f1[i]);
		return s.toString();
	}

	static int parseList(String s, double[] f2, double[] f1) {
		int n = 0;
		for (String pair : s.split(";"))
			if (!pair.isEmpty()) {
				String[] v = pair.split(",");
				f2[n] = Double.parseDouble(v[0]);
				f1[n++] = Double.parseDouble(v[1]);
			}
		return n;
	}

	/** Reads peaks2D.txt as savePeaks2D writes it. */
	public static void readPeaks2D(global_par gp, data_par q) {
		List<String[]> t = readTable(q.data_folder + "peaks2D.txt");
		if (t == null)
			return;
		try {
			gp.n_peaks = 0;
			for (String[] s : t) {
				PeakInfo pk = new PeakInfo(Double.parseDouble(s[0]), Double.parseDouble(s[3]), 0, Integer.parseInt(s[4]),
						Double.parseDouble(s[1]), s[2]);
				pk.n_cosy = parseList(s[5], pk.cosy, pk.cosy_f1);
				pk.n_tocsy = parseList(s[6], pk.tocsy, pk.tocsy_f1);
				pk.n_noesy = parseList(s[7], pk.noesy, pk.noesy_f1);
				pk.n_hmbc = parseList(s[8], pk.hmbc, pk.hmbc_f1);
				gp.peaks[gp.n_peaks++] = pk;
			}
		} catch (RuntimeException ex) {
			Util.show_and_log("readPeaks2D(): bad line in " + q.data_folder + "peaks2D.txt", ex.toString());
		}
	}

	/** Writes integrals.txt: the calibration, then one line per integral that is not deleted. */
	public static void saveInteg1D() {
		if (q.data_folder == null)
			return;
		try (PrintWriter pw = new PrintWriter(q.data_folder + "integrals.txt")) {
			pw.println("# integ_cal int_cal_value calibrated");
			pw.println(gp.integ_cal + "\t" + gp.int_cal_value + "\t" + gp.integ_calibrated);
			pw.println("# start_Hz end_Hz value scaled bias slope label");
			for (int i = 0; i < gp.n_integrals; i++) {
				IntegInfo g = gp.integrals[i];
				if (g.start > -1.0E40)
					pw.println(g.start + "\t" + g.end + "\t" + g.value + "\t" + g.scaled + "\t" + g.bias + "\t" + g.slope + "\t" + g.label);
			}
		} catch (IOException ex) {
			Util.show_and_log("saveInteg1D(): " + q.data_folder + "integrals.txt", ex.getMessage());
		}
	}

	/** Reads integrals.txt back; the point limits follow from the current spectrum. */
	public static void readInteg1D() {
		List<String[]> t = readTable(q.data_folder + "integrals.txt");
		if (t == null)
			return;
		try {
			gp.integ_cal = Double.parseDouble(t.get(0)[0]);
			gp.int_cal_value = Double.parseDouble(t.get(0)[1]);
			gp.integ_calibrated = Boolean.parseBoolean(t.get(0)[2]);
			gp.n_integrals = 0;
			for (String[] s : t.subList(1, t.size())) {
				IntegInfo g = new IntegInfo();
				g.start = Double.parseDouble(s[0]);
				g.end = Double.parseDouble(s[1]);
				g.value = Double.parseDouble(s[2]);
				g.scaled = Double.parseDouble(s[3]);
				g.bias = Double.parseDouble(s[4]);
				g.slope = Double.parseDouble(s[5]);
				g.label = s.length > 6 ? s[6] : "";
				g.point1 = Util.freq_to_index(g.start, q);
				g.point2 = Util.freq_to_index(g.end, q);
				gp.integrals[gp.n_integrals++] = g;
			}
			gp.current_integral = -1;
		} catch (RuntimeException ex) {
			Util.show_and_log("readInteg1D(): bad line in " + q.data_folder + "integrals.txt", ex.toString());
		}
	}

	static boolean noSpectrum(global_par gp) {
		if (gp.data_array == null)
			Util.show_and_log("No processed spectrum to save");
		return gp.data_array == null;
	}
}
