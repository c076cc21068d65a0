/*
 * Holds a comment line as one NodeList child. The constructor links the list back to this node
 * unless it is null, and the accept overloads hand the node to a visitor; the second overload
 * returns whatever the visitor returns.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class CommentLine implements Node {
   private Node parent;
   public NodeList nodeList;

   public CommentLine(final NodeList n0) {
      nodeList = n0;
      if ( nodeList != null ) nodeList.setParent(this);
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
