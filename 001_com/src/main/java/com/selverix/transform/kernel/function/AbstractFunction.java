/*
 * Shares one small pool of Calendar objects among all functions: getCalendar pops one or builds a
 * new GregorianCalendar, and returnCalendar pushes it back. A pooled calendar keeps its old time,
 * so callers set it first, as ADD_DATE does with setTime.
 */
package com.selverix.transform.kernel.function;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Stack;

/**
 * Namespace-less abstract function
 * 
 */
public abstract class AbstractFunction extends com.pelrivan.magicgate.kernel.function.AbstractFunction
{
    
    public AbstractFunction ()
    {
        // The flag is static, so one instance built with the property set turns on tracing for
        // all, and nothing resets it.
        if (System.getProperty("debug.calendar", "").equalsIgnoreCase("true"))
        {
            debug = true;
        }
    }
    
    protected static Stack m_calendarPool = new Stack();
    
    private static boolean debug = false;
    
    /**
     * Takes a Calendar instance from the shared pool, or creates a new
     * GregorianCalendar if the pool is empty. Instances should be handed
     * back with returnCalendar().
     */
    protected static Calendar getCalendar()
    {
        Calendar result = null;
        try
        {
            // Popping an empty Stack throws; that is swallowed so result stays null and a new
            // calendar is made.
            result = (Calendar)m_calendarPool.pop();
        }
        catch (Exception e)
        {}
        if (result == null)
        {
            result = new GregorianCalendar();
            debug("New Calendar instance " + Integer.toHexString(result.hashCode()) + " was created.");
        }
        else
        {
            debug("Calendar instance " + Integer.toHexString(result.hashCode()) + " was retrieved from the stack.");
        }
        return result;
    }
    
    protected static void returnCalendar(Calendar calendar)
    {
        // Once ten are pooled, further returned calendars are simply dropped.
        if (m_calendarPool.size() < 10) 
        {
            m_calendarPool.push(calendar);
            debug("Calendar instance " + Integer.toHexString(calendar.hashCode()) + " was returned into the stack.");
        }
    }
    
    private static void debug (Object str)
    {
        if (debug)
        {
            System.out.println("AbstractFunction: " + str);
        }
    }
}
