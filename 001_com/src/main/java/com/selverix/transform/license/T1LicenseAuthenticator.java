package com.selverix.transform.license;

import com.selverix.d2e.util.HostAddress;
import com.selverix.d2e.util.translate.Translate;
import com.selverix.framework.license.parm.DateParm;
import com.selverix.framework.license.FrameworkLicenseParm;
import com.selverix.framework.license.LicenseTypeEnum;
import com.selverix.framework.util.message.NullLogger;
import com.selverix.framework.util.parmobject.ParmObjectReader;

import java.io.File;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;

/**
 * Manages T1 license authentication.
 */
public class T1LicenseAuthenticator implements ILicenseAuthenticator
{
    //// MEMBERS

    /** The M parameters. */
    private FrameworkLicenseParm m_parameters;

    /** The M is valid. */
    private boolean m_isValid = false;

    /** The M time expire. */
    private long m_timeExpire = 0;

    /** The M type enum. */
    private LicenseTypeEnum m_typeEnum;

    //// CONSTRUCTORS

    /**
     * Instantiates a new t 1 license authenticator.
     */
    public T1LicenseAuthenticator()
    {
        super();
    }

    /**
     * Load.
     *
     * @param file the file
     * @throws Exception the exception
     */
    public void load(File file) throws Exception
    {
        m_isValid = false;
        m_timeExpire = 0;

        NullLogger logger = new NullLogger();
        m_parameters = new FrameworkLicenseParm();
        ParmObjectReader.importParmObject(file, m_parameters, logger);

        m_typeEnum = m_parameters.getLicenseType();

        // Get expiration
        Calendar cal = Calendar.getInstance(Locale.US);
        DateParm date = m_parameters.getDate();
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
            isLicensed = false; // assume false until matched
            String platform = "unknown";
            String curPlatform = null;
            try
            {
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
        LicenseAuthenticator.recurseRef(m_parameters, sbuffer);
        byte[] hash = digest.digest(sbuffer.toString().getBytes("UTF8"));

        // Convert checksum to string
        Translate.HexFormatProperties hfp = new Translate.HexFormatProperties();
        hfp.setIsUpper(false);
        hfp.setStartingChars(new char[] {});
        String checksum = Translate.bytesToHexString(hfp, hash);

        // Authenticate
        if (checksum.equals(m_parameters.getChecksum()))
        {
            m_isValid = true;
        }
    }

    /**
     * Checks if is expired.
     *
     * @return true, if is expired
     */
    public boolean isExpired()
    {
        long timeNow = Calendar.getInstance(Locale.US).getTimeInMillis();
        long msLeft = m_timeExpire - timeNow;

        if (msLeft <= 0)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Checks if is valid.
     *
     * @return true, if is valid
     */
    public boolean isValid()
    {
        return m_isValid;
    }

    /**
     * Converts format.
     *
     * @param format the format
     * @return the string
     */
    private String convertFormat(String format)
    {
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

    /**
     * Support format.
     *
     * @param format the format
     * @return true, if successful
     */
    public boolean supportFormat(String format)
    {
        // if it is a goxml eval or lite license type, return true
        if (m_typeEnum.equals(LicenseTypeEnum.GOXML_EVAL) || m_typeEnum.equals(LicenseTypeEnum.GOXML_LITE))
        {
            return true;
        }

        boolean ret = false;
        // first, let's see if it is one of the "free" format support
        if (CSV_FORMAT.equalsIgnoreCase(format) || JDBC_FORMAT.equalsIgnoreCase(format) || XML_FORMAT.equalsIgnoreCase(format)
                || FLATTEXT_FORMAT.equalsIgnoreCase(format) || XDOC_FORMAT.equalsIgnoreCase(format))
        {
            ret = true;
        }

        // format the format for various EDI formats
        format = convertFormat(format);

        // check with licenced feature
        String feature = null;
        int i = 0;
        while (i < m_parameters.getTransformFeaturesCount() && !ret)
        {
            feature = m_parameters.getTransformFeatures(i);
            ret = format.equalsIgnoreCase(feature);
            i++;
        }

        return ret;
    }

    /**
     * True for GOXML_TRANSFORM or TERMINALONE license types.
     *
     * @return true, if successful
     */
    public boolean supportAPI()
    {
        return m_typeEnum.equals(LicenseTypeEnum.GOXML_TRANSFORM) || m_typeEnum.equals(LicenseTypeEnum.TERMINALONE);
    }

    /**
     * Support cli only.
     *
     * @return true, if successful
     */
    public boolean supportCLIOnly()
    {
        return m_typeEnum.equals(LicenseTypeEnum.GOXML_SMALLBUSINESS);
    }

    /**
     * Check version.
     *
     * @param version the version
     * @return true, if successful
     */
    public boolean checkVersion(@SuppressWarnings("unused") String version)
    {
        return true;
    }

}
