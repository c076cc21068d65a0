/*
 * A dark Metal palette: the six base colours are reversed in brightness, and the text and menu
 * foreground getters return white so text stays visible on the dark controls.
 */
package com.selverix.framework.gui.busy;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal colour theme "Charcoal": light accents on dark grey.
 */
public class CharcoalTheme extends DefaultMetalTheme {

    /**
     * Unlike the light themes, 1 is the lightest and 3 the darkest colour of each set, so the
     * secondary greys that DefaultMetalTheme paints controls with come out dark.
     */
    private final ColorUIResource primary1 = new ColorUIResource(200, 200, 205);
    private final ColorUIResource primary2 = new ColorUIResource(120, 125, 135);
    private final ColorUIResource primary3 = new ColorUIResource(80, 85, 95);
    private final ColorUIResource secondary1 = new ColorUIResource(20, 20, 20);
    private final ColorUIResource secondary2 = new ColorUIResource(60, 60, 65);
    private final ColorUIResource secondary3 = new ColorUIResource(100, 100, 105);

    public String getName() {
        return "Charcoal";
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

    /**
     * DefaultMetalTheme draws these texts in black, which would vanish on the dark grey controls.
     */
    public ColorUIResource getUserTextColor() {
        return getWhite();
    }

    public ColorUIResource getSystemTextColor() {
        return getWhite();
    }

    public ColorUIResource getControlTextColor() {
        return getWhite();
    }

    public ColorUIResource getMenuForeground() {
        return getWhite();
    }

    /**
     * Returns the 60-60-65 grey of secondary2, to sit behind the white text.
     */
    public ColorUIResource getUserTextBackground() {
        return getSecondary2();
    }
}
