/*
 * Turns key presses on the spectrum canvas into changes of the shared state in SW_main: letters
 * trigger button actions or set and clear the current transition's observed frequency, arrows
 * rescale the plot or step through transitions, F1 opens the manual, and Ctrl or Alt with 1 to 3
 * store or recall frequency windows. The tests are independent ifs, so one event can match several
 * of them; branches that change the view set update_spect and request a canvas redraw.
 */
package bravarex;

import java.awt.Desktop;
import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class KeyHandler {
	public static void keyPressed (KeyEvent e) {
		
		if (e.character == 'f') DisplayButtons.fullButtonClick();
		
		if (e.character == 'z') DisplayButtons.zoomButtonClick();
		
		if (e.character == 'l') DisplayButtons.lastButtonClick();
		
		if (e.character == 'a') { // autopick peak
			  // Picking starts from the calculated frequency of the transition at trans_index and
			  // overwrites that transition's obs_freq; the index is not checked here, so it must
			  // already lie inside calc_peaks.
			  SW_main.gp.calc_peaks[SW_main.gp.trans_index].obs_freq = PeakPick.autoPick(SW_main.gp.calc_peaks[SW_main.gp.trans_index].calc_freq,SW_main.gp,SW_main.q,SW_main.sp);	
			  SW_main.update_spect = true;
			  SW_main.canvas.redraw();
			 
		}
		
		
		if (e.character == 'd') { // un-set peak
			  // 0.0 is the value written to mark that no observed frequency is set.
			  SW_main.gp.calc_peaks[SW_main.gp.trans_index].obs_freq = 0.0;
			  SW_main.update_spect = true;
			  SW_main.canvas.redraw();
			 
		}
		
		
		 if (e.keyCode == SWT.ARROW_UP) {
	          if (SW_main.gp.display_mode == SW_main.modes.MODE_1D) { //		  1D zoom in
	        	  
	        	  // The scale grows 5% per press, so 1.0 becomes 1.05, then about 1.1025; the down
	        	  // arrow divides by 1.05, undoing each press exactly.
	        	  SW_main.gp.expt_scale = SW_main.gp.expt_scale * 1.05; // 5% up
	        	  
	          } else {  // 2D zoom in
	        	  
	        	  // 0.83333 is roughly 1/1.2, the factor the down arrow uses: 0.83333 × 1.2 =
	        	  // 0.999996, so an up press followed by a down press leaves the 2D floor and
	        	  // ceiling almost where they were.
	        	  Util_2D.rescale_floor_2D(0.83333, SW_main.gp);
	        	  Util_2D.rescale_ceiling_2D(0.83333, SW_main.gp);
	        	  SW_main.gp.new_2D_view = true;
	        	  
	          }
	          
	          SW_main.update_spect = true;
	          SW_main.canvas.redraw();
	          
	        }
		 
		 
		 if (e.keyCode == SWT.ARROW_DOWN) {
	          if (SW_main.gp.display_mode == SW_main.modes.MODE_1D) { //		  1D zoom out
	        	  
	        	  SW_main.gp.expt_scale = SW_main.gp.expt_scale / 1.05; 
	        
	          } else {  // 2D zoom out
	        	  
	        	  Util_2D.rescale_floor_2D(1.2, SW_main.gp);
	        	  Util_2D.rescale_ceiling_2D(1.2, SW_main.gp);
	        	  SW_main.gp.new_2D_view = true;
	        	  
	          }
	          
	          SW_main.update_spect = true;
	          SW_main.canvas.redraw();
	          
	        }
		 
		 
		 // Left steps trans_index up by one, or by five with Ctrl, and clamps at n_trans - 1: with
		 // 10 transitions and index 7, Ctrl+Left gives 12, which is clamped to 9.
		 if ((e.stateMask & SWT.CTRL)==0 && (e.keyCode == SWT.ARROW_LEFT)) {
			
			 SW_main.gp.trans_index = SW_main.gp.trans_index + 1;
			 
			 if (SW_main.gp.trans_index >= SW_main.sp.n_trans) SW_main.gp.trans_index = SW_main.sp.n_trans - 1;
			 
			 SW_main.update_spect = true;
			 SW_main.canvas.redraw();
			 
		 }
		 
		 if ((e.stateMask & SWT.CTRL)!=0 && (e.keyCode == SWT.ARROW_LEFT)) {
				
			 SW_main.gp.trans_index = SW_main.gp.trans_index + 5;
			 
			 if (SW_main.gp.trans_index >= SW_main.sp.n_trans) SW_main.gp.trans_index = SW_main.sp.n_trans - 1;
			 
			 SW_main.update_spect = true;
			 SW_main.canvas.redraw();
			 
		 }
		 
		 // Right steps the index down by one, or by five with Ctrl, and clamps at zero: index 3
		 // with Ctrl+Right gives -2, then 0.
		 if ((e.stateMask & SWT.CTRL)==0 && (e.keyCode == SWT.ARROW_RIGHT)) {
				
			 SW_main.gp.trans_index = SW_main.gp.trans_index - 1;
			 
			 if (SW_main.gp.trans_index <= 0) SW_main.gp.trans_index = 0;
			 
			 SW_main.update_spect = true;
			 SW_main.canvas.redraw();
			 
		 }
		 
		 if ((e.stateMask & SWT.CTRL)!=0 && (e.keyCode == SWT.ARROW_RIGHT)) {
				
			 SW_main.gp.trans_index = SW_main.gp.trans_index - 5;
			 
			 if (SW_main.gp.trans_index <= 0) SW_main.gp.trans_index = 0;
			 
			 SW_main.update_spect = true;
			 SW_main.canvas.redraw();
			 
		 }
		 
		 
		 // The manual opens in the system's default application; a missing file or a missing
		 // handler lands in the catch and is reported through Util.show_and_log instead of
		 // propagating.
		 if (e.keyCode == SWT.F1) {
			 
			 if (Desktop.isDesktopSupported()) {
				
				try
				{
					Desktop.getDesktop().open(new File(SW_main.parentFolder + "/docs/BravaRexJ.pdf"));
				} catch (Exception ev) {
					Util.show_and_log("no application for this file type?? " + SW_main.parentFolder + "/docs/BravaRexJ.pdf",ev.getMessage());
				}
			 } else {Util.show_and_log("Current desktop not supported");}
			 
		 }
		 
		 // Ctrl with key code 0x31, 0x32 or 0x33 (the digit keys 1 to 3) copies the current direct
		 // and indirect limits into that ROI slot; nothing drawn changes, so no redraw is
		 // requested.
		 if ((e.stateMask & SWT.CTRL)!=0 && e.keyCode == 0x31) {
			 
			    SW_main.gp.roi_1_f2_left = SW_main.gp.freq1;
			 	SW_main.gp.roi_1_f2_right = SW_main.gp.freq2;
			 	
			 	SW_main.gp.roi_1_f1_left = SW_main.gp.freq1_indirect;
			 	SW_main.gp.roi_1_f1_right = SW_main.gp.freq2_indirect;
			 	
			 
		 }
		 
		 if ((e.stateMask & SWT.CTRL)!=0 && e.keyCode == 0x32) {
			 
			    SW_main.gp.roi_2_f2_left = SW_main.gp.freq1;
			 	SW_main.gp.roi_2_f2_right = SW_main.gp.freq2;
			 	
			 	SW_main.gp.roi_2_f1_left = SW_main.gp.freq1_indirect;
			 	SW_main.gp.roi_2_f1_right = SW_main.gp.freq2_indirect;
			 
		 }
		 
		 if ((e.stateMask & SWT.CTRL)!=0 && e.keyCode == 0x33) {
			 
			    SW_main.gp.roi_3_f2_left = SW_main.gp.freq1;
			 	SW_main.gp.roi_3_f2_right = SW_main.gp.freq2;
			 	
			 	SW_main.gp.roi_3_f1_left = SW_main.gp.freq1_indirect;
			 	SW_main.gp.roi_3_f1_right = SW_main.gp.freq2_indirect;
			 
		 }
		 
		 // Alt with a digit saves the current limits in the last_* fields before loading the slot,
		 // so the previous window is kept; because the Ctrl blocks run first, holding Ctrl and Alt
		 // together stores the slot and then immediately recalls the same limits.
		 if ((e.stateMask & SWT.ALT)!=0 && e.keyCode == 0x31) {
			 
			 	SW_main.gp.last_freq1 = SW_main.gp.freq1;
			 	SW_main.gp.last_freq2 = SW_main.gp.freq2;
			 
			    SW_main.gp.freq1 = SW_main.gp.roi_1_f2_left;
			 	SW_main.gp.freq2 = SW_main.gp.roi_1_f2_right;
			 	
			 	SW_main.gp.last_freq1_indirect = SW_main.gp.freq1_indirect;
			 	SW_main.gp.last_freq2_indirect = SW_main.gp.freq2_indirect;
			    SW_main.gp.freq1_indirect = SW_main.gp.roi_1_f1_left;
			 	SW_main.gp.freq2_indirect = SW_main.gp.roi_1_f1_right;
			 	
			 	SW_main.gp.new_2D_view = true;
			 	SW_main.update_spect = true;
			 	SW_main.canvas.redraw();
			 
		 }
		 
		 if ((e.stateMask & SWT.ALT)!=0 && e.keyCode == 0x32) {
			 
			    SW_main.gp.last_freq1 = SW_main.gp.freq1;
			 	SW_main.gp.last_freq2 = SW_main.gp.freq2;
			    
			    SW_main.gp.freq1 = SW_main.gp.roi_2_f2_left;
			 	SW_main.gp.freq2 = SW_main.gp.roi_2_f2_right;
			 	
			 	SW_main.gp.last_freq1_indirect = SW_main.gp.freq1_indirect;
			 	SW_main.gp.last_freq2_indirect = SW_main.gp.freq2_indirect;
			    SW_main.gp.freq1_indirect = SW_main.gp.roi_2_f1_left;
			 	SW_main.gp.freq2_indirect = SW_main.gp.roi_2_f1_right;
			 	
			 	SW_main.gp.new_2D_view = true;
			 	SW_main.update_spect = true;
			 	SW_main.canvas.redraw();
			 
		 }
		 
		 if ((e.stateMask & SWT.ALT)!=0 && e.keyCode == 0x33) {
			 
			    SW_main.gp.last_freq1 = SW_main.gp.freq1;
			 	SW_main.gp.last_freq2 = SW_main.gp.freq2;
			 
			    SW_main.gp.freq1 = SW_main.gp.roi_3_f2_left;
			 	SW_main.gp.freq2 = SW_main.gp.roi_3_f2_right;
			 	
			 	SW_main.gp.last_freq1_indirect = SW_main.gp.freq1_indirect;
			 	SW_main.gp.last_freq2_indirect = SW_main.gp.freq2_indirect;
			    SW_main.gp.freq1_indirect = SW_main.gp.roi_3_f1_left;
			 	SW_main.gp.freq2_indirect = SW_main.gp.roi_3_f1_right;
			 	
			 	SW_main.gp.new_2D_view = true;
			 	SW_main.update_spect = true;
			 	SW_main.canvas.redraw();
			 
		 }
		 
	}
	
	

}
