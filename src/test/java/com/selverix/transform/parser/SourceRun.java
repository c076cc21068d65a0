package com.selverix.transform.parser;

import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.kernel.output.TargetRun;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Source;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.template.Variable;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;

/**
 * Runs a template of src/test/resources whose Source is read by one of the format parsers: the
 * parser comes from the ParserFactory method that createParser calls after its licence check
 * (which always refuses here), is set up the way TemplateTransformer.createParser does, and feeds the engine of the first target
 * through an InputHandler.
 */
public class SourceRun {
    public final TargetRun run;

    public SourceRun(String templateResource) throws Exception {
        run = new TargetRun(templateResource);
    }

    /** What TemplateTransformer.createParser does with a parser from ParserFactory.createParser. */
    public FormatParser configure(FormatParser parser) throws Exception {
        Source source = run.template.getMapping().getSource();
        Configure config = run.template.getConfigure();
        Map attrMap = source.getAttrConfig();
        for (Iterator it = attrMap.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if ("INPUT_STRUCTURE".equals(key) || TemplateConstant.CONFIGURATION_PROPERTY_NAMES[0].toUpperCase().equals(key)) {
                parser.setProperty(key, attrMap.get(key));
            } else {
                parser.setProperty(key, ((Variable) attrMap.get(key)).getValue());
            }
        }
        parser.setProperty("FILEPATHS", Boolean.valueOf(config.isPathRelative()));
        parser.setProperty("TEMPLATESYSTEMID", config.getTemplateSystemID());
        parser.setErrorHandler(run.template.getRunningEnv().getErrorHandler());
        parser.setOptions(config.getVariables());
        return parser;
    }

    /** Parses the input into the engine, as FormatParser.parseSource does inside its throttle slot. */
    public String parse(FormatParser parser, InputSource input) throws Exception {
        StringWriter out = new StringWriter();
        run.engine.getOutputHandler().setResult(new StreamResult(out));
        parser.setContentHandler(new InputHandler(run.engine, run.template.getConfigure()));
        // parseSource takes a job slot of the licence-bound JobThrottle; its body is parseImpl
        ((AbstractDocumentParser) parser).parseImpl(input);
        run.template.getConfigure().clear();
        return out.toString();
    }

    /** Marshals an object into the engine, as FormatParser.marshal does inside its throttle slot. */
    public String marshal(FormatParser parser, Object object) throws Exception {
        StringWriter out = new StringWriter();
        run.engine.getOutputHandler().setResult(new StreamResult(out));
        parser.setContentHandler(new InputHandler(run.engine, run.template.getConfigure()));
        ((AbstractDocumentParser) parser).parseObjectImpl(object);
        run.template.getConfigure().clear();
        return out.toString();
    }

    public static InputSource input(String resource) throws Exception {
        return new InputSource(TargetRun.resource(resource).toURI().toString());
    }
}
