/*
 * Modal dialog that shows a description in an editable, unwrapped text area under a label, with
 * the standard button row below a separator, and hands the edited text back through getText. The
 * text area is created once, lazily, by getTextArea. buildPanel depends on the label step creating
 * it before it is put into the scroll pane.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.EditorTextArea;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DescriptionDialog extends SelverixDialog {
    private JTextArea textArea;

    public DescriptionDialog(JFrame owner, String description) {
        super(owner, true);

        String title = GuiResources.getDefaultString("descriptionDialogTitle");
        setTitle(title);
        Container contentPane = getContentPane();

        contentPane.add(buildPanel(description), BorderLayout.CENTER);

        JPanel south = createButtonPanel(true, true, true, HORIZONTAL);
        south = wrapWithSeparators((Component) south, HORIZONTAL);

        contentPane.add(south, BorderLayout.SOUTH);
        setHelpPage("pageDescriptionDialog");
    }

    private JPanel buildPanel(String description) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // label
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        // This call also creates textArea, which the scroll pane below reads from the field.
        // Moving the label step after the scroll pane would give the scroll pane no view.
        JLabel label = GuiUtils.createLabelFor("sourceTreeDescriptionMessage", getTextArea(description));
        p.add(label);
        p.add(Box.createHorizontalGlue());
        panel.add(p);
        panel.add(Box.createVerticalStrut(4));            // padding

        // textarea
        p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        // Indents the text area 24 pixels from the label above it.
        p.add(Box.createHorizontalStrut(24));
        JScrollPane scrollPane = new JScrollPane(textArea);
        p.add(scrollPane);
        panel.add(p);
        return panel;
    }

    /**
     * The description is used only on the first call. Later calls return the existing area
     * unchanged, whatever text they pass.
     */
    public JTextArea getTextArea(String description) {
        if (textArea == null) {
            textArea = new EditorTextArea(description, 8, 40);
            textArea.setLineWrap(false);
        }
        return textArea;
    }

    public String getText() {
        return textArea.getText();
    }
}
