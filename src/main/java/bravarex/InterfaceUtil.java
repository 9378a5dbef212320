package bravarex;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.MenuItem;

/** Shows, hides and labels the side buttons, View items and tool items that belong to each display mode. */
public class InterfaceUtil extends SW_main {
	/** 1D display; the 2D display button is offered when the data are 2D. */
	public static void set1D() {
		setDisplay(false);
		show(disp2DButton, q.data_mode != modes.MODE_1D);
		disp2DButton.setText("2D Display");
		slider.setVisible(true);
		disp2DButton.getParent().layout();
	}

	public static void set2D() {
		setDisplay(true);
		show(disp2DButton, true);
		disp2DButton.setText("1D Display");
		slider.setVisible(false);
		disp2DButton.getParent().layout();
	}

	static void setDisplay(boolean is2D) {
		for (Button b : new Button[] { posOnlyButton, contourButton, colButton, clearButton, rangeScaleUpButton, rangeScaleDownButton,
				scale1D_UpButton, scale1D_DownButton })
			show(b, is2D);
		show(blPointButton, !is2D);
		show(softButton6, !is2D);
		for (MenuItem m : new MenuItem[] { rotate2D_Item, contourSpacingLogItem, contourSpacingLinearItem, contourSpacingCoarseItem,
				contourSpacingFineItem, showF2TraceItem, showF1TraceItem, unitsF1Hz, unitsF1PPM })
			m.setEnabled(is2D);
		toolbarF1scan.setEnabled(is2D);
		toolbarF2scan.setEnabled(is2D);
		// the soft buttons process and phase rows and columns whenever the data are 2D
		boolean data2D = q.data_mode != modes.MODE_1D;
		show(softButton1, data2D);
		show(softButton2, data2D);
		softButton3.setText(data2D ? "Phase Rows" : "Apply Phase");
		softButton4.setText(data2D ? "Phase Cols" : "Auto Phase");
		softButton5.setText(data2D ? "MC Cols" : "Magnitude");
	}

	/** A hidden side button also gives up its cell, so the others close up. */
	static void show(Button b, boolean on) {
		b.setVisible(on);
		((GridData) b.getLayoutData()).exclude = !on;
	}

	/** Workspace items show the active slot; 3D items need 3D data or NMRPipe planes, scan items show the slot's scan traces. */
	public static void updateToolbar() {
		for (int i = 0; i < toolBarWorkspace.length; i++)
			toolBarWorkspace[i].setSelection(i == aws);
		boolean planes = q.data_mode == modes.MODE_3D || q.data_type == data_types.NMRPIPE;
		toolbar3DMinus.setEnabled(planes);
		toolbar3DPlus.setEnabled(planes);
		toolbarF1scan.setSelection(gp.f1_from_scan);
		toolbarF2scan.setSelection(gp.f2_from_scan);
	}
}
