/*
 * Carries a severity level, a message code, optional format arguments and an optional cause up to
 * CascadeException; the shorter constructors all chain to the four-argument one, passing null for
 * any piece they omit.
 */
package com.selverix.transform.util.cipher;

import com.selverix.transform.CascadeException;

/**
 * A subclass of <code>CascadeException</code> raised on cipher errors.
 */
public class EncryptException extends CascadeException {
	/**
	 * Message code that MagicCipher's helpers pass whenever they wrap a cryptography failure.
	 */
	public static final String CIPHER_ERROR_KEY = "util.cipher.error";

	public EncryptException(String level, String msgCode) {
		this(level, msgCode, null, null);
	}

	public EncryptException(String level, Throwable throwable) {
		// Leaves the message code null, so only the cause describes the failure.
		this(level, null, null, throwable);
	}

	public EncryptException(String level, String msgCode, String[] formatArgs) {
		this(level, msgCode, formatArgs, null);
	}

	public EncryptException(String level, String msgCode, Throwable throwable) {
		this(level, msgCode, null, throwable);
	}

	/**
	 * Only constructor that reaches the superclass.
	 */
	public EncryptException(String level, String msgCode, String[] formatArgs,
			Throwable throwable) {
		super(level, msgCode, formatArgs, throwable);

	}
}
