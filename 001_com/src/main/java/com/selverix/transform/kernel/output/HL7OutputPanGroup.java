package com.selverix.transform.kernel.output;

import java.util.List;

/**
 * Common interface to implement pan grouping.
 */
public interface HL7OutputPanGroup {

   /**
    * Children in document order; HL7OutputLocator walks this list by index.
    */
   List getPanSegments();

}
