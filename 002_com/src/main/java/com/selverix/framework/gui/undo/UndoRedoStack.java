/*
 * Keeps edits on an undo stack and a redo stack, which addEdit creates together and clearHistory
 * drops together. Each undo moves edits to the redo stack and each redo moves them back. A true
 * done flag on the top edit chains it to the edits below, so a single call replays the whole chain
 * as one step.
 */
package com.selverix.framework.gui.undo;

import com.selverix.framework.gui.action.RedoAction;
import com.selverix.framework.gui.action.UndoAction;

import java.util.Stack;

/**
* Simple implementation for undoable support. No user interface for displaying
* the stack.
*/
public class UndoRedoStack implements UndoRedoHandler
{
	private Stack undoStack;
	private Stack redoStack;
	
	public UndoRedoStack()
	{
	}
	
	public void clearHistory()
	{
		undoStack = null;
		redoStack = null;
	}
	
	public void addEdit(Undoable obj)
	{
		if(undoStack == null) {
			undoStack = new Stack();
		}
		if(redoStack == null) {
			redoStack = new Stack();
		}
		undoStack.push(obj);
		// A new edit discards anything previously undone.
		redoStack.clear();
	}
	
	public boolean hasUndo()
	{
		return (undoStack != null) && !undoStack.isEmpty();
	}
	
	/**
	 * Example: bottom to top A, B, C, D with flags false, false, false, true. Undo undoes D and
	 * clears its flag, then undoPending undoes C and sets C's flag. Redo later starts at C, clears
	 * it and redoes through D, which restores the original flags.
	 */
	public void undo()
	{
		if(hasUndo()) {
			Undoable obj = popUndo();
			if(obj.isDone()) {
				obj.setDone(false);
				undoPending();
			}
		}
	}
	
	private void undoPending()
	{
		if(hasUndo()) {
			Undoable obj = popUndo();
			if(obj.isDone()) {
				undoPending();
			} else {
				obj.setDone(true);
			}
		}
	}
	
	private Undoable popUndo()
	{
		// redoStack is non-null whenever undoStack holds an edit, because addEdit creates both.
		Undoable obj = (Undoable)undoStack.pop();
		obj.undo();
		redoStack.push(obj);
		return obj;
	}
	
	public boolean hasRedo()
	{
		return (redoStack != null) && !redoStack.isEmpty();
	}
	
	public void redo()
	{
		if(hasRedo()) {
			Undoable obj = popRedo();
			if(obj.isDone()) {
				obj.setDone(false);
				redoPending();
			}
		}
	}
	
	private void redoPending()
	{
		if(hasRedo()) {
			Undoable obj = popRedo();
			if(obj.isDone()) {
				redoPending();
			} else {
				obj.setDone(true);
			}
		}
	}
	
	private Undoable popRedo()
	{
		Undoable obj = (Undoable)redoStack.pop();
		obj.redo();
		undoStack.push(obj);
		return obj;
	}
	
	public String getUndoName()
	{
		String undoName = UndoAction.getName();
		if(hasUndo()) {
			Undoable obj = (Undoable)undoStack.peek();
			// Gives the base action name, a space, then the top edit's presentation name.
			return undoName + " " + obj.getPresentationName();
		}
		return undoName;
	}
	
	public String getRedoName()
	{
		// get the presentation name of RedoAction
		String redoName = RedoAction.getName();
		if(hasRedo()) {
			Undoable obj = (Undoable)redoStack.peek();
			return redoName + " " + obj.getPresentationName();
		}
		return redoName;
	}
	
	public boolean isEnabled()
	{
		return true;
	}
}
