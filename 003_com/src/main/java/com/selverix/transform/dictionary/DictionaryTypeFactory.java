package com.selverix.transform.dictionary;

/**
 * Picks a validator for a record type given as one of the RecordType byte constants.
 */
public abstract class DictionaryTypeFactory {
	
	/**
	 * Retrieves a concrete DictionaryTypeFactory object (loader) according to a 
	 * specific record type.  If a loader could not be retrieved based on the given type
	 * a null object is returned
	 * @param type - the constant type of the record input/ouput formatted data (data record, control record, 
	 * idoc header,...)
	 * @return DictionaryTypeFactory - a DictionaryTypeFactory object
	 */
	public static DictionaryTypeFactory forType(byte type) {
		// Only IDOC records have a loader. Every other type, including unknown bytes, yields null,
		// so callers must check before calling validate.
		switch (type) {
			case RecordType.TYPE_IDOC:
				return IdocDictionaryLoader.getInstance();
			default:
				return null;
		}
	}
	
	/**
	 * Abstract method call that validates an object against its specified dictionary element(s)
	 * @param origType - the type of record from which the passed data originated
	 * @param id - the ID of the parent dictionary object
	 * @param name - the name of the parent dictionary object
	 * @param value - the value to validate
	 * @return validation identifier strings contained in a DictionaryItem object
	 * @throws DictionaryException2 - error in validation 
	 */
	public abstract DictionaryItem validate(byte origType, String id, String name, String value) throws DictionaryException2;

}
