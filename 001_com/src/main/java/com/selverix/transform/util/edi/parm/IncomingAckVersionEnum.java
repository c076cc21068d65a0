/*
 * Represents the two accepted incoming acknowledgement versions, "C2-9" and "X12", as shared
 * instances that each pair a numeric id with a display name. parseString maps text to one of these
 * instances. equals(String) compares a string against the stored name.
 */
package com.selverix.transform.util.edi.parm;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.Serializable;

public class IncomingAckVersionEnum implements Serializable {
  private static final DebugContext m_dcParseString = Debug.getDC("com.selverix.transform.util.edi.parm.IncomingAckVersionEnum.parseString");
  private static final DebugContext m_dcEquals = Debug.getDC("com.selverix.transform.util.edi.parm.IncomingAckVersionEnum.equals");
  private int m_id;
  private String m_name;

  private IncomingAckVersionEnum(int id, String name) {
    m_id = id;
    m_name = name;
  }

  public final int getId() {
    return m_id;
  }

  public static final IncomingAckVersionEnum C2_9 = new IncomingAckVersionEnum(1, "C2-9");
  public static final IncomingAckVersionEnum X12 = new IncomingAckVersionEnum(2, "X12");

  /**
   * Matching ignores case, so "x12" returns X12. Any other text, including an empty string, is
   * logged and raised as an INVALID_ENUM ParmException that carries the type name and the rejected
   * text. A null argument throws NullPointerException at the first comparison.
   */
  public static IncomingAckVersionEnum parseString(String s) throws ParmException {
    DebugContext _localDC = m_dcParseString;
    _localDC.entry();

    if (s.equalsIgnoreCase("C2-9")) {
      _localDC.exit(true);
      return C2_9;
    }
    if (s.equalsIgnoreCase("X12")) {
      _localDC.exit(true);
      return X12;
    }

    ParmException ex = new ParmException(new ParmMessage(ParmMessageID.INVALID_ENUM, "IncomingAckVersion", s));
    _localDC.exception(ex);
    throw ex;
  }

  /**
   * This overloads rather than overrides Object.equals, and it is case-sensitive, unlike
   * parseString. For example, X12.equals("x12") is false even though parseString("x12") returns
   * X12.
   */
  public boolean equals(String s) {
    DebugContext _localDC = m_dcEquals;
    _localDC.entry();

    boolean retval = s.equals(m_name);

    _localDC.exit(retval);
    return retval;
  }

  public String toString() {
    return m_name;
  }
}
