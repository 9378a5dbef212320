package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class ProcessButton extends SW_main {
	public static void processButtonClick() { }
}
