package com.selverix.framework.gui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

/**
 * The check box menu item UI that AdvisedCheckBoxMenuItem installs under the default look and feel.
 */
public class SelverixCheckBoxMenuItem {

    private SelverixCheckBoxMenuItem() {
    }

    public static class SelverixCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI {

        public static ComponentUI createUI(JComponent c) {
            return new SelverixCheckBoxMenuItemUI();
        }
    }
}
