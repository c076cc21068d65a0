/*
 * Parses the rest of a .SEMREFS line, a run of bracketed [condition:type:setting:parameter]
 * groups, into a list of semantic rules, starting from the index given to the record. The lookups
 * query the rules in line order and return the first result whose rule type matches and whose
 * condition holds for the supplied variables, or -1 or null when none applies.
 */
package com.selverix.transform.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 *  Represent .SEMREFS section
 *
 */

class SefSemRefs extends SefRecord
{
   /**
    * Kept in line order, since each lookup returns the first rule that applies.
    */
   List m_rules = new ArrayList ();

   /**
    *
    * @param sefFile
    * @throws SefException
    */

   SefSemRefs (
      SefFile sefFile,
      String name,
      int index
   ) throws SefException
   {
      super ( sefFile, name, index );
      // A SefException from parsing passes through unchanged; any other exception is wrapped with
      // the line number and the 1-based start index.
      try
      {
         parseRules ();
      }
      catch ( SefException sex )
      {
         throw sex;
      }
      catch ( Exception ex )
      {
         throw new SefException (
            null,
            "sef.line.error",
            new String []
            {
               m_sefFile.m_lineNo + "",
               ( index + 1 ) + "",
               "Exception was thrown while parsing the semantic rules."
            },
            ex
         );
      }
   }

   /**
    * parse semantic rules and create corresponding objects
    *
    * @throws SefException
    */

   private void
   parseRules ()
      throws SefException
   {
      // Each group must start with '[' right where the previous one ended; anything else there is
      // an error at the 1-based column.
      while ( m_index < m_lineLen )
      {
         char c = m_sefFile.m_line.charAt (
            m_index
         );
         if ( c != '[' )
            throw new SefException (
               null,
               "sef.line.error",
               new String []
               {
                  m_sefFile.m_lineNo + "",
                  + ( m_index + 1 ) + "",
                  "[ is expected."
               }
            );

         // Records the position just after '[' so rule errors point into this group.
         int _index = ++m_index;

         // Type and setting are read with the flag set and a label, condition and parameter
         // without; the parameter ends at ']' instead of ':'.
         String condition = getSubline (
            ':',
            false,
            null
         );

         String type = getSubline (
            ':',
            true,
            "Type"
         );

         String setting = getSubline (
            ':',
            true,
            "Setting"
         );

         String parameter = getSubline (
            ']',
            false,
            null
         );

         m_rules.add (
            new SefSemanticRule (
               condition,
               type,
               setting,
               parameter,
               m_sefFile.m_lineNo,
               _index
            )
         );
      }
   }

   /**
    * textual representation of .SEMREFS section
    *
    **/

   public String
   toString ()
   {
      return toString ( "" );
   }

   /**
    * textual representation of .SEMREFS section
    *
    **/

   String
   toString (
      String tab
   )
   {
      // The tab prefixes only the start of the text; the rules follow one another, each in
      // brackets, with no separator.
      StringBuffer sb = new StringBuffer ( tab );
      Iterator iter = m_rules.iterator ();
      while ( iter.hasNext () )
      {
         SefSemanticRule rule = (SefSemanticRule)iter.next ();
         sb.append ( '[' ).append ( rule.toString () ).append ( ']' );
      }
      return sb.toString ();
   }

   /**
    * retrieve usage
    *
    */

   int
   getUsage (
      Map variables
   )
   {
      // -1 means no usage rule matched.
      int ret = -1;
      Iterator iter = m_rules.iterator ();
      while ( iter.hasNext () )
      {
         SefSemanticRule rule = (SefSemanticRule)iter.next ();
         int ret1 = rule.getUsage ( variables );
         if ( ret1 != -1 )
         {
            ret = ret1;
            break;
         }
      }
      return ret;
   }

   /**
    * retrieve local code
    *
    */

   int
   getLocalCode (
      Map variables
   )
   {
      // -1 means no local-code rule matched.
      int ret = -1;
      Iterator iter = m_rules.iterator ();
      while ( iter.hasNext () )
      {
         SefSemanticRule rule = (SefSemanticRule)iter.next ();
         int ret1 = rule.getLocalCode ( variables );
         if ( ret1 != -1 )
         {
            ret = ret1;
            break;
         }
      }
      return ret;
   }

   /**
    * retrieve applications
    *
    */

   String
   getAppList (
      Map variables
   )
   {
      // null means no application rule matched.
      String ret = null;
      Iterator iter = m_rules.iterator ();
      while ( iter.hasNext () )
      {
         SefSemanticRule rule = (SefSemanticRule)iter.next ();
         String ret1 = rule.getAppList ( variables );
         if ( ret1 != null )
         {
            ret = ret1;
            break;
         }
      }
      return ret;
   }
}
