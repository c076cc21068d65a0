/*
 * Declares a visitor over CopybookNode that takes and returns an Object and may fail with I/O,
 * transform or license exceptions.
 */
package com.selverix.transform.util.visitor;

import com.selverix.transform.LicenseException;
import com.selverix.transform.util.parser.TransformException;
import com.selverix.transform.util.cobol.CopybookNode;

import java.io.IOException;

public interface ExtraVisitor {
    public Object visit(CopybookNode c, Object obj)
                            throws IOException, TransformException, LicenseException;
}
