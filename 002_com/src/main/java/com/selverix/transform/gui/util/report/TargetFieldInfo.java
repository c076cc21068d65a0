package com.selverix.transform.gui.util.report;

/**
 * Report row for one mapped target field, filled by ReportItem.getInfo. Fields stay null until
 * set.
 */
public class TargetFieldInfo {
    private String name = null;
    private String targetID = null;
    private String targetFormat = null;
    private String dataType = null;
    private String description = null;
    private String conversionType = null;
    private String conversionDetail = null;

    public TargetFieldInfo() {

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
     * @return Returns the targetID.
     */
    public String getTargetID() {
        return targetID;
    }

    /**
     * @param targetID The targetID to set.
     */
    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    /**
     * @return Returns the targetFormat.
     */
    public String getTargetFormat() {
        return targetFormat;
    }

    /**
     * @param targetFormat The targetFormat to set.
     */
    public void setTargetFormat(String targetFormat) {
        // May contain HTML markup, since the format name is followed by the table or query
        // fragment for database formats.
        this.targetFormat = targetFormat;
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
        // Stays null when the ReportItem was built without a reporter.
        this.dataType = dataType;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return Returns the conversionType.
     */
    public String getConversionType() {
        return conversionType;
    }

    /**
     * @param conversionType The conversionType to set.
     */
    public void setConversionType(String conversionType) {
        // One of Copy, Field, Constant, Rule or UNKNOWN when set from ReportItem.
        this.conversionType = conversionType;
    }

    /**
     * @return Returns the conversionDetail.
     */
    public String getConversionDetail() {
        return conversionDetail;
    }

    /**
     * @param conversionDetail The conversionDetail to set.
     */
    public void setConversionDetail(String conversionDetail) {
        this.conversionDetail = conversionDetail;
    }
}
