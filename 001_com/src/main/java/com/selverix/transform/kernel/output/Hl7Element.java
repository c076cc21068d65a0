package com.selverix.transform.kernel.output;

/**
 * <code>Hl7Element</code> is a common interface for segment-like objects.
 * Two subclasses <code>Hl7Segment</code>, and <code>HL7Group</code> implements
 * this interface.
 */
public interface Hl7Element {

    /**
     * Gets the name of HL7Element
     *
     * @return String name of Hl7Element
     */
    public String getName();

}
