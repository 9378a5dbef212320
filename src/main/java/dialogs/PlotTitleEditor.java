package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import bravarex.*;
import simulation.*;

public class PlotTitleEditor extends Dialog {
	public PlotTitleEditor(Shell a0, int a1) { super(a0, a1); }
	public Object open() { return null; }
}
