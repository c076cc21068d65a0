package com.selverix.transform.util.xml;

import java.util.Comparator;

import org.w3c.dom.Element;

/**
 * <p>Title: ElementComparator</p>
 * <p>Description: 元素比較器</p>
 */
public class ElementComparator implements Comparator {

  /**
   * Element field names used as sort keys, in priority order.
   */
  String [] sortNames;
  boolean ascending;
  /**
   * When every key ties, compare returns 1 while this is true and -1 after setAgg(false). It never
   * returns 0 for two Elements.
   */
  boolean agg = true;
  /**
   * ElementComparator建構函式
   * @param sortNames String[] 用於排序的欄位名稱
   */
  public ElementComparator(String [] sortNames) {
    this.sortNames = sortNames;
    this.ascending = true;
  }

  /**
   * ElementComparator建構函式
   * @param sortNames String[] 用於排序的欄位名稱
   * @param ascending boolean  升降冪排序(True=升冪 False=降冪)
   */
  public ElementComparator(String [] sortNames, boolean ascending) {
    this.sortNames = sortNames;
    this.ascending = ascending;
  }

  /**
   * 比較兩個Element,用於群組分段使用
   * @param left Object
   * @param right Object
   * @return int
   */
  public int compare(Object left, Object right) {

    if(left instanceof Element && right instanceof Element) {
      Element le = (Element)left;
      Element re = (Element)right;

      // Keys are tried in array order, and the first key that differs decides the result.
      for(int i = 0; i < sortNames.length; i++) {
        String lex = SortHelper.getElementValue(le, sortNames[i]);
        String rex = SortHelper.getElementValue(re, sortNames[i]);

        // A key missing on either side is skipped, as if it tied.
        if(lex != null && rex != null) {
          // Both values must parse as double to compare numerically: "10" sorts after "9", though
          // as strings it would sort before it. A numeric value sorts before a non-numeric one,
          // and two non-numeric values are compared as strings.
          Double ln = parseNumber(lex);
          Double rn = parseNumber(rex);
          if(ln != null && rn != null) { //先嘗試以數值型態來做排序比較
            double lv = ln.doubleValue();
            double rv = rn.doubleValue();
            if(lv > rv) {
              return ascending?1:-1;
            } else if(lv == rv) {
              continue;
            } else {
              return ascending?-1:1;
            }
          } else if(ln != null || rn != null) {
            return ((ln != null) == ascending) ? -1 : 1;
          } else {
            if(lex.compareTo(rex) > 0) {
              return ascending?1:-1;
            } else if(lex.compareTo(rex) == 0) {
              continue;
            } else {
              return ascending?-1:1;
            }
          }
        }
      }
      if (agg){
        return 1;
      } else {
        return -1;
      }
    }
    // Reached only when either argument is not an Element.
    return 0;
  }

  /**
   * 比較兩個Element是否相等,用於群組分段使用
   * @param left Object
   * @param right Object
   * @return boolean
   */
  public boolean equals(Object left, Object right) {
    if(left instanceof Element && right instanceof Element) {
      Element le = (Element)left;
      Element re = (Element)right;

      // Unlike compare, a key present on only one side makes the elements unequal. A key missing
      // on both sides is ignored.
      for(int i = 0; i < sortNames.length; i++) {
        String lex = SortHelper.getElementValue(le, sortNames[i]);
        String rex = SortHelper.getElementValue(re, sortNames[i]);

        if(lex == null && rex == null) {
          continue;
        }
        if((lex == null && rex != null) || (lex != null && rex == null)) {
          return false;
        }

        try { //先嘗試以數值型態來做排序比較
          // Numbers match by value, so "1.0" equals "1".
          double lv = Double.parseDouble(lex);
          double rv = Double.parseDouble(rex);
          if(lv == rv) {
            continue;
          } else {
            return false;
          }
        } catch (NumberFormatException nfe) {
          if(!lex.equals(rex)) {
            return false;
          }
        }
      }

      return true;
    }

    return false;
  }

  /**
   * 設定排序順序: true=升冪 false=降冪
   * @param ascending boolean
   */
  public void setOrder(boolean ascending) {
    this.ascending = ascending;
  }

  public void setAgg(boolean isAgg) {
    agg = isAgg;
  }

  static Double parseNumber(String s) {
    try {
      return Double.valueOf(s);
    } catch (NumberFormatException nfe) {
      return null;
    }
  }


}
