/*
 * Builds an X12 997 functional acknowledgment while a parser walks an EDI interchange, and
 * collects the validation errors it finds along the way. A caller drives it with paired calls that
 * follow the input envelope: startInterchange on ISA, startFunctionalGroup on GS,
 * startTransactionSet on ST, beginSegment for each body segment, endTransactionSet on SE,
 * endFunctionalGroup on GE and endInterchange on IEA. Each call must be made while the parser sits
 * on that segment, because each inner segment class reads parser.getElements() in its constructor.
 * Trailer classes compare counts and control numbers with what the matching header saved and pass
 * any mismatch to the error methods, which record an ErrorEntry and downgrade the status of the
 * open group or transaction set. Output goes to systemId plus ".997" only when the ISA asks for an
 * acknowledgment, and validate later turns every recorded error into one exception.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.util.MsgHelper;
import com.selverix.transform.util.io.FileUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EdiAckWriter {

    //
    // Constructor methods
    // 

    EdiAckWriter(SefFile sef, EDIParser parser, String fileName) {
        // The error list starts empty and is only appended to, so validate reports every entry
        // recorded since construction, across all interchanges.
        sefFile = sef;
        this.parser = parser;
        this.systemId = fileName;
        errors = new ArrayList();
    }

    //
    // Instance fields
    //

    SefFile sefFile;	// source SEF file
    /**
     * Every inner segment class reads its elements and delimiters from this parser, so it must
     * still be positioned on the matching segment when each start or end method runs.
     */
    EDIParser parser;	// source EDI file parser
    /**
     * Serves as the base name of the output file and is passed on to the exception thrown by
     * validate.
     */
    String systemId;
    /**
     * Stays null unless an ISA requested an acknowledgment and systemId is non-null; every write
     * checks for null, so validation and error collection still run with no output.
     */
    BufferedWriter writer;	// target EDI writer

    IsaSegment isaSegment;
    IeaSegment ieaSegment;
    /**
     * Number of GS groups opened in the current interchange; IeaSegment checks it against IEA01
     * and buildIea writes it as IEA01, since each input group yields one output FA group.
     */
    int groupCount;
    GsSegment gsSegment;
    GeSegment geSegment;
    /**
     * Segment count of the 997 set written for the current group, later emitted as SE01. It starts
     * at 4 for ST, AK1, AK9 and SE, and each AK2, AK3, AK4 and AK5 adds one, so a group with one
     * error-free transaction set ends at 6.
     */
    int segmentCount;
    Ak2Segment ak2Segment;
    Ak5Segment ak5Segment;
    int includedCount;		// counts valid and invalid transactions
    /**
     * Incremented alongside includedCount at each ST, so AK903 and AK902 come out equal.
     */
    int receivedCount;
    /**
     * Counts transaction sets whose AK5 status was A or E; it becomes AK904, and a value of zero
     * forces the group status to R in buildGe.
     */
    int acceptedCount;

    // instance fields used as memory between calls
    int segmentPosition;	// position of the current segment in current transaction
    String currentSegmentId;	// id of the last segment that started
    /**
     * Set once the AK3 with code 8 has been written for element errors; while it stays true, later
     * element errors add only AK4 lines.
     */
    boolean segmentErrorReported;

    /**
     * Holds ErrorEntry objects at every level, including general interchange errors that never
     * reach the 997 output.
     */
    private List errors;

    //
    // Implementation methods
    //

    public void close() throws IOException {
        // Does nothing when no acknowledgment was requested, because the writer was never opened.
        if (writer != null) writer.close();
    }

    /**
     * Must be called while the parser is positioned on the ISA segment, because IsaSegment reads
     * parser.getElements(). The writer is created inside that constructor, so the null check below
     * only passes after it runs. receivedCount is reset here and again for each group.
     */
    void startInterchange() throws IOException {
        isaSegment = new IsaSegment();

        currentSegmentId = null;
        groupCount = 0;
        receivedCount = 0;

        if (writer != null) {
            writer.write(isaSegment.buildIsa());
        }
    }

    /**
     * Keeps the parsed ISA element list so buildIsa can copy and rearrange input values after
     * construction.
     */
    class IsaSegment {

        List elements;
        int elementCount;

        String interchangeControlNumber;

        IsaSegment() throws IOException {
            // Throughout this class the array returned by getElementAt is used with index 0 as the
            // line number, index 1 as the position and index 2 as the element value.
            elements = parser.getElements();
            elementCount = elements.size();

            //  "1" is "acknowledgment requested"
            String[] isaElements = EDIParser.getElementAt(elements, elementCount, 14);
            // The writer == null test means that a later interchange in the same input reuses the
            // writer opened by the first one instead of opening the file again.
            if ("1".equals(isaElements[2]) && systemId != null && writer == null) {
                writer = new BufferedWriter(FileUtil.getWriter(systemId + ".997"));
            }

            // save control number for ISA - IEA check
            isaElements = EDIParser.getElementAt(elements, elementCount, 13);
            interchangeControlNumber = isaElements[2];
        }

        String buildIsa() {
            // Rebuilds an ISA for the reply: the first four elements are copied, the sender and
            // receiver pairs are swapped, date and time are stamped fresh, and ISA14 is forced to
            // "0".
            StringBuffer sb = new StringBuffer("ISA");
            String divider = parser.getElementDelimiter();

            // the first 4 are copied unchanged from input file
            for (int i = 1; i <= 4; ++i) {
                String[] isaElements = EDIParser.getElementAt(elements, elementCount, i);
                sb.append(divider).append(isaElements[2]);
            }

            // the sender and the receiver are reversed
            for (int i = 7; i <= 8; ++i) {
                // Writes the input ISA07 and ISA08 (receiver qualifier and id) in the sender
                // slots, and the next loop writes the input ISA05 and ISA06 in the receiver slots.
                String[] isaElements = EDIParser.getElementAt(elements, elementCount, i);
                sb.append(divider).append(isaElements[2]);
            }
            for (int i = 5; i <= 6; ++i) {
                String[] isaElements = EDIParser.getElementAt(elements, elementCount, i);
                sb.append(divider).append(isaElements[2]);
            }

            // insert current date and time into ISA09 and ISA10
            String[] datetime = currentDateTimeParts();
            // substring(2) drops the century from yyyyMMdd to give the six-digit yyMMdd that ISA09
            // needs, and the next line keeps HHmm from HHmmss for the four-digit ISA10.
            sb.append(divider).append(datetime[0].substring(2));
            sb.append(divider).append(datetime[1].substring(0, 4));

            // ISA11 and ISA12 are copied unchanged
            for (int i = 11; i <= 12; ++i) {
                String[] isaElements = EDIParser.getElementAt(elements, elementCount, i);
                sb.append(divider).append(isaElements[2]);
            }

            // the interchange control number is copied from the input
            sb.append(divider).append(interchangeControlNumber);

            // no acknowledgment requested
            sb.append(divider).append("0");

            // the last 2 elements are copied from the input
            for (int i = 15; i <= 16; ++i) {
                String[] isaElements = EDIParser.getElementAt(elements, elementCount, i);
                sb.append(divider).append(isaElements[2]);
            }

            // Each segment ends with the input's segment delimiter followed by a newline, so the
            // output uses the same delimiters as the file being acknowledged.
            sb.append(parser.getSegmentDelimiter());
            sb.append('\n');

            return sb.toString();
        }
    }

    /**
     * The null check skips all IEA checks and output when no ISA was started.
     */
    void endInterchange() throws IOException {
        currentSegmentId = null;

        if (isaSegment != null) {
            // The constructor runs the trailer checks and records errors before the IEA is
            // written.
            ieaSegment = new IeaSegment();

            if (writer != null) {
                writer.write(ieaSegment.buildIea());
            }
        }
    }

    class IeaSegment {

        /**
         * Records mismatches as general errors only, so they change no 997 status and produce no
         * AK segments.
         */
        IeaSegment() {
            // verify that the number of groups is correct
            List elements = parser.getElements();
            int elementCount = elements.size();
            String[] ieaElements = EDIParser.getElementAt(elements, elementCount, 1);
            boolean isCorrect = false;
            try {
                // A non-numeric IEA01 makes parseInt throw, which leaves isCorrect false, so it is
                // reported as a count mismatch.
                isCorrect = (groupCount == Integer.parseInt(ieaElements[2]));
            } catch (Exception e) {
                // ignore
            }
            if (!isCorrect) {
                // The length is taken before index 2 is overwritten with the message, so the entry
                // keeps the length of the original element text; with groupCount 2 and IEA01 "3"
                // the message ends "(2 vs 3)".
                int length = ieaElements[2].length();
                ieaElements[2] = "Number of included Functional Groups does not match actual count. ("
                        + groupCount + " vs " + ieaElements[2] + ")";
                addGeneralError(ieaElements[0], ieaElements[1], length, ieaElements[2]);
            }

            // verify that the Interchange Control Number matches
            ieaElements = EDIParser.getElementAt(elements, elementCount, 2);
            // isaSegment is non-null here because endInterchange only builds this object after
            // checking it.
            isCorrect = isaSegment.interchangeControlNumber.equals(ieaElements[2]);
            if (!isCorrect) {
                int length = ieaElements[2].length();
                ieaElements[2] = "Interchange Control Number in the Interchange Control Header and Trailer does not agree. ("
                        + isaSegment.interchangeControlNumber + " vs " + ieaElements[2] + ")";
                addGeneralError(ieaElements[0], ieaElements[1], length, ieaElements[2]);
            }
        }

        String buildIea() {
            StringBuffer sb = new StringBuffer("IEA");
            String divider = parser.getElementDelimiter();

            sb.append(divider).append(groupCount);
            sb.append(divider).append(isaSegment.interchangeControlNumber);

            sb.append(parser.getSegmentDelimiter());
            sb.append('\n');

            return sb.toString();
        }
    }

    /**
     * The GsSegment constructor may record group errors, which is why counters and status belong
     * to the new group before buildGs runs.
     */
    void startFunctionalGroup() throws IOException {
        gsSegment = new GsSegment();

        currentSegmentId = null;
        ++groupCount;
        // The count set here counts only the fixed segments; buildAk2, buildAk3, buildAk4 and
        // buildAk5 each add one as they are written.
        segmentCount = 4; // ST, AK1, AK9 and SE
        includedCount = 0;
        // Reset per group as well as per interchange, so AK903 counts only the current group's
        // sets.
        receivedCount = 0;
        acceptedCount = 0;

        if (writer != null) {
            writer.write(gsSegment.buildGs());
        }
    }

    /**
     * Holds the state for one input group: its control number, the status that becomes AK901, and
     * the group error codes written after the AK9 counts.
     */
    class GsSegment {

        List elements;
        int elementCount;

        String groupControlNumber;
        /**
         * Written as both ST02 and SE02 of the 997 set, which keeps its header and trailer control
         * numbers equal.
         */
        String transactionVersion = "0001";
        /**
         * Moves from A to E, P or R as errors are recorded by markGroupError and
         * markTransactionError, and is finalised in buildGe.
         */
        char ackStatus = 'A';
        List errorCodes;

        GsSegment() throws IOException {
            // Assigned before any check because addGroupError reaches this object through the
            // outer gsSegment field; without it, errors found here would go to the previous
            // group's object, or be dropped if there was none.
            gsSegment = this;
            errorCodes = new ArrayList();

            // save control number for GS - GE check
            // check the responsible agency
            elements = parser.getElements();
            elementCount = elements.size();
            String[] gsElements = EDIParser.getElementAt(elements, elementCount, 6);
            groupControlNumber = gsElements[2];

            // With no SEF loaded, the agency and version checks are skipped and only the control
            // number is saved.
            if (sefFile != null) {
                gsElements = EDIParser.getElementAt(elements, elementCount, 7);
                // A GS07 that differs from the SEF agency code records group error 1, which sets
                // the group status to R.
                if (!gsElements[2].equals(sefFile.m_responsibleAgencyCode)) {
                    int length = gsElements[2].length();
                    gsElements[2] = "Responsible Agency Code not supported by the SEF. (" + gsElements[2] + ")";
                    addGroupError(1, gsElements[0], gsElements[1],
                            length, gsElements[2]);
                }
                gsElements = EDIParser.getElementAt(elements, elementCount, 8);
                // GS08 must equal the SEF functional group version and release code joined with no
                // separator; a mismatch records group error 2 and rejects the group.
                if (!gsElements[2].equals(sefFile.m_functionalGroupVersion + sefFile.m_releaseCode)) {
                    int length = gsElements[2].length();
                    gsElements[2] = "Version / Release / Industry Identifier Code not supported by the SEF. ("
                            + gsElements[2] + ")";
                    addGroupError(2, gsElements[0], gsElements[1],
                            length, gsElements[2]);
                }
            }
        }

        /**
         * Writes the opening half of the 997 set (GS, ST and AK1); buildGe writes the closing AK9,
         * SE and GE for the same group.
         */
        String buildGs() {
            StringBuffer sb = new StringBuffer("GS");
            String divider = parser.getElementDelimiter();
            String endOfSegment = parser.getSegmentDelimiter();

            // FA is mandated to be the Functional Group for 997
            sb.append(divider).append("FA");

            // identifiers are reversed from input
            String[] gsElements = EDIParser.getElementAt(elements, elementCount, 3);
            sb.append(divider).append(gsElements[2]);

            gsElements = EDIParser.getElementAt(elements, elementCount, 2);
            sb.append(divider).append(gsElements[2]);

            String[] datetime = currentDateTimeParts();
            // GS04 keeps the full eight-digit yyyyMMdd, unlike ISA09, and GS05 takes the six-digit
            // HHmmss.
            sb.append(divider).append(datetime[0]);
            sb.append(divider).append(datetime[1]);

            // The input group control number is reused as GS06, and buildGe writes it again as
            // GE02 so the output header and trailer agree.
            sb.append(divider).append(groupControlNumber);

            // the next 2 are left unchanged
            for (int i = 7; i <= 8; ++i) {
                gsElements = EDIParser.getElementAt(elements, elementCount, i);
                sb.append(divider).append(gsElements[2]);
            }

            sb.append(endOfSegment);
            sb.append('\n');

            sb.append("ST").append(divider).append("997").append(divider).append(transactionVersion);
            sb.append(endOfSegment).append('\n');

            // AK1 echoes the functional identifier code and the group control number
            gsElements = EDIParser.getElementAt(elements, elementCount, 1);
            sb.append("AK1").append(divider).append(gsElements[2]).append(divider).append(groupControlNumber);
            sb.append(endOfSegment).append('\n');

            return sb.toString();
        }
    }

    void endFunctionalGroup() throws IOException {
        currentSegmentId = null;

        if (gsSegment != null) {
            // The constructor runs the GE checks, so any group error it records is already in the
            // status when buildGe runs.
            geSegment = new GeSegment();

            if (writer != null) {
                writer.write(geSegment.buildGe());
            }
        }
    }

    class GeSegment {

        /**
         * A count mismatch records group error 5, which only lowers A to E; a control number
         * mismatch records error 4, which rejects the group.
         */
        GeSegment() throws IOException {
            // verify that the number of included transactions is correct
            List elements = parser.getElements();
            int elementCount = elements.size();
            String[] geElements = EDIParser.getElementAt(elements, elementCount, 1);
            boolean isCorrect = false;
            try {
                // A non-numeric GE01 throws in parseInt and is reported as a count mismatch; the
                // message reads, for example, "3 vs 4".
                isCorrect = (includedCount == Integer.parseInt(geElements[2]));
            } catch (Exception e) {
                // ignore
            }
            if (!isCorrect) {
                int length = geElements[2].length();
                addGroupError(5, geElements[0],
                        geElements[1], length, includedCount + " vs " + geElements[2]);
            }

            // verify that the Function Group's Control Number matches
            geElements = EDIParser.getElementAt(elements, elementCount, 2);
            isCorrect = gsSegment.groupControlNumber.equals(geElements[2]);
            if (!isCorrect) {
                int length = geElements[2].length();
                addGroupError(4, geElements[0], geElements[1],
                        length, gsSegment.groupControlNumber + " vs " + geElements[2]);
            }
        }

        /**
         * Emits AK9, SE and GE together, so the status and counts reflect every transaction set
         * finished in this group.
         */
        String buildGe() {
            StringBuffer sb = new StringBuffer("AK9");
            String divider = parser.getElementDelimiter();
            String endOfSegment = parser.getSegmentDelimiter();

            // This also applies to a group that contained no transaction sets, since acceptedCount
            // is then zero.
            if (acceptedCount == 0) {
                // all transactions were rejected
                gsSegment.ackStatus = 'R';
            }

            // By now the status is A with no errors, E after only group error 5, P after at least
            // one rejected set, or R.
            sb.append(divider).append(gsSegment.ackStatus);

            sb.append(divider).append(includedCount);
            sb.append(divider).append(receivedCount);
            sb.append(divider).append(acceptedCount);

            // Group error codes follow the four AK9 counts in the order they were recorded.
            for (Iterator i = gsSegment.errorCodes.iterator(); i.hasNext();) {
                sb.append(divider).append(i.next());
            }

            sb.append(endOfSegment).append('\n');

            // SE01 is segmentCount, which at this point includes every AK segment written for the
            // group.
            sb.append("SE").append(divider).append(segmentCount).append(divider).append(gsSegment.transactionVersion);
            sb.append(endOfSegment).append('\n');

            // GE01 is always 1 because each output group carries exactly one 997 transaction set.
            sb.append("GE").append(divider).append(1);
            sb.append(divider).append(gsSegment.groupControlNumber);
            sb.append(endOfSegment).append('\n');

            return sb.toString();
        }
    }

    /**
     * Ak2Segment reads ST01 and ST02 from the parser before the counters change.
     */
    void startTransactionSet() throws IOException {
        ak2Segment = new Ak2Segment();

        currentSegmentId = "ST";

        ++includedCount;
        ++receivedCount;

        // ST is position 1, so the first beginSegment call makes the next segment position 2.
        segmentPosition = 1;

        if (writer != null) {
            writer.write(ak2Segment.buildAk2());
        }
    }

    /**
     * Holds the state for one transaction set: the ST control number for the SE check, the AK501
     * status and the transaction error codes.
     */
    class Ak2Segment {

        List elements;
        int elementCount;

        String transactionControlNumber;
        char ackStatus = 'A';
        List errorCodes;

        Ak2Segment() {
            errorCodes = new ArrayList();

            // save control number for ST - SE check
            elements = parser.getElements();
            elementCount = elements.size();
            String[] stElements = EDIParser.getElementAt(elements, elementCount, 2);
            // Saved so Ak5Segment can compare it with SE02 once the parser reaches SE.
            transactionControlNumber = stElements[2];
        }

        String buildAk2() {
            StringBuffer sb = new StringBuffer("AK2");
            String divider = parser.getElementDelimiter();
            String[] stElements = EDIParser.getElementAt(elements, elementCount, 1);
            sb.append(divider).append(stElements[2]);
            sb.append(divider).append(transactionControlNumber);
            sb.append(parser.getSegmentDelimiter()).append('\n');

            // Counts this AK2 toward SE01 of the 997 set.
            ++segmentCount;

            return sb.toString();
        }
    }

    void endTransactionSet() throws IOException {
        ++segmentPosition; // count the SE segment itself
        // The SE checks run in the constructor, so their errors affect the status that buildAk5
        // writes next.
        ak5Segment = new Ak5Segment();

        // Later AK3 lines written for errors found at the trailer name SE as the segment.
        currentSegmentId = "SE";

        if (writer != null) {
            writer.write(ak5Segment.buildAk5());
        }
    }

    /**
     * A wrong segment count records transaction error 4, which only lowers A to E; a control
     * number mismatch records error 3, which rejects the set and marks the group P.
     */
    class Ak5Segment {

        Ak5Segment() throws IOException {
            // verify that the number of included segments is correct
            List elements = parser.getElements();
            int elementCount = elements.size();
            String[] seElements = EDIParser.getElementAt(elements, elementCount, 1);
            boolean isCorrect = false;
            try {
                // With ST, BEG, REF and SE and one beginSegment call each for BEG and REF,
                // segmentPosition is 1, 2, 3 and then 4 after endTransactionSet, so SE01 must be
                // 4.
                isCorrect = (segmentPosition == Integer.parseInt(seElements[2]));
            } catch (Exception e) {
                // ignore
            }
            if (!isCorrect) {
                int length = seElements[2].length();
                addTransactionError(4, seElements[0],
                        seElements[1], length, segmentPosition + " vs " + seElements[2]);
            }

            // verify that the Transaction Set's Control Number matches
            seElements = EDIParser.getElementAt(elements, elementCount, 2);
            isCorrect = ak2Segment.transactionControlNumber.equals(seElements[2]);
            if (!isCorrect) {
                int length = seElements[2].length();
                addTransactionError(3, seElements[0], seElements[1],
                        length, ak2Segment.transactionControlNumber + " vs " + seElements[2]);
            }
        }

        /**
         * Writes the set status followed by its transaction error codes in the order they were
         * recorded.
         */
        String buildAk5() {
            StringBuffer sb = new StringBuffer("AK5");
            String divider = parser.getElementDelimiter();
            sb.append(divider).append(ak2Segment.ackStatus);
            // Sets accepted with errors count as accepted, so only R leaves acceptedCount
            // unchanged.
            if (ak2Segment.ackStatus == 'A' || ak2Segment.ackStatus == 'E') ++acceptedCount;

            for (Iterator i = ak2Segment.errorCodes.iterator(); i.hasNext();) {
                sb.append(divider).append(i.next());
            }

            sb.append(parser.getSegmentDelimiter()).append('\n');

            ++segmentCount;

            return sb.toString();
        }
    }

    /**
     * Builds AK3 from the current segment id and its position in the set, with the third element
     * left empty between the doubled dividers.
     */
    String buildAk3(int errorCode) {
        StringBuffer sb = new StringBuffer("AK3");
        String divider = parser.getElementDelimiter();

        sb.append(divider).append(currentSegmentId);

        sb.append(divider).append(segmentPosition);

        sb.append(divider).append(divider).append(errorCode);

        sb.append(parser.getSegmentDelimiter()).append('\n');

        ++segmentCount;

        return sb.toString();
    }

    /**
     * Builds AK4 with the element position and, when subPosition > 0, the component position
     * joined by the component delimiter; for element 3, component 2 and code 7 this gives AK4,
     * then 3, the component delimiter, 2, an empty element and 7.
     */
    String buildAk4(int errorCode, int elementPosition, int subPosition, String data) {
        StringBuffer sb = new StringBuffer("AK4");
        String divider = parser.getElementDelimiter();

        sb.append(divider).append(elementPosition);
        if (subPosition > 0) {
            sb.append(parser.getComponentDelimiter()).append(subPosition);
        }

        sb.append(divider).append(divider).append(errorCode);

        // The bad data is written as a fourth element only when non-empty, so an empty value
        // leaves the segment ending at the error code.
        if (data.length() > 0) {
            sb.append(divider).append(data);
        }

        sb.append(parser.getSegmentDelimiter()).append('\n');

        ++segmentCount;

        return sb.toString();
    }

    /**
     * The caller must call this for each segment between ST and SE, because the position feeds
     * both AK302 and the SE01 check.
     */
    void beginSegment(String segmentId) {
        ++segmentPosition;
        currentSegmentId = segmentId;
    }

    /**
     * Joins every recorded error, one per line, under a heading; with no errors it returns without
     * throwing.
     */
    void validate(boolean forOutput) throws DictionaryParseException {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = errors.iterator(); i.hasNext();) {
            sb.append(i.next()).append("\n");
        }

        if (sb.length() > 0) {
            sb.insert(0, "EDI " + (forOutput ? "output" : "input") + " validation errors:\n");
            // The third argument is the inverse of forOutput, so it is true for input validation.
            throw new DictionaryParseException(sb.toString(), errors, !forOutput, systemId);
        }
    }

    /**
     * Category -1 marks an error with no level; describe then shows only the given text, and no
     * status changes.
     */
    void addGeneralError(String lineNo, String position, int length, String errorString) {
        errors.add(new ErrorEntry(-1, 0, lineNo, position, length, errorString));
    }

    /**
     * Records the error and then adjusts the open group's status and code list.
     */
    void addGroupError(int errorCode, String lineNo, String position, int length, String errorString)
            throws IOException {
        errors.add(new ErrorEntry(GROUP_LEVEL, errorCode, lineNo, position, length, errorString));
        markGroupError(errorCode);
    }

    /**
     * If no group is open, the error stays only in the error list.
     */
    private void markGroupError(int errorCode) throws IOException {
        if (gsSegment != null) {
            gsSegment.errorCodes.add(new Integer(errorCode));

            if (gsSegment.ackStatus == 'A') {
                gsSegment.ackStatus = 'E';
            }

            // if the number of transactions is incorrect the functional group is accepted with errors
            if (errorCode != 5) {
                gsSegment.ackStatus = 'R';
            }
        }
    }

    void addTransactionError(int errorCode, String lineNo, String position, int length, String errorString)
            throws IOException {
        errors.add(new ErrorEntry(TRANSACTION_LEVEL, errorCode, lineNo, position, length, errorString));
        markTransactionError(errorCode);
    }

    /**
     * If no transaction set is open, the error stays only in the error list.
     */
    private void markTransactionError(int errorCode) throws IOException {
        if (ak2Segment != null) {
            ak2Segment.errorCodes.add(new Integer(errorCode));

            if (ak2Segment.ackStatus == 'A') {
                ak2Segment.ackStatus = 'E';
            }

            // if the number of segments is incorrect the transaction set is accepted with errors
            if (errorCode != 4) {
                ak2Segment.ackStatus = 'R';
                if (gsSegment != null && gsSegment.ackStatus != 'R') {
                    gsSegment.ackStatus = 'P';
                }
            }
        }
    }

    /**
     * Writes an AK3 at once for the current segment, after marking the transaction set.
     */
    void addSegmentError(int errorCode, String lineNo, String position, int length, String errorString)
            throws IOException {
        errors.add(new ErrorEntry(SEGMENT_LEVEL, errorCode, lineNo, position, length, errorString));
        reportSegmentError(errorCode);
    }

    private void reportSegmentError(int errorCode) throws IOException {
        // The contains check adds transaction error 5 only once per set, however many segment
        // errors follow, while an AK3 is still written for each call.
        if (ak2Segment != null && !ak2Segment.errorCodes.contains(
                new Integer(5))) {
            // if this is the first segment error in this transaction set,
            // mark the set as having segments in error
            markTransactionError(5);
        }

        if (writer != null) {
            writer.write(buildAk3(errorCode));
        }
    }

    /**
     * The error length is taken from elementData, so elementData must be non-null here and in
     * buildAk4.
     */
    void addElementError(int errorCode, String lineNo, String position, String errorString,
                         int elementPosition, int subPosition, String elementData) throws IOException {
        errors.add(new ErrorEntry(ELEMENT_LEVEL, errorCode, lineNo, position, elementData.length(), errorString));

        // report the segment error (AK3) once, then the exact element error (AK4)
        if (!segmentErrorReported) {
            // Writes an AK3 with code 8 for the current segment before the first AK4, and marks
            // the set with error 5 through reportSegmentError.
            reportSegmentError(8);
            segmentErrorReported = true;
        }

        if (writer != null) {
            writer.write(buildAk4(errorCode, elementPosition, subPosition, elementData));
        }
    }

    /**
     * One recorded error: its level, the code looked up in the message tables, its source line and
     * position, the length of the offending text, and extra detail.
     */
    class ErrorEntry {
        int category;

        int errorCode;

        String lineNo;

        String position;

        String errorMessage;
        int length;

        ErrorEntry(int category, int errorCode, String lineNo, String position, int length, String errorMessage) {
            this.category = category;

            this.errorCode = errorCode;

            this.lineNo = lineNo;

            this.position = position;

            this.length = length;

            this.errorMessage = errorMessage;
        }

        String describe() {
            // Category -1 skips lookupMessage, which would otherwise index errorMessageMaps with
            // -1 and fail.
            String description = (category != -1 ? lookupMessage(category, errorCode) : "");
            if (errorMessage != null) {
                // For a segment-level entry with code 8 and detail "x", this gives "Segment Has
                // Data Element Errors (x)"; a general entry returns just its detail.
                if (category != -1) description += " (";
                description += errorMessage;
                if (category != -1) description += ")";
            }
            return description;
        }

        @Override
        public String toString() {
            // Line number, position and description are passed as the three arguments of the
            // "sef.line.error" message.
            return MsgHelper.getDisplayMsg("sef.line.error", new String[]{lineNo, position, describe()});
        }
    }

    //
    // Static methods
    //

    /**
     * Retrieves the current date and time split into 2 parts.
     *
     * @return 2 strings: the yyyyMMdd and HHmmss
     */
    static String[] currentDateTimeParts() {
        // Formatting once means the date and time parts come from the same instant and cannot
        // straddle a midnight rollover.
        DateFormat full = new SimpleDateFormat("yyyyMMddHHmmss");
        String datetime = full.format(new Date());
        // The first eight characters are yyyyMMdd and the remaining six are HHmmss.
        return new String[]{datetime.substring(0, 8), datetime.substring(8)};
    }

    /**
     * Boxes the code so it can be used as a key in the Integer-keyed message maps.
     */
    static String lookupMessage(int category, int errorCode) {
        return lookupMessage(category, new Integer(errorCode));
    }

    //
    // Static fields
    //

    static final Map segmentErrorMessages;

    /**
     * Each map is keyed by Integer codes and indexed by category through errorMessageMaps.
     */
    static final Map elementErrorMessages;

    static final Map transactionErrorMessages;

    static final Map groupErrorMessages;

    static {
        // Code 8 is the one addElementError writes in the AK3 that comes before its AK4 lines.
        segmentErrorMessages = new HashMap();
        segmentErrorMessages.put(new Integer(1), "Unrecognized segment ID");
        segmentErrorMessages.put(new Integer(2), "Unexpected segment");
        segmentErrorMessages.put(new Integer(3), "Mandatory segment missing");
        segmentErrorMessages.put(new Integer(4), "Loop Occurs Over Maximum Times");
        segmentErrorMessages.put(new Integer(5), "Segment Exceeds Maximum Use");
        segmentErrorMessages.put(new Integer(6), "Segment Not in Defined Transaction Set");
        segmentErrorMessages.put(new Integer(7), "Segment Not in Proper Sequence");
        segmentErrorMessages.put(new Integer(8), "Segment Has Data Element Errors");
    }

    static {
        elementErrorMessages = new HashMap();
        elementErrorMessages.put(new Integer(1), "Mandatory data element missing");
        elementErrorMessages.put(new Integer(2), "Conditional required data element missing.");
        elementErrorMessages.put(new Integer(3), "Too many data elements.");
        elementErrorMessages.put(new Integer(4), "Data element too short.");
        elementErrorMessages.put(new Integer(5), "Data element too long.");
        elementErrorMessages.put(new Integer(6), "Invalid character in data element.");
        elementErrorMessages.put(new Integer(7), "Invalid code value.");
        elementErrorMessages.put(new Integer(8), "Invalid Date");
        elementErrorMessages.put(new Integer(9), "Invalid Time");
        elementErrorMessages.put(new Integer(10), "Exclusion Condition Violated");
        elementErrorMessages.put(new Integer(12), "Too Many Repetitions");
        elementErrorMessages.put(new Integer(13), "Too Many Components");
    }

    static {
        transactionErrorMessages = new HashMap();
        transactionErrorMessages.put(new Integer(1), "Transaction Set Not Supported");
        transactionErrorMessages.put(new Integer(2), "Transaction Set Trailer Missing");
        transactionErrorMessages.put(new Integer(3), "Transaction Set Control Number in Header and Trailer Do Not Match");
        transactionErrorMessages.put(new Integer(4), "Number of Included Segments Does Not Match Actual Count");
        transactionErrorMessages.put(new Integer(5), "One or More Segments in Error");
        transactionErrorMessages.put(new Integer(6), "Missing or Invalid Transaction Set Identifier");
        transactionErrorMessages.put(new Integer(7), "Missing or Invalid Transaction Set Control Number");
        transactionErrorMessages.put(new Integer(8), "Authentication Key Name Unknown");
        transactionErrorMessages.put(new Integer(9), "Encryption Key Name Unknown");
        transactionErrorMessages.put(new Integer(10), "Requested Service (Authentication or Encrypted) Not Available");
        transactionErrorMessages.put(new Integer(11), "Unknown Security Recipient");
        transactionErrorMessages.put(new Integer(12), "Incorrect Message Length (Encryption Only)");
        transactionErrorMessages.put(new Integer(13), "Message Authentication Code Failed");
        transactionErrorMessages.put(new Integer(15), "Unknown Security Originator");
        transactionErrorMessages.put(new Integer(16), "Syntax Error in Decrypted Text");
        transactionErrorMessages.put(new Integer(17), "Security Not Supported");
        transactionErrorMessages.put(new Integer(18), "Transaction Set not in Functional Group");
        transactionErrorMessages.put(new Integer(19), "Invalid Transaction Set Implementation Convention Reference");
        transactionErrorMessages.put(new Integer(23), "Transaction Set Control Number Not Unique within the Functional Group");
        transactionErrorMessages.put(new Integer(24), "S3E Security End Segment Missing for S3S Security Start Segment");
        transactionErrorMessages.put(new Integer(25), "S3S Security Start Segment Missing for S3E Security End Segment");
        transactionErrorMessages.put(new Integer(26), "S4E Security End Segment Missing for S4S Security Start Segment");
        transactionErrorMessages.put(new Integer(27), "S4S Security Start Segment Missing for S4E Security End Segment");
    }

    static {
        groupErrorMessages = new HashMap();
        groupErrorMessages.put(new Integer(1), "Functional Group Not Supported");
        groupErrorMessages.put(new Integer(2), "Functional Group Version Not Supported");
        groupErrorMessages.put(new Integer(3), "Functional Group Trailer Missing");
        groupErrorMessages.put(new Integer(4), "Group Control Number in the Functional Group Header and Trailer Do Not Agree");
        groupErrorMessages.put(new Integer(5), "Number of Included Transaction Sets Does Not Match Actual Count");
        groupErrorMessages.put(new Integer(6), "Group Control Number Violates Syntax");
        groupErrorMessages.put(new Integer(10), "Authentication Key Name Unknown");
        groupErrorMessages.put(new Integer(11), "Encryption Key Name Unknown");
        groupErrorMessages.put(new Integer(12), "Requested Service (Authentication or Encryption) Not Available");
        groupErrorMessages.put(new Integer(13), "Unknown Security Recipient");
        groupErrorMessages.put(new Integer(14), "Unknown Security Originator");
        groupErrorMessages.put(new Integer(15), "Syntax Error in Decrypted Text");
        groupErrorMessages.put(new Integer(16), "Security Not Supported");
        groupErrorMessages.put(new Integer(17), "Incorrect Message Length (Encryption Only)");
        groupErrorMessages.put(new Integer(18), "Message Authentication Code Failed");
        groupErrorMessages.put(new Integer(19), "Functional Group Control Number not Unique within Interchange");
        groupErrorMessages.put(new Integer(23), "S3E Security End Segment Missing for S3S Security Start Segment");
        groupErrorMessages.put(new Integer(24), "S3S Security Start Segment Missing for S3E End Segment");
        groupErrorMessages.put(new Integer(25), "S4E Security End Segment Missing for S4S Security Start Segment");
        groupErrorMessages.put(new Integer(26), "S4S Security Start Segment Missing for S4E Security End Segment");
    }

    /**
     * These values are indexes into errorMessageMaps, so their order must match the order of the
     * maps in that array.
     */
    static final int SEGMENT_LEVEL = 0;
    static final int ELEMENT_LEVEL = 1;
    static final int TRANSACTION_LEVEL = 2;
    static final int GROUP_LEVEL = 3;

    /**
     * Static initializers run in text order, so the four maps are already filled when this array
     * is built; moved above the static blocks, it would hold nulls.
     */
    static final Map[] errorMessageMaps = new Map[]{
            segmentErrorMessages, elementErrorMessages, transactionErrorMessages, groupErrorMessages
    };

    /**
     * An unmapped code falls back to text such as "Unknown Error Code: 11", but a category outside
     * 0 to 3 would fail on the array index.
     */
    static String lookupMessage(int category, Integer errorCode) {
        String message = (String) errorMessageMaps[category].get(errorCode);
        if (message == null) {
            message = "Unknown Error Code: " + errorCode;
        }
        return message;
    }

}
