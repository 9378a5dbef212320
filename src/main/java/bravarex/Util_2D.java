package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import simulation.*;

public class Util_2D {
	public static void rescale_floor_2D(double a0, global_par a1) { }
	public static void rescale_ceiling_2D(double a0, global_par a1) { }
	public static void load_display_2D_direct(int a0, global_par a1, data_par a2, data_par a3) { }
	public static void calc_scale_factors_2D(global_par a0, data_par a1, data_par a2) { }
	public static void calc_default_levels_2D(global_par a0) { }
	public static void calc_default_colours(global_par a0) { }
	public static void calc_pos_only_colors(global_par a0) { }
	public static double max_2D(double[][] a0, int a1, int a2) { return 0.0; }
	public static double noise_2D(global_par a0, data_par a1, data_par a2) { return 0.0; }
	public static void alloc_rows(int a0, int a1, global_par a2, data_par a3, data_par a4) { }
	public static double find_peak(double[][] a0, int a1, int a2, int a3, data_par a4, data_par a5) { return 0.0; }
}
