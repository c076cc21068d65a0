package com.selverix.transform.kernel.output;

import com.selverix.transform.debug.Configure;

public class X12ExtendedEnvelope extends X12Envelope {

  /**
   * Creates a new extended X12 envelope writer.
   */
  public X12ExtendedEnvelope(Configure conf) {
    super(conf);
  }

  /**
   * Only the syntax id differs from the base X12 envelope.
   */
  protected byte getSyntaxId() {
    return 8;
  }

}
