package bravarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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

	private Text field(String label, double value) {
		new Label(shell, SWT.NONE).setText(label);
		Text t = new Text(shell, SWT.BORDER);
		t.setLayoutData(new GridData(80, SWT.DEFAULT));
		t.setText(String.format("%.3f", value));
		return t;
	}

	private void createContents() {
		final global_par gp = SW_main.gp;
		final PrintInsetBox b = gp.printInsetBox[box];
		// Modal like the other dialogs: the caller passes only BORDER | TITLE.
		shell = new Shell(getParent(), getStyle() | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, false));

		Label region = new Label(shell, SWT.NONE);
		region.setText(String.format("Region %.3f to %.3f ppm", b.freq1 / SW_main.q.SF, b.freq2 / SW_main.q.SF));
		region.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		textX = field("Left (fraction of plot):", b.x);
		textY = field("Top (fraction of plot):", b.y);
		textWidth = field("Width (fraction of plot):", b.width);
		textHeight = field("Height (fraction of plot):", b.height);
		textScale = field("Vertical scale (x plot):", b.yscale / gp.expt_scale);
		final Button checkActive = new Button(shell, SWT.CHECK);
		checkActive.setText("Show on plot");
		checkActive.setSelection(b.active);
		checkActive.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new GridLayout(3, true));
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		Button buttonOK = new Button(buttons, SWT.NONE);
		buttonOK.setText("OK");
		Button buttonDelete = new Button(buttons, SWT.NONE);
		buttonDelete.setText("Delete");
		Button buttonCancel = new Button(buttons, SWT.NONE);
		buttonCancel.setText("Cancel");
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
