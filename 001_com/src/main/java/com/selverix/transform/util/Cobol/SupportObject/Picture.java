/*
 * Empty class with no fields or methods.
 */
package com.selverix.transform.util.Cobol.SupportObject;

public class Picture {
	
}
