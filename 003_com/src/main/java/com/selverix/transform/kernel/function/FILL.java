/*
 * Repeats the first string argument as many times as the second, numeric-string argument says, and
 * returns the joined text.
 */
package com.selverix.transform.kernel.function;

/**
 * Return a string repeated by repeatTimes
 * note Function FILL 
 */



public class FILL extends AbstractFunction {

	private static final String description = "Return a string repeated by repeatTimes";
    private static final String descriptionKey = "function.FILL.description";
	static Class stringClass;
	
	public FILL() {
		this.setName("FILL");
		this.setDescription(descriptionKey, description);

		this.argCount = 2;
	}

	public Object execute() throws Exception {

		FunctionContext context = this.getFunctionContext();
	
		String str = (String) context.getArgument(0).getValueInstance();
		
		String repeatTime = (String) context.getArgument(1).getValueInstance();		 
		// A non-integer count throws NumberFormatException out of execute.
		int repeatTime_num = Integer.parseInt(repeatTime);
		if(repeatTime_num == 1){
			return str;
		}
		else{
			// The result starts with one copy, so the loop adds count minus one more; "ab" with
			// count 3 loops twice and gives "ababab".
			String fill = str;
			
			// For a count of zero or below the loop never runs, so the string is still returned
			// once.
			for(int i=0; i < repeatTime_num-1; i++){
				fill = fill.concat(str);
			}
			return fill;
		}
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
