/*
 * Declares lookups of a JDOM element by name, value matching, requirement checks and descriptions
 * keyed by line number or segment cursor.
 */
package com.selverix.transform.dictionary;

import org.jdom.Element;

import com.selverix.transform.kernel.output.SegmentCursor;
import com.selverix.transform.parser.TreeBuilder;

public interface XmlDictionaryLookup {
    public Element findElement(String name) throws Hl7DictionaryException;

    public boolean matchesValue(TreeBuilder builder, String ext);

    public boolean isRequired(SegmentCursor cursor, int lineNo);

    public String describeElement(int lineNo);
}
