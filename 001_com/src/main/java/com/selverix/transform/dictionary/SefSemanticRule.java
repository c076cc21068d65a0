/*
 * Holds one semantic rule: a parsed condition plus a type of USAGE, LOCALCODE or APPVALUE, or an
 * exit routine when the type text matches none of them. The constructor reads the setting
 * according to the type, requiring a usage of 0 to 4 or a non-negative local code. Each getter
 * returns the stored value only when the rule has its type and the condition evaluates true for
 * the variables, and otherwise -1 or null.
 */
package com.selverix.transform.dictionary;

import java.util.Arrays;
import java.util.Map;

/**
 *
 *  This class implement record of .SEMREFS sef section.
 *
 */

class SefSemanticRule
{

   /** possible types */
   private static final String [] TYPES =
   {
      "USAGE",
      "LOCALCODE",
      "APPVALUE"
   };

   /** usage */
   private static final int USAGE = 0;

   /** local code */
   private static final int LOCALCODE = 1;

   /** applications */
   private static final int APPVALUE = 2;

   /** exit routine */
   private static final int EXIT_ROUTINE = -1;

   /** type */
   int m_type;

   /** usage mark */
   static final int USED = 0;
   /**
    * Valid usage settings are 0 to 4 in this order; the constructor rejects anything else.
    */
   static final int NOT_USED = 1;
   static final int MUST_USE = 2;
   static final int RECOMMENDED = 3;
   static final int NOT_RECOMMENDED = 4;

   /** used, not used, must use, recommended, not recommended */
   int m_usage;

   /** local codes */
   int m_code;

   /** applications */
   String m_applist;

   /** name */
   String m_exitName;

   /** function */
   String m_function;

   /** parameters */
   String m_parameters;

   /** condition */
   SefCondition m_condition;

   /**
    *
    * parse inner part of [condition:type:setting:parameters]
    *
    * @param condition - condition string
    * @param type - type string
    * @param setting
    * @param parameter
    * @param lineNo - current line number
    * @throws SefException - if error occured
    */

   SefSemanticRule (
      String condition,
      String type,
      String setting,
      String parameter,
      int lineNo,
      int index
   ) throws SefException
   {
      // The condition is parsed first, at the rule's own start index.
      m_condition = new SefCondition (
         condition,
         lineNo,
         index
      );

      // indexOf gives -1 for an unknown type string, which equals EXIT_ROUTINE, so any
      // unrecognised type is kept as an exit routine name.
      m_type = Arrays.asList ( TYPES ).indexOf ( type );
      // Moves the index past condition, type and both colons to point at the setting; condition
      // "A", type "USAGE" and index 5 give 5 + 1 + 1 + 5 + 1 = 13, reported as column 14.
      index += condition.length () + 1 + type.length () + 1;
      switch ( m_type )
      {
         case EXIT_ROUTINE :
            m_exitName = type;
            m_function = setting;
            m_parameters = parameter;
            break;

         case USAGE :
            try
            {
               // Non-numeric text becomes -1 so it hits the same range error; a setting of "7"
               // also fails.
               m_usage = Integer.parseInt ( setting );
            }
            catch ( NumberFormatException ex )
            {
               m_usage = -1;
            }
            if (
               ( m_usage < 0 ) ||
               ( m_usage > 4 )
            )
               throw new SefException (
                  null,
                  "sef.line.error",
                  new String []
                  {
                     lineNo + "",
                     + ( index + 1 ) + "",
                     "0-4 is expected."
                  }
               );

            break;

         case LOCALCODE :
            try
            {
               // A non-numeric or negative code fails as not being a code set ordinal.
               m_code = Integer.parseInt ( setting );
            }
            catch ( NumberFormatException ex )
            {
               m_code = -1;
            }
            if ( m_code < 0 )
               throw new SefException (
                  null,
                  "sef.line.error",
                  new String []
                  {
                     lineNo + "",
                     + ( index + 1 ) + "",
                     "Code set ordinal in the .CODES section is expected."
                  }
               );

            break;

         case APPVALUE :
            m_applist = setting;
            break;

      }
   }

   /**
    *
    * textual representation of the rule
    *
    * @return
    */

   public String
   toString ()
   {
      // For the three known types the setting is followed by a colon and the parameter is not
      // written; only an exit routine writes name, function and parameters.
      StringBuffer sb = new StringBuffer ();
      sb.append (
         m_condition.toString ()
      ).append (
         ":"
      );

      switch ( m_type )
      {
         case EXIT_ROUTINE :
            sb.append (
               m_exitName
            ).append (
               ":"
            ).append (
               m_function
            ).append (
               ":"
            ).append (
               m_parameters
            );
            break;

         case USAGE :
            sb.append (
               TYPES [ USAGE ]
            ).append (
               ":"
            ).append (
               m_usage
            ).append (
               ":"
            );
            break;

         case LOCALCODE :
            sb.append (
               TYPES [ LOCALCODE ]
            ).append (
               ":"
            ).append (
               m_code
            ).append (
               ":"
            );
            break;

         case APPVALUE :
            sb.append (
               TYPES [ APPVALUE ]
            ).append (
               ":"
            ).append (
               m_applist
            ).append (
               ":"
            );
            break;

      }
      return sb.toString ();
   }

   /**
    *
    * evaluate rule
    *
    * @param variables
    * @return
    */

   int
   getUsage (
      Map variables
   )
   {
      int ret = -1;
      // Returns -1 for rules of other types, so the section-level lookup skips them.
      if (
         ( m_type == USAGE ) &&
         m_condition.evaluate (
            variables
         )
      )
         ret = m_usage;

      return ret;
   }

   /**
    *
    * evaluate rule
    *
    * @param variables
    * @return
    */

   int
   getLocalCode (
      Map variables
   )
   {
      int ret = -1;
      if (
         ( m_type == LOCALCODE ) &&
         m_condition.evaluate (
            variables
         )
      )
         ret = m_code;

      return ret;
   }

   /**
    *
    * evaluate rule
    *
    * @param variables
    * @return
    */

   String
   getAppList (
      Map variables
   )
   {
      String ret = null;
      if (
         ( m_type == APPVALUE ) &&
         m_condition.evaluate (
            variables
         )
      )
         ret = m_applist;

      return ret;
   }

}
