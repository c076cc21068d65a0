package com.selverix.framework.gui.cutter;

import com.selverix.framework.gui.EditorTextArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Read-only, unwrapped text area that paints its own selection and highlight ranges in a
 * monospaced grid. The default highlighter is hidden by setting the selection colours to the
 * normal background and foreground colours.
 */
public class SelectableTextArea extends EditorTextArea implements CaretListener
   {
      // State
      private Font monoFont;
      private int charWidth, lineHeight, ascent;
      private Color savedSelectionColor, savedSelectedTextColor;

      /**
       * -1 means no selection has been cached yet. The cache keeps the last non-empty selection,
       * so a click that collapses the caret does not lose it.
       */
      private int cachedSelectionStart = -1;
      private int cachedSelectionEnd = -1;

      private Collection highlights;

      public SelectableTextArea()
         {
            initDefaults();
         }

      public SelectableTextArea(final int rows, final int columns)
         {
            super(rows, columns);
            initDefaults();
         }

      public SelectableTextArea(final String text)
         {
            super(text);
            initDefaults();
         }

      public SelectableTextArea(final String text, final int rows, final int columns)
         {
            super(text, rows, columns);
            initDefaults();
         }

      public SelectableTextArea(final Document doc)
         {
            super(doc);
            initDefaults();
         }

      public SelectableTextArea(final Document doc, final String text, final int rows, final int columns)
         {
            super(doc, text, rows, columns);
            initDefaults();
         }

      private void initDefaults()
         {
            addCaretListener(this);
            setLineWrap(false);
            setWrapStyleWord(false);
            setEditable(false);
            // The original colours must be saved before they are overridden; paintRange uses them
            // to draw the real selection.
            savedSelectionColor = getSelectionColor();
            setSelectionColor(getBackground());
            savedSelectedTextColor = getSelectedTextColor();
            setSelectedTextColor(getForeground());
         }

      /**
       * Gets signaled whenever the user selects text within the area.
       *
       * @param e the caret event.
       */
      public void caretUpdate(final CaretEvent e)
         {
            final int dot = e.getDot();
            final int mark = e.getMark();
            if (dot != mark)
               {
                  // Normalised so that start <= end for both drag directions. Collapsed carets
                  // (dot == mark) keep the cache while it still fits the document.
                  cachedSelectionStart = Math.min(dot, mark);
                  cachedSelectionEnd = Math.max(dot, mark);
                  repaint();
               }
            else if (cachedSelectionEnd > getDocument().getLength())
               {
                  cachedSelectionStart = -1;
                  cachedSelectionEnd = -1;
                  repaint();
               }
         }

      public void select(final int start, final int end)
         {
            super.select(start, end);
            // Stored as given. select(n, n) therefore empties the cache too, and getSelectedText
            // then returns null.
            cachedSelectionStart = start;
            cachedSelectionEnd = end;
         }

      /**
       * Falls back to the cached selection when the component
       * reports an empty one.
       */
      public int getSelectionStart()
         {
            // Before any non-empty selection this returns -1, and getSelectionEnd also returns -1,
            // so callers see an empty range.
            final int start = super.getSelectionStart();
            final int end = super.getSelectionEnd();
            return (start == end) ? cachedSelectionStart : start;
         }

      public int getSelectionEnd()
         {
            final int start = super.getSelectionStart();
            final int end = super.getSelectionEnd();
            return (start == end) ? cachedSelectionEnd : end;
         }

      public String getSelectedText()
         {
            String txt = null;
            final int selStart = getSelectionStart();
            final int selEnd = getSelectionEnd();

            if (selStart != selEnd)
               {
                  try
                     {
                        final Document doc = getDocument();
                        // A bad offset is rethrown unchecked; only the message is kept.
                        txt = doc.getText(selStart, selEnd - selStart);
                     }
                  catch (final BadLocationException e)
                     {
                        throw new IllegalArgumentException(e.getMessage());
                     }
               }
            return txt;
         }

      /**
       * Computed once from the inherited font's style and size. A later setFont has no effect
       * here, because monoFont is never reset. charWidth, lineHeight and ascent stay 0 until this
       * first runs with a non-null font.
       */
      public Font getFont()
         {
            if (monoFont == null)
               {
                  monoFont = super.getFont();
                  if (monoFont != null)
                     {
                        monoFont = new Font("Monospaced", monoFont.getStyle(), monoFont.getSize());
                        final FontMetrics fm = getFontMetrics(monoFont);
                        // In a monospaced font every character has this width, so column *
                        // charWidth gives x.
                        charWidth = fm.stringWidth("0");
                        lineHeight = fm.getHeight();
                        ascent = fm.getAscent();
                     }
               }
            return monoFont;
         }

      /**
       * Paint the specified selection.
       * Although we rely on the default highlighter for text selection
       * background we take care of painting a start and end cursor.
       * @note we also paint our global highlights here.
       */
      public void paintComponent(final Graphics g)
         {
            // The text is painted first; the ranges below are drawn over it.
            super.paintComponent(g);

            // roll our own cursor and paint global highlights
            // if things go bad we better not crash
            try
               {
                  if (highlights != null)
                     {
                        final Color background = getBackground();
                        final Color foreground = getDisabledTextColor();
                        for (Iterator iter = highlights.iterator(); iter.hasNext();)
                           {
                              // Each highlight must be an int[] of {startOffset, endOffset}
                              // document offsets.
                              final int dots[] = (int[])iter.next();
                              paintRange(g, dots[0], dots[1], foreground, background);
                           }
                     }

                  // selection info interesting for our repainting
                  paintRange(g, getSelectionStart(), getSelectionEnd(), savedSelectionColor, savedSelectedTextColor);
               }
            catch (final Exception ex)
               {
               }
         }

      /**
       * Paint a selected range.
       * @param g the graphics object.
       * @param start start offset of the range.
       * @param end end offset of the range.
       * @param background selection background color.
       * @param foreground selection foreground.
       * @throws BadLocationException if the offsets are bad.
       */
      private void paintRange(final Graphics g, final int start, final int end, final Color background, final Color foreground) throws BadLocationException
         {
            // Empty ranges paint nothing; this also covers the -1/-1 empty-cache state.
            if (start == end) return;

            final int startLine = getLineOfOffset(start);
            final int endLine = getLineOfOffset(end);
            for (int line = startLine; line <= endLine; line++)
               {
                  // Assumes line n starts at n * lineHeight with no top inset. This holds only
                  // because line wrap is off.
                  final int y = line * lineHeight;
                  final int startOffset = getLineStartOffset(line);
                  final int endOffset = getLineEndOffset(line);

                  final int selectStart = (line == startLine) ? start : startOffset;
                  final int selectEnd = (line == endLine) ? end : endOffset;

                  // Measured in tab-expanded columns. Example with tab size 8: a line "ab\tc" with
                  // the range starting at 'c' expands its prefix "ab\t" to 8 columns, so x = 8 *
                  // charWidth.
                  final int offset = expandTabs(getText(startOffset, selectStart - startOffset)).length();
                  final int x = offset * charWidth;

                  // The prefix is expanded together with the range because a tab's width depends
                  // on the column where it starts. Expanding the range alone would misplace its
                  // tabs.
                  String text = expandTabs(getText(startOffset, selectEnd - startOffset)).substring(offset);
                  int width = text.length() * charWidth;

                  // cut off the last char when not at the end of the selection for this line
                  if (line != endLine)
                     {
                        // A line that is not the last ends with its newline, which would otherwise
                        // be painted as one extra cell.
                        width -= charWidth;
                        text = text.substring(0, text.length() - 1);
                     }

                  // the very selection
                  g.setColor(background);
                  g.fillRect(x, y, width, lineHeight);
                  g.setColor(foreground);
                  g.drawString(text, x, y + ascent);

                  // start cursor
                  if (line == startLine)
                     {
                        // Blue marks the left edge of the range on its first line, and red marks
                        // its last pixel column on the last line.
                        g.setColor(Color.blue);
                        g.drawLine(x, y, x, y + lineHeight - 1);
                     }

                  // end cursor
                  if (line == endLine)
                     {
                        g.setColor(Color.red);
                        g.drawLine(x + width - 1, y, x + width - 1, y + lineHeight - 1);
                     }
               }
         }

      /**
       * Replaces each tab with spaces up to the next multiple of the tab size, counting columns
       * from the start of the given string. Example with tab size 4: "ab\tc" becomes "ab  c",
       * since the tab gets 4 - 2 % 4 = 2 spaces.
       */
      private String expandTabs(final String line)
         {
           final int tabSize = getTabSize();
           int width = 0;
           final char[] chars = line.toCharArray();
           final StringBuffer sb = new StringBuffer();

           for (int i = 0; i < chars.length; i++)
              {
                 if (chars[i] != '\t')
                    {
                       width++;
                       sb.append(chars[i]);
                    }
                 else
                    {
                       final int tab = tabSize - width % tabSize;
                       width += tab;
                       final char[] spaces = new char[tab];
                       Arrays.fill(spaces, ' ');
                       sb.append(spaces);
                    }
              }

            return sb.toString();
         }

      /**
       * Specifies a collection of global highlights.
       * @param used collection of two-element integer arrays containing the ranges
       *   to be highlighted.
       */
      public void setHighlights(final Collection used)
         {
            // Kept by reference and read on each paint. No repaint is triggered here.
            highlights = used;
         }

   }
