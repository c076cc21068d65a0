package com.selverix.transform.util;

import com.selverix.transform.LicenseException;
import com.selverix.transform.debug.ConfigException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.DbConnection;
import com.selverix.transform.debug.LookupTable;
import com.selverix.transform.debug.VariableExpression;

import java.util.Iterator;
import java.util.Map;

/**
 * Factory methods for lookup tables and database connections.
 */
public class LookupTableFactory
{
	public static void main(String args[])
	{
	}
	
	private LookupTableFactory()
	{
	}

	/**
	 * Factory method for queries
	 * @param name lookup table name
	 * @param config of the tool
	 * @throws ConfigException
	 * @throws LicenseException
	 */
	public static LookupTable buildLookupTable(String name,
			Configure config)
			throws ConfigException, LicenseException
	{
		LookupTable ltab = null;
		// A missing entry fails with an error naming the table.
		Map lookProp = config.getItemValues(3,name);
		if (lookProp == null)
		{
			throw new ConfigException("ERROR", "200-0004",
					new String[]
					{name});
		}

		// The DBConnector entry must exist, or evaluating it throws NullPointerException.
		String connName = ((VariableExpression)lookProp.get("DBConnector")).evaluate();
		VariableExpression query = (VariableExpression)lookProp.get("query");
		boolean isQuery = true;
		if (query == null)
		{
			// "query" wins over "table" when both exist. isQuery tells LookupTable which form it
			// got.
			query = (VariableExpression)lookProp.get("table");
			isQuery = false;
		}
		if (query == null)
			throw new ConfigException("ERROR", "200-0012",
					new String[]
					{"table or query", "JDBCLookupTable-"+name});

		// The connection is configured only after the query or table check passes. Each table gets
		// a new DbConnection.
		DbConnection dbConn = buildDbConnection(connName,config);
		ltab = new LookupTable(name, dbConn, query, isQuery);
		return ltab;
	}

	/**
	 * Factory method for jdbc connections
	 * @param name of connection
	 * @param config file of the tool
	 * @return the connection
	 * @throws ConfigException
	 */
	public static DbConnection buildDbConnection(String name,
			Configure config)
			throws ConfigException
	{
		DbConnection conn = null;
		Map dbprop = config.getItemValues(0,name);
		if (dbprop == null)
		{
			throw new ConfigException("ERROR", "200-0005",
					new String[]
					{name});
		}
		
		// Builds a new connection object on every call.
		conn =	new DbConnection(dbprop);
		return conn;
	}

	/**
	 * Utility method to describe internal variables
	 * @param varMap
	 * @return description of internal variables as string
	 */
	public static String formatVariables(Map varMap)
	{
		StringBuffer sb = new StringBuffer();
		Iterator it;
		try
		{
			it = varMap.entrySet().iterator();
			// One "key=K value=V" line per entry, in the map's iteration order.
			while (it.hasNext())
			{
				Map.Entry en = (Map.Entry) it.next();
				String key = (String) en.getKey();
				VariableExpression value = (VariableExpression) en.getValue();
				sb.append("key=" + key + " value=" + value.evaluate());
				sb.append("\n");
			}
		}
		catch (Exception ex)
		{
			// The first failure, including a bad cast, stops the listing. Its message follows the
			// lines already written.
			sb.append(ex.getMessage());
		}
		return sb.toString();
	}

	public static void printLine(String s)
	{
		System.out.println(s);
	}
}
