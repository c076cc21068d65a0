/*
 * Lets the user pick a namespace for the XmlTree node at the given path and choose whether to also
 * apply it to child elements and attributes. The constructor builds the panels, and the namespace
 * list is created lazily, then filled and preselected by refreshNamespaces from the node's
 * namespaces. For element nodes, a declare button opens a NamespaceDeclarationDialog. When that
 * dialog is accepted, its declarations are stored in the model and the list is rebuilt. Callers
 * read the outcome through the list and the two isApply methods.
 */
package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

import org.jdom.Namespace;

/**
 * Dialog for choosing the namespace of a tree element.
 */
public class NamespaceDialog extends SelverixDialog {

    /**
     * Shared by the panel builders, refreshNamespaces and the declare action; the last component
     * of path must be an XmlTreeNode, because refreshNamespaces casts it.
     */
    XmlTree model;
    TreePath path;

    private JList namespaceList;
    private JButton declareButton;
    private Action declareAction;
    private JCheckBox applyElementsBox;
    private JCheckBox applyAttributesBox;

    /**
     * Creates a new namespace dialog for the specified tree element.
     *
     * @param frame the owner frame
     */
    public NamespaceDialog(Frame frame, XmlTree model, TreePath path) {
        super(frame, true);

        this.model = model;
        this.path = path;

        String title = GuiResources.getDefaultString("namespaceDialog");
        this.setTitle(title);

        Container contentPane = getContentPane();

        // model and path must already be assigned here, because buildMainPanel queries them to
        // decide which rows to show.
        contentPane.add(buildMainPanel(), BorderLayout.CENTER);
        // add buttons
        JPanel south = createButtonPanel(true, true, true, SwingConstants.HORIZONTAL);
        south = wrapWithSeparators((Component) south, SwingConstants.HORIZONTAL);
        contentPane.add(south, BorderLayout.SOUTH);

        setHelpPage("pageNamespaceDialog");
    }

    private JPanel buildMainPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(buildNamespacePanel());
        // The declare button row is offered only for element nodes.
        if (model.isElementNode(path)) {
            panel.add(buildButtonRow());
        }
        return panel;
    }

    private JPanel buildNamespacePanel() {
        JPanel panel = new JPanel();
        panel.setBorder(GuiUtils.createTitledBorder("namespaceDialogLabel"));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(buildListPanel());
        // Each check box row appears only when the node actually has children of that kind.
        if (model.hasElementChild(path)) {
            panel.add(buildElementsRow());
        }
        if (model.hasAttributeChild(path)) {
            panel.add(buildAttributesRow());
        }
        return panel;
    }

    private JPanel buildListPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(getNamespaceList()));
        Dimension size = GuiUtils.defaultSize;
        // Sizes the list area to a third of the default size in each dimension; for example, a
        // 900x600 default gives 300x200.
        panel.setPreferredSize(new Dimension(size.width / 3, size.height / 3));
        return panel;
    }

    /**
     * Returns the namespace list.
     */
    public JList getNamespaceList() {
        // refreshNamespaces dereferences namespaceList, so the list must exist before it is
        // filled. This lazy path and the declare action are the only callers, and both run after
        // creation.
        if (namespaceList == null) {
            namespaceList = new JList();
            namespaceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            refreshNamespaces();
        }
        return namespaceList;
    }

    /**
     * Rebuilds the list model wholesale on each call, so entries added by a new declaration appear
     * and the selection is recomputed.
     */
    void refreshNamespaces() {
        XmlTreeNode node = (XmlTreeNode) path.getLastPathComponent();
        List allNamespaces = node.getAllNamespaces();
        int size = allNamespaces.size();
        final String[] namespaceStrings = new String[size];
        for (int n = 0; n < size; n++) {
            Namespace ns = (Namespace) allNamespaces.get(n);
            String str = GuiUtils.namespaceDeclaration(ns);
            // A namespace with no declaration string is shown under the localized "noNamespace"
            // label instead of null.
            if (str == null) { // no namespace
                str = GuiResources.getDefaultString("noNamespace");
            }
            namespaceStrings[n] = str;
        }

        // The anonymous model captures this call's size and strings; a later refresh installs a
        // new model rather than mutating this one.
        namespaceList.setModel(new AbstractListModel() {

            @Override
            public int getSize() {
                return size;
            }

            @Override
            public Object getElementAt(int i) {
                return namespaceStrings[i];
            }
        });

        // The effective namespace is matched by prefix only, compared null-safely, and the first
        // match is selected. If the effective namespace is non-null but no prefix matches, nothing
        // is selected.
        Namespace namespace = node.getEffectiveNamespace();
        if (namespace != null) {
            for (int n = 0; n < size; n++) {
                Namespace ns = (Namespace) allNamespaces.get(n);
                if (GuiUtils.equalsNullSafe((Object) namespace.getPrefix(), (Object) ns.getPrefix())) {
                    namespaceList.setSelectedIndex(n);
                    break;
                }
            }
        } else {
            // Default selection
            namespaceList.setSelectedIndex(0);
        }
    }

    private JPanel buildElementsRow() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getApplyElementsBox());
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    /**
     * Returns the elements check box.
     */
    public JCheckBox getApplyElementsBox() {
        // Created on demand even when its row was never added, so isApplyElements answers false
        // for nodes without element children instead of failing.
        if (applyElementsBox == null) {
            applyElementsBox = GuiUtils.createCheckBox("namespaceApplyElements", false);
        }
        return applyElementsBox;
    }

    /**
     * Indicates whether the namespace is to be applied to all elements under this
     * one.
     */
    public boolean isApplyElements() {
        return getApplyElementsBox().isSelected();
    }

    private JPanel buildAttributesRow() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(getApplyAttributesBox());
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    /**
     * Returns the attributes check box.
     */
    public JCheckBox getApplyAttributesBox() {
        // Like the elements box, this exists even without an attributes row, so isApplyAttributes
        // then returns the unchecked default, false.
        if (applyAttributesBox == null) {
            applyAttributesBox = GuiUtils.createCheckBox("namespaceApplyAttributes", false);
        }
        return applyAttributesBox;
    }

    /**
     * Indicates whether the namespace is to be applied also to attributes.
     */
    public boolean isApplyAttributes() {
        return getApplyAttributesBox().isSelected();
    }

    private JPanel buildButtonRow() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        panel.add(getDeclareButton());
        return panel;
    }

    /**
     * Returns the declare button.
     */
    public JButton getDeclareButton() {
        if (declareButton == null) {
            declareButton = new HoverButton(getDeclareAction());
        }
        return declareButton;
    }

    /**
     * Returns the declare action.
     */
    public Action getDeclareAction() {
        if (declareAction == null) {

            ActionListener listener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    // This dialog is passed as owner of the nested declaration dialog.
                    NamespaceDeclarationDialog dialog = new NamespaceDeclarationDialog(NamespaceDialog.this, model, path);
                    dialog.show();
                    // The model and list change only on acceptance; if the declaration dialog is
                    // cancelled, the current namespaces and selection stay as they were.
                    if (dialog.isAccepted()) {
                        List declaredNamespaces = dialog.getDeclarations();
                        model.setDeclaredNamespaces(path, declaredNamespaces);
                        refreshNamespaces();
                    }
                }
            };
            // Built once and cached, so the button and any other user share the same action and
            // listener.
            declareAction = Actions.createActionNoIcon(listener, "namespaceDialogButtonDeclaration", null, 0, 0);
        }
        return declareAction;
    }
}
