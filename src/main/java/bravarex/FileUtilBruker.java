package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class FileUtilBruker extends SW_main {
	public static int get_ex_no(String a0) { return 0; }
	public static boolean load_new_exno(int a0) { return false; }
}
