/*
 * Exception whose message is a resource key, formatted with optional arguments through
 * GuiResources, with a nested cause's message appended when the message is read.
 */
package com.selverix.framework.gui.busy;

public class ResourceException extends Exception
{
	private String message;
	private Object[] arguments;
	/**
	 * The cause is kept only in this field, so callers reach it through getNestedException.
	 */
	private Throwable cause;
	
	public ResourceException(String message){
		this(message, null, null);
	}
	
	public ResourceException(Throwable cause){
		this(null, null, cause);
	}
	
	public ResourceException(String message, String[] arguments){
		this(message, arguments, null);
	}
	
	public ResourceException(String message, Throwable cause){
		this(message, null, cause);
	}
	
	public ResourceException(String message, String[] arguments, Throwable cause){
		this.message = message;
		this.arguments = arguments;
		this.cause = cause;
	}
	
	/**
	 * Formats the key, then adds a localized nestedException label and the cause's message, each
	 * on its own line.
	 */
	public String getMessage(){
		String message = formatMessage();
		if(cause != null){
			message = message + "\n" + GuiResources.getDefaultString("nestedException") +
			"\n" + cause.getMessage();
		}
		return message;
	}
	
	public String formatMessage(){
		return GuiResources.format(message, arguments);
	}
	
	public final Throwable getNestedException(){
		return cause;
	}
}
