/*
 * Checks that what the program saves reads back unchanged. It covers processed 1D and 2D spectra,
 * JCAMP-DX spectra and traces, hand-written compressed JCAMP, spectrometer 2rr submatrices, peak
 * and integral lists, XY export and experiment-number stepping. load prepares a processed Bruker
 * 1D spectrum that several tests use. Each test keeps a copy of the values, clears the shared
 * field, runs the read path and compares the result with the copy. gp and q are static and shared,
 * so tests that change display_mode, auto_load or the data format set them back.
 */
package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

class SavingTest extends GuiTest {
	static global_par gp = SW_main.gp;
	static data_par q = SW_main.q;

	/** A Bruker 1D data set (a line 500 Hz above O1) opened and processed as a user would; returns its folder. */
	static File load() throws Exception {
		// A new temporary folder per call keeps repeated loads from overwriting one another.
		File sample = Files.createTempDirectory(tmp.toPath(), "s").toFile();
		String fid = TestData.writeBruker1D(sample, 10, 4096, 5000, new double[] { 500 }, new double[] { 1e6 }, 0.1);
		// Switches to automatic format detection if an earlier test left a fixed format selected.
		if (!SW_main.auto_data_format)
			select(SW_main.dataTypeAutoItem);
		// Clears the mode and spectrum left by earlier tests, so the open starts from a 1D state
		// without data.
		q.data_mode = SW_main.modes.MODE_1D;
		gp.data_array = null;
		// The file is opened and processed inside answering, which handles any dialog that appears
		// on the way.
		answering(() -> { FileOpen.openSelectedFile(fid); select(SW_main.processButton); }, null);
		assertEquals(SW_main.modes.MODE_1D, gp.display_mode);
		return new File(sample, "10");
	}

	/**
	 * Lengths must match first; then every point must agree within tol.
	 */
	static void same(double[] a, double[] b, double tol) {
		assertEquals(a.length, b.length);
		for (int i = 0; i < a.length; i++)
			assertEquals(a[i], b[i], tol);
	}

	/**
	 * Each value depends on both row and column, so a shifted or transposed read would not match.
	 */
	static double[][] matrix(int rows, int cols) {
		double[][] m = new double[rows][cols];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				m[r][c] = 1000.0 * Math.sin(r + 0.3 * c) + 7 * c;
		return m;
	}

	@Test
	void saveThenReadProcessedGivesTheSameSpectrum() throws Exception {
		load();
		select(SW_main.fileSaveItem);
		double[] re = gp.data_array.clone(), im = gp.i_data_array.clone();
		// The tolerance scales with the spectrum through Util.dscan, so it suits any intensity.
		double offset = q.offset, hz = q.hzperpt, tol = Util.dscan(re, re.length, 0, re.length) * 1e-8;
		// Clearing the spectrum and the offset proves that the read restores both from the file.
		gp.data_array = null;
		q.offset = 0;
		select(SW_main.fileReadItem);
		same(re, gp.data_array, tol);
		same(im, gp.i_data_array, tol);
		assertEquals(offset, q.offset, 1e-9);
		assertEquals(hz, q.hzperpt, 1e-12);
		gp.auto_load = true;	// auto load reads the saved spectrum instead of processing
		// Changing point 100 shows that the value comes back from the saved file rather than from
		// memory.
		gp.data_array[100] = 0;
		try {
			FileOpen.openSelectedFile(q.data_path);
		} finally {
			gp.auto_load = false;
		}
		assertEquals(re[100], gp.data_array[100], tol);
	}

	@Test
	void spectrumDxOpensAsJcampAtTheSameShift() throws Exception {
		File folder = load();
		double[] re = gp.data_array.clone();
		select(SW_main.fileSaveJDX_Item);
		// Forces the JCAMP reader, and it is switched back to automatic in finally so later tests
		// still detect formats.
		select(SW_main.dataTypeJDXItem);
		try {
			answering(() -> FileOpen.openSelectedFile(new File(folder, "spectrum.dx").getPath()), null);
		} finally {
			select(SW_main.dataTypeAutoItem);
		}
		same(re, gp.data_array, Util.dscan(re, re.length, 0, re.length) * 1e-7);
		int top = 0;
		for (int i = 0; i < q.SI; i++)
			if (gp.data_array[i] > gp.data_array[top]) top = i;
		// The highest point must sit at (2000 + 500) / 400 = 6.25 ppm, within two points.
		assertEquals((TestData.O1 + 500) / TestData.BF1, (q.offset - top * q.hzperpt) / q.SF, 2 * q.hzperpt / q.SF);
		// Save As cancelled (Escape in the file dialog, and in any box after it): nothing written, nothing reported
		SW_main.statusStripLabel2.setText("");
		// esc holds its own lambda, so the runnable can schedule itself again. Starting 1000 ms
		// after the menu action, it posts an Escape press and release every 500 ms until done is
		// set. done is set in finally, which ends the chain once the dialog has returned.
		boolean[] done = { false };
		Runnable[] esc = new Runnable[1];
		esc[0] = () -> {
			if (done[0]) return;
			for (int t : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event k = new Event();
				k.type = t; k.character = SWT.ESC; k.keyCode = SWT.ESC;
				SW_main.display.post(k);
			}
			SW_main.display.timerExec(500, esc[0]);
		};
		SW_main.display.timerExec(1000, esc[0]);
		try {
			select(SW_main.fileSaveAsJDX_Item);
		} finally {
			done[0] = true;
		}
		assertEquals("", SW_main.statusStripLabel2.getText());
	}

	@Test
	void asdfWithDifAndDupReads() throws Exception {
		File f = new File(tmp, "asdf.dx");
		data_par t = new data_par();
		// hand-written: PPM running upward, SQZ, DIF, DUP, Y check, comment, YFACTOR
		Files.writeString(f.toPath(), "##TITLE= t\n##JCAMP-DX= 5.01\n##.OBSERVE FREQUENCY= 100\n##XUNITS= PPM\n##FIRSTX= 1\n"
				+ "##LASTX= 2\n##YFACTOR= 2\n##NPOINTS= 6\n##XYDATA= (X++(Y..Y))\n1@JT%\n1.6BKj $$ check B\n##END=\n");
		// 1 to 2 ppm at 100 MHz is 100 to 200 Hz. Over 5 intervals that gives 20 Hz per point,
		// with the offset at the 200 Hz end.
		same(new double[] { 6, 8, 4, 4, 2, 0 }, DX_Util.read_jdx(f.getPath(), t), 0);
		assertEquals(200, t.offset, 1e-9);
		assertEquals(20, t.hzperpt, 1e-9);
		assertEquals(100, t.SF);
	}

	@Test
	void rowsAndColumnsSavedAsJcampReadBackAsTraces() throws Exception {
		q.data_folder = tmp.getPath() + "/";
		gp.rows_real = matrix(16, 32);
		gp.display_mode = SW_main.modes.MODE_2D;
		gp.nslices = 1;
		// Slice 3 names the output files row3.dx and column3.dx.
		gp.slice_no[0] = 3;
		SW_main.q_f1.offset = 3000;
		SW_main.q_f1.hzperpt = 100;
		select(SW_main.fileSaveRowsAsJDX_Item);
		select(SW_main.fileSaveColumnsAsJDX_Item);
		// A row has 32 points and a column has 16, matching the 16 × 32 matrix.
		assertEquals(32, DX_Util.read_jdx_f2(tmp + "/row3.dx", gp));
		same(gp.rows_real[3], gp.f2_trace, 1e-4);
		assertEquals(16, DX_Util.read_jdx_f1(tmp + "/column3.dx", gp));
		for (int r = 0; r < 16; r++)
			assertEquals(gp.rows_real[r][3], gp.f1_trace[r], 1e-4);
		assertEquals(3000, gp.offset_f1_trace, 1e-9);
		assertEquals(100, gp.hzperpt_f1_trace, 1e-9);
		gp.display_mode = SW_main.modes.MODE_1D;
	}

	@Test
	void processed2DRoundTripsAndCalibrationRewritesOnlyParameters() throws Exception {
		File d = Files.createTempDirectory(tmp.toPath(), "2d").toFile();
		q.data_folder = d.getPath() + "/";
		q.data_mode = SW_main.modes.MODE_2D;
		gp.display_mode = SW_main.modes.MODE_2D;
		gp.rows_real = matrix(8, 64);
		gp.rows_imag = matrix(8, 64);
		gp.irows_real = gp.irows_imag = null;
		select(SW_main.fileSaveItem);
		// 2rr is deleted before a parameter-only save, so its absence afterwards shows that the
		// matrix was not rewritten. The offset 1234 written then must survive the full save and
		// read below.
		File rr = new File(d, "pdata/1/2rr");
		assertTrue(rr.delete());
		q.offset = 1234;
		FileUtil.saveProc2D(true, gp, q, SW_main.q_f1);
		assertFalse(rr.exists());
		select(SW_main.fileSaveItem);
		double[][] m = gp.rows_real;
		gp.rows_real = null;
		q.offset = 0;
		select(SW_main.fileReadItem);
		q.data_mode = SW_main.modes.MODE_1D;
		assertEquals(SW_main.modes.MODE_2D, gp.display_mode);
		gp.display_mode = SW_main.modes.MODE_1D;
		for (int r = 0; r < 8; r++)
			same(m[r], gp.rows_real[r], 1e-5);
		assertNotNull(gp.rows_imag);
		// No imaginary F1 rows were saved, so none are read back.
		assertNull(gp.irows_real);
		assertEquals(1234, q.offset, 1e-9);
	}

	@Test
	void spectrometer2rrInSubmatricesReads() throws Exception {
		File d = Files.createTempDirectory(tmp.toPath(), "br").toFile(), p = new File(d, "pdata/1");
		p.mkdirs();
		// 4 x 4 matrix in 2 x 2 submatrices, big endian, NC_proc 1: value = 2 * (10 row + col)
		int[] file = { 0, 1, 10, 11, 2, 3, 12, 13, 20, 21, 30, 31, 22, 23, 32, 33 };
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(64);
		for (int v : file) b.putInt(v);
		Files.write(new File(p, "2rr").toPath(), b.array());
		Files.writeString(new File(p, "procs").toPath(), "##$SI= 4\n##$XDIM= 2\n##$BYTORDP= 1\n##$NC_proc= 1\n##$SF= 100\n##$OFFSET= 10\n##$SW_p= 400\n");
		Files.writeString(new File(p, "proc2s").toPath(), "##$SI= 4\n##$XDIM= 2\n##$SF= 50\n##$OFFSET= 4\n##$SW_p= 80\n");
		q.data_folder = d.getPath() + "/";
		assertTrue(FileUtil.readProc2D(gp, q, SW_main.q_f1));
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				assertEquals(2 * (10 * r + c), gp.rows_real[r][c]);
		// The F1 offset is 4 ppm × 50 MHz = 200 Hz, and the point spacing is 80 Hz over 4 points,
		// that is 20 Hz.
		assertEquals(200, SW_main.q_f1.offset, 1e-9);
		assertEquals(20, SW_main.q_f1.hzperpt, 1e-9);
	}

	@Test
	void peaksAndIntegralsSavedAndLoaded() throws Exception {
		q.data_folder = Files.createTempDirectory(tmp.toPath(), "pk").toFile().getPath() + "/";
		gp.display_mode = SW_main.modes.MODE_1D;
		gp.data_array = null;	// no spectrum: the peaks are drawn at their stored intensity
		gp.peaks[0] = new PeakInfo(1000.5, 0, 0, 0, 42, "CH3");
		gp.n_peaks = 1;
		PeakPick.savePeaks(gp, q);
		gp.n_peaks = 0;
		// In 1D mode this loads the list written by savePeaks.
		select(SW_main.loadPeaksItem);
		assertEquals(1, gp.n_peaks);
		assertEquals(1000.5, gp.peaks[0].freq);
		assertEquals("CH3", gp.peaks[0].label);
		// The F1 frequency, column and one COSY partner are added before savePeaks2D. The load in
		// 2D mode then reads them back, with no HMBC entries.
		gp.peaks[0].freq_f1 = 300;
		gp.peaks[0].col = 7;
		gp.peaks[0].cosy[0] = 3.5;
		gp.peaks[0].cosy_f1[0] = 1.25;
		gp.peaks[0].n_cosy = 1;
		FileUtil.savePeaks2D(gp, q);
		gp.n_peaks = 0;
		gp.display_mode = SW_main.modes.MODE_2D;
		select(SW_main.loadPeaksItem);
		gp.display_mode = SW_main.modes.MODE_1D;
		assertEquals(1, gp.n_peaks);
		assertEquals(300, gp.peaks[0].freq_f1);
		assertEquals(7, gp.peaks[0].col);
		assertEquals(1, gp.peaks[0].n_cosy);
		assertEquals(1.25, gp.peaks[0].cosy_f1[0]);
		assertEquals(0, gp.peaks[0].n_hmbc);
		for (int i = 0; i < 2; i++) {
			gp.integrals[i] = new IntegInfo();
			gp.integrals[i].start = 2000 - i;
			gp.integrals[i].value = 10 + i;
		}
		gp.integrals[0].start = -1.0E40; // deleted
		gp.integrals[1].bias = 5;
		gp.n_integrals = 2;
		gp.integ_cal = 3;
		FileUtil.saveInteg1D();
		gp.n_integrals = 0;
		gp.integ_cal = 1;
		FileUtil.readInteg1D();
		// The deleted integral is dropped, so only the second one comes back, with start 1999 and
		// bias 5. The calibration of 3 is also restored.
		assertEquals(1, gp.n_integrals);
		assertEquals(1999, gp.integrals[0].start);
		assertEquals(5, gp.integrals[0].bias);
		assertEquals(3, gp.integ_cal);
	}

	@Test
	void exportXYWritesSpectrumThenFid() throws Exception {
		load();
		File f = new File(tmp, "xy.txt");
		FileUtil.exportXY(f.getPath());
		List<String> l = Files.readAllLines(f.toPath());
		assertEquals(q.SI, l.size());
		String[] s = l.get(5).split("\t");
		assertEquals((q.offset - 5 * q.hzperpt) / q.SF, Double.parseDouble(s[0]), 1e-6);
		assertEquals(gp.data_array[5], Double.parseDouble(s[1]), Math.abs(gp.data_array[5]) * 1e-7);
		gp.display_mode = SW_main.modes.MODE_FID;
		FileUtil.exportXY(f.getPath());
		gp.display_mode = SW_main.modes.MODE_1D;
		l = Files.readAllLines(f.toPath());
		assertEquals(q.TD / 2, l.size());
		assertEquals(3 / q.SW_Hz, Double.parseDouble(l.get(3).split("\t")[0]), 1e-8);
	}

	@Test
	void experimentNumbersAndMissingData() throws Exception {
		File sample = Files.createTempDirectory(tmp.toPath(), "ex").toFile();
		TestData.writeBruker1D(sample, 10, 64, 5000, new double[] { 0 }, new double[] { 1 }, 1);
		TestData.writeBruker1D(sample, 11, 64, 5000, new double[] { 0 }, new double[] { 1 }, 1);
		q.data_folder = sample + "/10/";
		assertEquals(10, FileUtil.getExNo(q.data_folder));
		assertTrue(FileUtil.setExno(11, q, gp));
		assertEquals(11, FileUtil.getExNo(q.data_folder));
		// Experiment 12 was never written, so the change fails and the folder stays at 11.
		assertFalse(FileUtil.setExno(12, q, gp));
		assertEquals(sample + "/11/", q.data_folder);
		// no processed data: data kept, message
		double[] d = { 1, 2 };
		gp.data_array = d;
		// There is no pdata folder, so the array must stay the same object and the error log must
		// name the missing folder.
		answering(() -> FileUtil.readProc1D(gp, SW_main.p, q), null);
		assertSame(d, gp.data_array);
		String log = Files.readString(new File(gp.scratch_folder, "SWJ_Error.log").toPath());
		assertTrue(log.contains("No processed 1D data in " + sample + "/11/pdata/1"));
	}
}
