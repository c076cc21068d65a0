/*
 * Subclasses the shared kernel Argument type, adding no members.
 */
package com.selverix.transform.kernel.function;

public class Argument extends com.pelrivan.magicgate.kernel.function.Argument
{
	
}
