/*
 * Walks a parse tree depth first without an argument or a result, visiting every child of every
 * node in the same order DepthFirstArgVisitor uses, method for method. Container nodes enumerate
 * their children, OptionalNode and NodeList3 descend only when something is present, other node
 * types call accept on each child field in turn, and Token ends the descent. Nothing is done at
 * the nodes themselves and the class has no fields. A subclass adds behaviour by overriding the
 * overloads it needs, keeping its own state, and visiting the children itself when it wants the
 * walk to continue below.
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
 * Implements ElementVisitor with one void visit per node type. Every child is handed to accept
 * with this visitor, so the same subclass instance is passed along through the whole descent.
 */
public class DepthFirstVoidVisitor implements ElementVisitor {
    /**
     * Enumerates the children in order and visits each one; the cast to Node2 fails with
     * ClassCastException on any other element type.
     */
    public void visit(NodeList2 n) {
        Enumeration elements = n.children();
        while (elements.hasMoreElements()) {
            Node2 element = (Node2)elements.nextElement();
            element.accept(this);
        }
    }

    /**
     * Checks hasChildren first, so an empty NodeList3 visits nothing and never calls children().
     */
    public void visit(NodeList3 n) {
        if (n.hasChildren()) {
            Enumeration elements = n.children();
            while (elements.hasMoreElements()) {
                Node2 element = (Node2)elements.nextElement();
                element.accept(this);
            }
        }
    }

    /**
     * Descends only when hasChild reports a child; an empty OptionalNode is skipped without any
     * call.
     */
    public void visit(OptionalNode n) {
        if (n.hasChild()) {
            n.child.accept(this);
        }
    }

    /**
     * Same loop as NodeList2 with no emptiness check, so children() must return an enumeration
     * even for an empty sequence.
     */
    public void visit(NodeSequence n) {
        Enumeration elements = n.children();
        while (elements.hasMoreElements()) {
            Node2 element = (Node2)elements.nextElement();
            element.accept(this);
        }
    }

    /**
     * Nothing below a token is visited; override this method to act on tokens.
     */
    public void visit(Token n) {
    }

    /**
     * Single-field nodes such as this one dereference the field with no null check, so a missing
     * child throws NullPointerException rather than being skipped.
     */
    public void visit(UnitNode n) {
        n.literal.accept(this);
    }

    public void visit(ItemNode n) {
        n.item.accept(this);
    }

    /**
     * Visits first, middle, last in that order, and a subclass keeping state sees them in that
     * order.
     */
    public void visit(ConditionalNode n) {
        n.first.accept(this);
        n.middle.accept(this);
        n.last.accept(this);
    }

    public void visit(IdentifierNode n) {
        n.token.accept(this);
    }

    public void visit(NullableNode n) {
        n.item.accept(this);
    }

    public void visit(StatementNode n) {
        n.statement.accept(this);
    }

    public void visit(AssignmentNode n) {
        n.clause.accept(this);
        n.body.accept(this);
    }

    /**
     * RepeatNode, ZeroOrMoreNode, GroupNode and OptionalGroupNode all forward one group field
     * unconditionally.
     */
    public void visit(RepeatNode n) {
        n.group.accept(this);
    }

    public void visit(ConditionNode n) {
        n.expression.accept(this);
    }

    public void visit(CountWrapperNode n) {
        n.count.accept(this);
    }

    public void visit(CountedNode n) {
        n.element.accept(this);
    }

    public void visit(ListWrapperNode n) {
        n.list.accept(this);
    }

    public void visit(AltUnitNode n) {
        n.unit.accept(this);
    }

    /**
     * Start forwards only its body.
     */
    public void visit(Start n) {
        n.body.accept(this);
    }

    public void visit(UnitWrapperNode n) {
        n.unit.accept(this);
    }

    public void visit(ConditionWrapper n) {
        n.condition.accept(this);
    }

    public void visit(ValueClauseNode n) {
        n.expression.accept(this);
    }

    /**
     * name is visited before items, just as RecordNode visits name before clauses.
     */
    public void visit(RecordGroupNode n) {
        n.name.accept(this);
        n.items.accept(this);
    }

    public void visit(RecordNode n) {
        n.name.accept(this);
        n.clauses.accept(this);
    }

    public void visit(ChoiceWrapperNode n) {
        n.choice.accept(this);
    }

    public void visit(ExpressionNode n) {
        n.expression.accept(this);
    }

    public void visit(ValueNode n) {
        n.value.accept(this);
    }

    public void visit(TermNode n) {
        n.first.accept(this);
        n.second.accept(this);
        n.third.accept(this);
    }

    public void visit(SequenceNode n) {
        n.first.accept(this);
        n.second.accept(this);
        n.third.accept(this);
    }

    /**
     * The six fields are visited in a fixed sequence from fileName to label, so a subclass
     * collecting per file sees recordEntries before label.
     */
    public void visit(FileDescriptionNode n) {
        n.fileName.accept(this);
        n.fileDescription.accept(this);
        n.recording.accept(this);
        n.mode.accept(this);
        n.recordEntries.accept(this);
        n.label.accept(this);
    }

    public void visit(ZeroOrMoreNode n) {
        n.group.accept(this);
    }

    public void visit(SequenceNode2 n) {
        n.primary.accept ( this );
        n.secondary.accept ( this );
    }

    public void visit(RedefinesNode2 n) {
        n.clause.accept ( this );
        n.value.accept ( this );
    }

    /**
     * token is visited before clause here, whereas ExternalClause and GlobalClause visit clause
     * before token.
     */
    public void visit(BlankWhenNode n) {
        n.token.accept ( this );
        n.clause.accept ( this );
        n.expression.accept ( this );
    }

    public void visit(ExternalClause n) {
        n.clause.accept ( this );
        n.token.accept ( this );
    }

    public void visit(ExprWrapperNode n) {
        n.expr.accept ( this );
    }

    public void visit(ExprListNode n) {
        n.expr.accept ( this );
        n.list.accept ( this );
    }

    public void visit(GlobalClause n) {
        n.clause.accept ( this );
        n.token.accept ( this );
    }

    /**
     * Visits picture, usage, then valueClause, each without a null check.
     */
    public void visit(PictureEntry n) {
        n.picture.accept  ( this );
        n.usage.accept  ( this );
        n.valueClause.accept ( this );
    }

    /**
     * Seven children in field order, the most of any type here, and none of them is null-checked.
     */
    public void visit(OccursNode n) {
        n.minimum.accept ( this );
        n.number.accept ( this );
        n.bounds.accept ( this );
        n.key.accept ( this );
        n.indexed.accept ( this );
        n.indexes.accept ( this );
        n.clause.accept ( this );
    }

    public void visit(GroupNode n) {
        n.group.accept ( this );
    }

    public void visit(OptionalGroupNode n) {
        n.group.accept ( this );
    }

    public void visit(ListNode n) {
        n.list.accept ( this );
    }

    public void visit(PairNode n) {
        n.first.accept ( this );
        n.second.accept ( this );
    }

    /**
     * list comes second, ahead of the second and third fields.
     */
    public void visit(QuadNode n) {
        n.first.accept ( this );
        n.list.accept ( this );
        n.second.accept ( this );
        n.third.accept ( this );
    }

    public void visit(RedefinesNode n) {
        n.keyword.accept ( this );
        n.target.accept ( this );
    }

    /**
     * Visits clause, value and alternative in that order, and each must be non-null.
     */
    public void visit(SyncNode n) {
        n.clause.accept ( this );
        n.value.accept ( this );
        n.alternative.accept ( this );
    }

    /**
     * Visits token, name, target; as everywhere in this class, reordering these calls changes the
     * order in which a subclass sees the children.
     */
    public void visit(RenamesNode n) {
        n.token.accept ( this );
        n.name.accept ( this );
        n.target.accept ( this );
    }
}
