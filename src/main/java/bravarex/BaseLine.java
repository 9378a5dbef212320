package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class BaseLine extends SW_main {
	public static void drift_corr(double[] a0, int a1) { }
	public static void bl_corr_spline(global_par a0, data_par a1) { }
	public static void bl_corr(global_par a0, data_par a1) { }
	public static void whittaker_bl(double[] a0, double[] a1, int a2, int a3, double a4, double a5) { }
}
