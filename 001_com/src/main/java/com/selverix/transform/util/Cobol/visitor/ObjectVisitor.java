/*
 * Declares one visit overload for each kind of syntax-tree node: five for the generic containers
 * and tokens, and the rest for grammar productions. Each overload takes the node and a
 * caller-chosen argu and returns an Object. Implementations such as ObjectDepthFirst are called
 * from a node's accept method, which must pass the node as its concrete type so that Java's
 * compile-time overload resolution picks the matching method.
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

/**
 * Adding a node kind means adding its overload here and implementing it in ObjectDepthFirst, which
 * is not abstract and would otherwise stop compiling. Any argu type can be passed, and callers
 * must cast the Object result.
 */
public interface ObjectVisitor {
   //
   // Auto class visitors
   //
   public Object visit(NodeList n, Object argu);
   /**
    * ObjectDepthFirst reaches this overload even when the list is absent and checks present()
    * before iterating; other implementations need the same check.
    */
   public Object visit(NodeListOptional n, Object argu);
   /**
    * The same holds for optional nodes; in ObjectDepthFirst this is the one container overload
    * that hands its child's result back up.
    */
   public Object visit(NodeOptional n, Object argu);
   public Object visit(NodeSequence n, Object argu);
   /**
    * Token overloads receive the leaves, where a walk ends.
    */
   public Object visit(NodeToken n, Object argu);

   //
   // Grammar production visitors
   //
   public Object visit(CobolWord n, Object argu);
   /**
    * Overloads from here on are keyed by grammar production; in ObjectDepthFirst overriding one
    * changes the walk only at nodes of that type.
    */
   public Object visit(IntegerConstant n, Object argu);
   public Object visit(NumericConstant n, Object argu);
   public Object visit(LevelNumber n, Object argu);
   public Object visit(FigurativeConstant n, Object argu);
   public Object visit(NonNumericConstant n, Object argu);
   public Object visit(Literal n, Object argu);
   public Object visit(Identifier n, Object argu);
   public Object visit(QualifiedDataName n, Object argu);
   public Object visit(Length n, Object argu);
   public Object visit(LeftmostCharacterPosition n, Object argu);
   public Object visit(Subscript n, Object argu);
   /**
    * ConditionName, DataName, FileName and IndexName each hold a CobolWord child that
    * ObjectDepthFirst visits, so their words also reach visit(CobolWord).
    */
   public Object visit(ConditionName n, Object argu);
   public Object visit(DataName n, Object argu);
   public Object visit(FileName n, Object argu);
   public Object visit(IndexName n, Object argu);
   public Object visit(SpecialRegister n, Object argu);
   /**
    * ArithmeticExpression, TimesDiv, Power and Basis nest in that order in ObjectDepthFirst, each
    * reaching the next through one of its fields.
    */
   public Object visit(ArithmeticExpression n, Object argu);
   public Object visit(TimesDiv n, Object argu);
   public Object visit(Power n, Object argu);
   public Object visit(Basis n, Object argu);
   public Object visit(CommentLine n, Object argu);
   /**
    * ObjectDepthFirst visits a CompilationUnit's optional part, then its list, then its trailing
    * token.
    */
   public Object visit(CompilationUnit n, Object argu);
   public Object visit(FileDefinition n, Object argu);
   public Object visit(DataDescriptionEntry n, Object argu);
   public Object visit(DataDescriptionEntryClause n, Object argu);
   public Object visit(DataRedefinesClause n, Object argu);
   public Object visit(DataBlankWhenZeroClause n, Object argu);
   public Object visit(DataJustifiedClause n, Object argu);
   public Object visit(DataOccursClause n, Object argu);
   public Object visit(DataPictureClause n, Object argu);
   /**
    * In ObjectDepthFirst, PictureString is reached from the pictureString field of
    * DataPictureClause.
    */
   public Object visit(PictureString n, Object argu);
   public Object visit(PictureSign n, Object argu);
   public Object visit(PicturePunctuation n, Object argu);
   public Object visit(PictureChars n, Object argu);
   public Object visit(DataExternalClause n, Object argu);
   public Object visit(DataGlobalClause n, Object argu);
   public Object visit(DataUsageClause n, Object argu);
   public Object visit(DataSignClause n, Object argu);
   public Object visit(DataSynchronizedClause n, Object argu);
   public Object visit(DataValueClause n, Object argu);
   /**
    * ObjectDepthFirst handles this clause by visiting its dataValueClause field, so it reaches
    * visit(DataValueClause).
    */
   public Object visit(ConditionValueClause n, Object argu);
   public Object visit(RenamesClause n, Object argu);
}
