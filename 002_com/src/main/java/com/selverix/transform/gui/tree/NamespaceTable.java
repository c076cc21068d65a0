/*
 * Edits the namespace declarations of one XmlTreeNode in a two-column table of prefix and URI. The
 * model works on the list that getDeclaredNamespaces returns, and each edit writes a new Namespace
 * object into the row. Prefix edits and row removal are blocked for a row whose namespace a
 * descendant uses, unless an earlier row has the same prefix. getNamespaces returns the first row
 * for each prefix that has a non-empty URI.
 */
package com.selverix.transform.gui.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jdom.IllegalNameException;
import org.jdom.Namespace;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.table.ColumnPolicy;
import com.selverix.framework.gui.table.ColumnWidthProvider;
import com.selverix.framework.gui.table.DynamicTable;
import com.selverix.transform.gui.util.ExceptionHelper;

public class NamespaceTable extends DynamicTable
{
    /**
     * The node whose declared namespaces are listed; its descendants decide which rows stay
     * locked.
     */
    XmlTreeNode owner;

    public NamespaceTable(XmlTreeNode owner)
    {
        super();
        this.owner = owner;
        setModel(new NamespaceTableModel(this));
    }

    public List getNamespaces()
    {
        NamespaceTableModel model = (NamespaceTableModel) getModel();
        return model.getDistinctNamespaces();
    }

    private static class NamespaceTableModel
        extends AbstractTableModel
        implements ColumnPolicy, ColumnWidthProvider
    {
        private static final int PREFIX_COLUMN = 0;
        private static final int URI_COLUMN = 1;
        private static final int EXTRA_COLUMN = 2;

        private List namespaces;
        private final NamespaceTable table;

        public NamespaceTableModel(NamespaceTable table)
        {
            super();
            this.table = table;

            // The model keeps this list and edits it; a null result becomes an empty list, so the
            // table starts with 0 rows.
            namespaces = table.owner.getDeclaredNamespaces();
            if (namespaces == null)
            {
                namespaces = new ArrayList();
            }
        }

        public int getColumnCount()
        {
            // EXTRA_COLUMN is 2, so only the prefix and URI columns are shown.
            return EXTRA_COLUMN;
        }

        public int getRowCount()
        {
            return namespaces.size();
        }

        public Object getValueAt(int row, int column)
        {
            Namespace namespace = (Namespace) namespaces.get(row);
            switch (column)
            {
                case PREFIX_COLUMN:
                {
                    return namespace.getPrefix();
                }
                case URI_COLUMN:
                    return namespace.getURI();
            }
            // Any other column has no value.
            return null;
        }

        public String getColumnName(int column)
        {
            String key = null;
            switch (column)
            {
                case PREFIX_COLUMN:
                {
                    key = "namespacePrefix";
                    break;
                }
                case URI_COLUMN:
                {
                    key = "namespaceUri";
                    break;
                }
            }
            // The column title comes from the resource key chosen above.
            return GuiResources.getDefaultString(key);
        }

        public Class getColumnClass(int column)
        {
            return String.class;
        }

        /**
         * Not all cells are editable.  Namespace prefixes are editable only if
         * they are not used by any descendant, or if the same prefix occurs
         * earlier in the list.
         * Namespace URI on the other hand is always editable.
         */
        public boolean isCellEditable(int row, int column)
        {
            if (column == URI_COLUMN)
            {
                // URI column is always editable
                return true;
            }
            Namespace namespace = (Namespace) namespaces.get(row);
            // For example, with rows (a,u1) then (a,u2) and row 1 used by a descendant, row 1 is
            // still editable because row 0 has prefix a. A used row with no earlier row of the
            // same prefix is locked.
            if (!table.owner.hasDescendantNamespace(namespace))
            {
                // not namespace of any descendant, can be changed
                return true;
            }
            // can be changed, if an earlier namespace has the same prefix
            String prefix = namespace.getPrefix();
            for (int n = 0; n < row; n++)
            {
                Namespace previous = (Namespace) namespaces.get(n);
                if (prefix.equals(previous.getPrefix()))
                {
                    return true;
                }
            }
            return false;
        }

        public void setValueAt(Object value, int row, int column)
        {
            // The row is left unchanged.
            if (value == null)
            {
                // do not attempt to set null value
                return;
            }
            // Namespace.getNamespace throws IllegalNameException for a bad prefix or URI; the
            // error is shown over the table and the row keeps its old value.
            try
            {
                // Empty URIs are never stored; the namespaceUriDefault resource string takes their
                // place.
                String defaultUri = GuiResources.getDefaultString("namespaceUriDefault");
                Namespace namespace = (Namespace) namespaces.get(row);
                String uri;
                switch (column)
                {
                    case PREFIX_COLUMN:
                        uri = namespace.getURI();
                        // An entry with an empty URI, such as one added by insertRowAt, gets the
                        // default URI when its prefix is edited.
                        if (uri.length() == 0)
                        {
                           uri = defaultUri;
                        }
                        namespace = Namespace.getNamespace((String) value, uri);
                        break;

                    case URI_COLUMN:
                        uri = (String) value;
                        if (uri.length() == 0)
                        {
                            // default URI
                            uri = defaultUri;
                        }

                        namespace = Namespace.getNamespace(namespace.getPrefix(), uri);
                        break;
                }
                // For any column other than prefix or URI, the unchanged entry is written back.
                namespaces.set(row, namespace);
            }
            catch (IllegalNameException e)
            {
                // illegal string ends up in value
                ExceptionHelper.showException(table, e);
            }
        }

        /**
         * Inserts a record.
         */
        public boolean insertRowAt(int row)
        {
            // The placeholder has an empty prefix and an empty URI, so getDistinctNamespaces skips
            // it until a URI is set.
            namespaces.add(row, Namespace.NO_NAMESPACE);
            return true;
        }

        /**
         * Deletes a record.
         */
        public boolean removeRowAt(int row)
        {
            // Only rows whose prefix may be edited can be removed; a locked row stays and the
            // result is false.
            if (isCellEditable(row, PREFIX_COLUMN))
            {
                namespaces.remove(row);
                return true;
            }
            return false;
        }

        public boolean removeAllRows()
        {
            boolean ret = false;
            // Walks from the end so that removals do not shift indexes still to be visited; the
            // result is true if at least one row went.
            for (int n = namespaces.size() - 1; n >= 0; n--)
            {
                if (removeRowAt(n))
                    ret = true;
            }
            return ret;
        }

        public boolean requiresConfirmation(int row)
        {
            // Asks only for removable rows that carry a URI, so an empty placeholder goes without
            // asking.
            return isCellEditable(row, PREFIX_COLUMN) &&
                    getValueAt(row, URI_COLUMN).toString().length() > 0;
        }

        /**
         * step is a signed offset, for example -1 to move a row up and 1 to move it down. Equal
         * entries are left in place, and the result is always true.
         */
        public boolean swapRows(int row, int step)
        {
            Object o1 = namespaces.get(row);
            Object o2 = namespaces.get(row + step);
            if (!o1.equals(o2))
            {
                namespaces.set(row, o2);
                namespaces.set(row + step, o1);
            }
            return true;
        }

        /**
         * Returns optimal column width.
         *
         * @param column - column
         * @return - width
         * @see ColumnWidthProvider#getColumnWidth
         */
        public int getColumnWidth(int column)
        {
            // 100 for the prefix column, 400 for the URI column and 0 for any other.
            int size = 0;
            switch (column)
            {
                case PREFIX_COLUMN:
                {
                    size = 100;
                    break;
                }
                case URI_COLUMN:
                {
                    size = 400;
                    break;
                }
            }
            return size;
        }

        public List getDistinctNamespaces()
        {
            List namespaceList = new ArrayList();
            List prefixes = new ArrayList();
            Iterator iter = namespaces.iterator();
            while (iter.hasNext())
            {
                Namespace namespace = (Namespace) iter.next();
                String prefix = namespace.getPrefix();
                // The first entry per prefix wins, and an entry with an empty URI is skipped
                // without claiming its prefix. For example, [(a,u1),(b,""),(a,u2),(b,u3)] gives
                // [(a,u1),(b,u3)].
                if (!prefixes.contains(prefix) && namespace.getURI().length() > 0)
                {
                    prefixes.add(prefix);
                    namespaceList.add(namespace);
                }
            }
            return namespaceList;
        }
    }
}
