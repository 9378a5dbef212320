package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.printing.*;

/**
 * Printing. The page holds the plot title and the current 1D or 2D view at gp.plot_xsize x
 * gp.plot_ysize mm on white with print colours, and each active inset box drawn over it with its
 * region enlarged. PrintPreviewDialog draws the same page through drawPage().
 */
public class PrintHandler extends SW_main {
	static final Color white = new Color(255, 255, 255), black = new Color(0, 0, 0);

	public static void doPrint() {
		// The toolbar item calls this without the menu's data checks.
		if (gp.display_mode == modes.MODE_1D && gp.data_array == null || gp.display_mode == modes.MODE_2D && gp.rows_real == null)
			return;
		PrintDialog dlg = new PrintDialog(shell, SWT.NONE);
		PrinterData landscape = new PrinterData();
		landscape.orientation = PrinterData.LANDSCAPE;
		dlg.setPrinterData(landscape);
		PrinterData data = dlg.open();
		if (data != null)
			print(data);
	}

	/** Prints the page on the printer the print dialog chose. */
	static void print(PrinterData data) {
		Printer printer = null;
		try {
			printer = new Printer(data);
			if (!printer.startJob(version + gp.plot_title)) {
				Util.show_and_log("Printing could not start");
				return;
			}
			printer.startPage();
			GC gc = new GC(printer);
			double pxmm = printer.getDPI().x / 25.4;
			// GC origin is the printable area; trim.x/y (negative) is the corner of the sheet.
			Rectangle trim = printer.computeTrim(0, 0, 0, 0);
			drawPage(gc, trim.x, trim.y, pxmm, printer.getBounds().width / pxmm);
			gc.dispose();
			printer.endPage();
			printer.endJob();
		} catch (Exception ex) {
			Util.show_and_log("Printing failed", ex.getMessage());
		} finally {
			if (printer != null)
				printer.dispose();
		}
	}

	/** The display font size in points; -1 (none stored) means the system font. */
	static int fontSize() {
		return gp.displayFontSize > 0 ? gp.displayFontSize : display.getSystemFont().getFontData()[0].getHeight();
	}

	/** Page width in mm, landscape: A4 or US Letter. */
	public static double pageWidth() { return gp.a4_paper ? 297.0 : 279.4; }
	public static double pageHeight() { return gp.a4_paper ? 210.0 : 215.9; }

	/**
	 * Draws the page whose top-left corner is (x0, y0) in gc, at pxmm device pixels per mm: the
	 * plot is centred across the page width and starts 20 mm from the top, the title above it.
	 */
	public static void drawPage(GC gc, int x0, int y0, double pxmm, double pageWidth) {
		int x = x0 + (int) (Math.max(0, pageWidth - gp.plot_xsize) / 2 * pxmm), y = y0 + (int) (20 * pxmm);
		int w = (int) (gp.plot_xsize * pxmm), h = (int) (gp.plot_ysize * pxmm);
		if (gp.show_title && !gp.plot_title.isEmpty()) {
			// font points for the same size on paper as on the screen
			double fscale = pxmm * 25.4 / gc.getDevice().getDPI().y;
			Font font = new Font(gc.getDevice(), "Sans", Math.max(1, (int) Math.round((fontSize() + 3) * fscale)), SWT.BOLD);
			gc.setFont(font);
			gc.setForeground(black);
			gc.drawText(gp.plot_title, x, y - gc.textExtent(gp.plot_title).y - (int) (2 * pxmm), true);
			gc.setFont(null);
			font.dispose();
		}
		// The plots are drawn off screen at up to 12 pixels per mm (about 300 dpi) and copied onto
		// the page: a printer GC loses its scale when a transform is set.
		double ipxmm = Math.min(pxmm, 12);
		drawPlot(gc, printPar(ipxmm), x, y, w, h, ipxmm / pxmm, 1.0);
		for (int i = 0; i < gp.n_boxes; i++) {
			PrintInsetBox b = gp.printInsetBox[i];
			if (!b.active)
				continue;
			global_par g = printPar(ipxmm);
			g.freq1 = b.freq1;
			g.freq2 = b.freq2;
			g.show_yaxis = false;
			int bx = x + (int) (b.x * w), by = y + (int) (b.y * h), bw = (int) (b.width * w), bh = (int) (b.height * h);
			drawPlot(gc, g, bx, by, bw, bh, ipxmm / pxmm, b.yscale / gp.expt_scale);
			gc.setForeground(black);
			gc.drawRectangle(bx, by, bw - 1, bh - 1);
		}
	}

	/**
	 * A copy of gp for a plot drawn at pxmm pixels per mm: white background, black spectrum and
	 * axis, stacked traces in their print colours, no title or cursors, fonts and 2D margins sized
	 * as on paper.
	 */
	static global_par printPar(double pxmm) {
		global_par g;
		try {
			g = (global_par) gp.clone();
			g.stack_trace = new Trace[gp.n_traces];
			for (int i = 0; i < gp.n_traces; i++) {
				g.stack_trace[i] = (Trace) gp.stack_trace[i].clone();
				g.stack_trace[i].colour = gp.stack_trace[i].print_colour;
			}
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
		double dens = pxmm * 25.4 / display.getDPI().y;
		g.back_colour = white;
		g.spect_colour = black;
		g.axis_colour = black;
		g.show_title = false;
		g.cursor_flag = 0;
		g.displayFontSize = Math.max(1, (int) Math.round(fontSize() * dens));
		g.left_2D = (int) (gp.left_2D * dens);
		g.right_2D = (int) (gp.right_2D * dens);
		g.top_2D = (int) (gp.top_2D * dens);
		g.bottom_2D = (int) (gp.bottom_2D * dens);
		return g;
	}

	/**
	 * Draws the view of g into the w x h rectangle at (x, y), through an image of scale times
	 * that size. Vertical scales and pixel offsets follow the size so the plot looks as on
	 * screen, the vertical scales times yfactor.
	 */
	static void drawPlot(GC gc, global_par g, int x, int y, int w, int h, double scale, double yfactor) {
		int iw = (int) (w * scale), ih = (int) (h * scale);
		double sx = (double) iw / gp.dxsize, sy = (double) ih / gp.dysize;
		g.expt_scale = gp.expt_scale * sy * yfactor;
		g.calc_scale = gp.calc_scale * sy * yfactor;
		g.fid_scale = gp.fid_scale * sy * yfactor;
		for (int i = 0; i < gp.n_traces; i++)
			g.stack_trace[i].yscale *= sy * yfactor;
		g.expt_y_offset = (int) (gp.expt_y_offset * sy);
		g.stack_y_offset = (int) (gp.stack_y_offset * sy);
		g.stack_x_offset = (int) (gp.stack_x_offset * sx);
		g.stack_x_size = (int) (gp.stack_x_size * sx);
		g.dxsize = iw;
		g.dysize = ih;
		g.xsize_2D = iw - g.left_2D - g.right_2D;
		g.ysize_2D = ih - g.top_2D - g.bottom_2D;
		g.new_2D_view = true;
		Util.hscale(g);
		Image image = new Image(display, iw, ih);
		GC ig = new GC(image);
		ig.setBackground(white);
		ig.fillRectangle(0, 0, iw, ih);
		drawView(ig, g, q);
		ig.dispose();
		gc.drawImage(image, 0, 0, iw, ih, x, y, w, h);
		image.dispose();
	}
}
