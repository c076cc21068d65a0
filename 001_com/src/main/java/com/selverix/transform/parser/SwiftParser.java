/*
 * Reads a SWIFT message line by line and reports it as SAX events. parseImpl loads the
 * SwiftDictionary named by the STRUCTURE property, brackets the line scan with the dictionary's
 * start and end calls and then ends the document; parseLines feeds each line to parseLine, which
 * walks the braced blocks and hands each piece to a SwiftInputValidator built on this parser and
 * the dictionary. The source system id goes into a static field of SwiftParserException, shared by
 * every parser instance.
 */
package com.selverix.transform.parser;

import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.SwiftDictionary;
import com.selverix.transform.dictionary.SwiftTypeException;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.template.Configure;
import com.selverix.transform.util.SwiftToolkit;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.BufferedReader;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser for SWIFT messages.
 */
public class SwiftParser extends AbstractDocumentParser
{
	private SwiftParser()
	{
	}

	public static SwiftParser create()
	{
		return new SwiftParser();
	}

	public String getParserName()
	{
		return "SWIFTParser.";
	}

	public void parseImpl(InputSource sourceFile) throws IOException, ParserException
	{
		SwiftParserException.sourceFileName = sourceFile.getSystemId();
		try
		{
			try(BufferedReader reader = ParserHelper.getReaderFromInputSource(sourceFile)){
				SwiftDictionary dictionary = loadDictionary();
				dictionary.startDictionary(this);
				parseLines(reader, dictionary);
				dictionary.endDictionary(this);
				contentHandler.endDocument();
			}
		}
		catch(IOException ioex)
		{
			throw ioex;
		}
		catch(ParserException pex)
		{
			// A SwiftParserException without a level is treated as FATAL_ERROR.
			if (pex.getErrorLevel() == null && pex instanceof SwiftParserException)
				((SwiftParserException) pex).reportLevel("FATAL_ERROR");

			// With no error handler the exception propagates; a handler that returns normally
			// absorbs it and parseImpl returns without endDocument, while an exception thrown by
			// the handler is dropped and the original rethrown.
			if (this.errorHandler == null)
				throw pex;
			try
			{
				errorHandler.handleException(pex);
			}
			catch(Exception shouldBeTheSameAsThisOne)
			{
				throw pex;
			}
		}
		catch(SwiftTypeException vx)
		{
			throw vx.toParserException();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new SwiftParserException("ERROR", ex);
		}
	}

	private void parseLines(BufferedReader reader, SwiftDictionary dictionary) throws IOException, SwiftParserException, Exception
	{
	    int row = 0;
		String line = null;
		SwiftInputValidator input = new SwiftInputValidator(this, dictionary);
	    for (row = 0; (line = reader.readLine()) != null; row ++)
	    {
			int col = 0;
			try
			{
		    	// parseLine returns the column after what it consumed, so a line is revisited
		    	// until the column reaches its length; an empty line never enters the loop.
		    	while (line.length() != col)  // parse until the end of the line
		    		col = parseLine(input, line, row, col);
		    }
		    catch(StringIndexOutOfBoundsException ex)
		    {
		    	// Reading past the end of a line, for example "{3:{108:REF}" with the closing
		    	// brace missing, lands here and is reported with the rest of the line from the
		    	// current column and a 1-based line number.
		    	throw new SwiftParserException(null, "transform.msg.swift.input.error",
		    						       new String[] {line != null ? line.substring(col) : "null", "" + (row+1)},
		    						       row, col, line != null ? line.substring(col).length() : 0);
		    }
	    }

	    // If the validator still reports an open transaction set after the last line, the input
	    // ended inside block 4.
	    if (input.isInTransactionSet())
	    {
	    	throw new SwiftParserException(null, "transform.msg.swift.input.end.error");
	    }
	}

	private int parseLine(SwiftInputValidator input, String line, int row, int col) throws StringIndexOutOfBoundsException, SwiftParserException, Exception
	{
		int end, colon;
		char c;
		String lineNo = "" + (row+1);

		//Do we have the beginning of a SWIFT block?
		c = line.charAt(col);
		// A block opener needs the form {X: with the block type at col + 1; a shorter line throws
		// StringIndexOutOfBoundsException, which parseLines converts.
		if (c == '{')
		{
			//Make sure that we have the format {X:
			if ((c=line.charAt(col + 2)) != ':')
				throw new SwiftParserException(null, "transform.msg.swift.input.error",
						                   new String[] {line.substring(col + 2), lineNo}, row, col + 2, line.substring(col + 2).length());

			//Check the type and cleanup
			c = line.charAt(col + 1);
			switch(c)
			{
				case '1':				//Basic Header Block
				case '2':				//Application Header Block

					// Blocks 1 and 2 must close on the same line; for "{1:ABC}{2:XYZ}" the first
					// call passes "ABC" to parseBasic and returns 7, and the next passes "XYZ" to
					// parseApp and returns 14, the line length.
					col = col + 3;
					end = line.indexOf('}', col);
					//Let's get the block without crossing the terminator
					if (end < 0)
						throw new SwiftParserException(null, "transform.msg.swift.input.error",
					                               new String[] {line.substring(col), lineNo}, row, col, line.substring(col).length());

					if (c == '1')
						input.parseBasic(line.substring(col, end), row, col);
					else
						input.parseApp(line.substring(col, end), row, col);

					col = end + 1;
					break;

				case '3':				//User Header Block
				case '5':				//Trailer Block

					//We must loop until we find a terminator.

					boolean isUser = true;
					if (c == '3')
						input.parseUser(line.substring(col), row, col);
					else
					{
						isUser = false;
						input.parseTrailer(line.substring(col), row, col);
					}
					col = col + 3;		//Skip the {3: or {5: part
					c = line.charAt(col);
					//Loop while we have SWIFT fields {X:
					while (c == '{')
					{
						//Find the terminator and check if we really have SWIFT field.
						end = line.indexOf('}', col);
						if (end < 0)
							throw new SwiftParserException(null, "transform.msg.swift.input.error",
									                   new String[] {line.substring(col), lineNo}, row, col, line.substring(col).length());

						//Find the first ':'
						colon = line.indexOf(':', col);
						// The colon is searched from the field's '{', so -1 means no colon at all
						// and a position past end means the colon belongs to a later field.
						if (colon <= 0 || colon > end)
							throw new SwiftParserException(null, "transform.msg.swift.input.error",
					                                   new String[] {line.substring(col), lineNo}, row, col, line.substring(col).length());

						//We have a SWIFT field, pass it to the input.
						col++; //Skip leading '{'
						// For "{3:{108:REF}}" the field starts at 3, end is 11 and colon is 7,
						// giving name "108" and value "REF"; col then moves to 12, the block's
						// closing brace, so the loop stops and startMessage is called.
						String name = line.substring(col, colon);
						String value = line.substring(colon + 1, end);

						if (isUser)
							input.addHeaderField(name, value, row, col);
						else
							input.addNamedValue(name, value, row, col);
						col = end + 1;
						c = line.charAt(col);
					}

					if (c != '}')
						throw new SwiftParserException(null, "transform.msg.swift.input.error",
								                   new String[] {line.substring(col), lineNo}, row, col, line.substring(col).length());

					if (isUser)
						input.startMessage();
					else
						input.endMessage();
					col++;					//Skip trailing '}'
					break;

				case '4':
					input.startTransactionSet(line.substring(col), row, col);
					// Only the {4: opener is consumed; any text after it on the same line is
					// handled by the next parseLine call.
					col = col + 3;			//Skip the start of the transaction set {4:
					break;

				default:
					throw new SwiftParserException(null, "transform.msg.swift.input.error",
											   new String[] {line.substring(col), lineNo}, row, col, line.substring(col).length());
			}
		}
		else if (c == '}')	//We should be at end of text block
		{
			input.endTransactionSet(line.substring(col), row, col);
			col++;
		}
		else if (c == ':')
		{
			// A segment starting with ':' takes the rest of the line, so no further block markers
			// are looked for on it.
			input.addSegmentLine(line.substring(col), row, col);
			col = line.length();		//Loop terminator
		}
		else if (!input.isInTransactionSet())
		{
			// Outside block 4 only whitespace may sit between blocks, and the whole run of it is
			// skipped in one step.
			if (!Character.isWhitespace(c))
				throw new SwiftParserException(null, "transform.msg.swift.input.error", new String[] {line, lineNo});
			//Strip leading whitespace.
			final int LEN = line.length();
			int i;
			for (i = col + 1; i < LEN && Character.isWhitespace(line.charAt(i)); ++i);
			col = i;
		}
		else								//This is probably a continuation of a previous line.
		{
			input.appendSegmentContinuation(line.substring(col), row, col);
			col = line.length();		//Loop terminator
		}

		return col;
	}

	public SwiftDictionary loadDictionary() throws Exception
	{
		// The STRUCTURE name is resolved against the template system id only when the
		// configuration marks paths relative and that id is present. The content handler must be
		// an InputHandler, otherwise the cast fails and parseImpl wraps it as an ERROR.
		String structureName = (String)getProperty("structure".toUpperCase());
		Configure configure = ((InputHandler)this.contentHandler).getConfigure();
		if (configure.isPathRelative())
		{
			String fullPath = configure.getTemplateSystemID();
			if(fullPath != null)
				structureName = FileUtil.fullPath(fullPath, structureName);
		}
		return (SwiftDictionary) DictionaryFactory.getDictionary(null, structureName, (byte) 5);
	}

	public void startElement(String name) throws SAXException
	{
		// Names pass through SwiftToolkit.toElementName and are emitted with no namespace URI and
		// null attributes; endElement applies the same mapping so start and end tags match.
		name = SwiftToolkit.toElementName(name);
		contentHandler.startElement(null, name, name, null);
	}

	public void endElement(String name) throws SAXException
	{
		name = SwiftToolkit.toElementName(name);
		contentHandler.endElement(null, name, name);
	}

	public void characters(String value) throws SAXException
	{
		contentHandler.characters(value.toCharArray(), 0, value.length());
	}
}
