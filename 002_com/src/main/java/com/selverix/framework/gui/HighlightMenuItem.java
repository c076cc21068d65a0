/*
 * A menu item that takes its accelerator from the action it is given and registers itself with a
 * ToggleAction so that its selection follows that action. Painting adds a 20-pixel strip down the
 * left edge behind the icon, but only when Designer.getInstance() differs from
 * Designer.getMainFrame() and the look-and-feel advisor reports the default look.
 */
package com.selverix.framework.gui;

import com.selverix.framework.gui.laf.AbstractLookAndFeelAdvisor;
import com.selverix.transform.gui.Designer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class HighlightMenuItem extends JMenuItem {

    private static Color HIGHLIGHT_COLOR = new Color(195, 213, 253);

    public HighlightMenuItem() {
        super();
    }

    public HighlightMenuItem(Action action) {
        super(action);
    }

    public HighlightMenuItem(Icon icon) {
        super(icon);
    }

    public HighlightMenuItem(String text) {
        super(text);
    }

    public HighlightMenuItem(String text, Icon icon) {
        super(text, icon);
    }

    public HighlightMenuItem(String text, int mnemonic) {
        super(text, mnemonic);
    }

    public void setAction(Action a) {
        super.setAction(a);
        // An action without an ACCELERATOR_KEY value leaves the item with no accelerator.
        setAccelerator((KeyStroke) a.getValue(Action.ACCELERATOR_KEY));
        // Registering lets the ToggleAction set this item's selection now and again on each later
        // setSelected.
        if (a instanceof ToggleAction) {
            ((ToggleAction) a).registerButton(this);
        }
    }

    /**
     * Paints the item; with the default look and feel a highlight strip is
     * drawn behind the icon.
     *
     * @param g the graphics context.
     */
    public void paintComponent(Graphics g) {
        // The standard painting runs first, so the strip and icon below are drawn over it.
        super.paintComponent(g);

        if (Designer.getInstance() != Designer.getMainFrame()) {
            if (AbstractLookAndFeelAdvisor.getAdvisor().isDefault()) {
                if (isArmed()) {
                    g.setColor(HIGHLIGHT_COLOR);
                    g.fillRect(0, 0, 20, getHeight());
                }
                else {
                    Graphics2D g2d = (Graphics2D) g;
                    // The gradient runs across the strip, from white at x=0 to the highlight
                    // colour at x=20, the strip's width.
                    GradientPaint gp = new GradientPaint(0, getHeight(), Color.white, 20, getHeight(), HIGHLIGHT_COLOR);
                    g2d.setPaint(gp);
                    g2d.fillRect(0, 0, 20, getHeight());
                }
                // The icon is painted again at (2, 2) because the strip covers the one drawn by
                // super.paintComponent. A disabled item uses its disabled icon, which may be null.
                if (super.getIcon() != null) {
                    Icon icon = null;
                    if (isEnabled()) {
                        icon = super.getIcon();
                    } else {
                        icon = getDisabledIcon();
                    }
                    if (icon != null) {
                        icon.paintIcon(this, g, 2, 2);
                    }
                }
            }
        }

    }

}
