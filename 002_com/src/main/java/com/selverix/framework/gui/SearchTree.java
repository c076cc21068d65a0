package com.selverix.framework.gui;

import com.selverix.framework.gui.xml.tree.TreeContextMenu;
import com.selverix.framework.gui.xml.tree.XmlTreeCellRenderer;
import com.selverix.framework.gui.xml.tree.XmlTreeModel;
import com.selverix.framework.gui.xml.tree.XmlTreeNode;
import com.selverix.framework.gui.action.PasteAction;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.find.FindDialogs;
import com.selverix.framework.gui.find.FindReplaceDialog;
import com.selverix.framework.gui.find.Searchable;

import java.awt.FontMetrics;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.Document;

/**
 * SearchTree extends JTree to provide search functionality.
 *
 */
public class SearchTree extends JTree implements Searchable, ValueSource, ClipboardOwner
{
	/**
	 * Create a new SearchTree.
	 */
	public SearchTree()
	{
		// Sets the row height from the current font and installs the renderer before the rest of
		// the setup.
		initView();

		// Large-model mode is used only with a positive fixed row height, which initView has just
		// set; it avoids caching a size for every row.
		setLargeModel(true);
		// At most one node is selected, so findNext, the context menu and copying always act on a
		// single node.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setShowsRootHandles(true);

		addMouseListener(new TreeMouseAdapter(this));
		addKeyListener(new TreeKeyAdapter(this));
	}

	/**
	 * Create a new SearchTree containing the given document.
	 * @param doc The new document.
	 */
	public SearchTree(Document doc)
	{
		this(doc, null, null);
	}

	/**
	 * Create a new SearchTree containing the given document.
	 * @param doc The new document.
	 * @param version The version, or null.
	 * @param encoding The encoding, or null.
	 */
	public SearchTree(Document doc, String version, String encoding)
	{
		this(doc, false, version, encoding, true);
	}

	/**
	 * Create a new SearchTree containing the given document.
	 * @param doc The new document.
	 * @param omitXmlDeclaration <b>true</b> to omit the XML declaration.
	 * @param version The version, or null.
	 * @param encoding The encoding, or null.
	 * @param showRoot Passed to the tree model.
	 */
	public SearchTree(Document doc, boolean omitXmlDeclaration, String version, String encoding, boolean showRoot)
	{
		// Runs the no-argument constructor first, so the view settings and the mouse and key
		// listeners are in place before the model is loaded.
		this();

		loadDocument(doc, omitXmlDeclaration, version, encoding, showRoot);
		// Row 0 is the root only while the root is still visible, so this must come before the
		// root is hidden; hiding it first would expand the first child instead.
		expandToLimit(getPathForRow(0));
		setRootVisible(false);
	}

	/**
	 * Initialize and customize the view.
	 */
	public void initView()
	{
		FontMetrics fm = getFontMetrics(getFont());
		// Adds two pixels of padding to the font height; for example, a font height of 15 gives
		// rows of 17.
		setRowHeight(fm.getHeight() + 2);
		setCellRenderer(new XmlTreeCellRenderer());
	}

	/**
	 * Reload the given document in the tree.
	 * @param doc The new Document.
	 */
	public void loadDocument(Document doc)
	{
		loadDocument(doc, false, null, null);
	}

	/**
	 * Reload the given document in the tree.
	 * @param doc The new document.
	 * @param omitXmlDeclaration <b>true</b> to omit the XML declaration.
	 * @param version The version, or null.
	 * @param encoding The encoding, or null.
	 */
	public void loadDocument(Document doc, boolean omitXmlDeclaration, String version, String encoding)
	{
		loadDocument(doc, omitXmlDeclaration, version, encoding, true);
	}

	/**
	 * Load a new document into the tree.
	 * @param doc The new document.
	 * @param omitXmlDeclaration <b>true</b> to omit the XML declaration.
	 * @param version The version, or null.
	 * @param encoding The encoding, or null.
	 * @param showRoot Passed to the tree model.
	 */
	public void loadDocument(Document doc, boolean omitXmlDeclaration, String version, String encoding,
		boolean showRoot)
	{
		setModel(new DocumentTreeModel(this, doc, omitXmlDeclaration, version, encoding, showRoot));
	}

	/**
	 * Determine if the given path is collapsed.
	 *
	 * Synonym for, and delegates to, isCollapsed.
	 * @param path The tree path.
	 * @return <b>true</b> if the given path is collapsed; <b>false</b>, otherwise.
	 */
	public boolean isPathCollapsed(TreePath path)
	{
		return isCollapsed(path);
	}

	/**
	 * Determine if the given path is expanded.
	 *
	 * Synonym for, and delegates to, isExpanded.
	 * @param path The tree path.
	 * @return <b>true</b> if the given path is expanded; <b>false</b>, otherwise.
	 */
	public boolean isPathExpanded(TreePath path)
	{
		return isExpanded(path);
	}

	/**
	 * Expand a path, and small subtrees below it, to a limited depth.
	 * @param path the TreePath to expand to the limit.
	 */
	public void expandToLimit(TreePath path)
	{
		/* If the subtree was too large, expand only the path itself */
		if(!expandSubtree(path, 2, 8, 3, 1))
		{
			expandPath(path);
		}
	}

	/**
	 * Expand the subtree at the given path if its nodes have few enough children.
	 * @param path The path of the subtree's root.
	 * @param level0 Remaining depth up to which nodes with at most count0 children are expanded.
	 * @param count0 The child limit while level0 is not negative.
	 * @param level Remaining depth up to which nodes with at most count children are expanded.
	 * @param count The child limit beyond level0.
	 * @return <b>true</b> if the node at the path was expanded.
	 */
	private boolean expandSubtree(TreePath path, int level0, int count0, int level, int count)
	{
		// With the arguments from expandToLimit (2, 8, 3, 1), nodes at depth 0 to 2 below the path
		// expand when they have at most 8 children, and nodes at depth 3 only when they have at
		// most 1; deeper nodes stay collapsed. A path whose node has 20 children is not expanded,
		// and its children are not visited.
		XmlTreeNode node;

		boolean did = false;
		// Both level counters drop by one per depth; once level0 is negative only the count limit
		// applies, and once level is negative the recursion stops.
		if(level >= 0)
		{
			Object obj = path.getLastPathComponent();
			// Nodes of any other type are never expanded and return false.
			if(obj instanceof XmlTreeNode)
			{
				node = (XmlTreeNode) obj;

				int size = node.getChildCount();
				if((level0 >= 0 && size <= count0) || size <= count)
				{
					Enumeration e = node.children();
					while(e.hasMoreElements())
					{
						TreePath newPath = path.pathByAddingChild(e.nextElement());
						// The children's results are ignored; the return value reports only this
						// node.
						expandSubtree(newPath, (level0 - 1), count0, (level - 1), count);
					}

					// Children are handled first, so the parent is expanded after its subtree.
					expandPath(path);
					did = true;
				}
			}
		}

		return(did);
	}

	/**
	 * Collapse the given node.
	 *
	 * Synonym for, and delegates to, collapsePath.
	 * @param path The node to collapse.
	 */
	public void collapseNode(TreePath path)
	{
		collapsePath(path);
	}

	/**
	 * Convert the tree to a String.
	 * @return The tree as a String.
	 */
	@Override public String toString()
	{
		// Only the root's children contribute text, each starting at indent 0; the root adds none.
		// The root must be an XmlTreeNode or the cast fails.
		StringBuffer sb = new StringBuffer();

		XmlTreeNode root = (XmlTreeNode) getModel().getRoot();
		Enumeration e = root.children();
		while(e.hasMoreElements())
		{
			XmlTreeNode child = (XmlTreeNode) e.nextElement();
			sb.append(child.toText(0, true));
		}

		return(sb.toString());
	}

	/**
	 * DocumentTreeModel is the model holding a parsed document.
	 *
	 */
	public static class DocumentTreeModel extends DefaultTreeModel
	{
		private final SearchTree tree;

		/**
		 * Create a new DocumentTreeModel for the given document.
		 * @param tree The tree to which this model is attached.
		 * @param doc The parsed document.
		 * @param omitXmlDeclaration <b>true</b> to omit the XML declaration.
		 * @param version The version, or null.
		 * @param encoding The encoding, or null.
		 * @param showRoot Passed to the root node.
		 */
		public DocumentTreeModel(SearchTree tree, Document doc, boolean omitXmlDeclaration, String version,
			String encoding, boolean showRoot)
		{
			super(new XmlTreeModel(doc, omitXmlDeclaration, version, encoding, showRoot));
			this.tree = tree;
		}
	}

	/**
	 * Selects the tree item under the right mouse button and pops up the right-click
	 * menu.
	 */
	protected static class TreeMouseAdapter extends MouseAdapter
	{
		private final SearchTree tree;

		/**
		 * Create a new TreeMouseAdapter for the given tree.
		 * @param tree The tree to adapt.
		 */
		protected TreeMouseAdapter(SearchTree tree)
		{
			this.tree = tree;
		}

		/**
		 * Invoked when a mouse button has been pressed on a component.
		 * @param e The MouseEvent.
		 */
		@Override public void mousePressed(MouseEvent e)
		{
			// Selecting on a right-button press makes the context menu and Ctrl-C act on the row
			// under the pointer; other buttons are left to JTree's own handling.
			TreePath path = tree.getPathForLocation(e.getX(), e.getY());
			if(path != null && (e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
			{
				tree.setSelectionPath(path);
			}
		}

		/**
		 * Invoked when a mouse button has been released on a component
		 * @param e The MouseEvent.
		 */
		@Override public void mouseReleased(MouseEvent e)
		{
			if(e.isPopupTrigger())
			{
				// The path is null when the release is over empty space; it is passed to the menu
				// as is.
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());

				JPopupMenu popup = new TreeContextMenu(tree, path);
				popup.show(tree, e.getX(), e.getY());
			}
		}
	}

	public boolean canFindNext()
	{
		return (true);
	}

	public void clearSearch()
	{
		FindDialogs.showFindDialogFor(this);
	}

	public boolean canReplace()
	{
		return(FindDialogs.hasSearchText());
	}

	/**
	 * Searches the whole model in depth-first preorder, collapsed branches included, starting just
	 * after the selected node so the current match is not found again. With nothing selected it
	 * starts from the root: downward it begins at the root's first child, and upward it finds
	 * nothing. There is no wrap-around; reaching either end shows the not-found message.
	 */
	public void findNext()
	{
		TreePath path = getSelectionPath();

		DefaultMutableTreeNode node = null;

		if(path == null)
		{
			// Model nodes must be DefaultMutableTreeNode instances for these casts.
			node = (DefaultMutableTreeNode)getModel().getRoot();
		}
		else
		{
			node = (DefaultMutableTreeNode)path.getLastPathComponent();
		}

		boolean isDown = FindReplaceDialog.isSearchDown();

		if(isDown)
		{
			for(node = node.getNextNode(); node != null; node = node.getNextNode())
			{
				if(matchesSearch(node))
				{
					return;
				}
			}
		}
		else
		{
			for(node = node.getPreviousNode(); node != null; node = node.getPreviousNode())
			{
				if(matchesSearch(node))
				{
					return;
				}
			}
		}

		String message = GuiResources.format("findNextFailed", new String[]{FindReplaceDialog.getLastFindText()});

		GuiUtils.showInfoMessage(this, message);
		// Gives focus back to the tree after the message box.
		requestFocus();
	}

	/**
	 * Matches against the node's toString text; a match is selected and scrolled into view, which
	 * also moves the starting point of the next search.
	 */
	private boolean matchesSearch(DefaultMutableTreeNode node)
	{
		String nodeName = node.toString();

		int startIndex = FindDialogs.findIndex(nodeName);

		if(startIndex != -1)
		{
			TreePath path = new TreePath(node.getPath());

			setSelectionPath(path);
			scrollPathToVisible(path);

			return(true);
		}

		return(false);
	}

	public boolean isSearchActive()
	{
		return(false);
	}

	public void highlightMatches()
	{
	}

	public void replace()
	{
	}

	public void replaceAll()
	{
	}

	public String getSearchText()
	{
		return(FindDialogs.describeSearch(this));
	}

	/**
	 * Determine if the selection can be cut.
	 * @return Always <b>false</b>.
	 */
	public boolean canCut()
	{
		return(false);
	}

	/**
	 * Does nothing.
	 */
	public void cut()
	{
	}

	/**
	 * Determine if the system clipboard is available.
	 * @return <b>true</b> if there is a system clipboard; <b>false</b>, otherwise.
	 */
	public boolean canCopyToClipboard()
	{
		Clipboard clipboard = getToolkit().getSystemClipboard();

		return clipboard != null;
	}

	/**
	 * Copy the selected node of the tree to the system clipboard.
	 */
	public void copy()
	{
		// With no selection, nothing is copied and the clipboard is unchanged.
		TreePath path = getSelectionPath();

		if(path == null)
		{
			return;
		}

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

		Clipboard clipboard = getToolkit().getSystemClipboard();

		if(clipboard != null)
		{
			StringSelection contents = new StringSelection(node.toString());

			// This tree registers as clipboard owner; lostOwnership has nothing to release.
			clipboard.setContents(contents, this);
		}
	}

	public boolean canPaste()
	{
		return(false);
	}

	/**
	 * Does nothing.
	 */
	public void paste()
	{
	}

	public boolean canDelete()
	{
		return(false);
	}

	public void delete()
	{
	}

	public String getPasteName()
	{
		return(PasteAction.getName());
	}

	/**
	 * Clipboard is lost ownership.
	 * @param clipboard ignored
	 * @param contents ignored
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}

	/**
	 * Copies the selected node on Ctrl-C.
	 */
	protected static class TreeKeyAdapter extends KeyAdapter
	{
		private final SearchTree tree;

		/**
		 * Create a new TreeKeyAdapter for the given tree.
		 * @param tree The tree to adapt.
		 */
		protected TreeKeyAdapter(SearchTree tree)
		{
			this.tree = tree;
		}

		/**
		 * Invoked when a key has been released.
		 * @param e A KeyEvent.
		 */
		@Override public void keyReleased(KeyEvent e)
		{
			// Acts on key release, so the copy happens when C is released while Ctrl is still
			// held.
			int key = e.getKeyCode();

			if(e.isControlDown())
			{
				switch(key)
				{
					case KeyEvent.VK_C:
						if(tree.canCopyToClipboard())
						{
							tree.copy();
						}
						break;
				}
			}
		}
	}
}
