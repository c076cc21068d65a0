package com.selverix.transform.kernel.function;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.PathField;
import com.selverix.transform.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The format is [strMap, 'formatString']. Note, the prefix and suffix quotes
 * (' ') of format string are optional. Defaultly, it's "HH:MM:SS". You can get the current time using this function.
 */
public class TIME extends AbstractFunction {
	private static SimpleDateFormat formatter = new SimpleDateFormat();
	private static final String DESCRIPTION = "Returning the current time using the format in the strMap function";
	private static final String DESCRIPTION_KEY = "function.TIME.description";

	static Class stringClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * The default constructor.This will construct a TIME function.
	 */
	public TIME() {
		setName("TIME");
		setDescription(DESCRIPTION_KEY, DESCRIPTION);
		argCount = 1;
	}

	/**
	 * @return Object represent the current time after formatting based on the given format.
	 * @exception Exception
	 */
	public Object execute() throws Exception {
		String strMap =
			(String) getFunctionContext().getArgument(0).getValueInstance();
		// A null or empty argument falls back to "HH:MM:SS", which normalizePattern turns into
		// "HH:mm:ss".
		if (strMap == null || strMap.length() == 0) {
			strMap = "HH:MM:SS";
		}

		StringBuffer strTime = new StringBuffer();
		Date today = new Date();
		// The quotes are optional. With no quote, start is -1 and the whole string is used. With
		// one quote, the text after it is used. With two, only the text between them is used, so
		// "'HH:MM'" becomes "HH:MM".
		int start = strMap.indexOf("'");
		int end = strMap.indexOf("'", start + 1);
		StringBuffer strFormat = null;
		if (end == -1) {
			strFormat = new StringBuffer(strMap.substring(start + 1));
		} else {
			strFormat = new StringBuffer(strMap.substring(start + 1, end));
		}
		// This must run before validation so that the mask check sees the converted letters.
		strFormat = normalizePattern(strFormat);
		// The letters passed here are SimpleDateFormat date-field letters: era, year, month, week
		// and day.
		CommonUtil.validatePictureMask(strFormat.toString(), this.name, "GyMwWDdFE", false);
		
		synchronized (formatter) {
			formatter.applyPattern(strFormat.toString());
			strTime.append(formatter.format(today));
		}

		return strTime.toString();
	}
	
	// Maps 'M' to minutes ('m') and 'S' to seconds ('s') for SimpleDateFormat.
	private StringBuffer normalizePattern(StringBuffer str){
		StringBuffer strFormat = str;
		for (int i = 0; i < strFormat.length(); i ++){
			if (strFormat.charAt(i) == 'M'){
				strFormat.setCharAt(i,'m');
			}else if (strFormat.charAt(i) == 'S'){
				strFormat.setCharAt(i,'s');
			}
		}
		return strFormat;		
	}
	
	/**
	 * Returns without any check unless isNullField() is true. In that case the value is normalized
	 * and then validated like the pattern used in execute.
	 */
	public void verifyArgument(List argList) throws FunctionException {
		PathField f = (PathField) argList.get(0);
		if (!f.isNullField()) {
			return;
		}
		String value = null;
		try {
			value = f.getValue();
		} catch (LicenseException e) {
			FunctionException fe =
				new FunctionException(
					"FATAL_ERROR",
					"function.run.argValErr",
					new String[] { name, "fail to get value" });
			throw fe;
		}
		value = normalizePattern(new StringBuffer(value)).toString();
		CommonUtil.validatePictureMask(value, this.name, "GyMwWDdFE", true);		
	}

	/**
	 * @return the Class of the return type.
	 */
	public Class getReturnType() {
		return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
	}
}
