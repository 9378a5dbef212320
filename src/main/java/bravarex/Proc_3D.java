package bravarex;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * 3D processing in two Process steps: F3 and F2 of every F1 FID into the planes file
 * (FileUtil3D), then F1 into XYZ[F1][F2][F3]. q is F3, q_f2/p_f2 F2 and q_f1/p_f1 F1; gp.ser
 * holds the q_f2.TD x q_f1.TD FIDs in acquisition order (q.AQORDER 0: F2 increments inner).
 */
public class Proc_3D extends SW_main {
	public static double[][][] XYZ;

	/** First call: F3 and F2 of every plane; second call: F1 into XYZ (Process button). */
	public static void process_3D() {
		shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			if (gp.dimensions_processed == 2 && gp.rows_real != null)	// not after a new open
				proc_F1();
			else
				proc_F3F2();
		} catch (IOException ex) {
			Util.show_and_log("process_3D(): " + FileUtil3D.planesFile(q), ex.getMessage());
		}
		shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
	}

	/** Each F1 FID's F2 x F3 block as 2D data with p, q, p_f2, q_f2; the real planes to the file. */
	static void proc_F3F2() throws IOException {
		double[][] all = gp.ser;
		int n1 = q_f1.TD, n2 = q_f2.TD;
		XYZ = null;
		try (DataOutputStream out = new DataOutputStream(
				new BufferedOutputStream(new FileOutputStream(FileUtil3D.planesFile(q))))) {
			for (int r1 = 0; r1 < n1; r1++) {
				statusStripLabel2.setText(String.format("Processing F3/F2 plane %d", r1 + 1));
				gp.ser = new double[n2][];
				for (int r2 = 0; r2 < n2; r2++)
					gp.ser[r2] = all[q.AQORDER == 0 ? r1 * n2 + r2 : r2 * n1 + r1];
				Proc_2D.proc_rows(gp, p, q, p_f2, q_f2);
				Proc_2D.proc_columns(gp, p, q, p_f2, q_f2);
				for (double[] row : gp.rows_real)
					for (double v : row)
						out.writeFloat((float) v);
			}
		} finally {
			gp.ser = all;
		}
		q_f1.SI = n1;	// the XY planes are the F1 FIDs until F1 is transformed
		gp.dimensions_processed = 2;
		gp.mode_3D = modes_3D.XY;
		gp.current_plane = 0;
		FileUtil3D.loadPlane_XYt(0, gp, q, q_f2);
		Proc_2D.show_2D(q_f2);
		statusStripLabel2.setText("F3/F2 processed: Plane 1");
	}

	/** The F1 FIDs of each F2 row of the planes file transformed column by column with p_f1. */
	static void proc_F1() throws IOException {
		int n1 = q_f1.TD, ny = q_f2.SI, nx = q.SI, si = p_f1.SI;
		XYZ = new double[si][ny][nx];
		double[][] a = new double[n1][nx];
		double[] re = new double[p_f1.MC2 == det_modes_IND.TPPI ? 2 * si : si], im = new double[re.length];
		try (RandomAccessFile f = new RandomAccessFile(FileUtil3D.planesFile(q), "r")) {
			for (int y = 0; y < ny; y++) {
				for (int r1 = 0; r1 < n1; r1++)
					FileUtil3D.read_row(f, (long) r1 * ny + y, a[r1]);
				for (int x = 0; x < nx; x++) {
					Proc_2D.ft_column(a, null, x, n1, p_f1, q_f1, re, im);
					if (p_f1.PH_mod == phasing.CONSTANTS)
						Fft.do_phase(re, im, si, p_f1.PHC0, p_f1.PHC1);
					for (int z = 0; z < si; z++)
						XYZ[z][y][x] = p_f1.PH_mod == phasing.MAGNITUDE ? Math.hypot(re[z], im[z]) : re[z];
				}
			}
		}
		Proc_2D.record(p_f1, q_f1);
		if (p_f1.PH_mod == phasing.CONSTANTS) {
			q_f1.PHC0 = p_f1.PHC0;
			q_f1.PHC1 = p_f1.PHC1;
		}
		gp.dimensions_processed = 3;
		gp.mode_3D = modes_3D.XY;
		gp.current_plane = 0;
		Util_2D.alloc_rows(ny, nx, gp, q, q_f2);
		Util_3D.load_XY_plane(0, XYZ, gp.rows_real, nx, ny);
		Proc_2D.show_2D(q_f2);
		statusStripLabel2.setText(String.format("3D processed: Plane 1: %.2f ppm", q_f1.offset / q_f1.SF));
	}
}
