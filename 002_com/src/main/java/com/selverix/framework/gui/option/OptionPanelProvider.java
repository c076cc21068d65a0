package com.selverix.framework.gui.option;

import com.selverix.framework.gui.FileSelectorField;

/**
 * Provides the panel with a panel's options.
 */
public interface OptionPanelProvider {

    FileSelectorField getOptionPanel();
}
