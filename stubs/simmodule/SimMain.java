/*
 * Stand-in for the external spin-simulation module that Simulation > Run Simulation starts as
 * <module folder>/sim_main.exe. That module can't be had, so this is a small working replacement:
 * it reads the spin system file, diagonalises the Hamiltonian of the coupled spin-1/2 nuclei
 * block by block (total Fz), takes the line intensities from the matrix elements of F-, fits the
 * flagged shifts and J couplings to the assigned lines by least squares (Levenberg-Marquardt)
 * when the spin system asks to optimize, and writes TRANS01, a listing and the assignments.
 * Started by stubs/sim_main.exe with the path of sim_file, whose four lines are the spin system,
 * the listing, TRANS01 and the assigned transitions.
 */
package simmodule;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimMain {
	static final int MAX = 12;
	int n, itrlim = 20, spinErr;
	boolean optimize;
	double rmslim = 0.001;
	String title = "";
	double[] nu = new double[MAX];
	double[][] J = new double[MAX][MAX];		// used as J[i][j] + J[j][i], i < j
	boolean[] vIt = new boolean[MAX];
	boolean[][] jIt = new boolean[MAX][MAX];
	String[] label = new String[MAX], species = new String[MAX];

	/** One transition: upper level a of block k (k spins down), lower level b of block k+1. */
	static class Line {
		int k, a, b;
		double freq, intensity, obs;
	}

	public static void main(String[] args) throws Exception {
		List<String> f = Files.readAllLines(Paths.get(args[0]));
		String listing = f.get(1).trim(), trans = f.get(2).trim(), asn = f.get(3).trim();
		SimMain m = new SimMain();
		try (PrintWriter out = new PrintWriter(listing)) {
			m.read(f.get(0).trim());
			if (m.n == 0 || m.spinErr > 0)
				throw new Exception(m.n == 0 ? "no shifts in the spin system" : "only spin-1/2 nuclei are handled");
			m.run(out, trans, asn);
		} catch (Exception ex) {
			try (PrintWriter out = new PrintWriter(listing)) { out.println("Spin simulation failed: " + ex); }
			System.exit(1);
		}
	}

	/** Reads the sections of the spin system file as the program's ReadSpins does. */
	void read(String path) throws Exception {
		String prev = "", spec = "";
		int sec = 0, spin = 1;	// 0 options, 1 title, 2 shifts, 3 couplings, 4 parameters
		for (String line : Files.readAllLines(Paths.get(path))) {
			if (line.isEmpty()) {
				if (sec != 2) sec++;
				if (prev.isEmpty() && sec == 2) sec = 3;
				prev = line;
				continue;
			}
			prev = line;
			String[] t = line.trim().split("[=\t ]+");
			boolean digit = !t[0].isEmpty() && Character.isDigit(t[0].charAt(0));
			if (sec == 0) {
				t = line.replace('#', ' ').trim().split("[=\t ]+");
				if (t.length != 2) continue;
				if (t[0].equals("optimize")) optimize = t[1].equals("yes");
				if (t[0].equals("iterations")) itrlim = Integer.parseInt(t[1]);
				if (t[0].equals("rmslimit")) rmslim = Double.parseDouble(t[1]);
			} else if (sec == 1) {
				title = line;
			} else if (sec == 2 && t[0].equals("species")) {
				if (t.length > 1) spec = t[1];
				if (t.length > 2) spin = t[2].equals("spin") ? Integer.parseInt(t[3]) : 1;
			} else if (sec == 2 && digit) {
				nu[n] = Double.parseDouble(t[1]);
				label[n] = t.length > 3 && t[2].equals("name") ? t[3] : "";
				species[n] = spec;
				if (spin != 1) spinErr++;
				n++;
			} else if (sec == 3 && digit) {
				J[t[0].charAt(0) - '1'][t[0].charAt(1) - '1'] = Double.parseDouble(t[1]);
			} else if (sec == 3 && t[0].startsWith("j(")) {
				int[] ij = pair(t[0]);
				J[ij[0]][ij[1]] = Double.parseDouble(t[1]);
			} else if (sec == 4 && digit) {
				if (t[0].length() == 1) vIt[t[0].charAt(0) - '1'] = true;
				else if (t[0].length() == 2) jIt[t[0].charAt(0) - '1'][t[0].charAt(1) - '1'] = true;
			} else if (sec == 4 && t[0].startsWith("v(")) {
				vIt[index(t[0].substring(2, t[0].length() - 1))] = true;
			} else if (sec == 4 && t[0].startsWith("j(")) {
				int[] ij = pair(t[0]);
				jIt[ij[0]][ij[1]] = true;
			}
			// dipolar couplings d(...) are read by the program but not used here
		}
	}

	int[] pair(String tok) {
		String[] l = tok.substring(2, tok.length() - 1).split(",");
		return new int[] { index(l[0]), index(l[1]) };
	}

	/** Index of the shift with this label; 0 when none matches, as in ReadSpins. */
	int index(String l) {
		for (int i = 0; i < n; i++)
			if (l.equals(label[i])) return i;
		return 0;
	}

	double coupling(int i, int j) { return J[i][j] + J[j][i]; }

	/** The varied parameters: shifts (j == -1) and couplings i < j. */
	List<int[]> params() {
		List<int[]> p = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			if (vIt[i]) p.add(new int[] { i, -1 });
			for (int j = i + 1; j < n; j++)
				if (jIt[i][j] || jIt[j][i]) p.add(new int[] { i, j });
		}
		return p;
	}

	double get(int[] p) { return p[1] < 0 ? nu[p[0]] : coupling(p[0], p[1]); }

	void set(int[] p, double v) {
		if (p[1] < 0) nu[p[0]] = v;
		else { J[p[0]][p[1]] = v; J[p[1]][p[0]] = 0; }
	}

	/** Basis states (bit i set: spin i down) with k spins down. */
	int[] block(int k) {
		int[] s = new int[binom(n, k)];
		for (int x = 0, c = 0; x < (1 << n); x++)
			if (Integer.bitCount(x) == k) s[c++] = x;
		return s;
	}

	static int binom(int n, int k) {
		long r = 1;
		for (int i = 1; i <= k; i++) r = r * (n - k + i) / i;
		return (int) r;
	}

	/**
	 * H = sum nu_i Iz_i + sum J_ij I_i.I_j (Hz) on one block; heteronuclear pairs (different
	 * species) keep only the Iz Iz term. Returns the eigenvalues sorted ascending, and the
	 * eigenvectors in the same order as the columns of vec[0] when vec is not null.
	 */
	double[] levels(int[] s, double[][][] vec) {
		int d = s.length;
		double[][] h = new double[d][d];
		for (int r = 0; r < d; r++) {
			for (int i = 0; i < n; i++) {
				double mi = (s[r] >> i & 1) == 0 ? 0.5 : -0.5;
				h[r][r] += nu[i] * mi;
				for (int j = i + 1; j < n; j++) {
					double mj = (s[r] >> j & 1) == 0 ? 0.5 : -0.5, jij = coupling(i, j);
					h[r][r] += jij * mi * mj;
					if (mi != mj && species[i].equals(species[j]))
						h[r][Arrays.binarySearch(s, s[r] ^ (1 << i | 1 << j))] += jij / 2;
				}
			}
		}
		double[][] v = vec == null ? null : new double[d][d];
		double[] e = jacobi(h, v);
		Integer[] o = new Integer[d];
		for (int i = 0; i < d; i++) o[i] = i;
		Arrays.sort(o, (x, y) -> Double.compare(e[x], e[y]));
		double[] es = new double[d];
		if (vec != null) vec[0] = new double[d][d];
		for (int c = 0; c < d; c++) {
			es[c] = e[o[c]];
			if (vec != null)
				for (int r = 0; r < d; r++) vec[0][r][c] = v[r][o[c]];
		}
		return es;
	}

	/** Cyclic Jacobi diagonalisation of the symmetric matrix a (destroyed); v gets the eigenvectors. */
	static double[] jacobi(double[][] a, double[][] v) {
		int d = a.length;
		if (v != null)
			for (int i = 0; i < d; i++) v[i][i] = 1;
		for (int sweep = 0; sweep < 100; sweep++) {
			double off = 0, diag = 0;
			for (int p = 0; p < d; p++) {
				diag += a[p][p] * a[p][p];
				for (int q = p + 1; q < d; q++) off += a[p][q] * a[p][q];
			}
			if (off <= 1e-26 * (diag + 1e-30)) break;
			for (int p = 0; p < d; p++)
				for (int q = p + 1; q < d; q++) {
					if (a[p][q] == 0) continue;
					double th = (a[q][q] - a[p][p]) / (2 * a[p][q]);
					double t = (th >= 0 ? 1 : -1) / (Math.abs(th) + Math.sqrt(th * th + 1));
					double c = 1 / Math.sqrt(t * t + 1), s = t * c;
					for (int k = 0; k < d; k++) {
						double kp = a[k][p], kq = a[k][q];
						a[k][p] = c * kp - s * kq;
						a[k][q] = s * kp + c * kq;
					}
					for (int k = 0; k < d; k++) {
						double pk = a[p][k], qk = a[q][k];
						a[p][k] = c * pk - s * qk;
						a[q][k] = s * pk + c * qk;
					}
					if (v != null)
						for (int k = 0; k < d; k++) {
							double kp = v[k][p], kq = v[k][q];
							v[k][p] = c * kp - s * kq;
							v[k][q] = s * kp + c * kq;
						}
				}
		}
		double[] e = new double[d];
		for (int i = 0; i < d; i++) e[i] = a[i][i];
		return e;
	}

	/**
	 * All transitions F- connects, frequency E(upper) - E(lower) and intensity |<lower|F-|upper>|^2;
	 * lines weaker than 1e-4 are dropped unless keep holds them. Sorted by rising frequency.
	 */
	List<Line> transitions(List<Line> keep) {
		List<Line> out = new ArrayList<>();
		int[] s0 = block(0);
		double[][][] v0 = new double[1][][];
		double[] e0 = levels(s0, v0);
		for (int k = 0; k < n; k++) {
			int[] s1 = block(k + 1);
			double[][][] v1 = new double[1][][];
			double[] e1 = levels(s1, v1);
			for (int a = 0; a < s0.length; a++) {
				double[] w = new double[s1.length];	// F- applied to upper level a
				for (int r = 0; r < s0.length; r++)
					for (int i = 0; i < n; i++)
						if ((s0[r] >> i & 1) == 0) w[Arrays.binarySearch(s1, s0[r] | 1 << i)] += v0[0][r][a];
				for (int b = 0; b < s1.length; b++) {
					double amp = 0;
					for (int r = 0; r < s1.length; r++) amp += v1[0][r][b] * w[r];
					Line l = new Line();
					l.k = k; l.a = a; l.b = b;
					l.freq = e0[a] - e1[b];
					l.intensity = amp * amp;
					if (l.intensity > 1e-4 || find(keep, l) != null) out.add(l);
				}
			}
			s0 = s1; v0 = v1; e0 = e1;
		}
		if (out.size() > 16384) {	// the program holds at most 16384 lines: drop the weakest
			out.sort((x, y) -> Double.compare(y.intensity, x.intensity));
			out = new ArrayList<>(out.subList(0, 16384));
		}
		out.sort((x, y) -> Double.compare(x.freq, y.freq));
		return out;
	}

	static Line find(List<Line> list, Line l) {
		for (Line x : list)
			if (x.k == l.k && x.a == l.a && x.b == l.b) return x;
		return null;
	}

	/** Frequencies of the assigned lines from the level energies only. */
	double[] freqs(List<Line> asn) {
		double[][] e = new double[n + 1][];
		double[] f = new double[asn.size()];
		for (int i = 0; i < f.length; i++) {
			Line l = asn.get(i);
			if (e[l.k] == null) e[l.k] = levels(block(l.k), null);
			if (e[l.k + 1] == null) e[l.k + 1] = levels(block(l.k + 1), null);
			f[i] = e[l.k][l.a] - e[l.k + 1][l.b];
		}
		return f;
	}

	static double rms(double[] f, List<Line> asn) {
		double s = 0;
		for (int i = 0; i < f.length; i++) s += Math.pow(f[i] - asn.get(i).obs, 2);
		return Math.sqrt(s / f.length);
	}

	/**
	 * Levenberg-Marquardt on the flagged parameters, derivatives by differences of 0.01 Hz; stops
	 * after itrlim iterations or when one lowers the rms by less than rmslimit (Hz).
	 */
	void fit(List<Line> asn, PrintWriter out) {
		List<int[]> p = params();
		int np = p.size(), m = asn.size(), it;
		double lambda = 1e-3, r0 = rms(freqs(asn), asn);
		out.printf("Optimization of %d parameters on %d assigned lines, start rms %.4f Hz%n", np, m, r0);
		for (it = 0; it < itrlim; it++) {
			double[] f = freqs(asn);
			double[][] jac = new double[m][np];
			for (int c = 0; c < np; c++) {
				double x = get(p.get(c));
				set(p.get(c), x + 0.01);
				double[] f2 = freqs(asn);
				set(p.get(c), x);
				for (int r = 0; r < m; r++) jac[r][c] = (f2[r] - f[r]) / 0.01;
			}
			double[][] a = new double[np][np + 1];
			for (int c = 0; c < np; c++) {
				for (int c2 = 0; c2 < np; c2++)
					for (int r = 0; r < m; r++) a[c][c2] += jac[r][c] * jac[r][c2];
				for (int r = 0; r < m; r++) a[c][np] -= jac[r][c] * (f[r] - asn.get(r).obs);
			}
			double[] x0 = new double[np];
			for (int c = 0; c < np; c++) x0[c] = get(p.get(c));
			double rOld = rms(f, asn), rNew = rOld;
			while (lambda < 1e10) {
				double[][] b = new double[np][];
				for (int c = 0; c < np; c++) {
					b[c] = a[c].clone();
					b[c][c] += lambda * a[c][c] + 1e-12;
				}
				double[] dx = solve(b);
				for (int c = 0; c < np; c++) set(p.get(c), x0[c] + dx[c]);
				rNew = rms(freqs(asn), asn);
				if (rNew < rOld) { lambda /= 10; break; }
				lambda *= 10;
			}
			if (rNew >= rOld) {	// no step lowers the rms any more
				for (int c = 0; c < np; c++) set(p.get(c), x0[c]);
				break;
			}
			out.printf("  iteration %d: rms %.4f Hz%n", it + 1, rNew);
			if (rOld - rNew < rmslim) { it++; break; }
		}
		out.printf("Final rms %.4f Hz after %d iterations%n%n", rms(freqs(asn), asn), it);
	}

	/** Gaussian elimination with partial pivoting on the augmented matrix. */
	static double[] solve(double[][] b) {
		int np = b.length;
		for (int c = 0; c < np; c++) {
			int piv = c;
			for (int r = c + 1; r < np; r++)
				if (Math.abs(b[r][c]) > Math.abs(b[piv][c])) piv = r;
			double[] t = b[c]; b[c] = b[piv]; b[piv] = t;
			for (int r = c + 1; r < np; r++) {
				double g = b[r][c] / b[c][c];
				for (int k = c; k <= np; k++) b[r][k] -= g * b[c][k];
			}
		}
		double[] x = new double[np];
		for (int c = np - 1; c >= 0; c--) {
			double s = b[c][np];
			for (int k = c + 1; k < np; k++) s -= b[c][k] * x[k];
			x[c] = s / b[c][c];
		}
		return x;
	}

	void run(PrintWriter out, String trans, String asnPath) throws Exception {
		out.println("Spin simulation (stand-in module): " + title);
		List<Line> lines = transitions(new ArrayList<>());
		// assigned lines "index calc_freq obs_freq", the index naming a line of the list above
		List<Line> asn = new ArrayList<>();
		if (Files.exists(Paths.get(asnPath)))
			for (String s : Files.readAllLines(Paths.get(asnPath))) {
				String[] t = s.trim().split("\\s+");
				if (t.length < 3 || Integer.parseInt(t[0]) >= lines.size()) continue;
				Line l = lines.get(Integer.parseInt(t[0]));
				l.obs = Double.parseDouble(t[2]);
				asn.add(l);
			}
		if (optimize && !asn.isEmpty() && !params().isEmpty()) {
			fit(asn, out);
			List<Line> fitted = transitions(asn);
			for (Line l : asn) find(fitted, l).obs = l.obs;
			lines = fitted;
		} else if (optimize)
			out.println("Nothing optimized: no assigned lines or no flagged parameters");
		out.printf("%d spins%n  #  label      shift (Hz)%n", n);
		for (int i = 0; i < n; i++) out.printf("%3d  %-8s %12.4f%s%n", i + 1, label[i], nu[i], vIt[i] ? "  *" : "");
		out.println("Couplings (Hz)");
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++)
				if (coupling(i, j) != 0 || jIt[i][j] || jIt[j][i])
					out.printf("  J(%d,%d) = %10.4f%s%n", i + 1, j + 1, coupling(i, j), jIt[i][j] || jIt[j][i] ? "  *" : "");
		out.printf("%n%d transitions%n      #   freq (Hz)   intensity    observed   obs-calc%n", lines.size());
		try (PrintWriter tw = new PrintWriter(trans); PrintWriter aw = asn.isEmpty() ? null : new PrintWriter(asnPath)) {
			tw.println("# transitions: frequency (Hz) and intensity; parameters: shift i Hz, j i k Hz");
			for (int i = 0; i < n; i++) tw.println("shift " + (i + 1) + " " + nu[i]);
			for (int i = 0; i < n; i++)
				for (int j = i + 1; j < n; j++)
					if (coupling(i, j) != 0) tw.println("j " + (i + 1) + " " + (j + 1) + " " + coupling(i, j));
			for (int i = 0; i < lines.size(); i++) {
				Line l = lines.get(i);
				tw.println(l.freq + " " + l.intensity);
				if (l.obs != 0) {
					aw.println(i + " " + l.freq + " " + l.obs);
					out.printf("%7d %11.4f %11.5f %11.4f %10.4f%n", i, l.freq, l.intensity, l.obs, l.obs - l.freq);
				} else
					out.printf("%7d %11.4f %11.5f%n", i, l.freq, l.intensity);
			}
		}
	}
}
