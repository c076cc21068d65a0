package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.laf.SelverixMenuBar;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/**
  A tabbed pane whose tabs can be inserted, removed, renamed and moved
  through a popup menu.
 */
public abstract class DynamicTabbedPane
		extends JTabbedPane
		implements ValueChecker
{

	/**
	 * Property name for every structural change. The old value is the tab index as an Integer. The
	 * new value is one of the keys below, or the target index as an Integer for a move.
	 */
	public static final String PROPERTY_KEY = "DYNAMIC_PROPERTY";
	public static final String PROPERTY_INSERT_KEY = "DYNAMIC_PROPERTY_INSERT";  // parm1=index
	public static final String PROPERTY_REMOVE_KEY = "DYNAMIC_PROPERTY_REMOVE";// parm1=index
	public static final String PROPERTY_TITLE_KEY = "DYNAMIC_PROPERTY_TITLE";   // parm1=index

	/**
		Insert tab action
	 */
	private Action insertBeforeAction;

	private Action insertAfterAction;

	private Action insertEndAction;

	private Action removeAction;

	private Action moveLeftAction;

	private Action moveRightAction;

	private int editingIndex;

	/**
	 * Constructor for the DynamicTabbedPane object
	 */
	public DynamicTabbedPane()
	{
		installMouseListener();
	}

	/**
	 * Constructor for the DynamicTabbedPane object
	 *
	 * @param tabPlacement  the placement of the tabs
	 */
	public DynamicTabbedPane(int tabPlacement)
	{
		super(tabPlacement);
		installMouseListener();
	}

	/**
	 * Install mouse listener
	*/
	private void installMouseListener()
	{
		MouseAdapter mouseAdapter = new MouseAdapter()
		{
			// The popup trigger is checked on both press and release because platforms differ on
			// which one carries it.
			public void mousePressed(MouseEvent e)
			{
				showPopupMenu(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				showPopupMenu(e);

				// double click on the selected tab starts editing its title
				if (isEnabled()
						&& !e.isPopupTrigger()
						&& (e.getClickCount() == 2))
				{
					// Only a double click inside the selected tab's bounds starts editing.
					int index = getSelectedIndex();
					if (index != -1)
					{
						Rectangle rectTab = getBoundsAt(index);
						if ((rectTab != null) && rectTab.contains(e.getPoint()))
						{
							beginTitleEdit(null);
						}
					}
				}
			}
		};
		addMouseListener(mouseAdapter);
	}

	public abstract Object[] createTabContent();

	/**
	 return the component has following title or null if not found
	 */
	public Component getComponentByTitle(String tab)
	{
		// Returns the first component whose title matches, or null.
		int n = getTabCount();
		for (int i = 0; i < n; i++)
		{
			if (getTitleAt(i).equals(tab))
			{
				return getComponentAt(i);
			}
		}
		return null;
	}

	/**
		Show popup menu

		@param e the mouse event that may trigger the popup menu
	 */
	void showPopupMenu(MouseEvent e)
	{
		if (isEnabled() && e.isPopupTrigger())
		{
			int index = getSelectedIndex();

			// The popup works only on the selected tab, and only when the click falls inside that
			// tab.
			if (index < 0)
			{
				return;
			}

			Rectangle rectTab = getBoundsAt(index);
			if ((rectTab != null) && rectTab.contains(e.getPoint()))
			{
				// Create context menu.
				JPopupMenu popup = new SelverixPopupMenu();

				String string =
						GuiResources.getDefaultString("dynamicTabbedPaneInsertTab");
				String text = GuiResources.getDisplayText(string);
				JMenu insert = SelverixMenuBar.newMenu(text);
				insert.setIcon(GuiUtils.getEmptyIcon());
				int mnemonic = GuiResources.getMnemonic(string);
				insert.setMnemonic(mnemonic);
				popup.add(insert);

				HighlightMenuItem beforeMenu = new HighlightMenuItem(getInsertBeforeAction());
				insert.add(beforeMenu);

				HighlightMenuItem afterMenu = new HighlightMenuItem(getInsertAfterAction());
				insert.add(afterMenu);

				HighlightMenuItem endMenu = new HighlightMenuItem(getInsertEndAction());
				insert.add(endMenu);

				// Remove menu:
				HighlightMenuItem removeMenu = new HighlightMenuItem(getRemoveAction());
				popup.add(removeMenu);

				// Separator:
				popup.addSeparator();

				// Move menu:
				HighlightMenuItem moveLeftMenu = new HighlightMenuItem(getMoveLeftAction());
				popup.add(moveLeftMenu);
				HighlightMenuItem moveRightMenu = new HighlightMenuItem(getMoveRightAction());
				popup.add(moveRightMenu);

				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
		Begin editing title

		@param title if not null use as title, otherwise use current title.
	 */
	void beginTitleEdit(String title)
	{
		// Requires the pane to be inside a root pane; getRootPane() must not be null.
		JLayeredPane layeredPane = getRootPane().getLayeredPane();

		// Remembered for check(), which runs after the editor closes and applies its result to
		// this index.
		editingIndex = getSelectedIndex();
		if (title == null)
		{
			title = getTitleAt(editingIndex);
		}
		OverlayTextField popup = createTitleEditor(layeredPane, title);

		Rectangle rectTab = getBoundsAt(editingIndex);
		popup.placeRelativeTo(rectTab, this);
	}

	/**
	 * Create the popup for editing the title.
	 *
	 * @param layeredPane  the layered pane the editor is shown in
	 * @param title        the initial title
	 * @return             the title editor
	 */
	protected OverlayTextField createTitleEditor(JLayeredPane layeredPane,
			String title)
	{
		return new OverlayTextField(layeredPane, title, this);
	}

	/**
	 * ValueChecker implementation -----------------------------------------------
	 *
	 * @param value New value
	 * @param cancel Cancel
	 * @return        false if the new title is already in use
	 */
	public boolean check(String value, boolean cancel)
	{
		// check: the value is trimmed first. Cancel, an unchanged value or a blank value leave the
		// title as it is.
		String origValue = getTitleAt(editingIndex);

		value = value.trim();

		if (cancel || value.equals(origValue) || (value.length() == 0))
		{
			// Cancel was pressed (or value unchanged):
			// If initial title was not set remove the tab.
			if (origValue.length() == 0)
			{
				// A tab whose title is still empty, such as one just inserted without a name, is
				// removed without a prompt.
				removeTab(editingIndex, false);
			}
		}
		else
		{
			// Ok was pressed, and title is not empty:
			if (isTitleAvailable(value))
			{
				setTitleAt(editingIndex, value);
				// Old value is the index and new value is a String key; they always differ, so the
				// event is always sent.
				firePropertyChange(PROPERTY_KEY, new Integer(editingIndex),
						PROPERTY_TITLE_KEY);
			}
			else
			{
				// Title already exists.
				String message =
						GuiResources.getDefaultString("dynamicTabbedPaneTabNameInvalid");
				GuiUtils.showErrorMessage(this, message);
				// On false the title is left unchanged and the duplicate is reported to the
				// caller.
				return false;
			}
		}
		return true;
	}

	/**
	 * Check to see if the title is available. Returns true if it doesn't exist.
	 *
	 * @param name name to check
	 * @return     true if no tab has this title
	 */
	protected boolean isTitleAvailable(String name)
	{
		// indexOfTab matches titles exactly, so "a" and "A" are different titles.
		int index = indexOfTab(name);
		return index == -1;
	}

	/**
	 * Insert new tab.
	 *
	 * @param index where to insert
	 */
	public void insertNewTab(int index)
	{
		// Create tab content from subclass (title, Component):
		Object[] newTab = createTabContent();
		// createTabContent must return {String title, Component}; a null title starts title
		// editing.
		String name = (String) newTab[0];
		Component component = (Component) newTab[1];
		insertTabAt(index, name, component);
	}

	/**
	 Insert a new tab
	 @param index where to insert
	 @param name Tab name
	 @param c component to insert
	 */
	public void insertTabAt(int index, String name, Component c)
	{
		String tip = GuiResources.getDefaultString("dynamicTabbedPaneToolTip");
		insertTab(name, null, c, tip, index);
		// The new tab is selected before beginTitleEdit, because editing always works on the
		// selected tab.
		setSelectedIndex(index);

		// Fired before any title edit, so listeners see the insert first.
		firePropertyChange(PROPERTY_KEY, new Integer(index), PROPERTY_INSERT_KEY);

		if (name == null)
		{
			beginTitleEdit(null);
		}
	}

	/**
		Getter for property insertBeforeAction.
		@return Value of property insertBeforeAction.
	 */
	public Action getInsertBeforeAction()
	{
		// Each action is created once on first use and shared by every popup.
		if (insertBeforeAction == null)
		{
			ActionListener actionListener =
					new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// "Before" inserts at the selected index and shifts the selected tab right; it
					// does nothing when no tab is selected.
					int index = getSelectedIndex();
					if (index == -1)
					{
						return;
					}
					insertNewTab(index);
				}
			};
			insertBeforeAction =
					Actions.createActionFromKey(actionListener,
					"dynamicTabbedPaneInsertTabBefore",
					"dynamicTabbedPaneInsertTabBeforeToolTip",
					0, 0, null);
		}
		return insertBeforeAction;
	}

	/**
		Getter for property insertAfterAction.
		@return Value of property insertAfterAction.
	 */
	public Action getInsertAfterAction()
	{
		if (insertAfterAction == null)
		{
			ActionListener actionListener =
					new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// With no selection this is -1 + 1 = 0, so the new tab goes to the front.
					int index = getSelectedIndex() + 1;
					insertNewTab(index);
				}
			};
			insertAfterAction =
					Actions.createActionFromKey(actionListener,
					"dynamicTabbedPaneInsertTabAfter",
					"dynamicTabbedPaneInsertTabAfterToolTip",
					0, 0, null);
		}
		return insertAfterAction;
	}

	/**
		Getter for property insertEndAction.
		@return Value of property insertEndAction.
	 */
	public Action getInsertEndAction()
	{
		if (insertEndAction == null)
		{
			ActionListener actionListener =
					new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int index = getTabCount();
					insertNewTab(index);
				}
			};
			insertEndAction =
					Actions.createActionWithIcon(actionListener,
					"dynamicTabbedPaneInsertTabEnd",
					"dynamicTabbedPaneInsertTabEndToolTip",
					0,
					0);
		}
		return insertEndAction;
	}

	/**
	 * @param index the tab to remove
	 * @param includePrompt whether the user is asked to confirm the removal
	 */
	public void removeTab(int index, boolean includePrompt)
	{
		boolean removeTab = true;

		if (includePrompt)
		{
			String message =
					GuiResources.format("dynamicTabbedPaneTabRemoving",
					new String[]
					{
					getTitleAt(index)
			});

			// Confirm removal.
			int ret = GuiUtils.askYesNo(this, message);
			// Any answer other than Yes keeps the tab.
			removeTab = (ret == JOptionPane.YES_OPTION);
		}

		if (removeTab)
		{
			removeTabAt(index);
			// Fired after removal; the old value is the index that was removed.
			firePropertyChange(PROPERTY_KEY, new Integer(index), PROPERTY_REMOVE_KEY);
		}
	}

	/**
		Getter for property removeAction.
		@return Value of property removeAction.
	 */
	public Action getRemoveAction()
	{
		if (removeAction == null)
		{
			ActionListener actionListener =
					new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int index = getSelectedIndex();
					if (index != -1)
					{
						boolean toRemove = true;
						// check if the component is needed to be asked for removing
						Component component = DynamicTabbedPane.this.getComponentAt(index);
						// For a Translator tab, a non-null result from translate blocks removal
						// and is shown as the reason. Otherwise the user is still asked to
						// confirm.
						if (component instanceof Translator)
						{
							String universeId = DynamicTabbedPane.this.getTitleAt(index);
							String errMsg = ((Translator) component).translate(universeId);
							if (errMsg != null)
							{
								errMsg = GuiResources.format("confirmRemovingRemoveIllegal",
										new String[]
										{
										universeId, errMsg});
								GuiUtils.showErrorMessage(DynamicTabbedPane.this, errMsg);
								toRemove = false;
							}
						}
						if (toRemove)
						{
							DynamicTabbedPane.this.removeTab(index, true);
						}
					}
				}
			};
			removeAction =
					Actions.createActionWithIcon(actionListener,
					"dynamicTabbedPaneRemoveTab",
					"dynamicTabbedPaneRemoveTabToolTip",
					0,
					0);
		}
		return removeAction;
	}

	/**
	 * Make a List of String titles from the TabBed's tabs
	 * @return the List of titles
	 */
	public List getTitleList()
	{
		int count = getTabCount();
		List titleList = new ArrayList(count);
		for (int i = 0; i < count; i++)
			titleList.add(getTitleAt(i));

		return titleList;
	}

	/**
	 * Make an arrays of String titles from the TabBed's tabs
	 * @return the array of titles
	 */
	public String[] getTitles()
	{
		int count = getTabCount();
		String[] titles = new String[count];
		for (int i = 0; i < count; i++)
			titles[i] = getTitleAt(i);

		return titles;
	}

	/**
	 * Make an arrays of String titles from the TabBed's tabs
	 * @return An array of titles with an empty string element in front
	 */
	public String[] getTitlesWithEmptyFirst()
	{
		int count = getTabCount();
		String[] titles = new String[count + 1];
		// Index 0 is reserved for the empty entry, so every title sits one place further on.
		titles[0] = "";
		for (int i = 0; i < count; i++)
			titles[i + 1] = getTitleAt(i);

		return titles;
	}

	/**
		Move tab step left/right.
		@param tab 0-based index
		@param step -1 = left, +1 = right ...
	 */
	void moveTab(int tab, int step)
	{
		// Callers keep tab + step inside the tab range. Moving A right in A,B,C removes it (B,C)
		// and inserts it at 1, giving B,A,C.
		Component component = getComponentAt(tab);
		String title = getTitleAt(tab);
		Icon icon = getIconAt(tab);
		String tip = getToolTipTextAt(tab);

		removeTabAt(tab);
		insertTab(title, icon, component, tip, tab + step);
		// The component is made visible again after being removed and reinserted, before it is
		// reselected.
		component.setVisible(true);
		setSelectedIndex(tab + step);

		// Unlike the other events, both values here are Integers: the original index and the
		// target index.
		firePropertyChange(PROPERTY_KEY, new Integer(tab), new Integer(tab + step));
	}

	/**
		Getter for property moveLeftAction.
		@return Value of property moveLeftAction.
	 */
	public Action getMoveLeftAction()
	{
		if (moveLeftAction == null)
		{
			ActionListener actionListener =
					new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int tab = getSelectedIndex();
					// tab > 0 rules out both the leftmost tab and "no selection" (-1).
					if (tab > 0)
					{
						moveTab(tab, -1);
					}
				}
			};
			moveLeftAction =
					Actions.createActionWithIcon(actionListener,
					"dynamicTabbedPaneMoveLeft",
					"dynamicTabbedPaneMoveLeftToolTip",
					0,
					0);
		}
		return moveLeftAction;
	}

	/**
		Getter for property moveRightAction.
		@return Value of property moveRightAction.
	 */
	public Action getMoveRightAction()
	{
		if (moveRightAction == null)
		{
			ActionListener actionListener =
					new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int tab = getSelectedIndex();
					int tabCount = getTabCount();
					// Rules out "no selection" and the rightmost tab, which cannot move further
					// right.
					if (tab >= 0 && tab < tabCount - 1)
					{
						moveTab(tab, 1);
					}
				}
			};
			moveRightAction =
					Actions.createActionWithIcon(actionListener,
					"dynamicTabbedPaneMoveRight",
					"dynamicTabbedPaneMoveRightToolTip",
					0,
					0);
		}
		return moveRightAction;
	}

}
