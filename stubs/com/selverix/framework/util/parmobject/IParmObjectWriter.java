/* Stand-in for the parameter-object writer interface of the maker's component framework (not
 * available): a parameter object is written as an element with its simple values as attributes
 * (or text children) and its nested objects as child elements. */
package com.selverix.framework.util.parmobject;

import java.io.IOException;

public interface IParmObjectWriter
{
	void setWritingTips(WritingTips tips);

	void startElement(String name) throws IOException;

	/** Starts an element that names the class of its parameter object. */
	void startElement(String name, String className) throws IOException;

	void endElement(String name) throws IOException;

	/** Starts a list of count nested objects of one name. */
	void beginArray(int count) throws IOException;

	void endArray() throws IOException;

	void writePrimativeAsAttribute(String name, String value) throws IOException;

	void writePrimativeAsCData(String name, String value) throws IOException;

	/** @return true when values equal to their defaults are to be written too */
	boolean wantsDefaults();

	/** @return true when nested objects in their default state are to be written too */
	boolean wantsDefaultObjects();
}
