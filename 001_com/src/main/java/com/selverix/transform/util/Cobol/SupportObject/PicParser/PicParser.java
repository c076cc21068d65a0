/*
 * Parses a COBOL PIC string from a PicScan token stream and records the result on the given
 * CopybookNode: sign flag, data type, digits before and after the decimal point, and byte length.
 * parse reads the first token to choose numeric, alphanumeric or alphabetic handling. Each branch
 * sums repeat counts through getDataLength until the DONE token. lookAhead always holds the next
 * token not yet consumed, so each helper expects it to be set before it runs. The numeric branch
 * reads the node's usage and sign settings, so those must be set before parse is called.
 */
package com.selverix.transform.util.Cobol.SupportObject.PicParser;

import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;

public class PicParser {
	
	protected PicScan tokens = null;
	
	protected PicToken lookAhead = null;
	
	protected CopybookNode node = null;
	
	public PicParser(PicScan scanner,CopybookNode node) {
		tokens = scanner;
		this.node = node;
	}
	/**
	 * A first token of any other type, such as DP or ERROR, returns without changing the node and
	 * without an exception.
	 */
	public void parse() throws Exception {
		lookAhead = tokens.getToken();
		if (lookAhead.type == PicToken.SIGN) {
			node.setSignFlag(true);
			lookAhead = tokens.getToken();
			processNumeric();
		} 
		else if (lookAhead.type == PicToken.NUMERIC) {
			processNumeric();
		} 
		else if (lookAhead.type == PicToken.ALPHANUMERIC) {
			processAlphNumeric();
		} 
		else if (lookAhead.type == PicToken.ALPHABETIC) {
			processAlphabetic();
		} 
	}
	
	protected void processNumeric() throws Exception {
		int len;
		node.setDataType(CopybookNode.TYPE_NUMERIC);
		
		len = 0;

		// With no digits before V the integer part stays 0, e.g. V99 gives before=0 and after=2.
		if ((lookAhead.type != PicToken.DP) && (lookAhead.type != PicToken.DONE)) {
			while ((lookAhead.type != PicToken.DP) && (lookAhead.type != PicToken.DONE))
				len += getDataLength();
		}
		node.setBeforeDecimalPoint(len);
		// Any token other than V or the end at this point is an error.
		if (lookAhead.type == PicToken.DP) {
			lookAhead = tokens.getToken();
			len = 0;
			while (lookAhead.type != PicToken.DONE) {
				len += getDataLength();
			}
			node.setAfterDecimalPoint(len);
		} else if (lookAhead.type != PicToken.DONE)
			throw new Exception("expecting 'V' or end at " + errMsg());
		// E.g. S9(5)V99: before=5, after=2. With usage 5 that is (5+2)/2+1 = 4 bytes, with a binary
		// usage (1, 2, 6) 4 bytes. Otherwise it is 7, or 8 with a separate sign.
		int before = node.getBeforeDecimalPoint(); 
		int after = node.getAfterDecimalPoint();
		if(node.getUsage() == CopybookNode.USAGE_COMP_3) {
			// packed decimal: two digits per byte plus the sign half-byte
			len = ((before+after)/2) +1;
		} else if(node.isBinary()) {
			// binary: 1-4 digits take 2 bytes, 5-9 take 4, more take 8
			len = (before+after) <= 4 ? 2 : (before+after) <= 9 ? 4 : 8;
		} else {
			if(after > 0)
				len = before+after;
			else
				len = before;
			// Only a separate sign adds a byte; without one the sign adds no length here.
			if(node.isSigned() && node.isSeperateSign())
				len +=1;
		}
		node.setDataLength(len);
	}
	/**
	 * Returns the digit count of the token in lookAhead and leaves lookAhead on the token after
	 * it. A run such as 999 counts its characters, giving 3. A single character may be followed by
	 * (n): for 9(5) the repeat count 5 replaces the 1 and is not added to it. A single character
	 * followed by anything other than V, the end or ( throws.
	 */
	protected int getDataLength() throws Exception {
		int ret = 0;
		String tmpStr = lookAhead.getContent();
		if(tmpStr.length() > 1) {
			ret = tmpStr.length();
			lookAhead = tokens.getToken();
		} else {
			lookAhead = tokens.getToken();
			if(lookAhead.type == PicToken.DP)
				ret = 1;
			else if(lookAhead.type == PicToken.DONE)
				ret = 1;
			else if(lookAhead.type == PicToken.LP) {
				lookAhead = tokens.getToken();
				if(lookAhead.type != PicToken.NUM)
					throw new Exception("expecting a number at " + errMsg());
				ret = Integer.parseInt(lookAhead.getContent());
				lookAhead = tokens.getToken();
				if(lookAhead.type != PicToken.RP)
					throw new Exception("expecting ) at " + errMsg());
				lookAhead = tokens.getToken();
			} else 
				throw new Exception("expecting . or end at " + errMsg());
		}
		return ret;
	}
	
	/**
	 * Counts every token up to the end, e.g. X(3)XX gives 3 + 2 = 5.
	 */
	protected void processAlphNumeric() throws Exception {
		node.setDataType(CopybookNode.TYPE_ALPHANUMERIC);
		int len = 0;
		while (lookAhead.type != PicToken.DONE)
			len += getDataLength();
		node.setDataLength(len);
	}
	/**
	 * Same summing as the alphanumeric case, e.g. A(4) gives a length of 4.
	 */
	protected void processAlphabetic() throws Exception {
		node.setDataType(CopybookNode.TYPE_ALPHABETIC);
		int len = 0;
		while (lookAhead.type != PicToken.DONE)
			len += getDataLength();
		node.setDataLength(len);
	}

	protected void error(String message) {
		System.out.println(message);
	}
	/**
	 * Shows the scanner's position inside the PIC string for exception messages.
	 */
	protected String errMsg() {
		return tokens.errMsg();
	}

	public static void main(String args[]) {

		 
	}

	private static void print(Object str) {
		System.out.println("PicParser:" + str);
	}
}
