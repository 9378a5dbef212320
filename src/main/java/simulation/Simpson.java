package simulation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import bravarex.*;

/**
 * SIMPSON text files: a first line SIMP, then NP=, SW= (Hz), REF= (Hz of the spectrum centre from
 * the reference, optional), TYPE=FID or SPE, DATA, NP lines of real and imaginary value, END.
 * Spectra run from -SW/2 to +SW/2 with 0 Hz at point NP/2.
 */
public class Simpson {

	/** The FID into gp.fid, shown in FID mode by the caller; negative on failure. */
	public static int readSimpFID(String path, global_par gp, data_par p, data_par q) {
		double[][] d = read(path, "FID", q);
		if (d == null)
			return -1;
		int np = d[0].length;
		gp.fid = new double[2 * np];
		gp.ser = null;
		gp.raw_max = 0;
		for (int k = 0; k < np; k++) {
			gp.fid[2 * k] = d[0][k];
			gp.fid[2 * k + 1] = d[1][k];
			gp.raw_max = Math.max(gp.raw_max, Math.max(Math.abs(d[0][k]), Math.abs(d[1][k])));
		}
		q.TD = 2 * np;
		FileOpen.sizes(p, q);
		FileOpen.axes(q);
		gp.data_max = gp.raw_max;
		gp.fid_scale = 0.8 * gp.dysize / gp.raw_max;
		gp.t1 = 0;
		gp.t2 = np * q.dwell;
		q.data_type = SW_main.data_types.SIMPSON;
		q.data_mode = SW_main.modes.MODE_1D;
		gp.expt_read = true;
		return np;
	}

	/** The spectrum into gp.calc_array/i_calc_array (highest frequency first) and gp.calc_max. */
	public static int readSimpSpect(String path, global_par gp, data_par p, data_par q) {
		double[][] d = read(path, "SPE", q);
		if (d == null)
			return -1;
		int np = d[0].length;
		gp.calc_array = new double[np];
		gp.i_calc_array = new double[np];
		gp.calc_max = 0;
		for (int i = 0; i < np; i++) {
			// point i here is +SW/2 - i*SW/NP, which is point NP - i of the file (0 Hz stays at NP/2)
			gp.calc_array[i] = d[0][(np - i) % np];
			gp.i_calc_array[i] = d[1][(np - i) % np];
			gp.calc_max = Math.max(gp.calc_max, Math.abs(gp.calc_array[i]));
		}
		// an experimental spectrum of another size cannot share the new axis
		if (gp.data_array != null && gp.data_array.length != np)
			gp.data_array = gp.i_data_array = null;
		p.SI = q.SI = np;
		FileOpen.axes(q);
		return np;
	}

	/** The real and imaginary columns of a file of the given TYPE; sets q.SW_Hz and the reference. */
	static double[][] read(String path, String type, data_par q) {
		try (BufferedReader br = new BufferedReader(new FileReader(path))) {
			String l = br.readLine();
			if (l == null || !l.trim().equals("SIMP"))
				throw new IOException("not a SIMPSON file");
			int np = 0;
			double sw = 0, ref = 0;
			boolean referenced = false;
			String t = "FID";
			while (!(l = br.readLine().trim()).equals("DATA")) {
				String[] kv = l.split("=", 2);
				if (kv.length < 2)
					continue;
				String v = kv[1].trim();
				switch (kv[0].trim()) {
				case "NP": np = Integer.parseInt(v); break;
				case "SW": sw = Double.parseDouble(v); break;
				case "REF": ref = Double.parseDouble(v); referenced = true; break;
				case "TYPE": t = v; break;
				}
			}
			if (!t.equals(type))
				throw new IOException("TYPE=" + t + ", not " + type);
			if (np < 1 || sw <= 0)
				throw new IOException("NP or SW missing");
			double[][] d = new double[2][np];
			for (int k = 0; k < np; k++) {
				String[] v = br.readLine().trim().split("\\s+");
				d[0][k] = Double.parseDouble(v[0]);
				d[1][k] = Double.parseDouble(v[1]);
			}
			q.SW_Hz = sw;
			q.SF = q.SFO1 - ref * 1e-6;
			q.simpson_referenced = referenced;
			return d;
		} catch (Exception ex) {
			Util.show_and_log("Cannot read SIMPSON file " + path, ex.toString());
			return null;
		}
	}
}
