/*
 * Static helpers holding fixed license message texts, plus checkLicense. checkLicense finds or
 * creates the LicenseManager and throws an Exception carrying one of these messages when the
 * license is missing, expired or invalid.
 */
package com.selverix.transform.license.util;

import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.license.LicenseManager;

import java.io.File;

public class LicenseUtil {

    public static final int DEFAULT_LIMIT=100;

    private LicenseUtil(){
    }

    public static String getInvalidLicenseMessage(){
        return "Invalid license.";
    }

    public static String getMissingLicenseMessage(){
        return "Missing license.";
    }

    public static String getExpiredLicenseMessage(){
        return "Expired license.";
    }

    public static boolean isTrialMode() throws Exception{
        return false;
    }

    public static String getEmptyString(){
        String emptyString = "";
        return emptyString;
    }

    public static String getDefaultString(){
        String defaultString = "";
        return defaultString;
    }

    public static String getUnsupportedFormatMessage(String format){
        return "Format is not supported.";
    }

    public static String getInputSizeLimitMessage(){
        return "Exceeds input size limit.";
    }

    /**
     * A non-null manager passed in is checked and returned unchanged. With null, a caller anywhere
     * on the stack from DataGenerator gets the singleton directly. Otherwise the license file must
     * exist first: either the one set on MagicGateTransformFactory or serialnum.txt resolved
     * against the working directory.
     */
    public static LicenseManager checkLicense(LicenseManager licAuth) throws Exception{
        String msg=null;
        if (licAuth == null) {
            StackTraceElement[] elements=Thread.currentThread().getStackTrace();
            String className = null;
            for (int i = 0; i < elements.length; i++) {
                className = elements[i].getClassName();
                if (className.equals("com.selverix.d2e.transform.data.driver.DataGenerator")) {
                    licAuth = LicenseManager.getInstance();
                    break;
                }
            }
        }

        if ( licAuth== null) {
            File licFile=null;
            if(MagicGateTransformFactory.getLicenseFile() == null) {
                licFile = new File("serialnum.txt");
            }else {
                licFile = MagicGateTransformFactory.getLicenseFile();
            }
            if (licFile.exists() == false) {
                msg = getMissingLicenseMessage();
                throw new Exception(msg);
            }
            licAuth = LicenseManager.getInstance();
        }
        if (licAuth.isLicensed() == false) {
            // Expiry is reported ahead of invalidity, because an expired license also fails
            // isLicensed.
            if (licAuth.isExpired() == true) {
                msg = getExpiredLicenseMessage();
                throw new Exception(msg);
            }
            msg = getInvalidLicenseMessage();
            throw new Exception(msg);
        }
        return licAuth;
    }
}
