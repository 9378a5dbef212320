/*
 * Shows a shell with one spinner set to the current gp.peak_decimals. open() runs its own event
 * loop until a button disposes the shell. OK writes the spinner value back and repaints the
 * canvas, while Cancel closes without changing anything.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

import bravarex.SW_main;

/** The number of decimal digits of peak labels and peak lists (gp.peak_decimals). */
public class DecimalDigitsDialog extends Dialog {
	protected Object result;
	protected Shell shell;

	public DecimalDigitsDialog(Shell parent, int style) {
		super(parent, style);
		setText("Decimal Digits");
	}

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

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(300, 120);
		shell.setText(getText());

		Label label = new Label(shell, SWT.RIGHT);
		label.setBounds(10, 16, 130, 15);
		label.setText("Peak decimal digits:");
		Spinner spinner = new Spinner(shell, SWT.BORDER);
		spinner.setBounds(146, 10, 130, 30);
		// Arguments are selection, minimum 0, maximum 8, 0 decimal places, step 1 and page step 1,
		// so OK can only store a whole number from 0 to 8.
		spinner.setValues(SW_main.gp.peak_decimals, 0, 8, 0, 1, 1);

		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(120, 50, 75, 25);
		buttonOK.setText("OK");
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(201, 50, 75, 25);
		buttonCancel.setText("Cancel");
		shell.setDefaultButton(buttonOK);

		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SW_main.gp.peak_decimals = spinner.getSelection();
				// The flag is set before redraw(), because redraw() only queues a paint, and the
				// flag is then already true when that paint runs.
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
				shell.dispose();
			}
		});
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}
}
