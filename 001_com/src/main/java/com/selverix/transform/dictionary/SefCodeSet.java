/*
 * Holds one bracketed code set of a SefCode and decides which strings it allows. Its allowed
 * values are the union of a dictionary part and an added '{...}' part, and both parts can chain to
 * an earlier set of the same code through m_previous, a 1-based index into m_code.m_codeSets. The
 * dictionary part is all of the code's own values ('*'), the set's listed values, or, for a minus
 * set, a base (the code's values or the previous set's dictionary part) with the listed values
 * removed. getValues enumerates these lists, while isValue tests one string along the same paths
 * without expanding ranges.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SEF代码集合
 */
class SefCodeSet {

    /** 代码对象 */
    SefCode m_code;

    /** 在代码对象中的顺序 */
    int m_ordinal;

    /** 上一代码集的顺序 */
    int m_previous;

    /** 是否为减号的特殊情形 */
    boolean m_minus;

    /** 是否为* */
    boolean m_dicAll;

    /** 字典代码值 */
    List m_dicValues;

    /** 插入的代码值 */
    List m_addedValues;

    /** 代码所在位置 */
    List m_locations;

    /**
     * 代码集
     * @param code 元素所属的代码
     * @param ordinal 在代码对象中的顺序
     * @param previous 引用的以前代码集的顺序，0表示没有引用
     * @param minus 是否为减号的特殊情形
     * @param dicAll 是否从所有字典代码集中获取代码
     * @param dicValues 字典中代码元素的清单，如果为<code>null</code>则该属性无效
     * @param setValues 手动代码元素的清单，如果为<code>null</code>则该属性无效
     */
    SefCodeSet(SefCode code, int ordinal, int previous, boolean minus, boolean dicAll, List dicValues, List setValues) {
        m_code = code;
        m_ordinal = ordinal;
        m_previous = previous;
        m_minus = minus;
        m_dicAll = dicAll;
        m_dicValues = dicValues;
        m_addedValues = setValues;
    }

    /**
     * 获取代码元素清单
     * @return 代码元素清单
     */
    public String[] getValues() {
        // Returns null rather than an empty array when nothing is allowed.
        String[] ret = null;
        List l = getValues(0);
        if (l.size() > 0) {
            ret = (String[]) l.toArray(new String[0]);
        }
        return ret;
    }

    /**
     * 获取指定代码区对应的代码元素
     * @param part 指定的代码区位置
     * @return 代码元素清单(List)。列表元素是String对象
     */
    List getValues(int part) {
        // Dictionary values come first, then added ones; duplicates across the two are kept.
        List ret = new ArrayList();
        ret.addAll(getValuesInDictionaryCodes(part));
        ret.addAll(getValuesInAddedCodes(part));
        return ret;
    }

    /**
     * 获取在字典代码中指定代码区对应的代码元素
     * @param part 指定的代码区位置
     * @return 代码元素清单(List)。列表元素是String对象
     */
    List getValuesInDictionaryCodes(int part) {
        List ret = new ArrayList();
        // '*' ignores m_dicValues and m_previous and takes the code's own values for the part.
        if (m_dicAll)
            // All dictionary codes
            ret = m_code.getValues(part, 0);
        else if (!m_minus) {
            if (m_dicValues != null && m_dicValues.size() > 0)
                ret.addAll(SefCode.getValues(m_dicValues, part));
            // A previous set contributes only its dictionary part here; its added part is gathered
            // by getValuesInAddedCodes.
            if (m_previous != 0) {
                List values = ((SefCodeSet) m_code.m_codeSets.get(m_previous - 1)).getValuesInDictionaryCodes(part);
                ret.addAll(values);
            }
        } else {
            // A minus set subtracts from the code's own values when there is no previous set,
            // otherwise from the previous set's dictionary part; code values A:E with '[-B,D]'
            // give A, C, E.
            if (m_previous == 0)
                // All dictionary codes
                ret = m_code.getValues(part, 0);
            else {
                List values = ((SefCodeSet) m_code.m_codeSets.get(m_previous - 1)).getValuesInDictionaryCodes(part);
                ret = values;
            }
            // removeAll drops every occurrence; m_dicValues is non-null here for sets built by
            // SefCode.parseCodeSet, which rejects '-*'.
            ret.removeAll(SefCode.getValues(m_dicValues, part));
        }
        return ret;
    }

    /**
     * 获取在插入的代码中指定代码区对应的代码元素
     * @param part 指定的代码区位置
     * @return 代码元素清单(List)。列表元素是String对象
     */
    List getValuesInAddedCodes(int part) {
        List ret = new ArrayList();
        if (m_addedValues != null && m_addedValues.size() > 0)
            ret.addAll(SefCode.getValues(m_addedValues, part));
        if (m_previous != 0) {
            List values = ((SefCodeSet) m_code.m_codeSets.get(m_previous - 1)).getValuesInAddedCodes(part);
            ret.addAll(values);
        }
        return ret;
    }

    /**
     * 指定字符串是否为该代码集对应的代码元素
     * @param value 要判断的字符串
     * @return <code>true</code>为代码元素，<code>false</code>不是代码元素
     */
    public boolean isValue(String value) {
        return isValue(value, 0);
    }

    /**
     * 指定字符串是否为指定代码区中该代码集对应的代码元素
     * @param value 要判断的字符串
     * @param part 指定的区
     * @return <code>true</code>为代码元素，<code>false</code>不是代码元素
     */
    boolean isValue(String value, int part) {
        // Clearing '*' when the code has no partitions stops that empty code from matching every
        // string, so only added values and the previous set decide; the flag stays cleared on this
        // object.
        if (m_dicAll && m_code.m_values.size() == 0)
            m_dicAll = false;
        // A set with neither dictionary nor added values, and no previous set, accepts everything.
        if (!m_dicAll && (m_dicValues == null || m_dicValues.size() == 0)
                && (m_addedValues == null || m_addedValues.size() == 0) && m_previous == 0) {
            // No dictionary code and supplement code
            return true;
        }
        // Added values are checked first; the dictionary path runs only when they miss.
        boolean ret = isValueInAddedCodes(value, part);
        if (!ret)
            ret = isValueInDictionaryCodes(value, part);
        return ret;
    }

    /**
     * 指定字符串是否在字典代码集中为指定代码区对应的代码元素
     * @param value 要判断的字符串
     * @param part 指定的区
     * @return <code>true</code>为代码元素，<code>false</code>不是代码元素
     */
    boolean isValueInDictionaryCodes(String value, int part) {
        if (m_dicAll)
            return m_code.isValue(value, part, 0);
        else {
            boolean ret = false;
            if (!m_minus) {
                // The size guard matters because SefCode.isValue treats an empty list as matching
                // everything.
                if (m_dicValues != null && m_dicValues.size() > 0) {
                    ret = SefCode.isValue(value, m_dicValues, part);
                }
                if (!ret && m_previous != 0)
                    ret = ((SefCodeSet) m_code.m_codeSets.get(m_previous - 1)).isValueInDictionaryCodes(value, part);
            } else {
                // A minus set accepts a value only if it is not among its listed values and its
                // base accepts it, mirroring getValuesInDictionaryCodes.
                ret = !SefCode.isValue(value, m_dicValues, part);
                if (ret) {
                    if (m_previous == 0)
                        ret = m_code.isValue(value, part, 0);
                    else
                        ret = ((SefCodeSet) m_code.m_codeSets.get(m_previous - 1)).isValueInDictionaryCodes(value, part);
                }
            }
            return ret;
        }
    }

    /**
     * 指定字符串是否在插入代码集中为指定代码区对应的代码元素
     * @param value 要判断的字符串
     * @param part 指定的区
     * @return <code>true</code>为代码元素，<code>false</code>不是代码元素
     */
    boolean isValueInAddedCodes(String value, int part) {
        boolean ret = false;
        if (m_addedValues != null && m_addedValues.size() > 0) {
            ret = SefCode.isValue(value, m_addedValues, part);
        }
        // Walks the previous chain until some set's added values match or the chain ends.
        if (!ret && m_previous != 0)
            ret = ((SefCodeSet) m_code.m_codeSets.get(m_previous - 1)).isValueInAddedCodes(value, part);
        return ret;
    }

    /**
     * 显示代码的字符串表述（用于测试）。
     * @return 代码集的字符串表述
     */
    public String toString() {
        return toString("");
    }

    /**
     * 显示代码的字符串表述（用于测试）。
     * @param tab 缩进的空格
     * @return 代码集的字符串表述
     */
    String toString(String tab) {
        StringBuffer sb = new StringBuffer(tab);
        sb.append("[");
        // Rebuilds the bracket syntax; '#n' is always followed by ',' whichever separator was
        // parsed.
        if (m_ordinal != 0) {
            sb.append("(" + m_ordinal + ")");
        }
        if (m_previous != 0) {
            sb.append("#" + m_previous + ",");
        }
        if (m_minus) {
            sb.append("-");
        }
        if (m_dicAll) {
            sb.append("*");
        }
        if (m_dicValues != null)
            SefCode.valuesToString(m_dicValues, sb);
        if (m_addedValues != null) {
            sb.append("{");
            SefCode.valuesToString(m_addedValues, sb).append("}");
        }
        sb.append("]");
        // Locations follow ']' each with a leading '+'.
        if (m_locations != null) {
            for (Iterator iter = m_locations.iterator(); iter.hasNext();) {
                String location = (String) iter.next();
                sb.append("+");
                sb.append(location.toString());
            }
        }
        return sb.toString();
    }

    /**
     * 在代码清单中的位置
     * @return 在代码清单中的位置
     */
    int getPosition() {
        // 0-based, whereas m_previous and SefCode's codeSet arguments are 1-based; -1 if this set
        // is not in its code's list.
        return m_code.m_codeSets.indexOf(this);
    }
}
