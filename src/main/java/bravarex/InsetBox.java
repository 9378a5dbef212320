/*
 * A modal dialog that edits one entry of gp.printInsetBox. It shows the box's region in ppm, fills
 * five text fields with the box's values, and keeps running an event loop in open() until the
 * shell is disposed. OK parses and checks all five values before writing any of them back, so a
 * rejected entry leaves the box as it was. Delete removes the box from the array, and Cancel only
 * closes the shell.
 */
package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.*;

/**
 * Edits the inset box gp.printInsetBox[box] of the printed plot: position and size as fractions
 * of the plot, vertical scale as a factor of the main plot's, shown or not; Delete removes it.
 */
public class InsetBox extends Dialog {
	protected Object result;
	protected Shell shell;
	private int box;
	private Text textX, textY, textWidth, textHeight, textScale;

	public InsetBox(Shell parent, int style, int box) {
		super(parent, style);
		this.box = box;
		setText("Inset Box " + (box + 1));
	}

	public Object open() {
		createContents();
		shell.open();
		Display display = getParent().getDisplay();
		// The loop dispatches events until one of the three buttons disposes the shell, so open()
		// returns only after the user has chosen.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * The caption sits 6 pixels below y so that its text lines up with the 30-pixel-high text box
	 * beside it; the value is shown with three decimals.
	 */
	private Text field(String label, double value, int y) {
		Label caption = new Label(shell, SWT.RIGHT);
		caption.setBounds(10, y + 6, 160, 17);
		caption.setText(label);
		Text t = new Text(shell, SWT.BORDER);
		t.setBounds(176, y, 90, 30);
		t.setText(String.format("%.3f", value));
		return t;
	}

	private void createContents() {
		final global_par gp = SW_main.gp;
		final PrintInsetBox b = gp.printInsetBox[box];
		// Modal like the other dialogs: the caller passes only BORDER | TITLE.
		shell = new Shell(getParent(), getStyle() | SWT.APPLICATION_MODAL);
		shell.setSize(292, 321);
		shell.setText(getText());

		Label region = new Label(shell, SWT.NONE);
		region.setText(String.format("Region %.3f to %.3f ppm", b.freq1 / SW_main.q.SF, b.freq2 / SW_main.q.SF));
		region.setBounds(10, 10, 256, 17);
		textX = field("Left (fraction of plot):", b.x, 35);
		textY = field("Top (fraction of plot):", b.y, 70);
		textWidth = field("Width (fraction of plot):", b.width, 105);
		textHeight = field("Height (fraction of plot):", b.height, 140);
		// The scale is shown relative to gp.expt_scale, and OK multiplies it back: a yscale of 4
		// with an expt_scale of 2 shows as 2.000.
		textScale = field("Vertical scale (x plot):", b.yscale / gp.expt_scale, 175);
		final Button checkActive = new Button(shell, SWT.CHECK);
		checkActive.setText("Show on plot");
		checkActive.setSelection(b.active);
		checkActive.setBounds(10, 212, 160, 20);

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setBounds(29, 242, 237, 30);
		Button buttonOK = new Button(buttons, SWT.NONE);
		buttonOK.setBounds(0, 0, 75, 30);
		buttonOK.setText("OK");
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonOK.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_GREEN));
		Button buttonDelete = new Button(buttons, SWT.NONE);
		buttonDelete.setBounds(81, 0, 75, 30);
		buttonDelete.setText("Delete");
		Button buttonCancel = new Button(buttons, SWT.NONE);
		buttonCancel.setBounds(162, 0, 75, 30);
		buttonCancel.setText("Cancel");
		if (SW_main.currentOS != SW_main.osTypes.MACOS) buttonCancel.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		shell.setDefaultButton(buttonOK);

		buttonOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				double x, y, w, h, s;
				try {
					x = Double.parseDouble(textX.getText());
					y = Double.parseDouble(textY.getText());
					w = Double.parseDouble(textWidth.getText());
					h = Double.parseDouble(textHeight.getText());
					s = Double.parseDouble(textScale.getText());
				} catch (NumberFormatException ex) {
					Util.show_and_log("Inset box: not a number", ex.getMessage());
					return;
				}
				// The box must fit inside the unit square: x 0.6 with width 0.5 reaches 1.1 and is
				// rejected, and a width or height of zero is rejected too.
				if (x < 0 || y < 0 || w <= 0 || h <= 0 || x + w > 1 || y + h > 1) {
					Util.show_and_log("The inset box must lie inside the plot (fractions 0 to 1)");
					return;
				}
				b.x = x;
				b.y = y;
				b.width = w;
				b.height = h;
				b.yscale = s * gp.expt_scale;
				b.active = checkActive.getSelection();
				shell.dispose();
			}
		});
		buttonDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Later boxes move down one slot so that the array stays packed; for example, with
				// n_boxes 3, deleting box 0 moves 1 to 0 and 2 to 1, then clears slot 2.
				for (int i = box; i < gp.n_boxes - 1; i++)
					gp.printInsetBox[i] = gp.printInsetBox[i + 1];
				gp.printInsetBox[--gp.n_boxes] = null;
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
