/*
 * Paints a ruler in units of the font's '0' width and its line height, so the marks match
 * monospaced text in that font. The setters store the counts and the marked lines and request a
 * repaint; getPreferredSize and paintComponent read that state and paint only what lies inside the
 * clip.
 */
package com.selverix.framework.gui.cutter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Character ruler shown as a scroll pane's row or column header beside monospaced text:
 * orientation 0 numbers the columns, 1 numbers the lines. Without a font it is an empty corner
 * piece.
 */
public class RulerTextField extends JComponent
{
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * columnCount sizes the horizontal ruler, while lineCount and digits size the vertical one;
     * usedLines is read only in vertical mode.
     */
    private int orientation;
    private int digits;
    private int columnCount;
    private int lineCount;
    private Set usedLines = new HashSet();

    public RulerTextField()
    {
        this(HORIZONTAL, null, 4);
    }

    public RulerTextField(int orientation, Font font)
    {
        this(orientation, font, 4);
    }

    /**
     * @param digits width of the vertical ruler in characters
     */
    public RulerTextField(int orientation, Font font, int digits)
    {
        this.orientation = orientation;
        this.digits = digits;
        if (font != null)
            setFont(font);
        setOpaque(true);
        setBackground(UIManager.getColor("Panel.background"));
    }

    public void setColumnCount(int columnCount)
    {
        this.columnCount = columnCount;
        revalidate();
        repaint();
    }

    public void setLineCount(int lineCount)
    {
        this.lineCount = lineCount;
        revalidate();
        repaint();
    }

    /**
     * Lines (0-based Integer indexes) that are marked in the vertical ruler.
     */
    public void setUsedLines(Collection lines)
    {
        // Builds a fresh set each time, so later changes to the caller's collection do not show;
        // null clears all marks.
        usedLines = new HashSet();
        if (lines != null)
            usedLines.addAll(lines);
        repaint();
    }

    public Dimension getPreferredSize()
    {
        Font font = getFont();
        if (font == null)
            return new Dimension(0, 0);
        FontMetrics fm = getFontMetrics(font);
        int charWidth = fm.charWidth('0');
        if (orientation == HORIZONTAL)
            return new Dimension(columnCount * charWidth + charWidth, fm.getHeight() + 4);
        return new Dimension(digits * charWidth + 6, lineCount * fm.getHeight());
    }

    protected void paintComponent(Graphics g)
    {
        Rectangle clip = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        Font font = getFont();
        if (font == null)
            return;
        g.setFont(font);
        FontMetrics fm = getFontMetrics(font);
        int charWidth = fm.charWidth('0');
        int lineHeight = fm.getHeight();
        g.setColor(Color.darkGray);
        if (orientation == HORIZONTAL)
        {
            int base = getHeight() - 1;
            // Starts at the first character cell inside the clip and stops past its right edge or
            // after columnCount, so repainting a small strip draws only its ticks.
            for (int n = Math.max(0, clip.x / charWidth); n <= columnCount && n * charWidth <= clip.x + clip.width; n++)
            {
                int x = n * charWidth;
                int column = n + 1;
                // Columns are 1-based: n = 9 is column 10, which gets a 6-pixel tick with its
                // number centred over it. Every fifth column gets a 4-pixel tick and the others 2.
                if (column % 10 == 0)
                {
                    g.drawLine(x + charWidth / 2, base, x + charWidth / 2, base - 6);
                    String label = Integer.toString(column);
                    g.drawString(label, x + charWidth / 2 - fm.stringWidth(label) / 2, fm.getAscent());
                }
                else
                {
                    int tick = (column % 5 == 0) ? 4 : 2;
                    g.drawLine(x + charWidth / 2, base, x + charWidth / 2, base - tick);
                }
            }
        }
        else
        {
            int first = Math.max(0, clip.y / lineHeight);
            for (int n = first; n < lineCount && n * lineHeight <= clip.y + clip.height; n++)
            {
                int y = n * lineHeight;
                // Only Integer elements match here, so setUsedLines needs boxed 0-based indexes. A
                // marked line gets the text selection colour behind its number.
                if (usedLines.contains(new Integer(n)))
                {
                    g.setColor(UIManager.getColor("TextArea.selectionBackground"));
                    g.fillRect(0, y, getWidth(), lineHeight);
                    g.setColor(Color.darkGray);
                }
                String label = Integer.toString(n + 1);
                // Right-aligned 3 pixels from the edge, so numbers of different lengths end in the
                // same column.
                g.drawString(label, getWidth() - 3 - fm.stringWidth(label), y + fm.getAscent());
            }
        }
    }
}
