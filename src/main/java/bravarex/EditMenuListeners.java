/*
 * Registers the SWT listeners for the Edit menu, using widgets and state inherited as static
 * fields from SW_main, so it has to run after those menu items exist. Opening the menu turns the
 * three image-export items on or off according to whether anything is loaded. The parameter,
 * colour and title items each open a modal dialog; the colour and title ones request a redraw once
 * open returns. The export items write the current plot through PNG_Util.doPrintToFile and then
 * hand the file to the desktop's default viewer.
 */
package bravarex;

import dialogs.DisplayColourDialog;
import dialogs.ParEditor;
import dialogs.PlotParEditor;
import dialogs.PlotTitleEditor;

import java.awt.Desktop;
import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

public class EditMenuListeners extends SW_main {
    // add listeners for Edit menu
    public static void addEditMenuListeners() {
        editMenu.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent e) {
                // && binds tighter than ||, so export is enabled for 1D with a data array or for
                // 2D with rows loaded; every other case, FID mode included, disables it.
                if ((gp.display_mode == modes.MODE_1D) && (gp.data_array != null) || (gp.display_mode == modes.MODE_2D) && (gp.rows_real != null)) {
                    editCopyToFilePNG.setEnabled(true);
                    editCopyToFilePNG_As.setEnabled(true);
                    editCopyToFileJPG.setEnabled(true);
                } else {
                    editCopyToFilePNG.setEnabled(false);
                    editCopyToFilePNG_As.setEnabled(false);
                    editCopyToFileJPG.setEnabled(false);
                }
            }
        });

        // edit buttons for Processing parameters
        editProcParsItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ParEditor dlg = new ParEditor(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
                dlg.open();
            }
        });

        // edit buttons for Plot parameters
        editPlotParsItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PlotParEditor dlg = new PlotParEditor(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
                dlg.open();
            }
        });

        // edit buttons for Display colours
        editDisplayColoursItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                DisplayColourDialog dlg = new DisplayColourDialog(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
                dlg.open();
                update_spect = true ;
                canvas.redraw();
            }
        });

        // edit buttons for Plot title
        editPlotTitleItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PlotTitleEditor dlg = new PlotTitleEditor(shell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
                dlg.open();

                update_spect = true ;
                canvas.redraw();
            }
        });

        // invoke default program to process PNG files (to display a copy of current plot)
        editCopyToFilePNG.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Returns only for 1D without a data array or for 2D without rows; any other mode
                // goes on to write the file.
                if ((gp.display_mode == modes.MODE_1D) && (gp.data_array == null) || (gp.display_mode == modes.MODE_2D) && (gp.rows_real == null)) {
                    return;
                }
                // The fixed name is appended straight to data_folder, with no path separator
                // added.
                PNG_Util.doPrintToFile( q.data_folder + "spect.png", SWT.IMAGE_PNG);

                // open the written file in the default viewer
                if (Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().open(new File(q.data_folder + "spect.png"));
                    } catch (Exception ex) {
                        Util.show_and_log("no application for this file type?? "
                                + q.data_folder + "spect.png", ex.getMessage());
                    }
                } else {
                    Util.show_and_log("Current desktop not supported");
                }
            }
        });

        // PNG file copy option
        editCopyToFilePNG_As.addSelectionListener(new SelectionAdapter() {
            // Like the PNG copy, but the user picks the target file name and location.
            public void widgetSelected(SelectionEvent e) {
                if ((gp.display_mode == modes.MODE_1D) && (gp.data_array == null) || (gp.display_mode == modes.MODE_2D) && (gp.rows_real == null)) {
                    return;
                }
                FileDialog fd = new FileDialog(shell, SWT.SAVE );
                fd.setText("Save spectrum graphics as a PNG file");
                // The dialog opens in the data folder for Bruker or VNMR data, else in
                // gp.default_folder when that is set; otherwise the folder is left to SWT.
                if (((q.data_type == data_types.BRUKER)
                        || (q.data_type == data_types.VNMR)) && (q.data_folder != null)) {
                    fd.setFilterPath(q.data_folder);
                } else if (gp.default_folder != null) {
                    fd.setFilterPath(gp.default_folder);
                }
                String filterExt[] = { "*.png"};
                fd.setFilterExtensions(filterExt);
                String result = fd.open();
                // dialog was cancelled
                if (result == null) {
                    return;
                }
                PNG_Util.doPrintToFile( result, SWT.IMAGE_PNG);

                // open the written file in the default viewer
                if (Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().open(new File(result));
                    } catch (Exception ex) {
                        Util.show_and_log("no application for this file type?? "
                                + q.data_folder + "spect.png", ex.getMessage());
                    }
                } else {
                    Util.show_and_log("Current desktop not supported");
                }
            }
        });

        // JPG only copy option
        editCopyToFileJPG.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if ((gp.display_mode == modes.MODE_1D) && (gp.data_array == null) || (gp.display_mode == modes.MODE_2D) && (gp.rows_real == null)) {
                    return;
                }
                // Same flow as the PNG copy, but it writes JPEG to the fixed name spect.jpg in the
                // data folder.
                PNG_Util.doPrintToFile(q.data_folder + "spect.jpg", SWT.IMAGE_JPEG);

                // open the written file in the default viewer
                if (Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().open(new File(q.data_folder + "spect.jpg"));
                    } catch (Exception ex) {
                        Util.show_and_log("no application for this file type?? "
                                + q.data_folder + "spect.jpg", ex.getMessage());
                    }
                } else {
                    Util.show_and_log("Current desktop not supported");
                }
            }
        });
    }
}
