/*
 * Restricts tree-path selection to paths the inherited TreePathFilter check accepts and whose type
 * is TYPE_DEFAULT (0) or TYPE_FIXED (1); both constructors only forward to TreePathFilter.
 */
package com.selverix.transform.gui.model;

import javax.swing.tree.TreePath;

/**
 * Base node that only allows selecting types 0 and 1.
 */
public abstract class AbstractSelectableNode extends TreePathFilter {

	protected AbstractSelectableNode(ProjectModel project, DataFormat dataFormat) {
		super(project, dataFormat);
	}

	protected AbstractSelectableNode(ProjectModel project,
			DataFormat dataFormat, FormatNode anotherOne) {
		super(project, dataFormat, anotherOne);
	}

	/**
	 * isSelectable calls this through dynamic dispatch, so a subclass overriding it changes which
	 * types are selectable.
	 */
	public boolean isSupportedType(int type) {
		return type == FormatNode.TYPE_DEFAULT || type == FormatNode.TYPE_FIXED;
	}

	public boolean isSelectable(TreePath path, int type, int rootLevel) {
		return super.isSelectable(path, type, rootLevel) && isSupportedType(type);
	}

}
