package com.selverix.transform.kernel.function;

import com.selverix.transform.TransformException;
import com.selverix.transform.util.MessageFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encapsulate exception in function package.
 */

public class FunctionException extends TransformException {
    /**
     * Every key here is passed as errorCode and looked up by MessageFormatter when the message is
     * built.
     */
    public final static String DUP_FUN_DEF_KEY = "function.def.dup";
    // Exception key for instantiating a new class
    public final static String INSTANCE_ERR_KEY = "function.init.instance";
    // Exception key for invalid access
    public final static String ILLEGAL_ACCESS_KEY = "function.init.illegal";
    // Exception key for class not found
    public final static String CLASS_NOT_FOUND = "function.init.classNotFound";
    // Exception key for define not found
    public final static String NO_CLASS_DEF = "function.init.noClassDef";
    // Exception key for function argument count error
    public final static String ARG_NUM_ERR = "function.run.argNumErr";
    // Exception key for function argument value error
    public final static String ARG_VAL_ERR = "function.run.argValErr";
    //Exception key for null pointer error
    public final static String NULL_POINTER_ERR = "function.run.nullPointerErr";
    public final static String NUM_FORMAT_ERR = "function.run.numFormatErr";
    public final static String GENERAL_ERR = "function.run.generalErr";
    public final static String RUNTIME_ERR = "function.run.runtimeErr";
    public final static String MISSING_REPLACE_FUNC_DEF_ERR = "function.def.missingReplaceFuncDefErr";
    public final static String MISSING_DB_CONNECTOR_DEF_ERR = "function.def.missingDBConnectorDefErr";
    public final static String MISSING_VAR_DEF_ERR = "function.def.missingVarDefErr";
    
    public final static String ARITHMETIC_ERR = "800-0001";
    public final static String FACTORY_INIT_ERR = "800-0002";
    public final static String EMBEDED_GRP_FUNC_ERR = "800-0003";

    //错误记录信息列表
    protected List errMsgList = new ArrayList();

    public FunctionException(String level,String errorCode) {
        this(level,errorCode,null,null);
    }

    public FunctionException(String level,Throwable cause) {
        this(level,null,null,cause);
    }

    public FunctionException(String level,String errorCode,String[] args) {
        this(level,errorCode,args,null);
    }
    /**
     * @param errorCode, say, XMLTOCSV.RUN.FILENOTFOUND
     * @param cause, the Throwable object that cause this exception. It can be null.
     */
    public FunctionException(String level,String errorCode,Throwable cause) {
        this(level,errorCode,null,cause);
    }

    /**
     * General var-args constructor.
     * @param errorCode, say, XMLTOCSV.RUN.FILENOTFOUND
     * @param args, the message arguments. It can be null.
     * @param cause, the Throwable object that cause this exception. It can be null.
     */
    public FunctionException(String level,String errorCode,String[] args,Throwable cause) {
        // All other constructors delegate here. Args seed errMsgList, so later addErrMsg calls
        // append after them.
        this.cause = cause;
        this.errorCode = errorCode;
        this.level = level;
        this.args = args;
        if (args != null)
            errMsgList.addAll(Arrays.asList(args));
    }

    /**
     * add args to the internal errMsgList for setting encapsulation-arg
     * @param str
     */
    public void addErrMsg(String str) {
        // Added text only shows up the next time a message is built, because that rebuild replaces
        // args with the whole list.
        this.errMsgList.add(str);
    }

    /**
     * to print the whole cascaded-exception messages
     * @return string detail exception messages
     */
    public String getMessage() {
        // The message is rebuilt on every call, so entries added after construction appear. When
        // the list is empty, args stays as originally given, possibly null.
        if (this.errMsgList.size() > 0) //whether need to transform array
            this.args = setArgArray(this.errMsgList);
        message = MessageFormatter.format(this.errorCode,this.args);
        // Cause text follows on a new line. With no cause, only the formatted message is returned.
        if (cause != null)
            message = message + "\ncascade exception: " +cause.toString();
        return message;
    }

    public String getDisplayMessage() {
        if (this.errMsgList.size() > 0) //whether need to transform array
            this.args = setArgArray(this.errMsgList);
        displayMessage = MessageFormatter.formatDisplay(this.errorCode,this.args);
        if (cause != null)
            displayMessage = displayMessage + "\ncascade exception: " +cause.toString();
        return displayMessage;
    }

    /**
     * Despite its name, this neither sets nor keeps the array. It returns a new exact-size copy,
     * and an empty list gives a zero-length array.
     */
    public String[] setArgArray(List errMsgs) {
        int len = errMsgs.size();
        String[] ret = new String[len];
        errMsgs.toArray(ret);
        return ret;
    }

    public TransformException toCascadeException() {
        // The copy carries level, code and collected args, but not the cause.
        TransformException ce = new TransformException(this.level,this.errorCode,setArgArray(errMsgList));
        return ce;
    }


}
