/*
 * Holds one element definition read from a SEF line: a data type code plus minimum and maximum
 * lengths, parsed from "Type,Min,Max" text. checkValue validates a string against the type and a
 * length range supplied by the caller, returning 0 on success or a nonzero code. getValue turns N
 * and R values into Double for numeric comparisons such as those in SefCondition.evaluate.
 * markReferences and getCode link the element to a SefCode entry of the same name in the file's
 * codes section.
 */
package com.selverix.transform.dictionary;

import gnu.regexp.RE;
import gnu.regexp.REException;

import java.util.Arrays;
import java.util.StringTokenizer;

class SefElement extends SefRecord {
  /**
   * The position of each type name here is the m_type code given by the int constants below.
   */
  private static final String[] TYPES = {"A", "N", "AN", "ID", "DT", "TM", "R", "B"};
  private static final int A = 0;
  private static final int N = 1;
  private static final int AN = 2;
  private static final int ID = 3;
  private static final int DT = 4;
  private static final int TM = 5;
  private static final int R = 6;
  private static final int B = 7;
  int m_type;
  /**
   * Number of implied decimal places for type N, taken from the single digit after N, so "N2"
   * gives 2.
   */
  int m_digit;
  int m_min;
  /**
   * A value of 0 means no maximum, and the check methods skip the upper bound when max is 0.
   */
  int m_max;
  SefElement(SefFile sefFile, String name, int index) throws SefException{
    super(sefFile, name, index);
    try{
      // Reads the current line of the owning file from m_index onward.
      StringTokenizer st = new StringTokenizer(m_sefFile.m_line.substring(m_index), ",");
      String type = st.nextToken();
      // "N" alone means no implied decimals and "N0" to "N9" set m_digit. Longer names such as
      // "N10" are rejected, and a non-digit such as "NX" fails in parseInt, which the outer catch
      // wraps.
      if(type.startsWith("N")){
        if(type.length() == 1)
          m_digit = 0;
        else if(type.length() > 2)
          throw new Exception("Unknown type: "+type);
        else
          m_digit = Integer.parseInt(type.substring(1, 2));
        m_type = N;
      }else{
        m_type = Arrays.asList(TYPES).indexOf(type);
        if(m_type == -1)
          throw new Exception("Unknown type: "+type);
      }
      m_min = Integer.parseInt(st.nextToken());
      if(m_min <= 0)
        throw new Exception("Minimum length should be greater than 0. - "+m_min);
      // A missing or non-numeric Max token becomes 0, which means unbounded.
      try{
        m_max = Integer.parseInt(st.nextToken());
      }catch(Exception ignored){
        m_max = 0;
      }
      if(m_max < 0)
        throw new Exception("Maximum length should be greater than or equal to 0. - "+m_max);
      else if(m_max != 0 && m_max < m_min)
        throw new Exception("Maximum length should be greater than or equal to minimum length. - "+m_min+":"+m_max);
    }catch(Exception ex){
      // Every failure, including a missing Type or Min token, is reported at column 1 with the
      // same message and wraps the cause.
      throw new SefException(null, "sef.line.error", new String[]{m_sefFile.m_lineNo+"", "1", "It should be like Type,Min,Max."}, ex);
    }
  }
  void markReferences(){
    m_referenced = true;
    SefCode code = getCode();
    if(code != null)
      code.m_referenced = true;
  }
  SefCode getCode(){
    return (SefCode)m_sefFile.m_codesSection.get(m_name);
  }
  public String toString(){
    return toString("");
  }
  String toString(String tab){
    StringBuffer sb = new StringBuffer();
    sb.append(tab+m_name+"="+getType()+","+m_min+","+m_max);
    return sb.toString();
  }
  String getType(){
    return TYPES[m_type]+(m_type == N?m_digit+"":"");
  }
  String getUsage(){
    return ", Type: "+getType();
  }
  /**
   * Return codes: 0 valid, 4 too short, 5 too long, 6 bad format for N, R and B, 8 bad date, 9 bad
   * time. DT and B ignore min and max.
   */
  int checkValue(String value, char decimalNotation, int min, int max){
    int ret = 0;
    switch(m_type){
    case A:
    case AN:
      ret = checkValueOfTypes(value, min, max);
      break;
    case N:
      ret = checkValueOfTypeN(value, min, max);
      break;
    case ID:
      ret = checkValueOfTypes(value, min, max);
      break;
    case DT:
      ret = checkValueOfTypeDT(value);
      break;
    case TM:
      ret = checkValueOfTypeTM(value, min, max);
      break;
    case R:
      ret = checkValueOfTypeR(value, decimalNotation, min, max);
      break;
    case B:
      ret = checkValueOfTypeB(value);
      break;
    default:
      break;
    }
    return ret;
  }
  /**
   * N and R values become Double, while all other types return the string unchanged.
   */
  Object getValue(String value, char decimalNotation){
    Object ret = value;
    switch(m_type){
    case N:
      ret = new Double(getValueOfTypeN(value, m_digit));
      break;
    case R:
      ret = new Double(getValueOfTypeR(value, decimalNotation));
      break;
    default:
      break;
    }
    return ret;
  }
  static int checkValueOfTypeN(String value, int min, int max){
    int ret = 0;
    try{
      RE re = new RE("-?\\d+");
      if(!re.isMatch(value))
        ret = 6;
      else{
        // The sign is not counted but leading zeros are, so "-0123" has length 4.
        int length = value.length();
        if(value.startsWith("-"))
          length--;
        if(length < min)
          ret = 4;
        else if(max > 0 && length > max)
          ret = 5;
      }
    }catch(REException notpossible){
      notpossible.printStackTrace();
    }
    return ret;
  }
  static double getValueOfTypeN(String value, int digit){
    // Applies implied decimals: "-150" with digit 2 gives -1.5. The digits are parsed as a double,
    // so values beyond int range are accepted.
    double ret = Double.parseDouble(value);
    return ret/Math.pow(10, digit);
  }
  static int checkValueOfTypeR(String value, char decimalNotation, int min, int max){
    int ret = 0;
    try{
      // '.' is escaped because it is a regex metacharacter, and any other notation character is
      // used literally.
      String decimal = (decimalNotation == '.'?"\\.":decimalNotation+"");
      RE re = new RE("-?(\\d+|"+decimal+"\\d+|\\d+"+decimal+"\\d+)(E-?\\d+)?");
      if(!re.isMatch(value))
        ret = 6;
      else{
        // length counts only the mantissa digits
        int index = value.indexOf('E');
        int length = (index == -1?value.length():index);
        if(value.startsWith("-"))
          length--;
        // Example with '.': for "-12.50E3", E is at index 6, the minus sign brings this to 5 and
        // the decimal point to 4.
        if(value.indexOf(decimalNotation) != -1)
          length--;
        if(length < min)
          ret = 4;
        else if(max > 0 && length > max)
          ret = 5;
      }
    }catch(REException notpossible){
      notpossible.printStackTrace();
    }
    return ret;
  }
  static double getValueOfTypeR(String value, char decimalNotation){
    // Turns, for example, "1,5" into "1.5" so that parseDouble accepts it.
    if(decimalNotation != '.')
      value = value.replace(decimalNotation, '.');
    return Double.parseDouble(value);
  }
  static int checkValueOfTypeDT(String value){
    int ret = 0;
    try{
      // Accepts YYMMDD or CCYYMMDD, and checks month 01-12 and day 01-31 independently of each
      // other.
      RE re = new RE("([0-9][0-9])?[0-9][0-9](0[1-9]|10|11|12)(0[1-9]|[1-2][0-9]|30|31)");
      if(!re.isMatch(value))
        ret = 8;
    }catch(REException notpossible){
      notpossible.printStackTrace();
    }
    return ret;
  }
  static int checkValueOfTypeTM(String value, int min, int max){
    int ret = 0;
    try{
      // HHMM, optionally followed by two-digit seconds and any further digits. The whole string
      // length is then checked against min and max.
      RE re = new RE("([0-1][0-9]|2[0-3])[0-5][0-9]([0-5][0-9][0-9]*)?");
      if(!re.isMatch(value))
        ret = 9;
      else{
        int length = value.length();
        if(length < min)
          ret = 4;
        else if(max > 0 && length > max)
          ret = 5;
      }
    }catch(REException notpossible){
      notpossible.printStackTrace();
    }
    return ret;
  }
  static int checkValueOfTypeB(String value){
    int ret = 0;
    try{
      // One or more groups of exactly eight 0 or 1 characters, so the length must be a positive
      // multiple of 8.
      RE re = new RE("((0|1){8,8})+");
      if(!re.isMatch(value))
        ret = 6;
    }catch(REException notpossible){
      notpossible.printStackTrace();
    }
    return ret;
  }
  /**
   * Length-only check used for A, AN and ID, which enforces no character class.
   */
  static int checkValueOfTypes(String value, int min, int max){
    int ret = 0;
    int length = value.length();
    if(length < min)
      ret = 4;
    else if(max > 0 && length > max)
      ret = 5;
    return ret;
  }
}
