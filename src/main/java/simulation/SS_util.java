package simulation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import bravarex.*;

public class SS_util {
	public static void init_sim(int a0, SimPar a1) { }
	public static int putTrans(String a0, global_par a1, SimPar a2) { return 0; }
	public static int getTrans(String a0, global_par a1, SimPar a2, data_par a3, data_par a4) { return 0; }
	public static void genspec(global_par a0, SimPar a1, data_par a2) { }
	public static int getAssignedTransitionFile(String a0, global_par a1, SimPar a2) { return 0; }
	public static void getOpt(String a0, data_par a1, SimPar a2) { }
	public static void write_spins(String a0, global_par a1, SimPar a2, data_par a3) { }
}
