package com.selverix.transform.util.cipher;

/** This class provides a cipher object. */
public class CipherFactory {
    /** Get a cipher object. */
    public static CipherInterface getCipher() {
        return XmlgCipher.getInstance();
    }
}
