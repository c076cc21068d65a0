/*
 * Holds one build's fixed identity and exposes it through the IBuildInfo getters: version 16.1,
 * build name, type, code level, expiry settings and a constant product id. Each getter returns its
 * constant unchanged. main stands alone and only prints the current time with its 90-day offset.
 */
package com.selverix.transform.buildinfo;

import com.selverix.framework.compliance.IBuildInfo;

final public class TransformBuildInfo implements IBuildInfo {
    public final static int BUILD_ID = 4641;

    public static final int MAJOR = 16;

    public static final int MINOR = 1;

    public static final long BUILD_TIMESTAMP = 1476904064705L;

    /**
     * Built from BUILD_ID, so it reads "16.1.00_4641".
     */
    public static final String BUILD_NAME = "16.1.00_" + BUILD_ID;

    public static final char BUILD_TYPE = 'S';

    public static final boolean CODE_EXPIRES = false;

    public static final long EXPIRES_ON = -1L;

    public static final char CODE_LEVEL = 'G';

    public static void main(String[] args) {
        long now = System.currentTimeMillis();
        // The L suffixes keep the arithmetic in long: 90 days is 7,776,000,000 ms, which is beyond
        // the int range.
        long later = now + (90L * 24L * 3600L * 1000L);
        System.out.println("Now is " + now + ", Today + 90 days is " + later);
    }// main

    @Override
    public int getMajor() {
        return MAJOR;
    }// getMajor

    @Override
    public int getMinor() {
        return MINOR;
    }// getMinor

    @Override
    public String getBuildName() {
        return BUILD_NAME;
    }// getBuildName

    public char getCodeLevel() {
        return CODE_LEVEL;
    }

    public char getBuildType() {
        return BUILD_TYPE;
    }// getBuildType

    public boolean codeExpires() {
        return CODE_EXPIRES;
    }// codeExpires

    public long codeExpiresOn() {
        return EXPIRES_ON;
    }// codeExpiresOn

    public int getProductId() {
        return 3;
    }// getProductId
}
