/*
 * Declares the contract for a tree walk that threads one caller-chosen value through every call
 * and lets each call return a result. There is one visit overload per parser node type, and each
 * takes the node and an Object argument and returns an Object. DepthFirstArgVisitor implements it
 * by descending into every child and handing the same argument down unchanged, so the caller gets
 * back whatever the overload for the starting node returns. The interface holds no state, so
 * anything gathered during a walk has to live in the argument or in the implementing object.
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
import com.selverix.transform.util.parser.node.Start;
import com.selverix.transform.util.parser.node.StatementNode;
import com.selverix.transform.util.parser.node.SyncNode;
import com.selverix.transform.util.parser.node.TermNode;
import com.selverix.transform.util.parser.node.Token;
import com.selverix.transform.util.parser.node.UnitNode;
import com.selverix.transform.util.parser.node.UnitWrapperNode;
import com.selverix.transform.util.parser.node.ValueClauseNode;
import com.selverix.transform.util.parser.node.ValueNode;
import com.selverix.transform.util.parser.node.ZeroOrMoreNode;

/**
 * Java picks the overload by the static node type passed in, so there is one visit signature per
 * concrete node type, 48 in all. Adding a node type means adding an overload here and in every
 * implementing class, or those classes no longer compile.
 */
public interface ArgVisitor {
    /**
     * NodeList2, NodeList3 and NodeSequence are the container types: the depth-first
     * implementation enumerates their children and casts each one to Node2. Only NodeList3 is
     * checked for being empty before the enumeration.
     */
    public Object visit(NodeList2 n, Object argument);
    public Object visit(NodeList3 n, Object argument);
    /**
     * OptionalNode is the one overload whose depth-first result is not fixed at null: it returns
     * the child's result when a child is present and null when it is absent.
     */
    public Object visit(OptionalNode n, Object argument);
    public Object visit(NodeSequence n, Object argument);
    /**
     * Token is where the walk stops: the depth-first implementation returns null here and reaches
     * no further node.
     */
    public Object visit(Token n, Object argument);
    public Object visit(UnitNode n, Object argument);
    public Object visit(ItemNode n, Object argument);
    public Object visit(ConditionalNode n, Object argument);
    public Object visit(IdentifierNode n, Object argument);
    public Object visit(NullableNode n, Object argument);
    public Object visit(StatementNode n, Object argument);
    public Object visit(AssignmentNode n, Object argument);
    public Object visit(RepeatNode n, Object argument);
    public Object visit(ConditionNode n, Object argument);
    public Object visit(CountWrapperNode n, Object argument);
    public Object visit(CountedNode n, Object argument);
    public Object visit(ListWrapperNode n, Object argument);
    public Object visit(AltUnitNode n, Object argument);
    public Object visit(Start n, Object argument);
    public Object visit(UnitWrapperNode n, Object argument);
    public Object visit(ConditionWrapper n, Object argument);
    public Object visit(ValueClauseNode n, Object argument);
    public Object visit(RecordGroupNode n, Object argument);
    public Object visit(RecordNode n, Object argument);
    public Object visit(ChoiceWrapperNode n, Object argument);
    public Object visit(SequenceNode n, Object argument);
    public Object visit(ListNode n, Object argument);
    public Object visit(FileDescriptionNode n, Object argument);
    public Object visit(ZeroOrMoreNode n, Object argument);
    public Object visit(ExpressionNode n, Object argument);
    public Object visit(RedefinesNode n, Object argument);
    public Object visit(BlankWhenNode n, Object argument);
    public Object visit(TermNode n, Object argument);
    public Object visit(PairNode n, Object argument);
    public Object visit(QuadNode n, Object argument);
    /**
     * OccursNode has the largest fixed set of children among these types, seven. The depth-first
     * implementation visits them in the order minimum, number, bounds, key, indexed, indexes,
     * clause.
     */
    public Object visit(OccursNode n, Object argument);
    public Object visit(PictureEntry n, Object argument);
    public Object visit(GroupNode n, Object argument);
    public Object visit(OptionalGroupNode n, Object argument);
    public Object visit(ValueNode n, Object argument);
    public Object visit(ExternalClause n, Object argument);
    public Object visit(GlobalClause n, Object argument);
    public Object visit(RedefinesNode2 n, Object argument);
    public Object visit(SyncNode n, Object argument);
    public Object visit(SequenceNode2 n, Object argument);
    public Object visit(ExprListNode n, Object argument);
    public Object visit(ExprWrapperNode n, Object argument);
    public Object visit(RenamesNode n, Object argument);
}
