/*
 * Stand-in for WindowBuilder's SWTResourceManager (org.eclipse.wb.swt), a helper class that
 * WindowBuilder copies into projects and that no package registry serves. It holds only the three
 * members the dialogs call and caches every colour and font it creates.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
	private static final Map<String, Font> fonts = new HashMap<>();

	/** A system colour such as SWT.COLOR_RED. */
	public static Color getColor(int systemColorID) {
		return Display.getDefault().getSystemColor(systemColorID);
	}

	/** The bold version of a font. */
	public static Font getBoldFont(Font base) {
		FontData data = base.getFontData()[0];
		return getFont(data.getName(), data.getHeight(), data.getStyle() | SWT.BOLD);
	}

	public static Font getFont(String name, int height, int style) {
		return fonts.computeIfAbsent(name + '|' + height + '|' + style,
				k -> new Font(Display.getDefault(), name, height, style));
	}
}
