package dialogs;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.*;

import bravarex.PreferenceUtil;
import bravarex.SW_main;
import bravarex.Util;

/**
 * Edits the startup options: default (data), scratch and module folders, auto load, auto save and
 * the display font size. OK stores them in gp and in the preferences.
 */
public class StartupOptionsDialog extends Dialog {
	protected Object result;
	protected Shell shell;

	public StartupOptionsDialog(Shell parent, int style) {
		super(parent, style);
		setText("Startup Options");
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

	/** A folder field with a button that opens a folder chooser. */
	private Text folder(String label, String value) {
		new Label(shell, SWT.NONE).setText(label);
		final Text t = new Text(shell, SWT.BORDER);
		t.setLayoutData(new GridData(320, SWT.DEFAULT));
		t.setText(value);
		Button browse = new Button(shell, SWT.NONE);
		browse.setText("...");
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dd = new DirectoryDialog(shell);
				dd.setText(label);
				dd.setFilterPath(t.getText());
				String path = dd.open();
				if (path != null)
					t.setText(path);
			}
		});
		return t;
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setText(getText());
		shell.setLayout(new GridLayout(3, false));

		final Text textDefault = folder("Default folder:", SW_main.gp.default_folder);
		final Text textScratch = folder("Scratch folder:", SW_main.gp.scratch_folder);
		final Text textModule = folder("Module folder:", SW_main.gp.module_folder);
		final Button checkLoad = new Button(shell, SWT.CHECK);
		checkLoad.setText("Auto load processed data");
		checkLoad.setSelection(SW_main.gp.auto_load);
		checkLoad.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		final Button checkSave = new Button(shell, SWT.CHECK);
		checkSave.setText("Auto save processed data");
		checkSave.setSelection(SW_main.gp.auto_save);
		checkSave.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		new Label(shell, SWT.NONE).setText("Display font size:");
		final Spinner spinnerFont = new Spinner(shell, SWT.BORDER);
		// -1 (no size stored) shows the system font's size
		int size = SW_main.gp.displayFontSize > 0 ? SW_main.gp.displayFontSize : shell.getDisplay().getSystemFont().getFontData()[0].getHeight();
		spinnerFont.setValues(size, 6, 30, 0, 1, 2);
		spinnerFont.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		Button buttonOK = new Button(buttons, SWT.NONE);
		buttonOK.setText("OK");
		Button buttonCancel = new Button(buttons, SWT.NONE);
		buttonCancel.setText("Cancel");
		shell.setDefaultButton(buttonOK);

		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (Text t : new Text[] { textDefault, textScratch, textModule }) {
					if (!new File(t.getText()).isDirectory()) {
						Util.show_and_log("Folder not found: " + t.getText());
						return;
					}
				}
				SW_main.gp.default_folder = textDefault.getText();
				SW_main.gp.scratch_folder = textScratch.getText();
				SW_main.gp.module_folder = textModule.getText();
				SW_main.gp.auto_load = checkLoad.getSelection();
				SW_main.gp.auto_save = checkSave.getSelection();
				SW_main.gp.displayFontSize = spinnerFont.getSelection();
				PreferenceUtil.setPrefs();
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
