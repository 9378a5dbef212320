/*
 * Tests 1D processing of synthetic Bruker FIDs: Fourier transform with window and phase, automatic
 * phasing, magnitude, digital filter delay, the baseline corrections, the Hilbert transform, a
 * synthetic test FID and F1 referencing. open writes a two-line FID through TestData into a new
 * folder, opens it, and sets the processing parameters in p. The items then run through select,
 * and results are read from the gp arrays at the points that at finds.
 */
package bravarex;

import static bravarex.SW_main.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;

import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;

class ProcessingTest extends GuiTest {
	static final double SWH = 4000, F1 = 500, F2 = -750;	// lines fall on points with SI 4096
	/**
	 * Incremented on each open call, so every data set written within a test gets its own
	 * experiment number.
	 */
	int ex = 1;

	/** Opens a fresh two-line Bruker FID and sets the processing parameters. */
	void open(windows wdw, double lb, phasing ph, double phc0, double phc1) throws Exception {
		File dir = Files.createTempDirectory(tmp.toPath(), "proc").toFile();
		FileOpen.openSelectedFile(TestData.writeBruker1D(dir, ex++, 4096, SWH, new double[] { F1, F2 },
				new double[] { 1e5, 5e4 }, 0.1));
		p.SI = 4096; p.WDW = wdw; p.LB = lb; p.PH_mod = ph; p.PHC0 = phc0; p.PHC1 = phc1; p.REVERSE = false;
	}

	/**
	 * Frequencies in these tests are relative to the carrier TestData.O1, so the carrier is added
	 * before the frequency is mapped to a point of q.
	 */
	static int at(double f) { return Util.freq_to_index(TestData.O1 + f, q); }

	static double height(double f) { return gp.data_array[at(f)]; }

	@Test
	void processShowsTheLinesAtTheirFrequenciesWithWindowAndPhase() throws Exception {
		open(windows.EM, 5, phasing.CONSTANTS, 0, 0);
		select(ftItem);
		assertEquals(modes.MODE_1D, gp.display_mode);
		assertEquals(4096, q.SI);
		assertEquals(TestData.O1 + SWH / 2, q.offset, 1e-3);
		assertEquals(q.offset, gp.freq1, 1e-3);	// full view on the first spectrum
		for (double f : new double[] { F1, F2 }) {
			int i = at(f);
			assertTrue(gp.data_array[i] > gp.data_array[i - 1] && gp.data_array[i] > gp.data_array[i + 1]);
		}
		// The FID amplitudes 1e5 and 5e4 give a height ratio of 2.
		assertEquals(2, height(F1) / height(F2), 0.02);
		double ft = height(F1);
		select(efItem);	// EM of 5 Hz on a 3.18 Hz line: height * 3.18 / 8.18
		// A 0.1 s decay gives a width of 1 / (pi * 0.1) = 3.18 Hz, and 5 Hz of broadening lowers
		// the height to 3.18 / 8.18, about 0.39.
		assertEquals(1 / (Math.PI * 0.1) / (1 / (Math.PI * 0.1) + 5), height(F1) / ft, 0.02);
		assertEquals(windows.EM, q.WDW);
		double ef = height(F1);
		p.PHC0 = 90;
		select(processButton);	// +90 degrees turns the absorptive real part into the imaginary one
		assertEquals(90, q.PHC0);
		assertEquals(ef, gp.i_data_array[at(F1)], 0.01 * ef);
		assertEquals(0, height(F1), 0.01 * ef);
	}

	@Test
	void autoPhaseMakesDephasedLinesAbsorptive() throws Exception {
		open(windows.EM, 1, phasing.CONSTANTS, 50, -40);
		select(processButton);
		// With PHC0 = 50 and PHC1 = -40, the imaginary part at F1 is first over 30% of the real
		// height.
		assertTrue(Math.abs(gp.i_data_array[at(F1)]) > 0.3 * height(F1));
		select(softButton4);
		for (double f : new double[] { F1, F2 })
			assertEquals(0, gp.i_data_array[at(f)], 0.01 * height(f));
		assertTrue(height(F1) > 0);
		// The automatic phase must make both lines absorptive and positive, with PHC0 a multiple
		// of 360 and PHC1 near 0 to within a degree, and copy PHC0 back into p.
		assertEquals(0, Math.IEEEremainder(q.PHC0, 360), 1);
		assertEquals(0, q.PHC1, 1);
		assertEquals(q.PHC0, p.PHC0);
	}

	@Test
	void magnitudeOfADephasedSpectrum() throws Exception {
		open(windows.EM, 1, phasing.CONSTANTS, 70, 0);
		select(processButton);
		int i = at(F2);
		double mag = Math.hypot(gp.data_array[i], gp.i_data_array[i]);
		select(softButton5);
		// The magnitude replaces each real point by the hypotenuse of its real and imaginary
		// parts, so every point becomes non-negative.
		assertEquals(mag, gp.data_array[i], 1e-9 * mag);
		for (double v : gp.data_array) assertTrue(v >= 0);
	}

	@Test
	void digitalFilterDelayIsRemoved() throws Exception {
		open(windows.EM, 1, phasing.CONSTANTS, 0, 0);
		double[] fid = new double[q.TD];	// the signal starts after 20.5 points of filter delay
		// Complex points are stored as interleaved real and imaginary pairs. Point m lies at time
		// (m - 20.5) / SWH, and points 0 to 20 stay zero.
		for (int m = 21; m < q.TD / 2; m++) {
			double t = (m - 20.5) / SWH, a = 1e5 * Math.exp(-t / 0.1);
			fid[2 * m] = a * Math.cos(2 * Math.PI * F1 * t);
			fid[2 * m + 1] = a * Math.sin(2 * Math.PI * F1 * t);
		}
		gp.fid = fid;
		q.GRPDLY = 20.5;
		select(processButton);
		// GRPDLY goes back to 0 right after processing, so later processing in other tests applies
		// no delay.
		q.GRPDLY = 0;
		assertEquals(0, gp.i_data_array[at(F1)], 0.02 * height(F1));
		assertTrue(height(F1) > 0);
	}

	@Test
	void processWithoutFidOnlyWarns() {
		gp.expt_read = false;
		gp.data_array = null;
		answering(() -> select(processButton), null);
		assertNull(gp.data_array);
	}

	/**
	 * Adds a baseline (in units of the taller line's height, over x = 0..1 across the spectrum),
	 * sets clicked points away from the lines, runs the item and checks what is left.
	 */
	void assertBaselineRemoved(Widget item, DoubleUnaryOperator added, double tol) throws Exception {
		open(windows.EM, 1, phasing.CONSTANTS, 0, 0);
		select(processButton);
		double[] clean = gp.data_array.clone();
		double h = clean[at(F1)];
		// The added baseline is scaled by the F1 height h and evaluated at x = i / SI. The clicked
		// points at the hz offsets below avoid both lines at 500 and -750 Hz.
		for (int i = 0; i < q.SI; i++) gp.data_array[i] += h * added.applyAsDouble((double) i / q.SI);
		double[] hz = { 1900, 1200, 800, 200, -500, -1200, -1900 };
		for (int k = 0; k < hz.length; k++) gp.bl_pts[k] = TestData.O1 + hz[k];
		gp.n_bl_pts = hz.length;
		select(item);
		select(clearBCPointsItem);
		assertEquals(0, gp.n_bl_pts);
		double worst = 0;
		for (int i = 0; i < q.SI; i++) worst = Math.max(worst, Math.abs(gp.data_array[i] - clean[i]));
		// The largest remaining difference, relative to h, must be within tol; clearing the points
		// must also reset n_bl_pts.
		assertEquals(0, worst / h, tol);
	}

	@Test
	void driftCorrectionRemovesALinearDrift() throws Exception {
		assertBaselineRemoved(dcItem, x -> 0.1 - 0.2 * x, 1e-4);
	}

	@Test
	void leastSquaresRemovesACubic() throws Exception {
		assertBaselineRemoved(leastSquaresBC_Item, x -> (x - 0.3) * (x - 0.5) * (x - 0.9) + 0.05, 1e-4);
	}

	@Test
	void splineRemovesASmoothCurve() throws Exception {
		assertBaselineRemoved(splineBC_Item, x -> 0.1 * Math.cos(2 * x), 2e-3);
	}

	@Test
	void splineWithoutPointsWarns() throws Exception {
		open(windows.EM, 1, phasing.CONSTANTS, 0, 0);
		select(processButton);
		double[] before = gp.data_array.clone();
		gp.n_bl_pts = 0;
		// Without points, the spline is refused with a message that answering closes, and the data
		// is left unchanged.
		answering(() -> select(splineBC_Item), null);
		assertArrayEquals(before, gp.data_array);
	}

	@Test
	void fullyAutomaticCorrectionRemovesAnOffsetAndCurve() throws Exception {
		// The seed makes the added noise the same on every run.
		Random r = new Random(1);
		assertBaselineRemoved(fullyAutoBC_Item, x -> 0.1 + 0.2 * (x - 0.4) * (x - 0.4) + 1e-4 * r.nextGaussian(), 3e-3);
	}

	@Test
	void hilbertTransformRebuildsTheImaginaryPart() throws Exception {
		open(windows.EM, 1, phasing.CONSTANTS, 0, 0);
		select(processButton);
		double[] im = gp.i_data_array.clone();
		// The imaginary part is zeroed, and the transform must rebuild it to within 1% of the F1
		// height at every point.
		Arrays.fill(gp.i_data_array, 0);
		select(hilbertTransformItem);
		for (int i = 0; i < q.SI; i++) assertEquals(im[i], gp.i_data_array[i], 0.01 * height(F1));
	}

	@Test
	void syntheticTestFidShowsItsTwoLines() throws Exception {
		open(windows.EM, 1, phasing.CONSTANTS, 0, 0);
		answering(() -> select(testItem), null);
		assertTrue(new File(q.data_folder + "synfid.txt").exists());
		// 200 Hz (10000) and -1000 Hz (20000) from the carrier
		double a = height(200), b = height(-1000);
		assertEquals(2, b / a, 0.1);
		assertTrue(a > 10 * Math.abs(height(600)));
	}

	@Test
	void autoReferenceF1ScalesTheF2ReferenceAndKeepsTheF1Carrier() {
		q.SFO1 = 400.13; q.SF = 400.1;
		q_f1.SFO1 = 100.62; q_f1.SF = 100.6; q_f1.offset = 5000;
		gp.freq1_indirect = 4000;
		select(autoReferenceF1);
		// Worked value: 400.1 * 100.62 / 400.13 ≈ 100.61246 MHz. The offset then moves by (100.6 -
		// 100.61246) * 1e6 ≈ -12456 Hz to about -7456 Hz, and freq1_indirect moves by the same
		// amount.
		double sf = 400.1 * 100.62 / 400.13;
		assertEquals(sf, q_f1.SF, 1e-12);
		assertEquals(5000 + (100.6 - sf) * 1e6, q_f1.offset, 1e-6);
		assertEquals(4000 + (100.6 - sf) * 1e6, gp.freq1_indirect, 1e-6);
	}
}
