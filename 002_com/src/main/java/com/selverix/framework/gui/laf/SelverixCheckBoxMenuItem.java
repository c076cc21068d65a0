package com.selverix.framework.gui.laf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

/**
 * Check box menu item look: the check mark sits on a highlight strip.
 */
public class SelverixCheckBoxMenuItem {

    private SelverixCheckBoxMenuItem() {
    }

    public static class SelverixCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI {

        public static ComponentUI createUI(JComponent c) {
            return new SelverixCheckBoxMenuItemUI();
        }

        protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor) {
            super.paintBackground(g, menuItem, bgColor);
            MenuItemStrip.paint(g, menuItem);
        }
    }
}
