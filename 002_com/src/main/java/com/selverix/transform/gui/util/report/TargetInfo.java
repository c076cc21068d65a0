package com.selverix.transform.gui.util.report;

public class TargetInfo {
	private String name = null;
	private String targetName = null;
	
	public TargetInfo() {}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the targetName
	 */
	public String getTargetName() {
		return targetName;
	}

	/**
	 * @param targetName the targetName to set
	 */
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	
	/**
	 * Shows only name, not targetName; prints "TargetInfo: null" when no name has been set.
	 */
	public String toString() {
		return "TargetInfo: " + name;
	}
}
