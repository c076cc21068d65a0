/*
 * Parses a condition string into an ordered list of clauses and evaluates them against a map of
 * variable values. Each clause has the form variable'operator'value and ends at the next & or |,
 * which is stored as that clause's separator. evaluate folds the clause results strictly left to
 * right, with no precedence between & and |.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Condition
{
	private static final String[] OPERATORS = { "", "", "", "", "", "", "", "" };
	private static final int
		OP_EQUALS= 0,
		OP_NOT_EQUALS= 1,
		OP_GREATER= 2,
		OP_GREATER_OR_EQUAL= 3,
		OP_LESS= 4,
		OP_LESS_OR_EQUAL= 5,
		OP_NOT_EMPTY= 6,
		OP_EMPTY= 7;
	private static final char AND = '&', OR = '|';

	List clauses = new ArrayList();

	Condition(String condition, int lineNo, int offset) throws SefException
	{
		int index = 0;
		int length = condition.length();
		while (index < length)
		{
			// A clause runs to the nearer of the next & and |, or to the end of the string when
			// neither occurs; the two indexes are equal only when both are -1.
			int end = length;
			int andIndex = condition.indexOf(AND, index), orIndex = condition.indexOf(OR, index);
			if (andIndex != orIndex) {
				if (andIndex == -1)
					end = orIndex;
				else if (orIndex == -1)
					end = andIndex;
				else
					end = Math.min(andIndex, orIndex);
			}

			int firstQuote = condition.indexOf("'", index);
			if (firstQuote < 0 || firstQuote >= end) throw new SefException(null, "sef.line.error", new String[] {lineNo + "", (offset + index + 1) + "", "' is expected."});
			int lastQuote = condition.indexOf("'", firstQuote + 1);
			if (lastQuote < 0 || lastQuote >= end) throw new SefException(null, "sef.line.error", new String[] {lineNo + "", (offset + firstQuote + 1 + 1) + "", "' is expected."});
			String variable = condition.substring(index, firstQuote);
			String operatorName = condition.substring(firstQuote + 1, lastQuote);
			int operator = Arrays.asList(OPERATORS).indexOf(operatorName);
			if (operator == -1) throw new SefException(null, "sef.line.error", new String[] {lineNo + "", (offset + firstQuote + 1 + 1) + "", "Invalid operator."});
			// Only the two emptiness tests take no value; every other operator requires a
			// non-empty value after the closing quote.
			boolean valueNullable = (operator == OP_NOT_EMPTY || operator == OP_EMPTY);
			String value = condition.substring(lastQuote + 1, end);
			if (!valueNullable && value.length() == 0) throw new SefException(null, "sef.line.error", new String[] {lineNo + "", (offset + lastQuote + 1 + 1) + "", "A value is expected."});
			if (valueNullable && value.length() > 0) throw new SefException(null, "sef.line.error", new String[] {lineNo + "", (offset + lastQuote + 1 + 1) + "", "A value should not exist."});
			char separator = '\0';
			if (end != length)
				separator = condition.charAt(end);

			// A trailing & or | leaves index equal to length, so the loop ends without producing
			// an empty final clause.
			index = end + 1;
			clauses.add(new Clause(variable, operator, value, separator));
		}
	}

	class Clause
	{
		String variable;
		int operator;
		String value;
		char separator;

		Clause(String variable, int operator, String value, char separator)
		{
			this.variable = variable;
			this.operator = operator;
			this.value = value;
			this.separator = separator;
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		Iterator iter = clauses.iterator();
		while (iter.hasNext())
		{
			Clause sub = (Clause) iter.next();
			sb.append(sub.variable).append('\'').append(OPERATORS[sub.operator]).append('\'').append(sub.value);
			if (sub.separator != '\0')
				sb.append(sub.separator);
		}
		return sb.toString();
	}

	boolean evaluate(Map variables)
	{
		// Starting from true with AND makes the first clause's result the initial value. Each
		// later result is combined using the previous clause's separator, so a&b|c evaluates as (a
		// and b) or c, and a|b&c as (a or b) and c.
		boolean ret = true;
		char separator = AND;
		Iterator iter = clauses.iterator();
		while (iter.hasNext())
		{
			Clause sub = (Clause) iter.next();
			Object value = variables.get(sub.variable);
			boolean subret = false;
			switch (sub.operator)
			{
			case OP_EQUALS:
				// Equality compares the clause text with the map value by equals, so a missing
				// variable or a non-String value is always unequal.
				subret = sub.value.equals(value);
				break;
			case OP_NOT_EQUALS:
				subret = !sub.value.equals(value);
				break;
			case OP_GREATER:
				try {
					// Numeric comparisons need the variable to hold a Double and the clause value
					// to parse as a number; a missing variable, another type or an unparsable
					// value yields false.
					subret = ((Double) value).doubleValue() > Double.parseDouble(sub.value);
				} catch (Exception ignored1) {
					subret = false;
				}
				break;
			case OP_GREATER_OR_EQUAL:
				try {
					subret = ((Double) value).doubleValue() >= Double.parseDouble(sub.value);
				} catch (Exception ignored1) {
					subret = false;
				}
				break;
			case OP_LESS:
				try {
					subret = ((Double) value).doubleValue() < Double.parseDouble(sub.value);
				} catch (Exception ignored1) {
					subret = false;
				}
				break;
			case OP_LESS_OR_EQUAL:
				try {
					subret = ((Double) value).doubleValue() <= Double.parseDouble(sub.value);
				} catch (Exception ignored1) {
					subret = false;
				}
				break;
			case OP_NOT_EMPTY:
				// A value counts as empty when it is missing or its toString is empty.
				subret = (value != null && value.toString().length() > 0);
				break;
			case OP_EMPTY:
				subret = (value == null || value.toString().length() == 0);
				break;
			}

			if (separator == AND)
				ret = ret && subret;
			else
				ret = ret || subret;
			separator = sub.separator;
		}
		return ret;
	}
}
