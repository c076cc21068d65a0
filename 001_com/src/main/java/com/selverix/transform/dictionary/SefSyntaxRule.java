package com.selverix.transform.dictionary;

import com.selverix.transform.parser.EDIParser;

import java.io.IOException;
import java.util.List;

/**
 *
 *  Represent SefSegments syntax rule:
 *
 */

class SefSyntaxRule
{
   /** parent segment */
   SefSegmentOrComposite m_segment;

   /** rule */
   char m_rule;

   /** positions impacted by syntax rule */
   int [] m_positions;

   /**
    * Dictionary syntax rule
    *
    * @throws SefException
    */

   SefSyntaxRule (
      char rule,
      int [] positions,
      SefSegmentOrComposite segment,
      int lineNo,
      int index
   ) throws SefException
   {
      // Positions are 1-based indexes into the segment's element references. A bad position or
      // reference type ends up as a SefException.
      m_segment = segment;
      m_rule = rule;
      m_positions = positions;
      try
      {
         int n = 0;
         // For the conditional rules C, L, 5, 6 and 7 the first position is the anchor and keeps
         // its own requirement; the others are marked 'X'.
         if (
            ( m_rule == 'C' ) ||
            ( m_rule == 'L' )
         )
            n = 1;

         if (
            ( m_rule == '5' ) ||
            ( m_rule == '6' ) ||
            ( m_rule == '7' )
         )
            n = 1;

         for ( ; n < m_positions.length; n++ )
         {
            SefElementOrCompositeRef ref = (SefElementOrCompositeRef)segment.m_elementOrCompositeRefs.get ( m_positions [ n ] - 1 );
            ref.m_dicReq = 'X';
         }

      }
      catch ( Exception ex )
      {
         throw new SefException (
            null,
            "sef.line.error",
            new String []
            {
               lineNo + "",
               ( index + 1 ) + "",
               "Exception was thrown while parsing the segment syntax rule."
            },
            ex
         );
      }
   }

   public String
   toString ()
   {
      return toString ( "" );
   }

   /**
    * Syntax Rule:
    *
    */

   String
   toString (
      String tab
   )
   {
      StringBuffer sb = new StringBuffer ();
      sb.append (
         tab + m_rule + ':'
      );
      for ( int n = 0; n < m_positions.length; n++ )
         sb.append ( ' ' ).append ( m_positions [ n ] );

      return sb.toString ();
   }

   /**
    *
    * helper function
    *
    * @param sb
    * @param n
    * @return
    */

   StringBuffer
   toName (
      StringBuffer sb,
      int n
   )
   {
      // Errors are ignored, so a bad position leaves partial text instead of failing the
      // description.
      try
      {
         sb.append (
            SefFile.ordinalNumber ( m_positions [ n ] )
         ).append (
            "("
         ).append (
            ((SefElementOrCompositeRef)m_segment.m_elementOrCompositeRefs.get ( m_positions [ n ] - 1 )).m_tag
         ).append (
            ")"
         );
      }
      catch ( Exception ignored ) {;}
      return sb;
   }

   /**
    *
    * helper function
    *
    * @param sb
    * @param start
    * @param andor
    * @param MAX
    * @return
    */

   StringBuffer
   toList (
      StringBuffer sb,
      int start,
      boolean andor,
      int MAX
   )
   {
      // Names from start up to MAX-1, with only the last joined by "and" or "or". For example
      // three names give "A, B and C".
      for ( int n = start; n < MAX; n++ )
      {
         if ( n > start && n == MAX - 1 )
            sb.append (
               andor ? " and " : " or "
            );

         else
         if ( n > start )
            sb.append (
               ", "
            );

         toName (
            sb, n
         );
      }
      return sb;
   }

   /**
    * Syntax Rule:
    *
    */

   String
   toDescription ()
   {
      int length = m_positions.length;
      StringBuffer description = new StringBuffer ();
      switch ( m_rule )
      {
         case '1' : // Exactly one of elements 1, 3 or 5 must be present.
            description.append (
               "Exactly one of "
            );
            toList (
               description, 0, true, length
            ).append (
               " must be present."
            );
            break;

         case '2' : // If any of elements 1, 3 or 5 are present, then all are required.
         case 'P' :
            description.append (
               "If any of "
            );

            toList (
               description, 0, false, length
            ).append (
               " are present, then all are required."
            );
            break;

         case '3' : // At least one of elements 1, 3  or 5 is required.
         case 'R' :
            description.append (
               "At least one of "
            );
            toList (
               description, 0, true, length
            ).append (
               " is required."
            );
            break;

         case '4' : // Only one of elements 1, 3,  or 5 may be present.
         case 'E' :
            description.append (
               "Only one of "
            );
            toList (
               description, 0, false, length
            ).append (
               " may be present."
            );
            break;

         case '5' : // If element 1 is present, then elements 3 and  5 are required.
         case 'C' :
            description.append (
               "If "
            );
            toName (
               description, 0
            ).append (
               " is present, then "
            );

            // With a single dependent element toName is used directly, which avoids the list
            // joiner.
            if ( length == 2 )
               toName (
                  description, 1
               ).append (
                  " is "
               );

            else
               toList (
                  description, 1, true, length
               ).append (
                  " are "
               );

            description.append (
               "required."
            );
            break;

         case '6' : // If element 1 is present, then at least one of elements 3 and/or 5 is required.
         case 'L' :
            description.append (
               "If "
            );
            toName (
               description, 0
            ).append (
               " is present, then at least one of "
            );
            toList (
               description, 1, false, length
            ).append (
               " is required."
            );
            break;

         case '7' : // If element 1 is present, then 3 and/or 5 cannot be present.
            description.append (
               "If "
            );
            toName (
               description, 0
            ).append (
               " is present, then "
            );

            if ( length == 2 )
               toName (
                  description, 1
               );

            else
            {
               description.append (
                  " all of "
               );
               toList (
                  description, 1, true, length
               );
            }

            description.append (
               " cannot be present."
            );
            break;

      }
      return description.toString ();
   }

   /**
    * check validity of the syntax rule
    *
    */

   void
   checkValidity (
      EDIParser parser,
      int rule,
      List elements,
      int index
   ) throws IOException
   {
      int count0 = 0;
      int count = 0;
      int length = m_positions.length;
      int len = elements.size ();
      String [] columns = new String [ length ];
      String [] triple  = null;

      // count is the number of non-empty elements at the rule's positions, which are offset by
      // index. count0 records whether the first (anchor) position is present.
      for ( int n = 0; n < length; n++ )
      {
         triple =  EDIParser.getElement (
            elements,
            len,
            m_positions [ n ] - 1 + index
         );
         if ( triple [ 2 ].length () > 0 )
         {
            if ( n == 0 )
               count0 = 1;

            count++;
         }
         columns [ n ] = triple [ 1 ];
      }

      boolean valid = false;
      switch ( m_rule )
      {
         case '1' : // Exactly one of must be present.
            valid = ( count == 1 );
            break;

         case '2' : // If any of are present, then all are required.
         case 'P' :
            valid = ( count == 0 ) || ( count == length );
            break;

         case '3' : // At least one of is required.
         case 'R' :
            valid = ( count > 0 );
            break;

         case '4' : // Only one of may be present.
         case 'E' :
            valid = ( count <= 1 );
            break;

         case '5' : // If element 1 is present, then elements x and y are required.
         case 'C' :
            // count includes the anchor, so count == length means every listed element is present.
            valid = ( (count0 == 1) ? (count == length) : true );
            break;

         case '6' : // If element 1 is present, then at least one of elements x and y is required.
         case 'L' :
            // More than one present means the anchor plus at least one other.
            valid = ( (count0 == 1) ? (count > 1) : true );
            break;

         case '7' : // If element 1 is present, then x and y cannot be present.
            // Exactly one present means only the anchor.
            valid = ( (count0 == 1) ? (count == 1) : true );
            break;

      }

      if ( ! valid )
      {
         // Reuses the last element's triple, so m_positions must be non-empty; only its first
         // entry is kept as is.
         triple [ 1 ] = columns [ 0 ];
         for ( int n = 1; n < length; n++ )
            triple [ 1 ] += ", " + columns [ n ];

         triple [ 2 ] = toDescription ();
         // When rule is 0, index is the element position and the component is 0. Otherwise rule is
         // the element position and index+1 the component.
         int elementPosition = ( rule == 0 ? index : rule );
         int componentPosition = ( rule == 0 ? 0 : index + 1 );
         parser.m_sefAck.logElementError (
            7,
            triple [ 0 ], // line
            triple [ 1 ], // element ref
            triple [ 2 ], // description
            elementPosition,
            componentPosition,
            ""
         );
      }
   }

}
