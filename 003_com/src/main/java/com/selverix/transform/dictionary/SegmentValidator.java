/*
 * Checks a segment or composite against a boolean expression compiled once in the constructor by
 * ExpressionEvaluator. Each validate overload walks the holder's elements in dictionary order and
 * builds two parallel lists, element tags and their text values, then evaluates the expression
 * over them. The values come either from parsed CountedValue entries or from a DOM node. Compile
 * and evaluation errors both become DictionaryException3 carrying the name, the expression and the
 * reported position.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.parser.CountedValue;
import com.selverix.transform.parser.EdiParser;
import com.selverix.transform.util.ExpressionEvaluator;
import com.selverix.transform.util.ExpressionException;
import com.selverix.transform.util.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class SegmentValidator {
	private ExpressionEvaluator validator;

	private String name;
	private String expression;

	public SegmentValidator(String name, String expression) throws DictionaryException3 {
		this(name, expression, "transform.msg.edi.dictionary.segment.type.error");
	}

	/**
	 * errorCode selects the message key for a compile failure; the shorter constructor uses the
	 * segment type error key.
	 */
	public SegmentValidator(String name, String expression, String errorCode) throws DictionaryException3 {
		this.name = name;
		this.expression = expression;
		try {
			this.validator = new ExpressionEvaluator(expression);
		}
		catch (ExpressionException ex) {
			throw new DictionaryException3(
				"ERROR",
				errorCode,
				new String[] { name, expression, new StringBuffer().append("").append(ex.index).toString()});
		}
	}

	/**
	 * skip is true when the list starts with the segment id; an empty segment list then makes the
	 * skip call throw NoSuchElementException.
	 */
	public boolean validate(ElementListHolder dic, List segment, EdiParser parser, boolean skip) throws DictionaryException3 {
		List ids = new ArrayList();
		List values = new ArrayList();
		collectValues(dic, segment, parser, skip, ids, values);
		try {
			return validator.evaluate(ids, values);
		}
		catch (ExpressionException ex) {
			throw new DictionaryException3(
				null,
				"transform.msg.edi.dictionary.expression.element.id.error",
				new String[] {
					this.name,
					this.expression,
					ex.elementId,
					new StringBuffer().append("").append(ex.index).toString()});
		}
	}

	private void collectValues(ElementListHolder dic, List segment, EdiParser parser, boolean skip, List ids, List values) throws DictionaryException3 {

		Iterator iter = dic.getElements().iterator();
		Iterator iter1 = segment.iterator();
		if (skip)
			iter1.next(); //skip the segment Id
		while (iter.hasNext()) {

			Identified expressionId = (Identified) iter.next();
			CountedValue element = null;
			// Dictionary elements beyond the end of the input get an empty value, so a short
			// segment still yields one id per element.
			if (iter1.hasNext()) {
				element = (CountedValue) iter1.next();
			}

			// For a composite, its components' ids and values are added first, followed by the
			// composite's own tag with the unsplit text.
			if (expressionId instanceof CompositeElement2) {
				char cs = parser.getComponentDelimiter();
				List inputComponents = TextUtils.splitElement(element, cs);
				//the input component must match the Composite element, not the dictionary
				collectValues((ElementListHolder) expressionId, inputComponents, parser, false, ids, values);
			}

			ids.add(expressionId.getTag());
			values.add(element == null ? "" : element.getText());
		}
	}

	/**
	 * goChild true looks each element up as a child node and reads its text; false looks it up as
	 * an attribute of node.
	 */
	public boolean validate(ElementListHolder dic, Node node, boolean goChild) throws DictionaryException3 {
		List ids = new ArrayList();
		List values = new ArrayList();
		collectNodeValues(dic, node, goChild, ids, values);
		try {
			return validator.evaluate(ids, values);
		}
		catch (ExpressionException ex) {
			throw new DictionaryException3(
				null,
				"transform.msg.edi.dictionary.expression.element.id.error",
				new String[] {
					this.name,
					this.expression,
					ex.elementId,
					new StringBuffer().append("").append(ex.index).toString()});
		}
	}

	private void collectNodeValues(ElementListHolder dic, Node node, boolean goChild, List ids, List values) throws DictionaryException3 {
		Iterator iter = dic.getElements().iterator();
		while (iter.hasNext()) {
			Identified expressionId = (Identified) iter.next();
			Node child = null;
			String value = null;
			// A null node, as passed for a composite absent from the tree, gives every element an
			// empty value.
			if (node != null) {
				if (goChild) {
					child = TextUtils.findChild(node, expressionId.getUniqueId());
					if (child != null)
						value = TextUtils.textContent(child);
				}
				else {
					child = TextUtils.findAttribute(node, expressionId.getUniqueId());
					if (child != null)
						value = child.getNodeValue();
				}
			}

			// A composite is read from the attributes of its own child node and adds only its
			// components, with no entry of its own.
			if (expressionId instanceof CompositeElement2) {
				collectNodeValues((ElementListHolder) expressionId, child, false, ids, values);
			}
			else {
				ids.add(expressionId.getTag());
				if (value == null)
					value = "";
				values.add(value);
			}

		}
	}
}
