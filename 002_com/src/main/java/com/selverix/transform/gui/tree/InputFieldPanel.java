package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.TextHolder;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.tree.RootElementProvider;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.dialogs.TreeNodeDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdom.Element;

/**
 * Panel that contains a line for Source/Target element selection.
 *
 */
public class InputFieldPanel extends PreferredHeightPanel  implements TextHolder {

    /**
     * Provider of the root element to browse.
     */
    private RootElementProvider parent;

    /**
     * The layout-dependent name of the text field.
     */
    private JLabel keyLabel;

    /**
     * The text field contained.
     */
    protected JTextField textField;

    /**
     * Button that browses source.
     */
    private JButton browseButton;
    /**
     * Created lazily by getBrowseAction and shared with the browse button.
     */
    private Action browseAction;

    /**
     * Passed as the action's name argument; when null, "browse2" is used instead.
     */
    private String browseDialogTitle;

    /**
     * Constructor.
     *
     * @param parent
     * @param labelText label text
     * @param dialogTitle title of the browse dialog
     */
    public InputFieldPanel(RootElementProvider parent, String labelText, String dialogTitle) {
        super(new BorderLayout());

        this.parent = parent;

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Called from the constructor, so an override runs before subclass fields are initialized.
        textField = createTextField();
        // Glue above and below keeps the field vertically centred in the CENTER area.
        panel.add(Box.createVerticalGlue());
        panel.add(textField);
        panel.add(Box.createVerticalGlue());
        add(panel, BorderLayout.CENTER);

        if (labelText != null) {
            keyLabel = GuiUtils.createLabelFor(labelText, textField);
            add(keyLabel, BorderLayout.WEST);
        }

        this.browseDialogTitle = dialogTitle;

        // Creates the button and its action here, so browseButton is non-null after construction,
        // which setEnabled relies on.
        add(getBrowseButton(), BorderLayout.EAST);
    }

    /**
     * Set the key label and place it to the left of the text field.
     * @param label
     */
    public void setKeyLabel(JLabel label) {
        keyLabel = label;
        add(keyLabel, BorderLayout.WEST);
    }

    /**
     * Get the action launching the tree.
     */
    public Action getBrowseAction() {
        if (browseAction == null) {
            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent a) {
                    // Does nothing when the provider has no root element. The dialog starts at the
                    // current text, and only an accepted selection replaces it.
                    Element root = parent.getRootElement();
                    if (root != null) {
                        Component topContainer = SwingUtilities.getRoot(InputFieldPanel.this);
                        TreeNodeDialog dialog = TreeNodeDialog.createDialog(topContainer, root, getText());
                        dialog.show();
                        if (dialog.isAccepted()) {
                            setText(dialog.getColumnName());
                        }
                    }
                }
            };

            if (browseDialogTitle != null) {
                browseAction = Actions.createActionNoIcon(listener, browseDialogTitle, null, 0, 0);
            } else {
                browseAction = Actions.createActionNoIcon(listener, "browse2", null, 0, 0);
            }
        }
        return browseAction;
    }

    /**
     * Get button that launches the tree browse.
     */
    public JButton getBrowseButton() {
        if (browseButton == null) {
            browseButton = new HoverButton(getBrowseAction());
        }
        return browseButton;
    }

    /**
     * Get the label with the layout-dependent keyword displaied.
     */
    public JLabel getKeyLabel() {
        return keyLabel;
    }

    /**
     * Get the underlying text field.
     */
    public JTextField getTextField() {
        return textField;
    }

    /**
     * Get text of the text field.
     */
    public String getText() {
        return textField.getText();
    }

    /**
     * Set text of the text field.
     */
    public void setText(String text) {
        textField.setText(text);
    }

    protected JTextField createTextField() {
        return new UndoTextField();
    }


    /**
     * Unlike getBrowseButton, this never creates the button.
     */
    public JButton getBrowseButtonInstance() {
        return browseButton;
    }

    /**
     * Enable/disable the panel.
     */
    public void setEnabled(boolean enable) {
        // keyLabel stays null when no label text was given and setKeyLabel was never called.
        if (keyLabel != null) {
            keyLabel.setEnabled(enable);
        }
        textField.setEnabled(enable);
        browseButton.setEnabled(enable);
    }


}
