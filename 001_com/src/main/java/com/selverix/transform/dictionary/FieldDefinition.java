package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7Field;
import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.parser.ParseCursor;
import com.selverix.transform.parser.ParsedField;
import com.selverix.transform.parser.ParsedNode;
import com.selverix.transform.parser.Repetition;
import com.selverix.transform.util.HL7Locator;
import com.selverix.transform.util.HL7Toolkit;

import java.util.List;

import org.jdom.Element;

/**
 * Implements declarative definition of HL7 field.
 * <br>Contains the following information:
 * <ul>
 *   <li>field name</li>
 *   <li>sequence number</li>
 *   <li>field length</li>
 *   <li>data type name</li>
 *   <li>requirement status (<b>Required/Optional/Conditional/Not Supported/Backward</b>)</li>
 *   <li>repeatability info (<b>repeatable or not/max number of repeats</b>)</li>
 *   <li>reference to the code table (if present)</li>
 * </ul>
 */
public class FieldDefinition
	implements
		FieldEntry
{
	/**
	 * Used only to look up the data type by the DT name when the field has no inline Component
	 * children.
	 */
	private HL7Dictionary dictionary;
		// reference to the dictionary object

	public static final int REQUIRED		= 0;
	/**
	 * getRequirement maps the Req letters R, O, C, X and B to these values, and describe prints
	 * the number rather than the letter.
	 */
	public static final int OPTIONAL		= 1;
	public static final int CONDITIONAL		= 2;
	public static final int NOT_SUPPORTED	= 3;
	public static final int BACKWARD		= 4;
		// values of the requirement status

	private String sequence;
	private String length;
	private String dataTypeName;
	private String requirement;
	private String repeatSpec;
	private String table;
	private String item;
		// string representation of field properties

	private String name;
		// field name

// local child structure elements -------< begin >---------------

	private DictionarySubComponent components;

// local child structure elements -------< end >---------------

	/**
	 * Constructor.
	 * <br>Reads <code>Field</code> element properties, including name and all descent
	 * definition elements.
	 *
	 * @param dic      Pointer to HL7 dictionary object.
	 * @param field    JDOM <code>Element</code> object bound to <code>Field</code> element.
	 */
	public FieldDefinition(HL7Dictionary dic, Element field)
	{
		this.dictionary = dic;

		// Attributes are kept as raw strings, and an absent attribute is stored as null. Numeric
		// parsing is deferred to the getters, so a malformed value only shows up there.
		this.sequence = field.getAttributeValue("Seq", HL7Dictionary.defaultNamespace);
		this.length = field.getAttributeValue("Len", HL7Dictionary.defaultNamespace);
		this.dataTypeName = field.getAttributeValue("DT", HL7Dictionary.defaultNamespace);
		this.requirement = field.getAttributeValue("Req", HL7Dictionary.defaultNamespace);
		this.repeatSpec = field.getAttributeValue("RP", HL7Dictionary.defaultNamespace);
		this.table = field.getAttributeValue("TBL", HL7Dictionary.defaultNamespace);
		this.item = field.getAttributeValue("Item", HL7Dictionary.defaultNamespace);

		this.name = field.getAttributeValue("Name", HL7Dictionary.defaultNamespace);

		// A Field with nested Component children gets its own inline data type built from this
		// same element. That type takes precedence over DT in resolveDataType.
		List cComponents = field.getChildren("Component", HL7Dictionary.defaultNamespace);
		if (cComponents != null && cComponents.size()	> 0)
		{
			this.components = new DictionarySubComponent(dic, field);
		}
	}


	/**
	 * Gets value of the <code>Sequence</code> property.
	 * @return  Value of the <code>Sequence</code> property.
	 */
	public int getSequence()
	{
		try
		{
			// A missing Seq attribute also yields -1, because Integer.parseInt(null) throws
			// NumberFormatException.
			return Integer.parseInt(this.sequence);
		} catch (NumberFormatException numberexception)
		{
			return -1;
		}
	}


	/**
	 * Gets value of the <code>Length</code> property.
	 * @return  Value of the <code>Length</code> property.
	 */
	public int getLength()
	{
		try
		{
			return Integer.parseInt(this.length);
		}
		catch (NumberFormatException numberexception)
		{
			return -1;
		}
	}


	/**
	 * Gets value of the <code>Data Type</code> property.
	 * @return  Value of the <code>Data Type</code> property.
	 */
	public String getDataTypeName()
	{
		return this.dataTypeName;
	}


	/**
	 * Gets reference to data type associated with the field.
	 * <br>If the field is explicitly associated with the components data type (i.e.
	 * there's sub-element type in the <code>Field</code> definition),
	 * the components datatype is returned. Otherwise datatype for given code is looked up and returned.
	 * @return  Reference to data type associated with the field, <b>null</b> is returned
	 *          if datatype definition is not found.
	 */
	private DictionaryDataType resolveDataType()
	{
		// The inline components win over DT. The result is null when DT is unknown to the
		// dictionary, and every caller turns that into an error.
		DictionaryDataType dataType = this.components;

		if (dataType == null)
		{
			dataType = this.dictionary.getDataType(this.dataTypeName);
		}

		return dataType;
	}


	/**
	 * Gets value of the <code>Requirement</code> property.
	 * @return  Numeric value of the <code>Requirement</code> property.
	 */
	public int getRequirement()
	{
		// The letter is compared case-insensitively, and any letter not listed falls back to
		// OPTIONAL.
		if(this.requirement == null) return OPTIONAL;
		if(this.requirement.equalsIgnoreCase("R"))
		{
			return REQUIRED;
		}

		if(this.requirement.equalsIgnoreCase("O"))
		{
			return OPTIONAL;
		}

		if(this.requirement.equalsIgnoreCase("C"))
		{
			return CONDITIONAL;
		}

		if(this.requirement.equalsIgnoreCase("X"))
		{
			return NOT_SUPPORTED;
		}

		if(this.requirement.equalsIgnoreCase("B"))
		{
			return BACKWARD;
		}

		return OPTIONAL; // a default value
	}


	/**
	 * Gets value of the <code>RepeatSpec</code> property.
	 * @return  Value of the <code>RepeatSpec</code> property.
	 */
	public int getRepeatLimit()
	{
		int max = 1;

		if(this.repeatSpec == null) return max;
		int slash = this.repeatSpec.indexOf('/');

		if(slash != -1)
		{
			try
			{
				max = Integer.parseInt(this.repeatSpec.substring(slash+1));
			}
			catch(NumberFormatException numberexception)
			{
				max = Integer.MAX_VALUE;
			}
		}
		else if(this.repeatSpec.equalsIgnoreCase("Y")) // repeating
		{
			max = Integer.MAX_VALUE;
		}
		else if(this.repeatSpec.equalsIgnoreCase("N")) // non-repeating
		{
			max = 1;
		}
		else // explicit number of repeats
		{
			try
			{
				max = Integer.parseInt(this.repeatSpec);
			}
			catch (NumberFormatException numberexception1)
			{}
		}

		// Values such as "0" or "-2" are raised to 1, so the result is always at least 1.
		// SegmentDefinition treats anything above 1 as repeatable.
		if (max < 1) max = 1;

		return max;
	}


	/**
	 * Gets reference to the code table (as set in the <code>Table</code> property).
	 * @return  String representation of the code table used for the field.
	 */
	public String getTable()
	{
		return this.table;
	}


	/**
	 * Gets string representation of the <code>Item</code> property.
	 * @return  String value of the <code>Item</code> property.
	 */
	public String getItem()
	{
		return this.item;
	}


	/**
	 * Gets value of the <code>Name</code> property.
	 * @return  Value of the <code>Name</code> property.
	 */
	public String getName()
	{
		return this.name;
	}


	/**
	 * Checks if the field can be omitted in the message (according to the
	 * requirement/optionality status of given field).
	 *
	 * @param locator   Pointer to the message.
	 * @param segmentID Segment ID (logical path of the segment).
	 * @return <b>true</b> if message structure is consistent with field requirement
	 *         status, otherwise the method returns <b>false</b>.
	 */
	private boolean checkRequired(HL7Locator locator, String segmentID)
	{
		// Only REQUIRED rejects an absent field. Conditional, not supported, backward and optional
		// fields are all accepted when missing.
		switch(this.getRequirement())
		{
		case REQUIRED:
			locator.addError("transform.msg.hl7.input.field.required",
				new String[]{this.getPath(segmentID)});
			return false;

		default:
			return true;
		}
	}


	/**
	 * Gets logical path of the field within the message structure.
	 * <br>The path is a concatenated segment name and sequence number of given field.
	 *
	 * @param segmentID Segment ID required to form full path.
	 *
	 * @return Logical path of the field.
	 */
	public String getPath(String segmentID)
	{
		// Uses the raw Seq text, so segment "PID" with Seq "3" gives "PID.3", even if Seq is not
		// numeric.
		return segmentID + "." + this.sequence;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Element toElement(String segmentID) throws DictionaryException
	{
		Element dicRoot = new Element(getPath(segmentID));

		dicRoot.addContent(this.name);

		DictionaryDataType dataType = resolveDataType();
		if (dataType == null)
		{
			// Thrown with severity "ERROR" rather than the default FATAL_ERROR.
			throw new DictionaryException("ERROR",
				DictionaryException.NO_DATATYPE_DEFINITION,
					new String[] {this.dataTypeName});
		}

		dataType.appendTo(dicRoot, this.item);

		return dicRoot;
	}


	/**
	 * Validates single field value against the current field definition.
	 * <br>This method is invoked by {@link #validateInput} to validate all instances of
	 * a repeating field.
	 *
	 * @param field     Pointer to the field instance of input object.
	 * @param locator   Pointer to input object.
	 * @param segmentID Segment identifier (<i>necessary for logging</i>).
	 * @return <b>true</b> if the input field is consistent with field definition, otherwise
	 *             the method returns <b>false</b>
	 */
	private boolean validateField(ParsedField field, ParseCursor locator, String segmentID)
	{
		String fieldValue = field.getValue();

		// Only a null value counts as absent, and it is judged by requirement status alone, never
		// by data type.
		if(fieldValue == null) // empty field
		{
			return checkRequired(locator, segmentID);
		}

		DictionaryDataType dataType = resolveDataType();
		if (dataType == null)
		{
			locator.addError("transform.msg.hl7.dictionary.datatype.definition.not.found",
				new String[]{this.dataTypeName});

			return false;
		}

		return dataType.validateInput(locator, getPath(segmentID), fieldValue, this.item);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean validateInput(ParseCursor locator, String segmentID)
	{
		// nextField advances the cursor. A null result means the segment has no more fields at
		// this position.
		ParsedNode pan = locator.nextField();

		if(pan == null)
		{
			return checkRequired(locator, segmentID);
		}

		if(pan instanceof ParsedField)
		{
			ParsedField field = (ParsedField)pan;

			return validateField(field, locator, segmentID);
		}
		else // repetition
		{
			// The repetition count is checked before any repetition is consumed. An over-limit
			// field therefore fails once and leaves its repetitions unread.
			Repetition rep = (Repetition)pan;
			int count = rep.getFields().size();
			int max = getRepeatLimit();

			if(count > max)
			{
				// A limit of 1 reports the field as non-repeatable. A larger limit reports it with
				// the limit. For example, RP "3" with 5 repetitions gives arguments ("PID.3",
				// "3").
				if (max <= 1)
				{
					locator.addError("transform.msg.hl7.dictionary.field.not.repeatable",
						new String[]{this.getPath(segmentID)});
				}
				else
				{
					locator.addError("transform.msg.hl7.dictionary.field.repeat.limited",
						new String[]{this.getPath(segmentID), ""+max});
				}

				return false;
			}

			// Stops at the first invalid repetition, and the repetitions after it are not taken
			// from the cursor.
			for(int n = 0; n < count; n++)
			{
				ParsedField field = locator.nextRepetition();

				if(! validateField(field, locator, segmentID)) return false;
			}

			return true;
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean validateOutput(Hl7Cursor locator, int seq)
	{
		// The output side looks fields up by sequence number in the current segment instead of
		// following cursor order.
		String segmentID = locator.currentSegment().getName();

		HL7Field fields[] = locator.getFieldsBySeq(seq);

		// A null array and an empty array both mean the field is absent.
		if((fields == null) || (fields.length == 0))
		{
			return checkRequired(locator, segmentID);
		}

		int max = getRepeatLimit();

		// Uses the same limit rule and error keys as validateInput.
		if(fields.length > max)
		{
			if (max <= 1)
			{
				locator.addError("transform.msg.hl7.dictionary.field.not.repeatable",
					new String[]{this.getPath(segmentID)});
			}
			else
			{
				locator.addError("transform.msg.hl7.dictionary.field.repeat.limited",
					new String[]{this.getPath(segmentID), ""+max});
			}

			return false;
		}

		DictionaryDataType dataType = resolveDataType();
		if (dataType == null)
		{
			locator.addError("transform.msg.hl7.dictionary.datatype.definition.not.found",
				new String[]{this.dataTypeName});

			return false;
		}

		for(int n = 0; n < fields.length; n++)
		{
			// All repetitions share one data type and one Item, and the first failure ends the
			// check.
			if(! dataType.validateOutput(locator, fields[n], this.item)) return false;
		}

		return true;
	}


	/**
	 * Returns description of this object in the same format as expected by
	 * the dictionary parser (all nested structures not excluded).
	 *
	 * @return  String reflecting the <code>Field</code> definition.
	 */
	@Override
	public String toString()
	{
		return this.describe(0);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String describe(int indent)
	{
		// Prints parsed values, not the original attribute text. Req becomes a number, RP becomes
		// the limit (2147483647 when unbounded), and an unparsable Seq or Len becomes -1.
		String ind = HL7Toolkit.makeIndent(indent);

	    StringBuffer sb = new StringBuffer();

		sb.append(ind).append("Field").append("::");

		sb.append(' ').append("Seq").append('=').append(this.getSequence());
		sb.append(' ').append("Len").append('=').append(this.getLength());
		sb.append(' ').append("DT").append('=').append(this.getDataTypeName());
		sb.append(' ').append("Req").append('=').append(this.getRequirement());
		sb.append(' ').append("RP").append('=').append(this.getRepeatLimit());
		sb.append(' ').append("TBL").append('=').append(this.getTable());
		sb.append(' ').append("Item").append('=').append(this.getItem());
		sb.append(' ').append("Name").append('=').append(this.getName());

		sb.append("\r\n");

	    return sb.toString();
	}

}
