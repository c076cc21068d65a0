/*
 * Concrete parameter class adding nothing to EDISplitterParmHandler's inherited behaviour.
 */
package com.selverix.transform.util.edi.parm;

/**
 * com/selverix/transform/util/edi/parm/EDISplitter
 */
public class EDISplitterParm extends EDISplitterParmHandler {

	public EDISplitterParm() {
	}

}
