package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class PeakPick extends SW_main {
	public static double autoPick(double a0, global_par a1, data_par a2, SimPar a3) { return 0.0; }
	public static void clearPeaks(global_par a0) { }
	public static void deletePeaks(global_par a0) { }
	public static int sortPeaks(int a0, PeakInfo[] a1) { return 0; }
	public static void listPeaks(data_par a0) { }
	public static void listPeaks2D(global_par a0, data_par a1, data_par a2) { }
	public static void binData(double[] a0, double a1, double a2, double a3, int a4, data_par a5, double a6) { }
	public static void binData(double[] a0, double a1, double a2, double a3, int a4, data_par a5, double a6, java.io.PrintWriter a7) { }
	public static void savePeaks(global_par a0, data_par a1) { }
	public static void parseAssignments(String a0, PeakInfo a1, SW_main.corr a2) { }
}
