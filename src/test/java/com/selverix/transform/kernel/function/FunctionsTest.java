/*
 * Checks the template function library by running one mapping once and reading its output, then
 * running small one-expression templates for edge cases and errors. The class setup fills an
 * in-memory H2 table, runs functions.mgp on input.xml, and stores the text of each top-level
 * output element in out under the element's name, so most tests only look up a name in that shared
 * map. value wraps a select expression in a minimal XML-to-XML template that writes a single V
 * element and returns V's text. parseError builds such a template, expects construction to fail,
 * and walks the exception chain to the FunctionException. Run-time errors are checked through the
 * errors list that TargetRun collects, and the function catalogue through FunctionFactory.
 */
package com.selverix.transform.kernel.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selverix.transform.CascadeException;
import com.selverix.transform.kernel.output.TargetRun;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The template functions, evaluated in the mapping of functions/functions.mgp (XML to XML), and
 * the errors they report.
 */
public class FunctionsTest {
    /**
     * Maps each output element name to its text, filled once before any test runs. A repeated
     * element name keeps only the last element's text, because put overwrites the earlier entry.
     */
    private static final Map<String, String> out = new HashMap<String, String>();
    private static Connection db;

    /**
     * Runs once before all tests, so every test that reads out sees the same single run of
     * functions.mgp.
     */
    @BeforeClass
    public static void transform() throws Exception {
        // the table the database functions read; the connection keeps the in-memory database open
        db = DriverManager.getConnection("jdbc:h2:mem:functions;DB_CLOSE_DELAY=-1", "sa", "");
        // H2 runs both statements in one execute call. The single row maps code B to name Beta,
        // the value the database checks expect.
        db.createStatement().execute("CREATE TABLE codes (code VARCHAR(5), name VARCHAR(20)); INSERT INTO codes VALUES ('B', 'Beta')");
        // Returns the whole target document as a string, which is parsed back into a DOM below.
        String xml = new TargetRun("functions/functions.mgp").run("functions/input.xml");
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        // Only the root's direct children are read. Text and whitespace nodes are skipped by the
        // instanceof check, and getTextContent joins any nested elements into one string.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) out.put(n.getNodeName(), n.getTextContent());
        }
    }

    @Test
    public void stringFunctions() {
        // A missing element makes get return null, so the assertion fails with null as the actual
        // value.
        assertEquals("Hello World-B", out.get("Concat"));
        assertEquals("World", out.get("Substr"));
        assertEquals("Hello", out.get("Left"));
        assertEquals("World", out.get("Right"));
        assertEquals("ello", out.get("Mid"));
        assertEquals("padded", out.get("Ltrim"));
        assertEquals("BBB", out.get("Fill"));
        assertEquals("HELLO WORLD", out.get("Upper"));
        assertEquals("6", out.get("Instr"));
        assertEquals("6", out.get("Len"));
        assertEquals("hello world", out.get("Lower"));
        assertEquals("B", out.get("Rtrim"));
        assertEquals("padded", out.get("Trim"));
        assertEquals("dlroW olleH", out.get("Flip"));
        assertEquals("Hello", out.get("Delstr"));
        assertEquals("HelloXY World", out.get("Insert"));
        assertEquals("Hello Earth", out.get("Rep"));
        assertEquals("Hell0 W0rld", out.get("Repchar"));
        assertEquals("Hell0 World", out.get("Repstrexp"));
        assertEquals("World", out.get("Strtoken"));
        assertEquals("(555) 123-4567", out.get("FormatString"));
        assertEquals("true", out.get("Chkdgt"));
        assertEquals("'", out.get("SingleQuote"));
        assertEquals("AB", out.get("ControlChar"));
        assertEquals("A", out.get("NumChr"));
        assertEquals("<b>A", out.get("Decode"));
        assertEquals("Hello", out.get("DecodeBase64"));
        assertEquals("7", out.get("Tostr"));
    }

    @Test
    public void trimOfNullIsEmpty() throws Exception {
        // Trimming the result of NULL gives an empty string, not the text null and not an error.
        assertEquals("", value("@LTRIM(@NULL())"));
    }

    @Test
    public void characterCodes() throws Exception {
        // The expected Hello_World shows that the #0x20; form names a character by its hex code
        // and matches each space of /In/S.
        assertEquals("Hello_World", value("@REPCHAR(/In/S, '#0x20;', '_', 'true')"));
        // The template text is XML, so &amp; reaches DECODE as a plain &. The resulting code point
        // lies above U+FFFF, so it is expected as its two-char UTF-16 surrogate pair.
        assertEquals("\uD83D\uDE00", value("@DECODE('&amp;#x1F600;')"));
    }

    @Test
    public void numberFunctions() {
        // Add and Subtract give whole-number text, while Multiply, Divide and Mod give float text
        // ending in .0 or a fraction.
        assertEquals("9", out.get("Add"));
        assertEquals("5", out.get("Subtract"));
        assertEquals("14.0", out.get("Multiply"));
        assertEquals("3.5", out.get("Divide"));
        assertEquals("1.0", out.get("Mod"));
        assertEquals("1234.5", out.get("Val"));
        // the digits kept around the point are rounded: 123.4
        assertEquals("123.0", out.get("Round"));
        assertEquals("7.00", out.get("Str"));
        assertEquals("7", out.get("Num"));
        assertEquals("1234", out.get("Intval"));
        // HSTR and HVAL undo each other here: 255 written in hex is FF, and FF read as hex is 255.
        assertEquals("FF", out.get("Hstr"));
        assertEquals("255", out.get("Hval"));
        assertEquals("7.00", out.get("DecimalFormat"));
        // The expected value is the first nextInt of a Random seeded with 42, so the template's
        // RANDOM call must use that seed and draw once to match.
        assertEquals(String.valueOf(new java.util.Random(42).nextInt()), out.get("Random"));
    }

    @Test
    public void chainedArithmeticAndHalves() throws Exception {
        // 7 - 2 - 2 and 7 ~ 2 ~ 2 group from the left
        assertEquals("3", value("/In/N1 - /In/N2 - /In/N2"));
        // Int operands keep whole quotients: 7 ~ 2 gives 3, and 3 ~ 2 gives 1. Grouping from the
        // right would give 7 ~ 1, which is 7.
        assertEquals("1", value("/In/N1 ~ /In/N2 ~ /In/N2"));
        // an int zero divisor divides as floats do, like '7.0' ~ '0'
        assertEquals("\u221E", value("/In/N1 ~ '0'"));
        // a float product of a thousand or more reads back as a number in the next step
        assertEquals("3002.0", value("'1500.5' * '2' + '1'"));
        // A half rounds up: 2.5 becomes 3.0, where half-even rounding would give 2.0.
        assertEquals("3.0", value("@ROUND('2.5', '1', '1')"));
    }

    @Test
    public void dateFunctions() {
        // Compared with the clock's current year, so the template's year function must read
        // today's date.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), out.get("Year"));
        assertEquals("03/30/2024", out.get("AddDate"));
        // The expected value is Calendar's own constant for Thursday, so DOW returns Calendar
        // numbering, in which Sunday is 1 and Thursday is 5.
        assertEquals(String.valueOf(Calendar.THURSDAY), out.get("Dow"));
        // The end of February 2024 is the 29th, because 2024 is a leap year.
        assertEquals("02/29/24", out.get("Eom"));
        // Only the shape is checked, two digits, because the value depends on the clock. The first
        // argument shows the actual text when the check fails.
        assertTrue(out.get("Time"), out.get("Time").matches("\\d\\d"));
        assertEquals("15:15:30", out.get("AddTime"));
        assertEquals("15", out.get("Day"));
        assertEquals("2", out.get("Month"));
        assertEquals("2024", out.get("YearOf"));
        assertEquals("12/31/24", out.get("Eoy"));
        assertEquals("02/01/24", out.get("Som"));
        assertEquals("01/01/24", out.get("Soy"));
        assertEquals("2024-02-15", out.get("Dstr"));
        // days from 1 January of year 1 (2023 years, 490 of them leap) to 15 February 2024
        assertEquals(String.valueOf(2023 * 365 + 490 + 31 + 15), out.get("Dval"));
        assertEquals("1345", out.get("Tstr"));
        assertEquals("13", out.get("Hour"));
        assertEquals("45", out.get("Minute"));
        assertEquals("30", out.get("Second"));
    }

    @Test
    public void constantDateWithFormatFromTheData() throws Exception {
        // Only the yyyy-MM-dd pattern fits '2024-02-15', so the expected 02/15/2024 requires IF to
        // choose that pattern from /In/Flag while the record is processed.
        assertEquals("02/15/2024", value("@DSTR('2024-02-15', @IF(/In/Flag, 'yyyy-MM-dd', 'dd.MM.yyyy'), 'MM/dd/yyyy')"));
    }

    @Test
    public void logicFunctions() {
        assertEquals("Hello World", out.get("If"));
        assertEquals("true", out.get("Equals"));
        assertEquals("true", out.get("Greater"));
        assertEquals("true", out.get("NotEquals"));
        assertEquals("true", out.get("GreaterOrEqual"));
        assertEquals("true", out.get("Less"));
        assertEquals("true", out.get("LessOrEqual"));
        assertEquals("true", out.get("Range"));
        assertEquals("false", out.get("IsNull"));
        // NULL writes an empty element text, which getTextContent returns as "".
        assertEquals("", out.get("Null"));
    }

    @Test
    public void counterFunctions() {
        assertEquals("1", out.get("Seq"));
        // The expected texts are each counter class's FUNC constant followed by B.
        assertEquals(COUNT_GROUP.FUNC + "B", out.get("CountGroup"));
        assertEquals(COUNT_SEGMENT.FUNC + "B", out.get("CountSegment"));
        assertEquals(COUNT_TRANSACTION.FUNC + "B", out.get("CountTransaction"));
        assertEquals("B", out.get("SetVar"));
    }

    @Test
    public void groupFunctions() {
        // These figures fit exactly two values, 4 and 6: sum 10.0, average 10 / 2 = 5.0, minimum
        // 4.0, maximum 6.0. The aggregates come back as float text, while the counts are whole
        // numbers.
        assertEquals("10.0", out.get("Sum"));
        assertEquals("6.0", out.get("Max"));
        assertEquals("5.0", out.get("Avg"));
        assertEquals("4.0", out.get("Min"));
        assertEquals("2", out.get("Count"));
        assertEquals("2", out.get("Counting"));
    }

    @Test
    public void xpathFunction() {
        // the last node of the argument's context
        assertEquals("X2", out.get("XPath"));
        assertEquals("X2", out.get("XPathEval"));
        // a NODE call as the first argument hands on the nodes of its own context, /In here
        assertEquals("B", out.get("XPathEvalNode"));
        // NODE and NODES hand the DOM node (the last one) or the list on; as a value they print as such
        assertEquals("[Item: null]", out.get("Node"));
        // Each entry is a DOM element's toString, which shows its name and its null node value.
        // Two Item nodes give a two-entry list.
        assertEquals("[[Item: null], [Item: null]]", out.get("Nodes"));
    }

    @Test
    public void replaceFunctions() {
        assertEquals("Beta", out.get("Replace"));
        assertEquals("Beta", out.get("SimpleReplace"));
    }

    @Test
    public void databaseFunctions() {
        // Read from the codes row inserted before the run.
        assertEquals("Beta", out.get("Query"));
        // RUN_QUERY and STORED_FUNC go through the running environment's result cache
        assertEquals("Beta", out.get("CachedQuery"));
        assertEquals("hello world", out.get("StoredFunc"));
        assertEquals("hello world", out.get("StoredFuncCall"));
        assertEquals("true", out.get("FieldExists"));
    }

    @Test
    public void customFunction() {
        // Fits TwiceFunction, which returns its string argument joined to itself: an argument of B
        // gives BB.
        assertEquals("BB", out.get("Custom"));
    }

    /** What the designer's function list shows: each group with its functions and descriptions. */
    @Test
    public void factoryListsEveryFunction() throws Exception {
        // Walks every group except the custom one. Each function must have a description both on
        // its FuncInfo and through a lookup by name, and the functions are counted.
        SysFuncInfo info = FunctionFactory.getSysFuncInfo();
        List groups = info.getFuncGrpNameList();
        assertTrue(groups.contains("STRING") && groups.contains("DATE_TIME") && groups.contains("GROUP"));
        int count = 0;
        for (Iterator g = groups.iterator(); g.hasNext();) {
            String group = (String) g.next();
            // The custom group is skipped, so user-added functions are neither counted nor
            // required to carry descriptions.
            if (FunctionFactory.GROUP_CUSTOM_FUNCTION.equals(group)) continue;
            // count rises in the loop's update step, once per function checked, so it totals the
            // functions of all non-custom groups.
            for (Iterator f = info.getFuncGrpInfoByName(group).getFuncInfoList().iterator(); f.hasNext(); count++) {
                FuncInfo fi = (FuncInfo) f.next();
                // The first argument of assertNotNull is the failure message, so a missing
                // description names the function.
                assertNotNull(fi.getName(), fi.getDescription());
                assertNotNull(fi.getName(), FunctionFactory.getDescriptionByName(fi.getName()));
            }
        }
        assertTrue(count > 90);
        // Parameters are named Param1, Param2 and so on, in order, so this signature shows that
        // SUBSTR takes three arguments.
        assertEquals("@SUBSTR(Param1,Param2,Param3)", info.getFuncInfoByName("SUBSTR").getSignature());
        // SUM is classed as a group function, one that works over several nodes.
        assertTrue(FunctionFactory.isGroupFunction("SUM"));
    }

    /**
     * Builds a one-map template with an XML source and an XML target whose Out root holds one V
     * element set to select. select is inserted unescaped into a double-quoted attribute, so
     * expressions may use only single quotes and must write & as &amp;, as the DECODE case does.
     */
    private static String template(String select) {
        return "<mg:Template xmlns:mg='http://www.new-templates.example/ns'><mg:Map>"
                + "<mg:Source format='XML' id='in'/><mg:Target format='XML' id='out'>"
                + "<Out><V><mg:value-of select=\"" + select + "\"/></V></Out>"
                + "</mg:Target></mg:Map></mg:Template>";
    }

    /** The text of V after a run of template(select) on functions/input.xml. */
    private static String value(String select) throws Exception {
        // Each call builds a new TargetRun from the generated text and runs it on the same input
        // as the class setup.
        String xml = new TargetRun(new StreamSource(new StringReader(template(select)))).run("functions/input.xml");
        // item(0) is the only V the template writes, and its text is "" when V is empty.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("V").item(0).getTextContent();
    }

    /**
     * Expects the TargetRun constructor itself to fail, while the template is built and before any
     * input is read. Returns the FunctionException found in the exception chain.
     */
    private static CascadeException parseError(String select) {
        try {
            new TargetRun(new StreamSource(new StringReader(template(select))));
        } catch (Exception e) {
            // Each step follows getTrace on a CascadeException and getCause on anything else, so a
            // function error wrapped inside another CascadeException is still found.
            for (Throwable t = e; t != null; t = t instanceof CascadeException ? ((CascadeException) t).getTrace() : t.getCause()) {
                if (t instanceof FunctionException) return (CascadeException) t;
                // Stops at a Throwable that names itself as its cause, which would otherwise loop
                // forever.
                if (t == t.getCause()) break;
            }
            // Any other failure becomes an AssertionError that carries the original exception and
            // its stack trace.
            throw new AssertionError(e);
        }
        // Reached only if construction succeeded. fail throws, so the return that follows exists
        // only to satisfy the compiler.
        fail("no error for " + select);
        return null;
    }

    @Test
    public void wrongArgumentCountIsReported() {
        // LEFT is given one argument, which is fewer than it takes, so the count check fires while
        // the template is built.
        CascadeException e = parseError("@LEFT(/In/S)");
        assertEquals("function.run.argNumErr", e.getErrorCode());
        assertTrue(e.getMessage(), e.getMessage().startsWith("Function LEFT: wrong number of arguments"));
    }

    @Test
    public void unknownFunctionIsReported() {
        // NOSUCH has no function class behind it.
        assertEquals("function.init.noClassDef", parseError("@NOSUCH(/In/S)").getErrorCode());
    }

    @Test
    public void undefinedSequenceVariableIsReported() {
        // ORASEQUENCE's second argument names a variable, and the generated template declares
        // none, so NOVAR cannot be found.
        assertEquals("function.def.missingVarDefErr", parseError("@ORASEQUENCE('SEQ_1', 'NOVAR', 'db')").getErrorCode());
    }

    @Test
    public void badNumberIsReported() throws Exception {
        // A non-numeric /In/S is detected only while running, so construction succeeds and run
        // returns normally.
        TargetRun run = new TargetRun(new StreamSource(new StringReader(template("@ADD(/In/S, /In/N1)"))));
        run.run("functions/input.xml");
        // Exactly one error is expected, because the single V holds the only ADD call that is
        // evaluated.
        assertEquals(1, run.errors.size());
        CascadeException e = run.errors.get(0);
        assertEquals("function.run.numFormatErr", e.getErrorCode());
        assertTrue(e.getMessage(), e.getMessage().startsWith("Function ADD: not a number"));
    }
}
