/*
 * Models a repeating group of segments and nested loops, built recursively from a JDOM Loop
 * element whose Loop and Segment children become its kids. parseInput repeats iterations up to
 * MaxUse, letting each kid consume parser input in turn; each iteration is cached on the parser so
 * that an iteration that reads nothing can be dropped. parseOutput walks the DOM children named
 * xid and hands each one to the kids. When Random is set, kids may match in any order, each at
 * most once per iteration, and when validating, mandatory kids are then checked.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EDIOutputException;
import com.selverix.transform.kernel.output.EDIOutputHandler;
import com.selverix.transform.parser.EDIInputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.EDIToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EDIDictionaryLoop implements EDIDictionaryKid, EDIDictionaryLoopKid, EDIDictionaryLoopParent, EDIDictionarySegmentParent {

  /**
   * Used for building this loop's path and for error messages.
   */
  private EDIDictionaryLoopParent parent;

  private String id;
  /**
   * Element name used in the GUI tree, in parser caching and when matching DOM nodes on output;
   * derived from id when the XID attribute is absent.
   */
  private String xid;
  private String name;
  private String note;

  /**
   * 1 only when Req is "M", otherwise 0; it is enforced only when validating.
   */
  private int min;
  /**
   * MaxUse as an int, with Integer.MAX_VALUE passed as the default for EDIToolkit.getInt.
   */
  private int max;

  /**
   * Kids in document order, which is the matching order unless random is set.
   */
  private List loopKids;

  /**
   * When true, kids may appear in any order, each at most once per iteration.
   */
  private boolean random;

  public EDIDictionaryLoop (EDIDictionaryLoopParent parent, Element element) throws EDIDictionaryException {

    this.parent = parent;

    id = element.getAttributeValue ("ID");
    // The error uses the parent's path because this loop's own path needs the id.
    if (id == null) {
      throw new EDIDictionaryException("ERROR", "transform.msg.edi.dictionary.id.null", new String[]{parent.getPath(), "Loop"});
    }

    xid = element.getAttributeValue ("XID");
    if (xid == null) {
      xid = EDIToolkit.toElementName (id);
    }

    name = element.getAttributeValue ("Name");
    note = element.getAttributeValue ("Note");

    String req  = element.getAttributeValue ("Req");
    if ("M".equals (req))
      min = 1;
    else
      min = 0;

    String maxUse  = element.getAttributeValue ("MaxUse");
    max = EDIToolkit.getInt(maxUse, Integer.MAX_VALUE);

    String rand  = element.getAttributeValue ("Random");
    random = "true".equals (rand);

    loopKids = new ArrayList ();

    // Any child other than Loop or Segment aborts construction; a nested Loop recurses into this
    // constructor with this as parent.
    Iterator iter = element.getChildren ().iterator ();
    while (iter.hasNext ()) {
      Element ele  = (Element) iter.next ();
      String name = ele.getName ();

      EDIDictionaryLoopKid kid = null;

      if (name.equals ("Loop")) {
        kid = new EDIDictionaryLoop (this, ele);

      } else if (name.equals ("Segment")) {
        kid = new EDIDictionarySegment (this, ele);

      } else {
        throw new EDIDictionaryException("ERROR", "transform.msg.edi.dictionary.not.recognizable", new String[]{getPath(), name});
      }

      loopKids.add (kid);
    }
  }

  public EDIDictionaryLoopParent getParent () {
    return parent;
  }

  public List getLoopKids () {
    return loopKids;
  }

  public String getId () {
    return id;
  }

  public String getXId () {
    return xid;
  }

  public boolean isMandatory () {
    return min > 0;
  }

  /**
   * With parent path P and id "N1", the result is P + "/N1".
   */
  public String getPath () {
    return new StringBuffer ().append (parent.getPath ()).append ("/").append (id).toString ();
  }

  public String toString () {
    try {
      return EDIToolkit.elementToString (getGuiDictionary ());
    } catch (Exception ex) {
    	return ex.toString ();
    }
  }

  /**
   * Label and description come from name and note, and required is "Mandatory" only when min is 1;
   * kid elements are appended recursively in order.
   */
  public Element getGuiDictionary () throws EDIDictionaryException {
    Element dic =  new Element (xid);

    String desc =  EDIToolkit.getDescription (name, note);
    dic.setAttribute ("label", EDIToolkit.getLabel (id, desc), Template.selverixTemplateNS);
    dic.addContent (desc);

    dic.setAttribute ("required", EDIDictionaryRequirement.getRequirement (min), Template.selverixTemplateNS);

    Iterator iter = loopKids.iterator ();
    while (iter.hasNext ()) {
      EDIDictionaryLoopKid loopKid = (EDIDictionaryLoopKid)iter.next ();
      dic.addContent (loopKid.getGuiDictionary ());
    }

    return dic;
  }

  /**
   * Returns the input position after the last consumed kid, or throws when a partly matched
   * iteration fails.
   */
  public int parseInput (EDIParser parser, int index) throws EDIDictionaryException, EDIInputException, SAXException, IOException {

    final boolean validating = parser.validating ();
    // Without validation, any iteration count from 0 upward is accepted.
    final int _min = (validating) ?min :0;
    final int _max = (validating) ?max :Integer.MAX_VALUE;


    // for each Iteration of the loop, until parse fails, and min has been satistied
    int n = 0;
    for (; n<_max; n++) {

      // Each iteration is buffered, and uncacheLoop below reports whether anything was pushed.
      parser.cacheLoop (xid); // cache loop

      int _index = 0;
      // Holds the ids of kids already matched in this iteration, for random mode only.
      Set kidsDone = null;
      if (random) {
        kidsDone = new HashSet (loopKids.size ());
      }
      // for all loopKids, until no one can be parsed against the input stream
      Iterator iter = loopKids.iterator ();
      // _index marks the position at iteration start, and in random mode after each match, so that
      // a failure can be told apart from progress.
      for (_index = index; iter.hasNext (); ) {

        EDIDictionaryLoopKid loopKid = (EDIDictionaryLoopKid) iter.next ();
        String kidId = loopKid.getXId ();
        if (random && kidsDone.contains (kidId)) {
          continue;
        }

        try {
          // index is threaded through, so each kid starts where the previous one stopped.
          index = loopKid.parseInput (parser, index);
          if (index > _index) {
            if (random) {
              kidsDone.add (kidId);
              // After a match in random mode, the scan restarts from the first kid and skips those
              // already done.
              iter = loopKids.iterator ();
              _index = index;
            }
          }

        } catch (EDIInputException ex) {
          // in this exception, either index is -1 or pointed to index after last success

          if (ex.index != -1) {
            // An index of -1 carries no position; otherwise resume from the failing kid's last
            // good position.
            index = ex.index;
          }

          // A failure after progress in this iteration, or before min iterations in ordered mode,
          // is a real error, so it is rethrown with the current position.
          if (index > _index || (!random && n < _min)) {
            ex.index = index;
            throw ex;
          }

          // In ordered mode, a failure without progress ends the whole loop, and uncacheLoop
          // discards the partial iteration.
          if (!random) {
            // nothing else can parse so quit
            parser.uncacheLoop ();
            return index;
          }
        }
      } // end of all loopkid try to parse against input

      // This runs only when something matched; an empty iteration is left to the min check below.
      if (validating && random && kidsDone.size () > 0) {
        // any mandatory kid missing
        iter = loopKids.iterator ();
        while (iter.hasNext ()) {

          EDIDictionaryLoopKid loopKid = (EDIDictionaryLoopKid) iter.next ();
          if (loopKid.isMandatory () && !kidsDone.contains (loopKid.getXId ())) {
            throw new EDIInputException (parser.m_systemId, null, null, 0, "transform.msg.edi.input.loopkid.mandatory", new String[]{loopKid.getPath ()});
          }
        }
      }


      // true means the iteration consumed nothing. For example, with min 1 and nothing matching on
      // the first pass, n is 0 and the min error is thrown.
      if (parser.uncacheLoop ()) {
        /// nothing pushed on to real char[] - quit loop
        if (n < _min) {
          throw new EDIInputException(parser.m_systemId, null, null, 0, "transform.msg.edi.input.loop.min", new String[]{getPath (), _min+"", n+""});
        }

        break;

      } else {
        // virtual stack is emptied and contents pushed to real char[] - very good!!
        parser.endElement (xid);
      }
    }

    // all loopkid parsed against input
    // or any loopkid exception thrown

    return index;
  }



  /**
   * Returns the next child index in parent, or -1 after emitting the single iteration of the
   * handler's current loop, or any negative value a kid returned.
   */
  public int parseOutput (EDIOutputHandler outputHandler, Node parent, StringBuffer outBuffer, int startIndex, boolean interOrHeader, boolean postFooter, boolean hasPreviousConditionalMatch) throws EDIDictionaryException, EDIOutputException {

    // true when this loop's path under parent equals the handler's current loop path.
    final boolean rightInLoop = new StringBuffer ().append (EDIOutputHandler.getPathString (parent)).append ("/").append (xid).toString ().equals (outputHandler.getLoopPath ());

    final boolean validating = outputHandler.validating ();
    int _min = (validating) ?min :0;
    int _max = (validating) ?max :Integer.MAX_VALUE;

    // Inside the current loop and before the footer, exactly one iteration is emitted.
    if (!postFooter && rightInLoop) {
      _max = 1;
      _min = 1;
    }     


    // Once this loop is the current loop, every kid below is told that a conditional match already
    // occurred.
    if (!hasPreviousConditionalMatch && rightInLoop) {
      hasPreviousConditionalMatch = true;
    }

    final NodeList list = parent.getChildNodes ();
    final int length = list.getLength ();

    // for each Iteration of the loop, until no more XML nodes under Element parent, and min has been satistied
    int n = (postFooter && rightInLoop) ?outputHandler.getAccessed () :0;
    for (; n<_max; n++) {

      // Running out of children ends the loop, which is an error only below min.
      if (startIndex >= length) {
        if (n < _min) {
          throw new EDIOutputException("transform.msg.edi.output.source.ends", new String[]{getPath (), min+"", n+""});
        }
        break;
      }

      Node node = list.item (startIndex);
      String nodeName = node.getNodeName ();
      // The first child with a different name ends the loop.
      if (!nodeName.equals (xid)) {
        if (n < _min) {
          throw new EDIOutputException("transform.msg.edi.output.source.not.matched", new String[]{getPath (), nodeName});
        }
        break;
      }
      // Advanced before the kids run, so a rethrown exception points just past this node.
      startIndex++;

      try {
        // An all-null node still counts as an iteration, because continue increments n, but it
        // writes nothing.
        if (EDIToolkit.allNull (node)) {
          if (n < _min) {
            throw new EDIOutputException("transform.msg.edi.output.source.ends", new String[]{getPath (), min+"", n+""});
          }
          continue;
        }

        Set kidsDone = null;
        if (random) {
          kidsDone = new HashSet (loopKids.size ());
        }
        // for all loopKids, until no one can parse from XML dom node
        Iterator iter = loopKids.iterator ();
        int _index = 0;
        while (iter.hasNext ()) {

          EDIDictionaryLoopKid loopKid = (EDIDictionaryLoopKid) iter.next ();
          String kidId = loopKid.getXId ();
          if (random && kidsDone.contains (kidId)) {
            continue;
          }

          try {

            int __index = _index;

            // _index counts positions among the node's children; a negative result stops the whole
            // output walk immediately.
            _index = loopKid.parseOutput (outputHandler, node, outBuffer, _index, interOrHeader, postFooter, hasPreviousConditionalMatch);
            if (_index < 0) {
              return _index;
            }

            // A kid that consumed children is marked done, and the scan restarts from the first
            // kid.
            if (random && __index != _index) {
              kidsDone.add (kidId);
              iter = loopKids.iterator ();
            }


          } catch (EDIOutputException ex) {
            // In random mode, a kid that fails without passing the current position is skipped and
            // the next kid is tried.
            if (ex.index <= _index && random) {
              continue; // next kid
            }
            throw ex;
          }
        } // end of all loopkid try to parse from dom node

        NodeList _list = node.getChildNodes ();
        // When validating, any child left unconsumed by the kids is an error.
        if (validating && _index < _list.getLength ()) {
          throw new EDIOutputException ("transform.msg.edi.output.more.nodes", new String[]{getPath (), _list.item (_index).getNodeName ()});
        }

        if (validating && random && kidsDone.size () > 0) {
          // any mandatory kid missing
          iter = loopKids.iterator ();
          while (iter.hasNext ()) {

            EDIDictionaryLoopKid loopKid = (EDIDictionaryLoopKid) iter.next ();
            if (loopKid.isMandatory () && !kidsDone.contains (loopKid.getXId ())) {
              throw new EDIOutputException ("transform.msg.edi.output.loopkid.mandatory", new String[]{loopKid.getPath ()});
            }
          }
        }

      } catch (EDIOutputException ex) {
        // one loopkid failed and index pointed to one before the failed one
        ex.index = startIndex;
        // ex.index now names the position after this node within parent.
        throw ex;
      }

    } // end for loop

    // -1 tells callers to stop once the current loop's single iteration is written.
    if (rightInLoop && !postFooter)
    	startIndex = -1;
    return startIndex;

  }

}
