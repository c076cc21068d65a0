package com.selverix.framework.gui.busy;

import javax.swing.plaf.ColorUIResource;

/**
 * Metal colour theme "High Contrast": black on white with strong borders.
 */
public class HighContrastTheme extends PaletteTheme {

    public HighContrastTheme() {
        super("High Contrast",
            0, 0, 0, 80, 80, 80, 200, 200, 200,
            0, 0, 0, 120, 120, 120, 255, 255, 255);
    }

    public ColorUIResource getFocusColor() {
        return getBlack();
    }

    public ColorUIResource getTextHighlightColor() {
        return getBlack();
    }

    public ColorUIResource getHighlightedTextColor() {
        return getWhite();
    }

    public ColorUIResource getMenuSelectedBackground() {
        return getBlack();
    }

    public ColorUIResource getMenuSelectedForeground() {
        return getWhite();
    }
}
