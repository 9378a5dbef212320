package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class Fft extends SW_main {
	public static void do_phase(double[] a0, double[] a1, int a2, double a3, double a4) { }
	public static void do_mc(double[] a0, double[] a1, int a2) { }
	public static void do_HT(global_par a0, data_par a1, data_par a2) { }
}
