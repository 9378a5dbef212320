/*
 * Drives 2D and 3D processing and the 2D view through the GUI, each check against a peak whose
 * position is known in advance. Each 2D test starts in process2D, which writes a synthetic Bruker
 * set, opens it, clears leftover processing settings, fires a processing widget and caches the
 * shared parameter objects in static fields. ci and cj turn the known peak offsets into matrix
 * indices. draw renders the view off-screen and maps a matrix point to a canvas pixel, which mouse
 * then targets. Tests therefore go in the order process, draw, then click or move.
 */
package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Test;

public class TwoDTest extends GuiTest {
	/**
	 * The shared global parameters, refreshed by process2D and read by ci, cj and draw, so those
	 * helpers are only meaningful after processing.
	 */
	static global_par gp;
	/**
	 * q is the F2 (direct) parameter set and q1 the F1 set.
	 */
	static data_par q, q1;

	/** A synthetic Bruker 2D set, cross peak at +500 Hz (F2) and -750 Hz (F1) from O1, opened and processed. */
	static void process2D(int fnmode, Widget w) throws Exception {
		// QF data (fnmode 1) get 64 increments and every other mode 128; the folder name carries
		// fnmode so each mode writes its own set.
		String path = TestData.writeBruker2D(new File(tmp, "s" + fnmode), 1, 512, 4000, fnmode == 1 ? 64 : 128, 4000, 500,
				-750, fnmode);
		FileOpen.openSelectedFile(path);
		// The parameter objects outlive a test, so a window or phase left by an earlier test would
		// otherwise change the processed matrix.
		reset(SW_main.p, SW_main.p_f1);
		SW_main.gp.n_peaks = 0;
		select(w);
		gp = SW_main.gp;
		q = SW_main.q;
		q1 = SW_main.q_f1;
	}

	/** No window, phase or reverse left by other tests. */
	static void reset(data_par... ps) {
		for (data_par p : ps) {
			p.WDW = SW_main.windows.NONE;
			p.PH_mod = SW_main.phasing.NONE;
			p.PHC0 = p.PHC1 = 0;
			p.REVERSE = false;
		}
	}

	/** Matrix point of the cross peak. */
	static int ci() { return (int) Math.round((q.offset - TestData.O1 - 500) / q.hzperpt); }
	/**
	 * The F1 peak sits at O1 - 750 Hz, so the same formula becomes (offset - O1 + 750) / hzperpt.
	 */
	static int cj() { return (int) Math.round((q1.offset - TestData.O1 + 750) / q1.hzperpt); }

	/** Draws the view at the canvas size into an image, as the canvas does; the pixel of point (i, j). */
	static Image draw(int i, int j, int[] px) {
		Rectangle r = SW_main.canvas.getClientArea();
		// The image has the canvas size and the view sizes are set from it, so the pixel
		// coordinates taken after drawView match what a real click on the canvas would hit; the
		// caller disposes the image.
		Image img = new Image(SW_main.display, r.width, r.height);
		GC gc = new GC(img);
		gp.dxsize = r.width;
		gp.dysize = r.height;
		gp.new_2D_view = true;
		SW_main.drawView(gc, gp, q);
		gc.dispose();
		px[0] = GraphUtil2D.pixel_x(i, j);
		px[1] = GraphUtil2D.pixel_y(i, j);
		return img;
	}

	/**
	 * Fires a synthetic event straight at the canvas listeners; button 0 is used for a plain move.
	 */
	static void mouse(int type, int button, int[] px) {
		Event e = new Event();
		e.button = button;
		e.x = px[0];
		e.y = px[1];
		SW_main.canvas.notifyListeners(type, e);
	}

	/**
	 * Only MouseDown is sent, with no MouseUp.
	 */
	static void click(int button, int[] px) {
		mouse(SWT.MouseDown, button, px);
	}

	@Test
	void statesCrossPeakAtItsShifts() throws Exception {
		process2D(4, SW_main.processButton);
		assertEquals(SW_main.modes.MODE_2D, gp.display_mode);
		assertEquals(2, gp.dimensions_processed);
		// The cross peak must be the matrix maximum, within a relative 1e-9.
		assertEquals(gp.data_max_2D, gp.rows_real[cj()][ci()], 1e-9 * gp.data_max_2D);
		assertNotNull(gp.irows_real);
		// Contour level 15 is expected to sit exactly at the data maximum.
		assertEquals(gp.data_max_2D, gp.pos_level[15].value, 1e-9 * gp.data_max_2D);
	}

	@Test
	void qfMagnitudeFromTheMenuItem() throws Exception {
		process2D(1, SW_main.proc2D_MenuItem);
		// amplitude-modulated QF data give the peak and its F1 mirror, both in magnitude
		assertTrue(gp.rows_real[cj()][ci()] > 0.99 * gp.data_max_2D);
		// Amplitude-modulated F1 data put a mirror at +750 Hz from O1, the same height as the real
		// peak.
		assertTrue(gp.rows_real[(int) Math.round((q1.offset - TestData.O1 - 750) / q1.hzperpt)][ci()] > 0.99 * gp.data_max_2D);
		assertNull(gp.rows_imag);
		assertNull(gp.irows_real);
	}

	@Test
	void phaseRowsColumnsThenMagnitude() throws Exception {
		process2D(4, SW_main.processButton);
		int i = ci(), j = cj();
		// A 90 degree zero-order phase turns re into re cos 90 - im sin 90 = -im, so the new real
		// point must equal minus the old F2 imaginary one.
		double ir = gp.rows_imag[j][i];
		SW_main.p.PHC0 = 90;
		SW_main.p.PHC1 = 0;
		select(SW_main.softButton3);
		assertEquals(-ir, gp.rows_real[j][i], 1e-6 * gp.data_max_2D);
		// The same rotation in F1 uses the F1 imaginary matrix irows_real.
		double ri = gp.irows_real[j][i];
		SW_main.p_f1.PHC0 = 90;
		SW_main.p_f1.PHC1 = 0;
		select(SW_main.softButton4);
		assertEquals(-ri, gp.rows_real[j][i], 1e-6 * gp.data_max_2D);
		double rr = gp.rows_real[j][i];
		ri = gp.irows_real[j][i];
		// Magnitude combines the real point with its F1 imaginary partner, hypot(rr, ri), and
		// drops irows_real.
		select(SW_main.softButton5);
		assertEquals(Math.hypot(rr, ri), gp.rows_real[j][i], 1e-6 * gp.data_max_2D);
		assertNull(gp.irows_real);
		// no F1 imaginary part is left: the listener refuses a second magnitude calculation
		answering(() -> select(SW_main.softButton5), null);
		assertEquals(Math.hypot(rr, ri), gp.rows_real[j][i], 1e-6 * gp.data_max_2D);
	}

	@Test
	void levelsAndRescale() throws Exception {
		process2D(4, SW_main.processButton);
		select(SW_main.contourSpacingLinearItem);
		// l keeps the array read here, so the later checks pass only if rescaling and respacing
		// update this same array in place.
		Level[] l = gp.pos_level;
		assertEquals(l[1].value - l[0].value, l[15].value - l[14].value, 1e-9 * l[15].value);
		// Negative levels mirror the positive ones.
		assertEquals(-l[3].value, gp.neg_level[3].value);
		double floor = l[0].value, max = l[15].value;
		// Scaling the range up keeps the lowest level and raises the top one by a factor of 1.2.
		select(SW_main.rangeScaleUpButton);
		assertEquals(floor, l[0].value, 1e-9 * floor);
		assertEquals(1.2 * max, l[15].value, 1e-9 * max);
		select(SW_main.contourSpacingLogItem);
		// In log spacing the vertical scale-down moves the floor by 0.8333, about 1/1.2, and
		// consecutive levels keep a constant ratio.
		select(SW_main.vertScaleDownButton);
		assertEquals(0.8333 * floor, l[0].value, 1e-9 * floor);
		assertEquals(l[1].value / l[0].value, l[15].value / l[14].value, 1e-9);
	}

	@Test
	void contourAndImageDrawnAtThePeak() throws Exception {
		process2D(4, SW_main.processButton);
		RGB back = gp.back_colour.getRGB();
		// Pass 0 checks contours and pass 1 the image mode that the toggle at the end of pass 0
		// selects.
		for (int mode = 0; mode < 2; mode++) {
			int[] px = new int[2];
			Image img = draw(ci(), cj(), px);
			ImageData d = img.getImageData();
			boolean atPeak = false;
			// Any non-background pixel within 6 pixels of the peak counts, which allows for
			// contour lines that miss the exact point.
			for (int x = px[0] - 6; x <= px[0] + 6; x++)
				for (int y = px[1] - 6; y <= px[1] + 6; y++)
					atPeak |= !d.palette.getRGB(d.getPixel(x, y)).equals(back);
			assertTrue(atPeak);
			// A point just inside the top-left corner of the plot must stay background.
			assertEquals(back, d.palette.getRGB(d.getPixel(gp.left_2D + 5, gp.top_2D + 5)));
			img.dispose();
			select(SW_main.contourButton);	// image mode, then back to contours
		}
		select(SW_main.contourButton);
	}

	@Test
	void rightClickExtractsTheRow() throws Exception {
		process2D(4, SW_main.processButton);
		// With traces set to rows and no slices, a right click must add exactly one slice, the
		// peak's row, and make it active.
		gp.row_col = SW_main.trace_modes.ROWS;
		gp.nslices = 0;
		int[] px = new int[2];
		draw(ci(), cj(), px).dispose();
		click(3, px);
		assertEquals(1, gp.nslices);
		assertEquals(cj(), gp.slice_no[0]);
		assertEquals(0, gp.active_slice);
	}

	@Test
	void f2ScanFollowsTheMouse() throws Exception {
		process2D(4, SW_main.processButton);
		// The toggle's state is set before its listener fires and is cleared the same way at the
		// end, so later tests run without the scan.
		SW_main.toolbarF2scan.setSelection(true);
		select(SW_main.toolbarF2scan);
		int[] px = new int[2];
		draw(ci(), cj(), px).dispose();
		mouse(SWT.MouseMove, 0, px);
		// Moving over the peak must copy its whole row into f2_trace.
		assertArrayEquals(gp.rows_real[cj()], gp.f2_trace);
		SW_main.toolbarF2scan.setSelection(false);
		select(SW_main.toolbarF2scan);
	}

	@Test
	void labelClickOpensTheAssignmentDialog() throws Exception {
		process2D(4, SW_main.processButton);
		gp.row_col = SW_main.trace_modes.LABEL;
		gp.n_peaks = 0;
		int[] px = new int[2], partner = new int[2];
		// The COSY partner lies 20 points from the peak in F2 and 10 in F1.
		draw(ci() + 20, cj() + 10, partner).dispose();
		draw(ci(), cj(), px).dispose();
		Display d = SW_main.display;
		// The dialog is modal inside click, so the timer callback runs from its event loop and
		// closes it by title.
		d.timerExec(300, () -> {
			for (Shell s : d.getShells())
				if ("New Peak Assignment".equals(s.getText()))
					s.close();	// the window's close button: as Cancel, no peak is kept
		});
		click(3, px);
		assertEquals(0, gp.n_peaks);
		// The second pass takes the first Text as the label field, presses Add and left-clicks the
		// partner to record a COSY link, then sets the label and presses OK.
		d.timerExec(300, () -> {
			for (Shell s : d.getShells())
				if ("New Peak Assignment".equals(s.getText())) {
					Control[] c = s.getChildren();
					Text label = null;
					for (Control k : c) {
						if (k instanceof Text && label == null)
							label = (Text) k;
						if (k instanceof Button && ((Button) k).getText().equals("Add")) {
							k.notifyListeners(SWT.Selection, new Event());	// COSY Add, then the partner
							click(1, partner);
							break;
						}
					}
					label.setText("H1");
					for (Control k : c)
						if (k instanceof Button && ((Button) k).getText().equals("OK")) {
							k.notifyListeners(SWT.Selection, new Event());
							return;
						}
				}
		});
		click(3, px);
		assertEquals(1, gp.n_peaks);
		assertEquals("H1", gp.peaks[0].label);
		// The stored frequency must be within two pixels' worth of Hz of the known peak.
		assertEquals(TestData.O1 + 500, gp.peaks[0].freq, 2 * gp.hzperpix);
		assertEquals(1, gp.peaks[0].n_cosy);
		// The partner is stored in ppm: (offset - index × hzperpt) / SF.
		assertEquals((q.offset - (ci() + 20) * q.hzperpt) / q.SF, gp.peaks[0].cosy[0], 2 * gp.hzperpix / q.SF);
		// Accepting an assignment writes peaks2D.txt into the data folder.
		assertTrue(new File(q.data_folder + "peaks2D.txt").exists());
	}

	@Test
	void threeDInTwoStages() throws Exception {
		// F3 +500 Hz, F2 +250 Hz, F1 -500 Hz from O1; States in F2 and F1, F2 increments inner
		int td3 = 256, n = 32;
		double sw3 = 4000, sw = 2000, f3 = 500, f2 = 250, f1 = -500;
		gp = SW_main.gp;
		q = SW_main.q;
		// Row r1 × n + r2 keeps F2 innermost. Even and odd rows are the cosine and sine halves of
		// each States pair, so r / 2 is the increment. F3 points are interleaved real and
		// imaginary parts, decaying with 0.1 s.
		gp.ser = new double[n * n][td3];
		for (int r1 = 0; r1 < n; r1++)
			for (int r2 = 0; r2 < n; r2++) {
				double a = 2 * Math.PI * f1 * (r1 / 2) / sw, b = 2 * Math.PI * f2 * (r2 / 2) / sw;
				double m = (r1 % 2 == 0 ? Math.cos(a) : Math.sin(a)) * (r2 % 2 == 0 ? Math.cos(b) : Math.sin(b));
				for (int k = 0; k < td3 / 2; k++) {
					double t = k / sw3, c = 1e6 * m * Math.exp(-t / 0.1);
					gp.ser[r1 * n + r2][2 * k] = c * Math.cos(2 * Math.PI * f3 * t);
					gp.ser[r1 * n + r2][2 * k + 1] = c * Math.sin(2 * Math.PI * f3 * t);
				}
			}
		data_par[] qs = { q, SW_main.q_f2, SW_main.q_f1 }, ps = { SW_main.p, SW_main.p_f2, SW_main.p_f1 };
		for (int k = 0; k < 3; k++) {
			// SFO1 is in MHz, so O1 in Hz is scaled by 1e-6, and SW is Hz divided by MHz, which
			// gives ppm.
			qs[k].SFO1 = TestData.BF1 + TestData.O1 * 1e-6;
			qs[k].SF = TestData.BF1;
			qs[k].data_mode = SW_main.modes.MODE_3D;
			qs[k].TD = k == 0 ? td3 : n;
			qs[k].SW = (k == 0 ? sw3 : sw) / qs[k].SFO1;
			// Each indirect dimension holds n / 2 = 16 States pairs.
			ps[k].SI = k == 0 ? td3 : n / 2;
			ps[k].MC2 = SW_main.det_modes_IND.STATES;
		}
		reset(ps);
		q.data_type = SW_main.data_types.BRUKER;
		q.AQORDER = 0;
		q.data_folder = tmp.getAbsolutePath() + "/";
		gp.expt_read = true;
		gp.rows_real = null;
		// The first stage processes only the plane of the first F1 FID.
		select(SW_main.processButton);
		assertEquals(2, gp.dimensions_processed);
		int x = (int) Math.round((q.offset - TestData.O1 - f3) / q.hzperpt);
		int y = (int) Math.round((SW_main.q_f2.offset - TestData.O1 - f2) / SW_main.q_f2.hzperpt);
		assertEquals(gp.data_max_2D, gp.rows_real[y][x], 1e-6 * gp.data_max_2D);	// plane of the first F1 FID
		select(SW_main.toolbar3DPlus);	// the second FID is sine modulated: zero at t1 = 0
		// That FID is sine-modulated, so it is zero at t1 = 0 and the whole plane is zero.
		assertEquals(0, Util_2D.max_2D(gp.rows_real, q.SI, SW_main.q_f2.SI), 1e-6 * gp.data_max_2D);
		select(SW_main.processButton);
		assertEquals(3, gp.dimensions_processed);
		int z = (int) Math.round((SW_main.q_f1.offset - TestData.O1 - f1) / SW_main.q_f1.hzperpt);
		// Steps plane by plane up to z, the F1 index of the peak.
		while (gp.current_plane < z)
			select(SW_main.toolbar3DPlus);
		assertEquals(Util_2D.max_2D(gp.rows_real, q.SI, SW_main.q_f2.SI), gp.rows_real[y][x]);
		assertTrue(gp.rows_real[y][x] > 0);
		// The F3 × F1 plane has one row per F1 point.
		select(SW_main.XZ_3D_Item);	// F3 x F1 plane at F2 point 0
		assertEquals(SW_main.q_f1.SI, gp.rows_real.length);
		assertTrue(SW_main.statusStripLabel2.getText().matches("Plane 1: -?\\d+\\.\\d\\d ppm"));
		select(SW_main.FID_DisplayItem);
		// Toggling FID display twice must return to the 2D plane, with the F1 offset as its
		// indirect frequency.
		select(SW_main.FID_DisplayItem);	// back from the FID to the plane
		assertEquals(SW_main.modes.MODE_2D, gp.display_mode);
		assertEquals(SW_main.q_f1.offset, gp.freq1_indirect);
	}
}
