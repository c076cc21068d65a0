/*
 * Declares the operations a COBOL syntax-tree walker must supply: one void visit overload per node
 * type, from the generic containers and tokens through words, constants, identifiers and
 * arithmetic expressions to data description entries and their clauses. Java chooses the overload
 * from the compile-time type of the argument, and none of them takes a general node type, so a
 * caller must hold a node as its concrete class to call one directly. Because every method returns
 * void, an implementation that builds a result has to keep it in its own state between calls.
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
 * Visitor pattern over the COBOL syntax tree.
 */
public interface Visitor {
   /**
    * These five overloads take the generic list, optional, sequence and token node classes rather
    * than named COBOL constructs; a walker that covers the whole tree needs to handle them as well
    * as the grammar types declared below.
    */
   public void visit(NodeList n);
   public void visit(NodeListOptional n);
   public void visit(NodeOptional n);
   public void visit(NodeSequence n);
   public void visit(NodeToken n);

   //
   // User-generated visitor methods below
   //
    public void visit(CobolWord n);
    /**
     * No method here has a default body, so any class implementing this interface must define
     * every overload, and adding a node type to this list requires a matching method in each
     * implementation before it will compile.
     */
    public void visit(IntegerConstant n);
    public void visit(NumericConstant n);
    public void visit(LevelNumber n);
    public void visit(FigurativeConstant n);
    public void visit(NonNumericConstant n);
    public void visit(Literal n);
    public void visit(Identifier n);
    public void visit(QualifiedDataName n);
    public void visit(Length n);
    public void visit(LeftmostCharacterPosition n);
    public void visit(Subscript n);
    public void visit(ConditionName n);
    public void visit(DataName n);
    public void visit(FileName n);
    public void visit(IndexName n);
    public void visit(SpecialRegister n);
    public void visit(ArithmeticExpression n);
    public void visit(TimesDiv n);
    public void visit(Power n);
    public void visit(Basis n);
    public void visit(CommentLine n);
    public void visit(CompilationUnit n);
    public void visit(FileDefinition n);
    public void visit(DataDescriptionEntry n);
    /**
     * The entry and its clause have separate overloads, so an implementation can treat the entry
     * as a whole apart from any single clause inside it.
     */
    public void visit(DataDescriptionEntryClause n);
    public void visit(DataRedefinesClause n);
    public void visit(DataBlankWhenZeroClause n);
    public void visit(DataJustifiedClause n);
    public void visit(DataOccursClause n);
    public void visit(DataPictureClause n);
    public void visit(PictureString n);
    public void visit(PictureSign n);
    public void visit(PicturePunctuation n);
    public void visit(PictureChars n);
    public void visit(DataExternalClause n);
    public void visit(DataGlobalClause n);
    public void visit(DataUsageClause n);
    public void visit(DataSignClause n);
    public void visit(DataSynchronizedClause n);
    public void visit(DataValueClause n);
    public void visit(ConditionValueClause n);
    public void visit(RenamesClause n);
}
