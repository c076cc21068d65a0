/*
 * Red Metal palette that replaces only the six base colours and the name; DefaultMetalTheme
 * derives the remaining colours from them.
 */
package com.selverix.framework.gui.busy;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal colour theme "Ruby": red accents.
 */
public class RubyTheme extends DefaultMetalTheme {

    /**
     * Each set lightens from 1 to 3. The primaries run from deep to pale reds for highlighted
     * parts, and the secondaries are warm greys for plain controls.
     */
    private final ColorUIResource primary1 = new ColorUIResource(110, 20, 30);
    private final ColorUIResource primary2 = new ColorUIResource(180, 50, 60);
    private final ColorUIResource primary3 = new ColorUIResource(235, 170, 175);
    private final ColorUIResource secondary1 = new ColorUIResource(105, 90, 92);
    private final ColorUIResource secondary2 = new ColorUIResource(170, 150, 152);
    private final ColorUIResource secondary3 = new ColorUIResource(228, 215, 216);

    /**
     * Replaces DefaultMetalTheme's own theme name.
     */
    public String getName() {
        return "Ruby";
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
