/*
 * Walks a parsed COBOL syntax tree depth first, with each visit method sending the visitor into a
 * node's fields in declaration order. The generic container nodes (lists, optional nodes and
 * sequences) loop over their elements or skip themselves when absent. Tokens end the descent, so a
 * bare traversal produces nothing. A subclass can override any single visit method to act on that
 * node type and still inherit the walk over every other type. Expression nodes recurse through one
 * another: ArithmeticExpression reaches TimesDiv, TimesDiv reaches Power, and Power reaches Basis,
 * so a nested expression is walked to its leaves.
 */
package com.selverix.transform.util.Cobol.visitor;

import com.selverix.transform.util.Cobol.syntaxtree.ArithmeticExpression;
import com.selverix.transform.util.Cobol.syntaxtree.Basis;
import com.selverix.transform.util.Cobol.syntaxtree.CobolWord;
import com.selverix.transform.util.Cobol.syntaxtree.CommentLine;
import com.selverix.transform.util.Cobol.syntaxtree.CompilationUnit;
import com.selverix.transform.util.Cobol.syntaxtree.ConditionName;
import com.selverix.transform.util.Cobol.syntaxtree.ConditionValueClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataBlankWhenZeroClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataDescriptionEntry;
import com.selverix.transform.util.Cobol.syntaxtree.DataDescriptionEntryClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataExternalClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataGlobalClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataJustifiedClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataName;
import com.selverix.transform.util.Cobol.syntaxtree.DataOccursClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataPictureClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataRedefinesClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataSignClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataSynchronizedClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataUsageClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataValueClause;
import com.selverix.transform.util.Cobol.syntaxtree.FigurativeConstant;
import com.selverix.transform.util.Cobol.syntaxtree.FileDefinition;
import com.selverix.transform.util.Cobol.syntaxtree.FileName;
import com.selverix.transform.util.Cobol.syntaxtree.Identifier;
import com.selverix.transform.util.Cobol.syntaxtree.IndexName;
import com.selverix.transform.util.Cobol.syntaxtree.IntegerConstant;
import com.selverix.transform.util.Cobol.syntaxtree.LeftmostCharacterPosition;
import com.selverix.transform.util.Cobol.syntaxtree.Length;
import com.selverix.transform.util.Cobol.syntaxtree.LevelNumber;
import com.selverix.transform.util.Cobol.syntaxtree.Literal;
import com.selverix.transform.util.Cobol.syntaxtree.Node;
import com.selverix.transform.util.Cobol.syntaxtree.NodeList;
import com.selverix.transform.util.Cobol.syntaxtree.NodeListOptional;
import com.selverix.transform.util.Cobol.syntaxtree.NodeOptional;
import com.selverix.transform.util.Cobol.syntaxtree.NodeSequence;
import com.selverix.transform.util.Cobol.syntaxtree.NodeToken;
import com.selverix.transform.util.Cobol.syntaxtree.NonNumericConstant;
import com.selverix.transform.util.Cobol.syntaxtree.NumericConstant;
import com.selverix.transform.util.Cobol.syntaxtree.PictureChars;
import com.selverix.transform.util.Cobol.syntaxtree.PicturePunctuation;
import com.selverix.transform.util.Cobol.syntaxtree.PictureSign;
import com.selverix.transform.util.Cobol.syntaxtree.PictureString;
import com.selverix.transform.util.Cobol.syntaxtree.Power;
import com.selverix.transform.util.Cobol.syntaxtree.QualifiedDataName;
import com.selverix.transform.util.Cobol.syntaxtree.RenamesClause;
import com.selverix.transform.util.Cobol.syntaxtree.SpecialRegister;
import com.selverix.transform.util.Cobol.syntaxtree.Subscript;
import com.selverix.transform.util.Cobol.syntaxtree.TimesDiv;

import java.util.Enumeration;

/**
 * Has no state of its own, so one instance can be reused across trees, though a subclass that adds
 * fields changes that.
 */
public class DepthFirstVisitor implements Visitor
{
   /**
    * Visits every element in the order the list's enumeration yields it; each element picks its
    * own visit overload through accept.
    */
   @Override
   public void visit(NodeList n) {
      Enumeration e = n.elements();
      while ( e.hasMoreElements() ) {
         ((Node)e.nextElement()).accept(this);
      }
   }

   /**
    * present() guards the loop, so an optional list that matched nothing is skipped without
    * enumerating it.
    */
   @Override
   public void visit(NodeListOptional n) {
      if ( n.present() ) {
         Enumeration e = n.elements();
         while ( e.hasMoreElements() ) {
            ((Node)e.nextElement()).accept(this);
         }
      }
   }

   /**
    * n.node is dereferenced only when present() is true; an absent optional is passed over
    * silently.
    */
   @Override
   public void visit(NodeOptional n) {
      if ( n.present() )
         n.node.accept(this);
   }

   /**
    * Visits the parts of a grouped sequence in order, the same way a NodeList is handled.
    */
   @Override
   public void visit(NodeSequence n) {
      Enumeration e = n.elements();
      while ( e.hasMoreElements() ) {
         ((Node)e.nextElement()).accept(this);
      }
   }

   /**
    * Leaf of every path: tokens carry the source text but have no children, so the walk stops
    * here.
    */
   @Override
   public void visit(NodeToken n) { }

   @Override
   public void visit(CobolWord n) {
      n.nodeToken.accept(this);
   }

   @Override
   public void visit(IntegerConstant n) {
      n.nodeChoice.accept(this);
   }

   /**
    * Keeps source order: the optional part before the integer, then the integer, then the optional
    * part after it.
    */
   @Override
   public void visit(NumericConstant n) {
      n.nodeOptional.accept(this);
      n.integerConstant.accept(this);
      n.nodeOptional1.accept(this);
   }

   @Override
   public void visit(LevelNumber n) {
      n.nodeToken.accept(this);
   }

   @Override
   public void visit(FigurativeConstant n) {
      n.nodeChoice.accept(this);
   }

   @Override
   public void visit(NonNumericConstant n) {
      n.nodeChoice.accept(this);
   }

   /**
    * The optional part is visited before the chosen alternative, matching the order they appear in
    * the tree.
    */
   @Override
   public void visit(Literal n) {
      n.nodeOptional.accept(this);
      n.nodeChoice.accept(this);
   }

   @Override
   public void visit(Identifier n) {
      n.nodeChoice.accept(this);
   }

   @Override
   public void visit(QualifiedDataName n) {
      n.nodeChoice.accept(this);
   }

   /**
    * Only the arithmetic expression is walked; any tokens around it are not visited.
    */
   @Override
   public void visit(Length n) {
      n.arithmeticExpression.accept(this);
   }

   /**
    * Like Length, only the arithmetic expression is descended into.
    */
   @Override
   public void visit(LeftmostCharacterPosition n) {
      n.arithmeticExpression.accept(this);
   }

   @Override
   public void visit(Subscript n) {
      n.nodeList.accept(this);
   }

   @Override
   public void visit(ConditionName n) {
      n.cobolWord.accept(this);
   }

   @Override
   public void visit(DataName n) {
      n.cobolWord.accept(this);
   }

   @Override
   public void visit(FileName n) {
      n.cobolWord.accept(this);
   }

   @Override
   public void visit(IndexName n) {
      n.cobolWord.accept(this);
   }

   @Override
   public void visit(SpecialRegister n) {
      n.nodeChoice.accept(this);
   }

   /**
    * First operand through timesDiv, then any further terms in nodeListOptional, so operands are
    * reached left to right.
    */
   @Override
   public void visit(ArithmeticExpression n) {
      n.timesDiv.accept(this);
      n.nodeListOptional.accept(this);
   }

   @Override
   public void visit(TimesDiv n) {
      n.power.accept(this);
      n.nodeListOptional.accept(this);
   }

   /**
    * Optional part first, then the basis, then any trailing list, which may hold further
    * Power-level operands.
    */
   @Override
   public void visit(Power n) {
      n.nodeOptional.accept(this);
      n.basis.accept(this);
      n.nodeListOptional.accept(this);
   }

   @Override
   public void visit(Basis n) {
      n.nodeChoice.accept(this);
   }

   @Override
   public void visit(CommentLine n) {
      n.nodeList.accept(this);
   }

   /**
    * Optional leading part, then the repeated entries, then the closing token last.
    */
   @Override
   public void visit(CompilationUnit n) {
      n.nodeOptional.accept(this);
      n.nodeListOptional.accept(this);
      n.nodeToken.accept(this);
   }

   /**
    * The tokens and the file name are interleaved in source order, with the clause list visited
    * before the final token.
    */
   @Override
   public void visit(FileDefinition n) {
      n.nodeToken.accept(this);
      n.fileName.accept(this);
      n.nodeToken1.accept(this);
      n.nodeToken2.accept(this);
      n.nodeListOptional.accept(this);
      n.nodeToken3.accept(this);
   }

   @Override
   public void visit(DataDescriptionEntry n) {
      n.nodeChoice.accept(this);
   }

   @Override
   public void visit(DataDescriptionEntryClause n) {
      n.nodeChoice.accept(this);
   }

   @Override
   public void visit(DataRedefinesClause n) {
      n.nodeToken.accept(this);
      n.dataName.accept(this);
   }

   @Override
   public void visit(DataBlankWhenZeroClause n) {
      n.nodeToken.accept(this);
      n.nodeOptional.accept(this);
      n.nodeChoice.accept(this);
   }

   @Override
   public void visit(DataJustifiedClause n) {
      n.nodeChoice.accept(this);
      n.nodeOptional.accept(this);
   }

   /**
    * Seven parts visited strictly in field order; an overriding subclass that needs only the
    * integer count can read n.integerConstant directly.
    */
   @Override
   public void visit(DataOccursClause n) {
      n.nodeToken.accept(this);
      n.nodeOptional.accept(this);
      n.integerConstant.accept(this);
      n.nodeOptional1.accept(this);
      n.nodeOptional2.accept(this);
      n.nodeListOptional.accept(this);
      n.nodeOptional3.accept(this);
   }

   @Override
   public void visit(DataPictureClause n) {
      n.nodeChoice.accept(this);
      n.nodeOptional.accept(this);
      n.pictureString.accept(this);
   }

   /**
    * The required nodeList sits between one leading optional and two trailing optionals, and all
    * four are walked in that order.
    */
   @Override
   public void visit(PictureString n) {
      n.nodeOptional.accept(this);
      n.nodeList.accept(this);
      n.nodeOptional1.accept(this);
      n.nodeOptional2.accept(this);
   }

   @Override
   public void visit(PictureSign n) {
      n.nodeChoice.accept(this);
   }

   @Override
   public void visit(PicturePunctuation n) {
      n.nodeChoice.accept(this);
   }

   @Override
   public void visit(PictureChars n) {
      n.nodeChoice.accept(this);
   }

   @Override
   public void visit(DataExternalClause n) {
      n.nodeOptional.accept(this);
      n.nodeToken.accept(this);
   }

   @Override
   public void visit(DataGlobalClause n) {
      n.nodeOptional.accept(this);
      n.nodeToken.accept(this);
   }

   @Override
   public void visit(DataUsageClause n) {
      n.nodeOptional.accept(this);
      n.nodeChoice.accept(this);
   }

   @Override
   public void visit(DataSignClause n) {
      n.nodeOptional.accept(this);
      n.nodeChoice.accept(this);
      n.nodeOptional1.accept(this);
   }

   @Override
   public void visit(DataSynchronizedClause n) {
      n.nodeChoice.accept(this);
      n.nodeOptional.accept(this);
   }

   @Override
   public void visit(DataValueClause n) {
      n.nodeChoice.accept(this);
      n.nodeList.accept(this);
   }

   /**
    * Delegates to its inner DataValueClause, so overriding visit(DataValueClause) also sees
    * condition values.
    */
   @Override
   public void visit(ConditionValueClause n) {
      n.dataValueClause.accept(this);
   }

   /**
    * Walks the token, then the qualified name, then the optional part.
    */
   @Override
   public void visit(RenamesClause n) {
      n.nodeToken.accept(this);
      n.qualifiedDataName.accept(this);
      n.nodeOptional.accept(this);
   }

}
