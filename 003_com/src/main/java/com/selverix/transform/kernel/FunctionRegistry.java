package com.selverix.transform.kernel;

import com.selverix.transform.LicenseException;
import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.DbConnection;
import com.selverix.transform.debug.LookupTable;
import com.selverix.transform.debug.ReplaceFunction;
import com.selverix.transform.debug.TransformException;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.util.LookupTableFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The FunctionRegistry deals with the external resources used in the program.
 * It holds connections, lookup tables and the replace functions built on
 * them.
 * 
 */
public class FunctionRegistry {

	/**
	 * Connection repository for application.
	 */
	public HashMap connections = new HashMap();

	/**
	 * Replace functions by name.
	 */
	private HashMap functions = new HashMap();

	/**
	 * The Application's connection to the actual In Memory LookupTables enabling
	 * the user to provide Lookup Data as functional arguments
	 */
	private HashMap lookupTables = new HashMap();

	/**
	 * Custom error handler.
	 * 
	 */
	protected ErrorHandler2 errorHandler = null;

	/**
	 * Reads a configure object into the various instances in the global registry
	 * layer
	 * 
	 * @param config
	 *            new configuration to load
	 */
	public void load(Configure config) throws TransformException,
			LicenseException {
		Map db = config.getConnectors();

		Iterator it = db.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry en = (Map.Entry) it.next();
			String name = (String) en.getKey();
			// One connection is built per connector name. addConnection keeps the first one
			// registered under a name.
			DbConnection conn = LookupTableFactory.buildDbConnection(name, config);

			addConnection(name, conn);
		}

		// Build the case functions
		Map rf = config.getCaseMap();
		// Case functions are added before the misc functions. Because the first one added wins, a
		// misc function with the same id as a case function is ignored.
		Iterator it1 = rf.keySet().iterator();
		String id;
		Map values;
		ReplaceFunction rfd;
		while (it1.hasNext()) {
			id = (String) it1.next();
			values = (Map) rf.get(id);
			rfd = new ReplaceFunction(id, values);
			addFunction(rfd);
		}

		// Build the other replace functions
		Map jf = config.getMiscMap();
		Iterator it2 = jf.keySet().iterator();
		VariableExpression match, replace;
		while (it2.hasNext()) {
			id = (String) it2.next();
			values = (Map) jf.get(id);

			// Each misc entry needs a "JDBCLookupTable" value. A table is built once per name and
			// shared by every function that uses it.
			String lookupName = ((VariableExpression) values
					.get("JDBCLookupTable")).evaluate();
			match = (VariableExpression) values.get("match");
			replace = (VariableExpression) values.get("replace");
			LookupTable lookup = (LookupTable) lookupTables.get(lookupName);

			if (lookup == null) {
				lookup = LookupTableFactory.buildLookupTable(lookupName, config);
				lookupTables.put(lookupName, lookup);
			}
			rfd = new ReplaceFunction(id, lookup, match, replace);
			addFunction(rfd);
		}
	}

	/**
	 * Adds a function unless one with the same name exists
	 * 
	 * @param rf
	 *            The function to add
	 */
	private void addFunction(ReplaceFunction rf) {
		final String name = rf.getName();
		// The first function added under a name wins; later ones are dropped.
		if (!functions.containsKey(name))
			functions.put(rf.getName(), rf);
	}

	/**
	 * Adds a connection unless one with the same name exists.
	 * 
	 * @param name
	 *            Connection name
	 * @param conn
	 *            Connection
	 */
	private void addConnection(String name, DbConnection conn) {
		if (!connections.containsKey(name))
			connections.put(name, conn);
	}

	/**
	 * removes all functions in the environment
	 */
	public void clearFunctions() {
		// Connections and lookup tables are kept, so a later load reuses them.
		functions.clear();
	}

	/**
	 * Retrieves a function by name
	 * 
	 * @param name
	 *            The name of the function
	 * @return the function
	 */
	public ReplaceFunction getFunction(String name) {
		ReplaceFunction fun = (ReplaceFunction) functions.get(name);
		return fun;
	}

	/**
	 * Places a function in the resource list
	 * 
	 * @param rf
	 *            The function to store
	 */
	private void putFunction(ReplaceFunction rf) {
		// Unlike addFunction, this overwrites an existing function with the same name.
		functions.put(rf.getName(), rf);
	}

	/**
	 * retrieve a Connection by name
	 * 
	 * @param name
	 *            Name of the connection
	 * @return the connection, or null if there is none
	 */
	public DbConnection getConnection(String name) {
		DbConnection conn = (DbConnection) connections.get(name);
		return conn;
	}

	/**
	 * Refresh the lookup table with the specific name. This will refresh the in
	 * memory lookup table and rebuild the mappings of all ReplaceFunctions
	 * referencing the given LookupName
	 * 
	 * @param id
	 *            Name of the lookup table
	 */
	public void refreshLookup(String id) throws Exception {
		LookupTable lookupTable = (LookupTable) lookupTables.get(id);
		if (lookupTable != null) {
			// The data is reloaded first, then only the functions bound to a table with this name
			// rebuild their mapping. An unknown id does nothing.
			lookupTable.loadData();
			Iterator it = functions.values().iterator();
			ReplaceFunction replaceFunc;
			while (it.hasNext()) {
				replaceFunc = (ReplaceFunction) it.next();
				lookupTable = replaceFunc.getLookup();
				if (lookupTable != null && lookupTable.getName().equals(id)) {
					replaceFunc.buildMapping();
				}
			}
		}
	}

	/**
	 * Set custom error handler
	 * 
	 * @param aErrorHandler
	 *            The error handler to use
	 */
	public void setErrorHandler(ErrorHandler2 aErrorHandler) {
		errorHandler = aErrorHandler;
	}

	/**
	 * @return the custom error handler
	 */
	public ErrorHandler2 getErrorHandler() {
		return errorHandler;
	}

	public static void main(String[] args) {
	}

	public static void printMessage(Object obj) {
		System.out.println("FunctionFactory: " + obj);

	}

}
