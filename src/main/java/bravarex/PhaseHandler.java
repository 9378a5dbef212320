package bravarex;

import org.eclipse.swt.SWT;

import dialogs.PhaseDialog;

public class PhaseHandler extends SW_main {

	/**
	 * Phase mode with the pivot on the largest point (1D; in 2D its column and row), then the
	 * modeless PhaseDialog, whose Apply or Cancel leaves the mode.
	 */
	public static void PhaseButton_Click() {
		gp.ph0 = gp.ph1 = 0.0;
		if (gp.display_mode == modes.MODE_2D && gp.rows_real != null) {
			double max = -1.0;
			for (int j = 0; j < gp.rows_real.length; j++)
				for (int i = 0; i < gp.rows_real[j].length; i++)
					if (Math.abs(gp.rows_real[j][i]) > max) {
						max = Math.abs(gp.rows_real[j][i]);
						gp.pivot = i;
						gp.pivot_ind = j;
					}
		} else if (gp.display_mode == modes.MODE_1D && gp.data_array != null) {
			gp.pivot = 0;
			for (int i = 0; i < q.SI; i++)
				if (Math.abs(gp.data_array[i]) > Math.abs(gp.data_array[gp.pivot]))
					gp.pivot = i;
		} else
			return;
		gp.phase_mode = true;
		statusStripLabel1.setText("Click to move the pivot");
		update_spect = true;
		canvas.redraw();
		new PhaseDialog(shell, SWT.NONE).open();
		statusStripLabel1.setText("Ready");
	}

	/** A canvas click at freq (Hz) in phase mode moves the pivot there (F1 point for 2D columns). */
	public static void mouseClick(double freq) {
		if (gp.display_mode == modes.MODE_2D && gp.row_col == trace_modes.COLUMNS)
			gp.pivot_ind = Util.freq_to_index(freq, (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY) ? q_f2 : q_f1);
		else
			gp.pivot = Util.freq_to_index(freq, q);
		update_spect = true;
		canvas.redraw();
	}
}
