package com.selverix.transform.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A class for parsing the logical expression. It parses and saves the
 * expression.
 *
 * < expression > ::= < term > | < term > '||' < expression >
 * < term > ::= < factor > | < factor > '&&' < term >
 * < factor > ::= '!' < factor > | '(' < expression > ')' | < relation >
 * < relation > ::= < id > | < id > '=' < string > | < id > '<>' < string > |
 * < id > '>' < string > | < id > '>=' < string > | < id > '<' < string > |
 * < id > '<=' < string >
 * < id > : an identifier
 * < string > : a constant string
 *
 * Token codes: 0 id, 1 '=', 2 '<>', 3 '>', 4 '<', 5 '>=', 6 '<=',
 * 7 constant string, 8 '||', 9 '&&', 10 '!', 11 '(', 12 ')'.
 */
public class LogicalExpression
{
	/**
	 * Constructor. Parse the expression string to a tree like data structure
	 * for later used
	 */
	public LogicalExpression (String expr)
		throws ExpressionException
	{
		// A null or empty expression produces no tokens and leaves exprTree null, so calculate
		// then always returns true.
		LinkedList tokens = parseTokens(expr);
		if (tokens != null)
		{
			exprTree = makeExpressionTree(tokens);

			// Parsing stops at the first token the grammar cannot extend. Anything left over, such
			// as a stray ')' or a second id, is an error reported at that token's position.
			if (tokens.size() > 0)
			{
				throw new ExpressionException(-1,
					((Token)tokens.getFirst()).pos);
			}
		}
	}

	/**
	 * Calculate the expression. The values in the list vals correspond
	 * with the ids in the list ids. The same logical expression might be
	 * calculated many times for different sets of values.
	 */
	public boolean calculate (List ids, List vals)
		throws ExpressionException
	{
		if (exprTree == null)
		{
			return true;
		}
		return exprTree.calculate(ids, vals);
	}

	/**
	 * Parse the logical expression and separate it into tokens.
	 */
	private LinkedList parseTokens (String expr)
		throws ExpressionException
	{
		if (expr == null || expr.length() == 0)
		{
			return null;
		}
		LinkedList tokens = new LinkedList();
		int len = expr.length();
		for (int n = 0; n < len; ++n)
		{
			char ch = expr.charAt(n);
			// This is taken before any lookahead advances n, so a two-character operator is
			// reported at its first character.
			int pos = n;
			switch (ch)
			{
			case ' ':
			case '\t':
			case '\n':
			case '\r':
			case '\f':
				break;

			case '(':
				Token.add(tokens, Token.LP, pos);
				break;

			case ')':
				Token.add(tokens, Token.RP, pos);
				break;

			// '=' and '==' both give token 1.
			case '=':
				if ((n + 1) < len && expr.charAt(n + 1) == '=')
				{
					++n;
				}
				Token.add(tokens, Token.EQ, pos);
				break;

			case '<':
				// This is declared in this case but stays in scope for the later cases of the
				// switch. '>' and '!' assign it before use, so the declaration must stay above
				// them.
				int token = Token.LT;
				if ((n + 1) < len)
				{
					char next = expr.charAt(n + 1);
					if (next == '=')
					{
						token = Token.LE;
						++n;
					}
					else
					if (next == '>')
					{
						token = Token.NEQ;
						++n;
					}
				}
				Token.add(tokens, token, pos);
				break;

			case '>':
				token = Token.GT;
				if ((n + 1) < len)
				{
					char next = expr.charAt(n + 1);
					if (next == '=')
					{
						token = Token.GE;
						++n;
					}
					else
					if (next == '<')
					{
						// '><' is accepted as another spelling of '<>'.
						token = Token.NEQ;
						++n;
					}
				}
				Token.add(tokens, token, pos);
				break;

			case '\'':
				StringBuffer sb = new StringBuffer();
				// The opening quote is skipped, and the closing quote ends the loop and is
				// consumed by the outer ++n. A backslash takes the next character literally, so
				// 'it\'s' gives it's.
				for (++n; n < len; ++n)
				{
					char cch = expr.charAt(n);
					if (cch == '\'')
					{
						break;
					}
					else
					if (cch == '\\')
					{
						if (++n < len)
						{
							cch = expr.charAt(n);
						}
					}
					sb.append(cch);
				}
				Token.add(tokens, Token.VAL, sb.toString(), pos);
				break;

			case '!':
				token = Token.NOT;
				if ((n + 1) < len && expr.charAt(n + 1) == '=')
				{
					++n;
					// '!=' also becomes '<>', so '!' followed by '=' is never a negation.
					token = Token.NEQ;
				}
				Token.add(tokens, token, pos);
				break;

			case '|':
				// A single '|' is treated like '||', and a single '&' below is treated like '&&'.
				if ((n + 1) < len && expr.charAt(n + 1) == '|')
				{
					++n;
				}
				Token.add(tokens, Token.OR, pos);
				break;

			case '&':
				if ((n + 1) < len && expr.charAt(n + 1) == '&')
				{
					++n;
				}
				Token.add(tokens, Token.AND, pos);
				break;

			default:
				Token.addId(tokens, ch, pos);
			}
			// end switch (ch)
		}
		return tokens;
	}

	/**
	 * < expression > ::= < term > | < term > '||' < expression >
	 */
	private Tree makeExpressionTree (LinkedList tokens)
		throws ExpressionException
	{
		// Right recursion makes a||b||c into a || (b || c). Because a whole term is parsed first,
		// && binds tighter than ||.
		Tree left = makeTermTree(tokens);
		Tree right = makeExpressionTailTree(tokens);

		Tree tree = left;
		if (right != null)
		{
			tree = new Tree(Token.OR, left, right);
		}
		return tree;
	}

	private Tree makeExpressionTailTree (LinkedList tokens)
		throws ExpressionException
	{
		Tree tree = null;
		if (tokens.size() > 0)
		{
			Token tk = (Token)tokens.getFirst();
			// Only a leading '||' continues the expression; any other token is left for the
			// caller.
			if (tk.token == Token.OR)
			{
				tokens.removeFirst();
				tree = makeExpressionTree(tokens);
			}
		}
		return tree;
	}

	/**
	 * < term > ::= < factor > | < factor > '&&' < term >
	 */
	private Tree makeTermTree (LinkedList tokens)
		throws ExpressionException
	{
		// a&&b&&c builds a && (b && c).
		Tree left = makeFactorTree(tokens);
		Tree right = makeTermTailTree(tokens);

		Tree tree = left;
		if (right != null)
		{
			tree = new Tree(Token.AND, left, right);
		}
		return tree;
	}

	private Tree makeTermTailTree (LinkedList tokens)
		throws ExpressionException
	{
		Tree tree = null;
		if (tokens.size() > 0)
		{
			Token tk = (Token)tokens.getFirst();
			if (tk.token == Token.AND)
			{
				tokens.removeFirst();
				tree = makeTermTree(tokens);
			}
		}
		return tree;
	}

	/**
	 * < factor > ::= '!' < factor > | '(' < expression > ')' | < relation >
	 * < relation > ::= < id > | < id > '=' < string > | < id > '<>' < string > |
	 * < id > '>' < string > | < id > '>=' < string > | < id > '<' < string > |
	 * < id > '<=' < string >
	 */
	private Tree makeFactorTree (LinkedList tokens)
		throws ExpressionException
	{
		// Input ran out where a factor was required, for example after a trailing '&&' or '!'.
		if (tokens.size() == 0)
		{
			throw new ExpressionException(-1, -1);
		}

		Tree tree = null;
		Token tk = (Token)tokens.removeFirst();
		if (tk.token == Token.LP)
		{
			tree = makeExpressionTree(tokens);
			// An unclosed '(' reaches the end of input here.
			if (tokens.size() == 0)
			{
				throw new ExpressionException(-1, -1);
			}
			tk = (Token)tokens.removeFirst();
			if (tk.token != Token.RP)
			{
				throw new ExpressionException(Token.RP, tk.pos);
			}
		}
		else
		if (tk.token == Token.ID)
		{
			int token = Token.ID;
			Token left = tk;
			Token right = null;
			// An operator needs a string after it, so it is consumed only when at least two tokens
			// remain. With 'a =' at the end, the '=' is left and the constructor rejects it.
			if (tokens.size() > 1)
			{
				tk = (Token)tokens.getFirst();
				switch (tk.token)
				{
				case Token.EQ:
				case Token.NEQ:
				case Token.GT:
				case Token.LT:
				case Token.GE:
				case Token.LE:
					token = tk.token;
					tokens.removeFirst();
					right = (Token)tokens.removeFirst();
					if (right.token != Token.VAL)
					{
						throw new ExpressionException(Token.VAL, right.pos);
					}
					break;
				}
			}
			// Token 0 with no right side is a bare id relation.
			tree = new Tree(token, left, right);
		}
		else
		if (tk.token == Token.NOT)
		{
			// '!' takes a single factor, so !a&&b means (!a) && b.
			tree = new Tree(Token.NOT, makeFactorTree(tokens), null);
		}
		else
		{
			// No other token can start a factor, for example ')' or a string constant.
			throw new ExpressionException(0, tk.pos);
		}
		return tree;
	}

	public static void main (String[] args)
		throws Exception
	{
		String expr = "!02&&!04&&!05&&!12";
		System.out.println(expr);
		LogicalExpression le = new LogicalExpression(expr);
		System.out.println(le.exprTree);
		List ids = new ArrayList();
		ids.add("02");
		ids.add("04");
		ids.add("05");
		ids.add("12");
		List vals = new ArrayList();
		vals.add("");
		vals.add("");
		vals.add("");
		vals.add("");
		System.out.println("Return = " + le.calculate(ids, vals));
	}

	/** Holds the parsed expression */
	private Tree exprTree;
}
