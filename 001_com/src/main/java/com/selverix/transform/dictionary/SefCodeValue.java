/*
 * Represents one code value, either a single string or an inclusive range between two equal-length
 * bounds made of digits and uppercase letters. A range is ordered by a base-36 number computed
 * from its characters, digits counting 0 to 9 and letters 10 to 35, and the constructor swaps the
 * bounds so m_value1 has the smaller number. getValuesAsList expands a range by counting up with
 * carry from the low bound, while isValue tests a string by format and by number without
 * expanding.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * 代码中的代码值
 */
class SefCodeValue {

    /** 一般代码值 */
    String m_value;

    /** 第一代码值，用于构造代码范围 */
    String m_value1;

    /** 第二代码值，用于构造代码范围 */
    String m_value2;

    /** 第一代码值的散列值 */
    private int m_hashValue1;

    /** 第二代码值的散列值 */
    private int m_hashValue2;

    /**
     * 构造一般的代码值
     * @param value 代码值
     */
    SefCodeValue(String value) {
        m_value = value;
    }

    /**
     * 构造代码范围
     * @param value1 第一代码值
     * @param value2 第二代码值
     */
    SefCodeValue(String value1, String value2) {
        this.m_value1 = value1;
        m_hashValue1 = calculateHashValue(m_value1);
        m_value2 = value2;
        m_hashValue2 = calculateHashValue(m_value2);
        // For ('B', 'A') the numbers are 11 and 10, so the bounds are swapped to A:B.
        if (m_hashValue1 > m_hashValue2) {
            int temp = m_hashValue1;
            m_hashValue1 = m_hashValue2;
            m_hashValue2 = temp;
            m_value1 = value2;
            m_value2 = value1;
        }
    }

    /**
     * 获取代码元素
     * @return 代码元素
     */
    public String[] getValues() {
        return (String[]) getValuesAsList().toArray(new String[0]);
    }

    /**
     * 获取代码元素
     * @return 代码元素清单(List)。列表元素是String对象
     */
    List getValuesAsList() {
        List ret = new ArrayList();
        if (m_value != null)
            ret.add(m_value);
        else {
            // Counting works on a copy of the low bound: a digit wraps 9 to 0 and a letter wraps Z
            // to A, carrying into the position on its left; the range 2Y4:3A1 steps through 2Y9,
            // 2Z0 to 2Z9, then 3A0, and stops at 3A1, which is added last.
            char[] cs = m_value1.toCharArray();
            int li = cs.length - 1;
            int h = m_hashValue1;
            // The loop ends once the counter's number reaches the high bound's, so equal bounds
            // give just m_value2.
            while (h < m_hashValue2) {
                ret.add(new String(cs));
                // Increment the code, carrying over to the left on overflow
                for (int n = li; n >= 0; n--) {
                    char c = cs[n];
                    if (Character.isDigit(c)) {
                        if (Character.isDigit(++c)) {
                            cs[n] = c;
                            break;
                        }
                        // Digit overflow resets to '0' and lets the loop carry left.
                        cs[n] = '0';
                    } else {
                        // Any non-digit is handled as a letter: if the next character is not
                        // uppercase it resets to 'A' and carries.
                        if (Character.isUpperCase(++c)) {
                            cs[n] = c;
                            break;
                        }
                        cs[n] = 'A';
                    }
                }
                h = calculateHashValue(cs);
            }
            ret.add(m_value2);
        }
        return ret;
    }

    /**
     * 指定字符串是否为代码元素
     * @param value 指定的字符串
     * @return <code>true</code>为代码元素，<code>false</code>不是代码元素
     */
    public boolean isValue(String value) {
        boolean ret = false;
        if (m_value != null)
            // General code value
            ret = m_value.equals(value);
        else {
            // Code value range
            if (value.length() == m_value1.length()) {
                ret = true;
                // Check format
                int len = value.length();
                for (int n = 0; n < len; n++) {
                    char c = value.charAt(n);
                    char c1 = m_value1.charAt(n);
                    if ((Character.isDigit(c) && !Character.isDigit(c1))
                            || (Character.isUpperCase(c) && !Character.isUpperCase(c1))) {
                        ret = false;
                        break;
                    }
                }
                if (ret) {
                    // Check range
                    int hashValue = calculateHashValue(value);
                    // Both bounds are inclusive.
                    ret = (m_hashValue1 <= hashValue && hashValue <= m_hashValue2);
                }
            }
        }
        return ret;
    }

    /**
     * 计算代码范围的某个值的散列值
     * @param value 要计算散列值的值
     * @return 某个值的散列值
     */
    private static int calculateHashValue(String value) {        
        return calculateHashValue(value.toCharArray());        
    }
    
    /**
     * 计算代码范围的某个值的散列值
     * @param value 要计算散列值的值
     * @return 某个值的散列值
     */
    private static int calculateHashValue(char[] value) {
        int v = 0;
        // The rightmost character weighs 1 and each step left weighs 36 times more, so 2Y4 =
        // 2*1296 + 34*36 + 4 = 3820 and 3A1 = 3*1296 + 10*36 + 1 = 4249.
        for (int n = value.length - 1, u = 1; n >= 0; n--, u *= 36) {
            int i = 0;
            char c = value[n];
            if (Character.isDigit(c))
                i = c - '0';
            else if (Character.isUpperCase(c))
                i = c - 'A' + 10;
            v += u * i;
        }
        return v;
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
        StringBuffer sb = new StringBuffer(tab);
        if (m_value != null)
            sb.append(m_value);
        else
            sb.append(m_value1 + ":" + m_value2);
        return sb.toString();
    }

    /**
     * 测试代码
     * @param args 程序参数
     */
    public static void main(String[] args) {
        // Prints every value of the range 2Y4 to 3A1 on one line.
        SefCodeValue code = new SefCodeValue("2Y4", "3A1");
        String[] values = code.getValues();
        for (int n = 0; n < values.length; n++) {
            System.out.print(values[n] + " ");
        }
        System.out.println();
    }
}
