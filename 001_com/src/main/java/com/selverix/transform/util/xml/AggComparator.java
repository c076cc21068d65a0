/*
 * Orders and matches DOM elements by a list of named values, so that rows with the same keys sort
 * together and can be grouped. For each name, compare and equals read the value through
 * SortHelper. A name containing "@" is compared by value alone. Any other name also compares,
 * position by position, the attributes of the child with that name. With hasGroupFunc set,
 * attributes for which SortHelper reports a group function are left out of that comparison.
 */
package com.selverix.transform.util.xml;

import java.util.Comparator;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * to sort element,then to break a AggControl to a group
 */
public class AggComparator implements Comparator{
	/**
	 * Key names, checked in order; the first difference decides the result.
	 */
	String[] aggNames;
	boolean hasGroupFunc;//has a group function
	public AggComparator(String[] aggNames,boolean hasGroupFunc){
		this.aggNames = aggNames;
		this.hasGroupFunc = hasGroupFunc;
	}
	
	public void setAggNames(String[] aggNames){
		this.aggNames = aggNames;
	}
	
	public int compare(Object obj_1, Object obj_2){
		// Non-Element arguments compare as equal.
		if(!(obj_1 instanceof Element && obj_2 instanceof Element)){
			return 0;
		} 
		
		Element element_1 = (Element)obj_1;
		Element element_2 = (Element)obj_2;
		
		for(int i=0; i < this.aggNames.length; i++){
			String value_1 = SortHelper.getElementValue(element_1, aggNames[i]);
			String value_2 = SortHelper.getElementValue(element_2, aggNames[i]);
			if(value_1 == null)
				value_1 = "";
			if(value_2 == null)
				value_2 = "";			
			
			int diff = compareValue(value_1, value_2);
			
			// For an "@" key, an equal value simply moves on to the next key.
			if(this.aggNames[i].indexOf("@") != -1){
				if(diff == 0)
					continue;	
				else
					return diff;
			}else{
				if(diff != 0){
					return diff;
				}
				
				// Once the values are equal, the child named by the key supplies its attributes as
				// a tie-break.
				Node leaf_elem_1 = SortHelper.getChildByName(element_1, aggNames[i]);
				Node leaf_elem_2 = SortHelper.getChildByName(element_2, aggNames[i]);
				
				//add a control,if user set count(),the attribute not be used
				NamedNodeMap map_1 = leaf_elem_1.getAttributes();
				NamedNodeMap map_2 = leaf_elem_2.getAttributes();
				
				if(map_1 != null && map_2 != null){
					// Attributes are paired by index in each NamedNodeMap, so the outcome depends
					// on both children listing them in the same positions.
					for(int j=0; j < map_1.getLength(); j++){
						Node node_1 = map_1.item(j);
						if(hasGroupFunc==true){
							if(com.selverix.transform.util.xml.SortHelper.getGroupFunction(node_1)!=null){
								continue;
							}
						}
						
						Node node_2 = map_2.item(j);
						String att_value_1 = SortHelper.getTextValue(node_1);
						String att_value_2 = SortHelper.getTextValue(node_2);
						if(att_value_1 == null)
							att_value_1 = "";
						if(att_value_2 == null)
							att_value_2 = "";						
												
						int att_diff = compareValue(att_value_1, att_value_2);
						if(att_diff != 0) {
							return att_diff;							
						}
					}
				}
			}
		}//end-for
		
		// Elements that match on every key still return 1, so compare never returns 0 for two
		// Elements; equals is the check for a full match.
		return 1;
	}
	
	/**
	 * Applies the same key and attribute checks as compare but only answers whether every one
	 * matches; it is a two-argument overload, not Object.equals.
	 */
	public boolean equals(Object obj_1, Object obj_2){
		if(!(obj_1 instanceof Element && obj_2 instanceof Element)){
			return false;
		}
		
		Element element_1 = (Element)obj_1;
		Element element_2 = (Element)obj_2;
		
		for(int i=0; i < this.aggNames.length; i++){
			String value_1 = SortHelper.getElementValue(element_1, aggNames[i]);
			String value_2 = SortHelper.getElementValue(element_2, aggNames[i]);
			if(value_1 == null)
				value_1 = "";
			if(value_2 == null)
				value_2 = "";			
			
			int diff = compareValue(value_1, value_2);
			
			if(this.aggNames[i].indexOf("@") != -1){
				if(diff == 0)
					continue;
				else
					return false;
			}else{
				if(diff != 0)
					return false;
				
				Node leaf_elem_1 = SortHelper.getChildByName(element_1, aggNames[i]);
				Node leaf_elem_2 = SortHelper.getChildByName(element_2, aggNames[i]);
				
				//add a control,if user set count(),the attribute not be used
				NamedNodeMap map_1 = leaf_elem_1.getAttributes();
				NamedNodeMap map_2 = leaf_elem_2.getAttributes();
				
				if(map_1 != null && map_2 != null){
					for(int j=0; j < map_1.getLength(); j++){
						Node node_1 = map_1.item(j);
						if(hasGroupFunc == true){
							if(SortHelper.getGroupFunction(node_1)!=null)
								continue;
						}
						
						Node node_2 = map_2.item(j);
						String att_value_1 = SortHelper.getTextValue(node_1);
						String att_value_2 = SortHelper.getTextValue(node_2);
						if(att_value_1 == null)
							att_value_1 = "";
						if(att_value_2 == null)
							att_value_2 = "";
						
						int att_diff = compareValue(att_value_1, att_value_2);
						if(att_diff != 0)
							return false;
					}
				}
			}
		}
		
		return true;
	}	
	
	// compares numerically if both values are numbers, otherwise a number sorts first and two
	// non-numbers compare as strings
	private int compareValue(String value_1, String value_2){
		Double number_1 = ElementComparator.parseNumber(value_1);
		Double number_2 = ElementComparator.parseNumber(value_2);
		// When both parse as numbers, "10" sorts after "9", where a string comparison would put it
		// first.
		if(number_1 != null && number_2 != null){
			if(number_1.doubleValue() > number_2.doubleValue())
				return 1;
			else if(number_1.doubleValue() == number_2.doubleValue())
				return 0;
			else
				return -1;
		}else if(number_1 != null || number_2 != null){
			// For "5" against "abc", where only "5" parses as a number, the result is -1.
			return number_1 != null ? -1 : 1;
		}else{
			if(value_1.compareTo(value_2) > 0)
				return 1;
			else if(value_1.compareTo(value_2) == 0 )
				return 0;
			else
				return -1;
		}
	}

}
