package com.selverix.framework.gui.action;

/**
 * A mediator that brings its part of the user interface up to date with the settings.
 */
public interface ExportAction {

    /**
     * @return an error message, or null
     */
    String refresh();
}
