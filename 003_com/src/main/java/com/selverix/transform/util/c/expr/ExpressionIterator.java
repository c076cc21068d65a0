/*
 * Turns a bracketed step expression such as [(A)1[(B)2]3]* into a flat list of Step objects and
 * hands them out as an Iterator. The constructor feeds the Tokenizer's tokens through the
 * recursive parseNode, which builds a tree of TreeNode groups and named leaves and checks each
 * token against the type of the one before it, held in the shared field lastType. collectLeaves
 * then walks the finished tree once, repeating each group's children by that group's count, and
 * next returns the stored steps in order. A root count of '*' keeps hasNext true and makes next
 * wrap round to the first step.
 */
package com.selverix.transform.util.c.expr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ExpressionIterator
        implements java.util.Iterator {
    private Tokenizer tokenizer;
    /**
     * Steps in the order collectLeaves produced them; filled once in the constructor and only read
     * afterwards.
     */
    List   results;
    private TreeNode root;
    private boolean rootClosed;
    /**
     * Type of the token handled just before, shared by every recursive parseNode frame; -1 means
     * no token yet, which is how the root's own opening '[' is recognised.
     */
    int    lastType = -1;
    /**
     * Position of the step the next call to next returns; set back to 0 when a repeating
     * expression wraps.
     */
    int    index;

    public ExpressionIterator (String expression)
            throws ExprException {
        tokenizer = new Tokenizer(expression);
        results  = new ArrayList();
        root = new TreeNode(TreeNode.PARENT_NAME,null);
        index = 0;
        parseNode(root);
        // Parsing can stop without the root's ']' and count, for example "[(A)1[(B)2]3" ends just
        // after the inner group closes; only the root branch of the ']' handling sets rootClosed.
        if(!rootClosed)
            throw new ExprException("ERROR", ExprException.ERROR_CODE_MISMATCH, new String[]{"]", "", tokenizer.getOutput()});
        // Leaves are collected only after the whole tree is built, because a group's count follows
        // its ']' and so is known last.
        collectLeaves(root);
    }

    public void remove() {
        //optional method
    }

    public boolean hasNext() {
        // For a '*' root there is no end, so this is true whatever index is; otherwise it is true
        // while unread steps remain.
        if(root.loop==Step.LOOP_ANY) //repeating
            return true;
        else {
            if(index<results.size())
                return true;
            else
                return false;
        }
    }

    /**
     * There is no bounds check: when not repeating, a call past the end makes List.get throw
     * IndexOutOfBoundsException, so callers test hasNext first.
     */
    public Object next() {
        Object next = results.get(index);
        index++;
        // With [(A)1[(B)2]3]* the results are A, B, B, B; after the fourth call index becomes 0
        // and A comes next.
        if(root.loop==Step.LOOP_ANY && index==results.size()) //repeating, so wrap around to the first step
            index = 0;
        return next;
    }

    /**
     * A nested '[' recurses into a new child, and a group's ']' with its count recurses into the
     * parent instead of returning, so frames pile up until the input ends and then unwind with
     * nothing left to read. The local record is the leaf that the following count belongs to; '('
     * name ')' count always arrive within one frame, so record is set before it is used.
     */
    private void parseNode(TreeNode node)
            throws ExprException {
        TreeNode record = null;
        while (tokenizer.hasMoreTokens()) {
            Token token = tokenizer.nextToken();
            if(token.getType()==Token.TYPE_OPEN_BRACKET) {
                // The root's own '[' arrives with lastType -1 and is only consumed, since root
                // already exists; any later '[' must follow a count or another '[' and opens a
                // child group.
                if(lastType==-1||lastType==Token.TYPE_TEXT||lastType==Token.TYPE_OPEN_BRACKET) { //first one only
                    if (lastType != -1) {
                        TreeNode child = new TreeNode(TreeNode.PARENT_NAME,node);
                        node.addChild(child);
                        lastType = token.getType();
                        parseNode(child);
                    }
                } else
                    throw new ExprException("ERROR", ExprException.ERROR_CODE_MISMATCH, new String[]{"[ or digit", token.getValue(), tokenizer.getOutput()});
            } else if(token.getType()==Token.TYPE_OPEN_PAREN) {
                // '(' is accepted only at the start of a group or right after a count.
                if(lastType==Token.TYPE_TEXT||lastType==Token.TYPE_OPEN_BRACKET) {
                } else
                    throw new ExprException("ERROR", ExprException.ERROR_CODE_MISMATCH, new String[]{"[ or digit", token.getValue(), tokenizer.getOutput()});
            } else if(token.getType()==Token.TYPE_NAME) {
                // A NAME is text the tokenizer found just before ')', so it becomes a new leaf of
                // the current group.
                if(lastType==Token.TYPE_OPEN_PAREN) {
                    record = new TreeNode(token.getValue(),node);
                    node.addChild(record); //the leaf node
                } else
                    throw new ExprException("ERROR", ExprException.ERROR_CODE_MISMATCH, new String[]{"(", token.getValue(), tokenizer.getOutput()});
            }else if(token.getType()==Token.TYPE_TEXT) {
                // The count or condition of the leaf just closed; text right after ']' never
                // reaches here, because the ']' branch reads that text itself.
                if(lastType==Token.TYPE_CLOSE_PAREN) { //not unless after close paren
                    setTreeValue(record,token);
                } else
                    throw new ExprException("ERROR", ExprException.ERROR_CODE_MISMATCH, new String[]{")", token.getValue(), tokenizer.getOutput()});
            }else if(token.getType()==Token.TYPE_CLOSE_PAREN) {
                if(lastType==Token.TYPE_NAME) {
                    //ok
                } else
                    throw new ExprException("ERROR", ExprException.ERROR_CODE_MISMATCH, new String[]{"characters", token.getValue(), tokenizer.getOutput()});
            }else if(token.getType()==Token.TYPE_CLOSE_BRACKET) { //only after text
                if(lastType==Token.TYPE_TEXT) {
                    // The count after ']' is read here, so the loop never sees it. It applies to
                    // the group being closed, and parsing then goes on in the parent; for root
                    // no further token may follow.
                    Token nextToken = tokenizer.nextToken();
                    if(nextToken.getType()==Token.TYPE_TEXT) {
                        setTreeValue(node,nextToken);
                        lastType = nextToken.getType();
                        // After the root's count any token is an error, e.g. "[(A)1]2(B)3" fails
                        // here on '('.
                        if(node==root) {
                            rootClosed = true;
                            if(tokenizer.hasMoreTokens())
                                throw new ExprException("ERROR", ExprException.ERROR_CODE_MISMATCH, new String[]{"end", tokenizer.nextToken().getValue(), tokenizer.getOutput()});
                        } else
                            parseNode(node.parent);
                    } else
                        throw new ExprException("ERROR", ExprException.ERROR_CODE_MISMATCH, new String[]{"digit", nextToken.getValue(), tokenizer.getOutput()});
                } else
                    throw new ExprException("ERROR", ExprException.ERROR_CODE_MISMATCH, new String[]{"digit", token.getValue(), tokenizer.getOutput()});
            }
            // Once a recursive call has returned the input is exhausted, so the value set here is
            // no longer checked.
            lastType = token.getType();
        }
    }

    /**
     * A number becomes the loop count, '*' is allowed only on the root and becomes LOOP_ANY, and
     * any other text is kept as the condition with loop LOOP_NAMED. For example "3" gives loop 3,
     * while "X" gives loop -1 and condition "X".
     */
    private void setTreeValue(TreeNode treeNode, Token token)
            throws ExprException {
        try {
            treeNode.setLoop(Integer.parseInt(token.getValue()));
        } catch(NumberFormatException nfe) {
            if("*".equals(token.getValue())) {
                if(treeNode!=root)
                    throw new ExprException("ERROR", ExprException.ERROR_CODE_MISMATCH, new String[]{"digit", "*", tokenizer.getOutput()});
                else
                    treeNode.setLoop(Step.LOOP_ANY);
            }
            else { //it must be a condition
                treeNode.setLoop(Step.LOOP_NAMED);
                treeNode.setCondition(token.getValue());
            }
        }
    }

    /**
     * A leaf adds one Step that carries its own count and condition without expanding them. A
     * group repeats its children loop times, so [(A)1[(B)2]3]* yields A and then three copies of B
     * with loop 2; a group whose loop is 0 or -1 adds nothing. A '*' root goes through its
     * children once and leaves the repetition to next.
     */
    private void collectLeaves(TreeNode node) {
        // children stays null for leaves, which is what separates leaves from groups.
        if(node.getChildren()!=null) {
            if(node==root && node.loop==Step.LOOP_ANY) //special case for root node (only)
                for (Iterator ite = node.getChildren().iterator(); ite.hasNext(); ) {
                    TreeNode child = (TreeNode) ite.next();
                    collectLeaves(child);
                }
            else
                for(int i=0; i<node.loop; i++)
                    for (Iterator ite = node.getChildren().iterator(); ite.hasNext(); ) {
                        TreeNode child = (TreeNode) ite.next();
                        collectLeaves(child);
                    }
        } else {
            results.add(new Step(node.name,node.loop,node.condition));
        }
    }

    public TreeNode getRoot() {
        return root;
    }

    /**
     * Prints every step of the expression in args[0]; with a '*' root hasNext never turns false,
     * so this keeps printing.
     */
    public static void main (String[] args)
            throws Exception
    {
            ExpressionIterator iterator = new ExpressionIterator(args[0]);
            while(iterator.hasNext()) {
                System.out.println(iterator.next());
            }
    }

    /**
     * Groups carry PARENT_NAME and hold children, while leaves carry the name from between the
     * parentheses; loop and condition stay 0 and null until setTreeValue sets them.
     */
    private class TreeNode {
        static final String PARENT_NAME = "PARENT";
        String name;
        List   children;
        TreeNode parent;
        int    loop;
        String condition;

        TreeNode(String name, TreeNode parent) {
            this.name = name;
            this.parent = parent;
        }

        void addChild(TreeNode child) {
            // The list is created lazily, so a node that never gets a child keeps null.
            if(children==null)
                children = new LinkedList();
            children.add(child);
        }

        void setLoop(int loop) {
            this.loop = loop;
        }

        int getLoop() {
            return loop;
        }

        List getChildren() {
            return children;
        }

        void setCondition(String condition) {
            this.condition = condition;
        }

        String getCondition() {
            return condition;
        }

        /**
         * Prints this node and, for groups, its children recursively between marker lines.
         */
        public void dump() {
            System.out.print("name:"+name);
            System.out.print("\tLoop:"+loop);
            System.out.println("\tCondition:"+condition);
            if(getChildren()!=null) {
                System.out.println();
            System.out.println("~~~~~~Start of Children of "+name+"~~~~~~~");
            for (Iterator ite = getChildren().iterator(); ite.hasNext(); ) {
                TreeNode child = (TreeNode) ite.next();
                child.dump();
            }
            System.out.println("~~~~~~End of Children of "+name+"~~~~~~~");
            System.out.println();
            }
        }
    }
}
