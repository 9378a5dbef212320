package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import bravarex.SW_main;
import bravarex.Util;
import bravarex.data_par;
import bravarex.global_par;

/**
 * Asks the shift (ppm) wanted at cursor 1 (in 2D also in F1) and re-references q (and the
 * indirect dimension) so the cursor reads it. open() returns SWT.OK after a calibration and
 * SWT.CANCEL otherwise.
 */
public class CalibrateDialog extends Dialog {
	protected Object result = SWT.CANCEL;
	protected Shell shell;
	private Text textF2;
	private Text textF1;

	public CalibrateDialog(Shell parent, int style) {
		super(parent, style);
		setText("Calibrate");
	}

	public Object open() {
		if (SW_main.gp.cursor_flag != 1) {
			Util.show_and_log("You must set one cursor on the reference line first");
			return result;
		}
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		global_par gp = SW_main.gp;
		boolean twoD = gp.display_mode == SW_main.modes.MODE_2D;
		shell = new Shell(getParent(), getStyle());
		shell.setSize(260, twoD ? 150 : 120);
		shell.setText(getText());

		Label lblF2 = new Label(shell, SWT.RIGHT);
		lblF2.setBounds(10, 13, 120, 15);
		lblF2.setText("F2 at cursor (ppm):");
		textF2 = new Text(shell, SWT.BORDER);
		textF2.setBounds(136, 10, 100, 21);
		textF2.setText(String.format("%.4f", gp.new_freq1 / SW_main.q.SF));
		if (twoD) {
			Label lblF1 = new Label(shell, SWT.RIGHT);
			lblF1.setBounds(10, 40, 120, 15);
			lblF1.setText("F1 at cursor (ppm):");
			textF1 = new Text(shell, SWT.BORDER);
			textF1.setBounds(136, 37, 100, 21);
			textF1.setText(String.format("%.4f", gp.new_freq1_indirect / indirect().SF));
		}

		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(80, twoD ? 75 : 48, 75, 25);
		buttonOK.setText("OK");
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(161, twoD ? 75 : 48, 75, 25);
		buttonCancel.setText("Cancel");
		shell.setDefaultButton(buttonOK);

		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				double ppm, ppm_f1 = 0.0;
				try {
					ppm = Double.parseDouble(textF2.getText().trim());
					if (textF1 != null)
						ppm_f1 = Double.parseDouble(textF1.getText().trim());
				} catch (NumberFormatException ex) {
					Util.show_and_log("Calibrate: number in wrong format", ex.getMessage());
					return;
				}
				double d = reference(SW_main.q, gp.new_freq1, ppm), d1 = 0.0;
				gp.new_freq1 += d;
				if (textF1 != null) {
					d1 = reference(indirect(), gp.new_freq1_indirect, ppm_f1);
					gp.new_freq1_indirect += d1;
				}
				// picked peaks and integrals stay on their lines
				for (int i = 0; i < gp.n_peaks; i++) {
					gp.peaks[i].freq += d;
					gp.peaks[i].freq_f1 += d1;
				}
				for (int i = 0; i < gp.n_integrals; i++) {
					gp.integrals[i].start += d;
					gp.integrals[i].end += d;
				}
				result = SWT.OK;
				shell.dispose();
			}
		});
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}

	private static data_par indirect() {
		return (SW_main.q.data_mode == SW_main.modes.MODE_3D && SW_main.gp.mode_3D == SW_main.modes_3D.XY) ? SW_main.q_f2 : SW_main.q_f1;
	}

	/**
	 * Moves the 0 ppm reference so that freq (Hz from the old reference) reads ppm: the offset
	 * grows by the returned shift (Hz) and SF falls by as much, so every point keeps its absolute
	 * frequency.
	 */
	static double reference(data_par d, double freq, double ppm) {
		double delta = (ppm * d.SF - freq) / (1.0 + ppm * 1.0e-6);
		d.offset += delta;
		d.SF -= delta * 1.0e-6;
		d.OFFSET = d.offset / d.SF;
		return delta;
	}
}
