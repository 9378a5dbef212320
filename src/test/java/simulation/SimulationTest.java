/*
 * Drives the spin-simulation and deconvolution menus against a 1D grid that is rebuilt before each
 * test: 16384 points from 5000 Hz down to 0 Hz, about 0.305 Hz per point. Simulation tests write a
 * spin system file into a folder owned by the test and read it into the shared sp with ReadSpins.
 * They then run the module from gp.module_folder, set to the stubs directory here, and check
 * gp.calc_peaks, gp.calc_array and sim_out.txt. Dialog tests reach controls by title and child
 * index from timerExec callbacks or answering, so each dialog's child order is part of what they
 * check.
 */
package simulation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import bravarex.GuiTest;
import bravarex.PeakInfo;
import bravarex.global_par;
import bravarex.data_par;
import decon.DeconUtil;
import static bravarex.SW_main.*;

class SimulationTest extends GuiTest {
	File dir;

	/** Data on the default grid (5000 Hz down from 5000 Hz) in a folder of its own. */
	@BeforeEach
	void data() throws Exception {
		// A new temporary folder each test keeps spin_system, sim_out.txt and the assignment files
		// of one test away from the next.
		dir = Files.createTempDirectory("sim").toFile();
		// The path is resolved against the working directory.
		gp.module_folder = new File("stubs").getAbsolutePath();
		q.SI = p.SI = 16384;
		q.offset = 5000;
		q.hzperpt = 5000.0 / q.SI;
		gp.freq1 = 5000;
		gp.freq2 = 0;
		gp.data_array = new double[q.SI];
		gp.display_mode = q.data_mode = modes.MODE_1D;
		q.data_folder = dir.getAbsolutePath() + "/";
		// sp is shared, so the transition count and calculation mode are cleared to stop earlier
		// tests leaking in.
		sp.n_trans = 0;
		sp.calc_mode = 0;
	}

	/** AB system at 1200 and 1210 Hz, J 8 Hz; shift 1 flagged. */
	void writeAB(String optimize) throws Exception {
		// The file holds options, title, shifts, couplings and flagged parameters, each section
		// ended by a blank line; two blank lines close the shifts. The final 1 flags shift 1 for
		// optimisation.
		Files.writeString(new File(dir, "spin_system").toPath(), "optimize = " + optimize
				+ "\n\nAB test\n\nspecies 1H spin 1\n1 1200.0 name HA\n1 1210.0 name HB\n\n\n12 = 8.0\n\n1\n");
		// ReadSpins returns 1 when the file was read.
		assertEquals(1, ReadSpins.read(q.data_folder + "spin_system", gp, sp, q));
	}

	/** The four AB lines, rising: centre -+ (C + J/2), centre -+ (C - J/2), C = sqrt(d^2 + J^2)/2. */
	static double[] ab(double v1, double v2, double j) {
		// For 1200, 1210 and J 8: C = sqrt(100 + 64) / 2 = 6.403 and the centre is 1205, giving
		// 1194.597, 1202.597, 1207.403 and 1215.403 Hz.
		double c = Math.sqrt((v1 - v2) * (v1 - v2) + j * j) / 2, m = (v1 + v2) / 2;
		return new double[] { m - c - j / 2, m - c + j / 2, m + c - j / 2, m + c + j / 2 };
	}

	@Test
	void runGivesTheFourLinesOfAnABSystem() throws Exception {
		writeAB("no");
		String scratch = gp.scratch_folder;
		// The scratch folder path contains a space; the old path is restored in finally.
		gp.scratch_folder = Files.createDirectories(new File(dir, "scratch folder").toPath()).toString();
		try {
			answering(() -> select(runSimulationItem), null);	// a space in the scratch folder's path
		} finally {
			gp.scratch_folder = scratch;
		}
		assertEquals(4, sp.n_trans);
		double[] f = ab(1200, 1210, 8);
		for (int i = 0; i < 4; i++)
			assertEquals(f[i], gp.calc_peaks[i].calc_freq, 1e-6);
		// inner to outer intensity: (1 + sin 2t) / (1 - sin 2t), sin 2t = J / 2C
		double s = 8 / (f[3] - f[0] - 8);
		assertEquals((1 + s) / (1 - s), gp.calc_peaks[1].intensity / gp.calc_peaks[0].intensity, 1e-6);
		int peak = (int) Math.round((q.offset - f[1]) / q.hzperpt);
		// The calculated spectrum must peak at about 1000 times the line intensity, within 10%,
		// and fall below a tenth of that 40 points (about 12 Hz) away.
		assertEquals(1000 * gp.calc_peaks[1].intensity, gp.calc_array[peak], 0.1 * 1000 * gp.calc_peaks[1].intensity);
		assertTrue(gp.calc_array[peak] > 10 * gp.calc_array[peak + 40]);
		assertTrue(Files.readString(new File(dir, "sim_out.txt").toPath()).contains("4 transitions"));
	}

	@Test
	void anAssignmentSurvivesTheNextRunAndANamedFile() throws Exception {
		writeAB("no");
		select(runSimulationItem);
		gp.calc_peaks[2].obs_freq = 1208.5;
		select(runSimulationItem);		// writes asn_trans, reads it back after the run
		assertEquals(1208.5, gp.calc_peaks[2].obs_freq);
		assertEquals(0.0, gp.calc_peaks[1].obs_freq);
		String named = new File(dir, "mine.asn").getPath();
		// The file written to a chosen name must load back the same single assignment.
		assertEquals(1, SS_util.putTrans(named, gp, sp));	// what Save Assigned Transitions calls
		gp.calc_peaks[2].obs_freq = 0;
		assertEquals(1, SS_util.getAssignedTransitionFile(named, gp, sp));
		assertEquals(1208.5, gp.calc_peaks[2].obs_freq);
	}

	@Test
	void autoAssignedLinesOptimizeTheFlaggedShiftAndLoadingRewritesTheSpinSystem() throws Exception {
		writeAB("yes");
		// The data are four Lorentzians of height 1e4 and 1 Hz full width, from 1 / (1 + 4 ×
		// delta²), at the AB lines with shift 1 moved to 1198 Hz.
		double[] f = ab(1198, 1210, 8);		// the data: shift 1 at 1198 Hz
		for (int i = 0; i < q.SI; i++)
			for (double fi : f)
				gp.data_array[i] += 1e4 / (1 + 4 * Math.pow(q.offset - i * q.hzperpt - fi, 2));
		select(runSimulationItem);
		select(autoAssignTransitionsItem);
		for (int i = 0; i < 4; i++)
			assertEquals(f[i], gp.calc_peaks[i].obs_freq, 0.05);
		// With the lines assigned, the run fits the flagged shift, so the calculated lines must
		// land on the data.
		select(runSimulationItem);
		for (int i = 0; i < 4; i++)
			assertEquals(f[i], gp.calc_peaks[i].calc_freq, 0.05);
		// Only shift 1 was flagged, so shift 2 must stay exactly at 1210 Hz, and the rewritten
		// file must give the same shift with its flag kept.
		select(loadOptimizedParametersItem);
		assertEquals(1198, sp.shifts[0].freq, 0.05);
		assertEquals(1210, sp.shifts[1].freq, 1e-9);
		SimPar back = new SimPar();
		ReadSpins.read(q.data_folder + "spin_system", gp, back, q);
		assertEquals(sp.shifts[0].freq, back.shifts[0].freq);
		assertTrue(back.shifts[0].iterate);
	}

	@Test
	void indentedAndSpaceOnlyLinesAndPpmShiftsAreRead() throws Exception {
		Files.writeString(new File(dir, "spin_system").toPath(), "optimize = no\n\nAB test\n\n"
				+ "  1 2.4 name HA\n1 2.42 name HB\n\n\n  12 = 8.0\n   \n\n\t1\n");
		SimPar s = new SimPar();
		s.shift_unit = units.PPM;
		assertEquals(1, ReadSpins.read(q.data_folder + "spin_system", gp, s, q));
		assertEquals(2, s.n_shifts);
		// With ppm units, 2.4 ppm times SFO1 in MHz gives Hz.
		assertEquals(2.4 * q.SFO1, s.shifts[0].freq, 1e-9);	// ppm times MHz is Hz
		assertEquals(8.0, s.j_coupling.value[0][1]);
		assertTrue(s.shifts[0].iterate);
	}

	@Test
	void aFailedModuleRunReadsNoTransitions() throws Exception {
		// A spin-2 nucleus makes the module fail, so no transitions come back and the listing
		// names the spin-1/2 limit.
		Files.writeString(new File(dir, "spin_system").toPath(), "optimize = no\n\nbad\n\nspecies 14N spin 2\n1 100.0\n");
		ReadSpins.read(q.data_folder + "spin_system", gp, sp, q);
		answering(() -> select(runSimulationItem), null);	// the error box is answered
		assertEquals(0, sp.n_trans);
		assertTrue(Files.readString(new File(dir, "sim_out.txt").toPath()).contains("spin-1/2"));
	}

	@Test
	void optionsDialogChangesTheLineWidthOfTheCalculatedSpectrum() throws Exception {
		writeAB("no");
		select(runSimulationItem);
		gp.data_array = null;		// the grid may change only without data
		int peak = (int) Math.round((q.offset - gp.calc_peaks[1].calc_freq) / q.hzperpt);
		double before = gp.calc_array[peak + 10];
		answering(() -> select(editSimulationOptionsItem), s -> {
			Control[] c = s.getChildren();
			((Text) c[1]).setText("4.0");		// line width
			((Button) c[c.length - 2]).notifyListeners(SWT.Selection, null);
		});
		assertEquals(4.0, sp.linewidth);
		// A wider line puts more than twice the earlier height at that distance.
		assertTrue(gp.calc_array[peak + 10] > 2 * before);
	}

	@Test
	void deconvolutionOptimizeLowersTheRms() {
		// a Lorentzian of width 3 Hz at 2000 Hz; the picked peak is 2 Hz off and too low
		for (int i = 0; i < q.SI; i++) {
			// The data are a Lorentzian of 3 Hz full width and height 1e5 at 2000 Hz.
			double d = (q.offset - i * q.hzperpt - 2000) / 3;
			gp.data_array[i] = 1e5 / (1 + 4 * d * d);
		}
		gp.freq1 = 2100;
		gp.freq2 = 1900;
		gp.expt_scale = 1e-3;
		// The starting peak is set at 2002 Hz with height 8e4.
		gp.peaks[0] = new PeakInfo(2002, 8e4, 1, 0, "a");
		gp.n_peaks = 1;
		double[] rms = new double[2];
		// The dialog opens inside the select below; the callback reads the RMS field (child 11),
		// presses Optimize (child 3) and reads it again.
		display.timerExec(500, () -> {
			for (Shell s : display.getShells())
				if (s.getText().startsWith("Deconvolution")) {
					Text t = (Text) s.getChildren()[11];	// RMS field
					rms[0] = Double.parseDouble(t.getText().trim());
					((Button) s.getChildren()[3]).notifyListeners(SWT.Selection, null);	// Optimize
					rms[1] = Double.parseDouble(t.getText().trim());
					s.dispose();
				}
		});
		select(copyDeconPeaksItem);
		assertEquals(2, sp.calc_mode);
		// Optimize must cut the RMS at least fivefold and bring the peak within 0.5 Hz of 2000.
		assertTrue(rms[0] > 0 && rms[1] < rms[0] / 5, rms[0] + " -> " + rms[1]);
		assertEquals(2000, gp.decon_peaks[0].freq, 0.5);
	}

	@Test
	void deconvolutionKeepsItsPeaksWholeAndGaussInRange() {
		q.SF = 400;
		gp.n_peaks = 0;
		display.timerExec(500, () -> {
			for (Shell s : display.getShells())
				if (s.getText().startsWith("Deconvolution"))
					try {
						Spinner peak = (Spinner) s.getChildren()[6];
						// With no picked peaks, a peak spinner set to 0 must return to 1.
						peak.setSelection(0);		// no peaks: the spinner stays on 1
						peak.notifyListeners(SWT.Selection, null);
						assertEquals(1, peak.getSelection());
					} finally {
						s.dispose();
					}
		});
		select(copyDeconPeaksItem);
		gp.peaks[0] = new PeakInfo(2000, 8e4, 3, 0, "a");
		gp.n_peaks = 1;
		display.timerExec(500, () -> {
			for (Shell s : display.getShells())
				if (s.getText().startsWith("Deconvolution"))
					try {
						((Text) s.getChildren()[7]).setText("4.5");
						((Text) s.getChildren()[8]).setText("abc");	// amplitude
						// A non-numeric amplitude makes Apply show a message, and the peak must
						// keep its frequency and height.
						answering(() -> s.getChildren()[4].notifyListeners(SWT.Selection, null), null);	// Apply: a message
					} finally {
						s.dispose();
					}
		});
		select(copyDeconPeaksItem);
		assertEquals(2000, gp.decon_peaks[0].freq);
		assertEquals(8e4, gp.decon_peaks[0].intensity);
		gp.decon_peaks[0].gauss = 95;
		// Gauss is started at 95 and is expected to come out at 100.
		DeconUtil.optimize_gauss(0, 20, gp.freq1, gp.freq2, 10, gp, q);
		assertEquals(100, gp.decon_peaks[0].gauss);
		double[] calc = gp.calc_array.clone();
		DeconUtil.genspec(gp, q);
		// Regenerating the spectrum must reproduce calc_array exactly, so it already matched the
		// stored peaks.
		assertArrayEquals(gp.calc_array, calc);
	}

	@Test
	void deconPeaksOkKeepsNewRowsAndCommaLocaleEdits() {
		q.SF = 400;
		gp.calc_array = new double[q.SI];
		gp.decon_peaks[0] = new PeakInfo(2000, 8e4, 3, 0, "a");
		gp.n_decon_peaks = 1;
		Locale locale = Locale.getDefault();
		// A German default locale writes decimals with a comma; the old locale is restored in
		// finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			display.timerExec(500, () -> {
				for (Shell s : display.getShells())
					if (s.getText().startsWith("Enter or Edit Peaks")) {
						List<Text> t = new ArrayList<>();
						for (Control c : ((Composite) ((ScrolledComposite) s.getChildren()[2]).getContent()).getChildren())
							if (c instanceof Text) t.add((Text) c);
						// At SF 400, 2000 Hz shows as 5 ppm; editing it to 4 ppm must give 1600
						// Hz.
						t.get(0).setText(t.get(0).getText().replace('5', '4'));	// 5.0000 ppm edited to 4.0000
						// Row two is filled in without pressing Apply, and OK must still keep it:
						// 4.5 ppm × 400 = 1800 Hz.
						t.get(4).setText("4.5");	// a second peak, typed without Apply
						t.get(5).setText("1000");
						t.get(6).setText("2");
						t.get(7).setText("0");
						answering(() -> s.getChildren()[0].notifyListeners(SWT.Selection, null), null);	// OK
					}
			});
			select(editDeconParametersItem);
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(1600, gp.decon_peaks[0].freq, 1e-6);
		assertEquals(8e4, gp.decon_peaks[0].intensity);
		assertEquals(2, gp.n_decon_peaks);
		assertEquals(1800, gp.decon_peaks[1].freq, 1e-6);
		// The calculated spectrum must include the new peak of height 1000 at 1800 Hz.
		assertTrue(gp.calc_array[(int) Math.round((q.offset - 1800) / q.hzperpt)] > 900);
	}
}
