/*
 * Wraps a single NodeToken as a COBOL word node, which DataName and ConditionName in turn wrap.
 * The constructor sets itself as the token's parent when the token is non-null, and accept
 * dispatches to the visitor's overload for this type.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class CobolWord implements Node {
   private Node parent;
   public NodeToken nodeToken;

   public CobolWord(final NodeToken n0) {
      nodeToken = n0;
      if ( nodeToken != null ) nodeToken.setParent(this);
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
