/*
 * Represents an expression over document fields as a postfix list of operand fields and operator
 * Tokens, and computes its string value. The constructors tokenize text or take tokens, and
 * parseTokens runs ExprParser and replaces each non-operator token with a PathField, leaving
 * operators in place. evaluate and resolveValue walk that list with an operand stack, applying
 * each operator to the two operands below it through ExpressionUtil.evaluate; getValue caches the
 * first result. Because an Expression is itself a PathField, it can be an operand of another
 * expression, and clone deep-copies both lists so a copy can change independently.
 */
package com.selverix.transform.debug;

import com.selverix.transform.dom.PathField;
import com.selverix.transform.util.expression.ExprParser;
import com.selverix.transform.util.expression.ExpressionUtil;
import com.selverix.transform.util.expression.Token;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Expression extends PathField implements Cloneable {
	/**
	 * Set only by the resolver constructor; when null, operands are converted by
	 * ExpressionUtil.toField instead.
	 */
	protected OutputTargetBuilder tokenResolver = null;
	/**	The expression text */
	protected String expressionText = null;
	protected List cachedArgs = null;
	protected List args = null;
	
	/**
	 * The token list the expression was built from, before operands were replaced; args holds the
	 * parsed form.
	 */
	protected List fieldArgs = null;
	
	
	
	/**
	 * Takes an already parsed list as is, so expressionText and fieldArgs stay null and
	 * toPathString returns "Expression".
	 */
	public Expression(List pList) {
		super();
		args = pList;
	}
	
	public Expression(String expr) throws Exception {
		super();
		// Drops the first character and the last two before tokenizing; a 10-character input keeps
		// characters 1 to 7. Input shorter than 3 characters throws
		// StringIndexOutOfBoundsException.
		expr=expr.substring(1,expr.length()-2);
		List list = com.selverix.transform.util.expression.ExpressionUtil.tokenize(expr);
		expressionText = expr;
		fieldArgs = list;
		// Unlike the resolver constructor, this path does not call updateHash, so context and id
		// stay as the superclass constructor left them.
		parseTokens(list);				
	}
	/**
	 * Build an expression from a list of tokens. Operand tokens are resolved
	 * into PathField objects through the given resolver.
	 * @param fieldArgs List of the tokens
	 * @throws ExpressionException
	 * @throws Exception
	 */
        public Expression(List fieldArgs,
                          OutputTargetBuilder resolver) throws ExpressionException,
                        Exception {
                        super();
                        tokenResolver = resolver;
                        expressionText = joinTokens(fieldArgs);
                        this.fieldArgs = fieldArgs;
                        parseTokens(fieldArgs);
		// Must run after parseTokens because it reads the PathFields that parsing put into args.
		updateHash();
	}

	protected void parseTokens(List list) throws ExpressionException,  Exception {
		// A parse failure is rethrown as error 200-0006 carrying the expression text and the
		// parser's message.
		ExprParser parser = new ExprParser(list);
		try {
			args = parser.parse();
		} catch (Exception e1) {
			ExpressionException te = new ExpressionException("ERROR", "200-0006");
			te.addMessage(expressionText);
			te.addMessage(e1.getMessage());
			throw te;
		}
		for (int i = 0; i < args.size(); i++) {
			Token token = (Token) args.get(i);
			// Binary tokens are operators and stay Tokens; every other token becomes a PathField
			// operand at the same list position, so evaluation can tell the two apart by type.
			if (!token.isBinary()) {
			PathField nextArg = null;
				if (tokenResolver != null) {
					nextArg = tokenResolver.buildToken(token);
				} else {
					nextArg = ExpressionUtil.toField(token);
				}
				args.set(i, nextArg);
			}
		}
	}	
        // Narrows the context to the common prefix of all non-null fields and derives the id from it.
        private void updateHash() {
                // Null fields are skipped; if every operand is one, context stays unchanged and id
                // is not set. Example: operands with contexts [a,b,c] and [a,b,d] leave context
                // [a,b].
                Iterator it = args.iterator();
                while (it.hasNext()) {
                        Object obj = it.next();
                        if (obj instanceof com.selverix.transform.dom.PathField) {
                                if(!( (com.selverix.transform.dom.PathField) obj).isNullField()) {
                                        com.selverix.transform.dom.PathField f = (com.selverix.transform.dom.PathField) obj;
                                        if (context == null) {
                                                context = f.getContext();
                                        }
                                        else {
                                                context = com.selverix.transform.util.expression.NamePath.commonPrefixList(context, f.getContext());
                                        }
                                }
                        }
                }
                if (context != null) {
                        id = new Integer(context.hashCode());
                }
        }


	private String joinTokens(List list) {
		StringBuffer sb = new StringBuffer();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			// Each token text is trimmed and joined with single spaces: tokens " a", "+ ", "b"
			// give "a + b".
			sb.append(((Token) it.next()).getText().trim() + " ");
		}
		return (sb.toString().trim());
	}
	
	public String getExpressionText() {
		return expressionText;
	}
	
	public String getValue() throws com.selverix.transform.LicenseException {
		trace("Expression try to get value");
		// Computed only once; later calls return the cached result even if operand values change,
		// whereas resolveValue recomputes on every call.
		if (cachedValue == null) {
			cachedValue = evaluate(args);
		}
		trace("The value is " + cachedValue);
		return super.getValue();
	}
	/**
	* Evaluates the argument list on an operand stack.
	* @param  	argList	an ArrayList object
	* @return 	the value evaluated from the argList
	*/
	protected String evaluate(List argList) throws com.selverix.transform.LicenseException {
		Stack operandStack = new Stack();
		com.selverix.transform.dom.ValueField ret = null;
		try {
			Iterator it = argList.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof com.selverix.transform.dom.ValueField) {
					com.selverix.transform.dom.ValueField f = (com.selverix.transform.dom.ValueField) obj;
					operandStack.push(f);
				} else if (obj instanceof Token) {
					Token t = (Token) obj;
					trace (t.toBracketedString());
					// The first pop is the right operand and the second the left: for the list a b
					// op, s1 is a and s2 is b.
					com.selverix.transform.dom.ValueField s2 = (com.selverix.transform.dom.ValueField) operandStack.pop();
					trace("pop :" + s2.getDisplayValue());
					com.selverix.transform.dom.ValueField s1 = (com.selverix.transform.dom.ValueField) operandStack.pop();
					trace("pop :" + s1.getDisplayValue());
	
					String s3 = ExpressionUtil.evaluate(t, s1, s2);
					// The intermediate result is wrapped as a field, so a later operator can pop
					// it like any other operand.
					PathField fs3 = new PathField(null,s3);
					operandStack.push(fs3);	
				}
			}	
			// Only the top of the stack is returned, and extra operands left below it are ignored.
			// An empty list, or too few operands for an operator, raises error 201-0001 with the
			// expression text.
			ret = (com.selverix.transform.dom.ValueField) operandStack.pop();	
		} catch (EmptyStackException ese) {
			com.selverix.transform.LicenseException te = new com.selverix.transform.LicenseException("ERROR", "201-0001", new String[] {expressionText});
			throw te;
		}
		return ret.getValue();
	}
	
	/**
	* evaluate a value from a list of expression field
	* @param valueMap 	the map to feed into expresison arguments.
	* @return 			value of this expression
	**/
	public String resolveValue(Map valueMap) throws com.selverix.transform.LicenseException {
		// Same stack walk as evaluate, but each non-null operand first receives the value map and
		// every popped operand is resolved against it. Nothing is cached, and a stack that runs
		// empty throws EmptyStackException out of this method.
		List newList = args;	
		Stack operandStack = new Stack();
		Iterator it = newList.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof com.selverix.transform.dom.PathField) {
				com.selverix.transform.dom.PathField f = (com.selverix.transform.dom.PathField) obj;
				if(!f.isNullField()) 
					f.registerValue(valueMap);
				operandStack.push(f);
			} else if (obj instanceof Token) {
				Token t = (Token) obj;
				com.selverix.transform.dom.PathField s2 = (com.selverix.transform.dom.PathField) operandStack.pop();
				String v2 = s2.resolveValue(valueMap);
					
				com.selverix.transform.dom.PathField s1 = (com.selverix.transform.dom.PathField) operandStack.pop();
				String v1 = s1.resolveValue(valueMap);

				// Resolved strings are wrapped again as ValueFields because
				// ExpressionUtil.evaluate takes fields, not strings.
				com.selverix.transform.dom.ValueField sf1 = new com.selverix.transform.dom.ValueField();
				sf1.setValue(v1);			
				com.selverix.transform.dom.ValueField sf2 = new com.selverix.transform.dom.ValueField();
				sf2.setValue(v2);	
				String s3 = ExpressionUtil.evaluate(t, sf1, sf2);
				
				PathField fs3 = new PathField(null,s3);
				operandStack.push(fs3);
			}
		}
		com.selverix.transform.dom.ValueField ret = (com.selverix.transform.dom.ValueField) operandStack.pop();
		return ret.getValue();	
	}

	public List getArgs() {
		return args;
	}
	public void setArgs(List argsList){
		this.args = argsList;
	}	
	
        /**
         * Returns only the operand fields, operators dropped; nested Expressions are included
         * because they are PathFields.
         */
        public List getFields() {
                List ret = new ArrayList();
                Iterator it = args.iterator();
                while (it.hasNext()) {
                        Object tempArg = it.next();
                        if (tempArg instanceof com.selverix.transform.dom.PathField) {
                                ret.add((com.selverix.transform.dom.PathField) tempArg);
                        }
                }
                return ret;
        }

	public boolean isNullField(){
		return false;
	}

	/**
	 * True only when every operand may be null. Expression is tested before PathField because an
	 * Expression is also a PathField, and a plain field counts only if it is a null field.
	 * Operators and other value fields are skipped, so an empty list yields true.
	 */
	public boolean isNullable(){
		Iterator it = args.iterator();
		while ( it.hasNext()) {
			Object obj = it.next();
			if( obj instanceof com.selverix.transform.dom.ValueField) {
				if (obj instanceof Expression) {
					Expression ex = (Expression) obj;
					if (!ex.isNullable()) {
						return false;
					} 
				}else if(obj instanceof TransformFunction){
					TransformFunction fun = (TransformFunction) obj;
					if( !fun.isNullable()){
						return false;		
					}
				}else if (obj instanceof com.selverix.transform.dom.PathField) {
					com.selverix.transform.dom.PathField field = (com.selverix.transform.dom.PathField) obj;
					if( !field.isNullField()) {
						return false;
					}
				}
				continue;
			}
			if ( obj instanceof Token)  {
				continue;
			}
		}				
		return true;
	}
	public List getArgList() {
		return args;
	}
	
	/**
	 * Passes the map to every operand field; a nested Expression takes it through this same method
	 * and passes it on to its own operands.
	 */
	public void registerValue(Map valueMap){
		Iterator it = args.iterator ();
		while(it.hasNext()){
			Object obj = it.next();
			if(obj instanceof PathField ) {
				PathField argField = (PathField) obj;	
				argField.registerValue(valueMap);
			}
		}
		
	}   

	
	public String toPathString() {
		if (expressionText != null) {
			return expressionText;
		} else {
			return "Expression";
		}
	}
	
	public Object clone() throws CloneNotSupportedException {
	    // super.clone copies fields shallowly, so both lists are rebuilt below from cloned
	    // PathFields and Tokens. Elements of any other type are left out of the copy, and
	    // cachedArgs gets only a shallow list copy.
	    Expression clonedExpr = (Expression)super.clone();
	    if( cachedArgs != null )
		clonedExpr.cachedArgs =(List) ( (ArrayList) cachedArgs).clone();
	    if( args != null ) {
	    clonedExpr.args = new ArrayList();
	    Iterator it = args.iterator();
	    while( it.hasNext()) {
		    Object obj = it.next();
		    if (obj instanceof com.selverix.transform.dom.PathField) {
			   com.selverix.transform.dom.PathField tmpField = (com.selverix.transform.dom.PathField) obj;
			   com.selverix.transform.dom.PathField tmpField2 =(com.selverix.transform.dom.PathField)  tmpField.clone();
			   clonedExpr.args.add(tmpField2);
		    } else if(obj instanceof Token ) {
			    Token tmpToken = (Token) obj;
			    Token tmpToken2 = (Token) tmpToken.clone();
			    clonedExpr.args.add(tmpToken2);
		    }
	    }
	   }
           if( fieldArgs != null ) {
            clonedExpr.fieldArgs = new ArrayList();
            Iterator it = fieldArgs.iterator();
            while( it.hasNext()) {
                    Object obj = it.next();
                    if (obj instanceof com.selverix.transform.dom.PathField) {
                           com.selverix.transform.dom.PathField tmpField = (com.selverix.transform.dom.PathField) obj;
                           com.selverix.transform.dom.PathField tmpField2 =(com.selverix.transform.dom.PathField)  tmpField.clone();
                           clonedExpr.fieldArgs.add(tmpField2);
                    } else if(obj instanceof Token ) {
                            Token tmpToken = (Token) obj;
                            Token tmpToken2 = (Token) tmpToken.clone();
                            clonedExpr.fieldArgs.add(tmpToken2);
                    }
            }
	    return clonedExpr;
           }
	    return clonedExpr;
	}
	
	 public String getDisplayValue() {
    	// Each element is shown in brackets. PathField is tested before ValueField, so a nested
    	// Expression appears through its own getDisplayValue.
    	StringBuffer sb = new StringBuffer();
    	Iterator it = args.iterator();
    	while(it.hasNext()) {
    		Object obj = it.next();
    		if(obj instanceof com.selverix.transform.dom.PathField) {
    			sb.append("[" + ((com.selverix.transform.dom.PathField) obj).getDisplayValue() +"]");
    		} else if(obj instanceof com.selverix.transform.dom.ValueField) {
    			sb.append("[" + ((com.selverix.transform.dom.ValueField) obj).getDisplayValue() +"]");
     		} else if(obj instanceof Token) {
    			sb.append("[" + ((Token) obj).getText() +"]");
    		} else {
    			sb.append("no known");
    		}
    	}
    	sb.append("]\n");
    	return sb.toString();
    			
    }
        public String toNameString() {
                return "Expression: " + getExpressionText();
        }
     private static void debugPrint2(Object str) {
      System.out.println("<D>Expression.java: " + str);
     }
     /**
      * The body is empty, so trace calls print nothing, though their argument strings are still
      * built.
      */
     private static void trace(Object str) {
     }
     
     /**
      * Builds an expression and its clone, prints both, then renames the first operand of the
      * clone and prints both again, so the output shows whether the original changed.
      */
     public static void main(String[] args) {
      try {
       Expression expr = new Expression("/test/name == /test/value");
       Expression copyExpr = (Expression) expr.clone();
       debugPrint2(expr.getDisplayValue());
       debugPrint2(copyExpr.getDisplayValue());
      PathField tmpField = null;
      debugPrint2("--------- after modify field --------------");
      tmpField =(PathField) copyExpr.getArgList().get(0);
      tmpField.setName("ZZZ");
      debugPrint2(expr.getDisplayValue());
      debugPrint2(copyExpr.getDisplayValue());

         } catch (Exception ex) {
      ex.printStackTrace();
     }
 }  

}
