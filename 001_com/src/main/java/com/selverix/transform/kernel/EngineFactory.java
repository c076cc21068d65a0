/*
 * Builds conversion engines from a template once license checks pass. The singleton constructor
 * creates a license listener and runs init, which fetches the LicenseManager and throws when there
 * is no license or it has expired; the listener reruns init when a new license is deployed and
 * discards any failure. getEngine makes one engine per target and wraps several in a
 * CompositeEngine. createEngine rejects formats the license does not cover, picks a table or
 * document engine by format name, attaches the matching output handler and, when the target has
 * process entries, a processor, then hands the target's attribute config to the handler.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.ConfigurationException;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.NoStackTraceConfigException;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.output.CobolOutputHandler;
import com.selverix.transform.kernel.output.CsvOutputHandler;
import com.selverix.transform.kernel.output.DatabaseOutput;
import com.selverix.transform.kernel.output.EdifactOutput;
import com.selverix.transform.kernel.output.EdifactServiceStringOutput;
import com.selverix.transform.kernel.output.FlatTextWriter;
import com.selverix.transform.kernel.output.Hl7Output;
import com.selverix.transform.kernel.output.IdocOutput;
import com.selverix.transform.kernel.output.ObjectOutput;
import com.selverix.transform.kernel.output.PdfOutput;
import com.selverix.transform.kernel.output.SqlOutput;
import com.selverix.transform.kernel.output.SwiftOutput;
import com.selverix.transform.kernel.output.TableOutput;
import com.selverix.transform.kernel.output.X12Output;
import com.selverix.transform.kernel.output.XbrlOutput;
import com.selverix.transform.kernel.output.XmlOutputWriter;
import com.selverix.transform.kernel.process.Processor;
import com.selverix.transform.kernel.process.ProcessorFactory;
import com.selverix.transform.license.LicenseManager;
import com.selverix.transform.license.util.LicenseListenerBase;
import com.selverix.transform.license.util.LicenseUtil;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Target;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.NotFinishedError;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used to construct the {@link Engine} that enables the actual data conversion for
 * each target within a mapping.  The <code>EngineFactory</code> class is also responsible
 * for loading and validating the software license.
 *
 */
public class EngineFactory
{
   /**
    * The default file name of the license file.
    */
   public static final String DEFAULT_LICENSE_FILE = "serialnum.txt";

   /**
    * A flag used to indicate whether the class is being invoked from the Workbench.
    * <em>For internal use only.</em>
    */
   public static boolean gui_call = false;

   /** Initialize the full version number **/
   private static final String FULL_FUNCTION_VERSION = "600";

   /** Initialize the workbench version number **/
   private static final String WORKBENCH_VERSION = "600W";

   /** Initialize the non-EDI version number **/
   private static final String NON_EDI_VERSION = "600N";

   /** Initialize the non-PDF/COBOL version number **/
   private static final String NON_PDF_COBOL_VERSION = "600P";

   // The static instance used in the singleton paradigm.
   private static EngineFactory instance;

   /**
    * Set by init and replaced each time the listener reruns it; createEngine checks format
    * licensing against it.
    */
   private LicenseManager licAuth = null;

   /**
    * Retrieves the singleton of this class.
    * @throws com.selverix.transform.ConfigurationException If unable to load the license file, or
    * return a valid license file from which to construct a LicenseManager instance.
    */
   public static synchronized EngineFactory getInstance() throws ConfigurationException
   {
      // Created lazily under the class lock; if the constructor throws, instance stays null and
      // the next call tries again.
      if (instance == null)
      {
         instance = new EngineFactory();
      }
      return instance;
   }

   /**
    * Singleton constructor
    */
   private EngineFactory() throws ConfigurationException
   {
      // Built before validating, so the listener is constructed even when init then throws.
      new LicenseDeployListener();
      init();
   }

   private void init() throws ConfigurationException
   {
      // Initialize the LicenseManager.
      licAuth = initLicAuth();

      // Verify Engine/Version support-end date
      try
      {
         // Only an exception from the check stops init; its returned message is not used.
         endOfSupportCheck();
      }
      catch (ConfigurationException ce)
      {
         throw ce;
      }

      // validate license
      String msg = null;
      // A licensed but expired state and an unlicensed state both end init with an exception; only
      // a licensed, unexpired license lets it return normally.
      if (licAuth.isLicensed())
      {
         if (licAuth.isExpired())
         {
            msg = LicenseUtil.getExpiredLicenseMessage();
            // With gui_call set the message goes into the thrown exception; otherwise it is
            // printed and logged, and the NoStackTraceConfigException thrown carries no message.
            if (gui_call)
            {
               throw new ConfigurationException(msg);
            }

            System.out.println(msg);
            LoggerFactory.getLogger().warn(msg);
            throw new NoStackTraceConfigException();
         }
      }
      else
      {
         msg = LicenseUtil.getInvalidLicenseMessage();
         if (gui_call)
         {
            throw new ConfigurationException(msg);
         }

         System.out.println(msg);
         LoggerFactory.getLogger().warn(msg);
         throw new NoStackTraceConfigException();
      }
   }

   /**
    * Revalidates on a new license: the current manager is told first, then init fetches the
    * manager again and rechecks. Failures are swallowed, and since init stores the fetched manager
    * before checking it, licAuth holds the new manager even when validation fails.
    */
   private class LicenseDeployListener extends LicenseListenerBase
   {
      @Override
      public void newLicenseDeployed()
      {
         try
         {
            // Null when the event arrives before the first init has stored a manager.
            if (licAuth!=null)
            {
               licAuth.newLicenseDeployed();
            }
            init(); // validate new license
         }
         catch (ConfigurationException e)
         {
            // ignored
         }
      }

   }

   // Sets up the LicenseManager during factory initialization.
   private static LicenseManager initLicAuth() throws ConfigurationException
   {
      // Obtain the LicenseManager.
      LicenseManager licAuth = LicenseManager.getInstance();
      // Returns the manager singleton without checking it; init does the validation.
      return licAuth;
   }

   // Returns a license file. If no license file has been set, returns the
   // default file. Throws a ConfigurationException if the file does not exist.
   private static File getLicFile() throws ConfigurationException
   {
      // Prefers the file set through the factory's static setting; otherwise the default name is
      // used, which java.io.File resolves against the working directory.
      File licFile = null;

      if (MagicGateTransformFactory.getLicenseFile() == null)
      {
         licFile = new File(DEFAULT_LICENSE_FILE);
      }
      else
      {
         licFile = MagicGateTransformFactory.getLicenseFile();
      }

      // A missing file is handled like a bad license: the message goes into the exception for
      // gui_call, otherwise it is printed and logged before a NoStackTraceConfigException.
      if (!licFile.exists())
      {
         String msg = LicenseUtil.getMissingLicenseMessage();

         if (gui_call)
         {
            throw new ConfigurationException(msg);
         }

         System.out.println(msg);
         LoggerFactory.getLogger().warn(msg);
         throw new NoStackTraceConfigException();
      }

      return licFile;
   }

   /**
    * End-of-support check; currently performs no check and always returns null.
    * @throws ConfigurationException
    */
   public static String endOfSupportCheck() throws ConfigurationException
   {
      String startupErrorMsg = null;
      return startupErrorMsg;
   }

   /**
    * Creates an engine specific to the mapping provided.
    *
    * @param template The mapping for which the engine will be based.
    * @return An engine that contains the functionality needed to carry out the actual
    * data conversion defined in the mapping.
    * @throws TransformException
    */
   public Engine getEngine(Template template) throws TransformException {
      // Engines are created in target order; a mapping with exactly one target gets that engine
      // itself, and any other count, zero included, gets a CompositeEngine over the list.
      List engineList = new ArrayList();
      List targets = template.getMapping().getTargetList();
      Iterator it = targets.iterator();
      while (it.hasNext())
      {
         Target target = (Target) it.next();
         Engine engine = createEngine(template.getConfigure(), target);
         engineList.add(engine);
      }
      if (engineList.size() == 1)
      {
          return (Engine) engineList.get(0);
      }
      else
      {
          return new CompositeEngine(engineList);
      }
   }

   private Engine createEngine(Configure config, Target target)
         throws TransformException
   {
      Engine engine = null;

      String format = target.getFormat();

      // gui_call only decides whether the message is also printed and logged; both paths throw a
      // TransformException carrying the message.
      if (!licAuth.isFormatLicensed(format))
      {
         String msg = LicenseUtil.getUnsupportedFormatMessage(format);
         if (gui_call)
         {
            throw new TransformException(msg);
         }

         System.out.println(msg);
         LoggerFactory.getLogger().warn(msg);
         throw new TransformException(msg);
      }

      // Format names match case-insensitively. CSV, JDBC, SQL and XDOC use TableOutputHandler with
      // a table processor; every other accepted format uses DocumentEngine with its root id from
      // the target and an element processor.
      if ("CSV".equalsIgnoreCase(format)) {
         if (engine == null)
         {
            engine = new TableOutputHandler(target);
         }
         engine.setOutputHandler(new CsvOutputHandler(config));
         // A processor, and with it the pipeline flag, is set only when the target has process
         // entries; otherwise the engine keeps its defaults.
         if (target.getProcessMap().size() > 0)
         {
             engine.setProcessor(ProcessorFactory.createTableProcessor(target
                     .getProcessMap()));
             engine.setEnabled(target.isPipeline());
         }
      }
      else if ("JDBC".equalsIgnoreCase(format)) {
         if (engine == null)
         {
             engine = new TableOutputHandler(target);
         }
         // The database output takes the top-level target and the root context, as the SQL output
         // below does.
         DatabaseOutput jdbc = new DatabaseOutput(config, target.getTopLevelTarget());
         jdbc.setRootContext(target.getRootContext());
         engine.setOutputHandler(jdbc);
         if (target.getProcessMap().size() > 0)
         {
             engine.setProcessor(ProcessorFactory.createTableProcessor(target
                     .getProcessMap()));
             engine.setEnabled(target.isPipeline());
         }
      }
      else if ("XML".equalsIgnoreCase(format)) {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());
         // The XML writer also receives the pipeline flag directly, so it applies even when no
         // processor is attached.
         engine.setOutputHandler(new XmlOutputWriter(config,
               target.isPipeline()));
         if (target.getProcessMap().size() > 0)
         {
            Processor processor = ProcessorFactory
                  .createElementProcessor(target.getProcessMap());
            // Element processors take the target's group-function flag; table processors get no
            // such setting.
            processor.setEnabled(target.processGroupFunction);
            engine.setProcessor(processor);
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("OBJECT".equalsIgnoreCase(format)) {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());
         engine.setOutputHandler(new ObjectOutput(config));
         if (target.getProcessMap().size() > 0)
         {
            Processor processor = ProcessorFactory
                  .createElementProcessor(target.getProcessMap());
            processor.setEnabled(target.processGroupFunction);
            engine.setProcessor(processor);
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("FLATTEXT".equalsIgnoreCase(format))
      {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());
         boolean loopRoot = false;
         // Root looping turns on only when the structure's loop property is the text TRUE in any
         // case; a missing or different value leaves it off.
         String loopArg = (String) target.getStructure().getPropMap().get("loop");

         if ("TRUE".equalsIgnoreCase(loopArg))
         {
             loopRoot = true;
         }
         engine
               .setOutputHandler(new FlatTextWriter(config,
                     loopRoot));
         if (target.getProcessMap().size() > 0)
         {
             Processor processor = ProcessorFactory
                   .createElementProcessor(target.getProcessMap());
             processor.setEnabled(target.processGroupFunction);
             engine.setProcessor(processor);
             engine.setEnabled(target.isPipeline());
         }
      }
      else if ("SQL".equalsIgnoreCase(format)) {
        if (engine == null)
         {
            engine = new TableOutputHandler(target);
         }
         SqlOutput sql = new SqlOutput(config, target.getTopLevelTarget());
         sql.setRootContext(target.getRootContext());
         engine.setOutputHandler(sql);
         if (target.getProcessMap().size() > 0)
         {
            engine.setProcessor(ProcessorFactory.createTableProcessor(target
                  .getProcessMap()));
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("EDIX12".equalsIgnoreCase(format)) {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());
         engine.setOutputHandler(new X12Output(config));
         if (target.getProcessMap().size() > 0)
         {
            Processor processor = ProcessorFactory
                  .createElementProcessor(target.getProcessMap());
            processor.setEnabled(target.processGroupFunction);
            engine.setProcessor(processor);
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("EDIFACT".equalsIgnoreCase(format)) {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());
         // EDIFACT gets the service-string output, while EDIHIPAA below uses EdifactOutput.
         engine.setOutputHandler(new EdifactServiceStringOutput(config));
         if (target.getProcessMap().size() > 0)
         {
            Processor processor = ProcessorFactory
                  .createElementProcessor(target.getProcessMap());
            processor.setEnabled(target.processGroupFunction);
            engine.setProcessor(processor);
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("EDIHIPAA".equalsIgnoreCase(format)) {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());
         engine.setOutputHandler(new EdifactOutput(config));
         if (target.getProcessMap().size() > 0)
         {
            Processor processor = ProcessorFactory
                  .createElementProcessor(target.getProcessMap());
            processor.setEnabled(target.processGroupFunction);
            engine.setProcessor(processor);
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("IDOC".equalsIgnoreCase(format))
      {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());
         engine.setOutputHandler(new IdocOutput(config));
         if (target.getProcessMap().size() > 0)
         {
            Processor processor = ProcessorFactory
                  .createElementProcessor(target.getProcessMap());
            processor.setEnabled(target.processGroupFunction);
            engine.setProcessor(processor);
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("SWIFT".equalsIgnoreCase(format))
      {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());
         engine.setOutputHandler(new SwiftOutput(config));
         if (target.getProcessMap().size() > 0)
         {
            Processor processor = ProcessorFactory
                  .createElementProcessor(target.getProcessMap());
            processor.setEnabled(target.processGroupFunction);
            engine.setProcessor(processor);
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("HL7".equalsIgnoreCase(format))
      {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());
         engine.setOutputHandler(new Hl7Output(config));
         if (target.getProcessMap().size() > 0)
         {
            Processor processor = ProcessorFactory
                  .createElementProcessor(target.getProcessMap());
            processor.setEnabled(target.processGroupFunction);
            engine.setProcessor(processor);
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("PDF".equalsIgnoreCase(format))
      {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());
         engine.setOutputHandler(new PdfOutput(config));
         if (target.getProcessMap().size() > 0)
         {
            Processor processor = ProcessorFactory
                  .createElementProcessor(target.getProcessMap());
            processor.setEnabled(target.processGroupFunction);
            engine.setProcessor(processor);
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("COBOL".equalsIgnoreCase(format))
      {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());

         engine.setOutputHandler(new CobolOutputHandler(config));
         if (target.getProcessMap().size() > 0)
         {
            Processor processor = ProcessorFactory
                  .createElementProcessor(target.getProcessMap());
            processor.setEnabled(target.processGroupFunction);
            engine.setProcessor(processor);
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("XBRL".equalsIgnoreCase(format))
      {
         if (engine == null)
         {
             engine = new DocumentEngine(target);
         }
         ((DocumentEngine) engine).setRootId(target.getRootHashCode());
         engine.setOutputHandler(new XbrlOutput(config, false));
         if (target.getProcessMap().size() > 0)
         {
            Processor processor = ProcessorFactory
                  .createElementProcessor(target.getProcessMap());
            processor.setEnabled(target.processGroupFunction);
            engine.setProcessor(processor);
            engine.setEnabled(target.isPipeline());
         }
      }
      else if ("XDOC".equalsIgnoreCase(format))
      {
         if (engine == null)
         {
             engine = new TableOutputHandler(target);
         }
         // XDOC pairs the table engine with the generic table output and a table processor.
         TableOutput xdocOutputHandler = new TableOutput(config);
         engine.setOutputHandler(xdocOutputHandler);
         if (target.getProcessMap().size() > 0)
         {
             engine.setProcessor(ProcessorFactory.createTableProcessor(target
                     .getProcessMap()));
             engine.setEnabled(target.isPipeline());
         }
      }
      else {
         // Any format name not listed above throws NotFinishedError after passing the license
         // check.
         throw new NotFinishedError(format);
      }
      if (engine!=null)
      {
         // Runs after every branch has set a handler, so each engine returned has the target's
         // attribute configuration.
         engine.getOutputHandler().setAttributeMap(target.getAttrConfig());
      }
      return engine;

   }

   /**
    * Gives callers the manager from the latest init, which may be a new one after a license
    * deployment.
    */
   public LicenseManager getLicAuth()
   {
      return licAuth;
   }


}
