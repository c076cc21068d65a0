package com.selverix.transform.kernel.output;

import java.util.List;

/**
 * Exposes the parts of a container as a list, in output order.
 */
public interface ElementSource {

  /**
   * @return the list of elements.
   */
  public List getElements();

}
