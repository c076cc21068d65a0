/*
 * Turns a DOM tree into HL7 text on the inherited buffered writer, and can first validate it
 * against a dictionary. On its first call, output loads the dictionary settings from the template
 * attributes. Each call then runs parseTree, which sets either a single Hl7Message or an HL7File.
 * toString and getSegments read whichever of the two is set, so they only work between parseTree
 * and the reset at the end of output. The dictionary's validate receives this handler, which
 * exposes the parsed segments through the Hl7Container interface.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.HL7Dictionary;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.HL7Toolkit;
import com.selverix.transform.util.io.FileUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * <code>Hl7Output</code> class represents HL7 element in
 * Output, which contains Segment.
 */
public class Hl7Output extends AbstractOutputHandler implements Hl7Container {

    /**
     * HL7 representation
     */
    private HL7File tree;

    /**
     * HL7 representation
     */
    private Hl7Message message;

    /**
     * is validating or not
     */
    protected boolean validating;

    /**
     * HL7Dictionary,
     */
    private HL7Dictionary dictionary;

    /**
     * Constructor
     *
     * @param conf - Configure
     */
    public Hl7Output(Configure conf) {
        // Stored so that loadDictionary can later resolve relative dictionary paths against the
        // template location.
        super.configure = conf;
    }

    /**
     * This method is to output a DOM Node.
     *
     * @param element -- The dom element to be handled.
     * @throws OutputException -- If there is any problem in the operation.
     */
    public void output(Node element) throws OutputException {
        super.advanceOutput();
        try {
            // written is set before loadDictionary runs, so the dictionary is prepared once per
            // handler, and a load that throws is not retried on later calls.
            if (!written) {
                //prepare dictionary for one-time
                written = true;
                loadDictionary(super.attributeMap);
            }
            if (resultType == STREAM_RESULT) {
                if (bufferedWriter != null) {
                    try {
                        // Sets message or tree, which toString below depends on.
                        parseTree(element);
                        //validate, then write
                        if (!validating || dictionary.validate(this)) {
                            bufferedWriter.write(this.toString());
                            bufferedWriter.flush();
                        }
                        // Clearing both lets the next element start fresh; after this, toString
                        // and getSegments have nothing to read until the next parseTree.
                        tree = null;
                        message = null;
                    } catch (IOException ioe) {
                        throw new OutputException(null, ioe);
                    }
                }
                // With a stream result but no writer, the element is dropped without error.
                return;
            }
            // Any other result type fails: unknown gives code 300-0004, and every remaining type
            // gives 300-0001.
            if (resultType == UNKNOWN_RESULT) {
                throw new OutputException(null, "300-0004",
                                          new String[] { "HL7" });
            }
            throw new OutputException(null, "300-0001", new String[] { "HL7" });
        } catch (OutputException oex) {
            throw oex;
        } catch (Exception ex) {
            throw new HL7OutputException("ERROR", ex);
        }
    }

    /**
     * load dictionary
     *
     * @param map HashMap
     * @throws Exception
     */
    private void loadDictionary(Map map) throws Exception {
        //check to see if validation is needed
        //attributes from template
        validating = "TRUE".equalsIgnoreCase(((Variable)map.get(
                "validating".toUpperCase())).getValue());
        // Attribute keys are looked up in upper case. A missing VALIDATING entry throws
        // NullPointerException, which output wraps.
        if (validating) {
            //prepare dictionay
            String struct = ((Variable)map.get("structure".toUpperCase())).getValue();
            // The datatype and batch attributes are optional: a missing entry leaves the value
            // null because the exception is swallowed.
            String dt = null;
            try {
                dt = ((Variable)map.get(TemplateConstant.DATATYPE_ATTRIBUTE
                        .toUpperCase())).getValue();
            } catch (Exception iex) {
            }
            String batch = null;
            try {
                batch = ((Variable)map.get(TemplateConstant.BATCH_ATTRIBUTE.toUpperCase())).getValue();
            } catch (Exception iex) {
            }
            // Required when validating; Boolean.valueOf gives true only for "true" in any case, so
            // any other text means false.
            String useBatchStr =
                ((Variable)map.get(TemplateConstant.USE_BATCH_ATTRIBUTE.toUpperCase())).getValue();
            boolean useBatch = Boolean.valueOf(useBatchStr).booleanValue();
            //resolve to relative path
            if (super.configure.isPathRelative()) {
                // Paths are only rewritten when a template location is known; otherwise they are
                // passed on as given.
                String templLoc = super.configure.getTemplateSystemID();
                if (templLoc != null) {
                    struct = FileUtil.fullPath(templLoc, struct);
                    // Empty or null datatype and batch paths are left unresolved.
                    if (dt != null && dt.length() > 0) {
                        dt = FileUtil.fullPath(templLoc, dt);
                    }
                    if (batch != null && batch.length() > 0) {
                        batch = FileUtil.fullPath(templLoc, batch);
                    }
                }
            }
            dictionary = (HL7Dictionary)DictionaryFactory.getDictionary(
                    struct, dt, batch, useBatch, DocumentType.HL7_TYPE);
        }
    }

    /**
     * Parses the tree
     *
     * @param hl7Tree tree
     * @throws HL7OutputException
     */
    private void parseTree(Node hl7Tree) throws HL7OutputException {
        List list = HL7Toolkit.getChildren(hl7Tree);
        // A tree with no child elements is rejected before anything is built.
        if (list.size() == 0)
            throw new HL7OutputException("ERROR",
                                         "transform.msg.hl7.output.emptyTree");
        Node message0 = (Node)list.get(0);
        String name = message0.getNodeName();
        // A lone child with a three-letter name other than FHS or FTS is built as one message. Two
        // or more children, or a name such as FHS, make the whole tree an HL7File.
        if (list.size() == 1 && name.length() == 3 &&
            !name.equals("FHS") &&
            !name.equals("FTS")) {
            message = new Hl7Message(message0);
            tree = null;
        } else {
            message = null;
            tree = new HL7File(hl7Tree);
        }
    }

    /**
     * Returns String representation of HL7 segment
     *
     * @return String segment
     */
    public String toString() {
        // Requires parseTree to have run since the last write; with both fields null,
        // tree.toString() throws NullPointerException.
        if (message != null) {
            return message.toString();
        } else {
            return tree.toString();
        }
    }

    /**
     * Gets the segments
     *
     * @return segments
     */
    public List getSegments() {
        // Has the same precondition as toString; for a single message the list starts with the MSH
        // header.
        return (message != null) ? message.getSegments() : tree.getSegments();
    }


}
