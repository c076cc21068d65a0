package com.selverix.framework.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * A tool bar whose separators are oriented across the tool bar and follow
 * changes of its orientation.
 *
 * The margins of buttons are forcibly set to 2 top/bottom and left/right
 */
public class SeparatorToolBar extends JToolBar {

    /**
     * Constructor for the SeparatorToolBar object
     */
    public SeparatorToolBar() {
        super();
        installOrientationListener();
    }

    /**
     * Constructor for the SeparatorToolBar object
     *
     * @param orientation  the tool bar orientation
     */
    public SeparatorToolBar(int orientation) {
        super(orientation);
        installOrientationListener();
    }

    /**
     * Constructor for the SeparatorToolBar object
     *
     * @param name  the tool bar name
     */
    public SeparatorToolBar(String name) {
        super(name);
        installOrientationListener();
    }

    /**
     * Constructor for the SeparatorToolBar object
     *
     * @param name  the tool bar name
     * @param orientation  the tool bar orientation
     */
    public SeparatorToolBar(String name, int orientation) {
        super(name, orientation);
        installOrientationListener();
    }

    private void installOrientationListener() {
        addPropertyChangeListener(
            "orientation",
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // The old orientation is used on purpose. Separators run across the bar, and
                    // JToolBar and JSeparator share the SwingConstants values, so the bar's old
                    // orientation is each separator's new one.
                    int orientation = ((Integer) evt.getOldValue()).intValue();
                    Component[] components = getComponents();
                    for (int n = 0; n < components.length; n++) {
                        if (components[n] instanceof JSeparator) {
                            JSeparator separator   = (JSeparator) components[n];
                            separator.setOrientation(orientation);
                        }
                    }
                }
            }
        );
    }

    /**
     * Adds a component implementation to this container at the specified index.
     * If it is a button then its margin is set to 2 on each side and focus
     * painting is turned off.
     *
     * @param component the component to add
     * @param constraints the layout constraints
     * @param index the insertion index
     */
    protected void addImpl(Component component, Object constraints, int index) {
        if (component instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) component;
            // Every add overload reaches addImpl, so all buttons get these margins, replacing any
            // margin set before adding.
            button.setMargin(new Insets(2, 2, 2, 2));
            button.setFocusPainted(false);
        }

        super.addImpl(component, constraints, index);
    }

    /**
     * Adds a separator to the end
     */
    public void addSeparator() {
        // Goes through createSeparator so a 7x7 ToolBarSeparator is used instead of JToolBar's own
        // separator.
        createSeparator();
    }


    /**
     * Adds a separator of a specific size to the end
     *
     * @param size the separator size
     */
    public void addSeparator(Dimension size) {
        createSeparator(size);
    }

    /**
     * Adds a 7x7 separator oriented relative to our own orientation
     *
     * @return the separator added
     */
    public JSeparator createSeparator() {
        Dimension size = new Dimension(7, 7);
        return createSeparator(size);
    }

    /**
     * Adds a separator of the given size oriented relative to our own
     * orientation
     *
     * @param size the separator size
     * @return the separator added
     */
    public JSeparator createSeparator(Dimension size) {
        int ourOrientation = getOrientation();
        // Perpendicular to the bar: a horizontal bar gets vertical separators.
        int separatorOrientation = (ourOrientation == JToolBar.HORIZONTAL)
            ? JSeparator.VERTICAL
            : JSeparator.HORIZONTAL;

        JSeparator separator = new ToolBarSeparator(this, separatorOrientation);

        // Preferred and minimum are fixed. The maximum is pinned only across the line (see
        // getMaximumSize), so the separator can stretch along it.
        separator.setPreferredSize(size);
        separator.setMinimumSize(size);

        // Goes through addImpl; a separator is not a button, so its margins are untouched.
        add(separator);
        return separator;
    }

    /**
     * Set the enable state for all the components in the toolbar
     *
     * @param state the state desired.
     */
    public void setEnabled(boolean state) {
        super.setEnabled(state);

        Component[] cs = getComponents();

        for (int n = 0; n < cs.length; n++) {
            // Every child follows the bar, separators included. Enabling the bar re-enables
            // buttons that were disabled on their own.
            cs[n].setEnabled(state);
        }
    }

    /**
     * A JSeparator customized to be a tool bar separator. Its maximum size is
     * limited to the preferred size across its orientation and the line is
     * drawn centered.
     */
    private static class ToolBarSeparator extends JSeparator {

        private final SeparatorToolBar toolBar;

        /**
         * Constructor for the ToolBarSeparator object
         *
         * @param toolBar the owning tool bar
         */
        public ToolBarSeparator(SeparatorToolBar toolBar) {
            this.toolBar = toolBar;
        }

        /**
         * Constructor for the ToolBarSeparator object
         *
         * @param toolBar the owning tool bar
         * @param orientation the separator orientation
         */
        public ToolBarSeparator(SeparatorToolBar toolBar, int orientation) {
            super(orientation);
            this.toolBar = toolBar;
        }

        /**
         * Gets the maximumSize of this separator, using the preferred height
         * or width depending on the orientation
         *
         * @return the maximum size
         */
        public Dimension getMaximumSize() {
            // The thickness across the line stays at the preferred size, and the length along it
            // keeps super's maximum. A horizontal separator keeps its full width and the preferred
            // height.
            Dimension size          = super.getMaximumSize();
            Dimension preferredSize = getPreferredSize();
            if (getOrientation() == JSeparator.HORIZONTAL) {
                size.height = preferredSize.height;
            }
            else {
                size.width = preferredSize.width;
            }

            return size;
        }

        protected void paintComponent(Graphics g) {
            Dimension size = getSize();

            int cx = 0;
            int cy = 0;
            if (getOrientation() == JSeparator.HORIZONTAL) {
                cy = size.height / 2;
            }
            else {
                cx = size.width / 2;
            }

            // Moves the origin to the middle across the line before super paints: a height of 7
            // gives cy=3.
            g.translate(cx, cy);
            super.paintComponent(g);
        }
    }
}
