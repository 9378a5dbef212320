/*
 * Checks the shared main window that GuiTest builds once. It verifies that its menu items, buttons
 * and canvas have listeners, that closing it writes the preferences and recent-file slots, and
 * that menu choices change the global parameters. It also checks that canvas keys store and recall
 * a display region. Each test drives widgets through select, answering or notifyListeners and then
 * reads the static fields of SW_main, so all tests work on one window and one gp.
 */
package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

class MainWindowTest extends GuiTest {

	@Test
	void windowIsBuiltWithEveryListenerClassJoined() {
		// isListening only proves that a listener is attached for that event type; the zero-line
		// toggle at the end checks that one listener really runs and flips both the flag and the
		// menu check mark.
		assertTrue(SW_main.shell.isVisible());
		assertTrue(SW_main.fullButton.isListening(SWT.Selection));
		assertTrue(SW_main.fileOpenItem.isListening(SWT.Selection));
		assertTrue(SW_main.editProcParsItem.isListening(SWT.Selection));
		assertTrue(SW_main.pickPeaksItem.isListening(SWT.Selection));
		assertTrue(SW_main.runSimulationItem.isListening(SWT.Selection));
		assertTrue(SW_main.ftItem.isListening(SWT.Selection));
		assertTrue(SW_main.toolbarOpen.isListening(SWT.Selection));
		assertTrue(SW_main.helpAboutItem.isListening(SWT.Selection));
		assertTrue(SW_main.startUpOptionsItem.isListening(SWT.Selection));
		assertTrue(SW_main.canvas.isListening(SWT.KeyDown));
		assertTrue(SW_main.canvas.isListening(SWT.MouseDown));
		// The starting value is read rather than assumed, because another test may already have
		// toggled it on the shared gp.
		boolean before = SW_main.gp.show_zero_line;
		select(SW_main.showZeroLineItem);
		assertEquals(!before, SW_main.gp.show_zero_line);
		assertEquals(!before, SW_main.showZeroLineItem.getSelection());
	}

	@Test
	void closingTheWindowSavesPreferencesAndRecentFiles() {
		SW_main.gp.default_folder = tmp.getAbsolutePath();
		// Slot 0 is filled and slot 7 is cleared, so both a full and an empty recent-file entry
		// get written.
		SW_main.file_obj.file_path[0] = "/data/x/1/fid";
		SW_main.file_obj.seq_name[0] = "zg30";
		SW_main.file_obj.short_text[0] = "x";
		SW_main.file_obj.file_path[7] = null;
		// Close is sent through notifyListeners, so the shell's Close listeners run and the test
		// then reads what they stored in the user preferences node.
		SW_main.shell.notifyListeners(SWT.Close, new Event());
		Preferences pref = Preferences.userRoot().node("bravarex");
		assertEquals(tmp.getAbsolutePath(), pref.get("default_folder", ""));
		assertEquals("/data/x/1/fid;zg30;x", pref.get("mru0", ""));
		assertEquals("", pref.get("mru7", "-"));	// an empty slot comes back empty
	}

	@Test
	void dataTypeChoiceTurnsAutomaticFormatOff() {
		// Picking a fixed type must also clear the automatic flag and its radio item; choosing
		// Auto again sets the flag and unchecks VNMR.
		select(SW_main.dataTypeVNMRItem);
		assertEquals(SW_main.data_types.VNMR, SW_main.q.data_type);
		assertFalse(SW_main.auto_data_format);
		assertFalse(SW_main.dataTypeAutoItem.getSelection());
		select(SW_main.dataTypeAutoItem);
		assertTrue(SW_main.auto_data_format);
		assertFalse(SW_main.dataTypeVNMRItem.getSelection());
	}

	@Test
	void loggingCanBeSwitchedAndTheLogCleared() throws Exception {
		// Toggled twice so that log_on ends false, as GuiTest set it; the error log is still
		// expected to be written in the scratch folder with logging off.
		select(SW_main.extendedDebugLoggingItem);
		assertTrue(SW_main.gp.log_on);
		select(SW_main.extendedDebugLoggingItem);
		assertFalse(SW_main.gp.log_on);
		Util.log_error("a line");
		File log = new File(tmp, "SWJ_Error.log");
		assertTrue(Files.readString(log.toPath()).contains("a line"));
		select(SW_main.clearLogFileItem);
		assertFalse(log.exists());
	}

	@Test
	void pathInfoIsShownAndAnswered() {
		// A null answer closes any dialog shell and presses Return for a native box; the check is
		// only that the main shell is still alive.
		answering(() -> select(SW_main.helpPathInfoItem), null);
		assertFalse(SW_main.shell.isDisposed());
	}

	static void key(int code, int mask) {
		Event e = new Event();
		e.keyCode = code;
		// With no modifier the key code doubles as the character, as for a typed key; with CTRL or
		// ALT the character stays 0.
		e.character = (char) (mask == 0 ? code : 0);
		e.stateMask = mask;
		SW_main.canvas.notifyListeners(SWT.KeyDown, e);
	}

	@Test
	void keysStoreRecallAndReturnFromARegion() {
		global_par gp = SW_main.gp;
		gp.display_mode = SW_main.modes.MODE_1D;
		gp.calc_array = new double[16];
		gp.freq1 = 3000;
		gp.freq2 = 1000;
		// Ctrl+1 stores the 3000..1000 region in slot 1, Alt+1 recalls it after the view moved to
		// 5000..0, and 'l' returns to the 5000..0 view that was shown before the recall.
		key('1', SWT.CTRL);
		gp.freq1 = 5000;
		gp.freq2 = 0;
		key('1', SWT.ALT);
		assertEquals(3000, gp.freq1);
		assertEquals(1000, gp.freq2);
		key('l', 0);
		assertEquals(5000, gp.freq1);
		assertEquals(0, gp.freq2);
		gp.calc_array = null;
	}
}
