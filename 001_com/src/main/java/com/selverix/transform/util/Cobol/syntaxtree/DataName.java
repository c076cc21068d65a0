package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

/**
 * Names a data item by wrapping one CobolWord; DataRedefinesClause holds a DataName as its child.
 * The constructor sets the word's parent unless the word is null, and accept dispatches to the
 * visitor's DataName overload.
 */
public class DataName implements Node {
   private Node parent;
   public CobolWord cobolWord;

   public DataName(final CobolWord n0) {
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
