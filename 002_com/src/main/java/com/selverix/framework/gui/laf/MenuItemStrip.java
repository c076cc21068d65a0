package com.selverix.framework.gui.laf;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JMenuItem;

/**
 * Paints the 20-pixel strip behind a menu item's check mark, as HighlightMenuItem does for its
 * icon.
 */
final class MenuItemStrip {

    private static final Color HIGHLIGHT_COLOR = new Color(195, 213, 253);

    private MenuItemStrip() {
    }

    static void paint(Graphics g, JMenuItem item) {
        if (item.isArmed()) {
            g.setColor(HIGHLIGHT_COLOR);
            g.fillRect(0, 0, 20, item.getHeight());
        } else {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setPaint(new GradientPaint(0, item.getHeight(), Color.white, 20, item.getHeight(), HIGHLIGHT_COLOR));
            g2d.fillRect(0, 0, 20, item.getHeight());
        }
    }
}
