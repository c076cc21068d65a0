/*
 * Receives record changes and field values as flat data is read; either callback may stop the read
 * by throwing a ValidationException.
 */
package com.selverix.transform.validate;

import com.selverix.transform.util.flattext.DataModel;

import org.xml.sax.Attributes;

public interface ValidationListener {

	public void onRecord(final DataModel aRecord,final boolean indexAscend)throws ValidationException;

	public void onField(final String elementName,final  String elementValue,final DataModel aField,final Attributes attributes) throws ValidationException;


}
