package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class PNG_Util extends SW_main {
	public static void doPrintToFile(String a0, int a1) { }
}
