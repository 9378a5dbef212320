package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class ProcessButton extends SW_main {

	/** Process button and the FT/EF/EFP items: processes the data read with the parameters in p. */
	public static void processButtonClick() {
		if (!gp.expt_read || (gp.fid == null && gp.ser == null)) {
			Util.show_and_log("No FID has been read!");
			return;
		}
		if (q.data_mode == modes.MODE_2D) {
			Proc_2D.process_2D();
			return;
		}
		if (q.data_mode == modes.MODE_3D) {
			Proc_3D.process_3D();
			return;
		}
		shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
		// the first spectrum of a data set (FID or nothing shown so far) gets the full view
		boolean first = gp.display_mode != modes.MODE_1D || gp.data_array == null;
		Proc_1D.proc_1D(gp, p, q);
		if (gp.v_rescale) {
			gp.expt_scale = gp.dysize * 0.8 / gp.data_max;
			gp.v_rescale = false;
		}
		if (first) DisplayButtons.fullButtonClick();
		InterfaceUtil.set1D();
		statusStripLabel2.setText("1D Processing Complete");
		if (gp.auto_save) {
			FileUtil.saveProc1D(gp, q);
			DX_Util.write_jdx(q.data_folder + "spectrum.dx", gp, q);
		}
		shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
		gp.cursor_flag = 0;
		update_spect = true;
		canvas.redraw();
	}
}
