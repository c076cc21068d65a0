package com.selverix.framework.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.cutter.TextPopupListener;
import com.selverix.framework.gui.cutter.UndoDocument;
import com.selverix.framework.gui.find.FindDialogs;
import com.selverix.framework.gui.find.FindReplaceDialog;
import com.selverix.framework.gui.find.Searchable;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

/**
 * Wrapping text area with Ctrl-key undo/redo and find/replace through FindDialogs.
 */
public class EditorTextArea extends JTextArea implements Searchable, TextHolder {

    /**
     * Constructs an EditorTextArea object.
     */
    public EditorTextArea() {
        super();
        initListeners();
    }

    /**
     * Constructs an EditorTextArea object.
     *
     * @param rows the number rows.
     * @param columns the number of columns.
     */
    public EditorTextArea(int rows, int columns) {
        super(rows, columns);
        initListeners();
    }

    /**
     * Constructs an EditorTextArea object.
     *
     * @param text the text.
     */
    public EditorTextArea(String text) {
        super(text);
        initListeners();
    }

    /**
     * Constructs an EditorTextArea object.
     *
     * @param text the text.
     * @param rows the number rows.
     * @param columns the number of columns.
     */
    public EditorTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
        initListeners();
    }

    /**
     * Constructs an EditorTextArea object.
     *
     * @param doc the document.
     */
    public EditorTextArea(Document doc) {
        super(doc);
        initListeners();
    }

    /**
     * Constructs an EditorTextArea object.
     *
     * @param doc the document.
     * @param text the text.
     * @param rows the number rows.
     * @param columns the number of columns.
     */
    public EditorTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
        initListeners();
    }

    /**
     * Initialize Listeners
     */
    private void initListeners() {
        // One listener serves mouse, caret and undoable-edit events. Subclasses can supply it
        // through createUndoTracker.
        TextPopupListener listener = createUndoTracker();

        addMouseListener(listener);
        addCaretListener(listener);
        // Attached to the document present at construction, so a later setDocument does not carry
        // it over.
        getDocument().addUndoableEditListener(listener);
        
        addKeyListener(new EditorKeyHandler(this));
        
        setLineWrap(true);
        setWrapStyleWord(true);
    }

    /**
     * Create the Undo tracker desired.
     *
     * @return the undo tracker desired.
     */
    protected TextPopupListener createUndoTracker() {
        return new TextPopupListener(this);
    }

    /**
     * Create the default <code>Document</code> model for this <code>TextArea</code>
     * component.
     *
     * @return the document desired.
     */
    protected Document createDefaultModel() {
        // The default model is an UndoDocument, so getUndoManager is non-null. With a document
        // passed in that is not an UndoDocument, it returns null and the undo keys do nothing.
        return new UndoDocument();
    }

    /**
     * Set the text for this text area. Overridden so that the undo manager can
     * be reset.
     *
     * @param text the new text.
     */
    public void setText(String text) {
        super.setText(text);

        UndoManager undoManager = getUndoManager();

        if (undoManager != null) {
            // Discarded after super.setText, so the edits from the replacement are dropped too and
            // undo cannot bring back the old text.
            undoManager.discardAllEdits();
        }
    }

    /**
     * Return the <code>UndoManager</code> being used for this component.
     *
     * @return the undo manager desired.
     */
    public UndoManager getUndoManager() {
        UndoManager undoManager = null;

        Document document = getDocument();

        if (document instanceof UndoDocument) {
            undoManager = ((UndoDocument) document).getUndoManager();
        }

        return undoManager;
    }

    /**
     * When made read-only, the text area keeps a text cursor and a visible
     * caret.
     *
     * @param b true if editable; false otherwise.
     */
    public void setEditable(boolean b) {
        super.setEditable(b);

        if (!b) {
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            getCaret().setVisible(true);
        }
    }

    public boolean canFindNext() {
        return true;
    }

    public void clearSearch() {
        FindDialogs.showFindDialogFor(this);
    }

    public boolean canReplace() {
        return FindDialogs.hasSearchText();
    }

    /**
     * Find the next index of the desired text.
     */
    public void findNext() {
        boolean isDown = FindReplaceDialog.isSearchDown();

        int caretPosition    = getCaretPosition();
        Document document = getDocument();
        int      length   = document.getLength();

        // Check the text snipet
        String text = "";

        try {
            if (isDown) {
                // Searching down covers caret to end, and indexes are relative to the caret.
                // Searching up covers 0 to caret, and indexes are absolute.
                text = getText(caretPosition, length - caretPosition);
            }
            else {
                text = getText(0, caretPosition);
            }
        }
        catch (BadLocationException ex) {
        }

        int startIndex = FindDialogs.findIndex(text);

        if (startIndex != -1) {
            requestFocus();

            int endIndex = FindDialogs.findEnd(startIndex);
            
            if (isDown) {
                // The caret offset is added back: caret 10 with a match at 4..7 in the tail
                // selects 14..17.
                select(caretPosition + startIndex, caretPosition + endIndex);
            }
            else {
                // Marking from end back to start leaves the caret at the match start, so the next
                // upward search looks only before this match.
                setCaretPosition(endIndex);
                moveCaretPosition(startIndex);
            }
        }
        else {
            String message =
                GuiResources.format(
                    "findNextFailed",
                    new String[] {
                        FindReplaceDialog.getLastFindText()
                    }
                );
            GuiUtils.showInfoMessage(this, message);
            requestFocus();
        }
    }

    public boolean isSearchActive() {
        return isEditable();
    }

    public void highlightMatches() {
        FindDialogs.showReplaceDialogFor(this);
    }

    public void replace() {
        String selectedText = getSelectedText();

        // Only a selection that replaceIfMatched changes is replaced. findNext then always moves
        // on from the caret.
        if (selectedText != null) {
            String replaceString =
                FindDialogs.replaceIfMatched(selectedText);
            
            if (!replaceString.equals(selectedText)) {
                replaceSelection(replaceString);
            }
        }

        // Caret has moved
        findNext();
    }

    public void replaceAll() {
        String text = getText();
        String replaced = FindDialogs.replaceAll(text);

        if (!text.equals(replaced)) {
            // Uses selectAll and replaceSelection instead of setText, whose override would discard
            // the undo history.
            selectAll();

            replaceSelection(replaced);
        }
        else {
            // When nothing changed, the message is the same one an unsuccessful find shows.
            String message =
                GuiResources.format(
                    "findNextFailed",
                    new String[] {
                        FindReplaceDialog.getLastFindText()
                    }
                );
            GuiUtils.showInfoMessage(this, message);
            requestFocus();
        }
    }

    public String getSearchText() {
        return FindDialogs.describeSearch(this);
    }

    /**
     * Ctrl+Z undo, Ctrl+Y redo, Ctrl+R opens the replace dialog while the area is editable, Ctrl+F
     * opens the find dialog, and F3 finds the next match once there is search text.
     */
    protected static class EditorKeyHandler extends KeyAdapter {
        
        private final EditorTextArea editor;
        
        /**
         * Create the editor key handler.
         * 
         * @param editor The paired editor.
         */
        protected EditorKeyHandler(EditorTextArea editor) {
            this.editor = editor;
        }

        /**
         * Invoked when a key has been released.
         */
        public void keyReleased(KeyEvent e) {

            // Acts on key release, so Ctrl must still be held when the letter key comes up.
            UndoManager undoManager = editor.getUndoManager();
            int key = e.getKeyCode();

            switch (key) {
                case KeyEvent.VK_Z:
                    if (e.isControlDown()
                        && (undoManager != null)
                        && undoManager.canUndo()
                    ) {
                        undoManager.undo();
                    }
                    break;

                case KeyEvent.VK_Y:
                    if (e.isControlDown()
                        && (undoManager != null)
                        && undoManager.canRedo()
                    ) {
                        undoManager.redo();
                    }
                    break;

                case KeyEvent.VK_R:
                    if (e.isControlDown() && editor.isSearchActive()) {
                        editor.highlightMatches();
                    }
                    break;

                case KeyEvent.VK_F:
                    if (e.isControlDown() && editor.canFindNext()) {
                        editor.clearSearch();
                    }
                    break;

                case KeyEvent.VK_F3:
                    if (editor.canReplace()) {
                        editor.findNext();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
