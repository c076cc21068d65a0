package com.selverix.transform.util.copybook;

import com.selverix.transform.util.parser.node.Token;

import java.util.Vector;

class CopybookTreeConverter {

	/**
	 * Follows child as a chain and ignores parent. The chain is added last first, and trimSpecials
	 * runs only when a chain exists. A null name fails on intern().
	 */
	static Token toTreeNode(RawToken copybookNode) {
		Token node = new Token(copybookNode.name.intern(),
				copybookNode.level, copybookNode.length, copybookNode.size,
				copybookNode.offset, copybookNode.decimals);
		if (copybookNode.child == null) {
			return node;
		}
		Vector temp = new Vector();
		RawToken orig = copybookNode;
		while (copybookNode.child != null) {
			copybookNode = copybookNode.child;
			temp.addElement(new Token(
					copybookNode.name.intern(), copybookNode.level,
					copybookNode.length, copybookNode.size,
					copybookNode.offset, copybookNode.decimals));

		}

		for (int i = temp.size() - 1; i >= 0; i--) {
			node.addSpecial((Token) temp.elementAt(i));
		}
		node.trimSpecials();
		return node;

	}
}
