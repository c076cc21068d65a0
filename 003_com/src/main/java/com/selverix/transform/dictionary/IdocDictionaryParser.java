/*
 * Reads an IDoc dictionary text file line by line and builds a tree of NodeLocation nodes under a
 * root named IDOC. Each line is matched against keyword tokens in a fixed order. BEGIN lines open
 * a child and make it current, END lines step back to the parent, a NAME line opens a field node
 * that the following attribute lines fill, and BYTE_LAST closes that field. Segment nodes also
 * receive the fields listed under the data record. Callers set a reader with setReader before
 * calling parse, which checks that the control, data record and IDoc sections each appeared opened
 * and closed.
 */
package com.selverix.transform.dictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.selverix.transform.util.TreeNode;

/**
 * Parses an IDoc dictionary into a tree of <code>NodeLocation</code> nodes.
 */
class IdocDictionaryParser {

  /**
  * Value used to debug mode facilitate
  * <code>true</code> means debug mode is on
  */
  private boolean debug = false;

  /**
  * Reprezent stream which is readed by parser
  */
  private BufferedReader reader = null;

  /**
  * Reprezent node of data record
  */
  private NodeLocation dataRecordNode = null;

  /**
  * Contains value used how indication of no valid index
  * at recompute source data
  */
  private static final int NO_INDEX = -1;

  /**
  * List of all segment names.
  */
  private List segmentNames = new ArrayList();

  /**
  * Reprezent list of Idoc tokens for parsing
  */
  private static final String TOKEN_IDOC = "IDOC";
  /**
   * Tokens are found with a case-sensitive indexOf anywhere in a line, and the trimmed text after
   * the match is the value. TOKEN_NAME carries a space on each side, so it matches NAME only as a
   * space-delimited word.
   */
  private static final String TOKEN_CONTROL = "CONTROL";
  private static final String TOKEN_DATA = "DATA";
  private static final String TOKEN_SDATA = "SDATA";
  private static final String TOKEN_BEGIN_RECORD_SECTION = "BEGIN_RECORD_SECTION";
  private static final String TOKEN_END_RECORD_SECTION = "END_RECORD_SECTION";
  private static final String TOKEN_BEGIN_SEGMENT_SECTION = "BEGIN_SEGMENT_SECTION";
  private static final String TOKEN_BEGIN_SEGMENT = "BEGIN_SEGMENT";
  private static final String TOKEN_END_SEGMENT = "END_SEGMENT";
  private static final String TOKEN_END_SEGMENT_SECTION = "END_SEGMENT_SECTION";
  private static final String TOKEN_BEGIN_CONTROL_RECORD = "BEGIN_CONTROL_RECORD";
  private static final String TOKEN_END_CONTROL_RECORD = "END_CONTROL_RECORD";
  private static final String TOKEN_BEGIN_DATA_RECORD = "BEGIN_DATA_RECORD";
  private static final String TOKEN_END_DATA_RECORD = "END_DATA_RECORD";
  private static final String TOKEN_BEGIN_STATUS_RECORD = "BEGIN_STATUS_RECORD";
  private static final String TOKEN_END_STATUS_RECORD = "END_STATUS_RECORD";
  private static final String TOKEN_BEGIN_IDOC = "BEGIN_IDOC";
  private static final String TOKEN_END_IDOC = "END_IDOC";
  private static final String TOKEN_BEGIN_GROUP = "BEGIN_GROUP";
  private static final String TOKEN_END_GROUP = "END_GROUP";
  private static final String TOKEN_BEGIN_FIELDS = "BEGIN_FIELDS";
  private static final String TOKEN_NAME = " NAME ";

  //Specify token by field
  private static final String TOKEN_TEXT = "TEXT";
  private static final String TOKEN_LENGTH = "LENGTH";
  private static final String TOKEN_FIELD_POS = "FIELD_POS";
  private static final String TOKEN_BYTE_FIRST = "BYTE_FIRST";
  private static final String TOKEN_BYTE_LAST = "BYTE_LAST";
  private static final String TOKEN_STATUS = "STATUS";
  private static final String TOKEN_LEVEL = "LEVEL";

  //Loop limitations
  static final String TOKEN_LOOPMIN = "LOOPMIN";
  /**
   * LOOPMIN and LOOPMAX values are stored as Long attributes under these token names. The
   * constants have package visibility so the same keys can be used outside this class.
   */
  static final String TOKEN_LOOPMAX = "LOOPMAX";

  /**
  * Set idoc dictionary file before reading
  */
  void setReader(BufferedReader reader) {
    // The reader is not opened here, and parse reads it to its end without closing it.
    this.reader = reader;
  }

  /**
  * Method which parse dictionary file
  * @throws IdocDictionaryException If depend problems appear
  */
  NodeLocation parse() throws IdocDictionaryException {

    // A missing reader is reported as a dictionary error before any reading starts.
    if (reader==null) {
      throw new IdocDictionaryException("ERROR", "transform.msg.idoc.idocDicNullError",
          new String[]{"IDoc Dictionary"});
    }

    try {

      String token = null;
      NodeLocation currentNode = null;
      NodeLocation parentNode = null;
      int foundIndex = NO_INDEX;

      // The root node is current at the start. When each BEGIN is matched by an END, current is
      // back at this root when the loop ends, and that is the node returned.
      currentNode = new NodeLocation((byte) 0);
      currentNode.setName(TOKEN_IDOC);
      currentNode.setParent((TreeNode)null);

      // Only these six flags are checked at the end. They record that each marker appeared at
      // least once, not that the nesting was balanced, and the status record is not part of the
      // check.
      boolean controlBeginExist = false;
      boolean controlEndExist = false;

      boolean dataRecordBeginExist = false;
      boolean dataRecordEndExist = false;

      boolean appDataBeginExist = false;
      boolean appDataEndExist = false;

      //Parse idoc dictionary file
      while ((token = reader.readLine()) != null) {

        //--------------- Ignored section ---------------
        //---- BEGIN_RECORD_SECTION ----
        if ((foundIndex = token.indexOf(TOKEN_BEGIN_RECORD_SECTION,
            0)) != NO_INDEX) {
          // The if-else chain takes the first token found in the line, so longer tokens are tested
          // before the shorter ones they contain. The SEGMENT_SECTION lines must be caught here,
          // or END_SEGMENT and BEGIN_SEGMENT below would match them. Section markers are skipped
          // and leave the current node unchanged. A line that matches no token is ignored.
          debugLog(token);
          continue;
          //---- END_RECORD_SECTION ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_END_RECORD_SECTION,
            0)) != NO_INDEX) {
          debugLog(token);
          continue;
          //---- BEGIN_SEGMENT_SECTION ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_BEGIN_SEGMENT_SECTION,
            0)) != NO_INDEX) {
          debugLog(token);
          continue;
          //---- END_SEGMENT_SECTION ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_END_SEGMENT_SECTION,
            0)) != NO_INDEX) {
          debugLog(token);
          continue;

          //---------- CONTROL RECORD SECTION -----
          //---- BEGIN_CONTROL_RECORD ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_BEGIN_CONTROL_RECORD,
            0)) != NO_INDEX) {
          debugLog(token);
          // Control record fields become children of this node through the NAME lines that follow,
          // until END_CONTROL_RECORD steps back.
          parentNode = currentNode;
          currentNode = new NodeLocation((byte) 1);
          currentNode.setParent(parentNode);
          currentNode.setName(TOKEN_CONTROL);
          parentNode.addChild(currentNode);
          controlBeginExist = true;
          //---- END_CONTROL_RECORD ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_END_CONTROL_RECORD,
            0)) != NO_INDEX) {
          debugLog(token);
          // Each END branch only moves to the parent of the current node; the marker's name is not
          // compared with the node being closed.
          currentNode = (NodeLocation)currentNode.getParent();
          controlEndExist = true;

          //---------- DATA RECORD SECTION -----
          //---- END_DATA_RECORD ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_END_DATA_RECORD,
            0)) != NO_INDEX) {
          debugLog(token);
          currentNode = (NodeLocation)currentNode.getParent();
          dataRecordEndExist = true;

          //---------- STATUS RECORD SECTION ----------
          //---- END_STATUS_RECORD ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_END_STATUS_RECORD,
            0)) != NO_INDEX) {
          debugLog(token);
          currentNode = (NodeLocation)currentNode.getParent();

          //---------- SEGMENTS -----------

          //---- END_SEGMENT ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_END_SEGMENT,
            0)) != NO_INDEX) {
          debugLog(token);
          // END_SEGMENT is tested after END_SEGMENT_SECTION above, so only a plain segment end
          // reaches this branch.
          currentNode = (NodeLocation)currentNode.getParent();

          //---------- APP DATA SECTION -----------
          //---- END_IDOC ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_END_IDOC,
            0)) != NO_INDEX) {
          debugLog(token);
          // The IDoc end sets the last of the closing flags the final check needs.
          currentNode = (NodeLocation)currentNode.getParent();
          appDataEndExist = true;
          //---- END_GROUP ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_END_GROUP,
            0)) != NO_INDEX) {
          debugLog(token);
          currentNode = (NodeLocation)currentNode.getParent();

          //------- group for DATA section -------
          //---- BEGIN_DATA_RECORD
        }
        else if ((foundIndex = token.indexOf(TOKEN_BEGIN_DATA_RECORD,
            0)) != NO_INDEX) {
          debugLog(token);
          parentNode = currentNode;
          currentNode = new NodeLocation((byte) 2);
          currentNode.setParent(parentNode);
          currentNode.setName(TOKEN_DATA);
          // The DATA node is given the segmentNames field here; later BEGIN_SEGMENT lines keep
          // appending names to that same field.
          currentNode.setAttribute("SEGMENT_NAMES", segmentNames);
          parentNode.addChild(currentNode);
          // Remembered so that BEGIN_SEGMENT can copy its fields. A BEGIN_SEGMENT before
          // BEGIN_DATA_RECORD would find this null.
          dataRecordNode = currentNode;
          dataRecordBeginExist = true;

          //---- BEGIN_STATUS_RECORD ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_BEGIN_STATUS_RECORD,
            0)) != NO_INDEX) {
          debugLog(token);
          parentNode = currentNode;
          currentNode = new NodeLocation((byte) 3);
          currentNode.setParent(parentNode);
          currentNode.setName(TOKEN_STATUS);
          parentNode.addChild(currentNode);

          //---- BEGIN_SEGMENT ---
        }
        else if ((foundIndex = token.indexOf(TOKEN_BEGIN_SEGMENT,
            0)) != NO_INDEX) {
          debugLog(token);
          parentNode = currentNode;
          currentNode = new NodeLocation((byte) 6);
          currentNode.setParent(parentNode);
          // The segment name is the trimmed text after the token, e.g. "BEGIN_SEGMENT SEG1" gives
          // "SEG1".
          token = token.substring(foundIndex + TOKEN_BEGIN_SEGMENT.length());
          String segName = token.trim();
          segmentNames.add(segName);
          currentNode.setName(segName);
          parentNode.addChild(currentNode);
          //---- adding children into current segment node ----

          List children = dataRecordNode.getChildren();
          // Each data record field except SDATA is added to the segment as the same node object,
          // not a copy. A segment node therefore holds the data record fields followed by its own
          // NAME fields added by later lines.
          NodeLocation child = null;
          for (int i = 0; i < children.size(); i++) {
            child = (NodeLocation)children.get(i);
            if (!child.getValue().equals(TOKEN_SDATA)) {
              currentNode.addChild((NodeLocation)children.get(i));
            }
          }
          //---- BEGIN_IDOC ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_BEGIN_IDOC,
            0)) != NO_INDEX) {
          debugLog(token);
          parentNode = currentNode;
          // The IDoc node takes its name from the text after BEGIN_IDOC and is where the following
          // groups and segments hang.
          currentNode = new NodeLocation((byte) 4);
          currentNode.setParent(parentNode);
          token = token.substring(foundIndex + TOKEN_BEGIN_IDOC.length());
          currentNode.setName(token.trim());
          parentNode.addChild(currentNode);
          appDataBeginExist = true;

          //---- BEGIN_GROUP ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_BEGIN_GROUP,
            0)) != NO_INDEX) {
          debugLog(token);
          parentNode = currentNode;
          // Groups nest like segments, and their END_GROUP steps back to whatever node opened
          // them.
          currentNode = new NodeLocation((byte) 5);
          currentNode.setParent(parentNode);
          token = token.substring(foundIndex + TOKEN_BEGIN_GROUP.length());
          currentNode.setName(token.trim());
          parentNode.addChild(currentNode);

          //--------------- Data section ---------------
          //---- NAME ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_NAME,
            0)) != NO_INDEX) {
          // NAME opens a field node under the current node and makes it current, so the following
          // LENGTH, TEXT, FIELD_POS and similar lines describe this field.
          parentNode = currentNode;
          currentNode = new NodeLocation((byte) 7);
          currentNode.setParent(parentNode);

          token = token.substring(foundIndex + TOKEN_NAME.length());
          currentNode.setName(token.trim());

          parentNode.addChild(currentNode);

          //---- BYTE_LAST ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_BYTE_LAST,
            0)) != NO_INDEX) {
          // BYTE_LAST is both the field's final attribute and its closing marker. After it is
          // stored, current returns to the parent, so any field line placed after BYTE_LAST would
          // apply to the enclosing node instead.
          token = token.substring(foundIndex + TOKEN_BYTE_LAST.length());
          try {
            currentNode.setLastIndex(Integer.parseInt(token.trim()));
          }
          catch (NumberFormatException exc) {
            // A bad number is reported with the text, the token name and the value of the node
            // that holds the field.
            throw new IdocDictionaryException("ERROR",
                "transform.msg.idoc.idocNumberFormatException",
                new String[]{token.trim(), TOKEN_BYTE_LAST,
                currentNode.getParent().getValue()});
          }

          currentNode = (NodeLocation)currentNode.getParent();
          //---- LENGTH ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_LENGTH,
            0)) != NO_INDEX) {
          // LENGTH leaves the current node in place, so it may come anywhere before BYTE_LAST.
          token = token.substring(foundIndex + TOKEN_LENGTH.length());

          try {
            currentNode.setLength(Integer.parseInt(token.trim()));
          }
          catch (NumberFormatException exc) {
            throw new IdocDictionaryException("ERROR",
                "transform.msg.idoc.idocNumberFormatException",
                new String[]{token.trim(), TOKEN_LENGTH,
                currentNode.getParent().getValue()});
          }

          //---- FIELD_POS ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_FIELD_POS,
            0)) != NO_INDEX) {
          token = token.substring(foundIndex + TOKEN_FIELD_POS.length());

          try {
            // FIELD_POS is kept as an Integer attribute keyed by the token name, while LENGTH and
            // the byte positions go through their own setters.
            currentNode.setAttribute(TOKEN_FIELD_POS, new Integer(token.trim()));
          }
          catch (NumberFormatException exc) {
            throw new IdocDictionaryException("ERROR",
                "transform.msg.idoc.idocNumberFormatException",
                new String[]{token.trim(), TOKEN_FIELD_POS,
                currentNode.getParent().getValue()});
          }

          //---- TEXT ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_TEXT,
            0)) != NO_INDEX) {
          // The rest of the line, trimmed, becomes the node's namespace.
          token = token.substring(foundIndex + TOKEN_TEXT.length());
          currentNode.setNamespace(token.trim());

          //---- BYTE_FIRST ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_BYTE_FIRST,
            0)) != NO_INDEX) {
          token = token.substring(foundIndex + TOKEN_BYTE_FIRST.length());

          try {
            currentNode.setFirstIndex(Integer.parseInt(token.trim()));
          }
          catch (NumberFormatException exc) {
            throw new IdocDictionaryException("ERROR",
                "transform.msg.idoc.idocNumberFormatException",
                new String[]{token.trim(), TOKEN_BYTE_FIRST,
                currentNode.getParent().getValue()});
          }

          //---- LEVEL ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_LEVEL,
            0)) != NO_INDEX) {
          // When current is a segment or group rather than a field, LEVEL, STATUS, LOOPMIN and
          // LOOPMAX lines apply to that segment or group.
          token = token.substring(foundIndex + TOKEN_LEVEL.length());
          try {
            currentNode.setLevel(Integer.parseInt(token.trim()));
          }
          catch (NumberFormatException exc) {
            throw new IdocDictionaryException("ERROR",
                "transform.msg.idoc.idocNumberFormatException",
                new String[]{token.trim(), TOKEN_LEVEL,
                currentNode.getParent().getValue()});
          }

          //---- STATUS ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_STATUS,
            0)) != NO_INDEX) {
          // STATUS is tested after BEGIN_STATUS_RECORD and END_STATUS_RECORD above, so only an
          // attribute line reaches here, and its value stays text.
          token = token.substring(foundIndex + TOKEN_STATUS.length());
          currentNode.setAttribute(TOKEN_STATUS, token.trim());

          //---- LOOPMIN ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_LOOPMIN,
            0)) != NO_INDEX) {

          token = token.substring(foundIndex + TOKEN_LOOPMIN.length());

          try {
            // Loop limits are parsed as Long, e.g. "LOOPMAX 9999" stores 9999L under the LOOPMAX
            // key.
            currentNode.setAttribute(TOKEN_LOOPMIN, new Long(token.trim()));
          }
          catch (NumberFormatException exc) {
            throw new IdocDictionaryException("ERROR",
                "transform.msg.idoc.idocNumberFormatException",
                new String[]{token.trim(), TOKEN_LOOPMIN,
                currentNode.getParent().getValue()});
          }

          //---- LOOPMAX ----
        }
        else if ((foundIndex = token.indexOf(TOKEN_LOOPMAX,
            0)) != NO_INDEX) {

          token = token.substring(foundIndex + TOKEN_LOOPMAX.length());

          try {
            currentNode.setAttribute(TOKEN_LOOPMAX, new Long(token.trim()));
          }
          catch (NumberFormatException exc) {
            throw new IdocDictionaryException("ERROR",
                "transform.msg.idoc.idocNumberFormatException",
                new String[]{token.trim(), TOKEN_LOOPMAX,
                currentNode.getParent().getValue()});
          }

        }
      }

      /*
       * We must test folowing values:
       * a) control section exist in dictionary file
       * b) control section is closed
       * c) data section exist in dictionary file
       * d) data section is closed
       * e) app data section exist
       * f) app data section is closed
       */

      if (controlBeginExist && controlEndExist && dataRecordBeginExist &&
         dataRecordEndExist && appDataBeginExist && appDataEndExist) {
        // Reached only when all six markers were seen.
        return currentNode;
      }
      else {
        //Dictionary file is not valid
        throw new IdocDictionaryException("ERROR",
            "transform.msg.idoc.dicParsingError", new String[]{""});
      }

    }
    catch (IOException exc) {
      // Read failures are wrapped with the I/O message as the error parameter.
      throw new IdocDictionaryException("ERROR",
          "transform.msg.idoc.dicParsingError", new String[]{exc.getMessage()});
    }
  }

  /**
  * Allows only distinguish debug informations at debugging mode.
  * @param str Information for debugging
  */
  private void debugLog(String str) {
    // Output goes to standard out only while the debug flag is set.
    if (debug) {
      System.out.println(str);
    }
  }

  /**
  * Simple debug method for dump node
  * @param node Node to dump
  * @param tab Distingues levels using by tabulator
  */
  void dumpNode(NodeLocation node, String tab) throws Exception {

    // Prints the node and recurses into its children, adding four spaces of indent per level.
    // Fields shared by several segments are printed again under each of them.
    System.out.println("===============================================");

    String tabs = tab + "    ";

    System.out.println(tabs + "[TYPE:" + node.describeKind() + "][NAME:" + node.getValue() + "]");

    System.out.println(tabs + "Text:" +
        node.getAttribute(TOKEN_TEXT));
    System.out.println(tabs + "Length:" +
        node.getAttribute(TOKEN_LENGTH));
    System.out.println(tabs + "Byte First:" +
        node.getAttribute(TOKEN_BYTE_FIRST));
    System.out.println(tabs + "Byte Last:" +
        node.getAttribute(TOKEN_BYTE_LAST));
    System.out.println(tabs + "STATUS:" +
        node.getAttribute(TOKEN_STATUS));
    System.out.println(tabs + "LOOPMIN:" +
        node.getAttribute(TOKEN_LOOPMIN));
    System.out.println(tabs + "LOOPMAX:" +
        node.getAttribute(TOKEN_LOOPMAX));
    System.out.println("===============================================");

    List children = node.getChildren();

    // A node with no child list ends the recursion.
    if (children == null) {
      return;
    }

    NodeLocation child = null;

    for (int i = 0; i < children.size(); i++) {
      child = (NodeLocation)children.get(i);

      dumpNode(child, tabs);
    }
  }
}
