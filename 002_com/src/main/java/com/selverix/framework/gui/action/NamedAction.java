package com.selverix.framework.gui.action;

/*
 * Interface for Action providing the name by which the Action is identified.
 **/

public interface NamedAction
    {
    /**
     * Returns the name by which this action is identified.
     */
    String getName(); 
    }
