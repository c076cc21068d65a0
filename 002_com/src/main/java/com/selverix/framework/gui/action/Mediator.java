package com.selverix.framework.gui.action;

/**
 * A mediator that brings its part of the user interface up to date with the settings.
 */
public interface Mediator {

    /**
     * @return an error message, or null
     */
    String refresh();
}
