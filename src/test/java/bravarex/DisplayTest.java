/*
 * Exercises the main spectrum view through its real widgets. Each test starts from a 1024-point
 * Lorentzian spectrum that spectrum() installs into SW_main.gp and SW_main.q and paints. The tests
 * then drive the canvas with synthetic mouse events and menu or button selections, and check the
 * resulting gp state or the drawn pixels. All tests share the global SW_main state, so several of
 * them restore the fields they change. Dialogs opened by a selection are handled through
 * answering(), whose handler receives the dialog's Shell.
 */
package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DisplayTest extends GuiTest {

	/** A 1024-point spectrum, 1 Hz per point from 1000 Hz, SF 100: one line at 500 Hz (5 ppm), picked. */
	@BeforeEach
	void spectrum() {
		global_par gp = SW_main.gp;
		data_par q = SW_main.q;
		q.data_mode = SW_main.modes.MODE_1D;
		q.SI = 1024; q.offset = 1000; q.hzperpt = 1; q.SF = 100; q.SFO1 = 100; q.SW = 10.24;
		gp.display_mode = SW_main.modes.MODE_1D;
		gp.data_array = new double[1024];
		gp.i_data_array = new double[1024];
		// The line has height 1000 at index 500 and half height two points either side. Since
		// index i is 1000 - i Hz, this is a 4 Hz wide line at 500 Hz.
		for (int i = 0; i < 1024; i++)
			gp.data_array[i] = 1000 / (1 + (i - 500) * (i - 500) / 4.0);
		// A view from 1000 to 0 Hz with expt_scale 0.4 draws data_max 1000 as 400 pixels.
		gp.freq1 = 1000; gp.freq2 = 0; gp.data_max = 1000; gp.expt_scale = 0.4;
		gp.n_peaks = 1;
		gp.peaks[0] = new PeakInfo();
		gp.peaks[0].freq = 500;
		// Cursor, baseline, stack and integral state are cleared so each test starts with no mode
		// active.
		gp.cursor_flag = gp.n_bl_pts = gp.n_traces = gp.n_integrals = 0;
		gp.bpt_mode = gp.adjust_mi = gp.integ_mode = gp.phase_mode = false;
		show();
	}

	static void show() {
		SW_main.update_spect = true;
		SW_main.canvas.redraw();
		// the paint may come a little later from the window system
		for (int i = 0; i < 300 && SW_main.update_spect; i++) {
			flush();
			try { Thread.sleep(10); } catch (InterruptedException ex) { }
		}
		assertFalse(SW_main.update_spect, "main view painted");
	}

	static void mouse(int type, int x, int y) {
		Event e = new Event();
		e.x = x; e.y = y; e.button = 1;
		// The event is sent straight to the canvas listeners, so no real pointer or window focus
		// is needed.
		SW_main.canvas.notifyListeners(type, e);
		flush();
	}

	/**
	 * Black sums to 0 and white to 765, so only dark colours pass.
	 */
	static boolean dark(RGB c) { return c.red + c.green + c.blue < 300; }

	/**
	 * Pure blue (0,0,255) passes, while white, black and grey give 0.
	 */
	static boolean blue(RGB c) { return c.blue - c.red > 30; }

	@Test
	void spectrumPeakLabelAndAxisAreDrawn() {
		// A clone lets the test set sizes and colours without touching SW_main.gp.
		global_par g = (global_par) cloned();
		g.dxsize = 800; g.dysize = 500;
		g.back_colour = new Color(255, 255, 255); g.spect_colour = new Color(0, 0, 255); g.axis_colour = new Color(0, 0, 0);
		Image im = new Image(SW_main.display, 800, 500);
		GC gc = new GC(im);
		SW_main.drawView(gc, g, SW_main.q);
		gc.dispose();
		ImageData d = im.getImageData();
		im.dispose();
		// the line at 500 Hz is pixel 400 of 800 between 1000 and 0 Hz, drawn 400 pixels high
		int rows = 0;
		for (int y = 0; y < 500; y++)
			for (int x = 385; x <= 415; x++)
				if (blue(d.palette.getRGB(d.getPixel(x, y)))) { rows++; break; }
		assertTrue(rows > 395, "rows of the line: " + rows);
		// nothing blue far from the line but the baseline
		assertFalse(blue(d.palette.getRGB(d.getPixel(200, 200))));
		// the label "5.00" is written upwards beside the tick above the line top (about 400 px up)
		int text = 0;
		// Column 400 is left out so the tick itself is not counted as label.
		for (int x = 392; x <= 408; x++)
			for (int y = 0; y < 60; y++)
				if (x != 400 && dark(d.palette.getRGB(d.getPixel(x, y)))) text++;
		assertTrue(text > 10, "label pixels: " + text);
		// the x axis: a full dark row near the bottom, its labels below it
		int axis = -1;
		// The axis is the first row from 440 down with more than 780 of its 800 pixels dark.
		for (int y = 440; y < 500 && axis < 0; y++) {
			int n = 0;
			for (int x = 0; x < 800; x++)
				if (dark(d.palette.getRGB(d.getPixel(x, y)))) n++;
			if (n > 780) axis = y;
		}
		assertTrue(axis > 0, "axis row");
		int labels = 0;
		// Label pixels are counted from 6 rows below the axis, at least 20 pixels in from each
		// edge.
		for (int y = axis + 6; y < 500; y++)
			for (int x = 20; x < 780; x++)
				if (dark(d.palette.getRGB(d.getPixel(x, y)))) labels++;
		assertTrue(labels > 50, "axis label pixels: " + labels);
	}

	static Object cloned() {
		try { return SW_main.gp.clone(); } catch (CloneNotSupportedException ex) { throw new RuntimeException(ex); }
	}

	@Test
	void twoClicksThenZoomShowTheRegion() {
		// Hertz per pixel across the 1000 Hz view, where pixel 0 is freq1 and the last pixel is
		// freq2.
		double hzpp = 1000.0 / (SW_main.canvas.getClientArea().width - 1);
		mouse(SWT.MouseDown, 300, 100);
		assertEquals(1, SW_main.gp.cursor_flag);
		mouse(SWT.MouseDown, 100, 100);
		assertEquals(2, SW_main.gp.cursor_flag);
		assertTrue(SW_main.statusStripLabel2.getText().startsWith("shift = "));
		// The right-hand click came first, yet freq1 takes the left one. With an 801-pixel client
		// area, hzpp is 1.25, giving freq1 875 and freq2 625.
		select(SW_main.zoomButton);
		assertEquals(1000 - 100 * hzpp, SW_main.gp.freq1, 1e-9);
		assertEquals(1000 - 300 * hzpp, SW_main.gp.freq2, 1e-9);
		assertEquals(0, SW_main.gp.cursor_flag);
	}

	@Test
	void sliderAndWheelMoveAndScaleTheView() {
		// fullButton sets the width that the slider move must keep.
		select(SW_main.fullButton);
		double width = SW_main.gp.freq1 - SW_main.gp.freq2;
		SW_main.slider.setSelection(25);
		SW_main.slider.notifyListeners(SWT.Selection, new Event());
		// centre = offset - 25% of SFO1*SW
		assertEquals(1000 - 0.25 * 1024 + width / 2, SW_main.gp.freq1, 1e-9);
		assertEquals(width, SW_main.gp.freq1 - SW_main.gp.freq2, 1e-9);
		Event e = new Event();
		e.count = 3;
		// One wheel event of count 3 takes expt_scale from 0.4 to 0.44.
		SW_main.canvas.notifyListeners(SWT.MouseWheel, e);
		assertEquals(0.44, SW_main.gp.expt_scale, 1e-9);
	}

	@Test
	void baselinePointAndPeakPickMinimumClicks() {
		// The first press enters baseline-point mode and the second leaves it, so exactly one
		// point is taken from the click.
		select(SW_main.blPointButton);
		mouse(SWT.MouseDown, 200, 50);
		select(SW_main.blPointButton);
		assertEquals(1, SW_main.gp.n_bl_pts);
		assertEquals(Util.pt_to_freq(200, SW_main.gp), SW_main.gp.bl_pts[0], 1e-9);
		// softButton6 sets adjust_mi; its second press, after the click below, clears the cursors.
		select(SW_main.softButton6);
		assertTrue(SW_main.gp.adjust_mi);
		// 100 pixels above the baseline at 0.4 px per unit is 250 of data_max 1000
		mouse(SWT.MouseDown, 200, GraphUtil.y0 - 100);
		select(SW_main.softButton6);
		assertEquals(0.25, SW_main.gp.pp_thresh, 1e-9);
		assertEquals(0, SW_main.gp.cursor_flag);
	}

	@Test
	void doubleClickOnAPeakOpensItsLabelDialog() {
		// x is the pixel of the picked peak at 500 Hz.
		int x = GraphUtil.xOf(SW_main.gp, 500);
		String[] title = { null };
		answering(() -> mouse(SWT.MouseDoubleClick, x + 2, 100), s -> { title[0] = s.getText(); s.close(); });
		assertEquals("Label", title[0]);
		title[0] = null;
		// Forty pixels off the peak no dialog opens, so the handler never runs and title stays
		// null.
		answering(() -> mouse(SWT.MouseDoubleClick, x + 40, 100), s -> { title[0] = s.getText(); s.close(); });
		assertNull(title[0]);
	}

	@Test
	void fidDisplayZoomsBetweenTwoTimeCursors() {
		data_par q = SW_main.q;
		// The 512 values are 256 complex points of 1 ms each, a 0.256 s record. Only the real
		// parts are set.
		q.TD = 512; q.dwell = 0.001;
		SW_main.gp.fid = new double[512];
		for (int k = 0; k < 256; k++)
			SW_main.gp.fid[2 * k] = 1000 * Math.exp(-k / 50.0);
		SW_main.gp.raw_max = 1000;
		select(SW_main.FID_DisplayItem);
		assertEquals(SW_main.modes.MODE_FID, SW_main.gp.display_mode);
		// Seconds per pixel across the whole record. t1 takes the left click and t2 the right one.
		double tpp = 0.256 / (SW_main.canvas.getClientArea().width - 1);
		mouse(SWT.MouseDown, 300, 50);
		mouse(SWT.MouseDown, 100, 50);
		select(SW_main.zoomButton);
		assertEquals(100 * tpp, SW_main.gp.t1, 1e-12);
		assertEquals(300 * tpp, SW_main.gp.t2, 1e-12);
		// Selecting the item again returns to the 1D display.
		select(SW_main.FID_DisplayItem);
		assertEquals(SW_main.modes.MODE_1D, SW_main.gp.display_mode);
	}

	@Test
	void workspaceSwitchKeepsDataAndPeaksPerSlot() {
		double[] data = SW_main.gp.data_array;
		global_par gp = SW_main.gp;
		// Slot 0 gets a trace and an integral labelled w0 to check that both travel with the
		// workspace.
		gp.stack_trace[0] = new Trace(gp, SW_main.q);
		gp.n_traces = 1;
		gp.integrals[0] = new IntegInfo();
		gp.integrals[0].label = "w0";
		gp.n_integrals = 1;
		// Switching to slot 1 shows an empty workspace.
		select(SW_main.toolBarWorkspace[1]);
		assertEquals(1, SW_main.aws);
		assertNull(SW_main.gp.data_array);
		assertEquals(0, SW_main.gp.n_peaks + SW_main.gp.n_traces + SW_main.gp.n_integrals);
		select(SW_main.toolBarWorkspace[0]);
		assertEquals("w0", SW_main.gp.integrals[0].label);
		assertEquals(1024, SW_main.gp.stack_trace[0].data.length);
		assertEquals(0, SW_main.aws);
		assertArrayEquals(data, SW_main.gp.data_array);
		assertEquals(1, SW_main.gp.n_peaks);
		assertEquals(500, SW_main.gp.peaks[0].freq);
		assertTrue(SW_main.toolBarWorkspace[0].getSelection());
		assertFalse(SW_main.toolBarWorkspace[1].getSelection());
		// 1D data: the 2D display and processing buttons are hidden
		assertFalse(SW_main.posOnlyButton.getVisible() || SW_main.softButton1.getVisible() || SW_main.disp2DButton.getVisible());
	}

	@Test
	void blockButtonsStepThroughStackedTraces() {
		global_par gp = SW_main.gp;
		SW_main.q.data_type = SW_main.data_types.BRUKER;
		for (int i = 0; i < 2; i++) {
			gp.stack_trace[i] = new Trace(gp, SW_main.q);
			// Trace i has 5 + i at index i, so each trace can be recognised in data_array after a
			// block step.
			gp.stack_trace[i].data[i] = 5 + i;
		}
		gp.n_traces = 2;
		gp.block_2D = 0;
		select(SW_main.nextBlockButton);
		assertEquals(1, gp.block_2D);
		assertEquals(6, gp.data_array[1]);
		select(SW_main.prevBlockButton);
		assertEquals(5, gp.data_array[0]);
	}

	/** Presses the dialog's button with this text. */
	static void press(Shell s, String text) {
		// Only direct children are searched, and only the first matching Button is pressed; if
		// none matches, nothing happens.
		for (Control c : s.getChildren())
			if (c instanceof Button && text.equals(((Button) c).getText())) {
				c.notifyListeners(SWT.Selection, new Event());
				return;
			}
	}

	@Test
	void spectrumToStackDsshAndDeletingTraces() {
		global_par gp = SW_main.gp;
		java.util.function.Consumer<Shell> close = s -> press(s, "Close");
		int x0 = gp.stack_x_offset;
		gp.stack_label_type = 1;
		gp.stack_trace[1] = null;
		answering(() -> select(SW_main.exptToStackItem), s -> {
			// Child indices follow the dialog's control order: 9 is the active-trace spinner, 5
			// the X offset and 4 the Y offset.
			Control[] c = s.getChildren();
			((Spinner) c[9]).setSelection(2);
			press(s, "+");	// one trace: active trace 2 changes nothing
			((Text) c[5]).setText("7");	// X offset
			((Text) c[4]).setText("x");	// Y offset
			// Return is posted after 500 ms to dismiss the message that the bad Y offset raises.
			SW_main.display.timerExec(500, PeaksTest::postReturn);
			press(s, "Apply");	// a message, nothing stored
			assertEquals(x0, gp.stack_x_offset);
			((Text) c[4]).setText("5");
			press(s, "Apply");
			assertEquals(7, gp.stack_x_offset);
			assertEquals(1, gp.stack_label_type);	// the combo showed the stored type
			press(s, "Close");
		});
		gp.stack_label_type = 0;
		assertFalse(gp.stack_dlg_on);
		answering(() -> select(SW_main.exptToStackItem), close);
		// Each opening of the experiment-to-stack dialog has added one trace.
		assertEquals(2, gp.n_traces);
		assertEquals(gp.data_array[500], gp.stack_trace[1].data[500]);
		answering(() -> select(SW_main.dsshItem), close);
		// After dsshItem, the X offset is half of dxsize and the Y offset is 0.
		assertEquals(gp.dxsize / 2, gp.stack_x_offset);
		assertEquals(0, gp.stack_y_offset);
		select(SW_main.deleteStackTraceItem);
		assertEquals(1, gp.n_traces);
		select(SW_main.deleteStackTracesItem);
		assertEquals(0, gp.n_traces);
		gp.calc_array = null;	// no simulation: nothing to stack
		select(SW_main.simulatedToStackItem);
		assertEquals(0, gp.n_traces);
		double[] spect = gp.data_array.clone();
		select(SW_main.autoBaselineArrayItem);	// no traces: nothing to correct
		assertArrayEquals(spect, gp.data_array);
		// Puts back the stack settings this test changed, so later tests see these values.
		gp.stack_x_size_auto = true;
		gp.stack_y_offset = 50;
		gp.stack_x_offset = 0;
	}

	@Test
	void seriesToStackEndsOnTheStartingExperiment() throws Exception {
		File sample = new File(tmp, "stackseries");
		// Writes experiments 1 to 3 so the series has three members; experiment 2 is then opened.
		for (int n = 1; n <= 3; n++)
			TestData.writeBruker1D(sample, n, 256, 5000, new double[] { 100 * n }, new double[] { 1e6 }, 0.1);
		FileOpen.openSelectedFile(new File(sample, "2/fid").getPath());
		answering(() -> select(SW_main.seriesExnoToStackItem), s -> {
			if (s.getChildren()[3] instanceof Text) {	// ExnoRangeDialog
				((Text) s.getChildren()[3]).setText("1");
				((Text) s.getChildren()[4]).setText("x");
				// The range 1 to x is rejected: Return after 500 ms dismisses the message, and
				// exno stays at the open experiment, 2.
				SW_main.display.timerExec(500, PeaksTest::postReturn);
				press(s, "OK");	// a message, the range unchanged
				assertEquals(2, ViewMenuListeners.exno);
				((Text) s.getChildren()[4]).setText("3");
				press(s, "OK");
			} else
				press(s, "Close");
		});
		assertEquals(3, SW_main.gp.n_traces);
		// After stacking, the loaded data are again those of experiment 2.
		assertTrue(SW_main.q.data_path.endsWith("/stackseries/2/fid"));
	}

	@Test
	void childWindowFollowsAZoom() throws Exception {
		double[] limits = new double[2];
		// The timer runs while the child window is open, since select() returns only after it
		// closes.
		SW_main.display.timerExec(500, () -> {
			// beside the main window, as a user places it, so the main view gets painted
			for (Shell s : SW_main.display.getShells())
				if (s.getText().startsWith("Window 1")) s.setLocation(1250, 0);
			flush();
			mouse(SWT.MouseDown, 300, 100);
			mouse(SWT.MouseDown, 100, 100);
			select(SW_main.zoomButton);
			show();
			// The child's gp is private, so it is read by reflection.
			try {
				Field f = ChildDataWindow.class.getDeclaredField("gp");
				f.setAccessible(true);
				global_par g = (global_par) f.get(SW_main.childWindow[0]);
				limits[0] = g.freq1;
				limits[1] = g.freq2;
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			for (Shell s : SW_main.display.getShells())
				if (s.getText().startsWith("Window 1")) s.close();
		});
		select(SW_main.createChildWindowItem);
		assertFalse(SW_main.childWindowActive[0]);
		assertEquals(SW_main.gp.freq1, limits[0], 1e-9);
		assertEquals(SW_main.gp.freq2, limits[1], 1e-9);
		// A value below 1000 shows that the zoom took effect, not just the starting full view.
		assertTrue(limits[0] < 1000);
		// all five open: a message, no sixth window
		java.util.Arrays.fill(SW_main.childWindowActive, true);
		try {
			answering(() -> select(SW_main.createChildWindowItem), null);
		} finally {
			// The flags are cleared even if the check fails, so later tests can still open
			// windows.
			java.util.Arrays.fill(SW_main.childWindowActive, false);
		}
		assertNull(SW_main.childWindow[0]);
	}
}
