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
import com.selverix.transform.util.UtilException;
import com.selverix.transform.util.edi.parm.Ack997HandlerParm;
import com.selverix.transform.util.edi.parm.IncomingAckVersionEnum;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The Ack997Handler uses an EDI reader to build a message id from the incoming
 * 997 XDoc (ISA06 or BG07, AK102 and AK202) and hands the XDoc together with
 * that id to the configured message service, which decides whether the
 * acknowledgement is recognized.
 */
public class Ack997Handler extends BaseComponent implements IProcess
{
	// Work Data
	private static String SOURCE_NAME = "ack997";
	/**
	 * Same name as the source, so the ack travels on under the key it arrived with.
	 */
	private static String RESULT_NAME = "ack997";
	private static String ACK_RECOGNIZED_FLOW =  "AckRecognized";
	private static String ACK_NOT_RECOGNIZED_FLOW =  "AckNotRecognized";

    // Static Data for Validation
    private static JobVarDef[] JOB_VAR_DEF = new JobVarDef[] { };
    private static SourceResultDef[] REQUIRED_SOURCES_DEF = new SourceResultDef[] {
		new SourceResultDef(SOURCE_NAME, "The ACK 997 message to handle") };
    private static SourceResultDef[] CREATED_RESULTS_DEF = new SourceResultDef[] {
		new SourceResultDef(RESULT_NAME, "The ACK 997 originally received") };

	/**
	 * Order sets the output index: 0 is recognized, 1 is not. getOutputName throws for any index
	 * outside 0-1.
	 */
	private static String[] STATIC_FLOWS = {ACK_RECOGNIZED_FLOW,ACK_NOT_RECOGNIZED_FLOW};
	
	private String m_segmentSeparator;
	private String m_elementSeparator;
	private IncomingAckVersionEnum m_version;
	private EdiReader m_ediReader;
	
	//Parms
	private Ack997HandlerParm m_parms;

	@Override
	public void configureParameters( ParmHandler po )
	{
		// Set local references
		this.m_parms = (Ack997HandlerParm) po;
		
		// Separators are resolved before the parent is configured. A null or empty parameter
		// leaves the field unchanged, so it stays null on first configuration.
		setSeparators(m_parms.getSegmentSeparator(), m_parms.getElementSeparator());
		m_version = m_parms.getIncomingAckVersion();
	
		// Dump the configuration data
		Ack997HandlerMessages.issueProcessConfigure(getLogger(), m_parms.toReportString(0));

		// Set into parent
		super.configureParameters(po);
	}
	
	public void initialize()
	{
		// Report registration
		Ack997HandlerMessages.issueProcessInit(getLogger());
		Ack997HandlerMessages.issueProcessInitDone(getLogger());		
	}

	public void runComponent()
	{
		// Validate job ticket
		super.m_jobTicket.validateForRunning();
		performProcess();

	}
	
	/**
	 * Returns 0 when the message service recognizes the ack. Returns 1 when it does not, or when
	 * the XDoc stream cannot be opened.
	 */
	public int performProcess()
	{
		Ack997HandlerMessages.issueStartProcess(getLogger());
		/*
		 * Read the ack997 xdoc to build the message id,
		 * pass it to the message service
		 * and return 0 if the ack is recognized or 1 otherwise
		 */
		// Get ticket
		JobTicket jt = getJobTicket();

		// get the message service
		MessageService ms = (MessageService) getSystem().obtainService(m_parms.getMessageService(), getJobTicket());

		// Get the XDoc
		XDoc xdoc = jt.getInputXDocFor(SOURCE_NAME);
		if( xdoc == null )
		{
		  Ack997HandlerMessages.issueXDocIsNull(getLogger(), SOURCE_NAME,
		      							jt.getInputMap().keySet().toString());
		}
		
		// Get the senderId
		String messageId = "?";
		String interchangeSenderId = jt.getJobVarAsString("interchangeSenderId");
		interchangeSenderId = interchangeSenderId == null? "" : interchangeSenderId;
		InputStream is = null;

	   	try
	   	{
	   		// Grab the original XDoc's input stream
	   		is = xdoc.obtainInputStream();
	   		// A new reader on every run, so no reader state carries over from an earlier XDoc.
	   		m_ediReader = new EdiReader(m_segmentSeparator,m_elementSeparator);
	   		m_ediReader.setInputStream(is);

	 	}
	   	catch (Exception e)
	   	{
	   		Ack997HandlerMessages.issueOpenXDocStreamError(getLogger(), e.getMessage(), e);
	   		closeStream(is);
	 		return 1;
	   	}
	   	
	   	// Determine X12 or C2
	   	try
	   	{
	   		// Any version other than C2_9 is read as X12.
	   		if(m_version == IncomingAckVersionEnum.C2_9)
	   		{
	   			messageId = getC2Id();
	   		}
	   		else
	   		{
	   			messageId = getX12Id();
	   		}
	   	}
	   	catch (IOException ioe)
	   	{
	   		ioe.printStackTrace();
	   	}
	   	finally
	   	{
	   		// Close the stream
	   		closeStream(is);
	   	}
		// Duplicate the major Hash Map structures for non-destructive editing.
		java.util.HashMap jobvars = new HashMap(jt.getAllJobVars());
		java.util.HashMap inputMap = new HashMap(jt.getInputMap());
		// The ack is passed separately as the xdoc argument, so it is removed from the copied
		// input map.
		inputMap.remove(SOURCE_NAME);
		java.util.HashMap resultMap = new HashMap(jt.getResultMap());

		// The result is set after resultMap was copied, so the map handed to the service does not
		// contain this entry.
		jt.putResultMap(RESULT_NAME, xdoc);
		
		int rc = 0;
		Ack997HandlerMessages.issueJobVarsSet(getLogger(), jobvars.toString());
		Ack997HandlerMessages.issueSendToMessageService(getLogger(), ms.getComponentName());
		String ackFlow = null;		
		// Both flows return the same XDoc; only the flow name and return code differ.
		if(!ms.handleAck(xdoc, inputMap, resultMap, jobvars, messageId))
		{
			rc = 1;
			Ack997HandlerMessages.issueAckNotRecognized(getLogger(), messageId);
			ackFlow = ACK_NOT_RECOGNIZED_FLOW;
		}
		else
		{
			Ack997HandlerMessages.issueAckRecognized(getLogger(), messageId);
			ackFlow = ACK_RECOGNIZED_FLOW;
		}
		Ack997HandlerMessages.issueSendMessage(getLogger(), RESULT_NAME, ackFlow);
		return rc;
	}
    
    /**
	 * Define the sources required for this component
	 * @return a array of SourceResultDef instances
	 */
	public SourceResultDef[] getRequiredSources() { return REQUIRED_SOURCES_DEF; }
	
	/**
     * Define the job variables that must be specified
     * to this component
     * @return a array of JobVarDef instances
     */
	public JobVarDef[] getRequiredJobVars() { return JOB_VAR_DEF; }
	
	/**
     * Define the results created by this component
     * @return a array of SourceResultDef instances
     */
    public SourceResultDef[] getCreatedResults() { return CREATED_RESULTS_DEF; }
	
	/**
	 * Define the number of outputs for this process:
	 * ack recognized and ack not recognized.
	 */
	public int getNumberOfOutput() { return 2; }
	
	/**
	 * Define the name of output for this process.
	 * @param i the index of the output
	 */
	public String getOutputName(int i) { return STATIC_FLOWS[i]; }	

	/**
     * Assume this component is fixed.
     * @return <code>false</code> always
     */
	public boolean canCreateNewOutput() { return false; }
	
	/**
     * Assume this component is fixed.
     * @return <code>null</code> always
     */
	public BPConditionParm createNewOutput() { return null; }
	
	/**
     * Assume this component is fixed.
     * @return <code>false</code> always
     */
	public boolean removeOutput(int i) { return false; }
	
	/**
     * Assume this component is fixed.
     * @return <code>false</code> always
     */
	public boolean canRemoveOutput(int i) { return false; }
	
	/**
     * Assume this component is fixed.
     * @return <code>null</code> always
     */
	public BPConditionParm getOutputCondition(int i) { return null; }
	
	/**
	 * Reads until the first AK2 or end of stream. A BG or AK1 that appears later is never seen.
	 * For example BG07 "ABC", AK102 "12" and AK202 "0001" give "ABC-12-0001"; any segment not
	 * found appears as "null" in the id.
	 */
	private String getC2Id() throws IOException
	{
		boolean finished = false;
		String BG07 = null;
		String AK102 = null;
		String AK202 = null;
		String line = m_ediReader.readLine();
		
		while(!finished && line != null)
		{
			// The length test keeps substring from throwing on short lines. Any segment whose id
			// starts with "BG" matches here.
			if(line.length() > 2 && line.substring(0,2).equalsIgnoreCase("BG"))
			{
				// Get the 07 element
				BG07 = m_ediReader.getElement(line, 7, true);
  			}
			else if(line.length() > 3 && line.substring(0,3).equalsIgnoreCase("AK1"))
			{
				AK102 = m_ediReader.getElement(line, 2, true);
			}
			else if(line.length() > 3 && line.substring(0,3).equalsIgnoreCase("AK2"))
			{
				AK202 = m_ediReader.getElement(line, 2, true);
				finished = true;
			}
			line = m_ediReader.readLine();
	    }

		
		return BG07 + "-" + AK102 + "-" + AK202;
	}
	
	/**
	 * Same scan as getC2Id, but the first part comes from ISA06, for example "SENDER-12-0001".
	 */
	private String getX12Id() throws IOException
	{
		boolean finished = false;
		String ISA06 = null;
		String AK102 = null;
		String AK202 = null;
		String line = m_ediReader.readLine();
		
		while(!finished && line != null)
		{
			if(line.length() > 3 && line.substring(0,3).equalsIgnoreCase("ISA"))
			{
				// Get the 06 element
				ISA06 = m_ediReader.getElement(line, 6, false);
			}
			else if(line.length() > 3 && line.substring(0,3).equalsIgnoreCase("AK1"))
			{
				AK102 = m_ediReader.getElement(line, 2, true);
			}
			else if(line.length() > 3 && line.substring(0,3).equalsIgnoreCase("AK2"))
			{
				AK202 = m_ediReader.getElement(line, 2, true);
				finished = true;
			}
			line = m_ediReader.readLine();
	    }
	
		return ISA06 + "-" + AK102 + "-" + AK202;
	}
	private void closeStream(InputStream is)
	{
		if(is == null)
		{
			return;
		}
		try
		{
			is.close();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	/**
	 * Same conversion as the EDI ack creator: escape forms become one character, and text that
	 * EncodeHelper rejects is kept as given.
	 */
	private void setSeparators(String segmentSeparator,String elementSeparator)
	{
		if((segmentSeparator != null) && (!segmentSeparator.equalsIgnoreCase("")))
		{
			try
			{
				m_segmentSeparator = Character.toString(com.selverix.transform.util.EncodeHelper.getChar(segmentSeparator));
			}
			catch(UtilException ex)
			{
				m_segmentSeparator = segmentSeparator;					
			}
		}
	
		if((elementSeparator != null) && (!elementSeparator.equalsIgnoreCase("")))
		{
	 		try
			{
				m_elementSeparator = Character.toString(com.selverix.transform.util.EncodeHelper.getChar(elementSeparator));
			}
			catch(UtilException ex)
			{
				m_elementSeparator = elementSeparator;					
			}
		}
	}
}
