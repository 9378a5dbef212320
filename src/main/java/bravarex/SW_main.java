/*
 * Builds and runs the main SWT window, and holds as static fields the state that the processing,
 * drawing and listener code share. main calls createWindow, opens the shell and dispatches events
 * until the shell is disposed. createWindow creates the menus, the toolbar, the button panel, the
 * canvas, the slider and the status strip, assigns each widget to its field, then calls the
 * listener-setup methods and finally reads the preferences. Drawing is cached: update_spect marks
 * the off-screen image as stale, paintCanvas redraws the image only while that flag is set, and
 * every other paint just copies the image to the screen. The p/q pairs are the parameters to apply
 * and the parameters recorded for the data as processed: q with p for the direct dimension,
 * q_f1/p_f1 for F1, and q_f2/p_f2 for F2 of 3D data.
 */
package bravarex;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.*;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import simulation.ReadSpins;
import simulation.SimPar;

/**
 * The main window. All state is static so that the listener and helper classes, which extend this
 * class, use it unqualified.
 */
public class SW_main {

	/**
	 * Both gp.display_mode and q.data_mode take these values. ProcessButton sends q.data_mode
	 * MODE_2D and MODE_3D to the 2D and 3D paths and any other value to 1D processing, and
	 * drawView draws the 2D view only for display_mode MODE_2D.
	 */
	public enum modes { MODE_1D, MODE_2D, MODE_3D, MODE_FID }
	/**
	 * The plane shown from 3D data, held in gp.mode_3D. Proc_3D sets XY after each of its two
	 * steps, and drawView then takes q_f2 as the vertical axis.
	 */
	public enum modes_3D { XY, XZ, YZ }
	public enum data_types { BRUKER, VNMR, JEOL, JCAMP_DX, CDFF, NMRPIPE, MAGRITEK, SIMPSON }
	public enum units { HZ, PPM }
	public enum trace_modes { ROWS, COLUMNS, LABEL }
	public enum display_modes { IMAGE, CONTOUR }
	public enum level_spacing { LOG, LINEAR }
	/**
	 * PH_mod of an indirect dimension. In 2D column processing CONSTANTS applies PHC0/PHC1 and
	 * copies them to the recorded parameters, MAGNITUDE replaces the F2 real part by its F1
	 * magnitude and drops the imaginary parts, and NONE does neither.
	 */
	public enum phasing { NONE, CONSTANTS, MAGNITUDE }
	public enum windows { NONE, EM, GM, SINE, QSINE }
	public enum det_modes { SIM, DSP }
	/**
	 * F1 acquisition modes in MC2. QF yields a magnitude spectrum from a complex transform, TPPI
	 * transforms real points in a buffer of twice SI, and STATES, STATES_TPPI and ECHO_ANTIECHO
	 * read the FIDs in cosine/sine pairs; echo-antiecho pairs are first recombined into States
	 * form.
	 */
	public enum det_modes_IND { QF, TPPI, STATES, STATES_TPPI, ECHO_ANTIECHO }
	public enum byte_orders { LITTLE, BIG }
	public enum FnMODEs { UNDEFINED, QF, QSEQ, TPPI, STATES, STATES_TPPI, ECHO_ANTIECHO }
	public enum LP_modes { LP_OFF }
	public enum filters { FILT_NONE }
	public enum osTypes { WINDOWS, MACOS, LINUX }
	public enum corr { COSY, TOCSY, NOESY, HMBC }

	/**
	 * The single global state object, created when the class is loaded. The processing classes
	 * reach it unqualified through inheritance and also take it as a parameter.
	 */
	public static global_par gp = new global_par();
	/**
	 * Processing parameters to apply to the direct dimension; Proc_1D.proc_1D reads p and records
	 * what it did into q.
	 */
	public static data_par p = new data_par();
	/**
	 * Parameters of the data as processed. q.data_mode selects the 1D, 2D or 3D path and q.SI is
	 * the row width that 2D and 3D processing use; in 3D data q is F3.
	 */
	public static data_par q = new data_par();
	/**
	 * F1 parameters to apply; Proc_2D.record copies their size, axis and MC2 into q_f1 once a
	 * column transform has run.
	 */
	public static data_par p_f1 = new data_par();
	public static data_par q_f1 = new data_par();
	/**
	 * F2 parameters for 3D data, used with q_f2 when the F2 x F3 block of each F1 FID is processed
	 * as 2D data.
	 */
	public static data_par p_f2 = new data_par();
	public static data_par q_f2 = new data_par();
	public static SimPar sp = new SimPar();
	/**
	 * True means the next paint must redraw the cached canvas image. paintCanvas clears it after
	 * drawing, and a canvas resize or a new image sets it again; code that changes the data sets
	 * it before calling canvas.redraw().
	 */
	public static boolean update_spect = true;
	public static boolean auto_data_format = true;
	public static String lineSep = System.lineSeparator();
	public static String version = "BravaRex J   ";
	/**
	 * Absolute path of the working directory at the moment this class is loaded; changing user.dir
	 * later does not change it.
	 */
	public static String parentFolder = new File(System.getProperty("user.dir")).getAbsolutePath();
	/**
	 * Chosen from the lower-cased os.name prefix: "win" gives WINDOWS, "mac" gives MACOS, and
	 * every other system, not only Linux, gives LINUX.
	 */
	public static osTypes currentOS = System.getProperty("os.name").toLowerCase().startsWith("win") ? osTypes.WINDOWS
			: System.getProperty("os.name").toLowerCase().startsWith("mac") ? osTypes.MACOS : osTypes.LINUX;
	/**
	 * The recent-files list: three parallel arrays of eight slots each, holding path, sequence
	 * name and short text per entry.
	 */
	public static RecentFiles file_obj = new RecentFiles();
	/**
	 * Five child-window slots, with childWindowActive as the parallel flag array for the same
	 * indexes.
	 */
	public static ChildDataWindow[] childWindow = new ChildDataWindow[5];
	public static boolean[] childWindowActive = new boolean[5];
	public static int nChildWindows;
	public static int aws;
	/**
	 * Seven workspaces, one per WS radio item in the toolbar; createWindow fills every slot, so
	 * none is null once the window exists.
	 */
	public static Workspace[] ws = new Workspace[7];
	public static int cursor_x;
	public static int cursor_y;
	/**
	 * Kept current by the shell move listener and set once more at the end of createWindow.
	 */
	public static Point windowLocation = new Point(0, 0);

	public static Display display;
	public static Shell shell;
	public static Canvas canvas;
	public static Slider slider;
	public static Label statusStripLabel1;
	public static Label statusStripLabel2;
	public static Label statusStripLabel4;
	public static Button vertScaleDownButton;
	public static Button vertScaleUpButton;
	public static Button rangeScaleDownButton;
	public static Button rangeScaleUpButton;
	public static Button prevBlockButton;
	public static Button nextBlockButton;
	public static Button scale1D_DownButton;
	public static Button scale1D_UpButton;
	public static Button vertResetButton;
	public static Button fullButton;
	public static Button zoomButton;
	public static Button lastButton;
	public static Button disp2DButton;
	public static Button posOnlyButton;
	public static Button contourButton;
	public static Button colButton;
	public static Button clearButton;
	public static Button editParsButton;
	public static Button processButton;
	public static Button softButton1;
	public static Button softButton2;
	public static Button softButton3;
	public static Button softButton4;
	public static Button softButton5;
	public static Button softButton6;
	public static Button blPointButton;
	public static Button phaseButton;
	public static Button integrateButton;
	public static Button calibrateButton;
	public static ToolItem toolbarOpen;
	public static ToolItem toolbarPrev;
	public static ToolItem toolbarNext;
	public static ToolItem toolbarSave;
	public static ToolItem toolbarPrint;
	public static ToolItem toolbar3DMinus;
	public static ToolItem toolbar3DPlus;
	public static ToolItem toolbarF2scan;
	public static ToolItem toolbarF1scan;
	public static ToolItem[] toolBarWorkspace = new ToolItem[7];
	public static Menu fileMenu;
	public static Menu editMenu;
	public static Menu viewMenu;
	public static Menu processingMenu;
	public static Menu peakPickMenu;
	public static Menu simulationMenu;
	public static MenuItem fileOpenItem;
	public static MenuItem fileReadF1Item;
	public static MenuItem fileReadF2Item;
	public static MenuItem fileSaveJDX_Item;
	public static MenuItem fileSaveAsJDX_Item;
	public static MenuItem fileSaveColumnsAsJDX_Item;
	public static MenuItem fileSaveRowsAsJDX_Item;
	public static MenuItem fileSaveItem;
	public static MenuItem fileReadItem;
	public static MenuItem fileExportXY_Item;
	public static MenuItem filePrintItem;
	public static MenuItem filePrintPreviewItem;
	public static MenuItem fileRecentItem;
	public static MenuItem fileExitItem;
	public static MenuItem editProcParsItem;
	public static MenuItem editPlotParsItem;
	public static MenuItem editDisplayColoursItem;
	public static MenuItem editPlotTitleItem;
	public static MenuItem editCopyToFilePNG;
	public static MenuItem editCopyToFilePNG_As;
	public static MenuItem editCopyToFileJPG;
	public static MenuItem helpManualItem;
	public static MenuItem helpAboutItem;
	public static MenuItem helpPathInfoItem;
	public static MenuItem dataTypeAutoItem;
	public static MenuItem dataTypeBrukerItem;
	public static MenuItem dataTypeVNMRItem;
	public static MenuItem dataTypeJEOLItem;
	public static MenuItem dataTypeJDXItem;
	public static MenuItem dataType1DItem;
	public static MenuItem dataType2DItem;
	public static MenuItem dataType3DItem;
	public static MenuItem startUpOptionsItem;
	public static MenuItem extendedDebugLoggingItem;
	public static MenuItem showLogFileItem;
	public static MenuItem clearLogFileItem;
	public static MenuItem pickPeaksItem;
	public static MenuItem clearPeaksItem;
	public static MenuItem clearRegionPeaksItem;
	public static MenuItem peakPickStackItem;
	public static MenuItem integrateStackItem;
	public static MenuItem listPeaksItem;
	public static MenuItem loadPeaksItem;
	public static MenuItem interpolateItem;
	public static MenuItem posOnlyPeaks;
	public static MenuItem negOnlyPeaks;
	public static MenuItem bothPeaks;
	public static MenuItem unitsHz;
	public static MenuItem unitsPPM;
	public static MenuItem decimalDigitsItem;
	public static MenuItem clearIntegralRegionsItem;
	public static MenuItem retainIntegralRegionsItem;
	public static MenuItem binDataItem;
	public static MenuItem binStackedArrayItem;
	public static MenuItem editBinningParametersItem;
	public static MenuItem procSeriesMenuItem;
	public static MenuItem ftItem;
	public static MenuItem efItem;
	public static MenuItem efpItem;
	public static MenuItem dcItem;
	public static MenuItem splineBC_Item;
	public static MenuItem leastSquaresBC_Item;
	public static MenuItem clearBCPointsItem;
	public static MenuItem fullyAutoBC_Item;
	public static MenuItem hilbertTransformItem;
	public static MenuItem proc2D_MenuItem;
	public static MenuItem autoReferenceF1;
	public static MenuItem processSeriesExNoItem;
	public static MenuItem processArrayBrukerItem;
	public static MenuItem processArrayVarianItem;
	public static MenuItem autoBaselineSeriesExNoItem;
	public static MenuItem autoBaselineArrayItem;
	public static MenuItem subtractTrace1Item;
	public static MenuItem addTrace1Item;
	public static MenuItem testItem;
	public static MenuItem runSimulationItem;
	public static MenuItem editSimulationOptionsItem;
	public static MenuItem autoAssignTransitionsItem;
	public static MenuItem deleteAssignmentsItem;
	public static MenuItem readAssignedTransitionsItem;
	public static MenuItem saveAssignedTransitionsItem;
	public static MenuItem loadOptimizedParametersItem;
	public static MenuItem modeNUMMRIT_Item;
	public static MenuItem modeDECON_Item;
	public static MenuItem listSimulationOutputItem;
	public static MenuItem openSimpsonFIDItem;
	public static MenuItem openSimpsonSpectrumItem;
	public static MenuItem editDeconParametersItem;
	public static MenuItem copyDeconPeaksItem;
	public static MenuItem interactiveDeconPanelItem;
	public static MenuItem exptToStackItem;
	public static MenuItem deleteStackTraceItem;
	public static MenuItem deleteStackTracesItem;
	public static MenuItem stackedTraceDialogItem;
	public static MenuItem copyToBoxItem;
	public static MenuItem showCOSY_Item;
	public static MenuItem showTOCSY_Item;
	public static MenuItem showNOESY_Item;
	public static MenuItem showHMBC_Item;
	public static MenuItem XY_3D_Item;
	public static MenuItem XZ_3D_Item;
	public static MenuItem showSpectrumItem;
	public static MenuItem showSimulatedItem;
	public static MenuItem showIntegralsItem;
	public static MenuItem showPeakMatchesItem;
	public static MenuItem showZeroLineItem;
	public static MenuItem showYaxisItem;
	public static MenuItem showTitleItem;
	public static MenuItem FID_DisplayItem;
	public static MenuItem createChildWindowItem;
	public static MenuItem rotate2D_Item;
	public static MenuItem contourSpacingLogItem;
	public static MenuItem contourSpacingLinearItem;
	public static MenuItem contourSpacingCoarseItem;
	public static MenuItem contourSpacingFineItem;
	public static MenuItem showF2TraceItem;
	public static MenuItem showF1TraceItem;
	public static MenuItem simulatedToStackItem;
	public static MenuItem addSimulatedToStackItem;
	public static MenuItem seriesExnoToStackItem;
	public static MenuItem dsshItem;
	public static MenuItem unitsF2Hz;
	public static MenuItem unitsF2PPM;
	public static MenuItem unitsF1Hz;
	public static MenuItem unitsF1PPM;

	/**
	 * Off-screen copy of the drawn view, sized to the canvas client area. paintCanvas replaces it
	 * whenever that size changes and disposes the old one.
	 */
	private static Image canvasImage;

	/**
	 * Standard SWT loop: readAndDispatch returns false when no event is waiting, and the thread
	 * then sleeps until the next event instead of spinning. The display is disposed only after the
	 * shell is gone.
	 */
	public static void main(String[] args) {
		createWindow();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Builds the whole main window, joins every listener class, and loads the preferences, the
	 * recent-files list and the default spin system. main() calls it before its event loop.
	 */
	public static void createWindow() {
		// Display.getDefault creates the display on first use, in this thread, which thereby
		// becomes the UI thread for every widget created below.
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setText(version);
		shell.setSize(1200, 800);
		// Two columns of unequal width. Grid cells fill in creation order: the toolbar spans both
		// columns of the first row, the button panel takes column 1 of the next two rows, the
		// canvas and the slider take column 2 of those rows, and the status strip spans the last
		// row.
		shell.setLayout(new GridLayout(2, false));

		// The menu bar lies outside the grid layout, but the toolbar must be created before the
		// button panel so that it takes the first grid row.
		createMenus();
		createToolbar();

		Composite buttons = new Composite(shell, SWT.NONE);
		// A vertical span of 2 keeps the panel beside both the canvas and the slider;
		// grabExcessVerticalSpace lets it grow with the window height.
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2));
		// Two equal columns, so the buttons pair up row by row in creation order: Full beside
		// Zoom, Last beside V Reset, and so on.
		buttons.setLayout(new GridLayout(2, true));
		fullButton = button(buttons, "Full");
		zoomButton = button(buttons, "Zoom");
		lastButton = button(buttons, "Last");
		vertResetButton = button(buttons, "V Reset");
		vertScaleUpButton = button(buttons, "V *2");
		vertScaleDownButton = button(buttons, "V /2");
		scale1D_UpButton = button(buttons, "1D *2");
		scale1D_DownButton = button(buttons, "1D /2");
		rangeScaleUpButton = button(buttons, "Range +");
		rangeScaleDownButton = button(buttons, "Range -");
		prevBlockButton = button(buttons, "< Block");
		nextBlockButton = button(buttons, "Block >");
		disp2DButton = button(buttons, "1D");
		posOnlyButton = button(buttons, "Pos Only");
		contourButton = button(buttons, "Image");
		colButton = button(buttons, "Rows");
		clearButton = button(buttons, "Clear");
		editParsButton = button(buttons, "Edit Pars");
		processButton = button(buttons, "Process");
		softButton1 = button(buttons, "Rows");
		softButton2 = button(buttons, "Columns");
		softButton3 = button(buttons, "Apply Phase");
		softButton4 = button(buttons, "Auto Phase");
		softButton5 = button(buttons, "Magnitude");
		softButton6 = button(buttons, "PP Min.");
		softButton6.setBackground(gp.colour_green);
		blPointButton = button(buttons, "BL Points");
		blPointButton.setBackground(gp.colour_green);
		phaseButton = button(buttons, "Phase");
		integrateButton = button(buttons, "Integrate");
		calibrateButton = button(buttons, "Calibrate");

		// With NO_BACKGROUND, SWT does not clear the canvas before painting; paintCanvas covers
		// the whole client area with the cached image, so no stale pixels show through.
		canvas = new Canvas(shell, SWT.NO_BACKGROUND | SWT.BORDER);
		canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		slider = new Slider(shell, SWT.HORIZONTAL);
		slider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The arguments are selection 50, minimum 0, maximum 110, thumb 10, increment 1 and page
		// 10. Since the thumb takes 10 of the range, the reachable selections are 0 to 100, and
		// the slider starts at the midpoint.
		slider.setValues(50, 0, 110, 10, 1, 10);

		Composite status = new Composite(shell, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Three equal columns, one for each status label.
		status.setLayout(new GridLayout(3, true));
		statusStripLabel1 = new Label(status, SWT.NONE);
		statusStripLabel2 = new Label(status, SWT.NONE);
		statusStripLabel4 = new Label(status, SWT.NONE);
		for (Label l : new Label[] { statusStripLabel1, statusStripLabel2, statusStripLabel4 })
			l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Every paint goes through paintCanvas, which either reuses the cached image or redraws it
		// first.
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paintCanvas(e.gc);
			}
		});
		canvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) { KeyHandler.keyPressed(e); }
		});
		// Focus is taken before the mouse handler runs, so key presses that follow a click on the
		// canvas reach the canvas key listener.
		canvas.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				canvas.setFocus();
				MouseHandler.mouseDown(e);
			}
			public void mouseDoubleClick(MouseEvent e) { MouseHandler.mouseDoubleClick(e); }
		});
		canvas.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) { MouseHandler.mouseMove(e); }
		});
		canvas.addMouseWheelListener(new MouseWheelListener() {
			public void mouseScrolled(MouseEvent e) { MouseHandler.mouseScrolled(e); }
		});
		// A resize makes the cached image the wrong size. Setting the flag forces a redraw, and
		// paintCanvas also recreates the image for the new bounds.
		canvas.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				update_spect = true;
				canvas.redraw();
			}
		});
		// The handler receives the slider position, 0 to 100 with the values set above.
		slider.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { MouseHandler.sliderMoved(slider.getSelection()); }
		});
		shell.addControlListener(new ControlAdapter() {
			// Tracks each move so windowLocation always holds the shell's last position.
			public void controlMoved(ControlEvent e) { windowLocation = shell.getLocation(); }
		});
		shell.addShellListener(new ShellAdapter() {
			// Preferences and the recent-files list are written while the window closes; the
			// event's doit flag is left as it is, so the close goes ahead.
			public void shellClosed(ShellEvent e) {
				PreferenceUtil.setPrefs();
				PreferenceUtil.setMru();
			}
		});

		// Called only after every menu item, button, tool item, the canvas and the slider have
		// been assigned, so any of these methods that reads the widget fields finds them set.
		FileMenuListeners.addFileMenuListeners();
		EditMenuListeners.addEditMenuListeners();
		ViewMenuListeners.addViewMenuListeners();
		ProcessingMenuListeners.addProcessingMenuListeners();
		PeaksMenuListeners.addPeaksMenuListeners();
		SimulationMenuListeners.addSimulationMenuListeners();
		OptionsMenuListeners.addOptionsMenuListeners();
		HelpMenuListeners.addHelpMenuListeners();
		ButtonListeners.addButtonListeners();
		ToolbarListeners.addToolbarListeners();

		// Preferences and the recent-files list are read after the listeners are attached. The
		// spin system file is then read only when gp.scratch_folder is non-null and the file
		// exists there.
		PreferenceUtil.getPrefs();
		PreferenceUtil.getMru();
		if (gp.scratch_folder != null && new File(gp.scratch_folder + "/spin_system").exists())
			ReadSpins.read(gp.scratch_folder + "/spin_system", gp, sp, q);
		// The 1D interface state is set before the workspaces are built, so each Workspace is
		// constructed from the same starting gp, p, q, p_f1, q_f1 and sp.
		InterfaceUtil.set1D();
		// Every workspace slot starts empty (has_data false), so switching to it resets the view.
		for (int i = 0; i < ws.length; i++)
			ws[i] = new Workspace(gp, p, q, p_f1, q_f1, sp);
		// Records the starting position, because the move listener fires only on later moves.
		windowLocation = shell.getLocation();
	}

	/** Draws the current view into a cached image when update_spect is set, then shows it. */
	static void paintCanvas(GC gc) {
		// The client area excludes the SWT.BORDER frame, so the image and the drawing sizes match
		// the space inside it.
		Rectangle r = canvas.getClientArea();
		// A canvas under 2 pixels wide or high, for instance a collapsed window, is not drawn at
		// all; this also avoids creating an Image of zero size, which SWT rejects.
		if (r.width < 2 || r.height < 2)
			return;
		// An image of another size is disposed, because SWT images hold native resources, and
		// replaced. The new image is blank, so the view must be redrawn into it.
		if (canvasImage == null || canvasImage.getBounds().width != r.width || canvasImage.getBounds().height != r.height) {
			if (canvasImage != null)
				canvasImage.dispose();
			canvasImage = new Image(display, r.width, r.height);
			update_spect = true;
		}
		if (update_spect) {
			// The drawing size in gp follows the canvas on each redraw. Other code reads it later;
			// ProcessButton, for example, sets the vertical scale so that the largest point
			// reaches 0.8 of gp.dysize.
			gp.dxsize = r.width;
			gp.dysize = r.height;
			// A GC on the image is created for this one redraw and disposed straight after, before
			// the image is shown.
			GC g = new GC(canvasImage);
			drawView(g, gp, q);
			g.dispose();
			update_spect = false;
			// Child windows are refreshed only when the main view was actually redrawn, not when
			// the cached image is merely copied again.
			MouseHandler.updateChildWindows();
		}
		// Repaints caused by exposure or overlap take only this step, which keeps them cheap.
		gc.drawImage(canvasImage, 0, 0);
	}

	/** The view of the main window, drawn into any GC (canvas, image, printer). */
	public static void drawView(GC g, global_par gp, data_par q) {
		// An XY plane of 3D data shows F3 against F2, so its vertical axis is q_f2; every other
		// case, 2D data or another 3D plane included, uses q_f1.
		data_par q_ind = (q.data_mode == modes.MODE_3D && gp.mode_3D == modes_3D.XY) ? q_f2 : q_f1;
		// Only MODE_2D draws the 2D view; any other display_mode value goes to the 1D drawing.
		if (gp.display_mode == modes.MODE_2D)
			GraphUtil2D.draw_2D_view(g, gp, q, q_ind, gp.rotate_2D);
		else
			GraphUtil.draw_1D_view(g, gp, sp, q, q_ind);
	}

	/**
	 * Push button that fills its grid cell horizontally and grabs extra width, so both panel
	 * columns stay equally wide as the panel grows.
	 */
	private static Button button(Composite parent, String text) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(text);
		b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return b;
	}

	/**
	 * The header item sits on the bar, and the drop-down menu it opens belongs to the shell, as
	 * SWT requires for menus.
	 */
	private static Menu cascade(Menu bar, String text) {
		MenuItem header = new MenuItem(bar, SWT.CASCADE);
		header.setText(text);
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		header.setMenu(menu);
		return menu;
	}

	private static MenuItem item(Menu menu, String text) {
		MenuItem i = new MenuItem(menu, SWT.PUSH);
		i.setText(text);
		return i;
	}

	/**
	 * SWT.CHECK items toggle independently; the selected flag only sets the starting state.
	 */
	private static MenuItem check(Menu menu, String text, boolean selected) {
		MenuItem i = new MenuItem(menu, SWT.CHECK);
		i.setText(text);
		i.setSelection(selected);
		return i;
	}

	private static void createMenus() {
		// A SWT.BAR menu shows only once it is set as the shell's menu bar.
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);

		fileMenu = cascade(bar, "&File");
		fileOpenItem = item(fileMenu, "&Open...");
		fileRecentItem = item(fileMenu, "Recent Files...");
		fileReadItem = item(fileMenu, "Read Processed");
		fileReadF1Item = item(fileMenu, "Read F1 Trace (JCAMP-DX)...");
		fileReadF2Item = item(fileMenu, "Read F2 Trace (JCAMP-DX)...");
		new MenuItem(fileMenu, SWT.SEPARATOR);
		fileSaveItem = item(fileMenu, "&Save");
		fileSaveJDX_Item = item(fileMenu, "Save spectrum.dx");
		fileSaveAsJDX_Item = item(fileMenu, "Save As JCAMP-DX...");
		fileSaveRowsAsJDX_Item = item(fileMenu, "Save Rows As JCAMP-DX");
		fileSaveColumnsAsJDX_Item = item(fileMenu, "Save Columns As JCAMP-DX");
		fileExportXY_Item = item(fileMenu, "Export XY...");
		new MenuItem(fileMenu, SWT.SEPARATOR);
		filePrintItem = item(fileMenu, "&Print...");
		filePrintPreviewItem = item(fileMenu, "Print Preview");
		new MenuItem(fileMenu, SWT.SEPARATOR);
		fileExitItem = item(fileMenu, "E&xit");

		editMenu = cascade(bar, "&Edit");
		editProcParsItem = item(editMenu, "Processing Parameters...");
		editPlotParsItem = item(editMenu, "Plot Parameters...");
		editPlotTitleItem = item(editMenu, "Plot Title...");
		editDisplayColoursItem = item(editMenu, "Display Colours...");
		new MenuItem(editMenu, SWT.SEPARATOR);
		editCopyToFilePNG = item(editMenu, "Copy to PNG");
		editCopyToFilePNG_As = item(editMenu, "Copy to PNG As...");
		editCopyToFileJPG = item(editMenu, "Copy to JPG");

		viewMenu = cascade(bar, "&View");
		showSpectrumItem = check(viewMenu, "Show Spectrum", true);
		showSimulatedItem = check(viewMenu, "Show Simulated", true);
		showIntegralsItem = check(viewMenu, "Show Integrals", true);
		showPeakMatchesItem = check(viewMenu, "Show Peak Matches", false);
		showZeroLineItem = check(viewMenu, "Show Zero Line", false);
		showYaxisItem = check(viewMenu, "Show Y Axis", false);
		showTitleItem = check(viewMenu, "Show Title", true);
		FID_DisplayItem = item(viewMenu, "FID Display");
		createChildWindowItem = item(viewMenu, "Create Child Window");
		copyToBoxItem = item(viewMenu, "Copy to Box");
		new MenuItem(viewMenu, SWT.SEPARATOR);
		unitsF2Hz = check(viewMenu, "F2 Units Hz", false);
		unitsF2PPM = check(viewMenu, "F2 Units ppm", true);
		unitsF1Hz = check(viewMenu, "F1 Units Hz", false);
		unitsF1PPM = check(viewMenu, "F1 Units ppm", true);
		new MenuItem(viewMenu, SWT.SEPARATOR);
		exptToStackItem = item(viewMenu, "Spectrum to Stack");
		simulatedToStackItem = item(viewMenu, "Simulated to Stack");
		addSimulatedToStackItem = item(viewMenu, "Add Simulated to Last Trace");
		seriesExnoToStackItem = item(viewMenu, "Series of Experiments to Stack...");
		dsshItem = item(viewMenu, "DSSH Layout");
		deleteStackTraceItem = item(viewMenu, "Delete Stack Trace");
		deleteStackTracesItem = item(viewMenu, "Delete All Stack Traces");
		stackedTraceDialogItem = item(viewMenu, "Stacked Traces...");
		new MenuItem(viewMenu, SWT.SEPARATOR);
		rotate2D_Item = check(viewMenu, "Rotate 2D", false);
		contourSpacingLogItem = check(viewMenu, "Contour Spacing Log", true);
		contourSpacingLinearItem = check(viewMenu, "Contour Spacing Linear", false);
		contourSpacingCoarseItem = check(viewMenu, "Contours Coarse", false);
		contourSpacingFineItem = check(viewMenu, "Contours Fine", true);
		showF2TraceItem = check(viewMenu, "Show F2 Trace", false);
		showF1TraceItem = check(viewMenu, "Show F1 Trace", false);
		showCOSY_Item = check(viewMenu, "Show COSY", false);
		showTOCSY_Item = check(viewMenu, "Show TOCSY", false);
		showNOESY_Item = check(viewMenu, "Show NOESY", false);
		showHMBC_Item = check(viewMenu, "Show HMBC", false);
		XY_3D_Item = check(viewMenu, "3D XY Plane", true);
		XZ_3D_Item = check(viewMenu, "3D XZ Plane", false);

		processingMenu = cascade(bar, "&Processing");
		ftItem = item(processingMenu, "FT");
		efItem = item(processingMenu, "EF");
		efpItem = item(processingMenu, "EFP");
		proc2D_MenuItem = item(processingMenu, "Process 2D");
		autoReferenceF1 = item(processingMenu, "Auto Reference F1");
		new MenuItem(processingMenu, SWT.SEPARATOR);
		dcItem = item(processingMenu, "Drift Correction");
		splineBC_Item = item(processingMenu, "Spline Baseline Correction");
		leastSquaresBC_Item = item(processingMenu, "Least Squares Baseline Correction");
		clearBCPointsItem = item(processingMenu, "Clear Baseline Points");
		fullyAutoBC_Item = item(processingMenu, "Fully Automatic Baseline Correction");
		hilbertTransformItem = item(processingMenu, "Hilbert Transform");
		// Built the same way as cascade, but the header sits in the Processing menu, which makes
		// Series a submenu rather than a menu-bar entry.
		procSeriesMenuItem = new MenuItem(processingMenu, SWT.CASCADE);
		procSeriesMenuItem.setText("Series");
		Menu series = new Menu(shell, SWT.DROP_DOWN);
		procSeriesMenuItem.setMenu(series);
		processSeriesExNoItem = item(series, "Process Series of Experiment Numbers...");
		processArrayBrukerItem = item(series, "Process Bruker Array to Stack");
		processArrayVarianItem = item(series, "Process Varian Array to Stack");
		autoBaselineSeriesExNoItem = item(series, "Auto Baseline Series of Experiment Numbers...");
		autoBaselineArrayItem = item(series, "Auto Baseline Array");
		subtractTrace1Item = item(series, "Subtract Trace 1");
		addTrace1Item = item(series, "Add Trace 1");
		testItem = item(series, "Synthetic Test FID");

		peakPickMenu = cascade(bar, "P&eaks");
		pickPeaksItem = item(peakPickMenu, "Pick Peaks");
		listPeaksItem = item(peakPickMenu, "List Peaks");
		loadPeaksItem = item(peakPickMenu, "Load Peaks");
		clearPeaksItem = item(peakPickMenu, "Clear Peaks");
		clearRegionPeaksItem = item(peakPickMenu, "Clear Peaks in Region");
		decimalDigitsItem = item(peakPickMenu, "Decimal Digits...");
		interpolateItem = check(peakPickMenu, "Interpolate", false);
		posOnlyPeaks = check(peakPickMenu, "Positive Peaks Only", true);
		negOnlyPeaks = check(peakPickMenu, "Negative Peaks Only", false);
		bothPeaks = check(peakPickMenu, "Positive and Negative Peaks", false);
		unitsHz = check(peakPickMenu, "Peak Units Hz", false);
		unitsPPM = check(peakPickMenu, "Peak Units ppm", true);
		new MenuItem(peakPickMenu, SWT.SEPARATOR);
		peakPickStackItem = item(peakPickMenu, "Peak Pick Stack");
		integrateStackItem = item(peakPickMenu, "Integrate Stack");
		clearIntegralRegionsItem = item(peakPickMenu, "Clear Integral Regions");
		retainIntegralRegionsItem = check(peakPickMenu, "Retain Integral Regions", false);
		new MenuItem(peakPickMenu, SWT.SEPARATOR);
		editBinningParametersItem = item(peakPickMenu, "Binning Parameters...");
		binDataItem = item(peakPickMenu, "Bin Data");
		binStackedArrayItem = item(peakPickMenu, "Bin Stacked Array");

		simulationMenu = cascade(bar, "&Simulation");
		modeNUMMRIT_Item = check(simulationMenu, "NUMMRIT Mode", true);
		modeDECON_Item = check(simulationMenu, "DECON Mode", false);
		runSimulationItem = item(simulationMenu, "Run Simulation");
		listSimulationOutputItem = item(simulationMenu, "List Output");
		editSimulationOptionsItem = item(simulationMenu, "Simulation Options...");
		readAssignedTransitionsItem = item(simulationMenu, "Read Assigned Transitions");
		saveAssignedTransitionsItem = item(simulationMenu, "Save Assigned Transitions");
		autoAssignTransitionsItem = item(simulationMenu, "Auto Assign Transitions");
		deleteAssignmentsItem = item(simulationMenu, "Delete Assignments");
		loadOptimizedParametersItem = item(simulationMenu, "Load Optimized Parameters");
		new MenuItem(simulationMenu, SWT.SEPARATOR);
		openSimpsonFIDItem = item(simulationMenu, "Open Simpson FID...");
		openSimpsonSpectrumItem = item(simulationMenu, "Open Simpson Spectrum...");
		new MenuItem(simulationMenu, SWT.SEPARATOR);
		editDeconParametersItem = item(simulationMenu, "Edit Decon Peaks...");
		copyDeconPeaksItem = item(simulationMenu, "Copy Peaks to Decon...");
		interactiveDeconPanelItem = item(simulationMenu, "Interactive Decon Panel...");

		// The Options and Help menus stay local because only their items are needed later, and
		// those are stored in fields.
		Menu optionsMenu = cascade(bar, "&Options");
		MenuItem typeHeader = new MenuItem(optionsMenu, SWT.CASCADE);
		typeHeader.setText("Data Type");
		Menu types = new Menu(shell, SWT.DROP_DOWN);
		typeHeader.setMenu(types);
		// The Data Type submenu lists the format choices and then the dimension choices; Auto and
		// 1D start checked, matching auto_data_format starting as true.
		dataTypeAutoItem = check(types, "Auto", true);
		dataTypeBrukerItem = check(types, "Bruker", false);
		dataTypeVNMRItem = check(types, "VNMR", false);
		dataTypeJEOLItem = check(types, "JEOL", false);
		dataTypeJDXItem = check(types, "JCAMP-DX", false);
		new MenuItem(types, SWT.SEPARATOR);
		dataType1DItem = check(types, "1D", true);
		dataType2DItem = check(types, "2D", false);
		dataType3DItem = check(types, "3D", false);
		startUpOptionsItem = item(optionsMenu, "Startup Options...");
		extendedDebugLoggingItem = check(optionsMenu, "Extended Debug Logging", false);
		showLogFileItem = item(optionsMenu, "Show Log File");
		clearLogFileItem = item(optionsMenu, "Clear Log File");

		Menu helpMenu = cascade(bar, "&Help");
		helpManualItem = item(helpMenu, "Manual");
		helpAboutItem = item(helpMenu, "About");
		helpPathInfoItem = item(helpMenu, "Path Info");
	}

	private static ToolItem tool(ToolBar bar, int style, String text) {
		ToolItem t = new ToolItem(bar, style);
		t.setText(text);
		return t;
	}

	private static void createToolbar() {
		// SWT.WRAP lets the items move onto further rows when the window is too narrow. Its
		// GridData spans both columns, so the toolbar is the first grid row.
		ToolBar bar = new ToolBar(shell, SWT.FLAT | SWT.WRAP);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		toolbarOpen = tool(bar, SWT.PUSH, "Open");
		toolbarSave = tool(bar, SWT.PUSH, "Save");
		toolbarPrint = tool(bar, SWT.PUSH, "Print");
		toolbarPrev = tool(bar, SWT.PUSH, "Prev");
		toolbarNext = tool(bar, SWT.PUSH, "Next");
		toolbar3DMinus = tool(bar, SWT.PUSH, "3D -");
		toolbar3DPlus = tool(bar, SWT.PUSH, "3D +");
		// Check-style items, so F2 scan and F1 scan toggle on and off independently of each other.
		toolbarF2scan = tool(bar, SWT.CHECK, "F2 scan");
		toolbarF1scan = tool(bar, SWT.CHECK, "F1 scan");
		new ToolItem(bar, SWT.SEPARATOR);
		// Seven radio items labelled WS1 to WS7, one per entry of ws. They sit next to each other
		// with no other item between them, so SWT treats them as one group and selecting one
		// clears the others.
		for (int i = 0; i < 7; i++)
			toolBarWorkspace[i] = tool(bar, SWT.RADIO, "WS" + (i + 1));
		// WS1 starts selected, because radio items begin with none selected.
		toolBarWorkspace[0].setSelection(true);
	}
}
