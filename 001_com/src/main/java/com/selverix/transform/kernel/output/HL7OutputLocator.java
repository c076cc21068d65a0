/*
 * Walks the segments and groups held by an HL7OutputHandler, using an index into the pan segment
 * list of the current group. The context stack holds the handler at the bottom, and for each group
 * entered it holds the parent's saved index and then the group, so pushGroup and popGroup must be
 * paired. mark, reset and demark save and restore the index and the error count so that a failed
 * match can be undone. Errors collect as display messages until dumpError drains them.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.util.HL7Locator;
import com.selverix.transform.util.MsgHelper;

import java.util.List;
import java.util.Stack;

/**
 * Implements the HL7 Locator Interface over the segments and groups of an output handler.
 * <p>This component is completely mutable.</p>
 */
public class HL7OutputLocator implements HL7Locator {

   private HL7OutputHandler output;
   /**
    * Index of the current entry in the list of the group on top of the context; -1 means before
    * the first entry.
    */
   private int pPanSegment;
   private Stack errors;
   private Stack marks, context;

   public HL7OutputLocator(HL7OutputHandler output) {
      this.output = output;
      pPanSegment = -1;
      context = new Stack();
      context.push(output);
   }
 
   public boolean pushGroup(String groupID) {
      HL7OutputPanSegment pan = nextPanSegment();
      if ((pan != null) && (pan instanceof HL7OutputGroup)) { 
        HL7OutputGroup group = (HL7OutputGroup)pan;
        if (groupID.equals(group.getID())) {
          context.push(new Integer(pPanSegment));
          context.push(group);
          pPanSegment = -1;
          return true;
        }
      }
      // On a mismatch the advance is undone, so a failed probe leaves the position unchanged.
      pPanSegment--;
      return false;
   } 

   public void popGroup() {
      // Pops the group, then restores the parent's index that was saved beneath it.
      context.pop(); pPanSegment = ((Integer)context.pop()).intValue();
   }
   
   public boolean hasNextPanSegment() {
      try { 
        HL7OutputPanGroup group = (HL7OutputPanGroup)context.peek();
        List segments = group.getPanSegments();
        // True while an entry remains after the current index; any exception gives false.
        return (pPanSegment < segments.size()-1);  
      }
      catch (Exception ex) { return false; }
   }
   
   public HL7OutputPanSegment nextPanSegment() {
      pPanSegment++;
      return getPanSegment();
   }
   
   public HL7OutputPanSegment getPanSegment() {
      try { 
        HL7OutputPanGroup group = (HL7OutputPanGroup)context.peek();
        List segments = group.getPanSegments();
        // An index of -1 or past the end makes get throw, and the exception is turned into null.
        return (HL7OutputPanSegment)segments.get(pPanSegment); 
      }
      catch (Exception ex) { return null; }
   }
   
   public HL7OutputField[] getFields(int seq) {
      HL7OutputPanSegment pan = getPanSegment();
      if ((pan != null ) && (pan instanceof HL7OutputSegment)) {
        HL7OutputSegment segment = (HL7OutputSegment)pan;
        return segment.getFields(seq);
      }
      return null;
   }
   
   public void mark() {
      if (marks==null) marks = new Stack();
      int numErrors = (errors==null)?0:errors.size();
      Mark mark = new Mark(pPanSegment, numErrors);
      marks.push(mark);
   }
   
   /**
    * Restores only the index. Errors added since the mark stay, and the context stack is not
    * rewound.
    */
   public void reset() {
      if (marks == null || marks.isEmpty()) return;
      Mark mark = (Mark)marks.pop();
      pPanSegment = mark.pPanSegment;
   }
   
   /**
    * Drops the mark and the errors added since it, and keeps the current position.
    */
   public void demark() {
      if (marks == null || marks.isEmpty()) return;
      Mark mark = (Mark)marks.pop();
      if (errors != null) {
        int num = errors.size()-mark.numErrors;
        for (int n=0; n<num; n++) errors.pop();
      }
   }
   
   public void addError(String errorCode) {
      if (errors == null) errors = new Stack();
      errors.push(MsgHelper.getDisplayMsg(errorCode));
   }
   
   public void addError(String errorCode, String[] params) {
      if (errors == null) errors = new Stack();
      errors.push(MsgHelper.getDisplayMsg(errorCode, params));
   }
   
   /**
    * Returns null if no error was ever added. Otherwise it drains the stack, so messages come out
    * newest first and a second call returns an empty string.
    */
   public String dumpError() {
      if (errors == null) return null;
      StringBuffer sb = new StringBuffer();
      while (!errors.isEmpty()) {
        String error = (String)errors.pop();
        if (error != null) sb.append("\n *  ").append(error);
      }
      return sb.toString();
   }
   
   private class Mark {
      
      int pPanSegment, numErrors;
      
      Mark(int pPanSegment, int numErrors) {
        this.pPanSegment = pPanSegment;
        this.numErrors = numErrors;
      }
   }

        public HL7OutputHandler getOutput() {
                return output;
        }

}
