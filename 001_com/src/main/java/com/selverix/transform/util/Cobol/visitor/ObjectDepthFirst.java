/*
 * Walks a syntax tree of COBOL data descriptions, picture strings and arithmetic expressions depth
 * first, visiting the children of each node in the order its fields are listed and doing nothing
 * else at any node. Each visit method calls accept(this, argu) on its children, so the node picks
 * the matching overload and control comes back into this class, or into a subclass that overrides
 * it. The argu object is handed unchanged to every node and is the only state the walk carries.
 * Return values are dropped at each level, so every method returns null except the NodeOptional
 * visit, which passes its child's result up one level.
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
 * Holds no fields, so nothing carries over between walks except what argu holds. A subclass
 * overrides only the overloads it needs, and an override that wants the walk to continue below its
 * node must call accept on the children itself or call super.visit.
 */
public class ObjectDepthFirst implements ObjectVisitor {
   //
   // Auto class visitors
   //
   public Object visit(NodeList n, Object argu) {
      Object _ret=null;
      int _count=0;
      // Each child gets the same argu and its return value is ignored, so a subclass that gathers
      // data must do it through argu or through its own fields.
      for ( Enumeration<Node> _enum=n.elements(); _enum.hasMoreElements(); ) {
         ((Node)_enum.nextElement()).accept(this,argu);
         _count++;
      }
      return _ret;
   }

   public Object visit(NodeListOptional n, Object argu) {
      // An absent list returns null without iterating; a present one is walked exactly like a
      // NodeList.
      if ( n.present() ) {
         Object _ret=null;
         int _count=0;
         for ( Enumeration<Node> _enum=n.elements(); _enum.hasMoreElements(); ) {
            ((Node)_enum.nextElement()).accept(this,argu);
            _count++;
         }
         return _ret;
      }
      else
         return null;
   }

   public Object visit(NodeOptional n, Object argu) {
      // The only container visit that returns its child's result. If a subclass overrides
      // visit(Literal) to return a String and that Literal sits under a NodeOptional, this call
      // yields the String, though the production visit one level up still discards it; an absent
      // node yields null.
      if ( n.present() )
         return n.node.accept(this,argu);
      else
         return null;
   }

   public Object visit(NodeSequence n, Object argu) {
      Object _ret=null;
      int _count=0;
      // Same loop as for NodeList, applied to a sequence of children.
      for ( Enumeration<Node> _enum=n.elements(); _enum.hasMoreElements(); ) {
         ((Node)_enum.nextElement()).accept(this,argu);
         _count++;
      }
      return _ret;
   }

   /**
    * Tokens are the leaves, so descent stops here; override this overload to act on every token
    * the walk reaches.
    */
   public Object visit(NodeToken n, Object argu) { return null; }

   //
   // Grammar production visitors
   //
   public Object visit(CobolWord n, Object argu) {
      Object _ret=null;
      // Single-child productions such as this one just pass control and argu through to the one
      // child.
      n.nodeToken.accept(this,argu);
      return _ret;
   }

   public Object visit(IntegerConstant n, Object argu) {
      Object _ret=null;
      // The visitor interface has no overload for the nodeChoice holder type, so where the walk
      // goes next depends on what that holder's accept dispatches to.
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(NumericConstant n, Object argu) {
      Object _ret=null;
      // Children are visited in field order, with the integer part between the two optional parts;
      // an absent optional part adds nothing to the walk.
      n.nodeOptional.accept(this,argu);
      n.integerConstant.accept(this,argu);
      n.nodeOptional1.accept(this,argu);
      return _ret;
   }

   public Object visit(LevelNumber n, Object argu) {
      Object _ret=null;
      n.nodeToken.accept(this,argu);
      return _ret;
   }

   public Object visit(FigurativeConstant n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(NonNumericConstant n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(Literal n, Object argu) {
      Object _ret=null;
      n.nodeOptional.accept(this,argu);
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(Identifier n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(QualifiedDataName n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(Length n, Object argu) {
      Object _ret=null;
      n.arithmeticExpression.accept(this,argu);
      return _ret;
   }

   public Object visit(LeftmostCharacterPosition n, Object argu) {
      Object _ret=null;
      n.arithmeticExpression.accept(this,argu);
      return _ret;
   }

   public Object visit(Subscript n, Object argu) {
      Object _ret=null;
      // Every entry of the subscript list is visited, in list order, by the NodeList visit.
      n.nodeList.accept(this,argu);
      return _ret;
   }

   public Object visit(ConditionName n, Object argu) {
      Object _ret=null;
      // ConditionName, DataName, FileName and IndexName all descend into a CobolWord, so one
      // override of visit(CobolWord) sees the words of all four.
      n.cobolWord.accept(this,argu);
      return _ret;
   }

   public Object visit(DataName n, Object argu) {
      Object _ret=null;
      n.cobolWord.accept(this,argu);
      return _ret;
   }

   public Object visit(FileName n, Object argu) {
      Object _ret=null;
      n.cobolWord.accept(this,argu);
      return _ret;
   }

   public Object visit(IndexName n, Object argu) {
      Object _ret=null;
      n.cobolWord.accept(this,argu);
      return _ret;
   }

   public Object visit(SpecialRegister n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(ArithmeticExpression n, Object argu) {
      Object _ret=null;
      // Trace of the nesting: this visit reaches TimesDiv, which reaches Power, which visits its
      // optional part and then Basis. The first Basis of an expression is therefore visited before
      // any entry of the TimesDiv list or of this list.
      n.timesDiv.accept(this,argu);
      n.nodeListOptional.accept(this,argu);
      return _ret;
   }

   public Object visit(TimesDiv n, Object argu) {
      Object _ret=null;
      n.power.accept(this,argu);
      n.nodeListOptional.accept(this,argu);
      return _ret;
   }

   public Object visit(Power n, Object argu) {
      Object _ret=null;
      // The optional part comes before the basis and the list after it, matching the field order.
      n.nodeOptional.accept(this,argu);
      n.basis.accept(this,argu);
      n.nodeListOptional.accept(this,argu);
      return _ret;
   }

   public Object visit(Basis n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(CommentLine n, Object argu) {
      Object _ret=null;
      // A comment line is just a list of children, each visited in turn.
      n.nodeList.accept(this,argu);
      return _ret;
   }

   public Object visit(CompilationUnit n, Object argu) {
      Object _ret=null;
      // The trailing token is visited last, after every list entry, so a subclass acting on it
      // sees the whole list walked first.
      n.nodeOptional.accept(this,argu);
      n.nodeListOptional.accept(this,argu);
      n.nodeToken.accept(this,argu);
      return _ret;
   }

   public Object visit(FileDefinition n, Object argu) {
      Object _ret=null;
      // The fileName child sits between the first token and the two tokens that follow it; the
      // final token comes after every entry of the list.
      n.nodeToken.accept(this,argu);
      n.fileName.accept(this,argu);
      n.nodeToken1.accept(this,argu);
      n.nodeToken2.accept(this,argu);
      n.nodeListOptional.accept(this,argu);
      n.nodeToken3.accept(this,argu);
      return _ret;
   }

   public Object visit(DataDescriptionEntry n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(DataDescriptionEntryClause n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(DataRedefinesClause n, Object argu) {
      Object _ret=null;
      // The leading token is visited before the redefined dataName.
      n.nodeToken.accept(this,argu);
      n.dataName.accept(this,argu);
      return _ret;
   }

   public Object visit(DataBlankWhenZeroClause n, Object argu) {
      Object _ret=null;
      n.nodeToken.accept(this,argu);
      n.nodeOptional.accept(this,argu);
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(DataJustifiedClause n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      n.nodeOptional.accept(this,argu);
      return _ret;
   }

   public Object visit(DataOccursClause n, Object argu) {
      Object _ret=null;
      // Seven children in field order; integerConstant is the third, after the leading token and
      // the first optional part.
      n.nodeToken.accept(this,argu);
      n.nodeOptional.accept(this,argu);
      n.integerConstant.accept(this,argu);
      n.nodeOptional1.accept(this,argu);
      n.nodeOptional2.accept(this,argu);
      n.nodeListOptional.accept(this,argu);
      n.nodeOptional3.accept(this,argu);
      return _ret;
   }

   public Object visit(DataPictureClause n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      n.nodeOptional.accept(this,argu);
      // The picture string is visited last, after the choice and the optional part before it.
      n.pictureString.accept(this,argu);
      return _ret;
   }

   public Object visit(PictureString n, Object argu) {
      Object _ret=null;
      // The required list of picture parts is walked between the leading optional part and the two
      // trailing ones.
      n.nodeOptional.accept(this,argu);
      n.nodeList.accept(this,argu);
      n.nodeOptional1.accept(this,argu);
      n.nodeOptional2.accept(this,argu);
      return _ret;
   }

   public Object visit(PictureSign n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(PicturePunctuation n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(PictureChars n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(DataExternalClause n, Object argu) {
      Object _ret=null;
      n.nodeOptional.accept(this,argu);
      n.nodeToken.accept(this,argu);
      return _ret;
   }

   public Object visit(DataGlobalClause n, Object argu) {
      Object _ret=null;
      n.nodeOptional.accept(this,argu);
      n.nodeToken.accept(this,argu);
      return _ret;
   }

   public Object visit(DataUsageClause n, Object argu) {
      Object _ret=null;
      n.nodeOptional.accept(this,argu);
      n.nodeChoice.accept(this,argu);
      return _ret;
   }

   public Object visit(DataSignClause n, Object argu) {
      Object _ret=null;
      n.nodeOptional.accept(this,argu);
      n.nodeChoice.accept(this,argu);
      n.nodeOptional1.accept(this,argu);
      return _ret;
   }

   public Object visit(DataSynchronizedClause n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      n.nodeOptional.accept(this,argu);
      return _ret;
   }

   public Object visit(DataValueClause n, Object argu) {
      Object _ret=null;
      n.nodeChoice.accept(this,argu);
      // Every entry of the value list is visited in order after the leading choice.
      n.nodeList.accept(this,argu);
      return _ret;
   }

   public Object visit(ConditionValueClause n, Object argu) {
      Object _ret=null;
      // Because this goes through accept on the nested clause, a subclass override of
      // visit(DataValueClause) also runs for every condition value clause.
      n.dataValueClause.accept(this,argu);
      return _ret;
   }

   public Object visit(RenamesClause n, Object argu) {
      Object _ret=null;
      n.nodeToken.accept(this,argu);
      // The renamed name is visited before the optional part that follows it.
      n.qualifiedDataName.accept(this,argu);
      n.nodeOptional.accept(this,argu);
      return _ret;
   }

}
