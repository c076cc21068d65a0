/*
 * Node of a parsed boolean expression, evaluated against a row of named values. Comparison and ID
 * nodes hold Tokens as operands, while OR, AND and NOT hold child Trees, with right left null for
 * NOT. calculate looks names up in parallel ids and values lists and recurses through the
 * children; toString prints the tree with four spaces per nesting level.
 */
package com.selverix.transform.util;

import java.util.List;

class Tree {
    int op;
    Object left;
    Object right;

    Tree(int op, Object left, Object right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    /**
     * ids and values are parallel lists: the left token's name is found in ids and its value read
     * at the same index in values. An unknown name throws ExpressionException with that name and
     * its one-based position.
     */
    boolean calculate(List ids, List values) throws ExpressionException {
        String idValue = null;
        if (left instanceof Token) {
            Token token = (Token) left;
            int index = ids.indexOf(token.value);
            if (index == -1) {
                throw new ExpressionException(token.value, token.pos);
            }
            idValue = (String) values.get(index);
        }
        String expected = null;
        if (right instanceof Token) {
            expected = ((Token) right).value;
        }

        boolean ret = false;
        switch (op) {
            // A bare identifier is true when its value is non-empty.
            case Token.ID:
                // A null value here, including a null entry in values, raises ExpressionException
                // with position -1.
                if (idValue == null) {
                    throw new ExpressionException("null", -1);
                }
                ret = (idValue.length() > 0);
                break;
            case Token.EQ:
                if (idValue == null) {
                    throw new ExpressionException("null", -1);
                }
                ret = idValue.equals(expected);
                break;
            case Token.NEQ:
                if (idValue == null) {
                    throw new ExpressionException("null", -1);
                }
                ret = !(idValue.equals(expected));
                break;
            case Token.GT:
                if (idValue == null) {
                    throw new ExpressionException("null", -1);
                }
                // Ordering compares strings lexically, not numerically, so "10" is less than "9".
                ret = (idValue.compareTo(expected) > 0);
                break;
            case Token.LT:
                if (idValue == null) {
                    throw new ExpressionException("null", -1);
                }
                ret = (idValue.compareTo(expected) < 0);
                break;
            case Token.GE:
                if (idValue == null) {
                    throw new ExpressionException("null", -1);
                }
                ret = (idValue.compareTo(expected) >= 0);
                break;
            case Token.LE:
                if (idValue == null) {
                    throw new ExpressionException("null", -1);
                }
                ret = (idValue.compareTo(expected) <= 0);
                break;
            case Token.OR:
                // Java's || and && short-circuit, so the right subtree is not evaluated, and
                // cannot throw, once the left decides the result.
                ret = ((Tree) left).calculate(ids, values) || ((Tree) right).calculate(ids, values);
                break;
            case Token.AND:
                ret = ((Tree) left).calculate(ids, values) && ((Tree) right).calculate(ids, values);
                break;
            case Token.NOT:
                ret = !((Tree) left).calculate(ids, values);
                break;
        }
        return ret;
    }

    public String toString() {
        return toString(0);
    }

    String toString(int indent) {
        StringBuffer sb = new StringBuffer();
        for (int n = 0; n < indent; n++) {
            sb.append("    ");
        }
        sb.append(Token.TOKEN_STRING[op]);
        if (left instanceof Token) {
            sb.append("--").append(left).append("--").append(right);
        } else {
            sb.append('\n').append(((Tree) left).toString(indent + 1));
            if (right != null) {
                sb.append('\n').append(((Tree) right).toString(indent + 1));
            }
        }
        return sb.toString();
    }
}
