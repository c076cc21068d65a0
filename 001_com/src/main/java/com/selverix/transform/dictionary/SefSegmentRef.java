/*
 * Models one segment's use inside a message of a SEF guideline: its tag, user and dictionary
 * requirement codes, maximum use, ordinal, conditional mask and position. The dictionary segment
 * is looked up by tag in the file's segments section, except when the reference is floating or not
 * used. getXmlStructure builds the template element for EDI-to-XML, parseInput consumes matching
 * segments from the parser and emits XML while logging acknowledgement errors, and parseOutput
 * writes segments back from XML sibling nodes. The static requirement helpers turn the two
 * requirement codes into text, a mandatory flag and a requirement vector that checkReq tests after
 * parsing. The constructor does not set m_xmlTag or m_isTrigger, so they must be assigned before
 * XML building or parsing.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.EDIOutputException;
import com.selverix.transform.kernel.output.EDIOutputHandler;
import com.selverix.transform.parser.EDIInputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.EDIToolkit;

import java.io.IOException;
import java.util.Map;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 *
 *  Segment reference.
 *
 */

class SefSegmentRef
{

   /** x12 or edifact file */
   SefFile m_sefFile;

   /** message that this segment is being used in */
   SefMessage m_message;

   /** xml tag */
   String m_xmlTag;

   /** whether or not segment is trigger, message level only */
   boolean m_isTrigger;

   /** segment tag */
   String m_tag;

   /** user requirement */
   char m_userReq;

   /** dictionary requirement */
   char m_dicReq;

   /** maximum occurences, Integer.MAX_VALUE if unlimited */
   int m_max;

   /** ordinal within the message */
   int m_ordinal;

   /** segment conditional use mask */
   int m_mask;

   /** position within message */
   int m_positionNumber;

   /**
    * Stores the values as given, with no validation; max is Integer.MAX_VALUE for unlimited use
    * and mask 0 means no conditional mask.
    */
   SefSegmentRef (
      SefFile sefFile,
      SefMessage message,
      String tag,
      char uReq,
      char dReq,
      int max,
      int ordinal,
      int mask,
      int positionNumber
   )
   {
      m_sefFile = sefFile;
      m_message = message;
      m_tag = tag;
      m_userReq = uReq;
      m_dicReq = dReq;
      m_max = max;
      m_ordinal = ordinal;
      m_mask = mask;
      m_positionNumber = positionNumber;
   }

   /**
    * mark segments used in guideline
    *
    */

   void
   markReferences ()
   {
      // getSegment returns null for floating or not-used references, so their dictionary segments
      // are not marked through this reference.
      SefSegmentOrComposite segment = getSegment ();
      if ( segment != null )
         segment.markReferences ();

   }
   /**
    * SEGMENT nnn=tag * usage
    *
    */

   public String
   toString ()
   {
      return toString ( "" );
   }
   /**
    * SEGMENT nnn=tag * usage
    *
    */

   String
   toString (
      String tab
   )
   {
      StringBuffer sb = new StringBuffer ();
      // Builds, for example, userReq '!', tag N1, mask 0, ordinal 3, dicReq 'O' and unlimited max
      // into the position text followed by "!N1@3,O,>1"; a zero user requirement and a zero mask
      // add nothing.
      sb.append (
         tab +
         SefFile.positionNumber ( m_positionNumber ) +
         ( m_userReq == '\0' ? "" : "" + m_userReq ) +
         m_tag +
         ( m_mask == 0 ? "" : ( "*" + m_mask ) ) +
         "@" + m_ordinal + "," +
         m_dicReq + ',' +
         ( m_max == Integer.MAX_VALUE ? ">1" : ( "" + m_max ) )
      );
      return sb.toString ();
   }

   /**
    * dictionary segment, null if floating or not used
    *
    */

   SefSegmentOrComposite
   getSegment ()
   {
      // A dictionary requirement of 'F' (floating) or a user requirement of '.' (not used) yields
      // null; otherwise the lookup itself can still be null when the tag is absent from the
      // segments section.
      if (
         ( m_dicReq != 'F' ) &&
         ( m_userReq != '.' )
      )
         return (SefSegmentOrComposite)m_sefFile.m_segsSection.get ( m_tag );

      else
         return null;

   }

   /**
    * get location
    *
    */

   String []
   getLocations ()
   {
      // The first string locates this reference by message name and ordinal, the second by segment
      // tag; getReq passes both to the file for dependent ('&') requirements.
      return new String[]
      { m_message.m_name + "/" + m_ordinal + "///",
        "//" + m_tag + "//"
      };
   }

   /**
    * Create document for x12 to xml transformation
    *
    * <segment label="" usage=""> <composite label="" usage="">
    * <element label="" usage="">
    *
    */

   Element
   getXmlStructure ()
   {
      SefSegmentOrComposite segment = getSegment ();
      if ( segment != null )
      {
         Element root = new Element ( m_xmlTag );

         // The segment may return a different element or null, so root is reassigned and the
         // attributes are added only when it is non-null.
         root = segment.getXmlStructure (
            this,
            null,
            m_mask,
            root
         );
         if ( root != null )
         {
            root.setAttribute (
               "label",
               EDIToolkit.getLabel ( m_tag, "Segment" ),
               Template.selverixTemplateNS
            );
            // The text child joins this reference's usage with the dictionary segment's own usage
            // text.
            root.addContent (
               "Segment: " + m_tag +
               ", Ordinal: " + SefFile.ordinalNumber ( m_ordinal ) +
               getUsage () +
               segment.getUsage ()
            );

            // The required attribute is written only when the user requirement is '!', or when
            // there is no user requirement and the dictionary requirement is 'M'.
            if ( isMandatory (
               m_userReq,
               m_dicReq
            ) )
               root.setAttribute (
                  "required",
                  "Mandatory",
                  Template.selverixTemplateNS
               );

         }
         return root;
      }
      else
         return null;

   }

   /**
    * parse input edi file
    *
    */

   boolean
   parseInput (
      EDIParser parser
   ) throws SefValidationError, EDIInputException, SAXException , IOException
   {
      SefAcknowledgement sefAck = parser.m_sefAck;
      SefSegmentOrComposite segment = getSegment ();
      int count = 0;
      // Entry 2 of the triple is the current segment's tag; entries 0 and 1 are only passed
      // through to the acknowledgement error log.
      String [] triple = parser.getSegmentId ();
      // after a matched segment the next one is examined without checking for end of input
      boolean matched = false;
      // After a match the loop runs again even if input has ended, and the tag comparison then
      // decides whether to stop.
      while ( matched || ( parser.getSegment () != null ) )
      {
         if ( ! m_tag.equals ( triple [ 2 ] ) )
         {
            // A tag that differs but is unknown to the dictionary is logged as error 1 and
            // skipped; a known tag stops the loop so the next reference can claim it.
            if (
               ( parser.getSegment () != null ) &&
               ( m_sefFile.m_segsSection.get ( triple [ 2 ] ) == null )
            ) // unrecognized segment
            {
               if ( sefAck != null )
               {
                  if ( m_sefFile.m_isX )
                     sefAck.segment ( triple [ 2 ] );

                  sefAck.logSegmentError (
                     1,
                     triple [ 0 ],
                     triple [ 1 ],
                     triple [ 2 ].length (),
                     triple [ 2 ]
                  );
               }
               parser.getNextSegment ();
               triple = parser.getSegmentId ();
               matched = false;
            }
            else
               break;

         }
         else
         {
            if (
               ( sefAck != null ) &&
               ( m_sefFile.m_isX )
            )
               acknowledge ( sefAck );

            // count - 1 == m_max holds only on the first occurrence past the limit, so error 5 is
            // logged once; with max 1 the second occurrence logs it and a third adds nothing.
            count++;
            if (
               ( sefAck != null ) &&
               ( count - 1 == m_max )
            )
               sefAck.logSegmentError (
                  5,
                  triple [ 0 ],
                  triple [ 1 ],
                  m_tag.length (),
                  triple [ 2 ]
               );

            // With no dictionary segment the occurrence is still consumed and counted but emits no
            // XML, and error 2 is logged when acknowledging.
            if ( segment != null )
            {
               parser.startElement (
                  m_xmlTag,
                  null
               );
               // Object variables are filled from this segment before its elements are parsed, and
               // only when an acknowledgement is being built and the file has an objvars section.
               if (
                  ( sefAck != null ) &&
                  ( m_sefFile.m_objvarsSection != null )
               )
                  segment.fillInObjvars (
                     this,
                     null,
                     parser,
                     parser.getSegment (),
                     1
                  );

               segment.parseInput (
                  this,
                  null,
                  m_mask,
                  parser,
                  0,
                  parser.getSegment (),
                  1
               );
               parser.endElement (
                  m_xmlTag
               );
            }
            else
            if ( sefAck != null )
               sefAck.logSegmentError (
                  2,
                  triple [ 0 ],
                  triple [ 1 ],
                  m_tag.length (),
                  triple [ 2 ]
               );

            parser.getNextSegment ();
            // A trigger segment stops after its first occurrence, so one call consumes at most one
            // of it.
            if ( m_isTrigger )
               break;

            triple = parser.getSegmentId ();
            matched = true;
         }
      }

      if ( sefAck != null )
      {
         // The tag slot is overwritten so a requirement error names this reference's tag, not the
         // segment that ended the loop.
         triple [ 2 ] = m_tag;
         checkReq (
            count,
            getReq ( parser.getSefObjVars ()),
            triple,
            m_sefFile,
            parser
         );

      }
      // True when at least one occurrence was consumed, whether or not it was valid.
      return count > 0;
   }

   /**
    * create acknowledgement columns
    *
    **/

   private void
   acknowledge (
      SefAcknowledgement sefAck
   )
      throws IOException
   {
      // The element error flag is cleared for each new segment; the six envelope tags get their
      // own create calls and every other tag goes through segment().
      sefAck.m_elementError = false;
      if ( "ISA".equals ( m_tag ) )
         sefAck.createISA ();

      else
      if ( "IEA".equals ( m_tag ) )
         sefAck.createIEA ();

      else
      if ( "GS".equals ( m_tag ) )
         sefAck.createGS ();

      else
      if ( "GE".equals ( m_tag ) )
         sefAck.createGE ();

      else
      if ( "ST".equals ( m_tag ) )
         sefAck.createST ();

      else
      if ( "SE".equals ( m_tag ) )
         sefAck.createSE ();

      else
         sefAck.segment ( m_tag );

   }

   /**
    * create edi stream
    *
    */

   Node
   parseOutput (
      StringBuffer output,
      EDIOutputHandler handler,
      Node node,
      boolean firstTime, // in loop
      boolean lastTime,  // loop
      boolean inLoop     // loop
   ) throws EDIOutputException
   {
      // Consumes consecutive sibling nodes named m_xmlTag and returns the first node that is not,
      // for the caller to continue with; counts are updated for every node even when nothing is
      // written.
      SefSegmentOrComposite segment = getSegment ();
      while (
         ( node != null ) &&
         ( node.getNodeName ().equals ( m_xmlTag ) )
      )
      {
         if (
            firstTime ||
            inLoop ||
            handler.writeToEnd
         )
         {
            // Once lastTime is seen, writeToEnd stays set on the handler, so later calls write
            // even when neither firstTime nor inLoop holds.
            if ( lastTime )
               handler.writeToEnd = true;

            // The segment count is raised only for nodes written inside a loop before its last
            // pass.
            if (
               inLoop &&
               ( ! lastTime )
            )
               handler.increaseNumSegments ();

            if ( segment != null )
            {
               String separator =
                  handler.getElementSeparator ();

               // Writes the tag, the element separator and the element data built under the mask,
               // then lets the handler add the segment separator.
               output.append (
                  m_tag
               ).append (
                  separator
               ).append (
                  segment.parseOutput (
                     handler,
                     node,
                     m_mask
                  )
               );
               handler.appendSegmentSeparator (
                  output
               );
            }
         }
         handler.calculateCounts (
            m_tag
         );

         node = SefFile.getNextSibling (
            node
         );
      }
      return node;
   }
   /**
    * Create comment with usage information for x12 to xml transformation
    *
    * Req: Mandatory(user) Optional(user), Conditional, Mandatory, Floating
    * Max Use: 1 or unlimited
    *
    */

   String
   getUsage ()
   {
      // Example: no user requirement, dictionary 'M' and max 5 give ", Req: Mandatory, Max Use:
      // 5".
      return generateUsage ( new StringBuffer (), m_userReq, m_dicReq, m_max ).toString ();
   }
   /**
    * Create comment with usage information for x12 to xml transformation
    *
    * Req: Mandatory(user) Optional(user), Conditional, Mandatory, Floating
    * Max Use: 1 or unlimited
    *
    */

   static StringBuffer
   generateUsage (
      StringBuffer sb,
      char userReq,
      char dicReq,
      int max
   )
   {
      // A user requirement replaces the dictionary one in the text; codes not listed in either
      // switch add no requirement text.
      switch ( userReq )
      {
         case '\0' :
            switch ( dicReq )
            {
               case 'M' :
                  sb.append ( ", Req: Mandatory" );
                  break;

               case 'C' :
                  sb.append ( ", Req: Conditional" );
                  break;

               case 'O' :
                  sb.append ( ", Req: Optional" );
                  break;

               case 'F' :
                  sb.append ( ", Req: Floating" );
                  break;

            }
            break;

         case '!' : // must use
            sb.append ( ", User Req: Must Use" );
            break;

         case '$' : // recommended
            sb.append ( ", User Req: Recommended" );
            break;

         case '&' : // dependent
            sb.append ( ", User Req: Dependent" );
            break;

         case '-' : // not recommended
            sb.append ( ", User Req: Not Recommended" );
            break;

         case '.' : // not used
            sb.append ( ", User Req: Not Used" );
            break;

      }

      // A max of 1 or less adds no Max Use text.
      if ( max == Integer.MAX_VALUE )
         sb.append ( ", Max Use: unlimited" );

      else
      if ( max > 1 )
         sb.append ( ", Max Use: " + max );

      return sb;
   }
   /**
    * segment requirements: minimum, not used, recommended, not recommended
    *
    */

   int []
   getReq (
      Map variables
   )
   {
      int [] ret = null;

      // Only a dependent ('&') reference asks the file, using its locations and the parser's
      // variables; a null answer falls back to the static code mapping.
      if ( m_userReq == '&' )
         ret = m_sefFile.getReq (
            getLocations (),
            variables
         );
      if ( ret == null )
         ret = getReq ( m_userReq, m_dicReq );

      return ret;
   }
   /**
    * is element mandatory ( user or dictionary )
    *
    */

   static boolean
   isMandatory (
      char userReq,
      char dicReq
   )
   {
      boolean ret = false;

      // When a user requirement is present it alone decides, and only '!' counts as mandatory.
      if ( userReq == '\0' )
         ret = dicReq == 'M';

      else
         ret = userReq == '!';

      return ret;
   }

   /**
    * segment requirements: minimum, not used, recommended, not recommended
    *
    */

   static int []
   getReq (
      char userReq,
      char dicReq
   )
   {
      int min = 0;
      int notUsed = 0;
      int recommended = 0;
      int notRecommended = 0;

      // The result is {min, notUsed, recommended, notRecommended}; for example '$' gives
      // {0,0,1,0}, while '&' or no user requirement with dictionary 'C' gives all zeros.
      switch ( userReq )
      {
         case '!' : // must use
            min = 1;
            break;

         case '.' : // not used
            notUsed = 1;
            break;

         case '$' : // Recommended - consider.
            recommended = 1;
            break;

         case '-' : // Not Recommended - should omit
            notRecommended = 1;
            break;

         case '\0' :
            switch ( dicReq )
            {
               case 'M' :
                  min = 1;
                  break;

            }
            break;

      }

      return new int [] { min, notUsed, recommended, notRecommended };
   }

   /**
    * check user segment requirements
    *
    */

   static void
   checkReq (
      int count,
      int [] req,
      String [] triple,
      SefFile sefFile,
      EDIParser parser
   ) throws IOException
   {
      // Too few occurrences gives error 3 and any occurrence of a not-used segment gives error 2;
      // the recommended and not-recommended branches leave error at 0. Example: count 0 with req
      // {1,0,0,0} logs error 3.
      int error = 0;
      if ( count < req [ 0 ] )
         error = 3;

      else
      if (
         ( req [ 1 ] == 1 ) &&
         ( count > 0 )
      )
         error = 2;

      else
      if (
         ( req [ 2 ] == 1 ) &&
         ( count == 0 )
      )
         ;

      else
      if (
         ( req [ 3 ] == 1 ) &&
         ( count > 0 )
      )
         ;

      if ( error != 0 )
      {
         // Uses parser.m_sefAck directly, so the parser must have an acknowledgement; for X12
         // files the segment is opened before the error is logged.
         if ( sefFile.m_isX )
            parser.m_sefAck.segment ( triple [ 2 ] );

         parser.m_sefAck.logSegmentError (
            error,
            triple [ 0 ],
            triple [ 1 ],
            triple [ 2 ].length (),
            triple [ 2 ]
         );
      }
   }

}
