/*
 * Exercises DynamicTabbedPane and DynamicTable through their insert, move and remove actions,
 * without showing a window. The Tabs subclass numbers each new tab from a counter, so the title
 * order shows where each insert landed. The Rows model backs the table actions with
 * DefaultTableModel operations and never asks for confirmation, so a remove takes effect at once.
 */
package com.selverix.framework.gui.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selverix.framework.gui.DynamicTabbedPane;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * Insert, remove and move in the dynamic tabbed pane and the dynamic table.
 */
public class DynamicPanesTest {

    private static class Tabs extends DynamicTabbedPane {
        int created;
        /**
         * Returns a title and component pair; the counter gives tab1, tab2 and so on in the order
         * of creation.
         */
        public Object[] createTabContent() {
            created++;
            return new Object[] {"tab" + created, new JLabel("tab" + created)};
        }
    }

    /** A row model as the designer's tables give one: insert, remove, remove all, move. */
    private static class Rows extends DefaultTableModel implements ColumnPolicy {
        Rows(Object[][] rows) {
            super(rows, new Object[] {"name"});
        }
        public boolean insertRowAt(int row) {
            insertRow(row, new Object[] {"new"});
            return true;
        }
        public boolean removeRowAt(int row) {
            removeRow(row);
            return true;
        }
        public boolean removeAllRows() {
            setRowCount(0);
            return true;
        }
        public boolean requiresConfirmation(int row) {
            return false;
        }
        public boolean swapRows(int row, int step) {
            // Refuses a move past either end; otherwise moveRow shifts the single row by step,
            // e.g. row 1 with step 1 ends at 2.
            if (row + step < 0 || row + step >= getRowCount())
                return false;
            moveRow(row, row, row + step);
            return true;
        }
    }

    private static void fire(javax.swing.Action action) {
        // Fired directly on the calling thread with a placeholder source object.
        action.actionPerformed(new java.awt.event.ActionEvent(new Object(), java.awt.event.ActionEvent.ACTION_PERFORMED, ""));
    }

    @Test
    public void tabs() {
        Tabs tabs = new Tabs();
        fire(tabs.getInsertEndAction());
        fire(tabs.getInsertEndAction());
        tabs.setSelectedIndex(0);
        // With tab1 selected, the new tab3 goes in at index 1 and becomes selected.
        fire(tabs.getInsertAfterAction());
        assertArrayEquals(new String[] {"tab1", "tab3", "tab2"}, tabs.getTitles());
        // tab4 goes in before the selected tab3 and takes the selection at index 1.
        fire(tabs.getInsertBeforeAction());
        assertArrayEquals(new String[] {"tab1", "tab4", "tab3", "tab2"}, tabs.getTitles());
        assertEquals(1, tabs.getSelectedIndex());
        // Swaps tab4 with tab3; the selection follows the moved tab to index 2.
        fire(tabs.getMoveRightAction());
        assertArrayEquals(new String[] {"tab1", "tab3", "tab4", "tab2"}, tabs.getTitles());
        Component moved = tabs.getSelectedComponent();
        assertEquals("tab4", ((JLabel) moved).getText());
        tabs.setSelectedIndex(0);
        fire(tabs.getMoveLeftAction());                      // first tab stays
        tabs.removeTab(0, false);
        assertArrayEquals(new String[] {"tab3", "tab4", "tab2"}, tabs.getTitles());
        assertEquals(moved, tabs.getComponentByTitle("tab4"));
        // Title lookup still works under the scroll layout and gives null for a title that no tab
        // has.
        tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        assertNull(tabs.getComponentByTitle("tab9"));
    }

    @Test
    public void table() {
        Rows rows = new Rows(new Object[][] {{"a"}, {"b"}, {"c"}});
        DynamicTable table = new DynamicTable(rows);
        table.setRowSelectionInterval(1, 1);
        // "new" goes in at row 1, pushing "b" down, and the selection stays on row 1.
        fire(table.getInsertBeforeAction());
        assertEquals("new", table.getValueAt(1, 0));
        assertEquals(1, table.getSelectedRow());
        // Swaps "new" with "b"; the selection follows to row 2.
        fire(table.getMoveDownAction());
        assertEquals("b", table.getValueAt(1, 0));
        assertEquals("new", table.getValueAt(2, 0));
        assertEquals(2, table.getSelectedRow());
        // Removes the selected "new" row, leaving a, b, c.
        fire(table.getRemoveRowAction());
        assertEquals(3, table.getRowCount());
        assertEquals("c", table.getValueAt(2, 0));
        // Appends at the end, after "c", so it lands at index 3.
        fire(table.getInsertEndAction());
        assertEquals("new", table.getValueAt(3, 0));
        table.setRowSelectionInterval(0, 0);
        fire(table.getMoveUpAction());                       // the first row stays
        assertEquals("a", table.getValueAt(0, 0));
    }
}
