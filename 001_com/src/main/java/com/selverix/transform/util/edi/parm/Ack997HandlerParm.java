/*
 * Concrete, instantiable form of the abstract Ack997Handler parameter object; it adds no members
 * of its own.
 */
package com.selverix.transform.util.edi.parm;

public class Ack997HandlerParm extends Ack997HandlerParmHandler {
}
