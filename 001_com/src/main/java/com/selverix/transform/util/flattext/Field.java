package com.selverix.transform.util.flattext;

import com.selverix.transform.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * FlatData Field class. This class
 * represent the Field element within the dictionary
 * configuration file.
 */
public class Field extends DataModel
{
	/**
	 * Codes returned by getAlign.
	 */
	public static final int 
		ALIGN_LEFT = 0,
		ALIGN_MIDDLE = 1,
		ALIGN_RIGHT = 2;
	
	public static final char
			DEFAULT_FILLER_CHAR = ' ';
	
	public static final int
		DEFAULT_ALIGN = Field.ALIGN_LEFT; 

	/**
	 * Defaults: left align, space filler, mandatory; m_length starts at 0 and m_nestedFields at
	 * null.
	 */
	public Field(String aName) throws InvalidDictionaryException
	{
		super(aName);
		
		//reset the align to default
		m_align = DEFAULT_ALIGN;
		m_fillerChar = DEFAULT_FILLER_CHAR;
		// Same char as Constant.DEFAULT_FIELD_SEPARATOR but not tied to it; changing one leaves
		// the other unchanged.
		m_delimiter = String.valueOf((char) 0xff);
		m_isMandatory = true;
	}

	protected int 
		m_length;
	
	protected String
		m_matchedValue;
	
	protected char
		m_fillerChar;
	
	protected String
		m_dataType;
	
	protected int
		m_align;
	
	protected boolean
		m_toIgnore = false;
	
	protected boolean
		m_isMandatory;
	
	protected String
		m_delimiter;
	
	protected String
		m_range;
		
	
	/**
	 * Reference to a list of nested field contained in current field
	 */
	protected List
		m_nestedFields;
	
	/**
	 * Stores the value as given; check is not applied here.
	 */
	public void setValue(String aValue)
	{
		m_value = aValue;
	}
	
	/**
	 * return the length of this field definition object
	 */
	public int getLength()
	{
		return m_length;
	}
	
	/**
	 * Returns the matchedValue.
	 * 
	 * @return The matchedValue
	 */
	public String getMatchedValue()
	{
		return m_matchedValue;
	}

	/**
	 * Returns the fillerChar.
	 * 
	 * @return The fillerChar
	 */
	public char getFillerChar()
	{
		return m_fillerChar;
	}

	/**
	 * Returns the dataType.
	 * 
	 * @return The dataType
	 */
	public String getDataType()
	{
		return m_dataType;
	}

	/**
	 * @return Returns the align.
	 */
	public int getAlign() {
		return m_align;
	}

	/**
	 * @return Returns the toIgnore.
	 */
	public boolean toIgnore() {
		return m_toIgnore;
	}

	/**
	 * Values of FieldError.getError().
	 */
	public static final int OUT_OF_RANGE = 0;
	public static final int NOT_A_NUMBER = 1;
	/**
	 * Check the field value is valid or not
	 * 
	 * @param aValue
	 * 			value of this field
	 * @throws InvalidValueException
	 */
	public FieldError check(String aValue) throws InvalidValueException
	{
		//check the value against matched value, if:
		// 1. It's not exactly same to the matched value
		// 2. and it can not match to the regexp in matched value
		// throw Exception
		if (m_matchedValue != null)
		{
			// Exact equality is tried first, so a literal matchedValue containing regex
			// metacharacters still passes on an exact match.
			if (!m_matchedValue.equals(aValue)
					&& !CommonUtil.matchRegExpression(m_matchedValue, aValue))
				throw new InvalidValueException("ERROR", "503-0003",
						new String[]{m_name, aValue, m_matchedValue});
		}
		
		//if value exist, it's length is not equals to the defined length and the field is mandatory, throw Exception
		if (aValue != null && aValue.length() != m_length && m_isMandatory)
			throw new InvalidValueException("ERROR", "503-0004",
					new String[]{m_name, aValue, String.valueOf(m_length)});
		//if the value is null and the mandatory flag is set, throw Exception
		if (!m_toIgnore && aValue == null && m_isMandatory)
			throw new InvalidValueException("ERROR", "503-0005",
					new String[]{m_name});
				
		//if the data type is number and the value is not number, return error
		if (m_dataType != null && m_dataType.equalsIgnoreCase(Constant.NUMERIC))
		{
			// Type and range problems are returned as a FieldError, while the matched-value,
			// length and mandatory checks above throw.
			try
			{
				// Accepts an optional sign but no spaces or decimal point: "-12" passes, " 12",
				// "1.5" and null give NOT_A_NUMBER.
				Long.parseLong(aValue);
			}
			catch (NumberFormatException nfe)
			{
				return new FieldError(m_name, NOT_A_NUMBER, aValue, m_dataType);
			}
		}
		
		//if the range is set, check if value is in the range
		if (m_range != null && m_range != null && m_range.length() > 0)
		{
			// A value that does not parse as a long throws NumberFormatException out of check
			// here. A range with no '-', '<' or '>' sets no limit.
			long val = Long.parseLong(aValue);
			
			//if range is like '2-5', then only values in [2,5] is acceptable 
			if (m_range.contains("-"))
			{
				// Splits at the first '-', bounds inclusive: with "2-5", 2 and 5 pass, 6 fails. A
				// leading '-' leaves an empty lower bound, which fails to parse.
				int loc = m_range.indexOf("-");
				long val1 = Long.parseLong(m_range.substring(0, loc));
				long val2 = Long.parseLong(m_range.substring(loc+1));
				//if the value is not between the range defined
				if (!(val >= val1 && val <= val2))
					return new FieldError(m_name, OUT_OF_RANGE, aValue, m_range) ;
			}
			//if range is like '< 5', then only values < 5 is acceptable
			else if (m_range.startsWith("<"))
			{
				// Strict: with "<5", 4 passes and 5 fails. A space after '<' makes parseLong
				// throw.
				long val1 = Long.parseLong(m_range.substring(1));
				
				if (val >= val1)
					return new FieldError(m_name, OUT_OF_RANGE, aValue, m_range);
			}
			//if range is like '>5', then only values > 5 is acceptable
			else if (m_range.startsWith(">"))
			{
				// Strict: with ">5", 6 passes and 5 fails.
				long val1 = Long.parseLong(m_range.substring(1));
				
				if (val <= val1)
					return new FieldError(m_name, OUT_OF_RANGE, aValue, m_range);
			}
		}
		
		// null means the value passed every check.
		return null;
	}
	

	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("----Field----\n");
		sb.append("name:" + m_name + "\n");
		sb.append("xpath:" + m_xpath + "\n");
		sb.append("value:" + m_value + "\n");
		sb.append("length:" + m_length + "\n");
		sb.append("matchedValue:" + m_matchedValue + "\n");
		sb.append("fillerChar:" + m_fillerChar + "\n");
		sb.append("dataType:" + m_dataType + "\n");
		sb.append("align:" + m_align + "\n");
		sb.append("ignore:" + m_toIgnore + "\n");
		sb.append("dataType:" + m_dataType + "\n");
		
		if (m_nestedFields != null)
		{
			sb.append("-------Nested Field--------" + "\n");
			for (Iterator it = m_nestedFields.iterator(); it.hasNext();)
			{
				sb.append(it.next());
				sb.append("\n");
			}
			sb.append("-------Nested Field--------" + "\n");
		}
		sb.append("----Field----\n");
		return sb.toString();
	}

	/**
	 * Returns the delimeter.
	 * 
	 * @return The delimeter
	 */
	public String getDelimiter()
	{
		return m_delimiter;
	}

	/**
	 * Sets the delimeter.
	 * 
	 * @param delimeter 
	 * 			The delimeter to set
	 */
	public void setDelimiter(String delimeter)
	{
		this.m_delimiter = delimeter;
	}

	/**
	 * @param req 
	 * 			The isMandatory to set
	 */
	public void setMandatory(boolean req)
	{
		this.m_isMandatory = req;
	}
	
	/**
	 * @return Returns the req.
	 */
	public boolean isMandatory()
	{
		return m_isMandatory;
	}
	
	/**
	 * m_nestedFields is created on the first addNestedField, so it can be null; this returns true
	 * only for a non-empty list.
	 */
	public boolean hasNestedFields()
	{
		return m_nestedFields != null && m_nestedFields.size() > 0;
	}

	/**
	 * Returns the nestedFields.
	 * 
	 * @return The nestedFields
	 */
	public List getNestedFields()
	{
		// null until the first nested field is added.
		return m_nestedFields;
	}

	/**
	 * Adds the nested field.
	 * 
	 * @param nestedField 
	 * 			The nested field to add
	 */
	public void addNestedField(Field nestedField)
	{
		if (m_nestedFields == null)
			m_nestedFields = new ArrayList();
		
		m_nestedFields.add(nestedField);
	}
	
	/**
	 * Get total length for the nested field if has any
	 */
	public int getNestedFieldsLength()
	{
		// Sum of the nested lengths, 0 when there are none: lengths 3 and 5 give 8. It is not
		// compared with this field's own length.
		int length = 0;
		if (this.hasNestedFields())
		{
			for (Iterator it = m_nestedFields.iterator(); it.hasNext();)
			{
				Field field = (Field)it.next();
				length += field.getLength();
			}
		}
		return length;
	}
	
	/**
	 * Class that contains information on the errors found in each field
	 */
	public class FieldError {
		/**
		 * Non-static inner class, so every instance holds a reference to the Field that created
		 * it.
		 */
		private int lineNumber;
		private String name;
		private int error;
		private String value;
		private String type;
	
		public FieldError(int lineNumber, String name, int error, String value, String type) {
			this.lineNumber = lineNumber;
			this.error = error;     
			this.value = value;
			this.type = type;
			this.name = name;
		}
		
		/**
		 * lineNumber stays 0 with this form until setLineNumber is called; check always uses this
		 * constructor.
		 */
		public FieldError(String name, int error, String value, String type) {
			this.error = error;     
			this.value = value;
			this.type = type;
			this.name = name;
		}
	
		public int getLineNumber(){
			return lineNumber;
		}
		public void setLineNumber(int lineNumber){
			this.lineNumber = lineNumber;
		}
		
		public int getError(){
			return error;
		}
		public void setError(int error){
			this.error = error;
		}
		
		public String getValue(){
			return value;
		}
		public void setValue(String value){
			this.value = value;
		}
		public String getType(){
			return type;
		}
		public void setType(String type){
			this.type = type;
		}
		public String getName(){
			return name;
		}
		public void setName(String name){
			this.name = name;
		}

		@Override
		public String toString() {
			// lineNumber is left out of this text.
			return this.name + "," + this.error+ "," + this.value + "," + this.type;
		}

	}
	
}
