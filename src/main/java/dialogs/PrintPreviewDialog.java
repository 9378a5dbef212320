/*
 * Builds a modal preview window that draws the page once into an off-screen image scaled to fit,
 * shows it in a bordered label, and frees the image when the window is disposed. open() blocks in
 * its own event loop until either button disposes the shell. Print disposes the window before
 * PrintHandler.doPrint() runs, so printing starts with the preview already gone.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import bravarex.PrintHandler;

/**
 * Shows the printed page, drawn off screen by PrintHandler.drawPage() at a scale that fits about
 * 900 x 640 pixels. Print closes the preview and prints; Close just closes it.
 */
public class PrintPreviewDialog extends Dialog {
	protected Object result;
	protected Shell shell;

	public PrintPreviewDialog(Shell parent, int style) {
		super(parent, style);
		setText("Print Preview");
	}

	public Object open() {
		createContents();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(938, 735);
		shell.setText(getText());

		double pw = PrintHandler.pageWidth(), ph = PrintHandler.pageHeight();
		// The smaller of the two ratios keeps the whole page inside 900 x 640. For example, pw 210
		// and ph 297 give min(4.29, 2.15) = 2.15, which makes an image of 452 x 640.
		double pxmm = Math.min(900 / pw, 640 / ph);
		final Image page = new Image(shell.getDisplay(), (int) (pw * pxmm), (int) (ph * pxmm));
		GC gc = new GC(page);
		gc.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(page.getBounds());
		PrintHandler.drawPage(gc, 0, 0, pxmm, pw);
		gc.dispose();
		// The image outlives this method, so it is disposed with the shell, whichever button
		// closes it.
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				page.dispose();
			}
		});

		Label pageLabel = new Label(shell, SWT.BORDER);
		pageLabel.setImage(page);
		// The label is two pixels larger than the biggest image, which leaves room for the border.
		pageLabel.setBounds(10, 10, 902, 642);

		Button buttonPrint = new Button(shell, SWT.NONE);
		buttonPrint.setBounds(756, 662, 75, 25);
		buttonPrint.setText("Print");
		Button buttonClose = new Button(shell, SWT.NONE);
		buttonClose.setBounds(837, 662, 75, 25);
		buttonClose.setText("Close");
		shell.setDefaultButton(buttonClose);

		buttonPrint.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
				PrintHandler.doPrint();
			}
		});
		buttonClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}
}
