/*
 * Edits the experiment number range held in the static exno and last_exno fields of
 * ViewMenuListeners. The two text fields open with the current values, and only the OK handler
 * parses and stores them.
 */
package dialogs;

import static bravarex.ViewMenuListeners.exno;
import static bravarex.ViewMenuListeners.last_exno;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import bravarex.Util;

public class ExnoRangeDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Text textFirst;
	private Text textLast;

	/**
	 * Create the dialog.
	 */
	public ExnoRangeDialog(Shell parent, int style) {
		super(parent, style);
		setText("Experiment Number Range");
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
		while(!shell.isDisposed()) {
			if(!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// The shell takes its style from the constructor and its title from the text set there.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(264, 109);
		shell.setText(getText());

		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(160, 45, 75, 25);
		buttonOK.setText("OK");
		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Both values are parsed before either is stored. Empty or non-integer text gives a
				// message, leaves the range unchanged and keeps the dialog open.
				int first, last;
				try {
					// Integer.parseInt allows no surrounding spaces, so text such as " 5" fails
					// and shows the message; a leading minus sign is accepted.
					first = Integer.parseInt(textFirst.getText());
					last = Integer.parseInt(textLast.getText());
				} catch (NumberFormatException ex) {
					Util.show_and_log("Experiment number range: not a number", ex.getMessage());
					return;
				}
				// Both values are stored as typed, with no check that first is at most last.
				exno = first;
				last_exno = last;
				shell.dispose();
			}
		});
		
		Label lblFirst = new Label(shell, SWT.NONE);
		lblFirst.setAlignment(SWT.RIGHT);
		lblFirst.setBounds(10, 22, 42, 15);
		lblFirst.setText("First:");

		Label lblLast = new Label(shell, SWT.NONE);
		lblLast.setAlignment(SWT.RIGHT);
		lblLast.setBounds(132, 22, 42, 15);
		lblLast.setText("Last:");
		textFirst = new Text(shell, SWT.BORDER);
		// The field is prefilled, so pressing OK without editing stores the same range again.
		textFirst.setText(String.format("%d", exno));
		textFirst.setBounds(71, 16, 55, 21);
		textLast = new Text(shell, SWT.BORDER);
		textLast.setText(String.format("%d", last_exno));

		textLast.setBounds(180, 16, 55, 21);
		// Enter in either field runs the OK handler.
		shell.setDefaultButton(buttonOK);
	}
}
