package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class Proc_1D extends SW_main {
	public static void proc_1D(global_par a0, data_par a1, data_par a2) { }
}
