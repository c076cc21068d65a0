/*
 * Builds and routes the program's logging. getLogger loads the configured logger through
 * Configuration on first use and installs it as the default of one static DelegatingLogger, which
 * every caller receives. register and deregister let a thread swap in its own logger; that lookup
 * happens again on every log call. The package-private defaultLogger methods set up the shared
 * LogKit default Hierarchy, its priority and one output target read from a JDOM element, and wrap
 * its "MagicGate" logger in MagicLogger. Until a logger is set, messages go to a NullLogger that
 * discards them.
 */
package com.selverix.transform.log;

import com.selverix.transform.LogInterface;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.log.Hierarchy;
import org.apache.log.Priority;
import org.apache.log.format.Formatter;
import org.apache.log.format.PatternFormatter;
import org.apache.log.format.RawFormatter;
import org.apache.log.format.XMLFormatter;
import org.apache.log.output.AbstractOutputTarget;
import org.apache.log.output.io.FileTarget;
import org.apache.log.output.io.StreamTarget;
import org.apache.log.output.io.rotate.FileStrategy;
import org.apache.log.output.io.rotate.OrRotateStrategy;
import org.apache.log.output.io.rotate.RevolvingFileStrategy;
import org.apache.log.output.io.rotate.RotateStrategy;
import org.apache.log.output.io.rotate.RotateStrategyBySize;
import org.apache.log.output.io.rotate.RotateStrategyByTime;
import org.apache.log.output.io.rotate.RotatingFileTarget;
import org.apache.log.output.io.rotate.UniqueFileStrategy;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Simple facility for registering with a given loggers output target.
 */
public final class LoggerFactory
{
    /**
     * The single delegating instance that getLogger hands to every caller and every thread, so
     * callers keep one reference while the logger behind it changes.
     */
    static DelegatingLogger logger = new DelegatingLogger();
    /**
     * Null until setLogger runs; getLogger treats null as the signal to fetch the configured
     * logger, and repeats that check on each call while it stays null.
     */
    static LogInterface m_overrideLogger = null;

    private LoggerFactory()
    {
    }

    /**
     * Return the logger for the registered thread.
     * @return the current threads logger
     */
    public static LogInterface getLogger()
    {
        if (m_overrideLogger == null)
        {
            // initialize our new Configuration class
            if(Configuration.log == null)
            {
                // Runs only when Configuration.log is still null, so configuration is loaded at
                // most once unless that field is reset.
                Configuration.initConfig();
            }
            // set our default logger as the default log interface
            setLogger(Configuration.log);
        }
        // Returns the wrapper rather than the configured logger, so later setLogger or register
        // calls reach callers that already hold it.
        return logger;
    }

    /**
     * Sets the log interface where output will be delivered by default
     *
     * @param aLog the log interface to be used for output.
     */
    public static void setLogger(LogInterface aLog)
    {
        m_overrideLogger = aLog;
        // defaultLogger in DelegatingLogger is static, so this replaces the fallback for every
        // thread that has not registered its own logger.
        logger.setDefaultLogger(m_overrideLogger);
        // The banner goes through the delegate, so it lands in the calling thread's registered
        // logger if it has one, otherwise in the new default.
        if(logger.isInfoEnabled())
            logger.info("Version:"+Configuration.VALUE_VERSION+" ["+Configuration.VALUE_BUILD_NUMBER+"]\n");
    }

 	/**
	 * Sets the log interface where output will be delivered by default
	 * 
	 * @param aLog - the magicgate logger
	 */
    public static void setLogger(com.pelrivan.magicgate.LogInterface aLog)
    {
    	// Wraps the external interface in MagicLogger so that it follows the same path as the
    	// other overload, including the version banner.
    	setLogger(new MagicLogger(aLog));
    }
    
    /**
     * Registers the current thread with the given logger.
     * @param newLogger the new logger for the thread.
     */
    public static void register(LogInterface newLogger)
    {
        // Keyed by the Thread object, so a second call from the same thread replaces the first;
        // Hashtable.put throws NullPointerException for a null logger.
        logger.setThreadLogger(newLogger);
    }

    /**
     * Undoes the registration of the current thread.
     */
    public static void deregister()
    {
        // Must be called from the registered thread itself; until it is, the entry and its Thread
        // key stay in the table.
        logger.removeThreadLogger();
    }

  //
  // Utility routines
  //

  static LogInterface defaultLogger() throws IOException
  {
    // The default hierarchy is process-wide, so both defaultLogger methods reconfigure the same
    // object and the later call's priority and target win.
    Hierarchy hierarchy = Hierarchy.getDefaultHierarchy();
    hierarchy.setDefaultPriority( Priority.INFO );
    hierarchy.setDefaultLogTarget( getDefaultTarget() );

    // Writes to System.out at INFO in raw format, with no configuration element.
    return new MagicLogger( hierarchy.getLoggerFor( "MagicGate" ) );
  }

  static LogInterface defaultLogger(Element logElement) throws IOException
  {
    LogInterface iLog = null;
    Hierarchy hierarchy = Hierarchy.getDefaultHierarchy();
    // The attribute's text is passed to Priority.getPriorityForName; without the attribute the
    // priority is INFO.
    Attribute priority = logElement.getAttribute("log-level");
    if(priority != null)
        hierarchy.setDefaultPriority( Priority.getPriorityForName(priority.getValue()) );
    else
        hierarchy.setDefaultPriority( Priority.getPriorityForName("INFO") );
    // Only the first child element picks the target and later ones are ignored; with no children
    // the method returns null, though the priority above has already been applied.
    if(logElement.getChildren().size() > 0)
    {
        Element targetElement = (Element)logElement.getChildren().get(0);
        // Example: a "console" child holding a format element of type "pattern" gives a System.out
        // target that uses a PatternFormatter.
        if("file".equals(targetElement.getName()))
            hierarchy.setDefaultLogTarget( getFileTarget(targetElement) );
        else if("console".equals(targetElement.getName()))
            hierarchy.setDefaultLogTarget( getConsoleTarget(targetElement) );
        else if("rotate".equals(targetElement.getName()))
            hierarchy.setDefaultLogTarget( getRotateTarget(targetElement) );
        else
            hierarchy.setDefaultLogTarget( getDefaultTarget() );
        // An unknown child name still yields a logger, using the System.out raw target.
        iLog = new MagicLogger( hierarchy.getLoggerFor( "MagicGate" ) );
    }
    return iLog;
  }

    // Util utility function to translate <format> elements into a Formatter object
  private static Formatter getFormatter(Element formatElement)
  {
    Formatter formatter = null;
    if(formatElement != null)
    {
        String type = formatElement.getAttributeValue("type");
        // The type is compared case-insensitively; a missing element, missing type or unknown type
        // falls through to RawFormatter, so the result is never null.
        if("pattern".equalsIgnoreCase(type))
            formatter = new PatternFormatter(formatElement.getTextTrim());
        else if("raw".equalsIgnoreCase(type))
            formatter = new RawFormatter();
        else if("xml".equalsIgnoreCase(type))
            formatter = new XMLFormatter();
    }
    if(formatter == null)
        formatter = new RawFormatter();
    return formatter;
  }

  private static AbstractOutputTarget getDefaultTarget() throws IOException
  {
    // create a target that prints to System.out and uses the RAW format
    Formatter logFormat = new RawFormatter();
    return new StreamTarget ( System.out, logFormat );
  }

  private static AbstractOutputTarget getFileTarget(Element logTargetElement) throws IOException
  {
    // Defaults are main.log, resolved against the working directory, opened without appending; a
    // blank filename element counts as absent.
    String logFileName = "main.log";
    boolean append = false;
    Formatter logFormat = getFormatter(logTargetElement.getChild("format"));
    Element targetFilename = logTargetElement.getChild("filename");
    Element targetAppend = logTargetElement.getChild("append");
    if(targetFilename != null && targetFilename.getTextTrim().length() > 0)
        logFileName = targetFilename.getTextTrim();
    // Only "true" in any case turns on appending, so a value such as "yes" overwrites the file.
    if(targetAppend != null && "true".equalsIgnoreCase(targetAppend.getTextTrim()))
        append = true;
    // The file target is built here, which is where the declared IOException can arise.
    return new FileTarget( new File(logFileName), append, logFormat );
  }

  private static AbstractOutputTarget getConsoleTarget(Element logTargetElement)
  {
    Formatter logFormat = getFormatter(logTargetElement.getChild("format"));
    return new StreamTarget(System.out,logFormat);
  }

  private static AbstractOutputTarget getRotateTarget(Element logTargetElement) throws IOException
  {
      RotateStrategy rStrategy = null;
      FileStrategy fStrategy = null;
      // Filled only when both a size and a time strategy are configured.
      RotateStrategy[] rotateOrStrategies = new RotateStrategy[2];
      Formatter format = getFormatter(logTargetElement.getChild("format"));
      Element rsElement = logTargetElement.getChild("rotate-strategy");
      if(rsElement != null)
      {
          RotateStrategyBySize by_size = null;
          RotateStrategyByTime by_time = null;
          String logmax, logfreq;
          // get log file max size
          if((logmax = rsElement.getAttributeValue("bysize")) != null)
          {
              try {
                  // The bysize attribute is parsed as a long; a value that does not parse, such as
                  // "10k", falls back to 1024.
                  by_size = new RotateStrategyBySize(Long.parseLong(logmax));
              } catch(NumberFormatException nfe) {
                  by_size = new RotateStrategyBySize(1024);
              }
          }
          if((logfreq =  rsElement.getAttributeValue("bytime")) != null)
          {
              try {
                  // The bytime attribute is parsed as a long; a value that does not parse falls
                  // back to 86400000L.
                  by_time = new RotateStrategyByTime(Long.parseLong(logfreq));
              } catch(NumberFormatException nfe) {
                  by_time = new RotateStrategyByTime(86400000L);
              }
          }
          if(by_size != null && by_time != null)
          {
              rotateOrStrategies[0] = by_size;
              rotateOrStrategies[1] = by_time;
              // When both attributes are present they are combined in an OrRotateStrategy rather
              // than one replacing the other.
              rStrategy = new OrRotateStrategy(rotateOrStrategies);
          } else if(by_size != null) {
              rStrategy = by_size;
          } else if(by_time != null) {
              rStrategy = by_time;
          }
      }
      Element fsElement = logTargetElement.getChild("file-strategy");
      // Only the first child of file-strategy is read; an unrecognised name leaves fStrategy null
      // and the default below applies.
      if(fsElement != null && fsElement.getChildren().size() > 0)
      {
          Element ele = (Element)fsElement.getChildren().get(0);
          if("revolving".equals(ele.getName()))
          {
              int init = 1;
              int max = 100;
              String filename = ele.getAttributeValue("filename");
              filename = (filename!=null) ? filename : "main.log";
              String initStr = ele.getAttributeValue("init");
              String maxStr =  ele.getAttributeValue("max");
              // Both values are parsed in one try, so a bad init skips max: init="x" max="5" gives
              // init 1 and max 100.
              try {
                  if(initStr != null) init = Integer.parseInt(initStr);
                  if(maxStr != null) max = Integer.parseInt(maxStr);
              } catch (NumberFormatException nfe) { /*Ignore this*/ }
              fStrategy = new RevolvingFileStrategy(new File(filename),init,max);
          }
          else if("unique".equals(ele.getName()))
          {
              String filename = ele.getAttributeValue("filename");
              String pattern = ele.getAttributeValue("pattern");
              pattern = (pattern!=null) ? pattern : "yyyy_MM_dd_hh_mm_ss";
              filename = (filename!=null) ? filename : "main.log";
              fStrategy = new UniqueFileStrategy(new File(filename),pattern);
          }
      }
      // Without a rotate-strategy element, or with one that has neither attribute, rotation falls
      // back to size 1024.
      if(rStrategy == null)
          rStrategy = new RotateStrategyBySize(1024);
      // Without a usable file-strategy, files are named from main.log and the timestamp pattern,
      // as in the unique branch.
      if(fStrategy == null)
          fStrategy = new UniqueFileStrategy(new File("main.log"),"yyyy_MM_dd_hh_mm_ss");
      return new RotatingFileTarget(format,rStrategy,fStrategy);
  }

  //
  // Static classes
  //

  // Simple Delegating log implementation that either delivers to the default logger or
  // to the registered thread's logger.
  private static class DelegatingLogger implements LogInterface
  {
    // we default to a logger that discards all output.
    private static LogInterface defaultLogger = new NullLogger();
    /**
     * Maps each registered Thread to its logger; Hashtable synchronizes individual put, get and
     * remove calls.
     */
    private Hashtable threadLoggers = new Hashtable();

    /**
     * Assigns the static field, so the change is shared by every DelegatingLogger and every
     * thread.
     */
    public void setDefaultLogger( LogInterface logger ) { defaultLogger = logger; }

    public void setThreadLogger( LogInterface logger ) {
      threadLoggers.put( Thread.currentThread(), logger );
    }

    public void removeThreadLogger() {
      threadLoggers.remove( Thread.currentThread() );
    }

    public LogInterface getCurrentLogger() {
      LogInterface rc = defaultLogger;
      // The size check skips the lookup entirely when no thread has registered.
      if( threadLoggers.size() > 0 )
        rc = (LogInterface)threadLoggers.get( Thread.currentThread() );
      // A thread with no entry falls back to the default logger.
      if( rc == null ) rc = defaultLogger;
      return rc;
    }

    public void debug(java.lang.String str) {
      // Each call resolves the logger again, so a registration takes effect even for references
      // obtained earlier; the other methods below follow the same pattern.
      getCurrentLogger().debug( str );
    }
    public void debug(java.lang.String str, java.lang.Throwable throwable) {
      getCurrentLogger().debug( str, throwable );
    }
    public void error(java.lang.String str){
      getCurrentLogger().error( str );
    }
    public void error(java.lang.String str, java.lang.Throwable throwable)  {
      getCurrentLogger().error( str, throwable );
    }
    public void fatalError(java.lang.String str){
      getCurrentLogger().fatalError( str );
    }
    public void fatalError(java.lang.String str, java.lang.Throwable throwable) {
      getCurrentLogger().fatalError( str, throwable );
    }
    public void info(java.lang.String str){
      getCurrentLogger().info( str );
    }
    public void info(java.lang.String str, java.lang.Throwable throwable){
      getCurrentLogger().info( str, throwable );
    }
    public boolean isDebugEnabled(){
      return getCurrentLogger().isDebugEnabled();
    }
    public boolean isInfoEnabled()
    {
      return getCurrentLogger().isInfoEnabled();
    }
    public void log(org.apache.log.Priority priority, java.lang.String str) {
      getCurrentLogger().log( priority, str );
    }
    public void log(org.apache.log.Priority priority, java.lang.String str, java.lang.Throwable throwable){
      getCurrentLogger().log( priority, str, throwable );
    }
    public void warn(java.lang.String str){
      getCurrentLogger().warn( str );
    }
    public void warn(java.lang.String str, java.lang.Throwable throwable) {
      getCurrentLogger().warn( str, throwable );
    }

    // simple null output logger
    private static class NullLogger implements LogInterface
    {
      public void debug(java.lang.String str){ }
      public void debug(java.lang.String str, java.lang.Throwable throwable) { }
      public void error(java.lang.String str){ }
      public void error(java.lang.String str, java.lang.Throwable throwable) { }
      public void fatalError(java.lang.String str){ }
      public void fatalError(java.lang.String str, java.lang.Throwable throwable) { }
      public void info(java.lang.String str){ }
      public void info(java.lang.String str, java.lang.Throwable throwable){ }
      /**
       * Reporting false makes guarded calls, such as the version banner in setLogger, skip
       * building their message.
       */
      public boolean isDebugEnabled(){ return false; }
      public boolean isInfoEnabled() { return false; }
      public void log(org.apache.log.Priority priority, java.lang.String str){ }
      public void log(org.apache.log.Priority priority, java.lang.String str, java.lang.Throwable throwable){ }
      public void warn(java.lang.String str){ }
      public void warn(java.lang.String str, java.lang.Throwable throwable) { }
    }
  }
}
