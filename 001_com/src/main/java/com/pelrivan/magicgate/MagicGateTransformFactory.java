package com.pelrivan.magicgate;

import com.selverix.transform.kernel.MagicGateTransformerAdapter;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.util.database.ConnectionManager;

import java.io.File;

import javax.xml.transform.stream.StreamSource;

/**
 * A MagicGate specific version of TransformerFactory.
 * This factory will instantiate MagicGateTransformer.   Any user sensitive
 * exceptions will also appear thrown by this factory.
 */
public class MagicGateTransformFactory {
	
	/**
	 * Created on the first newInstance call and reused afterwards. The constructor is private.
	 */
	private static MagicGateTransformFactory instance;
  
  private MagicGateTransformFactory(){	
	}

/**
   * get a factory instance.
   */
  public static MagicGateTransformFactory newInstance(){
  	if(instance==null)
    	instance=new MagicGateTransformFactory();
    return instance;
  }
	
	/**
	 * Get a transformer setup with appropriate template.
	 * 
	 * @param template
	 */
  public synchronized MagicGateTransformer newTransformer(final StreamSource template)throws ConfigurationException{
    // Builds a new transformer on every call. Nothing is cached between calls.
    return new MagicGateTransformerAdapter(template);
  }
  
  /**
   * Setup logger with an implementation of LogInterface.
   * 
   * @param aLog
   */
  public void setupLogger(final LogInterface aLog){
  	// Stored through the static LoggerFactory, not on this instance.
  	LoggerFactory.setLogger(aLog);
  }
  
  /**
   * Set license file for MagicGate.
   */
  public void setLicenseFile(final File aLicense){
    // Delegates to the com.selverix.transform factory of the same name. This class keeps no license
    // state.
    com.selverix.transform.MagicGateTransformFactory factory=com.selverix.transform.MagicGateTransformFactory.newInstance();
    factory.setLicenseFile(aLicense);
  }
  
  /**
   * Reset database connections.
   */
  public void refreshConnections(){
  	// A static reset that is not tied to this factory instance.
  	ConnectionManager.reset();
  }
}
