/*
 * Parses a Req string either as a single M, O or N code or as "expression,req0,req1", and picks
 * which code applies. With a condition, req0 applies when it holds and req1 otherwise; without
 * one, req0 always applies. The codes are MAN 0, OPT 1 and NUL 2.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.parser.EDIParser;

import java.util.List;

import org.w3c.dom.Node;

public class EDIDictionaryRequirement {

  public final static int MAN = 0;
  public final static int OPT = 1;
  public final static int NUL = 2;

  private EDIDictionaryExpression condition;
  /**
   * Defaults to OPT and is the only code used when there is no condition.
   */
  private int req0 = 1;
  private int req1;

  public EDIDictionaryRequirement (String path, String reqStr) throws EDIDictionaryException{

    try {
      // try to parse simple Req string
      req0 = parseReq (reqStr);

    } catch (Exception ex1) {
      // pos is the 1-based column of the field being parsed, used in the error. For "X,M,Q", the
      // last comma is at 3, so pos is 5, the column of Q, which fails.
      int pos = 1;

      try {
        // break to expression and M/O/N fields
        int index = reqStr.lastIndexOf (',');
        pos = index + 2;
        req1 = parseReq (reqStr.substring (index+1).trim());
        reqStr = reqStr.substring (0, index);

        index = reqStr.lastIndexOf (',');
        pos = index + 2;
        req0 = parseReq (reqStr.substring (index+1).trim());
        reqStr = reqStr.substring (0, index);
      } catch (Exception ex) {
        throw new EDIDictionaryException("ERROR", "transform.msg.edi.dictionary.element.req.error", new String[]{path, reqStr, pos+""});
      }

      condition = new EDIDictionaryExpression (path, reqStr, "transform.msg.edi.dictionary.element.req.error");
    }
  }

  private int parseReq (String reqStr) throws Exception {

    int r;
    // A null or empty code counts as optional.
    if (reqStr == null || reqStr.length () == 0) {
      r = OPT;
    } else if ("M".equalsIgnoreCase (reqStr)) {
      r = MAN;
    } else if ("O".equalsIgnoreCase (reqStr)) {
      r = OPT;
    } else if ("N".equalsIgnoreCase (reqStr)) {
      r = NUL;
    } else {
      throw new Exception ();
    }

    return r;
  }

  /**
   * Used by loops, which have only min: 0 gives "Optional" and anything else gives "Mandatory".
   */
  public static String getRequirement (int min) {
    return (min == 0) ?"Optional" :"Mandatory";
  }

  public String getRequirement () {

        // Any conditional requirement reports "Conditional", whatever its codes.
        String ret = "Conditional";
        if (condition == null)
        switch (req0) {
          case MAN: ret = "Mandatory"; break;
          case OPT: ret = "Optional"; break;
          case NUL: ret = "Not used"; break;
        }

        return ret;
  }

  public int getRequirement (EDIDictionaryExpressionParent dic, List segment, EDIParser parser, boolean isLoop) throws EDIDictionaryException {
    int requirement = req0;
    if (condition != null) {
      requirement = (condition.calculate (dic, segment, parser, isLoop)) ?req0 :req1;
    }
    return requirement;
  }

  public boolean isConditional () {
    return (condition != null);
  }

  public int getRequirement (EDIDictionaryExpressionParent dic, Node node, boolean goChild) throws EDIDictionaryException {
    int requirement = req0;
    if (condition != null) {
      requirement = (condition.calculate (dic, node, goChild)) ?req0 :req1;
    }
    return requirement;
  }
}
