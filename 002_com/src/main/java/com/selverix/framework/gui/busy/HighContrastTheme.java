/*
 * Black-and-white Metal palette: the base colours run from black to white. The focus, text
 * selection and menu selection getters are overridden so selected items show white on black
 * instead of the default pale primaries.
 */
package com.selverix.framework.gui.busy;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal colour theme "High Contrast": black on white with strong borders.
 */
public class HighContrastTheme extends DefaultMetalTheme {

    /**
     * primary1 and secondary1 are black, which Metal uses for dark borders and shadows, while
     * secondary3, white, becomes the control fill.
     */
    private final ColorUIResource primary1 = new ColorUIResource(0, 0, 0);
    private final ColorUIResource primary2 = new ColorUIResource(80, 80, 80);
    private final ColorUIResource primary3 = new ColorUIResource(200, 200, 200);
    private final ColorUIResource secondary1 = new ColorUIResource(0, 0, 0);
    private final ColorUIResource secondary2 = new ColorUIResource(120, 120, 120);
    private final ColorUIResource secondary3 = new ColorUIResource(255, 255, 255);

    public String getName() {
        return "High Contrast";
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
     * The default focus colour is primary2, mid grey here; black keeps the focus ring distinct.
     */
    public ColorUIResource getFocusColor() {
        return getBlack();
    }

    /**
     * Together with getHighlightedTextColor below, this makes selected text white on black.
     */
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
