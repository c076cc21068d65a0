/*
 * Keeps a cursor into the current line of a SefFile and offers small readers for numbers and
 * delimited text. Each reader moves the shared `position` past what it consumes. `lineLength` is
 * taken once from `sefFile.m_line` at construction, so that line must already be loaded. Errors
 * raise a SefException carrying the line number and a 1-based column.
 */
package com.selverix.transform.dictionary;

class SefLineParser {
	protected SefFile sefFile;
	protected String name;

	protected transient int lineLength;
	protected transient int position;
	transient boolean included = false;

	protected SefLineParser(SefFile sefFile, String name, int index) throws SefException {
		this.sefFile = sefFile;
		this.name = name;
		this.position = index;
		lineLength = sefFile.m_line.length();
	}

	/**
	 * Scans the run of digits from `position`. If there are no digits, it throws when `mustHave`
	 * is set, or else returns `defaultValue` without moving. For example, "12]" at position 0
	 * returns 12 and leaves `position` at 2.
	 */
	protected int parseNumber(int defaultValue, boolean mustHave) throws SefException {
		int index;
		for(index = position; index < lineLength; index++) {
			char ch = sefFile.m_line.charAt(index);
			if(!Character.isDigit(ch)) {
				break;
			}
		}
		if(mustHave && index == position) {
			throw new SefException(null, "sef.line.error",
					new String[] { sefFile.m_lineNo + "", (position + 1) + "",
							"Number is expected." });
		}
		int value = defaultValue;
		if(index > position) {
			value = Integer.parseInt(sefFile.m_line.
					substring(position, index));
			position = index;
		}
		return value;
	}

	/**
	 * Returns the smallest index at or after `position` of any of the given chars, or `lineLength`
	 * when none occurs; `position` itself is not moved.
	 */
	int findFirstOf(char[] ends) {
		int index = lineLength;
		for(int n = 0; n < ends.length; n++) {
			int pos = sefFile.m_line.indexOf(ends[n], position);
			if(pos >= 0 && pos < index) {
				index = pos;
			}
		}
		return index;
	}

	/**
	 * Read until the end char.
	 * @param end stop char;
	 * @param mustHave throw if empty;
	 * @param objectName name in error message.
	 * @return string read
	 */
	String readUntil(char end, boolean mustHave, String objectName) throws SefException {
		int endIndex = sefFile.m_line.indexOf(end, position);
		if(endIndex < 0) {
			throw new SefException(null, "sef.line.error",
					new String[] {
							sefFile.m_lineNo + "",
							(position + 1) + "",
							end + " is expected.",
					});
		}
		String value = sefFile.m_line.substring(position, endIndex);
		if(mustHave && value.length() == 0) {
			throw new SefException(null, "sef.line.error",
					new String[] {
							sefFile.m_lineNo + "",
							(position + 1) + "",
							objectName + " is mandatory.",
					});
		}
		// Skips the end char as well, so the next read starts just after it.
		position = endIndex + 1;
		return value;
	}

}
