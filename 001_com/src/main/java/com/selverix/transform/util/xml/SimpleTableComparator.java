package com.selverix.transform.util.xml;

import com.selverix.transform.TransformException;
import com.selverix.transform.tree.SimpleField;

import java.util.Comparator;

/**
 * <p>Title: SimpleTableComparator</p>
 * <p>Description: 扁平表格比較器</p>
 */
public class SimpleTableComparator implements Comparator {

  /**
   * Column positions into each SimpleField[] row. An empty array makes every pair of rows compare
   * as 0 and as equal.
   */
  int[] sortIndex;
  boolean ascending;
  /**
   * SimpleTableComparator建構函式
   * @param sortIndex int[] 用於排序的欄位索引
   */
  public SimpleTableComparator(int[] sortIndex) {
    this.sortIndex = sortIndex;
    this.ascending = true;
  }

  /**
   * SimpleTableComparator建構函式
   * @param sortIndex int[] 用於排序的欄位索引 , 或 空陣列( 兩物件相同 )
   * @param ascending boolean  升降冪排序(True=升冪 False=降冪)
   */
  public SimpleTableComparator(int[] sortIndex, boolean ascending) {
    this.sortIndex = sortIndex;
    this.ascending = ascending;
  }

  /**
   * 比較兩個Table,用於群組分段使用
   * @param left Object
   * @param right Object
   * @return int
   */
  public int compare(Object left, Object right) {

    if(left instanceof SimpleField[] && right instanceof SimpleField[]) {
      SimpleField []le =(SimpleField []) left;
      SimpleField []re =(SimpleField []) right;

      // An index beyond a row's length is not caught and throws ArrayIndexOutOfBoundsException.
      for(int i = 0; i < sortIndex.length; i++) {
        String lex=null , rex=null;
        try{
          lex = le[sortIndex[i]].getValue();
          rex = re[sortIndex[i]].getValue();
        }catch(TransformException te){
          continue;
        }

        // A null on either side is also a tie. Numbers compare as double, a number sorts before
        // a non-number, and two non-numbers compare as strings, as in ElementComparator.
        if(lex != null && rex != null) {
          Double ln = ElementComparator.parseNumber(lex);
          Double rn = ElementComparator.parseNumber(rex);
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
    }
    // Reached when all keys tie or either argument is not a SimpleField[].
    return 0;
  }

  /**
   * 比較兩個Table是否相等,用於群組分段使用
   * @param left Object
   * @param right Object
   * @return boolean
   */
  public boolean equals(Object left, Object right) {
    if(left instanceof SimpleField[] && right instanceof SimpleField[]) {
      SimpleField []le =(SimpleField []) left;
      SimpleField []re =(SimpleField []) right;

      for(int i = 0; i < sortIndex.length; i++) {
        String lex=null , rex=null;
        try{
          lex = le[sortIndex[i]].getValue();
          rex = re[sortIndex[i]].getValue();
        }catch(TransformException te){
          continue;
        }
        // Unlike compare, a null on either side, even on both, makes the rows unequal.
        if(lex != null && rex != null) {
        try { //先嘗試以數值型態來做排序比較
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
        }else{
          return false;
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
}
