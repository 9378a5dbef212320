package bravarex;

import java.io.PrintWriter;

import org.eclipse.swt.SWT;

import dialogs.IntegDialog;

public class IntegrateHandler extends SW_main {
	/** Start (Hz) of a region whose second click is pending, NaN when none. */
	static double first = Double.NaN;

	/** Integration mode while the (modeless) IntegDialog is open; its Close leaves the mode and saves. */
	public static void IntegrateButtonClick() {
		if (gp.data_array == null)
			return;
		gp.integ_mode = true;
		gp.current_integral = -1;
		gp.cursor_flag = 0;
		first = Double.NaN;
		statusStripLabel1.setText("Click twice to define an integral, once inside one to select it");
		new IntegDialog(shell, SWT.NONE).open();
		first = Double.NaN;
		statusStripLabel1.setText("Ready");
	}

	/** A canvas click at freq (Hz) in integration mode: defines a region with the next click, or selects the integral under it. */
	public static void mouseClick(double freq) {
		if (Double.isNaN(first)) {
			gp.current_integral = -1;
			for (int i = 0; i < gp.n_integrals; i++) {
				IntegInfo ii = gp.integrals[i];
				if (ii.start > -1.0E40 && freq <= Math.max(ii.start, ii.end) && freq >= Math.min(ii.start, ii.end)) {
					gp.current_integral = i;
					gp.current_bias = ii.bias;
					gp.current_slope = ii.slope;
				}
			}
			if (gp.current_integral < 0)
				first = freq;
		} else if (gp.n_integrals < gp.integrals.length) {
			IntegInfo ii = new IntegInfo();
			ii.start = Math.max(first, freq);
			ii.end = Math.min(first, freq);
			ii.point1 = Util.freq_to_index(ii.start, q);
			ii.point2 = Util.freq_to_index(ii.end, q);
			gp.integrals[gp.n_integrals] = ii;
			gp.current_integral = gp.n_integrals++;
			gp.current_bias = gp.current_slope = 0.0;
			first = Double.NaN;
		}
		update_spect = true;
		canvas.redraw();
	}

	/**
	 * The sum of the points of the region, each less the bias and the slope times its distance
	 * (points) from the region start: the end value of the integral curve.
	 */
	public static double integrate(IntegInfo ii, double[] data, double hzperpt) {
		int p1 = index(ii.start, data, hzperpt), p2 = index(ii.end, data, hzperpt);
		double sum = 0.0;
		for (int k = p1; k <= p2; k++)
			sum += data[k] - ii.bias - ii.slope * (k - p1);
		return sum;
	}

	static double scaled(double value) {
		return gp.integ_calibrated ? value / gp.integ_cal : value;
	}

	/** Point of freq (Hz) on a spectrum of this resolution sharing q.offset, clamped to the array. */
	static int index(double freq, double[] data, double hzperpt) {
		int i = (int) Math.round((q.offset - freq) / hzperpt);
		return Math.max(0, Math.min(data.length - 1, i));
	}

	/** The maximum of every stacked trace in the cursor region, as a table in peak_stack.txt, opened. */
	public static void peakPickStack() {
		if (gp.cursor_flag != 2) {
			Util.show_and_log("You must define region with two cursors first");
			return;
		}
		String name = q.data_folder + "peak_stack.txt";
		PrintWriter pw = PeakPick.writer(q, name);
		if (pw == null)
			return;
		pw.println("trace     freq (Hz)  freq (ppm)       intensity");
		for (int t = 0; t < gp.n_traces; t++) {
			Trace tr = gp.stack_trace[t];
			int a = index(Math.max(gp.new_freq1, gp.new_freq2), tr.data, tr.hzperpt);
			int b = index(Math.min(gp.new_freq1, gp.new_freq2), tr.data, tr.hzperpt);
			int m = a;
			for (int k = a; k <= b; k++)
				if (tr.data[k] > tr.data[m])
					m = k;
			double x = (gp.interp_on && m > 0 && m < tr.data.length - 1) ? PeakPick.interpolate(tr.data, m) : 0.0;
			double f = q.offset - (m + x) * tr.hzperpt;
			double y = x == 0.0 ? tr.data[m] : tr.data[m] - 0.25 * (tr.data[m - 1] - tr.data[m + 1]) * x;
			pw.println(String.format("%5d  %12.4f  %10.4f  %14.1f", t + 1, f, f / q.SF, y));
		}
		pw.close();
		PeakPick.open(name);
	}

	/** The value of every integral region on every stacked trace, as a table in integ_stack.txt, opened. */
	public static void integrateStack() {
		if (gp.n_integrals == 0) {
			Util.show_and_log("You must define integral regions first");
			return;
		}
		String name = q.data_folder + "integ_stack.txt";
		PrintWriter pw = PeakPick.writer(q, name);
		if (pw == null)
			return;
		StringBuilder s = new StringBuilder("trace");
		for (int i = 0; i < gp.n_integrals; i++)
			if (gp.integrals[i].start > -1.0E40)
				s.append(String.format("\t%.3f-%.3f ppm", gp.integrals[i].start / q.SF, gp.integrals[i].end / q.SF));
		pw.println(s);
		for (int t = 0; t < gp.n_traces; t++) {
			s = new StringBuilder(Integer.toString(t + 1));
			for (int i = 0; i < gp.n_integrals; i++)
				if (gp.integrals[i].start > -1.0E40)
					s.append(String.format("\t%.6g", scaled(integrate(gp.integrals[i], gp.stack_trace[t].data, gp.stack_trace[t].hzperpt))));
			pw.println(s);
		}
		pw.close();
		PeakPick.open(name);
	}
}
