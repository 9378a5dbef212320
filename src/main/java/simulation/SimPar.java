package simulation;

import bravarex.SW_main;

/**
 * The spin system and the options of the simulation module: shifts, J and D couplings with
 * their iterate flags, line shape, optimisation and assignment settings, and the DNMR arrays.
 */
public class SimPar implements Cloneable {
	public int calc_mode;
	public int n_shifts;
	public ShiftInfo[] shifts;
	public CouplingInfo j_coupling;
	public CouplingInfo d_coupling;
	public SW_main.units shift_unit = SW_main.units.HZ;
	public int n_trans;
	public int time_out;
	public double linewidth;
	public int lineshape;
	public int optmiz;
	public int autasn;
	public int autdel;
	public double group_linewidth;
	public int itrlim;
	public double rmslim;
	public double asnrms;
	public double asnlim;
	public double ignlim;
	public double rngfra;
	public int asnmod;
	public double[][] rc;
	public double t2;
	public boolean mu;
	public int nconfig;
	public int[][] ie;
	public double[] pop;

	public SimPar() {
		SS_util.init_sim(12, this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
