package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.parser.ParseCursor;
import com.selverix.transform.util.HL7Toolkit;

import org.jdom.Element;

/**
 * Implements declarative definition of HL7 repeatable field.
 * <br>Actually this class is just a straightforward wrapper to {@link FieldDefinition}
 * object. The latter already provides all necessary mechanisms for validating and
 * converting repeating fields.<br>
 * However, this wrapper class is necessary in order to be able to construct a bridge between
 * nested element names (associated with {@link FieldDefinition} objects) and necessary names
 * of <code>FieldRepeat</code> elements.
 */
public class FieldRepeatDefinition
	implements
		FieldEntry
{
	/**
	 * Stays null when built from a plain Field and is filled in lazily from the first segment ID
	 * seen.
	 */
	private String name;
		// field name

// local child structure elements -------< begin >--------------

	private FieldDefinition field;

// local child structure elements -------< end >---------------


	/**
	 * Constructor.
	 * <br>Reads <code>FieldRepeat</code> element properties, including name and nested
	 * <code>Field</code> definition element.
	 *
	 * @param dic             Pointer to HL7 dictionary object.
	 * @param fieldRepeat     JDOM <code>Element</code> object bound to <code>FieldRepeat</code> element.
	 */
	public FieldRepeatDefinition(HL7Dictionary dic, Element fieldRepeat)
	{
		this.name = fieldRepeat.getAttributeValue("Name", HL7Dictionary.defaultNamespace);

		// getChild returns the first matching child, so only the first nested Field in the default
		// namespace is used.
		Element fieldElement = fieldRepeat.getChild("Field", HL7Dictionary.defaultNamespace);

		this.field = new FieldDefinition(dic, fieldElement);
	}


	/**
	 * Special constructor used to handle with repeatable plain fields.
	 * <br>Just saves the object reference into internal data store field.
	 *
	 * @param dic             Pointer to HL7 dictionary object.
	 * @param field           Pointer to properly initialized <code>FieldDefinition</code> object.
	 */
	public FieldRepeatDefinition(HL7Dictionary dic, FieldDefinition field)
	{
		// The name is left null here, and the dic argument is not used.
		this.field = field;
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
	 * {@inheritDoc}
	 */
	@Override
	public Element toElement(String segmentID) throws DictionaryException
	{
		// The name is fixed on the first call, for example "PID.3.Repeat". Later calls with
		// another segment ID keep that first name.
		if(this.name == null)
		{
			// this block is necessary only if constructor was called without <code>FieldRepeat</code>
			// element

			this.name = field.getPath(segmentID) + ".Repeat";
		}

		Element dicRoot = new Element(this.name);

		dicRoot.addContent(this.field.toElement(segmentID));

		return dicRoot;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean validateInput(ParseCursor locator, String segmentID)
	{
		if(this.name == null)
		{
			// this block is necessary only if constructor was called without <code>FieldRepeat</code>
			// element

			this.name = field.getPath(segmentID) + ".Repeat";
		}

		// The wrapper node is opened before delegating and always closed afterwards, whatever the
		// result, so the cursor's node nesting stays balanced.
		locator.openNode(this.name);

		boolean ret = this.field.validateInput(locator, segmentID);

		locator.closeNode(false, true);

		return ret;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean validateOutput(Hl7Cursor locator, int seq)
	{
		// No wrapper node exists on the output side; checking is delegated directly by sequence
		// number.
		return this.field.validateOutput(locator, seq);
	}


	/**
	 * Returns description of this object in the same format as expected by
	 * the dictionary parser.
	 *
	 * @return  String reflecting the <code>FieldRepeat</code> definition.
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
		String ind = HL7Toolkit.makeIndent(indent);

	    StringBuffer sb = new StringBuffer();

		sb.append(ind).append("FieldRepeat").append("::");

		sb.append(' ').append("Name").append('=').append(this.getName());

		sb.append("\r\n");

	    return sb.toString();
	}

}
