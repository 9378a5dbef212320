/*
 * Edits the stacked-trace display settings held in SW_main.gp while the main canvas stays live.
 * createContents raises gp.stack_dlg_on, loads the text fields, check boxes and label combo from
 * gp, and wires the handlers; open then runs an event loop until the shell is disposed. The two
 * check boxes, the scale buttons, Reset All and the colour buttons write gp as soon as they are
 * used, whereas offsets, X size and labeling are stored only by Apply. Most handlers that change
 * gp set SW_main.update_spect and redraw SW_main.canvas; the colour buttons and Auto X size do
 * not.
 */
package dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import bravarex.SW_main;
import bravarex.Util;

public class StackTraceDialog extends Dialog {
	/**
	 * Never assigned in this class, so open returns null.
	 */
	protected Object result;
	protected Shell shell;
	private Text textYoffset;
	private Text textXoffset;
	private Text textXsize;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public StackTraceDialog(Shell parent, int style) {
		super(parent, style);
		setText("Stack Trace Dialog");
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
		// Set before the shell exists; only the Close handler resets it, together with
		// cursor_flag.
		SW_main.gp.stack_dlg_on = true;
		// Uses BORDER and TITLE instead of the constructor's style, with no SWT.CLOSE flag, which
		// leaves the Close button to end the dialog and reset the flags.
		shell = new Shell(getParent(), SWT.BORDER | SWT.TITLE);
		shell.setSize(292, 417);
		shell.setText(getText());

		Button buttonClose = new Button(shell, SWT.NONE);
		buttonClose.setBounds(199, 353, 75, 25);
		buttonClose.setText("Close");

		Label lblStackedTraceY = new Label(shell, SWT.NONE);
		lblStackedTraceY.setAlignment(SWT.RIGHT);
		lblStackedTraceY.setBounds(12, 32, 168, 15);
		lblStackedTraceY.setText("Stacked Trace Y Offset (pixels):");

		Label lblStackedTraceX = new Label(shell, SWT.NONE);
		lblStackedTraceX.setAlignment(SWT.RIGHT);
		lblStackedTraceX.setBounds(12, 56, 168, 15);
		lblStackedTraceX.setText("Stacked Trace X Offset (pixels):");

		Label lblStackedTraceXsize = new Label(shell, SWT.NONE);
		lblStackedTraceXsize.setAlignment(SWT.RIGHT);
		lblStackedTraceXsize.setBounds(33, 84, 147, 15);
		lblStackedTraceXsize.setText("Stacked Trace X size (pixels):");

		textYoffset = new Text(shell, SWT.BORDER);
		textYoffset.setBounds(198, 26, 76, 21);
		// Offsets and size are shown as integers and read back with Integer.parseInt on Apply.
		textYoffset.setText(String.format("%d", SW_main.gp.stack_y_offset));

		textXoffset = new Text(shell, SWT.BORDER);
		textXoffset.setBounds(198, 53, 76, 21);
		textXoffset.setText(String.format("%d", SW_main.gp.stack_x_offset));

		textXsize = new Text(shell, SWT.BORDER);
		textXsize.setBounds(198, 81, 76, 21);
		textXsize.setText(String.format("%d", SW_main.gp.stack_x_size));
		// X size can be typed only when automatic sizing is off; the Auto X size handler keeps
		// this enabled state in step with the check box.
		textXsize.setEnabled(!SW_main.gp.stack_x_size_auto);

		final Button checkAutoXsize = new Button(shell, SWT.CHECK);
		checkAutoXsize.setBounds(10, 115, 93, 16);
		checkAutoXsize.setText("Auto X size");
		checkAutoXsize.setSelection(SW_main.gp.stack_x_size_auto);

		final Button checkWhitewash = new Button(shell, SWT.CHECK);
		checkWhitewash.setBounds(10, 143, 93, 16);
		checkWhitewash.setText("Whitewash");
		// Both check boxes start from the current gp flags, so the dialog opens showing the live
		// state.
		checkWhitewash.setSelection(SW_main.gp.stack_whitewash);

		final Spinner spinnerActiveTrace = new Spinner(shell, SWT.BORDER);
		spinnerActiveTrace.setToolTipText("which of the stacked traces to scale");
		spinnerActiveTrace.setMinimum(1);
		// The spinner runs from 1 to 10 and is used below as selection - 1. With All unchecked, a
		// selection above n_traces changes nothing.
		spinnerActiveTrace.setMaximum(10);
		spinnerActiveTrace.setBounds(109, 192, 47, 22);

		Label lblActiveTrace = new Label(shell, SWT.RIGHT);
		lblActiveTrace.setBounds(10, 195, 84, 15);
		lblActiveTrace.setText("Active Trace:");

		// When checked, the scale and colour buttons loop over all n_traces entries and the
		// spinner is disabled.
		final Button checkAll = new Button(shell, SWT.CHECK);
		checkAll.setToolTipText("if checked,\r\nscale all stacked traces");
		checkAll.setBounds(197, 195, 47, 15);
		checkAll.setText("All");

		Button buttonScaleDown = new Button(shell, SWT.NONE);
		buttonScaleDown.setBounds(109, 220, 34, 25);
		buttonScaleDown.setText("-");

		Button buttonScaleUp = new Button(shell, SWT.NONE);
		buttonScaleUp.setBounds(158, 220, 34, 25);
		buttonScaleUp.setText("+");

		Label lblVerticalScaling = new Label(shell, SWT.NONE);
		lblVerticalScaling.setAlignment(SWT.RIGHT);
		lblVerticalScaling.setBounds(1, 225, 93, 15);
		lblVerticalScaling.setText("Vertical Scaling:");

		Button buttonResetAll = new Button(shell, SWT.NONE);
		buttonResetAll.setToolTipText("scale all stacked traces to main trace");
		buttonResetAll.setBounds(109, 251, 83, 25);
		buttonResetAll.setText("Reset All");

		Button buttonDisplayColour = new Button(shell, SWT.NONE);
		buttonDisplayColour.setBounds(109, 282, 75, 25);
		buttonDisplayColour.setText("Display");

		Button buttonPrintColour = new Button(shell, SWT.NONE);
		buttonPrintColour.setBounds(197, 282, 75, 25);
		buttonPrintColour.setText("Print");

		Label lblColour = new Label(shell, SWT.NONE);
		lblColour.setAlignment(SWT.RIGHT);
		lblColour.setBounds(39, 292, 55, 15);
		lblColour.setText("Colour:");

		final Combo comboLabel = new Combo(shell, SWT.READ_ONLY);
		comboLabel.setItems(new String[] {"None", "Numeric", "Title", "File Path"});
		comboLabel.setBounds(109, 313, 163, 23);
		// Starts at gp.stack_label_type, so Apply keeps it unless another entry is picked. The
		// indices are 0 to 3 in the order listed.
		comboLabel.select(SW_main.gp.stack_label_type);

		Label lblLabeling = new Label(shell, SWT.NONE);
		lblLabeling.setAlignment(SWT.RIGHT);
		lblLabeling.setBounds(39, 321, 55, 15);
		lblLabeling.setText("Labeling:");

		Button buttonApply = new Button(shell, SWT.NONE);
		buttonApply.setBounds(109, 353, 75, 25);
		buttonApply.setText("Apply");
		
		// Writes stack_x_size_auto at once, without setting update_spect or redrawing.
		checkAutoXsize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!checkAutoXsize.getSelection()) {
					SW_main.gp.stack_x_size_auto = false;
					textXsize.setEnabled(true);
				} else {
					SW_main.gp.stack_x_size_auto = true;
					textXsize.setEnabled(false);
				}
			}
		});
		
		checkWhitewash.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!checkWhitewash.getSelection()) SW_main.gp.stack_whitewash = false;
				else SW_main.gp.stack_whitewash = true;
				// Whitewash takes effect immediately rather than waiting for Apply.
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
			}
		});
		
		buttonScaleDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkAll.getSelection()) {
					for (int i = 0; i < SW_main.gp.n_traces; ++i) {
						// 0.95238 is close to 1/1.05, so one step down after one step up leaves
						// yscale within about one part in a million: 1.05 * 0.95238 = 0.999999.
						SW_main.gp.stack_trace[i].yscale *= 0.95238;
					}
				} else if (spinnerActiveTrace.getSelection() <= SW_main.gp.n_traces) {
					// selection - 1 turns the spinner's 1-based number into the array index, so
					// selection 1 scales stack_trace[0].
					SW_main.gp.stack_trace[spinnerActiveTrace.getSelection()-1].yscale *= 0.95238;
				}
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
			}
		});
		
		buttonScaleUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkAll.getSelection()) {
					for (int i = 0; i < SW_main.gp.n_traces; ++i) {
						// Each step up multiplies by 1.05; three steps give 1.05^3, about 1.158
						// times the starting scale.
						SW_main.gp.stack_trace[i].yscale *= 1.05;
					}
				} else if (spinnerActiveTrace.getSelection() <= SW_main.gp.n_traces) {
					SW_main.gp.stack_trace[spinnerActiveTrace.getSelection()-1].yscale *= 1.05;
				}
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
			}
		});
		
		checkAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The spinner is ignored while All is checked, so it is disabled for that time.
				spinnerActiveTrace.setEnabled(!checkAll.getSelection());
			}
		});
		
		buttonResetAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < SW_main.gp.n_traces; ++i) {
					// Every stacked trace is set to the same gp.expt_scale, whatever the state of
					// All or the spinner.
					SW_main.gp.stack_trace[i].yscale = SW_main.gp.expt_scale;
				}
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
			}
		});
		
		buttonDisplayColour.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				// ColorDialog.open blocks until the user picks a colour or cancels.
				RGB rgb = dlg.open();
				// colour dialog was cancelled
				if (rgb == null) return;
				if (checkAll.getSelection()) {
					for (int i = 0; i < SW_main.gp.n_traces; ++i) {
						// Each trace receives its own Color instance built on the current display
						// from the same RGB; no redraw is requested here.
						SW_main.gp.stack_trace[i].colour = new Color(Display.getCurrent(), rgb);
					}
				} else if (spinnerActiveTrace.getSelection() <= SW_main.gp.n_traces) {
					SW_main.gp.stack_trace[spinnerActiveTrace.getSelection()-1].colour = new Color(Display.getCurrent(), rgb);
				}
			}
		});
		
		buttonPrintColour.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dlg = new ColorDialog(shell);
				RGB rgb = dlg.open();
				// colour dialog was cancelled
				if (rgb == null) return;
				if (checkAll.getSelection()) {
					for (int i = 0; i < SW_main.gp.n_traces; ++i) {
						// Same flow as the Display button but writes print_colour instead of
						// colour.
						SW_main.gp.stack_trace[i].print_colour = new Color(Display.getCurrent(), rgb);
					}
				} else if (spinnerActiveTrace.getSelection() <= SW_main.gp.n_traces) {
					SW_main.gp.stack_trace[spinnerActiveTrace.getSelection()-1].print_colour = new Color(Display.getCurrent(), rgb);
				}
			}
		});
		
		buttonApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// All fields are parsed before any is stored. Non-integer text gives a message and
				// stores nothing.
				int xOffset, yOffset, xSize;
				try {
					xOffset = Integer.parseInt(textXoffset.getText());
					yOffset = Integer.parseInt(textYoffset.getText());
					// X size is parsed and stored even while Auto X size is checked and its field
					// is disabled.
					xSize = Integer.parseInt(textXsize.getText());
				} catch (NumberFormatException ex) {
					Util.show_and_log("Stacked traces: not a number", ex.getMessage());
					return;
				}
				SW_main.gp.stack_x_offset = xOffset;
				SW_main.gp.stack_y_offset = yOffset;
				SW_main.gp.stack_x_size = xSize;
				SW_main.gp.stack_label_type = comboLabel.getSelectionIndex();
				// Unlike Close, Apply leaves the shell open, so values can be adjusted and applied
				// again.
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
			}
		});
		
		buttonClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Disposing the shell ends the loop in open, and the statements after it still run
				// in this handler, lowering stack_dlg_on and clearing cursor_flag before the
				// redraw.
				shell.dispose();
				SW_main.gp.stack_dlg_on = false;
				SW_main.gp.cursor_flag = 0;
				SW_main.update_spect = true;
				SW_main.canvas.redraw();
			}
		});

		// Enter in any text field triggers Apply rather than Close.
		shell.setDefaultButton(buttonApply);
	}
}
