/*
 * Parses one SEF code definition line into partitioned code values plus optional bracketed code
 * sets, and answers enumeration and membership queries over them. The constructor runs parseCode,
 * which reads the code's own values up to '%', then each '[...]' set through parseCodeSet, then
 * any '+location' suffixes after it. Every parsing step moves the shared cursor m_index along
 * m_sefFile.m_line, so each step starts where the previous one stopped. Values are kept as a list
 * of partitions, each a list of SefCodeValue, built by splitting on '|', ',' and ':'. Queries take
 * a 1-based code-set number and a 1-based partition number, where 0 means the code's own values or
 * all partitions, and SefCodeSet calls back into the static helpers here.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * SEF代码
 */
class SefCode extends SefRecord {

    /** 代码值 */
    List m_values;

    /** 代码集 */
    List m_codeSets;

    /**
     * 构造代码
     * @param file SEF文件对象
     * @param name 代码名称
     * @param index 代码值的开始位置
     * @exception SefException 解析出现异常
     */
    SefCode(SefFile file, String name, int index) throws SefException {
        super(file, name, index);
        // SefExceptions pass through unchanged; any other exception, such as a charAt past the end
        // of a line that stops mid-set, is wrapped with the file's current line number and the
        // 1-based column m_index + 1.
        try {
            parseCode();
        } catch (SefException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SefException(null, "sef.line.error", new String[] {
                    m_sefFile.m_lineNo + "", (m_index + 1) + "",
                    "Exception was thrown while parsing the code." }, ex);
        }
    }

    /**
     * 解析代码
     * @exception SefException 解析出现异常
     */
    private void parseCode() throws SefException {
        // The code's own values run up to the first '%', and after this call m_index sits on that
        // end character.
        m_values = parseCodeValues(new char[] { '%' });
        // Skip %
        m_index++;
        // Parse code set
        while (m_index < m_lineLen) {
            char c = m_sefFile.m_line.charAt(m_index);
            if (c != '[') {
                throw new SefException(null, "sef.line.error", new String[] { m_sefFile.m_lineNo + "",
                        (m_index + 1) + "", "[ is expected." });
            }
            // Created lazily, so m_codeSets stays null when nothing follows the values; toString
            // checks for that.
            if (m_codeSets == null)
                m_codeSets = new ArrayList();
            m_index++;
            // parseCodeSet starts just after '[' and returns with m_index on the closing
            // character; the set is added only afterwards, so a '#n' inside it can refer only to
            // earlier sets.
            SefCodeSet codeSet = parseCodeSet();
            m_codeSets.add(codeSet);
            c = m_sefFile.m_line.charAt(m_index);
            if (c != ']') {
                throw new SefException(null, "sef.line.error", new String[] { m_sefFile.m_lineNo + "",
                        (m_index + 1) + "", "] is expected." });
            }
            // Skip ]
            m_index++;
            while (m_index < m_lineLen) {
                c = m_sefFile.m_line.charAt(m_index);
                if (c != '+')
                    break;
                if (codeSet.m_locations == null)
                    codeSet.m_locations = new ArrayList();
                m_index++;
                // A location runs to the next '+' or '[' (or the end found by getEndCodeValues),
                // so '[*]+A+B[...' gives the locations A and B.
                int end = getEndCodeValues(new char[] { '+', '[' });
                String location = m_sefFile.m_line.substring(m_index, end);
                codeSet.m_locations.add(location);
                // Locations are also registered file-wide in m_sefFile.m_codeSets; a location
                // already mapped by an earlier set is replaced by this one.
                if (m_sefFile.m_codeSets == null)
                    m_sefFile.m_codeSets = new HashMap();
                m_sefFile.m_codeSets.put(location, codeSet);
                m_index = end;
            }
        }
    }

    /**
     * 解析代码值
     * @param ends 代码值的结束字符
     * @return <code>List</code>对象。 分区的元素是代码元素的<code>List</code>
     */
    private List parseCodeValues(char[] ends) throws SefException {
        List list = null;
        // end is where the value text stops at one of the given characters; the text between
        // m_index and end is split three ways: '|' into partitions, ',' into elements, ':' into
        // the two bounds of a range.
        int end = getEndCodeValues(ends);
        // Split partitions
        String values = m_sefFile.m_line.substring(m_index, end);
        // StringTokenizer drops empty tokens, so 'A||B' gives two partitions and an empty text
        // gives an empty list; '01,02|A:C' yields [[01, 02], [A:C]].
        StringTokenizer st = new StringTokenizer(values, "|");
        list = new ArrayList();
        // Split elements
        while (st.hasMoreTokens()) {
            List l = new ArrayList();
            list.add(l);
            values = st.nextToken();
            StringTokenizer st1 = new StringTokenizer(values, ",");
            while (st1.hasMoreTokens()) {
                SefCodeValue cv = null;
                values = st1.nextToken();
                StringTokenizer st2 = new StringTokenizer(values, ":");
                String v = st2.nextToken();
                if (st2.hasMoreTokens()) {
                    // Code range
                    String v1 = st2.nextToken();
                    // A text such as 'A:B:C' has three bounds and is rejected.
                    if (st2.hasMoreTokens())
                        throw new SefException(null, "sef.line.error", new String[] {
                                m_sefFile.m_lineNo + "", (m_index + 1) + "", "Code range has two values." });
                    if (v.length() != v1.length())
                        throw new SefException(null, "sef.line.error", new String[] { m_sefFile.m_lineNo + "",
                                (m_index + 1) + "", "Code range should have the same length." });
                    // Check format
                    int len = v.length();
                    // Bounds must line up position by position: a digit in the first bound needs a
                    // digit in the second and an uppercase letter needs an uppercase letter, so
                    // '1A:2B' passes and '1A:B2' fails.
                    for (int n = 0; n < len; n++) {
                        char c = v.charAt(n);
                        char c1 = v1.charAt(n);
                        if ((Character.isDigit(c) && !Character.isDigit(c1))
                                || (Character.isUpperCase(c) && !Character.isUpperCase(c1))) {
                            throw new SefException(null, "sef.line.error", new String[] {
                                    m_sefFile.m_lineNo + "", (m_index + 1) + "",
                                    "Code range should be the same format." });
                        }
                    }
                    // SefCodeValue puts the bounds in ascending order itself, so 'C:A' is accepted
                    // as well.
                    cv = new SefCodeValue(v, v1);
                } else {
                    // Single code value
                    cv = new SefCodeValue(v);
                }
                l.add(cv);
            }
        }
        // Leaves m_index on the end character; each caller checks and skips it.
        m_index = end;
        return list;
    }

    /**
     * 解析代码集
     * @return 解析生成的<code>SefCodeSet</code>对象
     * @exception SefException 解析出现异常
     */
    private SefCodeSet parseCodeSet() throws SefException {
        // Optional prefixes are read in a fixed order: '(ordinal)', '#previous' followed by ',' or
        // '|', '-', then either '*' or dictionary values, then '{added values}'.
        char c = m_sefFile.m_line.charAt(m_index);
        // Parse ordinal
        int ordinal = 0;
        if (c == '(') {
            m_index++;
            ordinal = parseInt(0, true);
            c = m_sefFile.m_line.charAt(m_index);
            if (c != ')') {
                throw new SefException(null, "sef.line.error", new String[] { m_sefFile.m_lineNo + "",
                        (m_index + 1) + "", ") is expected." });
            }
            c = m_sefFile.m_line.charAt(++m_index);
        }
        // Parse previous
        int previous = 0;
        if (c == '#') {
            m_index++;
            previous = parseInt(0, true);
            // m_codeSets holds only earlier sets at this point, so with two earlier sets '#2' is
            // accepted and '#3' rejected; '#0' means no reference.
            if (previous > m_codeSets.size()) {
                throw new SefException(null, "sef.line.error", new String[] { m_sefFile.m_lineNo + "",
                        (m_index + 1) + "", "The previous code set doesn't exist." });
            }
            c = m_sefFile.m_line.charAt(m_index);
            if (c != ',' && c != '|') {
                throw new SefException(null, "sef.line.error", new String[] { m_sefFile.m_lineNo + "",
                        (m_index + 1) + "", ", or | is expected." });
            }
            c = m_sefFile.m_line.charAt(++m_index);
        }
        // Parse minus
        boolean minus = false;
        if (c == '-') {
            minus = true;
            c = m_sefFile.m_line.charAt(++m_index);
        }
        // Parse all
        boolean dicAll = false;
        List dicValues = null;
        // '-*' is rejected, so a minus set always carries a dictionary value list to subtract.
        if (c == '*') {
            if (minus) {
                throw new SefException(null, "sef.line.error", new String[] { m_sefFile.m_lineNo + "",
                        (m_index + 1) + "", "* is NOT expected after -." });
            }
            dicAll = true;
            // Skip *
            m_index++;
        } else {
            // Without '*', dicValues is always a list, possibly empty, ending at '{' or at the
            // closing ']'.
            dicValues = parseCodeValues(new char[] { '{', ']' });
        }
        // Parse external codes
        c = m_sefFile.m_line.charAt(m_index);
        List setValues = null;
        if (c == '{') {
            m_index++;
            setValues = parseCodeValues(new char[] { '}' });
            // Here an end of line is reported as a missing '}' rather than surfacing as an index
            // error.
            if (m_index >= m_lineLen || m_sefFile.m_line.charAt(m_index) != '}') {
                throw new SefException(null, "sef.line.error", new String[] { m_sefFile.m_lineNo + "",
                        (m_index + 1) + "", "} is expected." });
            }
            // Skip }
            m_index++;
        }
        return new SefCodeSet(this, ordinal, previous, minus, dicAll, dicValues, setValues);
    }

    /**
     * 获取代码元素清单
     * @return 代码元素清单
     */
    public String[] getValues() {
        // Defaults to the code's own values across all partitions.
        return getValues(0);
    }

    /**
     * 获取指定代码集对应的代码元素
     * @param codeSet 指定的代码集
     * @return 代码元素清单
     */
    public String[] getValues(int codeSet) {
        // Returns null rather than an empty array when the selection holds no values.
        String[] ret = null;
        List l = getValues(0, codeSet);
        if (l.size() > 0) {
            ret = (String[]) l.toArray(new String[0]);
        }
        return ret;
    }

    /**
     * 获取指定代码集和区对应的代码元素
     * @param part 指定的区
     * @param codeSet 指定的代码集
     * @return 代码元素清单(List)。列表元素是String对象
     */
    List getValues(int part, int codeSet) {
        List ret = null;
        // codeSet 0 selects the code's own values; n selects the nth bracketed set (1-based),
        // which may in turn consult earlier sets or these values.
        if (codeSet == 0) {
            ret = getValues(m_values, part);
        } else {
            ret = ((SefCodeSet) m_codeSets.get(codeSet - 1)).getValues(part);
        }
        return ret;
    }

    /**
     * 获取指定代码区对应的代码元素
     * @param partitions 代码区的清单
     * @param part 指定的代码区位置
     * @return 代码元素清单。列表元素是String对象
     */
    static List getValues(List partitions, int part) {
        List ret = new ArrayList();
        // part 0 concatenates all partitions in order, a positive part picks that partition
        // (1-based); ranges are expanded, so [[A:C],[X]] with part 0 gives A, B, C, X.
        if (part == 0) {
            for (Iterator iter = partitions.iterator(); iter.hasNext();)
                ret.addAll(getValues((List) iter.next()));
        } else {
            ret = getValues((List) partitions.get(part - 1));
        }
        return ret;
    }

    /**
     * 获取代码元素清单对应的代码元素
     * @param values 代码元素清单
     * @return 代码元素清单。列表元素是String对象
     */
    static List getValues(List values) {
        // Expands each element in order; a range contributes every value from its low to its high
        // bound.
        List ret = new ArrayList();
        for (Iterator iter = values.iterator(); iter.hasNext();) {
            SefCodeValue code = (SefCodeValue) iter.next();
            ret.addAll(code.getValuesAsList());
        }
        return ret;
    }

    /**
     * 指定字符串是否为该代码中的代码元素
     * @param value 要判断的字符串
     * @return <code>true</code>为代码元素，<code>false</code>不是代码元素
     */
    public boolean isValue(String value) {
        // Defaults to the code's own values across all partitions.
        return isValue(value, 0);
    }

    /**
     * 指定字符串是否为指定代码位置的代码元素
     * @param value 要判断的字符串
     * @param codeSet 指定的代码位置
     * @return <code>true</code>为代码元素，<code>false</code>不是代码元素
     */
    public boolean isValue(String value, int codeSet) {
        return isValue(value, 0, codeSet);
    }

    /**
     * 指定字符串是否为指定代码集和区的代码元素
     * @param value 要判断的字符串
     * @param part 指定的代码区位置
     * @param codeSet 指定的代码位置
     * @return <code>true</code>为代码元素，<code>false</code>不是代码元素
     */
    boolean isValue(String value, int part, int codeSet) {
        boolean ret;
        if (codeSet == 0) {
            ret = isValue(value, m_values, part);
        } else {
            ret = ((SefCodeSet) m_codeSets.get(codeSet - 1)).isValue(value, part);
        }
        return ret;
    }

    /**
     * 指定字符串是否为指定区对应的代码元素
     * @param partitions 代码区的清单
     * @param part 指定的代码区位置
     * @return <code>true</code>为代码元素，<code>false</code>不是代码元素
     */
    static boolean isValue(String value, List partitions, int part) {
        boolean ret = false;
        int size = partitions.size();
        // An empty partition list, like an empty element list below, means no restriction and
        // matches any string.
        if (size == 0) {
            // No dictionary code and supplement code
            ret = true;
        } else if (part == 0) {
            // With part 0 the value is accepted if any partition contains it.
            for (Iterator iter = partitions.iterator(); iter.hasNext();) {
                List values = (List) iter.next();
                if (isValue(value, values)) {
                    ret = true;
                    break;
                }
            }
        } else {
            List values = (List) partitions.get(part - 1);
            ret = isValue(value, values);
        }
        return ret;
    }

    /**
     * 指定字符串是否为指定代码元素清单对应的代码元素
     * @param values 代码元素清单
     * @return <code>true</code>为代码元素，<code>false</code>不是代码元素
     */
    static boolean isValue(String value, List values) {
        boolean ret = false;
        if (values.size() == 0) {
            // No code value is required
            ret = true;
        } else {
            // The first element whose single value equals the string, or whose range contains it,
            // ends the search.
            for (Iterator iter = values.iterator(); iter.hasNext();) {
                SefCodeValue code = (SefCodeValue) iter.next();
                if (code.isValue(value)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 显示代码的字符串表述（用于测试）。
     * @return 代码的字符串表述
     */
    public String toString() {
        return toString("");
    }

    /**
     * 显示代码的字符串表述（用于测试）。
     * @param tab 缩进的空格
     * @return 代码的字符串表述
     */
    String toString(String tab) {
        // Produces 'name=values', then each code set on its own line indented by four extra
        // spaces.
        StringBuffer sb = new StringBuffer();
        sb.append(tab + m_name + "=");
        valuesToString(m_values, sb);
        if (m_codeSets != null) {
            for (Iterator iter = m_codeSets.iterator(); iter.hasNext();) {
                SefCodeSet codeSet = (SefCodeSet) iter.next();
                sb.append("\r\n" + tab + "    " + codeSet.toString());
            }
        }
        return sb.toString();
    }

    /**
     * 显示代码的字符串表述（用于测试）。
     * @param values 要显示的代码值列表
     * @param sb 要保存内容的缓冲区
     * @return 缓冲区对象
     */
    static StringBuffer valuesToString(List values, StringBuffer sb) {
        // Rebuilds the source syntax: elements joined by ',', partitions by '|'.
        for (Iterator iter = values.iterator(); iter.hasNext();) {
            List list = (List) iter.next();
            for (Iterator iter1 = list.iterator(); iter1.hasNext();) {
                SefCodeValue value = (SefCodeValue) iter1.next();
                sb.append(value.toString());
                if (iter1.hasNext())
                    sb.append(",");
            }
            if (iter.hasNext())
                sb.append("|");
        }
        return sb;
    }
}
