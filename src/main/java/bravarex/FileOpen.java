package bravarex;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import simulation.ReadSpins;

/**
 * Opens a data set: decides its format, reads it into gp and the parameter objects, and shows the
 * FID or, with auto load, the spectrum. A failed read restores the data that were there before.
 */
public class FileOpen extends SW_main {

	/** File > Open, toolbar Open and the recent list. */
	public static void openSelectedFile(String path) {
		File f = new File(path);
		String name = f.getName().toLowerCase(), dir = f.getParent() + "/";
		data_types type = q.data_type;
		int dim = dataType3DItem.getSelection() ? 3 : dataType2DItem.getSelection() ? 2 : 1;
		if (auto_data_format) {
			dim = 0;	// the readers take the dimension from the data
			if (name.endsWith(".dx") || name.endsWith(".jdx"))
				type = data_types.JCAMP_DX;
			else if (name.endsWith(".jdf"))
				type = data_types.JEOL;
			else if (name.endsWith(".ft2") || name.endsWith(".ft3"))
				type = data_types.NMRPIPE;
			else if (new File(dir + "acqu.par").exists())
				type = data_types.MAGRITEK;
			else if (new File(dir + "acqus").exists())
				type = data_types.BRUKER;
			else if (new File(dir + "procpar").exists())
				type = data_types.VNMR;
			else {
				Util.show_and_log("Unknown data format: " + path);
				return;
			}
		}
		if (!open(path, type, dim))
			return;
		// Newest first, 8 kept; a data set already in the list moves to the top.
		int k = 7;
		for (int i = 0; i < 7; i++)
			if (path.equals(file_obj.file_path[i])) {
				k = i;
				break;
			}
		for (int i = k; i > 0; i--) {
			file_obj.file_path[i] = file_obj.file_path[i - 1];
			file_obj.seq_name[i] = file_obj.seq_name[i - 1];
			file_obj.short_text[i] = file_obj.short_text[i - 1];
		}
		File d = new File(q.data_folder);
		file_obj.file_path[0] = path;
		file_obj.seq_name[0] = q.pulse_sequence;
		// the sample name: for Bruker the folder above the experiment number
		file_obj.short_text[0] = (q.data_type == data_types.BRUKER ? d.getParentFile() : d).getName();
	}

	/** File > Read processed: the processed 1D or 2D data of the current data set. */
	public static void readProcessed() {
		if (q.data_mode == modes.MODE_2D) {
			if (FileUtil.readProc2D(gp, q, q_f1))
				show2D();
			else
				Util.show_and_log("No processed 2D data in " + q.data_folder + "pdata/1");
		} else {
			FileUtil.readProc1D(gp, p, q);
			if (gp.data_array != null)
				show1D();
		}
	}

	/** A Bruker 1D FID, as the series loops open one experiment after another. */
	public static void fileOpenBruker1D(String path) {
		open(path, data_types.BRUKER, 1);
	}

	/**
	 * Reads path as the given type (dim 1, 2 or 3; 0 lets the reader decide) and shows it. The
	 * parameter objects and gp are copied first and put back if the read fails.
	 */
	static boolean open(String path, data_types type, int dim) {
		Object[] live = { gp, p, q, p_f1, q_f1, p_f2, q_f2 }, saved = new Object[live.length];
		try {
			saved[0] = gp.clone();
			for (int i = 1; i < live.length; i++)
				saved[i] = ((data_par) live[i]).clone();
			q.data_path = path;
			q.data_folder = new File(path).getParent() + "/";
			q.data_type = type;
			q.data_mode = modes.MODE_1D;
			q.pulse_sequence = "undefined";
			q.NS = 0;
			gp.plot_title = "";
			gp.fid = gp.data_array = gp.i_data_array = null;
			gp.ser = gp.rows_real = gp.rows_imag = gp.irows_real = gp.irows_imag = null;
			gp.dimensions_processed = gp.nslices = 0;
			switch (type) {
			case BRUKER: FileUtilBruker.read(dim); break;
			case VNMR: readVNMR(dim); break;
			case MAGRITEK: readMagritek(); break;
			case JEOL: readJEOL(path); break;
			case JCAMP_DX: readJDX(path); break;
			case NMRPIPE: NMRpipe.read(path); break;
			default: throw new IOException("no reader for data type " + type);
			}
		} catch (Exception ex) {
			for (int i = 0; i < live.length; i++)
				if (saved[i] != null)
					copy(saved[i], live[i]);
			Util.show_and_log("Cannot open " + path, ex.toString());
			return false;
		}
		gp.expt_read = true;
		gp.vblock = 1;
		gp.block_2D = 0;
		gp.cursor_flag = 0;
		if (!gp.retain_integral_regions)
			gp.n_integrals = 0;
		gp.raw_max = 0;
		for (double[] r : gp.ser != null ? gp.ser : gp.fid != null ? new double[][] { gp.fid } : new double[0][])
			for (double v : r)
				gp.raw_max = Math.max(gp.raw_max, Math.abs(v));
		shell.setText(version + q.data_folder);
		statusStripLabel1.setText("Ready");
		statusStripLabel2.setText(String.format("%s   NS = %d", q.pulse_sequence, q.NS));
		if (new File(q.data_folder + "spin_system").exists())
			ReadSpins.read(q.data_folder + "spin_system", gp, sp, q);

		if (type == data_types.JCAMP_DX)
			show1D();
		else if (type == data_types.NMRPIPE)
			show2D();
		else if (gp.auto_load && q.data_mode == modes.MODE_1D) {
			if (new File(q.data_folder + "pdata/1/1r").exists())
				FileUtil.readProc1D(gp, p, q);
			else
				Proc_1D.proc_1D(gp, p, q);
			show1D();
		} else if (gp.auto_load && q.data_mode == modes.MODE_2D) {
			if (FileUtil.readProc2D(gp, q, q_f1))
				show2D();
			else
				Proc_2D.process_2D();
		} else {
			gp.display_mode = modes.MODE_FID;
			gp.fid_scale = gp.dysize * 0.8 / gp.raw_max;
			InterfaceUtil.set1D();
			DisplayButtons.fullButtonClick();
		}
		return true;
	}

	static void show1D() {
		gp.display_mode = modes.MODE_1D;
		InterfaceUtil.set1D();
		Util.rescale(gp, q);
		if (gp.v_rescale)
			gp.expt_scale = gp.dysize * 0.8 / gp.data_max;
		DisplayButtons.fullButtonClick();
	}

	static void show2D() {
		gp.dimensions_processed = 2;
		Proc_2D.show_2D(q_f1);
	}

	/** Copies every field of a gp or data_par onto another of its class. */
	static void copy(Object from, Object to) {
		try {
			for (java.lang.reflect.Field f : from.getClass().getFields())
				f.set(to, f.get(from));
		} catch (IllegalAccessException ex) {
			Util.log_error("FileOpen.copy(): " + ex.getMessage());
		}
	}

	/** SI defaulted from TD: the next power of two, a zero fill to twice the complex points. */
	public static void sizes(data_par p, data_par q) {
		p.SI = q.SI = Integer.highestOneBit(Math.max(q.TD, 2) - 1) << 1;
	}

	/**
	 * The axis from SW_Hz, SFO1, SF and SI: the first point lies SW_Hz/2 above the carrier SFO1,
	 * in Hz from the 0 ppm reference SF.
	 */
	public static void axes(data_par q) {
		q.SW = q.SW_Hz / q.SFO1;
		q.dwell = 1.0 / q.SW_Hz;
		q.hzperpt = q.SW_Hz / q.SI;
		q.offset = (q.SFO1 - q.SF) * 1e6 + q.SW_Hz / 2;
		q.OFFSET = q.offset / q.SF;
	}

	/** Number from a parameter map (the first of several values), or def when it is missing. */
	static double num(Map<String, String> m, String key, double def) {
		String v = m.get(key);
		return v == null ? def : Double.parseDouble(v.trim().split("\\s+")[0]);
	}

	/** "##$NAME= value" lines of a Bruker parameter file; <> around strings removed. */
	static Map<String, String> jcamp(String file) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String l : Files.readAllLines(Paths.get(file), StandardCharsets.ISO_8859_1))
			if (l.startsWith("##$") && l.indexOf('=') > 0)
				m.put(l.substring(3, l.indexOf('=')), l.substring(l.indexOf('=') + 1).trim().replaceAll("[<>]", ""));
		return m;
	}

	/**
	 * VNMR procpar: per parameter a line of 11 attributes (name, subtype, basictype 1 real or 2
	 * string, ...), a line with the count and the values (further strings one a line), and a line
	 * of enumerations. The values are kept as text, quotes removed.
	 */
	static Map<String, String> procpar(String file) throws IOException {
		Map<String, String> m = new HashMap<>();
		List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.ISO_8859_1);
		for (int i = 0; i + 1 < lines.size(); i++) {
			String[] h = lines.get(i).trim().split("\\s+");
			if (h.length != 11)
				continue;
			String[] v = lines.get(++i).trim().split("\\s+", 2);
			m.put(h[0], v.length > 1 ? v[1].replace("\"", "") : "");
			if (h[2].equals("2"))
				i += Integer.parseInt(v[0]) - 1;
			i++;
		}
		return m;
	}

	/**
	 * VNMR fid: a 32-byte big-endian file header (nblocks, ntraces, np, ebytes, tbytes, bbytes,
	 * vers_id, status, nbheaders), then blocks of nbheaders 28-byte headers and ntraces traces
	 * of np int16, int32 or float values. Arrayed 1D data keep every block; ni > 1 is 2D.
	 */
	static void readVNMR(int dim) throws IOException {
		Map<String, String> v = procpar(q.data_folder + "procpar");
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(q.data_folder + "fid")));
		int ntraces = b.getInt(4), np = b.getInt(8), ebytes = b.getInt(12), tbytes = b.getInt(16);
		int bbytes = b.getInt(20), status = b.getShort(26), nbh = b.getInt(28);
		double[][] fids = new double[b.getInt(0) * ntraces][np];
		for (int i = 0; i < fids.length; i++)
			for (int k = 0, pos = 32 + i / ntraces * bbytes + nbh * 28 + i % ntraces * tbytes; k < np; k++, pos += ebytes)
				fids[i][k] = (status & 8) != 0 ? b.getFloat(pos) : ebytes == 4 ? b.getInt(pos) : b.getShort(pos);
		gp.ser = fids;
		gp.fid = fids[0];
		q.nblocks = fids.length;
		q.TD = np;
		q.SW_Hz = num(v, "sw", 0);
		q.SFO1 = num(v, "sfrq", 0);
		// rfl: reference line from the right edge, rfp: its frequency; the carrier is mid-spectrum
		q.SF = q.SFO1 - (num(v, "rfp", 0) - num(v, "rfl", 0) + q.SW_Hz / 2) * 1e-6;
		q.NS = (int) num(v, "nt", 0);
		q.pulse_sequence = v.getOrDefault("seqfil", q.pulse_sequence);
		q.NUC1 = v.getOrDefault("tn", q.NUC1);
		sizes(p, q);
		axes(q);
		if (dim == 3)
			throw new IOException("3D VNMR data are not read");
		if (dim == 2 || dim == 0 && num(v, "ni", 1) > 1) {
			q.data_mode = modes.MODE_2D;
			q_f1.TD = fids.length;
			q_f1.SW_Hz = num(v, "sw1", 0);
			q_f1.SFO1 = v.getOrDefault("dn", "").equals(q.NUC1) ? q.SFO1 : num(v, "dfrq", q.SFO1);
			q_f1.SF = q_f1.SFO1 - (num(v, "rfp1", 0) - num(v, "rfl1", 0) + q_f1.SW_Hz / 2) * 1e-6;
			boolean states = v.getOrDefault("array", "").contains("phase");
			q_f1.FnMODE = states ? FnMODEs.STATES : FnMODEs.QF;
			p_f1.MC2 = q_f1.MC2 = states ? det_modes_IND.STATES : det_modes_IND.QF;
			sizes(p_f1, q_f1);
			axes(q_f1);
		}
	}

	/** Magritek acqu.par with data.1d or data.2d, through fileUtilMagritek. */
	static void readMagritek() throws IOException {
		String dir = q.data_folder;
		if (!fileUtilMagritek.get_par(dir + "acqu.par", gp, p, q, p_f1, q_f1))
			throw new IOException("cannot read acqu.par");
		boolean twoD = q.data_mode == modes.MODE_2D;
		if ((twoD ? fileUtilMagritek.get_ser(dir + "data.2d", q, q_f1, gp) : fileUtilMagritek.get_fid(dir + "data.1d", q, gp)) < 0)
			throw new IOException("cannot read " + dir + (twoD ? "data.2d" : "data.1d"));
		if (twoD) {	// get_par has set the 2D sizes
			q_f1.SW_Hz = q_f1.SW * q_f1.SFO1;
			axes(q_f1);
			gp.fid = gp.ser[0];
		} else
			sizes(p, q);
		q.SW_Hz = q.SW * q.SFO1;
		axes(q);
	}

	/**
	 * JEOL Delta .jdf, 1D FID: big-endian header (identifier, endian flag at 8, dimensions at 12,
	 * axis type at 24, units at 32, title at 48, points at 176, last valid point at 240, axis
	 * start/stop at 272/336, base frequency at 1064, parameters at 1212 (length 1216), data start
	 * at 1284, data length at 1288), then the real and the imaginary (sign inverted: JEOL runs the
	 * other way) halves of the data in the flagged byte order. The parameters: 64-byte records
	 * after 16 bytes, value at 16, name at 36; X_OFFSET is the carrier offset in ppm.
	 */
	static void readJEOL(String path) throws IOException {
		byte[] b = Files.readAllBytes(Paths.get(path));
		ByteBuffer h = ByteBuffer.wrap(b);
		if (!new String(b, 0, 8, StandardCharsets.ISO_8859_1).equals("JEOL.NMR"))
			throw new IOException("not a JEOL Delta file");
		// one dimension, complex, a time axis in seconds (unit code 28)
		if (b[12] != 1 || b[24] != 3 || b[33] != 28)
			throw new IOException("not a 1D complex FID");
		int np = h.getInt(176), n = h.getInt(240) + 1, start = h.getInt(1284);
		int w = (int) (h.getLong(1288) / (2L * np));	// 8: double, 4: float
		ByteBuffer d = ByteBuffer.wrap(b).order(b[8] == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		gp.fid = new double[2 * n];
		for (int k = 0; k < n; k++) {
			int re = start + k * w, im = start + (np + k) * w;
			gp.fid[2 * k] = w == 4 ? d.getFloat(re) : d.getDouble(re);
			gp.fid[2 * k + 1] = -(w == 4 ? d.getFloat(im) : d.getDouble(im));
		}
		q.TD = 2 * n;
		q.SW_Hz = (n - 1) / (h.getDouble(336) - h.getDouble(272));
		q.SFO1 = q.SF = h.getDouble(1064);
		int params = h.getInt(1212);
		for (int r = params + 16; r + 64 <= params + h.getInt(1216); r += 64)
			if (new String(b, r + 36, 28, StandardCharsets.ISO_8859_1).trim().equalsIgnoreCase("X_OFFSET"))
				q.SFO1 = q.SF * (1 + d.getDouble(r + 16) * 1e-6);
		gp.plot_title = new String(b, 48, 124, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
		sizes(p, q);
		axes(q);
	}

	/** A JCAMP-DX spectrum through DX_Util.read_jdx, as the current 1D spectrum. */
	static void readJDX(String path) throws IOException {
		double[] y = DX_Util.read_jdx(path, q);
		if (y == null)
			throw new IOException("no JCAMP-DX spectrum could be read");
		gp.data_array = y;
		gp.i_data_array = new double[y.length];
		p.SI = q.SI;
		q.SW_Hz = q.SI * q.hzperpt;
		q.SW = q.SW_Hz / q.SFO1;
		q.dwell = 1.0 / q.SW_Hz;
	}
}
