/*
 * Test helper that starts the Swing designer at most once per JVM and runs code on the event
 * dispatch thread, rethrowing exceptions and errors raised there. It builds action events as menu
 * items and buttons would, and waits for modal dialogs by polling for new windows from the test
 * thread. It also reads and answers option pane dialogs, closes or creates projects with XML
 * source and target structures, and drops source tree rows onto target tree rows. Most helpers
 * call start or expect the designer to be running and go through onEdt, so the Swing components
 * are touched only on the event thread.
 */
package com.selverix.transform.gui;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Starts the designer once per test run through Designer.main, under xvfb, from the repository
 * root, and drives it as its menus do. Files the designer writes into the working directory (DesignerConfig.xml, velocity.log,
 * report files) are removed when the JVM exits, unless they were there before.
 */
public class DesignerFixture {

    /**
     * Set to true once under the class lock and never reset, so later calls only return the
     * running instance.
     */
    private static boolean started;

    public static synchronized Designer start() throws Exception {
        // the designer may run already, started by another test helper
        if (!started && Designer.getInstance() == null) {
            started = true;
            // Only files that do not exist yet are marked for deletion at exit, so an existing
            // configuration or report in the working directory is kept.
            for (String name : new String[] {"DesignerConfig.xml", "velocity.log", "report.html", "_goxml_report_.html"}) {
                File file = new File(name);
                if (!file.exists())
                    file.deleteOnExit();
            }
            Designer.main(new String[0]);
            // Polls every 50 ms, up to 400 times (about 20 seconds), until the main window exists
            // and is showing; after a timeout it goes on and returns whatever getInstance gives.
            for (int n = 0; n < 400 && (Designer.getInstance() == null || !Designer.getInstance().isShowing()); n++)
                Thread.sleep(50);
            // An empty call run through invokeAndWait returns only after the events queued during
            // start-up have been processed.
            onEdt(new Callable() {
                public Object call() {
                    return null;
                }
            });
        }
        return Designer.getInstance();
    }

    /**
     * Runs the callable directly when already on the event thread, because
     * SwingUtilities.invokeAndWait throws an Error if called from that thread.
     */
    public static Object onEdt(final Callable call) throws Exception {
        if (SwingUtilities.isEventDispatchThread())
            return call.call();
        // Slot 0 holds the result and slot 1 whatever the callable threw; an array is used because
        // the anonymous Runnable can only write through a final reference.
        final Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Throwable t) {
                    result[1] = t;
                }
            }
        });
        // Exceptions and errors, including assertion failures raised inside the callable, are
        // rethrown on the calling thread so that they fail the test.
        if (result[1] instanceof Exception)
            throw (Exception) result[1];
        if (result[1] instanceof Error)
            throw (Error) result[1];
        return result[0];
    }

    /** Performs an action as its menu item or tool bar button would. */
    public static void perform(final Action action) throws Exception {
        onEdt(new Callable() {
            public Object call() {
                // The event's source is a new JButton, so the action sees a plain button click
                // rather than a menu item.
                action.actionPerformed(new ActionEvent(new JButton(), ActionEvent.ACTION_PERFORMED, ""));
                return null;
            }
        });
    }

    /** Performs a toggle action as its check box menu item would, leaving it selected or not. */
    public static void toggle(final Action action, final boolean selected) throws Exception {
        onEdt(new Callable() {
            public Object call() {
                // The check box item carries the wanted selected state as the event's source, and
                // the action handles it as if the user had ticked or cleared it.
                javax.swing.JCheckBoxMenuItem item = new javax.swing.JCheckBoxMenuItem();
                item.setSelected(selected);
                action.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
                return null;
            }
        });
    }

    /** Performs an action that opens a modal dialog, and returns once the dialog shows. */
    public static java.awt.Window performModal(final Action action) throws Exception {
        final java.awt.Window[] before = java.awt.Window.getWindows();
        // Uses invokeLater rather than onEdt because a modal dialog blocks actionPerformed until
        // it closes; the test thread polls for the dialog instead of waiting on the call.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.actionPerformed(new ActionEvent(new JButton(), ActionEvent.ACTION_PERFORMED, ""));
            }
        });
        return waitForDialog(before);
    }

    public static java.awt.Window waitForDialog(java.awt.Window[] before) throws Exception {
        // Polls every 50 ms, up to 200 times (about 10 seconds), for a showing Dialog missing from
        // the earlier snapshot; returns null if none appears.
        for (int n = 0; n < 200; n++) {
            Thread.sleep(50);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof java.awt.Dialog && w.isShowing() && !java.util.Arrays.asList(before).contains(w))
                    return w;
            }
        }
        return null;
    }

    /** All the text a dialog shows. */
    public static String textOf(java.awt.Container container) {
        // Depth-first walk. Labels and text components each add their text and a newline, and
        // since every Swing component is a Container, the recursion also descends into them.
        StringBuffer sb = new StringBuffer();
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof javax.swing.JLabel)
                sb.append(((javax.swing.JLabel) c).getText()).append('\n');
            else if (c instanceof javax.swing.text.JTextComponent)
                sb.append(((javax.swing.text.JTextComponent) c).getText()).append('\n');
            if (c instanceof java.awt.Container)
                sb.append(textOf((java.awt.Container) c));
        }
        return sb.toString();
    }

    /** Closes an option pane dialog with the given answer, or any other dialog. */
    public static void answer(final java.awt.Window dialog, final int option) throws Exception {
        onEdt(new Callable() {
            public Object call() {
                // Expects a JDialog whose first content component is the option pane. Setting the
                // value before dispose means the code waiting on the pane reads this option.
                java.awt.Component c = ((javax.swing.JDialog) dialog).getContentPane().getComponent(0);
                if (c instanceof javax.swing.JOptionPane)
                    ((javax.swing.JOptionPane) c).setValue(Integer.valueOf(option));
                dialog.dispose();
                return null;
            }
        });
    }

    /** The file of src/test/resources/designer/name, as a path. */
    public static String data(String name) {
        // Resolved against the working directory, so the tests must run from the repository root.
        return new File("src/test/resources/designer/" + name).getAbsolutePath();
    }

    /** Closes every open project without asking to save it. */
    public static void closeAll() throws Exception {
        onEdt(new Callable() {
            public Object call() throws Exception {
                // Clearing each project's dirty flag keeps close-all from asking whether to save.
                // A null list means there is nothing to clear.
                java.util.List open = com.selverix.transform.gui.action.FileMediator.getInstance().getOpenProjects();
                if (open != null)
                    for (Object project : open)
                        ((com.selverix.transform.gui.model.ProjectModel) project).setDirty(false);
                // Already on the event thread here, so perform runs the action at once.
                perform(com.selverix.transform.gui.action.CloseAllProjectsAction.getAction());
                return null;
            }
        });
    }

    /** Closes every project and opens a new one with XML source and target structures loaded. */
    public static ProjectWindow newMappedProject(final String source, final String sourceInstance, final String target) throws Exception {
        // Start, close everything, then create the project: the new project becomes the current
        // window that the callable configures.
        start();
        closeAll();
        perform(com.selverix.transform.gui.action.NewProjectAction.getAction());
        return (ProjectWindow) onEdt(new Callable() {
            public Object call() throws Exception {
                ProjectWindow window = Designer.getInstance().getCenterPane().getCurrentWindow();
                SourcePane sourcePane = window.getWorkspacePane().getSourcePane();
                com.selverix.transform.gui.config.XmlConfigPanel xml =
                        (com.selverix.transform.gui.config.XmlConfigPanel) sourcePane.getConfigPane().getCurrentPane();
                // The structure paths are typed into the chooser fields as a user would. The
                // instance path goes into the option panel only when it is given.
                xml.getStructureChooser().setText(source);
                if (sourceInstance != null)
                    xml.getOptionPanel().setText(sourceInstance);
                // Each load action runs synchronously because this code is already on the event
                // thread.
                perform(sourcePane.getConfigPane().getLoadStructureAction());
                TargetPane targetPane = targetPane(window);
                xml = (com.selverix.transform.gui.config.XmlConfigPanel) targetPane.getConfigPane().getCurrentPane();
                xml.getStructureChooser().setText(target);
                perform(targetPane.getConfigPane().getLoadStructureAction());
                return window;
            }
        });
    }

    public static TargetPane targetPane(ProjectWindow window) {
        // The target pane is the selected tab of the target editor.
        return (TargetPane) window.getWorkspacePane().getTargetPane().getEditor().getSelectedComponent();
    }

    /** Drops the source tree's row onto the target tree's row in the given drop mode. */
    public static void drop(final ProjectWindow window, final int sourceRow, final int targetRow, final int mode) throws Exception {
        onEdt(new Callable() {
            public Object call() {
                SourceTree source = window.getWorkspacePane().getSourcePane().getTreePane().getTree();
                MappingTree target = targetPane(window).getStructureTreePane().getStructureTree();
                // Expands every row so that row indices reach nested nodes; getRowCount is re-read
                // on each pass, so rows revealed by an expansion are expanded too.
                for (int n = 0; n < source.getRowCount(); n++)
                    source.expandRow(n);
                for (int n = 0; n < target.getRowCount(); n++)
                    target.expandRow(n);
                // Presses 2 pixels inside the source row's bounds so that beginDrag picks that
                // row, then drops it on the target path as a copy in the given mode.
                java.awt.Rectangle row = source.getRowBounds(sourceRow);
                source.beginDrag(new java.awt.event.MouseEvent(source, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0,
                        row.x + 2, row.y + 2, 1, false));
                target.performDrop(source, target.getPathForRow(targetRow), java.awt.dnd.DnDConstants.ACTION_COPY, mode);
                return null;
            }
        });
    }

    public static ProjectWindow currentWindow() throws Exception {
        return (ProjectWindow) onEdt(new Callable() {
            public Object call() {
                return Designer.getInstance().getCenterPane().getCurrentWindow();
            }
        });
    }
}
