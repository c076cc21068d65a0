package com.selverix.framework.gui.busy;

/**
 * Metal colour theme "Emerald": green accents.
 */
public class EmeraldTheme extends PaletteTheme {

    public EmeraldTheme() {
        super("Emerald",
            40, 100, 60, 80, 160, 100, 170, 220, 180,
            90, 105, 95, 150, 170, 155, 210, 225, 212);
    }
}
