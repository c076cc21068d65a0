/*
 * Top-level node made of a NodeOptional, a NodeListOptional and a closing NodeToken. Both
 * constructors set this node as parent of every non-null child. The node's own parent stays null
 * unless another node calls setParent on it.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class CompilationUnit implements Node {
   private Node parent;
   public NodeOptional nodeOptional;
   public NodeListOptional nodeListOptional;
   public NodeToken nodeToken;

   public CompilationUnit(final NodeOptional n0, final NodeListOptional n1, final NodeToken n2) {
      nodeOptional = n0;
      if ( nodeOptional != null ) nodeOptional.setParent(this);
      nodeListOptional = n1;
      if ( nodeListOptional != null ) nodeListOptional.setParent(this);
      nodeToken = n2;
      if ( nodeToken != null ) nodeToken.setParent(this);
   }

   /**
    * Use this form when no token object is at hand. It builds nodeToken itself, so nodeToken is
    * never null on this path. The three-argument form keeps whatever the caller passes, including
    * null.
    */
   public CompilationUnit(final NodeOptional n0, final NodeListOptional n1) {
      nodeOptional = n0;
      if ( nodeOptional != null ) nodeOptional.setParent(this);
      nodeListOptional = n1;
      if ( nodeListOptional != null ) nodeListOptional.setParent(this);
      nodeToken = new NodeToken("");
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
