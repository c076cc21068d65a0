/*
 * Writes each node as SWIFT text by passing it to a SwiftDictionary, which is loaded on the first
 * call from the STRUCTURE attribute. Later calls reuse that dictionary. Only writer output (result
 * type 2) is supported, and every failure leaves as an OutputException or one of its conversions.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.SwiftDictionary;
import com.selverix.transform.dictionary.SwiftTypeVerifyingException;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.io.FileUtil;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Node;

public class SWIFTOutputHandler extends  AbstractOutputHandler {
	/**
	 * Loaded once by config and shared by every later output call on this handler.
	 */
	private SwiftDictionary dictionary;

	public SWIFTOutputHandler(Configure conf) {
		configure = conf;
	}

	public void output(Node element) throws OutputException {

		super.newWriter();

		try {
			if (!txStarted_) {
				txStarted_ = true;
				config(attrMap);
			}

			// 2: writer output, -1: unknown output type
			if (resultType == 2) {
				if (outputWriter != null) {
					try {
						outputWriter.write(dictionary.parseOutput(element));
						outputWriter.flush();
					} catch (IOException ioe) {
						throw new OutputException(null, ioe);
					}
				}
			} else if (resultType == -1) {
				throw new OutputException(null, "300-0004", new String[]{"SWIFT"});
			} else {
				throw new OutputException(null, "300-0001", new String[]{"SWIFT"});
			}
		} catch (OutputException oex) {
			throw oex;
		} catch (SwiftTypeVerifyingException vx) {
			// Type-verification failures are converted by the exception itself; any other
			// exception becomes a SwiftOutputException.
			throw vx.convertToOutputException();
		} catch (Exception ex) {
			throw new SwiftOutputException("ERROR", ex);
		}

	}

	/**
	 * Reads the STRUCTURE attribute as the dictionary path. When the configuration uses relative
	 * paths and the template has a system id, the path is resolved against that id first.
	 */
	private void config(Map map) throws Exception {
		String _dictionary = ((Variable) map.get("structure".toUpperCase())).getValue();
		if (configure.isPathRelative()) {
			String templateSystemId = configure.getTemplateSystemID();
			if (templateSystemId != null) {
				_dictionary = FileUtil.fullPath(templateSystemId, _dictionary);
			}
		}

		dictionary = (SwiftDictionary) DictionaryFactory.getDictionary(null, _dictionary, (byte) 5);
	}

}
