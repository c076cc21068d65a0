/*
 * Walks a parse tree depth first, visiting every child of every node and passing the caller's
 * argument down unchanged, without doing anything at the nodes themselves. Container nodes
 * enumerate their children, OptionalNode descends only when it has a child, other node types call
 * accept on their fixed child fields in a set order, and Token ends the descent. Results from the
 * children are dropped, so every overload returns null except OptionalNode, which passes its
 * child's result up. The class has no fields, so a subclass overrides the overloads it cares about
 * and must visit the children itself if the walk is to continue below that node.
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
import com.selverix.transform.util.parser.node.Node2;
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

import java.util.Enumeration;

/**
 * Every overload takes the node and the caller's argument and hands that same argument to each
 * child's accept. The argument object is therefore shared by the whole walk rather than replaced
 * at each level.
 */
public class DepthFirstArgVisitor implements ArgVisitor {
    /**
     * Visits the children in enumeration order, each with the same argument: a list of three
     * children gets three accept calls and the method still returns null, whatever the children
     * returned. The cast to Node2 throws ClassCastException if the enumeration yields any other
     * type.
     */
    public Object visit(NodeList2 n, Object argument) {
        Object ret = null;
        Enumeration elements = n.children();
        int count = 0;
        while (elements.hasMoreElements()) {
            Node2 element = (Node2)elements.nextElement();
            element.accept(this, argument);
            count++;
        }
        return ret;
    }

    /**
     * Unlike NodeList2, this checks hasChildren before enumerating, so an empty list returns null
     * without calling children(). When there are children, it walks them exactly as NodeList2
     * does.
     */
    public Object visit(NodeList3 n, Object argument) {
        if (n.hasChildren()) {
            Object ret = null;
            Enumeration elements = n.children();
            int count = 0;
            while (elements.hasMoreElements()) {
                Node2 element = (Node2)elements.nextElement();
                element.accept(this, argument);
                count++;
            }
            return ret;
        }
        return null;
    }

    /**
     * hasChild guards the dereference of child, so a node with nothing inside returns null. When a
     * child is present, its return value is passed straight up, and this is the only overload here
     * that forwards a result.
     */
    public Object visit(OptionalNode n, Object argument) {
        if (n.hasChild()) {
            return n.child.accept(this, argument);
        }
        return null;
    }

    /**
     * Same loop as NodeList2 but with no emptiness check: children() is called unconditionally, so
     * it must return an enumeration even when the sequence has no elements.
     */
    public Object visit(NodeSequence n, Object argument) {
        Object ret = null;
        Enumeration elements = n.children();
        int count = 0;
        while (elements.hasMoreElements()) {
            Node2 element = (Node2)elements.nextElement();
            element.accept(this, argument);
            count++;
        }
        return ret;
    }

    /**
     * No children are visited below a token, so a subclass that acts on tokens overrides this
     * method.
     */
    public Object visit(Token n, Object argument) {
        return null;
    }

    /**
     * From here on, each overload dereferences its child fields with no null check, so every such
     * field must be filled when the tree is built. A null field throws NullPointerException
     * partway through the walk, after the earlier siblings have already been visited.
     */
    public Object visit(UnitNode n, Object argument) {
        Object ret = null;
        n.literal.accept(this, argument);
        return ret;
    }

    public Object visit(ItemNode n, Object argument) {
        Object ret = null;
        n.item.accept(this, argument);
        return ret;
    }

    /**
     * The children go first, middle, last, and a subclass that accumulates into the argument sees
     * them in that order.
     */
    public Object visit(ConditionalNode n, Object argument) {
        Object ret = null;
        n.first.accept(this, argument);
        n.middle.accept(this, argument);
        n.last.accept(this, argument);
        return ret;
    }

    /**
     * Reaches its token, so the walk ends one level down at the Token overload.
     */
    public Object visit(IdentifierNode n, Object argument) {
        Object ret = null;
        n.token.accept(this, argument);
        return ret;
    }

    public Object visit(NullableNode n, Object argument) {
        Object ret = null;
        n.item.accept(this, argument);
        return ret;
    }

    public Object visit(StatementNode n, Object argument) {
        Object ret = null;
        n.statement.accept(this, argument);
        return ret;
    }

    public Object visit(AssignmentNode n, Object argument) {
        Object ret = null;
        n.clause.accept(this, argument);
        n.body.accept(this, argument);
        return ret;
    }

    /**
     * RepeatNode, ZeroOrMoreNode, GroupNode and OptionalGroupNode each forward a single group
     * field unconditionally. Only OptionalNode and NodeList3 test for absence before descending.
     */
    public Object visit(RepeatNode n, Object argument) {
        Object ret = null;
        n.group.accept(this, argument);
        return ret;
    }

    public Object visit(ConditionNode n, Object argument) {
        Object ret = null;
        n.expression.accept(this, argument);
        return ret;
    }

    public Object visit(CountWrapperNode n, Object argument) {
        Object ret = null;
        n.count.accept(this, argument);
        return ret;
    }

    public Object visit(CountedNode n, Object argument) {
        Object ret = null;
        n.element.accept(this, argument);
        return ret;
    }

    public Object visit(ListWrapperNode n, Object argument) {
        Object ret = null;
        n.list.accept(this, argument);
        return ret;
    }

    public Object visit(AltUnitNode n, Object argument) {
        Object ret = null;
        n.unit.accept(this, argument);
        return ret;
    }

    /**
     * Start forwards only its body and is handled like any other single-child node.
     */
    public Object visit(Start n, Object argument) {
        Object ret = null;
        n.body.accept(this, argument);
        return ret;
    }

    public Object visit(UnitWrapperNode n, Object argument) {
        Object ret = null;
        n.unit.accept(this, argument);
        return ret;
    }

    public Object visit(ConditionWrapper n, Object argument) {
        Object ret = null;
        n.condition.accept(this, argument);
        return ret;
    }

    public Object visit(ValueClauseNode n, Object argument) {
        Object ret = null;
        n.expression.accept(this, argument);
        return ret;
    }

    /**
     * name is walked before items, so anything recorded for the name reaches the argument before
     * the items are seen.
     */
    public Object visit(RecordGroupNode n, Object argument) {
        Object ret = null;
        n.name.accept(this, argument);
        n.items.accept(this, argument);
        return ret;
    }

    public Object visit(RecordNode n, Object argument) {
        Object ret = null;
        n.name.accept(this, argument);
        n.clauses.accept(this, argument);
        return ret;
    }

    public Object visit(ChoiceWrapperNode n, Object argument) {
        Object ret = null;
        n.choice.accept(this, argument);
        return ret;
    }

    public Object visit(ExpressionNode n, Object argument) {
        Object ret = null;
        n.expression.accept(this, argument);
        return ret;
    }

    public Object visit(ValueNode n, Object argument) {
        Object ret = null;
        n.value.accept(this, argument);
        return ret;
    }

    public Object visit(TermNode n, Object argument) {
        Object ret = null;
        n.first.accept(this, argument);
        n.second.accept(this, argument);
        n.third.accept(this, argument);
        return ret;
    }

    public Object visit(SequenceNode n, Object argument) {
        Object ret = null;
        n.first.accept(this, argument);
        n.second.accept(this, argument);
        n.third.accept(this, argument);
        return ret;
    }

    /**
     * The six children are visited in field order: fileName, fileDescription, recording, mode,
     * recordEntries, label. Reordering these lines changes what an argument-collecting subclass
     * sees first.
     */
    public Object visit(FileDescriptionNode n, Object argument) {
        Object ret = null;
        n.fileName.accept(this, argument);
        n.fileDescription.accept(this, argument);
        n.recording.accept(this, argument);
        n.mode.accept(this, argument);
        n.recordEntries.accept(this, argument);
        n.label.accept(this, argument);
        return ret;
    }

    public Object visit(ZeroOrMoreNode n, Object argument) {
        Object ret = null;
        n.group.accept(this, argument);
        return ret;
    }

    public Object visit(SequenceNode2 n, Object argument) {
        Object ret = null;
        n.primary.accept ( this, argument );
        n.secondary.accept ( this, argument );
        return ret;
    }

    public Object visit(RedefinesNode2 n, Object argument) {
        Object ret = null;
        n.clause.accept ( this, argument );
        n.value.accept ( this, argument );
        return ret;
    }

    /**
     * Here token comes before clause, while ExternalClause and GlobalClause below visit clause
     * before token; each overload keeps its own field order.
     */
    public Object visit(BlankWhenNode n, Object argument) {
        Object ret = null;
        n.token.accept ( this, argument );
        n.clause.accept ( this, argument );
        n.expression.accept ( this, argument );
        return ret;
    }

    public Object visit(ExternalClause n, Object argument) {
        Object ret = null;
        n.clause.accept ( this, argument );
        n.token.accept ( this, argument );
        return ret;
    }

    public Object visit(ExprWrapperNode n, Object argument) {
        Object ret = null;
        n.expr.accept ( this, argument );
        return ret;
    }

    public Object visit(ExprListNode n, Object argument) {
        Object ret = null;
        n.expr.accept ( this, argument );
        n.list.accept ( this, argument );
        return ret;
    }

    /**
     * Same order as ExternalClause: clause, then token.
     */
    public Object visit(GlobalClause n, Object argument) {
        Object ret = null;
        n.clause.accept ( this, argument );
        n.token.accept ( this, argument );
        return ret;
    }

    /**
     * Visits picture, usage, then valueClause. Each is dereferenced directly, so an entry lacking
     * one of them needs a node in that field rather than null.
     */
    public Object visit(PictureEntry n, Object argument) {
        Object ret = null;
        n.picture.accept  ( this, argument );
        n.usage.accept  ( this, argument );
        n.valueClause.accept ( this, argument );
        return ret;
    }

    /**
     * Seven children, the most of any node type here, visited in field order from minimum to
     * clause.
     */
    public Object visit(OccursNode n, Object argument) {
        Object ret = null;
        n.minimum.accept ( this, argument );
        n.number.accept ( this, argument );
        n.bounds.accept ( this, argument );
        n.key.accept ( this, argument );
        n.indexed.accept ( this, argument );
        n.indexes.accept ( this, argument );
        n.clause.accept ( this, argument );
        return ret;
    }

    public Object visit(GroupNode n, Object argument) {
        Object ret = null;
        n.group.accept ( this, argument );
        return ret;
    }

    public Object visit(OptionalGroupNode n, Object argument) {
        Object ret = null;
        n.group.accept ( this, argument );
        return ret;
    }

    public Object visit(ListNode n, Object argument) {
        Object ret = null;
        n.list.accept ( this, argument );
        return ret;
    }

    public Object visit(PairNode n, Object argument) {
        Object ret = null;
        n.first.accept ( this, argument );
        n.second.accept ( this, argument );
        return ret;
    }

    /**
     * list is visited second, between first and second, following the order written here rather
     * than the field names.
     */
    public Object visit(QuadNode n, Object argument) {
        Object ret = null;
        n.first.accept ( this, argument );
        n.list.accept ( this, argument );
        n.second.accept ( this, argument );
        n.third.accept ( this, argument );
        return ret;
    }

    /**
     * keyword is visited before target, whereas RedefinesNode2 above uses clause, then value.
     */
    public Object visit(RedefinesNode n, Object argument) {
        Object ret = null;
        n.keyword.accept ( this, argument );
        n.target.accept ( this, argument );
        return ret;
    }

    public Object visit(SyncNode n, Object argument) {
        Object ret = null;
        n.clause.accept ( this, argument );
        n.value.accept ( this, argument );
        n.alternative.accept ( this, argument );
        return ret;
    }

    /**
     * Visits token, then name, then target; these three calls fix the order.
     */
    public Object visit(RenamesNode n, Object argument) {
        Object ret = null;
        n.token.accept ( this, argument );
        n.name.accept ( this, argument );
        n.target.accept ( this, argument );
        return ret;
    }
}
