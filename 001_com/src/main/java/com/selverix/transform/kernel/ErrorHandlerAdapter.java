/*
 * Adapts the local ErrorHandler interface to an external handler: each exception is rewrapped with
 * its level and code and passed on. With no handler, only FATAL_ERROR is rethrown.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;

/**
 * Forwards exceptions to a com.pelrivan.magicgate handler.
 */
public class ErrorHandlerAdapter implements ErrorHandler{

  com.pelrivan.magicgate.ErrorHandler handler;

  /**
   * Leaves handler null, so only fatal errors propagate.
   */
  public ErrorHandlerAdapter() {
  }

  public ErrorHandlerAdapter(com.pelrivan.magicgate.ErrorHandler handler)
  {
    this.handler = handler;
  }

  /**
   * handleException
   *
   * @param exception CascadeException
   * @throws CascadeException
   */
  public void handleException(CascadeException exception) throws CascadeException {
      if (handler != null) {
          try {
              handler.handleException(new com.pelrivan.magicgate.CascadeException(exception.getErrorLevel(), exception.getErrorCode(), exception));
          } catch (com.pelrivan.magicgate.CascadeException ex) {
              // When the wrapped handler throws, the original exception is rethrown, not the
              // wrapper.
              throw exception;
          }
      } else if ("FATAL_ERROR".equals(exception.getErrorLevel()))
          throw exception;
  }
}
