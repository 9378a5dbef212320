package bravarex;

/**
 * One picked peak: frequencies (Hz), intensity, decon line shape, label and, for 2D peaks, the
 * F1 frequency, the F2 column index and the assigned COSY/TOCSY/NOESY/HMBC partners (ppm).
 */
public class PeakInfo implements Cloneable {
	public double freq;
	public double freq_f1;
	public double intensity;
	public double width;
	public double gauss;
	public boolean freq_iterate;
	public boolean intensity_iterate;
	public boolean width_iterate;
	public boolean gauss_iterate;
	public String label = "";
	public int col;
	public double[] cosy = new double[32];
	public double[] cosy_f1 = new double[32];
	public int n_cosy;
	public double[] tocsy = new double[32];
	public double[] tocsy_f1 = new double[32];
	public int n_tocsy;
	public double[] noesy = new double[32];
	public double[] noesy_f1 = new double[32];
	public int n_noesy;
	public double[] hmbc = new double[32];
	public double[] hmbc_f1 = new double[32];
	public int n_hmbc;

	public PeakInfo() {
	}

	/** A decon peak: frequency (Hz), intensity, width (Hz), Gaussian fraction (%) and label. */
	public PeakInfo(double freq, double intensity, double width, double gauss, String label) {
		this.freq = freq;
		this.intensity = intensity;
		this.width = width;
		this.gauss = gauss;
		this.label = label;
		freq_iterate = intensity_iterate = width_iterate = true;
	}

	/** A 2D peak at F2/F1 (Hz) and matrix point row j, column i. */
	public PeakInfo(double freq, double freq_f1, int j, int i, double intensity, String label) {
		this.freq = freq;
		this.freq_f1 = freq_f1;
		this.col = i;
		this.intensity = intensity;
		this.label = label;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		PeakInfo c = (PeakInfo) super.clone();
		c.cosy = cosy.clone();
		c.cosy_f1 = cosy_f1.clone();
		c.tocsy = tocsy.clone();
		c.tocsy_f1 = tocsy_f1.clone();
		c.noesy = noesy.clone();
		c.noesy_f1 = noesy_f1.clone();
		c.hmbc = hmbc.clone();
		c.hmbc_f1 = hmbc_f1.clone();
		return c;
	}
}
