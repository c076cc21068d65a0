/*
 * Maps a dictionary element's type name to one of eight type codes and checks string values
 * against that code and a length range. The constructor reads the name and adjusts the bounds for
 * DT and TM. Names that start with N but have a non-integer suffix, and names it does not
 * recognise, throw EdiDictionaryException. validate then dispatches on the stored code to one
 * private checker. Each checker applies its own mix of length and character rules, using the
 * bounds fixed at construction, so no other setup is needed before validating.
 */
package com.selverix.transform.dictionary;

public class ElementType {

    /**
     * Codes run consecutively from 1 to 8; validate switches on them, so each new code needs its
     * own case there or it falls to the length-only default.
     */
    public static final int TYPE_NUMERIC = 1;

    public static final int TYPE_ALPHANUMERIC = TYPE_NUMERIC + 1;

    public static final int TYPE_IDENTIFIER = TYPE_ALPHANUMERIC + 1;

    public static final int TYPE_DATE = TYPE_IDENTIFIER + 1;

    public static final int TYPE_TIME = TYPE_DATE + 1;

    public static final int TYPE_REAL = TYPE_TIME + 1;

    public static final int TYPE_BINARY = TYPE_REAL + 1;

    public static final int TYPE_ALPHA = TYPE_BINARY + 1;

    /**
     * Bounds as adjusted by the constructor, not necessarily as passed in.
     */
    private int minLength;

    private int maxLength;

    private String typeName;

    private int typeCode;

    public ElementType(String fileName, String typeName, int minLength, int maxLength)
            throws EdiDictionaryException {
        // An empty or null name is stored as "" and validated by length only.
        if (typeName == null || typeName.length() == 0) {
            typeName = "";
            typeCode = TYPE_ALPHANUMERIC;
        } else {
            // Any name beginning with N is numeric; a suffix must parse as an int, so "N2" passes,
            // "N" alone passes, and "NX" throws.
            if (typeName.startsWith("N")) {
                typeCode = TYPE_NUMERIC;
                String subName = typeName.substring(1);
                if (subName.length() > 0) {
                    try {
                        Integer.parseInt(subName);
                    } catch (Exception e) {
                        throw new EdiDictionaryException("ERROR",
                                "transform.msg.edi.dictionary.element.type.error", new String[] {
                                        fileName, typeName });
                    }
                }
            } else if (typeName.equals("AN")) {
                typeCode = TYPE_ALPHANUMERIC;
            } else if (typeName.equals("ID")) {
                typeCode = TYPE_IDENTIFIER;
            } else if (typeName.equals("DT")) {
                typeCode = TYPE_DATE;
                // Dates are fixed-length: if either bound is 6 both become 6, otherwise both
                // become 8, so (6, 8) gives 6/6 and (1, 35) gives 8/8.
                if (minLength == 6 || maxLength == 6) {
                    maxLength = 6;
                    minLength = 6;
                } else {
                    maxLength = 8;
                    minLength = 8;
                }
            } else if (typeName.equals("TM")) {
                typeCode = TYPE_TIME;
                // Only the lower bound is forced for times, leaving room for optional seconds up
                // to the given maximum.
                minLength = 4;
            } else if (typeName.equals("R")) {
                typeCode = TYPE_REAL;
            } else if (typeName.equals("B")) {
                typeCode = TYPE_BINARY;
            } else if (typeName.equals("A")) {
                typeCode = TYPE_ALPHA;
            } else {
                throw new EdiDictionaryException("ERROR",
                        "transform.msg.edi.dictionary.element.type.error", new String[] {
                                fileName, typeName });
            }
        }
        // The parameters may have been rewritten above, so the adjusted values are what get
        // stored.
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.typeName = typeName;
    }

    public String toString() {
        return typeName + " (" + minLength + " - " + maxLength + ")";
    }

    /**
     * A null value is always invalid; the decimal separator is used only for R, and AN, A and
     * unknown codes check length alone, while ID gets the stricter character check.
     */
    public boolean validate(String value, char realDecimalSep) {
        if (value == null) {
            return false;
        }
        boolean frag = true;
        switch (typeCode) {
        case TYPE_NUMERIC:
            frag = validateNumeric(value);
            break;
        case TYPE_ALPHANUMERIC:
            frag = validateLength(value);
            break;
        case TYPE_IDENTIFIER:
            frag = validateAlphanumeric(value);
            break;
        case TYPE_DATE:
            frag = validateDate(value);
            break;
        case TYPE_TIME:
            frag = validateTime(value);
            break;
        case TYPE_REAL:
            frag = validateDecimal(value, realDecimalSep);
            break;
        case TYPE_BINARY:
            frag = validateBinary(value);
            break;
        case TYPE_ALPHA:
            frag = validateLength(value);
            break;
        default:
            frag = validateLength(value);
            break;
        }
        return frag;
    }

    /**
     * One leading minus is removed before counting, so "-123" is checked as three digits against
     * the bounds.
     */
    private boolean validateNumeric(String value) {
        if (value.startsWith("-")) {
            value = value.substring(1);
        }
        int len = value.length();
        if (len < minLength || len > maxLength) {
            return false;
        }

        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The loop stops before the last character, so a lone "0" yields 0 while "007" yields 2; this
     * lets a zero exponent through but rejects padded ones.
     */
    private int countLeadingZeros(String value) {
        int ret = 0;
        for (int i = 0, j = value.length() - 1; i < j; i++) {
            if (value.charAt(i) != '0') {
                break;
            }
            ret++;
        }
        return ret;
    }

    /**
     * The exponent marker is only an uppercase E. Its digits count toward the length, while the
     * separator and minus signs do not. For "12.5E-3", the exponent "3" adds 1 and "12.5" adds 3,
     * for a length of 4.
     */
    private boolean validateDecimal(String value, char realDecimalSep) {
        if (value.startsWith("-")) {
            value = value.substring(1);
        }
        int len = 0;
        int index;
        if ((index = value.indexOf('E')) != -1) {
            String expPart = value.substring(index + 1);
            if (expPart.startsWith("-")) {
                expPart = expPart.substring(1);
            }
            int zeros = countLeadingZeros(expPart);
            if (zeros > 0) {
                return false;
            }
            len = expPart.length();
            for (int i = 0; i < len; i++) {
                if (!Character.isDigit(expPart.charAt(i))) {
                    return false;
                }
            }
            value = value.substring(0, index);
        }
        int basePartLen = value.length();
        index = value.indexOf(realDecimalSep);
        if (index != -1) {
            // A separator in the last position, such as "12.", is rejected; a leading one, such as
            // ".5", is allowed.
            if (index == basePartLen - 1) {
                return false;
            }
            if (value.indexOf(realDecimalSep, index + 1) != -1) {
                return false;
            }
            // The separator itself is excluded from the counted length.
            basePartLen--;
        }
        len += basePartLen;
        if (len < minLength || len > maxLength) {
            return false;
        }

        // The character check runs on the mantissa only, since the exponent digits were already
        // checked above.
        len = value.length();
        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);
            if (c != realDecimalSep && !Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only uppercase letters and digits are accepted, with no leading space. Trailing spaces are
     * allowed only as padding up to exactly minLength, and nothing but spaces may follow the first
     * space. So "AB C" fails, and "AB " passes when minLength is 3.
     */
    private boolean validateAlphanumeric(String value) {
        int len = value.length();
        if (len < minLength || len > maxLength) {
            return false;
        }
        if (value.startsWith(" ")) {
            return false;
        }
        if (value.endsWith(" ") && len > minLength) {
            return false;
        }
        boolean spaceMet = false;
        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);
            if (c == ' ') {
                spaceMet = true;
            } else if (spaceMet || (!Character.isUpperCase(c) && !Character.isDigit(c))) {
                return false;
            }

        }
        return true;
    }

    private boolean validateLength(String value) {
        int len = value.length();
        if (len < minLength || len > maxLength) {
            return false;
        }
        return true;
    }

    /**
     * The length must equal minLength, which the constructor set to 6 or 8. Only the last four
     * digits are range-checked, day 1–31 and month 1–12; the year and the days in a given month
     * are not checked.
     */
    private boolean validateDate(String value) {
        int len = value.length();
        if (len != minLength) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        try {
            int day = Integer.parseInt(value.substring(len - 2));
            if (day < 1 || day > 31) {
                return false;
            }
            int month = Integer.parseInt(value.substring(len - 4, len - 2));
            if (month < 1 || month > 12) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first four digits are hours 0–23 and minutes 0–59. A length of 5 returns true without
     * checking the fifth digit. From length 6 the seconds are checked, and any digits beyond the
     * sixth are not range-checked.
     */
    private boolean validateTime(String value) {
        int len = value.length();
        if (len < minLength || len > maxLength) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        try {
            int hour = Integer.parseInt(value.substring(0, 2));
            if (hour < 0 || hour > 23) {
                return false;
            }
            int minute = Integer.parseInt(value.substring(2, 4));
            if (minute < 0 || minute > 59) {
                return false;
            }
            if (len < 6) {
                return true;
            }
            int second = Integer.parseInt(value.substring(4, 6));
            if (second < 0 || second > 59) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The length must be a multiple of 8, so an empty string passes; 48 and 49 are the codes for
     * '0' and '1'. The min and max bounds are not applied.
     */
    private boolean validateBinary(String value) {
        int len = value.length();
        if (len % 8 != 0) {
            return false;
        }
        char[] chars = value.toCharArray();
        for (int i = 0; i < len; i++) {
            if (chars[i] != 48 && chars[i] != 49) {
                return false;
            }
        }
        return true;
    }

    public int getMinLength() {
        return minLength;
    }

}
