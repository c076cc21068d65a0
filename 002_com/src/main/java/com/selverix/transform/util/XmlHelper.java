package com.selverix.transform.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Reads the attributes of the designer's project and settings files and splits their list values.
 */
public class XmlHelper {

    /**
     * Value of the attribute in the given namespace, else of the attribute without namespace,
     * else null.
     */
    public static String getAttribute(Element element, String name, Namespace ns) {
        String value = ns == null ? null : element.getAttributeValue(name, ns);
        if (value == null)
            value = element.getAttributeValue(name);
        return value;
    }

    public static String getAttributeValue(Element element, String name, Namespace ns) {
        return getAttribute(element, name, ns);
    }

    /**
     * Splits a list such as "a, b" at the separator characters; the parts are trimmed, empty ones
     * left out.
     */
    public static String[] split(String value, String separators) {
        List parts = new ArrayList();
        if (value != null) {
            StringTokenizer st = new StringTokenizer(value, separators);
            while (st.hasMoreTokens()) {
                String part = st.nextToken().trim();
                if (part.length() > 0)
                    parts.add(part);
            }
        }
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    public static List splitValues(String value, char separator) {
        List values = new ArrayList();
        String[] parts = split(value, String.valueOf(separator));
        for (int i = 0; i < parts.length; i++)
            values.add(parts[i]);
        return values;
    }
}
