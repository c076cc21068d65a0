/*
 * Declares a single visit method that takes a copybook node and a caller-supplied context object,
 * and may fail with I/O, COBOL or transform errors.
 */
package com.selverix.transform.util.Cobol.visitor;

import com.selverix.transform.TransformException;
import com.selverix.transform.util.Cobol.CobolException;
import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;

import java.io.IOException;

public interface INodeVisitor
{
   /**
    * Visit a CopybookNode.
    */
   public Object visit( CopybookNode cn, Object o)
      throws IOException,
             CobolException,
             TransformException;

}
