/*
 * Shows the current plot title in one text field. OK copies the field's text back exactly as
 * typed, including an empty string or surrounding spaces, and Cancel leaves the title unchanged.
 * open() runs its own event loop until either button disposes the shell.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.*;

import bravarex.SW_main;

/** Edits the plot title, gp.plot_title, shown on the view and the printed page. */
public class PlotTitleEditor extends Dialog {
	protected Object result;
	protected Shell shell;

	public PlotTitleEditor(Shell parent, int style) {
		super(parent, style);
		setText("Plot Title");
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
		shell.setSize(436, 130);
		shell.setText(getText());

		final Text textTitle = new Text(shell, SWT.BORDER);
		textTitle.setBounds(10, 10, 400, 30);
		// gp.plot_title must not be null here, because SWT's Text.setText throws
		// IllegalArgumentException for a null argument.
		textTitle.setText(SW_main.gp.plot_title);

		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(254, 50, 75, 30);
		buttonOK.setText("OK");
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonOK.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_GREEN));
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(335, 50, 75, 30);
		buttonCancel.setText("Cancel");
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonCancel.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		// With OK as the default button, pressing Enter in the title field stores the title.
		shell.setDefaultButton(buttonOK);

		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SW_main.gp.plot_title = textTitle.getText();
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
