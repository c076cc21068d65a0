/*
 * Loads the license data once through LicenseLoader and keeps one process-wide instance that
 * answers whether the data transform or data generator product is licensed and not expired, and
 * whether a given part or format is allowed. The constructor copies the licensed component ids
 * and, for the transform product, checks a SHA digest of the license data. Load failures are kept
 * as an error message and are not thrown. The instance listens for newly deployed licenses and
 * replaces itself when one arrives, so callers should fetch it through getInstance rather than
 * keep a reference.
 */
package com.selverix.transform.license;

import com.selverix.framework.compliance.LicenseLoader;
import com.selverix.framework.exceptions.NoStackTraceException;
import com.selverix.framework.license.ILicenseListener;
import com.selverix.framework.license.LicenseFileLocator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class LicenseManager implements ILicenseListener{
    private static final String FORMAT_CSV="CSV";   
    private static final String FORMAT_XML="XML";
    private static final String FORMAT_JDBC="JDBC";
    private static final String FORMAT_SQL="SQL";
    private static final String FORMAT_FLATTEXT="FLATTEXT";
    private static final String FORMAT_OBJECT="OBJECT";
    private static final String FORMAT_EDIX12="EDIX12";
    private static final String FORMAT_EDIFACT="EDIFACT";
    private static final String FORMAT_EDIHIPAA="EDIHIPAA";
    private static final String FORMAT_EDITRADACOMS="EDITRADACOMS";
    private static final String FORMAT_SWIFT="SWIFT";
    private static final String FORMAT_IDOC="IDOC";
    private static final String FORMAT_HL7="HL7";
    private static final String FORMAT_PDF="PDF";
    private static final String FORMAT_COBOL="COBOL";
    private static final String FORMAT_XBRL="XBRL";
    private static final String FORMAT_XDOC="XDOC";
    private static final String FORMAT_MULTIPLEINPUTS="MULTIPLEINPUTS";
    private static final String MULTIPLE_INPUT_NAME="MultipleInput";
    private static final String EDI_NAME="Edi";
    private static final String JAVA_OBJECT_NAME="JavaObject";
    
    /**
     * Component ids copied from the license data. It stays empty unless the transform product is
     * licensed, so part and format checks then fail unless the generator flag is set.
     */
    private String[] licensedComponents=new String[0];
    private boolean licenseLoaded=false;
    private boolean dataTransformLicensed=false;
    private boolean dataGeneratorLicensed=false;
    /**
     * Expiry in milliseconds since the epoch, compared against System.currentTimeMillis. It stays
     * 0 when the license data is not loaded, which makes isExpired return true.
     */
    private long expiryTime;
    private String errorMessage="";

    private static LicenseManager instance;

    /**
     * Synchronized so that concurrent first calls build only one instance. newLicenseDeployed
     * clears the field so that the next call loads the license again.
     */
    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /**
     * Any exception from loadLicense is caught and only its message is kept, so construction
     * itself does not fail. The flags then hold whatever was set before the throw. The listener is
     * registered on every path.
     */
    private LicenseManager() {
        Object[] objs = LicenseLoader.loadLicenseData();
        if(objs == null || LicenseLoader.loadFailed == true) {
            errorMessage = LicenseLoader.loadErrorMessage;
        } else {
            try {
                loadLicense(objs);
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
            }
        }
        LicenseFileLocator.addListener(this);
    }

    private final void loadLicense(Object[] objs) {
        licenseLoaded=LicenseLoader.isLicenseLoaded();
        // Index 2 of the loaded data holds the expiry time as a Long.
        Long time = ((Long)objs[2]).longValue();
        expiryTime = time.longValue();
        LicenseLoader.ProductDefinition dtDef = LicenseLoader.productDefinitions[3];
        boolean isDtLicensed = dtDef.isLicensed();
        if(isDtLicensed) {
            // The component ids sit in a nested array: entry 8, then the slot chosen by the
            // product definition's index, then entry 7 of that slot.
            Object[] partInfos = (Object[])((Object[]) objs[8]);
            partInfos = (Object[])((Object[]) partInfos[dtDef.getIndex()]);
            Object[] comps=(Object[])((Object[]) partInfos[7]);
            licensedComponents=new String[comps.length];
            for(int index=0;index<comps.length;index++) {
                String id=(String)comps[index];
                licensedComponents[index]=id;
            }
            MessageDigest digest=null;
            try {
                digest = MessageDigest.getInstance("SHA");
            } catch (NoSuchAlgorithmException e) {
                throw new NoStackTraceException(e.toString());
            }
            // The stored checksum at index 10 is excluded while hashing the license data
            LicenseLoader.updateDigest(digest, com.selverix.framework.compliance.ComplianceData.d2);
            Object[]csArray=(Object[])objs[10];
            // The slot is nulled only while hashing and is put back straight after, so the
            // caller's array ends up unchanged.
            objs[10]=null;
            LicenseLoader.updateDigest(digest, objs);
            objs[10]=csArray;
            byte[] checksum1=(byte[])digest.digest();
            byte[] cs1=(byte[])csArray[1];
            // isEqual compares the whole arrays. On a mismatch the exception skips setting
            // dataTransformLicensed, although licensedComponents has already been filled.
            if (!MessageDigest.isEqual(checksum1, cs1)) {
                throw new NoStackTraceException();
            }
            dataTransformLicensed = true;
        }
        LicenseLoader.ProductDefinition dgDef = LicenseLoader.productDefinitions[2];
        boolean isDgLicensed = dgDef.isLicensed();
        if(isDgLicensed) {
            String[] components = dgDef.getComponents();
            for(int i = 0; i < components.length; i++) {
                // The generator counts as licensed only when its component list contains the id
                // VDATG.
                if (components[i].equals("VDATG")) {
                    this.dataGeneratorLicensed = true;
                    break;
                }
            }
        }

        // When neither product is licensed, both flags are cleared. The exception text, built from
        // each product's name and status, becomes the error message in the constructor.
        if(isDgLicensed == false && isDtLicensed == false) {
            dataTransformLicensed = false;
            dataGeneratorLicensed = false;
            throw new NoStackTraceException(dtDef.getProductName()+"("+"16.1.00_4641"+") "+dtDef.getStatusText()
            +" and "+dgDef.getProductName()+"("+"16.1.00_4641"+") "+dgDef.getStatusText());
        }
    }

    public boolean isExpired() {
        boolean expired=false;
        long timeNow=System.currentTimeMillis();
        long msLeft=expiryTime-timeNow;
        if(msLeft<0) {
            expired=true;
        }
        return expired;
    }

    public boolean isLicensed() {
        boolean isValid=false;
        boolean isFromDataGenerator = false;
        // An expired license returns false before the stack is inspected.
        if(this.isExpired() == false) {
            // Calls coming from the data generator are checked against its own license
            StackTraceElement[] elements=Thread.currentThread().getStackTrace();
            String className = null;
            // A frame from the DataGenerator class anywhere on the current thread's stack counts,
            // not only the direct caller.
            for (int i = 0; i < elements.length; i++) {
                className = elements[i].getClassName();
                if (className.equals("com.selverix.d2e.transform.data.driver.DataGenerator")) {
                    isFromDataGenerator = true;
                    break;
                }
            }
            if(isFromDataGenerator == true) {
                isValid = dataGeneratorLicensed;
            } else {
                isValid = dataTransformLicensed;
            }
        }
        return isValid;
    }

    public int getDaysToExpiry() {
        long timeNow=System.currentTimeMillis();
        long msLeft = expiryTime-timeNow;
        // Integer division truncates toward zero. With 36 hours left this gives 1 day, and 12
        // hours past expiry gives 0, because -0.5 truncates to 0.
        int expDays = (int)(msLeft/1000/3600/24);
        return expDays;
    }


    public boolean isPartLicensed(String partNum) {
        boolean ret = false;
        // A licensed data generator allows every part without looking at the component list.
        if (this.dataGeneratorLicensed) {
            ret =true;
        }else {
            ret = Arrays.binarySearch(licensedComponents, partNum) >= 0;
        }
        return ret;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    /**
     * Drops the singleton and this listener, then builds a fresh instance, which reloads the
     * license and registers itself. Anyone still holding the old instance keeps its old state.
     */
    public void newLicenseDeployed() {
        LicenseManager.instance = null;
        LicenseFileLocator.removeListener(this);
        LicenseManager.getInstance();
    }

    public boolean isFormatLicensed(String format) {
        boolean ret = false;
        if(!dataGeneratorLicensed) {
            // Matching is case-insensitive after normalizing, so "object" matches a component
            // named JavaObject.
            format = this.normalizeFormat(format);
            int len = licensedComponents.length;
            for (int i = 0; i < len; i++) {
                if (licensedComponents[i].equalsIgnoreCase(format)) {
                    ret = true;
                    break;
                }
            }
        } else {
            ret = true;
        }
        return ret;
    }

    private String normalizeFormat(String format) {
        // Any name containing EDI in any case maps to Edi, so EDIX12, EDIFACT, EDIHIPAA and
        // EDITRADACOMS all test the same component. This check runs first, and a null format
        // throws NullPointerException here.
        if(format.toUpperCase().indexOf(this.EDI_NAME.toUpperCase()) != -1) {
            format = this.EDI_NAME;
        } else if(this.FORMAT_OBJECT.equalsIgnoreCase(format)) {
            format = this.JAVA_OBJECT_NAME;
        } else if(this.FORMAT_MULTIPLEINPUTS.equalsIgnoreCase(format)) {
            format = this.MULTIPLE_INPUT_NAME;
        }
        return format;
    }
}
