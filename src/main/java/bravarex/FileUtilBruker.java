package bravarex;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** Bruker raw data: fid or ser with acqus, acqu2s, acqu3s; experiment numbers. */
public class FileUtilBruker extends SW_main {

	// acquisition mode of the indirect dimension for the FnMODE codes 0 to 6 (QSEQ processed as TPPI)
	static final det_modes_IND[] MC2 = { det_modes_IND.QF, det_modes_IND.QF, det_modes_IND.TPPI, det_modes_IND.TPPI,
			det_modes_IND.STATES, det_modes_IND.STATES_TPPI, det_modes_IND.ECHO_ANTIECHO };

	/** The experiment number of a data folder such as .../sample/10/, 0 when it has none. */
	public static int get_ex_no(String folder) {
		try {
			return Integer.parseInt(new File(folder).getName());
		} catch (Exception ex) {
			return 0;
		}
	}

	/** Opens experiment n beside the current one; false when it holds no data. */
	public static boolean load_new_exno(int n) {
		File expt = new File(new File(q.data_folder).getParentFile(), Integer.toString(n));
		File data = new File(expt, "fid");
		if (!data.exists())
			data = new File(expt, "ser");
		if (!data.exists() || !new File(expt, "acqus").exists())
			return false;
		FileOpen.openSelectedFile(data.getPath());
		return true;
	}

	/**
	 * Reads the fid (dim 1) or the ser (2 or 3; 0: from the files in the folder) of q.data_folder.
	 * 2D: acqu2s gives q_f1. 3D: acqu2s gives q_f2 and acqu3s q_f1, the rows of gp.ser follow the
	 * acquisition order q.AQORDER (AQSEQ 0: 321, 1: 312).
	 */
	static void read(int dim) throws IOException {
		String dir = q.data_folder;
		if (dim == 0)
			dim = !new File(dir + "ser").exists() ? 1 : new File(dir + "acqu3s").exists() ? 3 : new File(dir + "acqu2s").exists() ? 2 : 1;
		Map<String, String> a = pars(dir, "", p, q);
		q.NS = (int) FileOpen.num(a, "NS", 0);
		q.pulse_sequence = a.getOrDefault("PULPROG", q.pulse_sequence);
		q.BYTORDA = FileOpen.num(a, "BYTORDA", 0) == 1 ? byte_orders.BIG : byte_orders.LITTLE;
		q.DTYPA = (int) FileOpen.num(a, "DTYPA", 0);
		q.AQ_mod = (int) FileOpen.num(a, "AQ_mod", 0);
		q.DECIM = FileOpen.num(a, "DECIM", 0);
		q.DSPFVS = (int) FileOpen.num(a, "DSPFVS", 0);
		q.GRPDLY = FileOpen.num(a, "GRPDLY", 0);
		q.DIGMOD = (int) FileOpen.num(a, "DIGMOD", 0);
		q.AQORDER = (int) FileOpen.num(a, "AQSEQ", 0);
		q.aq_mode = q.DIGMOD > 0 ? det_modes.DSP : det_modes.SIM;
		q.ex_no = get_ex_no(dir);
		if (dim == 1) {
			gp.fid = data(dir + "fid", 1, false)[0];
			return;
		}
		pars(dir, "2", dim == 2 ? p_f1 : p_f2, dim == 2 ? q_f1 : q_f2);
		if (dim == 3)
			pars(dir, "3", p_f1, q_f1);
		q.data_mode = dim == 2 ? modes.MODE_2D : modes.MODE_3D;
		gp.ser = data(dir + "ser", dim == 2 ? q_f1.TD : q_f1.TD * q_f2.TD, true);
		gp.fid = gp.ser[0];
	}

	/**
	 * acqu<n>s of one dimension into p/q, the reference SF from pdata/1/proc<n>s when there is
	 * one (else BF1); returns the acqu<n>s parameters.
	 */
	static Map<String, String> pars(String dir, String n, data_par p, data_par q) throws IOException {
		Map<String, String> a = FileOpen.jcamp(dir + "acqu" + n + "s");
		q.TD = (int) FileOpen.num(a, "TD", 0);
		q.SFO1 = FileOpen.num(a, "SFO1", q.SFO1);
		q.SF = FileOpen.num(a, "BF1", q.SFO1);
		q.SW_Hz = FileOpen.num(a, "SW_h", FileOpen.num(a, "SW", 0) * q.SFO1);
		q.NUC1 = a.getOrDefault("NUC1", q.NUC1);
		int fn = (int) FileOpen.num(a, "FnMODE", 0);
		q.FnMODE = FnMODEs.values()[fn];
		if (fn > 0)
			p.MC2 = q.MC2 = MC2[fn];
		File procs = new File(dir + "pdata/1/proc" + n + "s");
		if (procs.exists())
			q.SF = FileOpen.num(FileOpen.jcamp(procs.getPath()), "SF", q.SF);
		FileOpen.sizes(p, q);
		FileOpen.axes(q);
		return a;
	}

	/**
	 * rows FIDs of q.TD values, int32 (DTYPA 0) or float64 (DTYPA 2) in the BYTORDA order; ser rows
	 * start on 1024-byte boundaries. A file that stops early leaves zeros.
	 */
	static double[][] data(String file, int rows, boolean padded) throws IOException {
		byte[] b = Files.readAllBytes(Paths.get(file));
		int size = q.DTYPA == 2 ? 8 : 4, row = padded ? (q.TD * size + 1023) / 1024 * 1024 : q.TD * size;
		if (b.length < size || q.TD < 1)
			throw new IOException("no data in " + file);
		ByteBuffer bb = ByteBuffer.wrap(b).order(q.BYTORDA == byte_orders.BIG ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		double[][] d = new double[rows][q.TD];
		for (int r = 0; r < rows; r++)
			for (int k = 0, pos = r * row; k < q.TD && pos + size <= b.length; k++, pos += size)
				d[r][k] = size == 8 ? bb.getDouble(pos) : bb.getInt(pos);
		return d;
	}
}
