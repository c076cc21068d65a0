package com.selverix.transform.dom;

import com.selverix.transform.LicenseException;

import org.apache.xerces.dom.CDATASectionImpl;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.DOMException;

/**
 * CDataNode holds fields whose values should be output in the CDATA form.
 */
public class CDataNode extends CDATASectionImpl {

	protected ValueField field;

	/**
	 * @param ownerDoc document
	 * @param data text data
	 */
	public CDataNode (CoreDocumentImpl ownerDoc, String data) {
		super(ownerDoc, data);
	}

	public void setField (ValueField field) {
		this.field = field;
	}

	public ValueField getField () {
		return field;
	}

	/**
	 * get node value
	 * @return node value
	 */
	public String getNodeValue () throws WrappedDOMException {
		// The field takes precedence over the stored data.
		if (field != null) {
			try {
				return field.getValue();
			} catch (LicenseException te) {
				// Wrapped because the DOM signature allows no checked LicenseException.
				throw new WrappedDOMException(DOMException.SYNTAX_ERR, te);
			}
		}
		// With no field, this falls back to the data given at construction.
		return super.getNodeValue();
	}


}
