/*
 * Carries a message code, severity level and format arguments for errors raised by the transform
 * functions, and builds its log and display texts from them. The four shorter constructors all
 * funnel into the full one, which copies any format arguments into errMsgList; addErrMsg can
 * append more later. getMessage and getDisplayMessage rebuild formatArgs from that list, look the
 * code up through MsgHelper, and append the cause's text when one is set.
 */
package com.selverix.transform.kernel.function;

import com.selverix.transform.CascadeException;
import com.selverix.transform.util.MsgHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FunctionException extends CascadeException {
	public static final String DUP_FUN_DEF_KEY = "function.def.dup";

	public static final String INSTANCE_ERR_KEY = "function.init.instance";

	public static final String ILLEGAL_ACCESS_KEY = "function.init.illegal";

	public static final String CLASS_NOT_FOUND = "function.init.classNotFound";

	public static final String NO_CLASS_DEF = "function.init.noClassDef";

	public static final String ARG_NUM_ERR = "function.run.argNumErr";

    public static final String ARG_VAL_ERR = "function.run.argValErr";

	public static final String NULL_POINTER_ERR = "function.run.nullPointerErr";

	public static final String NUM_FORMAT_ERR = "function.run.numFormatErr";

	public static final String GENERAL_ERR = "function.run.generalErr";

	public static final String RUNTIME_ERR = "function.run.runtimeErr";

	public static final String MISSING_REPLACE_FUNC_DEF_ERR =
			"function.def.missingReplaceFuncDefErr";

	public static final String MISSING_DB_CONNECTOR_DEF_ERR =
			"function.def.missingDBConnectorDefErr";

	public static final String MISSING_VAR_DEF_ERR = "function.def.missingVarDefErr";

	/**
	 * Unlike the keys above, these three codes are numeric strings.
	 */
	public static final String ARITHMETIC_ERR = "800-0001";
	
	public static final String FACTORY_INIT_ERR = "800-0002";
	
	public static final String EMBEDED_GRP_FUNC_ERR = "800-0003";
	

	/**
	 * Accumulated format arguments; when non-empty it replaces formatArgs each time a message is
	 * built, so arguments added after construction still show up.
	 */
	protected List errMsgList = new ArrayList();

	public FunctionException(String level, String msgCode) {
		this(level, msgCode, null, null);
	}

	public FunctionException(String level, Throwable throwable) {
		this(level, null, null, throwable);
	}

	public FunctionException(String level, String msgCode, String[] formatArgs) {
		this(level, msgCode, formatArgs, null);
	}

	public FunctionException(String level, String msgCode, Throwable throwable) {
		this(level, msgCode, null, throwable);
	}

	public FunctionException(String level, String msgCode, 
			String[] formatArgs, Throwable throwable) {
		this.throwable = throwable;
		this.msgCode = msgCode;
		this.level = level;
		this.formatArgs = formatArgs;

		if (formatArgs != null) {
			errMsgList.addAll(Arrays.asList(formatArgs));
		}
	}

	public void addErrMsg(String str) {
		errMsgList.add(str);
	}

	@Override
	public String getMessage() {
		if (errMsgList != null && errMsgList.size()
				> 0) {
			formatArgs = setArgArray(errMsgList);
		}

		detailMessage = MsgHelper.getLogMsg(msgCode, formatArgs);

		// Skipping a cause that is this exception avoids toString calling back into getMessage
		// without end.
		if (throwable != null && throwable != this) {
			detailMessage = detailMessage + "\ncascade exception: " + throwable.toString();
		}

		return detailMessage;
	}

	@Override
	public String getDisplayMessage() {
		if (errMsgList != null && errMsgList.size()
				> 0) {
			formatArgs = setArgArray(errMsgList);
		}

		displayMessage = MsgHelper.getDisplayMsg(msgCode, formatArgs);

		if (throwable != null && throwable != this) {
			displayMessage = displayMessage + "\ncascade exception: " + throwable.toString();
		}

		return displayMessage;
	}

	/**
	 * Copies the list into a String array of the same size, in list order; an empty list gives an
	 * empty array.
	 */
	public String[] setArgArray(List errMsgs) {
		int len = errMsgs.size();
		String[] ret = new String[len];
		errMsgs.toArray(ret);
		return ret;
	}

	/**
	 * Converts to a plain CascadeException with the same level, code and arguments, dropping the
	 * cause.
	 */
	public CascadeException toCascadeException() {
		return new CascadeException(level, msgCode,
				setArgArray(errMsgList));
	}

}
