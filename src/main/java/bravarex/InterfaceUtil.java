package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class InterfaceUtil {
	public static void set1D() { }
	public static void set2D() { }
	public static void updateToolbar() { }
}
