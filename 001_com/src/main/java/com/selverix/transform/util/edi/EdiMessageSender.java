/*
 * Sends one EDI document from the job ticket to a configured message service, tagged with a
 * message ID. configureParameters must run first: it stores the parameters, reads the separators
 * and picks the splitter by the incoming acknowledgement version. runComponent then builds the ID
 * from three job variables, or from the first message parsed out of the document when any of them
 * is empty. It forwards copies of the ticket's job variables, input map and result map. The
 * IProcess methods declare one fixed output named "next".
 */
package com.selverix.transform.util.edi;

import com.selverix.d2e.parm.ParmHandler;
import com.selverix.framework.bpengine.IProcess;
import com.selverix.framework.bpengine.parm.BPConditionParm;
import com.selverix.framework.component.BaseComponent;
import com.selverix.framework.component.JobTicket;
import com.selverix.framework.component.JobVarDef;
import com.selverix.framework.component.SourceResultDef;
import com.selverix.framework.component.XDoc;
import com.selverix.framework.service.message.MessageService;
import com.selverix.transform.util.edi.c29.EdiC29Splitter;
import com.selverix.transform.util.edi.parm.EdiMessageSenderParm;
import com.selverix.transform.util.edi.parm.IncomingAckVersionEnum;
import com.selverix.transform.util.edi.x12.EDIX12Splitter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class EdiMessageSender
		extends BaseComponent
		implements IProcess {

	/**
	 * Key used both to fetch the input XDoc and to remove that entry from the input map passed to
	 * the service.
	 */
	private static String SOURCE_NAME="XDocToSend"; 

	/**
	 * Empty arrays: the component requires no job variables and creates no results.
	 */
	private static JobVarDef[] JOB_VAR_DEF = new JobVarDef[0];
	
	private static SourceResultDef[] REQUIRED_SOURCES_DEF = new SourceResultDef[] {
			new SourceResultDef(
					SOURCE_NAME,
					"This is the EDI message to send.  It is parsed to get the message ID, so must be a valid EDI message.")};

	private static SourceResultDef[] CREATED_RESULTS_DEF = new SourceResultDef[0];

	/**
	 * Chosen in configureParameters and kept for later runs; each run gives it the new document
	 * stream.
	 */
	private AbstractSplitter m_ediSplitter;
	private String m_segmentSeparator;
	private String m_elementSeparator;
	
	private EdiMessageSenderParm m_parms;

	@Override
	public void configureParameters(ParmHandler po) {
		// When po is null, the separators and splitter keep their earlier values and only the
		// superclass call runs.
		m_parms = (EdiMessageSenderParm) po;
		
		if (m_parms != null) {
			m_segmentSeparator = m_parms.getSegmentSeparator();
			m_elementSeparator = m_parms.getElementSeparator();

			// Only C2_9 selects the C2-9 splitter; any other value goes to the X12 splitter. Both
			// get empty component and escape strings and grouping off.
			if (m_parms.getIncomingAckVersion() == IncomingAckVersionEnum.C2_9) {
				m_ediSplitter = new EdiC29Splitter(m_segmentSeparator, m_elementSeparator, "", "", false);

			} else {
				m_ediSplitter = new EDIX12Splitter(m_segmentSeparator, m_elementSeparator, "", "", false);

			}

			EDIMessageSenderMessages.issueProcessConfigure(
					getLogger(),
					m_parms.toReportString(0));
		}

		super.configureParameters(po);
	}

	@Override
	public void initialize() {
		EDIMessageSenderMessages.issueProcessInit(getLogger());
		
		EDIMessageSenderMessages.issueProcessInitDone(getLogger());
	}

	@Override
	public void runComponent() {
		m_jobTicket.validateForRunning();
		
		EDIMessageSenderMessages.issueStartProcess(getLogger());
		
		JobTicket jt = getJobTicket();
		// The service instance is looked up by the name in the parameters, so m_parms must not be
		// null here.
		MessageService ms=(MessageService) getSystem().obtainService(m_parms.getMessageServiceInstance(), getJobTicket());
		
		XDoc xdoc=jt.getInputXDocFor(SOURCE_NAME);
		
		// With no input document the available input keys are logged and nothing is sent.
		if (xdoc==null) {
		  EDIMessageSenderMessages.issueXDocIsNull(getLogger(),SOURCE_NAME,jt.getInputMap().keySet().toString());
		  return;
		}
		
		// Stays "?" when the document cannot be opened or parsing throws IOException.
		String messageId="?";
		String interchangeReceiverId=jt.getJobVarAsString("interchangeReceiverId");
		interchangeReceiverId = (interchangeReceiverId == null) ? "" : interchangeReceiverId;
		String dataInterchangeControlNumber=jt.getJobVarAsString("dataInterchangeControlNumber");
		dataInterchangeControlNumber = (dataInterchangeControlNumber == null) ? "" : dataInterchangeControlNumber;
		String transactionSetControlNumber=jt.getJobVarAsString("transactionSetControlNumber");
		transactionSetControlNumber = (transactionSetControlNumber == null) ? "" : transactionSetControlNumber;
		
		// Null job variables were turned into "" above, so this needs all three non-empty; "RCV",
		// "12" and "0001" give "RCV-12-0001".
		if (    !interchangeReceiverId.equalsIgnoreCase("") 
				&&	!dataInterchangeControlNumber.equalsIgnoreCase("") 
				&&	!transactionSetControlNumber.equalsIgnoreCase("")
				) {
			messageId=interchangeReceiverId+"-"+
			                dataInterchangeControlNumber+"-"+
			                transactionSetControlNumber;
			
		}  else {
		
		  InputStream is=null;
		  // Set only after the stream is handed to the splitter, so a failed open skips the parse
		  // and keeps "?".
		  boolean opened=false;
		  try {
		    is=xdoc.obtainInputStream();
		      m_ediSplitter.resetInputStream(is);
		      opened=true;
		  } catch (Exception e) {
		  	EDIMessageSenderMessages.issueOpenXDocStreamError(getLogger(), e.getMessage(), e);
		  }
		  
		  try {
		  	if (opened) {
		  	IEdiInfo message;
		  	// Only the first message is read; its receiver ID, group control number and
		  	// transaction set control number are joined in the same order as the job-variable
		  	// form.
		  	message=m_ediSplitter.getNext();
		  	messageId=message.getInterchangeReceiverId()+"-"+
		                message.getDataInterchangeControlNumber()+"-"+
		                message.getTransactionSetControlNumber();
		  	}
		  } catch (IOException ioe) {
					ioe.printStackTrace();
			} finally {
				// The stream is closed here after the single read, whether or not parsing
				// succeeded.
				if (is != null) {
					try {
						is.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}
		
		// These are copies, so removing the source entry below leaves the job ticket's own maps
		// unchanged.
		HashMap jobvars=new HashMap(jt.getAllJobVars());
		
		HashMap inputMap=new HashMap(jt.getInputMap());
        // The document travels as its own argument, so it is dropped from the forwarded inputs.
        inputMap.remove(SOURCE_NAME);		

		HashMap resultMap=new HashMap(jt.getResultMap());
		
        EDIMessageSenderMessages.issueJobVarsSet(getLogger(),jobvars.toString());
        EDIMessageSenderMessages.issueSendToMessageService(getLogger(),ms.getComponentName());

		ms.sendMessage(xdoc, inputMap, resultMap, jobvars, messageId);

	}

	@Override
	public SourceResultDef[] getRequiredSources() {
		return REQUIRED_SOURCES_DEF;
	}

	@Override
	public JobVarDef[] getRequiredJobVars() {
		return JOB_VAR_DEF;
	}

	@Override
	public SourceResultDef[] getCreatedResults() {
		return CREATED_RESULTS_DEF;
	}

	public boolean canCreateNewOutput() {
		return false;
	}

	public boolean canRemoveOutput(int index) {
		return false;
	}

	public BPConditionParm createNewOutput() {
		return null;
	}

	/**
	 * One output, named "next" for every index, with no condition; outputs cannot be added or
	 * removed.
	 */
	public int getNumberOfOutput() {
		return 1;
	}

	public BPConditionParm getOutputCondition(int index) {
		return null;
	}

	public String getOutputName(int index) {
		return "next";
	}

	/**
	 * Always reports 0 after running, whatever the run logged.
	 */
	public int performProcess() {
		runComponent();
		
		return 0;
	}

	public boolean removeOutput(int index) {
		return false;
	}

}
