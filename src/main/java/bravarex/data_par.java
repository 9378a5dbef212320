package bravarex;

/**
 * Acquisition or processing parameters for one dimension of a data set. Callers keep separate
 * instances for the direct and indirect dimensions, and for acquisition and processing.
 */
public class data_par implements Cloneable {
	/**
	 * The default SF sits 2500 Hz below SFO1. (500.0000 - 499.9975) MHz = 0.0025 MHz, which is
	 * half the default 5000 Hz sweep width.
	 */
	public double SF=499.9975;           /* ORIGINFREQ (SFO1 MHz) */
	public double SFO1=500.0000;         /* .OBSERVE FREQUENCY  = proton freq in MHz */
	public double SFO2;           /* not used = .OBSERVE FREQUENCY */
	public double SFO3;           /* not used = .OBSERVE FREQUENCY */
	public int SI;                 /* number of points in spectrum */
	public int TD;                /* .NPOINTS, number of points in FID */
	public int td_eff;
	public int AQ_mod;                   /* 0=QF, 1=QSIM, 2=QSEQ, 3=DQD, 4=DIGITAL */	
	public int AQORDER;
	public SW_main.byte_orders BYTORDA;
	public SW_main.byte_orders BYTORDP;
	public int DTYPA;
	public int DIGMOD;
	public int DSPFIRM;
	public int DSPFVS;
	public SW_main.det_modes_IND MC2;            /* = 0 if AQ_mod==QF, 1 if QSIM, 2 if QSEQ, 3 if DQD */
    public SW_main.FnMODEs FnMODE;               /* states hypercomplex data mode */

	public double SW;             /* .SW.VALUE, sweep width in ppm */
	public double SW_Hz;                 /* Hertz, instead of parts per million */
	public double dwell;                 /* .SW.DWELL, in seconds */

	public SW_main.phasing PH_mod;    		/* 0=none, 1 = ph, 2 = pk, 3 = mag */
	public double PHC0;                  /* .PHC0., zero order phase in degrees */
	public double PHC1;                  /* .PHC1., first order phase in degrees */

	public int SSB;                 /* skew, sine bell filter  0 = EM; >=2 Lorentz-Gauss transform */
	public SW_main.windows WDW;       /* 0=none, 1=EM, 2=GM, 3 = sine, 4=qsine, 5=trapezoid, 6=half-gauss */
	public double LB;                    /* exponential damping in Hertz */
	public double mq_spin;        /* nuclear spin quantum number for MQ data */
	public int mq_quantum;        		/* number of quanta 3, 5, or 7 */
	public double mq_shear_angle;		/* shear angle for MQ data */
	public double GB;                   /* Gaussian broadening */
	public SW_main.data_types data_type;         /* 0 = BRUKER, 1 = Varian */
	public SW_main.modes data_mode;               /* 1D, 2D */
	public int domain_type;              /* 0 = time; 1 = frequency */
	public int varian_array;              /* array size Varian 2D (phase) */
	public int nblocks;                  /* number of blocks in file */

	public double OFFSET;                /* .OFFSET, (SFO1 - SF) in Hz in frequency domain */
    public int NS;                  /* .NS, number of scans */

	public boolean fid_bias;               /* true if FID has a bias */
	public boolean REVERSE;         /* if true, reverse the data */
	
	public SW_main.det_modes aq_mode;    /* acquisition mode */ 
	
	public double fcor;                  /* scale factor Varian 1st point of freq. domain array */
	public int left_shift;               /* number of points to shift to left */
	
	public int lp_coef;                  /* = LPBIN in Bruker acq */
	public int lp_pred;                  /* = LPNMAX in Bruker acq */
	public int lp_input;                 /* number of input data for forward prediction */
	public double lp_cutoff;             /* SVD zero cutoff */
	
	public int cls;                      /* for inverse Laplace; 0 = default */
	public double ssb;                   /* skew, sine bell filter  0 = EM; >=2 Lorentz-Gauss transform */
	public SW_main.LP_modes lp;                   /* LP control flag: 0 = off; 1 = forward; 2 = backward; 3 = inverse Laplace */
	public double hzperpt;               /* frequency resolution Hertz per point */
	public boolean lp_polish;            /* if true, polish data to remove spurious oscillations */
	public SW_main.filters filter_type;       /* filter type: 0 = none; 1 = sine; 2 = QSINE */
	public int filter_points;            /* number of points to filter */
	public int baseline_filter;          /* n = 0, 1, 2 or 3 */
	public double baseline_thresh;       /* baseline threshhold in st. dev's */
	public double baseline_lambda;       /* weight of derivative penalty in eigenvector baseline */
	public int ex_no;           /* experiment number */
	public int pro_no;          /* processing number */
	public double offset;         /* hertz offset of spectrum */
	public double DECIM;          /* decimation factor */
	public double GRPDLY;				/* digital filter group delay */
	
	public boolean field_converted;
	public boolean simpson_referenced;    // Simpson files converted for referenced data

	public String data_path;
	public String par_path;
	public String data_folder;
	public String titlepath;
	public String pulse_sequence;
	public String NUC1;
	public String INSTRUM;
	public DX_Util.comp_modes jcamp_dx_comp;
	 
	public data_par() {
		SI = 16384;
		TD = 1024;
		td_eff = 1024;
		aq_mode = SW_main.det_modes.SIM;
		SW = 10.0;
		SW_Hz = 5000.0;
		// Sweep width in ppm times the frequency in MHz gives Hz, and the dwell is its inverse:
		// 1/(500 * 10) = 1/5000 Hz = 200 microseconds. Recompute it whenever SFO1 or SW changes.
		dwell = 1.0/(SFO1*SW);
		PH_mod = SW_main.phasing.NONE;
		WDW = SW_main.windows.EM;
		mq_spin = 1.5;
		mq_quantum = 3;
		mq_shear_angle = 0.0;
		// The 5000 Hz is the default sweep width written out as a number, not read from SW_Hz.
		// With SI = 16384 this gives about 0.305 Hz per point.
		hzperpt = 5000.0/SI;
		offset = 5000.0;
		data_type = SW_main.data_types.BRUKER;
		data_mode = SW_main.modes.MODE_1D;
		domain_type = 0;
		varian_array = 0;
		nblocks = 0;
		fcor = 0.5;
		fid_bias = false;
		lp = SW_main.LP_modes.LP_OFF;
		lp_coef = 8;
		lp_cutoff = 0.01;
		lp_pred = 0;
		lp_input = 64;
		lp_polish = false;
		left_shift = 0;
		cls = 0;
		filter_type = SW_main.filters.FILT_NONE;
		filter_points = 19;
		baseline_filter = 2;
		baseline_thresh = 1.5;
		baseline_lambda = 1E07;
		DSPFVS = 0;
		GRPDLY = 0.0;
		DECIM = 0.0;
		MC2 = SW_main.det_modes_IND.QF;
		FnMODE = SW_main.FnMODEs.UNDEFINED;
		AQORDER = 0;
		DTYPA = 0;
		REVERSE = false;
		field_converted = false;
		simpson_referenced = false;
		data_path = "";
		// data_folder starts as null while the path strings start empty, so code that reads
		// data_folder must check for null.
		data_folder = null;
		par_path = "";
		pulse_sequence = "undefined";
		NUC1 = "undefined";
		INSTRUM = "undefined";
		jcamp_dx_comp = DX_Util.comp_modes.FIX;
	}
	/**
	 * Only the frequency, size, sweep and listed descriptive fields return to their defaults. TD,
	 * window, phase, LP and baseline settings keep their current values.
	 */
	public void new_ws() {
		// resets the spectrometer frequency and some other defaults
		// for a new data set
		SF=499.9975;           // ORIGINFREQ (SFO1 MHz)
		SFO1=500.0;            // .OBSERVE FREQUENCY  = proton freq in MHz
		SI=16384;      // number of points in spectrum
		SW = 10.0;             // .SW.VALUE, sweep width in ppm
		SW_Hz = 5000.0;        // sweep width in Hz, SW * SFO1
		dwell = 1.0/(SFO1*SW); // .SW.DWELL, in seconds
		hzperpt = 5000.0/SI;  // in Hz / point
		offset = 5000.0;
		// these parameters have to be reset in each program that uses new_ws()
		data_path="";
		data_folder = null;
		simpson_referenced = false;
		pulse_sequence = "undefined";
		NUC1 = "undefined";
		INSTRUM = "undefined";
	};

	/**
	 * super.clone() copies every field one by one. Every field is a primitive, an enum or a
	 * String, so changing a field of the copy leaves the original unchanged.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		return super.clone();
	}
}
