package com.selverix.transform.kernel.output;

import java.util.List;

/**
 * <code>Hl7Container</code> is a common interface about a component,
 * called a group, that contains a list of <code>Hl7Element</code>s.
 */
public interface Hl7Container {

    /**
     * Gets a list of <code>Hl7Element</code>s
     * @return List
     */
    public List getSegments();
}
