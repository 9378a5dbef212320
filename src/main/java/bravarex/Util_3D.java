package bravarex;

/** Planes of the processed 3D matrix Proc_3D.XYZ[F1][F2][F3]. */
public class Util_3D extends SW_main {
	/** The F3 x F2 plane at F1 point `plane` into rows[F2][F3]. */
	public static void load_XY_plane(int plane, double[][][] xyz, double[][] rows, int nx, int ny) {
		for (int y = 0; y < ny; y++)
			System.arraycopy(xyz[plane][y], 0, rows[y], 0, nx);
	}

	/** The F3 x F1 plane at F2 point `plane` into rows[F1][F3]. */
	public static void load_XZ_plane(int plane, double[][][] xyz, double[][] rows, int nx, int nz) {
		for (int z = 0; z < nz; z++)
			System.arraycopy(xyz[z][plane], 0, rows[z], 0, nx);
	}
}
