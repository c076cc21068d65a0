package com.selverix.transform.license;

import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;

import java.io.File;
import java.util.Vector;

/** Wrapper for license authenticators. Attempts to open a license file by successively invoking the various authenticators with different file formats.
 */
public class LicenseAuthenticator
{
    //// MEMBERS

    /** The M license authenticator. */
    private ILicenseAuthenticator m_la = null;

    /** The m is cli. */
    private boolean m_isCli = false;

    //// CONSTRUCTORS

    /**
     * Instantiates a new license authenticator.
     */
    public LicenseAuthenticator()
    {
        super();
    }

    //// OPERATIONS

    /**
     * Load.
     *
     * @param filename the filename
     * @throws Exception the exception
     */
    public void load(String filename) throws Exception
    {
        load(new File(filename));
    }

    /**
     * Load.
     *
     * @param file the file
     * @throws Exception the exception
     */
    public void load(File file) throws Exception
    {
        boolean isTransformLic = false;

        // 1st, let's see if it is a Transform licence
        try
        {
            m_la = new TransformLicenseAuthenticator();
            m_la.load(file);
            isTransformLic = m_la.isValid();
        }
        catch (Exception ioe)
        {
            isTransformLic = false;
            ioe.printStackTrace();
        }

        if (!isTransformLic)
        {
            // it's not a Transform licence, so let's treat it as
            // a T1 licence
            m_la = new T1LicenseAuthenticator();
            m_la.load(file);
        }

        m_isCli = m_la.supportCLIOnly();
    }

    /**
     * Returns the wrapped license authenticator.
     * 
     * @return ILicenseAuthenticator
     */
    public ILicenseAuthenticator getLicenseAuthenticator()
    {
        return m_la;
    }

    /**
     * Recursively construct a string from all scalar values.
     *
     * @param ref the ref
     * @param buf the buf
     */
    @SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
    public static void recurseRef(Object ref, StringBuffer buf)
    {
        if (ref != null)
        {
            if (ref instanceof String)
            {
                buf.append((String) ref);
            }
            else if (ref instanceof Vector)
            {
                Vector v = (Vector) ref;
                for (int i = 0; i < v.size(); i++)
                {
                    ref = v.get(i);
                    recurseRef(ref, buf);
                }
            }
            else if (ref instanceof ParmHandler)
            {
                ParmHandler ph = (ParmHandler) ref;
                PropertyInfo[] pa = ph.getParmInfo().getProperties();
                for (int i = 0; i < pa.length; i++)
                {
                    String name = pa[i].getName();
                    ref = ph.getParmByName(name);
                    recurseRef(ref, buf);
                }
            }
        }
    }

    /**
     * Indicates if the license is expired.
     *
     * @return boolean
     */
    public boolean isExpired()
    {
        return m_la.isExpired();
    }

    /**
     * Returns true if the license is valid. This means that the license has a proper format and has a valid hash checksum.
     *
     * @return boolean
     */
    public boolean isValid()
    {
        return m_la.isValid();
    }

    /**
     * Indicates if API is supported.
     *
     * @return boolean
     */
    public boolean supportAPI()
    {
        return m_la.supportAPI();
    }

    /**
     * Indicates if only command-line attribute is set.
     *
     * @return boolean
     */
    public boolean supportCLIOnly()
    {
        return m_isCli;
    }

    /**
     * Indicates if the format is supported by the license.
     *
     * @param format the format
     * @return boolean
     */
    public boolean supportFormat(String format)
    {
        return m_la.supportFormat(format);
    }

    /**
     * Checks the version of the license.
     *
     * @param version the version
     * @return boolean
     */
    public boolean checkVersion(String version)
    {
        return m_la.checkVersion(version);
    }

    //// UTILITIES

    /**
     * Debug.
     *
     * @param obj the obj
     */
    protected static void debug(Object obj)
    {
        System.out.println("LicAuth: " + obj);
    }
}
