/*
 * Holds the build version strings and the default values and XML names for the log and config
 * settings. It also holds initConfig, which reads config/MagicGateConf.xml and fills the shared
 * state. When the file is missing, initConfig writes a default one from a bundled resource, then
 * reads the database transaction pool size and builds the logger from the log element. Failures
 * along the way are printed to standard error, and the log field falls back to a default logger
 * when no configured one could be made.
 */
package com.selverix.transform.log;

import com.selverix.framework.compliance.IBuildInfo;
import com.selverix.transform.LogInterface;
import com.selverix.transform.buildinfo.TransformBuildInfo;
import com.selverix.transform.util.ConfigHelper;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Configuration {

    static {
        IBuildInfo buildInfo = new TransformBuildInfo();
        VALUE_BUILD_NUMBER = buildInfo.getBuildName();
        VALUE_VERSION = buildInfo.getMajor() + "." + buildInfo.getMinor();
    }

    public static final String VALUE_VERSION;

    public static final String VALUE_BUILD_NUMBER;

    public static final String CONFIG_FILE_PATH = "config/MagicGateConf.xml";

    public static final String DEFAULT_CONFIG_ENTRY = "/MagicGateConf.xml";

    public static final String DEFAULT_LIB_PATH = "lib/";

    public static final String SYS_LIB_KEY = "lib";

    public static final String DEFAULT_LOG_FILE = "main.log";

    public static final boolean DEFAULT_FILE_APPEND = false;

    public static final String DEFAULT_LOG_LEVEL = "INFO";    

    public static final String DEFAULT_LOG_CATEGORY = "MagicGate";  

    public static final long DEFAULT_ROTATE_SIZE = 1024;      

    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which still fits in int
     * arithmetic.
     */
    public static final long DEFAULT_ROTATE_TIME = 1000 * 60 * 60 * 24;      

    public static final String DEFAULT_PATTERN = "yyyy_MM_dd_hh_mm_ss";

    public static final int DEFAULT_INIT = 1;      

    public static final int DEFAULT_MAX = 100;      

    public static final String CONFIG_NAME = "config";

    public static final String LOG_NAME = "log";

    public static final String LOG_LEVEL_ATTR = "log-level";        

    public static final String FILE_LOG_TARGET = "file";

    public static final String CONSOLE_LOG_TARGET = "console";

    public static final String ROTATE_LOG_TARGET = "rotate";

    public static final String FORMAT = "format";

    public static final String TYPE_ATTRIBUTE = "type";

    public static final String PATTERN_TYPE = "pattern";

    public static final String RAW_TYPE = "raw";

    public static final String XML_TYPE = "xml";

    public static final String lOG_FILE_NAME = "filename";

    public static final String APPEND = "append";

    public static final String APPEND_TRUE = "true";

    public static final String APPEND_FALSE = "false";

    public static final String ROTATE_STRATEGY = "rotate-strategy";

    public static final String BYSIZE_ATTRIBUTE = "bysize";

    public static final String BYTIME_ATTRIBUTE = "bytime";

    public static final String FILE_STRATEGY = "file-strategy";

    public static final String REVOLVING = "revolving";

    public static final String UNIQUE = "unique";

    public static final String FILE_NAME_ATTRIBUTE = "filename";

    public static final String PATTERN_ATTRIBUTE = "pattern";

    public static final String INIT_ATTRIBUTE = "init";

    public static final String MAX_ATTRIBUTE = "max";

    public static final String DB_TRANSACTION_NAME = "DBTransaction";

    public static final String POOL_SIZE_NAME = "CommitByContextTreeNodesPoolSize";

    private static final String SYSTEM_LOG_START = "100-0001";

    private static final String ERROR_MSG = "Incorrect or non recognized config file, because ";

    private static final String ACCESS_ERROR_MSG = "Log file access error, ";

    private static SAXBuilder builder;

    /**
     * Public and mutable. It stays 500 when the config has no pool size element or its text does
     * not parse.
     */
    public static int txPoolSize = 500;

    /**
     * Shared logger set by initConfig and setupLogSystem. It is package-visible and not final.
     */
    static LogInterface log = null;

    static void initConfig() {
        // Non-validating parser, kept only for the duration of this call and released at the end.
        builder = new SAXBuilder(false);
        try {
            File configFile = new File(CONFIG_FILE_PATH);

            // The path is relative and resolved against the working directory. The bundled
            // resource is copied there only when its content is non-empty.
            if (!configFile.exists()){
                String content = ConfigHelper.getResourceContent(DEFAULT_CONFIG_ENTRY);
                if (content != null && content.length() > 0){
                    configFile = ConfigHelper.createConfigFile(CONFIG_FILE_PATH, content);
                }
            }

            // Checked again because the resource may be empty or the file may not have been
            // created. Without a file, only the default logger is set.
            if (configFile.exists()) {
                Document configDoc = builder.build(configFile);
                readConfig(configDoc);
                log = setupLogSystem(configDoc);
            }
        } catch (Exception e) {
            System.err.println("Initialize log error:" + e);
        } finally {
            // Runs even after a parse or IO error, so log is non-null afterwards unless
            // defaultLogger itself throws, which is ignored.
            try {
                if (log == null) {
                    log = LoggerFactory.defaultLogger();
                }
            } catch (Exception e2) {
            }
        }
        builder = null;
    }

    private static void readConfig(Document configDoc) {        
        Element configElement = configDoc.getRootElement();
        // A wrong root name is only reported, and reading continues with the same element.
        if (!CONFIG_NAME.equalsIgnoreCase(configElement.getName())) {
            System.err.println("Initialize config error:" + ERROR_MSG + "can not find config info");
        }

        // getChild returns the first direct child of that name, so the pool size element must sit
        // directly under DBTransaction.
        Element txElement = configElement.getChild(DB_TRANSACTION_NAME);

        if (txElement != null){
            Element poolsizeElement = txElement.getChild(POOL_SIZE_NAME);
            if (poolsizeElement != null){
                try{
                    // Surrounding whitespace is trimmed. Unparsable text keeps the previous
                    // value, 500 by default.
                    txPoolSize = Integer.parseInt(poolsizeElement.getTextTrim());
                }catch(NumberFormatException e){
                }
            }
        }
    }

    private static LogInterface setupLogSystem(Document configDoc) throws IOException {
        Element configElement = configDoc.getRootElement();
        if (!CONFIG_NAME.equalsIgnoreCase(configElement.getName())) {
            System.err.println("Initialize log error:" + ERROR_MSG + "can not find config info");
        }

        Element logElement = configElement.getChild(LOG_NAME);

        if (logElement != null){
            // A log element replaces any earlier logger with one built from its settings.
            log = LoggerFactory.defaultLogger(logElement);
        }

        // Without a log element, a logger left from an earlier initConfig call is kept; otherwise
        // the default one is created.
        if  (log == null){
            log = LoggerFactory.defaultLogger();
        }
        return log;
    }
}
