package com.selverix.transform.gui.util.report;

import java.util.List;

/**
 * Report row for one source field. Every string starts as null and mapTimes starts at 0 until it
 * is set.
 */
public class SrcFieldInfo {
	private String name = null;
	private String dataType = null;
	private String nodeType = null;
	private String mapStatus = null;
	private int mapTimes = 0;
	private List targetFieldInfoList = null;
	
	public SrcFieldInfo() {
		
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the dataType.
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType The dataType to set.
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return Returns the nodeType.
	 */
	public String getNodeType() {
		return nodeType;
	}

	/**
	 * @param nodeType The nodeType to set.
	 */
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * @return Returns the mapStatus.
	 */
	public String getMapStatus() {
		return mapStatus;
	}

	/**
	 * @param mapStatus The mapStatus to set.
	 */
	public void setMapStatus(String mapStatus) {
		this.mapStatus = mapStatus;
	}

	/**
	 * @return the targetFieldInfoList
	 */
	public List getTargetFieldInfoList() {
		return targetFieldInfoList;
	}

	/**
	 * @param targetFieldInfoList the targetFieldInfoList to set
	 */
	public void setTargetFieldInfoList(List targetFieldInfoList) {
		// Stores the given list itself rather than a copy; the raw List element type is not
		// checked here.
		this.targetFieldInfoList = targetFieldInfoList;
	}

	/**
	 * @return the mapTimes
	 */
	public int getMapTimes() {
		return mapTimes;
	}

	/**
	 * @param mapTimes the mapTimes to set
	 */
	public void setMapTimes(int mapTimes) {
		this.mapTimes = mapTimes;
	}

}
