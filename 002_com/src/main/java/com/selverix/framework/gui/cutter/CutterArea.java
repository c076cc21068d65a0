/*
 * Shows read-only text in a monospaced font and lets the user mark column boundaries ("cuts") that
 * split each line into fields, drawn as alternating stripes. Text comes from setText or setLines,
 * which set maxColumn, and getCutColumns sorts the shared cutColumns list and appends maxColumn as
 * the closing boundary when there is text. The mouse handlers change cutColumns and hoverColumn
 * and then repaint, while paintComponent, fieldAt and selectField walk the same sorted list to map
 * columns to pixels and field indexes. Registered CutterListeners hear of added, moved, removed
 * and cleared cuts and of the field under the pointer. Dragging and vertical block scrolling need
 * setViewport to have been called, and pixel maths needs getFont to have computed the character
 * metrics.
 */
package com.selverix.framework.gui.cutter;

import com.selverix.framework.gui.Actions;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class CutterArea extends JTextArea implements Scrollable, MouseListener, MouseMotionListener
   {
      // Graphics state
      private static final Color hoverColor = Color.red, cutColor = Color.blue, endColor = Color.gray;
      /**
       * XOR colours for the field stripes; paintComponent cycles through them by index modulo the
       * array length.
       */
      private static final Color[] stripeColors = {Color.white, new Color(0xf0, 0xf0, 0xf0)};
      /**
       * XOR colour for the active field, used in place of its stripe colour.
       */
      private static final Color activeColor = new Color(0xc4ffc4);
      /**
       * The resize cursor shows over an existing cut, the text cursor over a column that can be
       * cut, and the default cursor past the last column.
       */
      private static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR), crosshairCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR), defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

      /**
       * Values of autoScrollDirection while a drag is near the left or right visible edge.
       */
      private static final int scrollNone = 0, scrollLeft = 1, scrollRight = 2;

      /**
       * Monospaced font derived from the inherited font, built once by getFont.
       */
      private Font monoFont;
      /**
       * Both are set by getFont and stay zero until it runs with a font available; every
       * column-to-pixel conversion multiplies by charWidth.
       */
      private int charWidth, lineHeight;

      // State
      private Collection cutColumns;
      /**
       * The cut under the pointer, or -1 when none; during a drag it is the column the dragged cut
       * currently sits on.
       */
      private int hoverColumn = -1;
      /**
       * True when the cut at hoverColumn was put there by the current drag, so toggleAt takes it
       * away again on the next step.
       */
      private boolean dragAdding = false;      // dragging adds or removes columns?
      /**
       * -1 when no drag is in progress; a drag only starts when the press lands on an existing
       * cut.
       */
      private int pressedColumn = -1;          // where mouse was pushed down
      /**
       * Field index counted from 0 at the left; -1 when hover support is off, so no stripe gets
       * the active colour.
       */
      private int activeField;                 // active 'extracted' field
      /**
       * CutterScrollWrapper replaces this; auto-scroll asks it for the horizontal unit increment.
       */
      private Scrollable scrollParent = this;  // parent (scroll-wise) we can interact with
      /**
       * Dereferenced without a null check by mouseDragged and by the vertical block increment.
       */
      private JViewport viewport;              // the viewport of the scroll parent
      private transient int autoScrollDirection = scrollNone;  // auto scroll direction due to drag near the edge
      private transient Timer autoScrollTimer = null;           // auto scroll drag timer

      /**
       * Null after setText; non-null after setLines, which switches preferred size to line metrics
       * and stops height tracking.
       */
      private Collection lines;                // column separated text
      /**
       * Full text length (newlines included) after setText, longest line after setLines; cuts are
       * only made strictly between 0 and this value.
       */
      private int maxColumn;                   // rightmost possible column to cut
      /**
       * Notified in registration order by the fire methods.
       */
      private Collection listeners;            // CutterListeners

      /**
       * Hover support is on by default.
       */
      public CutterArea()
         {
            this(true);
         }

      /**
       * Removes JTextArea's own mouse handling first, so clicks and drags cut columns instead of
       * moving the caret or selecting text.
       */
      public CutterArea(final boolean supportHover)
         {
            // drop the default mouse handling of the text area
            super.setEditable(false);
            // Every mouse and mouse-motion listener present at this point is removed, including
            // those installed by the superclass.
            MouseListener[] mls = getListeners(MouseListener.class);
            for (int index = 0; index < mls.length; index++)
               removeMouseListener(mls[index]);
            MouseMotionListener[] mmls = getListeners(MouseMotionListener.class);
            for (int index = 0; index < mmls.length; index++)
               removeMouseMotionListener(mmls[index]);

            cutColumns = new ArrayList();
            listeners = new Vector();

            // install the column cutting mouse handling
            setEditable(true);

            // The HoverListener fires onFieldSelected as the pointer moves between fields; without
            // it activeField stays -1 until selectField is called.
            if (supportHover)
               {
                  activeField = 0;
                  addMouseMotionListener(new HoverListener());
               }
            else
               activeField = -1;
         }

      /**
       * Builds the monospaced font with the inherited style and size once and caches it, taking
       * charWidth from the width of "0" and lineHeight from the font height; when the inherited
       * font is null it returns null and tries again on the next call.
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
                        charWidth = fm.stringWidth("0");
                        lineHeight = fm.getHeight();
                     }
               }
            return monoFont;
         }

      /**
       * Installs the column cutting mouse handling when editable.
       * @param editable whether the area can be edited.
       */
      public void setEditable(final boolean editable)
         {
            // Removing this first keeps repeated calls from registering the handlers twice; when
            // not editable, no cutting handlers are left and the default cursor stays.
            setCursor(defaultCursor);
            removeMouseListener(this);
            removeMouseMotionListener(this);

            if (editable)
               {
                  setCursor(crosshairCursor);
                  addMouseListener(this);
                  addMouseMotionListener(this);
               }

            super.setEditable(editable);
         }

      /**
       * The old closing boundary that getCutColumns added is removed before maxColumn changes, so
       * it does not remain as a real cut; text must not be null.
       */
      public void setText(final String text)
         {
            lines = null;
            cutColumns.remove(new Integer(maxColumn));
            maxColumn = text.length();
            super.setText(text);
            setCaretPosition(0);
         }

      /**
       * Each element's toString becomes one line followed by "\n", and maxColumn becomes the
       * longest line.
       */
      public void setLines(final Collection lines)
         {
            this.lines = lines;
            cutColumns.remove(new Integer(maxColumn));
            maxColumn = maxLineLength(lines);
            final StringBuffer sb = new StringBuffer();
            for (final Iterator iter = lines.iterator(); iter.hasNext();)
               {
                  final String line = (iter.next()).toString();
                  sb.append(line + "\n");
               }
            super.setText(sb.toString());
            setCaretPosition(0);
         }

      /**
       * Sorts the live list in place and, when there is text, makes sure maxColumn is its last
       * entry; for example cuts {12, 5} with maxColumn 20 give [5, 12, 20].
       */
      public Collection getCutColumns()
         {
            Collections.sort((List)cutColumns);
            if (maxColumn > 0)
               {
                  final Integer rightMost = new Integer(maxColumn);
                  if (!cutColumns.contains(rightMost))
                     cutColumns.add(rightMost);
               }
            return cutColumns;
         }

      public int getCharWidth()
         {
            return charWidth;
         }

      public int getLineHeight()
         {
            return lineHeight;
         }

      public void setScrollParent(final Scrollable scrollableParent)
         {
            scrollParent = scrollableParent;
         }

      /**
       * The viewport sets a minimum preferred size and is used for drag auto-scroll and vertical
       * paging.
       */
      public void setViewport(final JViewport viewport)
         {
            this.viewport = viewport;
         }

      /**
       * With lines, the size is the longest line times charWidth by the line count times
       * lineHeight (40 characters by 3 lines at 7×15 gives 280×45); without lines, the inherited
       * height is doubled; either way the result is raised to the viewport size so the stripes
       * fill the visible area.
       */
      public Dimension getPreferredSize()
         {
            final Dimension size = super.getPreferredSize();
            if (size != null)
               {
                  if (lines != null)
                     {
                        size.width = maxLineLength(lines) * charWidth;
                        size.height = lines.size() * lineHeight;
                     }
                  else
                     size.height <<= 1;

                  if (viewport != null)
                     {
                        final Dimension vsize = viewport.getSize();
                        if (size.width < vsize.width)
                           size.width = vsize.width;
                        if (size.height < vsize.height)
                           size.height = vsize.height;
                     }
               }
            return size;
         }

      /**
       * XOR painting against the background turns plain background pixels into the stripe colour
       * while text pixels stay distinguishable; each field spans from the previous boundary x0 to
       * this one, and the boundary line is drawn in paint mode afterwards: grey for the end, red
       * for the hovered cut, blue otherwise.
       */
      public void paintComponent(final Graphics g)
         {
             super.paintComponent(g);
             final int height = getHeight();

             g.setColor(endColor);
             g.drawLine(0, 0, 0, height);
             int x0 = 0;
             final Color background = getBackground();
             int index = 0;
             final int stripeCount = stripeColors.length;
             int field = 0;
             for (Iterator iter = getCutColumns().iterator(); iter.hasNext();)
                {
                   final int col = ((Integer)iter.next()).intValue();
                   final int x = col * charWidth;
                   g.setColor(background);
                   g.setXORMode(field == activeField ? activeColor : stripeColors[index]);
                   // The stripe index advances for the active field too, so the alternation of the
                   // other fields does not shift.
                   index = (index + 1) % stripeCount;
                   g.fillRect(x0, 0, x - x0, height);
                   g.setColor(col == maxColumn ? endColor : col == hoverColumn ? hoverColor : cutColor);
                   g.setPaintMode();
                   g.drawLine(x, 0, x, height);
                   x0 = x;
                   field++;
                }
              g.setColor(endColor);
              // Starts one pixel right of the last boundary so its grey line stays visible, then
              // greys out the unused area to the right.
              g.fillRect(x0 + 1, 0, getWidth() - x0, height);
         }

      /**
       * Rounds a pixel x to the nearest gap between characters; with charWidth 8, x = 11 gives
       * column 1 (remainder 3 < 4) and x = 12 gives column 2. charWidth must be non-zero.
       */
      private int columnAt(final int x)
         {
           final int distance = x % charWidth;
           int col = x / charWidth;
           if (distance >= charWidth >> 1) col++;
           return col;
         }

      /**
       * Returns the index of the first boundary greater than the column under x, or the last field
       * when x lies past every boundary, and -1 when there are no boundaries; with [5, 12, 20],
       * column 7 gives 1 and column 25 gives 2.
       */
      private int fieldAt(final int x)
         {
            int colStart = 0;
            final int selectedCol = columnAt(x);
            int field =0;
            for (Iterator iter = getCutColumns().iterator(); iter.hasNext();)
               {
                  final int col = ((Integer)iter.next()).intValue();
                  if (colStart <= selectedCol && selectedCol < col)
                     return field;
                  else
                     field++;
               }
            return field - 1;
         }

      /**
       * A single click adds a cut and a double click removes one, only strictly inside the text; a
       * double click on a new column first delivers count 1, which adds the cut at 8, say, and
       * then count 2, which removes it again.
       */
      public void mouseClicked(final MouseEvent event)
         {
            final int col = columnAt(event.getX());
            final int count = event.getClickCount();
            if (col > 0 && col < maxColumn)
               if ((count == 1 && cutColumn(col)) || (count == 2 && removeColumn(col)))
                  repaint();
         }

      /**
       * Starts a drag only with the left button; pressedColumn takes hoverColumn, which is -1
       * unless the press is on a cut.
       */
      public void mousePressed(final MouseEvent event)
         {
            if ((event.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
               {
                  pressedColumn = hoverColumn;
                  dragAdding = true;
               }
         }

      /**
       * toggleAt has already updated the cut list while dragging, so ending the drag only reports
       * a move from the pressed column to the column where the cut ended.
       */
      public void mouseReleased(final MouseEvent event)
         {
            if (event.isPopupTrigger())
               {
                  final JPopupMenu popup = new JPopupMenu();
                  popup.add(createClearAction());
                  popup.show(this, event.getX(), event.getY());
               }
            else if (pressedColumn != -1)
               {
                  if (moveColumn(pressedColumn, hoverColumn))
                     repaint();
                  pressedColumn = -1;
                  dragAdding = false;

                  // stop any auto-scroll timer
                  if (autoScrollTimer != null)
                     {
                        autoScrollTimer.stop();
                        autoScrollTimer = null;
                     }
               }
         }

      public void mouseEntered(final MouseEvent event)
         {}

      /**
       * Hover is kept while dragging so the dragged cut stays highlighted outside the area.
       */
      public void mouseExited(final MouseEvent event)
         {
            if (pressedColumn == -1 && hoverColumn != -1)
               {
                  hoverColumn = -1;
                  setCursor(crosshairCursor);
                  repaint();
               }
         }

      /**
       * Only existing cuts strictly inside the text become the hover target; repainting happens
       * only when the target changes.
       */
      public void mouseMoved(final MouseEvent event)
         {
            final int col = columnAt(event.getX());
            if (col > maxColumn)
               setCursor(defaultCursor);
            else
               {
                  int selected = -1;
                  if (col > 0 && col  < maxColumn && cutColumns.contains(new Integer(col)))
                     selected = col;
                  setCursor(selected == -1 ? crosshairCursor : handCursor);
                  if (selected != hoverColumn)
                     {
                        hoverColumn = selected;
                        repaint();
                     }
               }
         }

      /**
       * Drags that did not start on a cut are ignored; near a visible edge a timer takes over
       * moving the cut, otherwise the pointer position moves it directly.
       */
      public void mouseDragged(final MouseEvent event)
         {
            if (pressedColumn == -1) return;
            final int x = event.getX();
            final Rectangle viewRect = viewport.getViewRect();
            final Dimension size = getSize();
            autoScrollDirection = scrollNone;

            // we can scroll only if we are not displaying all of the sheet
            if (viewRect.width < size.width)
               {
                  // leftEdge is the pointer's distance from the left visible edge and rightEdge
                  // its distance from the right edge; within one character width of either edge
                  // scrolling starts, and the right edge is checked first.
                  int leftEdge = x - viewRect.x;
                  final int rightEdge = viewRect.width - leftEdge;
                  if (rightEdge < charWidth)
                     autoScrollDirection = scrollRight;
                  else if (leftEdge < charWidth)
                     autoScrollDirection = scrollLeft;

                  if (autoScrollDirection != scrollNone)
                     {
                        if (autoScrollTimer == null)
                           {
                              // Every 125 ms the timer scrolls one unit, clamped so it never
                              // passes either end of the area; with unit 7, view x 100, view width
                              // 300 and area width 420, scrolling right moves to x 107 and toggles
                              // at 407. The area size is the one captured when the drag event
                              // arrived.
                              autoScrollTimer = new Timer(125, new ActionListener()
                                 {
                                    public void actionPerformed(final ActionEvent actionEvent )
                                       {
                                          final Rectangle viewRect = viewport.getViewRect();
                                          int newX = viewRect.x;

                                          if (autoScrollDirection == scrollRight)
                                             {
                                                final int unit = scrollParent.getScrollableUnitIncrement(viewRect, SwingConstants.HORIZONTAL, 1);
                                                newX += Math.min(unit, size.width - (viewRect.width + viewRect.x));
                                             }
                                          else
                                             {
                                                final int unit = scrollParent.getScrollableUnitIncrement(viewRect, SwingConstants.HORIZONTAL, -1);
                                                newX -= Math.min(unit, viewRect.x);
                                             }

                                          if (newX != viewRect.x)
                                             {
                                                viewport.setViewPosition(new Point(newX, viewRect.y));
                                                // The cut follows the newly exposed edge: the right
                                                // edge when scrolling right, the left edge when
                                                // scrolling left.
                                                toggleAt((autoScrollDirection == scrollRight ? viewRect.width : 0) + newX);
                                             }
                                          else
                                             {
                                                // Nothing left to scroll in this direction, so the
                                                // timer ends itself.
                                                autoScrollTimer.stop();
                                                autoScrollTimer = null;
                                             }

                                       }
                                 }
                              );

                              autoScrollTimer.start();
                           }
                     }
                  else if (autoScrollTimer != null)
                     {
                        // The pointer left the edge zone, so auto-scroll stops.
                        autoScrollTimer.stop();
                        autoScrollTimer = null;
                     }
               }

            if (autoScrollDirection == scrollNone)
               toggleAt(x);
         }

      /**
       * Moves the dragged cut one step: a cut this drag added at the old column is removed, and
       * the new column is added unless it already holds a cut. Dragging 10 rightward past an
       * existing cut at 12 goes 10→11, then 11 is removed and 12 is kept with dragAdding false, so
       * moving to 13 adds 13 and leaves 12 in place.
       */
      private void toggleAt(final int x)
         {
            final int col = columnAt(x);
            if (col > 0 && col < maxColumn && col != hoverColumn)
               {
                  if (dragAdding) cutColumns.remove(new Integer(hoverColumn));
                  final Integer colObj = new Integer(col);
                  dragAdding = !cutColumns.contains(colObj);
                  if (dragAdding) cutColumns.add(colObj);
                  hoverColumn = col;
                  repaint();
               }
         }

      /**
       * Registers a listener with us.
       * The consumer will be signaled whenever a column
       * is cut, moved, deleted or cleared.
       * @param listener new listener to add to our listeners collection.
       */
      public void addCutterListener(final CutterListener listener)
         {
            listeners.add(listener);
         }

      /**
       * Unregisters an existing listener.
       * @param listener the listener to remove.
       * @return true if such a listener existed, false otherwise.
       */
      public boolean removeCutterListener(final CutterListener listener)
         {
            return listeners.remove(listener);
         }

      /**
       * Clears and then notifies listeners even when there were no cuts to clear.
       */
      private Action createClearAction()
         {
            final ActionListener listener = new ActionListener()
               {
                  public void actionPerformed(final ActionEvent event)
                     {
                        clearColumns();
                        fireCleared();
                     }
               };
            return Actions.createActionNoIcon(listener, "cutterClearAll", "cutterClearAll", 0, 0);
         }

      /**
       * Elements must be Integers; listeners receive 0 rather than the added columns, and the
       * notification is sent even if nothing was added.
       */
      public void addColumns(final Collection columns)
         {
            for (final Iterator iter = columns.iterator(); iter.hasNext();)
               addColumn(((Integer)iter.next()).intValue(), false);
            fireColumnAdded(0);  // a single notification for the whole batch
         }

      /**
       * Rejects columns at or beyond maxColumn and duplicates; there is no lower bound here, and
       * it returns whether the list changed.
       */
      protected boolean addColumn(final int col, boolean fire)
         {
            boolean added = false;
            if (col < maxColumn)
               {
                  final Integer colObj = new Integer(col);
                  if (!cutColumns.contains(colObj))
                     {
                        cutColumns.add(colObj);
                        if (fire)
                           fireColumnAdded(col);
                        added = true;
                     }
               }
            return added;
         }

      public boolean cutColumn(final int col)
         {
            return addColumn(col, true);
         }


      /**
       * Leaves the cut list unchanged and only notifies listeners, and only when the two columns
       * differ.
       */
      public boolean moveColumn(final int colOld, final int colNew)
         {
            final boolean moved = colOld != colNew;
            if (moved)
               fireColumnMoved(colOld, colNew);
            return moved;
         }

      /**
       * Notifies listeners only when the column was actually a cut.
       */
      public boolean removeColumn(final int col)
         {
            boolean removed = cutColumns.remove(new Integer(col));
            if (removed)
               fireColumnRemoved(col);
            return removed;
         }

      /**
       * Also drops the closing boundary, which getCutColumns adds back; the caller is responsible
       * for notifying listeners.
       */
      public boolean clearColumns()
         {
            final boolean cleared = cutColumns.size() > 0;
            cutColumns.clear();
            repaint();
            return cleared;
         }

      /**
       * Each fire method walks the listeners in registration order; an exception from one listener
       * stops delivery to the rest.
       */
      protected void fireColumnAdded(final int col)
         {
            for (Iterator iter = listeners.iterator(); iter.hasNext();)
               {
                  final CutterListener listener = (CutterListener)iter.next();
                  listener.onColumnAdded(col);
               }
         }

      protected void fireColumnMoved(final int colOld, final int colNew)
         {
            for (Iterator iter = listeners.iterator(); iter.hasNext();)
               {
                  final CutterListener listener = (CutterListener)iter.next();
                  listener.onColumnMoved(colOld, colNew);
               }
         }

      protected void fireColumnRemoved(final int col)
         {
            for (Iterator iter = listeners.iterator(); iter.hasNext();)
               {
                  final CutterListener listener = (CutterListener)iter.next();
                  listener.onColumnRemoved(col);
               }
         }

      protected void fireCleared()
         {
            for (Iterator iter = listeners.iterator(); iter.hasNext();)
               {
                  final CutterListener listener = (CutterListener)iter.next();
                  listener.onCleared();
               }
         }

      /**
       * Only the HoverListener calls this, so selectField does not notify listeners.
       */
      protected void fireFieldSelected(final int field)
         {
            for (final Iterator iter = listeners.iterator(); iter.hasNext();)
               {
                  final CutterListener listener = (CutterListener)iter.next();
                  listener.onFieldSelected(field);
               }
         }

      /**
       * Uses JTextArea's own preferred size, without the line- and viewport-based adjustments of
       * getPreferredSize.
       */
      public Dimension getPreferredScrollableViewportSize()
         {
            return super.getPreferredSize();
         }

      /**
       * One character horizontally, one line vertically.
       */
      public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction)
         {
            return orientation == SwingConstants.HORIZONTAL ? charWidth : lineHeight;
         }

      /**
       * Horizontal paging moves 8 characters; vertical paging moves the viewport height rounded
       * down to whole lines, with at least one line, so a 100-pixel viewport at lineHeight 15
       * pages by 90.
       */
      public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction)
         {
            if (orientation == SwingConstants.HORIZONTAL)
               return charWidth * 8;

            int increment = viewport.getSize().height / lineHeight * lineHeight;
            if (increment <= 0) increment = lineHeight;
            return increment;
         }

      /**
       * Never tracks the width, so long lines scroll horizontally.
       */
      public boolean getScrollableTracksViewportWidth()
         {
            return false;
         }

      /**
       * Tracks the viewport height only for text set through setText.
       */
      public boolean getScrollableTracksViewportHeight()
         {
            return lines == null;
         }

      /**
       * Length of the longest element's toString, or 0 for a null or empty collection.
       */
      public static int maxLineLength(final Collection lines)
         {
            int maxColumnCount = 0;
            if (lines != null)
               {
                  for (final Iterator iter = lines.iterator(); iter.hasNext();)
                     {
                        final String line = (iter.next()).toString();
                        if (line.length() > maxColumnCount)
                           maxColumnCount = line.length();
                     }

                  return maxColumnCount;
               }
            return maxColumnCount;
         }

      /**
       * Selected a new sub-field.
       * Will repaint itself if the active sub-field changed.
       * @param field the sub-field to be selected.
       */
      public void selectField(final int field)
         {
            // Sets the active field and repaints, then scrolls that field's stripe into view
            // without notifying listeners.
            activeField = field;
            repaint();

            Rectangle rect = null;
            final int height = getHeight();
            int x0 = 0;
            int index = 0;
            // With boundaries [5, 12, 20] and charWidth 8, field 1 spans x 40 to 96; a negative or
            // too-large field matches no boundary and nothing scrolls.
            for (Iterator iter = getCutColumns().iterator(); iter.hasNext();)
               {
                  int col = ((Integer)iter.next()).intValue();
                  final int x = col * charWidth;
                  if (field == index)
                     {
                        rect = new Rectangle(x0, 0, x - x0, height);
                        break;
                     }
                  x0 = x;
                  index++;
               }

            if (rect != null)
               scrollRectToVisible(rect);
         }

      /**
       * Fires onFieldSelected only when the field under the pointer changes.
       */
      private class HoverListener implements MouseMotionListener
         {
            public void mouseMoved(final MouseEvent event)
               {

                  final int field = fieldAt(event.getX());
                  if (field != activeField)
                     {
                        activeField = field;
                        fireFieldSelected(field);
                        repaint();
                     }
               }

            /**
             * Dragging never changes the active field.
             */
            public void mouseDragged(final MouseEvent event)
               {

               }
         }
   }
