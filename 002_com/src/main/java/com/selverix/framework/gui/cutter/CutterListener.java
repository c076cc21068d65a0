/*
 * Callbacks CutterArea fires when cuts are added, moved, removed or cleared and when the hovered
 * field changes.
 */
package com.selverix.framework.gui.cutter;

public interface CutterListener
   {
      void onColumnAdded(final int column);

      void onColumnMoved(final int colOld, final int colNew);

      void onColumnRemoved(final int column);

      void onCleared();

      void onFieldSelected(final int field);
   }
