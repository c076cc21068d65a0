/*
 * Holds the JDBC settings of one connector as Variable objects. They come straight from a property
 * map or, when persistent_db_name is given, from the matching persistent storage entry of the
 * system configuration. In that second case the connector also keeps the storage object, borrows
 * connections from it and returns them, and isPersistentStorageConnector reports which kind it is.
 * Values are resolved through getValue only when read, so getters can throw TransformException.
 */
package com.selverix.transform.template;

import com.selverix.framework.exceptions.GenericRuntimeException;
import com.selverix.framework.persistance.IPersistentStorage;
import com.selverix.framework.persistance.parm.PersistentStorageParm;
import com.selverix.framework.system.ISystem;
import com.selverix.framework.system.SelverixSystemFactory;
import com.selverix.framework.system.parm.SystemParm;
import com.selverix.transform.TransformException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public class DBConnector implements Serializable {

    private static final String CLIENT_PROPERTY = "autocommitstatus";

    protected Variable driver = null;

    protected Variable url = null;

    protected Variable username = null;

    protected Variable password = null;

    protected Variable encrypted = null;
    
    protected Variable validationtable = null;
    
    protected IPersistentStorage m_persistentStorage = null;

    /**
     * Protected, so only subclasses and this package can create a connector with every field null.
     */
    protected DBConnector() {
    }

    /**
     * A TransformException while resolving persistent_db_name is wrapped in
     * GenericRuntimeException, since the constructor declares no checked exceptions.
     */
    public DBConnector(Map properties) {

        // For converting into persistent storage connection
        // Connection properties can come from the persistent db pool.
        if(properties.containsKey("persistent_db_name")) {
            Variable pesistentDB = (Variable) properties.get("persistent_db_name");
            String pesistentDbEntry = null;
            try {
                pesistentDbEntry = pesistentDB.getValue();
            } catch(TransformException e) {
                throw new GenericRuntimeException("Failed to create Database Connector", e);
            }
            
            Map props = getPersistentDbProperies(pesistentDbEntry);
            // An empty map means the entry is missing or disabled; the connector then gets
            // empty-string settings and no storage, so isPersistentStorageConnector returns false.
            if(props.size() > 0) {
                setDriver((Variable) props.get("driver"));
                setUrl((Variable) props.get("url"));
                setPassword((Variable) props.get("password"));
                setUsername((Variable) props.get("username"));
                
                ISystem system = SelverixSystemFactory.getSystem();
                m_persistentStorage = system.getPersistentStorage(pesistentDbEntry);
            } else {
                setDriver(new Variable("", null));
                setUrl(new Variable("", null));
                setPassword(new Variable("", null));
                setUsername(new Variable("", null));      
            }
            
        } else {
            // Keys missing from properties leave the matching field null.
            setDriver((Variable) properties.get("driver"));
            setUrl((Variable) properties.get("url"));
            setPassword((Variable) properties.get("password"));
            setUsername((Variable) properties.get("username"));
        }

        // encrypted and validationtable always come from the given map, never from the persistent
        // entry.
        setEncrypted((Variable) properties.get("encrypted"));
        setValiationTable((Variable) properties.get("validationtable"));
        
    }

    
    /**
     * Equal when driver, URL, user name and password resolve to the same strings; a null field or
     * a failing getValue on either side gives false instead of an exception.
     */
    public boolean equals(Object object) {
        if (object instanceof DBConnector) {
            try {
                DBConnector conn = (DBConnector) object;
                if (conn.getDriver().equals(driver.getValue()) == false
                        || conn.getUrl().equals(url.getValue()) == false
                        || conn.getUsername().equals(username.getValue()) == false
                        || conn.getPassword().equals(password.getValue()) == false) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * A constant stays consistent with equals, whose result depends on values resolved at call
     * time; every connector falls into the same hash bucket.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * The setters are final, so the constructor's calls to them cannot run a subclass override.
     */
    public final void setDriver(Variable driver) {
        this.driver = driver;
    }

    public String getDriver() throws TransformException {
        return driver.getValue();
    }

    public final void setUrl(Variable url) {
        this.url = url;
    }

    public String getUrl() throws TransformException {
        return url.getValue();
    }

    public final void setUsername(Variable username) {
        this.username = username;
    }

    public String getUsername() throws TransformException {
        return username.getValue();
    }

    public final void setPassword(Variable password) {
        this.password = password;
    }

    public String getPassword() throws TransformException {
        return password.getValue();
    }

    public final void setEncrypted(Variable encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * True only when the setting is TRUE in any case; an absent setting gives false.
     */
    public boolean isEncrypted() throws TransformException {
        if (encrypted != null) {
            String encryptedString = encrypted.getValue();
            return "TRUE".equalsIgnoreCase(encryptedString);
        }
        return false;
    }

    public final void setValiationTable(Variable validationtable) {
        this.validationtable = validationtable;
    }

    /**
     * An empty string when no validation table was given.
     */
    public String getValiationTable() throws TransformException {
    	String ret = "";
    	if(validationtable != null) {
    		ret = validationtable.getValue();
    	}
        return ret;
    }
    
    public boolean isPersistentStorageConnector() {
        return m_persistentStorage != null;
    }
    
    /**
     * Null when there is no persistent storage; returnConnectionToPersistentStorage then does
     * nothing either.
     */
    public Connection borrowPersistentStorageConnection() {
        Connection conn = null;
        if(m_persistentStorage != null) {
            conn = m_persistentStorage.borrowConnection();
        }
        
        return conn;
    }
    
    public void returnConnectionToPersistentStorage(Connection connection) {
        if(m_persistentStorage != null) {
            m_persistentStorage.returnConnection(connection);
        }
    }

    /**
     * Looks the entry up in the system's persistent storage pool. A missing or disabled entry
     * gives an empty map; otherwise the map holds the four connection settings wrapped as
     * Variables with no variables map.
     */
    public static Map getPersistentDbProperies(String persistentDbEntry) {
        Map properties = new HashMap();
        ISystem system = SelverixSystemFactory.getSystem();
        SystemParm parms = (SystemParm) system.getComponentParameters();
        PersistentStorageParm parm = parms.getPersistentStoragePool().getPersistentStorage(persistentDbEntry);
        if (parm == null || parm.getEnabled() == false) {
            // Leave the map empty; the connection cannot be created.
        } else { 
            properties.put("driver", new Variable(parm.getConnection().getJdbcConnection().getJdbcDriver(), null));
            properties.put("url", new Variable(parm.getConnection().getJdbcConnection().getUrl(), null));
            properties.put("username", new Variable(parm.getConnection().getUserName(), null));
            properties.put("password", new Variable(parm.getConnection().getPassword(), null));
        }
        
        return properties;
    }
}
