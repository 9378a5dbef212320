package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class FileUtil extends SW_main {
	public static void saveProc1D(global_par a0, data_par a1) { }
	public static void saveProc2D(boolean a0, global_par a1, data_par a2, data_par a3) { }
	public static void readProc1D(global_par a0, data_par a1, data_par a2) { }
	public static void exportXY(String a0) { }
	public static void readPeaks1D(global_par a0, data_par a1) { }
	public static void readPeaks2D(global_par a0, data_par a1) { }
	public static void savePeaks2D(global_par a0, data_par a1) { }
	public static int getExNo(String a0) { return 0; }
	public static boolean setExno(int a0, data_par a1, global_par a2) { return false; }
	public static void readInteg1D() { }
	public static void saveInteg1D() { }
	/** Reads the processed 2D data (2rr, procs, proc2s) of the current data set into gp.rows_real. */
	public static boolean readProc2D(global_par gp, data_par q, data_par q_f1) { return false; }
}
