/*
 * Walks a parsed COBOL data description tree depth first and builds a CopybookNode hierarchy under
 * a root named "COBOL". The CobolHelper passed as the visitor argument holds a "current node".
 * Entry visits create a node and make it current, and the clause visits (picture, value, usage,
 * redefines, occurs, sign) then set properties on whatever node is current, so a clause must be
 * visited only after its entry has set the current node. The SequenceNode visit drives the whole
 * build: it copies the optional file description onto the root, then visits each entry and places
 * the resulting node by comparing level numbers. attachChild renames FILLER nodes and groups
 * REDEFINES nodes. A few visits take a StringBuffer instead of the helper, and some return strings
 * or lists that their callers assemble.
 */
package com.selverix.transform.util.visitor;

import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.MessageFormatter;
import com.selverix.transform.util.cobol.CobolHelper;
import com.selverix.transform.util.cobol.CobolUtil;
import com.selverix.transform.util.cobol.CopybookNode;
import com.selverix.transform.util.cobol.OccursClause;
import com.selverix.transform.util.cobol.SequenceCounter;
import com.selverix.transform.util.parser.node.AltUnitNode;
import com.selverix.transform.util.parser.node.AssignmentNode;
import com.selverix.transform.util.parser.node.ChoiceNode;
import com.selverix.transform.util.parser.node.ConditionNode;
import com.selverix.transform.util.parser.node.ConditionalNode;
import com.selverix.transform.util.parser.node.ExprListNode;
import com.selverix.transform.util.parser.node.ExprWrapperNode;
import com.selverix.transform.util.parser.node.ExpressionNode;
import com.selverix.transform.util.parser.node.FileDescriptionNode;
import com.selverix.transform.util.parser.node.GroupNode;
import com.selverix.transform.util.parser.node.IdentifierNode;
import com.selverix.transform.util.parser.node.ItemNode;
import com.selverix.transform.util.parser.node.Node2;
import com.selverix.transform.util.parser.node.NodeList2;
import com.selverix.transform.util.parser.node.NodeList3;
import com.selverix.transform.util.parser.node.NodeSequence;
import com.selverix.transform.util.parser.node.NullableNode;
import com.selverix.transform.util.parser.node.OccursNode;
import com.selverix.transform.util.parser.node.OptionalGroupNode;
import com.selverix.transform.util.parser.node.OptionalNode;
import com.selverix.transform.util.parser.node.PictureEntry;
import com.selverix.transform.util.parser.node.QuadNode;
import com.selverix.transform.util.parser.node.RedefinesNode;
import com.selverix.transform.util.parser.node.RedefinesNode2;
import com.selverix.transform.util.parser.node.SequenceNode;
import com.selverix.transform.util.parser.node.StatementNode;
import com.selverix.transform.util.parser.node.Start;
import com.selverix.transform.util.parser.node.SyncNode;
import com.selverix.transform.util.parser.node.Token;
import com.selverix.transform.util.parser.node.UnitNode;
import com.selverix.transform.util.parser.node.ValueNode;
import com.selverix.transform.util.parser.node.ZeroOrMoreNode;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class CobolTreeVisitor extends DepthFirstArgVisitor {

    /**
     * Hands out the numbers appended to FILLER names in attachChild; it receives the parent as an
     * argument and lives as long as this visitor instance, so it spans every tree the instance
     * builds.
     */
    private SequenceCounter nodeFactory = SequenceCounter.create();

    /**
     * Builds the copybook tree below a "COBOL" root node.
     */
    @Override
    public Object visit(SequenceNode node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;
        // Level 0 on the root lets any entry with a level above zero attach under it, and it stops
        // the upward climb below at the root.
        CopybookNode root = new CopybookNode("COBOL");
        root.setLevelNumber(0);

        // The root is current while the file description is visited, so that visit writes the file
        // name and mode onto the root.
        helper.setCurrentNode(root);

        OptionalNode fdNode = node.first;

        if (fdNode.hasChild()) {
            fdNode.accept(this, helper);
        }

        NodeList3 list = node.second;

        if (list.hasChildren()) {
            // curNode is the last node attached outside level 88; each new entry is placed
            // relative to it.
            CopybookNode curNode = root;
            CopybookNode retNode = null;
            int retLevel = 0;
            int curLevel = 0;
            int count = 0;

            Enumeration e = list.children();

            while (e.hasMoreElements()) {
                ZeroOrMoreNode child = (ZeroOrMoreNode) e.nextElement();
                // Visiting an entry leaves the node it created as the
                // current node.
                child.accept(this, helper);
                // The entry visit leaves its new node as the helper's current node, which is how
                // the node is handed back here.
                retNode = helper.getCurrentNode();
                retLevel = retNode.getLevelNumber();
                curLevel = curNode.getLevelNumber();

                // Attach the new node by comparing level numbers; level 88
                // entries are conditions of the current node.
                if (retLevel == 88) {
                    // A level 88 node becomes a condition of curNode, and curNode stays unchanged,
                    // so a following entry is still compared against the data item.
                    curNode.addCondition(retNode);
                } else if (retLevel > curLevel) {
                    // A deeper level becomes a child of the current node. For example, 01 A
                    // followed by 05 B puts B under A, and B becomes current.
                    curNode = attachChild(retNode, curNode);
                } else if (retLevel == curLevel) {
                    // Equal levels are siblings, so the new node attaches to the current node's
                    // parent. For example, 05 B followed by 05 C puts C next to B.
                    curNode = attachChild(retNode, curNode.getParent());
                } else if (retLevel < curLevel) {
                    // climb up to the first node with a lower level number
                    while (retLevel <= curLevel) {
                        curNode = curNode.getParent();
                        curLevel = curNode.getLevelNumber();
                    }
                    curNode = attachChild(retNode, curNode);
                }
                count++;
                // This resets the current node to the placed node, which for level 88 entries
                // undoes the switch the entry visit made to the condition node.
                helper.setCurrentNode(curNode);
            }
        }

        // The third part is visited only after all entries are placed; afterwards the root is made
        // current again, so the caller finds the finished tree through the helper.
        node.third.accept(this, arg);
        helper.setCurrentNode(root);

        return helper;
    }

    @Override
    public Object visit(FileDescriptionNode node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;
        // During the SequenceNode visit this is the "COBOL" root, so file level data lands on the
        // root.
        CopybookNode root = helper.getCurrentNode();
        node.fileName.accept(this, arg);
        root.setFileName(node.fileDescription.word.literal.toString());
        node.recording.accept(this, arg);
        node.mode.accept(this, arg);
        
        // The mode is set only when record entries exist, and it is taken from the literal of the
        // first one.
        if( node.recordEntries.hasChildren() ) {
        	root.setMode(((UnitNode)node.recordEntries.getChild(0)).literal.toString());
        }

        node.label.accept(this, arg);
        return helper;
    }

    /**
     * Creates the node for a single data description entry and makes it the
     * current node.
     */
    @Override
    public Object visit(ZeroOrMoreNode node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;

        CopybookNode ret = null;
        NodeSequence ns = null;
        Enumeration zenum = null;
        String lvlNumber = null;
        String tmpName = null;
        Token tmpToken = null;
        IdentifierNode tmpLvlNum = null;
        Start tmpDataName = null;
        String dataName = null;

        // Each alternative begins with a level number and a name. Only alternative 0 visits a list
        // of clauses and registers the node with the helper.
        switch (node.group.choiceIndex) {
        case 0:
            ns = (NodeSequence) node.group.choice;
            zenum = ns.children();
            tmpLvlNum = (IdentifierNode) zenum.nextElement();
            lvlNumber = tmpLvlNum.token.toString();
            // condition here to deal with possible Filler tokens
            ChoiceNode nc = (ChoiceNode) zenum.nextElement();

            // Alternative 0 of the name carries a data name in its body literal; alternative 1 is
            // a token such as FILLER, whose text becomes the name.
            if (nc.choiceIndex == 0) {
                tmpDataName = (Start) nc.choice;
                dataName = tmpDataName.body.literal.toString();
            } else if (nc.choiceIndex == 1) {
                Token nt = (Token) nc.choice;
                dataName = nt.toString();
            } else {
                error("unknown id, must be either DataName or Filler.");
            }

            ret = new CopybookNode(dataName);
            // Integer.parseInt throws NumberFormatException if the level token is not numeric.
            ret.setLevelNumber(Integer.parseInt(lvlNumber));
            // Making the node current before its clauses are visited is what routes every clause
            // setter to this node.
            helper.setCurrentNode(ret);
            // Only entries of alternative 0 are registered; alternatives 1 to 3 build nodes
            // without registering them.
            helper.registerNode(ret);
            NodeList3 nlo = (NodeList3) zenum.nextElement();

            if (nlo.hasChildren()) {
                Iterator it = nlo.nodes.iterator();

                while (it.hasNext()) {
                    ExpressionNode ddec = (ExpressionNode) it.next();
                    ddec.accept(this, helper);
                }
            }

            break;

        // Alternatives 1 and 2 read only a level number and a data name; no clauses are collected
        // for them.
        case 1:
            ns = (NodeSequence) node.group.choice;
            zenum = ns.children();
            tmpLvlNum = (IdentifierNode) zenum.nextElement();
            lvlNumber = tmpLvlNum.token.toString();
            tmpDataName = (Start) zenum.nextElement();
            dataName = tmpDataName.body.literal.toString();
            ret = new CopybookNode(dataName);
            ret.setLevelNumber(Integer.parseInt(lvlNumber));
            helper.setCurrentNode(ret);
            break;

        case 2:
            ns = (NodeSequence) node.group.choice;
            zenum = ns.children();
            tmpLvlNum = (IdentifierNode) zenum.nextElement();
            lvlNumber = tmpLvlNum.token.toString();
            tmpDataName = (Start) zenum.nextElement();
            dataName = tmpDataName.body.literal.toString();
            ret = new CopybookNode(dataName);
            ret.setLevelNumber(Integer.parseInt(lvlNumber));
            helper.setCurrentNode(ret);
            break;

        // Here the level is a plain Token and the name comes from the unit literal; a level of 88
        // makes the caller store the node as a condition.
        case 3:
            ns = (NodeSequence) node.group.choice;
            zenum = ns.children();
            tmpToken = (Token) zenum.nextElement();
            lvlNumber = tmpToken.toString();
            AltUnitNode condName = (AltUnitNode) zenum.nextElement();
            tmpName = condName.unit.literal.toString();
            ret = new CopybookNode(tmpName);
            ret.setLevelNumber(Integer.parseInt(lvlNumber));
            helper.setCurrentNode(ret);

            // the condition values are visited on the new node
            ExprWrapperNode cvc = (ExprWrapperNode) zenum.nextElement();
            // The wrapper visits the value expression with this node current, so the condition's
            // values become its default values.
            cvc.accept(this, helper);
            break;

        default:
            break;
        }
        
        // normalize runs after every clause has been applied, so it sees the completed node.
        ret.normalize();

        return helper;
    }

    @Override
    public Object visit(ExpressionNode exprNode, Object arg) {
        CobolHelper helper = (CobolHelper) arg;

        // Dispatches on the clause alternative. Indices 4 and 5, and any index above 7, fall to
        // the default and leave the node unchanged.
        switch (exprNode.expression.choiceIndex) {
        case 0:
            // Picture Expression
            PictureEntry pictureEntry = (PictureEntry) exprNode.expression.choice;
            pictureEntry.accept(this, helper);
            break;

        case 1:
            // Expression List Expression
            ExprListNode exprList = (ExprListNode) exprNode.expression.choice;
            exprList.accept(this, helper);
            break;

        case 2:
            // Usage Expression
            RedefinesNode2 redefines2 = (RedefinesNode2) exprNode.expression.choice;
            redefines2.accept(this, helper);
            break;

        case 3:
            // Redefines Expression
            RedefinesNode redefines = (RedefinesNode) exprNode.expression.choice;
            redefines.accept(this, helper);
            break;

        case 6:
            // Sync Expression
            SyncNode sync = (SyncNode) exprNode.expression.choice;
            sync.accept(this, helper);
            break;

        case 7:
            // Occurs Expression
            OccursNode occurs = (OccursNode) exprNode.expression.choice;
            occurs.accept(this, helper);
            break;

        default:
            break;
        }

        return helper;
    }

    /**
     * visit PictureEntry, delegate to the picture string
     */
    @Override
    public Object visit(PictureEntry node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;
        // The QuadNode held in valueClause is the part that builds the picture string for the
        // current node.
        QuadNode valueClause = node.valueClause;
        valueClause.accept(this, helper);

        return helper;
    }

    /**
     * Collects the picture string and sets it on the current node.
     */
    @Override
    public Object visit(QuadNode node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;
        // The node is captured before any nested visit, so the picture lands on the entry even if
        // a nested visit were to change the current node.
        CopybookNode myNode = helper.getCurrentNode();

        StringBuffer sb = new StringBuffer();

        if (node.first.hasChild()) {
            // This part gets the StringBuffer, not the helper, as its argument, so its visits
            // append directly to the picture text.
            node.first.accept(this, sb);
        }

        // specLocString: used to gather characters.
        NodeList2 nl = node.list;

        // The main run of picture characters comes first; each later group adds one punctuation
        // symbol and then another run. For example, "9(5)", then ".", then "99" gives "9(5).99".
        appendPictureChars(nl, helper, sb);

        if (node.second.hasChild()) {
            NodeList2 nodeList = (NodeList2) node.second.child;
            Iterator it = nodeList.nodes.iterator();

            while (it.hasNext()) {
                NodeSequence nodeSequence = (NodeSequence) it.next();
                Iterator it2 = nodeSequence.nodes.iterator();
                GroupNode picPunctuation = (GroupNode) it2.next();
                sb.append(picPunctuation.group.choice.toString());

                NodeList2 picNodeList = (NodeList2) it2.next();
                appendPictureChars(picNodeList, helper, sb);
            }
        }

        // The trailing part is either a group whose items are appended one by one, or a single
        // word whose literal is appended.
        if (node.third.hasChild()) {
            ChoiceNode nodeChoice = (ChoiceNode) node.third.child;
            Node2 choice = nodeChoice.choice;

            if (choice instanceof OptionalGroupNode) {
                choice.accept(this, sb);
            } else if (choice instanceof UnitNode) {
                UnitNode word = (UnitNode) choice;
                sb.append(word.literal.toString());
            }
        }

        // set the local node
        myNode.setPic(sb.toString());

        return helper;
    }

    /**
     * Used by visit(QuadNode node, Object arg) to avoid the same code
     * 
     * @param nl
     *                specLocString list
     * @param helper
     * @param sb
     *                buffer the picture characters are appended to
     */
    private void appendPictureChars(NodeList2 nl, Object helper,
            StringBuffer sb) {
        String tempStr = null;

        // Each sequence holds a list of character tokens followed by an optional parenthesised
        // repeat count.
        Iterator it = nl.nodes.iterator();

        while (it.hasNext()) {
            NodeSequence ns = (NodeSequence) it.next();

            Iterator it2 = ns.nodes.iterator();

            NodeList2 picCharsList = (NodeList2) it2.next();
            Iterator it3 = picCharsList.nodes.iterator();

            while (it3.hasNext()) {
                ValueNode picChars = (ValueNode) it3.next();
                Token intOrCobolWord = (Token) picChars.value.choice;
                tempStr = intOrCobolWord.toString();
                sb.append(tempStr);
            }

            // The second element of the sequence is the optional repeat group, made up of the
            // opening parenthesis, the count and the rest.
            OptionalNode no = (OptionalNode) it2.next();

            if (no.hasChild()) {
                NodeSequence repeat = (NodeSequence) no.child;
                Iterator repeatIt = repeat.nodes.iterator();
                // skip Lpar
                repeatIt.next();
                ItemNode item = (ItemNode) repeatIt.next();
                // The ItemNode visit returns the count text unchanged and only logs it if it is
                // not an integer; helper is passed as Object but that visit casts it to
                // CobolHelper.
                tempStr = (String) item.accept(this, helper);

                // a repeat count starting with 9 gets a leading zero
                if (tempStr.startsWith("9")) {
                    tempStr = "0" + tempStr;
                }

                sb.append("(" + tempStr + ")");
            }
        }
    }

    @Override
    public Object visit(OptionalGroupNode node, Object arg) {
        // The argument must be the StringBuffer from the QuadNode visit; a CobolHelper here would
        // fail the cast.
        StringBuffer sb = (StringBuffer) arg;
        NodeList2 signList = (NodeList2) node.group.choice;
        Iterator it = signList.nodes.iterator();

        // Every element's toString is appended in order, with no separators.
        while (it.hasNext()) {
            sb.append(it.next().toString());
        }

        return sb;
    }

    /**
     * Collects the values and sets them as default values of the current
     * node.
     */
    @Override
    public Object visit(ExprListNode node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;

        CopybookNode myNode = helper.getCurrentNode();
        // The list mixes types: strings from literals and numbers, and the NullableNode object
        // itself for alternative 2.
        List sb = new ArrayList();

        Iterator it = node.list.nodes.iterator();

        while (it.hasNext()) {
            NodeSequence ns = (NodeSequence) it.next();
            Iterator it2 = ns.nodes.iterator();
            AssignmentNode lt = (AssignmentNode) it2.next();

            switch (lt.body.choiceIndex) {
            case 0:
                StatementNode nnc = (StatementNode) lt.body.choice;
                // The statement visit returns a list of token strings, and quotes are trimmed from
                // each before it is stored.
                List tmpList = (List) nnc.accept(this, helper);
                Iterator it3 = tmpList.iterator();

                while (it3.hasNext()) {
                    String tmpStr = (String) it3.next();

                    // strip quotes
                    sb.add(CobolUtil.trimQuotes(tmpStr));
                }

                break;

            case 1:
                ConditionalNode nc = (ConditionalNode) lt.body.choice;

                // Numeric values come back as an assembled string such as "-12.50" and are stored
                // without trimming.
                String tmpStr = (String) nc.accept(this, helper);
                sb.add(tmpStr);

                break;

            case 2:
                NullableNode fc = (NullableNode) lt.body.choice;
               
                // The node itself is stored, not its text.
                sb.add(fc);

                break;

            default:
                break;
            }
        }
        

        // This replaces the node's defaults with this clause's full list; an empty list is set
        // when the clause has no values.
        myNode.setDefaultValues(sb);
        
       

        // The return value is the node, not the helper; the ExpressionNode and ExprWrapperNode
        // visits ignore it.
        return myNode;
    }

    @Override
    public Object visit(StatementNode node, Object arg) {
        List sb = new ArrayList();

        // Alternative 0 yields one string per token and alternative 1 a single string; any other
        // alternative returns an empty list.
        switch (node.statement.choiceIndex) {
        case 0:
            NodeList2 nl = (NodeList2) node.statement.choice;
            Iterator it = nl.nodes.iterator();

            while (it.hasNext()) {
                Token nt = (Token) it.next();
                sb.add(nt.toString());
            }

            break;

        case 1:
            sb.add(node.statement.choice.toString());

            break;
        }

        return sb;
    }

    /**
     * Builds a numeric value from the optional sign, the integer part and the
     * optional decimal part.
     */
    @Override
    public Object visit(ConditionalNode node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;

        // The result of this call is discarded; it has no effect on the value built here.
        helper.getCurrentNode();
        StringBuffer sb = new StringBuffer();

        if (node.first.hasChild()) {
            ChoiceNode nchoice = (ChoiceNode) node.first.child;

            // An optional sign comes first: alternative 0 gives "+" and 1 gives "-". Without a
            // sign nothing is prepended.
            switch (nchoice.choiceIndex) {
            case 0:
                sb.append("+");

                break;

            case 1:
                sb.append("-");

                break;
            }
        }

        // the first number
        Object tempInt = node.middle.accept(this, helper);
        // The integer part is appended through its toString, unchanged. For example, sign "-",
        // integer "12" and decimal "50" give "-12.50".
        sb.append(tempInt);

        if (node.last.hasChild()) {
            NodeSequence ns = (NodeSequence) node.last.child;

            Iterator it = ns.nodes.iterator();

            // This will be "."
            it.next();
            sb.append(".");

            // get the decimal part
            ItemNode item = (ItemNode) it.next();
            // The decimal digits are kept as written, so "05" stays "05" and is not reduced to
            // "5".
            tempInt = item.accept(this, helper);
            sb.append(tempInt.toString());
        }

        return sb.toString();
    }

    @Override
    public Object visit(ItemNode node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;
        CopybookNode myNode = helper.getCurrentNode();

        // The item choice is assumed to be a Token; its text is what the callers receive.
        Token tempNT = (Token) node.item.choice;
        String tempStr = tempNT.toString();

        int times = -1;

        try {
            // BigInteger is used only to check integer syntax at any length (a leading sign is
            // accepted); the parsed value is discarded.
            new BigInteger(tempStr);
        } catch (NumberFormatException nfe) {
            // A non-integer is reported on standard error and standard output and logged with the
            // current node's name, but the text is still returned to the caller.
            error("we expect an integer here.");
            debug("the string is [" + tempStr + "]" + " type is "
                    + node.item.choiceIndex);

            LogConfigurator.getLog().setLog(
                    MessageFormatter.format("602-0003", new String[] {
                            myNode.getName(), tempStr }));
        }

        return tempStr;
    }

    @Override
    public Object visit(ExprWrapperNode node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;
        // The node is read before the nested visit, and that same node is returned whatever the
        // visit does.
        CopybookNode myNode = helper.getCurrentNode();
        node.expr.accept(this, helper);

        return myNode;
    }

    /**
     * Sets the redefined data name on the current node.
     */
    @Override
    public Object visit(RedefinesNode node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;
        CopybookNode myNode = helper.getCurrentNode();
        String dataName = node.target.body.literal.toString();

        // attachChild later reads this name and groups the node with the one it redefines.
        myNode.setRedefines(dataName);

        return myNode;
    }

    /**
     * Sets the occurs clause (lower and upper bound and the optional
     * depending data name) on the current node.
     */
    @Override
    public Object visit(OccursNode node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;
        CopybookNode myNode = helper.getCurrentNode();

        OptionalNode tmpOptional = null;
        NodeSequence tmpSequence = null;
        ItemNode tmpIntCon = null;

        String tmpInteger = null;
        ConditionNode tmpDataName = null;

        Enumeration zenum = null;

        tmpOptional = node.number;

        // defaults
        int lower = 0;
        int upper = 0;

        // When the optional number part is present, its first element gives the lower bound. For
        // example, "1" here and "10" in bounds give OccursClause(1, 10, null).
        if (tmpOptional.hasChild() == true) {
            tmpSequence = (NodeSequence) tmpOptional.child;
            zenum = tmpSequence.children();

            tmpIntCon = (ItemNode) zenum.nextElement();
            tmpInteger = (String) tmpIntCon.accept(this, helper);

            // convert
            try {
                // Parse failures are swallowed; a non-numeric count or one beyond int range, such
                // as "3000000000", leaves the bound at 0. Non-numeric text has already been logged
                // by the ItemNode visit.
                lower = Integer.parseInt(tmpInteger);
            } catch (Exception impossible) {
            }
        }

        tmpIntCon = node.bounds;
        tmpInteger = (String) tmpIntCon.accept(this, helper);

        // convert
        try {
            upper = Integer.parseInt(tmpInteger);
        } catch (Exception impossible) {
        }

        String depends = null;

        tmpOptional = node.indexed;

        // The depending part is optional; when present, its third element names the data item, and
        // the ConditionNode visit may still return null for it.
        if (tmpOptional.hasChild() == true) {
            tmpSequence = (NodeSequence) tmpOptional.child;
            zenum = tmpSequence.children();

            // skip the first two elements
            zenum.nextElement();
            zenum.nextElement();
            tmpDataName = (ConditionNode) zenum.nextElement();
            // return depending String
            depends = (String) tmpDataName.accept(this, helper);
        }

        // The helper is passed along with the clause; what setOccurs does with it is decided
        // inside CopybookNode.
        myNode.setOccurs(new OccursClause(lower, upper,
                depends), helper);

        return myNode;
    }

    /**
     * Returns the data name, or null for other choices.
     */
    @Override
    public Object visit(ConditionNode node, Object arg) {
        String ret = null;

        // Only alternative 0 yields a name, taken from the first element of its sequence; every
        // other alternative gives null.
        switch (node.expression.choiceIndex) {
        // dataName
        case 0:
            NodeSequence tmpSeq = (NodeSequence) node.expression.choice;
            Enumeration zenum = tmpSeq.children();

            Start name = (Start) zenum.nextElement();
            ret = name.body.literal.toString();

            break;

        default:
            break;
        }

        return ret;
    }

    /**
     * Maps the chosen alternative to a usage code of the current node.
     */
    @Override
    public Object visit(RedefinesNode2 node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;
        CopybookNode myNode = helper.getCurrentNode();

        // Alternative 0 gives code 1. Alternatives 1 to 5 and 6 to 10 map to the same codes, 2 to
        // 6, and 11 to 15 map to 7 to 11. Any other index leaves the usage unchanged.
        switch (node.value.choiceIndex) {
        case 0:
            myNode.setUsage(1);

            break;

        case 1:
            myNode.setUsage(2);

            break;

        case 2:
            myNode.setUsage(3);

            break;

        case 3:
            myNode.setUsage(4);

            break;

        case 4:
            myNode.setUsage(5);

            break;

        case 5:
            myNode.setUsage(6);

            break;

        case 6:
            myNode.setUsage(2);

            break;

        case 7:
            myNode.setUsage(3);

            break;

        case 8:
            myNode.setUsage(4);

            break;

        case 9:
            myNode.setUsage(5);

            break;

        case 10:
            myNode.setUsage(6);

            break;

        case 11:
            myNode.setUsage(7);

            break;

        case 12:
            myNode.setUsage(8);

            break;

        case 13:
            myNode.setUsage(9);

            break;

        case 14:
            myNode.setUsage(10);

            break;

        case 15:
            myNode.setUsage(11);

            break;
        }

        return null;
    }

    @Override
    public Object visit(SyncNode node, Object arg) {
        CobolHelper helper = (CobolHelper) arg;
        CopybookNode myNode = helper.getCurrentNode();

        // Alternative 0 sets sign position 0 and alternative 1 sets 1; any other alternative
        // leaves it unchanged.
        switch (node.value.choiceIndex) {
        case 0:
            myNode.setSignPos(0);

            break;

        case 1:
            myNode.setSignPos(1);

            break;
        }

        // The separate flag is only ever set to true here, never cleared.
        if (node.alternative.hasChild() == true) {
            myNode.setSeparateSign(true);
        }

        return null;
    }

    /**
     * Attaches the child to the parent and returns the child. FILLER nodes get
     * a sequence number appended to their name; a redefining node is grouped
     * with the node it redefines under a virtual "_REDEFINES" node.
     * 
     * @param child
     *                the node to attach
     * @param parent
     *                the node to attach it to
     * @return the child
     */
    private CopybookNode attachChild(CopybookNode child, CopybookNode parent) {
        CopybookNode retNode = null;

        int seqNum = 0;

        // A FILLER gets "_" and the next number from the counter appended, for example "FILLER_3",
        // so several fillers under one parent get distinct names.
        if (child.isFiller()) {
            seqNum = nodeFactory.nextNumber(parent);
            child.setName(child.getName() + "_" + seqNum);
        }

        // Grouping happens only when the parent is not itself a REDEFINES group; inside a group a
        // redefining node is simply added as a child.
        if ((child.getRedefines() != null)
                && !parent.getName().endsWith("REDEFINES")) {
            // The check uses only the "REDEFINES" suffix and not the redefined name. For example,
            // 05 A, then 05 B REDEFINES A, then 05 C REDEFINES A puts C into the existing
            // A_REDEFINES group.
            if ((parent.getLastChild() != null)
                    && parent.getLastChild().getName().endsWith("REDEFINES")) {
                // If the reference is already a set then there is no need
                // to create a new set.
                parent.getLastChild().addChild(child);
                child.setParent(parent.getLastChild());
                // Members of a group sit one level below the group. With 05 B REDEFINES A, B
                // becomes level 6, so a following 05 C climbs from B (6) past the group (5) to the
                // record and attaches there as a sibling of the group.
                child.setLevelNumber(child.getLevelNumber() + 1);
            } else {
                // Set up a top Redefines node on a parent.
                CopybookNode redefinesNode = new CopybookNode(child
                        .getRedefines()
                        + "_" + "REDEFINES");
                // The group takes the child's original level, so it sits exactly where the
                // redefined item was.
                redefinesNode.setLevelNumber(child.getLevelNumber());

                // Update the child to bump its level number.
                child.setLevelNumber(child.getLevelNumber() + 1);

                // Remove the original last child and use as target
                // element of REDEFINES.
                CopybookNode lastNode = parent.removeLastChild();
                lastNode.setRedefined(true);
                lastNode.setLevelNumber(lastNode.getLevelNumber() + 1);

                redefinesNode.addChild(lastNode);

                // Add ourself to the REDEFINE node.
                redefinesNode.addChild(child);

                // Lastly fix the parents
                lastNode.setParent(redefinesNode);
                child.setParent(redefinesNode);

                parent.addChild(redefinesNode);
                redefinesNode.setParent(parent);
            }
        } else {
            parent.addChild(child);
            child.setParent(parent);
        }

        // The child is returned, not the group, so the caller continues from the redefining node
        // at its increased level.
        retNode = child;

        return retNode;
    }

    /**
     * Debug messages
     * 
     * @param obj
     */
    public static void debug(Object obj) {
        // Writes to standard output with a fixed prefix; this is used by the ItemNode visit to
        // show the rejected string and its alternative index.
        System.out.println("Debug from MyVisitor: " + obj);
    }

    /**
     * Error messages
     * 
     * @param obj
     */
    public static void error(Object obj) {
        // Writes to standard error with a fixed prefix and does not stop the visit; the caller
        // carries on with whatever value it has.
        System.err.println("Error from MyVisitor: " + obj);
    }
}
