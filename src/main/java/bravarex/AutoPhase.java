package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class AutoPhase extends SW_main {
	public static void lrAutoPhase(global_par a0, data_par a1, data_par a2) { }
}
