/*
 * Colour swatch whose background is the stored colour. setColor keeps the field and the background
 * in step, then repaints.
 */
package com.selverix.framework.gui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Small panel that shows a colour.
 */
public class ColorPanel extends JPanel
{
    private Color color;

    public ColorPanel(Color color)
    {
        setBorder(BorderFactory.createLineBorder(Color.gray));
        // Preferred size is 40 by 18 pixels. A layout manager may still give it another size.
        setPreferredSize(new Dimension(40, 18));
        setColor(color);
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
        setBackground(color);
        repaint();
    }
}
