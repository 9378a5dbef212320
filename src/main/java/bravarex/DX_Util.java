package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class DX_Util {
	public enum comp_modes { FIX, PACKED, SQZ, DIF }
	public static void write_jdx(String a0, global_par a1, data_par a2) { }
	public static int read_jdx_f1(String a0, global_par a1) { return 0; }
	public static int read_jdx_f2(String a0, global_par a1) { return 0; }
	public static int write_jdx_f1(String a0, int a1, global_par a2, data_par a3, data_par a4) { return 0; }
	public static int write_jdx_f2(String a0, int a1, global_par a2, data_par a3, data_par a4) { return 0; }
	/** Reads a JCAMP-DX spectrum (AFFN or ASDF): sets q.SI, q.offset, q.hzperpt, q.SFO1 and returns the points from the highest frequency down, or null. */
	public static double[] read_jdx(String path, data_par q) { return null; }
}
