/*
 * Reverses the characters of its single string argument.
 */
package com.selverix.transform.kernel.function;

/**
 * Reverse the string, e.g. trap will become part
 * note Function FLIP 
 */



public class FLIP extends AbstractFunction {

	private static final String description = "Reverse the string, e.g. trap will become part";
    private static final String descriptionKey = "function.FLIP.description";
	static Class stringClass;
	
	public FLIP() {
		this.setName("FLIP");
		this.setDescription(descriptionKey, description);

		this.argCount = 1;
	}

	public Object execute() throws Exception {
		FunctionContext context = this.getFunctionContext();
		String str = (String) context.getArgument(0).getValueInstance();	
		// StringBuffer's constructor rejects a null argument with a NullPointerException.
		StringBuffer strBuff = new StringBuffer(str);		
		// reverse keeps surrogate pairs in order, so characters outside the Basic Multilingual
		// Plane survive reversal intact.
		String returnStr = strBuff.reverse().toString();
		
		return returnStr;
	}
	
	@Override
	public Class getReturnType() {
		return stringClass == null ? ( stringClass = classForName( "java.lang.String" ) ) : stringClass;
	}
	
	static Class classForName( String className ) {
		try {
			return Class.forName( className );                
		} catch( java.lang.ClassNotFoundException e ) {
			throw new java.lang.NoClassDefFoundError( e.getMessage() );
		}
	}
}
