/*
 * Logging contract for the transform engine: each level has a plain method and a WithCause variant
 * taking a Throwable, and log and logWithCause take the level as an org.apache.log Priority.
 */
package com.pelrivan.magicgate;

import org.apache.log.Priority;

/**
 *  Logger used by the transform engine
 */
public interface Logger2 {
  public void debug(String message);

  public void debugWithCause(String message, Throwable cause);

  public void info(String message);

  public void infoWithCause(String message, Throwable cause);

  public void warn(String message);

  public void warnWithCause(String message, Throwable cause);

  public void error(String message);

  public void errorWithCause(String message, Throwable cause);

  public void fatal(String message);

  public void fatalWithCause(String message, Throwable cause);

  public void log(Priority priority, String message);

  /**
   * TransformException logs through a call of this shape, with the Priority looked up from its
   * level name.
   */
  public void logWithCause(Priority priority, String message, Throwable t);

  public boolean isDebugEnabled();
  
  public boolean isEnabled();
}
