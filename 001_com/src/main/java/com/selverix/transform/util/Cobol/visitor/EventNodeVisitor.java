/*
 * Defines a copybook node visitor that holds a SAX ContentHandler, an integer encoding code and a
 * BytesReader. Its visit and process both return null without touching that state. The static
 * print, debug and error helpers write prefixed lines to standard output.
 */
package com.selverix.transform.util.Cobol.visitor;

import com.selverix.transform.TransformException;
import com.selverix.transform.util.Cobol.CobolException;
import com.selverix.transform.util.Cobol.DataParser.BytesReader;
import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;

import java.io.IOException;

import org.xml.sax.ContentHandler;

public class EventNodeVisitor implements INodeVisitor
{
   protected ContentHandler handler = null;
   /**
    * Defaults to 1 when the no-argument constructor is used; the two-argument constructor replaces
    * it.
    */
   protected int encoding = 1;
   protected BytesReader input = null;

   public EventNodeVisitor() {

   }

   public EventNodeVisitor( ContentHandler h, int enc) {
      handler = h;
      encoding = enc;
   }

   /**
    * Replaces the reader; visit and process do not read from it.
    */
   public void setReader( BytesReader br) {
      input = br;
   }

   /**
    * Visit a CopybookNode
    */
   @Override
   public Object visit( CopybookNode node, Object o)
      throws IOException, TransformException, CobolException
   {
       // Returns null for every node and reads no input.
       return null;
   }

   protected Object process( CopybookNode node, Object o) throws java.lang.Exception
   {
      return null;
   }

   /**
    * print, debug and error differ only in the prefix written before the object's string form.
    */
   public static void print( Object o) {
      System.out.println( "EventNodeVisitor-print: " + o);
   }

   public static void debug( Object o) {
      System.out.println( "EventNodeVisitor-debug: " + o);
   }

   public static void error( Object o) {
      System.out.println( "EventNodeVisitor-error: " + o);
   }
}
