package com.selverix.transform.kernel.output;

import com.selverix.d2e.io.D2EOutputStream;
import com.selverix.d2e.io.IoUtility;
import com.selverix.d2e.util.translate.Translate;
import com.selverix.transform.LicenseException;
import com.selverix.transform.ResultCollector;
import com.selverix.transform.TransformException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dictionary.DictionaryException2;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.MessageFormatter;
import com.selverix.transform.util.cobol.CobolUtil;
import com.selverix.transform.util.cobol.CopybookNode;
import com.selverix.transform.util.cobol.OccursClause;
import com.selverix.transform.util.flatdata.FlatDataException;
import com.selverix.transform.util.resource.UrlResources;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * The <code>OutputHandler</code> implementation for COBOL copybook output.
 * 
 * <p>
 * This <code>OutputHandler</code> can translate a document node tree object
 * and write out a flat text file in accordance to a COBOL sharable
 * dictionary. The data output format is as follows. The fields with "COMP-3"
 * usage are output as packed decimal. The alphanumeric, alphabetic and
 * numeric fields without "COMP" or "COMP-3" usage are displayed. The implicit
 * decimal point and the sign byte features are covered in this formatting.
 * 
 */
public class CobolOutputHandler extends AbstractOutputWriter {

    /**
     * Shared constants. zeroCount stands for a missing occurs counter and is also reported as the
     * lower bound in occursCountError.
     */
    final static byte zeroByte = 0;
    final static Integer zeroCount = new Integer(0);
    final static char zeroChar = '0';
    final static char decimalPoint = '.';
    final static char plusSign = '+';
    final static char minusSign = '-';
    final static char spaceChar = ' ';

    /**
     * Values for TruncateOption, matched ignoring case. Only rightAlign is tested, so any other
     * option, including none, keeps the trailing characters.
     */
    public final static String leftAlign = "left";
    public final static String rightAlign = "right";

    /**
     * The output stream for writing the result.
     */
    protected OutputStream output = null;

    /**
     * The value of integral count fields occurs depending on.
     */
    protected Map occursValues = null;

    /**
     * Counts the bytes written since the last reset. writeItem sets it to the bytes each occurrence
     * of an OCCURS child added to the buffer, so after that loop it holds the width of the last
     * occurrence, which is then used as the filler width.
     */
    protected int fieldLength;

    protected CopybookNode dictionaryRoot = null;

    /**
     * the encoding of output character (1 = ASCII, 2 = EBCDIC)
     */
    protected int encoding = 1;


    /**
     * When true, padding goes before the value. By default padding follows the value.
     */
    protected boolean leftPadding = false;
    protected char paddingChar = spaceChar;
    /**
     * Filler for unused OCCURS slots. It is written straight to the buffer as one byte per
     * position, without the toBytes encoding conversion, and defaults to the zero byte.
     */
    protected char reoccurPaddingChar = 0;

    protected String ioDirective = null;

    /**
     * Holds one level-1 record. writeFlat resets it and copies it to output only after the whole
     * record has formatted, so a record that fails leaves no partial bytes in the output.
     */
    protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * The in-memory destination for a collector without a file name, kept apart from output,
     * which may wrap it.
     */
    private ByteArrayOutputStream byteOutput = null;

    /**
     * Top-level copybook entries keyed by name, used by writeFlat to recognise record elements.
     * With duplicate names the last entry wins.
     */
    private Map dictionaryByName = null;

    private boolean truncateData = false;
    private String truncateOption = null;

    /**
     * The constructor
     * 
     * @param conf
     *            the configuration
     */
    public CobolOutputHandler(Configure conf) {
        config = conf;
    }

    public void init(Map parameters) {
        super.init(parameters);

        // Read out the CobolCopybook formatter options from configure
        loadFormatterOptions();
    }

    private void loadFormatterOptions() {
        // Parameter keys are looked up upper-cased. The formatter key stays null when the
        // parameter is absent or fails to evaluate, and the lookup below still runs with it.
        VariableExpression key = (VariableExpression) (parameters.get("COBOLFormatter".toUpperCase()));
        String formatterKey = null;
        if (key != null) {
            try {
                formatterKey = key.evaluate();
            } catch (Exception e) {
                LogConfigurator.getLog().error(e.toString());
            }
        }

        // get cobol formatter from configure
        Map formatter = config.getItemValues(12, formatterKey);
        // Without a formatter section the defaults stay: no left padding, space padding, zero-byte
        // OCCURS filler and no truncation.
        if (formatter == null) {
            return;
        }

        VariableExpression leftPadding = (VariableExpression) formatter
                .get("LeftPadding");
        VariableExpression paddingChar = (VariableExpression) formatter
                .get("PaddingChar");
        VariableExpression reoccurPaddingChar = (VariableExpression) formatter
                .get("ReoccurPaddingChar");

        VariableExpression truncateData = (VariableExpression) formatter
                .get("TruncateData");
        VariableExpression truncateOption = (VariableExpression) formatter
                .get("TruncateOption");
        // Any evaluation failure is only logged. Options set before it stay in effect and later
        // ones keep their defaults.
        try {
            // set formatter options
            if (leftPadding != null && leftPadding.evaluate().equalsIgnoreCase("true")) {
                this.leftPadding = true;
            }
            if (paddingChar != null && paddingChar.evaluate().length() > 0) {
                // Escapes are resolved first, and only the first resulting character is used.
                this.paddingChar = CommonUtil.unescapeUnicode(paddingChar.evaluate()).charAt(0);
            }

            if (reoccurPaddingChar != null && reoccurPaddingChar.evaluate().length() > 0) {
                this.reoccurPaddingChar = CommonUtil.unescapeUnicode(reoccurPaddingChar.evaluate())
                        .charAt(0);
            }

            if (truncateData != null && truncateData.evaluate().equalsIgnoreCase("true")) {
                this.truncateData = true;
                if (this.truncateData) {
                    // TruncateOption is read only when truncation is on; writeAligned shows its
                    // effect.
                    this.truncateOption = truncateOption.evaluate();
                }
            }

        } catch (LicenseException te) {
            try {
                // A license failure goes to the error handler. An exception raised while reporting
                // it is dropped, so init still completes.
                errorHandler.report(te);
            } catch (TransformException ce) {
            }
        } catch (Exception e) {
            LogConfigurator.getLog().warn(e.toString());
        }

    }

    /**
     * Output a connected part of the tree pointing by nodes. This is the method
     * which to be called by command interface.
     * 
     * @param element
     *            the connected node to be output
     * @exception CobolOutputException
     *                various exception conditions
     */
    public void writeNode(Node element) throws CobolOutputException {

        // Dictionary and encoding are loaded on the first call only. The flag is set before
        // loading, so after a failure later calls skip loading and run with whatever state was
        // reached.
        if (!initialized) {
            initialized = true;
            try {

                // load the COBOL dictionary
                initDictionary();
                // Set the COBOL encoding
                VariableExpression vexp = (VariableExpression) parameters.get("encoding"
                        .toUpperCase());
                String enc = vexp != null ? vexp.evaluate() : null;
                if (enc != null) {
                    // Upper-cased before setEncoding, which accepts only ASCII or EBCDIC and
                    // throws otherwise.
                    setEncoding(enc.toUpperCase());
                }
            } catch (FlatDataException ide) {
                throw new CobolOutputException(ide.getLevel(), ide);
            } catch (LicenseException te) {
                throw new CobolOutputException(te.getLevel(), te);
            } catch (IOException ioe) {
                throw new CobolOutputException("FATAL_ERROR", ioe);
            }
        }

        if (LogConfigurator.getLog() != null && LogConfigurator.getLog().isDebugEnabled())
            LogConfigurator.getLog().debug("Start to write out Flat text tree");

        // 2 is a stream result
        if (outputType == 2) {
            // With no stream, for example after an open failure in setResult, nothing is written
            // and no error is raised.
            if (output != null || stringOutput) {
                try {
                    // openStream runs once per call, so with a ResultCollector each node becomes
                    // its own result, either a file or a byte array.
                    openStream();

                    // Count the fields that occurs depend on
                    occursValues = new HashMap();
                    // Counts must exist before writing, because a counter field takes its value
                    // from this map rather than from the tree. A fresh map per call keeps counts
                    // from carrying over between nodes.
                    countOccurs(occursValues, element, dictionaryRoot);
                    writeFlat(element);

                } catch (IOException ioe) {
                    throw new CobolOutputException("FATAL_ERROR", ioe);
                } catch (LicenseException te) {
                    throw new CobolOutputException(te.getLevel(), te);
                } catch (Throwable e) {
                    e.printStackTrace();
                    throw new CobolOutputException("FATAL_ERROR", e);
                }
            }
            return;
        } else {
            if (outputType == -1)
                // The state is FAILED
                throw new CobolOutputException(
                        "ERROR",
                        CobolOutputException.failedState,
                        new String[] { "COBOL" });
            else
                throw new CobolOutputException(
                        "ERROR",
                        CobolOutputException.unsupportedResult,
                        new String[] { "COBOL" });
        }
    }

    /**
     * Initializes the copybook dictionary for data conversion.
     */
    private void initDictionary() throws FlatDataException, LicenseException, IOException {
        String uri = null;
        String validateStr = null;

        VariableExpression uriVar = (VariableExpression) parameters
                .get("structure".toUpperCase());

        ioDirective = getIoDirective();

        if (uriVar != null) {
            uri = uriVar.evaluate();
        }
        // The structure parameter is required, and an empty value counts as missing.
        if (uri == null || uri.length() == 0) {
            // URI is missing
            throw new FlatDataException(
                    "ERROR",
                    "403-0001",
                    new String[] { MessageFormatter
                            .getMessage("403-0004") });
        }
        try {
            // See if we need to resolve the name as relative file
            if (config.isRelativePaths()) {
                String templateSystemId = config.getConfigName();
                if (templateSystemId != null) {
                    uri = UrlResources.resolveRelativeUri(templateSystemId, uri);
                }
            }
            // Parse out the options for the dictionary
            VariableExpression tmpVar = (VariableExpression) parameters
                    .get("IsCOBOL85FreeFormat".toUpperCase());
            // When the parameters are absent, COBOL-85 free format defaults to "true" and the
            // copybook format defaults to "FIX".
            String is85Free = "true";
            if (tmpVar != null) {
                is85Free = tmpVar.evaluate();
            }
            tmpVar = (VariableExpression) parameters.get("CopybookFormatType".toUpperCase());
            String copybookFormat = "FIX";
            if (tmpVar != null) {
                copybookFormat = tmpVar.evaluate();
            }

            // Construct the COBOL Type
            byte cobolType = CobolUtil.cobolTypeOfString(is85Free, copybookFormat);

            // get dictionary from factory
            dictionaryRoot = (CopybookNode) DictionaryFactory.acquire(null, uri, cobolType);

            // map the children node of the copybook by name
            dictionaryByName = new HashMap();
            // Only direct children of the dictionary root are indexed. Deeper nodes are reached
            // through writeItem.
            List children = dictionaryRoot.getChildren();
            int size = children.size();

            // put each node into dictionaryByName map
            for (int i = 0; i < size; i++) {
                CopybookNode dicChild = (CopybookNode) children.get(i);
                String dicName = dicChild.getName();
                dictionaryByName.put(dicName, dicChild);
            }
        } catch (DictionaryException2 de) {
            de.printStackTrace();
            throw new FlatDataException(
                    "ERROR",
                    "403-0001",
                    de);
        }
    }

    /**
     * Set the encoding for COBOL copybook
     * 
     * @param charset
     *            encoding
     * @exception CobolOutputException
     *                ASCII or EBCDIC must be declared
     */
    public void setEncoding(String charset) throws CobolOutputException {
        // null keeps the current encoding, which is ASCII by default.
        if (charset == null)
            return;
        if ("ASCII".equalsIgnoreCase(charset))
            encoding = 1;
        else if ("EBCDIC".equalsIgnoreCase(charset))
            encoding = 2;
        else
            throw new CobolOutputException("ERROR",
                    "405-0006");
    }

    /**
     * Writes an output node against the Copybook node definition.
     * 
     * <p>
     * This method will recursively write each child of the group node until the
     * primitive field is reached. At this level, the actual format specialized
     * data is written out. Commonly, all data is encoded as "Display"
     * otherwise, it is "Packed Decimal". If the value at the output
     * node is omitted, the value from the dictionary's default value is used.
     * In case where the field is a counter for items occurring depending on it,
     * the count of the items found in the output tree is used. If none the
     * case is satisfied, a "zero" count is assumed.
     * </p>
     */
    public void writeItem(CopybookNode dicNode, Node outputNode) throws CobolOutputException,
            IOException {
        String dicName = dicNode.getName();

        int longth = 0;
        // A data length of 0 marks a group. Anything else is a leaf written by writeValue.
        if ((longth = dicNode.getDataLength()) == 0) {
            boolean isRedefineGroup = dicNode.isRedefinesField();
            List dicChildren = dicNode.getChildren();
            int size = dicChildren.size();
            Node child = outputNode.getFirstChild();
            // Dictionary order drives the walk, so output children must appear in the same order.
            // A missing child throws missingChild; outside REDEFINES groups a different name
            // throws unexpectedChild. Output children left after the last dictionary entry are
            // ignored.
            for (int i = 0; i < size; i++) {
                CopybookNode dicChild = (CopybookNode) dicChildren.get(i);
                String dicName2 = dicChild.getName();
                if (child == null)
                    throw new CobolOutputException("ERROR",
                            CobolOutputException.missingChild, new String[] { dicName2 });
                String outputName = child.getNodeName();
                if (dicName2.equals(outputName)) {
                    boolean hasMoreNodes;

                    // if Redefines field, only process the first one
                    if (isRedefineGroup)
                        i = size;

                    OccursClause occurs = dicChild.getOccurs();
                    if (occurs != null) {
                        int upperBound = 0;
                        // A fixed OCCURS uses its upper bound. A variable OCCURS uses the count
                        // gathered by countOccurs, or 0 when none was recorded.
                        if (occurs.isFixed()) {
                            upperBound = occurs.getTo();
                        } else {
                            String dependsOn = occurs.getDependsOn();
                            Integer loopValue = (Integer) occursValues.get(dependsOn);
                            if (loopValue == null)
                                upperBound = 0;
                            else
                                upperBound = loopValue.intValue();
                        }

                        int loop = 0;
                        // At least one occurrence is written, then every following sibling with
                        // the same name is consumed.
                        do {
                            int start = buffer.size();
                            writeItem(dicChild, child);
                            fieldLength = buffer.size() - start;
                            loop++;
                            child = child.getNextSibling();
                            hasMoreNodes = (child != null && dicName2.equals(child.getNodeName()));
                        } while (hasMoreNodes);

                        // Writing more occurrences than the bound is an error. For example, bound
                        // 3 with four siblings reports name, "0", "3", "4".
                        if (loop > upperBound)
                            throw new CobolOutputException("ERROR",
                                    CobolOutputException.occursCountError, new String[] { outputName,
                                            zeroCount.toString(), Integer.toString(upperBound),
                                            Integer.toString(loop), });

                        // Missing slots are filled up to the bound. For example, bound 5 with 3
                        // written and a last occurrence 10 bytes wide gives 20 filler bytes.
                        if (loop < upperBound) {
                            int padSize = upperBound - loop;
                            for (int k = 0; k < padSize; k++) {
                                for (int j = 0; j < fieldLength; j++) {
                                    buffer.write(reoccurPaddingChar);
                                }
                            }
                        }

                        // child already points past the repeated siblings, so the advance in the
                        // else branch must be skipped.
                        continue;
                    } else {
                        writeItem(dicChild, child);
                        child = child.getNextSibling();
                    }
                } else if (!isRedefineGroup) {
                    throw new CobolOutputException("ERROR",
                            CobolOutputException.unexpectedChild, new String[] { outputName });
                }
            }
            return;
        } else {
            // The Node is a Leaf

            String value = null;
            // try to look out the Node value in the following way:
            // 1. get the counter value if this is the "DependedOn" counter
            // 2. if not, get the first child's value
            try {
                // A depended-on counter ignores its own value in the tree and writes the count
                // gathered by countOccurs, or 0 when none was gathered.
                if (dicNode.isDependedOn()) {
                    Integer occurTimes = (Integer) occursValues.get(dicNode.getName());
                    if (occurTimes == null)
                        occurTimes = zeroCount;
                    value = occurTimes.toString();
                } else {
                    Node firstChild = outputNode.getFirstChild();
                    if (firstChild != null)
                        value = firstChild.getNodeValue();
                }
            } catch (NullPointerException ex) {
                throw new CobolOutputException("ERROR", ex);
            } catch (Exception e) {
                throw new CobolOutputException("ERROR", e);
            }

            // Missing text falls back to the first dictionary default, otherwise to the empty
            // string. For a numeric field the empty string formats as all zeros.
            value = (value != null ? value : (dicNode.getDefaultValues() != null ? (String) dicNode
                    .getDefaultValues().get(0) : ""));

            writeValue(dicNode, value);
        }
    }

    /**
     * Builds length copies of paddingChar and writes them through writeAligned, so the padding
     * gets the same encoding as values.
     */
    private final void writePadding(int length) throws CobolOutputException, IOException {

        char[] value = new char[length];
        Arrays.fill(value, paddingChar);

        writeAligned(new String(value), length);
    }

    /**
     * Data type 1 is numeric and is formatted by usage. Types 2 and 3 are text aligned to the data
     * length. Other types write nothing.
     */
    private final void writeValue(CopybookNode dicNode, String value) throws CobolOutputException,
            IOException {

        int dataType = dicNode.getDataType();

        byte[] buf = null;

        try {
            switch (dataType) {
            case 1:
                // numeric: write to output buffer
                buf = formatBytes(dicNode, value);
                buffer.write(buf);

                // update the length
                fieldLength += buf.length;
                break;
            case 2:
            case 3:
                writeAligned(value, dicNode.getDataLength());
                break;
            default:
                break;
            }
        } catch (CobolOutputException oe) {
            oe.printStackTrace();
            throw new CobolOutputException("ERROR",
                    CobolOutputException.valueFormatError, new String[] { dicNode.getName(),
                            dicNode.getPic(), value });
        }

    }

    private final void writeAligned(String value, int length) throws CobolOutputException,
            IOException {

        // Lengths are counted in chars, not in encoded bytes.
        int valueLen = value.length();

        int padding = length - valueLen;
        if (padding < 0) {
            // value is too long

            if (!truncateData) {
                throw new CobolOutputException("ERROR",
                        CobolOutputException.valueOverflow);

            } else {
                // For example, "ABCDEFG" into 5 positions keeps "ABCDE" for "right" and "CDEFG"
                // for any other option.
                if (rightAlign.equalsIgnoreCase(truncateOption)) {
                    value = value.substring(0, length);
                } else {
                    value = value.substring(-padding);
                }

                fieldLength += value.length();

                buffer.write(toBytes(value));
            }

        } else if (padding == 0) {
            // same length

            fieldLength += value.length();

            buffer.write(toBytes(value));
        } else {
            // value is too short

            if (leftPadding) {
                // left align
                writePadding(padding);
                buffer.write(toBytes(value));

            } else {
                // right align
                buffer.write(toBytes(value));
                writePadding(padding);
            }

            // update the length
            fieldLength += value.length();
            fieldLength += padding;
        }

    }

    /**
     * convert the string to bytes, which will be used as in COBOL output
     * 
     * @param value
     * @return byte array for given string
     */
    private final byte[] toBytes(String value) {
        // 转换字符编码
        byte[] buf = null;
        // Encoding 2 (EBCDIC) converts the platform-default bytes through Translate.A2E. Otherwise
        // those bytes are written as they are.
        if (encoding == 2)
            buf = Translate.bytesToBytes(Translate.A2E, value.getBytes());
        else
            buf = value.getBytes();
        return buf;
    }

    /**
     * convert a numeric string to byte array and format it according to the
     * usage
     * 
     * @param dicNode
     *            node from dictionary which provide the rules of format
     * @param value
     *            numeric string
     * @return converted byte array
     * @throws CobolOutputException
     */
    private final byte[] formatBytes(CopybookNode dicNode, String value)
            throws CobolOutputException {
        // Usage 5 packs the digit string, and usages 7 and 0 write it as display characters; other
        // usages leave buf null. A null from formatNumeric (bad sign, non-numeric text or too many
        // digits) is reported as valueOverflow.
        int usage = dicNode.getUsage();
        byte[] buf = null;

        String valValue = null;
        // format number string according to the rule of dictionary node
        if ((valValue = formatNumeric(dicNode, value)) != null) {
            // 5 is packed decimal, 7 and 0 are display
            if (usage == 5)
                buf = CobolUtil.packNumberString(valValue);
            else if (usage == 7 || usage == 0)
                buf = toBytes(valValue);
        } else {
            throw new CobolOutputException("ERROR",
                    CobolOutputException.valueOverflow);
        }
        return buf;
    }

    /**
     * convert the number string to the number string defined in the COBOL
     * copybook
     * 
     * @param dicNode
     *            node from the copybook
     * @param value
     *            number string in XML
     * @return the converted number string according to the copybook
     *         specification
     */
    private final static String formatNumeric(CopybookNode dicNode, String value) {
        // Returns the digits with no decimal point, zero-filled to the PIC's digit positions, with
        // the sign applied. null means the value does not fit.
        char first = 0;
        String ret = null;

        if (value.length() > 0)
            first = value.charAt(0);

        // A minus into an unsigned field is rejected. A plus is always dropped here and is
        // restored below only for signed fields.
        if (first == minusSign || first == plusSign) {
            if (first == minusSign && !dicNode.isSigned())
                return null;
            value = value.substring(1);
        }

        try {
            // Rejects non-numeric text. The empty string passes and becomes all zeros.
            Double.parseDouble(value);
        } catch (NumberFormatException e) {
            if (value.length() > 0)
                return null;
        }
        if (value.length() > 0 && !value.matches("[0-9]+\\.?[0-9]*|\\.[0-9]+"))
            return null;

        int len = value.length();
        StringBuffer ret2 = new StringBuffer();
        boolean ok = false;

        int before = dicNode.getBeforeDP();
        int after = dicNode.getAfterDP();

        int index = value.indexOf(decimalPoint);

        if (index == -1) {
            // Without a decimal point, the whole value must fit in the integer digits.
            if (len <= before) {
                int zeroPadding = before + after - len;
                appendZeros(ret2, zeroPadding);
                ret2.append(value);
                ok = true;
            }
        } else {
            int rAfter = len - index - 1;

            // For example, before 5, after 2 and "12.3" gives "000" + "12" + "3" + "0" =
            // "0001230".
            if (before >= index && rAfter <= after) {
                int zeroPadding = before - index;
                appendZeros(ret2, zeroPadding);
                ret2.append(value.substring(0, index));
                ret2.append(value.substring(index + 1));
                zeroPadding = after - rAfter;
                appendZeros(ret2, zeroPadding);
                ok = true;
            }
        }

        if (ok) {
            // need output sign byte
            if (dicNode.isSigned()) {
                // the default sign is PLUS
                if (first != minusSign)
                    first = plusSign;

                // A separate sign adds one character, leading when the sign position is 0 and
                // trailing otherwise. An embedded sign replaces the last digit through
                // CobolUtil.mapSignedChar, keeping the length.
                if (dicNode.isSeparateSign()) {
                    // sign position 0 is the left side
                    if (dicNode.getSignPos() == 0)
                        // Insert a character to the left
                        ret2.insert(0, first);
                    else
                        ret2.append(first);
                } else {
                    // Mapping the sign with an existing character
                    int lastChar = ret2.length() - 1;
                    ret2.setCharAt(lastChar, CobolUtil.mapSignedChar(first, ret2.charAt(lastChar)));
                }
            }
            ret = ret2.toString();
        }
        return ret;
    }

    private final static void appendZeros(StringBuffer sb, int len) {
        for (int i = 0; i < len; i++)
            sb.append(zeroChar);
    }

    private ByteArrayOutputStream collectedBytes() {
        return byteOutput != null ? byteOutput : (ByteArrayOutputStream) output;
    }

    /**
     * Accepts the destination of the operation to be written into.
     * 
     * @param result
     *            result object as the outcome
     */
    public void setResult(Result result) {
        // Only a StreamResult selects stream output (outputType 2). Other results leave the type
        // unchanged, so writeNode rejects them.
        this.result = result;
        if (result instanceof StreamResult) {
            outputType = 2;

            if (result instanceof ResultCollector)
                stringOutput = true;

            StreamResult sr = (StreamResult) result;
            if (sr.getOutputStream() != null)
                output = sr.getOutputStream();
            else if (sr.getSystemId() != null) {
                systemId = sr.getSystemId();
                try {
                    // For a collector with a systemId, files are opened per node in openStream. An
                    // open failure here is logged and leaves output null.
                    if (!stringOutput)
                        output = new BufferedOutputStream(UrlResources.openOutputStream(systemId));
                } catch (IOException ioe) {
                    LogConfigurator.getLog().error(ioe.getMessage());
                    output = null;
                }
            }
        }
    }

    /**
     * Hands over the collected output and closes the output stream.
     */
    public void end() throws CobolOutputException {

        // In-memory collection hands over the last buffer here; earlier buffers were handed over
        // by openStream.
        if (stringOutput && systemId == null && output != null) {
            try {
                output.close();
            } catch (IOException ioe) {
                LogConfigurator.getLog().error(ioe.toString());
            }
            ((ResultCollector) result).addResult(collectedBytes().toByteArray());
        } else if (output != null) {
            try {
                output.flush();
                output.close();
            } catch (IOException ioe) {
                LogConfigurator.getLog().error(ioe.toString());
            }
        }
    }

    /**
     * Opens the next stream destination to write into.
     */
    public void openStream() throws Exception {
        if (stringOutput) {

            // Closes the previous file and registers the next numbered name with the collector
            // before opening it. An open failure is logged and leaves output null.
            if (systemId != null) {

                if (output != null) {
                    try {
                        output.flush();
                        output.close();
                    } catch (IOException ioe) {
                        LogConfigurator.getLog().error(ioe.toString());
                    }
                }
                // Open file output
                String filename = UrlResources.suffixedFilename(systemId, fileCounter++);
                ((ResultCollector) result).addResult(filename);
                try {
                    output = new BufferedOutputStream(UrlResources.openOutputStream(filename));
                } catch (IOException ioe) {
                    LogConfigurator.getLog().error(ioe.getMessage());
                    output = null;
                }
            } else {
                // Open a string
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ioe) {
                        LogConfigurator.getLog().error(ioe.toString());
                    }
                    ((ResultCollector) result).addResult(collectedBytes().toByteArray());
                }
                byteOutput = new ByteArrayOutputStream(2048);
                output = byteOutput;
            }
        }

        // wrap the output with the stream of the I/O directive
        if (ioDirective != null && !(output instanceof D2EOutputStream)) {
            IoUtility ioUtility = new IoUtility();
            output = ioUtility.createOutputStream(ioDirective, "cobolOutput", output);
        }
    }

    /**
     * Pre-count the occurs depending on field trying to find out the value for
     * descendant output occurs for the group
     */
    private final void countOccurs(Map map, Node element, CopybookNode dicNode)
            throws CobolOutputException {
        // Called for the first element of a run of same-named siblings. It counts that element
        // plus every following sibling with the same name and recurses into each.
        OccursClause occurs = dicNode.getOccurs();
        if (occurs != null && !occurs.isFixed()) {
            int loop = 1; // counts itself
            String key = occurs.getDependsOn();

            Node next = element.getNextSibling();
            String dicName = dicNode.getName();
            while (next != null && dicName.equals(next.getNodeName())) {
                loop++;
                countChildren(map, next, dicNode);
                next = next.getNextSibling();
            }

            Integer value = (Integer) map.get(key);
            if (value != null) {
                // A counter referenced from several places must see the same count each time. For
                // example, three siblings followed later by two under the same counter throws
                // occursMismatch with key, "3", "2".
                if (loop != value.intValue())
                    throw new CobolOutputException("ERROR",
                            CobolOutputException.occursMismatch, new String[] { key,
                                    value.toString(), new Integer(loop).toString() });
            } else {
                map.put(key, new Integer(loop));
            }
        }

        // The element's own children are counted after its siblings.
        countChildren(map, element, dicNode);
    }

    /**
     * Process of counting performs at all its children.
     * 
     * @see #countOccurs(Map, Node, CopybookNode)
     */
    private final void countChildren(Map map, Node element, CopybookNode dicNode)
            throws CobolOutputException {
        // Walks the dictionary children in order. Absent output children are skipped without
        // error, and each run of same-named siblings is entered once, leaving its siblings to
        // countOccurs.
        Node outputChild = element.getFirstChild();
        List dicChildren = dicNode.getChildren();
        int childrenSize = dicChildren.size();
        for (int i = 0; i < childrenSize; i++) {
            CopybookNode dicChild = (CopybookNode) dicChildren.get(i);

            String dicChildName = dicChild.getName();
            if (outputChild != null && dicChildName.equals(outputChild.getNodeName())) {
                countOccurs(map, outputChild, dicChild);

                outputChild = outputChild.getNextSibling();
                while (outputChild != null && dicChildName.equals(outputChild.getNodeName())) {
                    outputChild = outputChild.getNextSibling();
                }
            }
        }
    }

    /**
     * An element named like a top-level copybook entry is written as a record. Any other element
     * is a container whose children are searched recursively, and a container without children
     * throws unexpectedChild.
     */
    private final void writeFlat(Node element) throws CobolOutputException, IOException {
        String outputName = element.getNodeName();
        // Group has a sole field with the level 1 of multiple groups in one
        // stream
        //
        CopybookNode dicNode = (CopybookNode) dictionaryByName.get(outputName);

        // Output node is not the level 1 defines
        // Referring the child of output tree
        if (dicNode == null) {
            Node child = null;
            if ((child = element.getFirstChild()) != null) {
                while (child != null) {
                    writeFlat(child);
                    child = child.getNextSibling();
                }
                return;
            } else
                throw new CobolOutputException("ERROR",
                        CobolOutputException.unexpectedChild, new String[] { outputName });
        }

        buffer.reset();

        writeItem(dicNode, element);

        buffer.writeTo(output);

    }

    /**
     * Get COBOL I/O Directive from configure.
     * 
     * @return COBOL IoDirective
     * @throws LicenseException
     */
    public String getIoDirective() throws LicenseException {
        // Returns null when no CobolIODirective parameter is set. Any failure while building the
        // directive becomes a FATAL_ERROR LicenseException.
        VariableExpression ioVar = (VariableExpression) parameters
                .get("CobolIODirective".toUpperCase());
        String ioName = null;
        if (ioVar != null)
            ioName = ioVar.evaluate();

        if (ioName == null)
            return null;

        // ioDirectory identifier is case-insensitive.
        ioName = ioName.toUpperCase();

        String ioDirStr = null;

        try {
            ioDirStr = CobolUtil.buildIoDirective(ioName, config);
        } catch (Exception e) {
            throw new LicenseException("FATAL_ERROR", e);
        }

        return ioDirStr;
    }

    private static void debugPrint(Object obj) {
        System.out.println("<D>COBOLOutputHandler: " + obj);
    }

}
