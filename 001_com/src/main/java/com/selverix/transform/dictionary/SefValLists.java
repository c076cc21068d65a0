/*
 * Holds one named list from the .VALUES section: the description is the rest of the header line
 * from the given index, and each later line added through addValue becomes either a literal
 * string, when it starts with a quote, or a compiled gnu.regexp expression otherwise. isValid
 * accepts a value that equals any literal or matches any expression. The entries sit in a HashSet,
 * so iteration order is unspecified and duplicate literals collapse into one.
 */
package com.selverix.transform.dictionary;

import gnu.regexp.RE;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 *
 *  represent records of .VALUES section
 *
 */

class SefValLists extends SefRecord
{
   /** list description */
   String m_description;

   /** set of string or regular expressions */
   Collection m_lists;

   /**
    * parse codes list
    *
    * @throws SefException
    */

   SefValLists (
      SefFile sefFile,
      String name,
      int index
   ) throws SefException
   {
      super ( sefFile, name, index );
      m_description = sefFile.m_line.substring ( index );
      m_lists = new HashSet ();
   }

   /**
    * add constant or regexp to the list
    *
    * @throws SefException
    */

   void
   addValue ()
   throws SefException
   {
      // The first character selects literal or expression and the rest is the value, so the
      // current line must be non-empty.
      char c = m_sefFile.m_line.charAt ( 0 );
      String value = m_sefFile.m_line.substring ( 1 );
      if ( c == '\'' )
         m_lists.add ( value );

      else
      {
         try
         {
            // An expression that fails to compile is reported at column 2, the first character of
            // the value.
            m_lists.add ( new RE ( value ) );
         }
         catch ( Exception ex )
         {
            throw new SefException (
               null,
               "sef.line.error",
               new String []
               {
                  m_sefFile.m_lineNo + "",
                  "2",
                  "Exception is thrown while parsing regular expression."
               },
               ex
            );
         }
      }
   }

   /**
    * check value
    *
    */

   public boolean
   isValid (
      String value
   )
   {
      boolean ret = false;
      Iterator iter = m_lists.iterator ();
      // Stops at the first literal or expression that accepts the value; an empty list accepts
      // nothing.
      while ( ( ! ret ) && iter.hasNext () )
      {
         Object v = iter.next ();
         if ( v instanceof String )
            ret = v.equals ( value );

         else
            ret = ((RE)v).isMatch ( value );

      }
      return ret;
   }

   /**
    * textual representation of the list
    *
    **/

   public String
   toString ()
   {
      return toString ( "" );
   }

   /**
    * textual representation of the list
    *
    **/

   String
   toString (
      String tab
   )
   {
      StringBuffer sb = new StringBuffer ();
      sb.append (
         tab + m_name +
         "=" + m_description
      );

      Iterator iter = m_lists.iterator ();
      while ( iter.hasNext () )
      {
         // Each entry goes on its own indented line, marked ' for a literal or & for an
         // expression.
         sb.append ( "\r\n" ).append ( tab ).append ( "    " );
         Object value = iter.next ();
         if ( value instanceof String )
            sb.append ('\'');

         else
            sb.append ('&');

         sb.append ( value );
      }
      return sb.toString ();
   }
}
