package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class GraphUtil2D {
	public static void draw_2D_view(GC a0, global_par a1, data_par a2, data_par a3, boolean a4) { }
}
