package bravarex;

/**
 * An inset box on the printed plot: the region between the two cursors, drawn enlarged at a
 * position and size given in fractions of the plot, with its own vertical scale.
 */
public class PrintInsetBox implements Cloneable {
	public double freq1;
	public double freq2;
	public double x = 0.05;
	public double y = 0.05;
	public double width = 0.3;
	public double height = 0.3;
	public double yscale = 1.0;
	public boolean active = true;

	public PrintInsetBox(global_par gp) {
		freq1 = Math.max(gp.new_freq1, gp.new_freq2);
		freq2 = Math.min(gp.new_freq1, gp.new_freq2);
		yscale = gp.expt_scale;
		gp.n_boxes++;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
