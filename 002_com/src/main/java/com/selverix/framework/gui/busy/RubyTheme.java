package com.selverix.framework.gui.busy;

/**
 * Metal colour theme "Ruby": red accents.
 */
public class RubyTheme extends PaletteTheme {

    public RubyTheme() {
        super("Ruby",
            110, 20, 30, 180, 50, 60, 235, 170, 175,
            105, 90, 92, 170, 150, 152, 228, 215, 216);
    }
}
