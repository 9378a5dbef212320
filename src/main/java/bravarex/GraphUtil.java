package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class GraphUtil {
	public static void draw_1D_view(GC a0, global_par a1, SimPar a2, data_par a3, data_par a4) { }
}
