/*
 * Provides the license checks and license messages for the transform engine, plus a small
 * command-line tool for key and cipher work. Each message method joins two decrypted pieces, a
 * message-specific prefix and a shared suffix, using a decrypt cipher that is created on first use
 * from the built-in key. checkLicense uses those messages as exception text when it rejects a
 * license. The main method parses the -c and -v options and dispatches to the print and test
 * helpers.
 */
package com.selverix.transform.license.cli;

import com.selverix.transform.TransformEngine;
import com.selverix.transform.license.LicenseAuthenticator;
import com.selverix.transform.util.crypto.CryptoException;
import com.selverix.transform.util.crypto.CryptoUtil;

import java.io.File;
import java.text.MessageFormat;

import javax.crypto.Cipher;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.opts.StringOption;

public class LicenseUtil
{
	/**
	 * Built-in key used to build both cached ciphers and used directly by the round-trip test and
	 * the contact case of printMessage.
	 */
	private static final String defaultKey = "5W7sKby2sBw=";
	/**
	 * Encrypted text appended after every prefix below, so each message shares the same ending.
	 */
	private static final String commonSuffixCipher = "qXx+zQr0UXJhtpb1EerV+ky4DXZ3k+oOKh7xAtCAwQg=";
	private static final String invalidPrefixCipher = "6PCSdeJw/CNPm9gs+O+xW4UrhWtxFoPN";
	private static final String expirePrefixCipher = "ljyshnYxt7cGaleNkN9CDhatfdRTM3Uv";
	private static final String missPrefixCipher = "bVfVxI9zGBtPm9gs+O+xW4UrhWtxFoPN";
	private static final String notSupportedPrefixCipher = "yf0XPzGktmfRtRuYu5LC8eYfGVrYmsxJOL+ImIrIZxaMlWfCY93vWcPIdJqwe78A";
	private static final String contactPrefixCipher = "P90fjA7ob1+yeWbyMng1hALst9eA4S616mu5kLDl7udOw3x3/m2iqg==";
	
	public static int maxRecords = 10000;
	public static int maxDepth = 100;
	
	/**
	 * Each cipher is created on first use by initEncryptCipher or initDecryptCipher and then
	 * reused by every later call.
	 */
	private static Cipher encryptCipher = null;
	private static Cipher decryptCipher = null;
	
	private LicenseUtil() 
	{
	  
	}

	/**
	 * Prints a newly generated key from CryptoUtil; any error only prints a stack trace.
	 */
	public static void printKey()
	{
		try 
		{
		  System.out.println("key=["+CryptoUtil.generateKey()+"]");
		} 
		catch (Exception ex) 
		{
		  ex.printStackTrace();
		}
	}

	/**
	 * Encrypts the input with the cached encrypt cipher and prints both input and result; a
	 * failure prints a stack trace instead.
	 */
	public static void printEncryption(String str) {
		try 
		{
		  System.out.println("Input: " + str);
			
		  initEncryptCipher();
		  String cipher = CryptoUtil.encrypt(str,encryptCipher);
		  System.out.println("Cipher: " + cipher);
		} 
		catch (Exception ex) 
		{
		  ex.printStackTrace();
		}
	}

	/**
	 * Prints the decrypted message named by str, matched without regard to case; a null or
	 * unmatched name prints nothing. The contact choice decrypts only the shared suffix, using the
	 * key string rather than the cached cipher.
	 */
	public static void printMessage(String str)
	{
		try
		{
			String msgStr = "";
			if("invalid".equalsIgnoreCase(str))
			{
				System.out.println(invalidMessage());
			}
			else if("miss".equalsIgnoreCase(str))
			{
				System.out.println(missMessage());
				
			}
			else if("expire".equalsIgnoreCase(str))
			{
				System.out.println(expireMessage());
			}
			else if("contact".equalsIgnoreCase(str))
			{
				msgStr = commonSuffixCipher;
				String clearText = CryptoUtil.decrypt(msgStr,defaultKey);
				System.out.println("Decrypt: " + clearText);
			}
			else if("notsupport".equalsIgnoreCase(str))
			{
				System.out.println(notSupportedMessage("PDF"));
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Decrypts the invalid-license prefix, then the shared suffix, and joins them. If either step
	 * fails, the exception message is appended to whatever text was already built, so the result
	 * is never null but may be partial.
	 */
	public static String invalidMessage()
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			initDecryptCipher();
			String clearText = CryptoUtil.decrypt(invalidPrefixCipher,decryptCipher);
			sb.append(clearText);
			clearText = CryptoUtil.decrypt(commonSuffixCipher,decryptCipher);
			sb.append(clearText);
		} 
		catch (Exception ex)
		{
			sb.append(ex.getMessage());
		}
		return sb.toString();
	}
	
	/**
	 * Built the same way as invalidMessage, with the missing-license prefix.
	 */
	public static String missMessage()
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			initDecryptCipher();
			String clearText = CryptoUtil.decrypt(missPrefixCipher,decryptCipher);
			sb.append(clearText);
			clearText = CryptoUtil.decrypt(commonSuffixCipher,decryptCipher);
			sb.append(clearText);
		} 
		catch (Exception ex)
		{
			sb.append(ex.getMessage());
		}
		return sb.toString();
	}
	
	/**
	 * Built the same way as invalidMessage, with the expiry prefix.
	 */
	public static String expireMessage()
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			initDecryptCipher();
			String clearText = CryptoUtil.decrypt(expirePrefixCipher,decryptCipher);
			sb.append(clearText);
			clearText = CryptoUtil.decrypt(commonSuffixCipher,decryptCipher);
			sb.append(clearText);
		} 
		catch (Exception ex)
		{
			sb.append(ex.getMessage());
		}
		return sb.toString();
	}
	
	/**
	 * Joins the unsupported-feature prefix and the shared suffix, then uses the joined text as a
	 * MessageFormat pattern with pattern as argument {0}; printMessage passes PDF. MessageFormat
	 * treats quotes and braces in the decrypted text as pattern syntax.
	 */
	public static String notSupportedMessage(String pattern)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			initDecryptCipher();
			String clearText = CryptoUtil.decrypt(notSupportedPrefixCipher,decryptCipher);
			sb.append(clearText);
			clearText = CryptoUtil.decrypt(commonSuffixCipher,decryptCipher);
			sb.append(clearText);
			sb = new StringBuffer(MessageFormat.format(sb.toString(),new String[]{pattern}));
		} 
		catch (Exception ex)
		{
			sb.append(ex.getMessage());
		}
		return sb.toString();
	}
	
	/**
	 * Built the same way as invalidMessage, with the contact prefix.
	 */
	public static String contactMessage()
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			initDecryptCipher();
			String clearText = CryptoUtil.decrypt(contactPrefixCipher,decryptCipher);
			sb.append(clearText);
			clearText = CryptoUtil.decrypt(commonSuffixCipher,decryptCipher);
			sb.append(clearText);
		} 
		catch (Exception ex)
		{
			sb.append(ex.getMessage());
		}
		return sb.toString();
	}
	
	/**
	 * Encrypts with the key string, prints the cipher text, then decrypts it again, so matching
	 * Input and Decrypt lines show that the key and CryptoUtil agree.
	 */
	public static void roundTripTest(String str)
	{
		try 
		{
		  System.out.println("Input: " + str);
		  String cipher = CryptoUtil.encrypt(str, defaultKey);
		  System.out.println("Cipher: " + cipher);
		  String clearText = CryptoUtil.decrypt(cipher, defaultKey);
		  System.out.println("Decrypt: " + clearText);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	 /**
	  * The null check means each cipher is built from the key once per class load.
	  */
	 private static void initEncryptCipher() throws CryptoException 
	 {
		  if (encryptCipher == null)
		  {
		    encryptCipher = CryptoUtil.createCipher(Cipher.ENCRYPT_MODE, defaultKey);
		  }
	 }
	
	 private static void initDecryptCipher() throws CryptoException 
	 {
		  if (decryptCipher == null)
		  {
		    decryptCipher = CryptoUtil.createCipher(Cipher.DECRYPT_MODE, defaultKey);
		  }
	 }
	 
	/**
	 * Returns a checked authenticator or throws with a decrypted message. With null input it loads
	 * the license from TransformEngine.licenseFile, or from serialnum.txt in the working directory
	 * when that is unset. A missing file gives the missing message, and any load failure gives the
	 * invalid message, dropping the original exception. The checks then run in order: validity,
	 * expiry, then a version match against 6.1. For example, a license that is both invalid and
	 * expired reports the invalid message.
	 */
	public static LicenseAuthenticator checkLicense(LicenseAuthenticator licAuth) throws Exception
	{
	    if (licAuth == null) 
	    {
	      File definedLicenseFile = null;
	      if (TransformEngine.licenseFile == null) {
	        definedLicenseFile = new File("serialnum.txt");
	      } else {
	        definedLicenseFile = TransformEngine.licenseFile;
	      }
	      if (!definedLicenseFile.exists()) {
	    	  
	    	String msg = LicenseUtil.missMessage();
	        throw new Exception((msg));
	      }
	      licAuth = new LicenseAuthenticator();
	      try {
	        licAuth.loadLicense(definedLicenseFile);
	      } catch (Exception ex) {
	    	String msg = LicenseUtil.invalidMessage();
	        throw new Exception(msg);
	      }
	    }

	    if (!licAuth.isValid()) 
	    {
	      String msg = LicenseUtil.invalidMessage();
	      throw new Exception((msg));
	    }
	    if (licAuth.isExpired()) 
	    {
		  String msg = LicenseUtil.expireMessage();
	      throw new Exception(msg);
	    }
	    if (!licAuth.isVersionMatch("6.1")) {
	      String msg = LicenseUtil.invalidMessage();
	      throw new Exception(msg);
	    }

	    return licAuth;
	}

	private static void printUsage() 
	{
		System.out.println("Usage: LicenseUtil -c [test | key] -v inputText");
	}
	
	/**
	 * Commands: test round-trips -v, key prints a new key, en encrypts -v, and de prints the
	 * message named by -v. Anything else, including a missing -c, prints the unknown-command line
	 * and the usage text.
	 */
	public static void main(String[] args) throws Exception
	{
    StringOption command = new StringOption("-c");
    StringOption valueStr = new StringOption("-v");

    CmdLineParser parser = new CmdLineParser();
    parser.addOption(command);
    parser.addOption(valueStr);
    
    try
    {
       parser.parse(args);
    }
    catch (CmdLineException e)
    {
       // if there's a problem in the command line,
       // you'll get this exception. this will report
       // an error message.
       System.err.println(e.getMessage());
       printUsage();
       return;
    }

    if ("test".equalsIgnoreCase(command.value))
    {
      roundTripTest(valueStr.value);
    }
    else if ("key".equalsIgnoreCase(command.value))
    {
      printKey();
    }
    else if ("en".equalsIgnoreCase(command.value))
    {
      printEncryption(valueStr.value);
    }
    else if ("de".equalsIgnoreCase(command.value))
    {
    	printMessage(valueStr.value);
    }
    else
    {
	    System.out.println("unknown command - " + command.value);
	    printUsage();
    }
  }
}
