/*
 * Green Metal palette: overrides the six base colours and the name reported by getName, and leaves
 * every derived colour to DefaultMetalTheme.
 */
package com.selverix.framework.gui.busy;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal colour theme "Emerald": green accents.
 */
public class EmeraldTheme extends DefaultMetalTheme {

    /**
     * Red, green and blue values from 0 to 255, darkest at 1 and lightest at 3. The secondary set
     * keeps a faint green tint so controls match the accents.
     */
    private final ColorUIResource primary1 = new ColorUIResource(40, 100, 60);
    private final ColorUIResource primary2 = new ColorUIResource(80, 160, 100);
    private final ColorUIResource primary3 = new ColorUIResource(170, 220, 180);
    private final ColorUIResource secondary1 = new ColorUIResource(90, 105, 95);
    private final ColorUIResource secondary2 = new ColorUIResource(150, 170, 155);
    private final ColorUIResource secondary3 = new ColorUIResource(210, 225, 212);

    /**
     * Overrides DefaultMetalTheme's own name.
     */
    public String getName() {
        return "Emerald";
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
