package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class NMRpipe extends SW_main {
	public static int getSliceNumber(String a0) { return 0; }
	public static void load_new_slice(int a0) { }
}
