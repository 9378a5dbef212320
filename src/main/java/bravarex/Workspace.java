/*
 * Holds one workspace's saved state. The constructor stores clone() results of the global and data
 * parameters and of each contour level, peak, integral, stack trace and inset box.
 * selectedIndexChanged saves the live SW_main state into the active slot and then switches the
 * index. It then either restores the chosen slot into SW_main or resets it as a new workspace, and
 * finally refreshes the window.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import simulation.SimPar;

public class Workspace 
{
	
	/**
	 * Left false by the constructor; set true only when selectedIndexChanged saves into a slot.
	 */
	public boolean has_data;
	
	/**
	 * Item arrays use fixed capacities, and only the first n_peaks, n_integrals, n_traces or
	 * n_boxes entries are filled. A failure in a parameter, level, peak or integral clone stops
	 * construction early. A failure in a trace or box skips only that entry.
	 */
	public Workspace(
			global_par _gp, 
			data_par _p, 
			data_par _q, 
			data_par _p_f1, 
			data_par _q_f1, 
			SimPar _sp)
	{
		
		
		
		try
		{
			gp=(global_par) _gp.clone();
			p=(data_par) _p.clone();
			q=(data_par) _q.clone();
			p_f1=(data_par) _p_f1.clone();
			q_f1=(data_par) _q_f1.clone();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return;
		}
				
		try
		{
			sp=(SimPar) _sp.clone();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
			
		// The item copies live in this object's arrays, not in the cloned gp.
		pos_level = new Level[16];
		neg_level = new Level[16];
		peaks = new PeakInfo[4000];
		integrals = new IntegInfo[1024];
		stack_trace = new Trace[1024];
		printInsetBox = new PrintInsetBox[32];

		
		for (int i=0; i < 16; i++)
		{
			try
			{
				pos_level[i] = (Level) _gp.pos_level[i].clone();
				neg_level[i] = (Level) _gp.neg_level[i].clone();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return;
			}
		}
		try 
		{	
	    	// Counts come from the cloned gp, while the items are read from _gp.
	    	for (int i=0; i < gp.n_peaks; i++)
	    	{
	    		peaks[i] = (PeakInfo) _gp.peaks[i].clone();
	    	}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		try 
		{	
	    	for (int i=0; i < gp.n_integrals; i++)
	    	{
	    		integrals[i] = (IntegInfo) _gp.integrals[i].clone();
	    	}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		
		for (int i=0; i < gp.n_traces; i++)
		{
			try
			{
				stack_trace[i] = (Trace) _gp.stack_trace[i].clone();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
						
		}
		for (int i=0; i < gp.n_boxes; i++)
		{
			try
			{
				printInsetBox[i] = (PrintInsetBox) _gp.printInsetBox[i].clone();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
					
		}

	}

	public global_par gp;
	public data_par p;
	public data_par q;
	public data_par p_f1;
	public data_par q_f1;
	/**
	 * Static, so one SimPar is shared by every Workspace, and each construction replaces it.
	 */
	public static SimPar sp;
	public Level[]  pos_level;
	public Level[] neg_level;
	public PeakInfo[] peaks;
	public IntegInfo[] integrals;
	public Trace[] stack_trace;
	public PrintInsetBox[] printInsetBox;
	
	public static void selectedIndexChanged(int index)
	{
		if (index == SW_main.aws)
			return;

		// The switch is refused in phase or integration mode, and nothing is saved.
		if (SW_main.gp.phase_mode)
		{
			Util.show_and_log("Exit phase mode before changing workspace");
			return;
		}
		if (SW_main.gp.integ_mode)
		{
			Util.show_and_log("Exit integration mode before changing workspace");
			return;
		}

		// Saves into the current slot before aws changes; reversing the order would overwrite the
		// target slot.
		SW_main.ws[SW_main.aws] = new Workspace(SW_main.gp,SW_main.p,SW_main.q,SW_main.p_f1,SW_main.q_f1,sp);
		SW_main.ws[SW_main.aws].has_data = true;

		SW_main.aws = index;
		
		if (SW_main.ws[SW_main.aws].has_data)
		{
			

			try
			{
				// Restores clone() results rather than the stored references. Items are written
				// into the restored gp's arrays, up to its counts.
				SW_main.gp= (global_par) SW_main.ws[SW_main.aws].gp.clone();
				SW_main.p= (data_par) SW_main.ws[SW_main.aws].p.clone();
				SW_main.q= (data_par)SW_main.ws[SW_main.aws].q.clone();
				SW_main.p_f1= (data_par)SW_main.ws[SW_main.aws].p_f1.clone();
				SW_main.q_f1= (data_par)SW_main.ws[SW_main.aws].q_f1.clone();
	
				 for (int i=0; i < 16; i++)
				{
					SW_main.gp.pos_level[i] =  (Level)  SW_main.ws[SW_main.aws].pos_level[i].clone();
					SW_main.gp.neg_level[i] =  (Level) SW_main.ws[SW_main.aws].neg_level[i].clone();
				}	
				 for (int i=0; i < SW_main.gp.n_peaks; i++)
				{
					SW_main.gp.peaks[i] = (PeakInfo) SW_main.ws[SW_main.aws].peaks[i].clone();
				}	
				 for (int i=0; i < SW_main.gp.n_integrals; i++)
				{
					SW_main.gp.integrals[i] = (IntegInfo) SW_main.ws[SW_main.aws].integrals[i].clone();
				}	
				 for (int i=0; i < SW_main.gp.n_traces; i++)
				{
					SW_main.gp.stack_trace[i] = (Trace) SW_main.ws[SW_main.aws].stack_trace[i].clone();
				}
				 for (int i=0; i < SW_main.gp.n_boxes; i++)
				{
					SW_main.gp.printInsetBox[i] = (PrintInsetBox) SW_main.ws[SW_main.aws].printInsetBox[i].clone();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
	
		}
		
		
		else
		{
			// A slot never saved starts fresh. With A4 paper the plot is set to 280 by 150.
			SW_main.gp.new_ws();
			if (SW_main.gp.a4_paper)
			{
				SW_main.gp.plot_xsize = 280.0F;
				SW_main.gp.plot_ysize = 150.0F;
			}
			SW_main.q.new_ws();
			SW_main.p.new_ws();

		}

		SW_main.shell.setText(SW_main.version  + (SW_main.q.data_folder == null ? "" : SW_main.q.data_folder));
		SW_main.shell.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
		SW_main.statusStripLabel1.setText("Ready");
		SW_main.statusStripLabel2.setText(String.format("%s  %d scans", SW_main.q.pulse_sequence, SW_main.q.NS));

		
		if (SW_main.gp.log_on)
		{
			Util.log_error(String.format("workspace changed to : %d", SW_main.aws + 1));
		}
		
		// The UI is rebuilt for the restored data mode. In 2D, colours are recomputed for
		// positive-only or default contours.
		if (SW_main.q.data_mode == SW_main.modes.MODE_1D)
		{
			InterfaceUtil.set1D();
					
		}
		else if (SW_main.q.data_mode == SW_main.modes.MODE_2D)
		{
			InterfaceUtil.set2D ();
			SW_main.gp.new_2D_view = true;
			
			if (SW_main.gp.pos_only)
			{
				Util_2D.calc_pos_only_colors(SW_main.gp);
			}
			else
			{
				Util_2D.calc_default_colours (SW_main.gp);
			}
		}
		 
	
		SW_main.shell.redraw();
	
		InterfaceUtil.updateToolbar();
	
		// Flags the spectrum for recalculation before the canvas repaint.
		SW_main.update_spect = true;
		SW_main.canvas.redraw();
		
		// Logs the zero-based index, while the earlier message adds one.
		if (SW_main.gp.log_on)
			Util.log_error(String.format("Workspace changed to %d", SW_main.aws));
	

	}

}
