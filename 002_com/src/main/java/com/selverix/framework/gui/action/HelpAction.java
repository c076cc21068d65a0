package com.selverix.framework.gui.action;

import javax.swing.Action;

/**
 * The tool bar's help button: shows the help topics, as the help menu's HelpTopicsAction does.
 */
public class HelpAction {

    private HelpAction() {
    }

    public static Action getAction() {
        return HelpTopicsAction.getAction();
    }
}
