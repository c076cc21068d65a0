package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

/**
 * Represents a global data clause as a NodeOptional followed by a NodeToken, each linked to this
 * node as parent when non-null. Either constructor yields the same two fields in the same order
 * for visitors.
 */
public class DataGlobalClause implements Node {
   private Node parent;
   public NodeOptional nodeOptional;
   public NodeToken nodeToken;

   public DataGlobalClause(final NodeOptional n0, final NodeToken n1) {
      nodeOptional = n0;
      if ( nodeOptional != null ) nodeOptional.setParent(this);
      nodeToken = n1;
      if ( nodeToken != null ) nodeToken.setParent(this);
   }

   /**
    * For callers that have only the optional part. The token is built from the literal "global"
    * instead of being supplied, so nodeToken is always set on this path.
    */
   public DataGlobalClause(final NodeOptional n0) {
      nodeOptional = n0;
      if ( nodeOptional != null ) nodeOptional.setParent(this);
      nodeToken = new NodeToken("global");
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
