package simulation;

/** Couplings between every pair of spins (Hz) and whether each is optimised. */
public class CouplingInfo {
	public double[][] value;
	public boolean[][] iterate;

	public CouplingInfo(int n) {
		value = new double[n][n];
		iterate = new boolean[n][n];
	}
}
