package com.selverix.transform.kernel.output;

import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.SwiftDictionary;
import com.selverix.transform.dictionary.SwiftTypeException;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.io.FileUtil;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * This class is used by the Transformer to output whatever data is passed to
 * it, as a SWIFT message.
 */
public class SwiftOutput extends AbstractOutputHandler 
{
	private SwiftDictionary dictionary;

	public SwiftOutput(Configure conf)
	{
		this.configure = conf;
	}

	/**
	 * Outputs the data received. The data is converted into a SWIFT message
	 * by the configured dictionary and written to the output writer.
	 *
	 * @param element the data received from the Template executor
	 * after merging.
	 * @throws OutputException if an error occurs during output. 
	 */
	@Override
	public void output(Node element) throws OutputException 
	{
		super.advanceOutput();
		try 
		{
			//Load the SWIFT dictionary on the first output
			if (!written) 
			{
				// The flag is set before loading, so a load that throws is not retried on later
				// calls.
				written = true;
				loadDictionary(attributeMap);
			}
			// Only resultType 2 produces output; -1 and every other value are reported with their
			// own message code.
			if (resultType == STREAM_RESULT) 
			{
				// With no writer the element is neither converted nor written, and no error is
				// raised.
				if (bufferedWriter != null) 
				{
					try 
					{
						bufferedWriter.write(
							dictionary.toMessage(element));
						bufferedWriter.flush();
					} 
					catch (IOException ioe) 
					{
						throw new OutputException(
							null, ioe);
					}
				}
			} 
			else if (resultType == UNKNOWN_RESULT) 
			{
				throw new OutputException(
					null, "300-0004", new String[]{"SWIFT"});
			} 
			else 
			{
				throw new OutputException(
					null, "300-0001", new String[]{"SWIFT"});
			}
		} 
		catch (OutputException oex) 
		{
			// Rethrown as is so the generic handler below does not wrap it a second time.
			throw oex;
		} 
		catch (SwiftTypeException xte) 
		{
			// A dictionary type error is converted by the exception itself rather than wrapped.
			throw xte.toOutputException();
		} 
		catch (Exception otex) 
		{
			throw new SwiftOutputException("ERROR", otex);
		}
	}

	private void loadDictionary(Map attr) throws Exception
	{
		// Attribute keys are stored upper-case. A missing STRUCTURE entry throws here, which
		// output wraps as a SwiftOutputException.
		String structure = ((Variable)attr.get("structure".toUpperCase())).getValue();
		if(configure.isPathRelative()) 
		{
			String tempFile = configure.getTemplateSystemID();
			if(tempFile != null)
			{
				// A relative structure path is resolved against the template's location; with no
				// template ID it is used as given.
				structure = FileUtil.fullPath(tempFile, structure);
			}
		}
		dictionary = (SwiftDictionary)DictionaryFactory.getDictionary(null, structure, DocumentType.SWIFT_TYPE);
	}
}
