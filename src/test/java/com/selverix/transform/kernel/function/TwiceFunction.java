package com.selverix.transform.kernel.function;

/** A custom template function, as a user writes one: repeats its argument twice. */
public class TwiceFunction extends AbstractFunction {
    public TwiceFunction() {
        setName("TWICE");
        argCount = 1;
    }

    public Object execute() throws Exception {
        String s = (String) getFunctionContext().getArgument(0).getValueInstance();
        return s + s;
    }

    public Class getReturnType() {
        return String.class;
    }
}
