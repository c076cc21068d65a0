package com.pelrivan.magicgate;

/**
 *  for nested exception
 */
public interface CauseAware {

  /**
   * TransformException implements this with a final getter that returns the cause given to its
   * constructor.
   */
  Throwable getCause();

}
