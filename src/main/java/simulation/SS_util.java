package simulation;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import bravarex.*;

/**
 * The spin system and the files exchanged with the simulation module: assigned transitions
 * ("index calc_freq obs_freq" per line), TRANS01 ("shift i Hz" and "j i k Hz" lines with the
 * module's parameters, then "frequency intensity" per transition) and the spin system file that
 * ReadSpins reads. Frequencies are in Hz from the 0 ppm reference.
 */
public class SS_util {

	/** Arrays for n shifts and the default options. */
	public static void init_sim(int n, SimPar sp) {
		sp.shifts = new ShiftInfo[n];
		for (int i = 0; i < n; i++)
			sp.shifts[i] = new ShiftInfo();
		sp.j_coupling = new CouplingInfo(n);
		sp.d_coupling = new CouplingInfo(n);
		// DNMR arrays, used from index 1 as ReadSpins fills them
		sp.rc = new double[4][4];
		sp.ie = new int[4][6];
		sp.pop = new double[4];
		sp.linewidth = 1.0;		// Hz
		sp.lineshape = 0;		// 0 Lorentzian, 1 Gaussian
		sp.time_out = 60;		// s
		sp.optmiz = 0;
		sp.autasn = 0;
		sp.autdel = 0;
		sp.group_linewidth = 1.0;
		sp.itrlim = 20;
		sp.rmslim = 0.001;
		sp.asnrms = 0.5;
		sp.asnlim = 2.0;
		sp.ignlim = 0.05;
		sp.rngfra = 0.1;
		sp.asnmod = 0;
	}

	/** Writes the assigned transitions (obs_freq != 0) and returns how many. */
	public static int putTrans(String path, global_par gp, SimPar sp) {
		int n = 0;
		try (PrintWriter pw = new PrintWriter(path)) {
			for (int i = 0; i < sp.n_trans; i++)
				if (gp.calc_peaks[i].obs_freq != 0.0) {
					pw.println(i + " " + gp.calc_peaks[i].calc_freq + " " + gp.calc_peaks[i].obs_freq);
					n++;
				}
		} catch (Exception ex) {
			Util.show_and_log("putTrans(): " + path, ex.getMessage());
		}
		return n;
	}

	/** Reads an assigned-transitions file into obs_freq and returns the count; none there is 0. */
	public static int getAssignedTransitionFile(String path, global_par gp, SimPar sp) {
		if (!Files.exists(Paths.get(path))) {
			Util.log_error("no assigned transitions in " + path);
			return 0;
		}
		int n = 0;
		try {
			for (String s : Files.readAllLines(Paths.get(path))) {
				String[] t = s.trim().split("\\s+");
				if (t.length < 3) continue;
				int i = Integer.parseInt(t[0]);
				if (i < sp.n_trans) {
					gp.calc_peaks[i].obs_freq = Double.parseDouble(t[2]);
					n++;
				}
			}
		} catch (Exception ex) {
			Util.show_and_log("getAssignedTransitionFile(): " + path, ex.getMessage());
		}
		return n;
	}

	/** Reads the calculated transitions of TRANS01 into gp.calc_peaks; returns their number, -1 on failure. */
	public static int getTrans(String path, global_par gp, SimPar sp, data_par p, data_par q) {
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path));
		} catch (Exception ex) {
			Util.show_and_log("No transitions from the simulation module (see List Output): " + path, String.valueOf(ex.getMessage()));
			return -1;
		}
		int n = 0;
		for (String s : lines) {
			String[] t = s.trim().split("\\s+");
			if (t.length != 2 || n == gp.calc_peaks.length) continue;
			try {
				gp.calc_peaks[n].calc_freq = Double.parseDouble(t[0]);
				gp.calc_peaks[n].intensity = Double.parseDouble(t[1]);
				n++;
			} catch (NumberFormatException ex) {
				Util.log_error("getTrans(): skipped " + s);
			}
		}
		sp.n_trans = n;
		// alloc_calc sizes calc_array by p.SI: keep the size of the data on display
		p.SI = q.SI;
		return n;
	}

	/** gp.calc_array: the transitions as Lorentzian or Gaussian lines of sp.linewidth (Hz) on the data's grid. */
	public static void genspec(global_par gp, SimPar sp, data_par q) {
		if (gp.calc_array == null)
			return;
		java.util.Arrays.fill(gp.calc_array, 0.0);
		double w = sp.linewidth;
		int half = (int) (50 * w / q.hzperpt) + 2;	// each line is drawn over +-50 widths
		for (int t = 0; t < sp.n_trans; t++) {
			double f = gp.calc_peaks[t].calc_freq;
			// a transition of unit intensity is 1000 high (calc_max is floored at 100)
			double h = 1000 * gp.calc_peaks[t].intensity;
			int c = (int) Math.round((q.offset - f) / q.hzperpt);
			for (int i = Math.max(0, c - half); i <= Math.min(q.SI - 1, c + half); i++) {
				double x = (q.offset - i * q.hzperpt - f) / w;
				gp.calc_array[i] += sp.lineshape == 1 ? h * Math.exp(-4 * Math.log(2) * x * x) : h / (1 + 4 * x * x);
			}
		}
	}

	/** Reads the module's (optimized) shifts and couplings from TRANS01 into sp. */
	public static void getOpt(String path, data_par q, SimPar sp) {
		try {
			for (String s : Files.readAllLines(Paths.get(path))) {
				String[] t = s.trim().split("\\s+");
				if (t[0].equals("shift"))
					sp.shifts[Integer.parseInt(t[1]) - 1].freq = Double.parseDouble(t[2]);
				if (t[0].equals("j")) {
					int i = Integer.parseInt(t[1]) - 1, j = Integer.parseInt(t[2]) - 1;
					sp.j_coupling.value[i][j] = Double.parseDouble(t[3]);
					sp.j_coupling.value[j][i] = 0.0;	// the module uses value[i][j] + value[j][i]
				}
			}
		} catch (Exception ex) {
			Util.show_and_log("getOpt(): " + path, String.valueOf(ex.getMessage()));
		}
	}

	/** Writes sp as a spin system file (options, title, shifts, couplings, parameters, DNMR values). */
	public static void write_spins(String path, global_par gp, SimPar sp, data_par q) {
		try (PrintWriter pw = new PrintWriter(path)) {
			pw.println("optimize = " + (sp.optmiz == 1 ? "yes" : "no"));
			pw.println("autoassign = " + (sp.autasn == 1 ? "yes" : "no"));
			pw.println("autoignore = " + (sp.autdel == 1 ? "yes" : "no"));
			pw.println("linewidth = " + sp.group_linewidth);
			pw.println("iterations = " + sp.itrlim);
			pw.println("rmslimit = " + sp.rmslim);
			pw.println("assignrms = " + sp.asnrms);
			pw.println("assignlimit = " + sp.asnlim);
			pw.println("ignorelimit = " + sp.ignlim);
			pw.println("rangefraction = " + sp.rngfra);
			pw.println("assignmod = " + sp.asnmod);
			pw.println();
			// the title section is one non-blank line
			String title = gp.plot_title == null ? "" : gp.plot_title.split("\n")[0].trim();
			pw.println(title.isEmpty() ? "spin system" : title);
			pw.println();
			String species = "";
			int spin = 1;
			for (int i = 0; i < sp.n_shifts; i++) {
				ShiftInfo s = sp.shifts[i];
				if (!s.species.isEmpty() && (!s.species.equals(species) || s.spin != spin))
					pw.println("species " + s.species + " spin " + s.spin);
				species = s.species;
				spin = s.spin;
				pw.println((s.type.isEmpty() ? "1" : s.type) + " " + s.freq + (s.label.isEmpty() ? "" : " name " + s.label));
			}
			pw.println();		// two blank lines end the shifts
			pw.println();
			for (int i = 0; i < sp.n_shifts; i++)
				for (int j = 0; j < sp.n_shifts; j++) {
					if (sp.j_coupling.value[i][j] != 0.0)
						pw.println(pair(i, j, sp) + " = " + sp.j_coupling.value[i][j]);
					if (sp.d_coupling.value[i][j] != 0.0)
						pw.println("d(" + sp.shifts[i].label + "," + sp.shifts[j].label + ") = " + sp.d_coupling.value[i][j]);
				}
			pw.println();
			for (int i = 0; i < sp.n_shifts; i++)
				if (sp.shifts[i].iterate)
					pw.println(i < 9 ? Integer.toString(i + 1) : "v(" + sp.shifts[i].label + ")");
			for (int i = 0; i < sp.n_shifts; i++)
				for (int j = 0; j < sp.n_shifts; j++) {
					if (sp.j_coupling.iterate[i][j])
						pw.println(pair(i, j, sp));
					if (sp.d_coupling.iterate[i][j])
						pw.println("d(" + sp.shifts[i].label + "," + sp.shifts[j].label + ")");
				}
			// DNMR values, read by a second pass in modes 0 and 1
			pw.println("##$RC[1][2]= " + sp.rc[1][2]);
			pw.println("##$RC[1][3]= " + sp.rc[1][3]);
			pw.println("##$RC[2][3]= " + sp.rc[2][3]);
			pw.println("##$T2= " + sp.t2);
			pw.println("##$MU= " + (sp.mu ? 1 : 0));
			pw.println("##$NCONFIG= " + sp.nconfig);
			for (int r = 2; r <= 3; r++)
				pw.println("##$PVEC" + r + "= " + sp.ie[r][1] + " " + sp.ie[r][2] + " " + sp.ie[r][3] + " " + sp.ie[r][4] + " " + sp.ie[r][5]);
			for (int r = 1; r <= 3; r++)
				pw.println("##$POP[" + r + "]= " + sp.pop[r]);
			pw.println("##$LWIDTH= " + sp.linewidth);
		} catch (Exception ex) {
			Util.show_and_log("write_spins(): " + path, ex.getMessage());
		}
	}

	/** "12" for shifts 1 to 9, else j(label,label). */
	private static String pair(int i, int j, SimPar sp) {
		if (i < 9 && j < 9)
			return "" + (i + 1) + (j + 1);
		return "j(" + sp.shifts[i].label + "," + sp.shifts[j].label + ")";
	}
}
