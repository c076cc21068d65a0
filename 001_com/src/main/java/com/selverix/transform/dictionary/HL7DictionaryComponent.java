/*
 * Holds one component or subcomponent definition read from a dictionary XML element, and checks
 * message data against it. When the element has subcomponent children of its own, an inline
 * composite is built and used in place of looking the data type up by name. Input validation
 * consumes the next component or subcomponent from the locator and records either a leaf or a
 * subtree. Output validation looks components and subcomponents up by sequence number within a
 * field. Nesting is limited to two levels, because any subcomponent must resolve to a basic data
 * type.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7OutputComponent;
import com.selverix.transform.kernel.output.HL7OutputField;
import com.selverix.transform.kernel.output.HL7OutputLocator;
import com.selverix.transform.kernel.output.HL7OutputSubcomponent;
import com.selverix.transform.parser.HL7InputComponent;
import com.selverix.transform.parser.HL7InputLocator;
import com.selverix.transform.parser.HL7InputSubcomponent;
import com.selverix.transform.util.HL7Toolkit;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 *
 * HL7 component dictionary
 *
 */
public class HL7DictionaryComponent
{
	/**
	 * Used to resolve the data type by its dt name whenever no inline composite was built.
	 */
	private HL7Dictionary dic;
	
	/**
	 * Constants for component/subcomponent level
	 */
	public static final int COMPONENT_LEVEL = 0;
	/**
	 * Passed as startLevel; it selects which locator cursor advances and which "required" error
	 * key is reported.
	 */
	public static final int SUBCOMPONENT_LEVEL = 1;

	/**
	 * Constants for component/subcomponent optionality
	 */
	public static final int REQUIRED = 0;
	/**
	 * Any req value other than R, ignoring case, maps to OPTIONAL; this includes a missing
	 * attribute.
	 */
	public static final int OPTIONAL = 1;

	/**
	 * Component sequence number
	 */
	private String seq;

	/**
	 * Component data type
	 */
	private String dt;

	/**
	 * Optionality
	 */
	private String req;

	/**
	 * Code table
	 */
	private String tbl;

	/**
	 * Format
	 */
	private String format;

	/**
	 * Minimal possible number of subcomponents
	 */
	private int min;
	
	/**
	 * Maximum possible number of subcomponents
	 */
	private int max;

	/**
	 * Component name
	 */
	private String name;

	/**
	 * sub-components
	 */
	private HL7DictionaryComposite cm;

	/**
	 * Create a new HL7 component dictionary element
	 * 
	 * @param component Component dictionary
	 */
	public HL7DictionaryComponent(HL7Dictionary dic, Element component)
	{
		this.dic = dic;
		
        // Attributes are read in the dictionary namespace, and any that are absent stay null.
        this.seq = component.getAttributeValue(HL7Dictionary.XML_ATTR_SEQ, HL7Dictionary.ns);
        this.dt = component.getAttributeValue(HL7Dictionary.XML_ATTR_DT, HL7Dictionary.ns);
        this.req = component.getAttributeValue(HL7Dictionary.XML_ATTR_REQ, HL7Dictionary.ns);
        this.tbl = component.getAttributeValue(HL7Dictionary.XML_ATTR_TBL, HL7Dictionary.ns);
        this.format= component.getAttributeValue(HL7Dictionary.XML_ATTR_FORMAT, HL7Dictionary.ns);
        this.name = component.getAttributeValue(HL7Dictionary.XML_ATTR_NAME, HL7Dictionary.ns);
        // HL7Toolkit.getInt receives 1 as the fallback for min and Integer.MAX_VALUE for max.
        this.min = HL7Toolkit.getInt(component.getAttributeValue(HL7Dictionary.XML_ATTR_MIN, HL7Dictionary.ns), 1);
        this.max = HL7Toolkit.getInt(component.getAttributeValue(HL7Dictionary.XML_ATTR_MAX, HL7Dictionary.ns), Integer.MAX_VALUE);
        
        List cComponents = component.getChildren(HL7Dictionary.XML_TAG_SUBCOMPONENT, HL7Dictionary.ns);
        // The composite is built from this same element; because it finds no component children,
        // it lists the subcomponent children and takes this element's dt as its id.
        if (cComponents != null && cComponents.size() > 0) {
	    	this.cm = new HL7DictionaryComposite(dic, component);
        }
	}

	/**
	 * Get a component sequence
	 * 
	 * @return Component sequence
	 */
	public int getSequence()
	{
		// A numeric seq such as "3" gives 3. A missing or non-numeric seq makes parseInt throw,
		// and -1 is returned; output validation then uses that value as the lookup index.
		try {
			return Integer.parseInt(this.seq);
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * Get a component data type
	 * 
	 * @return Data type
	 */
	public String getDataType()
	{
		return this.dt;
	}

	private HL7DictionaryDataType getDictionaryDataType()
	{
		// The inline composite takes precedence; the result is null when there is none and dt is
		// not known to the dictionary.
		HL7DictionaryDataType dataType = this.cm;
		if (dataType == null) {
			dataType = dic.getDataType(this.dt);
		}
		return dataType;
	}
	
	/**
	 * Get a component optionality
	 * 
	 * @return Optionality
	 */
	public int getOptionality()
	{
		if ("R".equalsIgnoreCase(this.req)) {
			return HL7DictionaryComponent.REQUIRED;
		} else if ("O".equalsIgnoreCase(this.req)) {
			return HL7DictionaryComponent.OPTIONAL;
		} else {
			return HL7DictionaryComponent.OPTIONAL;
		}
	}
	
	/**
	 * Get a component table
	 * 
	 * @return Code table
	 */
	public String getTable()
	{
		return this.tbl;
	}

	/**
	 * Get a component format
	 * 
	 * @return Format
	 */
	public String getFormat()
	{
		return this.format;
	}

	/**
	 * Get a component name
	 * 
	 * @return Name
	 */
	public String getName()
	{
		return this.name;
	}
	
	public int getMin()
	{
		return this.min;
	}
	
	public int getMax()
	{
		return this.max;
	}

	/**
	 * Validate required component or subcomponent
	 * 
	 * @param locator Input position locator
	 * @param level Validation level
	 * @return Validation result
	 */
	private boolean checkOptionality(HL7InputLocator locator, int level)
	{
		// A missing value is an error only when required; an optional missing value passes without
		// adding anything to the locator.
		if (getOptionality() == REQUIRED) {
			locator.addError(level == COMPONENT_LEVEL ? "transform.msg.hl7.input.component.required" :  
				"transform.msg.hl7.input.subcomponent.required", new String[] { this.name });
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Create DOM tree node name
	 * 
	 * @param dtID
	 * @return
	 */
	private String getNodeName(String dtID)
	{
		// The raw seq string is appended, so dtID "CE" with seq "2" gives "CE.2".
		return new StringBuffer().append(dtID).append(".").append(seq).toString();
	}

	/**
	 * Get component/subcomponent DOM tree
	 * 
	 * @param dtID Component name
	 * @return DOM node
	 * @throws HL7DictionaryException
	 */
	public Element getDictionary(String dtID) throws HL7DictionaryException
	{
		HL7DictionaryDataType dataType = getDictionaryDataType();
		if (dataType == null) {
			throw new HL7DictionaryException("ERROR", "transform.msg.hl7.dictionary.noDatatypeDefinition",
				new String[] { this.dt });
		}
		
		// The node's text is the component name, and the data type then adds its own content to
		// the node.
		Element dicRoot = new Element(getNodeName(dtID));
		dicRoot.addContent(name);
		dataType.getDictionary(dicRoot, null);
		
		return dicRoot;
	}
	
	/**
	 * This method is called to validate component or subcomponent
	 * 
	 * @param locator Input position locator
	 * @return Validation result
	 */
	public boolean validate(HL7InputLocator locator, int startLevel, String dtID)
	{
		String value;
		
		// Each call consumes one position from the locator, so input items are matched to
		// definitions by order rather than by seq.
		if (startLevel == COMPONENT_LEVEL) {
			HL7InputComponent component = locator.nextComponent();
			value = component == null ? null : component.getComponent();
		} else { // SUBCOMPONENT
			HL7InputSubcomponent subcomponent = locator.nextSubcomponent();
			value = subcomponent == null ? null : subcomponent.getSubcomponent();
		}
		
		if (value == null) {
			return checkOptionality(locator, startLevel);
		}
			         		
		HL7DictionaryDataType dataType = getDictionaryDataType();

		if (dataType == null) {
			locator.addError("transform.msg.hl7.dictionary.datatype.definition.not.found",
				new String[] { this.dt });
			return false;
		}
		
		// A basic type becomes a single leaf named after this component, and no subtree is opened.
		if (dataType.isBasicDataType()) {
			locator.addLeaf(getNodeName(dtID), value);
			return true;
		}
		
		// A subcomponent whose type is not basic is rejected, which limits nesting to two levels.
		if (startLevel == SUBCOMPONENT_LEVEL) {
			locator.addError("transform.msg.hl7.dictionary.subcomponent.basic");
			return false;
		}
		
		List subcomponents = dataType.getComponents();
		if (subcomponents == null) {
			locator.addError("transform.msg.hl7.dictionary.components.datatype.not.found",
				new String[] { this.dt });
			return false;
		}

		// Children are named with the composite type's id, not this component's dtID. The break
		// leaves the loop before endSubtree, so the subtree is closed even when a child fails.
		locator.startSubtree(getNodeName(dtID));
		
        boolean ret = true;
		for (Iterator iter = subcomponents.iterator(); iter.hasNext(); ) {
			HL7DictionaryComponent subcomponent = (HL7DictionaryComponent)iter.next();
			if (!subcomponent.validate(locator, SUBCOMPONENT_LEVEL, dataType.getID())) {
				ret = false;
				break;
			}
		}

		locator.endSubtree(false, true);

		return ret;
	}
	
	/**
	 * Validate required component
	 * 
	 * @param locator
	 * @param fieldName
	 * @param dtName
	 * @return
	 */
	private boolean checkOptionality(HL7OutputLocator locator, String fieldName, String dtName)
	{
		if (getOptionality() == REQUIRED) {
			locator.addError("transform.msg.hl7.output.component.field.required", 
				new String[] { dtName, fieldName });
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Validate component level items
	 * 
	 * @param locator
	 * @param field
	 * @param dtID
	 * @return
	 */
	public boolean validate(HL7OutputLocator locator, HL7OutputField field, String dtID)
	{
		// Output components are found by this definition's sequence number, not by iteration
		// order.
		HL7OutputComponent component = field.getComponent(getSequence());
		if (component == null) {
			return checkOptionality(locator, field.getName(), getNodeName(dtID));
		}
			         		
		HL7DictionaryDataType dataType = getDictionaryDataType();

		if (dataType == null) {
			locator.addError("transform.msg.hl7.dictionary.datatype.definition.not.found",
				new String[] { this.dt });
			return false;
		}
		
		// A basic type passes only if the output component carries no subcomponents.
		if (dataType.isBasicDataType()) {
			if (component.hasSubcomponents()) {
				locator.addError("transform.msg.hl7.dictionary.component.datatype.basic",
					new String[] { component.getName(), field.getName(), this.dt });
				return false;
			} else {
				return true;
			}
		}
		
		List subcomponents = dataType.getComponents();
		if (subcomponents == null) {
			locator.addError("transform.msg.hl7.dictionary.components.datatype.not.found",
				new String[] { this.dt });
			return false;
		}
		
		boolean ret = true;
		// Every subcomponent is checked against the same output component, and checking stops at
		// the first failure.
		for (Iterator iter = subcomponents.iterator(); iter.hasNext(); ) {
			HL7DictionaryComponent subcomponent = (HL7DictionaryComponent)iter.next();
			if (!subcomponent.validate1(locator, field, component, dataType.getID())) {
				ret = false;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Validate required sub-component
	 * 
	 * @param locator
	 * @param fieldName
	 * @param componentName
	 * @param dtName
	 * @return
	 */
	private boolean checkOptionality(HL7OutputLocator locator, String fieldName,
		String componentName, String dtName)
	{
		if (getOptionality() == REQUIRED) {
			locator.addError("transform.msg.hl7.output.subcomponent.field.required", 
				new String[] { dtName, componentName, fieldName });
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Validate sub-component level items
	 * 
	 * @param locator
	 * @param field
	 * @param component
	 * @param dtID
	 * @return
	 */
	public boolean validate1(HL7OutputLocator locator, HL7OutputField field,
		HL7OutputComponent component, String dtID)
	{
		// Looks up the subcomponent by sequence number. A present subcomponent passes only when
		// its type is basic.
		HL7OutputSubcomponent subcomponent = component.getSubcomponent(getSequence());
		if (subcomponent == null) {
			return checkOptionality(locator, field.getName(), component.getName(), getNodeName(dtID));
		}
			         		
		HL7DictionaryDataType dataType = getDictionaryDataType();

		if (dataType == null) {
			locator.addError("transform.msg.hl7.dictionary.datatype.definition.not.found",
				new String[] { this.dt });
			return false;
		}
		
		if (dataType.isBasicDataType()) {
			return true;
		}
		
		locator.addError("transform.msg.hl7.dictionary.subcomponent.basic");
		return false;
	}

	public String toString()
	{
		return toString(0);
	}
	
	/**
	 * Prints optionality as the integer constant, not the original letter, and the sequence as
	 * parsed, so a non-numeric seq shows as -1; inline subcomponents are not printed.
	 */
	public String toString(int indent)
	{
		String ind = HL7Toolkit.makeIndent(indent);
        StringBuffer sb = new StringBuffer();
    	sb.append(ind).append("Component").append("::");
    	sb.append(" ").append(HL7Dictionary.XML_ATTR_SEQ).append("=").append(getSequence());
    	sb.append(" ").append(HL7Dictionary.XML_ATTR_DT).append("=").append(getDataType());
    	sb.append(" ").append(HL7Dictionary.XML_ATTR_REQ).append("=").append(getOptionality());
    	sb.append(" ").append(HL7Dictionary.XML_ATTR_TBL).append("=").append(getTable());
    	sb.append(" ").append(HL7Dictionary.XML_ATTR_FORMAT).append("=").append(getFormat());
    	sb.append(" ").append("name").append("=").append(getName());
    	sb.append("\r\n");

		return sb.toString();
	}
}
