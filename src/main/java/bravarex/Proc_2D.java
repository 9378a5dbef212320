package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class Proc_2D extends SW_main {
	public static void proc_rows(global_par a0, data_par a1, data_par a2, data_par a3, data_par a4) { }
	public static void proc_columns(global_par a0, data_par a1, data_par a2, data_par a3, data_par a4) { }
	public static void phase_rows(global_par a0, data_par a1, data_par a2, data_par a3) { }
	public static void phase_columns(global_par a0, data_par a1, data_par a2, data_par a3) { }
	public static void mc_columns(global_par a0, data_par a1, data_par a2) { }
	/** Processes rows then columns of the 2D data read and shows the 2D view (Process button). */
	public static void process_2D() { }
}
