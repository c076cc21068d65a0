package com.selverix.transform.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * HL7's Batch level: an optional batch header, messages and an optional
 * batch trailer
 */
public class Batch {

	private MessageHeader header;

	private List messages;

	private Segment trailer;

	private List segments; // BHS, BTS, messages segments

	/**
	 * Construct a Batch object from given HL7Parser
	 */
	public Batch(HL7Parser parser) throws IOException, HL7ParseException {
		// At most one BHS header, read first.
		String line = parser.peekLine();
		if ((line != null) && (line.startsWith("BHS"))) {
			parser.discardPeek(); // discard it

			this.header = new MessageHeader(line);
		}

		this.messages = new ArrayList();

		// After the header, HL7Messages are read until input ends or a FTS or BHS
		// line follows, or a BTS trailer is read, which ends the batch.
		while (true) {
			line = parser.peekLine();
			if ((line == null)
					|| (line.startsWith("FTS"))
					|| (line.startsWith("BHS"))) {
				// skip on
				break;
			} else if (line.startsWith("BTS")) {
				parser.discardPeek(); // discard it

				// Without a batch header, the trailer gets an empty MessageHeader.
				this.trailer = new Segment(((header == null) ? new MessageHeader()
						: header), line);
				break;
			} else {
				messages.add(new HL7Message(parser));
			}
		}
	}

	/**
	 * Returns the batch header contained in this Batch
	 */
	public MessageHeader getHeader() {
		return header;
	}

	/**
	 * Returns messages contained in this Batch
	 */
	public List getMessages() {
		return messages;
	}

	/**
	 * Returns the batch trailer contained in this Batch
	 */
	public Segment getTrailer() {
		return trailer;
	}

	/**
	 * Returns a List of all segments in this batch,
	 * in sequence as they appear in the HL7 input
	 */
	public List getSegments() {
		// Built on the first call and cached, so later changes to messages are not reflected.
		// Order is header, message segments, trailer.
		if (segments == null) {
			segments = new ArrayList();
			if (header != null) {
				segments.add(header);
			}
			Iterator iter = messages.iterator();
			while (iter.hasNext()) {
				HL7Message message = (HL7Message) iter.next();
				List list = message.getAllSegments();
				segments.addAll(list);
			}

			if (trailer != null) {
				segments.add(trailer);
			}
		}
		return segments;
	}

	/**
	 * Returns this batch formatted
	 */
	@Override
	public String toString() {
		return format(0);
	}

	/**
	 * Returns this batch formatted with indentation
	 *
	 */
	public String format(int indentation) {
		StringBuffer sb = new StringBuffer();

		if (header != null) {
			sb.append("\n").append(header.format(indentation));
		}

		Iterator iter = messages.iterator();
		while (iter.hasNext()) {
			HL7Message message = (HL7Message) iter.next();
			sb.append("\n").append(message.format(indentation));
		}

		if (trailer != null) {
			sb.append("\n").append(trailer.format(indentation));
		}

		return sb.toString();
	}
}
