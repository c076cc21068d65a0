/*
 * Builds one report row describing a single mapped target field. getInfo gathers the target's ID,
 * a format label with an optional table or query HTML fragment, the field name, its display name,
 * the kind of conversion and a text saying where the value comes from, and puts them into a
 * TargetFieldInfo. When a field is copied from a source node, the source side is read from the
 * first entry of the project's source data, and the sentence comes from report resource patterns
 * filled in by MessageFormat. Every method reads the public fields when it is called, so target
 * and targetFormat must be set before getInfo runs.
 */
package com.selverix.transform.gui.util.report;

import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.DatabaseSource;
import com.selverix.transform.gui.model.JdbcSource;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.tree.BaseNode;
import com.selverix.transform.gui.tree.ElementProperties;
import com.selverix.transform.gui.tree.FunctionNode;
import com.selverix.transform.gui.tree.MappingNode;
import com.selverix.transform.gui.tree.SourceNode;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.util.ResourceHelper;

import java.text.MessageFormat;

import javax.swing.tree.TreeNode;

public class ReportItem {
    public DataFormat targetFormat = null;
    public ProjectModel project = null;
    public TargetNode target = null;
    /**
     * Only the four-argument constructor sets this, and while it stays null getInfo leaves the
     * data type of the row unset.
     */
    public MapReporter reporter = null;

    /**
     * Constructor
     *
     * @param prj
     * @param Format
     * @param target
     */
    public ReportItem(ProjectModel prj, DataFormat Format,
                      TargetNode target) {
        this.project = prj;
        this.targetFormat = Format;
        this.target = target;
    }

    /**
     * Constructor
     *
     * @param prj
     * @param dataFormat
     * @param target
     * @param reporter
     */
    public ReportItem(ProjectModel prj, DataFormat dataFormat,
                      TargetNode target, MapReporter reporter) {
        this.project = prj;
        this.targetFormat = dataFormat;
        this.target = target;
        this.reporter = reporter;
    }

    /**
     * Fills every TargetFieldInfo property. The data type is filled only if a reporter is set, and
     * the conversion detail is built by describeSource from the target's current source.
     */
    public TargetFieldInfo getInfo() {
        TargetFieldInfo tfi = new TargetFieldInfo();
        String targetName = target.getName();
        tfi.setTargetID(MapReporter.getSourceID(targetFormat));
        tfi.setTargetFormat(getFormatName() + describeTarget());
        tfi.setName(targetName);
        if (reporter != null) {
            // The lookup key is the table name and the field name, both upper-cased and joined by
            // a dot, so table "orders" and field "id" give "ORDERS.ID".
            String key = MapReporter.getTableName(targetFormat).toUpperCase();
            key = key + "." + targetName.toUpperCase();
            tfi.setDataType(reporter.getTargetDataTypeByName(key));
        }
        // This cast requires the node's user object to be a BaseNode; any other object throws
        // ClassCastException here.
        BaseNode tmpObj = (BaseNode) target.getUserObject();
        tfi.setDescription(tmpObj.getDisplayName());
        tfi.setConversionType(getConversionType());
        tfi.setConversionDetail(describeSource(target.getSource()));
        return tfi;
    }

    /**
     * Describes the source of the target's mapping, prefixed by the
     * description of the parent node.
     */
    protected String describeSource(Object source) {
        // A source of any other type, including null, adds nothing, so the result is the parent
        // prefix or an empty string. With parent description "P" and the String source "42", the
        // result is "P 42".
        StringBuffer sb = new StringBuffer();
        String parentDesc = getParentNodeDesc();
        if (parentDesc != null) {
            sb.append(parentDesc + " ");
        }
        if (source instanceof SourceNode) {
            SourceNode sourceNode = (SourceNode) source;
            sb.append(getSourceDetails(sourceNode.getName()));
        } else if (source instanceof FunctionNode) {
            FunctionNode functionNode = (FunctionNode) source;
            try {
                sb.append(functionNode.toFunction().getDisplayStr());
            } catch (Exception ex) {
                // a function that cannot be described is left out
            }
        } else if (source instanceof String) {
            sb.append((String) source);
        }
        return sb.toString();
    }

    /**
     * MessageFormat fills the pattern slots in this order: {0} source ID, {1} source node name,
     * {2} target name, {3} target ID, {4} table name, {5} target name again. For database targets
     * the db pattern is used; all other formats use the file pattern.
     */
    public String getSourceDetails(String sourceNodeName) {
        StringBuffer buffer = new StringBuffer();
        String targetID = MapReporter.getSourceID(targetFormat);
        String sourceID = MapReporter.getSourceID(getSourceFormat());
        String targetNodeFullName = target.getName();
        String targetNodeName = target.getName();
        String pattern;
        String targetTableName;

        switch (targetFormat.getFormat()) {
            case DataFormat.FORMAT_JDBC:
                pattern = ResourceHelper.getValue(MapReporter.reportResource, "map.source.to.target.db.report");
                JdbcSource formatJDBC = targetFormat.getJdbcFormat();
                // If the JDBC target is defined by a query rather than a table, the target ID
                // fills the table-name slot {4}.
                if (formatJDBC.isUseTable()) {
                    targetTableName = formatJDBC.getTable();
                } else {
                    targetTableName = targetID;
                }
                buffer.append(MessageFormat.format(pattern, new String[]{sourceID, sourceNodeName, targetNodeFullName, targetID, targetTableName, targetNodeName}));
                break;
            case DataFormat.FORMAT_SQL:
                pattern = ResourceHelper.getValue(MapReporter.reportResource, "map.source.to.target.db.report");
                DatabaseSource formatSQL = targetFormat.getSqlFormat();
                // This follows the same rule as the JDBC case: a query-based SQL target falls back
                // to the target ID for slot {4}.
                if (formatSQL.isUseTable()) {
                    targetTableName = formatSQL.getTableName();
                } else {
                    targetTableName = targetID;
                }
                buffer.append(MessageFormat.format(pattern, new String[]{sourceID, sourceNodeName, targetNodeFullName, targetID, targetTableName, targetNodeName}));
                break;
            default:
                pattern = ResourceHelper.getValue(MapReporter.reportResource, "map.source.to.target.file.report");
                // The file pattern gets the target ID in both {3} and {4}, because a file target
                // has no table.
                buffer.append(MessageFormat.format(pattern, new String[]{sourceID, sourceNodeName, targetNodeFullName, targetID, targetID, targetNodeName}));
                break;
        }
        return buffer.toString();
    }

    /**
     * Maps the target's mapping type to the label shown in the report; any mapping type not listed
     * here gives "UNKNOWN".
     */
    private String getConversionType() {
        int mappingType = target.getMappingType();
        switch (mappingType) {
            case MappingNode.COPY_OF:
                return "Copy";
            case MappingNode.VALUE_OF:
                return "Field";
            case MappingNode.CONSTANT:
                return "Constant";
            case MappingNode.FUNCTION:
                return "Rule";
        }
        return "UNKNOWN";
    }

    /**
     * Get Format description of target node
     */
    private String describeTarget() {
        // Returns an HTML fragment appended to the format name, e.g.
        // "JDBC<br><b>Table:&nbsp;</b>ORDERS"; non-database formats add nothing.
        if (targetFormat.getFormat() == DataFormat.FORMAT_JDBC) {
            JdbcSource formatJDBC = targetFormat.getJdbcFormat();
            if (formatJDBC.isUseTable()) {
                return "<br><b>Table:&nbsp;</b>" + formatJDBC.getTable();
            } else {
                return "<br><b>SQL Query:&nbsp;</b>" + formatJDBC.getQuery();
            }
        } else if (targetFormat.getFormat() == DataFormat.FORMAT_SQL) {
            DatabaseSource formatSQL = targetFormat.getSqlFormat();
            if (formatSQL.isUseTable()) {
                return "<br><b>Table:&nbsp;</b>" + formatSQL.getTableName();
            } else {
                return "<br><b>SQL Query:&nbsp;</b>" + formatSQL.getQuery();
            }
        } else {
            return "";
        }
    }

    /**
     * Details of target node
     */
    private String getPropertyDetails() {
        // Only database targets have a SQL type. It is read from the mapping node's function
        // properties, which getOrCreateFunction supplies, and every other format returns an empty
        // string.
        if (targetFormat.getFormat() == DataFormat.FORMAT_JDBC || targetFormat.getFormat() == DataFormat.FORMAT_SQL) {
            MappingNode mNode = (MappingNode) target.getUserObject();
            ElementProperties function = mNode.getOrCreateFunction();
            if (function != null) {
                return function.getSqlType();
            }
        }
        return "";
    }

    /**
     * Returns the plain format label that getInfo prefixes to describeTarget's HTML fragment; a
     * format code with no case here gives "UNKNOWN".
     */
    private String getFormatName() {
        switch (targetFormat.getFormat()) {
            case DataFormat.FORMAT_XML:
                return "XML";
            case DataFormat.FORMAT_JDBC:
                return "JDBC";
            case DataFormat.FORMAT_SQL:
                return "SQL";
            case DataFormat.FORMAT_CSV:
                return "CSV";
            case DataFormat.FORMAT_FLATTEXT:
                return "FLATTEXT";
            case DataFormat.FORMAT_OBJECT:
                return "JAVAObject";
            case DataFormat.FORMAT_EDIX12:
                return "EDIX12";
            case DataFormat.FORMAT_EDIHIPAA:
                return "EDIHIPAA";
            case DataFormat.FORMAT_EDIFACT:
                return "EDIFACT";
            case DataFormat.FORMAT_SWIFT:
                return "SWIFT";
            case DataFormat.FORMAT_HL7:
                return "HL7";
            case DataFormat.FORMAT_IDOC:
                return "IDOC";
            case DataFormat.FORMAT_PDF:
                return "PDF";
            case DataFormat.FORMAT_COBOL:
                return "COBOL";
            case DataFormat.FORMAT_MULTIPLEINPUTS:
                return "MULTIPLEINPUTS";
        }
        return "UNKNOWN";
    }

    public DataFormat getSourceFormat() {
        // Only the first source data entry is read, so if a project has several sources the others
        // never appear in source details. The entry is cast to DataFormat.
        return (DataFormat) project.getSourceData().get(0);
    }

    public ProjectModel getProject() {
        return this.project;
    }

    /**
     * Returns null when the target's parent is not a TargetNode, for example at the tree root, and
     * describeSource then writes no prefix. Otherwise it returns the parent mapping's type name.
     */
    public String getParentNodeDesc() {
        String desc = null;
        TreeNode tnTn = target.getParent();
        if (tnTn instanceof TargetNode) {
            TargetNode parentNode = (TargetNode) tnTn;
            // The parent's user object must be a MappingNode; any other object throws
            // ClassCastException here.
            MappingNode tnObj = (MappingNode) parentNode.getUserObject();
            desc = tnObj.getMappingTypeName();
        }
        return desc;
	}

    public String toString() {
        // Gives a short debug label made of the format name and the target name, such as
        // "DataFormat:orders|id".
        return "DataFormat:" + this.targetFormat.getName() + "|" + target.getName();
    }

    /**
     * Prints the object to standard output with a "<D>ReportItem: " prefix.
     */
    private static void logItem(Object obj) {
        System.out.println("<D>ReportItem: " + obj);
    }


}
