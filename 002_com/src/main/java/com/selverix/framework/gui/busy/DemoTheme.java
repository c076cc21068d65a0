/*
 * Violet palette for the Metal look and feel. Only the six base colours and the name change; every
 * other colour comes from DefaultMetalTheme's derivations of them.
 */
package com.selverix.framework.gui.busy;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal colour theme "Demo": violet accents.
 */
public class DemoTheme extends DefaultMetalTheme {

    /**
     * Each set grows lighter from 1 to 3. Primary colours go to selected and focused elements, and
     * the greyish secondary ones to ordinary controls, with secondary3 as their fill.
     */
    private final ColorUIResource primary1 = new ColorUIResource(80, 50, 120);
    private final ColorUIResource primary2 = new ColorUIResource(130, 100, 180);
    private final ColorUIResource primary3 = new ColorUIResource(200, 185, 230);
    private final ColorUIResource secondary1 = new ColorUIResource(100, 95, 110);
    private final ColorUIResource secondary2 = new ColorUIResource(160, 155, 170);
    private final ColorUIResource secondary3 = new ColorUIResource(220, 216, 228);

    public String getName() {
        return "Demo";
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
