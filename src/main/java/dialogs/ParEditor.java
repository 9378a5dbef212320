/*
 * Builds two groups of fields side by side, one from p and one from p_f1, through the inner Column
 * class. Column lays out each row below the one before and later parses that row back. OK reads
 * every field twice, first into throwaway clones and then into the live objects, before closing.
 * The Advanced buttons open further dialogs with this shell as parent, one at a time.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.*;

import bravarex.SW_main;
import bravarex.Util;
import bravarex.data_par;

/**
 * Edits the processing parameters of the direct dimension (SW_main.p) and of F1 (SW_main.p_f1):
 * size, window, phasing, reverse and the F1 acquisition mode. OK stores them for the next Process;
 * the Advanced buttons open the advanced dialogs of the direct, F1 and F2 dimensions.
 */
public class ParEditor extends Dialog {
	protected Object result;
	protected Shell shell;

	public ParEditor(Shell parent, int style) {
		super(parent, style);
		setText("Processing Parameters");
	}

	public Object open() {
		createContents();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/** The fields of one dimension. */
	private class Column {
		Text si, lb, gb, ssb, phc0, phc1;
		Combo wdw, ph, mc2;
		Button reverse;
		/**
		 * Running vertical position inside the group. text() and combo() each add 35 to it, and
		 * the Reverse checkbox takes whatever is left: 20 + 8 × 35 = 300 in F2 and 335 in F1,
		 * which has the extra MC2 row.
		 */
		int y = 20;

		Column(String title, data_par d, boolean f1) {
			Group g = new Group(shell, SWT.NONE);
			g.setText(title);
			// Each group is 300 wide, so F1 at x 316 sits 6 pixels to the right of F2, which ends
			// at 10 + 300 = 310.
			g.setBounds(f1 ? 316 : 10, 10, 300, 390);
			si = text(g, "SI:", String.format("%d", d.SI));
			wdw = combo(g, "Window:", SW_main.windows.values(), d.WDW);
			lb = text(g, "LB (Hz):", String.format("%.3f", d.LB));
			gb = text(g, "GB:", String.format("%.3f", d.GB));
			ssb = text(g, "SSB:", String.format("%d", d.SSB));
			ph = combo(g, "Phasing:", SW_main.phasing.values(), d.PH_mod);
			phc0 = text(g, "PHC0 (deg):", String.format("%.3f", d.PHC0));
			phc1 = text(g, "PHC1 (deg):", String.format("%.3f", d.PHC1));
			if (f1)
				mc2 = combo(g, "Acq. mode MC2:", SW_main.det_modes_IND.values(), d.MC2);
			reverse = new Button(g, SWT.CHECK);
			reverse.setBounds(126, y, 100, 20);
			reverse.setText("Reverse");
			reverse.setSelection(d.REVERSE);
		}

		private Text text(Composite g, String label, String value) {
			Label caption = new Label(g, SWT.RIGHT);
			caption.setBounds(10, y + 6, 110, 17);
			caption.setText(label);
			Text t = new Text(g, SWT.BORDER);
			t.setBounds(126, y, 100, 30);
			t.setText(value);
			y += 35;
			return t;
		}

		private Combo combo(Composite g, String label, Enum<?>[] values, Enum<?> value) {
			Label caption = new Label(g, SWT.RIGHT);
			caption.setBounds(10, y + 8, 110, 17);
			caption.setText(label);
			Combo c = new Combo(g, SWT.READ_ONLY);
			c.setBounds(126, y, 160, 34);
			y += 35;
			for (Enum<?> v : values)
				c.add(v.name());
			// Items are added in values() order, so the list index equals the enum ordinal. read()
			// relies on this when it maps getSelectionIndex() back through values().
			c.select(value.ordinal());
			return c;
		}

		/** Parses the fields into d; a bad number throws before d is complete. */
		void read(data_par d) {
			// Integer.parseInt rejects surrounding spaces, hence the trim. Double.parseDouble
			// ignores them, so the double fields need no trim.
			int size = Integer.parseInt(si.getText().trim());
			// The FFT needs a power of two.
			if (size < 2 || Integer.bitCount(size) != 1)
				throw new NumberFormatException("SI must be a power of 2: " + size);
			d.SI = size;
			d.WDW = SW_main.windows.values()[wdw.getSelectionIndex()];
			d.LB = Double.parseDouble(lb.getText());
			d.GB = Double.parseDouble(gb.getText());
			d.SSB = Integer.parseInt(ssb.getText().trim());
			d.PH_mod = SW_main.phasing.values()[ph.getSelectionIndex()];
			d.PHC0 = Double.parseDouble(phc0.getText());
			d.PHC1 = Double.parseDouble(phc1.getText());
			// mc2 exists only in the F1 column, so the direct column leaves d.MC2 as it was.
			if (mc2 != null)
				d.MC2 = SW_main.det_modes_IND.values()[mc2.getSelectionIndex()];
			d.REVERSE = reverse.getSelection();
		}
	}

	/**
	 * Every button sits at y 0 of its own small composite, so a row of buttons is placed by moving
	 * the composite, not the buttons.
	 */
	private Button button(Composite parent, String text, int x, int width, SelectionAdapter action) {
		Button b = new Button(parent, SWT.NONE);
		b.setBounds(x, 0, width, 30);
		b.setText(text);
		b.addSelectionListener(action);
		return b;
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(642, 529);
		shell.setText(getText());
		final Column f2 = new Column("F2 (direct)", SW_main.p, false);
		final Column f1 = new Column("F1 (indirect)", SW_main.p_f1, true);

		Composite advanced = new Composite(shell, SWT.NONE);
		advanced.setBounds(10, 410, 606, 30);
		button(advanced, "Advanced (direct)...", 0, 150, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The nested dialog's open() runs its own event loop, so this handler returns only
				// after that dialog is closed.
				new ParDirectAdvanced(shell, getStyle()).open();
			}
		});
		button(advanced, "Advanced F1...", 156, 120, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new ParF1Advanced(shell, getStyle()).open();
			}
		});
		button(advanced, "Advanced F2...", 282, 120, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new ParF2Advanced(shell, getStyle()).open();
			}
		});

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setBounds(460, 450, 156, 30);
		Button buttonOK = button(buttons, "OK", 0, 75, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// If F2 parses but F1 fails, nothing is written, because both trial reads finish
				// before either live read.
				try {
					// Parsed into copies first, so a bad field leaves p and p_f1 unchanged.
					f2.read((data_par) SW_main.p.clone());
					f1.read((data_par) SW_main.p_f1.clone());
				} catch (Exception ex) {
					Util.show_and_log("Processing parameters: not a valid value", ex.getMessage());
					return;
				}
				// These reads parse the same unchanged text that has just passed, so they cannot
				// stop halfway.
				f2.read(SW_main.p);
				f1.read(SW_main.p_f1);
				shell.dispose();
			}
		});
		// Button colours are set only off macOS.
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonOK.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_GREEN));
		Button buttonCancel = button(buttons, "Cancel", 81, 75, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonCancel.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		shell.setDefaultButton(buttonOK);
	}
}
