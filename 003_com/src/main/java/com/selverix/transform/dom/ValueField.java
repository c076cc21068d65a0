package com.selverix.transform.dom;

import com.selverix.transform.LicenseException;
import com.selverix.transform.kernel.FunctionRegistry;

public class ValueField {

	protected String value = null;

	/**
	 * True once setValue has been called, even with null.
	 */
	protected boolean valueSet;

	protected FunctionRegistry environment = null;

	public ValueField () {
		valueSet = false;
	}

	/**
	 * get value
	 * @return value of this field
	 */
	public String getValue () throws LicenseException {
		// Returns the stored value. The declared LicenseException lets overriding subclasses throw
		// it.
		return value;
	}

	/**
	 * Set value
	 * @param value value to be set
	 */
	public void setValue (String value) {
		this.value = value;
		valueSet = true;
	}

	/**
	 * @return whether value is set or not
	 */
	public boolean isValueSet () {
		return valueSet;
	}

	/**
	 * set environment
	 * @param environment environment this field shall work upon
	 */
	public void setEnvironment (FunctionRegistry environment) {
		this.environment = environment;
	}

	/**
	 * get environment
	 */
	public FunctionRegistry getEnvironment () {
		return environment;
	}

	/**
	 * Get display value
	 */
	public String getDisplayValue () {
		return value;
	}

}
