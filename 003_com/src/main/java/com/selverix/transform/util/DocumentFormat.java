/*
 * Converts document format codes, bytes from -1 to 15, to their upper-case names and back. The
 * class holds only constants and two static lookups, and it cannot be instantiated. typeFromName
 * and nameOfType invert each other for every listed name. RESERVED_TYPE has no name, so
 * nameOfType(10) yields UNKNOWN_NAME and no name maps back to 10.
 */
package com.selverix.transform.util;

public class DocumentFormat {
    /**
     * Both lookups fall back to this value for input they do not recognise.
     */
    public static final byte UNKNOWN_TYPE = -1;
    public static final byte XML_TYPE = 0;
    public static final byte CSV_TYPE = 1;
    public static final byte CDF_TYPE = 2;
    public static final byte JDBC_TYPE = 3;
    public static final byte IDOC_TYPE = 4;
    public static final byte SWIFT_TYPE = 5;
    public static final byte X12_TYPE = 6;
    public static final byte FACT_TYPE = 7;
    public static final byte HIPAA_TYPE = 8;
    public static final byte HL7_TYPE = 9;
    /**
     * No name constant matches this code, so typeFromName never returns it.
     */
    public static final byte RESERVED_TYPE = 10;
    public static final byte COBOL_TYPE = 11;
    public static final byte COBOL_85_FREE_TYPE = 12;
    public static final byte COBOL_XX_FIX_TYPE = 13;
    public static final byte COBOL_XX_VAR_TYPE = 14;
    public static final byte OBJECT_TYPE = 15;
    public static final String UNKNOWN_NAME = "UNKNWON";
    public static final String XML_NAME = "XML";
    public static final String CSV_NAME = "CSV";
    public static final String CDF_NAME = "CDF";
    public static final String JDBC_NAME = "JDBC";
    public static final String IDOC_NAME = "IDOC";
    public static final String SWIFT_NAME = "SWIFT";
    public static final String X12_NAME = "X12";
    public static final String FACT_NAME = "FACT";
    public static final String HIPAA_NAME = "HIPAA";
    public static final String HL7_NAME = "HL7";
    public static final String COBOL_NAME = "COBOL";
    public static final String COBOL_85_FREE_NAME = "COBOL_85_FREE";
    public static final String COBOL_XX_FIX_NAME = "COBOL_XX_FIX";
    public static final String COBOL_XX_VAR_NAME = "COBOL_XX_VAR";
    public static final String OBJECT_NAME = "OBJECT";

    /**
     * The private constructor limits callers to the static members.
     */
    private DocumentFormat() {
    }

    /**
     * Matching is exact and case-sensitive, so "csv" returns UNKNOWN_TYPE rather than CSV_TYPE. A
     * null name throws NullPointerException at the first equals call. The names are all distinct,
     * so the order of the tests does not change the result.
     */
    public static final byte typeFromName(String name) {
        if (name.equals(XML_NAME)) {
            return XML_TYPE;
        } else if (name.equals(CSV_NAME)) {
            return CSV_TYPE;
        } else if (name.equals(CDF_NAME)) {
            return CDF_TYPE;
        } else if (name.equals(JDBC_NAME)) {
            return JDBC_TYPE;
        } else if (name.equals(IDOC_NAME)) {
            return IDOC_TYPE;
        } else if (name.equals(SWIFT_NAME)) {
            return SWIFT_TYPE;
        } else if (name.equals(X12_NAME)) {
            return X12_TYPE;
        } else if (name.equals(FACT_NAME)) {
            return FACT_TYPE;
        } else if (name.equals(HIPAA_NAME)) {
            return HIPAA_TYPE;
        } else if (name.equals(HL7_NAME)) {
            return HL7_TYPE;
        } else if (name.equals(COBOL_NAME)) {
            return COBOL_TYPE;
        } else if (name.equals(COBOL_85_FREE_NAME)) {
            return COBOL_85_FREE_TYPE;
        } else if (name.equals(COBOL_XX_FIX_NAME)) {
            return COBOL_XX_FIX_TYPE;
        } else if (name.equals(COBOL_XX_VAR_NAME)) {
            return COBOL_XX_VAR_TYPE;
        } else if (name.equals(OBJECT_NAME)) {
            return OBJECT_TYPE;
        }
        return UNKNOWN_TYPE;
    }

    /**
     * Any value outside the listed cases, including -1, 10 and anything from 16 up, falls to
     * default and returns UNKNOWN_NAME. For example, nameOfType((byte) 11) returns "COBOL".
     */
    public static final String nameOfType(byte type) {
        switch (type) {
            case XML_TYPE:
                return XML_NAME;
            case CSV_TYPE:
                return CSV_NAME;
            case CDF_TYPE:
                return CDF_NAME;
            case JDBC_TYPE:
                return JDBC_NAME;
            case IDOC_TYPE:
                return IDOC_NAME;
            case SWIFT_TYPE:
                return SWIFT_NAME;
            case X12_TYPE:
                return X12_NAME;
            case FACT_TYPE:
                return FACT_NAME;
            case HIPAA_TYPE:
                return HIPAA_NAME;
            case HL7_TYPE:
                return HL7_NAME;
            case COBOL_TYPE:
                return COBOL_NAME;
            case COBOL_85_FREE_TYPE:
                return COBOL_85_FREE_NAME;
            case COBOL_XX_FIX_TYPE:
                return COBOL_XX_FIX_NAME;
            case COBOL_XX_VAR_TYPE:
                return COBOL_XX_VAR_NAME;
            case OBJECT_TYPE:
                return OBJECT_NAME;
            default:
                return UNKNOWN_NAME;
        }
    }

}
