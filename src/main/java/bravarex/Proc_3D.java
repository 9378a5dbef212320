package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class Proc_3D {
	public static double[][][] XYZ;
	/** First call: F3 and F2 of every plane; second call: F1 into XYZ (Process button). */
	public static void process_3D() { }
}
