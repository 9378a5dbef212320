package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
		shell.pack();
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
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, true));

		final Text textTitle = new Text(shell, SWT.BORDER);
		textTitle.setLayoutData(new GridData(400, SWT.DEFAULT));
		((GridData) textTitle.getLayoutData()).horizontalSpan = 2;
		textTitle.setText(SW_main.gp.plot_title);

		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setText("OK");
		buttonOK.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setText("Cancel");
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
