/*
 * Holds a template's configuration. parseConfig reads each Properties element and looks its name
 * up in PROPERTIES_NAME_LIST to get an integer alias. It stores the element's Attribute values
 * through updateItem in the map that getPropertyMap picks for that alias. Most groups are kept per
 * id as maps of Variable objects, while the variables group is merged flat as strings and
 * snapshotted so resetVariables can restore it. After parsing, the variables are checked for
 * cross-references, and the running environment and customer functions are set up from this
 * object; the accessors then read connectors, preferences and a lazily built transaction manager
 * from the stored maps.
 */
package com.selverix.transform.template;

import com.selverix.transform.CascadeException;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.kernel.function.FunctionFactory;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.database.ConnectionManager;
import com.selverix.transform.util.database.TransactionManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class Configure implements Serializable {

	/**
	 * May be null, in which case parseConfig skips loading the running environment; getRunningEnv
	 * needs it set.
	 */
	protected Template template = null;
	
	TransactionManager txManager_;
	String template_systemId_;

	/**
	 * Each name's position in this list is the integer alias used by parseConfig, updateItem and
	 * getPropertyMap, so the order of CONFIGURATION_PROPERTY_NAMES must match the switch cases
	 * there.
	 */
	public final static List PROPERTIES_NAME_LIST = new ArrayList();

	static {
		for (int i = 0; i < TemplateConstant.CONFIGURATION_PROPERTY_NAMES.length; i++)
			PROPERTIES_NAME_LIST.add(TemplateConstant.CONFIGURATION_PROPERTY_NAMES[i]);
	}
	private Map dbConnectors = new LinkedHashMap(1);

	private Map jdbcLookupTables = new LinkedHashMap(1);

	private Map jdbcReplaceFunctions = new LinkedHashMap(1);

	private Map customerFunctions = new LinkedHashMap(8);

	private Map replaceFunctions = new LinkedHashMap(2);

	private Map xmlFormatters = new LinkedHashMap(1);

	private Map variables = new LinkedHashMap(8);

	private Map transaction = new LinkedHashMap(8);

	private Map ediFormatters = new LinkedHashMap(1);

	private Map preferences = new LinkedHashMap(1);

	private Map processingInstructions = new LinkedHashMap(1);

	private Map cobolFormatters = new LinkedHashMap(2);

	private Map m_cobolIODirMap = new LinkedHashMap();

	private Map m_pdfAppendedPageFormatterMap = new LinkedHashMap();

	private Map m_XBRLContext = new LinkedHashMap();

	private Map m_XBRLUnit = new LinkedHashMap();

	private Map m_XBRLEntity = new LinkedHashMap();

	private Map m_XBRLPeriod = new LinkedHashMap();

	private Map m_XBRLScenario = new LinkedHashMap();

	/**
	 * Read only when getTransactionMgr first builds the manager, so it has to be set before that
	 * call.
	 */
	private boolean needOutputTree = false;

	// Copy of the parsed variables, used by resetVariables()
	private Map original_variables = new LinkedHashMap(8);

	public static void debug(Object obj) {
		System.out.println("From Configure.java: " + obj);
	}

	public Configure(Template t) {
		this.template = t;
	}

	/**
	 * Fills the item maps from the Properties children of el first, so the cross-loop check, the
	 * running environment and FunctionFactory all see the fully parsed maps.
	 */
	public void parseConfig(Element el) throws Exception {

		List properties = el.getChildren("Properties", Template.getTemplateNS());

		if (properties != null) {
			for (Iterator it = properties.iterator(); it.hasNext();) {
				Element property = (Element) it.next();

				String name = CommonUtil.zGetAttributeValue(property, "name",
						Template.getTemplateNS());
				// Names not in the list give -1, and the whole element is then ignored.
				int item_alias = PROPERTIES_NAME_LIST.indexOf(name);
				if (item_alias == -1) {
					continue;
				}

				String id = CommonUtil
						.zGetAttributeValue(property, "id", Template.getTemplateNS());

				Map values = new LinkedHashMap();

				List attrs = property.getChildren("Attribute", Template.getTemplateNS());

				if (attrs != null) {
					for (Iterator attrIt = attrs.iterator(); attrIt.hasNext();) {
						Element attr = (Element) attrIt.next();

						String attrName = CommonUtil.zGetAttributeValue(attr, "name",
								Template.getTemplateNS());
						String attrValue = CommonUtil.zGetAttributeValue(attr, "value",
								Template.getTemplateNS());

						// For the transaction group, "false" becomes COMMIT_IGNORE_FAIL and "true"
						// becomes COMMIT_THROW_EXCEPTION, in any case; other values pass through
						// unchanged.
						if (item_alias == 8) {

							if (attrValue.equalsIgnoreCase("false")) {
								attrValue = "COMMIT_IGNORE_FAIL";
							} else if (attrValue.equalsIgnoreCase("true")) {
								attrValue = "COMMIT_THROW_EXCEPTION";
							}
						}

						// Variables stay plain strings because clone casts them to String; every
						// other group wraps the value in a Variable that is given the variables
						// map.
						if (item_alias == 7) // Variables
						{
							values.put(attrName, attrValue);
						} else {
							values.put(attrName, new Variable(attrValue, variables));
						}
					}
				}

				updateItem(item_alias, id, values);
			}
		}

		// Runs only after every element is stored, so the complete set of variables is examined; a
		// false result aborts parsing.
		if (!Variable.checkCrossLoop(variables)) {
			throw new TransformException("FATAL_ERROR", "variables are cross refrenced");
		}

		// Set running environment
		if (template != null) {
			getRunningEnv().load(this);
		}

		FunctionFactory.processCustomerFunc(this);

	}

	/**
	 * Built once, so later changes to transaction or needOutputTree do not reach the cached
	 * manager.
	 */
	public TransactionManager getTransactionMgr() {
		if (txManager_ == null)
			txManager_ = TransactionManager.getInstance(transaction, needOutputTree);

		return txManager_;
	}

	public String getTemplateSystemID() {
		return this.template_systemId_;
	}

	/**
	 * Reserves item_id with a null value; returns false if the id already exists or the alias has
	 * no map, such as 5.
	 */
	public boolean createItem(int item_alias, String item_id) {
		Map itemMap = getPropertyMap(item_alias);
		if (itemMap != null) {
			if (itemMap.containsKey(item_id)) {
				return false;
			} else {
				itemMap.put(item_id, null);
				return true;
			}
		}
		return false;
	}

	public boolean updateItem(int item_alias, String item_id, Map values)
			throws Exception {

		Map itemMap = getPropertyMap(item_alias);
		if (itemMap != null) {
			// Aliases 7 and 8 merge attributes into one flat map and ignore item_id, so a repeated
			// key overwrites the earlier one; other aliases keep each element's map whole under
			// its id.
			if (item_alias == 7) {
				itemMap.putAll(values);
				// Snapshot of the parsed strings that resetVariables later restores.
				Map clone = clone(values);
				original_variables.putAll(clone);
			} else if (item_alias == 8) {
				itemMap.putAll(values);
			} else {
				itemMap.put(item_id, values);
			}

			// Only for connectors with a ConnectionCache attribute; its value must parse as an
			// int, and zero or less skips opening connections.
			if (item_alias == 0 && values.containsKey("ConnectionCache")) {
				Variable numVar = (Variable) values.get("ConnectionCache");
				int connectNum = Integer.parseInt(numVar.getValue());
				if (connectNum > 0) {
					DBConnector dbConnector = null;
					Connection connection = null;
					List connections = new ArrayList(connectNum);

					if (values.containsKey("jndi_name")) {
						dbConnector = new XDBConnector(values);
					} else {
						dbConnector = new DBConnector(values);
					}

					// Persistent storage connections are handled a different
					// way...we don't pre-open them here.
					if (dbConnector.isPersistentStorageConnector() == false) {
						// Opens connectNum connections and then releases them all; for
						// ConnectionCache 3, three are obtained and three handed back. If a
						// getConnection call fails, the finally still releases those already
						// opened, and the failure propagates.
						try {
							for (int i = 0; i < connectNum; i++) {
								connection = ConnectionManager.getConnection(dbConnector);
								connections.add(connection);
							}
						} finally {
							for (Iterator it = connections.iterator(); it.hasNext();) {
								connection = (Connection) it.next();
								ConnectionManager.releaseConnection(dbConnector, connection);
							}
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	public boolean deleteItem(int item_alias, String item_id) {
		Map itemMap = getPropertyMap(item_alias);
		if (itemMap != null) {
			if (itemMap.containsKey(item_id)) {
				itemMap.remove(item_id);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Keys come back in insertion order; an unmapped alias gives null and an empty group gives an
	 * empty array.
	 */
	public String[] getItemKeys(int item_alias) {
		Map itemMap = getPropertyMap(item_alias);
		String[] keys;
		if (itemMap != null) {
			keys = new String[itemMap.keySet().size()];
			itemMap.keySet().toArray(keys);
		} else {
			keys = null;
		}
		return keys;
	}

	/**
	 * Returns null for an unmapped alias, an unknown id, or an id reserved by createItem; the flat
	 * groups 7 and 8 hold single values rather than maps.
	 */
	public Map getItem(int item_alias, String item_id) {
		Map itemMap = getPropertyMap(item_alias);
		Map values;
		if (itemMap != null) {
			values = (Map) itemMap.get(item_id);
		} else {
			values = null;
		}
		return values;
	}

	/**
	 * Alias 5 and anything outside 0 to 19 give null, which every caller treats as an unknown
	 * group.
	 */
	private Map getPropertyMap(int item_alias) {
		Map retMap;
		switch (item_alias) {
		case 0:
			retMap = dbConnectors;
			break;
		case 1:
			retMap = xmlFormatters;
			break;
		case 2:
			retMap = replaceFunctions;
			break;
		case 3:
			retMap = jdbcLookupTables;
			break;
		case 4:
			retMap = customerFunctions;
			break;
		case 6:
			retMap = jdbcReplaceFunctions;
			break;
		case 7:
			retMap = variables;
			break;
		case 8:
			retMap = transaction;
			break;
		case 9:
			retMap = ediFormatters;
			break;
		case 10:
			retMap = preferences;
			break;
		case 11:
			retMap = processingInstructions;
			break;
		case 12:
			retMap = cobolFormatters;
			break;
		case 13:
			retMap = m_cobolIODirMap;
			break;
		case 14:
			retMap = m_pdfAppendedPageFormatterMap;
			break;
		case 15:
			retMap = m_XBRLContext;
			break;
		case 16:
			retMap = m_XBRLUnit;
			break;
		case 17:
			retMap = m_XBRLEntity;
			break;
		case 18:
			retMap = m_XBRLPeriod;
			break;
		case 19:
			retMap = m_XBRLScenario;
			break;
		default:
			retMap = null;
			break;
		}
		return retMap;
	}

	public Map getCustomerFunctions() {
		return customerFunctions;
	}

	public Map getReplaceFunctions() {
		return replaceFunctions;
	}

	public Map getJdbcReplaceFunctions() {
		return jdbcReplaceFunctions;
	}

	public Map getVariables() {
		return variables;
	}

	/**
	 * The map is cleared and refilled rather than replaced, so the instance handed to each
	 * Variable in parseConfig and returned by getVariables stays the same.
	 */
	public void resetVariables() {
		Map clone = clone(original_variables);
		variables.clear();
		variables.putAll(clone);
	}

	/**
	 * Copies a string-to-string map in order, keeping null values; a null map gives null and a
	 * non-String value throws ClassCastException.
	 */
	private Map clone(Map map) {
		Map ret = null;
		if (map != null) {
			ret = new LinkedHashMap(8);
			for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				String value = (String) map.get(key);
				if (value != null) {
					ret.put(new String(key), new String(value));
				} else {
					ret.put(new String(key), null);
				}
			}
		}
		return ret;
	}

	/**
	 * Reads the preferences entry stored under a null id; only a filePaths value other than
	 * relative, in any case, gives false, and a failing getValue keeps the default of true.
	 */
	public boolean isPathRelative() {
		boolean isRelative = true;
		Map map = (Map) preferences.get(null);
		if (map != null) {
			Variable var = (Variable) map.get("filePaths");
			if (var != null) {
				try {
					String relative = var.getValue();
					if (!"relative".equalsIgnoreCase(relative)) {
						isRelative = false;
					}
				} catch (Exception e) {
				}
			}
		}
		return isRelative;
	}

	/**
	 * Defaults to true; only errMsgInOutput equal to FALSE, in any case, turns it off.
	 */
	public boolean isErrMsgInOutput() {
		boolean isIn = true;
		Map map = (Map) preferences.get(null);
		if (map != null) {
			Variable var = (Variable) map.get("errMsgInOutput");
			if (var != null) {
				try {
					String str = var.getValue();
					if ("FALSE".equalsIgnoreCase(str)) {
						isIn = false;
					}
				} catch (Exception e) {
				}
			}
		}
		return isIn;
	}

	/**
	 * Null when the preferences entry or the errorHandler attribute is absent, or its value cannot
	 * be resolved.
	 */
	public String getErrorHandler() {
		String errorHandler = null;
		Map map = (Map) preferences.get(null);
		if (map != null) {
			Variable var = (Variable) map.get("errorHandler");
			if (var != null) {
				try {
					errorHandler = var.getValue();
				} catch (Exception e) {
				}
			}
		}
		return errorHandler;
	}

	public void clear() {
		if (this.txManager_ != null) {
			this.txManager_.close();
		}
	}

	public Element toElement() {
		return null;
	}

	/**
	 * Only these three maps are written, in the order readObject reads them. Field initializers do
	 * not run on deserialization, so every other map field comes back null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(this.dbConnectors);
		out.writeObject(this.jdbcLookupTables);
		out.writeObject(this.jdbcReplaceFunctions);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		this.dbConnectors = (Map) in.readObject();
		this.jdbcLookupTables = (Map) in.readObject();
		this.jdbcReplaceFunctions = (Map) in.readObject();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		String[] keys = getItemKeys(0);

		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				sb.append(keys[i] + "\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a new connector on each call, choosing XDBConnector when jndi_name is present as
	 * updateItem does; an unknown id raises CascadeException 402-0001 with the id as argument.
	 */
	public DBConnector getDBConnector(String connectorID) throws CascadeException {
		Map properties = getItem(0, connectorID);
		DBConnector dbConnector = null;

		if (properties == null) {
			throw new CascadeException("ERROR", "402-0001",
					new String[] { connectorID });
		}

		if (properties.containsKey("jndi_name")) {
			dbConnector = new XDBConnector(properties);
		} else {
			dbConnector = new DBConnector(properties);
		}

		return dbConnector;
	}

	public Map getDBConnectors() {
		return dbConnectors;
	}

	public void setNeedOutputTree(boolean b) {
		this.needOutputTree = b;
	}

	public TransformRegistry getRunningEnv() {
		return template.getRunningEnv();
	}

	/**
	 * Expects each entry in both groups to hold a map of Variable values; an id reserved by
	 * createItem holds null instead. Each value is resolved through getValue, so one failing value
	 * ends the dump with its exception.
	 */
	public String dump() throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("********** XmlFormatter ************\n");
		Iterator it=this.xmlFormatters.entrySet().iterator();
    	while(it.hasNext())
    	{
    		Map.Entry en=(Map.Entry) it.next();
    		sb.append("id="+en.getKey()+"\n");
    		Map map=(Map) en.getValue();
    		Iterator it2=map.entrySet().iterator();
    		while(it2.hasNext()){
    		Map.Entry en2= (Map.Entry) it2.next();
				sb.append("name="+en2.getKey());
				sb.append(" Value="+((Variable)en2.getValue()).getValue());
				sb.append("\n");
			}
    	}
		sb.append("********** IO_DIR ************\n");
		Iterator it1=this.m_cobolIODirMap.entrySet().iterator();
    	while(it1.hasNext())
    	{
    		Map.Entry en=(Map.Entry) it1.next();
    		sb.append("id="+en.getKey().toString()+"\n");
    		Map map=(Map) en.getValue();
    		Iterator it2=map.entrySet().iterator();
    		while(it2.hasNext()){
    		Map.Entry en2= (Map.Entry) it2.next();
				sb.append("name="+en2.getKey());
				sb.append(" Value="+((Variable)en2.getValue()).getValue());
				sb.append("\n");
			}
    	}
		return sb.toString();
	}

}
