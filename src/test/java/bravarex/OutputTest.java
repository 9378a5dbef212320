/*
 * Exercises the output and dialog paths of the main window: the processing parameter editor and
 * its advanced dialogs, PNG and JPG export, print preview with an inset box, startup options and
 * plot parameters. spectrum() writes a processed 1D spectrum straight into q and gp and resets the
 * view with the full and vertical-reset buttons. This gives the pixel-measuring tests a known
 * display. Dialogs are answered through GuiTest.answering, with find and click locating widgets by
 * class and button text. returnSoon and ok dismiss the message box that a rejected entry opens
 * while its dialog stays open.
 */
package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Test;

class OutputTest extends GuiTest {
	static final double F = 3000.0;   // the peak (Hz)

	/** A processed spectrum put straight into gp/q: one narrow line at F, 8000 Hz shown from 6000 Hz. */
	static void spectrum() {
		// hzperpt is 8000 / 4096 = 1.953125 Hz, and point i lies at offset - i * hzperpt Hz, so F
		// = 3000 Hz falls exactly on i = 1536.
		data_par q = SW_main.q;
		global_par gp = SW_main.gp;
		q.SI = 4096;
		q.SF = 400.0;
		q.SFO1 = 400.002;
		q.SW_Hz = 8000.0;
		// SW is the width in ppm: the width in Hz divided by the carrier frequency in MHz.
		q.SW = q.SW_Hz / q.SFO1;
		q.offset = 6000.0;
		q.hzperpt = q.SW_Hz / q.SI;
		q.data_mode = SW_main.modes.MODE_1D;
		q.data_folder = tmp.getAbsolutePath() + "/";
		gp.data_array = new double[q.SI];
		gp.i_data_array = new double[q.SI];
		// A Lorentzian of height 1e6 and half width 3 Hz centred at F; the imaginary array stays
		// zero.
		for (int i = 0; i < q.SI; i++)
			gp.data_array[i] = 1e6 / (1 + Math.pow((q.offset - i * q.hzperpt - F) / 3, 2));
		gp.display_mode = SW_main.modes.MODE_1D;
		// Zeroing the counts keeps boxes, peaks, integrals and traces left by other tests out of
		// the drawing.
		gp.n_boxes = gp.n_peaks = gp.n_integrals = gp.n_traces = 0;
		DisplayButtons.fullButtonClick();
		DisplayButtons.vResetButtonClick();
		flush();
	}

	/**
	 * Collects the matches depth first in child order, so an index such as get(4) in the tests
	 * means the fifth widget of that class in layout order.
	 */
	static <T> List<T> find(Composite c, Class<T> type) {
		List<T> l = new ArrayList<>();
		for (Control w : c.getChildren()) {
			if (type.isInstance(w)) l.add(type.cast(w));
			if (w instanceof Composite) l.addAll(find((Composite) w, type));
		}
		return l;
	}

	/**
	 * Presses the first button whose text matches exactly, and fails the test if there is none.
	 */
	static void click(Shell s, String text) {
		for (Button b : find(s, Button.class))
			if (b.getText().equals(text)) { b.notifyListeners(SWT.Selection, new Event()); return; }
		fail("no button " + text);
	}

	/** Presses Return soon, for a message box opened by the next action. */
	static void returnSoon() {
		// Posts Return as operating-system input 500 ms later, so it reaches a native message box.
		// It must be scheduled before the action because that action blocks while the box is open.
		SW_main.display.timerExec(500, () -> {
			for (int t : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event k = new Event(); k.type = t; k.character = SWT.CR; k.keyCode = SWT.CR;
				SW_main.display.post(k);
			}
		});
	}

	/** Drawn (not white) pixels in columns x1..x2, rows y1..y2. */
	static int drawn(ImageData d, int x1, int x2, int y1, int y2) {
		int n = 0;
		for (int x = x1; x <= x2; x++)
			for (int y = y1; y <= y2; y++) {
				// A pixel counts as drawn when its red, green and blue sum to less than 600 of the
				// 765 of white, so near-white pixels are ignored.
				RGB p = d.palette.getRGB(d.getPixel(x, y));
				if (p.red + p.green + p.blue < 600) n++;
			}
		return n;
	}

	@Test
	void parEditorOkStoresParametersForProcess() throws Exception {
		String fid = TestData.writeBruker1D(new File(tmp, "pe"), 1, 2048, 4000, new double[] { 500 }, new double[] { 1e5 }, 0.1);
		answering(() -> FileOpen.openSelectedFile(fid), null);
		// p is shared by all tests, so LB is kept here and put back at the end.
		double lb = SW_main.p.LB;
		answering(() -> select(SW_main.editParsButton), s -> {
			List<Text> t = find(s, Text.class);
			// The fields are addressed by position: the first two Text widgets of the editor are
			// F2 SI and F2 LB.
			t.get(0).setText("8192");   // F2 SI
			t.get(1).setText("3.5");    // F2 LB
			click(s, "OK");
		});
		assertEquals(8192, SW_main.p.SI);
		assertEquals(3.5, SW_main.p.LB, 1e-9);
		// Processing after OK must use the stored size, so both q.SI and the data array become
		// 8192.
		answering(() -> select(SW_main.processButton), null);
		assertEquals(8192, SW_main.q.SI);
		assertEquals(8192, SW_main.gp.data_array.length);
		SW_main.p.LB = lb;
	}

	@Test
	void parEditorRejectsSizeNotPowerOfTwo() {
		int si = SW_main.p.SI;
		answering(() -> select(SW_main.editProcParsItem), s -> {
			// 1000 is not a power of two; Return is set up before OK so the message closes, the
			// editor stays open, and Cancel leaves p.SI unchanged.
			find(s, Text.class).get(0).setText("1000");
			returnSoon();
			click(s, "OK");
			assertFalse(s.isDisposed());   // stays open after the message
			click(s, "Cancel");
		});
		assertEquals(si, SW_main.p.SI);
	}

	/** Opens the advanced dialog behind the parameter editor's button, answers it, cancels the editor. */
	static void advanced(String button, java.util.function.Consumer<Shell> answer) {
		// The outer answer handles the editor, and the inner answering handles the advanced dialog
		// its button opens. The editor is then cancelled, so whatever the test finds stored came
		// from the advanced dialog's OK alone.
		answering(() -> select(SW_main.editProcParsItem), s -> {
			answering(() -> click(s, button), answer);
			click(s, "Cancel");
		});
	}

	/** Presses OK; Return closes a message that holds the dialog open. */
	static void ok(Shell a) {
		// The timer first checks whether the dialog is still open and only then schedules Return,
		// so an OK that closes the dialog leaves no stray key press.
		SW_main.display.timerExec(500, () -> { if (!a.isDisposed()) returnSoon(); });
		click(a, "OK");
	}

	@Test
	void advancedParametersUnderDecimalCommaAndBadNumbers() {
		data_par q = SW_main.q, q1 = SW_main.q_f1, q2 = SW_main.q_f2;
		// With 100 MHz, a width of 1000 Hz typed in the dialog becomes 1000 / 100 = 10 ppm, the
		// value asserted for both F1 and F2 below.
		q1.SFO1 = q2.SFO1 = 100.0;
		q1.SW = q2.SW = 20.0;
		q.data_type = SW_main.data_types.BRUKER;
		q.AQORDER = 1;
		double sfo1 = q.SFO1, sens = SW_main.gp.pp_sens;
		Locale locale = Locale.getDefault();
		// Under the German locale, the frequency typed with a decimal point must still be read as
		// 300.5.
		Locale.setDefault(Locale.GERMANY);	// decimal comma
		try {
			for (String b : new String[] { "Advanced F1...", "Advanced F2..." })
				advanced(b, a -> {
					find(a, Text.class).get(4).setText("1000");	// width (Hz)
					ok(a);
				});
			assertEquals(10.0, q1.SW, 1e-9);
			assertEquals(10.0, q2.SW, 1e-9);
			advanced("Advanced (direct)...", a -> {
				find(a, Combo.class).get(0).setText("3 1 2");	// typed: no item
				find(a, Text.class).get(6).setText("300.5");	// spectrometer frequency
				find(a, Text.class).get(5).setText("x");	// sensitivity
				// The sensitivity "x" cannot be read, so even the valid frequency is not stored,
				// as the SFO1 check shows.
				ok(a);	// a message, nothing stored, the dialog stays
				assertFalse(a.isDisposed());
				assertEquals(sfo1, q.SFO1);
				find(a, Text.class).get(5).setText("2");
				ok(a);
				assertTrue(a.isDisposed());
			});
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(300.5, q.SFO1);
		assertEquals(2.0, SW_main.gp.pp_sens);
		// The typed order matches no combo item and leaves AQORDER at its earlier value of 1.
		assertEquals(1, q.AQORDER);
		q.SFO1 = sfo1;
		SW_main.gp.pp_sens = sens;
	}

	@Test
	void pngAndJpgHaveTheViewSize() {
		spectrum();
		for (String f : new String[] { "spect.png", "spect.jpg" }) {
			File file = new File(tmp, f);
			// The old file is deleted first so that the size read back comes from this export.
			file.delete();
			answering(() -> select(f.endsWith("png") ? SW_main.editCopyToFilePNG : SW_main.editCopyToFileJPG), null);
			ImageData d = new ImageLoader().load(file.getPath())[0];
			// The image is expected to have the size of the on-screen view, dxsize by dysize
			// pixels.
			assertEquals(SW_main.gp.dxsize, d.width);
			assertEquals(SW_main.gp.dysize, d.height);
		}
	}

	/** Opens the preview, returns its page image. */
	static ImageData preview() {
		ImageData[] page = new ImageData[1];
		answering(() -> select(SW_main.filePrintPreviewItem), s -> {
			// page keeps the image of the last label in the preview that carries one.
			for (Label l : find(s, Label.class))
				if (l.getImage() != null) page[0] = l.getImage().getImageData();
			click(s, "Close");
		});
		return page[0];
	}

	@Test
	void previewPageShowsTheSpectrumAndAnInsetBox() {
		spectrum();
		global_par gp = SW_main.gp;
		// Millimetres map to pixels by the smaller of 900 / page width and 640 / page height. The
		// plot is centred across the page and starts 20 mm from the top, and these lines recompute
		// that rectangle.
		double pxmm = Math.min(900 / PrintHandler.pageWidth(), 640 / PrintHandler.pageHeight());
		int x0 = (int) ((PrintHandler.pageWidth() - gp.plot_xsize) / 2 * pxmm), y0 = (int) (20 * pxmm);
		int w = (int) (gp.plot_xsize * pxmm), h = (int) (gp.plot_ysize * pxmm);
		ImageData d = preview();
		// freq1 lies at the left edge and freq2 at the right. For example, with freq1 6000 and
		// freq2 -2000, F lands at 3000 / 8000 = 3/8 of the width.
		int xp = x0 + (int) ((gp.freq1 - F) / (gp.freq1 - gp.freq2) * (w - 1));
		// Five columns around the peak must be drawn over more than a third of the plot height; a
		// column at 1/7 of the width, where only baseline lies, must be drawn over less than a
		// tenth.
		assertTrue(drawn(d, xp - 2, xp + 2, y0, y0 + h) > h / 3, "peak on the page");
		assertTrue(drawn(d, x0 + w / 7 - 2, x0 + w / 7 + 2, y0, y0 + h) < h / 10, "flat baseline");

		// Copy to Box from two cursors around the peak
		gp.cursor_flag = 2;
		gp.new_freq1 = F - 50;
		gp.new_freq2 = F + 150;   // the peak at 3/4 of the region
		answering(() -> select(SW_main.copyToBoxItem), s -> {
			List<Text> t = find(s, Text.class);
			t.get(0).setText("0.6");
			t.get(2).setText("0.35");
			click(s, "OK");
		});
		assertEquals(1, gp.n_boxes);
		PrintInsetBox b = gp.printInsetBox[0];
		// The box's freq1 is the higher cursor, F + 150, even though new_freq1 held the lower one.
		assertEquals(F + 150, b.freq1, 1e-9);
		assertEquals(0.6, b.x, 1e-9);
		assertEquals(0.35, b.width, 1e-9);
		d = preview();
		int bx = x0 + (int) (b.x * w), by = y0 + (int) (b.y * h), bw = (int) (b.width * w), bh = (int) (b.height * h);
		// The peak sits at 3/4 of the box width, so columns 13/20 to 17/20 of the box bracket it
		// in its upper half.
		assertTrue(drawn(d, bx + bw * 13 / 20, bx + bw * 17 / 20, by + 2, by + bh / 2) > bh / 3, "enlarged peak in the box");
		gp.n_boxes = 0;
		gp.cursor_flag = 0;
	}

	@Test
	void insetBoxOutsideThePlotIsRefusedAndDeleteRemovesIt() {
		spectrum();
		SW_main.gp.cursor_flag = 2;
		answering(() -> select(SW_main.copyToBoxItem), s -> {
			find(s, Text.class).get(0).setText("0.9");   // 0.9 + width 0.3 > 1
			returnSoon();
			click(s, "OK");
			assertFalse(s.isDisposed());
			// Delete both removes the box and clears its slot, as the two checks after the dialog
			// show.
			click(s, "Delete");
		});
		assertEquals(0, SW_main.gp.n_boxes);
		assertNull(SW_main.gp.printInsetBox[0]);
		SW_main.gp.cursor_flag = 0;
	}

	@Test
	void startupOptionsAreStoredInThePreferences() throws Exception {
		File scratch = new File(tmp, "scratch");
		int font = SW_main.gp.displayFontSize;
		scratch.mkdirs();
		answering(() -> select(SW_main.startUpOptionsItem), s -> {
			// The second Text field is the scratch folder and the first Spinner is the display
			// font size; the auto-save box is found by its label prefix.
			find(s, Text.class).get(1).setText(scratch.getPath());
			find(s, Spinner.class).get(0).setSelection(12);
			Button autoSave = find(s, Button.class).stream().filter(b -> b.getText().startsWith("Auto save")).findFirst().get();
			autoSave.setSelection(true);
			click(s, "OK");
		});
		Preferences prefs = Preferences.userRoot().node("bravarex");
		assertEquals(scratch.getPath(), prefs.get("scratch_folder", ""));
		assertEquals(12, prefs.getInt("display_font_size", 0));
		assertTrue(prefs.getBoolean("auto_save", false));
		assertTrue(SW_main.gp.auto_save);
		SW_main.gp.auto_save = false;
		SW_main.gp.scratch_folder = tmp.getAbsolutePath();
		SW_main.gp.displayFontSize = font;
		// The gp fields are restored before PreferenceUtil.setPrefs runs, so that call works with
		// the original values.
		PreferenceUtil.setPrefs();
	}

	@Test
	void plotSizeAndFixedScale() {
		spectrum();
		double f1 = SW_main.gp.freq1;
		answering(() -> select(SW_main.editPlotParsItem), s -> {
			// The first field is the plot width in millimetres.
			find(s, Text.class).get(0).setText("200");
			click(s, "OK");
		});
		assertEquals(200.0, SW_main.gp.plot_xsize, 1e-9);
		// the Fixed Scale button opens ScaleDialog, answered here: 100 Hz/cm over 20 cm
		answering(() -> select(SW_main.editPlotParsItem), s -> {
			// The scale dialog gets its own timer set before the button. The click blocks until
			// that dialog closes, and the outer tick is not rescheduled until this answer returns.
			SW_main.display.timerExec(300, () -> {
				Shell scale = java.util.Arrays.stream(SW_main.display.getShells()).filter(x -> x.getText().equals("Set Fixed Scale")).findFirst().get();
				find(scale, Text.class).get(0).setText("100");
				click(scale, "OK");
			});
			click(s, "Fixed Scale...");
			click(s, "Cancel");
		});
		// 100 Hz/cm over the 20 cm plot width spans 2000 Hz from the kept freq1. The scale stays
		// in place although the plot editor is cancelled afterwards.
		assertEquals(f1 - 2000.0, SW_main.gp.freq2, 1e-6);
		SW_main.gp.plot_xsize = 280.0;
	}

}
