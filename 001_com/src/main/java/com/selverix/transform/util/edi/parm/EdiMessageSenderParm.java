/*
 * Concrete parameter class inheriting everything from EdiMessageSenderParmHandler, with no
 * members.
 */
package com.selverix.transform.util.edi.parm;

public class EdiMessageSenderParm extends EdiMessageSenderParmHandler {

}
