package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.kernel.output.HL7Field;
import com.selverix.transform.parser.ParseCursor;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A datatype definition read from the datatype dictionary.
 */
public class DictionaryDataType {
	/**
	 * getDataType looks this up for a null or empty datatype id.
	 */
	public static final String DEFAULT_TYPE = "ST";
	private static final String ID_TYPE = "ID";	//ID type cannot be a valid datatype of one component or SubComponent
	private static final String IS_TYPE = "IS";	//IS type cannot be a valid datatype of one component or SubComponent

	protected HL7Dictionary dic;

	protected String id;
	protected String name;
	protected String format;
	protected String note;
	
	protected List components;
	
	/**
	 * For subclasses that fill the fields themselves.
	 */
	protected DictionaryDataType(){
		
	}
	public DictionaryDataType(HL7Dictionary dic, Element datatype)
	{
		this.dic = dic;
		this.id = datatype.getAttributeValue(HL7Dictionary.IdAttribute, HL7Dictionary.defaultNamespace);
		this.name = datatype.getAttributeValue(HL7Dictionary.NameAttribute, HL7Dictionary.defaultNamespace);
		this.format = datatype.getAttributeValue(HL7Dictionary.FormatAttribute, HL7Dictionary.defaultNamespace);
		// The note is read from the attribute named by NoteElement.
		this.note = datatype.getAttributeValue(HL7Dictionary.NoteElement, HL7Dictionary.defaultNamespace);

		List cComponents = datatype.getChildren(HL7Dictionary.ComponentElement, HL7Dictionary.defaultNamespace);
		
		// With no Component children, components stays null. isBasic treats null and empty alike.
		if(cComponents != null && cComponents.size() > 0) {
			this.components = new ArrayList();

			for(Iterator iter = cComponents.iterator(); iter.hasNext(); ) {
				Element component = (Element) iter.next();
				DictionaryComponent comp = new DictionaryComponent(dic, component);
				
				this.components.add(comp);
			}
		}
	}
	
	public boolean isBasic() {
		return components == null || components.size() == 0;
	}
	
	public boolean isIdType() {
		return ID_TYPE.equals(id);
	}
	
	public boolean isIsType() {
		return IS_TYPE.equals(id);
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getFormat() {
		return format;
	}

	public String getNote() {
		return note;
	}

	public List getComponents() {
		return components;
	}
	
	public void appendTo(Element dicRoot, String item) throws DictionaryException {
		// A basic type adds nothing. Each component element is named "<id>.<Seq>".
		if(!isBasic()) {
			List components = getComponents();
			if(components == null) {
				throw new DictionaryException("ERROR", "transform.msg.hl7.dictionary.noComponentsDefinition", new String[]{id});
			}

			//add an element for each component
			for(Iterator iter = components.iterator(); iter.hasNext(); ){
				DictionaryComponent component = (DictionaryComponent) iter.next();
				dicRoot.addContent(component.toElement(this.id));
			}
		}
	}
	
	/**
	 * adds the field value as a leaf if this datatype is basic, otherwise
	 * opens a node and validates each component in turn.
	 */
	public boolean validateInput(ParseCursor locator, String nodeName, String fieldValue, String item) {
		// A basic type adds a single leaf. A composite opens a node, and each component consumes
		// the next input component at level 0.
		if(isBasic()) {
			//needn't go one step deeper, simply add leaf at this step
			locator.addLeaf(nodeName, fieldValue);
			
			return true;
		} 
		
		//component and field will simulate a ChildNode and get into next level
		List components = getComponents();
		//somehow cannot find the DataType definition
		if(components == null) {
			locator.addError("transform.msg.hl7.dictionary.components.datatype.not.found", new String[] {id});
			return false;
		} 
		
		//simulate a ChildNode to expand the input cursor

		locator.openNode(nodeName);
		for(Iterator iter = components.iterator(); iter.hasNext(); ) {
			DictionaryComponent component = (DictionaryComponent) iter.next();
			// stop at the first component that fails
			if(!component.validateInput(locator, 0, id)) {
				// Close before returning, so the node opened above is always closed.
				locator.closeNode(false, true);
				return false;
			}
		}
		//close the cursor
		 locator.closeNode(false, true);
		return true;
	}
	
	/**
	 * checks an output field against this datatype:
	 * 1. datatype is basic.
	 *    If the field has components, error; otherwise, return true
	 *    
	 * 2. datatype is qualified
	 *    check the field against each component one by one
	 */
	public boolean validateOutput(Hl7Cursor locator, HL7Field field, String item) {
		
		// This only inspects the field; it never moves the cursor.
		if(isBasic()) {
			//the field should not have any component
			if(field.hasComponents()) {
				locator.addError("transform.msg.hl7.dictionary.field.datatype.basic", new String[] {field.getName(), id});
				
				return false;
			}
			return true;
		} else {
			List components = getComponents();
			//somehow cannot find the DataType definition
			if(components == null) {
				locator.addError("transform.msg.hl7.dictionary.components.datatype.not.found", new String[] {id});
				
				return false;
			} else {
				//expand the qualified choice tree
				for(Iterator iter = components.iterator(); iter.hasNext(); ) {
					DictionaryComponent component = (DictionaryComponent) iter.next();
					//quit at the first failing component
					if(!component.validateField(locator, field, id)) {
						return false;
					}		
				}
			}
		}
		return true;
	}
	
	@Override
	public String toString() {
		return formatIndented(0);
	}
	
	public String formatIndented(int indent) {
		String ind = HL7Toolkit.makeIndent(indent);
		StringBuffer sb = new StringBuffer();
		
		sb.append(ind).append("DataType").append("::");
		sb.append(" ").append(HL7Dictionary.IdAttribute).append("=").append(id);
		sb.append(" ").append(HL7Dictionary.NameAttribute).append("=").append(name);
		sb.append(" ").append(HL7Dictionary.FormatAttribute).append("=").append(format);
		
		sb.append("\r\n");
		// Components are listed one indent level deeper.
		if(components != null) {
			for(Iterator iter = components.iterator(); iter.hasNext(); ) {
				DictionaryComponent component = (DictionaryComponent) iter.next();
				sb.append(component.formatIndented(indent+1));
			}
		}
		
		return sb.toString();
	}

}
