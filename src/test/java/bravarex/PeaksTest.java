/*
 * Tests peak picking, peak lists, binning, integration, interactive phasing and calibration on a
 * synthetic spectrum. spectrum() rebuilds it before every test in a new folder under tmp, so the
 * files a test reads back (peaks.txt, peak_list.txt, bin_data.txt and the stack tables) come from
 * that test alone. Modal dialogs are answered through GuiTest.answering. The integration and
 * phasing windows are modeless, so withShell polls for them by title. find and press locate
 * widgets depth first and return the first match.
 */
package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PeaksTest extends GuiTest {
	/**
	 * Set per test by spectrum() and used as q.data_folder, where the handlers write their text
	 * files.
	 */
	static File dir;

	/** Lorentzian lines (half width 2 Hz) of height 1000 at 3000 Hz, -600 at 1500 Hz and 300 at 900 Hz, 1 Hz per point, 400 MHz. */
	@BeforeEach
	void spectrum() throws Exception {
		dir = Files.createTempDirectory(tmp.toPath(), "peaks").toFile();
		SW_main.q.data_folder = dir.getAbsolutePath() + "/";
		// Point i lies at 4000 - i Hz, so the lines fall on indices 1000, 2500 and 3100. freq2 =
		// 4000 - 4095 = -95 is the last point, so the full array is shown.
		SW_main.q.SI = 4096; SW_main.q.hzperpt = 1.0; SW_main.q.offset = 4000.0;
		SW_main.q.SF = 400.0; SW_main.q.SFO1 = 400.0; SW_main.q.SW = 4096 / 400.0;
		SW_main.q.data_mode = SW_main.modes.MODE_1D;
		global_par gp = SW_main.gp;
		gp.display_mode = SW_main.modes.MODE_1D;
		gp.data_array = new double[4096]; gp.i_data_array = new double[4096];
		double[][] lines = { { 3000, 1000 }, { 1500, -600 }, { 900, 300 } };
		for (int i = 0; i < 4096; i++)
			for (double[] l : lines) {
				// x is the distance from the line in units of the 2 Hz half width; the real part
				// is absorptive, and the imaginary part l * x / (1 + x^2) is the matching
				// dispersive shape.
				double x = (4000.0 - i - l[0]) / 2.0;
				gp.data_array[i] += l[1] / (1 + x * x);
				gp.i_data_array[i] += l[1] * x / (1 + x * x);
			}
		Util.rescale(gp, SW_main.q);
		gp.freq1 = 4000; gp.freq2 = -95;
		gp.n_peaks = gp.n_integrals = gp.n_traces = gp.cursor_flag = 0;
		gp.interp_on = false; gp.integ_calibrated = false; gp.integ_cal = 1.0;
	}

	@Test
	void pickPeaksBySignAndClearRegion() throws Exception {
		// Interpolation and the positive-only mode are toggled here and set back at the end,
		// because the menu state is shared with the other tests.
		select(SW_main.interpolateItem);
		select(SW_main.posOnlyPeaks);
		select(SW_main.pickPeaksItem);
		// Positive-only keeps the 1000 and 300 lines and skips the -600 one; peaks.txt then holds
		// a header plus one row per peak.
		assertEquals(2, SW_main.gp.n_peaks);
		assertEquals(3000.0, SW_main.gp.peaks[0].freq, 0.01);
		assertEquals(1000.0, SW_main.gp.peaks[0].intensity, 0.01);
		assertEquals(900.0, SW_main.gp.peaks[1].freq, 0.01);
		List<String> saved = Files.readAllLines(new File(dir, "peaks.txt").toPath());
		assertEquals("# freq_Hz intensity label", saved.get(0));
		assertEquals(3, saved.size());
		select(SW_main.negOnlyPeaks);
		select(SW_main.pickPeaksItem);
		assertEquals(1, SW_main.gp.n_peaks);
		assertEquals(-600.0, SW_main.gp.peaks[0].intensity, 0.01);
		select(SW_main.bothPeaks);
		select(SW_main.pickPeaksItem);
		assertEquals(3, SW_main.gp.n_peaks);
		// Clear in region removes only the peaks between the displayed limits
		SW_main.gp.freq1 = 2000; SW_main.gp.freq2 = 1000;
		select(SW_main.clearRegionPeaksItem);
		assertEquals(2, SW_main.gp.n_peaks);
		assertEquals(3000.0, SW_main.gp.peaks[0].freq, 0.01);
		assertEquals(900.0, SW_main.gp.peaks[1].freq, 0.01);
		select(SW_main.interpolateItem);
		select(SW_main.posOnlyPeaks);
	}

	@Test
	void sensitivityRejectsShoulderInsideNoise() {
		// Index 3500 lies at 500 Hz. With noise at 10 and the threshold at 0, the 5-unit bump is
		// rejected at the starting sensitivity and accepted at 0.1, where it is found exactly on
		// its point at 500 Hz.
		SW_main.gp.data_array[3500] += 5.0; // a 5-unit bump on the baseline
		SW_main.gp.data_array[3501] -= 1.0;
		SW_main.gp.data_noise = 10.0;
		SW_main.gp.pp_thresh = 0.0;
		select(SW_main.pickPeaksItem);
		assertEquals(2, SW_main.gp.n_peaks);
		SW_main.gp.pp_sens = 0.1;
		select(SW_main.pickPeaksItem);
		assertEquals(3, SW_main.gp.n_peaks);
		assertEquals(500.0, SW_main.gp.peaks[2].freq, 1e-9);
		// The threshold and sensitivity are set to 0.05 and 1.0 after the test.
		SW_main.gp.pp_thresh = 0.05;
		SW_main.gp.pp_sens = 1.0;
	}

	@Test
	void listUsesDecimalDigits() throws Exception {
		select(SW_main.pickPeaksItem);
		answering(() -> select(SW_main.decimalDigitsItem), s -> {
			// Three digits must show in the list: 3000 Hz becomes "3000.000", and 3000 / 400 MHz
			// gives "7.500" ppm.
			find(s, Spinner.class, null).setSelection(3);
			press(s, "OK");
		});
		assertEquals(3, SW_main.gp.peak_decimals);
		answering(() -> select(SW_main.listPeaksItem), null);
		String list = Files.readString(new File(dir, "peak_list.txt").toPath());
		assertTrue(list.contains("3000.000") && list.contains("7.500"), list);
		SW_main.gp.peak_decimals = 2;
	}

	@Test
	void binningByMaximum() throws Exception {
		// 8 to 0 ppm in steps of 0.4 gives 20 bins and 20 lines. The second bin, 7.6 to 7.2 ppm,
		// holds the 3000 Hz line at 7.5 ppm and is listed at its middle, 7.4.
		SW_main.gp.bin_start = 8.0; SW_main.gp.bin_end = 0.0; SW_main.gp.bin_width = 0.4; SW_main.gp.bin_method = 1;
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);	// decimal comma
		try {
			answering(() -> select(SW_main.editBinningParametersItem), s -> {
				// Under the German locale, OK on the unedited values must close the dialog. Return
				// is posted only if it is still open, so no stray key follows a normal close.
				SW_main.display.timerExec(500, () -> { if (!s.isDisposed()) postReturn(); });
				press(s, "OK");	// unedited: closes with no message
				assertTrue(s.isDisposed());
			});
		} finally {
			Locale.setDefault(locale);
		}
		answering(() -> select(SW_main.editBinningParametersItem), s -> {
			find(s, Text.class, null).setText("0.2");	// width
			((Text) s.getChildren()[4]).setText("x");	// end
			SW_main.display.timerExec(500, PeaksTest::postReturn);
			press(s, "OK");	// a message, nothing stored, the dialog stays
			assertFalse(s.isDisposed());
			press(s, "Cancel");
		});
		// The rejected OK stored nothing, so the width is still 0.4 rather than the 0.2 typed.
		assertEquals(0.4, SW_main.gp.bin_width);
		assertEquals(1, SW_main.gp.bin_method);
		answering(() -> select(SW_main.binDataItem), null);
		List<String> bins = Files.readAllLines(new File(dir, "bin_data.txt").toPath());
		assertEquals(20, bins.size());
		String[] b1 = bins.get(1).split("\t");
		assertEquals(7.4, Double.parseDouble(b1[0]), 1e-9);
		assertEquals(1.0, Double.parseDouble(b1[1]), 1e-9); // the 3000 Hz line over data_max
	}

	@Test
	void integralOfKnownLineAndCalibration() {
		withShell("Integration Dialog", () -> select(SW_main.integrateButton), s -> {
			assertTrue(SW_main.gp.integ_mode);
			// The two clicks bound the line at 3000 Hz by 40 Hz on each side.
			IntegrateHandler.mouseClick(3040.0);
			IntegrateHandler.mouseClick(2960.0);
			DisplayTest.show();
			// Sum of the Lorentzian points over +-40 Hz: height * pi * 2 Hz * (2/pi) atan(20), 1 Hz per point
			double expected = 1000.0 * 2.0 * 2.0 * Math.atan(20.0);
			assertEquals(1, SW_main.gp.n_integrals);
			assertEquals(expected, SW_main.gp.integrals[0].value, expected * 0.01);
			// Calibrating with 2 makes this integral's scaled value exactly 2; a click at 3000 Hz,
			// inside it, then selects index 0.
			find(s, Text.class, null).setText("2");
			press(s, "Calibrate");
			DisplayTest.show();	// the redraw, not a click, updates the values
			assertEquals(2.0, SW_main.gp.integrals[0].scaled, 1e-9);
			IntegrateHandler.mouseClick(3000.0); // selects it
			assertEquals(0, SW_main.gp.current_integral);
			press(s, "Close");
		});
		assertFalse(SW_main.gp.integ_mode);
	}

	@Test
	void stackPeakPickAndIntegrationTables() throws Exception {
		for (int t = 0; t < 2; t++) {
			// The two traces are the spectrum times 1 and times 2, so their integrals over the
			// same region must differ by a factor of 2.
			SW_main.gp.stack_trace[t] = new Trace(SW_main.gp, SW_main.q);
			for (int i = 0; i < 4096; i++)
				SW_main.gp.stack_trace[t].data[i] = (t + 1) * SW_main.gp.data_array[i];
		}
		SW_main.gp.n_traces = 2;
		IntegInfo ii = new IntegInfo();
		ii.start = 3040; ii.end = 2960;
		SW_main.gp.integrals[0] = ii;
		SW_main.gp.n_integrals = 1;
		answering(() -> select(SW_main.integrateStackItem), null);
		List<String> rows = Files.readAllLines(new File(dir, "integ_stack.txt").toPath());
		assertEquals(3, rows.size());
		double v1 = Double.parseDouble(rows.get(1).split("\t")[1]), v2 = Double.parseDouble(rows.get(2).split("\t")[1]);
		assertEquals(2.0, v2 / v1, 1e-6);
		// Cursors at 3100 and 2900 Hz enclose the 3000 Hz line. The row for trace 2 must read 3000
		// Hz, 7.5 ppm and height 2000, twice 1000.
		SW_main.gp.cursor_flag = 2; SW_main.gp.new_freq1 = 3100; SW_main.gp.new_freq2 = 2900;
		answering(() -> select(SW_main.peakPickStackItem), null);
		rows = Files.readAllLines(new File(dir, "peak_stack.txt").toPath());
		assertEquals(3, rows.size());
		assertTrue(rows.get(2).matches("\\s*2\\s+3000\\.0000\\s+7\\.5000\\s+2000\\.0\\s*"), rows.get(2));
	}

	@Test
	void phaseButtonAppliesPhaseAroundLargestPeak() {
		double[] im = SW_main.gp.i_data_array.clone();
		SW_main.q.PHC0 = 0; SW_main.q.PHC1 = 0; SW_main.gp.row_col = SW_main.trace_modes.ROWS;
		withShell("Interactive Phasing", () -> select(SW_main.phaseButton), s -> {
			assertTrue(SW_main.gp.phase_mode);
			// The pivot starts on index 1000, the largest line at 3000 Hz; a click at 1500 Hz
			// moves it to index 2500.
			assertEquals(1000, SW_main.gp.pivot);
			PhaseHandler.mouseClick(1500.0);
			assertEquals(2500, SW_main.gp.pivot);
			Scale coarse = find(s, Scale.class, null);
			// 270 on the coarse scale is expected to give ph0 = 90, per the assertion below.
			coarse.setSelection(270); // +90 degrees
			coarse.notifyListeners(SWT.Selection, new Event());
			assertEquals(90.0, SW_main.gp.ph0, 1e-9);
			press(s, "Apply and Exit");
		});
		assertFalse(SW_main.gp.phase_mode);
		assertEquals(90.0, SW_main.q.PHC0, 1e-9);
		// After +90 degrees, the new real part at these points equals the negated old imaginary
		// part.
		assertEquals(-im[1000], SW_main.gp.data_array[1000], 1e-6);
		assertEquals(-im[1010], SW_main.gp.data_array[1010], 1e-6);
	}

	@Test
	void calibrationMovesLineToEnteredShift() {
		SW_main.gp.cursor_flag = 0;
		// With no cursor set, calibration is refused and the offset stays 4000.
		answering(() -> select(SW_main.calibrateButton), null); // no cursor: refused with a message
		assertEquals(4000.0, SW_main.q.offset);
		SW_main.gp.cursor_flag = 1; SW_main.gp.new_freq1 = 3000.0;
		answering(() -> select(SW_main.calibrateButton), s -> {
			Text t = find(s, Text.class, null);
			t.setText("abc");
			SW_main.display.timerExec(500, PeaksTest::postReturn);
			press(s, "OK"); // a message, the dialog stays
			assertFalse(s.isDisposed());
			t.setText("7.0");
			press(s, "OK");
		});
		// The cursor at 3000 Hz is index 1000. Entering 7.0 ppm requires (offset - 1000) / 400 =
		// 7, so the new offset is 3800, and freq1 follows it because of the full view.
		assertEquals(7.0, (SW_main.q.offset - 1000 * SW_main.q.hzperpt) / SW_main.q.SF, 1e-9);
		assertEquals(SW_main.q.offset, SW_main.gp.freq1, 1e-9); // full view after calibration
	}

	/** Runs action while answer handles the (modeless) shell titled title once it shows. */
	static void withShell(String title, Runnable action, Consumer<Shell> answer) {
		// The timer polls every 100 ms until a visible shell with that title appears, then calls
		// answer once and stops; unlike answering, it posts no keys.
		Runnable[] tick = new Runnable[1];
		tick[0] = () -> {
			for (Shell s : SW_main.display.getShells())
				if (s.isVisible() && title.equals(s.getText())) {
					answer.accept(s);
					return;
				}
			SW_main.display.timerExec(100, tick[0]);
		};
		SW_main.display.timerExec(100, tick[0]);
		action.run();
		flush();
	}

	/**
	 * Posts Return at once, so callers schedule it with timerExec before the press that opens the
	 * message.
	 */
	static void postReturn() {
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event key = new Event();
			key.type = type; key.character = SWT.CR; key.keyCode = SWT.CR;
			SW_main.display.post(key);
		}
	}

	static void press(Composite c, String text) {
		find(c, Button.class, text).notifyListeners(SWT.Selection, new Event());
	}

	/** The first child widget of the class (with this text for a button), searched depth first. */
	static <T extends Control> T find(Composite c, Class<T> cls, String text) {
		for (Control w : c.getChildren()) {
			if (cls.isInstance(w) && (text == null || text.equals(((Button) w).getText())))
				return cls.cast(w);
			if (w instanceof Composite) {
				T r = find((Composite) w, cls, text);
				if (r != null)
					return r;
			}
		}
		return null;
	}
}
