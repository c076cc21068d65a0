package com.selverix.transform.kernel.function;

/**
 * Returns the index within string of the first occurrence of 
 * substring. If substring is not in string, return -1
 */
public class INSTR extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Return the substring index of str";
	private static final String DESCRIPTION_KEY = "function.INSTR.description";

	/**
	 * Constructor for the INSTR object
	 */
	public INSTR()
	{
		setName( "INSTR" );
		setDescription( DESCRIPTION_KEY, DEFAULT_DESCRIPTION );
		argCount = 2;
	}

	/**
	 * Get substring position within input string if substring not found return -1
	 */
	public Object execute() throws Exception
	{
		String str = (String) getFunctionContext().getArgument( 0 ).getValueInstance();
		String search = (String) getFunctionContext().getArgument( 1 ).getValueInstance();
		// A null string gives "" rather than "-1". A null search string throws
		// NullPointerException.
		if(str==null) {
			return "";
		} else {
			// The index is zero-based. "hello", "l" gives "2"; an absent substring gives "-1"; an
			// empty search string gives "0".
			return String.valueOf(str.indexOf(search));
		}		
	}

	public Class getReturnType()
	{
		return String.class;
	}

}
