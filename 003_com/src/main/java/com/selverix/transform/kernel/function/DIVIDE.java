/*
 * Divides the first numeric string argument by the second as doubles and returns the quotient as
 * text. The format keeps at least one and at most ten fraction digits.
 */
package com.selverix.transform.kernel.function;

import java.text.DecimalFormat;

/**
 * Returns a string resulting from dividing arg one by arg two
 * note Function DIVIDE 
 */



public class DIVIDE extends AbstractFunction {

	private static final String description = "Returns a string resulting from dividing arg one by arg two";
    private static final String descriptionKey = "function.DIVIDE.description";
	static Class stringClass;
	
	public DIVIDE() {
		this.setName("DIVIDE");
		this.setDescription(descriptionKey, description);

		this.argCount = 2;
	}

	public Object execute() throws Exception {

		FunctionContext context = this.getFunctionContext();
	
		double answer;
		
		String one = (String)context.getArgument(0).getValueInstance();
		String two = (String)context.getArgument(1).getValueInstance();
		
		answer = Double.parseDouble(one) / Double.parseDouble(two);
		
		// The pattern has no grouping separator, so large quotients print without thousands
		// separators.
		DecimalFormat df = new DecimalFormat("####.###");
		// The minimum of one fraction digit makes whole results show a trailing zero, so 6 / 3
		// gives "2.0" and 10 / 4 gives "2.5".
		df.setMinimumFractionDigits(1);
		// Raising the maximum to ten overrides the three digits in the pattern; extra digits are
		// rounded with DecimalFormat's default HALF_EVEN mode.
		df.setMaximumFractionDigits(10);
		
		return df.format(answer);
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
