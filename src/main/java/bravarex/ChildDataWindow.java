/*
 * Shows a second, independently sized view of the current spectrum in its own SWT dialog, with a
 * cursor readout, and follows the main window through SW_main's static state. The constructor
 * takes a snapshot of SW_main.gp, the main data parameters and the matching indirect-dimension
 * parameters, then rebuilds the level, peak and integral arrays field by field. open() builds the
 * widgets and runs the event loop until the shell is disposed. Painting re-renders the spectrum
 * into an off-screen image only when update_spect is set, and draws the cursor overlay on every
 * paint. The main window drives the view by calling updateLimits and updateCursors, which change
 * the view's state and request a repaint.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import simulation.SimPar;
import bravarex.SW_main.modes;
import bravarex.SW_main.modes_3D;
import bravarex.SW_main.units;

public class ChildDataWindow extends Dialog {

	protected Object result;
	protected Shell shell;
	protected Canvas canvas;

	/**
	 * gp is this window's own parameter object, so zooming, resizing and scaling here change only
	 * the copy. q describes the displayed data and q_ind the indirect (vertical) dimension used
	 * for 2D readouts.
	 */
	private global_par gp;
	private data_par q, q_ind;
	

	/**
	 * Set whenever the cached image must be re-rendered (at start, on resize, on rescale or on new
	 * limits). The paint handler clears it after rendering.
	 */
	private boolean update_spect = true;
	/**
	 * When false, updateLimits returns at once, so this view keeps its own expansion.
	 */
	private boolean linkExpansion = true;

	/**
	 * Off-screen buffer that holds the last rendered spectrum. Both are reallocated on each
	 * re-render and disposed when the window closes.
	 */
	Image image;
	GC gcImage;

	
	/**
	 * Cursor position in canvas pixels, set by updateCursors and read only by the paint handler.
	 */
	private int cursor_x = 0; 
	private int cursor_y = 0; 
	
	// Window number and workspace of this child window
	private int windowNumber = 0; 
	private int workSpace = 0;
	
	// 1 = use indirect dimension to select cursor position, 2=use main
	private int cursorAxis = 2;
	

	public ChildDataWindow(Shell parent, int _windowNumber, int _workSpace, int style) {
		super(parent, style);
		
		// Clone the global parameters, and make new level arrays
		windowNumber = _windowNumber;
		workSpace = _workSpace;
		
		try {gp = (global_par) SW_main.gp.clone();}
		catch(CloneNotSupportedException ex) {ex.printStackTrace();}
		
		
		// The level arrays are replaced with fresh Level objects holding copies of colour and
		// value, so the copies are separate objects from the main window's. The loop reads 16
		// entries from each of the main arrays. Any exception is printed and the constructor
		// returns early, before q, q_ind and the title are set.
		gp.pos_level = new Level[16];
		gp.neg_level = new Level[16];


		for (int i = 0; i < 16; i++) {
			try {
				gp.pos_level[i] = new Level();
				gp.neg_level[i] = new Level();
				gp.pos_level[i].red = SW_main.gp.pos_level[i].red;
				gp.pos_level[i].green = SW_main.gp.pos_level[i].green;
				gp.pos_level[i].blue = SW_main.gp.pos_level[i].blue;
			    gp.pos_level[i].value = SW_main.gp.pos_level[i].value;
				 
				gp.neg_level[i].red = SW_main.gp.neg_level[i].red;
				gp.neg_level[i].green = SW_main.gp.neg_level[i].green;
				gp.neg_level[i].blue = SW_main.gp.neg_level[i].blue;
				gp.neg_level[i].value = SW_main.gp.neg_level[i].value;
			}
			catch(Exception ex) {ex.printStackTrace(); return; }
		}
		
		
		// Make new peak and integral arrays

		gp.peaks = new PeakInfo[gp.n_peaks];

		// The count comes from the cloned gp.n_peaks but the entries come from SW_main.gp.peaks,
		// so the main array must hold at least that many entries. The integral loop below follows
		// the same rule.
		for (int i = 0; i < gp.n_peaks; i++) {

			gp.peaks[i] = new PeakInfo();
			gp.peaks[i].col = SW_main.gp.peaks[i].col;
			gp.peaks[i].cosy = SW_main.gp.peaks[i].cosy;
			gp.peaks[i].cosy_f1 = SW_main.gp.peaks[i].cosy_f1;
			gp.peaks[i].freq = SW_main.gp.peaks[i].freq;
			gp.peaks[i].freq_f1 = SW_main.gp.peaks[i].freq_f1;
			gp.peaks[i].freq_iterate = SW_main.gp.peaks[i].freq_iterate;
			gp.peaks[i].gauss = SW_main.gp.peaks[i].gauss;
			gp.peaks[i].gauss_iterate = SW_main.gp.peaks[i].gauss_iterate;
			gp.peaks[i].hmbc = SW_main.gp.peaks[i].hmbc;
			gp.peaks[i].hmbc_f1 = SW_main.gp.peaks[i].hmbc_f1;
			gp.peaks[i].intensity = SW_main.gp.peaks[i].intensity;
			gp.peaks[i].intensity_iterate = SW_main.gp.peaks[i].intensity_iterate;
			gp.peaks[i].label = SW_main.gp.peaks[i].label;
			gp.peaks[i].n_cosy = SW_main.gp.peaks[i].n_cosy;
			gp.peaks[i].n_hmbc = SW_main.gp.peaks[i].n_hmbc;
			gp.peaks[i].n_tocsy = SW_main.gp.peaks[i].n_tocsy;
			gp.peaks[i].noesy = SW_main.gp.peaks[i].noesy;
			gp.peaks[i].noesy_f1 = SW_main.gp.peaks[i].noesy_f1;
			gp.peaks[i].tocsy = SW_main.gp.peaks[i].tocsy;
			gp.peaks[i].tocsy_f1 = SW_main.gp.peaks[i].tocsy_f1;
			gp.peaks[i].width = SW_main.gp.peaks[i].width;
			gp.peaks[i].width_iterate = SW_main.gp.peaks[i].width_iterate;
		}
		
		gp.integrals = new IntegInfo[gp.n_integrals];
		
	    for(int i=0; i < gp.n_integrals; i++) {
	    	
	    	gp.integrals[i] = new IntegInfo();
	    	gp.integrals[i].bias = SW_main.gp.integrals[i].bias; 
	    	gp.integrals[i].end = SW_main.gp.integrals[i].end;
	    	gp.integrals[i].end_f1 = SW_main.gp.integrals[i].end_f1;
	    	gp.integrals[i].label = SW_main.gp.integrals[i].label;
	    	gp.integrals[i].point1 = SW_main.gp.integrals[i].point1;
	    	gp.integrals[i].point2 = SW_main.gp.integrals[i].point2;
	    	gp.integrals[i].point1_f1 = SW_main.gp.integrals[i].point1_f1;
	    	gp.integrals[i].point2_f1 = SW_main.gp.integrals[i].point2_f1;
	    	gp.integrals[i].scaled = SW_main.gp.integrals[i].scaled;
	    	gp.integrals[i].slope = SW_main.gp.integrals[i].slope;
	    	gp.integrals[i].start = SW_main.gp.integrals[i].start;
	    	gp.integrals[i].start_f1 = SW_main.gp.integrals[i].start_f1;
	    	gp.integrals[i].value = SW_main.gp.integrals[i].value;
	    }
		
		try {q = (data_par) SW_main.q.clone(); }
		catch(CloneNotSupportedException ex) {ex.printStackTrace();}
		
		
		try {
		// For 3D data shown in the XY plane, the vertical axis is F2, so q_f2 is copied. In every
		// other case q_f1 supplies the indirect dimension.
		if((q.data_mode == modes.MODE_3D) && (SW_main.gp.mode_3D == modes_3D.XY) )q_ind = (data_par) SW_main.q_f2.clone();
		else q_ind =  (data_par) SW_main.q_f1.clone();
		}
		catch(CloneNotSupportedException ex) {ex.printStackTrace();}

		// Both numbers are shown 1-based. For example, windowNumber 0 and workSpace 2 give "Window
		// 1   Workspace 3".
		setText(String.format("Window %d   Workspace %d    %s",windowNumber+1, workSpace+1, q.data_folder));

		// Cleared only in this copy. SW_main.gp keeps its own cursor_flag.
		gp.cursor_flag = 0;
		

		

	}

	
	/**
	 * The window is counted and marked active before its widgets exist. The call then blocks in
	 * its own dispatch loop until the shell is disposed.
	 */
	public Object open() {
		SW_main.nChildWindows++;
		SW_main.childWindowActive[windowNumber] = true;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
		return result;
	}

	
	
	private void createContents() {
		
		// The shell adds a margin to the drawing size. The canvas keeps its fixed starting bounds
		// until the first Resize event sets it to the client area.
		shell = new Shell(getParent(), SWT.BORDER | SWT.RESIZE | SWT.MIN | SWT.CLOSE | SWT.TITLE);
		

		shell.setSize(gp.dxsize+15, gp.dysize+40);
		shell.setText(getText());
		
		canvas = new Canvas(shell, SWT.NO_BACKGROUND | SWT.BORDER);
		canvas.setBounds(0, 0, 595, 542);

		// The label names the axis that a click would switch to. The button is hidden in 2D
		// display mode because cursorAxis only affects the 1D branches of updateCursors and
		// updateLimits.
		Button cursorAxisButton = new Button(canvas, SWT.NONE);
		cursorAxisButton.setBounds(gp.dxsize-50, 0, 50, 25);
		cursorAxisButton.setText("F1");
		cursorAxisButton.setToolTipText("Use as F1 reference");
		if(gp.display_mode == modes.MODE_2D) cursorAxisButton.setVisible(false);

		cursorAxisButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(cursorAxis == 2) { cursorAxis = 1; 
				cursorAxisButton.setText("F2"); cursorAxisButton.setToolTipText("Use as F2 reference");}
				else { cursorAxis = 2; 
				cursorAxisButton.setText("F1"); cursorAxisButton.setToolTipText("Use as F1 reference");
				}
				
			}
		});

		// The label shows the action a click performs. It reads "Unlink" while linkExpansion is
		// true.
		Button linkExpansionButton = new Button(canvas, SWT.NONE);
		linkExpansionButton.setBounds(gp.dxsize-126, 0, 75, 25);
		linkExpansionButton.setText("Unlink");
		linkExpansionButton.setToolTipText("Unlink expansion from main window");


		linkExpansionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(linkExpansion) { linkExpansion = false; 
				linkExpansionButton.setText("Link"); linkExpansionButton.setToolTipText("Link expansion from main window");}

				else { linkExpansion = true; 
				linkExpansionButton.setText("Unlink"); linkExpansionButton.setToolTipText("Unlink expansion from main window");
				}
				
			}
		});

		
		canvas.addPaintListener(new PaintListener() {
		
		
		    // Re-rendering disposes the old image and GC first, then allocates an image the size
		    // of the canvas bounds and draws the 1D or 2D view into it. Every paint then blits
		    // that image and draws the cursor and its text on top, so moving a cursor costs only a
		    // blit.
		    public void paintControl(PaintEvent e) {
		    	
		    		    	
		    	if(update_spect) {
		    		
		    		if(image != null) image.dispose();
		    		if(gcImage != null) gcImage.dispose();
					image = new Image(shell.getDisplay(), canvas.getBounds());
					gcImage = new GC(image);
					
					 
					
			    	if(update_spect) {	
					if(gp.display_mode == modes.MODE_1D) {
				
						GraphUtil.draw_1D_view(gcImage, gp, new SimPar(), q, q_ind);

				    }

				    else if(gp.display_mode == modes.MODE_2D) {
					
					 GraphUtil2D.draw_2D_view(gcImage, gp, q, q_ind, false);	
					 
				    }
				    
			    	}
			    	update_spect = false;
		    	}
		    	
		    	e.gc.drawImage(image, 0, 0);
		    	e.gc.setForeground(gp.cursor_colour);
		    	
				if(gp.display_mode == modes.MODE_1D) {
					
					e.gc.drawLine(cursor_x, 0, cursor_x, gp.dysize);
					e.gc.setBackground(gp.back_colour);
						
					// Converts the cursor pixel to a data point index. The pixel's frequency is
					// freq1 - cursor_x*hzperpix, and the index is its distance from offset in
					// units of hzperpt. For example, offset 5000, freq1 4000, hzperpix 2, cursor_x
					// 100 and hzperpt 0.5 give (5000-3800)/0.5 = 2400. The result is clamped to
					// 0..SI-1.
					int i = (int) Math.round((q.offset - (gp.freq1 - cursor_x*gp.hzperpix)) / q.hzperpt);
					
					if(i < 0) i = 0;
					else if(i >= q.SI) i = q.SI-1;

					String msg;
					// The intensity is shown both normalised by data_max and as a raw integer. The
					// ppm form divides the Hz shift by SF.
					if(gp.axis_unit == units.HZ) msg = String.format("shift = %.3f Hz   inten. = %6.4f   abs. = %d", 
							Util.pt_to_freq(cursor_x,gp), gp.data_array[i]/gp.data_max, (int) gp.data_array[i]);
					else msg = String.format("shift = %.4f ppm   inten. = %6.4f   abs. = %d", 
							Util.pt_to_freq(cursor_x,gp)/q.SF, gp.data_array[i]/gp.data_max, (int) gp.data_array[i]);
							
					
					e.gc.drawText(msg, 2, 80);
					
				}
				else if(gp.display_mode == modes.MODE_2D) {
					
					// Both cursor lines are kept one pixel inside the plot frame set by the four
					// 2D margins.
					e.gc.drawLine(cursor_x, gp.top_2D  + 1, cursor_x, gp.dysize - gp.bottom_2D - 1);
					e.gc.drawLine(gp.left_2D + 1, cursor_y, gp.dxsize - gp.right_2D - 1, cursor_y);
						
					// Same mapping as in 1D, but pixels are counted from the left margin.
					int i = (int) Math.round((q.offset - (gp.freq1 - (cursor_x - gp.left_2D)*gp.hzperpix)) / q.hzperpt);
					
					if(i < 0) i = 0;
					
					if(i >= q.SI) i = q.SI-1;
				
					// The vertical pixel is measured upward from the bottom margin. For example,
					// dysize 500, bottom_2D 40 and cursor_y 360 put the cursor 100 pixels up, so
					// its frequency is freq1_indirect - 100*hzperpix_f1. Indices i and j are
					// clamped before they index rows_real.
					int j = (int) Math.round((q_ind.offset - 
							(gp.freq1_indirect - (gp.dysize - gp.bottom_2D - cursor_y )*gp.hzperpix_f1)) / q_ind.hzperpt);

					if(j < 0) j = 0;
					
					if(j >= q_ind.SI) j = q_ind.SI-1;
					
					String msg = "";

					// The axis labels follow the data layout: F2/F1 for 2D data, F3/F2 for the 3D
					// XY plane, and F3/F1 for the 3D XZ plane. Any other combination leaves msg
					// empty. The intensity is rows_real divided by 1000.
					if(gp.axis_unit == units.HZ) {	
					if(q.data_mode == modes.MODE_2D)
					msg = String.format("F2 (Hz) = %.3f   F1 (Hz) = %.3f   inten. = %.3f  index: F2 = %d  F1 = %d", 
							(gp.freq1 - (cursor_x - gp.left_2D)*gp.hzperpix),
							gp.freq1_indirect - (gp.dysize - gp.bottom_2D - cursor_y)*gp.hzperpix_f1, 
							gp.rows_real[j][i]/1000.0,i,j);
					
					else if(q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY)
					msg = String.format("F3 (Hz) = %.3f   F2 (Hz) = %.3f   inten. = %.3f  index: F3 = %d  F2 = %d", 
							(gp.freq1 - (cursor_x - gp.left_2D)*gp.hzperpix),
							gp.freq1_indirect - (gp.dysize - gp.bottom_2D - cursor_y)*gp.hzperpix_f1, 
							gp.rows_real[j][i]/1000.0,i,j);
					
					else if(q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XZ)
					msg = String.format("F3 (Hz) = %.3f   F1 (Hz) = %.3f   inten. = %.3f  index: F3 = %d  F1 = %d", 
							(gp.freq1 - (cursor_x - gp.left_2D)*gp.hzperpix),
							gp.freq1_indirect - (gp.dysize - gp.bottom_2D - cursor_y)*gp.hzperpix_f1, 
							gp.rows_real[j][i]/1000.0,i,j);
					
					}
							
					else {
					
					// In ppm each axis is divided by its own spectrometer frequency: q.SF
					// horizontally and q_ind.SF vertically.
					if(q.data_mode == modes.MODE_2D)
					msg = String.format("F2 (ppm) = %.4f   F1 (ppm) = %.4f  inten. = %.3f  index: F2 = %d  F1 = %d", 
							(gp.freq1 - (cursor_x - gp.left_2D)*gp.hzperpix)/q.SF,
							(gp.freq1_indirect - (gp.dysize - gp.bottom_2D - cursor_y)*gp.hzperpix_f1)/q_ind.SF, 
							gp.rows_real[j][i]/1000.0,i,j);
					
					else if(q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY)
					msg = String.format("F3 (ppm) = %.4f   F2 (ppm) = %.4f  inten. = %.3f  index: F3 = %d  F2 = %d", 
							(gp.freq1 - (cursor_x - gp.left_2D)*gp.hzperpix)/q.SF,
							(gp.freq1_indirect - (gp.dysize - gp.bottom_2D - cursor_y)*gp.hzperpix_f1)/q_ind.SF, 
							gp.rows_real[j][i]/1000.0,i,j);
					
					else if(q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XZ)
						msg = String.format("F3 (ppm) = %.4f   F1 (ppm) = %.4f  inten. = %.3f  index: F3 = %d  F1 = %d", 
								(gp.freq1 - (cursor_x - gp.left_2D)*gp.hzperpix)/q.SF,
								(gp.freq1_indirect - (gp.dysize - gp.bottom_2D - cursor_y)*gp.hzperpix_f1)/q_ind.SF, 
								gp.rows_real[j][i]/1000.0,i,j);
					
					
					}
					
					

					e.gc.setBackground(gp.back_colour);
					e.gc.drawText(msg, gp.left_2D + 5, 60);
						
				}
						
		    }

		});


		// The client area becomes the new drawing size. The buttons are re-anchored to the right
		// edge, and a full re-render is forced at the new size.
		shell.addListener(SWT.Resize, new Listener() {
			
			public void handleEvent(Event e) {
				
				Rectangle rect = shell.getClientArea();
				
				gp.dxsize = rect.width;
				gp.dysize = rect.height;
				
				cursorAxisButton.setBounds(gp.dxsize-50, 0, 50, 25);
				linkExpansionButton.setBounds(gp.dxsize- 126, 0, 75, 25);

				canvas.setBounds(0, 0, gp.dxsize, gp.dysize);
				gp.new_2D_view = true;
				update_spect = true;
				canvas.redraw();

			}
		});
		
		
		shell.addListener(SWT.Move, new Listener() {
			
			public void handleEvent(Event e) {
				
				
			}
		});
		
		shell.addListener(SWT.Close, new Listener() {
			
			public void handleEvent(Event e) {
				
				// Only the active flag is cleared on close, and nChildWindows is left as it is;
				// the off-screen image goes with the window.
				SW_main.childWindowActive[windowNumber] = false;
				if(gcImage != null) gcImage.dispose();
				if(image != null) image.dispose();

			}
		});
		
		// In 1D, scrolling up (count > 0) multiplies expt_scale by 1.1 and scrolling down divides
		// it by 1.1. In 2D, scrolling only acts inside the plot frame: scrolling down rescales
		// floor and ceiling by 1.2, and scrolling up by 0.8333, which is about 1/1.2. Each change
		// forces a re-render.
		canvas.addMouseWheelListener(new MouseWheelListener() {

		
			public void mouseScrolled(MouseEvent e) {
				if(gp.display_mode == modes.MODE_1D) {
					
					if(e.count > 0) gp.expt_scale *= 1.1;
					else gp.expt_scale /= 1.1;
					
					gp.new_2D_view = true;
				    update_spect = true;
					canvas.redraw();
					
				}
				
				else if(gp.display_mode == modes.MODE_2D){
							
					if((e.y > gp.top_2D) && (e.y < gp.dysize - gp.bottom_2D) && (e.x > gp.left_2D) && (e.x < gp.dxsize - gp.right_2D)) {
														
						if(e.count < 0) {
							Util_2D.rescale_floor_2D(1.2, gp);
							Util_2D.rescale_ceiling_2D(1.2, gp);
						}
						
						else {
							Util_2D.rescale_floor_2D(0.8333, gp);
							Util_2D.rescale_ceiling_2D(0.8333, gp);
						}	
						
						gp.new_2D_view = true;
					    update_spect = true;
						canvas.redraw();
					}
					
					
				}
			}
			
		});

		
		canvas.addFocusListener(new FocusListener() {

			
			public void focusGained(FocusEvent event) {
				
				
			}

			
			public void focusLost(FocusEvent e) {

				
			}
			
		});

	}
	
	// Copies the x, y limits of the main window into the child graph window
	public void updateLimits() {
		
		if(linkExpansion == false) return;
	
		gp.freq1 = SW_main.gp.freq1;
		gp.freq2 = SW_main.gp.freq2;
	
		// A 1D view set to the F1 reference shows the main window's indirect range as its
		// horizontal range, replacing the F2 limits copied just above.
		if(gp.display_mode == modes.MODE_1D && cursorAxis == 1) {
			gp.freq1 = SW_main.gp.freq1_indirect;
			gp.freq2 = SW_main.gp.freq2_indirect;
			
	
			
		}

		// A 2D view also needs the vertical limits.
		if(gp.display_mode == modes.MODE_2D) {
			gp.freq1_indirect = SW_main.gp.freq1_indirect;
			gp.freq2_indirect = SW_main.gp.freq2_indirect;
	
		}

		// The new limits take effect only through a fresh render, so both flags are set before the
		// redraw.
		gp.new_2D_view = true;
		update_spect = true;
		canvas.redraw();

		
	}

	// Update the cursor
	public void updateCursors(double freq) {
		
		// Only the horizontal cursor moves. The pixel conversion is delegated to Util.freq_to_pt
		// using this window's own limits and width.
		cursor_x = Util.freq_to_pt(freq, gp.freq1, gp.hzperpix, gp.dxsize);
		canvas.redraw();

		
	}

	// Update the cursors for 2D graph
	public void updateCursors(double freq, double freq_indirect) {


		if(gp.display_mode == modes.MODE_2D) {

			// x is the left margin plus the pixel distance from freq1, and y counts upward from
			// the bottom margin. For example, freq1 4000, freq 3000 and hzperpix 5 give cursor_x =
			// left_2D + 200. The int cast truncates toward zero.
			cursor_x = (int) ((gp.freq1 - freq)/gp.hzperpix) + gp.left_2D ;
			cursor_y = gp.dysize - gp.bottom_2D - (int) ((gp.freq1_indirect - freq_indirect)/gp.hzperpix_f1);
			
		}
		
		else if(gp.display_mode == modes.MODE_1D) {
			
			// In 1D the single horizontal axis follows whichever frequency cursorAxis selects, and
			// cursor_y is zeroed. In any other display mode the cursors are left unchanged, but
			// the canvas is still redrawn.
			if(cursorAxis == 2) cursor_x = Util.freq_to_pt(freq, gp.freq1, gp.hzperpix, gp.dxsize);
			else if (cursorAxis == 1) cursor_x = Util.freq_to_pt(freq_indirect, gp.freq1, gp.hzperpix, gp.dxsize);
			
			cursor_y = 0;
		}
		

		canvas.redraw();

		
	}

	
}
