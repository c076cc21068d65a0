package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.cutter.CutterArea;
import com.selverix.framework.gui.cutter.CutterListener;
import com.selverix.transform.gui.model.FieldDef;
import com.selverix.transform.gui.model.RecordDef;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;

/**
 * This panel displays a FieldButton for each column of text of the cutter, in the order of 
 * these. These buttons are sized according to the columns' offsets. When pressing any such 
 * button, the corresponding field is passed to the wizard for editing.
 */
public class RecordFieldsPanel extends PreferredHeightPanel implements CutterListener {

    /**
     * Record format used for initializing each field created for each column.
     */
    private RecordDef fieldFormat;
    
    /**
     * A reference to the <code>CutterArea </code>object hosted by the wizard.
     */
    private CutterArea cutter;
    
    /**
     * A reference to the wizard to communicate back with it.
     */
    private FlatTextConfigWizard wizard;
    
    /**
     * Contains field objects for each field defined.
     */
    private List fields;
    
    /**
     * Creates a panel with horizontal layout and registers it as a listener to the cutter: 
     * upon changes it rebuilds the list of fields and the buttons.
     * @param cutter The <code>CutterArea</code> of the wizard.
     * @param wizard The configuration wizard.
     */
    public RecordFieldsPanel(CutterArea cutter, FlatTextConfigWizard wizard) {
        // Buttons are laid out left to right, in the same order as the cutter's columns.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.cutter = cutter;
        this.wizard = wizard;
        fields = new ArrayList();
        // The panel listens from construction on. setFieldFormat should be called before the
        // cutter reports a change, since every FieldDef built by rebuildFields receives that
        // format.
        cutter.addCutterListener(this);
    }
    
    /**
     * Sets the record format used for the fields. 
     */
    public void setFieldFormat(RecordDef fieldFormat) {
        this.fieldFormat = fieldFormat;
    }
    
    /**
     * When a column is added, the definition changes and it has to be rebuilt.
     * @see com.selverix.framework.gui.cutter.CutterListener#onColumnAdded
     */
    public void onColumnAdded(int col) {
        rebuildFields(col);
    }
    
    /**
     * When a column is moved, the definition changes and it has to be rebuilt.
     * @see com.selverix.framework.gui.cutter.CutterListener#onColumnMoved
     */
    public void onColumnMoved(int colOld, int colNew) {
        // The new position, not the old one, decides which field is selected after the rebuild.
        rebuildFields(colNew);
    }
    
    /**
     * When a column is removed, the definition changes and it has to be rebuilt.
     * @see com.selverix.framework.gui.cutter.CutterListener#onColumnRemoved
     */
    public void onColumnRemoved(int col) {
        rebuildFields(col);
    }
    
    /**
     * When everything is deleted, the definition changes and it has to be rebuilt. The first 
     * field is selected.
     * @see com.selverix.framework.gui.cutter.CutterListener#onCleared
     */
    public void onCleared() {
        // Column 0 is not greater than any field start, so the first field ends up selected.
        rebuildFields(0);
    }
    
    /**
     * Does nothing.
     * @see com.selverix.framework.gui.cutter.CutterListener#onFieldSelected
     */
    public void onFieldSelected(int field) {
    }
    
    /**
     * This method clears the panel and rebuilds it from the current column definition of the 
     * cutter.
     * @param colSelected The last field starting before this column is selected; if there is 
     * none, the first field is selected.
     */
    private void rebuildFields(int colSelected) {
        
        // Old buttons are dropped; one button per field is added again in the loop below.
        removeAll();
        
        List newFields = new ArrayList();
        
        String recordStr = cutter.getText();

        // Get columns, with 0 as first offset and the text length as last
        Collection columns = cutter.getCutColumns();
        int size = columns.size();
        // The two extra slots hold offset 0 and the text length. Column offsets are expected in
        // ascending order within the text, since they become substring bounds. Example: a text of
        // length 20 with columns 5 and 12 gives [0, 5, 12, 20] and the fields [0,5), [5,12) and
        // [12,20).
        int cols[] = new int[size + 2];
        cols[0] = 0;
        int n = 1;
        
        for(Iterator iter = columns.iterator(); iter.hasNext(); n++) {
            cols[n] = ((Integer)iter.next()).intValue();
        }
        // After the loop n is size + 1, the last slot.
        cols[n] = recordStr.length();
        
        FieldDef fieldSelected = null;
        List fieldsOld = fields;
        
        // Scan from left to right
        for(n = 1; n < size + 2; n++) {
            
            // Get offsets of current field
            int col0 = cols[n - 1];
            int col = cols[n];
            
            // Create field from position values
            FieldDef field = new FieldDef(fieldFormat, col0, col - col0, recordStr.substring(col0, col));
            
            // If there is an equal old field, use that instead of the new one
            int index = fieldsOld.indexOf(field);
            // Reusing the old object keeps the settings made on it across the rebuild.
            if(index != -1) {
                field = (FieldDef)fieldsOld.get(index);
            }
            
            // Set default name based on position index
            field.assignDefaultName(n - 1);
            
            // Collect all fields
            newFields.add(field);
            
            // Remember the last field starting before the selected column
            if(colSelected > col0) {
                // With offsets [0, 5, 12, 20] and colSelected 12, the fields starting at 0 and 5
                // both match, so the field [5,12) is selected.
                fieldSelected = field;
            }
            
            // Add new field button for the field
            add(new FieldButton(this, field));
        }
        
        // fields is replaced before the wizard is told, so the next rebuild compares against this
        // list.
        fields = newFields;
        
        if(fieldSelected == null) {
            // The loop always runs at least once (size + 2 >= 2), so index 0 exists.
            fieldSelected = (FieldDef)newFields.get(0);
        }
        
        // Pass the new fields list and the field to be activated to the wizard
        wizard.showFields(newFields, fieldSelected);
        
        // Lays out the buttons just added.
        validate();
    }
    
    /**
     * A <code>JButton</code> which represents a <code>FieldDef</code> of a column of text.
     */
    private static class FieldButton extends JButton implements ActionListener {
        
        /**
         * Reference to the field whose range this button shows as its caption.
         */
        FieldDef field;
        
        /**
         * The width of the button: the field's length multiplied by the cutter's char width.
         */
        int width;
        
        /**
         * A reference to the panel hosting this button. 
         */
        private final RecordFieldsPanel panel;
        
        /**
         * @param panel The panel hosting this button.
         * @param field The field which this button shows.
         */
        FieldButton(RecordFieldsPanel panel, FieldDef field) {
            super(field.getRange());
            this.panel = panel;
            this.field = field;
            // Example: a field of length 7 with a char width of 8 gives a 56 pixel button, lined
            // up with its column in the cutter.
            width = field.length * panel.cutter.getCharWidth();
            addActionListener(this);
        }
        
        /**
         * @return Returns the size determined by Swing, but with the width of this field. 
         */
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            
            if(size != null) {
                // Only the width is replaced; the height stays as Swing computed it for the
                // caption.
                size.width = width;
            }
            
            return size;
        }
        
        /**
         * The minimum size of the button is always identical to its preferred size itself.
         * @return Returns the same value returned by <code>getPreferredSize()</code>.
         */
        public Dimension getMinimumSize() {
            // Minimum and maximum equal the preferred size so the X_AXIS BoxLayout never stretches
            // or shrinks a button out of line with its column.
            return getPreferredSize();
        }
        
        /**
         * Like the minimum size, this button has a maximum size which is always its preferred size.
         * @return Always equals <code>getPreferredSize()</code>.
         */
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }
        
        /**
         * Performed when the user pressed the button; passes the field to the wizard.
         */
        public void actionPerformed(ActionEvent e) {
            panel.wizard.showFieldEditor(field);
        }
    }
}
