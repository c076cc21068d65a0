/*
 * Evaluates a logical expression over the values of a segment's elements. The expression is parsed
 * once in the constructor. Each public calculate call builds two parallel lists, element ids and
 * their string values, walking the dictionary's expression ids. It then passes them to the
 * expression. One pair of methods reads a parsed input segment and the other an output DOM node.
 * Expression errors at parse or evaluation time become dictionary exceptions that carry the path,
 * the text and the error position.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.parser.EDIInputElement;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.util.EDIToolkit;
import com.selverix.transform.util.ExpressionException;
import com.selverix.transform.util.LogicalExpression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * EDI Segment expression.
 */
public class EDIDictionaryExpression {

	private LogicalExpression expression;
	private String path;
	private String exprString;

	public EDIDictionaryExpression(String path,String expr) throws EDIDictionaryException {
		// Uses the segment type error id as the message key for a parse failure.
		this(path,expr,EDIDictionaryException.EDI_DICTIONARY_SEGMENT_TYPE_ERROR);
	}

	public EDIDictionaryExpression(String path,String expr,String errorId) throws EDIDictionaryException {
		this.path=path;
		exprString=expr;
		try {
			expression=new LogicalExpression(expr);
		} catch (ExpressionException ee) {
			throw new EDIDictionaryException("ERROR",errorId,new String[]{path,expr,""+ee.pos});
		}
	}

	public boolean calculate(EDIDictionaryExpressionParent dic,List segment,EDIParser parser,boolean fromChop) throws EDIDictionaryException {
		List ids=new ArrayList();
		List values=new ArrayList();
		calculate(dic,segment,parser,fromChop,ids,values);
		try {
			return expression.calculate(ids,values);
		} catch (ExpressionException ee) {
			throw new EDIDictionaryException(null,EDIDictionaryException.EDI_DICTIONARY_EXPRESSION_ELEMENT_ID_ERROR,new String[]{path,exprString,ee.id,""+ee.pos});
		}
	}

	private void calculate(EDIDictionaryExpressionParent dic,List segment,EDIParser parser,boolean fromChop,List ids,List values) throws EDIDictionaryException {
		Iterator dicIds=dic.getExpressionIds().iterator();
		Iterator segment_iter=segment.iterator();
		// With fromChop the first entry of the list is skipped before ids and entries are paired.
		if (fromChop) segment_iter.next();
		// The nth expression id is paired with the nth list entry; ids beyond the end of the list
		// get "".
		while (dicIds.hasNext()) {
			EDIDictionaryExpressionId exprId=(EDIDictionaryExpressionId)dicIds.next();
			EDIInputElement element=null;
			if (segment_iter.hasNext()) {
				element=(EDIInputElement)segment_iter.next();
			}
			// A composite is split by the component separator and its components are added first.
			// Then the composite's own id is added with its whole value, so both appear in the
			// lists.
			if (exprId instanceof EDIDictionaryCompositeElement) {
				String cs=parser.getComponentSeparator();
				List newSegment=EDIToolkit.chopElement(element,cs);
				calculate((EDIDictionaryExpressionParent)exprId,newSegment,parser,false,ids,values);
			}
			ids.add(exprId.getId());
			values.add((element==null)?"":element.getValue());
		}
	}

	public boolean calculate(EDIDictionaryExpressionParent dic,Node current,boolean goChild) throws EDIDictionaryException {
		List ids=new ArrayList();
		List values=new ArrayList();
		calculate(dic,current,goChild,ids,values);
		try {
			return expression.calculate(ids,values);
		} catch (ExpressionException ee) {
			throw new EDIDictionaryException(null,EDIDictionaryException.EDI_DICTIONARY_EXPRESSION_ELEMENT_ID_ERROR,new String[]{path,exprString,ee.id,""+ee.pos});
		}
	}

	/**
	 * With goChild, values are the text of child elements named by xid; otherwise they are
	 * attribute values.
	 */
	private void calculate(EDIDictionaryExpressionParent dic,Node current,boolean goChild,List ids,List values) throws EDIDictionaryException {
		Iterator dicIds=dic.getExpressionIds().iterator();
		while (dicIds.hasNext()) {
			EDIDictionaryExpressionId exprId=(EDIDictionaryExpressionId)dicIds.next();
			Node newCurrent=null;
			String value=null;
			if (current!=null) {
				if (goChild) {
					newCurrent=EDIToolkit.getChild(current,exprId.getXId());
					if (newCurrent!=null) value=EDIToolkit.getText(newCurrent);
				} else {
					newCurrent=EDIToolkit.getAttribute(current,exprId.getXId());
					if (newCurrent!=null) value=newCurrent.getNodeValue();
				}
			}
			// Components are looked up as attributes of the composite's node. Unlike the input
			// variant, the composite's own id is not added.
			if (exprId instanceof EDIDictionaryCompositeElement) {
				calculate((EDIDictionaryExpressionParent)exprId,newCurrent,false,ids,values);
			} else {
				ids.add(exprId.getId());
				if (value==null) value="";
				values.add(value);
			}
		}
	}

}
