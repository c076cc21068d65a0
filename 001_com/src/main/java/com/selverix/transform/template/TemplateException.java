/*
 * An exception for template errors, carrying a level and one of the 200-series message codes
 * declared in it, with text produced by MsgHelper from the code and format arguments. Every
 * constructor funnels into one of two superclass constructors, one of which also passes a zlog
 * flag. Messages added with addErrMsg take over as the format arguments whenever either message is
 * built.
 */
package com.selverix.transform.template;

import com.selverix.transform.CascadeException;
import com.selverix.transform.util.MsgHelper;

import java.util.ArrayList;
import java.util.List;

public class TemplateException extends CascadeException{
    final public static String WRONG_OUTPUT_TREE_KEY = "200-0001";
    final public static String WRONG_OUTPUT_FORMAT_KEY = "200-0002";
    final public static String SOURCE_ATTRIBUTE_MISSING_KEY = "200-0003";
	final public static String LOOKUP_TABLE_MISSING_KEY = "200-0004";
    final public static String DB_CONNECTOR_MISSING_KEY = "200-0005";
    final public static String SYNTAX_ERROR_KEY = "200-0006";
    final public static String GENERAL_ERROR_KEY = "200-0007";
    final public static String ACTION_ERROR_KEY = "200-0008";

    final public static String REPLACE_FUNC_PARAM_ERROR_KEY = "200-0009";
    final public static String WRONG_TEMPLATE_NS_KEY = "200-0010";
    final public static String MISSING_ELEMENT_KEY = "200-0011";
    final public static String MISSING_ATTRIBUTE_KEY = "200-0012";

    /**
     * Holds text added by addErrMsg in order; when non-empty it replaces formatArgs, so arguments
     * given to a constructor are lost once a message is built.
     */
    protected List errMsgList = new ArrayList();

    public TemplateException(String msgLevel, String msgCode){
        this(msgLevel, msgCode, null, null);
    }

    public TemplateException(String msgLevel, String msgCode, boolean zlog){
        this(msgLevel, msgCode, null, null,zlog);
    }
    public TemplateException(String msgLevel, Throwable throwable){
        this(msgLevel, null, null, throwable);
    }

    public TemplateException(String msgLevel, String msgCode, String[] formatArgs){
        this(msgLevel, msgCode, formatArgs, null);
    }

    public TemplateException(String msgLevel, String msgCode, Throwable throwable){
        this(msgLevel, msgCode, null, throwable);
    }
	
	public TemplateException(String msgLevel, String msgCode, String[] formatArgs, Throwable throwable){
        super(msgLevel, msgCode, formatArgs, throwable);
    }
    public TemplateException(String msgLevel, String msgCode, String[] formatArgs, Throwable throwable, boolean zlog){
        super(msgLevel, msgCode, formatArgs, throwable, zlog);
    }
    public void addErrMsg(String msg){
        errMsgList.add(msg);
    }
    /**
     * Rebuilds the text on each call from msgCode and the arguments; the cause is appended only
     * when it exists and is another object, so an exception that is its own cause is not repeated.
     * For example, after addErrMsg("a") and addErrMsg("b") the code is formatted with {"a", "b"}.
     */
    public String getMessage() {
        if(errMsgList != null && errMsgList.size() > 0){
            formatArgs = setArgArray(errMsgList);
        }
        detailMessage = MsgHelper.getLogMsg(msgCode, formatArgs);
        if(throwable != null && throwable != this) {
            detailMessage += "\ncascade exception: "+ throwable.toString();
        }
        return detailMessage;
    }

    public String getDisplayMessage() {
        if(errMsgList != null && errMsgList.size() > 0){
            formatArgs = setArgArray(errMsgList);
        }
        displayMessage = MsgHelper.getDisplayMsg(msgCode, formatArgs);
        return displayMessage;
    }

    /**
     * Copies the list into an exactly sized String array in list order; an element that is not a
     * String makes toArray throw ArrayStoreException.
     */
    public String[] setArgArray(List errMsgs){
        int len = errMsgs.size();
        String[] ret = new String[len];
        errMsgs.toArray(ret);
        return ret;
    }

    /**
     * Calls equals on the constant, so a null msgCode gives false rather than throwing.
     */
    public boolean isSyntaxError(){
        if(SYNTAX_ERROR_KEY.equals(msgCode)){
            return true;
        }
        return false;
    }


}
