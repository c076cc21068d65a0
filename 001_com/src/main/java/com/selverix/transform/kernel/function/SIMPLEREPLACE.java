/*
 * Looks up the whole first argument as a key in a named replace definition's map and returns the
 * mapped value. A missing definition throws with REPLACE's not-found code.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.template.ReplaceFuncDef;

import java.util.Map;

public class SIMPLEREPLACE extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Match exactly"
			+ " the contents of the original"
			+ " with appropriate data from the replace rules.";

	private static final String DESCRIPTION_KEY = "function.SIMPLEREPLACE.description";

	/**
	 * constructor
	 */
	public SIMPLEREPLACE()
	{
		this.setName("SIMPLEREPLACE");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
	}

	public Object execute() throws Exception
	{
		String incoming = (String) this.getFunctionContext().getArgument(0)
				.getValueInstance();
		String rfnName = (String) this.getFunctionContext().getArgument(1)
				.getValueInstance();

		String ret = "";
		String defaultReturnValue = null;

		int num = this.getFunctionContext().getNumberOfArguments();

		// Unlike REPLACE, any third argument counts as a default, with no placeholder check.
		if (num >= 3)
		{
			defaultReturnValue = (String) this.getFunctionContext().getArgument(2)
					.getValueInstance();
		}

		TransformRegistry env = this.getFunctionContext().getRunningEnv();

		ReplaceFuncDef rfd = env.getReplaceFunc(rfnName);

		if (rfd != null)
		{
			Map repFn = rfd.getMatchReplaceMap();

			if (repFn != null)
			{
				ret = (String) repFn.get(incoming);
			}

			// When no key matches, the third argument is returned if given, otherwise the input.
			// With a map of "A" to "Apple", "B" gives "none" when "none" is passed as the default,
			// and "B" when no default is passed.
			if (ret == null)
			{
				if (num >= 3)
				{
					ret = defaultReturnValue;
				}
				else
				{
					ret = incoming;
				}
			}
		}
		else
		{
			throw new Exception(REPLACE.FUNCTION_NOT_FOUND + ": " + rfnName);
		}

		return ret;
	}

	public Class getReturnType()
	{
		return java.lang.String.class;
	}
}
