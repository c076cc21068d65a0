package com.selverix.transform;

/**
 * Same constructor chain as CascadeException, so every constructor except the message-only one
 * logs on creation.
 */
public class ConfigurationException extends CascadeException {

	/**
	 * A Constructor.
	 */
	public ConfigurationException(String msg) {
		// Uses the license level and never logs; msgCode, format arguments and cause stay null.
		super();
		this.level = CascadeException.LICENSE_LEVEL;
		detailMessage= msg;
		displayMessage = msg;
	}

	/**
	 * Construct a Config Exception with error code and error level.
	 *
	 * @param level the level of this ConfigException.
	 * @param msgCode the common error code of this ConfigException.
	 */
	public ConfigurationException( String level, String msgCode )
	{
			// Ends in the four-argument constructor, which logs when level is non-null.
			this( level, msgCode, null, null );
	}

	/**
	 * Construct a Config Exception with error level and throwable.
	 *
	 * @param level the level of this ConfigException.
	 * @param throwable trace of this ConfigException.
	 */
	public ConfigurationException( String level, Throwable throwable )
	{
			this( level, null, null, throwable );
	}

	/**
	 * Construct a Config Exception with error code, error level and format Args.
	 *
	 * @param level the level of this ConfigException.
	 * @param msgCode the common error code of this ConfigException.
	 * @param formatArgs the arguments to be applied in displaying/logging of this ConfigException.
	 */
	public ConfigurationException( String level, String msgCode, String[] formatArgs )
	{
			this( level, msgCode, formatArgs, null );
	}

	/**
	 * Construct a Config Exception with error code, error level and Throwable.
	 *
	 * @param level the level of this ConfigException.
	 * @param msgCode the common error code of this ConfigException.
	 * @param throwable trace - the Throwable of this ConfigException.
	 *           This may be null if the cause of this error is not any other Throwable.
	 */
	public ConfigurationException( String level, String msgCode, Throwable throwable )
	{
			this( level, msgCode, null, throwable );
	}

	/**
	 * Construct a Config Exception with error code, error level and format Args.
	 *
	 * @param level the level of this ConfigException.
	 * @param msgCode the common error code of this ConfigException.
	 * @param formatArgs the arguments to be applied in displaying/logging of this ConfigException.
	 * @param throwable trace - the Throwable of this ConfigException.
	 *           This may be null if the cause of this error is not any other Throwable.
	 */
	public ConfigurationException( String level, String msgCode, String[] formatArgs,
                         Throwable throwable )
	{
			// Every other constructor except the message-only one funnels here, with wlog always
			// true.
			super( level, msgCode, formatArgs, throwable );
	}

}
