package com.selverix.framework.gui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Tabbed pane in the centre, with a non-floatable tool bar for insert, remove and move. The bar
 * goes north only for TOP tab placement; every other placement puts it south.
 */
public class TabEditorPanel extends JPanel {

    /** The tabbedPane to manage */
    private DynamicTabbedPane tabbedPane;
    
    /** The tool bar describing the editor insert/remove/move actions */
    private JToolBar toolBar;
        
    /**
     * Create a tab editor panel. The tab editor panel contains the display
     * associated with the tabbed pane with the addition of a tool bar of 
     * actions that allow you to add/remove/move tabs.
     * 
     * @param tabbedPane The tabbed pane desired.
     */
    public TabEditorPanel(DynamicTabbedPane tabbedPane) {
        super(new BorderLayout());

        // Adding the pane here moves it out of any container it was in before.
        this.tabbedPane = tabbedPane;
        
        // Add to the center of the panel.
        add(tabbedPane, BorderLayout.CENTER);
     
        // Now add the toolbar of options.
        toolBar = new SeparatorToolBar();

        toolBar.setFloatable(false);
        
        // ADD
        JButton insertTab = new NamedActionButton(tabbedPane.getInsertEndAction());
        toolBar.add(insertTab);

        // REMOVE
        JButton removeTab = new NamedActionButton(tabbedPane.getRemoveAction());
        // createSeparator below both builds and appends the 7x7 separator, so its result is not
        // added again.
        toolBar.add(removeTab);

        // SEPARATOR
        ((SeparatorToolBar) toolBar).createSeparator();

        // MOVE_LEFT
        JButton moveLeft = new NamedActionButton(tabbedPane.getMoveLeftAction());
        toolBar.add(moveLeft);

        // MOVE_RIGHT
        JButton moveRight = new NamedActionButton(tabbedPane.getMoveRightAction());
        toolBar.add(moveRight);

        // Determine tab placement - most probably either NORTH or SOUTH.
        int tabPlacement = tabbedPane.getTabPlacement();

        // Add the tool bar to the top if the tabs are at the top, else to the bottom
        add(
            toolBar,
            tabPlacement == SwingConstants.TOP ?
                BorderLayout.NORTH : BorderLayout.SOUTH
        );
    }
    
    /*
     * Get the embedded tabbed pane.
     */
    public DynamicTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /*
     * Get the embedded toolbar in case someone wants to add new actions.
     */
    public JToolBar getToolBar() {
        return toolBar;
    }

}
