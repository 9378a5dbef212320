package bravarex;

import org.eclipse.swt.events.MouseEvent;

import dialogs.PeakAssignmentDialog;

/** Mouse actions on the main canvas: cursors, zoom region and the clicks of each mode. */
public class MouseHandler extends SW_main {
	public static boolean assignCOSY;
	public static boolean assignTOCSY;
	public static boolean assignNOESY;
	public static boolean assignHMBC;
	public static PeakAssignmentDialog dlg;

	public static void mouseDown(MouseEvent e) {
		if (gp.display_mode == modes.MODE_2D) { mouseDown2D(e); return; }
	}

	public static void mouseUp(MouseEvent e) {
	}

	public static void mouseDoubleClick(MouseEvent e) {
	}

	public static void mouseMove(MouseEvent e) {
		cursor_x = e.x;
		cursor_y = e.y;
		if (gp.display_mode == modes.MODE_2D) { mouseMove2D(e); return; }
	}

	public static void mouseScrolled(MouseEvent e) {
	}

	/** The slider gives the centre of the displayed window as a percentage. */
	public static void sliderMoved(int position) {
	}

	// ---- 2D part ----

	static void mouseDown2D(MouseEvent e) {
	}

	static void mouseMove2D(MouseEvent e) {
	}
}
