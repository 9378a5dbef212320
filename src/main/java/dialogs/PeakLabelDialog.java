/*
 * Edits the text label of one existing 2D peak in a small shell placed at the mouse cursor. OK
 * copies the text into the peak, asks for a spectrum redraw, resets gp.cursor_flag, saves the
 * peaks with PeakPick.savePeaks and disposes the shell, which ends the blocking loop in open.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import bravarex.PeakPick;
import bravarex.SW_main;

public class PeakLabelDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Text textLabel;
	/**
	 * Index into SW_main.gp.peaks; createContents reads that peak's label straight away, so it
	 * must name an existing peak.
	 */
	private int peak = 0;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public PeakLabelDialog(Shell parent, int style, int _peak) {
		super(parent, style);
		setText("Label");
		peak = _peak;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		// The cursor position is relative to the main window, so the window's location is added to
		// place the dialog on the screen at the click.
		shell.setBounds(SW_main.cursor_x + SW_main.windowLocation.x, SW_main.cursor_y + SW_main.windowLocation.y, 188, 50);
		
		shell.setText(getText());
		
		textLabel = new Text(shell, SWT.BORDER);
		textLabel.setBounds(10, 10, 110, 21);
		textLabel.setText(SW_main.gp.peaks[peak].label);
		
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(126, 6, 44, 25);
		buttonOK.setText("OK");
		buttonOK.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
		
		shell.setDefaultButton(buttonOK);

		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Copies the text into a new String before storing it in the shared peak.
				SW_main.gp.peaks[peak].label = new String(textLabel.getText());
				SW_main.update_spect = true;
				SW_main.gp.cursor_flag = 0;
				
				// The label change is written out here; closing the window any other way leaves
				// the peak unchanged.
				PeakPick.savePeaks(SW_main.gp, SW_main.q);
				
				shell.dispose();
			}
		});
	}
}
