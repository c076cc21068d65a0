package com.selverix.transform.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Representation of an HL7 batch file.
 */
public class BatchFile {

    /**
     * Set only from an FHS line. When the input starts with MSH this stays null and the trailer
     * falls back to default separators.
     */
    private MessageHeader header;
    private List          batches = new ArrayList();
    private Segment       trailer;
    private List          segments;
    private HL7Parser     parser;
    private int           batchStart = 0;
    private int           batchEnd   = 0;


    // ----------------------------------------------------------

    /**
     * Constructor
     * @param parser the HL7 input parser
     * @throws IOException if reading from parser fails
     */
    public BatchFile(HL7Parser parser) throws IOException, HL7ParseException {

        this.parser   = parser;
        this.segments = new ArrayList();

        // Examine the input to dtermine if it is a simple
        // message file or something more complex.  Set up
        // the list of segments that will be written to the
        // output, starting with the header.
        String segment = parser.peekLine();
        // Null means empty input. Then the list stays empty and no header is set.
        if (segment != null) {
            if (segment.startsWith("FHS")) {
                parser.discardPeek();
                header = new MessageHeader(segment);
            }
            else if (segment.startsWith("MSH")) {
                // No file header: the first batch is read right away. Its segments start at index
                // 0 because no header occupies slot 0.
                readBatch(0);
            }
        }

        if (header != null) {
            segments.add(header);
            // The header holds slot 0, so the first batch window begins at index 1.
            batchEnd = 1;
        }

    }


    // ----------------------------------------------------------

    public MessageHeader getHeader()    { return header;  }
    public Segment       getTrailer()   { return trailer; }


    // ----------------------------------------------------------

    /**
     * Read the next batch or the file trailer from the input.
     * @return true if a segment was read
     */
    public final boolean readBatch(int index) {

        // Any exception while reading, including parse errors from Batch, is rethrown as an
        // IllegalStateException. Reading the FTS trailer also counts as success.
        boolean ret = false;
        try {

            String segment = parser.peekLine();
            if (segment != null) {
                if (segment.startsWith("FTS")) {
                    parser.discardPeek();
                    // Without an FHS header the trailer is parsed with the default separators.
                    trailer = new Segment((header == null
                        ? new MessageHeader()
                        : header),
                        segment);
                    segments.add(trailer);
                }
                else {
                    Batch batch = new Batch(parser);
                    // Only the batch of the current window is held, like its segments below.
                    batches.clear();
                    batches.add(batch);
                    segments.addAll(batch.getSegments());
                    // Segments of the previous window are set to null instead of removed, so
                    // indexes into the list stay stable. The window starting at 0 is never cleared
                    // because of the batchStart > 0 check.
                    if (batchStart > 0) {
                        for (int i = batchStart; i < batchEnd; i++) {
                            segments.set(i, null);
                        }
                    }
                    // The window now covers the batch just appended, e.g. header at 0 and five new
                    // segments gives batchStart 1, batchEnd 6.
                    batchStart = batchEnd;
                    batchEnd   = segments.size();
                }
                ret = true;
            }

        }
        catch (Exception ex) {
            throw new IllegalStateException(ex);
        }

        return(ret);
    }


    // ----------------------------------------------------------

    /**
     * Accessor
     */
    public List getSegments() {
        return(segments);
    }


    // ----------------------------------------------------------

    public String toString() {
        return(format(0));
    }


    // ----------------------------------------------------------

    /**
     * Return a string representation of the object.
     * @param indent indentation level
     * @return a string representation of the object
     */
    public String format(int indent) {

        StringBuffer sb = new StringBuffer();
        if (header != null) {
            sb.append("\n").append(header.format(indent));
        }

        if (batches != null) {
            Iterator iter = batches.iterator();
            while (iter.hasNext()) {
                Batch batch = (Batch)iter.next();
                sb.append("\n").append(batch.format(indent));
            }
        }

        if (trailer != null) {
            sb.append("\n").append(trailer.format(indent));
        }

        return sb.toString();
    }


    // ----------------------------------------------------------

}
