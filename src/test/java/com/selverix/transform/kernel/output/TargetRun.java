/*
 * Builds a Template from a template source and runs it, then chooses an Engine and output handler
 * from the format of the first target in the template's target list. The same error handler goes
 * into both the template's running environment and the engine. run parses an input file with SAX
 * and feeds its events through an InputHandler into that engine. The constructor does all the
 * setup once, and each run call sets the Result before parsing and calls clear on the template's
 * Configure afterwards, so one TargetRun can run several inputs in turn.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.CascadeException;
import com.selverix.transform.kernel.DocumentEngine;
import com.selverix.transform.kernel.Engine;
import com.selverix.transform.kernel.TableOutputHandler;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.kernel.process.Processor;
import com.selverix.transform.kernel.process.ProcessorFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Target;
import com.selverix.transform.template.Template;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Runs one template of src/test/resources the way TemplateTransformer does for a SAX source, with
 * the engine and output handler that EngineFactory.createEngine builds for its first target after
 * the licence check (which always refuses here).
 */
public class TargetRun {
    /** Exceptions the transform handed to its error handler. */
    public final List<CascadeException> errors = new ArrayList<CascadeException>();
    /**
     * Built and run once in the constructor, then reused by every run call.
     */
    public final Template template;
    /**
     * Built only for the first target of the template's target list, so any later targets in a
     * template are not run.
     */
    public final Engine engine;

    /**
     * The name is resolved on the test classpath through resource.
     */
    public TargetRun(String templateResource) throws Exception {
        this(new StreamSource(resource(templateResource)));
    }

    public TargetRun(javax.xml.transform.Source templateSource) throws Exception {
        // The template is run before the engine is built, because the engine reads its configure,
        // mapping and running environment.
        template = new Template(templateSource, null);
        template.run();
        // The cast is needed because the target list comes back untyped.
        engine = createEngine(template.getConfigure(), (Target) template.getMapping().getTargetList().get(0));
        engine.setEnvironment(template.getRunningEnv());
        // Every reported exception is added to errors, but only those whose error level is exactly
        // "FATAL_ERROR" are rethrown. Warnings and non-fatal errors pile up in errors while the
        // transform goes on.
        com.selverix.transform.ErrorHandler handler = e -> {
            errors.add(e);
            if ("FATAL_ERROR".equals(e.getErrorLevel())) throw e;
        };
        // The handler is shared, so errors from the template environment and from the engine all
        // land in the one list.
        template.getRunningEnv().setErrorHandler(handler);
        engine.setErrorHandler(handler);
    }

    /**
     * ClassLoader.getResource returns null for a missing name, so a missing resource ends in a
     * NullPointerException. File(URI) only accepts file: URIs, so the resources must be plain
     * files on disk.
     */
    public static File resource(String name) throws Exception {
        return new File(TargetRun.class.getClassLoader().getResource(name).toURI());
    }

    /** Transforms an XML input of src/test/resources into the result. */
    public void run(String inputResource, Result result) throws Exception {
        // The result has to be set before parsing, because output goes to it while SAX events
        // arrive.
        engine.getOutputHandler().setResult(result);
        SAXParserFactory f = SAXParserFactory.newInstance();
        // With namespace awareness on, the InputHandler gets namespace URIs and local names
        // instead of raw prefixed names.
        f.setNamespaceAware(true);
        XMLReader reader = f.newSAXParser().getXMLReader();
        reader.setContentHandler(new InputHandler(engine, template.getConfigure()));
        // The input is given as a URI system id rather than a stream, so relative references in
        // the document resolve against its own location.
        reader.parse(new InputSource(resource(inputResource).toURI().toString()));
        template.getConfigure().clear();
    }

    /** Transforms the input and returns the output as text. */
    public String run(String inputResource) throws Exception {
        // The whole output is collected in memory and returned once the parse ends.
        StringWriter out = new StringWriter();
        run(inputResource, new StreamResult(out));
        return out.toString();
    }

    /** What EngineFactory.createEngine builds after the format licence check. */
    static Engine createEngine(Configure config, Target target) throws Exception {
        // Upper-casing makes the format match regardless of case, so "csv" is treated as "CSV".
        String format = target.getFormat().toUpperCase();
        // The four table formats get a TableOutputHandler as their engine, and every other format
        // gets a DocumentEngine that carries the target's root id.
        boolean table = format.equals("CSV") || format.equals("JDBC") || format.equals("SQL") || format.equals("XDOC");
        Engine engine;
        if (table) {
            engine = new TableOutputHandler(target);
        } else {
            engine = new DocumentEngine(target);
            ((DocumentEngine) engine).setRootId(target.getRootHashCode());
        }
        // An unknown format throws IllegalArgumentException carrying the upper-cased name, before
        // any processor or attribute map is set.
        if (format.equals("CSV")) {
            engine.setOutputHandler(new CsvOutputHandler(config));
        } else if (format.equals("JDBC")) {
            // JDBC and SQL are the only handlers given the top-level target and the root context.
            DatabaseOutput jdbc = new DatabaseOutput(config, target.getTopLevelTarget());
            jdbc.setRootContext(target.getRootContext());
            engine.setOutputHandler(jdbc);
        } else if (format.equals("SQL")) {
            SqlOutput sql = new SqlOutput(config, target.getTopLevelTarget());
            sql.setRootContext(target.getRootContext());
            engine.setOutputHandler(sql);
        } else if (format.equals("XDOC")) {
            engine.setOutputHandler(new TableOutput(config));
        } else if (format.equals("XML")) {
            engine.setOutputHandler(new XmlOutputWriter(config, target.isPipeline()));
        } else if (format.equals("OBJECT")) {
            engine.setOutputHandler(new ObjectOutput(config));
        } else if (format.equals("FLATTEXT")) {
            // The "loop" property is on only when it equals "TRUE" in any case. A missing property
            // gives null, and equalsIgnoreCase(null) is false.
            String loop = (String) target.getStructure().getPropMap().get("loop");
            engine.setOutputHandler(new FlatTextWriter(config, "TRUE".equalsIgnoreCase(loop)));
        } else if (format.equals("PDF")) {
            engine.setOutputHandler(new PdfOutput(config));
        } else if (format.equals("XBRL")) {
            engine.setOutputHandler(new XbrlOutput(config, false));
        } else if (format.equals("EDIX12")) {
            engine.setOutputHandler(new X12Output(config));
        } else if (format.equals("EDIFACT")) {
            engine.setOutputHandler(new EdifactServiceStringOutput(config));
        } else if (format.equals("EDIHIPAA")) {
            engine.setOutputHandler(new EdifactOutput(config));
        } else if (format.equals("IDOC")) {
            engine.setOutputHandler(new IdocOutput(config));
        } else if (format.equals("SWIFT")) {
            engine.setOutputHandler(new SwiftOutput(config));
        } else if (format.equals("HL7")) {
            engine.setOutputHandler(new Hl7Output(config));
        } else if (format.equals("COBOL")) {
            engine.setOutputHandler(new CobolOutputHandler(config));
        } else {
            throw new IllegalArgumentException(format);
        }
        // A processor is attached only when the process map has entries: a table processor for the
        // table formats, otherwise an element processor enabled by processGroupFunction. With an
        // empty process map, setEnabled on the engine is never called.
        if (target.getProcessMap().size() > 0) {
            if (table) {
                engine.setProcessor(ProcessorFactory.createTableProcessor(target.getProcessMap()));
            } else {
                Processor processor = ProcessorFactory.createElementProcessor(target.getProcessMap());
                processor.setEnabled(target.processGroupFunction);
                engine.setProcessor(processor);
            }
            engine.setEnabled(target.isPipeline());
        }
        // The target's attribute map goes onto the output handler for every format, after the
        // handler has been chosen.
        engine.getOutputHandler().setAttributeMap(target.getAttrConfig());
        return engine;
    }
}
