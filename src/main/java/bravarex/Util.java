/*
 * Static helpers reached through SW_main cover three areas: error logging, working arrays and
 * spectrum statistics. Errors are appended to a log file in the scratch folder and echoed to the
 * console, with an optional SWT error box. Frequencies convert to screen pixels and data indices,
 * and the working arrays held in global_par are allocated and cleared. Statistics cover the
 * maximum, noise, chi-squared and RMS deviation. Frequency falls as pixel or index rises: position
 * 0 is freq1 (or q.offset), and each step subtracts hzperpix (or hzperpt).
 */
package bravarex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public class Util extends SW_main
{

	
	/**
	 * Logs and prints the message, then shows a modal error box on the shared shell; open() blocks
	 * until the user dismisses it.
	 */
	public static void show_and_log(String message)
	{
		addToLog(message);
		System.out.println(message);
		MessageBox dlg = new MessageBox(shell, SWT.ICON_ERROR);

		dlg.setText("BravaRex J Error");

		dlg.setMessage(message);

		dlg.open();

	}

	/**
	 * The second part goes to its own log line, indented with ">>", and to its own line in the
	 * box; this form prints nothing to the console.
	 */
	public static void show_and_log(String message1, String message2)
	{
		addToLog(message1);
		addToLog("   >>" + message2);
		MessageBox dlg = new MessageBox(shell, SWT.ICON_ERROR);

		dlg.setText("BravaRex J Error");

		dlg.setMessage(message1 + lineSep + message2);

		dlg.open();

	}

	/**
	 * Same logging as show_and_log but with no dialog.
	 */
	public static void log_error(String message)
	{
		addToLog(message);
		System.out.println(message);

		
	}
	public static void log_error(String message1, String message2)
	{
		addToLog(message1);
		addToLog("   >>" + message2);
		
		System.out.println(message1);
		System.out.println("   >>" + message2);

	}
	

	/**
	 * Each call appends one line to SWJ_Error.log, opening and closing the writer so the entry is
	 * written at once. If the scratch folder is missing, the user is asked on every call whether
	 * to create it. If the folder still doesn't exist, the FileWriter constructor throws and the
	 * message is only printed.
	 */
	static void addToLog(String message) 
	{
		String fileName = gp.scratch_folder + "/SWJ_Error.log";
		File fi;
		
	    try
	    {
	    	
	    	fi = new File(gp.scratch_folder);
	    }
	    catch (Exception ex)
	    {
	    	System.out.println(ex.getMessage());
	    	ex.printStackTrace();
	    	return;
	    }
	    
	    if(!fi.exists())
	    {
		    MessageBox messageBox = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES | SWT.NO);
	        messageBox.setMessage("Scratch folder " +  gp.scratch_folder + " doesn't exist." + lineSep + " Do you want to create it");
	        messageBox.setText("BravaRex scratch folder location");
	        int response = messageBox.open();
	        if (response == SWT.YES)
	        {	        	
	        	try
	        	{
	        		fi.mkdir();
	        	}
	        	catch (Exception ex)
	        	{
	        		System.out.println(ex.getMessage());
	        		ex.printStackTrace();
	        	}
	        	
	        }
	    }
	   
	    FileWriter fw;
		try {
			// Append mode keeps earlier entries.
			fw = new FileWriter(fileName,true);
		} catch (IOException ex) 
		{
			ex.printStackTrace();
			 System.out.println("addToLog(): IOException:" + ex.getMessage());
			 return;
		} 
        try 
        {
			fw.write(message + lineSep);
		} catch (IOException ex) 
		{
			ex.printStackTrace();
			System.out.println("addToLog(): IOException:" + ex.getMessage());	
		}
        // Close sits in its own try, so it still runs after a failed write.
        try 
        {
 			fw.close();
 		} catch (IOException ex) 
 		{
 			ex.printStackTrace();
 			System.out.println("addToLog(): IOException:" + ex.getMessage());
 		}
	}
	
	
	/**
	 * Example: freq1 = 10, hzperpix = 0.01, x = 200 gives 10 - 2 = 8.
	 */
	public static double pt_to_freq(int x, global_par gp)
	{

		return gp.freq1 - (x) * gp.hzperpix;
	}
	
	public static double pt_to_freq(int x, double freq1, double hzperpix)
	{
		return freq1 - (x) * hzperpix;
	}

	/**
	 * Inverse of pt_to_freq, rounded to the nearest pixel and clamped to 0..dxsize. Example: freq1
	 * = 10, hzperpix = 0.01, freq = 8.004 gives 199.6, which rounds to 200.
	 */
	public static int freq_to_pt(double freq, global_par gp)
	{
		int x;
		
		try
		{
			x = (int) Math.round(((gp.freq1 - freq) / gp.hzperpix));
		}
		catch (Exception ex)
		{
			log_error(ex.getMessage());
			return 0;
		}
		

		if (x < 0)
			return 0;
		if (x > gp.dxsize)
			return gp.dxsize;
		return x;

	}

	/**
	 * Same as the gp form, clamped to 0..size.
	 */
	public static int freq_to_pt(double freq, double freq1, double hzperpix, int size)
	{
		int x;
		
		try
		{
			x = (int) Math.round(((freq1 - freq) / hzperpix));
		}
		catch (Exception ex)
		{
			log_error(ex.getMessage());
			return 0;
		}
		

		if (x < 0)
			return 0;
		if (x > size)
			return size;
		return x;

	}


	/**
	 * Index 0 is the point at q.offset. The result is clamped to 0..SI-1, so it is a valid index
	 * whenever SI > 0. Example: offset 12, hzperpt 0.5, freq 10 gives 4.
	 */
	public static int freq_to_index(double freq, data_par q)
	{
		int x;
		
		try
		{
			x = (int) Math.round((q.offset - freq) / q.hzperpt);
		}
		catch (Exception ex)
		{
			log_error("util.freq_to_index():  " + ex.getMessage());
			return 0;
		}
		
		if (x < 0)
			return 0;
		if (x >= q.SI)
			return q.SI - 1;
		return x;
	}
	
	
	/**
	 * Copies p.SI into q.SI only after both arrays exist. A negative size is reported, and then
	 * q.SI and the zeroing are skipped.
	 */
	public static void alloc_proc(global_par gp, data_par p, data_par q)
	{
	
		
		try
		{
			gp.i_data_array = new double[p.SI];
		
			gp.data_array  = new double[p.SI];
		}
		catch (Exception ex)
		{
			show_and_log("alloc_proc(): ", ex.getMessage());
			ex.printStackTrace();
			return;
		}
		
		q.SI = p.SI;

		zero_array(gp.data_array);
		zero_array(gp.i_data_array);

	}
	
	/**
	 * Unlike the data_par form, this leaves every SI untouched, so the caller must keep SI
	 * consistent with size.
	 */
	public static void alloc_proc(global_par gp,  int size)
	{
	
		
		try
		{
			gp.i_data_array = new double[size];
		
			gp.data_array  = new double[size];
		}
		catch (Exception ex)
		{
			show_and_log("alloc_proc(): ", ex.getMessage());
			return;
		}
		

		zero_array(gp.data_array);
		zero_array(gp.i_data_array);
		
	
	}
	
	public static void alloc_calc(global_par gp, data_par p, data_par q)
	{
	
		
		try
		{
		
			gp.calc_array  = new double[p.SI];
			gp.i_calc_array = new double[p.SI];
		}
		catch (Exception ex)
		{
			show_and_log("alloc_calc(): ", ex.getMessage());
			ex.printStackTrace();
			return;
		}
		
		q.SI = p.SI;

		zero_array(gp.calc_array);
		zero_array(gp.i_calc_array);

	}
	
	public static void alloc_calc(global_par gp, int size)
	{
	
		
		try
		{
		
			gp.calc_array  = new double[size];
			gp.i_calc_array = new double[size];
		}
		catch (Exception ex)
		{
			show_and_log("alloc_proc(): ", ex.getMessage());
			
			return;
		}
		

		zero_array(gp.calc_array);
		zero_array(gp.i_calc_array);
		
	}

	/**
	 * On failure proc_buffer is left null.
	 */
	public static void alloc_proc_buffer(int size, global_par gp)
	{
					
		
		try
		{	
			gp.proc_buffer  = new double[size];
		}
		catch (Exception ex)
		{
			show_and_log("alloc_proc_buffer(): ", ex.getMessage());
			gp.proc_buffer = null;
			ex.printStackTrace();
		}
	}
	
	public static void free_proc_buffer(global_par gp)
	{

		gp.proc_buffer = null;
		
	}
	
	/**
	 * chi_squared and rms_dev test data_array for null, so after this they report that data is
	 * missing.
	 */
	public static void free_proc(global_par gp)
	{

		gp.data_array = null;
		gp.i_data_array = null;

	}
	
	public static void zero_array(double array[])
	{
	
		if (array == null) 
			return;
		
		for (int i = 0; i< array.length; i++) 
			array[i] = 0.0D;

		
	}

	public static void zero_array(int array[])
	{
	
		if (array == null)
			return;
		
		for (int i = 0; i< array.length; i++)
			array[i] = 0;

		
	}


	/**
	 * Keeps freq1 >= freq2, so hscale yields a non-negative scale. The indirect pair is ordered
	 * only in 2D mode.
	 */
	public static void check_order(global_par gp)
	{
		if (gp.freq1 < gp.freq2)
		{
			double temp;
			temp = gp.freq1;
			gp.freq1 = gp.freq2;
			gp.freq2 = temp;

		}

		if (gp.display_mode == modes.MODE_2D)
		{
			if (gp.freq1_indirect < gp.freq2_indirect)
			{
				double temp = gp.freq1_indirect;
				gp.freq1_indirect = gp.freq2_indirect;
				gp.freq2_indirect = temp;

			}
		}
	}

	/**
	 * Divides by size - 1 intervals, so the first pixel is freq1 and the last is freq2. Example:
	 * 10 to 0 Hz over 1001 pixels gives 0.01 Hz per pixel.
	 */
	public static void hscale(global_par gp)
	{
	
		if (gp.display_mode == modes.MODE_2D)
		{
			gp.hzperpix = (gp.freq1 - gp.freq2) / (gp.xsize_2D - 1);
			gp.hzperpix_f1 = (gp.freq1_indirect - gp.freq2_indirect) / (gp.ysize_2D - 1);
		}
		else
		{
			gp.hzperpix = (gp.freq1 - gp.freq2) / (gp.dxsize - 1);
		}
	}

	/**
	 * A maximum below 1, including an all-zero spectrum, is replaced by 1000000.
	 */
	public static void rescale(global_par gp, data_par q)
	{

		// dscan clamps point2 to SI-1 and excludes it, so the last point is not scanned.
		gp.data_max = Math.abs(dscan(gp.data_array, q.SI, 0, q.SI));
		gp.data_noise = noise(gp.data_array, q.SI, q.aq_mode);
		if (gp.data_max < 1.0F)
			gp.data_max = 1000000.0;
	}

	/**
	 * Averages a w-point window at each end of the region, takes sqrt(sum of squared deviations)/w
	 * for each, and returns their mean. DSP mode trims n/w points from each end. Example: n = 1024
	 * gives windows [32,64) and [960,992). Returns -1 for a null array and -2 for an empty region;
	 * the region must hold at least w points.
	 */
	public static double noise(double[] array, int n, det_modes mode)
	{
		int start, end;
		int w = 32;
		
		if (array == null)
			return -1.0F;
		
		start = 0;
		end = n-1;
		
		if (mode == det_modes.DSP)
		{	
			start = n/w;
			end = n - n/w;
		}
		
		if (end <= start)
			return -2.0F;
		
		double sum = 0.0F;
		double avgr, avgl;
		double rmsr, rmsl;
		int i;
		
		for(i = start; i < start+w; i++)
		{
			sum += array[i];
		}

		avgr = sum/w;
		
		sum = 0.0F;
		
		for (i=end-w; i< end; i++)
		{
			sum += array[i];
		}
		avgl = sum/w;
		
		sum = 0.0F;
		
		
		for(i = start; i < start+w; i++)
		{
			sum += (avgr -array[i])*(avgr -array[i]);
		}
		
	
		
		rmsr = Math.sqrt(sum)/w;
		sum = 0.0F;
		
		for (i=end-w; i< end; i++)
		{
			sum += (avgl -array[i])*(avgl -array[i]);
		}
		
		rmsl = Math.sqrt(sum)/w;
		
		return(rmsl + rmsr)/2.0F;


	}
	
	/**
	 * Uses the same windows and limits as noise, but returns the largest absolute value found in
	 * either window.
	 */
	public static double peakNoise(double[] data, int n, det_modes mode)
	{
		int start, end;
		int w = 32;
		
		if (data == null)
			return -1.0F;
		
		start = 0;
		end = n-1;
	
		
		if (mode == det_modes.DSP)
		{	
			start = n/w;
			end = n - n/w;
		}
		
		if (end <= start)
			return -2.0F;
		
		int i;
		double max = 0.0F;
				
		for(i = start; i < start+w; i++)
		{
			if (Math.abs(data[i]) > max)
				max = Math.abs(data[i]);
		}

		for (i=end-w; i< end; i++)
			if (Math.abs(data[i]) > max)
				max = Math.abs(data[i]);
		

		return max;

	}
	
	/**
	 * Largest absolute value over [point1, point2), with point2 exclusive. Null or empty data
	 * returns 1000000. An index error is reported in a dialog, and the maximum found so far is
	 * returned.
	 */
	public static double dscan(double data[], int n, int point1, int point2)
	{
		if (data == null || n == 0)
			return 1000000.0F;
		
		if (point1 < 0)
			point1 = 0;
		
		if (point2 >= n)
			point2 = n - 1;
	
		double max = 0.0F;
		
		int i = 0;
		
		try
		{
			for (i = point1; i < point2; i++)
			{
				if (Math.abs(data[i]) > max)
					max = Math.abs(data[i]);

			}
		}
		catch (Exception ex)
		{
			show_and_log(String.format( "index error in dscan(): i = %d ", i), ex.getMessage());
			ex.printStackTrace();
		}
		
		return max;
	}

	/**
	 * Frequencies map to indices by truncation, not by rounding. An out-of-range f1 becomes 0 and
	 * an out-of-range f2 becomes SI-1. f1 must exceed f2, or the loop is empty and 0 is returned.
	 * Example: offset 10, hzperpt 0.5, f1 = 9, f2 = 8 gives points 2..4.
	 */
	public static double chi_squared(double f1, double f2, global_par gp, data_par q)
	{
		if (gp.calc_array == null || gp.data_array == null)
		{
			show_and_log("You must have both experimental and simulated data\n"
				 		  +" available for this function");
			return 0;
		}
		
		int point1 =   (int) ((q.offset - f1 ) / q.hzperpt);
		int point2 =   (int) ((q.offset - f2 ) / q.hzperpt);
	
		if (point1 < 0 || point1 >= q.SI)
			point1 = 0;
		if (point2 < 0 || point2 >= q.SI)
			point2 = q.SI - 1;
	
	
		double max_ex = dscan( gp.data_array, q.SI, point1, point2 );
		double max_sim = dscan(gp.calc_array, q.SI, point1, point2 );
	
		double y_ex, y_sim;
		double chi_sq = 0.0F;
	
		// Includes point2, which the dscan maxima exclude. Points whose simulated value is 0 are
		// skipped, so the division never sees 0.
		for( int i = point1; i <= point2; i++ )
		{
			if (gp.calc_array[i] != 0.0F)
			{
				y_ex = gp.data_array[i] / max_ex;
				y_sim = gp.calc_array[i] / max_sim;
	
				chi_sq += (y_ex - y_sim) * (y_ex - y_sim) / y_sim;
			}
		}
		return chi_sq;
	
	}

	/**
	 * With normalize, each spectrum is scaled by its own maximum. Without it, both are scaled by
	 * the experimental maximum, so intensity differences count. The final sum is divided by point2
	 * - point1, one less than the number of points summed, and by 1 when both limits fall on one
	 * point.
	 */
	public static double rms_dev(double f1, double f2, global_par gp, data_par q, boolean normalize)
	{

	
		
		if (gp.calc_array == null || gp.data_array == null)
		{
			show_and_log("You must have both experimental and simulated data\n"
				 		  +" available for this function");
			return 0;
		}
		
		// Same truncation and fallback as chi_squared.
		int point1 = (int) ((q.offset - f1 ) / q.hzperpt);
		int point2 =   (int) ((q.offset - f2 ) / q.hzperpt);
	
		if (point1 < 0 || point1 >= q.SI)
			point1 = 0;
		if (point2 < 0 || point2 >= q.SI)
			point2 = q.SI - 1;
	
		double max_ex = dscan( gp.data_array, q.SI, point1, point2);
		double max_sim = dscan(gp.calc_array, q.SI, point1, point2);
	
		double y_ex, y_sim;
		double sum_sq = 0.0F;
	
		for( int i = point1; i <= point2; i++ )
		{
			if (normalize)
			{
				y_ex = gp.data_array[i] / max_ex;
				y_sim = gp.calc_array[i] / max_sim;
			}
			else
			{
				y_ex = gp.data_array[i] / max_ex;
				y_sim = gp.calc_array[i] / max_ex;
			}
			
			sum_sq += (y_ex - y_sim) * (y_ex - y_sim);
			
		}
		
		return Math.sqrt(sum_sq / Math.max(1, point2 - point1));
	
	}
	
	/**
	 * selectedIndexChanged restores the arrow cursor.
	 */
	public static void waitCursor()
	{
		
		shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
	}

	public static int closestPeak(global_par gp,double freq, int tol)
	{
		// returns the index of the first peak within tol pixels of freq, or -1 if none
		double tolFreq = gp.hzperpix*tol;
		
		for (int i=0; i < gp.n_peaks; i++)
		{
			if (Math.abs(gp.peaks[i].freq - freq) < tolFreq)
				return i;
		}
		return -1;
	}

	public static int selectTrace(int x, int y, int tol)
	{
		if (gp.n_traces == 0)
			return 0;
		
		int trace_xsize = gp.stack_x_size;
		
		// In auto mode each trace is narrowed by stack_x_offset for every trace in the stack.
		if (gp.stack_x_size_auto)
			trace_xsize = gp.dxsize - (gp.stack_x_offset*gp.n_traces);
		else
			trace_xsize = gp.stack_x_size;
		
		 double hzperpix = (gp.freq1 - gp.freq2) / (trace_xsize - 1);
		 int index;
		 int datay;
		 int i, j;
		 i = j = 0;		
		 						
			for (;  i <gp.n_traces; i++)
			{
			
				// Maps pixel x through this trace's own width and point spacing, clamped to
				// 0..SI-1.
				index =   (int) Math.round((q.offset - (gp.freq1 - (x) * hzperpix) ) / gp.stack_trace[i].hzperpt);
				
				if (index < 0) 
					index = 0; 
				
				else if (index >= q.SI)
					index = q.SI - 1; 
			
				if (gp.show_spectrum && gp.stack_y_offset !=0)
					j = i + 1;

				else
					j = i;
									
				int off;
				
				// A zero y offset uses a fixed 50-pixel lift; otherwise trace j is lifted j
				// offsets. j skips one slot when the spectrum is also shown.
				if (gp.stack_y_offset == 0) 
					off = 50; 
				
				else 
					off = gp.stack_y_offset * j;


				datay = gp.dysize - (int)(gp.stack_trace[i].data[index]* gp.expt_scale )- gp.expt_y_offset - off;
				System.out.println(String.format("index = %d  y = %d datay = %d", index, y, datay));
			

			}
		
		return -1;

	}

}
