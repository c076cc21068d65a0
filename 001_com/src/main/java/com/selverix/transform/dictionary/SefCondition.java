/*
 * Parses a condition string made of variable'OP'value parts, joined by & or |, into a list of
 * sub-conditions, and evaluates that list against a map of variable values. The constructor scans
 * from left to right and cuts each segment at the nearest & or |. It reports the first syntax
 * problem as a SefException whose 1-based column is offset by baseIndex. toString rebuilds text
 * from the parsed parts, and evaluate folds the sub-condition results in list order.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SefCondition{
  /**
   * The position of a name in this array is the operator code stored in each sub-condition, so the
   * int constants below must match these positions.
   */
  private static final String[] OPS = {"EQ", "NE", "GT", "GE", "LT", "LE", "EXISTS", "NEXIST"};
  private static final int EQ = 0;
  private static final int NE = 1;
  private static final int GT = 2;
  private static final int GE = 3;
  private static final int LT = 4;
  private static final int LE = 5;
  private static final int EXISTS = 6;
  private static final int NEXIST = 7;
  private static final char AND = '&';
  private static final char OR = '|';
  /**
   * Holds SefSubCondition objects in source order, and evaluate relies on that order.
   */
  List m_subConditions = new ArrayList();
  
  SefCondition(String condition, int lineNo, int baseIndex) throws SefException{
    int index = 0;
    int length = condition.length();
    while(index < length){
      int end = length;
      int i = condition.indexOf(AND, index);
      int j = condition.indexOf(OR, index);
      // When i == j, both are -1 because no separator is left, so end stays at length.
      if(i != j)
        if(i == -1)
          end = j;
        else if(j == -1)
          end = i;
        else
          end = Math.min(i, j);
      // Separators are found before quotes, so an & or | anywhere in a segment ends it. Example:
      // for "A'EQ'X&B'EXISTS'" the first segment ends at index 6, giving variable "A", opName
      // "EQ", value "X" and separator '&'.
      int firstQuote = condition.indexOf("'", index);
      if(firstQuote < 0 || firstQuote >= end){
        // The reported column is 1-based: baseIndex plus the offset within this string plus one.
        throw new SefException(null, "sef.line.error", new String[]{lineNo+"", (baseIndex+index+1)+"", "' is expected."});
      }
      int lastQuote = condition.indexOf("'", firstQuote+1);
      if(lastQuote < 0 || lastQuote >= end){
        throw new SefException(null, "sef.line.error", new String[]{lineNo+"", (baseIndex+firstQuote+1+1)+"", "' is expected."});
      }
      String variable = condition.substring(index, firstQuote);
      String opName = condition.substring(firstQuote+1, lastQuote);
      int operator = Arrays.asList(OPS).indexOf(opName);
      if(operator == -1){
        throw new SefException(null, "sef.line.error", new String[]{lineNo+"", (baseIndex+firstQuote+1+1)+"", "Invalid operator."});
      }
      // EXISTS and NEXIST must have an empty value, and every other operator needs a non-empty
      // one.
      boolean valueNullable = (operator == EXISTS || operator == NEXIST);
      String value = condition.substring(lastQuote+1, end);
      if(!valueNullable && value.length() == 0){
        throw new SefException(null, "sef.line.error", new String[]{lineNo+"", (baseIndex+lastQuote+1+1)+"", "A value is expected."});
      }else if(valueNullable && value.length() > 0){
        throw new SefException(null, "sef.line.error", new String[]{lineNo+"", (baseIndex+lastQuote+1+1)+"", "A value should not exist."});
      }
      // A separator of 0 marks the last sub-condition, and both toString and evaluate test for it.
      char separator = 0;
      if(end != length)
        separator = condition.charAt(end);
      // Steps past the separator character; when end == length, this ends the loop.
      index = end+1;
      m_subConditions.add(new SefSubCondition(variable, operator, value, separator));
    }
  }
  class SefSubCondition{
    String m_variable;
    int m_operator;
    String m_value;
    char m_separator;
    SefSubCondition(String variable, int operator, String value, char separator){
      m_variable = variable;
      m_operator = operator;
      m_value = value;
      m_separator = separator;
    }
  }
  public String toString(){
    StringBuffer sb = new StringBuffer();
    for(Iterator iter = m_subConditions.iterator();iter.hasNext();){
      SefSubCondition sub = (SefSubCondition)iter.next();
      sb.append(sub.m_variable).append('\'').append(OPS[sub.m_operator]).append('\'').append(sub.m_value);
      if(sub.m_separator != 0)
        sb.append(sub.m_separator);
    }
    return sb.toString();
  }
  /**
   * Starts with ret true and separator '&', so the first result becomes ret. The rest are applied
   * in order, so "A'EQ'1|B'EQ'2&C'EQ'3" means (A or B) and C.
   */
  boolean evaluate(Map variables){
    boolean ret = true;
    char separator = '&';
    for(Iterator iter = m_subConditions.iterator();iter.hasNext();){
      SefSubCondition sub = (SefSubCondition)iter.next();
      // A missing variable gives null, so EQ yields false and NE yields true, because the parsed
      // value is never null.
      Object value = variables.get(sub.m_variable);
      boolean subret = false;
      switch(sub.m_operator){
      case EQ:
        subret = sub.m_value.equals(value);
        break;
      case NE:
        subret = !sub.m_value.equals(value);
        break;
      case GT:
        try{
          // The map value must be a Double, as SefElement.getValue produces for N and R types. A
          // null value, another type or an unparsable literal falls into the catch and gives
          // false.
          subret = ((Double)value).doubleValue() > Double.parseDouble(sub.m_value);
        }catch(Exception ignored){
          subret = false;
        }
        break;
      case GE:
        try{
          subret = ((Double)value).doubleValue() >= Double.parseDouble(sub.m_value);
        }catch(Exception ignored){
          subret = false;
        }
        break;
      case LT:
        try{
          subret = ((Double)value).doubleValue() < Double.parseDouble(sub.m_value);
        }catch(Exception ignored){
          subret = false;
        }
        break;
      case LE:
        try{
          subret = ((Double)value).doubleValue() <= Double.parseDouble(sub.m_value);
        }catch(Exception ignored){
          subret = false;
        }
        break;
      case EXISTS:
          // An empty string counts as not existing; the check uses the value's toString.
          subret = (value != null && value.toString().length() > 0);
        break;
      case NEXIST:
          subret = (value == null || value.toString().length() == 0);
        break;
      default:
        break;
      }
      // combined strictly left to right, no operator precedence
      if(separator == AND)
        ret = ret && subret;
      else
        ret = ret || subret;
      separator = sub.m_separator;
    }
    return ret;
  }
}
