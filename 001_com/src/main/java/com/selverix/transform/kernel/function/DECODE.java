package com.selverix.transform.kernel.function;

/**
 * DECODE
 * _____________________________________________________________________
 *
 * DECODE XML predefined entities and character references to symbols
 *
 * _____________________________________________________________________
 *
 * Syntax:
 * DECODE(source)
 *
 *
 */

public class DECODE extends AbstractFunction {

    /** Description key. */
    private static final String DESCRIPTION_KEY = "function.DECODE.description";

    /** Default description. */
    private static final String DEFAULT_DESCRIPTION = "DECODE XML predefined entities and character references to symbols";

    // The XML predefined entities    
    private final String AMP_FORMAT = "&amp;";
    private final String LT_FORMAT = "&lt;";
    private final String GT_FORMAT = "&gt;";
    private final String APOS_FORMAT = "&apos;";
    private final String QUOT_FORMAT = "&quot;";

    /**
     * The state of the scan in execute lives in these fields, so one instance must not decode two
     * strings at the same time.
     */
    private String targetString;

    private int currPos;

    /** Class constructor. */
    public DECODE() {
        super();
        this.setName("DECODE");
        this.setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);
    }

    /**
     * Executes the function.
     * @return The result of the function execution.
     * @exception Exception If the function execution failed.
     */
    public Object execute() throws Exception {
        currPos = 0;
        targetString = (String) getFunctionContext().getArgument(0).getValueInstance();
        String result = "";
        currPos = 0;
        // Each pass copies one character or one decoded reference. decodeHelper leaves currPos on
        // the reference's ';', so the increment below steps past it. A null argument fails on
        // length().
        while (currPos < targetString.length()) {
            if (targetString.charAt(currPos) != '&') {
                result = result + String.valueOf(targetString.charAt(currPos));
            } else {
                result = result + decodeHelper();
            }
            currPos += 1;
        }
        return result;
    }

    /**
     * Decodes the reference that starts at currPos and ends at the next ';'. In "a&lt;b" it
     * returns "<" and moves currPos from 1 to 4. With no ';', an unknown name, or digits that fail
     * to parse, it returns "&" and leaves currPos unchanged, so the rest is copied as written.
     */
    private String decodeHelper() {
        int offset = targetString.indexOf(';', currPos);
        String returnString = "&";
        boolean isConvertable = false;
        if (offset != -1) {
            String sub = targetString.substring(currPos, (offset + 1));
            int subLength = sub.length();
            int decimalValue = -1;
            // Cheack if it's Hexadecimal character
            if (sub.startsWith("&#x")) {
                String valueString = sub.substring(3, (subLength - 1));
                try {
                    decimalValue = Integer.parseInt(valueString, 16);
                } catch (NumberFormatException nfe) {
                }
                // Check if it's Decimal character
            } else if (sub.startsWith("&#")) {
                String valueString = sub.substring(2, (subLength - 1));
                try {
                    decimalValue = Integer.parseInt(valueString);
                } catch (NumberFormatException nfe) {
                }
                // Check if it's the XML predefined entities
            } else if (sub.compareTo(AMP_FORMAT) == 0) {
                returnString = "&";
                isConvertable = true;
            } else if (sub.compareTo(GT_FORMAT) == 0) {
                returnString = ">";
                isConvertable = true;
            } else if (sub.compareTo(LT_FORMAT) == 0) {
                returnString = "<";
                isConvertable = true;
            } else if (sub.compareTo(QUOT_FORMAT) == 0) {
                returnString = "\"";
                isConvertable = true;
            } else if (sub.compareTo(APOS_FORMAT) == 0) {
                returnString = "'";
                isConvertable = true;
            }
            if (Character.isValidCodePoint(decimalValue)) {
                // Code points above U+FFFF become a surrogate pair. Negative numbers such as
                // "&#-5;" never reach this line.
                returnString = new String(Character.toChars(decimalValue));
                isConvertable = true;
            }
            if (isConvertable) {
                currPos = (currPos + subLength - 1);
            }
        }
        return returnString;
    }

    /**
     * Gets the datatype of the function result.
     * @return The datatype of the method result.
     */
    public Class getReturnType() {
        return String.class;
    }
}
