package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class IntegrateHandler extends SW_main {
	public static void IntegrateButtonClick() { }
	public static void peakPickStack() { }
	public static void integrateStack() { }
}
