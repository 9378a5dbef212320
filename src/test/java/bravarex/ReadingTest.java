/*
 * Checks that opening files with FileOpen.openSelectedFile fills the program's shared state (q,
 * q_f1 and gp from SW_main) correctly for Bruker 1D, 2D and 3D, VNMR, Magritek, JEOL, NMRPipe and
 * Simpson data. It also drives the toolbar, block and recent-files controls through the GuiTest
 * helpers select and answering. Each test first writes a small data set under tmp with the helpers
 * here or with TestData, then opens it and checks the parameters and points that were read. The
 * state is static and shared between tests, so flags such as auto_load are set back in finally
 * blocks.
 */
package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.junit.jupiter.api.Test;

import simulation.Simpson;

class ReadingTest extends GuiTest {
	/**
	 * These alias the application's parameter objects, so the assertions read exactly what the
	 * reader wrote.
	 */
	static final data_par q = SW_main.q, q_f1 = SW_main.q_f1;
	static final global_par gp = SW_main.gp;

	/**
	 * Creates the folder under tmp together with its parents and returns it. An existing folder is
	 * reused, which lets one sample hold several experiment numbers.
	 */
	static File dir(String name) {
		File d = new File(tmp, name);
		d.mkdirs();
		return d;
	}

	/**
	 * Writes the whole backing array whatever the buffer position is, so any byte never put stays
	 * zero. The VNMR and JEOL layouts below rely on this.
	 */
	static void write(File f, ByteBuffer b) throws IOException {
		try (FileOutputStream os = new FileOutputStream(f)) { os.write(b.array()); }
	}

	/**
	 * Uses print, so no line end is added after the last line of s.
	 */
	static void text(File f, String s) throws IOException {
		try (PrintWriter pw = new PrintWriter(f)) { pw.print(s); }
	}

	static String bruker1D(String sample, int expno) throws IOException {
		return TestData.writeBruker1D(dir(sample), expno, 256, 5000, new double[] { 500 }, new double[] { 1e6 }, 0.1);
	}

	@Test
	void bruker1DShowsTheFidWithTitleStatusAndRecentList() throws IOException {
		String path = bruker1D("b1", 1);
		FileOpen.openSelectedFile(path);
		assertEquals(256, q.TD);
		assertEquals(256, SW_main.p.SI);
		assertEquals(400.0, q.SF, 1e-9);
		assertEquals(TestData.O1 + 2500, q.offset, 1e-3);	// carrier O1 plus half the sweep
		// At t = 0 the decay and the cosine are both 1, so the first real point is the amplitude
		// itself.
		assertEquals(1e6, gp.fid[0]);
		assertEquals(SW_main.modes.MODE_FID, gp.display_mode);
		// 128 complex points at 5000 Hz span 128 / 5000 = 0.0256 s.
		assertEquals(128 / 5000.0, gp.t2, 1e-12);
		assertEquals(path, SW_main.file_obj.file_path[0]);
		assertEquals("b1", SW_main.file_obj.short_text[0]);
		assertTrue(SW_main.shell.getText().endsWith("/b1/1/"));
		// The pulse program name comes from PULPROG in the acqus written by TestData.
		assertTrue(SW_main.statusStripLabel2.getText().contains("zg30"));
	}

	@Test
	void autoLoadProcessesTheFidAndPutsTheLineAtO1PlusF() throws IOException {
		// Reset in finally so a failing open cannot leave auto loading on for later tests.
		gp.auto_load = true;
		try {
			FileOpen.openSelectedFile(bruker1D("auto", 1));
		} finally {
			gp.auto_load = false;
		}
		assertEquals(SW_main.modes.MODE_1D, gp.display_mode);
		// The index of the highest point maps to offset - index * hzperpt Hz, and that must fall
		// within one point of O1 + 500.
		int max = 0;
		for (int i = 0; i < q.SI; i++)
			if (gp.data_array[i] > gp.data_array[max]) max = i;
		assertEquals(TestData.O1 + 500, q.offset - max * q.hzperpt, q.hzperpt);
	}

	@Test
	void bruker2DAnd3DFillSerAndTheIndirectDimensions() throws IOException {
		// td2 64 at 2000 Hz, td1 8 at 1000 Hz, the cross peak at 100 and 50 Hz from the carriers,
		// FnMODE 4 (States).
		TestData.writeBruker2D(dir("b2"), 1, 64, 2000, 8, 1000, 100, 50, 4);
		FileOpen.openSelectedFile(new File(tmp, "b2/1/ser").getPath());
		assertEquals(SW_main.modes.MODE_2D, q.data_mode);
		assertEquals(8, gp.ser.length);
		assertEquals(1e6, gp.ser[0][0]);
		assertEquals(SW_main.FnMODEs.STATES, q_f1.FnMODE);
		assertEquals(SW_main.det_modes_IND.STATES, SW_main.p_f1.MC2);
		// The F1 carrier is O1, so the left edge is O1 plus half of the 1000 Hz F1 sweep.
		assertEquals(TestData.O1 + 500, q_f1.offset, 1e-3);
		String ser = TestData.writeBruker2D(dir("b3"), 1, 64, 2000, 8, 1000, 100, 50, 4);
		// An acqu3s file turns the same ser into a 3D set. With SFO1 equal to BF1 the carrier sits
		// at the reference, so the F1 offset becomes half of SW_h 500, that is 250.
		text(new File(tmp, "b3/1/acqu3s"), "##$TD= 2\n##$SW_h= 500\n##$SFO1= 100.0\n##$BF1= 100.0\n");
		FileOpen.openSelectedFile(ser);
		assertEquals(SW_main.modes.MODE_3D, q.data_mode);
		// The former F1 size of 8 moves to F2, and 8 × 2 planes give the 16 ser rows.
		assertEquals(8, SW_main.q_f2.TD);
		assertEquals(2, q_f1.TD);
		assertEquals(250, q_f1.offset, 1e-6);
		assertEquals(16, gp.ser.length);
	}

	@Test
	void toolbarNextAndPrevSkipMissingExperiments() throws IOException {
		FileOpen.openSelectedFile(bruker1D("series", 1));
		// Experiment 2 is never written, so Next must jump from 1 to 3 and Prev back from 3 to 1.
		bruker1D("series", 3);
		select(SW_main.toolbarNext);
		assertTrue(q.data_path.endsWith("/series/3/fid"));
		select(SW_main.toolbarPrev);
		assertTrue(q.data_path.endsWith("/series/1/fid"));
	}

	@Test
	void recentFilesDialogReopensTheChosenDataSet() throws IOException {
		String a = bruker1D("ra", 1), b = bruker1D("rb", 1);
		FileOpen.openSelectedFile(a);
		FileOpen.openSelectedFile(b);
		// After a and then b were opened, b is in slot 0 and a in slot 1. Reopening a pushes b
		// down to slot 1.
		chooseRecent(1);
		assertEquals(a, q.data_path);
		assertEquals(b, SW_main.file_obj.file_path[1]);
		SW_main.file_obj.file_path[2] = b;
		SW_main.file_obj.file_path[1] = null;	// an empty slot between two data sets has no row
		chooseRecent(1);
		assertEquals(b, q.data_path);
	}

	/**
	 * Opens the recent-files dialog and, inside it, selects the given row of its list. It then
	 * fires the Selection listeners of the first button labelled OK and stops there.
	 */
	static void chooseRecent(int row) {
		answering(() -> select(SW_main.fileRecentItem), s -> {
			for (Control c : s.getChildren())
				if (c instanceof List) ((List) c).setSelection(row);
			for (Control c : s.getChildren())
				if (c instanceof Button && ((Button) c).getText().equals("OK")) {
					c.notifyListeners(SWT.Selection, new Event());
					return;
				}
		});
	}

	@Test
	void blankRecentRowKeepsThe2DDataInTheirMode() throws IOException {
		String path = TestData.writeBruker2D(dir("keep2d"), 1, 64, 4000, 8, 2000, 500, 250, 4);
		FileOpen.openSelectedFile(path);
		assertEquals(SW_main.modes.MODE_2D, q.data_mode);
		// Clears slots 1 to 7, leaving only the path just opened in slot 0.
		java.util.Arrays.fill(SW_main.file_obj.file_path, 1, 8, null);
		chooseRecent(1);	// past the last stored path: no row there, nothing opens
		assertEquals(path, q.data_path);
		assertEquals(SW_main.modes.MODE_2D, q.data_mode);
	}

	/**
	 * Builds one procpar entry: the header line, a value line with count 1 (strings quoted), and a
	 * closing 0 line. The third field is 2 for a string parameter and 1 for a real one.
	 */
	static String par(String name, boolean string, String value) {
		return name + " 1 " + (string ? 2 : 1) + " 1e9 -1e9 0 2 1 0 1 64\n1 " + (string ? "\"" + value + "\"" : value) + "\n0\n";
	}

	@Test
	void vnmrArrayedBlocksAreAllKept() throws IOException {
		File d = dir("vnmr");
		text(new File(d, "procpar"), par("np", false, "64") + par("sw", false, "4000") + par("sfrq", false, "400")
				+ par("rfl", false, "1000") + par("rfp", false, "0") + par("nt", false, "16") + par("seqfil", true, "s2pul")
				+ par("tn", true, "H1") + par("ni", false, "1") + par("array", true, "d1"));
		// The header declares 3 blocks, 1 trace, 64 points of 4 bytes, 256 bytes per trace and 284
		// per block (28 header bytes plus the trace).
		ByteBuffer b = ByteBuffer.allocate(32 + 3 * (28 + 256));	// big-endian file header, 3 float blocks
		b.putInt(3).putInt(1).putInt(64).putInt(4).putInt(256).putInt(284).putShort((short) 0).putShort((short) 0x19).putInt(1);
		for (int blk = 0; blk < 3; blk++) {
			// Each 28-byte block header is skipped and stays zero.
			b.position(b.position() + 28);
			// Only the first point of each block is set: 100, 200 and 300, so every block is told
			// apart by its height.
			for (int k = 0; k < 64; k++) b.putFloat(k == 0 ? 100 * (blk + 1) : 0);
		}
		write(new File(d, "fid"), b);
		FileOpen.openSelectedFile(new File(d, "fid").getPath());
		assertEquals(SW_main.data_types.VNMR, q.data_type);
		assertEquals(3, q.nblocks);
		assertEquals(1, gp.vblock);
		assertEquals(300, gp.ser[2][0]);
		// Traced: 0 - 1000 + 4000 = 3000.
		assertEquals(3000, q.offset, 1e-3);	// rfp - rfl + sw
		assertEquals(16, q.NS);
		assertEquals("s2pul", q.pulse_sequence);
		select(SW_main.nextBlockButton);
		assertEquals(2, gp.vblock);
		double second = Util.dscan(gp.data_array, q.SI, 0, q.SI);
		select(SW_main.prevBlockButton);
		assertEquals(1, gp.vblock);
		assertEquals(second, 2 * Util.dscan(gp.data_array, q.SI, 0, q.SI), 1e-6);	// blocks 100 and 200 high
	}

	@Test
	void magritekFidThroughFileUtilMagritek() throws IOException {
		File d = dir("magritek");
		// The file declares 64 points, yet TD is expected to be 128, that is 64 complex points of
		// two floats each.
		text(new File(d, "acqu.par"), "nrPnts = 64\nb1Freq = 43.5\ndwellTime = 100\nlowestFrequency = -5000\nnrScans = 4\n");
		ByteBuffer b = ByteBuffer.allocate(32 + 64 * 4 + 128 * 4).order(ByteOrder.LITTLE_ENDIAN);
		// The 128 floats fill the last 512 bytes of the 800-byte file, and its first complex point
		// is 7 + 3i.
		b.position(32 + 64 * 4);
		b.putFloat(7).putFloat(3);
		write(new File(d, "data.1d"), b);
		FileOpen.openSelectedFile(new File(d, "data.1d").getPath());
		assertEquals(SW_main.data_types.MAGRITEK, q.data_type);
		assertEquals(128, q.TD);
		// A dwell time of 100 gives 1e6 / 100 = 10000 Hz.
		assertEquals(10000, q.SW_Hz, 1e-6);
		assertEquals(5000, q.offset, 1e-6);
		assertEquals(-3, gp.fid[1]);	// stored with the inverted sign
		assertEquals(4, q.NS);
	}

	@Test
	void jeolDeltaFid() throws IOException {
		ByteBuffer b = ByteBuffer.allocate(3072 + 16 + 64);
		b.put("JEOL.NMR".getBytes()).put(12, (byte) 1).put(24, (byte) 3).put(33, (byte) 28).put(48, (byte) 'T');
		b.putInt(176, 64).putInt(240, 63).putDouble(272, 0).putDouble(336, 63 / 2000.0).putDouble(1064, 399.78);
		// The data section starts at byte 2048 and holds 64 real doubles followed by 64 imaginary
		// doubles, so doubles 5 and 69 are the two halves of point 5. They land in fid[10] and
		// fid[11].
		b.putInt(1284, 2048).putLong(1288, 2 * 64 * 8).putDouble(2048 + 5 * 8, 2.5).putDouble(2048 + 69 * 8, -1.5);
		// The parameter section starts at byte 3072 and is 80 bytes long. It holds an X_OFFSET
		// entry of 5.0.
		b.putInt(1212, 3072).putInt(1216, 16 + 64).put(3072 + 16 + 36, "X_OFFSET".getBytes()).putDouble(3072 + 16 + 16, 5.0);
		File f = new File(dir("jeol"), "test.jdf");
		write(f, b);
		FileOpen.openSelectedFile(f.getPath());
		assertEquals(128, q.TD);
		assertEquals(2000, q.SW_Hz, 1e-6);
		assertEquals(399.78, q.SF);
		assertEquals(2.5, gp.fid[10]);
		assertEquals(1.5, gp.fid[11]);	// stored with the inverted sign
		assertEquals("T", gp.plot_title);
		assertEquals(399.78 * (1 + 5e-6), q.SFO1, 1e-9);	// the carrier 5 ppm above the reference
		// A later Bruker open must clear the title taken from the JEOL header.
		FileOpen.openSelectedFile(bruker1D("afterjeol", 1));
		assertEquals("", gp.plot_title);
	}

	/**
	 * Writes one 64 × 64 NMRPipe plane: header floats at the listed word indices, then 4096 data
	 * floats after the 2048-byte header. Point i holds i × value, so a plane written with value 2
	 * is twice one written with value 1.
	 */
	static void pipePlane(File f, float value) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(2048 + 4 * 64 * 64).order(ByteOrder.LITTLE_ENDIAN);
		int[] at = { 2, 24, 25, 99, 219, 106, 100, 119, 101, 229, 218, 249 };
		float[] v = { 2.345f, 2, 1, 64, 64, 1, 1280, 400, -200, 640, 400, 100 };
		for (int i = 0; i < at.length; i++) b.putFloat(4 * at[i], v[i]);
		for (int i = 0; i < 64 * 64; i++) b.putFloat(2048 + 4 * i, i * value);
		write(f, b);
	}

	@Test
	void nmrPipePlaneAndToolbarNextPlane() throws IOException {
		// The numbers 005 and 006 in the file names let the 3D plus button step from one plane to
		// the next.
		pipePlane(new File(dir("pipe"), "test005.ft2"), 1);
		pipePlane(new File(tmp, "pipe/test006.ft2"), 2);
		FileOpen.openSelectedFile(new File(tmp, "pipe/test005.ft2").getPath());
		assertEquals(SW_main.modes.MODE_2D, gp.display_mode);
		assertEquals(64, q.SI);
		assertEquals(64, q_f1.SI);
		assertEquals(1060, q.offset, 1e-3);	// ORIG + SW - SW/SI
		assertEquals(730, q_f1.offset, 1e-3);
		// Row 1, column 2 is point 66 of the plane: 66 × 1 here, and 132 after the step to the
		// plane written with value 2.
		assertEquals(66, gp.rows_real[1][2]);
		select(SW_main.toolbar3DPlus);
		assertTrue(q.data_path.endsWith("test006.ft2"));
		assertEquals(132, gp.rows_real[1][2]);
	}

	@Test
	void simpsonFidAndSpectrum() throws IOException {
		File f = new File(dir("simp"), "a.fid"), s = new File(tmp, "simp/a.spe");
		text(f, "SIMP\nNP=4\nSW=1000\nREF=200\nTYPE=FID\nDATA\n1 0\n0.5 -2\n0 0\n0 0\nEND\n");
		text(s, "SIMP\nNP=4\nSW=1000\nTYPE=SPE\nDATA\n0 0\n1 0\n2 0\n3 0\nEND\n");
		// Both readers return NP. The fourth fid value is the imaginary part of the second point,
		// -2.
		assertEquals(4, Simpson.readSimpFID(f.getPath(), gp, SW_main.p, q));
		assertEquals(-2, gp.fid[3]);
		assertEquals(700, q.offset, 1e-6);	// REF + SW/2
		// Of the values 1, 0, 0.5 and -2, only -2 has size 2.
		assertEquals(2, gp.raw_max);
		assertEquals(4, Simpson.readSimpSpect(s.getPath(), gp, SW_main.p, q));
		// Real parts 0, 1, 2, 3 come back as 0, 3, 2, 1.
		assertArrayEquals(new double[] { 0, 3, 2, 1 }, gp.calc_array);	// highest frequency first, 0 Hz at NP/2
		assertEquals(3, gp.calc_max);
		// A FID file is refused by the spectrum reader with a negative result, and answering with
		// null handles the message it shows.
		answering(() -> assertTrue(Simpson.readSimpSpect(f.getPath(), gp, SW_main.p, q) < 0), null);
	}

	@Test
	void aFileThatIsNoNmrDataLeavesTheCurrentDataAsTheyWere() throws IOException {
		FileOpen.openSelectedFile(bruker1D("keep", 1));
		double[] fid = gp.fid;
		String path = q.data_path;
		File txt = new File(dir("text"), "notes.txt");
		text(txt, "hello");
		answering(() -> FileOpen.openSelectedFile(txt.getPath()), null);
		// This set has 128 points against the 256 of the loaded one. The unchanged TD shows that
		// nothing from the broken acqus was kept.
		TestData.writeBruker1D(dir("broken"), 1, 128, 5000, new double[] { 500 }, new double[] { 1e6 }, 0.1);
		Files.write(new File(tmp, "broken/1/fid").toPath(), new byte[0]);	// acqus read, then no data
		answering(() -> FileOpen.openSelectedFile(new File(tmp, "broken/1/fid").getPath()), null);
		assertSame(fid, gp.fid);
		assertEquals(path, q.data_path);
		assertEquals(SW_main.data_types.BRUKER, q.data_type);
		assertEquals(256, q.TD);
	}
}
