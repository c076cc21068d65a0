/*
 * Formats the current time with a picture string, taken from between the first pair of single
 * quotes in the argument, after normalize maps M to minutes and S to seconds. execute checks the
 * mask with CommonUtil.checkPicMask and formats through one shared SimpleDateFormat.
 * verifyArgument runs the same normalize and check on a constant argument before execution.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;
import com.selverix.transform.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TIME extends AbstractFunction {
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
	private static final String DEFAULT_DESCRIPTION = "Returning the current time using the format in the strMap function";
	private static final String DESCRIPTION_KEY = "function."+"TIME"+".description";

	public TIME() {
		setName("TIME");
		setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
		argCount = 1;

	}

	public Object execute() throws Exception {

		String strMap = (String)
				getFunctionContext().getArgument(0).getValueInstance();
		if (strMap == null || strMap.length() == 0) {
			strMap = "HH:MM:SS";
		}

		StringBuffer strTime = new StringBuffer();
		Date today = new Date();
		// With no quote, start and end are both -1, so the whole string is used. "'HH:MM:SS'"
		// yields "HH:MM:SS", and a single quote keeps everything after it.
		int start = strMap.indexOf("'");
		int end = strMap.indexOf("'", (start + 1));
		StringBuffer strFormat = null;
		if (end == -1) {
			strFormat = new StringBuffer(strMap.substring((start + 1)));
		} else {
			strFormat =
					new StringBuffer(strMap.substring((start + 1), end));
		}

		strFormat = normalize(strFormat);
		CommonUtil.checkPicMask(strFormat.toString(), name, "GyMwWDdFE", false);

		/**
		 * dateFormatter is one shared static object and not thread safe,
		 * so it is locked while in use
		 */
		synchronized (dateFormatter) {
			dateFormatter.applyPattern(strFormat.toString());
			strTime.append(dateFormatter.format(today));
		}

		return strTime.toString();

	}

	/*
	 * converts 'M' to 'm' and 'S' to 's' so that the pattern reads
	 * minutes and seconds.
	 */
	private StringBuffer normalize(StringBuffer str) {

		// The buffer is changed in place and returned, so "HH:MM:SS" becomes "HH:mm:ss"; because
		// of this, a capital M never reaches the pattern as month.
		StringBuffer strFormat = str;

		for (int i = 0; i < strFormat.length(); i++) {
			if (strFormat.charAt(i) == 'M') {
				strFormat.setCharAt(i, 'm');
			} else if (strFormat.charAt(i) == 'S') {
				strFormat.setCharAt(i, 's');
			}
		}

		return strFormat;
	}

	/**
	 * Only a constant first argument is checked. Its whole value, quotes included, is normalized
	 * and passed to checkPicMask, and a failure to read it becomes a FATAL_ERROR
	 * FunctionException.
	 */
	public void verifyArgument(List argList) throws FunctionException {
		Field f = (Field) argList.get(0);
		if (!f.isConstant()) {
			return;
		}
		String value = null;
		try {
			value = f.getValue();
		}
		catch (TransformException e) {
			FunctionException fe = new FunctionException("FATAL_ERROR",
					"function.run.argValErr",
					new String[] { name,
							  "fail to get value" });
			throw fe;
		}
		value = normalize(new StringBuffer(value)).toString();
		CommonUtil.checkPicMask(value, name, "GyMwWDdFE", true);
	}

	public Class getReturnType() {
		return String.class;
	}

}
