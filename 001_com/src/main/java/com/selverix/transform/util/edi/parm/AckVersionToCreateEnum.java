/*
 * Turns the text of the AckVersionToCreate property into one of five shared constants, each
 * carrying an integer id and a display name. parseString is the only way in from text: it matches
 * names ignoring case and throws a ParmException for anything else. equals(String) and toString
 * work on the exact stored name. Debug contexts trace entry, exit and exceptions of parsing and
 * comparison.
 */
package com.selverix.transform.util.edi.parm;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.Serializable;

/**
 * Enumeration class for property AckVersionToCreate
 * Field: AckVersionToCreate
 * Valid options: 3020, 3030, 4010, C2-9, SameAsInput
 */

public class AckVersionToCreateEnum implements Serializable 
{
	// debug contexts
	private static final DebugContext m_dcParseString = Debug.getDC("com.selverix.transform.util.edi.parm.AckVersionToCreateEnum.parseString");
	private static final DebugContext m_dcEquals = Debug.getDC("com.selverix.transform.util.edi.parm.AckVersionToCreateEnum.equals");

	/**
	 * Ids run 1 to 5 in declaration order and are what getId returns, e.g. C2_9 gives 4.
	 */
	public static final AckVersionToCreateEnum VALUE_3020 = new AckVersionToCreateEnum(1, "3020");
	public static final AckVersionToCreateEnum VALUE_3030 = new AckVersionToCreateEnum(2, "3030");
	public static final AckVersionToCreateEnum VALUE_4010 = new AckVersionToCreateEnum(3, "4010");
	public static final AckVersionToCreateEnum C2_9 = new AckVersionToCreateEnum(4, "C2-9");
	public static final AckVersionToCreateEnum SAMEASINPUT = new AckVersionToCreateEnum(5, "SameAsInput");

	private int m_id;
	private String m_name;
	
	/**
	 * Private, so code outside this class gets instances only through the constants or
	 * parseString.
	 */
	private AckVersionToCreateEnum(int id, String name)
	{
		m_id = id;
		m_name = name;
	}

	/**
	 * Access enumeration ID.
     */
	public final int getId() 
	{
		return m_id;
	}
	
	/**
	 * Matching ignores case, so "sameasinput" returns SAMEASINPUT, while "4011" throws; a null
	 * argument throws NullPointerException from equalsIgnoreCase.
	 */
	public static AckVersionToCreateEnum parseString(String s) throws ParmException
	{
		DebugContext dc = m_dcParseString;
		dc.entry();
		if(s.equalsIgnoreCase("3020"))
		{
			dc.exit(true);
			return VALUE_3020;
		}
		else if(s.equalsIgnoreCase("3030"))
		{
			dc.exit(true);
			return VALUE_3030;
		}
		else if(s.equalsIgnoreCase("4010"))
		{
			dc.exit(true);
			return VALUE_4010;
		}
		else if(s.equalsIgnoreCase("C2-9"))
		{
			dc.exit(true);
			return C2_9;
		}
		else if(s.equalsIgnoreCase("SameAsInput"))
		{
			dc.exit(true);
			return SAMEASINPUT;
		}
		else
		{
			// The exception carries the property name and the rejected text for the INVALID_ENUM
			// message.
			ParmException pe = new ParmException(new ParmMessage(ParmMessageID.INVALID_ENUM,"AckVersionToCreate", s));
			dc.exception(pe);
			throw pe;
		}
	}

	/**
	 * Case-sensitive, unlike parseString: on C2_9, equals("c2-9") is false. This overloads rather
	 * than overrides Object.equals.
	 */
	public boolean equals(String name)
	{	
		DebugContext dc = m_dcEquals;
		dc.entry();
		boolean rc = name.equals(m_name);
		dc.exit(rc);
		return rc;
	}

	public String toString()
	{
		return m_name;
	}

}
