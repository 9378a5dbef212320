package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class PhaseHandler extends SW_main {
	public static void PhaseButton_Click() { }
	/** A canvas click at freq (Hz) in phase mode moves the pivot there. */
	public static void mouseClick(double freq) { }
}
