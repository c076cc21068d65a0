package com.selverix.transform.kernel.function;

/**
 * Function CONTROL_CHARACTER displays the actual control character value from
 * the java control characters which begin with "\". It can handle "\n", "\t", "\r", "\b",
 * "\f", and all java unicode characters. It can also accept other single or concatenated 
 * non-printable ASCII values delimited by ';' and preceded by a '#'
 * 
 */
public class CONTROL_CHARACTER extends AbstractFunction {

    private static final String DESCRIPTION_KEY     = "function.CONTROL_CHARACTER.description.";
    private static final String DEFAULT_DESCRIPTION = "Returns the actual value of a java control character";

    /**
     * Initialize the function metadata.
     */
    public CONTROL_CHARACTER()
    {

        // Set the function name
        setName("CONTROL_CHARACTER");

        // Set the function description
        setDescription(DESCRIPTION_KEY, DEFAULT_DESCRIPTION);

        // Set the required number of arguments
        argCount = 1;

    }

    /**
     * Return the control character(s) described by the argument
     *
     * @return the actual control character value
     */
    public Object execute() throws Exception
    {
        //Retrieve the function arguments
        String value = (String) getFunctionContext().getArgument(0).getValueInstance();
        // value must not be null, as getString calls startsWith on it.
        return getString(value);
    }

    private String getString(String value) throws Exception
    {
        // Only the prefix is tested, so "\\nabc" yields a single newline and the rest is dropped;
        // an unknown escape such as "\\x" comes back unchanged.
        if (value.startsWith("\\")) {
            if (value.startsWith("\\n")) {
                return "\n";
            } else if (value.startsWith("\\t")) {
                return "\t";
            } else if (value.startsWith("\\r")) {
                return "\r";
            } else if (value.startsWith("\\b")) {
                return "\b";
            } else if (value.startsWith("\\f")) {
                return "\f";
            } else if (value.startsWith("\\u")) {
                return encodeToString(value);
            } else {
                return value;
            }
        } else if (value.startsWith("#") && value.endsWith(";")) {
            return hexToString(value);
        }

        return value;
    }

   /**
    * Return the return type of the function
    * @return a string representing "STRING" type
    */
    public Class getReturnType()
    {
        return String.class;
    }

    private String encodeToString(String str) throws NumberFormatException
    {
       int intVal = Integer.parseInt(str.substring(2), 16);
       return Character.toString((char)intVal);
    }

    private String hexToString(String str) throws NumberFormatException, Exception
    {
        str = str.substring(1);

        // After removing '#', splitting "0x1c;0x0d;" on "0x" gives "", "1c;" and "0d;", i.e. chars
        // 0x1C and 0x0D. Every token must end with ';', or an exception is thrown.
        String[] tokens = str.split("0x");
        StringBuffer sb = new StringBuffer(str.length());

        for (String hexNum : tokens) {
           // the text before the first "0x" prefix is empty
           if (hexNum.length() == 0) {
              continue;
           }
           if (!hexNum.endsWith(";")) {
              throw new Exception("Not recognized terminator code: " + str);
           } else {
               int num = Integer.parseInt(hexNum.substring(0, hexNum.length()-1), 16);
               sb.append((char)num);
           }
        }

        return sb.toString();
    }

    /**
     * Demonstration entry point only; execute never calls it.
     */
    public static void main(String[] args) throws Exception {
        CONTROL_CHARACTER cc= new CONTROL_CHARACTER();

        String parm1 = "firstLine";
        String parm2 = "\\r";
        String parm3 = "companyName";
        String parm4 = "\\u00A9";
        String parm5 = "#0x1c;0x0d;0x1c;0x0d;";
        String parm6 = "address";

        System.out.println(parm1 + cc.getString(parm2) + parm3 + cc.getString(parm4) + "-" +
                            cc.getString(parm5) + "-" + parm6);
    }
}
