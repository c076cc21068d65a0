/*
 * Reads an IDoc dictionary text file line by line and builds a tree of IDocNode objects under a
 * root named IDOC. Each line is tested with indexOf against marker keywords in a fixed order, and
 * the first match decides what happens. BEGIN markers add a child to the current node and make it
 * current, END markers move back to the parent, and property keywords set values on the current
 * node. A field opens on a line holding " NAME " and closes on its BYTE_LAST line. The data record
 * node and the segment name list are kept across lines, and init must be called before parse.
 */
package com.selverix.transform.dictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: This class is used for parsing IDoc dictionary file to
 *                 construct a IDoc tree structure dictionary.
 * </p>
 */
class IDocDictionaryParser
{

    /**
     * When true, debug echoes each matched marker line to standard output; nothing in this class
     * sets it.
     */
    private boolean debug = false;
    private BufferedReader m_input = null;
    /**
     * Set when BEGIN_DATA_RECORD is read, and every later BEGIN_SEGMENT copies field children from
     * this node. A data record must therefore precede any segment, or the copy loop throws
     * NullPointerException.
     */
    private IDocNode m_dataRecordRef = null;
    private static final int NOT_FOUND = -1;

    /**
     * Collects segment names in reading order. The list is created with the parser and parse never
     * clears it.
     */
    private List m_segment_names = new ArrayList();

	/**
	 * Same values as the IDocConstants keywords. The order in which parse tests them, not the
	 * values themselves, decides which branch a line takes.
	 */
	private final static String ROOT_NODE_NAME = "IDOC";
	private final static String CONTROL = "CONTROL";
	private final static String DATA = "DATA";
	private final static String SDATA = "SDATA";

	private final static String BEGIN_RECORD_SECTION = "BEGIN_RECORD_SECTION";
	private final static String END_RECORD_SECTION = "END_RECORD_SECTION";

	private final static String BEGIN_SEGMENT_SECTION = "BEGIN_SEGMENT_SECTION";
	private final static String BEGIN_SEGMENT = "BEGIN_SEGMENT";
	private final static String END_SEGMENT = "END_SEGMENT";
	private final static String END_SEGMENT_SECTION = "END_SEGMENT_SECTION";

	private final static String BEGIN_CONTROL_RECORD="BEGIN_CONTROL_RECORD";
	private final static String END_CONTROL_RECORD="END_CONTROL_RECORD";

	private final static String BEGIN_DATA_RECORD="BEGIN_DATA_RECORD";
	private final static String END_DATA_RECORD="END_DATA_RECORD";

	private final static String BEGIN_STATUS_RECORD="BEGIN_STATUS_RECORD";
	private final static String END_STATUS_RECORD="END_STATUS_RECORD";


	private final static String BEGIN_IDOC="BEGIN_IDOC";
	private final static String END_IDOC="END_IDOC";

	private final static String BEGIN_GROUP="BEGIN_GROUP";
	private final static String END_GROUP="END_GROUP";

	private final static String BEGIN_FIELDS="BEGIN_FIELDS";
	private final static String NAME=" NAME ";
	private final static String TEXT="TEXT";
	private final static String LENGTH="LENGTH";
	private final static String FIELD_POS="FIELD_POS";
	private final static String BYTE_FIRST="BYTE_FIRST";
	private final static String BYTE_LAST="BYTE_LAST";
	private final static String STATUS="STATUS";
	private final static String LEVEL="LEVEL";
	static final String LOOPMIN="LOOPMIN";
	static final String LOOPMAX="LOOPMAX";


    /**
     * Must be called before parse. parse reads this reader to its end, and neither method closes
     * it.
     */
    void init(BufferedReader reader)
    {
        m_input = reader;
    }

	/**
	 * Returns the root once all input is consumed. Throws DictionaryException if no reader was
	 * set, a read fails, a number does not parse, or any begin/end pair for control record, data
	 * record or IDOC was not seen. Status records and groups are optional.
	 */
	IDocNode parse()throws DictionaryException
	{
        if((m_input == null))
        {
            throw new DictionaryException("ERROR","transform.msg.idoc.idocDicNullError",
                                             new String[]{"IDoc Dictionary"});
        }

        try
        {
            String token = null;

            // BeginPos stays 0, so each indexOf searches the whole line and foundIndex is where
            // the keyword starts.
            int BeginPos = 0;

            IDocNode currentNode = null;
            IDocNode parentNode = null;

            int foundIndex = NOT_FOUND;

            // The root has NONE_TYPE, name IDOC and a null parent. After balanced END markers,
            // currentNode is back on this node, which parse returns.
            currentNode = new IDocNode(IDocConstants.NONE_TYPE);
            currentNode.setNodeName(ROOT_NODE_NAME);

            currentNode.setParent(null);


            // These six flags record the required sections and are checked only after the last
            // line.
            boolean controlBeginExist = false;
            boolean controlEndExist = false;
            boolean dataRecordBeginExist = false;
            boolean dataRecordEndExist = false;
            boolean appDataBeginExist = false;
            boolean appDataEndExist = false;

            while ((  (token=m_input.readLine()) != null))
            {

                // Section markers only echo the line and change no node. The *_SECTION tests must
                // precede BEGIN_SEGMENT and END_SEGMENT because those strings occur inside the
                // section markers.
                if((foundIndex = token.indexOf(BEGIN_RECORD_SECTION,BeginPos))!= NOT_FOUND)
                {
                       debug(token);
                }
                else if((foundIndex = token.indexOf(END_RECORD_SECTION,BeginPos))!= NOT_FOUND)
                {
                       debug(token);
                }
                else if((foundIndex = token.indexOf(BEGIN_SEGMENT_SECTION,BeginPos))!= NOT_FOUND)
                {
                       debug(token);
                }
                else if((foundIndex = token.indexOf(END_SEGMENT_SECTION,BeginPos))!= NOT_FOUND)
                {
                       debug(token);
                }
                else if((foundIndex = token.indexOf(BEGIN_CONTROL_RECORD,BeginPos))!= NOT_FOUND)
                {
                    //need to create control node
                    debug(token);
                    // Every BEGIN branch follows this pattern: the current node becomes the
                    // parent, the new node is linked both ways, and it stays current until an END
                    // line.
                    parentNode = currentNode;
                    currentNode = new IDocNode(IDocConstants.CONTROL_RECORD_TYPE);
                    currentNode.setParent(parentNode);
                    currentNode.setNodeName(CONTROL);
                    parentNode.addChild(currentNode);
                    controlBeginExist = true;
                }
                else if((foundIndex = token.indexOf(END_CONTROL_RECORD,BeginPos))!= NOT_FOUND)
                {
                       debug(token);
                       // Each END marker pops exactly one level whatever its kind, so the tree
                       // shape relies on properly nested BEGIN and END lines. An extra END on the
                       // root moves to its null parent.
                       currentNode = (IDocNode)currentNode.getParent();
                       controlEndExist = true;
                }
                else if((foundIndex = token.indexOf(END_DATA_RECORD,BeginPos))!= NOT_FOUND)
                {
                       debug(token);
                       currentNode = (IDocNode)currentNode.getParent();
                       dataRecordEndExist = true;
                }
                else if((foundIndex = token.indexOf(END_STATUS_RECORD,BeginPos))!= NOT_FOUND)
                {
                       debug(token);
                       currentNode = (IDocNode)currentNode.getParent();
                }
                else if((foundIndex = token.indexOf(END_SEGMENT,BeginPos))!= NOT_FOUND)
                {
                       debug(token);
                       currentNode = (IDocNode)currentNode.getParent();
                }
                else if((foundIndex = token.indexOf(END_IDOC,BeginPos))!= NOT_FOUND)
                {
                       debug(token);
                       currentNode = (IDocNode)currentNode.getParent();
                       appDataEndExist = true;
                }
                else if((foundIndex = token.indexOf(END_GROUP,BeginPos))!= NOT_FOUND)
                {
                       debug(token);
                       currentNode = (IDocNode)currentNode.getParent();
                }
                else if((foundIndex = token.indexOf(BEGIN_DATA_RECORD,BeginPos))!= NOT_FOUND)
                {
                    //need to create data record node
                    debug(token);
                    parentNode = currentNode;
                    currentNode = new IDocNode(IDocConstants.DATA_RECORD_TYPE);
                    currentNode.setParent(parentNode);
                    currentNode.setNodeName(DATA);
                    // The m_segment_names list object is handed over here, before any segment line
                    // is read; later BEGIN_SEGMENT lines add their names to that same object.
                    currentNode.setProperty("SEGMENT_NAMES", m_segment_names);
                    parentNode.addChild(currentNode);
                    m_dataRecordRef = currentNode;
                    dataRecordBeginExist = true;
                }else if((foundIndex = token.indexOf(BEGIN_STATUS_RECORD,BeginPos))!= NOT_FOUND)
                {
                    //need to create status record node
                    debug(token);
                    parentNode = currentNode;
                    currentNode = new IDocNode(IDocConstants.STATUS_RECORD_TYPE);
                    currentNode.setParent(parentNode);
                    currentNode.setNodeName(IDocConstants.STATUS_TAG);
                    parentNode.addChild(currentNode);
                }
                else if((foundIndex = token.indexOf(BEGIN_SEGMENT,BeginPos))!= NOT_FOUND)
                {
                    //need to create segment node
                    debug(token);
                    parentNode = currentNode;
                    currentNode = new IDocNode(IDocConstants.SEGMENT_TYPE);
                    currentNode.setParent(parentNode);
                    // For the line "   BEGIN_SEGMENT SEG1", foundIndex is 3 and the substring
                    // starts at 3 + 13 = 16. Trimming " SEG1" gives the name SEG1.
                    token = token.substring(foundIndex + BEGIN_SEGMENT.length());
                    String segName = token.trim();
                    this.m_segment_names.add(segName);
                    currentNode.setNodeName(segName);
                    parentNode.addChild(currentNode);

                    //copy the data record fields, except SDATA, into the segment
                    List children = this.m_dataRecordRef.getChildren();
                    IDocNode child = null;
                    for(int i=0; i < children.size(); i++ )
                    {
                        child = (IDocNode)children.get(i);
                        if(!child.getNodeName().equals(SDATA))
                        {
                            currentNode.addChild((IDocNode)children.get(i));
                        }
                    }
                }
                else if((foundIndex = token.indexOf(BEGIN_IDOC,BeginPos))!= NOT_FOUND)
                {
                    //need to create idoc node
                    debug(token);
                    parentNode = currentNode;
                    currentNode = new IDocNode(IDocConstants.IDOC_TYPE);
                    currentNode.setParent(parentNode);
                    // The trimmed text after BEGIN_IDOC becomes this node's name, unlike the fixed
                    // names given to record nodes.
                    token = token.substring(foundIndex + BEGIN_IDOC.length());
                    currentNode.setNodeName(token.trim());
                    parentNode.addChild(currentNode);
                    appDataBeginExist = true;
                }
                else if((foundIndex = token.indexOf(BEGIN_GROUP, BeginPos))!= NOT_FOUND)
                {
                    //need to create group node
                    debug(token);
                    parentNode = currentNode;
                    currentNode = new IDocNode(IDocConstants.GROUP_TYPE);
                    currentNode.setParent(parentNode);
                    token = token.substring(foundIndex + BEGIN_GROUP.length());
                    currentNode.setNodeName(token.trim());
                    parentNode.addChild(currentNode);
                }
                else if((foundIndex = token.indexOf(NAME,BeginPos))!= NOT_FOUND)
                {

                    // need to create field node
                    parentNode = currentNode;
                    // The field node becomes current so that the following property lines apply to
                    // it.
                    currentNode = new IDocNode(IDocConstants.FIELD_TYPE);
                    currentNode.setParent(parentNode);
                    token = token.substring(foundIndex + NAME.length());
                    currentNode.setNodeName(token.trim());

                    parentNode.addChild(currentNode);

                }
                else if((foundIndex = token.indexOf(BYTE_LAST,BeginPos))!= NOT_FOUND)
                {
                    // BYTE_LAST is the only property keyword that pops a level. After storing the
                    // value, the field's parent becomes current again, so BYTE_LAST must be the
                    // last property line of each field.
                    token = token.substring(foundIndex + BYTE_LAST.length());
                    try
                    {
                        currentNode.setByteLast(Integer.parseInt(token.trim()));
                    }
                    catch(NumberFormatException exc)
                    {
                         // Number errors report the offending text, the keyword, and the name of
                         // the current node's parent; for a field, that is its enclosing segment
                         // or record.
                         throw new DictionaryException("ERROR","transform.msg.idoc.idocNumberFormatException",
                                             new String[]{token.trim(),BYTE_LAST,
                                             currentNode.getParent().getNodeName()});

                    }

                    //finish parsing a field node
                    currentNode = (IDocNode)currentNode.getParent();
                }
                else if((foundIndex = token.indexOf(LENGTH,BeginPos))!= NOT_FOUND)
                {
                    // Property lines act on whatever node is current, so outside a field they set
                    // values on the enclosing record, segment, group or IDOC node.
                    token = token.substring(foundIndex + LENGTH.length());
                    try
                    {
                        currentNode.setLength(Integer.parseInt(token.trim()));
                    }
                    catch(NumberFormatException exc)
                    {
                         throw new DictionaryException("ERROR","transform.msg.idoc.idocNumberFormatException",
                                             new String[]{token.trim(),LENGTH,
                                             currentNode.getParent().getNodeName()});

                    }

                }
                else if((foundIndex = token.indexOf(FIELD_POS,BeginPos))!= NOT_FOUND)
                {
                    token = token.substring(foundIndex + FIELD_POS.length());
                    try
                    {
                        // FIELD_POS is stored as an Integer property, while LOOPMIN and LOOPMAX
                        // below are stored as Long.
                        currentNode.setProperty(FIELD_POS,new Integer(token.trim()));
                    }
                    catch(NumberFormatException exc)
                    {
                         throw new DictionaryException("ERROR","transform.msg.idoc.idocNumberFormatException",
                                             new String[]{token.trim(),FIELD_POS,
                                             currentNode.getParent().getNodeName()});

                    }
                }
                else if((foundIndex = token.indexOf(TEXT,BeginPos))!= NOT_FOUND)
                {
                    // TEXT is tested after NAME, BYTE_LAST, LENGTH and FIELD_POS. A description
                    // line containing one of those words is handled by that earlier branch
                    // instead.
                    token = token.substring(foundIndex + TEXT.length());
                    currentNode.setDesc(token.trim());

                }
                else if((foundIndex = token.indexOf(BYTE_FIRST,BeginPos))!= NOT_FOUND)
                {
                    token = token.substring(foundIndex + BYTE_FIRST.length());
                    try
                    {
                        currentNode.setByteFirst(Integer.parseInt(token.trim()));
                    }
                    catch(NumberFormatException exc)
                    {
                         throw new DictionaryException("ERROR","transform.msg.idoc.idocNumberFormatException",
                                             new String[]{token.trim(),BYTE_FIRST,
                                             currentNode.getParent().getNodeName()});
                    }
                }
                else if((foundIndex = token.indexOf(LEVEL,BeginPos))!= NOT_FOUND)
                {
                    token = token.substring(foundIndex + LEVEL.length());
                    try
                    {
                       currentNode.setLevel(Integer.parseInt(token.trim()));
                    }
                    catch(NumberFormatException exc)
                    {
                         throw new DictionaryException("ERROR","transform.msg.idoc.idocNumberFormatException",
                                             new String[]{token.trim(),LEVEL,
                                             currentNode.getParent().getNodeName()});

                    }
                }
                else if((foundIndex = token.indexOf(STATUS,BeginPos))!= NOT_FOUND)
                {
                    // Lines holding BEGIN_STATUS_RECORD or END_STATUS_RECORD were caught earlier,
                    // so only a STATUS property line reaches here; its value is stored as a
                    // trimmed string.
                    token = token.substring(foundIndex + STATUS.length());
                    currentNode.setProperty(STATUS,token.trim());
                }
                else if((foundIndex = token.indexOf(LOOPMIN,BeginPos))!= NOT_FOUND)
                {
                    token = token.substring(foundIndex + LOOPMIN.length());
                    try
                    {
                        currentNode.setProperty(LOOPMIN,new Long(token.trim()));
                    }
                    catch(NumberFormatException exc)
                    {
                         throw new DictionaryException("ERROR","transform.msg.idoc.idocNumberFormatException",
                                             new String[]{token.trim(),LOOPMIN,
                                             currentNode.getParent().getNodeName()});

                    }

                }
                else if((foundIndex = token.indexOf(LOOPMAX,BeginPos))!= NOT_FOUND)
                {
                    token = token.substring(foundIndex + LOOPMAX.length());
                    try
                    {
                        currentNode.setProperty(LOOPMAX,new Long(token.trim()));
                    }
                    catch(NumberFormatException exc)
                    {
                         throw new DictionaryException("ERROR","transform.msg.idoc.idocNumberFormatException",
                                             new String[]{token.trim(),LOOPMAX,
                                             currentNode.getParent().getNodeName()});

                    }
                }
            }

            // Because this runs after the loop, a missing required pair is reported only once the
            // whole file has been read.
            if(controlBeginExist == false ||
                controlEndExist == false  ||
                dataRecordBeginExist == false ||
                dataRecordEndExist == false ||
                appDataBeginExist == false ||
                appDataEndExist == false)
            {
                throw new DictionaryException("ERROR","transform.msg.idoc.dicParsingError", new String[]{""});
            }


            // This is the root only when BEGIN and END lines were balanced; otherwise it is
            // whichever node was left current.
            return currentNode;

        }
        catch(IOException exc)
        {
            // Read failures are wrapped with the IOException message as the detail argument.
            throw new DictionaryException("ERROR","transform.msg.idoc.dicParsingError",
                                            new String[]{ exc.getMessage()});
        }
    }


    private void debug(String text)
    {
        if(debug)
        {
            System.out.println(text);
        }
    }

    /**
     * Prints a node's type, name and selected properties, then recurses into each child with four
     * more spaces of indentation per level. A null child list ends the recursion at that node.
     */
    void dump(IDocNode node, String tab) throws Exception
    {

        System.out.println("===============================================");

        String tabs = tab + "    ";

        System.out.println(tabs+"[TYPE:"+node.getStringType()+"][NAME:"+
                           node.getNodeName()+"]");
        System.out.println(tabs+"Text:"+node.getProperty(TEXT));
        System.out.println(tabs+"Length:"+node.getProperty(LENGTH));
        System.out.println(tabs+"Byte First:"+node.getProperty(BYTE_FIRST));
        System.out.println(tabs+"Byte Last:"+node.getProperty(BYTE_LAST));
        System.out.println(tabs+"STATUS:"+node.getProperty(STATUS));
        System.out.println(tabs+"LOOPMIN:"+node.getProperty(LOOPMIN));
        System.out.println(tabs+"LOOPMAX:"+node.getProperty(LOOPMAX));


        System.out.println("===============================================");

        List children = node.getChildren();
        if(children == null)
        {
            return;
        }

        IDocNode child = null;
        for(int i=0; i < children.size(); i++ )
        {
            child = (IDocNode)children.get(i);
            dump(child,tabs);
        }
    }
}
