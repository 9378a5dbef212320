package bravarex;

/**
 * Complex FFT and the spectrum operations built on it. Spectra are in display order: index 0 is
 * the highest frequency and index n/2 the carrier.
 */
public class Fft extends SW_main {

	/**
	 * In-place radix-2 transform of n (a power of two) complex points, unscaled:
	 * X[k] = sum x[m] exp(sign*i*2*pi*k*m/n).
	 */
	static void fft(double[] re, double[] im, int n, int sign) {
		for (int i = 1, j = 0; i < n; i++) {	// bit-reversed order
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) j ^= bit;
			j ^= bit;
			if (i < j) {
				double t = re[i];
				re[i] = re[j];
				re[j] = t;
				t = im[i];
				im[i] = im[j];
				im[j] = t;
			}
		}
		for (int len = 2; len <= n; len <<= 1) {
			int h = len / 2;
			double[] c = new double[h], s = new double[h];
			for (int k = 0; k < h; k++) {
				c[k] = Math.cos(sign * Math.PI * k / h);
				s[k] = Math.sin(sign * Math.PI * k / h);
			}
			for (int i = 0; i < n; i += len)
				for (int k = 0; k < h; k++) {
					int a = i + k, b = a + h;
					double tr = re[b] * c[k] - im[b] * s[k], ti = re[b] * s[k] + im[b] * c[k];
					re[b] = re[a] - tr;
					im[b] = im[a] - ti;
					re[a] += tr;
					im[a] += ti;
				}
		}
	}

	/**
	 * Spectrum of n time points in display order. Multiplying point m by (-1)^m and using the
	 * positive exponent puts a signal exp(+i*2*pi*f*t) at index n/2 - f*n/SW.
	 */
	static void spectrum(double[] re, double[] im, int n) {
		for (int m = 1; m < n; m += 2) {
			re[m] = -re[m];
			im[m] = -im[m];
		}
		fft(re, im, n, 1);
	}

	/** Rotates point i by ph0 + ph1*i/n degrees (counter-clockwise in the complex plane). */
	public static void do_phase(double[] re, double[] im, int n, double ph0, double ph1) {
		for (int i = 0; i < n; i++) {
			double a = Math.toRadians(ph0 + ph1 * i / n), c = Math.cos(a), s = Math.sin(a);
			double r = re[i];
			re[i] = r * c - im[i] * s;
			im[i] = r * s + im[i] * c;
		}
	}

	/** Magnitude of each point into re. */
	public static void do_mc(double[] re, double[] im, int n) {
		for (int i = 0; i < n; i++) re[i] = Math.hypot(re[i], im[i]);
	}

	/**
	 * Imaginary part of the real spectrum by Hilbert transform: back to the time domain, the
	 * negative-time half is dropped and the positive half doubled, then forward again. A size that
	 * is not a power of two is zero-filled for the transform.
	 */
	public static void do_HT(global_par gp, data_par p, data_par q) {
		int n = q.SI, m = Integer.highestOneBit(n);
		if (m < n) m *= 2;
		double[] re = new double[m], im = new double[m];
		System.arraycopy(gp.data_array, 0, re, 0, n);
		fft(re, im, m, -1);
		for (int k = 1; k < m; k++) {
			double f = k < m / 2 ? 2.0 / m : k == m / 2 ? 1.0 / m : 0;
			re[k] *= f;
			im[k] *= f;
		}
		re[0] /= m;
		im[0] /= m;
		fft(re, im, m, 1);
		if (gp.i_data_array == null) gp.i_data_array = new double[n];
		System.arraycopy(im, 0, gp.i_data_array, 0, n);
	}
}
