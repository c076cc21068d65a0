package com.selverix.transform.dictionary;

/**
 * Validator defines the interface which is to be implemented to verify the input values against
 * a <code>DictionaryItem</code> instance.
 */
public interface Validator {
	byte getKind();

	/**
	 * Failures are reported by throwing, not by a return value.
	 */
	void apply(DictionaryItem dicItem, boolean isInputValue)
			throws EdiDictionaryException;

	void reset();
}
