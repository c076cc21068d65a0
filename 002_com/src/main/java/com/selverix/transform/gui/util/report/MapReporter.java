/*
 * Builds an HTML mapping report with Apache Velocity templates, showing for each source field of a
 * project which target fields it feeds. report() first calls init(), which finds the source tree
 * root, registers every source node and walks each target tree to collect ReportItems per source
 * node. It then picks a JDBC-to-JDBC template, after reading column types through JDBC metadata in
 * fetchDataType, or else the general template. It fills a VelocityContext with TargetInfo and
 * SrcFieldInfo lists and writes the result to report.html. The report-item map, the ordered list
 * of used source nodes and the two column-type maps must be filled by init and fetchDataType
 * before the build methods read them.
 */
package com.selverix.transform.gui.util.report;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.tree.RootNode;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.DbConnection;
import com.selverix.transform.gui.model.DelimitedSource;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.JdbcLookup;
import com.selverix.transform.gui.model.JdbcReplaceFunction;
import com.selverix.transform.gui.model.JdbcSource;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.SubinputsStructure;
import com.selverix.transform.gui.tree.FunctionNode;
import com.selverix.transform.gui.tree.SourceNode;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.util.ResourceHelper;
import com.selverix.transform.util.database.ConnectionManager;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

public class MapReporter {

	/**
	 * Name of the resource bundle that is loaded into reportResource when the class is first
	 * loaded.
	 */
	public static final String FUNCTION_REPORT_PROPERTIES = "magicgate.functionReport.properties";

	public static ResourceBundle reportResource = ResourceHelper.getBundle(FUNCTION_REPORT_PROPERTIES);
	
	/**
	 * Project whose source data, target data, target trees and JDBC lookups feed the whole report.
	 */
	protected ProjectModel project = null;
	/**
	 * Root of the source tree; when the constructor receives null, init looks it up through the
	 * target mappings.
	 */
	protected RootNode rootNode;

	/**
	 * Roots of the target trees, matched by position with the entries of targetFormats;
	 * mapTargetNodes walks both lists together.
	 */
	protected final List targetTreeRoots;

	protected final List targetFormats;

	/**
	 * First entry of the project's source data; getSourceID turns it into the source name shown in
	 * the report.
	 */
	protected final DataFormat sourceFormat;

	/**
	 * Maps each SourceNode to a List of ReportItem, one item for each target node that reads from
	 * it, either directly or through a function.
	 */
	private Map sourceReportItems;

	/**
	 * Source nodes in the order they were first met, without duplicates; this order becomes the
	 * row order of the report.
	 */
	private List usedSourceNodes;
	
    private Map srcDataTypes = new HashMap(); //the list of source's table column data type
    
    private Map targetDataTypes = new HashMap(); //the list of target's table column data type
    
    private Map caseTypes = new HashMap();

	/**
	 * Takes the source format from index 0 of the project's source data, so that list must not be
	 * empty.
	 */
	public MapReporter(RootNode source, ProjectModel project) {
		this.project = project;
		this.rootNode = source;
		targetFormats = project.getTargetData();
		sourceFormat = (DataFormat) project.getSourceData().get(0);
		targetTreeRoots = project.getTargetTreeRoots();
		sourceReportItems = new HashMap();
		usedSourceNodes = new ArrayList();
	}

	/**
	 * Returns the rendered report text, or null when no source root can be found; in that case no
	 * file is written either.
	 */
	public String report() {
		String ret = null;
		String templateFn = null;
		
		init();
		if (rootNode != null) {
		    DataFormat tmpDF;
		    
		    // The plain JDBC source is checked before the multiple-input case, and only these two
		    // branches fill the column-type maps; in the general branch getSrcDataTypeByName finds
		    // nothing unless fetchDataType was called beforehand.
		    if (isJdbcToJdbc(project)) {
		        logDebug("this is a jdbc to jdbc");
		        templateFn = "config/MappingReport_Jdbc2Jdbc.vm";
		        tmpDF = project.mappingView.getSourceFormat();
		        fetchDataType(tmpDF, project);
		        ret = buildJdbcReport(templateFn);
		    }
		    else 
		        if (isMultiJdbcToJdbc(project)) {
		            logDebug("this is a multi jdbc to jdbc");
		            templateFn = "config/MappingReport_Jdbc2Jdbc.vm";
		            tmpDF = project.mappingView.getSourceFormat();
		            // isMultiJdbcToJdbc has already proved there is exactly one subinput and that
		            // it is JDBC, so element 0 is the format whose columns are fetched.
		            FormatNode tmpDFD = tmpDF.getFormatData();
		            SubinputsStructure dfMulti = (SubinputsStructure)tmpDFD;
		            List dfList = dfMulti.getSubinputs();
		            tmpDF = (DataFormat)dfList.get(0);
		            fetchDataType(tmpDF, project);
		            ret = buildJdbcReport(templateFn);
		        }
		        else {
		            templateFn = "config/MappingReport.vm";
		            ret = buildMappingReport(templateFn);
		        }
		    try {
		        // Writes report.html relative to the working directory and replaces any earlier
		        // file; if writing fails, the returned string is still the full report.
		        FileWriter writer = new FileWriter(new File("report.html"));
		        try {
		            writer.write(ret);
		            writer.flush();
		        } finally {
		            writer.close();
		        }
		    }
		    catch(Exception ex)
		    {
		        
		    }
		}

		return ret;
	}

	/**
	 * registerSourceNodes runs before mapTargetNodes, so every source node under the root already
	 * has a list in sourceReportItems and a place in usedSourceNodes before mappings are recorded
	 * against it.
	 */
	public void init() {
		if (rootNode == null)
			rootNode = findRootNode(targetTreeRoots);
		if (rootNode != null) {
			registerSourceNodes(rootNode);
			mapTargetNodes();
		}
	}

	/**
	 * Builds the mapping report on the base of different templates for 
	 * different source or target.
	 * 
	 * @param templateFile
	 *            the name of the template
	 */
    private String buildMappingReport(String templateFile) {
        StringBuffer sb = new StringBuffer(1024);

        try
        {
            // If Velocity fails to start, the build ends here and the report consists only of the
            // exception message.
            Velocity.init();
        }
        catch(Exception ex)
        {
            sb.append(ex.getMessage());
            return sb.toString();
        }

        VelocityContext context = new VelocityContext();
        context.put("reportTitle", GuiResources.getDefaultString("reportTitle"));
        String sourceId = getSourceID(sourceFormat);
        // isTable lets the template label the source as a database table; it is true only for a
        // plain JDBC source, not for a multiple-input source.
        boolean isTable = false;
        if (sourceFormat.getFormat() == DataFormat.FORMAT_JDBC)
            isTable = true;
        context.put("isTable", new Boolean(isTable));
        context.put("sourceName", sourceId);
        
        // get target file name list
        List targetInfoList = new ArrayList();    
        // A JDBC or SQL target that uses a table is shown under its table name, and every other
        // target under its format name; the format name is always kept as targetName.
        for (Iterator iter = targetFormats.iterator(); iter.hasNext();) 
        {
            DataFormat dataFormat = (DataFormat) iter.next();
            String name = dataFormat.getName();
            if (dataFormat.getFormat() == DataFormat.FORMAT_JDBC) {
                if (dataFormat.getJdbcFormat().isUseTable()) {
                    name = dataFormat.getJdbcFormat().getTable();
                }            
            }
            else if (dataFormat.getFormat() == DataFormat.FORMAT_SQL) {
                if (dataFormat.getSqlFormat().isUseTable()) { 
                    name = dataFormat.getSqlFormat().getTableName();
                }            
            }
            TargetInfo ti = new TargetInfo();
            ti.setName(name);
            ti.setTargetName(dataFormat.getName());
            targetInfoList.add(ti);  
        }
        context.put("targetInfoList", targetInfoList);
        
        // get source field info
        List tmpList = new ArrayList();
        Iterator it = usedSourceNodes.iterator();
        while (it.hasNext()) {
            SourceNode source = (SourceNode)it.next();
            // A node with children is left out unless at least one target reads from it, while a
            // leaf is always listed, marked not used when it has no items.
            if (source.getChildCount() > 0) {
                if ((sourceReportItems.get(source) == null) ||
                        (((List)sourceReportItems.get(source)).size() == 0)) {
                    continue;
                }
            }
            
            SrcFieldInfo sfi = new SrcFieldInfo();
            String srcName = source.getName();
            sfi.setName(srcName);
            sfi.setNodeType(source.getTypeName());
            // --set source data type
            sfi.setDataType(getSrcDataTypeByName(srcName.toUpperCase()));
            
            List reportItemList = (List) sourceReportItems.get(source);
            if (reportItemList == null || reportItemList.size() == 0) {
                sfi.setMapStatus(GuiResources.getDefaultString("mapStatusNotUsed"));
            } 
            else {
                sfi.setMapStatus(GuiResources.getDefaultString("mapStatusMapped"));
                // mapTimes counts report items. For example, a field feeding two targets directly
                // and a third through a function has 3.
                sfi.setMapTimes(reportItemList.size());
                List tfiList = new ArrayList();
                for (Iterator reportIterator = reportItemList.iterator(); reportIterator
                        .hasNext();) {
                    ReportItem item = (ReportItem) reportIterator.next();
                    TargetFieldInfo tfi = item.getInfo();
                    tfiList.add(tfi);
                }
                sfi.setTargetFieldInfoList(tfiList);
            }
            tmpList.add(sfi);
        }
        context.put("srcFieldInfoList", tmpList);
        buildReport(sb, templateFile, context); 
        return sb.toString();
    }
    
    /**
     * Errors are appended to sb as plain text, so on failure the caller receives a message in
     * place of the rendered HTML.
     */
    public void buildReport(StringBuffer sb, String templateFile, VelocityContext context) {
        logDebug("templateFile=" + templateFile);
            
        Template template = null;
        
        try
        {
            template = Velocity.getTemplate(templateFile);
        }
        catch( ResourceNotFoundException rnfe )
        {
            sb.append("error : cannot find template " + templateFile);
        }
        catch( ParseErrorException pee )
        {
            sb.append("Syntax error in template " + templateFile + ":" + pee);
        }
        catch(Exception ex)
        {
            sb.append(ex.getMessage());
        }

        if (template != null)
        {
            StringWriter writer = new StringWriter();
            try
            {
                template.merge(context, writer);
            }
            catch(Exception ex)
            {
                sb.append(ex.getMessage());
            }
            // When the merge fails, the message comes first and is followed by whatever the
            // template had written before the failure.
            sb.append(writer.getBuffer().toString());
        }    
    }
    
    /**
     * Builds report for mapping between jdbcs.
     * 
     * @param templateFile
     *            the name of the template
     */
    private String buildJdbcReport(String templateFile) {
        // Differs from buildMappingReport in that it passes only the distinct target table names,
        // not the TargetInfo list, and sets no isTable flag.
        StringBuffer sb = new StringBuffer(1024);

        try
        {
            Velocity.init();
        }
        catch(Exception ex)
        {
            sb.append(ex.getMessage());
            return sb.toString();
        }

        VelocityContext context = new VelocityContext();
        context.put("reportTitle", GuiResources.getDefaultString("reportTitle"));
        String sourceId = getSourceID(sourceFormat);
    
        context.put("sourceName", sourceId);
        
        // get target file name list
        List targetInfoList = new ArrayList();    
        for (Iterator iter = targetFormats.iterator(); iter.hasNext();) 
        {
            DataFormat dataFormat = (DataFormat) iter.next();
            TargetInfo ti = new TargetInfo();
            // getTableName yields "unknown" for a target that is not JDBC, and all such targets
            // collapse into one "unknown" entry below.
            ti.setName(getTableName(dataFormat));
            ti.setTargetName(dataFormat.getName());
            targetInfoList.add(ti);  
        }
        // Two targets that write to the same table appear once, in the order first seen.
        List targetTabNameList = getUniqueTabNameList(targetInfoList);
        context.put("targetTabNameList", targetTabNameList);
           
        // get source table name info
        List tmpList = new ArrayList();
        Iterator it = usedSourceNodes.iterator();
        while (it.hasNext()) {
            SourceNode source = (SourceNode)it.next();
            if (source.getChildCount() > 0) {
                if ((sourceReportItems.get(source) == null) ||
                        (((List)sourceReportItems.get(source)).size() == 0)) {
                    continue;
                }
            }
            
            SrcFieldInfo sfi = new SrcFieldInfo();
            String srcName = source.getName();
            sfi.setName(srcName);
            sfi.setNodeType(source.getTypeName());
            // --set source data type
            sfi.setDataType(getSrcDataTypeByName(srcName.toUpperCase()));
            
            List reportItemList = (List) sourceReportItems.get(source);
            if (reportItemList == null || reportItemList.size() == 0) {
                sfi.setMapStatus(GuiResources.getDefaultString("mapStatusNotUsed"));
            } 
            else {
                sfi.setMapStatus(GuiResources.getDefaultString("mapStatusMapped"));
                sfi.setMapTimes(reportItemList.size());
                List tfiList = new ArrayList();
                for (Iterator reportIterator = reportItemList.iterator(); reportIterator
                        .hasNext();) {
                    ReportItem item = (ReportItem) reportIterator.next();
                    TargetFieldInfo tfi = item.getInfo();
                    tfiList.add(tfi);
                }
                sfi.setTargetFieldInfoList(tfiList);
            }
            tmpList.add(sfi);
        }
        context.put("srcFieldInfoList", tmpList);
        buildReport(sb, templateFile, context); 
        return sb.toString();
    }
    

	/**
	 * Pairs target tree roots with target formats by position and stops when either list runs out;
	 * every child of a root is cast to TargetNode.
	 */
	private void mapTargetNodes() {
		DataFormat dataFormat;
		for (Iterator mapIterator = targetTreeRoots.iterator(), formatIterator = targetFormats
				.iterator(); mapIterator.hasNext() && formatIterator.hasNext();) {
			dataFormat = (DataFormat) formatIterator.next();
			DefaultMutableTreeNode dummy = (DefaultMutableTreeNode) mapIterator
					.next();
			for (Enumeration children = dummy.children(); children
					.hasMoreElements();) {
				TargetNode targetNode = (TargetNode) children.nextElement();
				recordMappings(targetNode, dataFormat);
			}
		}
	}

	/**
	 * A target with a direct source adds one item for that source, while a function adds one item
	 * for each source object the function collects. The method then recurses into the children, so
	 * nested targets are recorded too, and a target with no source still has its children visited.
	 */
	private void recordMappings(TargetNode targetNode, DataFormat dataFormat) {
		Object source = targetNode.getSource();
		if (source instanceof SourceNode) {
			SourceNode sourceNode = (SourceNode) source;
			List list = (List) sourceReportItems.get(sourceNode);
			if (list == null)
				list = new ArrayList();
			if (!usedSourceNodes.contains(sourceNode)) {
				usedSourceNodes.add(sourceNode);
			}
			ReportItem item = new ReportItem(project, dataFormat, targetNode, this);
			list.add(item);
		} else if (source instanceof FunctionNode) {
			FunctionNode functionNode = (FunctionNode) source;
			Collection functionSourceNodes = functionNode.collectSourceObjects();
			if (functionSourceNodes != null) {
				for (Iterator it = functionSourceNodes.iterator(); it.hasNext();) {
					SourceNode sourceNode = (SourceNode) it.next();
					List list = (List) sourceReportItems.get(sourceNode);
					if (list == null)
						list = new ArrayList();
					if (!usedSourceNodes.contains(sourceNode)) {
						usedSourceNodes.add(sourceNode);
					}
					ReportItem item = new ReportItem(project, dataFormat, targetNode, this);
					list.add(item);
				}
			}
		}
		for (Enumeration enu = targetNode.children(); enu.hasMoreElements();) {
			TargetNode childNode = (TargetNode) enu.nextElement();
			recordMappings(childNode, dataFormat);
		}
	}

	/**
	 * Scans the target trees in order and returns the root of the first source reached from any
	 * top-level target node; it returns null when no target maps anything.
	 */
	private RootNode findRootNode(List mapping) {
		RootNode root = null;
		DefaultMutableTreeNode dummy;
		TargetNode targetNode;
		Enumeration children;
		for (Iterator it = mapping.iterator(); it.hasNext();) {
			dummy = (DefaultMutableTreeNode) it.next();
			for (children = dummy.children(); children.hasMoreElements();) {
				targetNode = (TargetNode) children.nextElement();
				root = findRootFromTarget(targetNode);
				if (root != null)
					return root;
			}
		}
		return root;
	}

	/**
	 * A target with a direct source returns that source's root, and a function returns the root of
	 * the first source it collects. Only a target with neither kind of source descends into its
	 * children, so a function that collects no sources yields null without looking at those
	 * children.
	 */
	private RootNode findRootFromTarget(TargetNode targetNode) {
		RootNode root = null;
		FunctionNode functionNode;
		SourceNode sourceNode;
		Enumeration enu;
		Collection functionSourceNodes;
		Iterator it;
		Object object = targetNode.getSource();
		if (object instanceof SourceNode) {
			root = (RootNode) ((SourceNode) object).getRoot();
			return root;
		} else if (object instanceof FunctionNode) {
			functionNode = (FunctionNode) object;
			functionSourceNodes = functionNode.collectSourceObjects();
			if (functionSourceNodes != null) {
				for (it = functionSourceNodes.iterator(); it.hasNext();) {
					sourceNode = (SourceNode) it.next();
					root = (RootNode) sourceNode.getRoot();
					return root;
				}
			}
		} else {
			for (enu = targetNode.children(); enu.hasMoreElements();) {
				targetNode = (TargetNode) enu.nextElement();
				root = findRootFromTarget(targetNode);
				if (root != null)
					return root;
			}
		}
		return root;
	}

	/**
	 * Walks the tree in pre-order, so parents come before their children in usedSourceNodes; the
	 * starting node is registered only if it is itself a SourceNode.
	 */
	private void registerSourceNodes(RootNode sourceNode) {
		if (sourceNode instanceof SourceNode) {
			if (sourceReportItems.get(sourceNode) == null) {
				sourceReportItems.put(sourceNode, new ArrayList());
			}
			if (!usedSourceNodes.contains(sourceNode)) {
				usedSourceNodes.add(sourceNode);
			}
		}
		for (Enumeration enu = sourceNode.children(); enu.hasMoreElements();) {
			Object object = enu.nextElement();
			if (object instanceof SourceNode) {
				registerSourceNodes((SourceNode) object);
			} else {
				// Children of any other node type are only logged, and their subtrees are not
				// visited.
				logDebug("found non SourceTreeNode: "
						+ object.getClass().getName());
			}

		}
	}

	/**
	 * Searches the replace functions of every JDBC lookup in list order and returns the first
	 * whose name equals id; it returns null when the project has no lookups or nothing matches,
	 * and id must not be null.
	 */
	public static JdbcReplaceFunction findJDBCReplace(ProjectModel prj, String id) {

		List jdbcLookups = prj.jdbcLookups;
		if (jdbcLookups == null)
			return null;
		for (Iterator it = jdbcLookups.iterator(); it.hasNext();) {
			JdbcLookup lookup = (JdbcLookup) it.next();
			for (Iterator replaceIte = lookup.items.iterator(); replaceIte
					.hasNext();) {
				JdbcReplaceFunction item = (JdbcReplaceFunction) replaceIte
						.next();
				if (id.equals(item.getName())) {
					return item;
				}
			}
		}
		return null;

	}

	/**
	 * Returns the first lookup whose id equals the given id, or null when there are no lookups or
	 * none matches.
	 */
	public static JdbcLookup findJDBCLookupTable(ProjectModel prj, String id) {
		List jdbcLookups = prj.jdbcLookups;
		if (jdbcLookups == null)
			return null;
		for (Iterator it = jdbcLookups.iterator(); it.hasNext();) {
			JdbcLookup lookup = (JdbcLookup) it.next();
			if (id.equals(lookup.getId())) {
				return lookup;
			}
		}
		return null;
	}
	
	public DataFormat getSourceFormat()
	{
	    return sourceFormat;
	}

	/**
	 * Uses a ReportItem built without a reporter only to turn the target node's source into its
	 * description text.
	 */
	public static String getDescription(ProjectModel prj, DataFormat format, TargetNode targetNode) {
		String ret = null;
		Object source = targetNode.getSource();
		ReportItem item = new ReportItem(prj, format, targetNode);
		ret = item.describeSource(source);
		return ret;
	}

	/**
	 * Returns the name under which the source data format is shown in the report.
	 * 
	 * @param srcFormat
	 *            the source data format
	 */
    public static String getSourceID(DataFormat srcFormat) {
        // The data format's name is the fallback for every case that the switch does not replace.
        String sourceId = srcFormat.getName();
        switch(srcFormat.getFormat()) {
        case DataFormat.FORMAT_JDBC:
            sourceId = getTableName(srcFormat);
            break;
            
        case DataFormat.FORMAT_CSV:
            DelimitedSource csv = srcFormat.getCsvFormat();
            // Only the first instance file is used, stripped of its directory. For example,
            // "/data/in/orders.csv" becomes "orders.csv".
            sourceId = csv.getInstanceFiles()[0];
            File tmpFile = new File(sourceId);
            sourceId = tmpFile.getName();
            break;
            
        case DataFormat.FORMAT_MULTIPLEINPUTS:
            SubinputsStructure dfMulti = srcFormat.getMultipleInputsFormat();
            List dfList = dfMulti.getSubinputs();
            // A multiple-input source is named after a table only when it holds exactly one JDBC
            // subinput; otherwise the format name stays.
            if (dfList.size() != 1)
                break;
        
            DataFormat tmpDF = (DataFormat)dfList.get(0);
            if ( !isDfJdbc(tmpDF) )
                break;
        
            sourceId = getTableName(tmpDF);
            break;
           
        default:
            break;
        }
        return sourceId;
    }
    
    /**
     * Reads column types from database metadata into srcDataTypes for the source and into
     * targetDataTypes for each JDBC target. Each connection is released in finally, and any error
     * is printed and skipped, so the columns it affects later report "failed to get type".
     */
    public void fetchDataType(DataFormat srcDF, ProjectModel prj) {
        Connection conn = null;
    
        String colName;
   
        String colType;
        
        int colDisSize;
        
        int numberOfColumns;
        
        //Get source data type 
        FormatNode tmpDFD = srcDF.getFormatData();
        if ( tmpDFD instanceof JdbcSource ) {
            JdbcSource dfJDBC = (JdbcSource)tmpDFD;
            String connStr = dfJDBC.getDbConnector();
            DBConnector dbConn = DbConnection.findConnector(prj, connStr);
            Statement stmt = null;
            try {
                conn = ConnectionManager.getConnection (dbConn);
                stmt= conn.createStatement();
                ResultSet rset=null;
                if ( dfJDBC.isUseTable() ) {
                    // The query runs only to obtain its ResultSetMetaData; no rows are read.
                    rset = stmt.executeQuery("select * from " + dfJDBC.getTable());
                }
                else {
                    rset = stmt.executeQuery(dfJDBC.getQuery());
                }
   
                ResultSetMetaData rsmd = rset.getMetaData();
                numberOfColumns = rsmd.getColumnCount();
                
                for (int i = 1; i <= numberOfColumns; i++) {
                    colName = rsmd.getColumnName(i);
                    colType = rsmd.getColumnTypeName(i);
                    colDisSize = rsmd.getColumnDisplaySize(i);
                    // For example, a column "cust_id" of type INTEGER with display size 10 is
                    // stored under key "CUST_ID" with value "INTEGER(10)".
                    srcDataTypes.put(colName.toUpperCase(), 
                            colType + "(" + colDisSize + ")");
                }
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            finally {
                release(dbConn, conn, stmt);
            }
        }
        
        //Get target data type from multiple targets or single target
        Iterator it = prj.targetData.iterator();
        DataFormat tmpDF;
        while( it.hasNext() ) 
        {
            tmpDF = (DataFormat)it.next();
            tmpDFD = tmpDF.getFormatData();
            if ( tmpDFD instanceof JdbcSource ) {
                JdbcSource dfJDBC = (JdbcSource)tmpDFD;
                String connStr = dfJDBC.getDbConnector();
                DBConnector dbConn = DbConnection.findConnector(prj, connStr);
                conn = null;
                Statement stmt = null;

                try {
                    conn = ConnectionManager.getConnection (dbConn);
                    stmt= conn.createStatement();
                    ResultSet rset=null;
                    String tabName=null;
                    if ( dfJDBC.isUseTable() ) {
                        tabName = dfJDBC.getTable();
                    } 
                    else {
                        String oldSql = dfJDBC.getQuery();
                        // A query target is resolved to its table from the SQL text. For example,
                        // "insert into ORDERS values (?)" gives "ORDERS", which is then read as a
                        // whole table.
                        tabName = getTableName(oldSql);
                    }
                    
                    String sql = "select * from " + tabName;
                    rset = stmt.executeQuery(sql);

                    ResultSetMetaData rsmd = rset.getMetaData();
                    numberOfColumns = rsmd.getColumnCount ();
                    
                    for (int i = 1; i <= numberOfColumns; i++) {
                        colName = rsmd.getColumnName(i);
                        colType = rsmd.getColumnTypeName(i);
                        colDisSize = rsmd.getColumnDisplaySize(i);
                        
                        // The key joins table and column, both upper-cased. For example, "orders"
                        // and "cust_id" give "ORDERS.CUST_ID".
                        String key = tabName.toUpperCase() + "." + colName.toUpperCase();
                        String value = colType + "(" + colDisSize + ")";
                        targetDataTypes.put(key, value);
                    }
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
                finally {
                    release(dbConn, conn, stmt);
                }
            }
        }
    }
    
    /**
     * Closes the statement and gives the connection back to its manager; a failure of either is
     * printed and does not stop the other.
     */
    private static void release(DBConnector dbConn, Connection conn, Statement stmt) {
        try {
            if (stmt != null)
                stmt.close();
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            if (conn != null)
                ConnectionManager.releaseConnection(dbConn, conn);
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Expects an upper-cased column name as stored by fetchDataType, and returns "failed to get
     * type" when the name is missing.
     */
    public String getSrcDataTypeByName(String name) {
        Object obj = srcDataTypes.get(name);
        if (obj == null)
            return "failed to get type";
        else
            return (String)obj;
    }
    
    /**
     * Expects a key of the form TABLE.COLUMN in upper case, as built in fetchDataType.
     */
    public String getTargetDataTypeByName(String name) {
        Object obj = targetDataTypes.get(name);
        if (obj == null)
            return "failed to get type";
        else
            return (String)obj;
    }
    
    /**
     * Return true if the source and all targets are jdbc.
     * 
     * @param prj
     *            the project
     */
    public boolean isJdbcToJdbc(ProjectModel prj) {
        DataFormat tmpDF = prj.mappingView.getSourceFormat();
        FormatNode tmpDFD = tmpDF.getFormatData();

        // When the source is JDBC and the project has no targets, the loop is skipped and the
        // result is true.
        if ( !(tmpDFD instanceof JdbcSource) ) {
            return false;
        }
        
        Iterator it = prj.targetData.iterator();
        while( it.hasNext() ) {
            tmpDF = (DataFormat)it.next();
            tmpDFD = tmpDF.getFormatData();
            if( !(tmpDFD instanceof JdbcSource) ) {
                return false;
            }
        }
        return true;
    }
    /**
     * Return true if the source is a multiple-input format holding a single
     * jdbc input and all targets are jdbc.
     * 
     * @param prj
     *            the project
     */
    public boolean isMultiJdbcToJdbc(ProjectModel prj) {
        DataFormat tmpDF = prj.mappingView.getSourceFormat();
        FormatNode tmpDFD = tmpDF.getFormatData();
        if (tmpDFD instanceof SubinputsStructure) {
            SubinputsStructure dfMulti = (SubinputsStructure)tmpDFD;
            List dfList = dfMulti.getSubinputs();
            // Only a multiple-input source with exactly one subinput qualifies; zero or two
            // subinputs give false.
            if (dfList.size() != 1)
                return false;
        
            tmpDF = (DataFormat)dfList.get(0);
            if ( !isDfJdbc(tmpDF) )
                return false;
        
            Iterator it = prj.targetData.iterator();
            while( it.hasNext() ) {
                tmpDF = (DataFormat)it.next();
                if (!isDfJdbc(tmpDF)) {
                    return false;
                }
            }
            return true;
        }
        else 
            return false;
    }

    /**
     * Validate if DataFormat df is jdbc
     */
    public static boolean isDfJdbc(DataFormat df) {
        // A null format counts as not JDBC rather than causing an error.
        if (df == null) {
            return false;
        }
        FormatNode tmpDFD = df.getFormatData();  
        return ( (tmpDFD instanceof JdbcSource) ? true : false );
    }

    /**
     * Get a insert/update/select/delete sql table name
     * 
     * @param sql
     *            the sql statement
     */
    public static String getTableName(String sql) {
        // Works on whitespace-separated tokens and keeps the original case. For example, "SELECT
        // a, b FROM orders WHERE x=1" scans up to FROM and returns "orders", and an empty string
        // returns "unknown".
        String ret = "unknown";
        StringTokenizer st = new StringTokenizer(sql);
        if (st.hasMoreTokens()) {
            String command = st.nextToken();
            if ("insert".equalsIgnoreCase(command)) {
                // The token after INSERT or DELETE is skipped as the INTO or FROM keyword, so the
                // table is the third token.
                st.nextToken();
                ret = st.nextToken();
            } else if ("delete".equalsIgnoreCase(command)) {
                st.nextToken();
                ret = st.nextToken();
            } else if ("update".equalsIgnoreCase(command)) {
                ret = st.nextToken();
            } else if ("select".equalsIgnoreCase(command)) {
                // Scans until a FROM token is found; if the statement ends first, "unknown" is
                // returned.
                do {
                    if (!st.hasMoreTokens())
                        return ret;
                    String tmpStr = st.nextToken();
                    if ("from".equalsIgnoreCase(tmpStr)) {
                        ret = st.nextToken();
                        return ret;
                    }
                } while (true);
            }
        }
        return ret;
    }

    /**
     * Get a table name from dataformat df.
     * 
     * @param df
     *            the data format
     */
    public static String getTableName(DataFormat df) {
        // A format that is not JDBC yields "unknown"; a JDBC format uses its table when useTable
        // is set and otherwise parses its query.
        String ret = "unknown";
        FormatNode tmpDFD = df.getFormatData();
        if ( tmpDFD instanceof JdbcSource ) {
            JdbcSource dfJDBC = (JdbcSource)tmpDFD;
            
            if ( dfJDBC.isUseTable() ) {
                ret = dfJDBC.getTable();
            } 
            else {
                String oldSql = dfJDBC.getQuery();
                ret = getTableName(oldSql);
            }
        }
        return ret;
    }

    /**
     * Keeps the first occurrence of each name in input order, compared case-sensitively. For
     * example, names [A, B, A] give [A, B].
     */
    public static List getUniqueTabNameList(List tList) {
        List ret = new ArrayList();
        Iterator it = tList.iterator();
        while (it.hasNext()) {
            TargetInfo ti = (TargetInfo) it.next();
            String name = ti.getName();
            if (!ret.contains(name)) {
                ret.add(name);
            }
        }
        return ret;
    }
    
	/**
	 * Debug output goes straight to standard output with a fixed prefix.
	 */
	private static void logDebug(Object obj) {
		System.out.println("<D>MapReporter: " + obj);
	}

}
