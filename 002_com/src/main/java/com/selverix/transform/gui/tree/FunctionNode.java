package com.selverix.transform.gui.tree;

import com.selverix.transform.util.expression.Token;
import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.tree.Field;
import com.selverix.framework.gui.tree.RootNode;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.function.FuncInfo;
import com.selverix.transform.kernel.function.FunctionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The node that represents a function.
 *
 */
public class FunctionNode extends RootNode {

    /**
     * Metainfo of this function.
     */
    private FuncInfo funcInfo;

    /**
     * Set when an argument refers to a source that has no node under the given source root. Being
     * transient, it is not serialized and reads back as false.
     */
    private transient boolean unresolved;

    /**
     * Construct the node from function name and arguments.
     *
     * @param function - the name of the function to construct.
     * @param args the arguments of the function
     */
    public FunctionNode(String function, List args) {
        super(function);

        unresolved = false;

        // Looked up by name in the system function registry. getDescription handles a null result.
        funcInfo = FunctionFactory.getSysFuncInfo().getFuncInfoByName(function);

        Iterator iter = args.iterator();
        while (iter.hasNext()) {
            Object arg = iter.next();
            // Each argument becomes the user object of an unnamed argument node, in list order.
            add(new ArgumentNode(null, arg));
        }
    }

    /**
     * Construct from fieldExpression, keeping the order of all arguments intact.
     *
     * @param function - the function expression to construct from.
     * @param sourceRoot
     */
    public FunctionNode(Function function, SourceNode sourceRoot) {
        super(function.getName());

        unresolved = false;
        funcInfo = function.getFuncInfo();
        List sourceArguments = java.util.Arrays.asList(function.getArguments());
        // A null argument list is treated the same as an empty one.
        int args = sourceArguments == null ? 0 : sourceArguments.size();

        for(int i = 0; i < args; ++i) {
            // Every argument must be a Field, or the cast throws.
            Field arg = (Field) sourceArguments.get(i);
            // The flag reflects only what addArgument returns for the arguments added directly
            // here.
            if (addArgument(arg, sourceRoot)) {
                unresolved = true;
            }
        }
    }

    /**
     * Is argument of the function unresolved - i.e. it points to a source not existing in the project tree
     *
     * @return true, if function is unresolved
     */
    public boolean isUnresolved() {
        return unresolved;
    }

    /**
     * The parsed list must hold two Fields and then a Token. They become three children in
     * this order: first operand, the token text as a constant, second operand.
     */
    private void addSpecialExpression(Expression expression, SourceNode sourceRoot) {
        List parsedList = java.util.Arrays.asList(expression.getArguments());
        Field arg1 = (Field) parsedList.get(0);
        Field arg2 = (Field) parsedList.get(1);
        Token value = (Token) parsedList.get(2);
        addArgument(arg1, sourceRoot);
        addArgument(new Field(null, value.getContent()), sourceRoot);
        addArgument(arg2, sourceRoot);
    }

    /**
     * Returns true for a plain column reference with no match under sourceRoot, or for a constant
     * whose value fails to evaluate. That child is still added, with a null source, so toFunction
     * rejects it later.
     */
    private boolean addArgument(Field arg, SourceNode sourceRoot) {
        boolean isMissing = false;
        if (arg instanceof Function) {
            add(new FunctionNode((Function) arg, sourceRoot));
        } else if ((Object) arg instanceof Expression) {
            addSpecialExpression((Expression) (Object) arg, sourceRoot);
        } else if (arg.isConstant()) {
            // A constant whose value fails to evaluate keeps its position as an empty child and
            // is reported as missing.
            try {
                add(new ArgumentNode(null, arg.getValue()));
            } catch (TransformException e) {
                add(new ArgumentNode(null, null));
                isMissing = true;
            }
        } else if ((Object) arg instanceof com.selverix.transform.tree.Variable) {
            // A config literal is kept as "${name}" text. toFunction turns it back into a
            // Field holding that text.
            add(new ArgumentNode(null, "${" + arg.getName() + "}"));
        } else {
            SourceNode node = TargetNode.findSourceNode(arg, sourceRoot);
            if (node == null) isMissing = true;

            add(new ArgumentNode(null, node));
        }
        return isMissing;
    }

    /**
     * Construct from list node.
     */
    public FunctionNode(FuncNode listNode) throws ResourceException {
        // Builds empty placeholders (null source, named after parameters) that the user fills in.
        // toFunction fails until every placeholder holds a value.
        funcInfo = listNode.getFuncInfo();
        String functionName = listNode.getFunctionName();
        setUserObject(functionName);

        // The IF function gets two extra leading arguments: the compared field and the operator.
        if (!functionName.equals("IF")){
            int count = listNode.getParamCount();
            for (int i = 0; i < count; i++) {
                add(new ArgumentNode(listNode.getParamName(i), null));
            }
        } else {
            // The list node's first parameter is replaced by field1, op and field2. For example, 3
            // parameters give 5 children: field1, op, field2, then the parameters at indexes 1 and
            // 2.
            int count = listNode.getParamCount() + 2;
            add(new ArgumentNode("field1", null));
            add(new ArgumentNode("op", null));
            add(new ArgumentNode("field2", null));
            for (int i = 3; i < count; i++) {
                add(new ArgumentNode(listNode.getParamName(i-2), null));
            }
        }
    }

    /**
     * Copying constructor.
     */
    public FunctionNode(FunctionNode another) {
        // Deep-copies child function and argument nodes and drops any other child type. The
        // unresolved flag is not copied and stays false.
        funcInfo = another.funcInfo;
        setUserObject(another.getUserObject());

        int args = another.getChildCount();
        for(int i = 0; i < args; ++i) {
            TreeNode arg = another.getChildAt(i);
            if (arg instanceof FunctionNode) {
                add(new FunctionNode((FunctionNode) arg));
            } else if (arg instanceof ArgumentNode) {
                add(new ArgumentNode((ArgumentNode)arg));
            }
        }
    }

    /**
     * Construct Function function given the tree structure.
     */
    public Function toFunction() throws ResourceException {
        // Every child must be a function node, or an argument node holding a String or SourceNode.
        // Anything else, including an unfilled placeholder, throws functionArgumentNull and no
        // partial expression is returned. Exceptions from nested functions propagate.
        Function function = new Function((String) getUserObject());


        int args = getChildCount();
        List arguments = new ArrayList(args);
        for (int i = 0; i < args; ++i) {
            boolean good = true;
            Object arg = getChildAt(i);

            if (arg instanceof FunctionNode) {
                arguments.add(((FunctionNode) arg).toFunction());
            } else if (arg instanceof ArgumentNode) {
                Object source = ((ArgumentNode) arg).getUserObject();
                if (source == null) {
                    good = false;
                } else if (source instanceof String) {
                    arguments.add(new Field(null, (String) source));
                } else if (source instanceof SourceNode) {
                    arguments.add(TargetNode.toField((SourceNode)source));
                } else {
                    good = false;
                }
            } else {
                good = false;
            }
            if (!good) {
                throw new ResourceException("functionArgumentNull");
            }
        }
        function.setArguments(arguments.toArray());

        return function;
    }

    /**
     * Collect all source objects referenced by this function.
     */
    public Collection collectSourceObjects() {
        // The HashSet collapses a source referenced several times, including references from
        // nested functions.
        Set set = new HashSet();

        int args = getChildCount();
        for(int i = 0; i < args; ++i) {
            DefaultMutableTreeNode arg = (DefaultMutableTreeNode) getChildAt(i);
            if (arg instanceof FunctionNode) {
                FunctionNode node = (FunctionNode) arg;
                Collection collection = node.collectSourceObjects();
                if (collection != null) {
                    set.addAll(collection);
                }
            } else if (arg instanceof ArgumentNode) {
                Object source = arg.getUserObject();
                if (source instanceof SourceNode) {
                    // add to set
                    set.add(source);
                }
            }
        }

        // Returns null rather than an empty set when nothing is referenced, so callers must check
        // for null.
        if (set.size() == 0) set = null;
        return set;
    }

    /**
     * Find correspondent functionNode (the one from the list) by this function.
     */
    public FuncNode findListNode(FunctionListTree listTree) {
        String functionName = (String) getUserObject();
        int args = getChildCount();

        // The match uses the current child count, so adding or removing arguments can change which
        // list entry is found.
        return listTree.findFunctionNode(functionName, args);
    }

    /**
     * Get metainfo of this function.
     */
    public FuncInfo getFuncInfo() {
        return funcInfo;
    }

    /**
     * Get description string of this function.
     */
    public String getDescription() {
        if (funcInfo != null) {
            return funcInfo.getDescription();
        } else {
            return super.getToolTip();
        }
    }

    /**
     * Get corresponding icon for this node type.
     */
    public Icon getIcon(boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Only the node shown in the first row gets the function icon. Functions nested as
        // arguments get the argument-function icon.
        if (row == 0) {
            return GuiUtils.loadIcon("treeNodeFunction");
        } else {
            return GuiUtils.loadIcon("treeNodeArgumentFunction");
        }
    }
}
