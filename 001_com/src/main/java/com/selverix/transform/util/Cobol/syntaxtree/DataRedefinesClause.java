/*
 * Represents a redefines clause as a leading NodeToken and the DataName being redefined, each
 * given this node as parent when non-null.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class DataRedefinesClause implements Node {
   private Node parent;
   public NodeToken nodeToken;
   public DataName dataName;

   public DataRedefinesClause(final NodeToken n0, final DataName n1) {
      nodeToken = n0;
      if ( nodeToken != null ) nodeToken.setParent(this);
      dataName = n1;
      if ( dataName != null ) dataName.setParent(this);
   }

   /**
    * Creates the leading token from the literal "redefines", so only the target DataName has to
    * come from the caller. The field order matches the two-argument form.
    */
   public DataRedefinesClause(final DataName n0) {
      nodeToken = new NodeToken("redefines");
      if ( nodeToken != null ) nodeToken.setParent(this);
      dataName = n0;
      if ( dataName != null ) dataName.setParent(this);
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
