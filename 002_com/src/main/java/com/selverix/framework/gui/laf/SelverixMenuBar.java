package com.selverix.framework.gui.laf;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Menu bar with the factory methods for the menus and separators of the designer's menus and
 * popups.
 */
public class SelverixMenuBar extends JMenuBar {

    public static JMenu newMenu(String text) {
        return new JMenu(text);
    }

    public static JSeparator newSeparator() {
        return new JPopupMenu.Separator();
    }
}
