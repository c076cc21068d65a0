/*
 * Feeds several source inputs to a pluggable preparser that combines them into one SAX stream. The
 * first parse call builds the preparser. The PREPARSER property picks a built-in preparser or
 * names a class, which is loaded from the class path or else from an external folder derived from
 * the template location. Each Subinput child of the INPUT_STRUCTURE property is then wrapped and
 * added as a source. The preparser is kept in a field, so later calls only pass the new input to
 * parseInputs and run execute.
 */
package com.selverix.transform.parser;

import com.selverix.transform.AbstractMultiInput;
import com.selverix.transform.ParameterInputSource;
import com.selverix.transform.debug.SourceInput;
import com.selverix.transform.debug.Template;
import com.selverix.transform.kernel.sax.SaxEventHandler;
import com.selverix.transform.util.JarClassLoaders;
import com.selverix.transform.util.resource.UrlResources;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;
import org.xml.sax.InputSource;

public class MultipleInputsParser extends AbstractParser {
    private static final String PARSER_NAME = "MultipleInputsParser";
    /**
     * Public so it can be set before parsing; a non-null value skips the whole setup block,
     * including adding sources.
     */
    public AbstractMultiInput preparser = null;

    private MultipleInputsParser(boolean strict) {
        super();
        this.strict = strict;
    }

    public static MultipleInputsParser create(boolean strict) {
        return new MultipleInputsParser(strict);
    }

    public String getName2() {
        /*Name parser*/
        return PARSER_NAME;

    }

    /**
     * Defines driver entry point.
     * @param   input   Source stream to be converted
     * @exception   IOException File IO error
     * @exception   ParserException Parsing error
     */

    public void parse(InputSource input) throws IOException, ParserException {

        // Without a SaxEventHandler there is no context for the sources, so the call returns
        // without reading anything.
        if (! (contentHandler instanceof SaxEventHandler)) return;

        String preparserName;

        if (preparser == null) {
            preparserName = (String) getProperty
                    ("preparser".toUpperCase());
            String templatePath =
                    (String) this.getProperty("templateSystemId".toUpperCase());

            try {
                // A missing or empty name, or DefaultPreparser, selects SourceTransformer, and
                // SimpleMergePreparser selects ElementMerger; any other value is taken as a class
                // name.
                if (preparserName == null || preparserName.length() < 1 ||
                        preparserName.equals("DefaultPreparser")) {
                    preparser = new SourceTransformer();
                } else if (preparserName.equals("SimpleMergePreparser")) {
                    preparser = new ElementMerger();
                } else {
                    Class preparserCls;
                    try {
                        preparserCls = Class.forName(preparserName);
                    } catch (ClassNotFoundException e) {
                        // A second lookup through a class loader over the external preparsers path
                        // happens only when a template location is known; otherwise the
                        // ClassNotFoundException is reported below.
                        if (templatePath != null) {
                            preparserCls = Class.forName(preparserName, true, JarClassLoaders.
                                    createClassLoader(UrlResources.
                                    externalPreparsersPath(templatePath)));
                        } else {
                            throw e;
                        }
                    }
                    // The class needs a public no-argument constructor. Instantiation, access and
                    // class-loading failures are turned into ParserExceptions keyed by cause, with
                    // the class name as argument.
                    preparser = (AbstractMultiInput) preparserCls.newInstance();
                }
            } catch (InstantiationException e) {
                throw new ParserException("ERROR",
                        "parser.init.instance",
                        new String[] {preparserName});
            } catch (IllegalAccessException e) {
                throw new ParserException("ERROR",
                        "parser.init.illegal",
                        new String[] {preparserName});
            } catch (ClassNotFoundException e) {
                throw new ParserException("ERROR",
                        "parser.init.classNotFound",
                        new String[] {preparserName});
            } catch (NoClassDefFoundError err) {
                throw new ParserException("ERROR",
                        "parser.init.noClassDef",
                        new String[] {preparserName});
            }
            Element inputStructure = (Element) this.getProperty("INPUT_STRUCTURE");

            String root = (String) this.getProperty("root".toUpperCase());
            // Sources are added in the order of the Subinput elements in the active template
            // namespace.
            List inputsList = inputStructure.getChildren("Subinput", Template.getActiveNamespace());
            int size = inputsList.size();

            for (int i = 0; i < size; i++) {
                Element inputElement = (Element) inputsList.get(i);
                try {
                    SourceInput inputSource = new SourceInput(
                            inputElement , options ,
                            ((SaxEventHandler)contentHandler).getContext()) ;
                    preparser.addSource(inputSource);

                } catch (Exception e) {
                    // A Subinput that fails to build stops the setup after its stack trace, so
                    // the next call builds the preparser again.
                    e.printStackTrace();
                    preparser = null;
                    throw new ParserException("FATAL_ERROR", e);
                }
            }

            try {
                // The root name is passed on only when the ROOT property is non-empty.
                if (root != null && root.length() > 0) {
                    preparser.setRootName(root);
                }
                preparser.setErrorHandler(errorHandler);
                preparser.setContentHandler(contentHandler);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParserException("FATAL_ERROR", e);
            }

        }

        try {
            // The input must be a ParameterInputSource. This runs on every call with the preparser
            // built earlier, and any failure becomes a FATAL_ERROR ParserException.
            preparser.parseInputs((ParameterInputSource) input);
            preparser.execute();

        } catch (Exception e) {
            e.printStackTrace();
            throw new ParserException("FATAL_ERROR", e);
        }

    }

}
