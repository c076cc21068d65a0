package com.selverix.transform.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Models a batch of messages, with a header and trailer.
 */

public class Batch {

   private MshSegment header;
   private List messages;
   private Segment trailer;
   private List allSegments;

   /*******************************************************
    * Construct a batch from a set of segments.
    * Consumed segments are removed from the front of the list.
    *
    * @param  segments the segment strings
    */
   public Batch(List segments) throws Hl7InputException {
      // An optional BHS header is taken from the front. The caller's list is consumed as segments
      // are used.
      if (segments.size() > 0) {
         String segment = (String) segments.get(0);
         if (segment.startsWith("BHS")) {
            segments.remove(0);
            header = new MshSegment(segment);
         }
      }

      messages = new ArrayList();
      while (segments.size() > 0) {
         String segment = (String) segments.get(0);
         // FTS and BHS end the batch without being removed, leaving them for the interchange or
         // the next batch. BTS is removed and kept as this batch's trailer.
         if (segment.startsWith("FTS")) break;
         else if (segment.startsWith("BHS")) break;
         else if (segment.startsWith("BTS")) {
            segments.remove(0);
            trailer = new Segment(
               (header == null ? new MshSegment() : header),
               segment
            );
            break;
         } else messages.add(new Hl7Message(segments));
      }
   }

   /*******************************************************
    * Get a header directly.
    *
    * @return the header or null
    */
   public MshSegment getHeader() {
      return header;
   }

   /*******************************************************
    * Get a list of messages directly.
    *
    * @return the list of messages or an empty list
    */
   public List getMessages() {
      return messages;
   }

   /*******************************************************
    * Get a trailer directly.
    *
    * @return the trailer or null
    */
   public Segment getTrailer() {
      return trailer;
   }

   /*******************************************************
    * Get a list of all segments, in order from top to bottom.
    * If a batch header exists, it will be first followed
    * by all message segments. Then the batch trailer, if any,
    * will be last.
    *
    * @return the list of segments
    */
   public List getAllSegments() {
      // Built on the first call and then reused, so the same list instance is returned each time.
      if (allSegments == null) {
         allSegments = new ArrayList();
         if (header != null) allSegments.add(header);
         Iterator iter = messages.iterator();
         while (iter.hasNext()) {
            Hl7Message message = (Hl7Message) iter.next();
            List list = message.getSegments();
            allSegments.addAll(list);
         }
         if (trailer != null) allSegments.add(trailer);
      }
      return allSegments;
   }

   /********************************************************
    * Describe this batch as a string.
    *
    * @return list of all segments
    */
   public String toString() {
      return format(0);
   }

   /********************************************************
    * Format this batch including labels.
    * @param  indent the indentation level
    * @return labeled string including all messages
    */
   public String format(int indent) {
      // Each part starts on a new line, so non-empty output begins with a newline.
      StringBuffer sb = new StringBuffer();
      if (header != null) {
         sb.append("\n").append(header.describe(indent));
      }
      Iterator iter = messages.iterator();
      while (iter.hasNext()) {
         Hl7Message message = (Hl7Message) iter.next();
         sb.append("\n").append(message.format(indent));
      }
      if (trailer != null) {
         sb.append("\n").append(trailer.describe(indent));
      }
      return sb.toString();
   }

}
