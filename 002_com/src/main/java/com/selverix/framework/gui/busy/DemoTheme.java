package com.selverix.framework.gui.busy;

/**
 * Metal colour theme "Demo": violet accents.
 */
public class DemoTheme extends PaletteTheme {

    public DemoTheme() {
        super("Demo",
            80, 50, 120, 130, 100, 180, 200, 185, 230,
            100, 95, 110, 160, 155, 170, 220, 216, 228);
    }
}
