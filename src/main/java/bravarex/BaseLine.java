package bravarex;

import java.util.Arrays;

public class BaseLine extends SW_main {

	/** Removes the straight line through the means of the first and last 32 points. */
	public static void drift_corr(double[] data, int n) {
		int w = Math.min(32, n / 2);
		double a = 0, b = 0;
		for (int i = 0; i < w; i++) {
			a += data[i] / w;
			b += data[n - 1 - i] / w;
		}
		// the means sit at the centres of their windows
		double x0 = (w - 1) / 2.0, slope = (b - a) / (n - 1 - 2 * x0);
		for (int i = 0; i < n; i++) data[i] -= a + slope * (i - x0);
	}

	/**
	 * The clicked baseline points as sorted spectrum indices (x) and the mean of the data over 5
	 * points around each (y); null with a message when there are none.
	 */
	static double[][] bl_points(global_par gp, data_par q) {
		if (gp.n_bl_pts < 1) {
			Util.show_and_log("No baseline points set! Use BL Points first.");
			return null;
		}
		double[] x = new double[gp.n_bl_pts];
		for (int k = 0; k < x.length; k++) x[k] = Util.freq_to_index(gp.bl_pts[k], q);
		Arrays.sort(x);
		x = Arrays.stream(x).distinct().toArray();
		double[] y = new double[x.length];
		for (int k = 0; k < x.length; k++) {
			int c = 0;
			for (int i = (int) x[k] - 2; i <= x[k] + 2; i++)
				if (i >= 0 && i < q.SI) {
					y[k] += gp.data_array[i];
					c++;
				}
			y[k] /= c;
		}
		return new double[][] { x, y };
	}

	/** Subtracts a natural cubic spline through the baseline points. */
	public static void bl_corr_spline(global_par gp, data_par q) {
		double[][] pts = bl_points(gp, q);
		if (pts == null) return;
		double[] x = pts[0], y = pts[1];
		int m = x.length;
		double[] d2 = new double[m], u = new double[m];	// second derivatives by the tridiagonal sweep
		for (int k = 1; k < m - 1; k++) {
			double sig = (x[k] - x[k - 1]) / (x[k + 1] - x[k - 1]), pp = sig * d2[k - 1] + 2;
			d2[k] = (sig - 1) / pp;
			u[k] = (y[k + 1] - y[k]) / (x[k + 1] - x[k]) - (y[k] - y[k - 1]) / (x[k] - x[k - 1]);
			u[k] = (6 * u[k] / (x[k + 1] - x[k - 1]) - sig * u[k - 1]) / pp;
		}
		d2[m - 1] = 0;
		for (int k = m - 2; k >= 0; k--) d2[k] = d2[k] * d2[k + 1] + u[k];
		int k = 0;
		for (int i = 0; i < q.SI; i++) {
			if (m == 1) {
				gp.data_array[i] -= y[0];
				continue;
			}
			// beyond the end points the spline goes on straight with its end slope
			double t = Math.max(x[0], Math.min(x[m - 1], i));
			while (k < m - 2 && x[k + 1] < t) k++;
			double h = x[k + 1] - x[k], A = (x[k + 1] - t) / h, B = 1 - A;
			double b = A * y[k] + B * y[k + 1] + ((A * A * A - A) * d2[k] + (B * B * B - B) * d2[k + 1]) * h * h / 6;
			double slope = (y[k + 1] - y[k]) / h + ((1 - 3 * A * A) * d2[k] + (3 * B * B - 1) * d2[k + 1]) * h / 6;
			gp.data_array[i] -= b + slope * (i - t);
		}
	}

	/**
	 * Subtracts the least-squares polynomial of degree gp.abs_degree (at most one less than the
	 * number of points) through the baseline points.
	 */
	public static void bl_corr(global_par gp, data_par q) {
		double[][] pts = bl_points(gp, q);
		if (pts == null) return;
		int deg = Math.min(gp.abs_degree, pts[0].length - 1), c = deg + 1;
		// normal equations in x scaled to 0..1, solved by Gauss elimination with pivoting
		double[][] a = new double[c][c + 1];
		for (int k = 0; k < pts[0].length; k++) {
			double x = pts[0][k] / q.SI;
			for (int r = 0; r < c; r++) {
				for (int s = 0; s < c; s++) a[r][s] += Math.pow(x, r + s);
				a[r][c] += Math.pow(x, r) * pts[1][k];
			}
		}
		for (int r = 0; r < c; r++) {
			int piv = r;
			for (int s = r + 1; s < c; s++) if (Math.abs(a[s][r]) > Math.abs(a[piv][r])) piv = s;
			double[] t = a[r];
			a[r] = a[piv];
			a[piv] = t;
			for (int s = r + 1; s < c; s++) {
				double f = a[s][r] / a[r][r];
				for (int j = r; j <= c; j++) a[s][j] -= f * a[r][j];
			}
		}
		double[] coef = new double[c];
		for (int r = c - 1; r >= 0; r--) {
			double s = a[r][c];
			for (int j = r + 1; j < c; j++) s -= a[r][j] * coef[j];
			coef[r] = s / a[r][r];
		}
		for (int i = 0; i < q.SI; i++) {
			double x = (double) i / q.SI, b = 0;
			for (int r = c - 1; r >= 0; r--) b = b * x + coef[r];
			gp.data_array[i] -= b;
		}
	}

	/**
	 * Fully automatic baseline correction of the real spectrum. The size A of the complex
	 * derivative over +-(filter+1) points marks signal where it exceeds the mean of baseline noise
	 * by thresh standard deviations; the noise level comes from the median of A (Rayleigh
	 * distributed on the baseline), which the signal points hardly move. Signal regions are
	 * widened by the derivative span on each side; a Whittaker smoother (weight 1 on baseline, 0
	 * on signal, second-difference penalty lambda) through the rest is subtracted.
	 */
	public static void whittaker_bl(double[] re, double[] im, int n, int filter, double thresh, double lambda) {
		int w = filter + 1;
		double[] a = new double[n];
		for (int i = w; i < n - w; i++) a[i] = Math.hypot(re[i + w] - re[i - w], im[i + w] - im[i - w]);
		double[] sorted = Arrays.copyOfRange(a, w, n - w);
		Arrays.sort(sorted);
		double s = sorted[sorted.length / 2] / Math.sqrt(2 * Math.log(2));	// Rayleigh scale
		double lim = s * (Math.sqrt(Math.PI / 2) + thresh * Math.sqrt(2 - Math.PI / 2));
		boolean[] sig = new boolean[n];
		for (int i = 0; i < n; i++) sig[i] = a[i] > lim;
		double[] wt = new double[n];
		for (int i = 0; i < n; i++) {
			wt[i] = 1;
			for (int j = Math.max(0, i - 2 * w); j <= Math.min(n - 1, i + 2 * w); j++)
				if (sig[j]) {
					wt[i] = 0;
					break;
				}
		}
		// (W + lambda D'D) z = W y is pentadiagonal: LDL' with sub-diagonals e and f
		double[] d = new double[n], e = new double[n], f = new double[n], z = new double[n];
		for (int k = 0; k + 2 < n; k++) {
			d[k] += lambda;
			d[k + 1] += 4 * lambda;
			d[k + 2] += lambda;
			e[k] -= 2 * lambda;
			e[k + 1] -= 2 * lambda;
			f[k] += lambda;
		}
		for (int i = 0; i < n; i++) {
			d[i] += wt[i];
			if (i > 0) d[i] -= e[i - 1] * e[i - 1] * d[i - 1];
			if (i > 1) d[i] -= f[i - 2] * f[i - 2] * d[i - 2];
			if (i > 0) e[i] -= f[i - 1] * e[i - 1] * d[i - 1];
			e[i] /= d[i];
			f[i] /= d[i];
		}
		for (int i = 0; i < n; i++) {
			z[i] = wt[i] * re[i];
			if (i > 0) z[i] -= e[i - 1] * z[i - 1];
			if (i > 1) z[i] -= f[i - 2] * z[i - 2];
		}
		for (int i = 0; i < n; i++) z[i] /= d[i];
		for (int i = n - 1; i >= 0; i--) {
			if (i + 1 < n) z[i] -= e[i] * z[i + 1];
			if (i + 2 < n) z[i] -= f[i] * z[i + 2];
			re[i] -= z[i];
		}
	}
}
