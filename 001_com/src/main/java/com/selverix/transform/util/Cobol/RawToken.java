/*
 * Mutable copybook item record linked to one parent and one child; toString gives only its name.
 */
package com.selverix.transform.util.Cobol;

public class RawToken {
	public int level;
	public int length;
	public int size;
	public int offset;
	public int decimals;
	public String name;
	public RawToken parent;
	public RawToken child;

	public String toString() {
		return name;
	}

	/**
	 * Every kind falls to the default branch, so any value returns a fresh, empty token.
	 */
	public static final RawToken newOfKind(int ofKind) {
		switch (ofKind) {
			default:
				return new RawToken();
		}
	}

}
