/*
 * Drives one EDI splitting step of a business process, handling one message per call. Each
 * performProcess call reads the next message from the DataToConvert input through an X12 or C2-9
 * splitter, publishes it as EDI_MESSAGE with job variables that describe it, and returns the
 * ForEachEDI output; once the splitter runs dry it returns EndOfFile. When acknowledgments are
 * enabled, each message is validated against dictionary files found by scanning configured
 * directories on first use, and its ack is published as EDI_ACK and also appended to one document
 * that is published as ALL_EDI_ACKS at the end of the input. State carries across calls (the open
 * input stream, the aggregate ack writer and the current grouped ack header and footer), and
 * configureParameters must run before the first performProcess.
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
import com.selverix.framework.exceptions.GenericRuntimeException;
import com.selverix.framework.filesystem.AbstractFileSystemFactory;
import com.selverix.framework.filesystem.IFileSystem;
import com.selverix.framework.filesystem.IRepository;
import com.selverix.framework.filesystem.IResourceObject;
import com.selverix.framework.repository.IVersionedRepository;
import com.selverix.transform.util.edi.c29.EdiC29FunctionalAckCreator;
import com.selverix.transform.util.edi.c29.EdiC29Splitter;
import com.selverix.transform.util.edi.parm.AckVersionToCreateEnum;
import com.selverix.transform.util.edi.parm.EDISplitterParm;
import com.selverix.transform.util.edi.parm.ScanForParm;
import com.selverix.transform.util.edi.x12.EDIFunctionalAckCreator;
import com.selverix.transform.util.edi.x12.EDIX12Splitter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Splits incoming EDI data into individual messages and optionally creates acknowledgments for them.
 *
 * USED FLOWS: 
 * A)ForEachEDI -- Each Interchange in file 
 * B)EndOfFile -- After all interchanges have been parsed and ACKS created.
 *
 * Result Names: EDI_MESSAGE 
 * EDI_ACK - e.g. 997 
 * ALL_EDI_ACKS
 */
public class EDISplitterProcess extends BaseComponent implements IProcess
{
  // /////////////////////////////////////////////////////////////////////
  // Outputs
  // /////////////////////////////////////////////////////////////////////

  /** The number of output. */
  private final static int NUM_OUTPUTS = 2;

  /** The EDI output. */
  private final static String EDI_OUTPUT = "ForEachEDI";

  /** The EDI output id. */
  private final static int EDI_OUTPUT_ID = 0;

  /** The end of file output. */
  private final static String END_OF_FILE = "EndOfFile";

  /** The end of file output id. */
  private final static int END_OF_FILE_ID = 1;

  // /////////////////////////////////////////////////////////////////////
  // Sources
  // /////////////////////////////////////////////////////////////////////

  /** Name of the incoming edi message. */
  private final static String INCOMING_EDI_MESSAGE = "DataToConvert";

  // /////////////////////////////////////////////////////////////////////
  // Results
  // /////////////////////////////////////////////////////////////////////

  /** Name of the resultant EDI message. */
  private final static String EDI_MESSAGE = "EDI_MESSAGE";

  /** Name of the resultant edi acknowledgment. */
  private final static String EDI_ACK = "EDI_ACK";

  /** Name of the aggregated edi acknowledgments. */
  private final static String ALL_EDI_ACKS = "ALL_EDI_ACKS";

  // /////////////////////////////////////////////////////////////////////
  // Configurable Parameters
  // /////////////////////////////////////////////////////////////////////

  /** Delimiter of an edi segment. */
  private String m_segmentSeparator;

  /** Delimiter of an edi element. */
  private String m_elementSeparator;

  /** Delimiter of an edi component. */
  private String m_componentSeparator;

  /**
   * Escape character from the parameters, handed to both the splitter and the ack creator at
   * construction.
   */
  private String m_escapeCharacter;

  /** The EDI splitter. ex. X12 or C2-9 */
  private AbstractSplitter m_ediSplitter;

  /**
   * Builds and validates acknowledgments; its concrete type is chosen together with m_ediSplitter,
   * so the two always use the same syntax family.
   */
  private AbstractEdiAckCreator m_ackCreator;

  /** The parms. */
  private EDISplitterParm m_parms = null;

  /**
   * Ack version from the parameters; C2_9 selects the C2-9 splitter and ack creator, and any other
   * value selects the X12 pair.
   */
  private AckVersionToCreateEnum m_ackTypeToCreate;

  /** Determines whether an acknowledgment is created or not. */
  private boolean m_createAck;

  /** The input stream. */
  private InputStream m_inputStream;

  /**
   * Aggregate of every ack produced for the current input; a new one is created when a new input
   * is opened, and it is published as ALL_EDI_ACKS only when the input is exhausted and acks are
   * enabled.
   */
  private XDoc m_all997s = null;

  /**
   * Writer into m_all997s, kept open across calls so each message's ack is appended; it is closed
   * at end of input.
   */
  private Writer m_997Writer;

  /**
   * Body dictionary files keyed "version-type", for example "003020-997", as built by
   * placeDictionaryIntoMap.
   */
  private Map bodyDictionaries = new HashMap();

  /**
   * Header dictionary files keyed "version-HEADER", for example "C2-9-HEADER".
   */
  private Map headerDictionaries = new HashMap();

  /**
   * Header of the ack group currently open in m_997Writer when grouping is on; null means no group
   * has been started for this input.
   */
  private String m_ackHeader = null;

  /**
   * Footer matching m_ackHeader, written when the group closes, either because the header changes
   * or because the input ends.
   */
  private String m_ackFooter = null;

  /**
   * When true, consecutive acks that share a header are written as one header, several bodies and
   * one footer, instead of as complete ack files.
   */
  private boolean m_groupAck = false;

  /** The is initialized. */
  private boolean m_isInitialized = false;

  /**
   * Passed unchanged to the ack creator's validate call.
   */
  private boolean m_rejectDataValidationErrors = false;

  // /////////////////////////////////////////////////////////////////////
  // Job Vars
  // /////////////////////////////////////////////////////////////////////

  public static final String INTERCHANGE_SENDER_ID = "interchangeSenderId";

  /**
   * Sender id with surrounding whitespace removed, set alongside the untrimmed value.
   */
  public static final String INTERCHANGE_SENDER_ID_TRIM = "interchangeSenderId_trim";

  /**
   * Interchange receiver id of the current message, set as a job variable for each message passed
   * on.
   */
  public static final String INTERCHANGE_RECEIVER_ID = "interchangeReceiverId";

  /**
   * Receiver id with surrounding whitespace removed.
   */
  public static final String INTERCHANGE_RECEIVER_ID_TRIM = "interchangeReceiverId_trim";

  /**
   * Interchange control number of the current message, as given by the splitter.
   */
  public static final String DATA_INTERCHANGE_CONTROL_NUMBER = "dataInterchangeControlNumber";

  /**
   * Transaction set control number of the current message, as given by the splitter.
   */
  public static final String TRANSACTION_SET_CONTROL_NUMBER = "transactionSetControlNumber";

  /** Name of the 997 Ack Code job variable. */
  public static final String _997_ACK_CODE = "997AckCode";

  /** Name of the EDI message type job variable. */
  public static final String EDI_MESSAGE_TYPE = "EDIMessageType";

  /** Name of the EDI version job variable. */
  public static final String EDI_VERSION = "EDIVersion";

  /**
   * Size in bytes of the EDI_MESSAGE document, stored as a decimal string.
   */
  public static final String MESSAGE_SIZE = "messageSize";

  /**
   * Only logs; the real setup happens lazily in initializeVars on the first performProcess, after
   * configureParameters has supplied m_parms.
   */
  public void initialize()
  {
    EDISplitterMessages.issueProcessInit(getLogger());

    EDISplitterMessages.issueProcessInitDone(getLogger());
  }

  /**
   * Initialize vars.
   */
  private void initializeVars()
  {
    boolean groupMessage = m_parms.getGroupTransactions();
    // The m_isInitialized guard makes the directory scan and the splitter construction happen once
    // per instance, so later calls reuse the same dictionaries and splitter.
    if (m_parms != null && !m_isInitialized)
    {
      getLogger().log("initializing...");
      m_segmentSeparator = m_parms.getSegmentSeparator();
      m_elementSeparator = m_parms.getElementSeparator();
      m_componentSeparator = m_parms.getComponentSeparator();
      m_escapeCharacter = m_parms.getEscapeCharacter();
      for (int i = 0; i < m_parms.getDirsToScanForDictionariesCount(); i++)
      {
        ScanForParm sfp = m_parms.getDirsToScanForDictionaries(i);
        String dir = sfp.getDir();
        // A directory that cannot be resolved comes back as a non-existent File, whose listFiles
        // yields null; the loop guard then skips it and adds no dictionaries.
        File directory = resolveFileSystem(dir);
        File files[] = directory.listFiles();
        for (int j = 0; files != null && j < files.length; j++)
        {
          File file = files[j];
          // Only files ending in ".dic" are considered; the rest of the name must follow the
          // pattern parsed in placeDictionaryIntoMap.
          if (file.getName().endsWith(".dic"))
          {
            EDISplitterMessages.issueAddDicFile(getLogger(), file.getAbsolutePath());
            placeDictionaryIntoMap(file);
          }
        }
      } 
      m_ackTypeToCreate = m_parms.getAckVersionToCreate();
      // The splitter and ack creator are built from the same separators, so message parsing and
      // ack generation agree on the syntax.
      if (m_ackTypeToCreate == AckVersionToCreateEnum.C2_9)
      {
        m_ediSplitter = new EdiC29Splitter(m_segmentSeparator, m_elementSeparator, m_componentSeparator,
          m_escapeCharacter, groupMessage); 
        m_ackCreator = new EdiC29FunctionalAckCreator(m_segmentSeparator, m_elementSeparator, m_componentSeparator,
          m_escapeCharacter); 
      } else
      {
        m_ediSplitter = new EDIX12Splitter(m_segmentSeparator, m_elementSeparator, m_componentSeparator,
          m_escapeCharacter, groupMessage);
        m_ackCreator = new EDIFunctionalAckCreator(m_segmentSeparator, m_elementSeparator, m_componentSeparator,
          m_escapeCharacter);
      }
      m_createAck = m_parms.getCreateAck();
      m_groupAck = m_parms.getGroupAck();
      m_rejectDataValidationErrors = m_parms.getRejectDataValidationErrors();
      m_isInitialized = true;
    }
  }

  /**
   * Returns the path itself if it exists as given; otherwise it tries each repository file system
   * root joined to the path with "/", and the first one that exists wins. If none match, the
   * original, non-existent File is returned.
   */
  private File resolveFileSystem(String path)
  {
    File result = new File(path);
    boolean isFullPath = result.exists();
    IRepository repo = AbstractFileSystemFactory.getFactory().getRepository();
    this.updateResource(repo, path);

    if (!isFullPath)
    {
      File newFile;
      Iterator i = repo.getFileSystems().iterator();
      while (i.hasNext())
      {
        IFileSystem fs = (IFileSystem) i.next();
        IResourceObject resource = fs.getRoot();
        String fqn = resource.getFullyQualifiedName();
        this.convertPath(fqn);
        this.convertPath(path);
        newFile = new File(fqn + "/" + path);
        this.updateResource(repo, path);
        if (newFile.exists())
        {
          result = newFile;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Looks up the resource only when the repository is versioned; the lookup result is not used.
   */
  private void updateResource(IRepository repo,
    String resource)
  {
    if (repo instanceof IVersionedRepository)
    {
      repo.findResource(resource);
    }
  }

  /**
   * Returns a lowercased copy of the path with every backslash turned into a forward slash, for
   * example "Dir\Sub" becomes "dir/sub".
   */
  private String convertPath(String path)
  {
    String result = path;

    result = path.toLowerCase();
    result = result.replace('\\', '/');

    return result;
  }

  /**
   * Parses a name such as "EDI_003020_997.dic" as follows: the first token up to "_" is dropped,
   * the next token gives the version "003020", and a token up to "." gives "_997", whose leading
   * underscore is cut to yield "997", so the file is stored under "003020-997". A type of "HEADER"
   * (any case) goes to headerDictionaries instead; for example "EDI_C2-9_HEADER.dic" becomes
   * "C2-9-HEADER".
   */
  private void placeDictionaryIntoMap(File f)
  {
    try
    {
      StringTokenizer st = new StringTokenizer(f.getName());
      st.nextToken("_");
      String version = st.nextToken("_");
      String type = st.nextToken(".");
      type = type.substring(1, type.length());
      if (type.equalsIgnoreCase("HEADER"))
      {
        headerDictionaries.put(version + "-HEADER", f);
      } else
        bodyDictionaries.put(version + "-" + type, f);
    } catch (StringIndexOutOfBoundsException siob)
    {
      EDISplitterMessages.issueAddDicFileError(getLogger(), f.getName());
    } catch (Exception e)
    {
      EDISplitterMessages.issueAddDicFileError(getLogger(), f.getName());
    }
  }

  /**
   * Gets the output count.
   * 
   * @return the output count
   */
  public int getNumberOfOutput()
  {
    // The process has exactly two fixed outputs: ForEachEDI (index 0) and EndOfFile (index 1).
    return NUM_OUTPUTS;
  }

  /**
   * Gets the output name.
   * 
   * @param index
   * 
   * @return the output name.
   */
  public String getOutputName(int index)
  {
    {
      switch (index)
      {
        case EDI_OUTPUT_ID:
          return EDI_OUTPUT;
        case END_OF_FILE_ID:
          return END_OF_FILE;
        default:
          // Any index other than 0 or 1 is rejected.
          throw new IndexOutOfBoundsException(index + "");
      }
    }
  }

  /**
   * The output set is fixed, so creating or removing outputs is refused and no conditions are
   * attached to them.
   */
  public boolean canCreateNewOutput()
  {
    return false;
  }

  public boolean removeOutput(int index)
  {
    return false;
  }

  public boolean canRemoveOutput(int index)
  {
    return false;
  }

  public BPConditionParm createNewOutput()
  {
    return null;
  }

  public BPConditionParm getOutputCondition(int index)
  {
    return null;
  }

  /**
   * Splits off the next EDI message from the input and optionally creates its acknowledgment; once the input is
   * exhausted, publishes all acknowledgments and signals the end of the file.
   * 
   * @return index of outputs;
   */
  public int performProcess()
  {
    // The first call reads all configuration; every later call is a no-op here.
    initializeVars();
    EDISplitterMessages.issueStartProcess(getLogger());
    JobTicket jobTicket = getJobTicket();
    Map inputMap = jobTicket.getInputMap();
    IEdiInfo nextMessage = null;
    // A null stream means a new input, so the aggregate ack document, its writer and the group
    // header and footer are reset before the stream is opened.
    if (m_inputStream == null)
    {
      m_all997s = new XDoc();
      m_997Writer = m_all997s.obtainWriter();
      m_ackHeader = null;
      m_ackFooter = null;
      XDoc xdoc = (XDoc) inputMap.get(INCOMING_EDI_MESSAGE);
      if (xdoc == null)
        EDISplitterMessages.issueXDocIsNull(getLogger(), INCOMING_EDI_MESSAGE, inputMap.keySet().toString());
      // A missing DataToConvert document or stream aborts the call with a runtime exception; the
      // available input names are logged to help diagnose the mismatch.
      m_inputStream = xdoc == null ? null : xdoc.obtainInputStream();
      if (m_inputStream == null)
      {
        EDISplitterMessages.issueOpenXDocStreamError(getLogger(), INCOMING_EDI_MESSAGE);
        throw new GenericRuntimeException("Failed to process incoming EDI message. The message '"
          + INCOMING_EDI_MESSAGE + "' is null.");
      }
    }
    m_ediSplitter.setInputStream(m_inputStream);
    try
    {
      // A null result means the input holds no further messages and leads to the EndOfFile branch.
      nextMessage = m_ediSplitter.getNext();
    } catch (IOException ioe)
    {
      ioe.printStackTrace();
      closeInputStream();
      getLogger().log("Failed to process next part of incoming EDI message.");
      throw new GenericRuntimeException("Failed to process next part of incoming EDI message.");
    }
    getLogger().log("Message received: " + nextMessage);
    if (nextMessage != null)
    {
      String header = null;
      String structure = null;
      String headerName = null;
      String structureName = null;
      if (m_createAck)
      {
        EDISplitterMessages.issueStartAckCreation(getLogger());
        // Dictionaries are looked up by the message version and type; for example a version
        // "003020" and type "997" message needs "003020-HEADER" and "003020-997".
        headerName = nextMessage.getVersion() + "-HEADER";
        structureName = nextMessage.getVersion() + "-" + nextMessage.getType();
        EDISplitterMessages.issueHeaderAndStructureUsage(getLogger(), headerName, structureName);
        try
        {
          // A missing map entry yields null, so getAbsolutePath throws NullPointerException, which
          // is caught and turned into a null path.
          header = ((File) headerDictionaries.get(headerName)).getAbsolutePath();
        } catch (NullPointerException npe)
        {
          header = null;
        }
        try
        {
          structure = ((File) bodyDictionaries.get(structureName)).getAbsolutePath();
        } catch (NullPointerException npe)
        {
          structure = null;
        }
        // Every missing dictionary is logged, and either one missing is enough to skip validation.
        boolean error = false;
        if (header == null)
        {
          EDISplitterMessages.issueDictionaryNotInMemory(getLogger(), headerName);
          if (structure == null)
            EDISplitterMessages.issueDictionaryNotInMemory(getLogger(), structureName);
          error = true;
        } else
        // the ack header was found
        if (structure == null)
        {
          EDISplitterMessages.issueDictionaryNotInMemory(getLogger(), structureName);
          error = true;
        }
        // The message still goes out on ForEachEDI with ack code "R" and an EDI_VERSION of
        // "UnexpectedType: " plus the type, but no ack is written for it and it adds nothing to
        // the aggregate.
        if (error)
        {
          // a dictionary is missing: pass the message on with a rejecting ack code
          XDoc ediMessageDoc = jobTicket.getResultXDocFor(EDI_MESSAGE);
          if (ediMessageDoc == null)
          {
            ediMessageDoc = new XDoc();
            jobTicket.putResultMap(EDI_MESSAGE, ediMessageDoc);
          }
          BufferedWriter bw = new BufferedWriter(ediMessageDoc.obtainWriter());
          try
          {
            bw.write(nextMessage.getFile());
            bw.close();
          } catch (IOException ioe)
          {
            ioe.printStackTrace();
            closeInputStream();
            getLogger().log("EDISplitter failed to process input message. " + ioe.getLocalizedMessage());
            throw new GenericRuntimeException("EDISplitter failed to process input message. "
              + ioe.getLocalizedMessage());
          }
          jobTicket.setJobVar(_997_ACK_CODE, "R");
          jobTicket.setJobVar(EDI_VERSION, "UnexpectedType: " + nextMessage.getType());
          EDISplitterMessages.issueJobVarsSet(getLogger(), jobTicket.getAllJobVars().toString());
          EDISplitterMessages.issueSendMessage(getLogger(), jobTicket.getResultMap().keySet().toString(), EDI_OUTPUT);
          return EDI_OUTPUT_ID;
        }
        try
        {
          // The ack creator validates the raw message text against the header and body
          // dictionaries and returns the ack pieces, the complete ack and an error code.
          _997Information _997Response = m_ackCreator.validate(header, structure, nextMessage.getFile(),
            nextMessage.getVersion(), m_ackTypeToCreate, nextMessage, m_rejectDataValidationErrors);
          if (m_groupAck)
          {
            // The first ack of an input opens a group by writing its header.
            if (m_ackHeader == null)
            {
              m_ackHeader = _997Response.getHeader();
              m_ackFooter = _997Response.getFooter();
              m_997Writer.write(m_ackHeader);
            } else if (!m_ackHeader.substring(0, 90).equalsIgnoreCase(_997Response.getHeader().substring(0, 90)))
            {
              m_997Writer.write(m_ackFooter);
              m_ackHeader = _997Response.getHeader();
              m_ackFooter = _997Response.getFooter();
              m_997Writer.write(m_ackHeader);
            }
            m_997Writer.write(_997Response.getBody());
          } else
          {
            // Without grouping, each complete ack is appended to the aggregate on its own.
            m_997Writer.write(_997Response.getFile());
          }
          m_997Writer.flush();
          // The ack creator's one-character error code becomes the 997AckCode job variable.
          jobTicket.setJobVar(_997_ACK_CODE, new Character(_997Response.getErrorCode()).toString());
          XDoc result997Doc = jobTicket.getResultXDocFor(EDI_ACK);
          if (result997Doc == null)
          {
            result997Doc = new XDoc();
            jobTicket.putResultMap(EDI_ACK, result997Doc);
          }
          BufferedWriter bw = new BufferedWriter(result997Doc.obtainWriter());
          // EDI_ACK always gets the complete ack for this message, whether or not grouping is on.
          bw.write(_997Response.getFile());
          bw.close();
          EDISplitterMessages.issueDoneAckCreation(getLogger());
        } catch (Exception e)
        {
          // Any failure while validating or writing acks closes the input, so the next call starts
          // a new input.
          e.printStackTrace();
          closeInputStream();
          getLogger().log("EDISplitter failed to process input message. " + e.getLocalizedMessage());
          throw new GenericRuntimeException("EDISplitter failed to process input message. "
            + e.getLocalizedMessage());
        }
      } else
      {
        EDISplitterMessages.issueAckCreationFalse(getLogger());
      }
      try
      {
        if (m_createAck)
        {
        }
        // The result document is reused if the job ticket already holds one under EDI_MESSAGE and
        // created otherwise; it is written before the job variables are set so that its size is
        // known.
        XDoc ediMessageDoc = jobTicket.getResultXDocFor(EDI_MESSAGE);
        if (ediMessageDoc == null)
        {
          ediMessageDoc = new XDoc();
          jobTicket.putResultMap(EDI_MESSAGE, ediMessageDoc);
        }
        BufferedWriter bw = new BufferedWriter(ediMessageDoc.obtainWriter());
        try
        {
          bw.write(nextMessage.getFile());
          bw.close();
        } catch (IOException ioe)
        {
          ioe.printStackTrace();
          getLogger().log("EDISplitter failed to process input message. " + ioe.getLocalizedMessage());
          throw new GenericRuntimeException("EDISplitter failed to process input message. "
            + ioe.getLocalizedMessage());
        }
        // These job variables describe only the message just published and are overwritten on each
        // call.
        jobTicket.setJobVar(EDI_MESSAGE_TYPE, nextMessage.getType());
        jobTicket.setJobVar(EDI_VERSION, nextMessage.getVersion());
        jobTicket.setJobVar(INTERCHANGE_SENDER_ID, nextMessage.getInterchangeSenderId());
        jobTicket.setJobVar(INTERCHANGE_SENDER_ID_TRIM, nextMessage.getInterchangeSenderId().trim());
        jobTicket.setJobVar(INTERCHANGE_RECEIVER_ID, nextMessage.getInterchangeReceiverId());
        jobTicket.setJobVar(INTERCHANGE_RECEIVER_ID_TRIM, nextMessage.getInterchangeReceiverId().trim());
        jobTicket.setJobVar(DATA_INTERCHANGE_CONTROL_NUMBER, nextMessage.getDataInterchangeControlNumber());
        jobTicket.setJobVar(TRANSACTION_SET_CONTROL_NUMBER, nextMessage.getTransactionSetControlNumber());
        getLogger().log("this is the size: " + ediMessageDoc.getSizeInBytes());
        jobTicket.setJobVar(MESSAGE_SIZE, Long.toString(ediMessageDoc.getSizeInBytes()));
        EDISplitterMessages.issueJobVarsSet(getLogger(), jobTicket.getAllJobVars().toString());
        EDISplitterMessages.issueSendMessage(getLogger(), jobTicket.getResultMap().keySet().toString(), EDI_OUTPUT);
        return EDI_OUTPUT_ID;
      } catch (Exception e)
      {
        e.printStackTrace();
        closeInputStream();
        getLogger().log("EDISplitter failed to process input message. " + e.getLocalizedMessage());
        throw new GenericRuntimeException("EDISplitter failed to process input message. "
          + e.getLocalizedMessage());
      }
    } else
    {
      // At end of input the aggregate is published first, then the open group, if any, is closed
      // with its footer and the writer is closed, so the document is complete once the writer
      // closes.
      if (m_createAck)
      {
        getLogger().log("997 Created: " + m_all997s.toString());
        jobTicket.putResultMap(ALL_EDI_ACKS, m_all997s);
        try
        {
          // m_ackFooter is set only after at least one ack has been grouped in this input.
          if (m_groupAck)
          {
            m_997Writer.write(m_ackFooter);
            m_ackHeader = null;
            m_ackFooter = null;
          }
          m_997Writer.close();
        } catch (IOException ioe)
        {
          ioe.printStackTrace();
          getLogger().log("EDISplitter failed to close outputStream. " + ioe.getLocalizedMessage());
          throw new GenericRuntimeException("EDISplitter failed to process input message. "
            + ioe.getLocalizedMessage());
        }
      }
      try
      {
        m_inputStream.close();
      } catch (IOException ioe)
      {
        getLogger().log("EDISplitter failed to close inputStream. " + ioe.getLocalizedMessage());
        ioe.printStackTrace();
      }
      // Clearing the stream makes the next performProcess call treat its input as a new file.
      m_inputStream = null;
    }
    EDISplitterMessages.issueJobVarsSet(getLogger(), jobTicket.getAllJobVars().toString());
    EDISplitterMessages.issueSendMessage(getLogger(), jobTicket.getResultMap().keySet().toString(), END_OF_FILE);
    // Reached only when the splitter has no more messages; both other paths return earlier or
    // throw.
    return END_OF_FILE_ID;
  }

  /**
   * Used on failure paths so that a later call reopens the input instead of reading a stream left
   * in an unknown state.
   */
  private void closeInputStream()
  {
    try
    {
      m_inputStream.close();
    } catch (IOException ioe)
    {
      getLogger().log("EDISplitter failed to close inputStream. " + ioe.getLocalizedMessage());
    }
    m_inputStream = null;
  }

  /**
   * The output index from performProcess is discarded here, so callers of runComponent do not
   * learn which flow was chosen.
   */
  public void runComponent()
  {
    super.m_jobTicket.validateForRunning();
    performProcess();
  }

  public JobVarDef[] getRequiredJobVars()
  {
    return new JobVarDef[] {};
  }

  /**
   * Declares the single required input, DataToConvert, that performProcess reads.
   */
  public SourceResultDef[] getRequiredSources()
  {
    getLogger().log("calling getRequiredSources()");
    SourceResultDef srd[] = new SourceResultDef[1];
    srd[0] = new SourceResultDef(INCOMING_EDI_MESSAGE,
      "This is the incoming EDI message to be parsed and validated", true, true);
    return srd;
  }

  /**
   * Declares the three results: EDI_MESSAGE and EDI_ACK are set on each ForEachEDI call, and
   * ALL_EDI_ACKS at EndOfFile.
   */
  public SourceResultDef[] getCreatedResults()
  {
    SourceResultDef srd[] = new SourceResultDef[3];
    srd[0] = new SourceResultDef(EDI_MESSAGE,
      "This is the parsed out EDI message.  Will be made available for the EDI_OUTPUT flow", true, true);
    srd[1] = new SourceResultDef(EDI_ACK,
      "This is the corresponding EDI message for the parsed out EDI message.  Will be made available for the EDI_OUTPUT flow",
      true, true);
    srd[2] = new SourceResultDef(ALL_EDI_ACKS,
      "This is all of the EDI ACKS created thus far.  Will be made available for the END_OF_FILE flow", true,
      true);
    return srd;
  }

  @Override
  public void configureParameters(ParmHandler parmHandler)
  {
    super.configureParameters(parmHandler);
    // The handler is assumed to be an EDISplitterParm; initializeVars reads every setting from it.
    m_parms = (EDISplitterParm) parmHandler;
  }

  /**
   * Runs placeDictionaryIntoMap on sample names of both kinds and prints the resulting body and
   * header maps, showing the keys produced, for example "003030-862" and "C2-9-HEADER".
   */
  public static void main(String[] args)
  {
    EDISplitterProcess edi = new EDISplitterProcess();
    edi.placeDictionaryIntoMap(new File("c:\\EDI_003020_997.dic"));
    edi.placeDictionaryIntoMap(new File("c:\\EDI_003030_862.dic"));
    edi.placeDictionaryIntoMap(new File("c:\\EDI_003040_830.dic"));
    edi.placeDictionaryIntoMap(new File("c:\\EDI_C2-9_830.dic"));
    edi.placeDictionaryIntoMap(new File("c:\\EDI_003020_HEADER.dic"));
    edi.placeDictionaryIntoMap(new File("c:\\EDI_C2-9_HEADER.dic"));
    System.out.println(edi.bodyDictionaries);
    System.out.println(edi.headerDictionaries);
  }

}
