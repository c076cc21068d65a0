/*
 * Tabbed pane whose tab titles are edited in place with a FieldRow, and the panel itself serves as
 * that editor's ValueChecker.
 */
package com.selverix.transform.gui.editors;

import com.selverix.framework.gui.DynamicTabbedPane;
import com.selverix.framework.gui.OverlayTextField;

import javax.swing.JLayeredPane;

public abstract class TabbedPanel extends DynamicTabbedPane
{
    public TabbedPanel()
    {
    }

    public TabbedPanel(int tabPlacement)
    {
        super(tabPlacement);
    }

    protected OverlayTextField createTitleEditor(JLayeredPane layeredPane, String title)
    {
        return new FieldRow(layeredPane, title, this);
    }
}
