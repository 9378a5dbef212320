package bravarex;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NMRPipe processed 2D planes (.ft2, .ft3): a header of 512 floats, then the rows of the plane.
 * Header locations (float index): FDFLTORDER 2 (reads 2.345 in the file's byte order),
 * FDDIMORDER 24/25 (the dimensions on X and Y), FDSIZE 99, FDQUADFLAG 106 (1: real),
 * FDSPECNUM 219, and per dimension SW, OBS (MHz), ORIG (Hz of the last point).
 */
public class NMRpipe extends SW_main {

	// SW, OBS, ORIG of the dimension codes 1 to 4 (F1, F2, F3, F4)
	static final int[][] LOC = { { 229, 218, 249 }, { 100, 119, 101 }, { 11, 10, 12 }, { 29, 28, 30 } };
	// the plane number before the extension, as in test005.ft3
	static final Pattern NUMBER = Pattern.compile("(\\d+)\\.[^./]*$");

	public static int getSliceNumber(String path) {
		Matcher m = NUMBER.matcher(path);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	/** Opens the plane file numbered n beside the current one, the number written as wide. */
	public static void load_new_slice(int n) {
		Matcher m = NUMBER.matcher(q.data_path);
		if (!m.find())
			return;
		String path = q.data_path.substring(0, m.start(1)) + String.format("%0" + m.group(1).length() + "d", n)
				+ q.data_path.substring(m.end(1));
		if (new File(path).exists())
			FileOpen.open(path, data_types.NMRPIPE, 2);
	}

	static void read(String path) throws IOException {
		byte[] b = Files.readAllBytes(Paths.get(path));
		ByteBuffer h = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		if (Math.abs(h.getFloat(8) - 2.345f) > 1e-3)
			h.order(ByteOrder.BIG_ENDIAN);
		if (Math.abs(h.getFloat(8) - 2.345f) > 1e-3)
			throw new IOException("not an NMRPipe file");
		if (h.getFloat(4 * 106) != 1)
			throw new IOException("only real (processed) NMRPipe planes are read");
		int nx = (int) h.getFloat(4 * 99), ny = (int) h.getFloat(4 * 219);
		dim(h, (int) h.getFloat(4 * 24), nx, p, q);
		dim(h, (int) h.getFloat(4 * 25), ny, p_f1, q_f1);
		if (b.length < 2048 + 4L * nx * ny)
			throw new IOException("the file is shorter than its plane");
		gp.rows_real = new double[ny][nx];
		gp.rows_imag = new double[ny][nx];
		for (int r = 0; r < ny; r++)
			for (int c = 0; c < nx; c++)
				gp.rows_real[r][c] = h.getFloat(2048 + 4 * (r * nx + c));
		q.data_mode = modes.MODE_2D;
	}

	/** The axis of one dimension: ORIG is its last point, so its first lies one point below ORIG + SW. */
	static void dim(ByteBuffer h, int code, int n, data_par p, data_par q) {
		int[] l = LOC[code - 1];
		q.SW_Hz = h.getFloat(4 * l[0]);
		q.SFO1 = q.SF = h.getFloat(4 * l[1]);
		p.SI = q.SI = n;
		q.SW = q.SW_Hz / q.SFO1;
		q.dwell = 1.0 / q.SW_Hz;
		q.hzperpt = q.SW_Hz / n;
		q.offset = h.getFloat(4 * l[2]) + q.SW_Hz - q.hzperpt;
	}
}
