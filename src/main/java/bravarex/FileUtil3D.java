package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class FileUtil3D extends SW_main {
	public static void loadPlane_XYt(int a0, global_par a1, data_par a2, data_par a3) { }
	public static void loadPlane_XZt(int a0, global_par a1, data_par a2, data_par a3) { }
}
