package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
		shell.pack();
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

		Column(String title, data_par d, boolean f1) {
			Group g = new Group(shell, SWT.NONE);
			g.setText(title);
			g.setLayout(new GridLayout(2, false));
			g.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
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
			reverse.setText("Reverse");
			reverse.setSelection(d.REVERSE);
		}

		private Text text(Composite g, String label, String value) {
			new Label(g, SWT.NONE).setText(label);
			Text t = new Text(g, SWT.BORDER);
			t.setLayoutData(new GridData(90, SWT.DEFAULT));
			t.setText(value);
			return t;
		}

		private Combo combo(Composite g, String label, Enum<?>[] values, Enum<?> value) {
			new Label(g, SWT.NONE).setText(label);
			Combo c = new Combo(g, SWT.READ_ONLY);
			for (Enum<?> v : values)
				c.add(v.name());
			c.select(value.ordinal());
			return c;
		}

		/** Parses the fields into d; a bad number throws before d is complete. */
		void read(data_par d) {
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
			if (mc2 != null)
				d.MC2 = SW_main.det_modes_IND.values()[mc2.getSelectionIndex()];
			d.REVERSE = reverse.getSelection();
		}
	}

	private Button button(Composite parent, String text, SelectionAdapter action) {
		Button b = new Button(parent, SWT.NONE);
		b.setText(text);
		b.addSelectionListener(action);
		return b;
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, true));
		final Column f2 = new Column("F2 (direct)", SW_main.p, false);
		final Column f1 = new Column("F1 (indirect)", SW_main.p_f1, true);

		Composite advanced = new Composite(shell, SWT.NONE);
		advanced.setLayout(new GridLayout(3, false));
		advanced.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		button(advanced, "Advanced (direct)...", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new ParDirectAdvanced(shell, getStyle()).open();
			}
		});
		button(advanced, "Advanced F1...", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new ParF1Advanced(shell, getStyle()).open();
			}
		});
		button(advanced, "Advanced F2...", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new ParF2Advanced(shell, getStyle()).open();
			}
		});

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		Button buttonOK = button(buttons, "OK", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// Parsed into copies first, so a bad field leaves p and p_f1 unchanged.
					f2.read((data_par) SW_main.p.clone());
					f1.read((data_par) SW_main.p_f1.clone());
				} catch (Exception ex) {
					Util.show_and_log("Processing parameters: not a valid value", ex.getMessage());
					return;
				}
				f2.read(SW_main.p);
				f1.read(SW_main.p_f1);
				shell.dispose();
			}
		});
		button(buttons, "Cancel", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		shell.setDefaultButton(buttonOK);
	}
}
