package com.selverix.framework.gui.busy;

import javax.swing.plaf.ColorUIResource;

/**
 * Metal colour theme "Charcoal": light accents on dark grey.
 */
public class CharcoalTheme extends PaletteTheme {

    public CharcoalTheme() {
        super("Charcoal",
            200, 200, 205, 120, 125, 135, 80, 85, 95,
            20, 20, 20, 60, 60, 65, 100, 100, 105);
    }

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

    public ColorUIResource getUserTextBackground() {
        return getSecondary2();
    }
}
