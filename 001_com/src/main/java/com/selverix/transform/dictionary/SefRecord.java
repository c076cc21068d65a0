package com.selverix.transform.dictionary;

/**
 * This class is the base reference for segment refs and loops in a message or envelope.
 */
class SefRecord {

    // These are assigned at constructor time.
    protected SefFile m_sefFile;
    protected String m_name;

    transient protected int m_lineLen;
    transient protected int m_index;    // The index for the line character currently being examined.
    transient boolean m_referenced = false;
    

    // Called by a subclass when a record is about to be created.
    protected SefRecord(SefFile sefFile, String name, int index) throws SefException {
        m_sefFile = sefFile;
        m_name = name;
        m_index = index;
        // The length of the line current at construction. Parsing of this record stays within that
        // one line.
        m_lineLen = sefFile.m_line.length();
    }


    /********************************* Utilities *********************************/
    
    // Parse an int at m_index, Depending on mustHave, exception if it is absent; otherwise def is returned.
    protected int parseInt(int def, boolean mustHave) throws SefException {
        // Reads unsigned digits only, so callers handle '-' themselves. With no digits and
        // mustHave false, def is returned and m_index is not moved. For example, at "12," it
        // returns 12 and leaves m_index on ','. Too many digits make Integer.parseInt throw
        // NumberFormatException.
        int index = m_index;
        while (index < m_lineLen) {
            char c = m_sefFile.m_line.charAt(index);
            if (!Character.isDigit(c)) {
                break;
            }
            index++;
        }
        if (mustHave && index == m_index) {
            throw new SefException(null, "sef.line.error",
                new String[] { new StringBuffer().append(m_sefFile.m_lineNo).append("").toString(),
                               new StringBuffer().append(m_index + 1).append("").toString(),
                               "Number is expected." });
        }
        int i = def;
        if (index > m_index) {
            i = Integer.parseInt(m_sefFile.m_line.substring(m_index, index));
            m_index = index;
        }
        return i;
    }
    
    // Returns index of an end code, or line length if not found.
    int getEndCodeValues(char[] ends) {
        // m_index is not moved. For example, ends {'*', '+'} on "AB+C*" from 0 gives 2, and an
        // empty array gives m_lineLen.
        int index = m_lineLen;
        for (int n = 0; n < ends.length; n++) {
            int i = m_sefFile.m_line.indexOf(ends[n], m_index);
            if (i >= 0 && i < index) {
                index = i;
            }
        }
        return index;
    }
    
    // Returns the text from m_index up to the end char and moves m_index past that char. Exception if the
    // end char is missing, or if the text is empty and mustHave is true.
    String getSubline(char end, boolean mustHave, String objectName) throws SefException {
        // For example, "abc;def" from 0 with ';' returns "abc" and leaves m_index at 4, past the
        // ';'. The end char is consumed even when the text is empty.
        int i = m_sefFile.m_line.indexOf(end, m_index);
        if (i < 0) {
            throw new SefException(null, "sef.line.error",
                new String[] { new StringBuffer().append(m_sefFile.m_lineNo).append("").toString(),
                               new StringBuffer().append(m_index + 1).append("").toString(),
                               new StringBuffer().append(end).append(" is expected.").toString() });
        }
        String ret = m_sefFile.m_line.substring(m_index, i);
        if (mustHave && ret.length() == 0) {
            throw new SefException(null, "sef.line.error",
                new String[] { new StringBuffer().append(m_sefFile.m_lineNo).append("").toString(),
                               new StringBuffer().append(m_index + 1).append("").toString(),
                               new StringBuffer().append(objectName).append(" is mandatory.").toString() });
        }
        m_index = i + 1;
        return ret;
    }
}
