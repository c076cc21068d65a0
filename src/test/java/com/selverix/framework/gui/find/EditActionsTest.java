/*
 * Drives the shared edit actions through EditManager against a visible frame that holds an
 * UndoTextField and a SearchTree. The frame is built once per class on the event dispatch thread,
 * and each test first moves the focus and waits until EditManager names the component as its
 * target, because the actions work on that target. Actions are singletons fetched with getAction
 * and fired on the event dispatch thread, and results are read back from the system clipboard, so
 * the tests need a display. In textFieldEdits each step starts from the text the previous step
 * left.
 */
package com.selverix.framework.gui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selverix.framework.gui.LengthLimitedTextField;
import com.selverix.framework.gui.SearchTree;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.action.RedoAction;
import com.selverix.framework.gui.action.DeleteAction;
import com.selverix.framework.gui.action.CopyAction;
import com.selverix.framework.gui.action.EditManager;
import com.selverix.framework.gui.action.FindAction;
import com.selverix.framework.gui.action.FindNextAction;
import com.selverix.framework.gui.action.SelectAllAction;
import com.selverix.framework.gui.action.CutAction;
import com.selverix.framework.gui.action.UndoAction;
import com.selverix.framework.gui.action.PasteAction;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ten edit actions, routed by EditManager to the focused text field or XML tree view.
 */
public class EditActionsTest {

    private static JFrame frame;
    private static UndoTextField field;
    private static SearchTree tree;

    @BeforeClass
    public static void showFrame() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new JFrame("edit");
                field = new UndoTextField(20);
                // parseDocument throws a checked exception that Runnable.run cannot declare, so it
                // is wrapped; invokeAndWait then rethrows it and the setup fails.
                try {
                    tree = new SearchTree(GuiUtils.parseDocument(
                        "<order><item id='1'>pen</item><item id='2'>ink</item></order>", null));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                frame.getContentPane().add(field, BorderLayout.NORTH);
                frame.getContentPane().add(tree, BorderLayout.CENTER);
                frame.setSize(300, 300);
                // The frame must be visible, or the focus requests in focus() cannot reach its
                // components.
                frame.setVisible(true);
            }
        });
    }

    @AfterClass
    public static void hideFrame() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    private static void focus(final Component c) throws Exception {
        // Focus arrives asynchronously, so the request is repeated up to 50 times, 100 ms apart
        // (about 5 s), raising the frame each time before the final check.
        for (int n = 0; n < 50 && EditManager.getInstance().getTarget() != c; n++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.toFront();
                    c.requestFocus();
                }
            });
            Thread.sleep(100);
        }
        assertEquals(c, EditManager.getInstance().getTarget());
    }

    /**
     * Runs the action on the event dispatch thread and waits for it, so its effect is visible when
     * fire returns.
     */
    private static void fire(final Action action) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                action.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
    }

    private static String clipboard() throws Exception {
        // Throws UnsupportedFlavorException if the clipboard holds no text.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    public void textFieldEdits() throws Exception {
        focus(field);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.setText("");
                // Two separate replaceSelection calls make two undoable edits, so one undo at 681
                // removes only " beta".
                field.replaceSelection("alpha");
                field.replaceSelection(" beta");
            }
        });
        assertTrue(UndoAction.getAction().isEnabled());
        fire(UndoAction.getAction());                       // undo
        assertEquals("alpha", field.getText());
        assertTrue(RedoAction.getAction().isEnabled());
        fire(RedoAction.getAction());                        // redo
        assertEquals("alpha beta", field.getText());

        fire(SelectAllAction.getAction());                         // select all
        assertEquals("alpha beta", field.getSelectedText());
        fire(CopyAction.getAction());                      // copy
        assertEquals("alpha beta", clipboard());
        fire(DeleteAction.getAction());                         // delete
        assertEquals("", field.getText());
        // With the field empty there is nothing to delete, so the action turns off.
        assertFalse(DeleteAction.getAction().isEnabled());
        // Pastes the text that the copy at 689 placed on the clipboard.
        fire(PasteAction.getAction());                        // paste
        assertEquals("alpha beta", field.getText());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Selects "alpha", the first five characters.
                field.select(0, 5);
            }
        });
        fire(CutAction.getAction());                       // cut
        assertEquals(" beta", field.getText());
        assertEquals("alpha", clipboard());
    }

    /** A length-limited field starts with its given text and cuts a longer insert to fit. */
    @Test
    public void lengthLimitedFieldKeepsItsText() throws Exception {
        // Runs on the event dispatch thread; a failed assertion comes back through invokeAndWait
        // and fails the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertEquals("abc", new LengthLimitedTextField("abc").getText());
                LengthLimitedTextField limited = new LengthLimitedTextField("abc", 5);
                // With a limit of 5 and "abc" already present, only two characters fit, so "defg"
                // becomes "de".
                limited.replaceSelection("defg");
                assertEquals("abcde", limited.getText());
            }
        });
    }

    @Test
    public void treeCopyAndFind() throws Exception {
        focus(tree);
        // Focusing the tree also makes it the target of find actions.
        assertEquals(tree, EditManager.getInstance().getFindTarget());
        fire(FindAction.getAction());                        // find: opens the find dialog
        FindReplaceDialog found = null;
        // The find dialog opens asynchronously; the frame's owned windows are scanned up to 50
        // times, 100 ms apart, until a showing FindReplaceDialog turns up.
        for (int n = 0; n < 50 && found == null; n++) {
            java.awt.Window[] owned = frame.getOwnedWindows();
            for (int w = 0; w < owned.length; w++)
                if (owned[w] instanceof FindReplaceDialog && owned[w].isShowing())
                    found = (FindReplaceDialog) owned[w];
            Thread.sleep(100);
        }
        final FindReplaceDialog dialog = found;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.getFindCombo().setSelectedItem("ink");
                // findNextButton is reached directly because the test shares the dialog's package.
                dialog.findNextButton.doClick();
            }
        });
        // The search leaves the tree as the edit target and selects the matching item row.
        assertEquals(tree, EditManager.getInstance().getTarget());
        assertEquals("<item id=\"2\">ink</item>", tree.getSelectionPath().getLastPathComponent().toString());

        fire(CopyAction.getAction());                      // copy
        assertEquals("<item id=\"2\">ink</item>", clipboard());
        assertFalse(CutAction.getAction().isEnabled());    // the view is read-only

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Moves the selection back to row 0, so find next must search forward again to
                // reach the "ink" item.
                tree.setSelectionRow(0);
            }
        });
        fire(FindNextAction.getAction());                        // find next
        assertEquals("<item id=\"2\">ink</item>", tree.getSelectionPath().getLastPathComponent().toString());
        // After a search the Find Next action's name carries the search text in quotes.
        assertEquals(FindNextAction.getName() + " \"ink\"", FindNextAction.getAction().getValue(Action.NAME));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Sends a closing event so the dialog does not stay open for later tests.
                dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
            }
        });
    }
}
