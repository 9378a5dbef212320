package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class Util_3D extends SW_main {
	public static void load_XY_plane(int a0, double[][][] a1, double[][] a2, int a3, int a4) { }
	public static void load_XZ_plane(int a0, double[][][] a1, double[][] a2, int a3, int a4) { }
}
