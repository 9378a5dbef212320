/*
 * Builds a modal dialog over SW_main.sp and SW_main.q. Line width, line shape and time-out always
 * apply, while the four grid fields can be edited and are stored only when no experimental data
 * are loaded. OK parses all six fields and rejects the whole edit on any unparsable or
 * non-positive value, leaving the dialog open. Otherwise it writes sp and, when there are no data,
 * q, then closes. open() always returns null.
 */
package simulation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import bravarex.SW_main;
import bravarex.Util;

/**
 * Simulation options: line width and shape, time-out, and the frequency grid of the calculated
 * spectrum (points, sweep width shown in Hz, offset, observe frequency). The grid belongs to the
 * data when data are loaded, so it can then only be viewed. OK stores into sp and q; the caller
 * finds out what changed.
 */
public class SimOptionsDialog extends Dialog {
	protected Shell shell;
	private Text textWidth, textSI, textSW, textOffset, textSFO1, textTimeOut;
	private Combo comboShape;

	public SimOptionsDialog(Shell parent, int style) {
		super(parent, style);
		setText("Simulation Options");
	}

	public Object open() {
		createContents();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return null;
	}

	/**
	 * Adds a right-aligned caption and a field on row y, with the caption 3 pixels lower so it
	 * lines up. Rows here are 34 pixels apart.
	 */
	private Text field(String label, String value, int y) {
		Label l = new Label(shell, SWT.RIGHT);
		l.setBounds(10, y + 3, 170, 17);
		l.setText(label);
		Text t = new Text(shell, SWT.BORDER);
		t.setBounds(186, y, 120, 21);
		t.setText(value);
		return t;
	}

	private void createContents() {
		SimPar sp = SW_main.sp;
		shell = new Shell(getParent(), getStyle());
		shell.setSize(332, 325);
		shell.setText(getText());

		textWidth = field("Line width (Hz):", Double.toString(sp.linewidth), 10);
		Label lblShape = new Label(shell, SWT.RIGHT);
		lblShape.setBounds(10, 47, 170, 17);
		lblShape.setText("Line shape:");
		comboShape = new Combo(shell, SWT.READ_ONLY);
		comboShape.setBounds(186, 44, 120, 23);
		comboShape.setItems(new String[] { "Lorentzian", "Gaussian" });
		// Any lineshape other than 1 shows as Lorentzian, which is index 0 in the combo.
		comboShape.select(sp.lineshape == 1 ? 1 : 0);
		textTimeOut = field("Time-out (s):", Integer.toString(sp.time_out), 78);
		textSI = field("Points (SI):", Integer.toString(SW_main.q.SI), 112);
		// q.SW is in ppm, so the field shows SW times SFO1: 10.24 ppm at 100 MHz shows as 1024.0
		// Hz.
		textSW = field("Sweep width (Hz):", Double.toString(SW_main.q.SW * SW_main.q.SFO1), 146);
		textOffset = field("Offset, left edge (Hz):", Double.toString(SW_main.q.offset), 180);
		textSFO1 = field("Observe frequency (MHz):", Double.toString(SW_main.q.SFO1), 214);
		// noData is fixed when the dialog is built. It decides both whether the grid can be edited
		// and whether OK stores it.
		boolean noData = SW_main.gp.data_array == null;
		for (Text t : new Text[] { textSI, textSW, textOffset, textSFO1 })
			t.setEnabled(noData);

		Button buttonOK = new Button(shell, SWT.PUSH);
		buttonOK.setBounds(150, 250, 75, 25);
		buttonOK.setText("OK");
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonOK.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_GREEN));
		Button buttonCancel = new Button(shell, SWT.PUSH);
		buttonCancel.setBounds(231, 250, 75, 25);
		buttonCancel.setText("Cancel");
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonCancel.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		shell.setDefaultButton(buttonOK);

		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				double width, sw, offset, sfo1;
				int si, timeOut;
				// The disabled grid fields are parsed too, so they must still hold numbers; they
				// do, because they keep the values written above.
				try {
					width = Double.parseDouble(textWidth.getText().trim());
					timeOut = Integer.parseInt(textTimeOut.getText().trim());
					si = Integer.parseInt(textSI.getText().trim());
					sw = Double.parseDouble(textSW.getText().trim());
					offset = Double.parseDouble(textOffset.getText().trim());
					sfo1 = Double.parseDouble(textSFO1.getText().trim());
				} catch (NumberFormatException ex) {
					Util.show_and_log("Simulation options: not a number", ex.getMessage());
					return;
				}
				// Offset is the only field that may be zero or negative, and points must be at
				// least 2.
				if (width <= 0 || timeOut <= 0 || si < 2 || sw <= 0 || sfo1 <= 0) {
					Util.show_and_log("Simulation options: width, time-out, points, sweep width and frequency must be positive");
					return;
				}
				sp.linewidth = width;
				// The combo index is stored directly: 0 for Lorentzian, 1 for Gaussian.
				sp.lineshape = comboShape.getSelectionIndex();
				sp.time_out = timeOut;
				// Without data, all four grid values replace q's together. For example, 1024 Hz
				// typed at 100 MHz is stored as SW 10.24.
				if (noData) {
					SW_main.q.SI = si;
					SW_main.q.SFO1 = sfo1;
					SW_main.q.SW = sw / sfo1;	// SW is held in ppm
					SW_main.q.offset = offset;
				}
				shell.dispose();
			}
		});
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}
}
