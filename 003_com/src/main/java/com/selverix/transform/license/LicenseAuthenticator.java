/*
 * Reads a license parameter file into a LicenseParameters object and decides two things about it.
 * It is expired when its date is earlier than the current clock. It is valid when a SHA digest,
 * taken over a fixed prefix plus the string values reachable in the parsed parameter tree, matches
 * the stored checksum in lowercase hex. loadLicense must run before any other instance method,
 * because the queries read the licenseParameters field it sets. Eval and enterprise license types
 * get every feature; other types read per-feature flags, and main prints a license named on the
 * command line.
 */
package com.selverix.transform.license;

import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.util.HostAddress;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.d2e.util.translate.Translate;
import com.selverix.framework.util.message.SystemOutLogger;
import com.selverix.framework.util.parmobject.ParmObjectReader;

import java.io.File;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Vector;

/**
 * Holds the outcome of the most recent loadLicense call in valid and expired; an instance can be
 * reloaded, and each load resets both flags before parsing.
 */
public class LicenseAuthenticator {
    
    private static DebugContext debugContext = 
        Debug.getDC("com.selverix.transform.license.LicenseAuthenticator");

    /**
     * Format names accepted by isFormatEnabled, compared ignoring case, so "csv" and "CSV" select
     * the same branch.
     */
    public static final String FORMAT_CSV = "CSV";

    public static final String FORMAT_XML = "XML";

    public static final String FORMAT_JDBC = "JDBC";

    public static final String FORMAT_SQL = "SQL";

    public static final String FORMAT_FLATTEXT = "FLATTEXT";

    public static final String FORMAT_OBJECT = "OBJECT";

    public static final String FORMAT_EDIX12 = "EDIX12";

    public static final String FORMAT_EDIFACT = "EDIFACT";

    public static final String FORMAT_EDIHIPAA = "EDIHIPAA";

    public static final String FORMAT_SWIFT = "SWIFT";

    public static final String FORMAT_IDOC = "IDOC";

    public static final String FORMAT_HL7 = "HL7";

    public static final String FORMAT_PDF = "PDF";

    public static final String FORMAT_COBOL = "COBOL";
    
    public static final String FORMAT_XBRL = "XBRL";

    public static final String FORMAT_MULTIPLEINPUTS = "MULTIPLEINPUTS";
        
    //number of days compared against the time left before expiration
    private static long TRIAL_DAYS = 30;
    // one day, in milliseconds unit
    private static long MILLIS_PER_DAY = 86400000;
    
    /**
     * Parsed license, replaced by each load and null until the first loadLicense; every
     * license-type and feature query dereferences it.
     */
    private LicenseParameters licenseParameters;

    /**
     * True only after a recomputed checksum matched the stored one.
     */
    private boolean valid = false;

    /**
     * Starts false here, but loadLicense sets it true before parsing, so a load that throws part
     * way leaves the object reporting expired.
     */
    private boolean expired = false;

    /**
     * Wraps the path in a File and delegates, so both overloads behave the same.
     */
    public void loadLicense(String filename) throws Exception {
        loadLicense(new File(filename));
    }
    
    public void loadLicense(File file) throws Exception {
        // Resetting first means a failed import cannot leave the previous file's result in place:
        // the object reports invalid and expired until the checks below succeed.
        valid = false;
        expired = true;
        //config file loading error goes to standard out instead of configured logger.
        SystemOutLogger logger = new SystemOutLogger();
        licenseParameters = new LicenseParameters();
        ParmObjectReader.importParmObject(file, licenseParameters, logger);
        //check license expiration date
        Calendar cal = Calendar.getInstance();
        LicenseDate date = licenseParameters.getDate();
        // Calendar months are zero-based, so a license month of 3 becomes Calendar month 2. Only
        // year, month and day are replaced, so cal keeps the time of day from when it was created
        // just before timeNow. On the expiry day itself msLeft is therefore zero or slightly
        // negative.
        cal.set(date.getYear(), date.getMonth() - 1, date.getDay());
        long timeNow = Calendar.getInstance().getTime().getTime();
        long timeExpire = cal.getTime().getTime();
        long msLeft = timeExpire - timeNow;
        // A negative remainder means expired; a remainder of exactly zero counts as not expired.
        if (msLeft < 0) {
            expired = true;
        } else {
            expired = false;
        }
        // Thirty days is 30 × 86,400,000 = 2,592,000,000 ms, beyond the int range, which is why
        // both constants are long.
        if (msLeft < (TRIAL_DAYS * MILLIS_PER_DAY)) {
        }
        //check host
        boolean isLicensed = false;
        // Host entries are compared with the local address from HostAddress by exact string
        // equality; the loop stops at the first match.
        int nHosts = licenseParameters.getHostCount();
        if (nHosts > 0) {
            String host = HostAddress.getHostAddress();
            String curHost = null;
            for (int index = 0; index < nHosts; index++) {
                curHost = licenseParameters.getHost(index);
                if (host.equals(curHost)) {
                    isLicensed = true;
                    break;
                }
            }
        }
        //check platform
        int nPlatforms = licenseParameters.getPlatformCount();
        // A non-empty platform list replaces the host result. isLicensed is reset and set again
        // only by an exact, case-sensitive match with the os.name property.
        if (nPlatforms > 0) {
            isLicensed = false;
            String platform = "unknown";
            String curPlatform = null;
            try {
                // If the property lookup throws, platform keeps the value "unknown".
                platform = System.getProperty("os.name");
            }
            catch (Exception ex) {
            }
            for (int index = 0; index < nPlatforms; index++) {
                curPlatform = licenseParameters.getPlatform(index); 
                if (platform.equals(curPlatform)) {
                    isLicensed = true;
                    break;
                }
            }
        }
        //verify hash
        MessageDigest digest = MessageDigest.getInstance("SHA");
        // The digest input is this fixed prefix followed directly by the flattened parameter
        // values, so changing any included value changes the checksum.
        StringBuffer sbuffer = new StringBuffer("examplevendor");
        appendValues(licenseParameters, sbuffer);
        // getBytes() uses the platform default charset, so the same license hashes alike on two
        // machines only while its text encodes identically on both, as ASCII does.
        byte[] hash = digest.digest(sbuffer.toString().getBytes());
        Translate.HexFormatProperties hfp = new Translate.HexFormatProperties();
        // Lowercase hex with an empty set of starting characters; the comparison below is
        // case-sensitive, so the stored checksum must be in this same form.
        hfp.setIsUpper(false);
        hfp.setStartingChars(new char[0]);        
        String checksum = Translate.bytesToHexString(hfp, hash);
        // Validity depends only on the checksum, not on expiry, so callers must check both flags,
        // as main does.
        if (checksum.equals(licenseParameters.getChecksum())) {
            valid = true;
        }
    }

    /**
     * Flattens a parameter tree depth-first into buf. Strings are appended as they are, vectors
     * element by element, and parm handlers property by property in the order getProperties
     * returns. Null and any other value type add nothing. No separators are written, so a handler
     * with a="x" and b=["y","z"] appends "xyz", and "ab"+"c" gives the same text as "a"+"bc".
     */
    private void appendValues(Object ref, StringBuffer buf) {
        if (ref == null) {
            return;
        }
        if (ref instanceof String) {
            buf.append((String) ref);
        }
        else if (ref instanceof Vector) {
            Vector vector = (Vector) ref;
            for (int i = 0; i < vector.size(); i++) {
                ref = vector.get(i);
                appendValues(ref, buf);
            }
        }
        else if (ref instanceof ParmHandler) {
            ParmHandler handler = (ParmHandler) ref;
            PropertyInfo[] infoArray = handler.getParmInfo().getProperties();
            for (int i = 0; i < infoArray.length; i++) {
                String name = infoArray[i].getName();
                ref = handler.getParmByName(name);
                appendValues(ref, buf);
            }
        }
    }

    /**
     * Null until loadLicense has run.
     */
    public LicenseParameters getLicenseParameters() {
        return licenseParameters;
    }

    /**
     * Reflects only the last load; a file that fails to parse leaves this true.
     */
    public boolean isExpired() {
        return expired;
    }

    /**
     * True means the checksum matched; it says nothing about expiry.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Checks whether the API feature is enabled.
     */
    public boolean isApiEnabled() {
        // Eval and enterprise licenses always have the API, whatever their feature flags say.
        if (isEnterpriseLicense() || isEvalLicense()) {
            return true;
        }
        FeaturesParmHandler2 tmpFea = licenseParameters.getFeatureList();
        // new Boolean(String) is true only for "true", ignoring case; null or any other text gives
        // false.
        return new Boolean(tmpFea.getApi()).booleanValue();
    }

    /**
     * Checks whether a transform format is enabled.
     */
    public boolean isFormatEnabled(String format) {
        boolean ret = false;
        if (isEvalLicense() || isEnterpriseLicense()) {
            return true;
        }
        FeaturesParmHandler2 tmpFea = licenseParameters.getFeatureList();
        // CSV, JDBC, XML and flat text are enabled for every license type. For non-eval,
        // non-enterprise licenses, an unknown name or null matches no branch and returns false.
        if (FORMAT_CSV.equalsIgnoreCase(format) || 
            FORMAT_JDBC.equalsIgnoreCase(format) || 
            FORMAT_XML.equalsIgnoreCase(format) || 
            FORMAT_FLATTEXT.equalsIgnoreCase(format)) {
            ret = true;
        } else if (FORMAT_OBJECT.equalsIgnoreCase(format)) {
            ret = new Boolean(tmpFea.getJavaObject()).booleanValue();
        }
        else if (FORMAT_EDIX12.equalsIgnoreCase(format) || 
                 FORMAT_EDIFACT.equalsIgnoreCase(format) || 
                 FORMAT_EDIHIPAA.equalsIgnoreCase(format)) {
            // The three EDI formats share the single edi flag, so enabling it turns on X12,
            // EDIFACT and HIPAA together.
            ret = new Boolean(tmpFea.getEdi()).booleanValue();
        } else if (FORMAT_IDOC.equalsIgnoreCase(format)) {
            ret = new Boolean(tmpFea.getIdoc()).booleanValue();
        } else if (FORMAT_SWIFT.equalsIgnoreCase(format)) {
            ret = new Boolean(tmpFea.getSwift()).booleanValue();
        } else if (FORMAT_HL7.equalsIgnoreCase(format)) {
            ret = new Boolean(tmpFea.getHl7()).booleanValue();
        } else if (FORMAT_PDF.equalsIgnoreCase(format)) {
            ret = new Boolean(tmpFea.getPdf()).booleanValue();
        } else if (FORMAT_COBOL.equalsIgnoreCase(format)) {
            ret = new Boolean(tmpFea.getCobol()).booleanValue();
        } else if (FORMAT_MULTIPLEINPUTS.equalsIgnoreCase(format)) {
            ret = new Boolean(tmpFea.getMultipleInput()).booleanValue();
        } else if (FORMAT_SQL.equalsIgnoreCase(format)) {
            ret = new Boolean(tmpFea.getSql()).booleanValue();
        } else if (FORMAT_XBRL.equalsIgnoreCase(format)) {
            ret = new Boolean(tmpFea.getXbrl()).booleanValue();
        }
        return ret;
    }

    /**
     * Checks whether the license is a EVAL license.
     */
    public boolean isEvalLicense() {
        LicenseType tmpEnum = this.licenseParameters.getLicenseType();
        // LicenseType defines no equals, so this is an identity test against the shared constant.
        return LicenseType.EVAL.equals(tmpEnum);
    }

    /**
     * Checks whether the license is a BASIC license.
     */
    public boolean isBasicLicense() {
        LicenseType tmpEnum = this.licenseParameters.getLicenseType();
        return LicenseType.BASIC.equals(tmpEnum);
    }

    /**
     * Checks whether the license is a ADVANCED license.
     */
    public boolean isAdvancedLicense() {
        LicenseType tmpEnum = this.licenseParameters.getLicenseType();
        return LicenseType.ADVANCED.equals(tmpEnum);
    }

    /**
     * Checks whether the license is a ENTERPRISE license.
     */
    public boolean isEnterpriseLicense() {
        LicenseType tmpEnum = this.licenseParameters.getLicenseType();
        return LicenseType.ENTERPRISE.equals(tmpEnum);
    }

    /**
     * Compares only the major part of each version, meaning the text before the first dot, trimmed
     * and ignoring case. For example, "5.2" against a license version "5.0.1" compares "5" with
     * "5" and matches, while "10.0" against "1.0" compares "10" with "1" and does not. A null or
     * empty argument returns false before any debug entry is recorded.
     */
    public boolean isVersionMatch(String version) {
        if (version == null || version.length() == 0) {
            return false;
        }
        else {
            debugContext.entry();
            String bigVerNo = null;
            int index = version.indexOf('.');
            if (index == -1) {
                bigVerNo = version.trim();
            }
            else {
                bigVerNo = version.substring(0, index).trim();
            }
            if (debugContext.isEnabled(1)) {
                debugContext.log(1,
                                 new StringBuffer().append("bigVerNo=").append(bigVerNo)
                                 .toString());
            }
            // The license's product version must be non-null here, since indexOf is called on it
            // directly.
            String licVersion = this.licenseParameters.getProductVersion();
            String licBigVerNo = null;
            index = licVersion.indexOf('.');
            if (index == -1) {
                licBigVerNo = licVersion.trim();
            }
            else {
                licBigVerNo = licVersion.substring(0, index).trim();
            }
            if (debugContext.isEnabled(1)) {
                debugContext.log(1,
                                 new StringBuffer().append("licBigVerNo=").append(licBigVerNo)
                                 .toString());
            }
            debugContext.exit();
            return bigVerNo.equalsIgnoreCase(licBigVerNo);
        }
    }

    /**
     * Takes the license file path as args[0]. A missing argument's exception is caught and printed
     * like any load failure. A valid but expired license prints only the expiry line; an invalid
     * license prints only the invalid line and is never checked for expiry.
     */
    public static void main(String[] args) {
        try {
            LicenseAuthenticator la = new LicenseAuthenticator();
            la.loadLicense(args[0]);
            if (la.isValid()) {
                if (la.isExpired()) {
                    System.out.println("license has expired.");
                    return;
                }
                LicenseParameters licenseParam = la.getLicenseParameters();
                String tmpStr;
                tmpStr = licenseParam.getProduct();
                System.out.println(new StringBuffer().append("Product=").append(tmpStr)
                                   .toString());
                tmpStr = licenseParam.getProductVersion();
                System.out.println(new StringBuffer().append("ProductVersion=")
                                   .append(tmpStr).toString());
                tmpStr = licenseParam.getCustomerName();
                System.out.println(new StringBuffer().append("CustomerName=")
                                   .append(tmpStr).toString());
                tmpStr = licenseParam.getCustomerKey();
                System.out.println(new StringBuffer().append("CustomerKey=")
                                   .append(tmpStr).toString());
                LicenseType tmpEnum = licenseParam.getLicenseType();
                System.out.println(new StringBuffer().append("LicenseType=")
                                   .append(tmpEnum).toString());
                tmpStr = licenseParam.getConfigId();
                System.out.println(new StringBuffer().append("ConfigId=").append(tmpStr)
                                   .toString());
                tmpStr = licenseParam.getChecksum();
                System.out.println(new StringBuffer().append("Checksum=").append(tmpStr)
                                   .toString());
                // The raw flag strings are printed for every feature except api. That one goes
                // through isApiEnabled, so it reports true for eval and enterprise licenses even
                // when the flag is off.
                FeaturesParmHandler2 tmpFea = licenseParam.getFeatureList();
                System.out.println(new StringBuffer().append("feature api=")
                                   .append(la.isApiEnabled()).toString());
                System.out.println(new StringBuffer().append("feature multipleinput=")
                                   .append(tmpFea.getMultipleInput()).toString());
                System.out.println(new StringBuffer().append("feature pdf=")
                                   .append(tmpFea.getPdf()).toString());
                System.out.println(new StringBuffer().append("feature cobol=")
                                   .append(tmpFea.getCobol()).toString());
                System.out.println(new StringBuffer().append("feature edi=")
                                   .append(tmpFea.getEdi()).toString());
                System.out.println(new StringBuffer().append("feature swift=")
                                   .append(tmpFea.getSwift()).toString());
                System.out.println(new StringBuffer().append("feature idoc=")
                                   .append(tmpFea.getIdoc()).toString());
                System.out.println(new StringBuffer().append("feature hl7=")
                                   .append(tmpFea.getHl7()).toString());
                System.out.println(new StringBuffer().append("feature javaobject=")
                                   .append(tmpFea.getJavaObject()).toString());
                System.out.println(new StringBuffer().append("feature sql=")
                                   .append(tmpFea.getSql()).toString());
                LicenseDate tmpDate = licenseParam.getDate();
                System.out.println(new StringBuffer().append("date=").append(tmpDate.toString(2))
                                   .toString());
            } else {
                System.out.println("license is invalid.");
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception caught: ")
                               .append(e.toString()).toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Writes to standard output with a fixed prefix, bypassing the debug context.
     */
    private static void logMessage(Object obj) {
        System.out.println("LicAuth: " + obj);
    }
    
}
