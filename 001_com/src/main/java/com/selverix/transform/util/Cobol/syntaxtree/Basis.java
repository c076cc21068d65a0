/*
 * Wraps one NodeChoice as a basis node. The constructor becomes the child's parent unless the
 * child is null, and each accept overload passes this node to the visitor's visit method for this
 * type.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class Basis implements Node {
   private Node parent;
   public NodeChoice nodeChoice;

   public Basis(final NodeChoice n0) {
      nodeChoice = n0;
      if ( nodeChoice != null ) nodeChoice.setParent(this);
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
