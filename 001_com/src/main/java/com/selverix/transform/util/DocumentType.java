/*
 * Maps document formats between byte codes and fixed names: getDocTypeByName walks an if-else
 * chain of exact string comparisons, and getDocNameByType switches on the code. Both fall back to
 * the UNKNOWN pair, so each of the sixteen named formats round-trips through the two methods,
 * while FLATTEXT has no name constant and does not.
 */
package com.selverix.transform.util;

public class DocumentType {

    /**
     * The one negative code, outside the 0 to 16 range of the real formats; getDocTypeByName
     * returns it for any name that has no branch.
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
    
    public static final byte TRADACOMS_TYPE = 9;
    
    public static final byte HL7_TYPE = 10;

    /**
     * No matching *_TYPE_NAME constant exists for this code, so getDocNameByType answers
     * UNKNOWN_TYPE_NAME for 11.
     */
    public static final byte FLATTEXT_TYPE = 11;

    public static final byte COBOL_TYPE = 12;

    public static final byte COBOL_85_FREE_TYPE = 13;

    public static final byte COBOL_XX_FIX_TYPE = 14;

    public static final byte COBOL_XX_VAR_TYPE = 15;

    public static final byte OBJECT_TYPE = 16;

    /**
     * Also returned for codes with no case. Fed back into getDocTypeByName it matches no branch
     * and yields UNKNOWN_TYPE, so the unknown pair maps onto itself.
     */
    public static final String UNKNOWN_TYPE_NAME = "UNKNWON";

    public static final String XML_TYPE_NAME = "XML";

    public static final String CSV_TYPE_NAME = "CSV";

    public static final String CDF_TYPE_NAME = "CDF";

    public static final String JDBC_TYPE_NAME = "JDBC";

    public static final String IDOC_TYPE_NAME = "IDOC";

    public static final String SWIFT_TYPE_NAME = "SWIFT";
    
    public static final String X12_TYPE_NAME = "X12";
    
    public static final String FACT_TYPE_NAME = "FACT";
    
    public static final String HIPAA_TYPE_NAME = "HIPAA";
    
    public static final String TRADACOMS_TYPE_NAME = "TRADACOMS";

    public static final String HL7_TYPE_NAME = "HL7";

    public static final String COBOL_TYPE_NAME = "COBOL";

    public static final String COBOL_85_FREE_TYPE_NAME = "COBOL_85_FREE";

    public static final String COBOL_XX_FIX_TYPE_NAME = "COBOL_XX_FIX";

    public static final String COBOL_XX_VAR_TYPE_NAME = "COBOL_XX_VAR";

    public static final String OBJECT_TYPE_NAME = "OBJECT";

    /**
     * The private constructor leaves the static members as the only way to use the class.
     */
    private DocumentType() {
    }

    /**
     * Matching is exact and case-sensitive, and a null name throws NullPointerException. FLATTEXT
     * has no branch, so its name gives UNKNOWN_TYPE.
     */
    public final static byte getDocTypeByName(String name) {
        // The first equal name wins, and since all names differ, the order of the tests does not
        // change the result. For example "HL7" gives 10, while "hl7" or " HL7" fall through to -1.
        if (name.equals(XML_TYPE_NAME)) {
            return XML_TYPE;
        }
        else if (name.equals(CSV_TYPE_NAME)) {
            return CSV_TYPE;
        }
        else if (name.equals(CDF_TYPE_NAME)) {
            return CDF_TYPE;
        }
        else if (name.equals(JDBC_TYPE_NAME)) {
            return JDBC_TYPE;
        }
        else if (name.equals(IDOC_TYPE_NAME)) {
            return IDOC_TYPE;
        }
        else if (name.equals(SWIFT_TYPE_NAME)) {
            return SWIFT_TYPE;
        }
        else if (name.equals(X12_TYPE_NAME)) {
            return X12_TYPE;
        }
        else if (name.equals(FACT_TYPE_NAME)) {
            return FACT_TYPE;
        }
        else if (name.equals(HIPAA_TYPE_NAME)) {
            return HIPAA_TYPE;
        }
        else if (name.equals(HL7_TYPE_NAME)) {
            return HL7_TYPE;
        }
        else if (name.equals(COBOL_TYPE_NAME)) {
            return COBOL_TYPE;
        } 
        else if (name.equals(COBOL_85_FREE_TYPE_NAME)) {
            return COBOL_85_FREE_TYPE;
        }
        else if (name.equals(COBOL_XX_FIX_TYPE_NAME)) {
            return COBOL_XX_FIX_TYPE;
        }
        else if (name.equals(COBOL_XX_VAR_TYPE_NAME)) {
            return COBOL_XX_VAR_TYPE;
        }
        else if (name.equals(OBJECT_TYPE_NAME)) {
            return OBJECT_TYPE;
        }else if (name.equals(TRADACOMS_TYPE_NAME)) {
        	return TRADACOMS_TYPE;	
        }

        return UNKNOWN_TYPE;
    }

    /**
     * A switch works here because the case labels are byte compile-time constants. For example 6
     * gives "X12", and -1 or 17 reach the final return.
     */
    public final static String getDocNameByType(byte type) {
        switch (type) {
        case XML_TYPE:
            return XML_TYPE_NAME;
        case CSV_TYPE:
            return CSV_TYPE_NAME;
        case CDF_TYPE:
            return CDF_TYPE_NAME;
        case JDBC_TYPE:
            return JDBC_TYPE_NAME;
        case IDOC_TYPE:
            return IDOC_TYPE_NAME;
        case SWIFT_TYPE:
            return SWIFT_TYPE_NAME;
        case X12_TYPE:
            return X12_TYPE_NAME;
        case FACT_TYPE:
            return FACT_TYPE_NAME;
        case HIPAA_TYPE:
            return HIPAA_TYPE_NAME;
        case HL7_TYPE:
            return HL7_TYPE_NAME;
        case TRADACOMS_TYPE:
        	return TRADACOMS_TYPE_NAME;	
        case COBOL_TYPE:
            return COBOL_TYPE_NAME;
        case COBOL_85_FREE_TYPE:
            return COBOL_85_FREE_TYPE_NAME;
        case COBOL_XX_FIX_TYPE:
            return COBOL_XX_FIX_TYPE_NAME;
        case COBOL_XX_VAR_TYPE:
            return COBOL_XX_VAR_TYPE_NAME;
        case OBJECT_TYPE:
            return OBJECT_TYPE_NAME;
        }

        // FLATTEXT_TYPE and any out-of-range code land here.
        return UNKNOWN_TYPE_NAME;
    }

}
