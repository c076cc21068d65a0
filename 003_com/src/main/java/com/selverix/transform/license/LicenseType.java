/*
 * Defines exactly four license types as shared constants, each with a numeric id and a display
 * name; the private constructor permits no others. parse maps a name to its constant ignoring case
 * and throws ParmException for anything else, whereas matchesName is case-sensitive. No equals
 * override exists, so callers compare against these constants by identity.
 */
package com.selverix.transform.license;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.Serializable;

public class LicenseType implements Serializable
{
  private static final DebugContext parseDebugContext =
    Debug.getDC("com.selverix.transform.license.LicenseTypeEnum.parseString");

  private static final DebugContext equalsDebugContext =
    Debug.getDC("com.selverix.transform.license.LicenseTypeEnum.equals");

  public static final LicenseType EVAL = new LicenseType(1, "Eval");

  public static final LicenseType BASIC = new LicenseType(2, "Basic");

  public static final LicenseType ADVANCED = new LicenseType(3, "Advanced");

  public static final LicenseType ENTERPRISE = new LicenseType(4, "Enterprise");

  private int id;

  private String name;

  private LicenseType(int id, String name)
  {
    this.id = id;
    this.name = name;
  }

  public final int getId()
  {
    return this.id;
  }

  /**
   * Returns the shared constant for a name, so "basic" and "BASIC" both yield BASIC; a null value
   * throws NullPointerException from the first comparison.
   */
  public static LicenseType parse(String value)
    throws ParmException
  {
    DebugContext dc = parseDebugContext;
    dc.entry();
    if (value.equalsIgnoreCase(EVAL.name))
    {
      return EVAL;
    }
    else if (value.equalsIgnoreCase(BASIC.name))
    {
      return BASIC;
    }
    else if (value.equalsIgnoreCase(ADVANCED.name))
    {
      return ADVANCED;
    }
    else if (value.equalsIgnoreCase(ENTERPRISE.name))
    {
      return ENTERPRISE;
    }
    else
    {
      // An unknown name is logged on the debug context with INVALID_ENUM, the type name and the
      // rejected value, and then thrown.
      ParmException pe = new ParmException(
        new ParmMessage(ParmMessageID.INVALID_ENUM, "LicenseType", value));
      dc.exception(pe);
      throw pe;
    }
  }

  public boolean matchesName(String value)
  {
    DebugContext dc = equalsDebugContext;
    dc.entry();
    // Case-sensitive, unlike parse: "Eval" matches EVAL but "eval" does not.
    boolean equal = value.equals(this.name);
    dc.exit(equal);
    return equal;
  }

  /**
   * Returns the display name, so main prints "LicenseType=Eval" for an eval license.
   */
  public String toString()
  {
    return this.name;
  }

}
