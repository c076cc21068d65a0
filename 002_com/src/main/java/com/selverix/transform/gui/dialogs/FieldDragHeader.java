package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.table.DragHeader;

import javax.swing.RootPaneContainer;
import javax.swing.table.TableColumnModel;

/**
 * Subclass for the fields table.
 */
public class FieldDragHeader extends DragHeader {

    /**
     * Main constructor.
     */
    public FieldDragHeader(RootPaneContainer rootPane, TableColumnModel columnModel) {
        super(rootPane, columnModel);
    }

    /**
     * We start one later here.
     */
    protected boolean isValidColumn(int column) {
        // With a single column, column 0 is the only valid column. Otherwise only column 1 is
        // valid, and column 0 never is.
        return getTable().getColumnCount() == 1 ? column == 0 : column == 1;
    }

}
