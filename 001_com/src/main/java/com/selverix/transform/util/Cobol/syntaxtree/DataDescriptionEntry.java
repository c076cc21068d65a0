package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

/**
 * Represents one data description entry as a single NodeChoice, with its alternative forms held
 * inside that choice. The constructor links the choice back to this node when it is non-null, and
 * accept dispatches to the visitor's overload for this type.
 */
public class DataDescriptionEntry implements Node {
   private Node parent;
   public NodeChoice nodeChoice;

   public DataDescriptionEntry(final NodeChoice n0) {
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
