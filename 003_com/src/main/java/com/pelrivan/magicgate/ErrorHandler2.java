/*
 * Receives a TransformException; the throws clause lets an implementation rethrow it.
 */
package com.pelrivan.magicgate;

/**
 *  Error Handler interface
 */
public interface ErrorHandler2 {

  public void handle(TransformException e) throws TransformException;

}
