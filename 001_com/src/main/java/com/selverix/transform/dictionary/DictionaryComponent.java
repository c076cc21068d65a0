package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.HL7Component;
import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.kernel.output.HL7Field;
import com.selverix.transform.kernel.output.Hl7Subcomponent;
import com.selverix.transform.parser.Component;
import com.selverix.transform.parser.ParseCursor;
import com.selverix.transform.parser.Subcomponent;
import com.selverix.transform.util.HL7Toolkit;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A single component of Field. It has a datatype definition attached to it,
 * and a composite type is represented by a new childNode in the XML data.
 */

public class DictionaryComponent {
	
	/**
	 * getRequirement returns these values. The _CODE constants carry the same numbers.
	 */
	public static final int REQUIRED = 0;
	public static final int OPTIONAL = 1;
	
	public static final int REQUIRED_CODE = 0;
	public static final int OPTIONAL_CODE = 1;

	
	private HL7Dictionary dic;
	private String seq;
	private String dataTypeId;
	private String requirement;
	private String tableId;
	private String format;
	private int minOccurs, maxOccurs;
	private String name;
	private DictionarySubComponent subComponents;
	
	public DictionaryComponent(HL7Dictionary dic, Element component) {
		this.dic = dic;
		this.seq = component.getAttributeValue(HL7Dictionary.SeqAttribute, HL7Dictionary.defaultNamespace);
		this.dataTypeId = component.getAttributeValue(HL7Dictionary.DtAttribute, HL7Dictionary.defaultNamespace);
		// requirement can be R or O
		this.requirement = component.getAttributeValue(HL7Dictionary.ReqAttribute, HL7Dictionary.defaultNamespace);
		this.tableId = component.getAttributeValue(HL7Dictionary.TblAttribute, HL7Dictionary.defaultNamespace);
		this.format = component.getAttributeValue(HL7Dictionary.FormatAttribute, HL7Dictionary.defaultNamespace);
		this.name = component.getAttributeValue(HL7Dictionary.NameAttribute, HL7Dictionary.defaultNamespace);
		
		//get the Min and Max occurs of a component
		minOccurs = HL7Toolkit.getInt(component.getAttributeValue(HL7Dictionary.MinAttribute, HL7Dictionary.defaultNamespace), 1);
		maxOccurs = HL7Toolkit.getInt(component.getAttributeValue(HL7Dictionary.MaxAttribute, HL7Dictionary.defaultNamespace), Integer.MAX_VALUE);

		//get the components of this component
		List cComponents = component.getChildren(HL7Dictionary.SubComponentElement, HL7Dictionary.defaultNamespace);
		// SubComponent children form an inline datatype built from this same element.
		// resolveDataType prefers it over the DT attribute.
		if(cComponents != null && cComponents.size() > 0) {
			this.subComponents = new DictionarySubComponent(dic, component);
		}
	}
	
	/** return the position in the data type composition, starting with 1 */
	public int getSeq() {
		// A missing or non-numeric Seq gives -1, because parseInt throws NumberFormatException for
		// both.
		try {
			return Integer.parseInt(seq);
		} catch(NumberFormatException ex) {
			return -1;
		}
	}
	
	public String getDataTypeId() {
		return dataTypeId;
	}
	
	/**
	 * An inline datatype wins over the DT lookup. The lookup is repeated on every call and not
	 * cached.
	 */
	private DictionaryDataType resolveDataType() {
		DictionaryDataType dataType = this.subComponents;
		if(dataType == null) {
			dataType = dic.getDataType(dataTypeId);
		}
		return dataType;
	}
	
	public int getRequirement() {
		// The match is case-insensitive, and any value other than R counts as optional.
		if("R".equalsIgnoreCase(requirement)) {
			return REQUIRED;
		} else if("O".equalsIgnoreCase(requirement)) {
			return OPTIONAL;
		} else {
			//default set it optional
			return OPTIONAL;
		}
	}
	
	public String getTableId() {
		return tableId;
	}
	
	public String getFormat() {
		return format;
	}
	
	public String getName() {
		return name;
	}
	
	public int getMinOccurs() {
		return minOccurs;
	}
	
	public int getMaxOccurs() {
		return maxOccurs;
	}
	

	/**
	 * This runs when no value is present. Only a required entry adds an error: level 0 reports a
	 * component, any other level a subcomponent.
	 */
	private boolean checkRequired(ParseCursor locator, int level) {
		if(getRequirement() == REQUIRED) {
			locator.addError((level == 0) ? "transform.msg.hl7.input.component.required" : "transform.msg.hl7.input.subcomponent.required", new String[] {name});
			return false;
		}
		
		//OPTIONAL, no value present in input
		return true;
	}

	private String qualifiedName(String dtID) {
		// The raw Seq text is used unparsed. Example: dtID "CE" and Seq "2" give "CE.2".
		return dtID + "." + seq;
	}
	
	/**
	 * create a single simulation ChildNode of the component if it's basic type,
	 * or the sub nodes of the subcomponent will be simulated
	 * 
	 * @param dtID the ID of the DataType this component belongs to
	 */
	public Element toElement(String dtID) throws DictionaryException {
		DictionaryDataType dataType = resolveDataType();
		if(dataType == null) {
			throw new DictionaryException("ERROR", "transform.msg.hl7.dictionary.noDatatypeDefinition", new String[]{dataTypeId});
		}

		// The element is named by qualifiedName and holds the component name as text. A composite
		// datatype then adds one child element per component.
		Element dicRoot = new Element(qualifiedName(dtID));		
		
		//the name of element will be embedded in XML data
		dicRoot.addContent(name);
		
		//if it's not basic type, some children or subcomponent will be created
		dataType.appendTo(dicRoot, null);
		
		return dicRoot;
	}
	
	
	public boolean validateInput(ParseCursor locator, int level, String dtID) {
		String value;
		
		// Level 0 consumes the next component and any other level the next subcomponent. Either
		// way the cursor advances even when the value turns out to be absent.
		if(level == 0) {
			Component component = locator.nextComponent();
			value = (component == null) ? null : component.getValue();
		} else {
			Subcomponent subcomponent = locator.nextSubcomponent();
			value = (subcomponent == null) ? null : subcomponent.getValue();
		}

		//check if have value in input
		if(value == null) {
			return checkRequired(locator, level);
		}
		
		//continue to validate the subcomponent according to the requirement of this component
		DictionaryDataType dataType = resolveDataType();
		
		if(dataType == null) {
			locator.addError("transform.msg.hl7.dictionary.datatype.definition.not.found", new String[] {dataTypeId});
			
			return false;
		}
		
		//if it's not basic type, some children or subcomponent will be created
		if(dataType.isBasic()) {
			//needn't go one step deeper, simply add leaf at this step
			locator.addLeaf(qualifiedName(dtID), value);
			
			return true;
			
		} else {
			//component will simulate a ChildNode and get into next level
			if(level == 1) {
				//a subcomponent cannot have a composite datatype
				locator.addError("transform.msg.hl7.dictionary.subcomponent.basic");
				
				return false;
			} else {
				List subcomponents = dataType.getComponents();
				if(subcomponents == null) {
					locator.addError("transform.msg.hl7.dictionary.components.datatype.not.found", new String[] {dataTypeId});
					
					return false;
				} else {
					//expand the input cursor
					locator.openNode(qualifiedName(dtID));
					
					for(Iterator iter = subcomponents.iterator(); iter.hasNext(); ) {
						DictionaryComponent subcomponent = (DictionaryComponent) iter.next();
						//stop at the first subcomponent that fails
						if(!subcomponent.validateInput(locator, 1, dataType.getId())) {
							locator.closeNode(false, true);
							return false;
						}
					}
					locator.closeNode(false, true);
					
					return true;
				}
			}
		}
	}

	
	/**
	 * validateField has 3 levels of decisions
	 * 1. component doesn't exist.
	 *    If it's required, error; otherwise, return true
	 *    
	 * 2. = component exists; field datatype is basic.
	 *    If it has component, error; otherwise, return true
	 *    
	 * 3. = component exists; field datatype is qualified
	 *    expand the qualified subcomponents to have the output element check one by one
	 * 
	 */
	private boolean checkRequired(Hl7Cursor locator, String fieldName, String dtName) {
		if(getRequirement() == REQUIRED) {
			locator.addError("transform.msg.hl7.output.component.field.required", new String[] {dtName, fieldName});
			
			return false;
		}
		
		//OPTIONAL, no value present in output
		return true;
	}
	
	public boolean validateField(Hl7Cursor locator, HL7Field field, String dtID) {
		// The component is looked up by the numeric Seq. A Seq of -1 is passed through as is.
		HL7Component component = field.getComponent(getSeq());
		
		//check if have component in field 
		if(component == null) {
			return checkRequired(locator, field.getName(), qualifiedName(dtID));
		}
		
		//continue to validate the subcomponent according to the requirement of this component
		DictionaryDataType dataType = resolveDataType();
		
		if(dataType == null) {
			locator.addError("transform.msg.hl7.dictionary.datatype.definition.not.found", new String[] {dataTypeId});
			
			return false;
		}
		
		if(dataType.isBasic()) {
			//the component should not have any subcomponent
			if(component.hasSubcomponents()) {
				locator.addError("transform.msg.hl7.dictionary.component.datatype.basic", new String[] {component.getName(), field.getName(), dataTypeId});
				
				return false;
			}

			return true;
		} else {
			List subcomponents = dataType.getComponents();
			
			if(subcomponents == null) {
				locator.addError("transform.msg.hl7.dictionary.components.datatype.not.found", new String[] {dataTypeId});
				return false;
			} else {
				//the locator is not expanded for output; each subcomponent is checked in turn
				for(Iterator iter = subcomponents.iterator(); iter.hasNext(); ) {
					DictionaryComponent subcomponent = (DictionaryComponent) iter.next();
					//quit at the first failing subcomponent
					if(!subcomponent.validateComponent(locator, field, component, dataType.getId())) {
						return false;
					}
				}
				
				return true;
			}
		}
	}

	/**
	 * validateComponent has 3 levels of decisions
	 * 1. subcomponent doesn't exist.
	 *    If it's required, error; otherwise, return true
	 *    
	 * 2. = subcomponent exists; subField datatype is basic.
	 *    return true
	 *    
	 * 3. = subcomponent exists; subField datatype is qualified
	 *    It's an error.
	 * 
	 */
	private boolean checkRequired(Hl7Cursor locator, String fieldName, String componentName, String dtName) {
		if(getRequirement() == REQUIRED) {
			locator.addError("transform.msg.hl7.output.subcomponent.field.required", new String[] {dtName, componentName, fieldName});
			
			return false;
		}
		
		//OPTIONAL, no value present in output
		return true;
	}

	public boolean validateComponent(Hl7Cursor locator, HL7Field field, HL7Component component, String dtID) {

		// The subcomponent is looked up by this entry's Seq inside the given component.
		Hl7Subcomponent subcomponent = component.getSubcomponent(getSeq());
		//check if have subcomponent in component 
		if(subcomponent == null) {
			return checkRequired(locator, field.getName(), component.getName(), qualifiedName(dtID));
		}
		
		//continue to validate the subcomponent according to the requirement of this component
		DictionaryDataType dataType = resolveDataType();
		
		if(dataType == null) {
			locator.addError("transform.msg.hl7.dictionary.datatype.definition.not.found", new String[] {dataTypeId});
			
			return false;
		}
		
		// Only basic datatypes are allowed at subcomponent level, and the value itself is not
		// checked further.
		if(dataType.isBasic()) {
			//the subcomponent must be basic too
			return true;
		} else {
			locator.addError("transform.msg.hl7.dictionary.subcomponent.basic");
			
			return false;
		}
	}


	
	
	/**
	 * Return a simple string in plain text describing the internal structure, 
	 * which hierarchically indented from the Message.
	 */
	@Override
	public String toString() {
		return formatIndented(0);
	}
	
	public String formatIndented(int indent) {
		String ind = HL7Toolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		
		sb.append(ind).append("Component").append("::");
		sb.append(" ").append("Seq").append("=").append(getSeq());
		sb.append(" ").append("DT").append("=").append(getDataTypeId());
		// Req is printed as the numeric code 0 or 1, not the letter.
		sb.append(" ").append("Req").append("=").append(getRequirement());
		sb.append(" ").append("TBL").append("=").append(getTableId());
		sb.append(" ").append("Format").append("=").append(getFormat());
		sb.append(" ").append("name").append("=").append(getName());
		
		sb.append("\r\n");
		
		return sb.toString();
	}


}
