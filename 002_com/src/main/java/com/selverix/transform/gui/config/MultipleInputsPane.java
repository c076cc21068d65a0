package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.Preparser;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.SourceConfigPane;
import com.selverix.transform.gui.dialogs.MultipleInputsDialog;
import com.selverix.transform.gui.dialogs.ValuePane;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.BaseStructure;
import com.selverix.transform.gui.model.SubinputsStructure;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.editors.ItemComboBox;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A configuration pane that loads the data for a MultipleInputs format
 */
public class MultipleInputsPane extends ConfigPanel {

    /**
     * The combo box for the pre-parser selector
     */
    private JComboBox preparserCombo;

    /**
     * The labels
     */
    private JLabel preparserLabel, rootLabel;

    /**
     * The names corresponding to the combo items
     */
    private List preparserNames; 

    /**
     * The text field in which the root tag is displayed
     */
    private JTextField rootField;

    /**
     * The button for load the advanced configuration dialog
     */
    private JButton advancedButton;

    /**
     * The list of configured inputs (not in the UI)
     */
    private transient List inputs;

    /**
     * The dialog to load the inputs (not in the UI)
     */
    private transient MultipleInputsDialog inputDialog;

    /**
     * The latest pre-parser selection
     */
    private transient String lastPreparser;

    /**
     * Create the <CODE>MultipleInputsPane</CODE> to manage a SUBINPUTS
     * data format.
     * @param host the host panel
     * @param readOnly whether the panel must be read-only
     */
    public MultipleInputsPane(DataFormatPanel host, boolean readOnly) {
        super(host, readOnly);
        // The edited inputs are kept in a separate list. The structure keeps its own subinputs
        // until newData builds a replacement, which is what lets the advanced action compare the
        // two.
        data = host.getDataFormat().getMultipleInputsFormat();
        inputs = new ArrayList();
        inputs.addAll(((SubinputsStructure)data).getSubinputs());
        setBorder(GuiUtils.createTitledBorder("dataFormatMULTIPLEINPUTS"));

        // Row by row
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(createPreparserRow());
        add(Box.createVerticalStrut(4));
        add(createRootRow());
        add(Box.createVerticalStrut(8));
        add(createButtonRow());

        host.getLoadStructureAction();
        add(Box.createVerticalGlue());

        // Must run after createPreparserRow and createRootRow, which are the only places the two
        // labels are assigned.
        GuiUtils.equalizeSizes(
            new JComponent[] {preparserLabel, rootLabel});
        // Needs preparserCombo, preparserNames and rootField, all created by the row builders
        // above.
        loadFromData();
        // Taken after loadFromData so that isLoadAllowed(false) reopens the dialog only when the
        // user later picks a different pre-parser.
        lastPreparser = getPreparserName();
        // Builds the dialog now. On failure the error is shown and inputDialog stays null.
        getInputDialog();
    }
            

    /**
     * Creates the pre-parser row
     * @return a row that allows selecting the pre-parser
     */
    private JPanel createPreparserRow() {
        JPanel row = new PreferredHeightPanel(new BorderLayout());
        row.add(getPreparserCombo(), BorderLayout.CENTER);
        // getPreparserCombo on the previous line is what assigns the field passed here, so the
        // order of these two lines matters.
        preparserLabel = GuiUtils.createLabelFor("multipleinputsPreparser", preparserCombo);
        row.add(preparserLabel, BorderLayout.WEST);
        return row;
    }

    /**
     * Get (and eventually create) the combo with pre-parsers
     * @return the combo
     */
    public JComboBox getPreparserCombo() {
        if (preparserCombo == null) {
            // The display strings and preparserNames are parallel lists: combo entry i stands for
            // class name i, so add or reorder both together.
            preparserCombo = new ItemComboBox(new String[] {
                GuiResources.getDefaultString("multipleinputsPreparserDefault"),
                GuiResources.getDefaultString("multipleinputsPreparserSimpleMerge")
            });
            preparserNames = new ArrayList();
            preparserNames.add("DefaultPreparser");
            preparserNames.add("SimpleMergePreparser");
        }
        return preparserCombo;
    }

    /**
     * Creates the row for editing the root tag
     * @return the row for editing the root tag
     */
    private JPanel createRootRow() {
        JPanel row = new PreferredHeightPanel(new BorderLayout());
        row.add(getRootField(), BorderLayout.CENTER);
        // rootField is assigned by getRootField on the previous line.
        rootLabel = GuiUtils.createLabelFor("multipleinputsRoot", rootField);
        row.add(rootLabel, BorderLayout.WEST);
        return row;
    }

    /**
     * Get (and eventually create) the root tag editor
     * @return the root tag editor field
     */
    public JTextField getRootField() {
        if (rootField == null) {
            rootField = new InputField();
        }
        return rootField;
    }

    /**
     * Creates the row with buttons to specify the input
     * @return the row with buttons
     */
    private JPanel createButtonRow() {
        JPanel row = new PreferredHeightPanel(new BorderLayout());
        row.add(getAdvancedButton(), BorderLayout.WEST);
        row.add(getResetButton(), BorderLayout.EAST);
        return row;
    }

    /**
     * Get (and eventually create) the button to specify the input
     * @return the button to define the input
     */
    public JButton getAdvancedButton() {
        if (advancedButton == null) {
            advancedButton = new HoverButton(createAdvancedAction(true));
        }
        return advancedButton;
    }

    /**
     * Create the action that loads the specifics of the input
     * definition
     * @param configButton if true, it will create an action in the configuration
     * panel; otherwise, it will create an action in the format panel
     * @return the generated action
     */
    public Action createAdvancedAction(final boolean configButton) {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passing true always opens the dialog. A cancel, or a dialog that can't be built,
                // stops here.
                if (!isLoadAllowed(true)) {  // If in error (if any), do not proceed
                    return;
                }

                // Only the configuration-panel button under a SourceConfigPane host goes through
                // the format combo. Every other case reloads the structure, and only when the
                // accepted inputs differ from the stored subinputs.
                if (configButton && host instanceof SourceConfigPane) {
                    // In a configuration panel: change the format to multiple inputs, the last one
                    SourceConfigPane p = (SourceConfigPane)host;
                    p.getFormatCombo().setSelectedIndex(p.getFormatCombo().getItemCount() - 1);
                } else if (!BaseStructure.areSubinputListsIdentical(((SubinputsStructure)data).getSubinputs(), inputs)) {
                    // In a format panel and the inputs have changed
                    host.getLoadStructureAction().actionPerformed(e);
                }
            }
        };

        // The configuration panel gets the text-only variant and the format panel the variant with
        // an icon.
        Action actionInputs = configButton ?
            Actions.createActionNoIcon(listener, "multipleinputsAdvanced", "multipleinputsAdvancedToolTip", 
                0, 0) :
            Actions.createActionWithIcon(listener, "multipleinputsAdvanced", "multipleinputsAdvancedToolTip", 
                0, 0);
        
        return actionInputs;
    }

    /**
     * Get the input dialog. If not created, create it now
     * @return the input dialog
     */
    public MultipleInputsDialog getInputDialog() {
        if (inputDialog == null) {
            JFrame parent = Designer.getMainFrame();
            try {
                // The dialog is bound to the pre-parser chosen when it is built, so a new
                // selection needs a new dialog; isLoadAllowed clears the field for that.
                Preparser p = SubinputsStructure.instantiatePreparser(getPreparserName());
                inputDialog = new MultipleInputsDialog(parent, (SubinputsStructure)data, p);
            } catch (ResourceException ex) {  // Do not throw this exception
                ExceptionHelper.showException(parent, ex);
            }
        }
        return inputDialog;
    }

    /**
     * Get the inputs, as loaded from the configuration dialog
     * @return the inputs
     */
    public List getInputs() {
        return inputs;
    }

    /**
     * Loads data from the MultipleInputs
     */
    public void loadFromData() {
        SubinputsStructure ss = (SubinputsStructure)data;

        // Pre-parser
        String preparser = ss.getPreparser();
        // getPreparser must not return null here. An empty name selects entry 0. A name not in
        // preparserNames gives -1 and is set as the item itself.
        int idx = preparser.length() == 0 ? 0 : preparserNames.indexOf(preparser);
        if (idx >= 0) {
            preparserCombo.setSelectedIndex(idx);
        } else {
            preparserCombo.setSelectedItem(preparser);
        }

        // root
        rootField.setText(ss.getRoot());
    }

    /**
     * Checks that at least one input has been added
     * @return true if some inputs have been added
     */
    public boolean validateInput() {
        if (inputs.size() == 0) {
            String message = GuiResources.getDefaultString("multipleinputsNoInputError");
            GuiUtils.showErrorMessage(this, message, true);
            return false;
        }
        return true;
    }

    /**
     * Return the files required by this source (to include subinputs
     * files if they are present)
     * @return the needed files
     */
    public Collection getReferencedFiles() {
        // Returns null, not an empty collection, when the dialog can't be created.
        if (getInputDialog() != null) {
            // A set, so a file referenced by several subinputs is listed once.
            Collection result = new HashSet();
            com.selverix.transform.gui.dialogs.MultipleInputsPane tabs = inputDialog.getTabs();
            for (int i = 0, m = tabs.getComponentCount(); i < m; ++i) {
                // Every tab component is expected to be a ValuePane.
                ValuePane p = (ValuePane)tabs.getComponentAt(i);
                Collection files = p.getCurrentPane().getReferencedFiles();
                if (files != null) {
                    result.addAll(files);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Create a new model from the data in this editor
     * @return the new model
     */
    protected FormatNode newData() {
        String preparser = getPreparserName();
        String root = rootField.getText().trim();

        // The edited values go into a new structure; data itself is not changed here.
        SubinputsStructure result = new SubinputsStructure(getConfig(), getDataSource(), this.data);
        result.setPreparser(preparser);
        result.setRoot(root);
        result.getSubinputs().addAll(inputs);

        return result;
    }

    /**
     * Checks that the edited data model would be in a consistent
     * state if the changes were committed
     * @param startEditor whether to open the editor even if the pre-parser
     * has not changed
     * @return true if the data model can be loaded in its classes
     */
    public boolean isLoadAllowed(boolean startEditor) {
        String preparser = getPreparserName();

        // The dialog opens when forced, or when the pre-parser differs from the one last accepted.
        if (startEditor || !preparser.equals(lastPreparser)) {
            // The current dialog is put aside and a fresh one is built for the current pre-parser.
            // On cancel or failure the old dialog is restored, and inputs and lastPreparser keep
            // their values.
            MultipleInputsDialog savedInputDialog = inputDialog;
            inputDialog = null;
            if (getInputDialog() != null) {
                inputDialog.show();
                if (inputDialog.isAccepted()) {
                    // Only an accepted dialog replaces inputs and records the pre-parser, so a
                    // cancelled change is offered again on the next check.
                    inputs.clear();
                    inputs.addAll(inputDialog.getResults());
                    lastPreparser = preparser;
                    return true;
                }
            }
            inputDialog = savedInputDialog;
            return false;
        }
        return true;
    }

    /**
     * Get the name of the pre-parser, considering the text field
     * @return the name of the pre-parser
     */
    private String getPreparserName() {
        // The editor text differs from the selected item while the user is typing a custom name,
        // and that text is returned as is. Otherwise the index maps to the class name: entry 1
        // gives "SimpleMergePreparser" rather than its display label. An index outside
        // preparserNames returns the item itself.
        String m = (String)preparserCombo.getEditor().getItem();
        String i = (String)preparserCombo.getSelectedItem();
        if (!m.equals(i)) {
            return m;
        } else {
            int idx = preparserCombo.getSelectedIndex();
            return (idx >= 0 && idx < preparserNames.size()) ? 
                (String)preparserNames.get(idx) : i;
        }
    }
}
