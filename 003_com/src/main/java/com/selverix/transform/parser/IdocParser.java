package com.selverix.transform.parser;

import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.DictionaryItem;
import com.selverix.transform.dictionary.EdiSegmentReader;
import com.selverix.transform.dictionary.NodeLocation;
import com.selverix.transform.dictionary.SegmentFinderFactory;
import com.selverix.transform.kernel.sax.SaxEventHandler;
import com.selverix.transform.util.SaxEventWriter;
import com.selverix.transform.util.xml.ReaderFactory;
import com.selverix.transform.util.resource.UrlResources;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.InputSource;

/**
 * Parses SAP IDoc source, reading the records by the field positions and lengths
 * given in an IDoc dictionary.
 */
public class IdocParser extends AbstractParser {
  private static final boolean DEBUG = false;


  private Reader reader;
  private EdiSegmentReader segmentDefs;
  /**
   * Starting size of the read buffer. A longer record replaces it with a larger array, and it
   * never shrinks.
   */
  private char[] buffer = new char[1063];
  private final static int NO_VALUE = -1;
  private boolean recordExists;
  /**
   * Characters consumed so far, used only in the input-length error message.
   */
  private int position = 0;
  private String structureName;
  private String PARSER_NAME = "IDOCParser";
  private DictionaryItem structureDef;
  private String structure;
  private SaxEventWriter handler;


  private IdocParser(){

  }

  public static IdocParser create(){
    return new IdocParser();
  }

  public String getName2(){
    return PARSER_NAME;
  }

  /**
   * Loads the dictionary named by the property <code>structure</code>,
   * resolved against the template location if one is known.
   *
   * @throws ParserException
   */
  public void loadStructure() throws ParserException {

    /*Set context for sax processing*/
    SaxEventHandler inputHandler = (SaxEventHandler)contentHandler;

    // The STRUCTURE property names the dictionary. It is resolved against the template system id
    // when the context has one.
    structure = (String)getProperty("structure".toUpperCase());
    try {
      if(inputHandler.getContext().hasTemplateSystemId()){
        String templateSystemId = inputHandler.getContext().getTemplateSystemId();
        if(templateSystemId != null){
          structure = UrlResources.resolveRelativeUri(templateSystemId, structure);
        }
      }

      // Whatever is acquired here is released in closeResources with the same resolved structure
      // string.
      structureDef = (DictionaryItem) DictionaryFactory.acquire(null,
                                      structure,
                                      (byte) 4);

      /*Point context to the Dictionary*/
      segmentDefs = (EdiSegmentReader) SegmentFinderFactory.create(structureDef, true);

    } catch (Exception ex) {
      throw new ParserException("ERROR", ex);
    }
    // contentHandler must be a SaxEventHandler because of the cast above, and it is wrapped so
    // events go through the segment context.
    handler = new SaxEventWriter(contentHandler);
    handler.setContext(segmentDefs);

  }


    /**
     * Releases the dictionary and closes the reader.
     */
    public void closeResources() {
      if (structureDef != null)
        DictionaryFactory.release(null, structure, structureDef);
      try{
        if(reader != null){
          reader.close();
        }
      }catch (IOException exc) {
      }

    }


    /**
     * Defines driver entry point.
     * @param   input   Source stream to be converted
     * @exception   IOException File IO error
     * @exception   ParserException Parsing error
     */
    public void parse(InputSource input)
        throws IOException, ParserException{

    // Every failure is printed and rethrown as a ParserException. closeResources runs whether
    // parsing succeeds or fails.
    reader = ReaderFactory.createReader(input);
    try {
      loadStructure();

      parseInterchange();

    } catch (Exception ex) {
      ex.printStackTrace();
      throw new ParserException("ERROR", ex);
    } finally {
      closeResources();
    }
  }


    /**
     * process the whole interchange
     *
     * @return always true
     * @exception   IOException File IO error
     * @exception   TransformException Parsing error
     */
  public boolean parseInterchange() throws IOException, TransformException {

    // Order matters because the input is read sequentially: header, then the optional status
    // record, then data segments.
    handler.pushStartElement("IDOC");

    parseHeader();

    parseStatusRecord();

    parseSegments();

    handler.endDocument2();
    segmentDefs.reset();

    return true;
  }


    /**
     * extracts a record from source
     *
     * @param recordType the edi record type
     * @exception   IOException File IO error
     * @exception   TransformException
     */
    private void parseRecord(byte recordType)
        throws IOException, TransformException{

        // The callers pass 1 for the header and 3 for the status record; parseSegments uses 2 for
        // data segments.
        NodeLocation record = segmentDefs.getRecordNode(recordType);

        // If the record is not defined, nothing is read from the input.
        if (record==null) {
            // no block defined
            return;
        }

        // This is the record length in characters.
        int recordLength = segmentDefs.getRecordCount(recordType);

        handler.pushStartElement(record.getName());

        List fields = record.getChildren();

        int readCnt = -1;
        int pos = 0;
        String content = null;
        NodeLocation field = null;
        int fieldLength = 0;

        if (!fitsBuffer(recordLength))
            ensureBuffer(recordLength);

        // Exactly recordLength characters must come back from this single read; any other count
        // raises the length error.
        readCnt = reader.read(getBuffer(), 0, recordLength);
        advance(readCnt);
        if (readCnt != recordLength)
            throw new ParserException("ERROR",
                                      "transform.msg.idoc.idocInputLengthInvalid",
                                      new String[]{
                                      record.describeKind(),
                                      recordLength+"",
                                      readCnt+"",
                                      getPosition()+"",
                new String(getBuffer(),0,Math.max(readCnt,0))});

        // Fields lie end to end from the start of the record in dictionary order, untrimmed. For
        // example, lengths 10 and 20 take chars 0-9 and 10-29.
        for (int i=0;i<fields.size();i++) {
            field = (NodeLocation) fields.get(i);
            fieldLength = field.getLength();
            content = String.valueOf(getBuffer(), pos, fieldLength);



                    handler.pushStartElement(field.getName());

                    handler.characters2(field.getName(), content);


                    handler.endElement2();

            pos+=fieldLength;
        }
                    handler.endElement2();
    }


    /**
     * extracts the header record from source
     *
     * @exception   IOException File IO error
     * @exception   TransformException
     */
    private void parseHeader() throws IOException, TransformException{
        parseRecord((byte) 1);
    }



    /**
     * extracts the status record from source
     *
     * @exception   IOException File IO error
     * @exception   TransformException
     */
    private void parseStatusRecord() throws IOException, TransformException{
        //reads the status block if exists
        if (hasStatusRecord()) {
            parseRecord((byte) 3);
        }
    }



    private boolean fitsBuffer(int length){
        return length<=buffer.length;
    }

    /**
     * The old contents are discarded. This is harmless because it is only called just before a
     * read fills the buffer.
     */
    private void ensureBuffer(int neededSize) {
        buffer = new char[neededSize];
    }

    /**
     * extracts the data segments from source until the input ends or an unknown segment is found.
     *
     * @exception   IOException File IO error
     * @exception   TransformException
     */
    private void parseSegments() throws IOException,
        TransformException{
        int readCnt = -1;

        // Every data segment record has this same length.
        int recordLength = segmentDefs.getRecordCount((byte) 2);

        NodeLocation segNameDefField = segmentDefs.findSegmentNameNode();
        // getFirstIndex is 1-based. For example, first index 1 with length 30 reads chars 0-29.
        int segmentNamePosition = segNameDefField.getFirstIndex()-1;
        int segmentNameLength = segNameDefField.getLength();


        String segmentName=null;
        String content = null;
        NodeLocation foundNode = null;
        List fields = null;

        String oldLoopName = segmentDefs.getLabel();
        String newLoopName = null;

        int oldLoopLevel = segmentDefs.getCount();
        int newLoopLevel = 0;


        long oldLoopCount = segmentDefs.getOffset();
        long newLoopCount = 0;


        if (!fitsBuffer(recordLength))
            ensureBuffer(recordLength);

         // push segment loop
         handler.pushStartElement(oldLoopName);


        while (true) {
            // The reader must support mark, or mark throws IOException.
            reader.mark(recordLength);
            readCnt = reader.read(getBuffer(), 0, recordLength);
            // Stops at end of input or when fewer characters than the segment name length arrive.
            if (readCnt == -1 || readCnt < segmentNameLength) {
                break;
            }
            advance(readCnt);
            if (readCnt < recordLength)
                Arrays.fill(getBuffer(), readCnt, getBuffer().length, ' ');

            // read the segment name and find the segment definition
            segmentName = String.valueOf(getBuffer(),
                                         segmentNamePosition, segmentNameLength).trim();

            // remember old loop status in order to check if we entered a new
            // loop
            oldLoopName = segmentDefs.getLabel();
            oldLoopCount = segmentDefs.getOffset();
            oldLoopLevel = segmentDefs.getCount();

            foundNode = segmentDefs.findSegment(segmentName);

            // The record holding an unknown name has already been read and counted in position.
            if (foundNode != null) {
                // known segment

            } else {
                // unknown segment ends the loop
                break;
            }

            handler.setSegmentName(foundNode.getName());

            newLoopName = segmentDefs.getLabel();
            newLoopCount = segmentDefs.getOffset();
            newLoopLevel = segmentDefs.getCount();

            // Passes the loop state before and after findSegment to the handler.
            handler.transitionLoop(oldLoopName,oldLoopCount,oldLoopLevel,
                newLoopName,newLoopCount,newLoopLevel);



            parseSegmentFields(foundNode);

            handler.endElement2();

        }

        // Runs after the loop ends, before the outer loop element is closed.
        segmentDefs.skipToEnd();
        // pop segment loop
        handler.endElement2();

    }


    private void parseSegmentFields(NodeLocation foundNode) throws IOException, TransformException{
      //now fill data

      List fields = foundNode.getChildren();


        int i=0;
        while (i<fields.size()) {

            foundNode = (NodeLocation)fields.get(i);

            try{
              handler.pushStartElement(foundNode.getName());

              // Unlike parseRecord, fields are placed by their 1-based first index, not laid end
              // to end.
              String content = String.valueOf(getBuffer(),foundNode.getFirstIndex()-1,foundNode.getLength());

              handler.characters2(foundNode.getName(), content);

              handler.endElement2();

              i++;
            }catch(TransformException ce){
              throw new ParserException("ERROR", ce);
            }
        }
    }

    private void setRecordExists(boolean exist){
        recordExists=exist;
    }

    /**
         * @return true if the next record is a status record and not a known data segment
         * @exception   IOException File IO error
         * @exception   TransformException
         */
    private boolean hasStatusRecord() throws IOException, TransformException{
        // Peeks at one status-length block. The block counts as a status record unless its
        // segment-name field holds a known segment name.
        NodeLocation record = segmentDefs.getRecordNode((byte) 3);
        if (record==null) {
            // no block defined
            return false;
        }

        int recordLength = segmentDefs.getRecordCount((byte) 3);

        // The read-ahead limit covers the read below, so reset returns to this point and
        // parseRecord can read the block again.
        reader.mark(recordLength);

        if (!this.fitsBuffer(recordLength)) {
            ensureBuffer(recordLength);
        }
          reader.read(getBuffer(),0,recordLength);
          // This uses the whole buffer, which may be longer than the record. Only the segment-name
          // slice is examined.
          String statusRecord = new String(getBuffer());

          NodeLocation segNameDefField = segmentDefs.findSegmentNameNode();
          int segmentNamePosition = segNameDefField.getFirstIndex()-1;
          int segmentNameLength = segNameDefField.getLength();
          String possibleSegmentName = String.valueOf(statusRecord.substring(segmentNamePosition,segmentNamePosition+segmentNameLength)).trim();
          // restore previous state
          reader.reset();
          if (segmentDefs.hasSegment(possibleSegmentName)) {
                    return false;
            } else {
                    return true;
            }

    }


    private char[] getBuffer(){
        return buffer;
    }

    private void advance(int pos){
        position+=pos;
    }

    private int getPosition(){
        return position;
    }


}
