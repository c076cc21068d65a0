package com.selverix.transform.dictionary;

import com.selverix.transform.parser.DataElement;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.util.EDIToolkit;
import com.selverix.transform.util.ExpressionException;
import com.selverix.transform.util.LogicalExpression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Evaluates a condition expression against parsed segment data or DOM nodes.
 */
public class ConditionEvaluator {
	private LogicalExpression expression;
	private String path;
	private String expressionString;

	/**
	 * @param path
	 * @param condition
	 * @throws EdiDefinitionException
	 */
	public ConditionEvaluator(String path, String condition) throws EdiDefinitionException {
		// Parse failures are reported as MSG_SEGMENT_TYPE_ERROR unless a code is given.
		this(path, condition, EdiDefinitionException.MSG_SEGMENT_TYPE_ERROR);
	}

	/**
	 * @param path
	 * @param condition
	 * @param errorCode message code used when the expression cannot be parsed
	 * @throws EdiDefinitionException
	 */
	public ConditionEvaluator(String path, String condition, String errorCode) throws EdiDefinitionException {
		this.path = path;
		this.expressionString = condition;
		try {
			expression = new LogicalExpression(condition);
		}
		catch (ExpressionException ex) {
			// The args are path, condition text and the failing parse position.
			throw new EdiDefinitionException("ERROR", errorCode,
				new String[]{path, condition, "" + ex.pos});
		}
	}

	/**
	 * Evaluates the condition against the values of a parsed segment.
	 * @param dic
	 * @param segment
	 * @param parser
	 * @param ignoreFirst
	 * @return boolean
	 * @throws EdiDefinitionException
	 */
	public boolean evaluate(Container dic, List segment, EDIParser parser, boolean ignoreFirst) 
			throws EdiDefinitionException {
		List ids = new ArrayList();
		List values = new ArrayList();
		// ids and values are parallel lists, one entry per dictionary child, in dictionary order.
		collectSegmentValues(dic, segment, parser, ignoreFirst, ids, values);
		try {
			return expression.calculate(ids, values);
		}
		catch (ExpressionException ex) {
			throw new EdiDefinitionException(null, EdiDefinitionException.MSG_EXPRESSION_ELEMENT_ID_ERROR,
				new String[]{path, expressionString, ex.id, "" + ex.pos});
		}
	}

	// 각 element/composite들의 value를 ids, values 에 모두 담는다. (composite도 한 번 더...)
	private void collectSegmentValues(Container dic, List segment, EDIParser parser,
				boolean skipFirst, List ids, List values) throws EdiDefinitionException {
		Iterator iter = dic.getChildren().iterator();
		Iterator iterRt = segment.iterator();
		// Requires a non-empty segment; otherwise next() throws NoSuchElementException.
		if (skipFirst) {
			iterRt.next();
		}
		while (iter.hasNext()) {
			Keyed expressionId = (Keyed) iter.next();
			DataElement element = null;
			// A segment shorter than the dictionary contributes "" for each missing element.
			if (iterRt.hasNext()) {
				element = (DataElement) iterRt.next();
			}
			if (expressionId instanceof CompositeElement) {
				String componentDelimiter = parser.getComponentDelimiter();

				List inputComponents = EDIToolkit.chopElement(element, componentDelimiter);
				// Component ids are added before the composite's own id. The composite is then
				// added too, with its raw value.
				collectSegmentValues((Container) expressionId, inputComponents, parser, false, ids, values);
			}
			ids.add(expressionId.getName());
			values.add(element == null ? "" : element.getValue());
		}
	}

	/**
	 * Evaluates the condition against the children or attributes of a DOM node.
	 * @param dic
	 * @param node
	 * @param goChild
	 * @return boolean
	 * @throws EdiDefinitionException
	 */
	public boolean evaluateNode(Container dic, Node node, boolean goChild) throws EdiDefinitionException {
		List ids = new ArrayList();
		List values = new ArrayList();
		collectNodeValues(dic, node, goChild, ids, values);
		try {
			return expression.calculate(ids, values);
		}
		catch (ExpressionException ex) {
			throw new EdiDefinitionException(null, EdiDefinitionException.MSG_EXPRESSION_ELEMENT_ID_ERROR,
				new String[]{path, expressionString, ex.id, "" + ex.pos});
		}
	}

	private void collectNodeValues(Container dic, Node node, boolean goChild, 
			List ids, List values) throws EdiDefinitionException {
		Iterator iter = dic.getChildren().iterator();
		while (iter.hasNext()) {
			Keyed expressionId = (Keyed) iter.next();
			Node child = null;
			String value = null;
			// A null node yields "" for every id. This also happens when a composite child is
			// absent.
			if (node != null) {
				if (goChild) {
					child = EDIToolkit.getChild(node, expressionId.getElementName());
					if (child != null) {
						value = EDIToolkit.getText(child);
					}
				}
				else {
					child = EDIToolkit.getAttribute(node, expressionId.getElementName());
					if (child !=  null) {
						value = child.getNodeValue();
					}
				}
			}
			if (expressionId instanceof CompositeElement) {
				// Here only the components are collected; continue skips the composite's own id,
				// unlike the segment walk.
				collectNodeValues((Container) expressionId, child, false, ids, values);
				continue;
			}
			ids.add(expressionId.getName());
			if (value == null) {
				value = "";
			}
			values.add(value);
		}
	}

}
