package com.selverix.transform.gui;

import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * <p>
 * A panel used to perform all Designer operations and act as the front-end.
 * </p>
 *
 */
public class ProjectWindow extends JPanel implements ComponentListener {

	/**
	 * <p>
	 * Flag indicating the project tree is currently made visible in the GUI.
	 * </p>
	 */
	public static final int PROJECT_FLAG = 0x001;

	/**
	 * <p>
	 * Flag indicating the scenario pane is currently made visible in the GUI.
	 * </p>
	 */
	public static final int TRANSFORM_FLAG = 0x002;

	/**
	 * <p>
	 * Flag indicating the utility pane is currently made visible in the GUI.
	 * </p>
	 */
	public static final int UTILITY_FLAG = 0x004;

	/**
	 * <p>
	 * Flag indicating all panes should be visible.
	 * </p>
	 */
	public static final int ALL_FLAGS = PROJECT_FLAG | TRANSFORM_FLAG | UTILITY_FLAG;

	/**
	 * <p>
	 * Card layout name for project panel.
	 * </p>
	 */
	public static final String PROJECT_CARD = "PROJECT";

	/**
	 * <p>
	 * Card layout name for scenario panels.
	 * </p>
	 */
	public static final String TRANSFORM_CARD = "TRANSFORM";

	/**
	 * <p>
	 * Card layout name for utility panel.
	 * </p>
	 */
	public static final String UTILITY_CARD = "UTILITY";

	/**
	 * <p>
	 * The project model served by this frame.
	 * </p>
	 */
	private ProjectModel projectModel;

	/**
	 * <p>
	 * Panel that splits designer horizontally with tree on left and desktop
	 * on right.
	 * </p>
	 */
	private JSplitPane horizontalSplit;

	/**
	 * <p>
	 * Panel that splits designer vertically with desktop on top and pane on
	 * bottom.
	 * </p>
	 */
	private JSplitPane verticalSplit;

	/**
	 * <p>
	 * Mask indicating the panes which are currently visible.
	 * </p>
	 */
	private static int visibleMask;

	/**
	 * <p>
	 * Size of dividers used in internal split panes.
	 * </p>
	 */
	private static int dividerSize;

	/**
	 * <p>
	 * Divider location between left project pane and workspace on right.
	 * </p>
	 */
	private int leftDividerLocation;

	/**
	 * <p>
	 * Divider location between localWindow panel on top and properties
	 * pane on bottom.
	 * </p>
	 */
	private int bottomDividerLocation;

	/**
	 * <p>
	 * Left panel with project tree.
	 * </p>
	 */
	private ProjectPanel leftPanel;

	/**
	 * <p>
	 * Panel where all project data is displayed.
	 * </p>
	 */
	private SplitWorkspacePane workspacePane;

	/**
	 * <p>
	 * Frame pane with properties and messages.
	 * </p>
	 */
	private MainTabPane mainTabPane;

	/**
	 * When non-null, setVisibleMask hands pane changes to this editor and leaves the layout and
	 * the mask untouched.
	 */
	private Reloadable editor;

	/**
	 * <p>
	 * Creates desktop pane for the specified project model and editor.
	 * </p>
	 *
	 * @param projectModel project model served by this panel
	 * @param editor editor to delegate pane changes to, or null
	 */
	public ProjectWindow(ProjectModel projectModel, Reloadable editor) {
		this.projectModel = projectModel;
		this.editor = editor;

		// Showing or resizing this panel reapplies the split layout, and hiding it saves the
		// divider positions.
		addComponentListener(this);
		setLayout(new BorderLayout());

		mainTabPane = new MainTabPane(this);

		leftPanel = new ProjectPanel(this);
		workspacePane = new SplitWorkspacePane(this);

		mainTabPane.getProjectPane().getOpenButton().doClick();

		horizontalSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					leftPanel, workspacePane);
		horizontalSplit.setContinuousLayout(true);
		// The left panel receives a third of any extra width.
		horizontalSplit.setResizeWeight(0.333);

		verticalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
					horizontalSplit, mainTabPane);
		verticalSplit.setContinuousLayout(true);
		// The top side of the vertical split receives 70% of any extra height.
		verticalSplit.setResizeWeight(0.7);
		// dividerSize is static, so it is shared by every window. It is half the default divider
		// size of a split pane, and updateDividerSizes recomputes it.
		dividerSize = verticalSplit.getDividerSize() / 2;

		// The starting divider locations come from the left panel's preferred size. They are saved
		// so that updateSplitLayout can restore them when a split regains both sides.
		Dimension preferredSize = leftPanel.getPreferredSize();
		horizontalSplit.setDividerLocation(preferredSize.width);
		leftDividerLocation = horizontalSplit.getDividerLocation();

		verticalSplit.setDividerLocation(preferredSize.height);
		bottomDividerLocation = verticalSplit.getDividerLocation();
		// Passing -1 means there is no previous mask, so every split that has both sides shown
		// gets its saved location back.
		updateSplitLayout(-1);

		add(verticalSplit, BorderLayout.CENTER);
	}

	public Reloadable getEditor() {
		return editor;
	}

	/**
	 * <p>
	 * Creates desktop pane without reference to any frame.
	 * </p>
	 */
	public ProjectWindow(ProjectModel projectModel) {
		this(projectModel, null);
	}

	/**
	 * <p>
	 * Used to set minimum size of window.
	 * </p>
	 *
	 * @see javax.swing.JComponent#getPreferredSize
	 */
	public Dimension getPreferredSize() {
		return Designer.getInstance().getCenterPane().getPreferredSize();
	}

	/**
	 * <p>
	 * Returns project model represented by this desktop.
	 * </p>
	 *
	 * @return project model for desktop
	 */
	public ProjectModel getProjectModel() {
		return projectModel;
	}

	/**
	 * <p>
	 * Returns left project tree panel.
	 * </p>
	 *
	 * @return left project tree panel
	 */
	public ProjectPanel getLeftPanel() {
		return leftPanel;
	}

	/**
	 * <p>
	 * Returns window pane that takes up most of screen.
	 * </p>
	 *
	 * @return window pane that takes up most of screen
	 */
	public SplitWorkspacePane getWorkspacePane() {
		return workspacePane;
	}

	/**
	 * <p>
	 * Returns tabbed pane below window pane.
	 * </p>
	 *
	 * @return tabbed pane below workspace
	 */
	public MainTabPane getMainTabPane() {
		return mainTabPane;
	}

	/**
	 * <p>
	 * Updates GUI with changes to underlying object model.
	 * </p>
	 */
	public void refreshAll() {
		leftPanel.refresh();
		workspacePane.refreshPanes();
		mainTabPane.refresh();
	}

	/**
	 * @see ComponentListener#componentShown(ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) {
		updateSplitLayout(-1);
	}

	/**
	 * @see ComponentListener#componentHidden(ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {
		// A location is saved only while both sides of that split are shown, so the position of a
		// collapsed split never overwrites the stored one.
		if (!e.getComponent().isVisible()) {
			if (isProjectVisible() && isTransformVisible())
				leftDividerLocation = horizontalSplit.getDividerLocation();
			if ((isProjectVisible() || isTransformVisible()) && isUtilityVisible())
				bottomDividerLocation = verticalSplit.getDividerLocation();
			workspacePane.saveDividerLocation();
		}
	}

	/**
	 * @see ComponentListener#componentResized(ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
		updateSplitLayout(-1);
	}

	/**
	 * @see ComponentListener#componentMoved(ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * <p>
	 * Updates layout of split pane, hiding sub-components which are not
	 * needed.
	 * </p>
	 *
	 * @param oldMask previous visible mask, used to check which panes are
	 * shown
	 */
	private void updateSplitLayout(int oldMask) {
		// The whole center deck is hidden when the mask has none of the three flags set.
		ProjectDeckPanel container = Designer.getInstance().getCenterPane();
		container.setVisible(isProjectVisible() || isTransformVisible() ||
				isUtilityVisible());

		workspacePane.restoreDivider();
		if (isProjectVisible() && isTransformVisible()) {
			// With oldMask -1 (constructor, show and resize), the saved location is always
			// reapplied. With a real old mask, it is reapplied only when this split was collapsed
			// before.
			if (oldMask == -1 || !hasProjectFlag(oldMask) ||
					!hasTransformFlag(oldMask)) {
				horizontalSplit.setDividerLocation(leftDividerLocation);
				horizontalSplit.setDividerSize(dividerSize);
			}
		}
		else {
			// When leaving the two-sided state, the location is captured before the collapse. A
			// divider size of 0 hides the drag bar.
			if (oldMask != -1 && hasProjectFlag(oldMask) &&
					hasTransformFlag(oldMask))
				leftDividerLocation = horizontalSplit.getDividerLocation();
			horizontalSplit.setDividerSize(0);
		}
		leftPanel.setVisible(isProjectVisible());
		workspacePane.setVisible(isTransformVisible());

		// The top of the vertical split counts as shown when either the project pane or the
		// transform pane is visible.
		if ((isProjectVisible() || isTransformVisible()) &&
				isUtilityVisible()) {
			if (oldMask == -1 || !hasProjectOrTransformFlag(oldMask) ||
					!hasUtilityFlag(oldMask)) {
				verticalSplit.setDividerLocation(bottomDividerLocation);
				verticalSplit.setDividerSize(dividerSize);
			}
		}
		else {
			if (oldMask != -1 && hasProjectOrTransformFlag(oldMask) &&
					hasUtilityFlag(oldMask))
				bottomDividerLocation = verticalSplit.getDividerLocation();
			verticalSplit.setDividerSize(0);
		}
		horizontalSplit.setVisible(isProjectVisible() || isTransformVisible());
		mainTabPane.setVisible(isUtilityVisible());
	}

	/**
	 * <p>
	 * Stores mask indicating visible panes, read from the settings.
	 * </p>
	 *
	 */
	public static void storeVisibleMask() {
		// The mask is static and shared by all windows. Until this runs it is 0, so every flag
		// reads as clear and all panes are hidden.
		visibleMask = Designer.getInstance().getSettings().getProjectWindowPaneMask();
	}

	/**
	 * <p>
	 * Returns mask indicating panes visible.
	 * </p>
	 *
	 * @return mask indicating panes visible
	 */
	public static int getVisibleMask() {
		return visibleMask;
	}

	/**
	 * <p>
	 * Returns true if project tree is made visible in GUI, false otherwise.
	 * </p>
	 *
	 * @return true if project tree is made visible in GUI, false otherwise
	 */
	public static boolean isProjectVisible() {
		// Flag tests use bitwise AND, e.g. mask 0x5 means the project and utility panes are shown
		// and the transform pane is not.
		return hasProjectFlag(visibleMask);
	}

	/**
	 * <p>
	 * Returns true if project flag is set in mask.
	 * </p>
	 *
	 * @param mask mask to test
	 * @return true if project flag is set in mask
	 */
	private static boolean hasProjectFlag(int mask) {
		return (mask & PROJECT_FLAG) == PROJECT_FLAG;
	}

	/**
	 * <p>
	 * Returns true if scenario pane is made visible in GUI, false otherwise.
	 * </p>
	 *
	 * @return true if scenario pane is made visible in GUI, false otherwise
	 */
	public static boolean isTransformVisible() {
		return hasTransformFlag(visibleMask);
	}

	/**
	 * <p>
	 * Returns true if transform flag is set in mask.
	 * </p>
	 *
	 * @param mask mask to test
	 * @return true if transform flag is set in mask
	 */
	private static boolean hasTransformFlag(int mask) {
		return (mask & TRANSFORM_FLAG) == TRANSFORM_FLAG;
	}

	/**
	 * <p>
	 * Returns true if project or transform flag is set in the visible mask.
	 * </p>
	 *
	 * @return true if project or transform flag is set in the visible mask
	 */
	private static boolean isProjectOrTransformShown() {
		return hasProjectOrTransformFlag(visibleMask);
	}

	/**
	 * <p>
	 * Returns true if project or transform flag is set in mask.
	 * </p>
	 *
	 * @param mask mask to test
	 * @return true if project or transform flag is set in mask
	 */
	private static boolean hasProjectOrTransformFlag(int mask) {
		return hasProjectFlag(mask) || hasTransformFlag(mask);
	}

	/**
	 * <p>
	 * Returns true if utility pane is made visible in GUI, false otherwise.
	 * </p>
	 *
	 * @return true if utility pane is made visible in GUI, false otherwise
	 */
	public static boolean isUtilityVisible() {
		return hasUtilityFlag(visibleMask);
	}

	/**
	 * <p>
	 * Returns true if utility pane flag is set in mask.
	 * </p>
	 *
	 * @param mask mask to test
	 * @return true if utility pane flag is set in mask
	 */
	private static boolean hasUtilityFlag(int mask) {
		return (mask & UTILITY_FLAG) == UTILITY_FLAG;
	}

	/**
	 * <p>
	 * Makes a specific pane visible or invisible based on a boolean flag.
	 * </p>
	 *
	 * @param flag flag indicating pane to hide or show
	 * @param show if true pane will be shown, if false pane will be hidden
	 */
	public static void setVisibleMask(int flag, boolean show) {
		// Only the current window of the center pane is relaid out here, although the mask itself
		// is shared.
		Designer designer = Designer.getInstance();
		ProjectWindow window =
			designer.getCenterPane().getCurrentWindow();
		if (window != null) {
			// With an editor attached, delegate to it instead of changing
			// the layout
			if( window.editor != null ) {
				if( flag == PROJECT_FLAG && show ) {
					window.editor.refresh();
				}
				else if( flag == UTILITY_FLAG && show ) {
					window.editor.reset();
				}
				// This returns before the mask changes, so with an editor attached neither the
				// mask nor the stored settings are updated.
				return;
			}
			// The old mask is kept so updateSplitLayout can tell which splits changed. For
			// example, going from 0x3 to 0x2 by hiding the project pane saves the horizontal
			// divider location before it collapses.
			int oldMask = visibleMask;
			if (show)
				visibleMask |= flag;
			else
				visibleMask &= ~flag;
			window.updateSplitLayout(oldMask);
			// The new mask is persisted so that storeVisibleMask reads it back later.
			designer.getSettings().setProjectWindowPaneMask(visibleMask);

			// Make sure to navigate to the project portion of the utility pane
			if (flag == UTILITY_FLAG && show)
				window.getMainTabPane().getProjectPane().getOpenButton().doClick();
		}
	}

	/**
	 * <p>
	 * Returns size in pixels of divider.
	 * </p>
	 *
	 * @return size in pixels of divider
	 */
	public static int getDividerSize() {
		return dividerSize;
	}

	/**
	 * <p>
	 * Updates the divider sizes to the correct look and feel.
	 * </p>
	 */
	public static void updateDividerSizes() {
		// Fix divider sizes
		dividerSize = new JSplitPane().getDividerSize() / 2;
		// The divider size above is half the default of a freshly built JSplitPane, which follows
		// the current look and feel. The current window's splits are then resized using the same
		// visibility rules as updateSplitLayout.
		ProjectWindow window =
			Designer.getInstance().getCenterPane()
			.getCurrentWindow();
		if (window != null) {
			// Fix horizontal divider size
			if (isProjectVisible() && isTransformVisible())
				window.horizontalSplit.setDividerSize(dividerSize);
			else
				window.horizontalSplit.setDividerSize(0);
			
			// Fix vertical split pane
			if (isProjectOrTransformShown() && isUtilityVisible())
				window.verticalSplit.setDividerSize(dividerSize);
			else
				window.verticalSplit.setDividerSize(0);
			
			// Fix divider sizes in pane views
			window.workspacePane.hideDivider();
		}
	}
}
