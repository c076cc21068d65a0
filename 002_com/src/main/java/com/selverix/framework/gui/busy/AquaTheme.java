package com.selverix.framework.gui.busy;

/**
 * Metal colour theme "Aqua": blue-green accents on light grey.
 */
public class AquaTheme extends PaletteTheme {

    public AquaTheme() {
        super("Aqua",
            60, 110, 150, 110, 170, 200, 180, 220, 235,
            110, 110, 110, 160, 170, 175, 215, 225, 230);
    }
}
