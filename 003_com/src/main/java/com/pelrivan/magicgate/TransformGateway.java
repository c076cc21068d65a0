package com.pelrivan.magicgate;

import com.selverix.transform.TransformEngine;
import com.selverix.transform.kernel.TransformerAdapter;
import com.selverix.transform.log.LogConfigurator;

import java.io.File;

import javax.xml.transform.stream.StreamSource;

/**
 *  Entry point to the transform engine
 */
public class TransformGateway {
  private static TransformGateway instance = null;

  /**
   *  Constructor for the TransformGateway object
   */
  private TransformGateway() {
  }


  /**
   *  get instance of TransformGateway
   *
   *@return    The instance value
   */
  public static TransformGateway getInstance() {
    // The instance is created on the first call and the same object is returned afterwards.
    if (instance == null) {
      instance = new TransformGateway();
    }
    return instance;
  }


  /**
   *  compile template source
   *
   *@param  src  template source
   *@return      Transformer
   */
  public synchronized Transformer compile(StreamSource src) throws TemplateException {
    // Each call builds a new TransformerAdapter and caches nothing. Because compile is
    // synchronized, only one compile runs at a time on the shared instance.
    return new TransformerAdapter(src);
  }




  /**
   *  set a log to transform engine
   *
   *@param  aLog  Log
   */
  public void setLogger(Logger2 aLog) {
    // TransformException logs through LogConfigurator.getLog(), so exceptions constructed after
    // this call are written to aLog.
    LogConfigurator.setLog(aLog);
  }


	/**
	 * set the license file of the transform engine
	 */
	public void setLicense(File aLicense) {
		TransformEngine factory = TransformEngine.getInstance();
		
		factory.setLicenseFile(aLicense);
	}

  /**
   *  Close all database connections
   */
  public void reset() {
	  // This is a static call on the engine's connection manager. It acts on all its connections,
	  // not on connections owned by this gateway.
	  com.selverix.transform.util.DbSourceKit.ConnectionManager.closeConnections();
  }
}
