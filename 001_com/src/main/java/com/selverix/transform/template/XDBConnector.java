/*
 * Describes a connection whose settings are Variable objects taken from a property map, adding a
 * context factory and a JNDI name to the inherited URL, user name, password and encrypted setting.
 * Getters resolve each Variable at call time, and equality compares the resolved values.
 */
package com.selverix.transform.template;

import com.selverix.transform.TransformException;

import java.io.Serializable;
import java.util.Map;

public class XDBConnector extends DBConnector          implements Serializable
{
    
    protected Variable context_factory;
    protected Variable jndi_name;

    
    public XDBConnector(Map properties)
    {
        super();

        context_factory = (Variable)properties.get("context_factory");
        super.setUrl((Variable)properties.get("url"));
        // A missing url becomes a literal empty Variable, whose null map is never read because
        // literals do no lookup.
        if(properties.get("url") == null)
            super.setUrl(new Variable("",null));
        super.setPassword((Variable)properties.get("password"));
        super.setUsername((Variable)properties.get("username"));
        super.setEncrypted((Variable)properties.get("encrypted"));
        jndi_name = (Variable)properties.get("jndi_name");

    }
                
    public void setJndiName(Variable aJndiName)
    {
        jndi_name = aJndiName;
    }
    
    public String getJndiName() throws TransformException
    {
        return jndi_name.getValue();
    }

    public void setContextFactory(Variable aContext)
    {
        context_factory = aContext;
    }
    
    public String getContextFactory() throws TransformException
    {
        return context_factory.getValue();
    }

    /**
     * A constant hash puts every instance in the same bucket, so equal instances always share a
     * hash whatever their resolved values.
     */
    public int hashCode()
    {
        return 0;
    }
    
    /**
     * Overrides Object.equals()
     */
    public boolean equals(Object object) {
        if(object instanceof XDBConnector){
            try{
                XDBConnector xconn = (XDBConnector)object;
                if(!xconn.getContextFactory().equals(context_factory.getValue()))
                    return false;
                if(!xconn.getUrl().equals(url.getValue()))
                    return false;
                if(!xconn.getUsername().equals(username.getValue()))
                    return false;
                if(!xconn.getPassword().equals(password.getValue()))
                    return false;
                if(!xconn.getJndiName().equals(jndi_name.getValue()))
                    return false;
                return true;
            }catch(Exception e){
                return false;
            }
        }
        return false;
    }

}
