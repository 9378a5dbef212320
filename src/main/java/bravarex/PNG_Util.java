package bravarex;

import org.eclipse.swt.graphics.*;

/** Copies the current view to an image file. */
public class PNG_Util extends SW_main {

	/** Draws the view off screen at the canvas size and saves it; format is SWT.IMAGE_PNG or SWT.IMAGE_JPEG. */
	public static void doPrintToFile(String path, int format) {
		Image image = new Image(display, gp.dxsize, gp.dysize);
		GC gc = new GC(image);
		try {
			drawView(gc, (global_par) gp.clone(), q);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			loader.save(path, format);
		} catch (Exception ex) {
			Util.show_and_log("Could not write " + path, ex.getMessage());
		} finally {
			gc.dispose();
			image.dispose();
		}
	}
}
