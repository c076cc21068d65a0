/*
 * Starts the designer application and builds its main window. main checks the JVM and shows a
 * splash. It sets process-wide options in configureEnvironment, then creates the Designer frame on
 * the Swing event thread, loads the project configuration and shows the frame. Other classes reach
 * the frame through the static getInstance and getMainFrame, and runWithoutGui fills the same
 * instance without building any window parts. Menu bar, tool bar, center deck and status panel are
 * created lazily by their getters. Closing the window goes through FileMediator, so projects are
 * closed before settings are saved and the process exits.
 */
package com.selverix.transform.gui;

import com.Ostermiller.util.Browser;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.framework.gui.SplashWindow;
import com.selverix.framework.gui.ValueLabelPanel;
import com.selverix.framework.gui.action.EditManager;
import com.selverix.framework.gui.action.HelpTopicsAction;
import com.selverix.framework.gui.busy.BusyCursorEventQueue;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.action.DisplayOptionsMediator;
import com.selverix.transform.gui.action.FileMediator;
import com.selverix.transform.gui.action.ViewPaneMediator;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.DesignerConfigStore;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.gui.util.ProjectLogger;
import com.selverix.transform.kernel.EngineFactory;
import com.selverix.transform.log.LoggerFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.DriverManager;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.log.Priority;
import org.apache.velocity.app.Velocity;

public class Designer extends JFrame {
	public static final boolean guiEnabled = true;

	/**
	 * Set by configureEnvironment when the first remaining argument is "-debug" in any letter
	 * case.
	 */
	public static boolean debugMode = false;

	/** Specifies whether PDF support has been compiled into the application  */
	private static final String pdfSupportMarker = "@@PDF_SUPPORT@@";
	/**
	 * True when the marker reads "true" in any case or begins with "@@"; the marker as shown
	 * begins with "@@", so the flag is true.
	 */
	public static final boolean pdfSupported =
			pdfSupportMarker.equalsIgnoreCase("true")
			|| pdfSupportMarker.startsWith("@@");

	/** Specifies whether COBOL support has been compiled into the application  */
	private static final String cobolSupportMarker = "@@COBOL_SUPPORT@@";
	/**
	 * Same rule as pdfSupported, so as shown this is also true.
	 */
	public static final boolean cobolSupported =
			cobolSupportMarker.equalsIgnoreCase("true")
			|| cobolSupportMarker.startsWith("@@");

	public static final String requiredJavaVersion = "1.4.2";

	/**
	 * Saved by the close handler only after every project has closed; runWithoutGui reads the
	 * start directory from it.
	 */
	DesignerConfigStore settings = new DesignerConfigStore();

	/**
	 * Assigned on the event thread in main, or directly in runWithoutGui; getInstance returns null
	 * before either has run.
	 */
	private static Designer instance;
	/**
	 * main sets this to the Designer frame, and setMainFrame lets another frame take its place as
	 * the parent for dialogs.
	 */
	private static JFrame mainFrame;

	private MainMenuBar menuBar;
	private MainToolBar toolBarPane;
	private ProjectDeckPanel centerPane;
	private ValueLabelPanel statusPane;

	/**
	 * With standalone false nothing is added to the frame, so the panes stay null until their
	 * getters run; with true the close handler, title, icon, menu and three layout regions are set
	 * up.
	 */
	public Designer(boolean standalone) {
		if (standalone) {
			installCloseHandler();
			setTitle(GuiResources.getDefaultString("designerTitle"));

			// If the loaded icon is not an ImageIcon, the cast fails and the frame keeps its
			// default icon.
			try {
				setIconImage(((ImageIcon)GuiUtils.loadIcon("designer")).getImage());
			}
			catch (ClassCastException ccex) {
			}

			setJMenuBar(getMainMenuBar());
			Container contentPane = getContentPane();

			contentPane.add(getCenterPane(), BorderLayout.CENTER);
			contentPane.add(getToolBarPane(), BorderLayout.NORTH);
			contentPane.add(getStatusPane(), BorderLayout.SOUTH);
		}
	}

	/**
	 * Records the project window visibility mask, loads the stored configuration through
	 * FileMediator, then refreshes the edit and view actions. It returns the load error text,
	 * which main treats as no error when it is null.
	 */
	String initializeProject() {
		ProjectWindow.storeVisibleMask();

		FileMediator fileMediator = FileMediator.getInstance();
		String error = fileMediator.loadConfig();

		EditManager.getInstance().refresh();
		ViewPaneMediator.getInstance().refresh();
		return error;
	}

	/**
	 * For example, a project whose toString is "Orders" gives "<designerTitle> - Orders"; a null
	 * project leaves just the base title.
	 */
	public void updateTitle(ProjectModel project) {
		String title = GuiResources.getDefaultString("designerTitle");
		if (project != null)
			title = title + " - " + project.toString();
		setTitle(title);
	}

	public DesignerConfigStore getSettings() {
		return settings;
	}

	/**
	 * Each lazy getter here builds its pane on the first call and returns the same object
	 * afterwards.
	 */
	public ProjectDeckPanel getCenterPane() {
		if (centerPane == null) centerPane = new ProjectDeckPanel();
		return centerPane;
	}

	public MainMenuBar getMainMenuBar() {
		if (menuBar == null) menuBar = new MainMenuBar();
		return menuBar;
	}

	public MainToolBar getToolBarPane() {
		if (toolBarPane == null) toolBarPane = new MainToolBar();
		return toolBarPane;
	}

	public ValueLabelPanel getStatusPane() {
		if (statusPane == null) statusPane = new ValueLabelPanel();
		return statusPane;
	}

	// --- Local code -------------------------------------------------

	private void installCloseHandler() {
		// The window is closed by hand so that it stays open when closeAllProjects(true) reports
		// failure.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					try {
						FileMediator fileMediator = FileMediator.getInstance();
						boolean success = fileMediator.closeAllProjects(true);

						if (success) {
							// Settings are written only after all projects closed successfully,
							// just before exiting with status 0.
							settings.save();
							System.exit(0);
						}
					}
					catch (ResourceException ex) {
						ExceptionHelper.showException(Designer.this, ex);
					}
				}
			});
	}

	public void setStatusPaneVisible(boolean show) {
		statusPane.setVisible(show);
	}

	public static Designer getInstance() {
		return instance;
	}

	public static JFrame getMainFrame() {
		return mainFrame;
	}

	/** We can only run with J2SE/JRE 1.4.2 or higher. */
	private static void checkJavaVersion() {
		final String sysVersion = System.getProperty("java.version");
		// On failure the message names the running and the required version, goes to stderr and to
		// a dialog, and the process exits with status 1 before any frame is built.
		if (!GuiUtils.isOlderThanJvm(requiredJavaVersion)) {
			final String error = GuiResources.format("errorWrongJVMVersion", new String[]{sysVersion, requiredJavaVersion});
			final String title = GuiResources.getDefaultString("errorMessageTitle");
			System.err.println(error);
			JOptionPane.showMessageDialog(null, error, title, JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	public static void main(String[] args) {
		checkJavaVersion();

		// The bundle must be set before the splash or any resource string is looked up.
		GuiResources.setBundleName("gui.Gui");
		SplashWindow splash = new SplashWindow("designerTitle", "6.1 [0508091234]", true);
		splash.show();
		// Runs on the calling thread while the splash shows, so the environment is ready before
		// the frame is built on the event thread.
		configureEnvironment(args);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// instance and mainFrame are set before initializeProject, so code reached
					// while loading can already find the frame.
					Designer.instance = new Designer(true);
					mainFrame = Designer.instance;
					String error = Designer.instance.initializeProject();
					Designer.instance.pack();
					Dimension size = Designer.instance.getSize();
					// Centers the frame horizontally: a 1280-wide screen and a 1000-wide frame
					// give x = 140, and the vertical offset reuses that same value.
					int x = (Toolkit.getDefaultToolkit().getScreenSize().width - size.width) / 2;
					int y = x;
					Designer.instance.setLocation(x, y);
					Designer.instance.setVisible(true);

					// The busy-cursor queue is pushed over the system event queue only once the
					// window is showing.
					Toolkit.getDefaultToolkit().getSystemEventQueue().push(new BusyCursorEventQueue(2000));

					// A configuration error does not stop startup: it is shown to the user and
					// logged at ERROR priority in the current project's log.
					if (error != null) {
						GuiUtils.showErrorMessage(Designer.instance, error);
						FileMediator.getInstance().getCurrentProject().log.log(Priority.ERROR, error, null);
					}
				}
				catch (Exception e) {
					// Any startup failure prints the trace and exits with status 1; the finally
					// block still hides the splash.
					e.printStackTrace();
					System.exit(1);
					return;
				}
				finally {
					if (splash.isShowing()) splash.hide();
				}
			}
		});
	}

	/**
	 * Sets process-wide options used by both main and runWithoutGui.
	 */
	private static void configureEnvironment(String[] args) {
		EngineFactory.gui_call = true;

		// Debug.handleDebugArg may return a different array, and only its first element is checked
		// for "-debug".
		args = Debug.handleDebugArg(args);

		if (args.length > 0 && args[0].equalsIgnoreCase("-debug")) {
			debugMode = true;
			GuiUtils.setDebugMode(true);
		}

		try {
			// A template engine start-up failure is fatal and exits with status 1.
			Velocity.init();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		Browser.init();

		HelpTopicsAction.setFile("pageIndex");

		ToolTipManager ttm = ToolTipManager.sharedInstance();
		// Tooltips stay until the pointer leaves and appear after 200 ms.
		ttm.setDismissDelay(Integer.MAX_VALUE);
		ttm.setInitialDelay(200);

		// JDBC login attempts give up after 8 seconds.
		DriverManager.setLoginTimeout(8);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, a 1280x1024 screen gives a default size of 1272x896.
		Dimension size = new Dimension(screenSize.width-8, screenSize.height-128);
		GuiUtils.defaultSize = size;

		LoggerFactory.setLogger(new ProjectLogger());
	}

	public static void runWithoutGui(String[] args) {
		GuiResources.setBundleName("gui.Gui");
		configureEnvironment(args);

		// The non-standalone instance has no window parts, only settings; the start directory
		// falls back to the user.dir property when the settings store none.
		instance = new Designer(false);
		GuiUtils.startDirectory = instance.settings.getCurrentDirectoryPath();

		if (GuiUtils.startDirectory == null)
			GuiUtils.startDirectory = System.getProperty("user.dir");

		EditManager.getInstance().refresh();
		DisplayOptionsMediator.getInstance().refresh();
	}

	public static void setMainFrame(JFrame frame) {
		mainFrame = frame;
	}
}
