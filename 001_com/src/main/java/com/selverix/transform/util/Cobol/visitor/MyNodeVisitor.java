/*
 * Turns a copybook node tree plus a byte stream into a JDOM element tree. visit decides whether a
 * node applies at all, looking at redefine and exclusive groups and at conditions evaluated either
 * from values already read or from the current input. It then runs process once or per occurs
 * repetition. process builds the element by sending this visitor into each child through accept,
 * or reads the bytes for a leaf. statusStack and deepnessStack persist across these recursive
 * calls and steer the buffer commands sent to the reader. The reader must be set and o must be a
 * CobolHelper before visit is called.
 */
package com.selverix.transform.util.Cobol.visitor;

import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.transform.TransformException;
import com.selverix.transform.tree.Field;
import com.selverix.transform.util.Cobol.CobolException;
import com.selverix.transform.util.Cobol.DataParser.BytesReader;
import com.selverix.transform.util.Cobol.SupportObject.CobolHelper;
import com.selverix.transform.util.Cobol.SupportObject.CobolUtil;
import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;
import com.selverix.transform.util.Cobol.SupportObject.Occurs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.Verifier;

/**
 * Implement the INodeVisitor, generate JDOM tree.
 *
 */

public class MyNodeVisitor implements INodeVisitor
{
   /**
    * Integer markers kept on statusStack; dumpStatusStack prints each one by name.
    */
   public static final int REDEF_START = 1;
   public static final int REDEF_MATCH = 2;
   public static final int REDEF_END = 3;

   public static final int M01_CURDEP_START = 10;
   public static final int M01_CURDEP_FAIL = 11;
   public static final int M01_NORMAL_START = 12; // visit a 01 node with no cur_dep condition

   public static final int EXCL_GRP_START = 21;
   public static final int EXCL_MATCH = 22;


   private static DebugContext m_dc = Debug.getDC("com.selverix.transform.util.Cobol.visitor.MyNodeVisitor");
   private static DebugContext m_dcProcess = Debug.getDC(m_dc, "process");

   /**
    * Set by the constructor or by setReader; visit, process and checkForMoreData all read through
    * it.
    */
   protected BytesReader input = null;
   /**
    * Boxed Integer markers; the top one decides whether later siblings are skipped and which state
    * changes apply after a node is processed.
    */
   protected Stack statusStack = new Stack();

   /**
    * Holds one placeholder per CURRENT-condition node in progress; when it empties again, the
    * outer buffering is closed with commands 5 then 4.
    */
   protected Stack deepnessStack = new Stack(); // for cur_dep value

   public MyNodeVisitor() {
   }

   public MyNodeVisitor( BytesReader br) {
      input = br;
   }

   public void setReader( BytesReader br) {
      input = br;
   }

   /**
    * Visit a CopybookNode
    */
   @Override
   public Object visit( CopybookNode node, Object o)
      throws CobolException, TransformException, IOException
   {
      // o must be a CobolHelper, or the cast throws ClassCastException.
      CobolHelper helper = (CobolHelper) o;
      Map valueMap = helper.getValueMap();
      node.getDataName();

      // A redefine group starts buffering and marks REDEF_START; commands 5 and 4 and the pop
      // follow once its children have run.
      if( node.isRedefineGroup() ) {
         input.bufferCommand( 1);
         pushStatus( REDEF_START);
      }

      // Marks the start of an exclusive group; later code pops this marker when the condition
      // fails, or at the end of the visit.
      if( node.hasGroupType() && "exclusive".equals( node.getGroupType())) {
         pushStatus( EXCL_GRP_START);
      }

      // A node that pushed its own marker above sees that marker on top, so only nodes nested
      // under an already matched group are skipped here.
      if( !statusStack.empty() ) {
         if( REDEF_MATCH == peekStatus() ) {
            // a redefine has already matched, skip this node
            return null;
         }
         else if ( EXCL_MATCH == peekStatus() ) {
            // if one child of the exclusive group has matched, stop the process of other groups
            return null;
         }
      }

      // test the value
      Field tmpField = node.getConditionExp();
      // Stays false when there is no condition, so an unconditioned child never turns REDEF_START
      // or EXCL_GRP_START into a match.
      boolean curCondValue = false;
      if( tmpField != null ) {
         String value = null;  // the value of the node's condition field
         // BACKWARD conditions are decided from values already recorded in the map and consume no
         // input; parseBoolean treats anything but a case-insensitive "true" as false.
         if( node.getCondDepType() == CopybookNode.BACKWARD ) {
            value = tmpField.getValueWithMap( valueMap);
            curCondValue = Boolean.parseBoolean( value);

            if( !curCondValue ) {
               if( node.hasGroupType() && "exclusive".equals( node.getGroupType())) {
                  popStatus(); // remove the EXCL_GRP_START pushed above
               }
               return null;
            }
            else {
               if( !checkForMoreData( node) ) {
                  return null;
               }
            }
         }
         else if( node.getCondDepType() == CopybookNode.CURRENT) {
            if( !checkForMoreData( node) ) {
               return null;
            }

            // Only when the reader reports status 4 does this node open a buffer and push
            // M01_CURDEP_START; nested CURRENT nodes inside an active buffer do not push again.
            if( input.getBufferStatus() == 4) {
               // start buffering the bytes stream for this cur_dep node
               input.bufferCommand( 1);
               pushStatus( M01_CURDEP_START);
            }

            // Pushed before getCurDepValue, and removed after processing when the condition holds,
            // or at once when it fails.
            deepnessStack.push( new Object());

            // Evaluates the condition against the upcoming input, which may consume bytes; the
            // buffering set up above is what lets the position be restored on failure.
            value = CobolUtil.getCurDepValue(
               node,
               tmpField,
               input,
               helper
            );

            if( input.getBufferStatus() != 2 ) {
               input.bufferCommand( 2);
            }

            curCondValue = Boolean.parseBoolean( value);

            // On failure this node's placeholder is removed and, if it opened the buffer,
            // buffering is undone with command 4.
            if( !curCondValue ) {
               deepnessStack.pop(); // remove the extra object added previously
               // Only when M01_CURDEP_START is on top is the buffering undone: the marker is
               // popped and bufferCommand(4) is sent.
               if( !statusStack.empty() && M01_CURDEP_START == peekStatus()) {
                  popStatus();
                  input.bufferCommand( 4);
               }
               if( node.hasGroupType() && "exclusive".equals( node.getGroupType())) {
                  popStatus(); // remove the EXCL_GRP_START pushed above
               }

               return null;
            }

         } //end if
      } // end if tmpField != null
      else {
         if( !checkForMoreData( node) ) {
            return null;
         }
      }

      // Ends up as a single Element, a List of Elements, or null.
      Object ret = null;
      int lvlNum = node.getLevelNumber();
      // For a level above 01 with occurs, the loop stops early when the record runs out; for
      // example, 3 repetitions with data left for only 2 give a list of 2.
      if( lvlNum > 1 ) {
         Occurs oc = node.getOccurs();
         if( oc == null ) {
            ret = process( node, o);
         }
         else {
            ret = new ArrayList();
            List tmpList = (List) ret;
            int times = oc.getLoopTimes( helper);
            for( int i=0; i<times; i++) {
               if( !checkForMoreData( node) ) {
                  break;
               }
               Element tmpEl = process( node, helper);
               tmpList.add( tmpEl);
            } // end for
         } // end else
      }
      else {
         // this is the 01 node
         Field occursExp = node.getOccursExp();
         if( occursExp == null ) {
            ret = process( node, o);
         }
         else {
            ret = new ArrayList();
            List tmpList = (List) ret;
            String value = occursExp.getValueWithMap( valueMap);
            // Throws NumberFormatException if the mapped value is not an integer.
            int times = Integer.parseInt( value);
            // At level 01, checkForMoreData may advance to the next record, so each repetition can
            // consume a fresh record; a repetition without data is skipped rather than ending the
            // loop.
            for( int i=0; i<times; i++) {
               if( checkForMoreData( node) ) {
                  Element tmpEl = process( node, helper);
                  tmpList.add( tmpEl);
               }
            } // end for
         }
      } // end else

      // for cur_dep group
      if( node.getConditionExp() != null
          && node.getCondDepType() == CopybookNode.CURRENT
          && curCondValue
      ) {
         // Removes this node's placeholder; an empty stack means the outermost CURRENT node is
         // done, so buffering is closed with 5 then 4.
         deepnessStack.pop();
         if( deepnessStack.empty() ) {
            input.bufferCommand( 5);
            input.bufferCommand( 4);
         }

         if( !statusStack.empty() && M01_CURDEP_START == peekStatus()) {
            popStatus();
         }
      }

      // for redefined_group
      if( node.isRedefineGroup() ) {
         input.bufferCommand( 5);
         input.bufferCommand( 4);
         popStatus();
      }

      if( node.isRedefined() ) {
         input.bufferCommand( 2);
      }

      // change status for curCondValue==true
      if( curCondValue && !statusStack.empty()) {
         if( REDEF_START == peekStatus() ) {
            popStatus();
            pushStatus( REDEF_MATCH);
         }
         else if( EXCL_GRP_START == peekStatus() ) {
            popStatus();
            pushStatus( EXCL_MATCH);
         }
      }

      // Pops this node's own exclusive marker, which is either still EXCL_GRP_START or was
      // replaced by EXCL_MATCH just above.
      if( node.hasGroupType() && "exclusive".equals( node.getGroupType())) {
         // pop it at last, because it is matched by EXCL_MATCH
         popStatus();
      }

      return ret;
   }

   /**
    * Returns an element named after the data name; a group collects child results in order, and a
    * leaf takes its text from the input bytes.
    */
   protected Element process( CopybookNode node, Object o)
      throws IOException, CobolException, TransformException
   {
      DebugContext dc = m_dcProcess;
      CobolHelper helper = (CobolHelper) o;
      String dataName = node.getDataName();

      // JDOM's Element constructor throws IllegalNameException if the data name is not a legal XML
      // name.
      org.jdom.Element retEl = new org.jdom.Element( dataName);

      List children = node.getChildren();
      if( children.size() > 0 ) {
         Iterator it = children.iterator();
         while( it.hasNext() ) {
            CopybookNode n = (CopybookNode) it.next();
            Object tmpObj = n.accept( this, helper);
            // A child may return one Element or a List from an occurs loop; both are appended, so
            // repetitions appear as repeated sibling elements.
            if( tmpObj != null ) {
               if( tmpObj instanceof Element ) {
                  Element el = (Element) tmpObj;
                  retEl.addContent( el);
               }
               else if( tmpObj instanceof List ) {
                  List tmpList = (List) tmpObj;
                  Iterator it2 = tmpList.iterator();
                  while( it2.hasNext() ) {
                     Element el = (Element) it2.next();
                     retEl.addContent( el);
                  }
               }
            }
            else {
               // a child returned null: stop the processing of all other children nodes
               if( node.getCondDepType() != CopybookNode.BACKWARD ) {
                  // Under a BACKWARD parent a null child is skipped and the remaining children
                  // still run; under any other parent the whole group yields null.
                  return null;
               }
            }

         } //end while
      }
      else {
        // this is a primitive node
        byte[] bytes = input.getNextBytes( node.getDataLength());
        String value = null;
        if( bytes == null ) {
          // No bytes for this field means the leaf, and through the checks above its parent group,
          // yields null.
          return null;
        }

        value = CobolUtil.getValue( bytes, node, input.getEncoding());
        if( dc.isEnabled( 10)) {
            dc.log( 10, node.getContextStr() + " has value '" + value + "'");
        }

        try {
          // NUL characters are not allowed in XML text, so they become spaces, e.g. "AB\0" becomes
          // "AB "; any other illegal character makes the text Verifier's reason message instead of
          // the data.
          value = value.replace( '\0', ' '); // replace '\0' with ' '
          String reason = Verifier.checkCharacterData( value);
          if( reason != null ) {
            value = reason;
          }

          retEl.setText( value);
        }
        catch( IllegalDataException xe ) {
        }

        // Records the final text in the helper, so later condition and occurs lookups can see this
        // field's value.
        helper.setLoopValue( node, value);
        helper.setFieldValue( node, value);

      } // end else

      return retEl;
   }

   protected void pushStatus( int status) {
      statusStack.push( new Integer( status));
   }

   /**
    * Throws EmptyStackException on an empty stack; visit pops only where a matching push was made.
    */
   protected int popStatus() {
      Integer tmpInt = (Integer) statusStack.pop();
      return tmpInt.intValue();
   }

   /**
    * Throws on an empty stack, so callers in visit test empty() first.
    */
   public int peekStatus() {
      Integer tmpInt = (Integer) statusStack.peek();
      return tmpInt.intValue();
   }

   /**
    * At level 01, moves to the next record when the current one is used up or partly read; for
    * example, with 30 bytes left of an 80-byte record it advances. It returns false only when no
    * record follows.
    */
   protected boolean checkForMoreData( CopybookNode node)
      throws IOException
   {
      node.getDataName();
      int lvlNum = node.getLevelNumber();

      if( lvlNum == 1 ) {
        int left = input.available();
         if( left == 0 ) {
            if( !input.hasNextRecord()) {
               return false;
            }

            input.getNextRecord();
         }
         else if( left != input.getCurRecordLen()) {
            if( !input.hasNextRecord()) {
               return false;
            }

            input.getNextRecord();
         }
      }
      else if ( lvlNum > 1 ) {
         // Inside a record, a nested field has data unless zero bytes are left; level numbers
         // below 1 always get true.
         int left = input.available();
         if( left == 0 ) {
            return false;
         }
      }

      return true;
   }

   public String dumpStatusStack() {
      if( statusStack.empty() ) {
         return "empty status stack";
      }

      StringBuffer sb = new StringBuffer();

      // The Stack's iterator runs from bottom to top, so the outermost marker is printed first.
      Iterator it = statusStack.iterator();
      while( it.hasNext() ) {
         Integer tmpInt = (Integer) it.next();
         int i = tmpInt.intValue();
         switch( i ) {
            case REDEF_START:
               sb.append( "[REDEF_START]");
               break;
            case REDEF_MATCH:
               sb.append( "[REDEF_MATCH]");
               break;
            case REDEF_END:
               sb.append( "[REDEF_END]");
               break;
            case M01_CURDEP_START:
               sb.append( "[M01_CURDEP_START]");
               break;
            case M01_CURDEP_FAIL:
               sb.append( "[M01_CURDEP_FAIL]");
               break;
            case M01_NORMAL_START:
               sb.append( "[M01_NORMAL_START]");
               break;
            case EXCL_GRP_START:
               sb.append( "[EXCL_GRP_START]");
               break;
            case EXCL_MATCH:
               sb.append( "[EXCL_MATCH]");
               break;

            default:
               sb.append( "[unknown]");
               break;
         } // end switch
      } // end while

      return sb.toString();
   }

   /**
    * Pairs the node's data name with the reader's own status dump.
    */
   public String dumpStatus( CopybookNode node) {
      StringBuffer sb = new StringBuffer();
      sb.append( node.getDataName());
      sb.append( " " + input.dumpStatus());
      return sb.toString();
   }

   /**
    * debug and error print to standard output with different prefixes, not through the
    * DebugContext used in process.
    */
   public static void debug( Object o) {
      System.out.println( "<D>MyNodeVisitor: " + o);
   }

   public static void error( Object o) {
      System.out.println( "<E>MyNodeVisitor: " + o);
   }
}
