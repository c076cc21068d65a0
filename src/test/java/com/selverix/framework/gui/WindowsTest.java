/*
 * Swing tests for the splash window, the wizard dialog and the validating tabbed pane. Components
 * are built and changed on the event dispatch thread, and the assertions run afterwards on the
 * test thread. The modal wizard is shown from invokeLater and polled until it is visible, because
 * its show call blocks until the dialog closes. The tabbed-pane test checks that a page whose
 * ValueProvider reports an error keeps the selection, and that removing the selected last tab
 * falls back to tab 0.
 */
package com.selverix.framework.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The splash window, the wizard dialog and the validating tabbed pane.
 */
public class WindowsTest {

    /**
     * invokeAndWait returns only after r has run on the event dispatch thread, so the following
     * assertions see its effects; an exception in r comes back wrapped in an
     * InvocationTargetException.
     */
    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void splashWindow() throws Exception {
        // A one-element array lets the anonymous Runnable hand the window back, since captured
        // locals must be final.
        final SplashWindow[] splash = new SplashWindow[1];
        onEdt(new Runnable() {
            public void run() {
                splash[0] = new SplashWindow("designerTitle", "6.1", true);
                splash[0].show();
            }
        });
        assertTrue(splash[0].isShowing());
        // The south panel is taken as the content pane's second component; its first label
        // combines the title with the version text.
        JPanel south = (JPanel) splash[0].getContentPane().getComponent(1);
        assertEquals("Designer title Version 6.1", ((JLabel) south.getComponent(0)).getText());
        assertEquals(2, south.getComponentCount());
        onEdt(new Runnable() {
            public void run() {
                splash[0].dispose();
            }
        });
    }

    @Test
    public void wizardDialog() throws Exception {
        final JFrame frame = new JFrame();
        final Component first = new JLabel("first");
        final Component last = new JLabel("last");
        final WizardDialog[] wizard = new WizardDialog[1];
        // the wizard is modal: show it from a later event and go on once it is up
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                wizard[0] = new WizardDialog(frame, "wizard");
                wizard[0].addCard(first, false);
                wizard[0].addCard(last, false);
                wizard[0].show();
            }
        });
        // Waits at most 100 × 50 ms = 5 s; the null check covers the case where the invokeLater
        // task has not run yet.
        for (int n = 0; n < 100 && (wizard[0] == null || !wizard[0].isShowing()); n++)
            Thread.sleep(50);
        assertTrue(first.isVisible());
        // On the first of two cards, both Back and Finish are off.
        assertFalse(wizard[0].getBackAction().isEnabled());
        assertFalse(wizard[0].getFinishAction().isEnabled());
        onEdt(new Runnable() {
            public void run() {
                // Next is fired on the event dispatch thread while the modal dialog is up.
                wizard[0].getNextAction().actionPerformed(new java.awt.event.ActionEvent(frame, java.awt.event.ActionEvent.ACTION_PERFORMED, ""));
            }
        });
        assertTrue(last.isVisible());
        assertTrue(wizard[0].getBackAction().isEnabled());
        // On the last card Next turns off and Back and Finish turn on.
        assertFalse(wizard[0].getNextAction().isEnabled());
        assertTrue(wizard[0].getFinishAction().isEnabled());
        onEdt(new Runnable() {
            public void run() {
                wizard[0].getFinishAction().actionPerformed(new java.awt.event.ActionEvent(frame, java.awt.event.ActionEvent.ACTION_PERFORMED, ""));
            }
        });
        // Finish marks the dialog accepted and closes it, which also ends the blocked show call.
        assertTrue(wizard[0].isAccepted());
        assertFalse(wizard[0].isShowing());
        frame.dispose();
    }

    /** A page that reports an error while its field is empty. */
    private static class Page extends JPanel implements ValueProvider {
        /**
         * Package-visible so the test can change it between selection attempts.
         */
        String value = "";
        public void reset() {
            value = "";
        }
        public String getValue() {
            // Returns "" while the field is empty and null once it holds text; the vetoed change
            // at 500 shows that a non-null result counts as an error.
            return value.length() == 0 ? "" : null;
        }
    }

    @Test
    public void validatingTabbedPane() throws Exception {
        final ValidatingTabbedPane tabs = new ValidatingTabbedPane();
        final Page page = new Page();
        onEdt(new Runnable() {
            public void run() {
                tabs.addTab("a", page);
                tabs.addTab("b", new JPanel());
                tabs.setSelectedIndex(0);
                // The second call tries to leave the page while its value is still empty.
                tabs.setSelectedIndex(1);
            }
        });
        assertEquals(0, tabs.getSelectedIndex());             // vetoed: the page is not valid
        page.value = "x";
        onEdt(new Runnable() {
            public void run() {
                tabs.setSelectedIndex(1);
            }
        });
        assertEquals(1, tabs.getSelectedIndex());
        onEdt(new Runnable() {
            public void run() {
                // Removing the selected last tab moves the selection to the tab before it.
                tabs.removeTabAt(1);                           // the selected last tab
            }
        });
        assertEquals(0, tabs.getSelectedIndex());
    }
}
