/*
 * Holds an arithmetic expression in the COBOL syntax tree as a TimesDiv term followed by a
 * NodeListOptional of further parts. The constructor stores both and makes this node their parent,
 * skipping any null child. Visitors reach the node through the two accept overloads.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class ArithmeticExpression implements Node {
   private Node parent;
   public TimesDiv timesDiv;
   public NodeListOptional nodeListOptional;

   public ArithmeticExpression(final TimesDiv n0, final NodeListOptional n1) {
      timesDiv = n0;
      if ( timesDiv != null ) timesDiv.setParent(this);
      nodeListOptional = n1;
      if ( nodeListOptional != null ) nodeListOptional.setParent(this);
   }

   public void accept(final Visitor v) {
      v.visit(this);
   }
   /**
    * The argument reaches the visitor unchanged, and whatever its visit returns becomes the result
    * here.
    */
   public Object accept(final ObjectVisitor v, final Object argu) {
      return v.visit(this,argu);
   }

   public void setParent(final Node n) { parent = n; }
   public Node getParent()             { return parent; }
}
