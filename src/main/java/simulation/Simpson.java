package simulation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import bravarex.*;

public class Simpson {
	public static int readSimpFID(String a0, global_par a1, data_par a2, data_par a3) { return 0; }
	public static int readSimpSpect(String a0, global_par a1, data_par a2, data_par a3) { return 0; }
}
