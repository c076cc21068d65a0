package com.selverix.framework.gui.busy;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * A Metal colour theme given by its name and the red, green and blue values of its three
 * primary and three secondary colours, in that order.
 */
public class PaletteTheme extends DefaultMetalTheme {

    private final String name;
    private final ColorUIResource[] colors = new ColorUIResource[6];

    protected PaletteTheme(String name, int... rgb) {
        this.name = name;
        for (int i = 0; i < colors.length; i++) {
            colors[i] = new ColorUIResource(rgb[3 * i], rgb[3 * i + 1], rgb[3 * i + 2]);
        }
    }

    public String getName() {
        return name;
    }

    protected ColorUIResource getPrimary1() {
        return colors[0];
    }

    protected ColorUIResource getPrimary2() {
        return colors[1];
    }

    protected ColorUIResource getPrimary3() {
        return colors[2];
    }

    protected ColorUIResource getSecondary1() {
        return colors[3];
    }

    protected ColorUIResource getSecondary2() {
        return colors[4];
    }

    protected ColorUIResource getSecondary3() {
        return colors[5];
    }
}
