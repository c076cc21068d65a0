/*
 * Static helpers that split a delimited string into callbacks on a Node2 listener, strip trailing
 * characters from a buffer and parse integers with a fallback; the remaining methods forward XML
 * and file work to XmlUtils.
 */
package com.selverix.transform.util;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.w3c.dom.Node;

/**
 * Static helpers for splitting delimited strings and parsing integers, plus
 * thin wrappers around <code>XmlUtils</code>.
 */
public class  IntParser {
	public static final String FHS_SEGMENT = "FHS";
	public static final String BHS_SEGMENT = "BHS";
	public static final String MSH_SEGMENT = "MSH";
	public static final String BTS_SEGMENT = "BTS";
	public static final String FTS_SEGMENT = "FTS";
	public static final String EMPTY_QUOTES = "\"\"";

	public static final String NEWLINE = "\n";

	/** No instances; all methods are static. */
	private IntParser() {
	}

	/**
	 * Reports each field to node.onToken in order: text as it is, a field that is exactly two
	 * double quotes as "", and an empty field as null. Example with ',': "a,,b" gives a, null, b;
	 * "a," gives a, null; "" gives one null; a null str gives no calls.
	 */
	public static void tokenize( String str, char delimiter, Node2 node ) {
		if( str == null ) {
			return;
		}
		String delim = String.valueOf(delimiter);
		StringTokenizer st = new StringTokenizer( str, delim, true );
		// Starting prev at the delimiter makes a leading delimiter count as an empty first field.
		String prev = delim;
		while( st.hasMoreTokens() ) {
			String chip = st.nextToken();
			if( chip.equals(delim) ) {
				if( prev.equals(delim) ) {
					node.onToken( null );
				}
			} else if( chip.equals(EMPTY_QUOTES) ) {
				node.onToken( "" );
			} else {
				node.onToken( chip );
			}
			prev = chip;
		}
		if( prev.equals(delim) ) {
			node.onToken( null );
		}
	}

	/**
	 * Deletes the run of ch at the end of sb, working from the back; "a||" with '|' becomes "a",
	 * and a buffer holding only ch becomes empty.
	 */
	public static void trimTrailing( StringBuffer sb, char ch ) {
		int n = sb.length() - 1;
		while( n >= 0 && sb.charAt(n) == ch ) {
			sb.deleteCharAt( n-- );
		}
	}

	/**
	 * A null or non-numeric string falls back to defaultValue, because parseInt throws
	 * NumberFormatException for both.
	 */
	public static int parseIntOrDefault( String intString, int defaultValue ) {
		try {
			return Integer.parseInt( intString );
		} catch( NumberFormatException nfe ) {
			return defaultValue;
		}
	}

	public static String indent( int indent ) {
		return XmlUtils.indent( indent );
	}

	public static String unquote( String name ) {
		return XmlUtils.toXmlName( name );
	}

	public static String getElementText( Element root ) {
		return XmlUtils.toXmlString( root );
	}

	public static Node findChild( Node parent, String name ) {
		return XmlUtils.findChild( parent, name );
	}

	public static List findChildren( Node parent, String name ) {
		return XmlUtils.findChildren( parent, name );
	}

	public static List getChildNodes( Node parent ) {
		return XmlUtils.childElements( parent );
	}

	public static String getNodeText( Node node ) {
		return XmlUtils.textContent( node );
	}

	public static Reader openReader( String fileName ) throws IOException {
		return XmlUtils.openReader( fileName );
	}

}
