package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import bravarex.SW_main;

/**
 * Modal picker over the recent-file table in SW_main.file_obj; open() returns the table index of
 * the chosen row as an Integer, or null when cancelled.
 */
public class RecentFilesDialog extends Dialog {
	protected Object result;
	protected Shell shlRecentFilesList;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public RecentFilesDialog(Shell parent, int style) {
		super(parent, style);
		setText("Recent Data Sets");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shlRecentFilesList.open();
		shlRecentFilesList.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller and pumps events until a handler disposes the shell; result is read
		// only after that.
		while (!shlRecentFilesList.isDisposed()) {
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
		shlRecentFilesList = new Shell(getParent(), getStyle());
		shlRecentFilesList.setSize(828, 277);
		shlRecentFilesList.setText("Recent Files List");

		final Button buttonOK = new Button(shlRecentFilesList, SWT.NONE);
		buttonOK.setBounds(656, 192, 75, 25);
		buttonOK.setText("OK");
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonOK.setBackground(shlRecentFilesList.getDisplay().getSystemColor(SWT.COLOR_GREEN));

		Button buttonCancel = new Button(shlRecentFilesList, SWT.NONE);
		buttonCancel.setBounds(737, 192, 75, 25);
		buttonCancel.setText("Cancel");
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonCancel.setBackground(shlRecentFilesList.getDisplay().getSystemColor(SWT.COLOR_RED));

		final List list = new List(shlRecentFilesList, SWT.BORDER);
		// One row for each non-null path; slot holds each row's index in the table. Example:
		// paths {a, null, b, c} give 3 rows, from slots 0, 2 and 3.
		final int[] slot = new int[SW_main.file_obj.file_path.length];
		int nItems = 0;
		for (int i = 0; i < SW_main.file_obj.file_path.length; ++i) {
			if (SW_main.file_obj.file_path[i] != null) slot[nItems++] = i;
		}
		// Any exception stops the loop and is only printed; the rows added so far stay in the
		// list.
		try {for (int i = 0; i < nItems; ++i) {
			list.add(SW_main.file_obj.file_path[slot[i]] + "       " + SW_main.file_obj.seq_name[slot[i]] + "       " + SW_main.file_obj.short_text[slot[i]]);
		}}
		catch (Exception ex) {ex.printStackTrace();}
		list.setBounds(10, 10, 802, 176);
		
		list.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				// List.getSelectionIndex() is -1 when no row is selected, so callers can receive
				// -1 as well as a table index.
				result = list.getSelectionIndex() < 0 ? -1 : slot[list.getSelectionIndex()];
				shlRecentFilesList.dispose();
			}
			public void mouseDown(MouseEvent e) {}
			public void mouseUp(MouseEvent e) {}
		});

		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = list.getSelectionIndex() < 0 ? -1 : slot[list.getSelectionIndex()];
				shlRecentFilesList.dispose();
			}
		});

		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Leaves result null, which is how a cancel is told apart from a choice.
				shlRecentFilesList.dispose();
			}
		});
	}
}
