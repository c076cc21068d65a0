/*
 * Warm sand palette for the Metal look and feel, built from six base colours that
 * DefaultMetalTheme expands into the full set of control, shadow and highlight colours.
 */
package com.selverix.framework.gui.busy;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal colour theme "Sandstone": warm sand colours.
 */
public class SandstoneTheme extends DefaultMetalTheme {

    /**
     * Red, green and blue values from 0 to 255. Both sets lighten from 1 to 3, and the final
     * fields give each theme instance its own colour objects.
     */
    private final ColorUIResource primary1 = new ColorUIResource(120, 95, 60);
    private final ColorUIResource primary2 = new ColorUIResource(180, 150, 105);
    private final ColorUIResource primary3 = new ColorUIResource(230, 210, 170);
    private final ColorUIResource secondary1 = new ColorUIResource(115, 105, 90);
    private final ColorUIResource secondary2 = new ColorUIResource(175, 165, 145);
    private final ColorUIResource secondary3 = new ColorUIResource(230, 222, 205);

    public String getName() {
        return "Sandstone";
    }

    protected ColorUIResource getPrimary1() {
        return primary1;
    }

    protected ColorUIResource getPrimary2() {
        return primary2;
    }

    protected ColorUIResource getPrimary3() {
        return primary3;
    }

    protected ColorUIResource getSecondary1() {
        return secondary1;
    }

    protected ColorUIResource getSecondary2() {
        return secondary2;
    }

    protected ColorUIResource getSecondary3() {
        return secondary3;
    }
}
