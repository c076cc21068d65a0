package com.selverix.framework.gui.laf;

import javax.swing.UIManager;

/**
 * Tells the menu items whether the look and feel in use is the default (cross-platform) one,
 * under which they install their own UI and HighlightMenuItem paints its highlight strip.
 */
public abstract class AbstractLookAndFeelAdvisor {

    private static AbstractLookAndFeelAdvisor advisor;

    public static AbstractLookAndFeelAdvisor getAdvisor() {
        if (advisor == null) {
            advisor = new AbstractLookAndFeelAdvisor() {
                public boolean isDefault() {
                    return UIManager.getLookAndFeel() != null
                        && UIManager.getLookAndFeel().getClass().getName()
                            .equals(UIManager.getCrossPlatformLookAndFeelClassName());
                }
            };
        }
        return advisor;
    }

    public abstract boolean isDefault();
}
