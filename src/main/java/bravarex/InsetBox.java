package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class InsetBox extends Dialog {
	public InsetBox(Shell a0, int a1, int a2) { super(a0, a1); }
	public Object open() { return null; }
}
