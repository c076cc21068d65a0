/*
 * Rewrites the first argument with the match/replace map of a named replace definition taken from
 * the running environment. It throws with code "800-0011" when no definition has that name. An
 * optional third argument supplies a value returned when the replacement leaves the input
 * unchanged.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.template.ReplaceFuncDef;
import com.selverix.transform.util.CommonUtil;

import java.util.Map;

public class REPLACE extends AbstractFunction
{
	private static final String DEFAULT_DESCRIPTION = "Replace the contents" +
		" of the original with appropriate data from the replace rules.";

	private static final String DESCRIPTION_KEY = "function.REPLACE.description";
	public static final String DEFAULT_RETURN_VALUE_OPTIONAL
				= "(Optional) default_return_value_when_input_not_matched";

	static final String FUNCTION_NOT_FOUND = "800-0011";

	/**
	 * constructor
	 */
	public REPLACE()
	{
		this.setName("REPLACE");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
	}

	public Object execute() throws Exception
	{
		int num = getFunctionContext().getNumberOfArguments();		

		String ret = "";

		String incoming		= (String) getFunctionContext().getArgument(0).getValueInstance();
		String rfnName		= (String) getFunctionContext().getArgument(1).getValueInstance();
		// The placeholder text marks that no default was given, so passing exactly that text as
		// the third argument behaves as if it were omitted.
		String defaultReturnValue = DEFAULT_RETURN_VALUE_OPTIONAL;
		if(num >= 3)
		{
			defaultReturnValue =
				(String)getFunctionContext().getArgument(2).getValueInstance();
		}
		TransformRegistry env = this.getFunctionContext().getRunningEnv();
		ReplaceFuncDef rfd = env.getReplaceFunc(rfnName);
		if (rfd != null)
		{
			Map repFn = rfd.getMatchReplaceMap();
			ret = CommonUtil.replaceData(incoming, repFn);
		}
		else
		{
			throw new Exception(FUNCTION_NOT_FOUND + ": " + rfnName);
		}

		// The default replaces the result only when three conditions hold: the replaced text
		// equals the input, a third argument exists, and that argument differs from the
		// placeholder.
		if(ret.equals(incoming))
		{
			if(num >= 3)
			{
				if(!defaultReturnValue.equals(DEFAULT_RETURN_VALUE_OPTIONAL))
				{
					ret = defaultReturnValue;
				}
			}
		}
		return ret;
	}

	public Class getReturnType()
	{
		return java.lang.String.class;
	}
}
