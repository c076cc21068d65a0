package com.selverix.transform.util.database;

import com.selverix.transform.util.UtilException;

/**
 * TransactionException is derived from UtilException. Transaction should throw
 * this Exception if any error occurred.
 */
public class TransactionException extends UtilException
{


    /**
     * Constructs a TransactionException with a specified error level and message key.
     * @param level error level.
     * @param msgCode message key.
     */
    public TransactionException(String level, String msgCode)
    {
        this(level, msgCode, null, null);
    }
    /**
     * Constructs a TransactionException with a specified error level and cause.
     * @param level error level.
     * @param throwable exception.
     */
    public TransactionException(String level, Exception throwable)
    {
        this(level, null, null, throwable);
    }

    /**
     * Constructs a TransactionException with a specified error level, message key and message arguments.
     * @param level error level.
     * @param msgCode message key.
     * @param formatArgs format arguments.
     */
    public TransactionException(String level, String msgCode, String[] formatArgs)
    {
        this(level, msgCode, formatArgs, null);
    }

    /**
     * Constructs a TransactionException with a specified error level, message key and cause.
     * @param level error level.
     * @param msgCode message key.
     * @param throwable exception.
     */
    public TransactionException(String level, String msgCode, Exception throwable)
    {
        this(level, msgCode, null, throwable);
    }




    /**
     * Constructs a TransactionException with a specified error level, message key, message arguments and cause.
     * @param level error level.
     * @param msgCode message key.
     * @param formatArgs format arguments.
     * @param throwable exception.
     */
    public TransactionException(String level, String msgCode, String[] formatArgs, Exception throwable)
    {
        super(level, msgCode, formatArgs, throwable);
    }

    //exception message KEY
    public static final String TRANSACTION_TYPE_ERROR_KEY = "700-0001";
    public static final String TRANSACTION_CONNECTION_ERROR_KEY = "700-0002";
    public static final String TRANSACTION_COMMIT_WARNING_KEY = "700-0003";
    public static final String TRANSACTION_ROLLBACK_WARNING_KEY = "700-0004";
    public static final String TRANSACTION_ROLLBACK_INFO_KEY = "700-0005";
    public static final String TRANSACTION_COMMITBYCONTEXT_ROLLBACK_INFO_KEY = "700-0006";

}
