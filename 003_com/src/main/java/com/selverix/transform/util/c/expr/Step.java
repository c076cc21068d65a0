/*
 * Immutable result of ExpressionIterator: one named leaf with its count, or LOOP_NAMED and the
 * condition text when the count was not a number.
 */
package com.selverix.transform.util.c.expr;

public class Step {
    /**
     * 0 marks a root that repeats without end; -1 marks a step whose condition holds text in place
     * of a number.
     */
    public static final int LOOP_ANY   = 0;
    public static final int LOOP_NAMED = -1;
    private String  name;
    private int     loop;
    private String  condition;

    public Step(String name, int loop, String condition) {
        this.name = name;
        this.loop = loop;
        this.condition=condition;
    }

    public String getCondition() {
        return condition;
    }

    public int getLoop() {
        return loop;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        StringBuffer output = new StringBuffer();
        output.append("Name:").append(name);
        output.append("\tLoop:").append(loop);
        output.append("\tCondition:").append(condition);
        return output.toString();
    }
}
