package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

/**
 * Holds a blank-when-zero data clause as a leading NodeToken, a NodeOptional and a NodeChoice,
 * each made a child of this node when non-null. One constructor takes the leading token from the
 * caller; the other creates the token itself.
 */
public class DataBlankWhenZeroClause implements Node {
   private Node parent;
   public NodeToken nodeToken;
   public NodeOptional nodeOptional;
   public NodeChoice nodeChoice;

   public DataBlankWhenZeroClause(final NodeToken n0, final NodeOptional n1, final NodeChoice n2) {
      nodeToken = n0;
      if ( nodeToken != null ) nodeToken.setParent(this);
      nodeOptional = n1;
      if ( nodeOptional != null ) nodeOptional.setParent(this);
      nodeChoice = n2;
      if ( nodeChoice != null ) nodeChoice.setParent(this);
   }

   /**
    * Builds the leading token from the literal "blank", so callers pass only the optional part and
    * the choice. The fields come out in the same order as with the three-argument form, so
    * visitors see the same layout either way.
    */
   public DataBlankWhenZeroClause(final NodeOptional n0, final NodeChoice n1) {
      nodeToken = new NodeToken("blank");
      if ( nodeToken != null ) nodeToken.setParent(this);
      nodeOptional = n0;
      if ( nodeOptional != null ) nodeOptional.setParent(this);
      nodeChoice = n1;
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
