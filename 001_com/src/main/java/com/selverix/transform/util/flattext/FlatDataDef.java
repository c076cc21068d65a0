package com.selverix.transform.util.flattext;

import com.selverix.transform.dictionary.Modifiable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * FlatData definition object which representing the dictionary configuration
 * file.
 */
public class FlatDataDef extends DataModel implements Modifiable
{
	/**
	 * Both collections start empty, so getRecordSets and getSharedRecords never return null after
	 * construction.
	 */
	public FlatDataDef(String aName) throws InvalidDictionaryException
	{
		super(aName);

		m_recordSets = new ArrayList();
		m_sharedRecords = new HashMap();

		//reset default escape char and separator
		m_escapeChar = Constant.DEFAULT_ESCAPE;
		// Escape char and both separators share one default char, so without overrides escape and
		// separators are the same character.
		m_recSeparator = String.valueOf(Constant.DEFAULT_RECORD_SEPARATOR);
		m_fieldSeparator = String.valueOf(Constant.DEFAULT_FIELD_SEPARATOR);
		// Escaping is on by default; m_autoTrimField stays false unless changed.
		m_toEscape = true;
	}

	/**
	 * escape character
	 */
	protected char m_escapeChar;
	/**
	 * An optional string used to indicating the end of a record
	 */
	protected String m_recSeparator;
	/**
	 * An optional string used to indicate the end of a field
	 */
	protected String m_fieldSeparator;
	/**
	 * A description string of current definition
	 */
	protected String m_description;
	/**
	 * A list contains all recordset object in this dictionary
	 */
	protected List m_recordSets;
	/**
	 * A list contains all recordset object in this dictionary and 
	 * the chidren recordSets if exist
	 */
	protected List m_allRecordSets = new ArrayList();
	/**
	 * A Map contains all shared record definition, if any shared record is
	 * defined.
	 */
	protected Map m_sharedRecords;
	/**
	 * Indicates whether should trim the field value in the input flat file
	 */
	protected boolean m_autoTrimField;
	/**
	 * Flag to decide whether to escape the field separator
	 */
	protected boolean m_toEscape;

	/**
	 * Returns the description.
	 * 
	 * @return The description
	 */
	public String getDescription()
	{
		return m_description;
	}

	/**
	 * Returns the escapeChar.
	 * 
	 * @return The escapeChar
	 */
	public char getEscapeChar()
	{
		return m_escapeChar;
	}

	public boolean toEscape()
	{
		return m_toEscape;
	}

	/**
	 * Returns the recordSeparator.
	 * 
	 * @return The recordSeparator
	 */
	public String getRecSeparator()
	{
		return m_recSeparator;
	}

	/**
	 * Returns the fieldSeparator.
	 * 
	 * @return The fieldSeparator
	 */
	public String getFieldSeparator()
	{
		return m_fieldSeparator;
	}

	/**
	 * Returns the autoTrimField.
	 * 
	 * @return The autoTrimField
	 */
	public boolean getFieldAutoTrim()
	{
		return m_autoTrimField;
	}

	/**
	 * Get all recordsets included in this dictionary, 
	 * in general, the returned list contains the top level recordset 
	 * and it's children recordset(if any)
	 * 
	 * @return all recordSets of this dictionary
	 */
	public List getAllRecordSets()
	{
		// Returns the live list, not a copy; callers that modify it change this definition.
		return m_allRecordSets;
	}
	
	/**
	 * Returns the recordSets.
	 * 
	 * @return The recordSets
	 */
	public List getRecordSets()
	{
		return m_recordSets;
	}

	/**
	 * @return Returns the sharedRecords.
	 */
	public Map getSharedRecords()
	{
		return m_sharedRecords;
	}

	/**
	 * Searches m_allRecordSets, so child record sets are found too, not only the top-level ones.
	 * Returns the first name match, or null if none matches.
	 */
	public RecordSet getRecordSet( String name )
	{
		for ( Iterator it = m_allRecordSets.iterator(); it.hasNext(); )
		{
			RecordSet recordSet = (RecordSet) it.next();
			if ( recordSet.getName().equals( name ) )
				return recordSet;
		}
		return null;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "----Dictionary----\n" );
		sb.append( "name:" + m_name + "\n" );
		sb.append( "escape:" + m_escapeChar + "\n" );
		sb.append( "record separator:" + m_recSeparator + "\n" );
		sb.append( "field separator:" + m_fieldSeparator + "\n" );
		sb.append( "description:" + m_description + "\n\n" );

		// Only the top-level m_recordSets are listed here.
		for ( Iterator it = m_recordSets.iterator(); it.hasNext(); )
		{
			sb.append( it.next() );
			sb.append( "\n" );
		}
		sb.append( "----Dictionary----\n" );

		return sb.toString();
	}
}
