/*
 * Builds and holds the TransformLogger used across the transform code, on top of the
 * org.apache.log Hierarchy. getLog hands out a static logger, taking MagicGateConfig.defaultLog on
 * first use unless setLog has already supplied one. createDefaultLog and createLog configure the
 * JVM-wide default Hierarchy and wrap its named logger in a LogAdapter. createLog reads a JDOM
 * element: its log-level attribute sets the priority, and its first child picks a file, console or
 * rotating target. Each target's formatter comes from an optional format child and falls back to
 * raw output.
 */
package com.selverix.transform.log;

import com.selverix.transform.TransformLogger;
import com.pelrivan.magicgate.Logger2;

import java.io.File;
import java.io.IOException;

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
 * This class is used internally to configure MagicGate logging.
 */
public final class LogConfigurator {

    /**
     * Private constructor as all methods are static.
     */
    private LogConfigurator() {
    }
    /**
     * Null until getLog or setLog runs; after that, getLog returns it without reading defaultLog
     * again.
     */
    private static TransformLogger log;

    /**
     * To be used by non-configuration classes.
     * @return <i>default</i> TransformLogger
     */
    public static TransformLogger getLog() {
        // MagicGateConfig.getLog is called only for its effect while defaultLog is null, and its
        // result is ignored. If defaultLog is still null after the call, getLog returns null.
        if (MagicGateConfig.defaultLog == null)
            MagicGateConfig.getLog();
        if (log == null)
            log = MagicGateConfig.defaultLog;
        return log;
    }

    /**
     * This method allows an application to override MagicGate's default logging
     * with a specific log module.
     * @param aLog TransformLogger
     * @see TransformLogger
     */
    public static void setLog(TransformLogger aLog) {
        // aLog must be non-null because it is used right away; it replaces any logger that getLog
        // had cached, and the version line is logged only when error logging is enabled.
        log = aLog;
        if (log.isErrorEnabled())
            log.info("Version:6.1 [0508091234]\n");
    }

    /**
     * This method allows an application to override MagicGate's default logging
     * with a specific log module.
     * @param aLog Logger2
     * @see Logger2
     */
    public static void setLog(Logger2 aLog) {
        // Wrapping in LogAdapter lets a Logger2 serve wherever a TransformLogger is expected.
        log = new LogAdapter(aLog);
        if (log.isErrorEnabled())
            log.info("Version:6.1 [0508091234]\n");
    }

    static TransformLogger createDefaultLog() throws IOException {
        // Changes the JVM-wide default Hierarchy, so every logger drawn from it gets INFO priority
        // and raw output on System.out, not only the one returned here.
        Hierarchy defaultHierarchy = Hierarchy.getDefaultHierarchy();
        defaultHierarchy.setDefaultPriority(Priority.INFO);
        defaultHierarchy.setDefaultLogTarget(createDefaultTarget());
        return new LogAdapter(defaultHierarchy.getLoggerFor("MagicGate"));
    }

    static TransformLogger createLog(Element logElement) throws IOException {
        TransformLogger iLog = null;
        Hierarchy defaultHierarchy = Hierarchy.getDefaultHierarchy();
        // A missing log-level attribute means INFO, and the priority is set on the hierarchy even
        // when the method later returns null.
        Attribute logLevelAttr = logElement.getAttribute("log-level");
        if (logLevelAttr != null)
            defaultHierarchy.setDefaultPriority(Priority.getPriorityForName(logLevelAttr.getValue()));
        else
            defaultHierarchy.setDefaultPriority(Priority.getPriorityForName("INFO"));
        // Only the first child element is read. With no children the target is left as it was and
        // null is returned, so an element carrying only log-level="DEBUG" sets DEBUG but yields no
        // logger. An unrecognised child name gets the raw System.out target.
        if (logElement.getChildren().size()>0) {
            Element logTargetElement = (Element)logElement.getChildren().get(0);
            if ("file".equals(logTargetElement.getName()))
                defaultHierarchy.setDefaultLogTarget(createFileTarget(logTargetElement));
            else if ("console".equals(logTargetElement.getName()))
                defaultHierarchy.setDefaultLogTarget(createConsoleTarget(logTargetElement));
            else if ("rotate".equals(logTargetElement.getName()))
                defaultHierarchy.setDefaultLogTarget(createRotatingTarget(logTargetElement));
            else
                defaultHierarchy.setDefaultLogTarget(createDefaultTarget());
            iLog = new LogAdapter(defaultHierarchy.getLoggerFor("MagicGate"));
        }
        return iLog;
    }

    private static org.apache.log.format.Formatter createFormatter(Element formatElement) {
        Object formatter = null;
        if (formatElement != null){
            // type is compared case-insensitively, and a pattern formatter uses the element's
            // trimmed text as its pattern. A missing format element, a missing type or an unknown
            // type all end in RawFormatter.
            String type = formatElement.getAttributeValue("type");
            if ("pattern".equalsIgnoreCase(type))
                formatter =  new PatternFormatter(formatElement.getTextTrim());
            else if ("raw".equalsIgnoreCase(type))
                formatter = new RawFormatter();
            else if ("xml".equalsIgnoreCase(type))
                formatter = new XMLFormatter();
        }
        if (formatter == null)
            formatter = new RawFormatter();
        return (org.apache.log.format.Formatter) formatter;
    }

    private static AbstractOutputTarget createDefaultTarget() throws IOException {
        Formatter formatter = new RawFormatter();
        return new org.apache.log.output.io.StreamTarget(System.out, formatter);
    }

    private static AbstractOutputTarget createFileTarget(Element logTargetElement) throws IOException {
        String logFileName = "main.log";
        boolean append = false;
        org.apache.log.format.Formatter formatter = createFormatter(logTargetElement.getChild("format"));
        Element logFileElement = logTargetElement.getChild("filename");
        Element appendElement = logTargetElement.getChild("append");
        // A missing or blank filename element keeps main.log, resolved by File against the working
        // directory. append is true only for the text "true" in any case; any other text passes
        // false.
        if (logFileElement!=null && logFileElement.getTextTrim().length()>0)
            logFileName = logFileElement.getTextTrim();
        if (appendElement!=null && "true".equalsIgnoreCase(appendElement.getTextTrim()))
            append = true;
        return new FileTarget(new File(logFileName), append, formatter);
    }

    private static AbstractOutputTarget createConsoleTarget(Element logTargetElement) {
        org.apache.log.format.Formatter formatter = createFormatter(logTargetElement.getChild("format"));
        // Unlike the default target, the console target takes its formatter from a format child.
        return new StreamTarget(System.out, formatter);
    }

    private static AbstractOutputTarget createRotatingTarget(Element logTargetElement) throws IOException {
        RotateStrategy rotateStrategy = null;
        FileStrategy fileStrategy = null;
        // The array is filled only when both the size and the time strategies are configured, to
        // build the OrRotateStrategy.
        RotateStrategy rotateStrategys[] = new RotateStrategy[2];

        // create formatters
        org.apache.log.format.Formatter formatter =
            createFormatter(logTargetElement.getChild("format"));

        // create rotate strategy element
        Element rsElement = logTargetElement.getChild("rotate-strategy");
        if (rsElement!=null) {
            RotateStrategyBySize rsbs = null;
            RotateStrategyByTime rsbt = null;
            String size;
            // bysize and bytime are read independently; when both are given they are combined. An
            // unparsable bysize becomes 1024.
            if ((size=rsElement.getAttributeValue("bysize"))!=null)
                try { rsbs = new RotateStrategyBySize( Long.parseLong(size) ); }
                catch(NumberFormatException nfe) { rsbs = new RotateStrategyBySize(1024); }
            {
                String ms;
                // An unparsable bytime falls back to 24*60*60*1000 = 86,400,000 ms, which is one
                // day.
                if ((ms=rsElement.getAttributeValue("bytime"))!=null)
                    try { rsbt = new RotateStrategyByTime(Long.parseLong(ms)); }
                    catch(NumberFormatException nfe) { rsbt = new RotateStrategyByTime(24*60*60*1000); }
            }

            // With only one of the two, that strategy is used alone; with neither, rotateStrategy
            // stays null and the size fallback below applies.
            if (rsbs!=null && rsbt!=null) {
                rotateStrategys[0] = rsbs; rotateStrategys[1] = rsbt;
                rotateStrategy = new OrRotateStrategy( rotateStrategys );
            }
            else
                if (rsbs!=null) rotateStrategy = rsbs;
                else
                    if(rsbt!=null) rotateStrategy = rsbt;
        }

        // Create file strategy if given
        Element fsElement = logTargetElement.getChild("file-strategy");
        // Only the first child of file-strategy counts, and its name is matched case-sensitively,
        // unlike the format type.
        if (fsElement!=null && fsElement.getChildren().size()>0) {
            Element ele = (Element)fsElement.getChildren().get(0);
            if ( "revolving".equals( ele.getName() ) ) {
                int init=1, max =100;
                String filename = ele.getAttributeValue("filename"),
                       initStr=ele.getAttributeValue("init"),
                       maxStr=ele.getAttributeValue("max");
                filename = (filename!=null) ? filename : "main.log";
                // Both parses share one try, so a bad init skips parsing max: init="x" with
                // max="5" gives init 1 and max 100, while a bad max after a good init keeps the
                // parsed init.
                try {
                    if (initStr != null)
                        init = Integer.parseInt(initStr);
                    if (maxStr!=null)
                        max = Integer.parseInt(maxStr);
                }
                catch (NumberFormatException nfe) {}
                fileStrategy = new RevolvingFileStrategy( new File(filename), init, max);
            }
            else if ( "unique".equals( ele.getName() ) ) {
                String filename = ele.getAttributeValue("filename"),
                       pattern = ele.getAttributeValue("pattern");
                pattern = (pattern!=null) ? pattern : "yyyy_MM_dd_hh_mm_ss";
                filename = (filename!=null) ? filename : "main.log";
                fileStrategy = new UniqueFileStrategy( new File(filename), pattern);
            }
        }

        // Without a usable rotate-strategy the target rotates by size with a limit of 1024, and
        // without a recognised file-strategy it uses a unique-file strategy on main.log.
        if (rotateStrategy==null)
            rotateStrategy = new RotateStrategyBySize(1024);
        if (fileStrategy==null)
            fileStrategy = new UniqueFileStrategy( new File("main.log"), "yyyy_MM_dd_hh_mm_ss");

        return new RotatingFileTarget(formatter, rotateStrategy, fileStrategy);
    }
}
