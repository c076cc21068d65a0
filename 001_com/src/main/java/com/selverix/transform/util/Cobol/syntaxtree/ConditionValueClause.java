package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

/**
 * Wraps a DataValueClause as a condition's value clause, reusing that data clause node instead of
 * holding children of its own. The constructor sets the parent link on a non-null child, and
 * accept routes to the matching visitor overload.
 */
public class ConditionValueClause implements Node {
   private Node parent;
   public DataValueClause dataValueClause;

   public ConditionValueClause(final DataValueClause n0) {
      dataValueClause = n0;
      if ( dataValueClause != null ) dataValueClause.setParent(this);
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
