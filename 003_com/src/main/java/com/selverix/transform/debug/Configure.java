/*
 * Holds the configuration sections of a transform, each kept in its own map and picked by an
 * integer item type through getItemMap. load reads the Properties children of an XML element,
 * looks up each name attribute in itemNames to get the item type, wraps attribute values in
 * VariableExpression objects built with the variables map, and files them through addItem. After
 * all sections are read it checks variable cross references and passes itself to the parent's
 * kernel and then to FunctionFactory. Connector entries (type 0) feed getConnector, while
 * variableValues and the lazy flag feed the connection pool, which is built on first request.
 */
package com.selverix.transform.debug;

import com.selverix.transform.LicenseException;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.FunctionRegistry;
import com.selverix.transform.kernel.function.FunctionFactory;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.sql.ConnectionManager;
import com.selverix.transform.util.sql.ConnectionPool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class Configure implements Serializable {
    protected Template transform = null; // parent
    ConnectionPool connectionPool;
    String configName;
    /**
     * The position of a name in this list is the item type number that getItemMap switches on; the
     * static block fills it once, in order, from TransformConstants.elementTypeNames.
     */
    public static List itemNames = new ArrayList();

    static {
        for (int i = 0; i < TransformConstants.elementTypeNames.length; i++)
            itemNames.add(TransformConstants.elementTypeNames[i]);
    }

    /**
     * Each map below serves one item type. Keyed types hold id mapped to a map of attribute name
     * to VariableExpression, while variables (type 7) and variableValues (type 8) hold attribute
     * names as their own keys.
     */
    private Map connectors = new HashMap(1);
    private Map filePathsMap = new HashMap(1);
    private Map miscMap = new HashMap(1);
    private Map byteMap = new HashMap(8);
    private Map caseMap = new HashMap(2);
    private Map properties = new HashMap(1);
    private Map variables = new HashMap(8);
    private Map variableValues = new HashMap(8);
    private Map longMap = new HashMap(1);
    private Map globalSettings = new HashMap(1);
    private Map gotoMap = new HashMap(1);
    private Map jumpLabelMap = new HashMap(2);
    private Map ioDirs = new HashMap();
    private Map historyMap = new HashMap();
    private Map tryMap = new HashMap();
    private Map forMap = new HashMap();
    private Map documentMap = new HashMap();
    private Map ifMap = new HashMap();
    private Map doMap = new HashMap();

    /**
     * Read only when getConnectionPool first builds the pool.
     */
    private boolean lazyConnections = false;

    public Configure(Template parent) {
        transform = parent;
    }

    public void load(Element el) throws Exception {
        List properties = el.getChildren("Properties", Template.getActiveNamespace());
        if (properties != null) {
            Iterator it = properties.iterator();
            while (it.hasNext()) {
                Element property = (Element) it.next();
                String name = CommonUtil.getAttributeValue(property, "name", Template.getActiveNamespace());
                // A name missing from itemNames gives -1 and the element is skipped; otherwise its
                // index becomes the item type.
                int itemType = itemNames.indexOf(name);
                if (itemType == -1)
                    continue; //ignore Element that is not defined in Configure
                String id = CommonUtil.getAttributeValue(property, "id", Template.getActiveNamespace());
                // A fresh map for each Properties element; if an attribute name repeats within it,
                // the last value wins.
                Map values = new HashMap();
                List attrs = property.getChildren("Attribute", Template.getActiveNamespace());
                if (attrs != null) {
                    Iterator attrIt = attrs.iterator();
                    while (attrIt.hasNext()) {
                        Element attr = (Element) attrIt.next();
                        String attrName = CommonUtil.getAttributeValue(attr, "name", Template.getActiveNamespace());
                        String attrValue = CommonUtil.getAttributeValue(attr, "value", Template.getActiveNamespace());
                        // variables keep their raw text
                        if (itemType == 7)
                            values.put(attrName, attrValue);
                        else
                            values.put(attrName, new VariableExpression(attrValue, variables));
                    }
                }
                // If the same type and id appear twice, the later values replace the earlier ones
                // for keyed types, while types 7 and 8 merge the names into one map.
                addItem(itemType, id, values);
            }
        }
        // Runs only after every section is read, so all variables are present when references
        // between them are checked; a failure aborts the load.
        if (!VariableExpression.validateDependencies(variables))
            throw new LicenseException("FATAL_ERROR", "variables are cross refrenced");
        // Without a parent template the kernel step is skipped, since getKernel dereferences the
        // template.
        if (transform != null) {
            getKernel().load(this);
        }
        // Runs last, after the kernel has loaded this configuration.
        FunctionFactory.processCustomerFunc(this);
    }

    public ConnectionPool getConnectionPool() {
        // Built once, on the first call; calling setLazyConnections afterwards does not change the
        // pool already built.
        if (connectionPool == null)
            connectionPool = ConnectionPool.create(variableValues, lazyConnections);
        return connectionPool;
    }

    public String getConfigName() {
        return configName;
    }

    /**
     * Reserves a key with a null value. Returns false for an unknown item type or a key already
     * present, so an existing entry is never overwritten. A reserved key then reads back as null
     * from getItemValues, the same as an absent key.
     */
    public boolean addItemKey(int itemType, String itemKey) {
        Map itemMap = getItemMap(itemType);
        if (itemMap != null) {
            if (itemMap.containsKey(itemKey))
                return false;
            else {
                itemMap.put(itemKey, null);
                return true;
            }
        }
        return false;
    }

    public boolean addItem(int itemType, String itemKey, Map values) throws
            Exception {
        Map itemMap = getItemMap(itemType);
        if (itemMap != null) {
            // Types 7 and 8 are flat: the attribute names themselves become keys and itemKey is
            // ignored. Every other type stores the whole map under itemKey, replacing any earlier
            // entry.
            if (itemType == 7 ||
                itemType == 8)
                itemMap.putAll(values);
            else
                itemMap.put(itemKey, values);

            if (itemType == 0 &&
                values.containsKey("ConnectionCache")) {
                VariableExpression numVar = (VariableExpression) values.get(
                        "ConnectionCache");
                // The cache size is itself an expression; a non-numeric result throws
                // NumberFormatException out of addItem and so out of load. Zero or a negative
                // number skips the cache step.
                int connectNum = Integer.parseInt(numVar.evaluate());
                if (connectNum > 0) {
                    DbConnection dbConnector = null;
                    Connection connection = null;
                    List connections = new ArrayList(connectNum);
                    if (values.containsKey("jndi_name")) {
                        dbConnector = new JndiConnection(values);
                    } else {
                        dbConnector = new DbConnection(values);
                    }
                    //build the connectioncache
                    try {
                        // Example: ConnectionCache evaluating to "3" asks ConnectionManager for
                        // three connections on the same connector, then releases all three.
                        for (int i = 0; i < connectNum; i++) {
                            connection = ConnectionManager.getConnection(dbConnector);
                            connections.add(connection);
                        }
                    } finally {
                        // The finally releases every connection obtained so far, so if the second
                        // of three fails, the first is still released before the exception
                        // propagates.
                        Iterator it = connections.iterator();
                        while (it.hasNext()) {
                            connection = (Connection) it.next();
                            ConnectionManager.releaseConnection(dbConnector, connection);
                        }
                    }
                    return true;
                }
            }
            return true;
        }
        // Unknown item type: nothing is stored.
        return false;
    }

    /**
     * Returns false for an unknown item type or an absent key, true when an entry was removed.
     */
    public boolean removeItem(int itemType, String itemKey) {
        Map itemMap = getItemMap(itemType);
        if (itemMap != null) {
            if (itemMap.containsKey(itemKey)) {
                itemMap.remove(itemKey);
                return true;
            } else
                return false;
        }
        return false;
    }

    /**
     * Returns null for an unmapped type such as 5 and an empty array for an empty section. Key
     * order follows HashMap iteration and is not stable.
     */
    public String[] getItemKeys(int itemType) {
        Map itemMap = getItemMap(itemType);
        String[] keys;
        if (itemMap != null) {
            keys = new String[itemMap.keySet().size()];
            itemMap.keySet().toArray(keys);
        } else
            keys = null;
        return keys;
    }

    public Map getItemValues(int itemType, String itemKey) {
        Map itemMap = getItemMap(itemType);
        Map values;
        if (itemMap != null) {
            // The cast assumes a keyed type; the flat types 7 and 8 hold plain values rather than
            // maps.
            values = (Map) itemMap.get(itemKey);
        } else
            values = null;
        return values;
    }

    private Map getItemMap(int itemType) {
        Map retMap;
        // Item type 5, negative numbers and anything above 19 fall to default, which makes callers
        // return null or false.
        switch (itemType) {
        case 0:
            retMap = connectors;
            break;
        case 1:
            retMap = properties;
            break;
        case 2:
            retMap = caseMap;
            break;
        case 3:
            retMap = filePathsMap;
            break;
        case 4:
            retMap = byteMap;
            break;
        case 6:
            retMap = miscMap;
            break;
        case 7:
            retMap = variables;
            break;
        case 8:
            retMap = variableValues;
            break;
        case 9:
            retMap = longMap;
            break;
        case 10:
            retMap = globalSettings;
            break;
        case 11:
            retMap = gotoMap;
            break;
        case 12:
            retMap = jumpLabelMap;
            break;
        case 13:
            retMap = ioDirs;
            break;
        case 14:
            retMap = historyMap;
            break;
        case 15:
            retMap = tryMap;
            break;
        case 16:
            retMap = forMap;
            break;
        case 17:
            retMap = documentMap;
            break;
        case 18:
            retMap = ifMap;
            break;
        case 19:
            retMap = doMap;
            break;

        default:
            retMap = null;
            break;
        }
        return retMap;
    }

    public Map getByteMap() {
        return byteMap;
    }

    public Map getCaseMap() {
        return caseMap;
    }

    public Map getMiscMap() {
        return miscMap;
    }

    public Map getVariablesMap() {
        return variables;
    }

    public boolean isRelativePaths() {
        boolean isRelative = true;
        // Global settings are read from the entry stored under the null key. Without that entry or
        // without filePaths, paths count as relative; any other value than "relative" (case
        // ignored) turns this off, and an evaluation error keeps the default true.
        Map map = (Map) globalSettings.get(null);
        if (map != null) {
            VariableExpression var = (VariableExpression) map.get("filePaths");
            if (var != null) {
                try {
                    String relative = var.evaluate();
                    if (!"relative".equalsIgnoreCase(relative)) {
                        isRelative = false;
                    }
                } catch (Exception ex) {}
            }
        }
        return isRelative;
    }

    /**
     * Only a value of FALSE, in any case, switches this off. Missing settings, other values and
     * evaluation errors all keep true.
     */
    public boolean isErrorMessageInOutput() {
        boolean isIn = true;
        Map map = (Map) globalSettings.get(null);
        if (map != null) {
            VariableExpression var = (VariableExpression) map.get(
                    "errMsgInOutput");
            if (var != null) {
                try {
                    String value = var.evaluate();
                    if ("FALSE".equalsIgnoreCase(value)) {
                        isIn = false;
                    }
                } catch (Exception ex) {}
            }
        }
        return isIn;
    }

    /**
     * Does nothing when the pool was never built.
     */
    public void closeConnectionPool() {
        if (connectionPool != null)
            connectionPool.close();
    }

    public Element getDocument() {
        return null;
    }

    /**
     * The write order must match the read order in readObject.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only these three maps are written. Deserialization runs neither this class's constructor
        // nor its field initializers, so the parent template, the pool, configName and the other
        // maps come back null.
        out.writeObject(connectors);
        out.writeObject(filePathsMap);
        out.writeObject(miscMap);
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        connectors = (Map) in.readObject();
        filePathsMap = (Map) in.readObject();
        miscMap = (Map) in.readObject();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Lists connector ids one per line; with no connectors the result is an empty string.
        String[] keys = getItemKeys(0);
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                sb.append(keys[i] + "\n");
            }
        }
        return sb.toString();
    }

    public DbConnection getConnector(String connectorID) throws
        TransformException {
        // Builds a new connector object on each call from the stored attribute map. An unknown id
        // raises error 402-0001 carrying the id, and the presence of jndi_name picks the JNDI
        // variant.
        Map properties = getItemValues(0, connectorID);
        DbConnection dbConnector = null;
        if (properties == null) {
            throw new TransformException("ERROR", "402-0001",
                                         new String[] {connectorID});
        } else {
            if (properties.containsKey("jndi_name"))
                dbConnector = new JndiConnection(properties);
            else
                dbConnector = new DbConnection(properties);
        }
        return dbConnector;
    }

    public Map getConnectors() {
        return connectors;
    }

    public void setLazyConnections(boolean lazy) {
        lazyConnections = lazy;
    }

    public FunctionRegistry getKernel() {
        // Requires a parent template; with none this throws NullPointerException.
        return transform.getContext();
    }

    /**
     * Evaluates every stored expression in the properties and IO directory sections, so one
     * failing evaluation aborts the whole dump. The values must be VariableExpression objects, as
     * load stores them.
     */
    public String dumpState() throws Exception {
        StringBuffer sb = new StringBuffer();

        sb.append("********** XmlFormatter ************\n");
        Map.Entry en;
        Iterator it = properties.entrySet().iterator();
        while (it.hasNext()) {
            en = (Map.Entry) it.next();
            sb.append("id=" + en.getKey() + "\n");
            Map map = (Map) en.getValue();
            Iterator it2 = map.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry en2 = (Map.Entry) it2.next();
                sb.append("name=" + en2.getKey());
                sb.append(" Value=" + ( (VariableExpression) en2.getValue()).evaluate());
                sb.append("\n");
            }
        }

        sb.append("********** IO_DIR ************\n");
        it = ioDirs.entrySet().iterator();
        while (it.hasNext()) {
            en = (Map.Entry) it.next();
            sb.append("id=" + en.getKey().toString() + "\n");
            Map map = (Map) en.getValue();
            Iterator it2 = map.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry en2 = (Map.Entry) it2.next();
                sb.append("name=" + en2.getKey());
                sb.append(" Value=" + ( (VariableExpression) en2.getValue()).evaluate());
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    public static void log(Object obj) {
        System.out.println("From Configure.java: " + obj);
    }
}
