/*
 * Edits one XmlFormatter's output settings: indent, newline, preserve-space, encoding,
 * omit-declaration, DOCTYPE public and system ids, stylesheet type and XSLT file, and a chosen
 * subset of processing instructions. Each control is created lazily from the settings and
 * registers this panel as listener. onChange finds the source by identity and copies its value
 * back into the settings. The constructor sizes labels and struts so the inputs in all rows start
 * and end at matching positions. The nested ProcessingInstructionList shows titles from the host's
 * PI editor. Its insert, remove and move helpers adjust selected indices so the same items stay
 * selected.
 */
package com.selverix.transform.gui.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.IntegerField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.editors.ItemComboBox;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.editors.NonNegativeIntegerField;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.XmlFormatter;

public class XmlFormatterPanel extends AbstractSettingsPanel implements
        Translator {
    private FormatterTabs owner;
    /**
     * The formatter model that every control reads at creation and onChange writes.
     */
    private XmlFormatter settings;

    private IntegerField indentField;
    private JLabel indentLabel;
    private JCheckBox newLineCheck;

    private JComboBox encodingCombo;
    private JLabel encodingLabel;

    private JTextField publicIdField;
    private JLabel publicIdLabel;
    private FileSelectorField systemIdField;

    private JCheckBox omitDeclCheck;
    private JCheckBox preserveSpaceCheck;

    private JComboBox stylesheetTypeCombo;
    private JLabel stylesheetTypeLabel;
    private FileSelectorField xsltField;

    /**
     * Shows every known PI title; the selected ones are the PIs this formatter emits.
     */
    private ProcessingInstructionList piList;

    public XmlFormatterPanel(FormatterTabs owner, XmlFormatter settings) {
        this.owner = owner;
        this.settings = settings;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The system-id field's browse-button width is passed to the rows without a button as a
        // right-hand strut, so their inputs end where the file fields' text ends.
        Dimension size = getSystemIdField().getExistingBrowseButton()
                .getPreferredSize();

        add(createIndentRow(size.width));

        add(Box.createVerticalStrut(4));

        // These rows are built now because building them creates the labels that equalizeSizes
        // needs. They are added further down to keep the display order.
        JPanel pEncoding = createEncodingRow(size.width);
        JPanel pPublicID = createPublicIdRow(size.width);
        JPanel pStylesheetType = createStylesheetTypeRow(size.width);

        // size becomes the common label size. Its width is the left strut of the omit-declaration
        // row, so that checkbox starts where the inputs start.
        size = GuiUtils.equalizeSizes(new JComponent[]{indentLabel,
                encodingLabel, publicIdLabel, systemIdField.getKeyLabel(),
                stylesheetTypeLabel, getXsltField().getKeyLabel()});

        add(pEncoding);
        add(createOmitDeclRow(size.width));
        add(Box.createVerticalStrut(4));

        add(pPublicID);
        add(systemIdField);
        add(Box.createVerticalStrut(4));

        JPanel pStylesheet = new PreferredHeightPanel();
        add(pStylesheet);
        add(Box.createVerticalStrut(4));
        pStylesheet.setLayout(new BoxLayout(pStylesheet, BoxLayout.Y_AXIS));
        pStylesheet.setBorder(GuiUtils.createTitledBorder("xmlFormatterStylesheet"));
        pStylesheet.add(pStylesheetType);
        pStylesheet.add(xsltField);
        // Labels inside the titled border start one left inset further right. Shrinking them by
        // that inset keeps their right edges aligned with the outer labels. For example, width 120
        // with inset 5 gives 115.
        int delta = pStylesheet.getBorder().getBorderInsets(pStylesheet).left;
        size = new Dimension(size.width - delta, size.height);
        stylesheetTypeLabel.setPreferredSize(size);
        getXsltField().getKeyLabel().setPreferredSize(size);

        // The PI list uses the reduced width as its left strut inside its own titled border.
        add(createPiPanel(size.width));
        add(Box.createVerticalGlue());
    }

    public ProjectModel getConfig() {
        if (config == null) {
            config = owner.getProject();
        }
        return config;
    }

    public XmlFormatter getSettings() {
        return settings;
    }

    public FormatterTabs getOwner() {
        return owner;
    }

    /*---------------- indent ----------------*/

    private JPanel createIndentRow(int width) {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        panel.add(createIndentPanel(), BorderLayout.CENTER);
        // indentField already exists here, because createIndentPanel, called just above, creates
        // it.
        indentLabel = GuiUtils.createLabelFor("xmlFormatterIndent", indentField);
        panel.add(indentLabel, BorderLayout.WEST);
        return panel;
    }

    private JPanel createIndentPanel() {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getIndentField());
        // Pinning the field to its preferred size stops BoxLayout from stretching it. The glue
        // then pushes the two checkboxes to the right.
        Dimension size = indentField.getPreferredSize();
        indentField.setMaximumSize(size);
        indentField.setMinimumSize(size);
        panel.add(Box.createHorizontalGlue());
        panel.add(getNewLineCheck());
        panel.add(getPreserveSpaceCheck());
        return panel;
    }

    public IntegerField getIndentField() {
        if (indentField == null) {
            indentField = new NonNegativeIntegerField(3);
            // The listener is added after the initial text, so loading does not call setIndent.
            indentField.setText(settings.getIndent());
            indentField.getDocument().addDocumentListener(this);
        }
        return indentField;
    }

    public JCheckBox getNewLineCheck() {
        if (newLineCheck == null) {
            newLineCheck = GuiUtils.createCheckBox("xmlFormatterNewLine",
                    true);
            // The state is set before the action listener is attached, so the initial value is not
            // written back.
            newLineCheck.setSelected(settings.isNewLine());
            newLineCheck.addActionListener(this);
        }
        return newLineCheck;
    }

    private JPanel createEncodingRow(int width) {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        panel.add(getEncodingCombo(), BorderLayout.CENTER);
        encodingLabel = GuiUtils.createLabelFor("xmlFormatterEncoding",
                encodingCombo);
        panel.add(encodingLabel, BorderLayout.WEST);
        panel.add(Box.createHorizontalStrut(width), BorderLayout.EAST);
        return panel;
    }

    /*---------------- encoding ----------------*/

    public JComboBox getEncodingCombo() {
        if (encodingCombo == null) {
            encodingCombo = new ItemComboBox(XmlFormatter.encodings);
            // The selection is set before the listener is attached, so the initial choice does not
            // trigger setEncoding.
            encodingCombo.setSelectedItem(settings.getEncoding());
            encodingCombo.addActionListener(this);
        }
        return encodingCombo;
    }

    /*---------------- DOCTYPE ----------------*/

    private JPanel createPublicIdRow(int width) {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        panel.add(getPublicIdField(), BorderLayout.CENTER);
        publicIdLabel = GuiUtils.createLabelFor("xmlFormatterPublicID",
                publicIdField);
        panel.add(publicIdLabel, BorderLayout.WEST);
        panel.add(Box.createHorizontalStrut(width), BorderLayout.EAST);
        return panel;
    }

    public JTextField getPublicIdField() {
        if (publicIdField == null) {
            publicIdField = new InputField();
            publicIdField.setText(settings.getDoctypePublic());
            publicIdField.getDocument().addDocumentListener(this);
        }
        return publicIdField;
    }

    public FileSelectorField getSystemIdField() {
        if (systemIdField == null) {
            // One file-filter entry of three strings for the system-id chooser.
            String[][] ext = new String[][]{
                    new String[]{"extensionDTD", "dtd", "descriptionDTD",}};
            systemIdField = new LabeledTextField("xmlFormatterSystemID", ext,
                    true, false);
            systemIdField.setText(settings.getDoctypeSystem());
            // The listener goes on the inner text field's document, which is the object onChange
            // compares against.
            systemIdField.getTextField().getDocument().addDocumentListener(
                    this);
        }
        return systemIdField;
    }

    /*---------------- other ----------------*/

    private JPanel createOmitDeclRow(int width) {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        // A strut as wide as the labels lines the checkbox up with the inputs above.
        panel.add(Box.createHorizontalStrut(width), BorderLayout.WEST);
        panel.add(getOmitDeclCheck(), BorderLayout.CENTER);
        return panel;
    }

    public JCheckBox getOmitDeclCheck() {
        if (omitDeclCheck == null) {
            omitDeclCheck = GuiUtils.createCheckBox(
                    "xmlFormatterOmitXMLDeclaration", true);
            omitDeclCheck.setSelected(settings.isOmitXmlDeclaration());
            omitDeclCheck.addActionListener(this);
        }
        return omitDeclCheck;
    }

    public JCheckBox getPreserveSpaceCheck() {
        if (preserveSpaceCheck == null) {
            preserveSpaceCheck = GuiUtils.createCheckBox(
                    "xmlFormatterPreserveSpace", true);
            preserveSpaceCheck.setSelected(settings.isPreserveSpace());
            preserveSpaceCheck.addActionListener(this);
        }
        return preserveSpaceCheck;
    }

    /*---------------- stylesheet ----------------*/

    private JPanel createStylesheetTypeRow(int width) {
        JPanel panel = new PreferredHeightPanel(new BorderLayout());
        panel.add(getStylesheetTypeCombo(), BorderLayout.CENTER);
        stylesheetTypeLabel = GuiUtils.createLabelFor(
                "xmlFormatterStylesheetType", stylesheetTypeCombo);
        panel.add(stylesheetTypeLabel, BorderLayout.WEST);
        panel.add(Box.createHorizontalStrut(width), BorderLayout.EAST);
        return panel;
    }

    public JComboBox getStylesheetTypeCombo() {
        if (stylesheetTypeCombo == null) {
            stylesheetTypeCombo = new ItemComboBox(XmlFormatter.stylesheetTypes);
            // The initial stylesheet type is selected before the listener exists.
            stylesheetTypeCombo.setSelectedItem(settings.getStylesheetType());
            stylesheetTypeCombo.addActionListener(this);
        }
        return stylesheetTypeCombo;
    }

    public FileSelectorField getXsltField() {
        if (xsltField == null) {
            String[][] ext = new String[][]{
                    new String[]{"extensionXSLT", "xslt", "descriptionXSLT",}};
            xsltField = new LabeledTextField("xmlFormatterXsltFile", ext, true, false);
            xsltField.setText(settings.getStylesheetHref());
            // As with the system id, the inner text field's document is the source onChange
            // checks.
            xsltField.getTextField().getDocument().addDocumentListener(this);
        }
        return xsltField;
    }

    private JPanel createPiPanel(int width) {
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(GuiUtils.createTitledBorder("xmlFormatterPI"));
        JPanel p = new PreferredHeightPanel(new BorderLayout());
        p.add(new JScrollPane(getPiList()), BorderLayout.CENTER);
        p.add(Box.createHorizontalStrut(width), BorderLayout.WEST);
        panel.add(p);
        return panel;
    }

    /*---------------- PIs ----------------*/

    public ProcessingInstructionList getPiList() {
        // Items are the PI titles from the host's PI editor. Every PI already stored in the
        // settings that also appears among those titles is then selected; stored names not found
        // (index -1) are skipped. The model keeps the given list itself, so later replace, insert,
        // remove and move calls change that list object.
        if (piList == null) {
            piList = new ProcessingInstructionList(this);
            piList.addListSelectionListener(this);
            piList.setItems(getOwner().getOwner().getHost().getPiConfig()
                    .getEditor().getTitleList());
            Iterator iter = settings.getProcessingInstructionList().iterator();
            while (iter.hasNext()) {
                int index = piList.indexOfItem(iter.next());
                if (index != -1) {
                    piList.addSelectionInterval(index, index);
                }
            }
        }
        return piList;
    }

    /**
     * Overwrites the entry at index with pi, then rewrites the settings from the selection. A
     * selected entry is therefore saved under its new text.
     */
    public void insertPi(String pi, int index) {
        piList.replaceItem(pi, index);
        onChange(piList);
    }

    /**
     * Inserts a new, unselected item. onChange is not called because insertItem keeps the same
     * values selected, so the stored PI list would not change.
     */
    public void setPi(String pi, int index) {
        piList.insertItem(pi, index);
    }

    /**
     * After removal the deleted entry is no longer selected, and onChange drops it from the
     * settings.
     */
    public void removePi(int index) {
        piList.removeItem(index);
        onChange(piList);
    }

    /**
     * Swaps two entries; the selection follows them, and onChange stores the selected values in
     * their new index order.
     */
    public void movePi(int newIndex, int index) {
        piList.moveItem(newIndex, index);
        onChange(piList);
    }

    /**
     * Each branch copies exactly one control's current value into the settings. For the PI list,
     * getSelectedValues yields the selected items in ascending index order.
     */
    public void onChange(Object obj) {
        if (obj == indentField.getDocument()) {
            settings.setIndent(indentField.getText());
        } else if (obj == newLineCheck) {
            settings.setNewLine(newLineCheck.isSelected());
        } else if (obj == encodingCombo) {
            settings.setEncoding((String) encodingCombo.getSelectedItem());
        } else if (obj == systemIdField.getTextField().getDocument()) {
            settings.setDoctypeSystem(systemIdField.getText());
        } else if (obj == publicIdField.getDocument()) {
            settings.setDoctypePublic(publicIdField.getText());
        } else if (obj == omitDeclCheck) {
            settings.setOmitXmlDeclaration(omitDeclCheck.isSelected());
        } else if (obj == preserveSpaceCheck) {
            settings.setPreserveSpace(preserveSpaceCheck.isSelected());
        } else if (obj == stylesheetTypeCombo) {
            settings.setStylesheetType((String) stylesheetTypeCombo
                    .getSelectedItem());
        } else if (obj == xsltField.getTextField().getDocument()) {
            settings.setStylesheetHref(xsltField.getText());
        } else if (obj == piList) {
            settings.setProcessingInstructionList(piList.getSelectedValues());
        }
    }

    /*---------------- removal ----------------*/

    public String translate(String id) {
        DataFormat data = settings.findRootRecord();
        if (data != null) {
            return GuiResources.format("confirmRemovingReasonTargetXML",
                    new String[]{data.getName()});
        }
        return null;
    }

    /*---------------- lists ----------------*/

    private static class ProcessingInstructionList extends JList {
        private final XmlFormatterPanel formatterPanel;

        public ProcessingInstructionList(XmlFormatterPanel formatterPanel) {
            this.formatterPanel = formatterPanel;
            // The list passes itself as both model arguments, so the model's change events are
            // fired on this list.
            setModel(new ProcessingInstructionList.ProcessingInstructionListModel(this, this));
        }

        /**
         * Exposes the protected firePropertyChange so the model can announce a "model" property
         * change on this list.
         */
        public void firePropertyChanged(String propertyName, Object oldValue,
                                        Object newValue) {
            firePropertyChange(propertyName, oldValue, newValue);
        }

        public void setItems(List pis) {
            ((ProcessingInstructionList.ProcessingInstructionListModel) getModel())
                    .setItems(pis);
        }

        public int indexOfItem(Object obj) {
            return ((ProcessingInstructionList.ProcessingInstructionListModel) getModel())
                    .indexOfItem(obj);
        }

        public void replaceItem(String item, int index) {
            ((ProcessingInstructionList.ProcessingInstructionListModel) getModel())
                    .replaceItem(item, index);
        }

        /**
         * Indices at or after the insert point move up by one. For example, selection [1, 4] with
         * an insert at 2 becomes [1, 5].
         */
        public void insertItem(String item, int index) {
            int[] indices = getSelectedIndices();
            ((ProcessingInstructionList.ProcessingInstructionListModel) getModel())
                    .insertItem(item, index);
            clearSelection();
            for (int n = 0; n < indices.length; n++) {
                if (indices[n] >= index) {
                    indices[n]++;
                }
            }
            setSelectedIndices(indices);
        }

        /**
         * The removed index becomes -1 so it stays unselected, and later indices move down. For
         * example, [1, 3, 5] with index 3 removed becomes [1, -1, 4].
         */
        public void removeItem(int index) {
            int[] indices = getSelectedIndices();
            ((ProcessingInstructionList.ProcessingInstructionListModel) getModel())
                    .removeItem(index);
            clearSelection();
            for (int n = 0; n < indices.length; n++) {
                if (indices[n] == index) {
                    indices[n] = -1;
                } else if (indices[n] > index) {
                    indices[n]--;
                }
            }
            setSelectedIndices(indices);
        }

        /**
         * A selection on either swapped index moves to the other. For example, [2] after
         * moveItem(5, 2) becomes [5]; if both were selected, both stay selected.
         */
        public void moveItem(int newIndex, int index) {
            int[] indices = getSelectedIndices();
            ((ProcessingInstructionList.ProcessingInstructionListModel) getModel())
                    .moveItem(newIndex, index);
            clearSelection();
            for (int n = 0; n < indices.length; n++) {
                if (indices[n] == index) {
                    indices[n] = newIndex;
                } else if (indices[n] == newIndex) {
                    indices[n] = index;
                }
            }
            setSelectedIndices(indices);
        }

        /**
         * items stays null until setItems; getSize and indexOfItem treat that as empty, returning
         * 0 and -1.
         */
        private static class ProcessingInstructionListModel extends AbstractListModel {
            private List items;
            private ProcessingInstructionList owner;
            private final ProcessingInstructionList list;

            public ProcessingInstructionListModel(ProcessingInstructionList list, ProcessingInstructionList owner) {
                this.list = list;
                this.owner = owner;
            }

            public void setItems(List items) {
                this.items = items;
                fireModelChanged();
            }

            public void replaceItem(String item, int index) {
                items.set(index, item);
            }

            public void insertItem(String item, int index) {
                items.add(index, item);
                fireModelChanged();
            }

            public void removeItem(int index) {
                items.remove(index);
                fireModelChanged();
            }

            public void moveItem(int newIndex, int index) {
                // Exchanges the two positions in place; the list's length is unchanged.
                Object newObj = items.get(newIndex);
                items.set(newIndex, items.get(index));
                items.set(index, newObj);
            }

            /**
             * Fires "model" with an old value of null and this model as the new value, so the
             * list's "model" listeners react as if the model had been replaced.
             */
            private void fireModelChanged() {
                owner.firePropertyChanged("model", (ProcessingInstructionList.ProcessingInstructionListModel) null,
                        this);
            }

            public int getSize() {
                return items == null ? 0 : items.size();
            }

            /**
             * No null guard here: getSize returns 0 while items is null, so a list does not ask
             * for elements then.
             */
            public Object getElementAt(int i) {
                return items.get(i);
            }

            public int indexOfItem(Object obj) {
                return items == null ? -1 : items.indexOf(obj);
            }
        }
    }
}
