/*
 * Holds one mutable boolean flag, false by default, read by getValue and changed by setValue.
 */
package com.selverix.transform.tree;

public class MagicBoolean {

	protected boolean enabled;

	public MagicBoolean () {
	}

	public MagicBoolean (boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getValue () {
		return enabled;
	}

	public void setValue (boolean enabled) {
		this.enabled = enabled;
	}

}
