/*
 * Wraps an infix expression as a Field whose value is computed on demand. Text or a token list
 * goes through ExpParser into m_parsedList, and each non-operator token is then replaced by a
 * Field, while operator Tokens stay in place. getValue and getValueWithMap walk that array as a
 * postfix sequence using an operand stack. When a Target is supplied, a context string is also
 * merged from every non-constant operand. clone deep-copies the operand and operator entries so
 * that the copy can be edited on its own.
 */
package com.selverix.transform.template;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.util.expression.ContextUtil;
import com.selverix.transform.util.expression.ExpParser;
import com.selverix.transform.util.expression.ExpUtil;
import com.selverix.transform.util.expression.Token;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Expression extends Field implements Cloneable {
	///////////////////////////////////////////
	// Fields
	///////////////////////////////////////////
	private Target m_target = null;
	/**
	 * The expression text, kept for error messages and getDisplayStr; it is null when the Object[]
	 * constructor is used.
	 */
	private String expressionStr = null;
	/**
	 * Holds operands (Field objects) and operator Tokens in evaluation order once parseExpression
	 * has finished.
	 */
	private Object[] m_parsedList = null;
	
	///////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////
	public Expression(Object[] pList) {
		m_parsedList = pList;
	}
	
	private void setParsedList(List pList) {
		if (pList != null) 
			m_parsedList = pList.toArray(new Object[pList.size()]);
		else
			m_parsedList = null;
	}

  /**
   * Drops the first character and the last two characters before tokenizing, so a 10-character
   * input keeps indexes 1 through 7. No Target is set here and calcContext is not run, so context
   * stays unset.
   */
  public Expression(String expr) throws Exception {
    expr = expr.substring(1, expr.length()-2);
  	List tokens = ExpUtil.tokenize(expr);
    expressionStr = expr;    
    parseExpression(tokens);
  }
  
  
	/**
	 * The Target is stored before parsing because parseExpression passes each operand token to it.
	 */
	public Expression(List tokens, Target t) throws TemplateException, Exception {
    m_target = t;    
    expressionStr = constructOriginalExpr(tokens);
    parseExpression(tokens);
    calcContext();
	}

	/**
	 * Fails with a TemplateException coded 200-0006 that carries both the expression text and the
	 * parser's message.
	 */
	private void parseExpression(List tokens) throws TemplateException, Exception {
    // Parse the arguments first, parsing fields
    ExpParser p = new ExpParser(tokens);

    try {
    	setParsedList(p.parse());
    } catch (Exception e) {
    	TemplateException te = new TemplateException("ERROR", "200-0006");
    	te.addErrMsg(expressionStr);
    	te.addErrMsg(e.getMessage());
    	throw te;
    }
    
    // Each entry is still a Token after parse; only the non-operator ones are turned into Fields,
    // through the Target if one exists and through ExpUtil otherwise.
    for (int i = 0; i < m_parsedList.length; i++) {      
      Token token = (Token)m_parsedList[i]; // should all be tokens here
      if (!token.isOperator()) { // operators stay as tokens in m_parsedList
				Field nextArg = null;
      	// these will throw exceptions if parsing fields goes wrong
      	if (m_target != null) {
	        nextArg = m_target.zParseSingleTokenExpr(token);
      	} else {
      		nextArg = ExpUtil.zParseSingleTokenExpr(token);      		
      	}
        
        m_parsedList[i] = nextArg;
      }
    }
	}

	/**
	 * Merges the context strings of all non-constant operands with ContextUtil.getDupContext and
	 * stores the hash of the result as the inherited context. If every operand is constant,
	 * contextStr and context stay null.
	 */
	private void calcContext() {
    for (int i = 0; i < m_parsedList.length; i++) {
      Object obj = m_parsedList[i];
      if (obj instanceof Field && !(((Field)obj).isConstant())) {
				Field f = (Field)obj;
				if (contextStr == null)
					contextStr = f.getContextStr();
				else
					contextStr = ContextUtil.getDupContext(contextStr, f.getContextStr());
      }
    }
    if (contextStr != null) 
    	context = new Integer(contextStr.hashCode());
	}
	
	/**
	 * Joins the trimmed token contents with single spaces, so tokens "a", " + ", "b" give "a + b".
	 */
	private String constructOriginalExpr(List tokens) {
		StringBuffer sb = new StringBuffer();
		Iterator it = tokens.iterator();
		while (it.hasNext()) {
			sb.append(((Token)it.next()).getContent().trim() + " ");
		}
		return sb.toString().trim();
	}

	
	///////////////////////////////////////////
	// Get methods
	///////////////////////////////////////////	
	
	public String getOriginalExpr() {
		return expressionStr;
	}

  /**
   * The computed result is cached in the inherited value field, so later calls skip evaluation
   * until value is cleared.
   */
  public String getValue() throws TransformException {
    if (value == null) {
      value = computeValue(m_parsedList);
    }
    return super.getValue();
  }

  /**
   * Evaluates the postfix array. For [a, b, op], a and b are pushed; op pops b as the right
   * operand, then a as the left, calls ExpUtil.compute(op, a, b) and pushes the result as a new
   * Field. Too few operands for an operator raises TransformException 201-0001.
   */
  private String computeValue(Object[] argList) 
   	throws TransformException {
    Stack operandStack = new Stack();
    SimpleField ret = null;
    try {

      for (int i = 0; i < argList.length; i++) {
        Object obj = argList[i];
        if (obj instanceof SimpleField) {
          SimpleField f = (SimpleField) obj;
          operandStack.push(f);
        } else if (obj instanceof Token) {
          Token t = (Token) obj;
          SimpleField s2 = (SimpleField) operandStack.pop();
          SimpleField s1 = (SimpleField) operandStack.pop();
          String s3 = ExpUtil.compute(t, s1, s2);
          Field fs3 = new Field(null, s3);
          operandStack.push(fs3);
        }
      }
      ret = (SimpleField) operandStack.pop();
      
    } catch (EmptyStackException ese) {
    	TransformException te = new TransformException("ERROR", "201-0001", new String[]{expressionStr});
    	throw te;
    }
    return ret.getValue();
  }
  
  
  /**
   * Unlike getValue, nothing is cached here. The map is given to each non-constant operand, each
   * popped operand is resolved with getValueWithMap, and the resulting strings are wrapped in
   * fresh SimpleFields before computing.
   */
  public String getValueWithMap(Map valueMap) 
    throws TransformException {
    Stack operandStack = new Stack();
    for (int i = 0; i < m_parsedList.length; i++) {
      Object obj = m_parsedList[i];
      if (obj instanceof Field) {
        Field f = (Field) obj;
        if (!f.isConstant())
          f.setValueMap(valueMap);
        
        // operand can be a Field or a Function
        // if it is a Function, the function is evaluated with getValue function of an expression. 
        operandStack.push(f);
      } else if (obj instanceof Token) {
        Token t = (Token) obj;
        // operator can not be pushed to stack directly 
        // need to and has to be converted to a single SimpleField
        Field s2 = (Field) operandStack.pop();
        String v2 = s2.getValueWithMap(valueMap);
        Field s1 = (Field) operandStack.pop();
        String v1 = s1.getValueWithMap(valueMap); 

        SimpleField sf1 = new SimpleField();
        sf1.setValue(v1);
        SimpleField sf2 = new SimpleField();
        sf2.setValue(v2);        
        String s3 = ExpUtil.compute(t, sf1, sf2);
        Field fs3 = new Field(null, s3);
        operandStack.push(fs3);
      }
    }
    SimpleField ret = (SimpleField) operandStack.pop();
    return ret.getValue();    
  }
	
  
	/**
	 * Returns the internal array itself, so edits to its entries change this expression.
	 */
	public Object[] getArguments() {
		return m_parsedList;
	}
	
	/**
	 * Replaces the array without touching expressionStr or the context.
	 */
	public void setArguments(Object[] args) {
		m_parsedList = args;
	}

	public List getOperands() {
		List ret = new ArrayList();
		for (int i = 0; i < m_parsedList.length; i++) {
			Object tempArg = m_parsedList[i];
			if (tempArg instanceof Field) {
				ret.add((Field)tempArg);
			}
		}
		return ret;
	}
	
  

  ///////////////////////////////
  // Misc functions
  ///////////////////////////////
	public boolean isConstant() {
		return false; // always not a constant
	}

	/**
	 * Recursively checks whether every operand resolves to a constant. Expression and Function are
	 * tested before plain Field because Expression.isConstant always returns false.
	 */
	public boolean testConstant() {
		for (int i = 0; i < m_parsedList.length; i++) {
			Object obj = m_parsedList[i];
			if (obj instanceof SimpleField) {		 			
				if (obj instanceof Expression) {
					Expression ex = (Expression)obj;
					if (!ex.testConstant()) return false;
				} 
				else if (obj instanceof Function) {
					Function fun = (Function)obj;
					if (!fun.testConstant()) return false;
				} 
				else if (obj instanceof Field) {
					Field field = (Field)obj;
					if (!field.isConstant()) return false;
				}	
			}
			else if (obj instanceof Token) {
				//ignore operators
			}
		}
		return true;	
	}

  /**
   * assign value map to each field within this expression.
   * the same value map is set to all fields
   * @param valueMap
   */
  public void setValueMap(Map valueMap) {
    // The same map object goes to every Field, including constant ones and nested expressions.
    for (int i = 0; i < m_parsedList.length; i++) {
      Object obj = m_parsedList[i];
      if (obj instanceof Field) {
        Field argField = (Field) obj;
        argField.setValueMap(valueMap);
      }
    }
  }

  public String getDisplayStr() {
  	if (expressionStr != null) return expressionStr;
  	return "Expression";
  }
  
  /**
   * Each Field and Token is cloned so the copy does not share them with the original; any other
   * entries are shared.
   */
  public Object clone() throws CloneNotSupportedException { 
  	Expression clonedExpr = (Expression)super.clone();
  	if (m_parsedList != null) {
  		clonedExpr.m_parsedList = new Object[m_parsedList.length];
  		for (int i = 0; i < m_parsedList.length; i++) {
  			Object obj = m_parsedList[i];
  			if (obj instanceof Field) {
  				Field tmpField = (Field)obj;
					Field tmpField2 = (Field)tmpField.clone(); 				
  				clonedExpr.m_parsedList[i] = tmpField2;
  			} else if (obj instanceof Token) {
  				Token tmpToken = (Token)obj;
  				Token tmpToken2 = (Token)tmpToken.clone();
  				clonedExpr.m_parsedList[i] = tmpToken2;
  			} else {
  				clonedExpr.m_parsedList[i] = obj;
  			}
  		}
  	}
  	
  	return clonedExpr;
  }
  	
  public String dump() {
  	StringBuffer sb = new StringBuffer();
  	for (int i = 0; i < m_parsedList.length; i++) {
  		Object obj = m_parsedList[i];
  		// The Field branch comes first, so the SimpleField branch is reached only by SimpleFields
  		// that are not Fields.
  		if (obj instanceof Field) {
  			sb.append("[" + ((Field)obj).dump() + "]"); 
  		} else if (obj instanceof SimpleField) {
  			sb.append("[" + ((SimpleField)obj).dump() + "]");
  		} else if (obj instanceof Token) {
  			sb.append("[" + ((Token)obj).getContent() + "]");
  		} else {
  			sb.append("no known");
  		}
  	}
  	sb.append("]\n");
  	
  	return sb.toString();
  }

  public String dumpStr() {
    return "Expression: " + getOriginalExpr();
  }

	private static void debug(Object str) {
		System.out.println("<D>Expression.java: " + str);
	}
	
	private static void print__(Object str) {
	}
  
  /**
   * Renames the first operand of the clone and dumps both expressions, showing that the original's
   * operand is unchanged.
   */
  public static void main(String[] args) {
  	try {
	  	Expression expr = new Expression("/test/name == /test/value");
	  	Expression copyExpr = (Expression)expr.clone();
	  	
	  	debug(expr.dump());
	  	debug(copyExpr.dump());
	  	
	  	Field tmpField = null;
	  	debug("--------- after modify field --------------");
	  	tmpField = (Field)copyExpr.getArguments()[0];
	  	tmpField.setName("ZZZ");
	  	
	  	debug(expr.dump());
	  	debug(copyExpr.dump());
	  	
  	} catch (Exception ex) {
  		ex.printStackTrace();
  	}
  }
  
}
