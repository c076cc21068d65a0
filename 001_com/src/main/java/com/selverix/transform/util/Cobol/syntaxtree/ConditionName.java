package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

/**
 * Names a condition by wrapping one CobolWord, the same child type DataName uses. The constructor
 * makes this node the word's parent unless the word is null, and accept sends the node to the
 * visitor's overload for ConditionName.
 */
public class ConditionName implements Node {
   private Node parent;
   public CobolWord cobolWord;

   public ConditionName(final CobolWord n0) {
      cobolWord = n0;
      if ( cobolWord != null ) cobolWord.setParent(this);
   }

   public void accept(final Visitor v) {
      v.visit(this);
   }
   public Object accept(final ObjectVisitor v, final Object argu) {
      return v.visit(this,argu);
   }

   public void setParent(final Node n) { parent = n; }
   public Node getParent()             { return parent; }
}
