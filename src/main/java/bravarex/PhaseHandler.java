package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class PhaseHandler extends SW_main {
	public static void PhaseButton_Click() { }
}
