/*
 * Reads a license file into a SelverixLicenseParm and derives an expiry instant from its date. It
 * then hashes a fixed prefix plus every string value of the parameters, and compares the lowercase
 * hex digest with the stored checksum to decide validity. load must run before supportFormat,
 * which reads m_parameters. The other queries answer from fields or constants.
 */
package com.selverix.transform.license;

import com.selverix.d2e.util.HostAddress;
import com.selverix.d2e.util.translate.Translate;
import com.selverix.framework.license.parm.DateParm;
import com.selverix.framework.license.parm.SelverixLicenseParm;
import com.selverix.framework.util.message.NullLogger;
import com.selverix.framework.util.parmobject.ParmObjectReader;

import java.io.File;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;

/**
 * Transform license authenticator.
 */
public class TransformLicenseAuthenticator implements ILicenseAuthenticator
{
    //// MEMBERS

    /** The m parameters. */
    private SelverixLicenseParm m_parameters;

    /** The m is valid. */
    private boolean m_isValid = false;

    /** The m time expire. */
    private long m_timeExpire = 0;

    //// CONSTRUCTORS

    /**
     * Instantiates a new transform license authenticator.
     */
    public TransformLicenseAuthenticator()
    {
        super();
    }

    //// OPERATIONS

    /* (non-Javadoc)
     * @see com.selverix.transform.license.ILicenseAuthenticator#load(java.io.File)
     */
    public void load(File file) throws Exception
    {
        // Reset first so that, if the import below throws, this instance reports invalid and
        // expired rather than keeping a prior result.
        m_isValid = false;
        m_timeExpire = 0;

        NullLogger logger = new NullLogger();
        m_parameters = new SelverixLicenseParm();
        ParmObjectReader.importParmObject(file, m_parameters, logger);

        // Get expiration
        Calendar cal = Calendar.getInstance(Locale.US);
        DateParm date = m_parameters.getDate();
        // Calendar months are zero-based, so a stored month of 3 becomes 2 (March). set(y, m, d)
        // keeps the current time-of-day fields, so the expiry falls at that date and the clock
        // time of loading.
        cal.set(date.getYear(), date.getMonth() - 1, date.getDay());
        m_timeExpire = cal.getTimeInMillis();

        // Get host name
        boolean isLicensed = false; // assume false until matched
        int nHosts = m_parameters.getHostCount();
        if (nHosts > 0)
        {
            String host = HostAddress.getHostAddress();
            String curHost = null;
            for (int i = 0; i < nHosts; i++)
            {
                curHost = m_parameters.getHost(i);
                if (host.equals(curHost))
                {
                    isLicensed = true; // true now that we've matched
                    break;
                }
            }
        }

        // Get platform
        int nPlatforms = m_parameters.getPlatformCount();
        if (nPlatforms > 0)
        {
            // A non-empty platform list discards any host match, so the platform outcome alone
            // decides isLicensed.
            isLicensed = false; // assume false until matched
            String platform = "unknown";
            String curPlatform = null;
            try
            {
                // If reading the property throws, platform stays "unknown", which matches only a
                // platform listed under exactly that name.
                platform = System.getProperty("os.name");
            }
            catch (Exception ex)
            {
            }
            for (int i = 0; i < nPlatforms; i++)
            {
                curPlatform = m_parameters.getPlatform(i);
                if (platform.equals(curPlatform))
                {
                    isLicensed = true; // true now that we've matched
                    break;
                }
            }
        }

        // Calculate checksum
        MessageDigest digest = MessageDigest.getInstance("SHA");
        StringBuffer sbuffer = new StringBuffer("selverix");
        // recurseRef appends each String value in property order, descending into Vectors and
        // nested ParmHandlers. Values of other types add nothing, so only string content affects
        // the hash.
        LicenseAuthenticator.recurseRef(m_parameters, sbuffer);
        byte[] hash = digest.digest(sbuffer.toString().getBytes("UTF8"));

        // Convert checksum to string
        Translate.HexFormatProperties hfp = new Translate.HexFormatProperties();
        hfp.setIsUpper(false);
        hfp.setStartingChars(new char[] {});
        // The hex is lowercase with no leading characters, and String.equals is case-sensitive, so
        // a stored checksum in uppercase never matches.
        String checksum = Translate.bytesToHexString(hfp, hash);

        // Authenticate
        if (checksum.equals(m_parameters.getChecksum()))
        {
            m_isValid = true;
        }
    }

    /* (non-Javadoc)
     * @see com.selverix.transform.license.ILicenseAuthenticator#isExpired()
     */
    public boolean isExpired()
    {
        long timeNow = Calendar.getInstance(Locale.US).getTimeInMillis();
        long msLeft = m_timeExpire - timeNow;

        // Without a successful load, m_timeExpire is 0 and msLeft is negative, so the license
        // reads as expired.
        if (msLeft <= 0)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /* (non-Javadoc)
     * @see com.selverix.transform.license.ILicenseAuthenticator#isValid()
     */
    public boolean isValid()
    {
        return m_isValid;
    }

    /**
     * Converts format.
     * 
     * @param format
     *            the format
     * @return the string
     */
    private String convertFormat(String format)
    {
        // This is a substring test, so "EDIX12", "EDIFACT", "EDIHIPAA" and "EDITRADACOMS" all map
        // to "Edi" before the object and multiple-input checks are reached.
        if (format.toUpperCase().indexOf(EDI_FEATURE.toUpperCase()) != -1)
        {
            format = EDI_FEATURE;
        }
        else if (OBJECT_FORMAT.equalsIgnoreCase(format))
        {
            format = OBJECT_FEATURE;
        }
        else if (MULTIPLEINPUTS_FORMAT.equalsIgnoreCase(format))
        {
            format = MULTIPLEINPUTS_FEATURE;
        }
        return format;
    }

    /* (non-Javadoc)
     * @see com.selverix.transform.license.ILicenseAuthenticator#supportFormat(java.lang.String)
     */
    public boolean supportFormat(String format)
    {

        boolean ret = false;
        // first, let's see if it is one of the "free" format support
        if (CSV_FORMAT.equalsIgnoreCase(format) || JDBC_FORMAT.equalsIgnoreCase(format) || XML_FORMAT.equalsIgnoreCase(format)
                || FLATTEXT_FORMAT.equalsIgnoreCase(format) || XDOC_FORMAT.equalsIgnoreCase(format))
        {
            // A free format sets ret to true, which makes the component loop below exit before its
            // first pass.
            ret = true;
        }

        // format the format for various EDI formats
        format = convertFormat(format);

        // check with licenced feature
        String feature = null;
        int i = 0;
        // The scan stops at the first component equal to the converted format, ignoring case. For
        // example, "edifact" becomes "Edi" and matches a component "EDI".
        while (i < m_parameters.getComponentsCount() && !ret)
        {
            feature = m_parameters.getComponents(i);
            ret = format.equalsIgnoreCase(feature);
            i++;
        }

        return ret;
    }

    /* (non-Javadoc)
     * @see com.selverix.transform.license.ILicenseAuthenticator#supportAPI()
     */
    public boolean supportAPI()
    {
        // Transform licenses always report API support, whatever the file contains.
        return true;
    }

    /* (non-Javadoc)
     * @see com.selverix.transform.license.ILicenseAuthenticator#supportCLIOnly()
     */
    public boolean supportCLIOnly()
    {
        // LicenseAuthenticator caches this value at load, so a Transform license is never treated
        // as command-line only.
        return false;
    }

    /* (non-Javadoc)
     * @see com.selverix.transform.license.ILicenseAuthenticator#checkVersion(java.lang.String)
     */
    public boolean checkVersion(@SuppressWarnings("unused") String version)
    {
        // The version argument is ignored, so every version passes.
        return true;
    }

}
