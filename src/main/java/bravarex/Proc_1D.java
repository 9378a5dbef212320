package bravarex;

/** 1D processing of the FID into the spectrum: window, zero fill, FT, phase. */
public class Proc_1D extends SW_main {

	// group delays of the Bruker digital filter by DSPFVS 10, 11 and 12 and DECIM, for data
	// without GRPDLY
	static final double[] DECIMS = { 2, 3, 4, 6, 8, 12, 16, 24, 32, 48, 64, 96, 128, 192, 256, 384, 512, 768,
			1024, 1536, 2048 };
	static final double[][] DELAYS = {
			{ 44.75, 33.5, 66.625, 59.083333, 68.5625, 60.375, 69.53125, 61.020833, 70.015625, 61.34375,
					70.2578125, 61.505208, 70.37890625, 61.5859375, 70.43945313, 61.62630208, 70.46972656,
					61.64648438, 70.48486328, 61.65657552, 70.49243164 },
			{ 46, 36.5, 48, 50.166667, 53.25, 69.5, 72.25, 70.166667, 72.75, 70.5, 73, 70.666667, 72.5,
					71.333333, 72.25, 71.666667, 72.125, 71.833333, 72.0625, 71.916667, 72.03125 },
			{ 46, 36.5, 48, 50.166667, 53.25, 69.5, 71.625, 70.166667, 72.125, 70.5, 72.375, 70.666667, 72.5,
					71.333333, 72.25, 71.666667, 72.125, 71.833333, 72.0625, 71.916667, 72.03125 } };

	/** Digital filter delay of Bruker DSP data in complex points (0 when there is none). */
	static double group_delay(data_par q) {
		if (q.data_type != data_types.BRUKER) return 0;
		if (q.GRPDLY > 0) return q.GRPDLY;
		if (q.DSPFVS < 10 || q.DSPFVS > 12) return 0;
		for (int k = 0; k < DECIMS.length; k++)
			if (DECIMS[k] == q.DECIM) return DELAYS[q.DSPFVS - 10][k];
		return 0;
	}

	/**
	 * Processes the FID (for arrayed 1D data block gp.vblock of gp.ser, for 2D data row
	 * gp.block_2D) with the parameters in p; q records what was used.
	 */
	public static void proc_1D(global_par gp, data_par p, data_par q) {
		double[] fid = gp.fid;
		if (gp.ser != null && q.data_mode == modes.MODE_1D && gp.vblock >= 1 && gp.vblock <= gp.ser.length)
			fid = gp.ser[gp.vblock - 1];
		else if (gp.ser != null && q.data_mode != modes.MODE_1D && gp.block_2D < gp.ser.length)
			fid = gp.ser[gp.block_2D];
		if (fid == null) {
			Util.show_and_log("No FID read!");
			return;
		}
		Util.alloc_proc(gp, p, q);
		int n = q.SI, np = Math.min(Math.min(q.TD, fid.length) / 2, n);
		double[] re = gp.data_array, im = gp.i_data_array;
		for (int m = 0; m < np; m++) {
			re[m] = fid[2 * m];
			im[m] = fid[2 * m + 1];
		}
		double delay = group_delay(q);
		if (delay == 0) {	// the first point holds t = 0 only without a filter delay
			re[0] *= q.fcor;
			im[0] *= q.fcor;
		}
		// window over the acquired points; t/aq runs from 0 to 1
		double sw = q.SW * q.SFO1, aq = q.TD / 2 / sw;
		window(re, im, np, sw, aq, p);
		Fft.spectrum(re, im, n);
		// a delay of d points turns a line at f by -2*pi*f*d/SW, i.e. point i by -pi*d + 2*pi*d*i/n
		if (delay != 0) Fft.do_phase(re, im, n, 180 * delay, -360 * delay);
		if (p.REVERSE) reverse(re, im, n);
		record(p, q);
		if (p.PH_mod == phasing.CONSTANTS) {
			Fft.do_phase(re, im, n, p.PHC0, p.PHC1);
			q.PHC0 = p.PHC0;
			q.PHC1 = p.PHC1;
		} else if (p.PH_mod == phasing.MAGNITUDE) Fft.do_mc(re, im, n);
		Util.rescale(gp, q);
		gp.display_mode = modes.MODE_1D;
		update_spect = true;
	}

	/** q records the size, axis and parameters of a dimension just transformed (phases still 0). */
	static void record(data_par p, data_par q) {
		double sw = q.SW * q.SFO1;
		q.SI = p.SI;
		q.offset = (q.SFO1 - q.SF) * 1e6 + sw / 2;
		q.hzperpt = sw / q.SI;
		q.PH_mod = p.PH_mod;
		q.REVERSE = p.REVERSE;
		q.WDW = p.WDW;
		q.LB = p.LB;
		q.GB = p.GB;
		q.SSB = p.SSB;
		q.PHC0 = 0;
		q.PHC1 = 0;
	}

	/** Multiplies the np acquired points (sweep width sw Hz, acquisition time aq s) by the window p.WDW. */
	static void window(double[] re, double[] im, int np, double sw, double aq, data_par p) {
		double phi = p.SSB >= 2 ? Math.PI / p.SSB : 0;
		for (int m = 0; m < np; m++) {
			double t = m / sw, w = 1;
			switch (p.WDW) {
			case EM:
				w = Math.exp(-Math.PI * p.LB * t);
				break;
			case GM: {	// Lorentz-to-Gauss, maximum at GB*aq for a negative LB
				double a = Math.PI * p.LB, b = p.GB > 0 ? -a / (2 * p.GB * aq) : 0;
				w = Math.exp(-a * t - b * t * t);
				break;
			}
			case SINE:
				w = Math.sin((Math.PI - phi) * t / aq + phi);
				break;
			case QSINE:
				w = Math.pow(Math.sin((Math.PI - phi) * t / aq + phi), 2);
				break;
			default: break;
			}
			re[m] *= w;
			im[m] *= w;
		}
	}

	/** Mirrors a spectrum in display order about the carrier (n/2) and conjugates it. */
	static void reverse(double[] re, double[] im, int n) {
		for (int i = 1; i < n / 2; i++) {
			double t = re[i];
			re[i] = re[n - i];
			re[n - i] = t;
			t = im[i];
			im[i] = im[n - i];
			im[n - i] = t;
		}
		for (int i = 0; i < n; i++) im[i] = -im[i];
	}
}
