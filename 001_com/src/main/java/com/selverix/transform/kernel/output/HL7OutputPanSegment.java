package com.selverix.transform.kernel.output;

/**
 * Common interface to implement pan segments.
 */
public interface HL7OutputPanSegment {

   /**
    * Segment ID or group element name; group IDs are matched against it.
    */
   String getID();

}
