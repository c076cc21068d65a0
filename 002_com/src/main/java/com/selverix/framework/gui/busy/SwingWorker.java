package com.selverix.framework.gui.busy;

import javax.swing.SwingUtilities;

/**
 * An abstract class that you subclass to perform GUI-related work in a
 * dedicated thread. The result of <code>construct</code> is available via
 * <code>get</code>, and <code>finished</code> is called on the event
 * dispatching thread afterwards.
 */
public abstract class SwingWorker
{
  private Object value;
  private ThreadHolder worker;

  /** Create a dedicated thread to invoke the construct method. */
  public SwingWorker()
  {
    final Runnable doFinished = new Runnable()
    {
      public void run()
      {
        finished();
      }
    };

    final Runnable doConstruct = new Runnable()
    {
      public void run()
      {
        try
        {
          // If construct throws, value stays null and the finally still clears the thread, so get
          // returns null. invokeLater is then not reached and finished never runs.
          setValue(construct());
        }
        finally
        {
          // Cleared after setValue, so a get that finds no thread always sees the value already
          // stored.
          worker.clearThread();
        }

        SwingUtilities.invokeLater(doFinished);
      }
    };
    final Thread thread = new Thread(doConstruct);
    worker = new ThreadHolder(thread);
  }

  private static class ThreadHolder
  {
    private Thread thread;

    ThreadHolder(Thread thread)
    {
      this.thread = thread;
    }

    synchronized Thread getThread()
    {
      return thread;
    }

    synchronized void clearThread()
    {
      thread = null;
    }
  }

  /** Get the value produced by the worker thread, or null if it hasn't been constructed yet. */
  protected synchronized Object getValue()
  {
    return value;
  }

  /** Set the value produced by worker thread */
  private synchronized void setValue(final Object x)
  {
    value = x;
  }

  /** Compute the value to be returned by the <code>get</code> method. */
  public abstract Object construct();

  /** Called on the event dispatching thread (not on the worker thread) after the <code>construct</code> method has returned. */
  public void finished()
  {
    // empty
  }

  /** Interrupts the worker thread. Call this method to force the worker to stop what it's doing. */
  public void interrupt()
  {
    final Thread thread = worker.getThread();
    if (thread != null)
    {
      thread.interrupt();
    }

    // Cleared even if the thread never started, so a later start does nothing and get returns the
    // current value without waiting.
    worker.clearThread();
  }

  /**
   * Return the value created by the <code>construct</code> method. Returns null if either the constructing thread or the current thread
   * was interrupted before a value was produced.
   *
   * @return the value created by the <code>construct</code> method
   */
  public Object get()
  {
    while (true)
    { // keep trying after interruptions
      // Check if the thread is set to null and if so then there is no need to join, hence acquire
      // the current value and return.
      final Thread thread = worker.getThread();
      if (thread == null)
      {
        return getValue();
      }

      try
      {
        thread.join();
      }
      catch (final InterruptedException e)
      {
        // Restores the caller's interrupt flag before giving up with null.
        Thread.currentThread().interrupt();
        return null;
      }
    }
  }

  /** Start the worker thread. */
  public void start()
  {
    final Thread thread = worker.getThread();
    if (thread != null)
    {
      // A second call while the thread is still held throws IllegalThreadStateException from
      // Thread.start.
      thread.start();
    }
  }
}
