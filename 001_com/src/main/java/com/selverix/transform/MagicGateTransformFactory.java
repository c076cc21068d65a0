package com.selverix.transform;

import com.selverix.framework.compliance.LicenseLoader;
import com.selverix.transform.kernel.TemplateTransformer;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.util.CastorHelper;
import com.selverix.transform.util.database.ConnectionManager;

import java.io.File;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamSource;

/**
 * The MagicGateTransformFactory is the transform factory to be used to create MagicGateTransformer objects. It
 * is also used to setup the classes to be used to handle some of the tasks, for example to provide it's log.
 *
 */
public class MagicGateTransformFactory {
	private MagicGateTransformFactory(){

    }

	public static synchronized MagicGateTransformFactory newInstance(){
        // Returns one shared instance, created on the first call.
        if (magicgatefactoryinstance == null) {
            magicgatefactoryinstance = new MagicGateTransformFactory();
        }
        return magicgatefactoryinstance;
	}

	public synchronized MagicGateTransformer newTransformer(StreamSource source)
	throws ConfigurationException{
		// Each call builds a new TemplateTransformer, so transformers are never shared between
		// callers.
		return new TemplateTransformer( source);
	}
        
	public synchronized MagicGateTransformer newTransformer(StreamSource source, String applicationHome)
	throws ConfigurationException{
		return new TemplateTransformer( source, applicationHome);
	}

    /**
     * Setup this Transform Factories Log interface.
     *
     * @param aLog LogInterface a log interface to provide logging for this factory.
     */
    public void setupLogger(LogInterface aLog){
        // LoggerFactory holds the logger globally, so this affects every CascadeException log, not
        // only this factory.
        LoggerFactory.setLogger(aLog);
    }
    public static File getLicenseFile(){
        // Static, so shared by every caller; null until setLicenseFile runs.
        return license;
    }

    /**
     * The license file assigned to this factory.
     */
    private static File license = null;

    /**
     * Assign the license to be used by this factory.
     *
     */
    public void setLicenseFile( File aLicense ){
        // The field is assigned before loading, so a null argument clears it and then throws
        // NullPointerException.
        license = aLicense;
        LicenseLoader.loadLicense( aLicense.getAbsolutePath() );
    }

    /**
     * Refresh the connection pool
     *
     */
    public void refreshConnections(){
        ConnectionManager.reset();
    }

    /**
     * Using Castor libraries, marshall an object
     *  into an XML string
     *
     *  @param  object     Object to be marshalled
     *  @return XML     String representation of the object
     */
    public String marshallObject(Object object)  throws CascadeException {

        // 2048 is only the starting capacity; the buffer grows as needed.
        StringWriter writer = new StringWriter(2048);
        CastorHelper.marshall(object, writer);
        return writer.toString();
    }

    private static MagicGateTransformFactory magicgatefactoryinstance = null;

}
