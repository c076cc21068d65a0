/*
 * Tests whether the first argument lies between the second and third, inclusive, and returns the
 * text "true" or "false". Each value is scanned for a letter. When all three contain one, they are
 * compared as strings. Otherwise they are compared as doubles, falling back to string comparison
 * if any value fails to parse.
 */
package com.selverix.transform.kernel.function;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * RANGE function
 * 
 * Returns true if sourceString is between lowerString and upperString
 * (upperString >= sourceString >= lowerString).
 * 
 * 
 * 
 */
public class RANGE extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "returns true if "
			+ " lowerValue >= sourceValue >= upperValue";

	private static final String DESCRIPTION_KEY = "function.RANGE.description";
	public RANGE()
	{
		this.setName("RANGE");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 3;
	}

	public Object execute() throws Exception
	{
		String sourceValue = (String) this.getFunctionContext().getArgument(0)
				.getValueInstance();
		String lowerValue = (String) this.getFunctionContext().getArgument(1)
				.getValueInstance();
		String upperValue = (String) this.getFunctionContext().getArgument(2)
				.getValueInstance();
		
		// The three iterators let the nested loops find whether each value holds at least one
		// letter. The inner iterators restart with first() on every outer step, so a letter
		// anywhere in each string is found.
		StringCharacterIterator iter1 = new StringCharacterIterator(sourceValue);
		StringCharacterIterator iter2 = new StringCharacterIterator(lowerValue);
		StringCharacterIterator iter3 = new StringCharacterIterator(upperValue);
		
		for (char c1 = iter1.first(); c1 != CharacterIterator.DONE; c1 = iter1.next())
		{
			for (char c2 = iter2.first(); c2 != CharacterIterator.DONE; c2 = iter2.next())
			{
				for (char c3 = iter3.first(); c3 != CharacterIterator.DONE; c3 = iter3.next())
				{
					// compare as text if each value contains a letter
					if (Character.isLetter(c1) && Character.isLetter(c2)
							&& Character.isLetter(c3))
					{
						// compare letters or words
						if (sourceValue.compareTo(lowerValue) >= 0
								&& sourceValue.compareTo(upperValue) <= 0)
							return Boolean.TRUE.toString();
						else
							return Boolean.FALSE.toString();
									
					}
				}															
			}
		}
		// compare numbers
		try
		{
			// Reached only when some value has no letter. For "5", "1", "10" this yields "true",
			// while "5", "10", "20" yields "false".
			if(Double.parseDouble(sourceValue) >= Double.parseDouble(lowerValue) &&
				Double.parseDouble(sourceValue) <= Double.parseDouble(upperValue))
				return Boolean.TRUE.toString();
			else
				return Boolean.FALSE.toString(); 
		}
		catch (NumberFormatException e)
		{
			// compare as text when a value is not a number
			if (sourceValue.compareTo(lowerValue) >= 0
					&& sourceValue.compareTo(upperValue) <= 0)
				return Boolean.TRUE.toString();
			else
				return Boolean.FALSE.toString();
		}
	}

	public Class getReturnType()
	{
		return java.lang.String.class;
	}
}
