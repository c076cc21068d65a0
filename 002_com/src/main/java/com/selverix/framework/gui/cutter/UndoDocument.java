/*
 * Plain document that takes the UndoManager from any TextPopupListener registered as an undoable
 * edit listener; getUndoManager returns null until one registers, and the last one registered
 * wins.
 */
package com.selverix.framework.gui.cutter;

import javax.swing.event.UndoableEditListener;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

public class UndoDocument extends PlainDocument
   {
      private UndoManager undoManager;

      public void addUndoableEditListener(final UndoableEditListener listener)
         {
            super.addUndoableEditListener(listener);
            if (listener instanceof TextPopupListener)
               undoManager = ((TextPopupListener)listener).getUndoManager();
         }

      public UndoManager getUndoManager()
         {
            return undoManager;
         }
   }
