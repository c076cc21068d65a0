/*
 * Carries a kind byte fixed at construction and four positions (first index, last index, length
 * and level) that only same-package code can set afterwards; describeKind turns the kind into a
 * name through RecordType.typeName.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.ConfigNode;

public class NodeLocation extends ConfigNode {
	static final byte KIND_0 = 0;
	static final byte KIND_1 = 1;
	static final byte KIND_2 = 2;
	static final byte KIND_3 = 3;
	static final byte KIND_4 = 4;
	static final byte KIND_5 = 5;
	static final byte KIND_6 = 6;	
	static final byte KIND_7 = 7;

	private byte kind = KIND_0;

	/**
	 * Minus one marks a position not yet assigned, so each getter returns -1 until its setter has
	 * been called.
	 */
	private static final int UNSET_INDEX = -1;
	private int firstIndex = UNSET_INDEX;
	private int lastIndex = UNSET_INDEX;
	private int length = UNSET_INDEX;
	private int level = UNSET_INDEX;

	NodeLocation(byte kind) {
		this.kind = kind;
	}

	boolean isKind7() {
		return kind == KIND_7;
	}

	boolean isKind6() {
		return kind == KIND_6;
	}

	boolean isKind5() {
		return kind == KIND_5;
	}

	boolean isKind4() {
		return kind == KIND_4;
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public int getLength() {
		return length;
	}

	public int getLevel() {
		return level;
	}

	byte getKind() {
		return kind;
	}

	void setLevel(int n) {
		level = n;
	}

	void setFirstIndex(int n) {
		firstIndex = n;
	}

	void setLastIndex(int n) {
		lastIndex = n;
	}

	void setLength(int n) {
		length = n;
	}

	public String describeKind() {
		return RecordType.typeName(getKind());
	}
}
