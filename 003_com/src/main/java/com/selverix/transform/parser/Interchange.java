package com.selverix.transform.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Models an HL7 interchange with optional batches and messages.
 * Provides a labeled print, indicating batches and messages.
 */

public class Interchange {

   private MshSegment header;
   private List batches;
   private Segment trailer;
   private List allSegments;

   /*******************************************************
    * Construct an Interchange from a set of segments.
    * Consumed segments are removed from the front of the list.
    *
    * @param  segments the segment strings
    */
   public Interchange(List segments) throws Hl7InputException {
      // An optional FHS header is taken from the front. The caller's list is consumed as segments
      // are used.
      if (segments.size() > 0) {
         String segment = (String) segments.get(0);
         if (segment.startsWith("FHS")) {
            segments.remove(0);
            header = new MshSegment(segment);
         }
      }

      batches = new ArrayList();
      // FTS ends the interchange and is kept as its trailer. Any other segment starts a Batch,
      // which must remove at least one segment, or this loop would not end.
      while (segments.size() > 0) {
         String segment = (String) segments.get(0);
         if (segment.startsWith("FTS")) {
            segments.remove(0);
            trailer = new Segment(
               (header == null ? new MshSegment() : header),
               segment
            );
            break;
         } else batches.add(new Batch(segments));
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
    * Get a list of batches directly.
    *
    * @return the list of batches or an empty list
    */
   public List getBatches() {
      return batches;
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
    * If an interchange header exists, it will be first followed
    * by all batch segments. Then the interchange trailer, if any,
    * will be last.
    *
    * @return the list of segments
    */
   public List getAllSegments() {
      // Built on the first call and then reused, so the same list instance is returned each time.
      if (allSegments == null) {
         allSegments = new ArrayList();
         if (header != null) allSegments.add(header);
         Iterator iter = batches.iterator();
         while (iter.hasNext()) {
            Batch batch = (Batch) iter.next();
            List list = batch.getAllSegments();
            allSegments.addAll(list);
         }
         if (trailer != null) allSegments.add(trailer);
      }
      return allSegments;
   }

   /********************************************************
    * Describe this interchange as a string.
    *
    * @return list of all segments
    */
   public String toString() {
      return format(0);
   }

   /********************************************************
    * Format this interchange including labels.
    * @param  indent the indentation level
    * @return labeled string including all batches
    */
   public String format(int indent) {
      // Each part starts on a new line, so non-empty output begins with a newline.
      StringBuffer sb = new StringBuffer();
      if (header != null) {
         sb.append("\n").append(header.describe(indent));
      }
      Iterator iter = batches.iterator();
      while (iter.hasNext()) {
         Batch batch = (Batch) iter.next();
         sb.append("\n").append(batch.format(indent));
      }
      if (trailer != null) {
         sb.append("\n").append(trailer.describe(indent));
      }
      return sb.toString();
   }

}
