package com.selverix.transform.kernel.output;

import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.HL7Dictionary;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.HL7Toolkit;
import com.selverix.transform.util.io.FileUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Handles output tags whose <em>type</em> attribute has the value "HL7". It supports
 * full dictionary validation.
 */
public class HL7OutputHandler extends AbstractOutputHandler 
                              implements HL7OutputPanGroup {

   private HL7OutputBatchFile batchFile;
   private HL7OutputMessage message;
   private HL7Dictionary dictionary;
   protected boolean validating;

   /**
    * Creates an HL7OutputHandler.
    * @param conf Configure to use for switches and such.
    */
   public HL7OutputHandler(Configure conf) {
     configure = conf;
   }

   /**
    * Write the given output to the output stream. 
    * @param element the DOM Element containing the data.
    */
   public void output(Node element) throws OutputException {
     super.newWriter();
     try {
       // config runs once per transaction, on the first element, and later elements reuse its
       // dictionary and validating switch.
       if(!txStarted_) {
         txStarted_ = true;
         config(attrMap);
       }
       
       // only result type 2 is written; -1 and any other type are rejected
       if (resultType != 2) {
          if (resultType == -1)
             throw new OutputException(null,"300-0004", new String[]{"HL7"});
          throw new OutputException(null,"300-0001", new String[]{"HL7"});
       }
       if(outputWriter!=null){
          try {
             init(element);
             
             // When validating and validation returns false, nothing is written and no exception
             // is raised here.
             if (!validating || dictionary.validate(this)) {
                outputWriter.write(this.toString());
                outputWriter.flush();
             }
             
             // Cleared after each element so toString and getPanSegments never reflect the
             // previous element's tree.
             batchFile = null;
             message = null;
          }
          catch(IOException ioe) {
             throw new OutputException(null,ioe);
          }
       }
     }
     catch (OutputException oex) { throw oex; }
     catch (Exception ex) { throw new HL7OutputException("ERROR", ex); }
   }

   /** 
    * Called when starting a transaction for this handler/annotator only once per 
    * transaction, versus <code>output(Element)</code> which is called once per 
    * element under a transaction.
    * @param map Map of attributes of the StartTransaction event.
    */
   private void config(Map map) throws Exception {
      // handle <switch>'s
      validating = "TRUE"
         .equalsIgnoreCase(((Variable)map.get("validating".toUpperCase())).getValue());
      
      if (validating) {      
         String dictionaryPath = ((Variable)map.get("structure".toUpperCase()))
            .getValue();
         
         // dataType and batch are optional: a missing variable leaves them null. useBatch has no
         // such guard.
         String dataType = null;
         try {
            dataType = ((Variable)map.get(TemplateConstant.DATATYPE_ATTRIBUTE.toUpperCase())).getValue();
         }
         catch (Exception e) { }
         
         String batch = null;
         try {
            batch = ((Variable)map.get(TemplateConstant.BATCH_ATTRIBUTE.toUpperCase())).getValue();
         }
         catch (Exception e) { }
         
         String useBatch = ((Variable)map.get(TemplateConstant.USE_BATCH_ATTRIBUTE.toUpperCase())).getValue();
         // Any text other than "true", ignoring case, gives false.
         boolean ub = new Boolean(useBatch).booleanValue();
         
         // Paths are resolved against the template only when relative paths are configured and the
         // template system ID is known. Empty dataType or batch values are left unchanged.
         if (configure.isPathRelative()) {
            // Modify dictionary path to be relative to
            // the template directory if necessary
            String templateSystemId = configure.getTemplateSystemID();
            if (templateSystemId != null) {
               dictionaryPath = FileUtil
                  .fullPath(templateSystemId,dictionaryPath);
               if (dataType != null && dataType.length() > 0) {
                  dataType = FileUtil.fullPath(templateSystemId,dataType);
               }
               if (batch != null && batch.length() > 0) {
                  batch = FileUtil.fullPath(templateSystemId,batch);
               }
            }
         }
         dictionary = (HL7Dictionary)DictionaryFactory
            .getDictionary(dictionaryPath, dataType, batch, ub, 
                           (byte) 10);
      }
   }

   private void init(Node hl7Tree) throws HL7OutputException {
      List list = HL7Toolkit.getChildren(hl7Tree);
      // An element with no children is rejected with emptyTree.
      if (list.size() == 0) throw new HL7OutputException("ERROR", "transform.msg.hl7.output.emptyTree");
      Node messageElement = (Node)list.get(0);
      String name = messageElement.getNodeName();
      // A lone child with a three-letter name other than FHS or FTS is one message. Anything else,
      // including several children, is parsed as a batch file.
      if (list.size()==1 && name.length()==3 && !name.equals("FHS") && !name.equals("FTS")) {
        message = new HL7OutputMessage(messageElement);
        batchFile = null;
      }
      else {
        message = null;
        batchFile = new HL7OutputBatchFile(hl7Tree);
      }
   }

   /**
    * Valid only after init; message and batchFile are both null before it.
    */
   public String toString() {
      if (message != null)
        return message.toString();
      else
        return batchFile.toString();
   }

   public List getPanSegments() {
      if (message != null)
        return message.getPanSegments();
      else
        return batchFile.getPanSegments();
   }
}
