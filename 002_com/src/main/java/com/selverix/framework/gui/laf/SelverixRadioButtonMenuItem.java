package com.selverix.framework.gui.laf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

/**
 * Radio button menu item look: the radio mark sits on a highlight strip.
 */
public class SelverixRadioButtonMenuItem {

    private SelverixRadioButtonMenuItem() {
    }

    public static class SelverixRadioButtonMenuItemUI extends BasicRadioButtonMenuItemUI {

        public static ComponentUI createUI(JComponent c) {
            return new SelverixRadioButtonMenuItemUI();
        }

        protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor) {
            super.paintBackground(g, menuItem, bgColor);
            MenuItemStrip.paint(g, menuItem);
        }
    }
}
