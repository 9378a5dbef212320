/*
 * Gives each trace real and imaginary buffers of q.SI points, with its first scale and colour
 * taken from gp.
 */
package bravarex;

import org.eclipse.swt.graphics.Color;

/** One stacked trace: a copy-sized spectrum buffer with its scale, resolution and colours. */
public class Trace implements Cloneable {
	public double[] data;
	public double[] idata;
	public double yscale;
	public double hzperpt;
	public Color colour;
	public Color print_colour;

	public Trace(global_par gp, data_par q) {
		data = new double[q.SI];
		idata = new double[q.SI];
		yscale = gp.expt_scale;
		hzperpt = q.hzperpt;
		colour = gp.spect_colour;
		print_colour = gp.spect_colour;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Trace t = (Trace) super.clone();
		// super.clone() copies fields shallowly, so without these two copies the clone would share
		// data and idata with the original; the Color fields stay shared.
		t.data = data.clone();
		t.idata = idata.clone();
		return t;
	}
}
