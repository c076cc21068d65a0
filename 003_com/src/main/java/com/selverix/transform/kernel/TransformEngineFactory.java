/*
 * Validates the license once per JVM, then turns a mapping template into event-sink engines, one
 * per output target. getInstance lazily creates the single instance, whose constructor runs
 * checkLicense; only that sets the license field, so createEngine and createTargetEngine rely on
 * getInstance having succeeded. createEngine asks createTargetEngine for each mapping element and
 * wraps several results in a CompositeEngine. Every license failure follows one pattern: throw
 * when throwOnError is set, otherwise print the message, log it and end the process with
 * System.exit(-1).
 */
package com.selverix.transform.kernel;

import com.selverix.transform.LicenseException;
import com.selverix.transform.TransformEngine;
import com.selverix.transform.TransformError;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.OutputTargetBuilder;
import com.selverix.transform.debug.Template;
import com.selverix.transform.kernel.actions.ActionProcessor;
import com.selverix.transform.kernel.actions.ProcessorFactory;
import com.selverix.transform.kernel.output.CobolOutputHandler;
import com.selverix.transform.kernel.output.CsvWriter;
import com.selverix.transform.kernel.output.EdifactWriter;
import com.selverix.transform.kernel.output.FlatTextWriter;
import com.selverix.transform.kernel.output.IdocWriter;
import com.selverix.transform.kernel.output.Hl7Writer;
import com.selverix.transform.kernel.output.JdbcTableWriter;
import com.selverix.transform.kernel.output.PdfFormWriter;
import com.selverix.transform.kernel.output.SqlQueryWriter;
import com.selverix.transform.kernel.output.SwiftWriter;
import com.selverix.transform.kernel.output.X12Envelope;
import com.selverix.transform.kernel.output.X12ExtendedEnvelope;
import com.selverix.transform.kernel.output.XbrlInstanceWriter;
import com.selverix.transform.kernel.output.XmlObjectWriter;
import com.selverix.transform.kernel.output.XmlWriter;
import com.selverix.transform.license.LicenseAuthenticator;
import com.selverix.transform.license.cli.LicenseUtil;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.UnderDevelopmentError;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransformEngineFactory
{
    /**
     * Same value as the literal used in checkLicense when TransformEngine.licenseFile is unset.
     */
    public final static String SERIAL_FILE_NAME = "serialnum.txt";
    private final static String EDITION_BASIC = "600";
    private final static String EDITION_WORKGROUP = "600W";
    private final static String EDITION_NETWORK = "600N";
    private final static String EDITION_PROFESSIONAL = "600P";
    
    private static TransformEngineFactory instance = null;
    /**
     * Static, so the check runs once per JVM. It is set true after checkLicense finishes without
     * throwing or exiting.
     */
    private static boolean initialized = false;
    /**
     * Switches license failures from System.exit(-1) to an exception. It must be set before the
     * first getInstance call for the startup checks to honour it. createEngine and
     * createTargetEngine read it again on each call.
     */
    public static boolean throwOnError = false;
    
    /**
     * Filled by checkLicense and stays null until the constructor's check has run. The
     * engine-creation methods read it for the per-API and per-format checks.
     */
    private LicenseAuthenticator license = null;

    /**
     * Synchronized so concurrent first calls build and check only once. If the constructor throws,
     * instance stays null and initialized stays false, so the next call retries the whole check.
     */
    public synchronized static TransformEngineFactory getInstance()
            throws TransformError
    {
        if(instance == null) instance = new TransformEngineFactory();
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get a factory, and the license check always runs
     * first.
     */
    private TransformEngineFactory() throws TransformError
    {
        checkLicense();
    }

    /**
     * Checks run in a fixed order: the file exists, it loads, the license is valid, it is not
     * expired, and it matches version "6.1". The first failure stops the sequence.
     */
    private void checkLicense() throws TransformError
    {
        if(! initialized)
        {
            File licFile = null;
            // An explicit TransformEngine.licenseFile takes priority; otherwise serialnum.txt is
            // resolved against the working directory.
            if(TransformEngine.licenseFile == null)
                licFile = new File("serialnum.txt");
            else licFile = TransformEngine.licenseFile;
            if(! licFile.exists())
            {
                String msg = LicenseUtil.missMessage();
                if(throwOnError) throw new TransformError(msg);
                System.out.println(msg);
                LogConfigurator.getLog().logMessage(msg);
                System.exit(-1);
            }
            license = new LicenseAuthenticator();
            try
            {
                // Any exception from loading, not only I/O, is reported with the invalid-license
                // message.
                license.loadLicense(licFile);
            }
            catch(Exception ex)
            {
                String msg = LicenseUtil.invalidMessage();
                if(throwOnError) throw new TransformError(msg);
                System.out.println(msg);
                LogConfigurator.getLog().logMessage(msg);
                System.exit(-1);
            }
            // Validity is checked before expiry and version, so a license that is both invalid and
            // expired reports the invalid message.
            if(license.isValid())
            {
                if(license.isExpired())
                {
                    String msg = LicenseUtil.expireMessage();
                    if(throwOnError) throw new TransformError(msg);
                    System.out.println(msg);
                    LogConfigurator.getLog().logMessage(msg);
                    System.exit(-1);
                }
                if(! license.isVersionMatch("6.1"))
                {
                    String msg = LicenseUtil.invalidMessage();
                    if(throwOnError) throw new TransformError(msg);
                    System.out.println(msg);
                    LogConfigurator.getLog().logMessage(msg);
                    System.exit(-1);
                }
            }
            else
            {
                String msg = LicenseUtil.invalidMessage();
                if(throwOnError) throw new TransformError(msg);
                System.out.println(msg);
                LogConfigurator.getLog().logMessage(msg);
                System.exit(-1);
            }            
        }
        // Reached only when every check passed or had already been done, because each failure path
        // throws or exits first.
        initialized = true;
    }

    /**
     * Builds one engine per element of the template's mapping, in mapping order, all sharing the
     * template's configuration. A single target is returned as is. Two or more are wrapped in a
     * CompositeEngine whose child order matches the mapping. An empty mapping gives a
     * CompositeEngine with no children, since its size is 0, not 1.
     */
    public XmlEventSink createEngine(Template template)
            throws LicenseException
    {
        // This check acts only when throwOnError is false, where a disabled API ends the process.
        // With throwOnError set, creation continues without a check.
        if(!license.isApiEnabled() && ! throwOnError)
        {
            String msg = LicenseUtil.invalidMessage();
            System.out.println(msg);
            LogConfigurator.getLog().logMessage(msg);
            System.exit(-1);
        }
        List engineList = new ArrayList();
        List targets = template.getMapping().getElements();
        for(Iterator it = targets.iterator(); it.hasNext();)
        {
            OutputTargetBuilder target = (OutputTargetBuilder)it.next();
            XmlEventSink engine = createTargetEngine(template.getConfiguration(), target);
            engineList.add(engine);
        }
        if(engineList.size() == 1)
            return (XmlEventSink)engineList.get(0);
        return new CompositeEngine(engineList);
    }

    /**
     * Chooses the engine type and writer from the target's format, compared case-insensitively.
     * CSV, JDBC and SQL build a TransformStep with a table processor. Every other matched format
     * builds an ElementBuilder rooted at the target's root context, with an XML processor that
     * also gets the target's functionUsed map. In every branch, a processor and the pipeline flag
     * (from isLeafOnly) are set only when the target has pending actions; a target without them
     * gets no processor from this method.
     */
    private XmlEventSink createTargetEngine(Configure config, OutputTargetBuilder target)
            throws LicenseException
    {
        XmlEventSink engine = null;
        String format = target.getFormat();
        // The format is checked against the license before anything is built. With throwOnError
        // set, a refusal raises LicenseException instead of exiting.
        if(! license.isFormatEnabled(format))
        {
            String msg = LicenseUtil.notSupportedMessage(format);
            if(throwOnError) throw new LicenseException(msg);
            System.out.println(msg);
            LogConfigurator.getLog().logMessage(msg);
            System.exit(-1);
        }
        if("CSV".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new TransformStep(target);
            engine.setOutputHandler(new CsvWriter(config));
            if(target.getPendingActions().size() > 0)
            {
                engine.setProcessor(ProcessorFactory.createTableProcessor(target.getPendingActions()));
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("JDBC".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new TransformStep(target);
            // JDBC and SQL writers take the target's isFlagged value and its action list as
            // records; the CSV writer takes neither.
            JdbcTableWriter jdbc = new JdbcTableWriter(config, target.isFlagged());
            jdbc.setRecords(target.getActionList());
            engine.setOutputHandler(jdbc);
            if(target.getPendingActions().size() > 0)
            {
                engine.setProcessor(ProcessorFactory.createTableProcessor(target.getPendingActions()));
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("XML".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            // Only the XML branch passes isLeafOnly to its writer as well as to setPipeline.
            engine.setOutputHandler(new XmlWriter(config, target.isLeafOnly()));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                // Unlike the table processor, the XML processor gets the target's functionUsed map
                // before it is attached.
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("FLATTEXT".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            engine.setOutputHandler(new FlatTextWriter(config));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("SQL".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new TransformStep(target);
            SqlQueryWriter sql = new SqlQueryWriter(config, target.isFlagged());
            sql.setRecords(target.getActionList());
            engine.setOutputHandler(sql);
            if(target.getPendingActions().size() > 0)
            {
                engine.setProcessor(ProcessorFactory.createTableProcessor(target.getPendingActions()));
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("OBJECT".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            engine.setOutputHandler(new XmlObjectWriter(config));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("EDIX12".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            engine.setOutputHandler(new X12Envelope(config));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("EDIFACT".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            engine.setOutputHandler(new EdifactWriter(config));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("EDIHIPAA".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            engine.setOutputHandler(new X12ExtendedEnvelope(config));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("IDOC".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            engine.setOutputHandler(new IdocWriter(config));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("SWIFT".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            engine.setOutputHandler(new SwiftWriter(config));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("HL7".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            engine.setOutputHandler(new Hl7Writer(config));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("PDF".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            engine.setOutputHandler(new PdfFormWriter(config));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        if("COBOL".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            engine.setOutputHandler(new CobolOutputHandler(config));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
	if("XBRL".equalsIgnoreCase(format))
        {
            if(engine == null)
                engine = new ElementBuilder(target);
            ((ElementBuilder)engine).setRootId(target.getRootContext());
            // The writer's second constructor argument is fixed at false here, while the XML
            // branch takes it from the target.
            engine.setOutputHandler(new XbrlInstanceWriter(config, false));
            if(target.getPendingActions().size() > 0)
            {
                ActionProcessor processor = ProcessorFactory.createXmlProcessor(target.getPendingActions());
                processor.setProcessMap(target.functionUsed);
                engine.setProcessor(processor);
                engine.setPipeline(target.isLeafOnly());
            }

        }
        else
        {
	    // Any format not matched above ends here with UnderDevelopmentError, even one the license
	    // allows, so a new format needs its own branch.
	    throw new UnderDevelopmentError(format);
        }
        // Every branch that reaches this line has set an output handler. The writer is initialised
        // with the target's attribute map only after the engine, writer and processor are wired
        // together.
        engine.getOutputHandler().init(target.getAttributeMap());
        return engine;
    }
}
