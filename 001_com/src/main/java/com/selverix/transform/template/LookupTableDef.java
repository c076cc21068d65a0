/*
 * Loads every row of a lookup query into memory as a map from each column name to the list of that
 * column's string values, which ReplaceFuncDef uses for its match and replace columns. The
 * Variable holds either a full SQL query or, when isQuery is false, a table name that is read with
 * select *. getData loads the rows the first time it is called and then returns the cached map,
 * while a direct call to getReplaceData reloads them. Only the id is written when the object is
 * serialized.
 */
package com.selverix.transform.template;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.util.database.ConnectionManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * 替换函数的查询表。<br>
 * 使用Variable记录查询语句或表名，以及DBConnector。
 * 
 * @see ReplaceFuncDef
 *
 */
public class LookupTableDef implements Serializable {
	
	/** 标识 */
	private String id = null;
	
	/** SQL指定的参数 */
	private DBConnector dbConn = null;
	private Variable query = null;
	private boolean isQuery = true;
	
	/** 各列的数据 */
	private Map data = null;
	
	public LookupTableDef(String id,DBConnector db,Variable q,boolean isQuery){
		this.id = id;
		this.dbConn = db;
		this.query = q;
                this.isQuery = isQuery;
	}
	
	public String getID(){
		return id;
	}
	
	public DBConnector getDBConnector(){
		return dbConn;
	}
	public String getQuery() throws TransformException{
		return query.getValue();
	}

	/**
	 * 缓冲表的数据
	 * @return 返回列名到该列所有数据的映射
	 * @throws FunctionException
	 */
	public Map getData() throws FunctionException {
		// A failed load leaves data null, so the next call tries again.
		if(data==null)
			getReplaceData();
		return data;
	}
	/**
	 * 执行查询（或查询整个表），按列名把所有列的数据读入缓冲。
	 * @throws FunctionException
	 */
	public void getReplaceData() throws FunctionException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		
		try {
			conn = ConnectionManager.getConnection(dbConn);
			stmt = conn.createStatement();

                        if(isQuery){
                            rset = stmt
					.executeQuery(query.getValue());
                        }else{
                            rset = stmt
					.executeQuery("select * from " + query.getValue());
                        }
			
			ResultSetMetaData rsmd = rset.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			List colNames = new ArrayList();
			for(int i=1;i<=numberOfColumns;i++){
				String colName = rsmd.getColumnName(i);
				colNames.add(colName);
			}
			// A LinkedHashMap keeps the columns in result-set order, and every list gains one
			// entry per row, so index i in each list belongs to row i. Two columns with the same
			// name share one list, which then receives two values per row.
			Map loaded = new LinkedHashMap();
			for( Iterator it = colNames.iterator();it.hasNext(); ){
				String colName = (String)it.next();
				loaded.put(colName,new ArrayList());
			}
			while (rset.next()) {
				for( Iterator it = colNames.iterator();it.hasNext(); ){
					String colName = (String)it.next();
					// An SQL NULL comes back as null and is stored as null.
					String value = rset.getString(colName);
					
					List values = (List)loaded.get(colName);
					values.add(value);
				}
			}
			// The field is assigned only after every row has been read, so a failure partway
			// through keeps the earlier cache.
			data = loaded;

		} catch (Exception e) {
			// Any failure, SQL or otherwise, is rethrown with this table's id and the cause's
			// text.
			throw new FunctionException("ERROR",
				                        "function.run.runtimeErr",
				                        new String[] {id, e.toString()});
		} finally {
			// A failure to close the statement is only printed, and the connection is still handed
			// back to ConnectionManager.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException se) {
					System.out.println(se.getMessage());
				}
			}
			if (conn != null) {
				ConnectionManager.releaseConnection(dbConn, conn);
			}
		}
	}

	
	public static void print(Object message) {
		System.out
				.println("From LookupTableDef: "
						+ message);
	}
	
	public static void main(String[] args) {}

	public Element toElement() {
		
		return new Element("Map",Template.getTemplateNS());
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(id);
		
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		id = (String) in.readObject();
		
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
	    sb.append('@');
	    return sb.toString();
	}

}
