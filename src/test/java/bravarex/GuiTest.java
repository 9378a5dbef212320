package bravarex;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the GUI tests: builds the real main window once through SW_main's own construction,
 * fires widget listeners as a user would, and answers modal dialogs from Display.timerExec.
 */
public abstract class GuiTest {
	protected static File tmp;

	@BeforeAll
	static void buildWindow() throws Exception {
		if (SW_main.shell == null) {
			tmp = Files.createTempDirectory("bravarex").toFile();
			SW_main.createWindow();
			SW_main.shell.open();
		}
		SW_main.gp.scratch_folder = tmp.getAbsolutePath();
		SW_main.gp.log_on = false;
		SW_main.gp.auto_load = false;
		SW_main.gp.auto_save = false;
	}

	/** Selects a menu item, button or tool item: its menu is shown first, as when a user opens it. */
	protected static void select(Widget w) {
		if (w instanceof org.eclipse.swt.widgets.MenuItem) {
			Menu m = ((org.eclipse.swt.widgets.MenuItem) w).getParent();
			m.notifyListeners(SWT.Show, new Event());
		}
		w.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	/** Runs pending events and paints. */
	protected static void flush() {
		Display d = SW_main.display;
		while (d.readAndDispatch()) { }
	}

	/**
	 * Runs the action while answering every dialog it opens: SWT dialog shells get the
	 * given answer (null: closed), native message boxes get the Return key.
	 */
	protected static void answering(Runnable action, java.util.function.Consumer<Shell> answer) {
		Display d = SW_main.display;
		java.util.Set<Shell> before = java.util.Set.of(d.getShells());
		boolean[] done = { false };
		Runnable[] tick = new Runnable[1];
		tick[0] = () -> {
			if (done[0]) return;
			for (Shell s : d.getShells()) {
				if (!before.contains(s) && s.isVisible()) {
					if (answer != null) answer.accept(s); else s.close();
					d.timerExec(200, tick[0]);
					return;
				}
			}
			Event key = new Event();
			key.type = SWT.KeyDown; key.character = SWT.CR; key.keyCode = SWT.CR;
			d.post(key);
			key = new Event();
			key.type = SWT.KeyUp; key.character = SWT.CR; key.keyCode = SWT.CR;
			d.post(key);
			d.timerExec(300, tick[0]);
		};
		d.timerExec(300, tick[0]);
		try { action.run(); } finally { done[0] = true; }
		flush();
	}
}
