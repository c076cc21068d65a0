package com.selverix.transform.kernel;

import com.selverix.transform.ErrorHandler;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.LookupTableDef;
import com.selverix.transform.template.ReplaceFuncDef;
import com.selverix.transform.template.TemplateException;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.TemplateUtil;
import com.pelrivan.magicgate.kernel.function.Argument;
import com.pelrivan.magicgate.kernel.function.Function;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * RunningEnv define the running environment for a transform.
 *
 */


public class RunningEnv {

	/**
	 * Connectors map. The key is the connector name, and the value is Connector instance.
	 */
	public HashMap dbConnectorMap = new HashMap();
	/**
	 * Replace functions map. The key is the replace functions name, and the value is 
	 * ReplaceFunc instance.
	 */
	private HashMap replaceFuncMap = new HashMap();
	/**
	 * Lookup tables map. The key is the lookup table name.
	 */
	private HashMap lookupTableMap = new HashMap();

	protected ErrorHandler errorHandler = null;
	
	/**
	 * Process the connectors definition list and the replace functions definition list.
	 *
	 * @param config the configure object of the transform.
	 * @exception TemplateException throws a TemplateException exception if some error 
	 * occurred.
	 * @exception TransformException throws a TransformException exception if some error 
	 * occurred.
	 */
	public void processFuncDef(Configure config) throws TemplateException, TransformException {
		DBConnector conn;
		Iterator it;
		Map db = config.getDBConnectors();

		for (it = db.entrySet().iterator(); it.hasNext();) {
			Map.Entry en = (Map.Entry) it.next();
			String name = (String) en.getKey();
			conn = TemplateUtil.getDBConnector(name, config);
			addDBConnectorDef(name, conn);
		}
			
		ReplaceFuncDef rfd = null;
		Iterator it1;
		Map rf = config.getReplaceFunctions();

		for (it1 = rf.keySet().iterator(); it1.hasNext();) {
			String id = (String) it1.next();
			Map values = (Map) rf.get(id);
			rfd = new ReplaceFuncDef(id, values);
			addReplaceFuncDef(rfd);
		}
		
		Iterator it2;
		Map jf = config.getJdbcReplaceFunctions();

		for (it2 = jf.keySet().iterator(); it2.hasNext();) {
			String id = (String) it2.next();
			// Each JDBC replace function requires a JDBCLookupTable entry. Functions that name the
			// same table share one LookupTableDef, which is loaded once and kept in
			// lookupTableMap.
			Map values = (Map) jf.get(id);
			String lookupName =
				((Variable) values.get("JDBCLookupTable")).getValue();
			Variable match =
				((Variable) values.get("match"));
			Variable replace =
				((Variable) values.get("replace"));

			LookupTableDef lookup = (LookupTableDef) this.lookupTableMap.get(lookupName);
			if(lookup == null) {
				lookup = TemplateUtil.getLookupTable(lookupName, config);
	    		   this.lookupTableMap.put(lookupName, lookup);
			}
	
			rfd = new ReplaceFuncDef(id, lookup, match, replace);
			addReplaceFuncDef(rfd);
	    	}
	}
	
	private void addReplaceFuncDef(ReplaceFuncDef rf) {
		String name = rf.getID();

		// The first definition of an id wins. Because plain replace functions are added before
		// JDBC ones, a JDBC function with an id already taken is dropped.
		if (!replaceFuncMap.containsKey(name))
			this.replaceFuncMap.put(rf.getID(), rf);
	}

	private void addDBConnectorDef(String name, DBConnector conn) {
		if (!this.dbConnectorMap.containsKey(name))
			this.dbConnectorMap.put(name, conn);
	}

	public void clearReplaceFuncDef() {
		// lookupTableMap is left as is, so a later processFuncDef reuses the tables already
		// loaded.
		this.replaceFuncMap.clear();
	}

	public ReplaceFuncDef getReplaceFuncDef(String name) {
		ReplaceFuncDef fun = null;

		if (this.replaceFuncMap.containsKey(name))
			fun = (ReplaceFuncDef) this.replaceFuncMap.get(name);
		return fun;
	}

	private void setReplaceFuncDef(ReplaceFuncDef rf) {
		this.replaceFuncMap.put(rf.getID(), rf);
	}

	public DBConnector getDBConnectorDef(String name) {
		DBConnector conn = null;

		if (this.dbConnectorMap.containsKey(name))
			conn = (DBConnector) this.dbConnectorMap.get(name);
		return conn;
	}

	public void updateLookupTable(String id) throws Exception  {
		//get lookup table with id
		LookupTableDef lookupTable = (LookupTableDef) this.lookupTableMap.get(id);
		// An unknown id does nothing. Only tables loaded for JDBC replace functions can be
		// refreshed. After the table, every replace function using a table with the same id
		// reloads its data.
		if(lookupTable != null) {
			//refresh lookup table data
			lookupTable.getReplaceData();
			//check if ther is replacement function with the lookup table
			for(Iterator iterator = this.replaceFuncMap.values().iterator(); iterator.hasNext(); ) {
				ReplaceFuncDef replaceFunc = (ReplaceFuncDef)iterator.next();
				lookupTable = replaceFunc.getLookupTable();
				if(lookupTable != null && lookupTable.getID().equals(id)) {
					//refresh replacement data
					replaceFunc.getReplaceData();
				}
			}
		}
	}

	public void setErrorHandler(ErrorHandler aErrorHandler)
	{
		this.errorHandler = aErrorHandler;
	}

	public ErrorHandler getErrorHandler()
	{
		return this.errorHandler;
	}

	public static void debug(Object obj) {
		System.out.println("FunctionFactory: " + obj);
	}

	private class Key implements Comparable {
		Function af;

		Key(Function af) {
			this.af = af;
		}

		/**
		 * Keys are equal only when the function class, the argument count and every argument value
		 * match. Class names are compared other-to-this. Unequal argument values are ordered by
		 * class name, string form and identity; failed argument reads order by function identity.
		 */
		public int compareTo(Object a) {
			if (!(a instanceof Key))
				return -1;

			Function f = ((Key) a).af;
			int i = f.getClass().toString().compareTo(af.getClass().toString());
			if (i != 0)
				return i;

			Argument[] args = af.getFunctionContext().getArguments();
			Argument[] gs = f.getFunctionContext().getArguments();

			if (args.length != gs.length)
				return args.length - gs.length;

			for (i = 0; i < args.length; i++)
				try {
					Object o = args[i].getValueInstance();
					Object o1 = gs[i].getValueInstance();
					if (!(o == null ? o1 == null : o.equals(o1)))
						return order(o, o1);
				} catch (FunctionException ex) {
					return byIdentity(af, f);
				}

			return 0;
		}

		private int order(Object o, Object o1) {
			if (o == null)
				return -1;
			if (o1 == null)
				return 1;
			int c = o.getClass().getName().compareTo(o1.getClass().getName());
			if (c == 0)
				c = String.valueOf(o).compareTo(String.valueOf(o1));
			return c != 0 ? c : byIdentity(o, o1);
		}

		private int byIdentity(Object o, Object o1) {
			int h = System.identityHashCode(o);
			int h1 = System.identityHashCode(o1);
			return h < h1 ? -1 : (h > h1 ? 1 : 0);
		}

		public String toString() {
			StringBuffer sb = new StringBuffer(af.getName());
			sb.append("(");
			Argument[] args = af.getFunctionContext().getArguments();
			if (args.length > 0)
				try {
					sb.append(args[0].getValueInstance());
					for (int i = 1; i < args.length; i++) {
						sb.append(", ").append(args[i].getValueInstance());
					}
				} catch (FunctionException ex) {
				}

			sb.append(")");
			return sb.toString();
		}
	}

	private Map cachedValue = new TreeMap();

	public Object getCachedValue(Function af) throws FunctionException {
		Key k = new Key(af);
		Object ret = cachedValue.get(k);
		// A null result is not cached, so such a call runs again every time. Nothing in this class
		// removes entries.
		if (ret == null) {
			ret = af.internalExecute();
			cachedValue.put(k, ret);
		} else {
			LoggerFactory.getLogger().info("Cached function call: " + k + " = " + ret);
		}

		return ret;
	}
	
	/**
	 * Looks up only; the function is not executed, and null means no entry.
	 */
	public Object getExistingCachedValue(Function af) {
	  
		  Key k = new Key(af);
		  
		  return cachedValue.get(k);
	}
	
	public void setCachedValue(Function af, Object value) 
	{
	     Key k = new Key(af);
	     
	     // Replaces any value already stored for an equal key.
	     cachedValue.put(k, value);
	}
	    
}
