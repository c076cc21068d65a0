/*
 * Holds the program's fixed settings and, when the class is first initialized, reads an XML
 * configuration file to set up logging and a commit pool size. The static block calls initialize.
 * If config/MagicGateConf.xml is missing, initialize first writes it from the bundled resource
 * text, provided that text is non-empty. It then parses the file with JDOM, applies the
 * DBTransaction pool size and builds the log from the log element. Parse and I/O failures are
 * printed to standard error rather than thrown. When no log was built, a default console log from
 * LogConfigurator is installed. getLog returns the result.
 */
package com.selverix.transform.log;

import com.selverix.transform.TransformLogger;
import com.selverix.transform.util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class MagicGateConfig
{

    public static final String VERSION = "6.1";

    public static final String BUILD_NUMBER = "0508091234";

    /**
     * A relative path, so it resolves against the process's working directory.
     */
    public static final String CONFIG_PATH = "config/MagicGateConf.xml";
    public static final String CONFIG_RESOURCE_PATH = "/MagicGateConf.xml";

    public static final String LIB_DIR_PREFIX = "lib/";
    public static final String LIB_DIR = "lib";

    public static final String DEFAULT_LOG_FILE = "main.log";

    public static final boolean DEBUG_ENABLED = false;

    public static final String DEFAULT_LEVEL = "INFO";

    public static final String APP_NAME = "MagicGate";

    public static final long KILOBYTE = 1024;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, computed in int arithmetic before widening to long; this
     * is well below Integer.MAX_VALUE.
     */
    public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    public static final String TIMESTAMP_PATTERN = "yyyy_MM_dd_hh_mm_ss";

    public static final int DEFAULT_ROTATE_COUNT = 1;

    public static final int DEFAULT_MAX_SIZE = 100;

    public static final String CONFIG_ELEMENT = "config";

    public static final String LOG_ELEMENT = "log";

    public static final String LOG_LEVEL_ATTR = "log-level";

    public static final String FILE_ELEMENT = "file";

    public static final String CONSOLE_ELEMENT = "console";

    public static final String ROTATE_ELEMENT = "rotate";

    public static final String FORMAT_ATTR = "format";

    public static final String TYPE_ATTR = "type";

    public static final String PATTERN_ATTR = "pattern";

    public static final String RAW_VALUE = "raw";

    public static final String XML_VALUE = "xml";

    public static final String FILENAME_ATTR = "filename";

    public static final String APPEND_ATTR = "append";

    public static final String TRUE_VALUE = "true";

    public static final String FALSE_VALUE = "false";

    public static final String ROTATE_STRATEGY_ATTR = "rotate-strategy";

    public static final String BY_SIZE_VALUE = "bysize";

    public static final String BY_TIME_VALUE = "bytime";

    public static final String FILE_STRATEGY_ATTR = "file-strategy";

    public static final String REVOLVING_VALUE = "revolving";

    public static final String UNIQUE_VALUE = "unique";

    public static final String FILENAME_PROPERTY = "filename";

    public static final String PATTERN_PROPERTY = "pattern";

    public static final String INIT_VALUE = "init";

    public static final String MAX_VALUE = "max";
    
    public static final String DB_TRANSACTION_ELEMENT = "DBTransaction";
    
    public static final String POOL_SIZE_ELEMENT = "CommitByContextTreeNodesPoolSize";

    private static final String ERROR_CODE = "100-0001";

    private static final String INCORRECT_CONFIG_MESSAGE = "Incorrect or non recognized config file, because ";

    private static final String LOG_ACCESS_ERROR_MESSAGE = "Log file access error, ";

    /**
     * Created at the start of initialize and set back to null at its end, so it is usable only
     * during initialization.
     */
    private static SAXBuilder builder;
    
    /**
     * Stays 500 unless the config holds a numeric CommitByContextTreeNodesPoolSize element under
     * DBTransaction.
     */
    public static int commitPoolSize = 500;

    /**
     * Set by loadLog or, after a failure, by the default console log; read through getLog.
     */
    static TransformLogger defaultLog = null;

    /**
     * Runs once at class initialization, which first access to getLog, commitPoolSize or
     * defaultLog triggers; the compile-time String and number constants are inlined and do not
     * trigger it.
     */
    static
    {
        initialize();
    }

    /**
     * load logging configuration file and initialize logging facility if it
     * fails, then use the default log instance.
     */
    static void initialize()
    {
        // initialize the sax Builder
        builder = new SAXBuilder(false);

        try
        {
        	File configFile = new File(CONFIG_PATH);
            // If the file is missing and the resource text is null or empty, configFile still
            // names the missing file, so the build below fails and the finally block supplies the
            // default log.
            if (!configFile.exists())
            {
            	String content = FileUtils2.readResource(CONFIG_RESOURCE_PATH);
            	if (content != null && content.length() > 0)
            	{
            		// The File returned by writeFile replaces the missing one, so the parse reads
            		// the copy just written.
            		configFile = FileUtils2.writeFile(CONFIG_PATH, content);
            	}
            }
            
            Document configDoc = builder.build(configFile);
            
            // Runs before loadLog, so the pool size is already applied even if building the log
            // then throws.
            applyDbTransactionConfig(configDoc);

            defaultLog = loadLog(configDoc);

        }
        catch (JDOMException je)
        {
            // do not throw an exception, just use the default one
            // report the original cause
            System.err.println("Initialize log error: " + "missing configure file");
        }
        catch (FileNotFoundException fnfe)
        {
            // This catch must come before the IOException one, because FileNotFoundException is
            // its subclass and would otherwise be unreachable.
            System.err.println("Initialize log error:" + fnfe);
        }
        catch (IOException ioe)
        {
            System.err.println("Initialize log error:" + ioe);
        }
        finally
        {
            // build the instance of default console log if nothing found
            try
            {
                // Null here means loadLog did not finish or produced no log.
                if (defaultLog == null)
                {
                    defaultLog = LogConfigurator.createDefaultLog();

                    // Only this fallback path registers the log with LogConfigurator here and
                    // announces it.
                    LogConfigurator.setLog(defaultLog);
                    LogConfigurator.getLog().info("Default console log initialize\n");
                }
            }
            catch (IOException ioe)
            {
                // If createDefaultLog itself throws, defaultLog stays null and getLog will return
                // null.
                ;
            }
        }

        // Releases the parser; a later call to initialize builds a new one first.
        builder = null;
    }
    
    private static void applyDbTransactionConfig(Document configDoc)
    {
        Element configElement = configDoc.getRootElement();
        // A wrong root name is only reported; the DBTransaction lookup still proceeds on whatever
        // root was found.
        if (!CONFIG_ELEMENT.equalsIgnoreCase(configElement.getName()))
        {
           System.err.println("Initialize config error:" + INCORRECT_CONFIG_MESSAGE
                   + "can not find config info");
        }
        
        // getChild matches the exact element name, so a differently cased element is ignored.
        Element txElement = configElement.getChild(MagicGateConfig.DB_TRANSACTION_ELEMENT);
        if (txElement != null)
        {
        	Element poolsizeElement = txElement.getChild(MagicGateConfig.POOL_SIZE_ELEMENT);
            if (poolsizeElement != null)
            {
            	// A negative number such as -5 also parses and is stored as is.
            	try
            	{
            		// Surrounding whitespace is trimmed. Non-numeric text leaves
            		// the previous value in place.
            		commitPoolSize = Integer.parseInt(poolsizeElement.getTextTrim());
            	}
            	catch (NumberFormatException nfe)
            	{            		
            	}
            }
        }
    }

    private static TransformLogger loadLog(Document configDoc) throws IOException
    {
        Element configElement = configDoc.getRootElement();
        // The same non-fatal root check as in applyDbTransactionConfig.
        if (!CONFIG_ELEMENT.equalsIgnoreCase(configElement.getName()))
        {
           System.err.println("Initialize log error:" + INCORRECT_CONFIG_MESSAGE
                   + "can not find config info");
        }
        

        Element logElement = configElement.getChild(LOG_ELEMENT);
        // build log instance
        if (logElement != null)
        {
            // Assigns the shared field directly as well as returning it, so initialize sees the
            // same object either way.
            defaultLog = LogConfigurator.createLog(logElement);
        }
        
        // build the instance of default console log if nothing found
        if (defaultLog == null)
        {
            // Covers both a missing log element and createLog returning null.
            defaultLog = LogConfigurator.createDefaultLog();
        }

        return defaultLog;
    }

    /**
     * Returns null only if even the default console log could not be created.
     */
    static TransformLogger getLog()
    {
        return defaultLog;
    }
}
