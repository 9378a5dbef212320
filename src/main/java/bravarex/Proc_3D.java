package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class Proc_3D {
	public static double[][][] XYZ;
}
