/*
 * Supplies the six palette colours and a display name that the Metal look and feel reads through
 * these getters. DefaultMetalTheme derives its other colours, such as control fill and shadows,
 * from them.
 */
package com.selverix.framework.gui.busy;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal colour theme "Aqua": blue-green accents on light grey.
 */
public class AquaTheme extends DefaultMetalTheme {

    /**
     * Each set runs from darkest (1) to lightest (3), with red, green and blue values from 0 to
     * 255. ColorUIResource lets a later look-and-feel change replace these colours.
     */
    private final ColorUIResource primary1 = new ColorUIResource(60, 110, 150);
    private final ColorUIResource primary2 = new ColorUIResource(110, 170, 200);
    private final ColorUIResource primary3 = new ColorUIResource(180, 220, 235);
    private final ColorUIResource secondary1 = new ColorUIResource(110, 110, 110);
    private final ColorUIResource secondary2 = new ColorUIResource(160, 170, 175);
    private final ColorUIResource secondary3 = new ColorUIResource(215, 225, 230);

    public String getName() {
        return "Aqua";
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
