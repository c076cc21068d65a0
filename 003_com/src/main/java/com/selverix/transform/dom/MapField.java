package com.selverix.transform.dom;

import java.util.Map;

public class MapField extends PathField {

  protected Map map = null;
  
  protected MapField(){}
  
  public MapField(String name, Map map) {
	  super();
	  this.name = name;
	  this.map = map;
    id = PathField.UNSET_ID;
  }

  // Looks the value up in the map by the field name
  public String getValue() {
    // A missing key yields null, and a non-String entry fails the cast with ClassCastException.
    value = (String) map.get(name);
    return value;
  }

  public boolean isNullField(){
    return false;
  }

  public static void main(String[] args) {

  }

}
