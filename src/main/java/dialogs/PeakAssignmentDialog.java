/*
 * Shows a dialog for creating or editing one assignment on a 2D peak in the shared peak list
 * SW_main.gp. When index is -1, createContents appends a new PeakInfo at the cursor position at
 * once, so Cancel and the window's close button must take it off again. Otherwise the label and
 * the COSY, TOCSY, NOESY and HMBC boxes are filled from the existing peak. The Add buttons set
 * static MouseHandler flags. OK parses each box with PeakPick.parseAssignments, saves the peaks,
 * clears the flags and MouseHandler.dlg, and disposes the shell, which ends the event loop in
 * open.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import bravarex.FileUtil;
import bravarex.MouseHandler;
import bravarex.PeakInfo;
import bravarex.PeakPick;
import bravarex.SW_main;
import bravarex.Util_2D;

public class PeakAssignmentDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Text textAssignment;
	public Text textCOSY;
	public Text textTOCSY; 
	public Text textNOESY; 
	public Text textHMBC;
	/**
	 * Is -1 for a new peak; otherwise it is the position of the edited peak in SW_main.gp.peaks.
	 */
	private int index; 
	/**
	 * Frequencies of the clicked point, used only for a new peak; dividing them by q.SF and
	 * q_f1.SF gives the ppm shown in the labels.
	 */
	private double f2, f1;
	

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public PeakAssignmentDialog(Shell parent, int style, int _index, double _f2, double _f1) {
		super(parent, style);
		setText("Peak Assignment Dialog");
		index = _index;
		f2 = _f2; 
		f1 = _f1;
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
		// This runs after createContents, so the redraw already sees the peak that was just
		// appended or marked active.
		bravarex.SW_main.update_spect = true;
		bravarex.SW_main.canvas.redraw();
		// Blocks until the shell is disposed by OK, by Cancel, or by the close button, which is
		// routed to Cancel.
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
		shell.setSize(310, 386);
		shell.setText(getText());
		
		Label labelF2Shift = new Label(shell, SWT.NONE);
		labelF2Shift.setBounds(10, 10, 100, 15);
		
		Label labelF1Shift = new Label(shell, SWT.NONE);
		labelF1Shift.setBounds(141, 10, 100, 15);
				
		Button buttonOK = new Button(shell, SWT.NONE);
		buttonOK.setBounds(123, 322, 75, 25);
		buttonOK.setText("OK");
		shell.setDefaultButton(buttonOK);
		
		Button buttonCancel = new Button(shell, SWT.NONE);
		buttonCancel.setBounds(204, 322, 75, 25);
		buttonCancel.setText("Cancel");
		
		Label labelAssignment = new Label(shell, SWT.NONE);
		labelAssignment.setAlignment(SWT.RIGHT);
		labelAssignment.setBounds(10, 37, 75, 15);
		labelAssignment.setText("Assignment:");
		
		textAssignment = new Text(shell, SWT.BORDER);
		textAssignment.setBounds(101, 31, 75, 21);
		
		textCOSY = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		textCOSY.setBounds(101, 61, 127, 60);
		
		textTOCSY = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		textTOCSY.setBounds(101, 127, 127, 60);
		
		textNOESY = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		textNOESY.setBounds(101, 193, 127, 60);
		
		textHMBC = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		textHMBC.setBounds(101, 259, 127, 58);
		
		Label labelCOSY = new Label(shell, SWT.RIGHT);
		labelCOSY.setBounds(30, 64, 55, 15);
		labelCOSY.setText("COSY:");
		
		Label labelTOCSY = new Label(shell, SWT.NONE);
		labelTOCSY.setAlignment(SWT.RIGHT);
		labelTOCSY.setBounds(30, 130, 55, 15);
		labelTOCSY.setText("TOCSY:");
		
		Label labelNOESY = new Label(shell, SWT.NONE);
		labelNOESY.setAlignment(SWT.RIGHT);
		labelNOESY.setBounds(30, 196, 55, 15);
		labelNOESY.setText("NOESY:");
		
		Label labelHMBC = new Label(shell, SWT.NONE);
		labelHMBC.setAlignment(SWT.RIGHT);
		labelHMBC.setBounds(30, 262, 55, 15);
		labelHMBC.setText("HMBC:");
		
		Button buttonAddCOSY = new Button(shell, SWT.NONE);
		buttonAddCOSY.setBounds(234, 64, 65, 25);
		buttonAddCOSY.setText("Add");
		
		Button buttonAddTOCSY = new Button(shell, SWT.NONE);
		buttonAddTOCSY.setText("Add");
		buttonAddTOCSY.setBounds(234, 130, 65, 25);
		
		Button buttonAddNOESY = new Button(shell, SWT.NONE);
		buttonAddNOESY.setText("Add");
		buttonAddNOESY.setBounds(234, 196, 65, 25);
		
		Button buttonAddHMBC = new Button(shell, SWT.NONE);
		buttonAddHMBC.setText("Add");
		buttonAddHMBC.setBounds(234, 262, 65, 25);
		
		if (index != -1) {
			shell.setText("Edit Peak Assignment");
			labelF2Shift.setText(String.format("F2 = %.4f ppm", SW_main.gp.peaks[index].freq / SW_main.q.SF));
			labelF1Shift.setText(String.format("F1 = %.4f ppm", SW_main.gp.peaks[index].freq_f1 / SW_main.q_f1.SF));
			// Marks the edited peak as active so that the redraw requested in open can show it.
			SW_main.gp.active_peak = index;
			textAssignment.setText(SW_main.gp.peaks[index].label);
			labelF2Shift.setText(String.format("F2 = %.4f ppm", SW_main.gp.peaks[index].freq / SW_main.q.SF));
			labelF1Shift.setText(String.format("F1 = %.4f ppm", SW_main.gp.peaks[index].freq_f1 / SW_main.q_f1.SF));
			
			// Writes one line per correlation, ended with \r\n: "3.1234" when its f1 value is 0,
			// and "3.1234, 55.2000" when f1 is 55.2.
			for (int i = 0; i < SW_main.gp.peaks[index].n_cosy; i++) {
				
				if (SW_main.gp.peaks[index].cosy_f1[i] == 0)
					textCOSY.setText(textCOSY.getText() + String.format("%.4f\r\n", SW_main.gp.peaks[index].cosy[i]));
				else
					textCOSY.setText(textCOSY.getText() + String.format("%.4f, %.4f\r\n", SW_main.gp.peaks[index].cosy[i], SW_main.gp.peaks[index].cosy_f1[i]));
				
			}
			
			for (int i = 0; i < SW_main.gp.peaks[index].n_tocsy; i++) {
				
				if (SW_main.gp.peaks[index].tocsy_f1[i] == 0)
					textTOCSY.setText(textTOCSY.getText() + String.format("%.4f\r\n", SW_main.gp.peaks[index].tocsy[i]));
				else
					textTOCSY.setText(textTOCSY.getText() + String.format("%.4f, %.4f\r\n", SW_main.gp.peaks[index].tocsy[i], SW_main.gp.peaks[index].tocsy_f1[i]));
				
			}
			
			for (int i = 0; i < SW_main.gp.peaks[index].n_noesy; i++) {
				
				if (SW_main.gp.peaks[index].noesy_f1[i] == 0)
					textNOESY.setText(textNOESY.getText() + String.format("%.4f\r\n", SW_main.gp.peaks[index].noesy[i]));
				else
					textNOESY.setText(textNOESY.getText() + String.format("%.4f, %.4f\r\n", SW_main.gp.peaks[index].noesy[i], SW_main.gp.peaks[index].noesy_f1[i]));
				
			}
			
			for (int i = 0; i < SW_main.gp.peaks[index].n_hmbc; i++) {
				
				if (SW_main.gp.peaks[index].hmbc_f1[i] == 0)
					textHMBC.setText(textHMBC.getText() + String.format("%.4f\r\n", SW_main.gp.peaks[index].hmbc[i]));
				else
					textHMBC.setText(textHMBC.getText() + String.format("%.4f, %.4f\r\n", SW_main.gp.peaks[index].hmbc[i], SW_main.gp.peaks[index].hmbc_f1[i]));
				
			}

			
		} else {
			
			shell.setText("New Peak Assignment");
			labelF2Shift.setText(String.format("F2 = %.4f ppm", f2 / SW_main.q.SF));
			labelF1Shift.setText(String.format("F1 = %.4f ppm", f1 / SW_main.q_f1.SF));
			
			// Turns cursor_x into an F2 point index; for example, offset 5000, freq1 4000, 100
			// pixels right of left_2D at 2 Hz per pixel gives 3800 Hz, and (5000 - 3800) / 1.0 Hz
			// per point gives i = 1200.
			int i = (int) Math.round((SW_main.q.offset - (SW_main.gp.freq1 - (SW_main.cursor_x - SW_main.gp.left_2D) * SW_main.gp.hzperpix)) / SW_main.q.hzperpt );
			
			// Clamps i to 0..SI-1 so that a click outside the data still gives a valid column.
			if ( i < 0 )
				i = 0; 
			if ( i >= SW_main.q.SI )
				i = SW_main.q.SI - 1;
			
			// Counts the pixel rows from the plot bottom upwards (dysize - bottom_2D - cursor_y),
			// then maps them to an F1 row index in the same way as i.
			int j = (int)Math.round( (SW_main.q_f1.offset - (SW_main.gp.freq1_indirect - (SW_main.gp.dysize - SW_main.gp.bottom_2D - SW_main.cursor_y) * SW_main.gp.hzperpix_f1)) / SW_main.q_f1.hzperpt ); 
			
			if ( j < 0 )
				j = 0; 
			if ( j >= SW_main.q_f1.SI )
				j = SW_main.q_f1.SI - 1;
			
			// Stores the new peak in slot n_peaks with an empty label, passing row j and column i
			// to find_peak, and counts it right away so it is drawn while the dialog is open.
			SW_main.gp.peaks[SW_main.gp.n_peaks] = new PeakInfo(f2, f1, j, i, Util_2D.find_peak(SW_main.gp.rows_real, j, i, 2, SW_main.q, SW_main.q_f1), "");
			SW_main.gp.n_peaks++;

		}
		
		buttonAddCOSY.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Arms the mouse handler so that the next canvas pick is taken as a COSY partner.
				// The flag stays set until OK, Cancel or the window's close button.
				MouseHandler.assignCOSY = true; 
			}
		});
		
		buttonAddTOCSY.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MouseHandler.assignTOCSY = true; 
			}
		});
		
		buttonAddNOESY.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MouseHandler.assignNOESY = true; 
			}
		});
		
		buttonAddHMBC.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MouseHandler.assignHMBC = true; 
			}
		});
		
		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// For a new assignment, the peak to update is the one appended in createContents,
				// which now sits at n_peaks - 1.
				if (index == -1)
				{				
					SW_main.gp.peaks[SW_main.gp.n_peaks - 1].label = textAssignment.getText();
					
					// Each box is parsed against the same peak, with the matching correlation type
					// from SW_main.corr.
					PeakPick.parseAssignments(textCOSY.getText(), SW_main.gp.peaks[SW_main.gp.n_peaks - 1], SW_main.corr.COSY);
					PeakPick.parseAssignments(textTOCSY.getText(), SW_main.gp.peaks[SW_main.gp.n_peaks - 1], SW_main.corr.TOCSY);
					PeakPick.parseAssignments(textNOESY.getText(), SW_main.gp.peaks[SW_main.gp.n_peaks - 1], SW_main.corr.NOESY);
					PeakPick.parseAssignments(textHMBC.getText(), SW_main.gp.peaks[SW_main.gp.n_peaks - 1], SW_main.corr.HMBC);
					
				} else {
					
					SW_main.gp.peaks[index].label = textAssignment.getText();
					
					PeakPick.parseAssignments(textCOSY.getText(), SW_main.gp.peaks[index], SW_main.corr.COSY);
					PeakPick.parseAssignments(textTOCSY.getText(), SW_main.gp.peaks[index], SW_main.corr.TOCSY);
					PeakPick.parseAssignments(textNOESY.getText(), SW_main.gp.peaks[index], SW_main.corr.NOESY);
					PeakPick.parseAssignments(textHMBC.getText(), SW_main.gp.peaks[index], SW_main.corr.HMBC);
					
				}
				
				// Writes the whole peak list, not only this peak, after the edits.
				FileUtil.savePeaks2D(SW_main.gp, SW_main.q);
				
				// Clears every Add flag so that later canvas clicks are no longer taken as partner
				// picks once the dialog is gone.
				MouseHandler.assignCOSY = false;
				MouseHandler.assignTOCSY = false;
				MouseHandler.assignNOESY = false;
				MouseHandler.assignHMBC = false;
				MouseHandler.dlg = null;
				shell.dispose();
				
			}
		});
		
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				MouseHandler.assignCOSY = false;
				MouseHandler.assignTOCSY = false;
				MouseHandler.assignNOESY = false;
				MouseHandler.assignHMBC = false;
				// discard the peak added when this dialog was opened for a new assignment
				if (index == -1) {
					// Decrements the count first, so the index then points at the slot the new
					// peak used, and that slot is then cleared.
					SW_main.gp.n_peaks--;
					SW_main.gp.peaks[SW_main.gp.n_peaks] = null;
				}
				MouseHandler.dlg = null;
				shell.dispose();
				
			}
		});

		// The window's close button does what Cancel does.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// dispose() called from OK or Cancel raises no close event, so this runs only for
				// the window's close button; after OK it cannot remove the peak just saved.
				buttonCancel.notifyListeners(SWT.Selection, null);
			}
		});
	}
}
