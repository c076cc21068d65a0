/*
 * Panel that makes itself the scroll parent of a CutterArea and forwards the scrolling queries to
 * it, so a scroll pane around the panel scrolls by characters and lines like the area. The cutter
 * is not added to the panel here.
 */
package com.selverix.framework.gui.cutter;

import com.selverix.framework.gui.PreferredHeightPanel;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Scrollable;

public class CutterScrollWrapper extends PreferredHeightPanel implements Scrollable
   {
      private CutterArea cutter;

      public CutterScrollWrapper(final CutterArea cutter)
         {
            this.cutter = cutter;
            // From now on, drag auto-scroll asks this panel for its unit increment, which resolves
            // back to the cutter's character width.
            this.cutter.setScrollParent(this);
         }

      public Dimension getPreferredScrollableViewportSize()
         {
            return getPreferredSize();
         }

      public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction)
         {
            return cutter.getScrollableUnitIncrement(visibleRect, orientation, direction);
         }

      public int getScrollableBlockIncrement(final Rectangle visibleRect, final int orientation, final int direction)
         {
            // Pages by 8 units in both directions, for example 8 lines vertically, unlike the
            // area's own page-sized vertical block.
            return getScrollableUnitIncrement(visibleRect, orientation, direction) * 8;
         }

      public boolean getScrollableTracksViewportWidth()
         {
            return cutter.getScrollableTracksViewportWidth();
         }

      public boolean getScrollableTracksViewportHeight()
         {
            return cutter.getScrollableTracksViewportHeight();
         }
   }
