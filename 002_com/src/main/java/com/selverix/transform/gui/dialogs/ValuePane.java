package com.selverix.transform.gui.dialogs;

import com.selverix.transform.Preparser;
import com.selverix.transform.gui.config.DataFormatPanel;
import com.selverix.transform.gui.config.EntryEditor;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.editors.TabbedPanel;

 /**
  * Panel for defining a data format value; createValue turns the format node of the selected tab
  * into a DataFormat.
  */
 public class ValuePane extends DataFormatPanel  {

    /**
     * Constructor which stores the model and adds the content.
     */
    public ValuePane(TabbedPanel tabbedPane, DataFormat model, Preparser preparser) {
        super(true, preparser);
        this.model = model;
        add(buildContent(), "Center");
    }
    
    /**
     * Returns null when no tab is selected, the pane is not ready, or its format node is not
     * usable. Otherwise it returns a new DataFormat with the given id in the model's project.
     */
    public DataFormat createValue(String id) {
        
        // Get current top panel for selected tab
        EntryEditor configPane = getSelectedPane();
        DataFormat data = null;
        
        
        // May be null if user did not select a tab
        if((configPane != null) && configPane.validateInput()) { 
            FormatNode dfd = configPane.collectData();       
            
            // If the format node is usable, create a new value, else no value is created        
            if (configPane.isAcceptable(dfd)) {
                data = new DataFormat(model.getProject(), id);
                data.setFormatData(dfd.getType(), dfd);        
            }
        }
        return data;        
    }
}
