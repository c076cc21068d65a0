package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.parser.ParseCursor;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Implements declarative definition of HL7 segment.
 * <br>Contains a collection of field definitions necessary to parse HL7 segments.
 * <br>Each field definition is an instance of one of 2 kinds:
 * <ul>
 *   <li>single non-repeating field definition (implemented through <code>FieldDefinition</code> object bound to
 *       <code>Field</code> element)</li>
 *   <li>field repetition definition (implemented through <code>FieldRepeatDefinition</code> bound to
 *       <code>FieldRepeat</code> element or to a repeatable <code>Field</code> element)</li>
 * </ul>
 * All necessary resolution operations (determination of object kind, instance creation as needed) are
 * performed by a constructor.
 */
public class SegmentDefinition
{
	private String id;  // segment ID
	private String name;// segment name

	private List fields;// nested structural elements (e.g. field definitions)


	/**
	 * Constructor.
	 * <br>Reads <code>Segment</code> element properties, including all nested structure elements.
	 *
	 * @param dic Pointer to HL7 dictionary object.
	 * @param segment JDOM <code>Element</code> instance bound to <code>Segment</code> element.
	 */
	public SegmentDefinition(HL7Dictionary dic, Element segment)
	{
		this.id = segment.getAttributeValue("ID", HL7Dictionary.defaultNamespace);
		this.name = segment.getAttributeValue("Name", HL7Dictionary.defaultNamespace);

		this.fields = new ArrayList();
		Iterator iter = segment.getChildren().iterator();
		while (iter.hasNext())
		{
			Element field = (Element)iter.next();

			String name = field.getName();
			Namespace ns = field.getNamespace();

			FieldEntry pan = null;

			// A Field whose repeat limit is above 1 is wrapped, so input validation opens a
			// ".Repeat" node for it. A FieldRepeat element is always wrapped.
			if(name.equals("Field") && ns.equals(HL7Dictionary.defaultNamespace))
			{
				FieldDefinition dicField = new FieldDefinition(dic, field);

				if(dicField.getRepeatLimit() > 1)
				{
					pan = new FieldRepeatDefinition(dic, dicField);
				}
				else
				{
					pan = dicField;
				}
			}
			else if(name.equals("FieldRepeat") && ns.equals(HL7Dictionary.defaultNamespace))
			{
				pan = new FieldRepeatDefinition(dic, field);
			}

			// List position is the field sequence: entry n is checked as sequence n+1 in
			// validateOutput, so entries must keep element order.
			if(pan != null)
			{
				this.fields.add(pan);
			}
		}
	}


	/**
	 * Gets value of the <code>ID</code> property.
	 * @return  Value of the property.
	 */
	public String getId()
	{
		return this.id;
	}


	/**
	 * Gets value of the <code>Name</code> property.
	 * @return  Value of the property.
	 */
	public String getName()
	{
		return this.name;
	}


	/**
	 * Gets object list of the field entries nested within <b>this</b> segment definition.
	 * @return  Collection of HL7 field definitions.
	 */
	public List getFields()
	{
		return this.fields;
	}


	/**
	 * Builds instance of an XML object that represents current segment definition together with all nested fields
	 * definitions.
	 * <br>This method is used to dump dictionary data in XML form.
	 *
	 * @return Instance of the tree-like XML object.
	 *
	 * @throws DictionaryException If any violations in the definition structure are found.
	 */
	public Element toElement() throws DictionaryException
	{
		Element dicRoot = new Element(this.id);

		dicRoot.addContent(this.name);

		Iterator iter = fields.iterator();

		while (iter.hasNext())
		{
			FieldEntry field = (FieldEntry)iter.next();

			// The segment ID is used as the path prefix for each field, for example "PID.3".
			dicRoot.addContent(field.toElement(this.id));
		}

		return dicRoot;
	}


	/**
	 * Checks input segment against its definition.
	 *
	 * @param locator Pointer to input (parser) object.
	 *
	 * @return <b>true</b> if input segment conforms to its definition, otherwise the method returns <b>false</b>.
	 */
	public boolean validateInput(ParseCursor locator)
	{
		// The node is always closed, even after a failure. Validation stops at the first invalid
		// field, so the fields after it are not consumed from the cursor.
		locator.openNode(this.id);
		boolean ret = true;

		Iterator iter = this.fields.iterator();

		while (iter.hasNext())
		{
			FieldEntry field = (FieldEntry)iter.next();

			if(! field.validateInput(locator, this.id))
			{
				ret = false;
				break;
			}
		}

		locator.closeNode(false, true);

		return ret;
	}


	/**
	 * Checks output segment against its definition.
	 *
	 * @param locator Pointer to output object.
	 *
	 * @return <b>true</b> if output segment conforms to its definition, otherwise the method returns <b>false</b>.
	 */
	public boolean validateOutput(Hl7Cursor locator)
	{
		boolean ret = true;

		int size = this.fields.size();

		for (int n = 0; n < size; n++)
		{
			FieldEntry field = (FieldEntry)this.fields.get(n);

			// The sequence number comes from the list position, not from the field's Seq
			// attribute.
			if(! field.validateOutput(locator, (n+1)))
			{
				ret = false;
				break;
			}
		}

		return ret;
	}


	/**
	 * Returns description of this object in the same format as expected by
	 * the dictionary parser (all nested structures not excluded).
	 *
	 * @return  String reflecting the <code>Segment</code> definition.
	 */
	@Override
	public String toString()
	{
		return this.describe(0);
	}


	/**
	 * Returns description of this object in the same format as expected by
	 * the dictionary parser (all nested structures not excluded).
	 *
	 * @param indent The level of indentation.
	 *
	 * @return  String reflecting the <code>Segment</code> definition.
	 */
	public String describe(int indent)
	{
		String ind = HL7Toolkit.makeIndent(indent);

	    StringBuffer sb = new StringBuffer();

		sb.append(ind).append("Segment").append("::");
		sb.append(' ').append("ID").append('=').append(this.id);
		sb.append(' ').append("Name").append('=').append(this.name);
		sb.append("\r\n");

		Iterator iter = this.fields.iterator();
		while (iter.hasNext())
		{
			FieldEntry field = (FieldEntry)iter.next();

			sb.append(field.describe(indent+1));
		}

		return sb.toString();
	}

}
