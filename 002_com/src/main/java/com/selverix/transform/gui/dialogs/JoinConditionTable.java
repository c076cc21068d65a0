/*
 * Editable table of column pairs that join a primary table to a foreign table, shown as rows of
 * AND, primary column, =, foreign column. The inner model parses the constructor's onTable string,
 * such as ID=CUST_ID+CODE=REF, into a list of two-element arrays and edits those arrays in place.
 * The outer table turns that list back into text: getJoinString in the same plus-separated form,
 * and getJoinCondition as a qualified AND condition. setForeignTable must be called before rows
 * can be added, because the model inserts nothing while either column array is null. That call
 * also seeds the first row and refreshes the headers.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.table.ColumnPolicy;
import com.selverix.framework.gui.table.ColumnWidthProvider;
import com.selverix.framework.gui.table.DynamicTable;
import com.selverix.framework.gui.busy.GuiResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JoinConditionTable
        extends DynamicTable
{

    private String primaryTableName, foreignTableName;
    /**
     * Aliases default to empty so that getJoinCondition falls back to the table name; the
     * constructor and setForeignAlias also turn a null alias into empty.
     */
    private String primaryAlias = "", foreignAlias = "";
    private String[] primaryColumns, foreignColumns;
    /**
     * Maps a primary column name to a collection of two-element arrays, each holding a foreign
     * table name and a foreign column; insertRowAt reads it to choose a default pair.
     */
    private Map joinableKeys;

    public JoinConditionTable(String onTable, String primaryTableName, String primaryAlias, String[] primaryColumns,
            Map joinableKeys)
    {
        this.primaryTableName = primaryTableName;
        this.primaryAlias = primaryAlias;
        if (this.primaryAlias == null)
            this.primaryAlias = "";
        this.primaryColumns = primaryColumns;
        this.joinableKeys = joinableKeys;

        setModel(new JoinConditionModel(this, onTable));
    }

    public void setForeignTable(String foreignTableName, String[] foreignColumns)
    {
        this.foreignTableName = foreignTableName;
        this.foreignColumns = foreignColumns;
        JoinConditionModel model = (JoinConditionModel) getModel();
        // An empty table gets one row so there is a pair to edit; while a column array is null the
        // insert adds nothing.
        if (model.getRowCount() == 0)
            model.insertRowAt(0);
        TableColumnModel cModel = getColumnModel();
        int n = model.getColumnCount();
        // Copies each model column name into the column header, so the foreign header now shows
        // the foreign table name.
        for (int i = 0; i < n; i++)
        {
            TableColumn tc = cModel.getColumn(i);
            Object h = model.getColumnName(i);
            tc.setHeaderValue(h);
        }
        resizeAndRepaint();
    }

    public void setForeignAlias(String foreignAlias)
    {
        this.foreignAlias = foreignAlias;
        if (this.foreignAlias == null)
            this.foreignAlias = "";
    }

    /**
     * Qualifies each column with the alias if one is set, else with the table name, and skips
     * repeated pairs. With primary alias p, foreign table ORDERS and pairs ID=OID, ID=OID, X=Y,
     * the result is p.ID = ORDERS.OID AND p.X = ORDERS.Y. An empty pair list gives an empty
     * string.
     */
    public String getJoinCondition()
    {
        String primary = primaryAlias.length() > 0 ? primaryAlias : primaryTableName;
        String foreign = foreignAlias.length() > 0 ? foreignAlias : foreignTableName;
        StringBuffer sb = new StringBuffer();
        JoinConditionModel model = (JoinConditionModel) getModel();
        int n = 0;
        Set set = new HashSet();
        Iterator iter = model.joinPairs.iterator();
        while (iter.hasNext())
        {
            String pair[] = (String[]) iter.next();
            String s = (new StringBuffer()).append(pair[0]).append("=").append(pair[1]).toString();
            if (set.add(s))
            {
                // n counts every pair, duplicates included. The first pair can never be a
                // duplicate, so AND goes before each kept pair except the first.
                if (n > 0)
                    sb.append(" AND ");
                sb.append((new StringBuffer()).append(primary).append(".").append(pair[0]).append(" = ").append(foreign)
                        .append(".").append(pair[1]).toString());
            }
            n++;
        }

        return sb.toString();
    }

    /**
     * Writes the unique pairs back in the onTable form, each followed by a plus. Pairs ID=OID,
     * ID=OID, X=Y give ID=OID+X=Y+. The model's constructor parses that back into the two pairs,
     * because the tokenizer skips the empty token after the last plus.
     */
    public String getJoinString()
    {
        StringBuffer sb = new StringBuffer();
        JoinConditionModel model = (JoinConditionModel) getModel();
        Set set = new HashSet();
        for (Iterator iter = model.joinPairs.iterator(); iter.hasNext();)
        {
            String pair[] = (String[]) iter.next();
            String s = (new StringBuffer()).append(pair[0]).append("=").append(pair[1]).toString();
            if (set.add(s))
                sb.append((new StringBuffer()).append(pair[0]).append("=").append(pair[1]).append("+").toString());
        }

        return sb.toString();
    }

    protected JComboBox customizeComboEditor(JComboBox combo, Object value, boolean isSelected, int row, int column)
    {
        combo.removeAllItems();
        // Column 3 is the foreign column and offers the foreign table's columns; any other edited
        // column offers the primary ones. With no column array, the combo is left empty apart from
        // the selected value.
        String columns[] = 3 == column ? foreignColumns : primaryColumns;
        if (columns != null)
            combo.setModel(new DefaultComboBoxModel(columns));
        combo.setSelectedItem(value);
        return combo;
    }

    /**
     * Loads a class by name and reports a missing class as NoClassDefFoundError instead of a
     * checked exception.
     */
    static Class classForName(String className_)
    {
        Class cls_ = null;
        try
        {
            cls_ = Class.forName(className_);
        }
        catch (ClassNotFoundException cnfe_)
        {
            throw new NoClassDefFoundError(cnfe_.getMessage());
        }
        return cls_;
    }

    /**
     * Caches for the classes that getColumnClass returns; each is filled on first use.
     */
    static Class stringClass = null;
    static Class vectorClass = null;

    private static class JoinConditionModel extends AbstractTableModel
            implements ColumnPolicy, ColumnWidthProvider
    {

        static final int OPERATOR_COLUMN = 0;
        static final int PRIMARY_COLUMN = 1;
        static final int EQUALS_COLUMN = 2;
        static final int FOREIGN_COLUMN = 3;
        static final int COLUMN_COUNT = 4;
        List joinPairs;
        private final JoinConditionTable table;

        public JoinConditionModel(JoinConditionTable table, String onTable)
        {
            this.table = table;
            joinPairs = new ArrayList();
            // Splits the text on plus into pairs, and each pair on the equals sign. A token
            // without an equals sign gives an empty foreign column. Because empty tokens are
            // skipped, a token like =B gives B as the primary column and an empty foreign one. An
            // empty string gives no rows.
            StringTokenizer st = new StringTokenizer(onTable, "+");
            do
            {
                if (!st.hasMoreTokens())
                    break;
                StringTokenizer st1 = new StringTokenizer(st.nextToken(), "=");
                String primary = st1.hasMoreTokens() ? st1.nextToken() : "";
                String foreign = st1.hasMoreTokens() ? st1.nextToken() : "";
                joinPairs.add(new String[] { primary, foreign });
            }
            while (true);
        }

        public int getColumnCount()
        {
            return COLUMN_COUNT;
        }

        public int getRowCount()
        {
            return joinPairs.size();
        }

        public Object getValueAt(int row, int column)
        {
            String item[] = (String[]) joinPairs.get(row);
            switch (column)
            {
            default:
                break;

            case OPERATOR_COLUMN:
                // Only rows after the first show AND, so the column reads as a chain of
                // conjunctions.
                return row != 0 ? "AND" : "";

            case PRIMARY_COLUMN:
                return item[0];

            case EQUALS_COLUMN:
                return "=";

            case FOREIGN_COLUMN:
                return item[1];
            }
            return null;
        }

        public String getColumnName(int column)
        {
            String name = null;
            switch (column)
            {
            default:
                break;

            case PRIMARY_COLUMN:
                name = table.primaryTableName;
                break;

            case FOREIGN_COLUMN:
                name = table.foreignTableName;
                break;
            }
            // While a table name is unknown, falls back to resource strings; the operator and
            // equals columns get a single space as header.
            if (name == null)
            {
                String key = null;
                switch (column)
                {
                default:
                    break;

                case PRIMARY_COLUMN:
                    key = "joinOnTablePrimary";
                    break;

                case FOREIGN_COLUMN:
                    key = "joinOnTableForeign";
                    break;
                }
                name = key != null ? GuiResources.getDefaultString(key) : " ";
            }
            return name;
        }

        public Class getColumnClass(int column)
        {
            switch (column)
            {
            default:
                break;

            case OPERATOR_COLUMN:
            case EQUALS_COLUMN:
                return JoinConditionTable.stringClass != null ? JoinConditionTable.stringClass : (JoinConditionTable.stringClass = JoinConditionTable
                        .classForName("java.lang.String"));

            case PRIMARY_COLUMN:
            case FOREIGN_COLUMN:
                return JoinConditionTable.vectorClass != null ? JoinConditionTable.vectorClass : (JoinConditionTable.vectorClass = JoinConditionTable
                        .classForName("java.util.Vector"));
            }
            return null;
        }

        public boolean isCellEditable(int row, int column)
        {
            // Only the two column cells can be edited; the AND and = cells are fixed text.
            return column != OPERATOR_COLUMN && column != EQUALS_COLUMN;
        }

        public void setValueAt(Object value, int row, int column)
        {
            // Null values are ignored. Edits write into the stored array itself, so
            // getJoinCondition and getJoinString see them at once.
            if (value == null)
                return;
            String item[] = (String[]) joinPairs.get(row);
            switch (column)
            {
            case OPERATOR_COLUMN:
            case EQUALS_COLUMN:
            default:
                break;

            case PRIMARY_COLUMN:
                item[0] = value.toString();
                break;

            case FOREIGN_COLUMN:
                item[1] = value.toString();
                break;
            }
        }

        // Inserts a new pair, preferring a joinable key that refers to the foreign table.
        public boolean insertRowAt(int row)
        {
            if (table.primaryColumns == null || table.foreignColumns == null)
                return false;
            // The default pair is the first column of each table. It is replaced by the first
            // joinableKeys entry, in the map's iteration order, that lists a target in the foreign
            // table. For example, with foreign table ORDERS and an entry CUST_ID holding ORDERS,
            // CUSTOMER, the new row becomes CUST_ID and CUSTOMER.
            String[] field = { table.primaryColumns[0], table.foreignColumns[0] };
            if (table.joinableKeys != null)
            {
                entryLoop: for (Iterator iter = table.joinableKeys.entrySet().iterator(); iter.hasNext();)
                {
                    Map.Entry e = (Map.Entry) iter.next();
                    String primary = (String) e.getKey();
                    Iterator iter1 = ((Collection) e.getValue()).iterator();
                    do
                    {
                        // An entry with no matching target moves on to the next entry; the break
                        // after the inner loop is reached only on a match and ends the search.
                        if (!iter1.hasNext())
                            continue entryLoop;
                        String[] foreign = (String[]) iter1.next();
                        if (foreign[0].equals(table.foreignTableName))
                        {
                            field = new String[] { primary, foreign[1] };
                            break;
                        }
                    }
                    while (true);
                    break;
                }

            }
            joinPairs.add(row, field);
            return true;
        }

        public boolean removeRowAt(int row)
        {
            joinPairs.remove(row);
            return true;
        }

        public boolean removeAllRows()
        {
            joinPairs.clear();
            return true;
        }

        public boolean requiresConfirmation(int row)
        {
            return false;
        }

        public boolean swapRows(int row, int step)
        {
            Object o1 = joinPairs.get(row);
            Object o2 = joinPairs.get(row + step);
            // Arrays compare by identity here, so the swap is skipped only when both positions
            // hold the same array object.
            if (!o1.equals(o2))
            {
                joinPairs.set(row, o2);
                joinPairs.set(row + step, o1);
            }
            return true;
        }

        /**
         * Fixed widths for the four columns; any other index gets 0.
         */
        public int getColumnWidth(int column)
        {
            int size = 0;
            switch (column)
            {
            default:
                break;

            case OPERATOR_COLUMN:
                size = 40;
                break;

            case PRIMARY_COLUMN:
                size = 200;
                break;

            case EQUALS_COLUMN:
                size = 10;
                break;

            case FOREIGN_COLUMN:
                size = 200;
                break;
            }
            return size;
        }
    }
}
