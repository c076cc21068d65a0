/*
 * Models one named database connection in a project, set up either through a JDBC driver
 * (DriverSettings) or a JNDI lookup (JndiSettings). The jndi flag decides which of the two
 * isConfigured, toDbConnector and connect consult, and which one toXml writes. fromXml rebuilds a
 * connection from name/value attribute elements and decrypts stored passwords, so passwords are
 * held in memory as plain text and are encrypted again by toXml and toDbConnector. getTableNames
 * fetches the table list through connect once and keeps it until clearTableNames. The static
 * driverNames and defaultUrls arrays come from pipe-separated GUI resource strings.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.template.DBConnector;
import com.selverix.transform.template.XDBConnector;
import com.selverix.transform.template.Variable;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.util.XmlHelper;
import com.selverix.transform.util.cipher.CipherFactory;
import com.selverix.transform.util.database.ConnectionManager;
import com.selverix.transform.util.database.DBStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;

public class DbConnection
{
	/**
	 * Splits each resource string on '|' into its public array, so "a|b" gives {"a","b"}; a
	 * missing resource gives an empty array, and StringTokenizer drops empty pieces, so "a||b"
	 * also gives {"a","b"}.
	 */
	static
	{
		List _drivers=new ArrayList();
		String driverListing=GuiResources.getDefaultString("jdbcDrivers");
		if (driverListing!=null)
		{
			StringTokenizer st=new StringTokenizer(driverListing,"|");
			while (st.hasMoreTokens())
				_drivers.add(st.nextToken());
		}
		driverNames=(String[])_drivers.toArray(new String[0]);

		List _urls=new ArrayList();
		String urlListing=GuiResources.getDefaultString("jdbcDefaultUrls");
		if (urlListing!=null)
		{
			StringTokenizer st=new StringTokenizer(urlListing,"|");
			while (st.hasMoreTokens())
				_urls.add(st.nextToken());
		}
		defaultUrls=(String[])_urls.toArray(new String[0]);
	}

	public static final String[] driverNames;
	public static final String[] defaultUrls;

	ProjectModel model;
	private String name;
	private boolean jndi;
	DriverSettings driverSettings;
	JndiSettings jndiSettings;
	/**
	 * Defaults to "0" and is always written as the ConnectionCache attribute.
	 */
	private String cacheName="0";
	/**
	 * Null means the table list has not been loaded; getTableNames fills it on demand, and fromXml
	 * may preset it from a saved list.
	 */
	private String[] tables;
	private String catalog;
	private String schema;
	private boolean fullyQualifiedName=false;

	public DbConnection(ProjectModel model,String name)
	{
		this(model,name,false);
	}

	public DbConnection(ProjectModel model,String name,boolean jndi)
	{
		this.model=model;
		this.name=name;
		this.jndi=jndi;
		driverSettings=new DriverSettings();
		jndiSettings=new JndiSettings();
	}

	public String getName() { return name; }
	public boolean isJndi() { return jndi; }
	public DriverSettings getDriverSettings() { return driverSettings; }
	public JndiSettings getJndiSettings() { return jndiSettings; }
	public String getCacheName() { return cacheName; }
	public String[] getTables() { return tables; }
	public String getCatalog() { return catalog; }
	public String getSchema() { return schema; }
	/**
	 * Yields "" whenever schema is null, even if a catalog is set; with catalog "C" and schema "S"
	 * it yields "C.S", and with schema "S" alone it yields "S".
	 */
	public String getQualifiedName()
	{ return schema==null?"":((catalog==null?"":(catalog+"."))+schema); }
	public boolean isFullyQualifiedName() { return fullyQualifiedName; }


	/**
	 * Null or empty names are ignored, so a connection never loses its name through this setter.
	 */
	public void setName(String name)
	{
		if (name!=null)
		{
			if (name.length()>0)
				this.name=name;
		}
	}
	public void setJndi(boolean jndi) { this.jndi=jndi; }
	public void setCacheName(String cacheName) { this.cacheName=cacheName; }
	public void setCatalog(String catalog) { this.catalog=catalog; }
	public void setSchema(String schema) { this.schema=schema; }
	public void setFullyQualifiedName(boolean value)
	{ fullyQualifiedName=value; }

	/**
	 * Driver mode needs both a URL and a driver class, while JNDI mode needs only a JNDI name.
	 */
	public boolean isConfigured()
	{ return jndi?jndiSettings.isConfigured():driverSettings.isConfigured(); }

	public DBConnector toDbConnector()
	{ return jndi?jndiSettings.toDbConnector():driverSettings.toDbConnector(); }

	/**
	 * Returns a newly built connector for the first connection in the project list whose name
	 * matches exactly, or null if the project or name is null or nothing matches.
	 */
	public static DBConnector findConnector
	(ProjectModel project,String connectionName)
	{
		if (project==null)
			return null;
		if (connectionName==null)
			return null;
		for (Iterator iter=project.jdbcConnections.iterator();iter.hasNext();)
		{
			DbConnection connection=(DbConnection)iter.next();
			if (connectionName.equals(connection.getName()))
				return connection.toDbConnector();
		}
		return null;
	}

	/**
	 * A preset or cached list is returned without touching the database; otherwise connect first
	 * checks that a connection can be opened. On failure the error is wrapped and tables stays
	 * null, so the next call tries again.
	 */
	public String[] getTableNames()
	throws ResourceException
	{
		if (tables==null)
		{
			DBConnector dbConnector=connect();
			try
			{
				tables=DBStructure.getDBTableAndViewNames(dbConnector,
					catalog,schema,null,fullyQualifiedName);
			}
			catch (Exception ex)
			{ throw new ResourceException("jdbcConnectionFail",ex); }
		}
		return tables;
	}

	/**
	 * Unlike getTableNames, nothing is cached, so each call opens a test connection and queries
	 * the schemas again.
	 */
	public String[][] queryRows()
	throws ResourceException
	{
		DBConnector dbConnector=connect();
		try
		{
			return DBStructure.getSchemas(dbConnector);
		}
		catch (Exception ex)
		{ throw new ResourceException("jdbcConnectionFail",ex); }
	}

	/**
	 * Opens and releases one connection only to prove the settings work, then returns the
	 * connector rather than the live connection. An unconfigured connection fails first with a
	 * message key that depends on the mode.
	 */
	public DBConnector connect()
	throws ResourceException
	{
		if (!isConfigured())
			throw new ResourceException
			(jndi?"jdbcConnectionInvalidJndi":"jdbcConnectionInvalid");
		DBConnector dbConnector=toDbConnector();
		try
		{
			java.sql.Connection connection=ConnectionManager.getConnection(dbConnector);
			ConnectionManager.releaseConnection(dbConnector,connection);
		}
		catch (Exception ex)
		{ throw new ResourceException("jdbcConnectionFail",ex); }
		return dbConnector;
	}

	public void clearTableNames()
	{ tables=null; }

	/**
	 * Reads the attributes in two passes: the first decides JNDI mode from the presence of a
	 * jndi_name attribute, because the constructor and the later url/username/password branch both
	 * depend on the mode. Names that the chosen mode does not know are ignored.
	 */
	public static DbConnection fromXml
	(ProjectModel project,String connectionName,List attributes)
	{
		boolean jndi=false;
		for (Iterator iter=attributes.iterator();iter.hasNext();)
		{
			Element attribute=(Element)iter.next();
			String name=XmlHelper.getAttribute(attribute,"name",
				ProjectModel.xmlNamespace);
			if ("jndi_name".equals(name))
			{
				jndi=true;
				break;
			}
		}
		DbConnection connection=new DbConnection(project,connectionName,jndi);
		for (Iterator iter=attributes.iterator();iter.hasNext();)
		{
			String[] pair=ProjectModel.readNameValue((Element)iter.next());
			if ("ConnectionCache".equals(pair[0]))
				connection.setCacheName(pair[1]);
			else if ("tables".equals(pair[0]))
			{
				// Splits the saved list on commas, so the trailing comma that toXml writes is
				// dropped: "A,B," gives {"A","B"}; an empty value leaves tables null, so the names
				// are fetched later.
				StringTokenizer st=new StringTokenizer(pair[1],",");
				int size=st.countTokens();
				if (size>0)
				{
					connection.tables=new String[size];
					for (int n=0;n<size;n++)
						connection.tables[n]=st.nextToken();
				}
			}
			else if ("catalog".equals(pair[0]))
				connection.setCatalog(pair[1]);
			else if ("schema".equals(pair[0]))
				connection.setSchema(pair[1]);
			else if ("fullyQualifiedName".equals(pair[0]))
			{
				connection.setFullyQualifiedName(
					ProjectModel.parseBoolean(pair[1]));
			}
			else if (jndi)
			{
				JndiSettings jndiSettings=connection.getJndiSettings();
				if ("jndi_name".equals(pair[0]))
					jndiSettings.setJndiName(pair[1]);
				else if ("context_factory".equals(pair[0]))
					jndiSettings.setContextFactory(pair[1]);
				else if ("url".equals(pair[0]))
					jndiSettings.setUrl(pair[1]);
				else if ("username".equals(pair[0]))
					jndiSettings.setUsername(pair[1]);
				else if ("password".equals(pair[0]))
					jndiSettings.setPassword(pair[1]);
				else if ("encrypted".equals(pair[0]))
				{
					jndiSettings.setEncrypted
					(ProjectModel.parseBoolean(pair[1]));
				}
			}
			else
			{
				DriverSettings driverSettings=
					connection.getDriverSettings();
				if ("url".equals(pair[0]))
					driverSettings.setUrl(pair[1]);
				else if ("driver".equals(pair[0]))
					driverSettings.setDriver(pair[1]);
				else if ("username".equals(pair[0]))
					driverSettings.setUsername(pair[1]);
				else if ("password".equals(pair[0]))
					driverSettings.setPassword(pair[1]);
				else if ("encrypted".equals(pair[0]))
				{
					driverSettings.setEncrypted
					(ProjectModel.parseBoolean(pair[1]));
				}
			}
		}
		// Decryption waits until every attribute is read because the encrypted flag may come after
		// the password; if decryption throws, the password text stays as it was read.
		JndiSettings jndiSettings=connection.getJndiSettings();
		if (jndiSettings.encrypted)
		{
			try
			{ jndiSettings.password=CipherFactory.getCipher()
				.decrypt(jndiSettings.password); }
			catch (Exception ex)
			{
				// the password is kept as read
			}
		}
		DriverSettings driverSettings=connection.getDriverSettings();
		if (driverSettings.encrypted)
		{
			try
			{ driverSettings.password=CipherFactory.getCipher()
				.decrypt(driverSettings.password); }
			catch (Exception ex)
			{
				// the password is kept as read
			}
		}
		return connection;
	}

	/**
	 * Writes only the attributes of the active mode. When encryption of the password fails, the
	 * plain password is written with encrypted=false, so fromXml will not try to decrypt it.
	 */
	public Element toXml()
	{
		Element element=ProjectModel.createPropertiesElement
		("DBConnector",name);
		if (jndi)
		{
			ProjectModel.addAttribute(element,"jndi_name",
				jndiSettings.jndiName);
			ProjectModel.addAttribute(element,"context_factory",
				jndiSettings.contextFactory);
			ProjectModel.addAttribute(element,"url",jndiSettings.url);
			ProjectModel.addOptionalAttribute(element,"username",
				jndiSettings.username,true);

			boolean en=jndiSettings.encrypted;
			String pw=jndiSettings.password;
			if (en)
			{
				try
				{ pw=CipherFactory.getCipher().encrypt(pw); }
				catch (Exception ex) { en=false; }
			}
			ProjectModel.addOptionalAttribute(element,"password",pw,true);
			ProjectModel.addBooleanAttribute(element,"encrypted",en);
		}
		else
		{
			ProjectModel.addAttribute(element,"driver",
				driverSettings.driver);
			ProjectModel.addAttribute(element,"url",driverSettings.url);
			ProjectModel.addOptionalAttribute(element,"username",
				driverSettings.username,true);

			boolean en=driverSettings.encrypted;
			String pw=driverSettings.password;
			if (en)
			{
				try
				{ pw=CipherFactory.getCipher().encrypt(pw); }
				catch (Exception ex) { en=false; }
			}
			ProjectModel.addOptionalAttribute(element,"password",pw,true);
			ProjectModel.addBooleanAttribute(element,"encrypted",en);
		}
		ProjectModel.addAttribute(element,"ConnectionCache",cacheName);
		// Joins the cached names with a comma after each one, e.g. {"A","B"} becomes "A,B,", which
		// fromXml splits back into the same array.
		if (tables!=null)
		{
			StringBuffer sb=new StringBuffer();
			for (int n=0;n<tables.length;n++)
				sb.append(tables[n]).append(',');
			ProjectModel.addAttribute(element,"tables",sb.toString());
		}
		// Catalog and schema are written only when set, so a reloaded connection keeps them null.
		if (catalog!=null)
			ProjectModel.addAttribute(element,"catalog",catalog);
		if (schema!=null)
			ProjectModel.addAttribute(element,"schema",schema);
		ProjectModel.addBooleanAttribute
		(element,"fullyQualifiedName",fullyQualifiedName);
		return element;
	}

	/**
	 * Non-static so that toDbConnector can reach the enclosing connection's project variables. The
	 * setters skip null, so every string field stays non-null, which the length checks in
	 * isConfigured rely on.
	 */
	public class DriverSettings
	{
		String url="";
		String driver="";
		String username="";
		String password="";
		boolean encrypted=false;

		public String getUrl() { return url; }
		public String getDriver() { return driver; }
		public String getUsername() { return username; }
		public String getPassword() { return password; }
		public boolean isEncrypted() { return encrypted; }

		public void setUrl(String url)
		{
			if (url!=null)
				this.url=url;
		}

		public void setDriver(String driver)
		{
			if (driver!=null)
				this.driver=driver;
		}

		public void setUsername(String username)
		{
			if (username!=null)
				this.username=username;
		}

		public void setPassword(String password)
		{
			if (password!=null)
				this.password=password;
		}

		public void setEncrypted(boolean encrypted)
		{ this.encrypted=encrypted; }

		public boolean isConfigured()
		{ return url.length()>0 && driver.length()>0; }

		/**
		 * Every value is wrapped in an Variable with the project variables, so a new
		 * connector is built on each call.
		 */
		public DBConnector toDbConnector()
		{
			Map variables=model.getVariableMap();
			Map properties=new HashMap();
			properties.put("driver",new Variable(driver,variables));
			properties.put("url",new Variable(url,variables));
			// the connector receives the password in encrypted form
			boolean en=encrypted;
			String pw=password;
			if (en)
			{
				try
				{ pw=CipherFactory.getCipher().encrypt(pw); }
				catch (Exception ex) { en=false; }
			}
			properties.put("password",
				new Variable(pw,variables));

			// The flag is passed as the text "true" or "false" and is false whenever encryption
			// failed, so it always matches the form of the password placed in the map.
			properties.put("encrypted",
				new Variable(String.valueOf(en),variables));
			properties.put("username",
				new Variable(username,variables));
			// Driver mode produces a plain DBConnector, while JNDI mode below produces an
			// XDBConnector.
			return new DBConnector(properties);
		}
	}

	/**
	 * Follows the same pattern as DriverSettings, but only a non-empty JNDI name is needed for it
	 * to count as configured.
	 */
	public class JndiSettings
	{
		String jndiName="";
		String contextFactory="";
		String url="";
		String username="";
		String password="";
		boolean encrypted=false;

		public String getJndiName() { return jndiName; }
		public String getContextFactory() { return contextFactory; }
		public String getUrl() { return url; }
		public String getUsername() { return username; }
		public String getPassword() { return password; }
		public boolean isEncrypted() { return encrypted; }

		public void setJndiName(String jndiName)
		{
			if (jndiName!=null)
				this.jndiName=jndiName;
		}

		public void setContextFactory(String contextFactory)
		{
			if (contextFactory!=null)
				this.contextFactory=contextFactory;
		}

		public void setUrl(String url)
		{
			if (url!=null)
				this.url=url;
		}

		public void setUsername(String username)
		{
			if (username!=null)
				this.username=username;
		}

		public void setPassword(String password)
		{
			if (password!=null)
				this.password=password;
		}

		public void setEncrypted(boolean encrypted)
		{ this.encrypted=encrypted; }

		public boolean isConfigured()
		{ return jndiName.length()>0; }

		public DBConnector toDbConnector()
		{
			Map variables=model.getVariableMap();
			Map properties=new HashMap();
			properties.put("jndi_name",
				new Variable(jndiName,variables));
			properties.put("context_factory",
				new Variable(contextFactory,variables));
			properties.put("url",new Variable(url,variables));
			// the connector receives the password in encrypted form
			boolean en=encrypted;
			String pw=password;
			if (en)
			{
				try
				{ pw=CipherFactory.getCipher().encrypt(pw); }
				catch (Exception ex) { en=false; }
			}
			properties.put("password",
				new Variable(pw,variables));

			properties.put("encrypted",
				new Variable(String.valueOf(en),variables));
			properties.put("username",
				new Variable(username,variables));
			return new XDBConnector(properties);
		}
	}
}
