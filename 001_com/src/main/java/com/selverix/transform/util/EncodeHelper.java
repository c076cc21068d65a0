package com.selverix.transform.util;

import com.selverix.transform.util.flattext.FlatDataUtil;

public class EncodeHelper {

    public static char getDelimiter(String aDelimiter) throws UtilException {
        char retDelimiter;
    
        // Null or empty falls back to a comma. Only \t and \b are recognized as escapes here; \r,
        // \n and \f are not, and they end in the final exception.
        if (aDelimiter == null || aDelimiter.length() == 0) {
            retDelimiter = ',';
        } else if (aDelimiter.length() == 1) {
            retDelimiter = aDelimiter.charAt(0);
        } else if (aDelimiter.equals("\\t") || aDelimiter.equals("\\T")) {
            retDelimiter = '\t';
        } else if (aDelimiter.equals("\\b") || aDelimiter.equals("\\B")) {
            retDelimiter = '\b';
        } else if (aDelimiter.startsWith("#") && aDelimiter.endsWith(";")) {
            try {
                // The hex digits sit between # and ;, so "#2C;" parses "2C" as 44, a comma.
                retDelimiter = (char) Integer.parseInt(aDelimiter.substring(1,
                        aDelimiter.length() - 1), 16);
            } catch (NumberFormatException nfe) {
                throw new UtilException("ERROR", "600-0001",
                        new String[] { aDelimiter });                
            }
        } else if (aDelimiter.startsWith("\\u")) {
            try {
                retDelimiter = (char) Integer.parseInt(aDelimiter.substring(2,
                        6), 16);
            } catch (NumberFormatException nfe) {
                throw new UtilException("ERROR", "600-0001",
                        new String[] { aDelimiter });
            }
        } else {
            throw new UtilException("ERROR", "600-0001",
                    new String[] { aDelimiter });
        }
    
        return retDelimiter;
    }

    public static String parseDelimiter(String str) throws UtilException {
        String ret = str;

        // str.length() sits inside the try, so a null str is reported as UtilException, as is any
        // exception from the FlatDataUtil helpers.
        try {
            if (str.length() == 1) {
                return ret;
            } else {
                if (str.equals("\\t") || str.equals("\\T")) {
                    ret = "\t";
                } else if (str.equals("\\b") || str.equals("\\B")) {
                    ret = "\b";
                } else if (str.equals("\\r") || str.equals("\\R")) {
                    ret = "\r";
                } else if (str.equals("\\n") || str.equals("\\N")) {
                    ret = "\n";
                } else if (str.equals("\\f") || str.equals("\\F")) {
                    ret = "\f";
                } else if (str.startsWith("\\u")) {
                    ret = FlatDataUtil.getUnicodeDelimiter(str);
                } else if (str.startsWith("#") && str.endsWith(";")) {
                    ret = FlatDataUtil.getHexDelimiter(str);
                }

                // A multi-character string that matches none of the forms, such as "||", is
                // returned unchanged rather than rejected.
                return ret;
            }

        } catch (Exception nfe) {
            throw new UtilException("ERROR", "600-0001", new String[] { str });
        }
    }

    public static char getChar(String str) throws UtilException {
        char retChar;

        // Unlike getDelimiter there is no default. Null is not checked here, and an empty string
        // matches no branch and ends in the final exception.
        if (str.length() == 1) {
            retChar = str.charAt(0);
        } else if (str.equals("\\t") || str.equals("\\T")) {
            retChar = '\t';
        } else if (str.equals("\\b") || str.equals("\\B")) {
            retChar = '\b';
        } else if (str.equals("\\r") || str.equals("\\R")) {
            retChar = '\r';
        } else if (str.equals("\\n") || str.equals("\\N")) {
            retChar = '\n';
        } else if (str.equals("\\f") || str.equals("\\F")) {
            retChar = '\f';
        } else if (str.startsWith("\\u")) {
            try {
                retChar = (char) Integer.parseInt(str.substring(2, 6), 16);
            } catch (RuntimeException nfe) {
                throw new UtilException("ERROR", "600-0001",
                        new String[] { str });
            }
        } else if (str.startsWith("#") && str.endsWith(";")) {
            try {
                retChar = (char) Integer.parseInt(str.substring(1,
                        str.length() - 1), 16);
            } catch (NumberFormatException nfe) {
                throw new UtilException("ERROR", "600-0001",
                        new String[] { str });
            }
        } else {
            throw new UtilException("ERROR", "600-0001",
                    new String[] { str });
        }

        return retChar;
    }

    /**
     * Expands only the five backslash escapes; hex and unicode forms and every other string come
     * back unchanged.
     */
    public static String getMatchedValue(String str) {
        String ret = str;
        if (str.equals("\\t") || str.equals("\\T")) {
            ret = "\t";
        } else if (str.equals("\\b") || str.equals("\\B")) {
            ret = "\b";
        } else if (str.equals("\\r") || str.equals("\\R")) {
            ret = "\r";
        } else if (str.equals("\\n") || str.equals("\\N")) {
            ret = "\n";
        } else if (str.equals("\\f") || str.equals("\\F")) {
            ret = "\f";
        }

        return ret;
    }
}
