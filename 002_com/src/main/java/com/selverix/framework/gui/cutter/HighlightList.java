/*
 * List whose renderer shows highlighted rows with swapped colours: a row is highlighted when its
 * index equals element 0 of any int array in highlights, and selected rows keep the normal
 * selection look.
 */
package com.selverix.framework.gui.cutter;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTextArea;

public class HighlightList extends JList
   {
      /**
       * Int arrays whose first element is a row index; null turns highlighting off.
       */
      Collection highlights;

      public HighlightList()
         {
            setCellRenderer(new DefaultListCellRenderer()
               {
                  public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
                     {
                        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                        if (!isSelected && highlights != null)
                           {
                              // The colours come from a new JTextArea on each call: the
                              // disabled-text colour becomes the row background and the text-area
                              // background becomes the text colour.
                              JTextArea temp = new JTextArea();
                              final Color background = temp.getBackground();
                              final Color foreground = temp.getDisabledTextColor();
                              for (final Iterator iter = highlights.iterator(); iter.hasNext();)
                                 {
                                    final int indice[] = (int[])iter.next();
                                    if (index == indice[0])
                                       {
                                          setBackground(foreground);
                                          setForeground(background);
                                          break;
                                       }
                                 }
                           }
                        return this;
                     }
               }
            );
         }

      /**
       * Only stores the reference and does not repaint, so the change shows on the list's next
       * repaint.
       */
      public void setHighlights(final Collection used)
         {
            highlights = used;
         }
   }
