package com.selverix.framework.gui.busy;

import java.io.File;

/**
 * The FileHandler interface decides whether files can be read or written
 * and whether the current content is valid.
 */
public interface FileHandler
{

  /**
   * Determines whether the given file is readable.
   */
  public boolean isReadable(File file);

  /**
   * Determines whether the given file is writable.
   */
  public boolean isWritable(File file);

  /**
   * Determines whether the current content is in good order.
   */
  public boolean isValid();
}
