/*
 * Turns a RawToken and the chain of tokens reached through its child links into one NodeToken
 * tree. The chained tokens are attached to the head through addSpecial, and parent links are never
 * read.
 */
package com.selverix.transform.util.Cobol;

import com.selverix.transform.util.Cobol.syntaxtree.NodeToken;

import java.util.Vector;

class CopybookTreeConverter {

	static NodeToken toTreeNode(RawToken copybookNode) {
		NodeToken node = new NodeToken(copybookNode.name.intern(),
				copybookNode.level, copybookNode.length, copybookNode.size,
				copybookNode.offset, copybookNode.decimals);
		if (copybookNode.child == null) {
			return node;
		}
		Vector temp = new Vector();
		RawToken orig = copybookNode;
		while (copybookNode.child != null) {
			copybookNode = copybookNode.child;
			temp.addElement(new NodeToken(
					copybookNode.name.intern(), copybookNode.level,
					copybookNode.length, copybookNode.size,
					copybookNode.offset, copybookNode.decimals));

		}

		// The chain was collected from head to tail, so counting down adds the deepest token
		// first: for head, A, B, token B goes in before A.
		for (int i = temp.size() - 1; i >= 0; i--) {
			node.addSpecial((NodeToken) temp.elementAt(i));
		}
		node.trimSpecials();
		return node;

	}
}
