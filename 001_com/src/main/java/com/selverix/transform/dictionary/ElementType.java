/*
 * Holds a dictionary element's data type and length bounds and checks values against them. The
 * constructor maps a type name to a type code and forces fixed lengths for DT and TM. isValid
 * dispatches on that code to one checker per type. A failing checker stores the reason in
 * errorCode, which callers read with getErrorCode after a false result. isValid never resets
 * errorCode, so the value is meaningful only right after a failure, and it is shared by every
 * caller of the same instance.
 */
package com.selverix.transform.dictionary;

/**
 * Data type and length constraints of a dictionary element, with value validation.
 */
public class ElementType { //Not a implementation of SEF definition
	
	public static final int TYPE_NUMERIC = 1;
	public static final int TYPE_ALPHANUMERIC = 2;
	public static final int TYPE_ID = 3;
	public static final int TYPE_DATE = 4;
	public static final int TYPE_TIME = 5;
	public static final int TYPE_REAL = 6;
	public static final int TYPE_BINARY = 7;
	public static final int TYPE_ALPHA = 8;
	
	//Error Codes...
	public static final int ERROR_CODE_1 = 1;
	public static final int ERROR_CODE_2 = 2;
	public static final int ERROR_CODE_3 = 3;
	public static final int ERROR_TOO_SHORT = 4;
	public static final int ERROR_TOO_LONG = 5;
	public static final int ERROR_INVALID_CHAR = 6;
	public static final int ERROR_CODE_7 = 7;
	public static final int ERROR_DATE = 8;
	public static final int ERROR_TIME = 9;
	
	/**
	 * These are the bounds after the constructor's adjustments, not necessarily the ones passed
	 * in.
	 */
	private int minLength, maxLength;
	private String typeName;
	private int typeCode;
	private int errorCode;
	
	public ElementType(String path, String type, int minLen, int maxLen) 
		throws EdiDefinitionException {
		// A null or empty type is treated as alphanumeric and is shown as an empty typeName.
		if (type == null || type.length() == 0) {
			type = "";
			typeCode = TYPE_ALPHANUMERIC;
		}
		else if (type.startsWith("N")) {
			// "N" may be followed by digits, such as "N2". The suffix must parse as an int, but
			// its value is not stored or used.
			typeCode = TYPE_NUMERIC;
			String digits = type.substring(1);
			if (digits.length() > 0) {
				try { //check integer
					Integer.parseInt(digits);
				}
				catch (Exception ex) {
					throw new EdiDefinitionException("ERROR", EdiDefinitionException.MSG_ELEMENT_TYPE_ERROR,
							new String[] {path, type} );
				}
			}
		}
		else if (type.equals("AN")) {
			typeCode = TYPE_ALPHANUMERIC;
		}
		else if (type.equals("ID")) {
			typeCode = TYPE_ID;
		}
		else if (type.equals("DT")) { //DATE YYMMDD : 6, CCYYMMDD : 8
			// If either bound is 6, both become 6 (YYMMDD); any other bounds become 8 (CCYYMMDD).
			// For example, bounds of 1 and 35 become 8 and 8.
			typeCode = TYPE_DATE;
			if (minLen == 6 || maxLen == 6) {
				minLen = maxLen = 6;
			}
			else { //Set 8
				minLen = maxLen = 8;
			}
		}
		else if (type.equals("TM")) { //TIME HHMM : 4, HHMMSS : 6...
			typeCode = TYPE_TIME;
			// The minimum is raised to 4 so that isTime can always read HHMM; the maximum is kept.
			minLen = 4;
		}
		else if (type.equals("R")) {
			typeCode = TYPE_REAL;
		}
		else if (type.equals("B")) {
			typeCode = TYPE_BINARY;
		}
		else if (type.equals("A")) {
			typeCode = TYPE_ALPHA;
		}
		else {
			// Any other type name makes the dictionary definition invalid.
			throw new EdiDefinitionException("ERROR", EdiDefinitionException.MSG_ELEMENT_TYPE_ERROR,
					new String[] {path, type} );
		}
		minLength = minLen;
		maxLength = maxLen;
		typeName = type;
	}

	@Override
	public String toString() {
		return typeName + " (" + minLength + " - " + maxLength + ')';
	}

	public boolean isValid(String value, char decimalSeparator) {
		if (value == null){
			// A null value fails without setting errorCode.
			return false;
		}
		boolean valid = true;
		switch (typeCode){
		case TYPE_NUMERIC: //Type "N": [-]integer
			valid = isNumeric(value);
			break;
		case TYPE_ALPHANUMERIC: 
			valid = isAlphanumeric(value);
			break;
		case TYPE_ID: { //A-Z, 0-9
			valid = isIdentifier(value);
			}
			break;
		case TYPE_DATE: 
			valid = isDate(value);
			break;
		case TYPE_TIME: 
			valid = isTime(value);
			break;
		case TYPE_REAL: 
			valid = isReal(value, decimalSeparator);
			break;
		case TYPE_BINARY: //0-1 문자열Encoding
			valid = isBinary(value);
			break;
		// Both A and unknown codes are checked for length only.
		case TYPE_ALPHA: //only the length is checked
			valid = isAlphanumeric(value);
			break;
        default :
            valid = isAlphanumeric(value);
            break;
		}
		return valid;
	}
	
	//Type "N": [-]integer.
	private boolean isNumeric(String value) {
		if (value.startsWith("-")) {
			// The sign is removed before counting, so "-123" has length 3 and must fit the bounds
			// as three digits.
			value = value.substring(1); //음수표시 제거...
		}
		int length = value.length();
		if (length < minLength) {
			errorCode = ERROR_TOO_SHORT;
			return false;
		}
		if (length > maxLength) {
			errorCode = ERROR_TOO_LONG;
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (!Character.isDigit(value.charAt(i))) {
				errorCode = ERROR_INVALID_CHAR;
				return false;
			}
		}
		return true;
	}
	
	//Count leading zeros of an integer string
	private int countLeadingZeros(String value) {
		int i = 0;
		// The loop stops before the last character, so a lone "0" counts as 0 zeros and "000"
		// counts as 2.
		int num = value.length() - 1; //If value is 0?
		for (; i < num; i++) {
			if (value.charAt(i) != '0') {
				break;
			}
		}
		return i;
	}

	private boolean isReal(String value, char decimalSeparator) {
		if (value.startsWith("-")) {
			value = value.substring(1); //음수표시 제거...
		}
		int i;
		int length = 0; //number of digits, exponent included
		int p1 = value.indexOf('E');
		if (p1 != -1) { //Exponential expression
			//check exponent(if any) is integer
			String exponent = value.substring(p1 + 1);
			// The exponent's sign is dropped, and its digits count toward the total length.
			if (exponent.startsWith("-")) {
				exponent = exponent.substring(1);
			}
			int pad = countLeadingZeros(exponent);
			// An exponent with a leading zero such as "E05" fails as an invalid character.
			if (pad > 0) {
				errorCode = ERROR_INVALID_CHAR;
				return false;
			}
			length = exponent.length();
			for (i = 0; i < length; i++) {
				if (!Character.isDigit(exponent.charAt(i))) {
					errorCode = ERROR_INVALID_CHAR;
					return false;
				}
			}
			value = value.substring(0, p1);
		}
		// The total counts mantissa digits plus exponent digits, but not the separator. For
		// example, "12.5E3" gives 1 + (4 - 1) = 4.
		int len = value.length(); //지수표시 이전의 문자열 길이, 자리수 계산 초기값
		int p2 = value.indexOf(decimalSeparator);
		if (p2 != -1) { //Decimal separator exists 소수점 처리
			// A trailing separator such as "12." fails, while a leading one such as ".5" is
			// allowed.
			if (p2 == len - 1) {
				errorCode = ERROR_INVALID_CHAR;
				return false; //소수점 이후 숫자가 하나 이상은 있어야 함.
			}
			p1 = value.indexOf(decimalSeparator, p2 + 1); //한 번 더 나오면 안 됨...
			if (p1 != -1) {
				errorCode = ERROR_INVALID_CHAR;
				return false;
			}
			len--; //소수점만 제거한 값...
		}
		length += len;
		if (length < minLength) {
			errorCode = ERROR_TOO_SHORT;
			return false;
		}
		if (length > maxLength) {
			errorCode = ERROR_TOO_LONG;
			return false;
		}
		len = value.length();
		// Characters are checked only after the length, so a value that is too long and contains
		// letters reports ERROR_TOO_LONG.
		for (i = 0; i < len; i++) {
			char ch = value.charAt(i);
			if (ch != decimalSeparator && !Character.isDigit(ch)) {
				errorCode = ERROR_INVALID_CHAR;
				return false;
			}
		}
		return true;
	}

	//A-Z, 0-9 only
	private boolean isIdentifier(String value) {
		int length = value.length();
		if (length < minLength) {
			errorCode = ERROR_TOO_SHORT;
			return false;
		}
		if (length > maxLength) {
			errorCode = ERROR_TOO_LONG;
			return false;
		}
		//Leading space is not allowed
		if (value.startsWith(" ")) {
			errorCode = ERROR_INVALID_CHAR;
			return false;
		}
		//Trailing space allowed(= padded) only up to the minimum length
		if (value.endsWith(" ") && length > minLength) {
			errorCode = ERROR_INVALID_CHAR;
			return false;
		}
		//check invalid space
		boolean spaceEncountered = false;
		// With a minimum of 3, "AB " passes as padding, but "AB  " fails because a value longer
		// than the minimum may not end in a space.
		for (int i = 0; i < length; i++) {
			char ch = value.charAt(i);
			if (ch == ' ') {
				// After the first space, any later non-space fails, so spaces can only be trailing
				// padding. Lowercase letters also fail.
				spaceEncountered = true;
			} 
			else { //Non-space encountered
				//new character appears after space => invalid state or invalid char
				if (spaceEncountered || !Character.isUpperCase(ch) && !Character.isDigit(ch)) {
					errorCode = ERROR_INVALID_CHAR;
					return false;
				}
			}
		}
		return true;
	}

	private boolean isAlphanumeric(String value) {
		int length = value.length();
		if (length < minLength) {
			errorCode = ERROR_TOO_SHORT;
			return false;
		}
		if (length > maxLength) {
			errorCode = ERROR_TOO_LONG;
			return false;
		}
		return true;
	}

	private boolean isDate(String value) {
		int length = value.length();
		// The length must equal minLength exactly. The last two digits must be a day from 1 to 31
		// and the two before them a month from 1 to 12; days are not checked against the month.
		if (length != minLength) { //6 or 8
			errorCode = ERROR_DATE;
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (!Character.isDigit(value.charAt(i))) {
				errorCode = ERROR_DATE;
				return false;
			}
		}
		try { //More validation...
			int day = Integer.parseInt(value.substring(length - 2));
			if (day < 1 || day > 31) {
				errorCode = ERROR_DATE;
				return false;
			}
			int month = Integer.parseInt(value.substring(length - 4, length - 2));
			if (month < 1 || month > 12) {
				errorCode = ERROR_DATE;
				return false;
			}
		}
		catch (Exception ex) {
			return false;
		}
		return true;
	}

	private boolean isTime(String value) {
		int length = value.length();
		if (length < minLength) {
			errorCode = ERROR_TOO_SHORT;
			return false;
		}
		if (length > maxLength) {
			errorCode = ERROR_TOO_LONG;
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (!Character.isDigit(value.charAt(i))) {
				errorCode = ERROR_TIME;
				return false;
			}
		}
		try { //More validation...
			// Hours and minutes are always checked, seconds only when the length is at least 6,
			// and digits after the sixth are not range-checked. For example, "123099" fails on
			// seconds 99.
			int hour = Integer.parseInt(value.substring(0, 2));
			if (hour < 0 || hour > 23) {
				errorCode = ERROR_TIME;
				return false;
			}
			int minute = Integer.parseInt(value.substring(2, 4));
			if (minute < 0 || minute > 59) {
				errorCode = ERROR_TIME;
				return false;
			}
			if (length < 6) {
				return true;
			}
			int second = Integer.parseInt(value.substring(4, 6));
			if (second < 0 || second > 59) {
				errorCode = ERROR_TIME;
				return false;
			}
		}
		catch (Exception ex) {
			return false;
		}
		return true;
	}

	private boolean isBinary(String value) {
		//value must be whole bytes of '0'/'1' characters
		int h, length = value.length();
		// The length must be a multiple of 8, so an empty string passes.
		if (length % 8 != 0) {
			errorCode = ERROR_INVALID_CHAR;
			return false;
		}
		char[] data = value.toCharArray();
		for (h = 0; h < length; h++) {
			if (data[h] != '0' && data[h] != '1') {
				errorCode = ERROR_INVALID_CHAR;
				return false;
			}
		}
		return true;
	}

	public int getMinLength() {
		return minLength;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(int code) {
		// Lets a caller overwrite the stored failure code.
		errorCode = code;
	}

}
