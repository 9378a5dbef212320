package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class IntegrateHandler extends SW_main {
	public static void IntegrateButtonClick() { }
	public static void peakPickStack() { }
	public static void integrateStack() { }
	/** A canvas click at freq (Hz) in integration mode: defines a region with the next click, or selects the integral under it. */
	public static void mouseClick(double freq) { }
}
