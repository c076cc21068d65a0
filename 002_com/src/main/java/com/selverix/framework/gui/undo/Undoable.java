/*
 * An edit that can be undone and redone, with a chaining flag and a display name.
 */
package com.selverix.framework.gui.undo;

public interface Undoable
{
	public void undo();
	public void redo();
	
	public boolean isDone();
	public void setDone(boolean done);
	
	public String getPresentationName();
	public void setPresentationName(String name);
}
