/*
 * Visitor over the parser node types, with one visit overload per node class and each returning
 * nothing, so an implementation keeps whatever it builds in its own fields. The compiler picks the
 * overload from the declared type of the argument, so a node held through a wider type does not
 * select these methods. The only node class taken from the cobol parser package instead of
 * parser.node is TokenNode.
 */
package com.selverix.transform.util.visitor;

import com.selverix.transform.util.parser.node.AltUnitNode;
import com.selverix.transform.util.parser.node.AssignmentNode;
import com.selverix.transform.util.parser.node.BlankWhenNode;
import com.selverix.transform.util.parser.node.ChoiceWrapperNode;
import com.selverix.transform.util.parser.node.ConditionNode;
import com.selverix.transform.util.parser.node.ConditionWrapper;
import com.selverix.transform.util.parser.node.ConditionalNode;
import com.selverix.transform.util.parser.node.CountWrapperNode;
import com.selverix.transform.util.parser.node.CountedNode;
import com.selverix.transform.util.parser.node.ExprListNode;
import com.selverix.transform.util.parser.node.ExprWrapperNode;
import com.selverix.transform.util.parser.node.ExpressionNode;
import com.selverix.transform.util.parser.node.ExternalClause;
import com.selverix.transform.util.parser.node.FileDescriptionNode;
import com.selverix.transform.util.parser.node.GlobalClause;
import com.selverix.transform.util.parser.node.GroupNode;
import com.selverix.transform.util.parser.node.IdentifierNode;
import com.selverix.transform.util.parser.node.ItemNode;
import com.selverix.transform.util.parser.node.ListNode;
import com.selverix.transform.util.parser.node.ListWrapperNode;
import com.selverix.transform.util.parser.node.NodeList2;
import com.selverix.transform.util.parser.node.NodeList3;
import com.selverix.transform.util.parser.node.NodeSequence;
import com.selverix.transform.util.parser.node.NullableNode;
import com.selverix.transform.util.parser.node.OccursNode;
import com.selverix.transform.util.parser.node.OptionalGroupNode;
import com.selverix.transform.util.parser.node.OptionalNode;
import com.selverix.transform.util.parser.node.PairNode;
import com.selverix.transform.util.parser.node.PictureEntry;
import com.selverix.transform.util.parser.node.QuadNode;
import com.selverix.transform.util.parser.node.RecordGroupNode;
import com.selverix.transform.util.parser.node.RecordNode;
import com.selverix.transform.util.parser.node.RedefinesNode;
import com.selverix.transform.util.parser.node.RedefinesNode2;
import com.selverix.transform.util.parser.node.RenamesNode;
import com.selverix.transform.util.parser.node.RepeatNode;
import com.selverix.transform.util.parser.node.SequenceNode;
import com.selverix.transform.util.parser.node.SequenceNode2;
import com.selverix.transform.util.parser.node.StatementNode;
import com.selverix.transform.util.parser.node.Start;
import com.selverix.transform.util.parser.node.SyncNode;
import com.selverix.transform.util.parser.node.TermNode;
import com.selverix.transform.util.cobol.parser.TokenNode;
import com.selverix.transform.util.parser.node.UnitNode;
import com.selverix.transform.util.parser.node.UnitWrapperNode;
import com.selverix.transform.util.parser.node.ValueClauseNode;
import com.selverix.transform.util.parser.node.ValueNode;
import com.selverix.transform.util.parser.node.ZeroOrMoreNode;

/**
 * No method has a default body, so adding an overload here means adding a method to every
 * implementing class.
 */
public interface ElementVisitor
{

    /**
     * NodeList2 and NodeList3 are separate classes and each needs its own overload; the same holds
     * for RedefinesNode and RedefinesNode2 and for SequenceNode and SequenceNode2.
     */
    void visit(NodeList2 node);

    void visit(NodeList3 node);

    void visit(OptionalNode node);

    void visit(NodeSequence node);

    void visit(TokenNode node);

    void visit(UnitNode node);

    void visit(ItemNode node);

    void visit(ConditionalNode node);

    void visit(IdentifierNode node);

    void visit(NullableNode node);

    void visit(StatementNode node);

    void visit(AssignmentNode node);

    void visit(RepeatNode node);

    void visit(ConditionNode node);

    void visit(CountWrapperNode node);

    void visit(CountedNode node);

    void visit(ListWrapperNode node);

    void visit(AltUnitNode node);

    void visit(Start node);

    void visit(UnitWrapperNode node);

    void visit(ConditionWrapper node);

    void visit(ValueClauseNode node);

    void visit(RecordGroupNode node);

    void visit(RecordNode node);

    void visit(TermNode node);

    void visit(ChoiceWrapperNode node);

    void visit(ListNode node);

    void visit(SequenceNode node);

    void visit(FileDescriptionNode node);

    void visit(ZeroOrMoreNode node);

    void visit(ExpressionNode node);

    void visit(RedefinesNode node);

    void visit(BlankWhenNode node);

    void visit(PairNode node);

    void visit(OccursNode node);

    void visit(PictureEntry node);

    void visit(QuadNode node);

    void visit(OptionalGroupNode node);

    void visit(GroupNode node);

    void visit(ValueNode node);

    void visit(ExternalClause node);

    void visit(GlobalClause node);

    void visit(RedefinesNode2 node);

    void visit(SyncNode node);

    void visit(SequenceNode2 node);

    /**
     * Interface methods are public anyway, so the modifier on this declaration and the next two
     * changes nothing.
     */
    public void visit(ExprListNode node);

    public void visit(ExprWrapperNode node);

    public void visit(RenamesNode node);
}
