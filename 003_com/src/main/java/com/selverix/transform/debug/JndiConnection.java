package com.selverix.transform.debug;

import com.selverix.transform.LicenseException;

import java.io.Serializable;
import java.util.Map;

/**
 * Represents a JNDI DB connection.
 */

public class JndiConnection extends DbConnection implements Serializable
{
  protected VariableExpression  contextFactory = null;
  protected VariableExpression  jndiName = null;

  /**
   * No driver key is read, so driver stays null. The JNDI-specific keys are context_factory and
   * jndi_name.
   */
  public JndiConnection(Map properties) {
    setContextFactory((VariableExpression)properties.get("context_factory"));
    super.setUrl((VariableExpression)properties.get("url"));
    super.setPassword((VariableExpression)properties.get("password"));
    super.setUsername((VariableExpression)properties.get("username"));
    super.setEncrypted((VariableExpression)properties.get("encrypted"));
    setJndiName((VariableExpression)properties.get("jndi_name"));
  }

  public void setJndiName(VariableExpression jndiName) {
    this.jndiName = jndiName;
  }

  /**
   * Getter method for db jndiName.
   *
   * @return a db jndiName
   */
  public String getJndiName() throws LicenseException {
    return jndiName.evaluate();
  }

  /**
   * Sets the context_factory property of this connection.
   *
   * @param contextFactory class name for the context factory.
   */
  public void setContextFactory(VariableExpression contextFactory) {
    this.contextFactory = contextFactory;
  }

  /**
   * Gets the context_factory property of this connection.
   *
   * @return the context factory class name.
   * @throws LicenseException
   */
  public String getContextFactory() throws LicenseException {
    return contextFactory.evaluate();
  }

  public int hashCode() {
    // Constant for the same reason as in DbConnection.
    return 0;
  }

  public boolean equals(Object object) {
    if (object instanceof JndiConnection) {
      try {
        JndiConnection xconn = (JndiConnection) object;

        // Compares context factory, url, username, password and JNDI name. Driver and encrypted
        // are ignored, and any exception gives false.
        if (xconn.getContextFactory().equals(contextFactory.evaluate())
            && xconn.getUrl().equals(url.evaluate())
            && xconn.getUsername().equals(username.evaluate())
            && xconn.getPassword().equals(password.evaluate())
            && xconn.getJndiName().equals(jndiName.evaluate())) {
          return true;
        }
        return false;
      }
      catch (Exception e) {
        return false;
      }
    }
    return false;
  }
}
