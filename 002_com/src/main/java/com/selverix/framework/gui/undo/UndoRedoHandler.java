/*
 * Contract for an undo/redo history: record edits, step back and forward, and name the next step.
 */
package com.selverix.framework.gui.undo;

public interface UndoRedoHandler
{
	public void clearHistory();
	
	public void addEdit(Undoable obj);
	
	public boolean hasUndo();
	public void undo();
	
	public boolean hasRedo();
	public void redo();
	
	public String getUndoName();
	public String getRedoName();
	public boolean isEnabled();
}
