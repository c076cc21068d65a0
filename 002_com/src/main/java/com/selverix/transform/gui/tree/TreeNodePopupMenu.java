/*
 * Builds the right-click menu for an XmlTree at one clicked path. A null path gives tree-wide
 * entries: undo/redo, find and replace, add child and paste. A non-null path gives node entries:
 * expand/collapse, structural editing, clipboard, rename, change type, namespace, and finally
 * properties. Each item's enabled state is read from the tree once, in the constructor, and is not
 * refreshed afterwards. The menu's own actions are created lazily by getters, cached in fields,
 * and call back into the tree with the path fixed at construction, so one menu instance serves
 * exactly one path. Clipboard, undo and find items reuse shared framework actions from their
 * static getAction methods instead.
 */
package com.selverix.transform.gui.tree;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HighlightMenuItem;
import com.selverix.framework.gui.ValueSource;
import com.selverix.framework.gui.SelverixPopupMenu;
import com.selverix.framework.gui.action.RedoAction;
import com.selverix.framework.gui.action.CopyAction;
import com.selverix.framework.gui.action.FindAction;
import com.selverix.framework.gui.action.FindNextAction;
import com.selverix.framework.gui.action.CutAction;
import com.selverix.framework.gui.action.UndoAction;
import com.selverix.framework.gui.action.ReplaceAction;
import com.selverix.framework.gui.action.PasteAction;
import com.selverix.framework.gui.laf.SelverixMenuBar;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.undo.UndoRedoHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

public class TreeNodePopupMenu extends SelverixPopupMenu {
 
	/**
	 * Read by every listener below when it fires, so all callbacks act on this tree and path.
	 */
	XmlTree tree;
	TreePath path;
	
	private Action expandAction;
	private Action collapseAction;
	private Action propertiesAction;
	private Action addChildAction;
	private Action insertSiblingAction;
	/**
	 * Per-type caches indexed by node type code; each array is allocated by the build step that
	 * fills it, sized by getInsertionLimit.
	 */
	private Action [] addChildActions;
	private Action [] insertSiblingActions;
	private Action removeAction;
	private Action moveUpAction;
	private Action moveDownAction;
	private Action renameAction;
	private Action copyAction;
	private Action [] changeTypeActions;
	private Action namespaceAction;
	private Action namespaceDeclarationAction;
	/**
	 * Kept in a field so callers can reach the remove item through getRemoveMenuItem; it stays
	 * null when the menu is built for a null path.
	 */
	private JMenuItem removeMenuItem;
	
	public TreeNodePopupMenu(XmlTree tree, TreePath path) {
        this.tree = tree;
        this.path = path;
        
        if (path == null) {
            //  Without a path the menu offers tree-wide options.
            tree.clearSelection();
            // Undo and redo appear only when the tree implements UndoRedoHandler and reports
            // itself enabled; each item's enabled state mirrors whether there is something to undo
            // or redo.
            if ((tree instanceof UndoRedoHandler) &&
            		((UndoRedoHandler)tree).isEnabled()) {
        		UndoRedoHandler undoable = (UndoRedoHandler)tree;
        		JMenuItem miUndo = new HighlightMenuItem(UndoAction.getAction());
        		miUndo.setEnabled(undoable.hasUndo());
        		add(miUndo);
        		JMenuItem miRedo = new HighlightMenuItem(RedoAction.getAction());
        		miRedo.setEnabled(undoable.hasRedo());
        		add(miRedo);
        		addSeparator();
        	}
            JMenuItem miFind = new HighlightMenuItem(FindAction.getAction());
    		miFind.setEnabled(tree.canFindNext());
    		add(miFind);
    		JMenuItem miFindNext = new HighlightMenuItem(FindNextAction.getAction());
    		miFindNext.setEnabled(tree.canReplace());
    		add(miFindNext);
    		// Replace is added only while a search is active, so it is absent rather than disabled
    		// otherwise.
    		if (tree.isSearchActive()) {
    			JMenuItem miReplace = new HighlightMenuItem(ReplaceAction.getAction());
    			miReplace.setEnabled(tree.isSearchActive());
    			add(miReplace);
    		}
    		if (tree.canEditNodes()) {
    			addSeparator();
    			buildAddChildMenu();
    		}
    		// Unlike the node branch, no label is written into the shared paste action here, so it
    		// keeps whatever NAME and tooltip were last put on it.
    		if ((tree instanceof ValueSource) && (tree.allowsRootDeletion())) {
        		addSeparator();
        		JMenuItem miPaste = new HighlightMenuItem(PasteAction.getAction());
        		miPaste.setEnabled(((ValueSource)tree).canPaste());
        		add(miPaste);
        	}
            
        } else {
            JMenuItem miExpand = new HighlightMenuItem(getExpandAction());
            miExpand.setEnabled(tree.canExpandPath(path));
            add(miExpand);
            JMenuItem miCollapse = new HighlightMenuItem(getCollapseAction());
            miCollapse.setEnabled(tree.isPathExpanded(path));
            add(miCollapse);
            // Created before the editing check because either of two branches may add it, and the
            // getter exposes it even when neither does; it is disabled for the root path.
            removeMenuItem = new HighlightMenuItem(getRemoveAction());
            removeMenuItem.setEnabled(tree.isNonRoot(path));
            // With editing on, the full structural block is shown; without it, only the remove
            // item may appear, and only if allowsRootRemoval holds.
            if (tree.isEditingEnabled()) {
            	addSeparator();
                buildAddChildMenu();
                buildInsertSiblingMenu();
                add(removeMenuItem);
                addSeparator();
                JMenuItem miMoveUp = new HighlightMenuItem(getMoveUpAction());
                miMoveUp.setEnabled(tree.canMoveUp(path));
                add(miMoveUp);
                JMenuItem miMoveDown = new HighlightMenuItem(getMoveDownAction());
                miMoveDown.setEnabled(tree.canMoveDown(path));
                add(miMoveDown);
            } else if (tree.allowsRootRemoval()) {
            	addSeparator();
            	add(removeMenuItem);
            }
            // This separator is added unconditionally and precedes the clipboard items.
            addSeparator();
            
            // Trees that implement ValueSource get the shared cut/copy/paste actions with their
            // own enablement; any other tree gets a single copy item that is always enabled and
            // copies the path.
            if (tree instanceof ValueSource) {
            	ValueSource clipboardEnabled = (ValueSource)tree;
            	
            	if (tree.allowsRootRename()) {
            		JMenuItem miCut = new HighlightMenuItem(CutAction.getAction());
            		miCut.setEnabled(clipboardEnabled.canCut());
            		add(miCut);
            	}
            	
            	JMenuItem miCopy = new HighlightMenuItem(CopyAction.getAction());
            	miCopy.setEnabled(clipboardEnabled.isValid());
            	add(miCopy);
            	
            	if (tree.allowsRootDeletion()) {
            		// The label is written into the action object that getAction() returns, so
            		// anything else holding that same object also sees the new NAME and tooltip.
            		Action pasteAction = PasteAction.getAction(); 
            		String pastePresentationName = clipboardEnabled.getPasteName();
            		pasteAction.putValue(Action.NAME, pastePresentationName);
            		pasteAction.putValue(Action.SHORT_DESCRIPTION, pastePresentationName);
            		JMenuItem miPaste = new HighlightMenuItem(pasteAction);
            		miPaste.setEnabled(clipboardEnabled.canPaste());
            		add(miPaste);
            	}
            
            } else {
            	
            	JMenuItem miCopy = new HighlightMenuItem(getCopyAction());
                add(miCopy);
            }
            
            if (tree.canEditSelection()) {
                addSeparator();
                JMenuItem miRename = new HighlightMenuItem(getRenameAction());
                miRename.setEnabled(tree.canEditPath(path));
                add(miRename);
            }
            // The change-type array must be allocated before the loop, because getChangeTypeAction
            // indexes into it.
            if (tree.allowsInsertion()) {
                String changeType = GuiResources.getDefaultString("magicTreeChangeType");
                JMenu mChangeType = SelverixMenuBar.newMenu(GuiResources.getDisplayText(changeType));
                mChangeType.setMnemonic(GuiResources.getMnemonic(changeType));
                mChangeType.setIcon(GuiUtils.getEmptyIcon());
                add(mChangeType);
                int typeMax = tree.getInsertionLimit();
                changeTypeActions = new Action[typeMax];
                boolean anyEnabled = false;
                for (int type = 0; type < typeMax; type++) {
                    JMenuItem miChangeType = 
                    	new HighlightMenuItem(getChangeTypeAction(type));
                    boolean canChangeType = tree.canChangeType(path, type);
                    // The submenu stays enabled if at least one type is allowed; for example, with
                    // a limit of 3 and only type 1 allowed, items 0 and 2 are disabled while the
                    // submenu itself stays usable.
                    anyEnabled = anyEnabled || canChangeType;
                    miChangeType.setEnabled(canChangeType);
                    mChangeType.add(miChangeType);
                }
                // With no allowed type, the whole submenu is greyed out so the user does not open
                // an empty choice.
                if (!anyEnabled) mChangeType.setEnabled(false);
            }
            // The namespace item is shown for elements and attributes; the declarations item is
            // added only for element nodes.
            if (tree.isElementOrAttribute(path)) {
            	addSeparator();
            	JMenuItem miNamespace = new HighlightMenuItem(getNamespaceAction());
            	add(miNamespace);
            	if (tree.isElementNode(path)) {
            		JMenuItem miNamespaceDeclaration = new HighlightMenuItem(getNamespaceDeclarationAction());
                	add(miNamespaceDeclaration);
            	}
            }
           
        }
        // Checked for both branches, so canActivate may receive a null path; the component count
        // check keeps a separator from opening an otherwise empty menu.
        if (tree.canActivate(path)) {
            if (getComponentCount() > 0) addSeparator();
            JMenuItem miProperties = new HighlightMenuItem(getPropertiesAction());
            add(miProperties);
        }
    }
	
	private void buildAddChildMenu() {
        // When typed insertion is allowed, one submenu item is built per type code from 0 to
        // getInsertionLimit minus 1; otherwise a single untyped item is shown, enabled by
        // acceptsChildren. In the null-path branch, path is null here too.
        if (tree.allowsInsertion()) {
            String addChild = GuiResources.getDefaultString("magicTreeAddChild");
            JMenu mAddChild = 
            		SelverixMenuBar.newMenu(GuiResources.getDisplayText(addChild));
            mAddChild.setMnemonic(GuiResources.getMnemonic(addChild));
            mAddChild.setIcon(GuiUtils.loadIcon("magicTreeAddChild"));
            add(mAddChild);
            // The array is sized before the loop so getAddChildAction(type) can store its action
            // at every index the loop visits.
            int typeMax = tree.getInsertionLimit();
            addChildActions = new Action[typeMax];
            boolean anyEnabled = false;
            for (int type = 0; type < typeMax; type++) {
                JMenuItem miAddChild = 
                	new HighlightMenuItem(getAddChildAction(type));
                boolean canAddChild = tree.canInsertType(path, type);
                anyEnabled = anyEnabled || canAddChild;
                miAddChild.setEnabled(canAddChild);
                mAddChild.add(miAddChild);
            }
            // Same all-disabled rule as the change-type submenu: the parent menu is disabled only
            // when no type can be inserted.
            if (!anyEnabled) mAddChild.setEnabled(false);
        } else {
            JMenuItem miAddChild = new HighlightMenuItem(getAddChildAction());
            miAddChild.setEnabled(tree.acceptsChildren(path));
            add(miAddChild);
        }
    }
    
    /**
     * Mirrors buildAddChildMenu but asks whether a sibling of the given type fits next to path; it
     * is called only for a non-null path, so the untyped fallback can check the parent.
     */
    private void buildInsertSiblingMenu() {
        if (tree.allowsInsertion()) {
            String insertSibling = 
            		GuiResources.getDefaultString("magicTreeInsertSibling");
            JMenu mInsertSibling = 
            		SelverixMenuBar.newMenu(GuiResources.getDisplayText(insertSibling));
            mInsertSibling.setMnemonic(GuiResources.getMnemonic(insertSibling));
            mInsertSibling.setIcon(GuiUtils.getEmptyIcon());
            add(mInsertSibling);
            int typeMax = tree.getInsertionLimit();
            insertSiblingActions = new Action[typeMax];
            boolean anyEnabled = false;
            for (int type = 0; type < typeMax; type++) {
                JMenuItem miInsertSibling = 
                	new HighlightMenuItem(getInsertSiblingAction(type));
                boolean canInsertSibling = tree.canInsertSibling(path, type);
                anyEnabled = anyEnabled || canInsertSibling;
                miInsertSibling.setEnabled(canInsertSibling);
                mInsertSibling.add(miInsertSibling);
            }
            if (!anyEnabled) mInsertSibling.setEnabled(false);
        } else {
            JMenuItem miInsertSibling = new HighlightMenuItem(getInsertSiblingAction());
            miInsertSibling.setEnabled(tree.parentAcceptsChildren(path));
            add(miInsertSibling);
        }
    }
    
    /**
     * Each getter builds its action on first use and returns the cached one afterwards, so the
     * listener always sees this menu's tree and path.
     */
    public Action getExpandAction() {
        if (expandAction == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.expandNode(path);
               }
            };
            expandAction = Actions.createActionWithIcon(
                listener, "magicTreeExpand", "magicTreeExpandToolTip", 0, 0
            );
        }
        return expandAction;
    }
    
    public Action getCollapseAction() {
        if (collapseAction == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.collapseNode(path);
               }
            };
            collapseAction = Actions.createActionWithIcon(
                listener, "magicTreeCollapse", "magicTreeCollapseToolTip", 0, 0
            );
        }
        return collapseAction;
    }
    
    public Action getPropertiesAction() {
        if (propertiesAction == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.activate(path);
               }
            };
            // Ctrl+Enter is attached to the properties action, matching the key code and modifier
            // arguments used by the other accelerators here.
            propertiesAction = Actions.createActionWithIcon(
                listener, "magicTreeProperties", "magicTreePropertiesToolTip",
                KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK
            );
        }
        return propertiesAction;
    }
    
    public Action getAddChildAction() {
        if (addChildAction == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.addChild(path);
               }
            };
            addChildAction = Actions.createActionWithIcon(
                listener, "magicTreeAddChild", "magicTreeAddChildToolTip", 0, 0
            );
        }
        return addChildAction;
    }
    
    public Action getInsertSiblingAction() {
        if (insertSiblingAction == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.addSibling(path);
               }
            };
            // No icon argument is given (null), unlike the typed sibling actions, which pass a
            // per-type icon.
            insertSiblingAction = Actions.createActionFromKey(
                listener, "magicTreeInsertSibling", "magicTreeInsertSiblingToolTip", 0, 0, null
            );
        }
        return insertSiblingAction;
    }
    
        
    /**
     * Requires addChildActions to be allocated already with type below its length, which only
     * buildAddChildMenu ensures. Resource keys are built from the type code; for example, type 2
     * yields magicTreeAddChild_2 and magicTreeAddChildToolTip_2.
     */
    public Action getAddChildAction(final int type) {
        if (addChildActions[type] == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.addTypedChild(path, type);
               }
            };
            String key = 
            	new StringBuffer("magicTreeAddChild_").append(type).toString();
            String keyTooltip = 
            	new StringBuffer("magicTreeAddChildToolTip_").append(type).toString();
            Icon icon = iconForType(type);
            addChildActions[type] = Actions.createActionFromKey(
                listener, key, keyTooltip, 0, 0, icon
            );
        }
        return addChildActions[type];
    }
    
    /**
     * Same contract as the typed add-child getter, using insertSiblingActions and keys such as
     * magicTreeInsertSibling_2.
     */
    public Action getInsertSiblingAction(final int type) {
        if (insertSiblingActions[type] == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.addTypedSibling(path, type);
               }
            };
            String key = 
            	new StringBuffer("magicTreeInsertSibling_").append(type).toString();
            String keyTooltip = 
            	new StringBuffer("magicTreeInsertSiblingToolTip_").append(type).toString();
            Icon icon = iconForType(type);
            insertSiblingActions[type] = Actions.createActionFromKey(
                listener, key, keyTooltip, 0, 0, icon
            );
        }
        return insertSiblingActions[type];
    }
    
    /**
     * Delete is set as the accelerator and the editDelete icon is loaded explicitly; the action
     * calls removeNode on the fixed path.
     */
    public Action getRemoveAction() {
        if (removeAction == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.removeNode(path);
               }
            };
            Icon icon = GuiUtils.loadIcon("editDelete");
            removeAction = Actions.createActionFromKey(
                listener, 
                "magicTreeRemove", 
                "magicTreeRemoveToolTip", 
                KeyEvent.VK_DELETE, 
                0,
                icon
            );
        }
        return removeAction;
    }
    
    public Action getMoveUpAction() {
        if (moveUpAction == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.moveUp(path);
               }
            };
            // Ctrl+Up and Ctrl+Down are bound to moving the node among its siblings; enablement
            // comes from canMoveUp and canMoveDown at build time.
            moveUpAction = Actions.createActionWithIcon(
                listener, "magicTreeMoveUp", "magicTreeMoveUpToolTip", 
                KeyEvent.VK_UP, KeyEvent.CTRL_MASK
            );
        }
        return moveUpAction;
    }
    
    public Action getMoveDownAction() {
        if (moveDownAction == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.moveDown(path);
               }
            };
            moveDownAction = Actions.createActionWithIcon(
                listener, "magicTreeMoveDown", "magicTreeMoveDownToolTip", 
                KeyEvent.VK_DOWN, KeyEvent.CTRL_MASK
            );
        }
        return moveDownAction;
    }
    
    /**
     * F2 starts in-place editing of the node label at the fixed path.
     */
    public Action getRenameAction() {
        if (renameAction == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.startEditingAtPath(path);
               }
            };
            renameAction = Actions.createActionFromKey(
                listener, "magicTreeRename", "magicTreeRenameToolTip", KeyEvent.VK_F2, 0, null
            );
        }
        return renameAction;
    }
    
    /**
     * Used only for trees that are not a ValueSource; Actions.copyAction supplies the standard
     * copy presentation around this listener.
     */
    public Action getCopyAction() {
    	if (copyAction == null) {
    		ActionListener listener = new ActionListener() {
    			public void actionPerformed(ActionEvent ae) {
    				tree.copyPathToClipboard(path);
    			}
    		};
    		copyAction = Actions.copyAction(listener);
    	}
    	return copyAction;
    }
        
    /**
     * Requires changeTypeActions to be allocated with type below its length, as the change-type
     * block in the constructor does; for example, type 0 yields the key magicTreeChangeType_0.
     */
    public Action getChangeTypeAction(final int type) {
        if (changeTypeActions[type] == null) {
            ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.changeType(path, type);
               }
            };
            String key = 
            	new StringBuffer("magicTreeChangeType_").append(type).toString();
            String keyTooltip = 
            	new StringBuffer("magicTreeChangeTypeToolTip_").append(type).toString();
            Icon icon = iconForType(type);
            changeTypeActions[type] = Actions.createActionFromKey(
                listener, key, keyTooltip, 0, 0, icon
            );
        }
        return changeTypeActions[type];
    }
    
    /**
     * Maps the tree's node type codes to icon names; a code matching none of the cases leaves
     * iconName null, and that null is passed on to loadIcon.
     */
    private Icon iconForType(int type) {
        String iconName = null;
        
        // node type codes as used by the tree
        switch (type) {
            case BaseNode.ELEMENT_TYPE:                  iconName = "treeNodeElement"; break;
            case BaseNode.ATTRIBUTE_TYPE:                  iconName = "treeNodeAttribute"; break;
            case BaseNode.COMMENT_TYPE:                  iconName = "treeNodeComment"; break;
            case BaseNode.CONTENT_TYPE:                  iconName = "treeNodeContent"; break;
            case BaseNode.CDATA_TYPE:                  iconName = "treeNodeCDATA"; break;
        }
        
        return GuiUtils.loadIcon(iconName);
    }
    
    /**
     * Opens namespace selection for an element or attribute node; the constructor adds it only in
     * that case.
     */
    public Action getNamespaceAction() {
    	if (namespaceAction == null) {
    		ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.chooseNamespace(path);
               }
            };
            namespaceAction = Actions.createActionFromKey(
                listener, 
                "magicTreeNamespace", 
                "magicTreeNamespaceToolTip", 
                0, 
                0, 
                null);
    	}
    	return namespaceAction;
    }
    
    /**
     * Opens the namespace declarations editor; the constructor adds it only for element nodes.
     */
    public Action getNamespaceDeclarationAction() {
    	if (namespaceDeclarationAction == null) {
    		ActionListener listener = new ActionListener() {
               public void actionPerformed(ActionEvent ae) {
                   tree.editDeclaredNamespaces(path);
               }
            };
            namespaceDeclarationAction = Actions.createActionFromKey(
                listener, 
                "magicTreeNamespaceDeclaration", 
                "magicTreeNamespaceDeclarationToolTip", 
                0, 
                0, 
                null
            );
    	}
    	return namespaceDeclarationAction;
    }
    
    /**
     * Returns the same item object whether or not it was added to this menu, so callers must not
     * assume it is visible.
     */
    public JMenuItem getRemoveMenuItem() {
    	return removeMenuItem;
    }
    
}
