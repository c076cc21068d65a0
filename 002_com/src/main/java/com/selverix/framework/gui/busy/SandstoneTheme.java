package com.selverix.framework.gui.busy;

/**
 * Metal colour theme "Sandstone": warm sand colours.
 */
public class SandstoneTheme extends PaletteTheme {

    public SandstoneTheme() {
        super("Sandstone",
            120, 95, 60, 180, 150, 105, 230, 210, 170,
            115, 105, 90, 175, 165, 145, 230, 222, 205);
    }
}
