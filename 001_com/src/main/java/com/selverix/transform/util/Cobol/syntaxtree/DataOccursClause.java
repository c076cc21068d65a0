package com.selverix.transform.util.Cobol.syntaxtree;

import com.selverix.transform.util.Cobol.visitor.ObjectVisitor;
import com.selverix.transform.util.Cobol.visitor.Visitor;

/**
 * Represents an occurs clause as seven children in fixed order: a leading NodeToken, a
 * NodeOptional, the IntegerConstant, two more NodeOptionals, a NodeListOptional and a final
 * NodeOptional. Each constructor stores them and makes this node the parent of every non-null
 * child, so a visitor can walk upward from any of them. Only integerConstant has a specific node
 * type; the rest are generic containers.
 */
public class DataOccursClause implements Node {
   private Node parent;
   public NodeToken nodeToken;
   public NodeOptional nodeOptional;
   public IntegerConstant integerConstant;
   public NodeOptional nodeOptional1;
   public NodeOptional nodeOptional2;
   public NodeListOptional nodeListOptional;
   public NodeOptional nodeOptional3;

   /**
    * Full form: n0 through n6 map in order onto the seven fields. Any of them may be null, and
    * then no parent link is set for that child.
    */
   public DataOccursClause(final NodeToken n0, final NodeOptional n1, final IntegerConstant n2, final NodeOptional n3, final NodeOptional n4, final NodeListOptional n5, final NodeOptional n6) {
      nodeToken = n0;
      if ( nodeToken != null ) nodeToken.setParent(this);
      nodeOptional = n1;
      if ( nodeOptional != null ) nodeOptional.setParent(this);
      integerConstant = n2;
      if ( integerConstant != null ) integerConstant.setParent(this);
      nodeOptional1 = n3;
      if ( nodeOptional1 != null ) nodeOptional1.setParent(this);
      nodeOptional2 = n4;
      if ( nodeOptional2 != null ) nodeOptional2.setParent(this);
      nodeListOptional = n5;
      if ( nodeListOptional != null ) nodeListOptional.setParent(this);
      nodeOptional3 = n6;
      if ( nodeOptional3 != null ) nodeOptional3.setParent(this);
   }

   /**
    * Same layout without a caller-supplied token: the token is created from the literal "occurs",
    * so the six arguments shift by one place. For example, n0 lands in nodeOptional and n5 in
    * nodeOptional3.
    */
   public DataOccursClause(final NodeOptional n0, final IntegerConstant n1, final NodeOptional n2, final NodeOptional n3, final NodeListOptional n4, final NodeOptional n5) {
      nodeToken = new NodeToken("occurs");
      if ( nodeToken != null ) nodeToken.setParent(this);
      nodeOptional = n0;
      if ( nodeOptional != null ) nodeOptional.setParent(this);
      integerConstant = n1;
      if ( integerConstant != null ) integerConstant.setParent(this);
      nodeOptional1 = n2;
      if ( nodeOptional1 != null ) nodeOptional1.setParent(this);
      nodeOptional2 = n3;
      if ( nodeOptional2 != null ) nodeOptional2.setParent(this);
      nodeListOptional = n4;
      if ( nodeListOptional != null ) nodeListOptional.setParent(this);
      nodeOptional3 = n5;
      if ( nodeOptional3 != null ) nodeOptional3.setParent(this);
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
