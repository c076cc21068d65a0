/*
 * Loads IDoc dictionaries through a lazily created singleton: validate rejects any document type
 * other than 4, opens the body location as a reader, parses it with one shared parser and wraps
 * the resulting root node in a BasicDictionary.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.DocumentFormat;
import com.selverix.transform.util.resource.UrlResources;

import java.io.BufferedReader;

public class IdocDictionaryLoader extends DictionaryTypeFactory {

	private static IdocDictionaryLoader instance = null;

	private IdocDictionaryParser bodyParser;	
	
	private IdocDictionaryLoader() {

	}

	public static synchronized IdocDictionaryLoader getInstance() {
		if (instance == null) {
			instance = new IdocDictionaryLoader();
		}
		return instance;
	}
	private synchronized DictionaryItem loadBody(byte docType, String bodyLocation, String dicName) 
																throws DictionaryException2 {
		if (docType != 4) {
			throw new DictionaryException2("ERROR", "transform.msg.DictionaryWrongStandard",
					new String[] { " IDOC ", DocumentFormat.nameOfType(docType), DocumentFormat.nameOfType(docType) });
		}
		// The parser is created once and reused; the methods using it are synchronized on the
		// single instance.
		if (bodyParser == null) {
			bodyParser = new IdocDictionaryParser();
		}
		BufferedReader reader;
		try {
			reader = new BufferedReader(UrlResources.openReader(bodyLocation));
			bodyParser.setReader(reader);
		} catch (Exception exc) {
			throw new DictionaryException2("ERROR", "transform.msg.fileLoadProblem",
					new String[] { "IDoc dictoinary", bodyLocation, exc.getMessage() });
		}

		NodeLocation rootNode = bodyParser.parse();
		return new BasicDictionary(rootNode,(byte) 4,dicName);
	}

	public synchronized DictionaryItem validate(byte docType, String headerLocation, String bodyLocation, String dicName)
			throws DictionaryException2 {
		// The header location is not used for IDoc dictionaries.
		return loadBody(docType, bodyLocation, dicName);
	}
}
