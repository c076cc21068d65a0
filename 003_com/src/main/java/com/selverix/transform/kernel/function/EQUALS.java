/*
 * Compares two string arguments and returns "true" or "false" as text. The comparison is
 * case-sensitive, two null arguments count as equal and a single null counts as unequal.
 */
package com.selverix.transform.kernel.function;

/**
 * Returns a string value of a boolean that represents whether arg one .equals arg two.
 * note Function EQUALS 
 */



public class EQUALS extends AbstractFunction {

	private static final String description = "Returns a string value of a boolean that represents whether arg one .equals arg two.";
    private static final String descriptionKey = "function.EQUALS.description";
	static Class stringClass;
	
	public EQUALS() {
		this.setName("EQUALS");
		this.setDescription(descriptionKey, description);

		this.argCount = 2;
	}

	public Object execute() throws Exception {

		FunctionContext context = this.getFunctionContext();
	

		String one = (String) context.getArgument(0).getValueInstance();
		String two = (String) context.getArgument(1).getValueInstance();
		
		// With both present, String.equals decides, so "A" against "a" yields "false".
		if( one != null && two != null ) {
			return (new Boolean(one.equals(two))).toString();
		}
		else if( one == null && two == null ) 
			return "true";
		else
			return "false";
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
