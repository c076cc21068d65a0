/*
 * Presents a wrapped TableModel in a sorted view order without reordering the model itself. Sort
 * state is a list of directives, each a model column with an order, kept in priority order. A
 * header mouse listener edits this list on clicks, and a wrapper around the header renderer draws
 * one triangle per sorted column. A lazily built array maps each view row to its model row, and a
 * second array maps model rows back to view rows. Both arrays are dropped when the model, the
 * directives or the data change, and are rebuilt on next access. Cell reads and writes convert the
 * view row to a model row before delegating.
 */
package com.selverix.framework.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Implements a decorator object which provides advanced sorting
 * for the underlying model passed into the constructor.
 *
 * To Provide sorting to a JTable, the jTable model must be wrapped as follows - 
 *
 * JTable table = new JTable();
 * SortableTableModel sortModel = new SortableTableModel(new <TableModel>());
 * table.setModel(sortModel);
 * sortModel.setTableHeader(table.getTableHeader());
 *
 * where <TableModel> is the orgnal indeterminate table model. 
 * 
 */


public class SortableTableModel extends AbstractTableModel
    {
        /**
         * The wrapped model, which may be null; every cell access goes through it.
         */
        protected TableModel model;
        public static final int DESCENDING = -1;
        public static final int UNSORTED = 0;
        public static final int ASCENDING = 1;
        /**
         * Sentinel that findDirective returns for an unsorted column, tested by identity. Its
         * UNSORTED order makes getSortOrder report 0, and its column of -1 matches no real column.
         */
        private static SortDirective NO_DIRECTIVE = new SortDirective(-1,
                UNSORTED);

        /**
         * Casts both values to Comparable. getComparator picks it only for column classes
         * assignable to Comparable, so a value of another type in such a column throws
         * ClassCastException.
         */
        public static final Comparator NATURAL_ORDER = new Comparator()
        {
           public int compare(Object o1, Object o2)
              {
                 return ((Comparable) o1).compareTo(o2);
              }
           };
        
        
        /**
         * Fallback that orders values by toString(), so numbers compare as text: "10" sorts before
         * "9".
         */
        public static final Comparator STRING_ORDER = new Comparator()
           {
           public int compare(Object o1, Object o2)
              {
                 return o1.toString().compareTo(o2.toString());
              }
           };
        
        /**
         * View-ordered rows: rows[v].row is the model row shown at view index v. It is null until
         * getRows builds it.
         */
        private SortRow[] rows;
        /**
         * Inverse of rows: modelToView[m] is the view index of model row m, built lazily from
         * rows.
         */
        private int[] modelToView;
        private JTableHeader header;
        private MouseListener headerListener;
        private TableModelListener modelListener;
        /**
         * Comparator overrides keyed by column class, consulted first by getComparator.
         */
        private Map comparators = new HashMap();
        /**
         * Active directives in priority order: earlier entries decide a comparison first, and
         * later entries only break ties.
         */
        private List directives = new ArrayList();
  
        
       public SortableTableModel()
          {
             // Each listener is created once per wrapper, so setModel and setTableHeader can
             // detach exactly the instance they attached.
             headerListener = new HeaderClickListener(this);
             modelListener = new ModelChangeListener();
          }

       
       public SortableTableModel(TableModel model)
          {
             this();
             setModel(model);
          }
  
       
       public SortableTableModel(TableModel model, JTableHeader header)
          {
             this();
             setTableHeader(header);
             setModel(model);
          } 
    
       
       /**
        * Drops both index arrays so they are rebuilt on next access; any change to the data or the
        * sort state must call this before firing an event.
        */
       private void clearCache()
          {
             rows = null;
             modelToView = null;
          }

       
       public TableModel getModel()
          {
             return model;
          }

       
       /**
        * Moves the model listener from the old model to the new one, so events from a replaced
        * model no longer reach this wrapper. Existing directives are kept, and a null model gives
        * zero rows and zero columns.
        */
       public void setModel(TableModel model)
          {
             if (this.model != null)
                {
                   this.model.removeTableModelListener(modelListener);
                }
    
             this.model = model;

             if (this.model != null)
                {
                   this.model.addTableModelListener(modelListener);
                }

             clearCache();
             // A structure-changed event tells listeners that the columns may differ.
             fireTableStructureChanged();
          }

       public JTableHeader getTableHeader()
          {
             return header;
          }

       
       /**
        * If the old header's renderer was wrapped by this class, its original renderer is
        * restored. The new header's current renderer is then wrapped and the click listener is
        * added.
        */
       public void setTableHeader(JTableHeader header)
          {
             if (this.header != null)
                {
                   this.header.removeMouseListener(headerListener);
                   TableCellRenderer defaultRenderer = this.header
                         .getDefaultRenderer();
                   if (defaultRenderer instanceof SortHeaderRenderer)
                      {
                         this.header
                               .setDefaultRenderer(((SortHeaderRenderer) defaultRenderer).delegate);
                      }
                }
             this.header = header;
             if (this.header != null)
                {
                   this.header.addMouseListener(headerListener);
                   this.header.setDefaultRenderer(new SortHeaderRenderer(
                         this.header.getDefaultRenderer()));
                }
          }

       
       public boolean isSorting()
          {
             return directives.size() != 0;
          }

       
       /**
        * Linear search of the directive list; it returns NO_DIRECTIVE rather than null when the
        * column is not sorted.
        */
       private SortDirective findDirective(int column)
          {
             for (int i = 0; i < directives.size(); i++)
                {
                   SortDirective directive = (SortDirective) directives.get(i);
                   if (directive.column == column)
                      {
                         return directive;
                      }
                }
             return NO_DIRECTIVE;
          }

       
       /**
        * Returns the stored order, or UNSORTED for a column that has no directive.
        */
       public int getSortOrder(int column)
          {
             return findDirective(column).order;
          }

       
       /**
        * Drops the row mapping, tells views that all data changed, and repaints the header so the
        * sort icons follow the new directives.
        */
       private void refreshSorting()
          {
             clearCache();
             fireTableDataChanged();
             if (header != null)
                {
                   header.repaint();
                }
          }

       
       /**
        * Removing any existing directive and appending the new one moves the column to lowest
        * priority. For example, with [2 ascending, 5 descending], setSortOrder(2, DESCENDING)
        * gives [5 descending, 2 descending]. UNSORTED only removes the column.
        */
       public void setSortOrder(int column, int status)
          {
             SortDirective directive = findDirective(column);
             if (directive != NO_DIRECTIVE)
                {
                   directives.remove(directive);
                }
             
             if (status != UNSORTED)
                directives.add(new SortDirective(column, status));
                
             refreshSorting();
                         
          }

       
        /**
         * Returns null for an unsorted column, so the label shows no icon. Otherwise the
         * directive's position in the list becomes the icon depth, so lower-priority triangles are
         * drawn smaller.
         */
        protected Icon createSortIcon(int column, int size)
        {
           SortDirective directive = findDirective(column);
           
           if (directive==NO_DIRECTIVE) 
              return null;
              
           return new SortIcon(directive.order == DESCENDING, 
                               size, 
                               directives.indexOf(directive));
        }

       
       /**
        * The header listener calls this on clicks without Control, so only the clicked column
        * stays sorted.
        */
       private void clearSorting()
          {
             directives.clear();
             refreshSorting();
          }

       
       /**
        * Keyed by the exact column class; a null comparator removes the override and restores the
        * default choice.
        */
       public void setComparator(Class type, Comparator comparator)
          {
             if (comparator == null)
                {
                   comparators.remove(type);
                }
             else
                {
                   comparators.put(type, comparator);
                }
           }

       
       /**
        * The override lookup uses the exact class, so a comparator registered for Number does not
        * apply to an Integer column. Next comes natural order for Comparable classes, and
        * otherwise toString order.
        */
       protected Comparator getComparator(int column)
          {
             Class columnType = model.getColumnClass(column);
             
             Comparator comparator = (Comparator) comparators.get(columnType);
             
             if (comparator != null)
                return comparator;
                
             if (Comparable.class.isAssignableFrom(columnType)) 
                return NATURAL_ORDER;
                
             return STRING_ORDER;
          }

        /**
         * Builds the identity order 0 to n-1 and sorts it with SortRow.compareTo only when
         * directives exist. Arrays.sort on objects is stable, so rows that compare equal keep
         * their model order.
         */
        private SortRow[] getRows()
        {
           if (rows == null)
              {
                 int tableModelRowCount = model.getRowCount();
                 rows = new SortRow[tableModelRowCount];
                 for (int row = 0; row < tableModelRowCount; row++)
                    {
                       rows[row] = new SortRow(row);
                    }
                 if (isSorting())
                    {
                       Arrays.sort(rows);
                    }
              }
           return rows;
      }

       
       /**
        * When there are no directives the rows are never sorted, so this returns the view index
        * unchanged.
        */
       public int convertViewToModel(int viewIndex)
          {
             return getRows()[viewIndex].row;
          }

       
       /**
        * Inverts the view mapping: if rows holds model rows [2, 0, 1] in view order, modelToView
        * becomes [1, 2, 0].
        */
       private int[] getModelToView()
          {
             if (modelToView == null)
                {
                   int n = getRows().length;
                   modelToView = new int[n];
                   for (int i = 0; i < n; i++)
                      {
                         modelToView[convertViewToModel(i)] = i;
                      }
                }
             return modelToView;
          }

       
       // -- Implementation of TableModel ------------------------------------
       public int getRowCount()
          {
             // A null model reports an empty table.
             return (model == null) ? 0 : model.getRowCount();
          }

       
       public int getColumnCount()
          {
             return (model == null) ? 0 : model.getColumnCount();
          }

       
       public String getColumnName(int column)
          {
             return model.getColumnName(column);
          }

       
       public Class getColumnClass(int column)
          {
             return model.getColumnClass(column);
          }

       
       /**
        * The row is a view index and is converted; the column is passed unchanged because this
        * wrapper never reorders columns.
        */
       public boolean isCellEditable(int row, int column)
          {
             return model.isCellEditable(convertViewToModel(row), column);
          }

       
       public Object getValueAt(int row, int column)
          {
             return model.getValueAt(convertViewToModel(row), column);
          }

       
       public void setValueAt(Object aValue, int row, int column)
          {
             // The write goes to the model row. If the model then fires a change event,
             // ModelChangeListener decides whether the view order must be rebuilt.
             model.setValueAt(aValue, convertViewToModel(row), column);
          }
       
       // -- Private classes -------------------------------------------------
       
       private static class SortDirective
          {
             /**
              * column is a model column index; order is the value passed to setSortOrder.
              */
             private int column;
             private int order;

             public SortDirective(int column, int order)
                {
                   this.column = column;
                   this.order = order;
                }
          }

       
       private class SortHeaderRenderer implements TableCellRenderer
          {
             /**
              * The header's original renderer, which setTableHeader puts back when the header is
              * detached.
              */
             private TableCellRenderer delegate;

             public SortHeaderRenderer(TableCellRenderer delegate)
                {
                   this.delegate = delegate;
                }

             public Component getTableCellRendererComponent(JTable table,
                                                            Object value,
                                                            boolean isSelected,
                boolean hasFocus,
                int row,
                int column)
                                
                   {
                   Component component = delegate
                         .getTableCellRendererComponent(table,
                                                       value,
                                                       isSelected,
                                                       hasFocus,
                                                       row,
                                                       column);

                   if (component instanceof JLabel)
                      {
                         JLabel label = (JLabel) component;
                         label.setHorizontalTextPosition(JLabel.LEFT);
                         // The header passes a view column, but directives use model columns, so
                         // the index is converted before the icon lookup.
                         int modelColumn = table.convertColumnIndexToModel(column);
                         // The icon size follows the label's font size, so the triangle scales
                         // with the header text.
                         label.setIcon(createSortIcon(modelColumn,
                               label.getFont().getSize()));
                      }
                   return component;
                }
          }

       
       private static class SortIcon implements Icon
          {
             private boolean ascending;
             private int size;
             private int depth;

             public SortIcon(boolean ascending, int size, int depth)
                {
                   this.ascending = ascending;
                   this.size = size;
                   this.depth = depth;
                }

             public void paintIcon(Component component,
                                   Graphics g,
                                   int x,
                                   int y)
                {
                
                // The triangle is shaded from the component's background, or from gray when there
                // is no component. The flag is true for DESCENDING directives: the apex then lies
                // below the base line and otherwise above it.
                Color color = component == null ? Color.GRAY : component
                      .getBackground();
                // In a compound sort, make each succesive triangle 20%
                // smaller than the previous one.
                int dx = (int) (size / 2 * Math.pow(0.8, depth));
                // Worked sizes for a font size of 12: depth 0 gives dx 6, depth 1 gives 4 (4.8
                // truncated), and depth 2 gives 3 (3.84 truncated).
                int dytemp = ascending ? dx : -dx;
                int dy = dytemp;
                // The base line sits at five sixths of the size, or dx higher when the apex points
                // down. For size 12 and dx 6 with the flag set, the base is at y+4 and the apex at
                // y+10. With the flag clear, the base is at y+10 and the apex at y+4.
                int yaligned = y + 5 * size / 6 +( ascending ? -dy : 0 );
                // The second line of each edge is offset one pixel toward the apex, which gives a
                // two-pixel stroke.
                int shift = ascending ? 1 : -1;

                // Drawing is done relative to the base line, and the closing translate undoes this
                // offset on the Graphics passed in.
                g.translate(x, yaligned);

                // Right diagonal.
                g.setColor(color.darker());
                g.drawLine(dx / 2, dy, 0, 0);
                g.drawLine(dx / 2, dy + shift, 0, shift);

                // Left diagonal.
                g.setColor(color.brighter());
                g.drawLine(dx / 2, dy, dx, 0);
                g.drawLine(dx / 2, dy + shift, dx, shift);

                // Horizontal line.
                if (ascending)
                {
                   g.setColor(color.darker().darker());
                }
                else
                {
                   g.setColor(color.brighter().brighter());
                }
                
                g.drawLine(dx, 0, 0, 0);
                
                g.setColor(color);
                g.translate(-x, -yaligned);
             }

             /**
              * Both dimensions report the full size, although the drawn triangle spans only dx
              * pixels.
              */
             public int getIconWidth()
                {
                   return size;
                }

             public int getIconHeight()
                {
                   return size;
                }
          }

       
       private static class HeaderClickListener extends MouseAdapter
          {

             /**
              * The class is static, so the model is held explicitly; clicks call back into its
              * sort methods.
              */
             private final SortableTableModel owner;

             private HeaderClickListener(SortableTableModel owner)
           {
              this.owner = owner;
           }

             public void mouseClicked(MouseEvent event)
           {
              JTableHeader header = (JTableHeader) event.getSource();
              TableColumnModel columnModel = header.getColumnModel();
              // Returns a view column index, or -1 when the click lies past the last column.
              int viewColumn = columnModel.getColumnIndexAtX(event.getX());
              // Clicks outside of any column hit no column.
              if (viewColumn == -1)
                 return;
              // Mapped to the model column because directives and row comparison use model
              // indexes.
              int column = columnModel.getColumn(viewColumn).getModelIndex();
              
              if (column != -1)
                 {
                    // The current order is read before clearSorting, which would otherwise reset
                    // it to UNSORTED.
                    int status = owner.getSortOrder(column);
                    // A click without Control replaces all sorting; with Control it adds this
                    // column to a compound sort or changes its order.
                    if (!event.isControlDown())
                       {
                          owner.clearSorting();
                       }
                    // Cycle the sort order in the following pattern: 
                    // none -> ascending -> descending -> none ...
                    // (reversed while shift is held down)
                    status+= event.isShiftDown() ? -1 : 1;
                    // Wraps any value cyclically into -1, 0 or 1. From ASCENDING, a plain click
                    // gives 2, and (2+4)%3-1 = -1, which is DESCENDING. From DESCENDING with
                    // Shift, -2 gives (2)%3-1 = 1, which is ASCENDING.
                    status= (status + 4) % 3 - 1;
                    owner.setSortOrder(column, status);
                 } 
              
           }
          }

        private class ModelChangeListener implements TableModelListener
        {
           public void tableChanged(TableModelEvent event)
              {
                 // Without directives the view order equals the model order, so the event is
                 // passed on as it is after the mapping is dropped.
                 if (!isSorting())
                    {
                       clearCache();
                       fireTableChanged(event);
                       return;
                    }
                 // A header-row event means the columns may have changed, so all directives are
                 // cleared before the event is forwarded.
                 if (event.getFirstRow() == TableModelEvent.HEADER_ROW)
                    {
                       clearSorting();
                       fireTableChanged(event);
                       return;
                    }
                 int column = event.getColumn();
                 // A single-row change to one unsorted column cannot move rows, but only when the
                 // inverse map is already built. Every other case drops the mapping and sends a
                 // full data-changed event.
                 if (event.getFirstRow() == event.getLastRow()
                       && column != TableModelEvent.ALL_COLUMNS
                       && getSortOrder(column) == UNSORTED
                       && modelToView != null)
                    {
                       // Reports the row at its view position: model row 2 with modelToView [1, 2,
                       // 0] becomes view row 0.
                       int viewIndex = getModelToView()[event.getFirstRow()];
                       fireTableChanged(new TableModelEvent(SortableTableModel.this,
                             viewIndex,
                             viewIndex,
                             column,
                             event.getType()));
                    }
                 else
                    {
                       clearCache();
                       fireTableDataChanged();
                       return;
                    }
                 }
        }

       
       private class SortRow implements Comparable
          {
             private int row;
    
             public SortRow(int index)
                {
                   row = index;
                }

             /**
              * Compares the two model rows column by column in directive order and returns at the
              * first difference, negated for DESCENDING. It returns 0 when all directive columns
              * tie.
              */
             public int compareTo(Object o)
                {
                   int row1 = row;
                   int row2 = ((SortRow) o).row;

                   for (Iterator it = directives.iterator(); it.hasNext();)
                      {
                         SortDirective directive = (SortDirective) it.next();
                         int column = directive.column;
                         Object o1 = model.getValueAt(row1, column);
                         Object o2 = model.getValueAt(row2, column);

                         int comparison = 0;
                         // Define null less than everything, except null.
                         if (o1 == null && o2 == null)
                            {
                               comparison = 0;
                            }
                         else if (o1 == null)
                            {
                               comparison = -1;
                            }
                         else if (o2 == null)
                            {
                               comparison = 1;
                            }
                         else
                            {
                               comparison = getComparator(column).compare(o1, o2);
                            }
                         
                         if (comparison != 0)
                            {
                               // Negation also reverses the null rule, so nulls, which rank
                               // lowest, come last in a DESCENDING column.
                               return directive.order == DESCENDING ? -comparison
                                     : comparison;
                            }
                      }
                   return 0;
                }
          }
        
    }
