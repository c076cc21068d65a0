/*
 * Writes table nodes to a database through the transaction manager taken from the configuration.
 * On the first call it reads the SQL query, column types and connector settings from the table,
 * and picks a JNDI connector when the settings hold a jndi_name key. These values are kept for
 * every later call. Each call then passes the table's records to the transaction manager's commit
 * and clears the record list. Failures become OutputExceptions given to the error handler, which
 * either absorbs them or causes the exception to be thrown.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.CascadeException;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.XDBConnector;
import com.selverix.transform.tree.SimpleTable;
import com.selverix.transform.util.database.SQLHelper;
import com.selverix.transform.util.database.TransactionManager;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * 写输出到数据库
 */
public class DatabaseOutput extends AbstractOutputHandler {
	TransactionManager transactionManager = null;						//事务管理器,负责提交记录

	String query = null; 												//用于写出的查询sql语句
	DBConnector connector = null;										//连接器

	int[] columnTypes = null; 											//字段类型
	protected List records = null; 										//记录集
	boolean topLevel; 													//是否为顶层节点

	/**
	 * 构造函数,初始化变量
	 * @param conf - 配置信息
	 * @param isTopLevel - 是否为顶层table
	 */
	public DatabaseOutput(Configure conf, boolean isTopLevel) {
		super.configure = conf;
		this.topLevel = isTopLevel;
		this.transactionManager = super.configure.getTransactionMgr();
	}

	/**
	 * 写输出
	 * @param element - 要写输出的xml或table节点
	 * @throws OutputException
	 */
	@Override
	public void output(Node element) throws OutputException {
		// Nodes other than SimpleTable are ignored, so XML elements produce no output here.
		if (element instanceof SimpleTable) {
			writeTable((SimpleTable)element);
		}
	}

	/**
	 * 写table节点
	 * @param table - table节点
	 * @throws OutputException
	 */
	private void writeTable(SimpleTable table) throws OutputException {
		List recordList = table.getRecordList();

		// The two OutputExceptions thrown in this block are caught by the catch below and wrapped
		// again at FATAL_ERROR level.
		try {
			//若是第一次进行写输出,则先获取sql语句,数据库连接器等.
			if (!written) {
				written = true;
				transactionManager.updateVariables();//更新事务的变量
				String connectorName = table.getConnector();//连接器名称
				this.query = table.getQuery();//sql语句
				if (query == null || query.length() == 0) {//sql语句有效性验证 
					throw new OutputException("ERROR", "502-0002");//sql语句不能为空
				}
				this.query = SQLHelper.filterQuery(this.query);
				this.columnTypes = table.getColumnTypes();//字段类型

				// The connector properties are looked up by the name the first table gives; tables
				// seen later reuse this connector and query.
				Map properties = super.configure.getItem(0, connectorName);
				if (properties == null) {//连接器不能为空
				    	throw new OutputException("ERROR", "502-0001",
				        		new String[] { connectorName });
				}
				//创建连接器
			    	if (properties.containsKey("jndi_name")) 
			    		this.connector = new XDBConnector(properties);//使用jndi
			    	else
			    		this.connector = new DBConnector(properties);
			    	if (LoggerFactory.getLogger() != null
			          	&& LoggerFactory.getLogger().isDebugEnabled())
			          	LoggerFactory.getLogger().debug("Start to write out JDBC query: " + query);
			}
	    } catch (Exception e) {
	    		OutputException oe = new OutputException("FATAL_ERROR", e);
		     try {
		         super.errorHandler.handleException(oe);
		     } catch (CascadeException ce) {
		    	 	throw oe;
		     }
	    }

		try {
			// The commit runs on every call, including after a setup error that the handler
			// absorbed.
			transactionManager.commit(connector, this, table, recordList, query, columnTypes);
		} catch (Exception te) {
	 	    String msgCode = null;
			String[] formatArgs = null;
			// Only a CascadeException whose level is ERROR keeps ERROR; every other failure is
			// FATAL_ERROR. Any CascadeException also passes on its code and format arguments.
			String level = "FATAL_ERROR";
			if (te instanceof CascadeException) {
				if (((CascadeException)te).getErrorLevel().
	                    equalsIgnoreCase("ERROR"))
	                level = "ERROR";
	            msgCode = ((CascadeException)te).getErrorCode();
	            formatArgs = ((CascadeException)te).getformatArguments();
	        }
	        OutputException oe = new OutputException(level, msgCode,
	                formatArgs, te);
	        try {
	        	super.errorHandler.handleException(oe);
	        } catch (CascadeException ce) {
	        	throw oe;
	        }
		}
		// Clearing the table's record list after the commit keeps the same records from being
		// written again on a later call.
		recordList.clear();
		return;
	}

	/**
	 * Stores the list for getRecords; nothing else in this class reads it.
	 */
	public void setRootContext(List list) {
		this.records = list;
	}

	public List getRecords() {
		return this.records;
	}

	public boolean isTopLevel() {
		return topLevel;
	}
}
