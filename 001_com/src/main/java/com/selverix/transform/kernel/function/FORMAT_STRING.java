package com.selverix.transform.kernel.function;

public class FORMAT_STRING extends AbstractFunction {

	private static final String DEFAULT_DESCRIPTION="Formats a string based on a mask";
	private static final String DESCRIPTION_KEY="function.FORMAT_STRING.description";
	
	
	public FORMAT_STRING()
	   {
		  super();
		  setName("FORMAT_STRING");
		  setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		  
		  argCount =3;
     
	   }

	
	/**
	 * run function
	 * @return Object
	 * @throws FunctionException when exceptions occur at runtime
	 */
	@Override
	public Object execute() throws Exception {
		
		String sourceStr = (String)getFunctionContext().getArgument(0).getValueInstance();
		String mask = (String)getFunctionContext().getArgument(1).getValueInstance();
		String frontToBack = (String)getFunctionContext().getArgument(2).getValueInstance();
        
        if("true".equalsIgnoreCase(frontToBack)){
        	return convertFrontToBack(mask, sourceStr);
        } else {
        	return convertBackToFront(mask, sourceStr);
        }

		
	}

	private String convertFrontToBack(String mask, String inVal){

		StringBuffer returnString = new StringBuffer();

		int count = 0;
		for(int i = 0; i<mask.length(); i++){
			char a = mask.charAt(i);
			//If letter or digit or '#', treat as a mask spot.
			if( Character.isLetterOrDigit(a) || a == '#'){

				if(inVal.length() > count){
					returnString.append(inVal.charAt(count));
					count++;
				}

			} else {
				returnString.append(a);
				continue;
			}

		}

		//After place mask, append the rest the the end of the string
		while(inVal.length() > count){
			returnString.append(inVal.charAt(count));
			count++;
		}

		return returnString.toString();

	}

	private String convertBackToFront(String mask, String inVal){

		StringBuffer returnString = new StringBuffer();

		//Track mask chars and inVal chars.
		int count = inVal.length()-1;


		for(int i = mask.length()-1; i>=0; i--){
			char a = mask.charAt(i);
			//If letter or digit or '#', treat as a mask spot.
			if( Character.isLetterOrDigit(a) || a == '#'){

				if(count > -1){
					returnString.insert(0, inVal.charAt(count));
					count--;
				}

			} else {
				returnString.insert(0, a);
				continue;
			}

		}

		//After place mask, place the rest the the front of the string
		while(count > -1){
			returnString.insert(0, inVal.charAt(count));
			count--;
		}

		return returnString.toString();

	}


	/**
	* @return the class of the return value (String)
	*/
	@Override
	public Class getReturnType()  {
		return String.class;
	}

	// for testing
	public static void main(String[] args) throws Exception {
		String mask = "(AAA) AAA-AAAA";
		String inVal = "5551234567890";
		//Testing
		FORMAT_STRING fs = new FORMAT_STRING();
		System.out.println(fs.convertBackToFront(mask, inVal));
		System.out.println(fs.convertFrontToBack(mask, inVal));

	}
	
	
}
