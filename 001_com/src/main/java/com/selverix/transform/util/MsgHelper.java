package com.selverix.transform.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class MsgHelper
{
	/**
	 * This is returned when a loaded bundle lacks the key, so the caller still gets a non-empty
	 * message.
	 */
	private static final String MISSING_MSG_KEY =
		"Missing resource message key: < {0} >";

	/**
	 * Get a string from the log bundle with the specified key as String array.
	 * @param msgCode String  	The key to identify which string will
	 * 							be get from the resource bundle.
	 * @param args String[]    	A list of dynamic strings(e.g. variable name)
	 * 							that will be embeded in the resource string
	 * 							to make a compelete message before it be output.
	 * @return String
	 */
	public static String getLogMsg(String msgCode, String[] args)
	{
		StringBuffer msgBuff = new StringBuffer(1024);
		ResourceBundle logRb = ResourceHelper.getLogBundle();
		// With no log bundle or a null code the result is empty, which the defaultMsg overloads
		// treat as not found.
		if (logRb != null && msgCode != null)
		{
			String pattern = ResourceHelper.getValue(logRb, msgCode);
			if (pattern != null)
			{
				// Without args the pattern is returned unformatted, so quotes and {n} placeholders
				// stay literal. With args MessageFormat rules apply, and a literal single quote
				// must be written as two.
				if (args != null){
					msgBuff.append(MessageFormat.format(pattern, (Object[])args));
				}
				else
				{
					msgBuff.append(pattern);
				}
			}
			else
			{
				msgBuff.append(
					MessageFormat.format(MISSING_MSG_KEY, msgCode));
			}
		}
		return msgBuff.toString();
	}

	/**
	 * Get a string from the display bundle with the specified key .
	 * @param msgCode String  	The key to identify which string will
	 * 							be get from the resource bundle.
	 * @param args String[]    	A list of dynamic strings(e.g. variable name)
	 * 							that will be embeded in the resource string
	 * 							to make a compelete message before it be output.
	 * @return String
	 */
	public static String getDisplayMsg(String msgCode, String[] args)
	{
		String msg = "";
		ResourceBundle displayRb = ResourceHelper.getDisplayBundle();
		if (displayRb != null && msgCode != null)
		{
			String pattern = ResourceHelper.getValue(displayRb, msgCode);
			if (pattern != null)
			{
				if (args != null){
					msg = (MessageFormat.format(pattern, (Object[])args));
				}
				else
				{
					msg = pattern;
				}
			}
			else
			{
				msg = (MessageFormat.format(MISSING_MSG_KEY, msgCode));
			}
		}
		return msg;
	}

	/**
	 * Get a string from the log bundle with the specified key as String.
	 * @param msgCode String  	The key to identify which string will
	 * 							be get from the resource bundle.
	 * @return String
	 */
	public static String getLogMsg(String msgCode)
	{
		return getLogMsg(msgCode, (String[])null);
	}

	/**
	 * This falls back only on an empty result. A missing key yields the MISSING_MSG_KEY text
	 * instead, so defaultMsg is not used then.
	 */
	public static String getLogMsg(String msgCode, String defaultMsg)
	{
		String message = getLogMsg(msgCode, (String[])null);
		if (message == null || message.length() == 0)
		{
			message = defaultMsg;
		}
		return message;
	}

	/**
	 * Get a string from the log bundle with the specified key as String,
	 * or the default message if none is found.
	 */
	public static String getLogMsg(String msgCode, String[] args,
		String defaultMsg)
	{
		String message = getLogMsg(msgCode, args);
		if (message == null || message.length() == 0)
		{
			message = defaultMsg;
		}
		return message;
	}

	/**
	 * Get a string from the display bundle with the specified key
	 * @param msgCode String  	The key to identify
	 * 							which string will be get
	 * 							from the resource bundle.
	 * @return String
	 */
	public static String getDisplayMsg(String msgCode)
	{
		return getDisplayMsg(msgCode, (String[])null);
	}
}
