/*
 * Holds the type code and length range of one dictionary element and checks values against them.
 * The constructor maps the type string to a code and adjusts the lengths for date and time types.
 * isValid dispatches to one check per type. When a check fails, it stores its reason in errorCode.
 * That field is instance state read later through getErrorCode. It is not cleared when a check
 * succeeds, so it is meaningful only right after isValid returns false or after setErrorCode.
 */
package com.selverix.transform.dictionary;

/**
 * EDI dictionary element type.
 */
public class EDIDictionaryElementType {

	/**
	 * Type codes chosen by the constructor from the type string.
	 */
	public static final int N        = 1;
	public static final int AN       = 2;
	public static final int ID       = 3;
	public static final int DT       = 4;
	public static final int TM       = 5;
	public static final int R        = 6;
	public static final int B        = 7;
	public static final int A        = 8;

	/**
	 * Reasons stored in errorCode by the checks, or by callers through setErrorCode.
	 */
	public static final int MANDATORY_ELEMENT_MISSING					= 1;
	public static final int CONDITIONAL_REQUIRED_ELEMENT_MISSING		= 2;
	public static final int TOO_MANY_DATA_ELEMENTS						= 3;
	public static final int DATA_ELEMENT_TOO_SHORT						= 4;
	public static final int DATA_ELEMENT_TOO_LONG						= 5;
	public static final int INVALID_CHARACTER_IN_DATA_ELEMENT			= 6;
	public static final int INVALID_CODE_VALUE							= 7;
	public static final int INVALID_DATE								= 8;
	public static final int INVALID_TIME								= 9;

	private int minLen;
	private int maxLen;
	private String typeStr;

	private int type;
	private int errorCode;

	public EDIDictionaryElementType(String path,String type,int minLen,int maxLen) throws EDIDictionaryException {
		// A missing type means AN with an empty typeStr, so toString then starts with " (".
		if (type==null || type.length()==0) {
			type="";
			this.type=AN;
		} else if (type.startsWith("N")) {
			this.type=N;
			// A numeric suffix such as "N2" is only checked to be a number. It is not kept and
			// plays no part in validation.
			String _type=type.substring(1);
			if (_type.length()>0) {
				try {
					Integer.parseInt(_type);
				} catch (Exception e) {
					throw new EDIDictionaryException("ERROR",EDIDictionaryException.EDI_DICTIONARY_ELEMENT_TYPE_ERROR,new String[]{path,type});
				}
			}
		} else if (type.equals("AN")) {
			this.type=AN;
		} else if (type.equals("ID")) {
			this.type=ID;
		} else if (type.equals("DT")) {
			this.type=DT;
			// The date length becomes 6 if either bound is 6, otherwise 8. For example, min 1 and
			// max 8 give 8/8, and min 6 and max 6 give 6/6.
			minLen=(minLen==6 || maxLen==6)?6:8;
			maxLen=minLen;
		} else if (type.equals("TM")) {
			this.type=TM;
			// Only the minimum is forced to 4 (HHMM); the maximum from the dictionary is kept.
			minLen=4;
		} else if (type.equals("R")) {
			this.type=R;
		} else if (type.equals("B")) {
			this.type=B;
		} else if (type.equals("A")) {
			this.type=A;
		} else {
			throw new EDIDictionaryException("ERROR",EDIDictionaryException.EDI_DICTIONARY_ELEMENT_TYPE_ERROR,new String[]{path,type});
		}
		this.minLen=minLen;
		this.maxLen=maxLen;
		this.typeStr=type;
	}

	public String toString() {
		return new StringBuffer().append(typeStr).append(" (").append(minLen).append(" - ").append(maxLen).append(")").toString();
	}

	public boolean isValid(String value, char decimalNotation) {
		// A null value fails without touching errorCode; decimalNotation matters only for R.
		if (value==null) return false;
		boolean ok=true;
		switch (type) {
			case N  :ok=isValidN(value); break;
			case AN :ok=isValidAN(value); break;
			case ID :ok=isValidID(value); break;
			case DT :ok=isValidDT(value); break;
			case TM :ok=isValidTM(value); break;
			case R  :ok=isValidR(value, decimalNotation); break;
			case B  :ok=isValidB(value); break;
			case A  :ok=isValidAN(value); break;
			default :ok=isValidAN(value); break;
		}
		return ok;
	}

	private boolean isValidN(String value) {
		// A leading minus is not counted, so "-123" is checked as length 3.
		if (value.startsWith("-")) value=value.substring(1);
		int len=value.length();
		if (len<minLen) {
			errorCode=DATA_ELEMENT_TOO_SHORT;
			return false;
		}
		if (len>maxLen) {
			errorCode=DATA_ELEMENT_TOO_LONG;
			return false;
		}
		for (int i=0;i<len;i++) {
			if (!Character.isDigit(value.charAt(i))) {
				errorCode=INVALID_CHARACTER_IN_DATA_ELEMENT;
				return false;
			}
		}
		return true;
	}
	
	private int getLeadingZeros(String value)
	{
		// The last character is never counted, so "0" gives 0 and "00" and "05" give 1.
		int len = value.length() - 1;
		int count = 0;
		for (int i = 0; i < len; i++)
		{
			if (value.charAt(i) == '0')
				count++;
			else break;
		}
		return count;
	}

	private boolean isValidR(String value, char decimalNotation) {
		if (value.startsWith("-")) value=value.substring(1);
		int len = 0;
		
		// Exponent digits count toward the length. With '.' as the mark, "1.5E10" has 2 exponent
		// digits plus 2 mantissa digits, for a length of 4.
		int ePos=value.indexOf('E');
		if (ePos!=-1)
		{
			String expo = value.substring(ePos+1);
			if (expo.startsWith("-"))
				expo = expo.substring(1);
			// An exponent such as "05" fails here as an invalid character. "0" alone passes.
			if (getLeadingZeros(expo) > 0) {
				errorCode=INVALID_CHARACTER_IN_DATA_ELEMENT;
				return false;
			}
			
			len = expo.length();
			for (int i=0;i<len;i++) {
				if (!Character.isDigit(expo.charAt(i))) {
					errorCode=INVALID_CHARACTER_IN_DATA_ELEMENT;
					return false;
				}
			}
			value = value.substring(0, ePos);
		}
		
		int mantissaLen=value.length();
		char c;
		int pos=value.indexOf(decimalNotation);
		if (pos!=-1) {
			// A trailing mark such as "12." fails and so does a second mark, but a leading one
			// such as ".5" passes.
			if (pos==mantissaLen-1) {
				errorCode=INVALID_CHARACTER_IN_DATA_ELEMENT;
				return false;
			}
			pos=value.indexOf(decimalNotation,pos+1);
			if (pos!=-1) {
				errorCode=INVALID_CHARACTER_IN_DATA_ELEMENT;
				return false;
			}
			mantissaLen--;
		}
		len += mantissaLen;
		if (len<minLen) {
			errorCode=DATA_ELEMENT_TOO_SHORT;
			return false;
		}
		if (len>maxLen) {
			errorCode=DATA_ELEMENT_TOO_LONG;
			return false;
		}
		// This is recomputed to include the decimal mark, so every mantissa character is checked.
		mantissaLen=value.length();
		for (int i=0;i<mantissaLen;i++) {
			c=value.charAt(i);
			if ((c!=decimalNotation) && (!Character.isDigit(c))) {
				errorCode=INVALID_CHARACTER_IN_DATA_ELEMENT;
				return false;
			}
		}

		return true;
	}

	private boolean isValidID(String value) {
		int len=value.length();
		if (len<minLen) {
			errorCode=DATA_ELEMENT_TOO_SHORT;
			return false;
		}
		if (len>maxLen) {
			errorCode=DATA_ELEMENT_TOO_LONG;
			return false;
		}
		if (value.startsWith(" ")) {
			errorCode=INVALID_CHARACTER_IN_DATA_ELEMENT;
			return false;
		}
		// A trailing space is allowed only when the value is exactly minLen long. With minLen 3,
		// "AB " passes.
		if (value.endsWith(" ") && len>minLen) {
			errorCode=INVALID_CHARACTER_IN_DATA_ELEMENT;
			return false;
		}
		char c;
		boolean hasSpace=false;
		// Once a space is seen, any later non-space character fails, so spaces may only form a
		// trailing run: "AB C" fails. Only uppercase letters and digits are allowed.
		for (int i=0;i<len;i++) {
			c=value.charAt(i);
			if (c==' ') hasSpace=true;
			else if (!hasSpace && (Character.isUpperCase(c) || Character.isDigit(c))) continue;
			else {
				errorCode=INVALID_CHARACTER_IN_DATA_ELEMENT;
				return false;
			}
		}
		return true;
	}

	private boolean isValidAN(String value) {
		int len=value.length();
		if (len<minLen) {
			errorCode=DATA_ELEMENT_TOO_SHORT;
			return false;
		}
		if (len>maxLen) {
			errorCode=DATA_ELEMENT_TOO_LONG;
			return false;
		}
		return true;
	}

	private boolean isValidDT(String value) {
		int len=value.length();
		// The length must equal minLen, which is 6 or 8. The last two digits are the day (1–31)
		// and the two before them the month (1–12). The year is not checked, and day 31 passes in
		// any month.
		if (len!=minLen) {
			errorCode=INVALID_DATE;
			return false;
		}
		char c;
		for (int i=0;i<len;i++) {
			c=value.charAt(i);
			if (!Character.isDigit(c)) {
				errorCode=INVALID_DATE;
				return false;
			}
		}
		try {
			int day=Integer.parseInt(value.substring(len-2));
			if (day<1 || day>31) {
				errorCode=INVALID_DATE;
				return false;
			}
			int month=Integer.parseInt(value.substring(len-4,len-2));
			if (month<1 || month>12) {
				errorCode=INVALID_DATE;
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isValidTM(String value) {
		int len=value.length();
		if (len<minLen) {
			errorCode=DATA_ELEMENT_TOO_SHORT;
			return false;
		}
		if (len>maxLen) {
			errorCode=DATA_ELEMENT_TOO_LONG;
			return false;
		}
		char c;
		for (int i=0;i<len;i++) {
			c=value.charAt(i);
			if (!Character.isDigit(c)) {
				errorCode=INVALID_TIME;
				return false;
			}
		}
		try {
			// Hour must be 0–23 and minute 0–59. Seconds are checked only when there are at least
			// 6 digits, and digits beyond the sixth are not range-checked.
			int hour=Integer.parseInt(value.substring(0,2));
			if (hour<0 || hour>23) {
				errorCode=INVALID_TIME;
				return false;
			}
			int minute=Integer.parseInt(value.substring(2,4));
			if (minute<0 || minute>59) {
				errorCode=INVALID_TIME;
				return false;
			}
			if (len<6) return true;
			int second=Integer.parseInt(value.substring(4,6));
			if (second<0 || second>59) {
				errorCode=INVALID_TIME;
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isValidB(String value) {
		int len=value.length();
		// The length must be a multiple of 8, so an empty value passes. minLen and maxLen are not
		// applied to this type.
		if (len%8!=0) {
			errorCode=INVALID_CHARACTER_IN_DATA_ELEMENT;
			return false;
		}
		char[] chars=value.toCharArray();
		for (int i=0;i<len;i++) {
			if ((chars[i]=='0') || (chars[i]=='1')) {
				continue;
			} else {
				errorCode=INVALID_CHARACTER_IN_DATA_ELEMENT;
				return false;
			}
		}
		return true;
	}

	public int getMinLen() {
		return minLen;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int code) {
		errorCode=code;
	}

}
