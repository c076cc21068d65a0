/*
 * The exception type for parse and parser-setup failures, carrying an error level, a message key
 * or code, optional message parameters and an optional cause, all handed to CascadeException. The
 * constants are the codes and keys callers pass in, such as the parser.init keys
 * MultipleInputsParser uses when a preparser cannot be loaded by reflection.
 */
package com.selverix.transform.parser;

import com.selverix.transform.CascadeException;

public class ParserException extends CascadeException
{
	public static final String ERROR_401_0001 = "401-0001";
	public static final String ERROR_401_0002 = "401-0002";
	public static final String ERROR_402_0001 = "402-0001";
	public static final String ERROR_402_0002 = "402-0002";
	public static final String ERROR_403_0006 = "403-0006";
	public static final String ERROR_403_0007 = "403-0007";
	public static final String ERROR_403_0008 = "403-0008";
	public static final String ERROR_404_0001 = "404-0001";
	public static final String ERROR_406_0001 = "406-0001";
	public static final String FUNCTION_INIT_INSTANCE_KEY = "function.init.instance";
	public static final String FUNCTION_INIT_ILLEGAL_KEY = "function.init.illegal";
	public static final String FUNCTION_INIT_CLASS_NOT_FOUND_KEY = "function.init.classNotFound";
	public static final String FUNCTION_INIT_NO_CLASS_DEF_KEY = "function.init.noClassDef";
	public static final String PARSER_INIT_INSTANCE_KEY = "parser.init.instance";
	public static final String PARSER_INIT_ILLEGAL_KEY = "parser.init.illegal";
	public static final String PARSER_INIT_CLASS_NOT_FOUND_KEY = "parser.init.classNotFound";
	public static final String PARSER_INIT_NO_CLASS_DEF_KEY = "parser.init.noClassDef";
	public static final String IDOC_INPUT_LENGTH_INVALID_KEY = "transform.msg.idoc.idocInputLengthInvalid";

	public static final String ERROR_405_0001 = "405-0001";
	public static final String ERROR_405_0002 = "405-0002";
	public static final String ERROR_405_0003 = "405-0003";
	public static final String ERROR_405_0004 = "405-0004";
	public static final String ERROR_405_0005 = "405-0005";
	public static final String ERROR_405_0006 = "405-0006";
	public static final String ERROR_405_0007 = "405-0007";

    /**
     * The single string goes straight to CascadeException and the level is then forced to
     * LICENSE_ERROR; ParserFactory uses this form for license-check and unlicensed-format
     * messages.
     */
    public ParserException(String rootThrowable)
    {
        super(rootThrowable);
        this.level = "LICENSE_ERROR";
	}

	public ParserException(String errorLevel, String key)
	{
		this(errorLevel, key, (String [])null, null);
	}

	public ParserException(String errorLevel, Exception e)
	{
		this(errorLevel, null, (String [])null, e);
	}

	public ParserException(String errorLevel, String key, String [] params)
	{
		this(errorLevel, key, params, null);
	}

	public ParserException(String errorLevel, String key, Throwable e)
	{
		this(errorLevel, key, (String [])null, e);
	}

    /**
     * Every constructor except the license one ends here, with null for whatever it was not given;
     * unlike the subclasses, the cause may be any Throwable.
     */
    public ParserException(String level, String errorKey, String [] params, Throwable rootThrowable)
    {
        super(level, errorKey, params, rootThrowable);
    }
}
