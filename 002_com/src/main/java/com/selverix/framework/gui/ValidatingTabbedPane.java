/*
 * Tab pane that can refuse a tab change. lastSelectedIndex holds the last accepted tab. Before a
 * change is accepted, the tab being left may veto it through its ValueProvider, and a disabled
 * target tab is refused. Either way the old selection is restored. An accepted change resets the
 * new tab's ValueProvider before the event is passed on.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ValidatingTabbedPane extends JTabbedPane
{
	/**
	 * -1 means no tab has been accepted yet, so the first change is never checked.
	 */
	int lastSelectedIndex = -1;

	public ValidatingTabbedPane()
	{
		super();
	}

	public ValidatingTabbedPane(int tabPlacement)
	{
		super(tabPlacement);
	}

	public void removeTabAt(int index)
	{
		// The index is adjusted before the removal because removing a tab can change the selection
		// and run the listener. For example, with the last tab at 3, removing tab 1 shifts it to
		// 2.
		if(index == lastSelectedIndex)
		{
			lastSelectedIndex = -1;
		}
		else if(index < lastSelectedIndex)
		{
			lastSelectedIndex--;
		}

		super.removeTabAt(index);
	}

	protected ChangeListener createChangeListener()
	{
		ChangeListener changeListener =
		new ModelListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				int selectedIndex = getSelectedIndex();

				if(lastSelectedIndex != -1 && lastSelectedIndex != selectedIndex)
				{
					Component component = getComponentAt(lastSelectedIndex);

					if(component instanceof ValueProvider)
					{
						// Null means the tab may be left. Any other value blocks the change, and
						// an empty string blocks it without showing a message.
						String errorMessage = ((ValueProvider)component).getValue();

						if(errorMessage != null)
						{
							if(errorMessage.length() > 0)
							{
								GuiUtils.showErrorMessage(ValidatingTabbedPane.this, errorMessage, true);
							}

							// Restoring the selection runs this listener again, with the selection
							// equal to lastSelectedIndex, so that pass skips the check. The return
							// keeps the refused change from being passed on.
							setSelectedIndex(lastSelectedIndex);
							return;
						}
					}
				}

				if(selectedIndex != -1 && !isEnabledAt(selectedIndex))
				{
				    setSelectedIndex(lastSelectedIndex);
				}
				else
				{
					lastSelectedIndex = selectedIndex;

					if(lastSelectedIndex != -1)
					{
						Component component = getComponentAt(lastSelectedIndex);

						if(component instanceof ValueProvider)
						{
							((ValueProvider)component).reset();
						}
					}

					// Only accepted changes reach the base listener, which notifies the pane's own
					// change listeners.
					super.stateChanged(e);
				}
			}
		};
		return(changeListener);
	}
}
