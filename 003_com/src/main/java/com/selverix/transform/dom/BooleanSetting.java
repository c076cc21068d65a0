package com.selverix.transform.dom;

/**
 * Mutable on/off flag. It is false when built with no argument.
 */
public class BooleanSetting {

	protected boolean enabled;

	public BooleanSetting () {
	}

	public BooleanSetting (boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled () {
		return enabled;
	}

	public void setEnabled (boolean enabled) {
		this.enabled = enabled;
	}

}
