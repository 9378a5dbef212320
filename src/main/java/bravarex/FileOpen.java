package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class FileOpen extends SW_main {
	public static void openSelectedFile(String a0) { }
	public static void readProcessed() { }
	public static void fileOpenBruker1D(String a0) { }
}
