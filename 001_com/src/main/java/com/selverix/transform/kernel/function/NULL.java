package com.selverix.transform.kernel.function;

public class NULL extends AbstractFunction {

    public NULL() {


        // this function's name
        setName("NULL");
        // a description
        setDescription("Returns null.  Use this method when you want a null somewhere,");
        // Takes no arguments. Its description is plain text rather than a key.
        argCount = 0;
    }

    /**
     * Returns null always
     *
     * @return null
     */
    public Object execute()
            throws Exception {

        return null;
    }

    /**
     * Returns String.class
     *
     * @return String.class
     */
    public Class getReturnType() {
        return String.class;
    }
}
