package com.selverix.transform;

/**
 * Incorporates transformation exception into the cascade hierarchy.  These are related to transformation
 * errors.
 *
 * @see com.selverix.transform.CascadeException
 */
public class TransformException extends CascadeException {


    /*--------------------------------------------------------------------------------------+
    |  Error format constants                                                               |
    +---------------------------------------------------------------------------------------*/

    /**
     * Input format error key.
     */
    public static final String INPUT_FORMAT_ERROR_KEY               = "300-0002";

    /**
     * Source setup error key.
     */
    public static final String SOURCE_SETUP_ERROR                   = "300-0003";

    /**
     * Message code passed as msgCode, like the two constants above.
     */
    public static final String STACK_ERROR                      = "201-0001";

    /**
     * False by default; only setErrMsgInOutput changes it, never a constructor.
     */
    protected boolean errMsgInOutput = false;

	/**
	 * A Constructor for license problems.
	 */
	public TransformException(String msg) {
		// Uses the license level and never logs; msgCode, format arguments and cause stay null.
		super();
		this.level = CascadeException.LICENSE_LEVEL;
		detailMessage= msg;
		displayMessage = msg;
	}

	/**
	 * Construct a Transform Exception with error code and error level.
	 *
	 * @param level the level of this TransformException.
	 * @param msgCode the common error code of this TransformException.
	 */
	public TransformException( String level, String msgCode )
	{
			// Ends in the four-argument constructor, which logs whenever the level is non-null.
			this( level, msgCode, null, null );
	}

	/**
	 * Construct a Transform Exception with error level and throwable.
	 *
	 * @param level the level of this TransformException.
	 * @param throwable trace of this TransformException.
	 */
	public TransformException( String level, Throwable throwable )
	{
			// msgCode is null, so both messages are looked up with a null code.
			this( level, null, null, throwable );
	}

	/**
	 * Construct a Transform Exception with error code, error level and format Args.
	 *
	 * @param level the level of this TransformException.
	 * @param msgCode the common error code of this TransformException.
	 * @param formatArgs the arguments to be applied in displaying/logging of this TransformException.
	 */
	public TransformException( String level, String msgCode,
	                       String[] formatArgs )
	{
			this( level, msgCode, formatArgs, null );
	}

	/**
	 * Construct a Transform Exception with error code, error level and Throwable.
	 *
	 * @param level the level of this TransformException.
	 * @param msgCode the common error code of this TransformException.
	 * @param throwable trace - the Throwable of this TransformException.
	 *           This may be null if the cause of this error is not any other Throwable.
	 */
	public TransformException( String level, String msgCode, Throwable throwable )
	{
	   this( level, msgCode, null, throwable );
	}

	/**
	 * Construct a Transform Exception with error code, error level, Throwable and log flag;
	 *
	 * @param level the level of this TransformException.
	 * @param msgCode the common error code of this TransformException.
	 * @param throwable trace - the Throwable of this TransformException.
	 *           This may be null if the cause of this error is not any other Throwable.
	 * @param wlog the write log flag.
	 */
	public TransformException( String level, String msgCode, Throwable throwable, boolean wlog )
	{
	   // The only constructor here that can suppress the construction-time log; it passes no
	   // format arguments.
	   super( level, msgCode, null, throwable, wlog );
	}

	/**
	 * Construct a Transform Exception with error code, error level and format Args.
	 *
	 * @param level the level of this TransformException.
	 * @param msgCode the common error code of this TransformException.
	 * @param formatArgs the arguments to be applied in displaying/logging of this TransformException.
	 * @param throwable trace - the Throwable of this TransformException.
	 *           This may be null if the cause of this error is not any other Throwable.
	 */
	public TransformException( String level, String msgCode, String[] formatArgs,
	                       Throwable throwable )
	{
			// wlog is always true on this path, so a non-null level is logged at construction.
			super( level, msgCode, formatArgs, throwable );
	}

    /**
	 * Sets a flag to show whether to put the error message in the output tag.
	 */
	public void setErrMsgInOutput( boolean b)
	{
	   errMsgInOutput = b;
	}

	/**
	 * @return true if have to put message in the output tag.
	 */
	public boolean getErrMsgInOutput()
	{
	   return errMsgInOutput;
	}

}
