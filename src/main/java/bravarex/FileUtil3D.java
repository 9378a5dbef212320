package bravarex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * The planes file of 3D data processed in F3 and F2: for each F1 FID the real F2 x F3 plane
 * (q_f2.SI rows of q.SI floats, big-endian), in the data folder.
 */
public class FileUtil3D extends SW_main {
	static String planesFile(data_par q) {
		return q.data_folder + "f3f2_planes.tmp";
	}

	/** The F3 x F2 plane of F1 FID `plane` into gp.rows_real. */
	public static void loadPlane_XYt(int plane, global_par gp, data_par q, data_par q_ind) {
		Util_2D.alloc_rows(q_ind.SI, q.SI, gp, q, q_ind);
		try (RandomAccessFile f = new RandomAccessFile(planesFile(q), "r")) {
			for (int y = 0; y < q_ind.SI; y++)
				read_row(f, (long) plane * q_ind.SI + y, gp.rows_real[y]);
		} catch (IOException ex) {
			Util.show_and_log("loadPlane_XYt(): " + planesFile(q), ex.getMessage());
		}
	}

	/** The F3 x F1(time) plane at F2 point `plane` into gp.rows_real (q_ind.SI F1 FIDs). */
	public static void loadPlane_XZt(int plane, global_par gp, data_par q, data_par q_ind) {
		Util_2D.alloc_rows(q_ind.SI, q.SI, gp, q, q_ind);
		try (RandomAccessFile f = new RandomAccessFile(planesFile(q), "r")) {
			for (int z = 0; z < q_ind.SI; z++)
				read_row(f, (long) z * q_f2.SI + plane, gp.rows_real[z]);
		} catch (IOException ex) {
			Util.show_and_log("loadPlane_XZt(): " + planesFile(q), ex.getMessage());
		}
	}

	/** Row `index` of the file (rows of row.length floats) into row. */
	static void read_row(RandomAccessFile f, long index, double[] row) throws IOException {
		byte[] b = new byte[4 * row.length];
		f.seek(index * b.length);
		f.readFully(b);
		ByteBuffer bb = ByteBuffer.wrap(b);
		for (int x = 0; x < row.length; x++)
			row[x] = bb.getFloat();
	}
}
