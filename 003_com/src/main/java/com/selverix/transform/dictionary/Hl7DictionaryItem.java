/*
 * Declares the contract for HL7 dictionary entries: each reports its name, level, maximum use and
 * children, renders itself as a JDOM element or indented text, and parses or formats through a
 * cursor.
 */
package com.selverix.transform.dictionary;

import java.util.List;

import org.jdom.Element;

import com.selverix.transform.kernel.output.SegmentCursor;
import com.selverix.transform.parser.TreeBuilder;

public interface Hl7DictionaryItem {
	int LEVEL_3 = 3;
	int LEVEL_2 = 2;
	int LEVEL_1 = 1;
	int LEVEL_0 = 0;

	Element toElement() throws Hl7DictionaryException;

	String getName();

	int getLevel();

	int getMaxUse();

	List getChildren();

	int parse(TreeBuilder locator);

	int format(SegmentCursor element);

	String describe(int level);
}
