package com.selverix.framework.gui.busy;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.MenuContainer;

import javax.swing.SwingUtilities;

/**
 * A subclass of EventQueue that shows a busy (wait) cursor on the root
 * component of an event's source when dispatching that event takes longer
 * than the configured cursor delay. The cursor is reset once the dispatch
 * is complete.
 */
public class BusyCursorEventQueue extends EventQueue
{
  int cursorDelay = 0;
  private BusyCursorThread cursorThread = null;

  /**
   * Create a BusyCursorEventQueue with the value of the cursor delay. The cursor delay
   * designates how long (milliseconds) an event dispatch may run before a busy
   * cursor is displayed.
   *
   * @param cursorDelay the cursor delay in milliseconds
   */
  public BusyCursorEventQueue(int cursorDelay)
  {
    this.cursorDelay = cursorDelay;
    cursorThread = new BusyCursorThread(this);
    // Daemon, so this endless loop never keeps the JVM from exiting.
    cursorThread.setDaemon(true);
    cursorThread.start();
  }

  /**
   * The <code>dispatchEvent</code> method notifies the
   * <code>BusyCursorThread</code> of the source of the event before
   * dispatching the event. If the <code>BusyCursorThread</code> has not set the
   * busy cursor before the event dispatch finishes, it is interrupted. Otherwise, the busy
   * cursor is set and remains until the event dispatch is complete.
   *
   *@param event the event to be dispatched
   */
  protected void dispatchEvent(AWTEvent event)
  {
    cursorThread.setTarget(event.getSource());
    try
    {
       super.dispatchEvent(event);
    }
    finally
    {
      // Done in finally so the wait is cancelled, or the cursor reset, even when the dispatch
      // throws.
      cursorThread.clearTarget();
    }
  }

  /**
   * The BusyCursorThread waits for a dispatched event and, if the dispatch is
   * still running after the cursor delay, sets a wait cursor on the root
   * component of the event source. An interrupt cancels the pending wait,
   * after which the BusyCursorThread waits for a new setTarget notification.
   */
  private static class BusyCursorThread extends Thread
  {
    private Object target;
    private Component rootComponent;
    private final BusyCursorEventQueue queue;

    private BusyCursorThread(BusyCursorEventQueue queue)
    {
      this.queue = queue;
      target = null;
      rootComponent = null;
    }

    /**
     * Sets target and notifies the BusyCursorThread to start waiting for
     * <code>queue.cursorDelay</code> milliseconds.
     *
     * @param target the source of the GUI event.
     */
    synchronized void setTarget(Object target)
    {
      this.target = target;
      notify();
    }

    /**
     * Interrupts the pending wait, or resets the cursor if the busy cursor
     * has already been set.
     */
    synchronized void clearTarget()
    {
      // A null rootComponent means no root was taken yet, so the interrupt cancels any pending
      // wait. run holds the lock from waking until its next wait, so this never interleaves with
      // setting the cursor.
      if (rootComponent == null)
      {
        interrupt();
      }
      else
      {
        rootComponent.setCursor(null);
        rootComponent = null;
      }
    }

    /**
     * Waits for a target, then for the cursor delay, and sets the wait cursor
     * on the root component of the target if it is showing.
     */
    public synchronized void run()
    {
      while (true)
      {
        try
        {
          wait();
          // With a cursorDelay of 0 the delay wait is skipped, so the cursor is set at once unless
          // clearTarget has already interrupted. An interrupt from clearTarget during either wait
          // lands in the catch, and the loop goes back to waiting for a target.
          if (this.queue.cursorDelay > 0)
          {
            wait(this.queue.cursorDelay);
          }
          else if (interrupted())
          {
            throw new InterruptedException();
          }

          // Any other source type leaves rootComponent null, so no cursor is set.
          if (target instanceof java.awt.Component)
          {
            rootComponent = SwingUtilities.getRoot((Component) target);
          }
          else if (target instanceof java.awt.MenuComponent)
          {
            MenuContainer mParent = ((MenuComponent) target).getParent();
            if (mParent instanceof Component)
            {
              rootComponent = SwingUtilities.getRoot((Component) mParent);
            }
          }

          if (rootComponent != null && rootComponent.isShowing())
          {
            rootComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          }
        }
        catch (InterruptedException e)
        {
          // wait for more
        }
      }
    }
  }
}
