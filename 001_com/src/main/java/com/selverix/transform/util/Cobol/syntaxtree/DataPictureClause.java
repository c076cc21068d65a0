/*
 * Represents a picture data clause as a NodeChoice, then a NodeOptional, then the PictureString
 * itself, the only child with a specific node type. The constructor stores them in that order and
 * sets this node as parent of each non-null one, and accept dispatches to the visitor's overload
 * for this class.
 */
package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

public class DataPictureClause implements Node {
   private Node parent;
   public NodeChoice nodeChoice;
   public NodeOptional nodeOptional;
   public PictureString pictureString;

   public DataPictureClause(final NodeChoice n0, final NodeOptional n1, final PictureString n2) {
      nodeChoice = n0;
      if ( nodeChoice != null ) nodeChoice.setParent(this);
      nodeOptional = n1;
      if ( nodeOptional != null ) nodeOptional.setParent(this);
      pictureString = n2;
      if ( pictureString != null ) pictureString.setParent(this);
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
