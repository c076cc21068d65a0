/*
 * Selects, by document type, the builder that turns header and body locations into a named
 * Dictionary.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.DocumentType;

public abstract class DictionaryBuilder {
    public static DictionaryBuilder getInstance(byte docType) {
        switch (docType) {
            case DocumentType.IDOC_TYPE:
                return IDocDictionaryBuilder.getInstance();
        }
        // Any type other than the IDoc type gets null.
        return null;
    }
    public abstract Dictionary buildDictionary(byte docType,
        String headerLocation, String bodyLocation, String dictionaryName)
        throws DictionaryException;
}
