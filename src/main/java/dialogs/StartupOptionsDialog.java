/*
 * Builds a modal dialog that shows the three folders, the two auto flags and the font size from
 * SW_main.gp. It writes them back only when OK finds that every folder is an existing directory.
 * OK then saves the preferences and repaints the main view; Cancel discards the edits. open() runs
 * its own event loop until one of the buttons disposes the shell.
 */
package dialogs;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Adds a right-aligned caption and a text field on row y. The caption sits 3 pixels lower so
	 * it lines up with the field's text, and the callers space rows 34 pixels apart.
	 */
	private Text folder(String label, String value, int y) {
		Label l = new Label(shell, SWT.RIGHT);
		l.setBounds(10, y + 3, 120, 17);
		l.setText(label);
		Text t = new Text(shell, SWT.BORDER);
		t.setBounds(136, y, 320, 21);
		t.setText(value);
		return t;
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(482, 285);
		shell.setText(getText());

		final Text textDefault = folder("Default folder:", SW_main.gp.default_folder, 10);
		final Text textScratch = folder("Scratch folder:", SW_main.gp.scratch_folder, 44);
		final Text textModule = folder("Module folder:", SW_main.gp.module_folder, 78);
		final Button checkLoad = new Button(shell, SWT.CHECK);
		checkLoad.setBounds(136, 112, 250, 20);
		checkLoad.setText("Auto load processed data");
		checkLoad.setSelection(SW_main.gp.auto_load);
		final Button checkSave = new Button(shell, SWT.CHECK);
		checkSave.setBounds(136, 138, 250, 20);
		checkSave.setText("Auto save processed data");
		checkSave.setSelection(SW_main.gp.auto_save);
		Label lblFont = new Label(shell, SWT.RIGHT);
		lblFont.setBounds(10, 172, 120, 17);
		lblFont.setText("Display font size:");
		final Spinner spinnerFont = new Spinner(shell, SWT.BORDER);
		spinnerFont.setBounds(136, 166, 130, 30);
		// -1 (no size stored) shows the system font's size
		int size = SW_main.gp.displayFontSize > 0 ? SW_main.gp.displayFontSize : shell.getDisplay().getSystemFont().getFontData()[0].getHeight();
		// The spinner's range is 6 to 30, with no decimal digits, a step of 1 and a page step of
		// 2.
		spinnerFont.setValues(size, 6, 30, 0, 1, 2);

		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(300, 210, 75, 25);
		buttonOK.setText("OK");
		// Button colours are set on every platform except MACOS.
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonOK.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_GREEN));
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(381, 210, 75, 25);
		buttonCancel.setText("Cancel");
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonCancel.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		// Enter in a field presses OK.
		shell.setDefaultButton(buttonOK);

		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// All three folders are checked before anything is stored. The first missing one
				// is reported, and the dialog stays open with gp unchanged.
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
				// Preferences are written only after every gp field is updated, so they save the
				// new values.
				PreferenceUtil.setPrefs();
				// Flags the main view for a full update and repaints it so the stored settings
				// take effect.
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
