package com.selverix.transform.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.selverix.transform.gui.action.NewProjectAction;

/**
 * Drives the designer for the job tests (groups 3, 6, 7): starts it once (DesignerFixture),
 * opens a new project, runs actions on the event thread and answers the message boxes they show.
 */
public class GuiJobs {

    /** Starts the designer once for all the designer tests, through DesignerFixture. */
    public static Designer start() throws Exception {
        return DesignerFixture.start();
    }

    /** Starts the designer and returns the window of a new project (File/Close opens one). */
    public static ProjectWindow newProject() throws Exception {
        start();
        perform(NewProjectAction.getAction());
        return (ProjectWindow) onEdt(() -> Designer.getInstance().getCenterPane().getCurrentWindow());
    }

    public static TargetPane targetPane(ProjectWindow window) {
        return DesignerFixture.targetPane(window);
    }

    public static Object onEdt(Callable call) throws Exception {
        return DesignerFixture.onEdt(call);
    }

    /**
     * Performs the action as its button would and answers each message box it shows with its
     * first button (Yes, OK). Returns the messages of the error boxes and the action's exception.
     */
    public static List perform(Action action) throws Exception {
        List errors = new ArrayList();
        boolean[] done = new boolean[1];
        SwingUtilities.invokeLater(() -> {
            try {
                action.actionPerformed(new ActionEvent(new JButton(), ActionEvent.ACTION_PERFORMED, ""));
            } catch (RuntimeException e) {
                errors.add(e.toString());
            } finally {
                done[0] = true;
            }
        });
        for (int n = 0; n < 600 && !done[0]; n++) {
            Thread.sleep(20);
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(((JDialog) w).getContentPane(), JOptionPane.class) : null;
                if (pane != null) {
                    if (pane.getMessageType() == JOptionPane.ERROR_MESSAGE)
                        errors.add(String.valueOf(pane.getMessage()));
                    JButton first = find(pane, JButton.class);
                    SwingUtilities.invokeAndWait(first::doClick);
                }
            }
        }
        onEdt(() -> null);
        return errors;
    }

    static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container && !(c instanceof JComboBox)) { // an input box's combo holds a button too
                T found = find((Container) c, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public static String data(String name) {
        return new File("src/test/resources/" + name).getAbsolutePath();
    }
}
