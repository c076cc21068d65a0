/*
 * Holds the shared IDoc dictionary constants. These are byte codes for node kinds with their
 * display names, tag and attribute names, reader sizing values, and the marker keywords of the
 * line-based dictionary format. getStringTypeName maps a byte code back to its display name. The
 * class is never instantiated and holds no state.
 */
package com.selverix.transform.dictionary;

/**
 * <p>Description: This class define all static constants related with IDoc
 *                 diciontary.
 * </p>
 */
public class IDocConstants
{
	/**
	 * Private so the class serves only as a holder of static constants.
	 */
	private IDocConstants(){}

	/**
	 * Node kind codes run from 0 to 7; getStringTypeName returns a name only for these eight
	 * values.
	 */
	public static final byte NONE_TYPE = 0;
    public static final byte CONTROL_RECORD_TYPE = 1;
    public static final byte DATA_RECORD_TYPE = 2;
    public static final byte STATUS_RECORD_TYPE = 3;
    public static final byte IDOC_TYPE = 4;
    public static final byte GROUP_TYPE = 5;
    public static final byte SEGMENT_TYPE = 6;
    public static final byte FIELD_TYPE = 7;

    /**
     * Display names matched one to one with the byte codes above; UNKNWON_TYPE_NAME is returned
     * for any code outside 0 to 7.
     */
    public static final String NONE_TYPE_NAME = "NONE_TYPE";
    public static final String CONTROL_RECORD_TYPE_NAME = "CONTROL_RECORD";
    public static final String DATA_RECORD_TYPE_NAME = "DATA_RECORD";
    public static final String STATUS_RECORD_TYPE_NAME = "STATUS_RECORD";
    public static final String IDOC_TYPE_NAME = "IDOC";
    public static final String GROUP_TYPE_NAME = "GROUP";
    public static final String SEGMENT_TYPE_NAME = "SEGMENT";
    public static final String FIELD_TYPE_NAME = "FIELD";
    public static final String UNKNWON_TYPE_NAME = "UNKNOWN_TYPE";

	//////////////////////////////////////////////////////////////////////////
	// Following strings are the attribute names of XML text based IDoc
	//dicionary.
	//////////////////////////////////////////////////////////////////////////
	public static final String IDOC_HEADER_TAG = "IDOC";
    public static final String CONTROL_TAG = "CONTROL";
    public static final String DATA_TAG = "DATA";
    public static final String STATUS_TAG = "STATUS";

    /**
     * Attribute names for repetition bounds and the mandatory flag in the XML dictionary form.
     */
    public static final String LOOP_MAX = "LOOPMAX";
    public static final String LOOP_MIN = "LOOPMIN";
    public static final String MADATORY = "MANDATORY";

    /**
     * Switches on the literal values of the type codes, so a new code needs both a constant and a
     * case here. For example, (byte) 6 gives "SEGMENT", while (byte) 9 falls to default and gives
     * "UNKNOWN_TYPE".
     */
    public static String getStringTypeName(final byte type)
	{
        switch (type)
		{
            case 0: return NONE_TYPE_NAME;
            case 1: return CONTROL_RECORD_TYPE_NAME;
            case 2: return DATA_RECORD_TYPE_NAME;
            case 3: return STATUS_RECORD_TYPE_NAME;
            case 4: return IDOC_TYPE_NAME;
            case 5: return GROUP_TYPE_NAME;
            case 6: return SEGMENT_TYPE_NAME;
            case 7: return FIELD_TYPE_NAME;
            default: return UNKNWON_TYPE_NAME;
        }
    }

	public final static int IDOC_DIC_READER_POOL_SIZE=50;
	public final static int READ_BUFFER_SIZE = 1063;
	//////////////////////////////////////////////////////////////////////////
	// Following strings are used for parsing IDoc tags for building position
	// based ditionary.
	//////////////////////////////////////////////////////////////////////////
	public final static String ROOT_NODE_NAME = "IDOC";
	public final static String CONTROL = "CONTROL";
	public final static String DATA = "DATA";
	public final static String SDATA = "SDATA";

	/**
	 * Marker keywords of the line-based dictionary; a dictionary line is recognised by containing
	 * one of them.
	 */
	public final static String BEGIN_RECORD_SECTION = "BEGIN_RECORD_SECTION";
	public final static String END_RECORD_SECTION = "END_RECORD_SECTION";

	public final static String BEGIN_SEGMENT_SECTION = "BEGIN_SEGMENT_SECTION";
	public final static String BEGIN_SEGMENT = "BEGIN_SEGMENT";
	public final static String END_SEGMENT = "END_SEGMENT";
	public final static String END_SEGMENT_SECTION = "END_SEGMENT_SECTION";
	public final static String BEGIN_CONTROL_RECORD="BEGIN_CONTROL_RECORD";
	public final static String END_CONTROL_RECORD="END_CONTROL_RECORD";
	public final static String BEGIN_DATA_RECORD="BEGIN_DATA_RECORD";
	public final static String END_DATA_RECORD="END_DATA_RECORD";
	public final static String BEGIN_STATUS_RECORD="BEGIN_STATUS_RECORD";
	public final static String END_STATUS_RECORD="END_STATUS_RECORD";

	public final static String BEGIN_IDOC="BEGIN_IDOC";
	public final static String END_IDOC="END_IDOC";
	public final static String BEGIN_GROUP="BEGIN_GROUP";
	public final static String END_GROUP="END_GROUP";
	public final static String BEGIN_FIELDS="BEGIN_FIELDS";
	/**
	 * The surrounding spaces make this match only the space-delimited word NAME, not a longer
	 * keyword that contains it.
	 */
	public final static String NAME=" NAME ";
	public final static String TEXT="TEXT";
	public final static String LENGTH="LENGTH";
	public final static String FIELD_POS="FIELD_POS";
	public final static String BYTE_FIRST="BYTE_FIRST";
	public final static String BYTE_LAST="BYTE_LAST";
	public final static String STATUS="STATUS";
	public final static String LEVEL="LEVEL";


}
