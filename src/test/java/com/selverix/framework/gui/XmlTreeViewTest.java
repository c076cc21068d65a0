/*
 * Checks how SearchTree renders a parsed document: the text of each visible row, the indented text
 * produced by toString, and collapsing a row through its context menu. The sample holds a comment,
 * a default namespace, an attribute, an escaped entity, a CDATA section and an empty element, so
 * each kind of node appears once. The second test loads the same document with the root hidden and
 * checks which rows come first.
 */
package com.selverix.framework.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.xml.tree.TreeContextMenu;

import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * The searchable XML tree view of a document: rows, text and context menu.
 */
public class XmlTreeViewTest {

    private static final String XML =
        "<?xml version=\"1.0\"?>\n<!-- orders -->\n<orders xmlns=\"urn:o\">\n  <order no=\"7\">\n"
        + "    <item>pen &amp; ink</item>\n    <note><![CDATA[a<b]]></note>\n    <empty/>\n  </order>\n</orders>\n";

    @Test
    public void showsDocument() throws Exception {
        // The version and encoding passed here make up the declaration text of row 0.
        SearchTree tree = new SearchTree(GuiUtils.parseDocument(XML, null), "1.0", "UTF-8");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", tree.getPathForRow(0).getLastPathComponent().toString());
        assertEquals("<!-- orders -->", tree.getPathForRow(1).getLastPathComponent().toString());
        assertEquals("<orders xmlns=\"urn:o\">", tree.getPathForRow(2).getLastPathComponent().toString());
        // small subtrees are expanded on load
        assertEquals("<item>pen &amp; ink</item>", tree.getPathForRow(4).getLastPathComponent().toString());
        // An element with only a CDATA child shows its opening tag, and the CDATA section gets its
        // own row beneath it.
        assertEquals("<note>", tree.getPathForRow(5).getLastPathComponent().toString());
        assertEquals("<![CDATA[a<b]]>", tree.getPathForRow(6).getLastPathComponent().toString());
        assertEquals("<empty/>", tree.getPathForRow(7).getLastPathComponent().toString());

        // toString indents four spaces per level, keeps the &amp; entity escaped and puts the
        // CDATA section on its own line inside note.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- orders -->\n<orders xmlns=\"urn:o\">\n"
            + "    <order no=\"7\">\n        <item>pen &amp; ink</item>\n        <note>\n"
            + "            <![CDATA[a<b]]>\n        </note>\n        <empty/>\n    </order>\n</orders>\n",
            tree.toString());

        // Row 3 is the order element, which the load leaves expanded.
        TreeContextMenu menu = new TreeContextMenu(tree, tree.getPathForRow(3));
        assertTrue(((JMenuItem) menu.getComponent(1)).isEnabled()); // collapse an expanded node
        ((JMenuItem) menu.getComponent(1)).doClick();
        assertTrue(tree.isPathCollapsed(tree.getPathForRow(3)));
    }

    @Test
    public void omitsDeclarationAndRoot() throws Exception {
        SearchTree tree = new SearchTree();
        tree.loadDocument(GuiUtils.parseDocument(XML, null), true, null, null, false);
        tree.setRootVisible(false);
        tree.expandRow(0);
        // With the root hidden the comment comes first, and the order element follows without a
        // row for orders.
        assertEquals("<!-- orders -->", tree.getPathForRow(0).getLastPathComponent().toString());
        assertEquals("<order no=\"7\">", tree.getPathForRow(1).getLastPathComponent().toString());
    }
}
