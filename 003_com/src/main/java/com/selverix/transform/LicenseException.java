/*
 * Transform exception for license failures, with three fixed error codes and a flag that records
 * whether it has been reported. The message-only constructor sets LICENSE_ERROR_LEVEL without
 * formatting or logging. The other constructors delegate to TransformException, which formats the
 * messages and logs on construction.
 */
package com.selverix.transform;

public class LicenseException extends TransformException
{
	public static final String LICENSE_EXPIRED_CODE = "300-0002";
	public static final String LICENSE_LIMIT_CODE = "300-0003";
    public static final String LICENSE_INVALID_CODE = "201-0001";
    
    /**
     * Only set and read through setLogged and isLogged.
     */
    protected boolean logged = false;
	
	public LicenseException(String msg)
	{
		level = TransformException.LICENSE_ERROR_LEVEL;
		message = msg;
		displayMessage = msg;
	}
	public LicenseException(String level, String errorCode)
	{
		this(level, errorCode, null, null);
	}
	public LicenseException(String level, Throwable cause)
	{
		this(level, null, null, cause);
	}
	public LicenseException(String level, String errorCode, String[] args)
	{
		this(level, errorCode, args, null);
	}
	public LicenseException(String level, String errorCode, Throwable cause)
	{
		this(level, errorCode, null, cause);
	}
	/**
	 * Passes writeLog through, so false builds the exception without writing a log entry.
	 */
	public LicenseException(String level, String errorCode,
		                           Throwable cause, boolean writeLog)
	{
		super(level, errorCode, null, cause, writeLog);
	}
	public LicenseException(
			final String level,
			final String errorCode,
			final String[] args,
			final Throwable cause)
	{
		super(level, errorCode, args, cause);
	}
	
	public void setLogged(boolean logged) {
		this.logged = logged;
	}
	
	public boolean isLogged() {
		return logged;
	}
}
