/*
 * Base Undoable that stores only the done flag, for subclasses.
 */
package com.selverix.framework.gui.undo;

public abstract class AbstractUndoable implements Undoable
{
	protected boolean done = false;
	
	public boolean isDone()
	{
		return done;
	}
	
	public void setDone(boolean done)
	{
		this.done = done;
	}
}
