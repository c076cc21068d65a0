/*
 * Dictionary tree node for records, the IDoc, groups, segments and fields, with a type code fixed
 * at construction plus byte positions, length and level that start at -1 until the package-private
 * setters fill them.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.CommonNode;

/**
 * store all the information about the recordsets, segments, idocs, fields.
 */

public class IDocNode extends CommonNode {

	/**
	 * Codes 1 to 4 must keep the same values as the finder's record-type constants, because its
	 * getNodeByRecordType compares getType() against them.
	 */
	final static byte NONE_TYPE = 0;

	final static byte CONTROL_RECORD_TYPE = 1;

	final static byte DATA_RECORD_TYPE = 2;

	final static byte STATUS_RECORD_TYPE = 3;

	final static byte IDOC_TYPE = 4;

	final static byte GROUP_TYPE = 5;

	final static byte SEGMENT_TYPE = 6;

	final static byte FIELD_TYPE = 7;

	private byte m_type = NONE_TYPE;

	private static final int NOT_FOUND = -1;

	private int m_firstByte = NOT_FOUND;

	private int m_lastByte = NOT_FOUND;

	private int m_length = NOT_FOUND;

	private int m_level = NOT_FOUND;

	IDocNode(byte nodeType) {
		m_type = nodeType;
	}

	boolean isFieldType() {
		return m_type == FIELD_TYPE;
	}

	boolean isSegmentType() {
		return (m_type == SEGMENT_TYPE) ? true : false;
	}

	boolean isGroupType() {
		return (m_type == GROUP_TYPE) ? true : false;
	}

	boolean isIDocType() {
		return (m_type == IDOC_TYPE) ? true : false;
	}

	public int getByteFirst() {
		return m_firstByte;
	}

	/**
	 * The finder takes this value of the SDATA field as the full data record length.
	 */
	public int getByteLast() {
		return m_lastByte;
	}

	/**
	 * The finder sums this over a record node's children to get the record length.
	 */
	public int getLength() {
		return m_length;
	}

	public int getLevel() {
		return m_level;
	}

	// type is set at the constructor as immutable.
	byte getType() {
		return m_type;
	}

	void setLevel(int level) {
		m_level = level;
	}

	void setByteFirst(int first) {
		m_firstByte = first;
	}

	void setByteLast(int last) {
		m_lastByte = last;
	}

	void setLength(int length) {
		m_length = length;
	}

	/**
	 * The readable name comes from IDocConstants for this node's type code.
	 */
	public String getStringType() {
		return IDocConstants.getStringTypeName(getType());
	}
}
