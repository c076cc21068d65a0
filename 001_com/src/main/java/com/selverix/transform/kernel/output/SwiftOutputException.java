package com.selverix.transform.kernel.output;

/**
 * The SwiftOutputException class provides an extension of the OutputException
 * class to represent exception situations that occur during SWIFT messaging.
 */
public class SwiftOutputException
    extends OutputException {

  /**
   * The Message code to indicate that a message is too long.
   */
  public static final String TOO_LONG = "transform.msg.swift.output.too.long";

  /**
   * The Message code to indicate that a message has an invalid end type.
   */
  public static final String END_ERROR = "transform.msg.swift.output.end.error";

  /**
   * The Message code to indicate that there is no valid transaction set.
   */
  public static final String NO_TRANSACTION_SET =
      "transform.msg.swift.output.no.transaction.set";

  /**
   * The Message code to indicate that a data item is manditory.
   */
  public static final String MANDATORY =
      "transform.msg.swift.output.manditory";

  /**
   * The Message code to indicate that a data item is manditory and a particular type of value.
   */
  public static final String MANDATORY_TYPE =
      "transform.msg.swift.output.manditory.type";

  /**
   * The Message code to indicate some other application error.
   */
  public static final String APP_ERROR =
      "transform.msg.swift.output.app.error";

  /**
   * The Message code to indicate possible settings.
   */
  public static final String POSSIBILITIES =
      "transform.msg.swift.output.possibilities";

  /**
   * Initializes a new instance of the SwiftOutputException with the specified
   * message key.
   *
   * @param msgKey The message key.
   */
  public SwiftOutputException(String level, String msgKey) {
    // All constructors delegate to the four-argument form, passing null for whatever is not
    // supplied. The level is passed through unchanged.
    this(level, msgKey, null, null);
  }

  /**
   * Initializes a new instance of the SwiftOutputException with the specified
   * exception.
   *
   * @param t The Throwable being wrapped.
   */
  public SwiftOutputException(String level, Throwable t) {
    // Wraps a cause with no message key or arguments, as SwiftOutput does for unexpected failures.
    this(level, null, null, t);
  }

  /**
   * Initializes a new instance of the SwiftOutputException with the specified
   * message key and the arguments.
   *
   * @param msgKey The message id.
   * @param args   The arguments to the specified message.
   */
  public SwiftOutputException(String level, String msgKey, String[] args) {
    // The arguments go with msgKey to OutputException; no cause is attached.
    this(level, msgKey, args, null);
  }

  /**
   * Initializes a new instance of the SwiftOutputException with the specified
   * message key and exception.
   *
   * @param msgKey The message id.
   * @param t      The Throwable being wrapped.
   */
  public SwiftOutputException(String level, String msgKey, Throwable t) {
    // Message key and cause, with no arguments.
    this(level, msgKey, null, t);
  }

  /**
   * Initializes a new instance of the SwiftOutputException with the specified
   * message key, arguments, and exception.
   *
   * @param msgKey The message id.
   * @param args   The arguments to the specified message.
   * @param t      The Throwable being wrapped.
   */
  public SwiftOutputException(String level, String msgKey, String[] args, Throwable t) {
    // Any argument may be null; nothing is checked here before handing them on.
    super(level, msgKey, args, t);
  }
}
