package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

/**
 * Holds one clause of a data description entry as a single NodeChoice among the clause forms. The
 * constructor becomes the choice's parent unless it is null, and the accept overloads pass this
 * node to a visitor, the second also passing argu through.
 */
public class DataDescriptionEntryClause implements Node {
   private Node parent;
   public NodeChoice nodeChoice;

   public DataDescriptionEntryClause(final NodeChoice n0) {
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
