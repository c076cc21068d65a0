package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog that shows the splash window's content with a button panel below it. Escape is bound on
 * the root pane.
 */
public class AboutDialog extends SelverixDialog {

    /** The copyright format. */
    public final static String COPYRIGHT_FORMAT = "Copyright \u00a9 2005 {0} All Rights Reserved.";

    public final static String PRODUCT_NAME = "GoXML";

    //~ Constructors ---------------------------------------------------

    /**
     * Constructs an AboutDialog object.
     *
     * @param parent the parent owner.
     * @param keyProgram the program identification key.
     * @param version the version identification key.
     * @param showLogo true if the logo is to be shown; false
     *        otherwise.
     */
    public AboutDialog(JFrame parent, String keyProgram, String version, boolean showLogo) {
        super(parent, true);
        String program = GuiResources.getDefaultString(keyProgram);
        String title = GuiResources.format("helpAboutTitle", new String[]{program});
        setTitle(title);

        Container contentPane = getContentPane();
        // Only the splash window's content pane is reused here; the SplashWindow object itself is
        // never shown.
        contentPane.add(new SplashWindow(keyProgram, version, showLogo).getContentPane(), BorderLayout.CENTER);

        JPanel south = createButtonPanel(true, false, false, HORIZONTAL);
        south = wrapWithSeparators((Component) south, HORIZONTAL);
        contentPane.add(south, BorderLayout.SOUTH);

        bindEscapeToRootPane();
    }

}
