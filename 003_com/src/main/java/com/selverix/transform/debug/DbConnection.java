package com.selverix.transform.debug;

import com.selverix.transform.LicenseException;

import java.io.Serializable;
import java.util.Map;

/**
 * Represents a DB connection.
 */

public class DbConnection implements Serializable
{
  protected VariableExpression  driver    = null;
  protected VariableExpression url = null;
  protected VariableExpression username = null;
  protected VariableExpression password = null;
  protected VariableExpression encrypted = null;

  protected DbConnection() { }

  /**
   * A key missing from the map leaves its field null, and that field's getter then throws
   * NullPointerException.
   */
  public DbConnection(Map properties) {
    setDriver((VariableExpression)properties.get("driver"));
    setUrl((VariableExpression)properties.get("url"));
    setPassword((VariableExpression)properties.get("password"));
    setUsername((VariableExpression)properties.get("username"));
    setEncrypted((VariableExpression)properties.get("encrypted"));
  }

  public boolean equals( Object object ) {

    if( object instanceof DbConnection ) {
      try{
        DbConnection conn = (DbConnection) object;

        // Compares the evaluated driver, url, username and password; encrypted is ignored. Any
        // exception, such as from a null field, yields false. A JndiConnection has no driver, so
        // it never equals a DbConnection here.
        if( conn.getDriver().equals( driver.evaluate() ) &&
            conn.getUrl().equals( url.evaluate() ) &&
            conn.getUsername().equals( username.evaluate() ) &&
            conn.getPassword().equals( password.evaluate() ) ) {
          return true;
        }
        return false;
      }catch( Exception e ) {
        return false;
      }
    }
    return false;
  }

  public int hashCode()
  {
      // A constant hash stays consistent with equals, whose result depends on values evaluated at
      // comparison time.
      return 0;
  }

  /**
   * Setter method for db driver
   *
   * @param driver a db driver
   */
  public void setDriver(VariableExpression driver){
      this.driver = driver;
  }

  /**
   * Getter method for db driver
   *
   * @return a db driver
   */
  public String getDriver()
                          throws LicenseException
  {
      return driver.evaluate();
  }

  /**
   * Setter method for db url
   *
   * @param url a db url
   */
  public void setUrl(VariableExpression url){
      this.url = url;
  }

  /**
   * Getter method for db url
   *
   * @return a db url
   */
  public String getUrl()
                       throws LicenseException
  {
      return url.evaluate();
  }

  /**
   * Setter method for db username
   *
   * @param username a db username
   */
  public void setUsername(VariableExpression username){
      this.username = username;
  }

  /**
   * Getter method for db username
   *
   * @return a db username
   */
  public String getUsername()
                            throws LicenseException
  {
      return username.evaluate();
  }

  /**
   * Setter method for db password
   *
   * @param password a db password
   */
  public void setPassword(VariableExpression password){
      this.password = password;
  }

  /**
   * Getter method for db password
   *
   * @return a db password
   */
  public String getPassword()
                            throws LicenseException
  {
      return password.evaluate();
  }

  public void setEncrypted(VariableExpression encrypted){
      this.encrypted = encrypted;
  }

  /**
   * Returns true if these DB connection parameters is encrypted
   *
   * @return true is encrypted
   */
  public boolean isEncrypted()
                             throws LicenseException
  {
    // A missing flag means not encrypted. Only TRUE, in any case, counts.
    if( encrypted != null ) {
      String encryptedString = encrypted.evaluate();
      return "TRUE".equalsIgnoreCase( encryptedString );
    }
    return false;
  }

}
