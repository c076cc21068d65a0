package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.DropTextField;
import com.selverix.transform.gui.tree.ContextTree;
import com.selverix.transform.gui.tree.LinkDef;
import com.selverix.transform.gui.tree.SourceNode;
import com.selverix.transform.gui.tree.XmlTreeNode;
import com.selverix.transform.gui.SourceTree;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Modal dialog editing the condition, occurs and group type of a source node, with the source tree
 * and the enumeration of the selected tree node beside them. The properties argument is compared
 * with the PROPERTIES_ constants.
 */
public class CobolPropertiesDialog extends SelverixDialog {

    /** All cobol properties shall be hidden. */
    public static final int   PROPERTIES_NONE = -1; 

    /** Only occurs properties shall be shown. */
    public static final int   PROPERTIES_OCCURS = 1;
    
    /** Only group comparators shall be shown. */
    public static final int   PROPERTIES_GROUP = 2;

    /** Both occurs properties and group comparators shall be shown. */
    public static final int   PROPERTIES_ALL = 3;
    
    /**
     * Tree showing the source structure. Used for showing the enumerations of its nodes.
     */
    private ContextTree sourceTree;
    
    /** Table showing the enumeration defined by the node selected in the source tree. */
    private EnumerationTable enumerationTable;
    
    /** Field for the condition formula. */
    private JTextField conditionField;
    
    /** Label for the conditions field. @see conditionField */
    private JLabel conditionLabel;

    /** Property denoting the number of occurences for the node. */
    private JTextField occursField;

    /** Label for the occurs field. @see occursField */
    private JLabel occursLabel;

    /** Radio button showing the group is not exclusive or a sequence. */
    private JRadioButton  noneButton;
    
    /** Radio button showing the group is exclusive. */
    private JRadioButton  exclusiveButton;
    
    /** Radio button showing the group is a sequence. */
    private JRadioButton  sequenceButton;

    /** Label for the group type buttons. @see noneButton */
    private JLabel groupTypeLabel;
    
    /** Structure containing the source objects shown in the source tree. */
    private SourceTree structure; 
    
    /** Root of the structure shown in the source tree. */
    private SourceNode  rootNode;

    /** Source node whose properties are edited. */
    private SourceNode  selectedNode;

    /** 
     * Constructor for the dialog. See PROPERTIES_xxx constants for parameters. 
     * @param owner   The owner frame of this dialog.
     * @param structure Structure containing the source objects shown in the source tree.
     * @param rootNode Root of the structure shown in the source tree.
     * @param selectedNode Source node whose properties are edited.
     * @param properties Control field telling which group of properties shall be displayed by the dialog.
     */
    public CobolPropertiesDialog(JFrame owner, SourceTree structure, SourceNode rootNode, SourceNode selectedNode, int properties) {
        
        super(owner, true);
        this.structure = structure;
        this.rootNode = rootNode;
        this.selectedNode = selectedNode;
        
        // Setup the dialog panel and add its center and its bottom content
        String title = GuiResources.getDefaultString("cobolPropertiesDialogTitle");
        setTitle(title);

        // Create client panel
        Container contentPane = getContentPane();
        // The content is added before the button panel, so CENTER holds the fields and SOUTH the
        // buttons.
        contentPane.add(createContentPanel(properties), BorderLayout.CENTER);
        
        // Create the default dialogs button panel 
        JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
        contentPane.add(south, BorderLayout.SOUTH);
        
        setHelpPage("pageCobolPropertiesDialog");
    }

    /**
     * Builds the visible content panel for the dialog. The group type panel is only shown for 
     * <code>PROPERTIES_GROUP</code> and <code>PROPERTIES_ALL</code>, the occurs panel only for
     * <code>PROPERTIES_OCCURS</code> and <code>PROPERTIES_ALL</code>.
     * @param properties Tells which fields are shown. See constants of this class. 
     */
    private JPanel createContentPanel(int properties) {
    
        // Create container panel and vertical layout for it
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        // The group type panel is always built, so its buttons and groupTypeLabel exist for
        // getGroupType and equalizeSizes. It is added only when properties equals
        // PROPERTIES_GROUP or PROPERTIES_ALL.
        JPanel groupTypePanel = createGroupTypePanel();
        if(properties == PROPERTIES_GROUP || properties == PROPERTIES_ALL) {
            panel.add(groupTypePanel);
            panel.add(Box.createVerticalStrut(8));
        }
        panel.add(createConditionPanel());

        // Likewise, the occurs panel is always built, so occursField and occursLabel are set. It
        // is added only for PROPERTIES_OCCURS and PROPERTIES_ALL.
        JPanel occursPanel = createOccursPanel();
        if(properties == PROPERTIES_OCCURS || properties == PROPERTIES_ALL) {
            panel.add(Box.createVerticalStrut(8));
            panel.add(occursPanel);
        }

        // Equalize the sizes of the labels thus the fields are neatly aligned one under the other
        GuiUtils.equalizeSizes(new JComponent[] { groupTypeLabel, conditionLabel, occursLabel });
            
        // Create a panel for showing source tree on the left and enumeration of the 
        // selected node to the right
        panel.add(Box.createVerticalStrut(8));
        // createSourcePanel builds the tree before the table the tree's listener updates.
        JPanel sourceTreePanel = createSourcePanel();
        panel.add(sourceTreePanel);
        
        return panel;
    }
        
    /**
     * Creates the panel containing the field for the condition formula and its label. 
     */
    private JPanel createConditionPanel() {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        // getConditionField must run first so createLabelFor is given the field rather than null.
        panel.add(getConditionField(), BorderLayout.CENTER);
        conditionLabel = GuiUtils.createLabelFor("cobolPropertiesDialogCondition", conditionField);
        panel.add(conditionLabel, BorderLayout.WEST);
        return panel;
    }
    
    /**
     * Returns the text field containing the condition, initialized from the selected node.
     */
    public JTextField getConditionField() {
        
        // Check if the text field has been created already
        if(conditionField == null) {
            conditionField = new DropTextField(48);
            // The selected node's user object must be a LinkDef.
            LinkDef object = (LinkDef)selectedNode.getUserObject();    
            String condition = object.getCondition();
            // A null condition leaves the field empty.
            if(condition != null) {
                conditionField.setText(condition);
            }
        }
        
        return conditionField;
    }
    
    /**
     * Creates the panel containing the field for the occurs amount and its label. 
     */
    private JPanel createOccursPanel() {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        // Same order as in the condition panel: the field exists before its label is bound to it.
        panel.add(getOccursField(), BorderLayout.CENTER);
        occursLabel = GuiUtils.createLabelFor("cobolPropertiesDialogOccurs", occursField);
        panel.add(occursLabel, BorderLayout.WEST);
        return panel;
    }

    /**
     * Returns the text field containing the number of occurrences for the node.
     */
    public JTextField getOccursField()
    {      
        if(occursField == null)
        {
            occursField = new DropTextField(48);
            LinkDef object = (LinkDef)selectedNode.getUserObject();    
            String occurs = object.getOccurs();
            // A null occurs value leaves the field empty.
            if(occurs != null) {
                occursField.setText(occurs);
            }
        }
        
        return occursField;
    }
    
    /**
     * Creates the panel containing the three option buttons for the group type and its label.
     */
    private JPanel createGroupTypePanel() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        
        // Create the 3 radio buttons within one button group
        ButtonGroup bg = new ButtonGroup();
        // "None" starts selected. It stays selected when the stored group type is null or any
        // string other than "exclusive" or "sequence".
        noneButton = GuiUtils.createRadioButton("cobolPropertiesDialogGroupTypeNone", true, bg);
        exclusiveButton = GuiUtils.createRadioButton("cobolPropertiesDialogGroupTypeExclusive", false, bg);
        sequenceButton = GuiUtils.createRadioButton("cobolPropertiesDialogGroupTypeSequence", false, bg);

        // Preselect the value already assigned to the object property        
        LinkDef object = (LinkDef)selectedNode.getUserObject();    
        String groupType = object.getGroupType();
        if(groupType != null) {
            if(groupType.equals("exclusive")) {
                exclusiveButton.setSelected(true);
            } else if(groupType.equals("sequence")) {
                sequenceButton.setSelected(true);
            }
        }

        // Add a label in front of them, then a glue. The label is created for the noneButton.  
        groupTypeLabel = GuiUtils.createLabelFor("cobolPropertiesDialogGroupType", noneButton);
        // The label is bound to noneButton, the first of the three buttons.
        panel.add(groupTypeLabel);
        panel.add(noneButton);
        panel.add(exclusiveButton);
        panel.add(sequenceButton); 
        panel.add(Box.createHorizontalGlue());

        return panel;
    }

    /**
     * Returns the button for selecting that the current object is not exclusive and no sequence.
     */
    public JRadioButton getNoneButton() {
        return noneButton;
    }

    /**
     * Returns the button for selecting the current object as exclusive.
     */
    public JRadioButton getExclusiveButton() {
        return exclusiveButton;
    }

    /**
     * Returns the button for selecting the current object as a sequence.
     */
    public JRadioButton getSequenceButton() {
        return sequenceButton;
    }

    /**
     * The string for the current selection for the group type of the object: "exclusive", 
     * "sequence" or null.
     */
    public String getGroupType() {
        // With "none" selected this returns null, the same value as a node without a group type,
        // so all three states survive a round trip.
        String groupType = null;
        if(exclusiveButton.isSelected()) {
            groupType = "exclusive";
        } else if(sequenceButton.isSelected()) {
            groupType = "sequence";
        }
        return groupType;
    }
        
    /**
     * Creates the source panel containing the source tree and the enumeration table.
     */
    private JPanel createSourcePanel() {
        
        // Use a panel with horizontal layout containing the source tree on the left 
        // and the enumeration table to the right
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        
        // Both scroll panes get 1/3 of the default size
        Dimension size = GuiUtils.defaultSize;
        // Example: a default size of 900 x 600 gives 300 x 200 for each scroll pane.
        size = new Dimension(size.width / 3, size.height / 3);

        JScrollPane scrollPane = new JScrollPane(getSourceTree());
        scrollPane.setPreferredSize(size);
        panel.add(scrollPane);

        panel.add(Box.createHorizontalStrut(8));
        
        scrollPane = new JScrollPane(getEnumerationTable());
        scrollPane.setPreferredSize(size);
        panel.add(scrollPane);
            
        return panel;
    }

    /**
     * Returns the tree showing the source fields.
     */
    public ContextTree getSourceTree() {
        
        // Check if the tree has been created already
        if(sourceTree == null) {

            sourceTree = new ContextTree(this, structure, rootNode, false);
            
            // Add a selection listener to show the enumeration of the selected node
            sourceTree.addTreeSelectionListener(new TreeSelectionListener() {
                
                public void valueChanged(TreeSelectionEvent event) {
                    
                    // enumerationTable is read when a selection happens, not when the listener is
                    // added, so the table created later by getEnumerationTable is the one updated.
                    TreePath path = event.getPath();
                    if(path != null) {
                        Object node = path.getLastPathComponent();
                        // Any other node type leaves the table showing the previous enumeration.
                        if(node instanceof XmlTreeNode) {
                            XmlTreeNode xnode = (XmlTreeNode)node;
                            List names = xnode.getEnumNames();
                            if (names == null) {
                                // A null names list becomes empty so the table keeps its name and
                                // value columns for every node.
                                names = new ArrayList();
                            }
                            enumerationTable.setNames(names);
                            // setValues turns a null values list into an empty table.
                            enumerationTable.setValues(xnode.getEnumValues());
                            // The setters fire no model event, so the table is resized and
                            // repainted here.
                            enumerationTable.resizeAndRepaint();
                        }
                    }                
                }
            });
        }
        
        return sourceTree;     
    }
    
    /**
     * Returns the table containing the enumeration list belonging to the selected tree element.
     */
    public EnumerationTable getEnumerationTable() {
        
        // Check if the table has been created already
        if(enumerationTable == null) {
            // An empty names list gives two columns, and null values give zero rows until a node
            // is selected; header dragging is off.
            enumerationTable = new EnumerationTable(this, new ArrayList(), null, false);            
        }
        
        return enumerationTable;
    }
}
