package com.selverix.framework.gui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

/**
 * The radio button menu item UI that ThemedRadioMenuItem installs under the default look and feel.
 */
public class SelverixRadioButtonMenuItem {

    private SelverixRadioButtonMenuItem() {
    }

    public static class SelverixRadioButtonMenuItemUI extends BasicRadioButtonMenuItemUI {

        public static ComponentUI createUI(JComponent c) {
            return new SelverixRadioButtonMenuItemUI();
        }
    }
}
