package bravarex;

/** One calculated transition of the spin simulation and the observed line assigned to it. */
public class CalcPeakInfo {
	public double calc_freq;
	public double intensity;
	public double obs_freq;
}
