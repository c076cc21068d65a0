package com.selverix.transform.util.cipher;

import com.selverix.framework.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class use an ordinary symmetric cryptography algorithm to encrypt
 * parameters.<br>
 *
 * Keys are passed around as base64-encoded strings.
 *
 **/
public class MagicCipher {
	static {
		Security.addProvider(Security.getProvider("SunJCE"));
	}

	private MagicCipher() {

	}

    /**
     * Usage: TestCipher inputText
     */
    public static void main(String args[]) throws Exception {

        if (args.length != 1) {
            System.out.println("Usage: TestCipher inputText");
            return;
        }

        System.out.println("Input: " + args[0]);

        String key = generateKey();
        System.out.println("Key: " + key);

        String cipher = encrypt(args[0], key);
        System.out.println("Cipher: " + cipher);

        String clearText = decrypt(cipher, key);
        System.out.println("Decrypt: " + clearText);
    }

    /**
     * This method use the given key to encrypt clear text. And return a
     * base64-encoding string as cipher text.
     * 
     * @param clear The given clear text.
     * @param key The key to encrypt the clear text.
     * @return base64-encoded cipher text.
     * @throws EncryptException
     */
	public static String encrypt(String clear, String key)
			throws EncryptException {
		try {
			byte[] clearText = clear.getBytes();

			Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key);

			return Base64.encode(cipher.doFinal(clearText));

		} catch (IllegalBlockSizeException ibse) {
			throw new EncryptException("ERROR",
					EncryptException.CIPHER_ERROR_KEY, ibse);
		} catch (BadPaddingException bpe) {
			throw new EncryptException("ERROR",
					EncryptException.CIPHER_ERROR_KEY, bpe);
		}

	}

    /**
     * This method use the given cipher to encrypt clear text. And return a
     * base64-encoding string as cipher text.
     * 
     * @param clear The given clear text.
     * @param cipher The cipher to encrypt the clear text. It should be
     *          an initiated cipher.
     * @return base64-encoded cipher text.
     * @throws EncryptException
     */
    public static String encrypt(String clear, Cipher cipher)
            throws EncryptException {
        try {
            byte[] clearText = clear.getBytes();

            return Base64.encode(cipher.doFinal(clearText));

        } catch (IllegalBlockSizeException ibse) {
            throw new EncryptException("ERROR",
                    EncryptException.CIPHER_ERROR_KEY, ibse);
        } catch (BadPaddingException bpe) {
            throw new EncryptException("ERROR",
                    EncryptException.CIPHER_ERROR_KEY, bpe);
        }

    }
    
    /**
     * This method use the given key to decrypt cipher text. And return a
     * clear text as result.
     * 
     * @param encryptedText The base64-encoded cipher text to be decrypted.
     * @param key The key to decrypt the cipher text.
     * @return clear text.
     * @throws EncryptException
     */
    public static String decrypt(String encryptedText, String key)
            throws EncryptException {
        try {
            byte[] cipherText = Base64.decode(encryptedText.getBytes());

            Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(cipherText));
        } catch (IllegalBlockSizeException ibse) {
            throw new EncryptException("ERROR",
                    EncryptException.CIPHER_ERROR_KEY, ibse);
        } catch (BadPaddingException bpe) {
            throw new EncryptException("ERROR",
                    EncryptException.CIPHER_ERROR_KEY, bpe);
        }
    }
    
    /**
     * This method use the given cipher to decrypt cipher text. And return a
     * clear text as result.
     * 
     * @param encryptedText The base64-encoded cipher text to be decrypted.
     * @param cipher The cipher to decrypt the cipher text.
     * @return clear text.
     * @throws EncryptException
     */
    public static String decrypt(String encryptedText, Cipher cipher)
            throws EncryptException {
        try {
            byte[] cipherText = Base64.decode(encryptedText.getBytes());

            return new String(cipher.doFinal(cipherText));
        } catch (IllegalBlockSizeException ibse) {
            throw new EncryptException("ERROR",
                    EncryptException.CIPHER_ERROR_KEY, ibse);
        } catch (BadPaddingException bpe) {
            throw new EncryptException("ERROR",
                    EncryptException.CIPHER_ERROR_KEY, bpe);
        }
    }

	public static String generateKey() throws EncryptException {
		try {
			KeyGenerator keygen = KeyGenerator.getInstance(KEY_ALGORITHM);

			return Base64.encode(keygen.generateKey().getEncoded());

		} catch (NoSuchAlgorithmException nsae) {
			throw new EncryptException("ERROR",
					EncryptException.CIPHER_ERROR_KEY, nsae);
		}
	}

	public static Key createKey(String keyStr) {
		byte[] key = Base64.decode(keyStr);

		return new SecretKeySpec(key, KEY_ALGORITHM);
	}

	public static Cipher createCipher(int mode, String key)
			throws EncryptException {
		try {
			Cipher desCipher = null;
            desCipher = Cipher.getInstance(CIPHER_ALGORITHM);
			desCipher.init(mode, createKey(key));
			return desCipher;
		} catch (InvalidKeyException ike) {
			throw new EncryptException("ERROR",
					EncryptException.CIPHER_ERROR_KEY, ike);
		} catch (NoSuchAlgorithmException nsae) {
			throw new EncryptException("ERROR",
					EncryptException.CIPHER_ERROR_KEY, nsae);
		} catch (NoSuchPaddingException nspe) {
			throw new EncryptException("ERROR",
					EncryptException.CIPHER_ERROR_KEY, nspe);
		}
	}

	private static final String KEY_ALGORITHM = "DES";
	private static final String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";

	private static void debug(Object obj) {
		System.out.println("MagicCipher: " + obj);
	}
}
