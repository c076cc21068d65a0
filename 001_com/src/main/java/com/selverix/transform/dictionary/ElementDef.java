/*
 * Parses one element definition from a SEF line into a type, an N scale, and minimum and maximum
 * lengths, then validates and converts data values against that type. The constructor reads
 * comma-separated tokens from the file's current line, starting at position, and wraps any failure
 * in a SefException. validateValue picks a static checker by type; each checker returns 0 when the
 * value is valid or an error number otherwise. convertValue turns N and R values into Double for
 * traversal variables. markUsed flags this definition, and any code list stored under the same
 * name, as included.
 */
package com.selverix.transform.dictionary;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * ElementDef is a helper class to support SEF files. ElementDef can have one
 * of following formats: Type,MinLen,MaxLen Types can be one on the following:
 * A AN N ID DT TM R B.
 */
class ElementDef extends SefLineParser {

    /**
     * The TYPE_ constants below are indexes into this array, so its order must match them; the
     * constructor's indexOf and getTypeName both rely on this.
     */
    private static final String[] TYPE_NAMES = new String[]{
            "A", "N", "AN", "ID", "DT", "TM", "R", "B"};

    private static final int TYPE_A = 0;
    private static final int TYPE_N = 1;
    private static final int TYPE_AN = 2;
    private static final int TYPE_ID = 3;
    private static final int TYPE_DT = 4;
    private static final int TYPE_TM = 5;
    private static final int TYPE_R = 6;
    private static final int TYPE_B = 7;

    /**
     * Set once by the constructor to one of the TYPE_ constants; validateValue and convertValue
     * switch on it.
     */
    int typeIndex;
    /**
     * Scale for N types: N2 gives 2 and plain N gives 0; convertValue divides by ten to this
     * power.
     */
    int digits; //only applicable to N1-N9 type
    int minLength;
    /**
     * Zero means no upper limit; the constructor also uses zero when the max token is missing or
     * not a number.
     */
    int maxLength;

    /**
     * Example: 'N2,1,6' gives TYPE_N, digits 2, min 1 and max 6, while 'AN,1' gives TYPE_AN, min 1
     * and max 0.
     */
    ElementDef(SefFile file, String name, int lineNo) throws SefException {
        super(file, name, lineNo);
        try {
            StringTokenizer st = new StringTokenizer(sefFile.m_line.substring(
                    position), ",");
            String type = st.nextToken();

            // Any type starting with N is numeric, but only N or N plus one character is accepted,
            // and that character must parse as an integer; otherwise the exception is wrapped
            // below.
            if (type.startsWith("N")) {
                if (type.length() == 1)
                    digits = 0; // no scaling;
                else if (type.length() > 2)
                    throw new Exception("Unknown type: " + type);
                else
                    digits = Integer.parseInt(type.substring(1, 2));

                typeIndex = TYPE_N;
            } else {
                typeIndex = Arrays.asList(TYPE_NAMES).indexOf(type);
                if (typeIndex == -1)
                    throw new Exception("Unknown type: " + type);
            }

            // A missing min token throws NoSuchElementException, which, like every failure in this
            // block, becomes a SefException.
            minLength = Integer.parseInt(st.nextToken());
            if (minLength <= 0)
                throw new Exception("Minimum length should be greater than 0. - " + minLength);

            // Any failure reading max, whether a missing token or non-numeric text, falls back to
            // unlimited rather than rejecting the line.
            try {
                maxLength = Integer.parseInt(st.nextToken());
            } catch (Exception notCare) {
                maxLength = 0; // no upper limit.
            }

            if (maxLength < 0)
                throw new Exception("Maximum length should be greater than or equal to 0. - " + maxLength);
            if (maxLength != 0 && maxLength < minLength)
                throw new Exception("Maximum length should be greater than or equal to minimum length. - " + minLength + ":" + maxLength);

        } catch (Exception ex) {
            // SefException turns the null severity into FATAL_ERROR; the arguments are the file's
            // current line number, a fixed 1 and a format hint.
            throw new SefException(null, "sef.line.error", new String[]{
                    sefFile.m_lineNo + "", "1", "It should be like Type,Min,Max."}, ex);
        }
    }

    void markUsed() {
        included = true;
        CodeSetLine code = getCode();
        if (code != null) {
            code.included = true;
        }
    }

    CodeSetLine getCode() {
        return (CodeSetLine) sefFile.m_codesSection.get(name);
    }

    @Override
    public String toString() {
        return describe("");
    }

    String describe(String tab) {
        StringBuffer sb = new StringBuffer();
        sb.append(tab + name + "=" + getTypeName() + "," + minLength + "," + maxLength);

        return sb.toString();
    }

    String getTypeName() {
        // Only N carries its digits, so N2 prints as 'N2' and plain N as 'N0'.
        return TYPE_NAMES[typeIndex] + (typeIndex == TYPE_N ? digits + "" : "");
    }

    String typeDescription() {
        return ", Type: " + getTypeName();
    }


    /**
     * The bounds parameters shadow the fields, because callers pass effective bounds from the
     * usage or a mask. Return codes: 4 too short, 5 too long, 6 bad N, R or B format, 8 bad date,
     * 9 bad time. A, AN and ID are checked for length only; DT and B ignore the bounds.
     */
    int validateValue(String value, char decimalNotation, int minLength, int maxLength) {

        int ret = 0;
        switch (typeIndex) {
            case TYPE_A:
            case TYPE_AN:
            case TYPE_ID:
                ret = checkLength(value, minLength, maxLength);
                break;
            case TYPE_N:
                ret = checkNumeric(value, minLength, maxLength);
                break;
            case TYPE_R:
                ret = checkDecimal(value, decimalNotation, minLength, maxLength);
                break;
            case TYPE_DT:
                ret = checkDate(value);
                break;
            case TYPE_TM:
                ret = checkTime(value, minLength, maxLength);
                break;
            case TYPE_B:
                ret = checkBinary(value);
                break;
            default:
        }

        return ret;
    }

    /**
     * for traversal variables
     *
     * @return Double or String
     */
    Object convertValue(String value, char decimalNotation) {
        // N values are scaled, so '1234' with digits 2 gives 12.34; R values use the given
        // separator, so '3,5' with ',' gives 3.5; every other type returns the string unchanged.
        Object ret = value;
        switch (typeIndex) {
            case TYPE_N:
                ret = new Double(
                        parseScaled(value, digits));
                break;
            case TYPE_R:
                ret = new Double(
                        parseDecimal(value, decimalNotation));
                break;
            default:
        }

        return ret;
    }

    static int checkNumeric(String value, int minLen, int maxLen) {
        int ret = 0;
        try {
            // Accepts an optional minus sign and at least one digit; the length checked against
            // the bounds excludes the sign, so '-0042' has length 4.
            Pattern re = Pattern.compile("-?\\d+");
            if (!re.matcher(value).matches()) {
                ret = 6;
            } else {
                int length = value.length();
                if (value.startsWith("-"))
                    length--;
                if (length < minLen)
                    ret = 4;
                else if (maxLen > 0 && length > maxLen)
                    ret = 5;
            }

        } catch (PatternSyntaxException notpossible) {
            notpossible.printStackTrace();
        }

        return ret;
    }

    static double parseScaled(String value, int digit) {
        int ret = Integer.parseInt(value);

        return (double) ret / Math.pow(10, digit);
    }


    static int checkDecimal(
            String value, char decimalNotation, int minLen, int maxLen) {
        int ret = 0;
        try {
            // A dot must be escaped because it is a regex wildcard; any other separator is
            // inserted literally.
            String decimal =
                    decimalNotation == '.' ? "\\." : decimalNotation + "";
            // Accepts '12', '.5' and '12.5' style forms with an optional uppercase E exponent; a
            // trailing separator, as in '12.', fails with 6.
            Pattern re = Pattern.compile(
                    "-?(\\d+|" + decimal + "\\d+|\\d+" + decimal + "\\d+)(E-?\\d+)?");
            if (!re.matcher(value).matches()) {
                ret = 6;
            } else {
                // The length counts characters before any exponent, minus the sign and the
                // separator: '-12.50E3' stops at index 6, then drops to 4.
                int index = value.indexOf('E');
                int length = index == -1 ? value.length() : index;
                if (value.startsWith("-"))
                    length--;
                if (value.indexOf(decimalNotation) != -1)
                    length--;
                if (length < minLen)
                    ret = 4;
                else if (maxLen > 0 && length > maxLen)
                    ret = 5;
            }

        } catch (PatternSyntaxException notpossible) {
            notpossible.printStackTrace();
        }

        return ret;
    }

    static double parseDecimal(String value, char decimalNotation) {
        if (decimalNotation != '.') {
            value = value.replace(decimalNotation, '.');
        }
        return Double.parseDouble(value);
    }

    static int checkDate(String value) {
        int ret = 0;
        try {
            // Two- or four-digit year, month 01 to 12 and day 01 to 31, so both YYMMDD and
            // CCYYMMDD match; no length bounds are applied.
            Pattern re = Pattern.compile(
                    "([0-9][0-9])?[0-9][0-9](0[1-9]|10|11|12)(0[1-9]|[1-2][0-9]|30|31)");
            if (!re.matcher(value).matches()) {
                ret = 8;
            }

        } catch (PatternSyntaxException notpossible) {
            notpossible.printStackTrace();
        }

        return ret;
    }

    static int checkTime(String value, int minLen, int maxLen) {

        int ret = 0;
        try {
            Pattern re = Pattern.compile(
                    "([0-1][0-9]|2[0-3])[0-5][0-9]([0-5][0-9][0-9]*)?");
            if (!re.matcher(value).matches()) {
                ret = 9;
            } else {
                int length = value.length();
                if (length < minLen)
                    ret = 4;
                else if (maxLen > 0 && length > maxLen)
                    ret = 5;
            }

        } catch (PatternSyntaxException notpossible) {
            notpossible.printStackTrace();
        }

        return ret;
    }


    static int checkBinary(String value) {
        int ret = 0;
        try {
            // One or more groups of exactly eight 0 or 1 characters, so the length must be a
            // positive multiple of 8.
            Pattern re = Pattern.compile("((0|1){8,8})+");
            if (!re.matcher(value).matches()) {
                ret = 6;
            }

        } catch (PatternSyntaxException notpossible) {
            notpossible.printStackTrace();
        }

        return ret;
    }

    /**
     * The shared bound rule: shorter than minLen gives 4, longer than a positive maxLen gives 5,
     * and a maxLen of 0 means unlimited.
     */
    static int checkLength(String value, int minLen, int maxLen) {
        int ret = 0;
        int length = value.length();
        if (length < minLen)
            ret = 4;
        else if (maxLen > 0 && length > maxLen)
            ret = 5;

        return ret;
    }

}
