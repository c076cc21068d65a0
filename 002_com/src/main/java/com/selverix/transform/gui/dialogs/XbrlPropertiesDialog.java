package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.config.ContextPanel;
import com.selverix.transform.gui.config.XbrlUnitPanel;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.model.IntValue;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.tree.TargetNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Dialog for selecting properties for an XBRL target object.
 */
public class XbrlPropertiesDialog extends SelverixDialog {

    /**
     * A reference to the path to the node whose properties should be edited using this dialog.
     */
    private TreePath selectedPath;

    /**
     * Object containing a listing of all defined entries of the project, such as all defined 
     * contexts or all units.
     */
    private ProjectModel project;

    /**
     * A reference to the panel used for selecting a context.
     */
    private ContextPanel primarySelector;
    
    /**
     * Holds the name of the context assigned to this object.
     */
    private String primaryValue;

    /**
     * Holds the name of the context assigned to the nearest parent defining one.
     */
    private String primaryParentValue;
    
    /**
     * A reference to the panel used for selecting a unit.
     */
    private XbrlUnitPanel secondarySelector;
    
    /**
     * Holds the name of the unit assigned to this object.
     */
    private String secondaryValue;

    /**
     * Holds the name of the unit assigned to the nearest parent defining one.
     */
    private String secondaryParentValue;

    /**
     * Contains the decimals value for the xbrl object. 
     */
    private JTextField decimalField;
  
    /** Label for the decimal field. @see decimalField */
    private JLabel decimalLabel;
  
    /**
     * Contains the scale for the xbrl object. 
     */
    private JTextField scaleField;
  
    /** Label for the scale field. @see scaleField */
    private JLabel scaleLabel;
  
    /**
     * Constructor for this dialog.
     * @param owner A reference to the frame which owns this object.
     * @param selectedPath A reference to the path to the node whose properties should be edited
     * using this dialog.
     * @param project The project's entries offered for selection.
     */
    public XbrlPropertiesDialog(Frame owner, TreePath selectedPath, ProjectModel project) {
        // Modal dialog.
        super(owner, true);
        this.selectedPath = selectedPath;
        this.project = project;
        
        // Setup the dialog panel and add its center and its bottom content
        String title = GuiResources.getDefaultString("xbrlPropertiesDialogTitle");
        setTitle(title);

        Container contentPane = getContentPane();

        JComponent center = createCenterPanel();
        contentPane.add(center, BorderLayout.CENTER);
        
        // Create the default dialogs button panel, and add the 'tip' label
        JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
        // Index 0 puts the tip in front of the buttons already in the panel. The strut at index 1
        // keeps a 100 pixel gap between the tip and the buttons.
        south.add(GuiUtils.createLabel("xbrlPropertiesDialogTip"), 0);
        south.add(Box.createHorizontalStrut(100), 1);
        contentPane.add(wrapWithSeparators((Component) south, HORIZONTAL), BorderLayout.SOUTH);

        setHelpPage("pageXbrlPropertiesDialog");
    }
    
    /**
     * Creates the center part containing the dialog's edit fields.
     */
    private JComponent createCenterPanel() {
        // Create the container panel
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        // Add each of the parts with a spacing between them
        panel.add(getPrimarySelector());
        panel.add(Box.createVerticalStrut(8));
        panel.add(getSecondarySelector());
        panel.add(Box.createVerticalStrut(8));
        // createDecimalPanel and createScalePanel assign decimalLabel and scaleLabel, so both must
        // run before the labels are equalized below.
        panel.add(createDecimalPanel());
        panel.add(Box.createVerticalStrut(8));
        panel.add(createScalePanel());
        
        // Equalize the sizes of the labels thus the fields are neatly aligned one under the other
        GuiUtils.equalizeSizes(new JComponent[] { decimalLabel, scaleLabel }); 

        return panel;
    }
    
    /**
     * Creates the panel for editing the context of the node. 
     */
    public ContextPanel getPrimarySelector() {

        // Built once. Later calls return the same panel, so primaryValue and primaryParentValue
        // are read from the tree only on the first call.
        if(primarySelector == null) {

            // Get name defined by the original node and name of the next parent which 
            // defines a name. The latter is flagged with "*" when selected
            TargetNode node = (TargetNode) selectedPath.getLastPathComponent();
            primaryValue = node.getProperties().getOnUpdate();
            // The search starts at the node's parent even when the node names a context itself,
            // and climbs until an ancestor names one. It stops at the first parent that is not a
            // TargetNode, a null parent included, and then leaves primaryParentValue null.
            for(;primaryParentValue == null;) {
                TreeNode parent = node.getParent();
                if(!(parent instanceof TargetNode)) {
                    break;
                }
                node = (TargetNode)parent;
                primaryParentValue = ((TargetNode)parent).getProperties().getOnUpdate();
            }

            // Create the context panel. 
            int index = project.getContextIndex(primaryValue != null ? primaryValue : primaryParentValue);
            primarySelector = new ContextPanel("", project);            // sets empty label
            final JLabel flagLabel = new JLabel();
            primarySelector.add(flagLabel, BorderLayout.WEST);
            // The listener is attached before setSelectedIndex, so the initial selection already
            // sets the "*" flag when the inherited context is shown.
            primarySelector.getContextCombo().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String item = (String)primarySelector.getContextCombo().getSelectedItem();
                    String flag = (primaryParentValue != null) && primaryParentValue.equals(item) ? "*": "";
                    flagLabel.setText(flag);
                }                     
            });
            primarySelector.getContextCombo().setSelectedIndex(index);
        }
        
        return primarySelector;
    }
    
    /**
     * @return Returns the name of the selected context, or null if it equals the parent's 
     * context or if nothing is selected and no parent context exists. 
     */
    public String getPrimaryValue() {
     
        // Requires getPrimarySelector to have run. Null means "inherit": it is returned when the
        // choice equals the parent's context, or when there is no parent context and the empty
        // entry is chosen. With no parent context the combo must have a selected item, since its
        // length is read.
        primaryValue = (String)primarySelector.getContextCombo().getSelectedItem();
        if(((primaryParentValue != null) && primaryParentValue.equals(primaryValue)) || ((primaryParentValue == null) && (primaryValue.length() == 0))) { 
            primaryValue = null;
        }
        return primaryValue;
    }
    
    /**
     * Creates the panel for editing the unit of the node.
     */
    public XbrlUnitPanel getSecondarySelector() {

        // Same scheme as getPrimarySelector, applied to units and secondary names.
        if(secondarySelector == null) {

            // Get name defined by the original node and name of the next parent which 
            // defines a name. The latter is flagged with "*" when selected
            TargetNode node = (TargetNode) selectedPath.getLastPathComponent();
            secondaryValue = node.getProperties().getOnDelete();
            for(;secondaryParentValue == null;) {
                TreeNode parent = node.getParent();
                if(!(parent instanceof TargetNode)) {
                    break;
                }
                node = (TargetNode)parent;
                secondaryParentValue = ((TargetNode)parent).getProperties().getOnDelete();
            }

            // Create the unit panel. 
            int index = project.getUnitIndex(secondaryValue != null ? secondaryValue : secondaryParentValue);
            secondarySelector = new XbrlUnitPanel("", project);            // sets empty label
            final JLabel flagLabel = new JLabel();
            secondarySelector.add(flagLabel, BorderLayout.WEST);
            secondarySelector.getUnitCombo().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String item = (String)secondarySelector.getUnitCombo().getSelectedItem();
                    String flag = (secondaryParentValue != null) && secondaryParentValue.equals(item) ? "*": "";
                    flagLabel.setText(flag);
                }                     
            });
            // Attached before this call for the same reason as the context listener: the initial
            // unit already gets its "*" flag.
            secondarySelector.getUnitCombo().setSelectedIndex(index);
        }
        
        return secondarySelector;
    }
    
    /**
     * @return Returns the name of the selected unit, or null if it equals the parent's unit 
     * or if nothing is selected and no parent unit exists. 
     */
    public String getSecondaryValue() {
     
        // Requires getSecondarySelector to have run; null means the unit is inherited, under the
        // same rules as getPrimaryValue.
        secondaryValue = (String)secondarySelector.getUnitCombo().getSelectedItem();
        if(((secondaryParentValue != null) && secondaryParentValue.equals(secondaryValue)) || ((secondaryParentValue == null) && (secondaryValue.length() == 0))) { 
            secondaryValue = null;
        }
        return secondaryValue;
    }
    
    /**
     * Creates the panel for editing the decimals of the node. 
     */
    private JPanel createDecimalPanel() {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        // getDecimalField must run before createLabelFor, which is handed decimalField and would
        // otherwise get null.
        panel.add(getDecimalField(), BorderLayout.CENTER);
        decimalLabel = GuiUtils.createLabelFor("xbrlDecimal", decimalField);
        panel.add(decimalLabel, BorderLayout.WEST);
        return panel;
    }

    /**
     * Returns the text field for the decimals value of the object. The text is converted to an 
     * <code>IntValue</code> object by <code>getDecimal</code>.
     */
    public JTextField getDecimalField()
    {
        if (decimalField == null)
        {
            decimalField = new InputField();
            TargetNode node = (TargetNode) selectedPath.getLastPathComponent();
            String decimal = node.getProperties().getNodeMapping().getValue();
            decimalField.setText(decimal);
        }
        return decimalField;
    }
    
    /**
     * Helper method, returns the decimals value entered by the user.
     */
    public IntValue getDecimal()
    {
        // checkInput relies on this throwing NumberFormatException for text that cannot be
        // parsed.
        return new IntValue(decimalField.getText());
    }

      /**
     * Creates the panel for editing the scale of the node. 
     */
    private JPanel createScalePanel() {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        // getScaleField must run before createLabelFor so the label is given the created field.
        panel.add(getScaleField(), BorderLayout.CENTER);
        scaleLabel = GuiUtils.createLabelFor("xbrlScale", scaleField);
        panel.add(scaleLabel, BorderLayout.WEST);
        return panel;
    }

    /**
     * Returns the text field for the scale value of the object. 
     * The field stays empty if no scale is defined.
     */
    public JTextField getScaleField() {

        if(scaleField == null) {
            scaleField = new InputField();        
            TargetNode node = (TargetNode)selectedPath.getLastPathComponent();
            double scale = node.getProperties().getWeight();
            // Double.MIN_VALUE, the smallest positive double, marks "no scale" and leaves the
            // field empty. Any other value, 0 included, is shown.
            if(scale != Double.MIN_VALUE) {
                scaleField.setText("" + scale);
            }
        }

        return scaleField;
    }

    /**
     * Helper method: returns the scale number entered by the user, or 
     * <code>Double.MIN_VALUE</code> if the field is empty.
     */
    public double getScale() {
        
        String scale = scaleField.getText();
        
        // Only zero-length text counts as empty; text made of spaces is still passed to
        // parseDouble. An empty field maps back to the MIN_VALUE marker that getScaleField treats
        // as "no scale".
        return (scale.length() == 0) ? Double.MIN_VALUE: ProjectModel.parseDouble(scale);
    }

    /**
     * Checks if all values can be parsed before the dialog can be closed. If all values are 
     * found to be ok, the method returns <code>true</code>. If not, the method displays an error
     * message and returns <code>false</code>.
     */
    protected boolean checkInput() {
        
        // Check if the contents of the decimals field can be parsed
        try {
            // Decimals are checked first. The first failure shows its message and keeps the dialog
            // open, so only one error is reported at a time.
            getDecimal();
        } catch(NumberFormatException ex) {
            String error = GuiResources.getDefaultString("xbrlPropertiesDialogErrorDecimal");
            GuiUtils.showErrorMessage(this, error);
            return false;
        }
	    
        // Check if the contents of the scale field can be parsed
        try {
            getScale();
        } catch(NumberFormatException ex) {
            String error = GuiResources.getDefaultString("xbrlPropertiesDialogErrorScale");
            GuiUtils.showErrorMessage(this, error);
            return false;
        }
        
	    return true;
    }
}
