/*
 * A node in a tree of boolean conditions, evaluated against two parallel lists in which an
 * identifier's value sits in values at the same index as the identifier in ids. Leaf nodes compare
 * the value looked up for a left Token with a right Token's text; operators 8, 9 and 10 instead
 * combine child Conditions.
 */
package com.selverix.transform.util;

import java.util.List;

class Condition
{
    int operator;
    Object left;
    Object right;

    Condition(int operator, Object left, Object right)
    {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    /**
     * An identifier missing from ids throws IdNotFoundException carrying the token's text and
     * location. Operators 8 and 9 short-circuit through || and &&, and an operator of 7 or above
     * 10 gives false.
     */
    boolean evaluate(List ids, List values) throws IdNotFoundException
    {
        String idValue = null;
        if(left instanceof Token)
        {
            Token token = (Token)left;
            int index = ids.indexOf(token.text);
            if(index == -1)
                throw new IdNotFoundException(token.text, token.location);
            idValue = (String)values.get(index);
        }
        String expected = null;
        if(right instanceof Token)
            expected = ((Token)right).text;
        boolean ret = false;
        switch(operator)
        {
        case 8:
            ret = ((Condition)left).evaluate(ids, values) || ((Condition)right).evaluate(ids, values);
            break;

        case 9:
            ret = ((Condition)left).evaluate(ids, values) && ((Condition)right).evaluate(ids, values);
            break;

        case 10:
            ret = !((Condition)left).evaluate(ids, values);
            break;

        case 0:
            ret = idValue.length() > 0;
            break;

        case 1:
            ret = idValue.equals(expected);
            break;

        case 2:
            ret = !idValue.equals(expected);
            break;

        // Comparisons are lexicographic through String.compareTo, so under operator 3 "9" counts
        // as greater than "10".
        case 3:
            ret = idValue.compareTo(expected) > 0;
            break;

        case 4:
            ret = idValue.compareTo(expected) < 0;
            break;

        case 5:
            ret = idValue.compareTo(expected) >= 0;
            break;

        case 6:
            ret = idValue.compareTo(expected) <= 0;
            break;

        default:
            break;
        }
        return ret;
    }

    public String toString()
    {
        return formatIndented(0);
    }

    /**
     * Indents four spaces per level. A leaf prints the operator name with left and right joined by
     * "--"; otherwise each child goes on its own line one level deeper, and a null right child, as
     * under a NOT, is left out.
     */
    String formatIndented(int indent)
    {
        StringBuffer sb = new StringBuffer();
        for(int n = 0; n < indent; n++)
            sb.append("    ");

        sb.append(Token.operatorNames[operator]);
        if(left instanceof Token)
            sb.append("--").append(left).append("--").append(right);
        else
        {
            sb.append('\n').append(((Condition)left).formatIndented(indent + 1));
            if(right != null)
                sb.append('\n').append(((Condition)right).formatIndented(indent + 1));
        }
        return sb.toString();
    }
}
