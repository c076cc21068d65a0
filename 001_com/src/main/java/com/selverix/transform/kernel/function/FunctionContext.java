/*
 * Subclasses the base function context without adding or overriding any member.
 */
package com.selverix.transform.kernel.function;

public class FunctionContext extends com.pelrivan.magicgate.kernel.function.FunctionContext {

}
