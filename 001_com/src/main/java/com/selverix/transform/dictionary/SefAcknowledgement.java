/*
 * Builds an X12 997 functional acknowledgement while an EDIParser reads an interchange, and
 * gathers validation errors for later reporting. Calls are expected in envelope order: createISA,
 * createGS, createST, segment for each body segment, createSE, createGE, createIEA. Each create
 * method has an inner class read the parser's current segment, compare trailer counts and control
 * numbers with what the header recorded, and write the matching acknowledgement segments when a
 * 997 writer is open. Counters and the current ISA, GS and ST objects live on the outer instance
 * and are shared by all inner classes. Errors go both into m_errors as Error objects and, through
 * the 997 helpers, into acknowledgement codes; logErrors then raises them together.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.util.MsgHelper;
import com.selverix.transform.util.io.FileUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance spans a whole parse: the inner header objects point back to it through the outer
 * fields, so a trailer call only checks correctly against the header most recently created.
 */
public class SefAcknowledgement {

	SefFile m_sefFile;
	EDIParser m_parser;
	String m_systemId;
	/**
	 * Stays null unless an ISA asks for an acknowledgement and a system id is set; every write
	 * below is guarded by a null check, so validation still runs with no 997 output.
	 */
	BufferedWriter m_997Writer;
	ISA m_isa;
	IEA m_iea;
	/**
	 * Number of GS headers seen in the current interchange; reset by createISA and compared with
	 * IEA01.
	 */
	int m_countGroups;
	GS m_gs;
	GE m_ge;
	/**
	 * Segment count for the 997's own SE. It starts at 4 in createGS to cover ST and AK1, written
	 * with the GS output, and AK9 and SE, written with the GE output. Each AK2, AK3, AK4 and AK5
	 * then adds one.
	 */
	int m_countSegments;
	ST m_st;
	SE m_se;
	/**
	 * Both this count and the received count go up once per ST. The received count is also reset
	 * per interchange in createISA, while this one is reset only in createGS.
	 */
	int m_numTransactionSets;
	int m_numReceivedTransactionSets;
	int m_numAcceptedTransactionSets;
	/**
	 * Position of the current segment within its transaction set: ST is 1, and each body segment
	 * and the SE add one. AK3 reports it, and SE01 is checked against it.
	 */
	int m_segmentPosition;
	/**
	 * Segment id that AK3 reports; null between transaction sets.
	 */
	String m_segmentId;
	boolean m_elementError;
	/**
	 * Raw list of Error objects; logErrors never clears it, so it keeps growing over the life of
	 * the instance.
	 */
	private List m_errors;

	SefAcknowledgement ( SefFile sefFile , EDIParser parser , String sysId )
	{
		m_sefFile = sefFile;
		m_parser = parser;
		m_systemId = sysId;
		m_errors = new ArrayList ();
	}

	/**
	 * Closes the writer but leaves the field set, so any write after this would be made to a
	 * closed stream.
	 */
	public void close997 () throws IOException {
		if ( m_997Writer != null )
		{
			m_997Writer.close ();
		}
	}

	/**
	 * The ISA constructor may open the writer, so the null check below must come after it. All
	 * interchange counters are reset here.
	 */
	void createISA () throws IOException
	{
		m_isa = new ISA ();
		m_segmentId = null;
		m_countGroups = 0;
		m_numReceivedTransactionSets = 0;
		if ( m_997Writer != null )
		{
			m_997Writer.write ( m_isa.getAcknowledgementISA () );
		}
	}

	/**
	 * Holds the parsed ISA header. Its elements are read through EDIParser.getElement, whose
	 * result has the value in index 2 and, by how the callers pass them, the record number and
	 * position in indexes 0 and 1.
	 */
	class ISA {
		List m_elements;
		int m_elementsSize;
		String m_interchangeControlNumber;

		ISA () throws IOException
		{
			m_elements = m_parser.getSegment ();
			m_elementsSize = m_elements.size ();
			String [] e = EDIParser.getElement ( m_elements , m_elementsSize , 14 );
			// The writer is opened only when ISA14 is "1", a system id exists and no writer is
			// open yet. Later interchanges therefore append to the same system-id-named ".997"
			// file.
			if ( "1".equals ( e [ 2 ] ) && m_systemId != null && m_997Writer == null )
			{
				m_997Writer = new BufferedWriter ( FileUtil.getWriter ( new StringBuffer ().append ( m_systemId ).append ( ".997" ).toString () ) );
			}
			e = EDIParser.getElement ( m_elements , m_elementsSize , 13 );
			m_interchangeControlNumber = e [ 2 ];
		}

		/**
		 * Builds the reply ISA. Receiver elements 7 and 8 are written before sender elements 5 and
		 * 6, so the acknowledgement goes back to the original sender.
		 */
		String getAcknowledgementISA ()
		{
			StringBuffer b = new StringBuffer ( "ISA" );
			String separator = m_parser.getElementSeparator ();
			for ( int i = 1 ; i <= 4 ; i += 1 )
			{
				String [] e = EDIParser.getElement ( m_elements , m_elementsSize , i );
				b.append ( separator ).append ( e [ 2 ] );
			}
			for ( int i = 7 ; i <= 8 ; i += 1 )
			{
				String [] e = EDIParser.getElement ( m_elements , m_elementsSize , i );
				b.append ( separator ).append ( e [ 2 ] );
			}
			for ( int i = 5 ; i <= 6 ; i += 1 )
			{
				String [] e = EDIParser.getElement ( m_elements , m_elementsSize , i );
				b.append ( separator ).append ( e [ 2 ] );
			}
			String [] dateTime = getDateTime ();
			// The date loses its century ("yyyyMMdd" becomes "yyMMdd") and the time keeps only
			// hours and minutes, which fits the shorter date and time fields of ISA.
			b.append ( separator ).append ( dateTime [ 0 ].substring ( 2 ) );
			b.append ( separator ).append ( dateTime [ 1 ].substring ( 0 , 4 ) );
			for ( int i = 11 ; i <= 12 ; i += 1 )
			{
				String [] e = EDIParser.getElement ( m_elements , m_elementsSize , i );
				b.append ( separator ).append ( e [ 2 ] );
			}
			// The incoming interchange control number is reused, and ISA14 is set to "0" so the
			// 997 itself asks for no acknowledgement.
			b.append ( separator ).append ( m_interchangeControlNumber );
			b.append ( separator ).append ( "0" );
			for ( int i = 15 ; i <= 16 ; i += 1 )
			{
				String [] e = EDIParser.getElement ( m_elements , m_elementsSize , i );
				b.append ( separator ).append ( e [ 2 ] );
			}
			b.append ( m_parser.getSegmentSeparator () ).append ( '\n' );
			return b.toString ();
		}
	}

	/**
	 * Does nothing except clear the segment id when no ISA has been seen, because IEA checks read
	 * m_isa.
	 */
	void createIEA () throws IOException
	{
		m_segmentId = null;
		if ( m_isa != null )
		{
			m_iea = new IEA ();
			if ( m_997Writer != null )
			{
				m_997Writer.write ( m_iea.getAcknowledgementIEA () );
			}
		}
	}

	/**
	 * Reads the IEA trailer and checks it against the counts kept since createISA. A mismatch is
	 * logged as a miscellaneous error and does not change any 997 code.
	 */
	class IEA {
		IEA ()
		{
			List excepted = m_parser.getSegment ();
			int exceptedSize = excepted.size ();
			String [] e = EDIParser.getElement ( excepted , exceptedSize , 1 );
			boolean countEqual = false;
			try
			{
				// A non-numeric IEA01 makes parseInt throw. The empty catch leaves countEqual
				// false, so the value is reported as a mismatch, for example "(2 vs x)".
				countEqual = m_countGroups == Integer.parseInt ( e [ 2 ] );
			}
			catch ( Exception ex )
			{
			}
			if ( ! countEqual )
			{
				// The original value length is saved before e[2] is overwritten with the message
				// text, so the Error records the length of the data, not of the message.
				int len = e [ 2 ].length ();
				e [ 2 ] = new StringBuffer ().append ( "Number of included Functional Groups does not match actual count. (" ).append ( m_countGroups ).append ( " vs "
						).append ( e [ 2 ] ).append ( ")" ).toString ();
				logMiscError ( e [ 0 ] , e [ 1 ] , len , e [ 2 ] );
			}
			e = EDIParser.getElement ( excepted , exceptedSize , 2 );
			boolean controlNumberEqual = m_isa.m_interchangeControlNumber.equals ( e [ 2 ] );
			if ( ! controlNumberEqual )
			{
				int len = e [ 2 ].length ();
				e [ 2 ] = new StringBuffer ().append ( "Interchange Control Number in the Interchange Control Header and Trailer does not agree. (" ).append (
						m_isa.m_interchangeControlNumber ).append ( " vs " ).append ( e [ 2 ] ).append ( ")" ).toString ();
				logMiscError ( e [ 0 ] , e [ 1 ] , len , e [ 2 ] );
			}
		}

		/**
		 * The reply IEA carries the groups counted here, not IEA01 as received, and the original
		 * control number to match the ISA written earlier.
		 */
		String getAcknowledgementIEA ()
		{
			StringBuffer b = new StringBuffer ( "IEA" );
			String separator = m_parser.getElementSeparator ();
			b.append ( separator ).append ( m_countGroups );
			b.append ( separator ).append ( m_isa.m_interchangeControlNumber );
			b.append ( m_parser.getSegmentSeparator () ).append ( '\n' );
			return b.toString ();
		}
	}

	/**
	 * GS is built before the counters are reset, so any error its constructor logs is attached to
	 * the new group. The segment count starts at 4 for the fixed ST, AK1, AK9 and SE segments.
	 */
	void createGS () throws IOException
	{
		m_gs = new GS ();
		m_segmentId = null;
		m_countGroups += 1;
		m_countSegments = 4;
		m_numTransactionSets = 0;
		m_numReceivedTransactionSets = 0;
		m_numAcceptedTransactionSets = 0;
		if ( m_997Writer != null )
		{
			m_997Writer.write ( m_gs.getAcknowledgementGS () );
		}
	}

	/**
	 * Holds one functional group's header and its 997 group state. The acknowledge code starts at
	 * 'A' and only moves toward 'E', 'P' or 'R' through the log helpers.
	 */
	class GS {
		List m_elements;
		int m_elementsSize;
		String m_groupControlNumber;
		/**
		 * Every group's 997 uses this single control number, because exactly one transaction set
		 * is written per acknowledged group.
		 */
		String m_transactionSetControlNumber = "0001";
		char m_acknowledgeCode = 'A';
		List m_functionalGroupErrors = new ArrayList ();

		GS () throws IOException
		{
			// Set before the checks below because logFunctionalGroupError997 writes into m_gs;
			// without this, errors found here would go to the previous group's object, or be
			// dropped on the first group.
			m_gs = this;
			m_elements = m_parser.getSegment ();
			m_elementsSize = m_elements.size ();
			String [] e = EDIParser.getElement ( m_elements , m_elementsSize , 6 );
			m_groupControlNumber = e [ 2 ];
			if ( m_sefFile != null )
			{
				e = EDIParser.getElement ( m_elements , m_elementsSize , 7 );
				// GS07 must equal the SEF's responsible agency code, or functional group error 1
				// is logged.
				if ( ! e [ 2 ].equals ( m_sefFile.m_responsibleAgencyCode ) )
				{
					int len = e [ 2 ].length ();
					e [ 2 ] = new StringBuffer ().append ( "Responsible Agency Code not supported by the SEF. (" ).append ( e [ 2 ] ).append ( ")" ).toString ();
					logFunctionalGroupError ( 1 , e [ 0 ] , e [ 1 ] , len , e [ 2 ] );
				}
				e = EDIParser.getElement ( m_elements , m_elementsSize , 8 );
				// GS08 is compared with the SEF version and release joined together. For example,
				// a version "00401" and release "0" give "004010".
				if ( ! e [ 2 ].equals ( new StringBuffer ().append ( m_sefFile.m_functionalGroupVersion ).append ( m_sefFile.m_releaseCode ).toString () ) )
				{
					int len = e [ 2 ].length ();
					e [ 2 ] = new StringBuffer ().append ( "Version / Release / Industry Identifier Code not supported by the SEF. (" ).append ( e [ 2 ] ).append (
							")" ).toString ();
					logFunctionalGroupError ( 2 , e [ 0 ] , e [ 1 ] , len , e [ 2 ] );
				}
			}
		}

		/**
		 * Returns three segments together: the reply GS with sender GS03 and receiver GS02 swapped
		 * and full-length date and time, then ST*997 with the fixed control number, then AK1
		 * naming the received GS01 and group control number.
		 */
		String getAcknowledgementGS ()
		{
			StringBuffer b = new StringBuffer ( "GS" );
			String separator = m_parser.getElementSeparator ();
			String segmentSeparator = m_parser.getSegmentSeparator ();
			b.append ( separator ).append ( "FA" );
			String [] e = EDIParser.getElement ( m_elements , m_elementsSize , 3 );
			b.append ( separator ).append ( e [ 2 ] );
			e = EDIParser.getElement ( m_elements , m_elementsSize , 2 );
			b.append ( separator ).append ( e [ 2 ] );
			String [] dateTime = getDateTime ();
			b.append ( separator ).append ( dateTime [ 0 ] );
			b.append ( separator ).append ( dateTime [ 1 ] );
			b.append ( separator ).append ( m_groupControlNumber );
			for ( int i = 7 ; i <= 8 ; i += 1 )
			{
				e = EDIParser.getElement ( m_elements , m_elementsSize , i );
				b.append ( separator ).append ( e [ 2 ] );
			}
			b.append ( segmentSeparator ).append ( '\n' );
			b.append ( "ST" ).append ( separator ).append ( "997" ).append ( separator ).append ( m_transactionSetControlNumber );
			b.append ( segmentSeparator ).append ( '\n' );
			e = EDIParser.getElement ( m_elements , m_elementsSize , 1 );
			b.append ( "AK1" ).append ( separator ).append ( e [ 2 ] ).append ( separator ).append ( m_groupControlNumber );
			b.append ( segmentSeparator ).append ( '\n' );
			return b.toString ();
		}
	}

	/**
	 * GE checks read m_gs, so nothing is done when no GS has been seen. The output written here
	 * closes the 997 transaction set and the reply group.
	 */
	void createGE () throws IOException
	{
		m_segmentId = null;
		if ( m_gs != null )
		{
			m_ge = new GE ();
			if ( m_997Writer != null )
			{
				m_997Writer.write ( m_ge.getAcknowledgementGE () );
			}
		}
	}

	class GE {
		GE () throws IOException
		{
			List excepted = m_parser.getSegment ();
			int exceptedSize = excepted.size ();
			String [] e = EDIParser.getElement ( excepted , exceptedSize , 1 );
			boolean countEqual = false;
			try
			{
				// GE01 is compared with the number of ST headers counted since createGS. A
				// non-numeric value stays unequal and is logged as functional group error 5.
				countEqual = m_numTransactionSets == Integer.parseInt ( e [ 2 ] );
			}
			catch ( Exception ex )
			{
			}
			if ( ! countEqual )
			{
				int len = e [ 2 ].length ();
				logFunctionalGroupError ( 5 , e [ 0 ] , e [ 1 ] , len , new StringBuffer ().append ( m_numTransactionSets ).append ( " vs " ).append ( e [ 2 ] )
						.toString () );
			}
			e = EDIParser.getElement ( excepted , exceptedSize , 2 );
			boolean controlNumberEqual = m_gs.m_groupControlNumber.equals ( e [ 2 ] );
			if ( ! controlNumberEqual )
			{
				int len = e [ 2 ].length ();
				logFunctionalGroupError ( 4 , e [ 0 ] , e [ 1 ] , len , new StringBuffer ().append ( m_gs.m_groupControlNumber ).append ( " vs " ).append (
						e [ 2 ] ).toString () );
			}
		}

		/**
		 * Produces AK9, the 997's SE and the GE in that order. The acknowledge code is forced to
		 * 'R' when no transaction set was accepted, including a group that contained none.
		 */
		String getAcknowledgementGE ()
		{
			StringBuffer b = new StringBuffer ( "AK9" );
			String separator = m_parser.getElementSeparator ();
			String segmentSeparator = m_parser.getSegmentSeparator ();
			if ( m_numAcceptedTransactionSets == 0 )
			{
				m_gs.m_acknowledgeCode = 'R';
			}
			b.append ( separator ).append ( m_gs.m_acknowledgeCode );
			// The three counts are the included sets, the received sets and the accepted sets. The
			// first two are both incremented once per ST in this class.
			b.append ( separator ).append ( m_numTransactionSets );
			b.append ( separator ).append ( m_numReceivedTransactionSets );
			b.append ( separator ).append ( m_numAcceptedTransactionSets );
			for ( Iterator iter = m_gs.m_functionalGroupErrors.iterator () ; iter.hasNext () ; )
			{
				Object e = iter.next ();
				b.append ( separator ).append ( e );
			}
			b.append ( segmentSeparator ).append ( '\n' );
			// m_countSegments is final only here, after every AK2, AK3, AK4 and AK5 for the group
			// has been written.
			b.append ( "SE" ).append ( separator ).append ( m_countSegments ).append ( separator ).append ( m_gs.m_transactionSetControlNumber );
			b.append ( segmentSeparator ).append ( '\n' );
			// GE01 is always 1, since the reply group holds the single 997 transaction set.
			b.append ( "GE" ).append ( separator ).append ( 1 );
			b.append ( separator ).append ( m_gs.m_groupControlNumber );
			b.append ( segmentSeparator ).append ( '\n' );
			return b.toString ();
		}
	}

	/**
	 * ST must be built first, because getAcknowledgementST reads its control number. The position
	 * starts at 1, counting the ST itself.
	 */
	void createST () throws IOException
	{
		m_st = new ST ();
		m_segmentId = "ST";
		m_numTransactionSets += 1;
		m_numReceivedTransactionSets += 1;
		m_segmentPosition = 1;
		if ( m_997Writer != null )
		{
			m_997Writer.write ( m_st.getAcknowledgementST () );
		}
	}

	/**
	 * Holds one transaction set's header and its 997 state. Any logged error moves the code from
	 * 'A' to 'E' or 'R'.
	 */
	class ST {
		List m_elements;
		int m_elementsSize;
		String m_transactionSetControlNumber;
		char m_acknowledgeCode = 'A';
		List m_transactionSetErrors = new ArrayList ();

		ST ()
		{
			m_elements = m_parser.getSegment ();
			m_elementsSize = m_elements.size ();
			String [] e = EDIParser.getElement ( m_elements , m_elementsSize , 2 );
			m_transactionSetControlNumber = e [ 2 ];
		}

		/**
		 * Writes AK2 with the received ST01 identifier and ST02 control number, and counts the AK2
		 * toward the 997 SE.
		 */
		String getAcknowledgementST ()
		{
			StringBuffer b = new StringBuffer ( "AK2" );
			String separator = m_parser.getElementSeparator ();
			String [] e = EDIParser.getElement ( m_elements , m_elementsSize , 1 );
			b.append ( separator ).append ( e [ 2 ] );
			b.append ( separator ).append ( m_transactionSetControlNumber );
			b.append ( m_parser.getSegmentSeparator () ).append ( '\n' );
			m_countSegments += 1;
			return b.toString ();
		}
	}

	/**
	 * The position is incremented before SE is read, so the SE counts itself. For example, ST,
	 * BEG, REF, SE gives positions 1 to 4, so SE01 must be 4.
	 */
	void createSE () throws IOException
	{
		m_segmentPosition += 1;
		m_se = new SE ();
		m_segmentId = "SE";
		if ( m_997Writer != null )
		{
			m_997Writer.write ( m_se.getAcknowledgementSE () );
		}
	}

	class SE {
		SE () throws IOException
		{
			List excepted = m_parser.getSegment ();
			int exceptedSize = excepted.size ();
			String [] e = EDIParser.getElement ( excepted , exceptedSize , 1 );
			boolean countEqual = false;
			try
			{
				// SE01 that is not numeric is treated as a mismatch and logged as transaction set
				// error 4, which only moves the set to 'E'.
				countEqual = m_segmentPosition == Integer.parseInt ( e [ 2 ] );
			}
			catch ( Exception ex )
			{
			}
			if ( ! countEqual )
			{
				int len = e [ 2 ].length ();
				logTransactionSetError ( 4 , e [ 0 ] , e [ 1 ] , len , new StringBuffer ().append ( m_segmentPosition ).append ( " vs " ).append ( e [ 2 ] )
						.toString () );
			}
			e = EDIParser.getElement ( excepted , exceptedSize , 2 );
			// Compares SE02 with ST02. A mismatch is logged as error 3, which rejects the set and
			// marks the group partially accepted.
			boolean controlNumberEqual = m_st.m_transactionSetControlNumber.equals ( e [ 2 ] );
			if ( ! controlNumberEqual )
			{
				int len = e [ 2 ].length ();
				logTransactionSetError ( 3 , e [ 0 ] , e [ 1 ] , len , new StringBuffer ().append ( m_st.m_transactionSetControlNumber ).append ( " vs "
						).append ( e [ 2 ] ).toString () );
			}
		}

		/**
		 * Writes AK5 with the set's final code. Only sets left at 'A' add to the accepted count,
		 * so a set ending at 'E' does not count as accepted.
		 */
		String getAcknowledgementSE ()
		{
			StringBuffer b = new StringBuffer ( "AK5" );
			String separator = m_parser.getElementSeparator ();
			b.append ( separator ).append ( m_st.m_acknowledgeCode );
			if ( m_st.m_acknowledgeCode == 'A' )
			{
				m_numAcceptedTransactionSets += 1;
			}
			for ( Iterator iter = m_st.m_transactionSetErrors.iterator () ; iter.hasNext () ; )
			{
				Object e = iter.next ();
				b.append ( separator ).append ( e );
			}
			b.append ( m_parser.getSegmentSeparator () ).append ( '\n' );
			m_countSegments += 1;
			return b.toString ();
		}
	}

	/**
	 * The third AK3 element is left empty by the doubled separator, and the segment id and
	 * position are taken from the current shared state, so segment() must already have been called
	 * for the failing segment.
	 */
	String getAcknowledgementAK3 ( int err )
	{
		StringBuffer b = new StringBuffer ( "AK3" );
		String separator = m_parser.getElementSeparator ();
		b.append ( separator ).append ( m_segmentId );
		b.append ( separator ).append ( m_segmentPosition );
		b.append ( separator ).append ( separator ).append ( err );
		b.append ( m_parser.getSegmentSeparator () ).append ( '\n' );
		m_countSegments += 1;
		return b.toString ();
	}

	/**
	 * The position is written as "pos" or, when com is positive, "pos" plus the component
	 * separator and com. The data copy is added only when it is non-empty, and the third element
	 * is left empty.
	 */
	String getAcknowledgementAK4 ( int err , int pos , int com , String data )
	{
		StringBuffer b = new StringBuffer ( "AK4" );
		String separator = m_parser.getElementSeparator ();
		b.append ( separator ).append ( pos );
		if ( com > 0 )
		{
			b.append ( m_parser.getComponentSeparator () ).append ( com );
		}
		b.append ( separator ).append ( separator ).append ( err );
		if ( data.length () > 0 )
		{
			b.append ( separator ).append ( data );
		}
		b.append ( m_parser.getSegmentSeparator () ).append ( '\n' );
		m_countSegments += 1;
		return b.toString ();
	}

	/**
	 * Called for each body segment between ST and SE, keeping AK3 output and the SE01 check in
	 * step.
	 */
	void segment ( String segId )
	{
		m_segmentPosition += 1;
		m_segmentId = segId;
	}

	/**
	 * Does nothing when no errors exist. Otherwise it throws one SefValidationError holding all
	 * messages, one per line, under an input or output header, plus the raw list, the input flag
	 * and the system id.
	 */
	void logErrors ( boolean output ) throws SefValidationError
	{
		StringBuffer b = new StringBuffer ();
		for ( Iterator iter = m_errors.iterator () ; iter.hasNext () ; )
		{
			Object error = iter.next ();
			b.append ( error ).append ( "\n" );
		}
		if ( b.length () > 0 )
		{
			b.insert ( 0 , new StringBuffer ().append ( "EDI " ).append ( output ? "output" : "input" ).append ( " validation errors:\n" ).toString () );
			throw new SefValidationError ( b.toString () , m_errors , ! output , m_systemId );
		}
	}

	/**
	 * Category -1 marks errors that have no 997 code; getErrorMessage then shows only the message
	 * text.
	 */
	void logMiscError ( String recno , String pos , int dstlen , String msg )
	{
		m_errors.add ( new Error ( - 1 , 0 , recno , pos , dstlen , msg ) );
	}

	void logFunctionalGroupError ( int error , String recno , String pos , int dstlen , String msg ) throws IOException
	{
		m_errors.add ( new Error ( FUNCTIONAL_GROUP_ERROR , error , recno , pos , dstlen , msg ) );
		logFunctionalGroupError997 ( error );
	}

	/**
	 * Any group error moves 'A' to 'E'. Every code except 5 (the transaction set count) then
	 * rejects the group outright. For example, a count mismatch alone gives 'E', while a control
	 * number mismatch (4) gives 'R'.
	 */
	private void logFunctionalGroupError997 ( int error ) throws IOException
	{
		if ( m_gs != null )
		{
			m_gs.m_functionalGroupErrors.add ( new Integer ( error ) );
			if ( m_gs.m_acknowledgeCode == 'A' )
			{
				m_gs.m_acknowledgeCode = 'E';
			}
			if ( error != 5 )
			{
				m_gs.m_acknowledgeCode = 'R';
			}
		}
	}

	void logTransactionSetError ( int error , String recno , String pos , int dstlen , String msg ) throws IOException
	{
		m_errors.add ( new Error ( TRANSACTION_SET_ERROR , error , recno , pos , dstlen , msg ) );
		logTransactionSetError997 ( error );
	}

	/**
	 * Error 4 (the segment count) only moves 'A' to 'E'. Any other code rejects the set and marks
	 * a not-yet-rejected group 'P', even if it had reached 'E'.
	 */
	private void logTransactionSetError997 ( int error ) throws IOException
	{
		if ( m_st != null )
		{
			m_st.m_transactionSetErrors.add ( new Integer ( error ) );
			if ( m_st.m_acknowledgeCode == 'A' )
			{
				m_st.m_acknowledgeCode = 'E';
			}
			if ( error != 4 )
			{
				m_st.m_acknowledgeCode = 'R';
				if ( m_gs != null && m_gs.m_acknowledgeCode != 'R' )
				{
					m_gs.m_acknowledgeCode = 'P';
				}
			}
		}
	}

	void logSegmentError ( int error , String recno , String pos , int dstlen , String msg ) throws IOException
	{
		m_errors.add ( new Error ( SEGMENT_ERROR , error , recno , pos , dstlen , msg ) );
		logSegmentError997 ( error );
	}

	/**
	 * Transaction set error 5 is added at most once per ST, so several bad segments give one AK5
	 * code but one AK3 each. Because that call uses code 5, the set becomes 'R'.
	 */
	private void logSegmentError997 ( int error ) throws IOException
	{
		if ( m_st != null && ! m_st.m_transactionSetErrors.contains ( new Integer ( 5 ) ) )
		{
			logTransactionSetError997 ( 5 );
		}
		if ( m_997Writer != null )
		{
			m_997Writer.write ( getAcknowledgementAK3 ( error ) );
		}
	}

	/**
	 * The Error records the data length as its length. Only the first element error while
	 * m_elementError is false writes an AK3 with segment code 8; later ones add only AK4 lines
	 * until the flag is cleared.
	 */
	void logElementError ( int error , String recno , String pos , String msg , int block , int elem , String data ) throws IOException
	{
		m_errors.add ( new Error ( ELEMENT_ERROR , error , recno , pos , data.length () , msg ) );
		if ( ! m_elementError )
		{
			logSegmentError997 ( 8 );
			m_elementError = true;
		}
		if ( m_997Writer != null )
		{
			m_997Writer.write ( getAcknowledgementAK4 ( error , block , elem , data ) );
		}
	}

	/**
	 * One collected validation problem. Its category indexes CODES unless it is -1, and its error
	 * number is looked up within that category's map.
	 */
	class Error {
		int m_category;
		int m_error;
		String m_lineNo;
		String m_position;
		String m_errorMessage;
		int m_len;

		Error ( int category , int error , String recno , String pos , int dstlen , String msg )
		{
			m_category = category;
			m_error = error;
			m_lineNo = recno;
			m_position = pos;
			m_len = dstlen;
			m_errorMessage = msg;
		}

		/**
		 * With a category and a message the result is "code text (message)"; with category -1 it
		 * is the message alone. A null message leaves only the code text, or an empty string for
		 * category -1.
		 */
		String getErrorMessage ()
		{
			String result = m_category != - 1 ? SefAcknowledgement.getCode ( m_category , m_error ) : "";
			if ( m_errorMessage != null )
			{
				if ( m_category != - 1 )
				{
					result = new StringBuffer ().append ( result ).append ( " (" ).toString ();
				}
				result = new StringBuffer ().append ( result ).append ( m_errorMessage ).toString ();
				if ( m_category != - 1 )
				{
					result = new StringBuffer ().append ( result ).append ( ")" ).toString ();
				}
			}
			return result;
		}

		/**
		 * The text comes from the message resource "sef.line.error", filled in with line, position
		 * and error message in that order.
		 */
		public String toString ()
		{
			return MsgHelper.getDisplayMsg ( "sef.line.error" , new String [] { m_lineNo , m_position , getErrorMessage () } );
		}
	}

	/**
	 * Formats the current time once and splits it, so the date ("yyyyMMdd") and time ("HHmmss")
	 * can never straddle a change of second.
	 */
	static String [] getDateTime ()
	{
		DateFormat f = new SimpleDateFormat ( "yyyyMMddHHmmss" );
		String t = f.format ( new Date () );
		return new String [] { t.substring ( 0 , 8 ) , t.substring ( 8 ) };
	}

	static String getCode ( int category , int error )
	{
		return getCode ( category , new Integer ( error ) );
	}

	/**
	 * The category must be 0 to 3, the indexes of CODES. A code missing from the map still returns
	 * text. For example, getCode(TRANSACTION_SET_ERROR, 14) gives "Unknown Error Code: 14",
	 * because 14 is not put in that map.
	 */
	static String getCode ( int category , Integer code )
	{
		Map codes = CODES [ category ];
		String s = ( String ) codes.get ( code );
		if ( s == null )
		{
			s = new StringBuffer ().append ( "Unknown Error Code: " ).append ( code ).toString ();
		}
		return s;
	}
	static final Map SEGMENT_ERROR_CODES = new HashMap ();


	static final Map ELEMENT_ERROR_CODES;
	static
	{
		SEGMENT_ERROR_CODES.put ( new Integer ( 1 ) , "Unrecognized segment ID" );
		SEGMENT_ERROR_CODES.put ( new Integer ( 2 ) , "Unexpected segment" );
		SEGMENT_ERROR_CODES.put ( new Integer ( 3 ) , "Mandatory segment missing" );
		SEGMENT_ERROR_CODES.put ( new Integer ( 4 ) , "Loop Occurs Over Maximum Times" );
		SEGMENT_ERROR_CODES.put ( new Integer ( 5 ) , "Segment Exceeds Maximum Use" );
		SEGMENT_ERROR_CODES.put ( new Integer ( 6 ) , "Segment Not in Defined Transaction Set" );
		SEGMENT_ERROR_CODES.put ( new Integer ( 7 ) , "Segment Not in Proper Sequence" );
		SEGMENT_ERROR_CODES.put ( new Integer ( 8 ) , "Segment Has Data Element Errors" );

		ELEMENT_ERROR_CODES = new HashMap ();
		ELEMENT_ERROR_CODES.put ( new Integer ( 1 ) , "Mandatory data element missing" );
		ELEMENT_ERROR_CODES.put ( new Integer ( 2 ) , "Conditional required data element missing." );
		ELEMENT_ERROR_CODES.put ( new Integer ( 3 ) , "Too many data elements." );
		ELEMENT_ERROR_CODES.put ( new Integer ( 4 ) , "Data element too short." );
		ELEMENT_ERROR_CODES.put ( new Integer ( 5 ) , "Data element too long." );
		ELEMENT_ERROR_CODES.put ( new Integer ( 6 ) , "Invalid character in data element." );
		ELEMENT_ERROR_CODES.put ( new Integer ( 7 ) , "Invalid code value." );
		ELEMENT_ERROR_CODES.put ( new Integer ( 8 ) , "Invalid Date" );
		ELEMENT_ERROR_CODES.put ( new Integer ( 9 ) , "Invalid Time" );
		ELEMENT_ERROR_CODES.put ( new Integer ( 10 ) , "Exclusion Condition Violated" );
		ELEMENT_ERROR_CODES.put ( new Integer ( 12 ) , "Too Many Repetitions" );
		ELEMENT_ERROR_CODES.put ( new Integer ( 13 ) , "Too Many Components" );
	}
	static final Map TRANSACTION_SET_ERROR_CODES = new HashMap ();


	static final Map FUNCTIONAL_GROUP_ERROR_CODES = new HashMap ();

	static
	{
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 1 ) , "Transaction Set Not Supported" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 2 ) , "Transaction Set Trailer Missing" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 3 ) , "Transaction Set Control Number in Header and Trailer Do Not Match" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 4 ) , "Number of Included Segments Does Not Match Actual Count" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 5 ) , "One or More Segments in Error" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 6 ) , "Missing or Invalid Transaction Set Identifier" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 7 ) , "Missing or Invalid Transaction Set Control Number" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 8 ) , "Authentication Key Name Unknown" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 9 ) , "Encryption Key Name Unknown" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 10 ) , "Requested Service (Authentication or Encrypted) Not Available" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 11 ) , "Unknown Security Recipient" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 12 ) , "Incorrect Message Length (Encryption Only)" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 13 ) , "Message Authentication Code Failed" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 15 ) , "Unknown Security Originator" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 16 ) , "Syntax Error in Decrypted Text" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 17 ) , "Security Not Supported" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 18 ) , "Transaction Set not in Functional Group" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 19 ) , "Invalid Transaction Set Implementation Convention Reference" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 23 ) , "Transaction Set Control Number Not Unique within the Functional Group" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 24 ) , "S3E Security End Segment Missing for S3S Security Start Segment" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 25 ) , "S3S Security Start Segment Missing for S3E Security End Segment" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 26 ) , "S4E Security End Segment Missing for S4S Security Start Segment" );
		TRANSACTION_SET_ERROR_CODES.put ( new Integer ( 27 ) , "S4S Security Start Segment Missing for S4E Security End Segment" );

		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 1 ) , "Functional Group Not Supported" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 2 ) , "Functional Group Version Not Supported" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 3 ) , "Functional Group Trailer Missing" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 4 ) , "Group Control Number in the Functional Group Header and Trailer Do Not Agree" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 5 ) , "Number of Included Transaction Sets Does Not Match Actual Count" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 6 ) , "Group Control Number Violates Syntax" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 10 ) , "Authentication Key Name Unknown" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 11 ) , "Encryption Key Name Unknown" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 12 ) , "Requested Service (Authentication or Encryption) Not Available" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 13 ) , "Unknown Security Recipient" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 14 ) , "Unknown Security Originator" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 15 ) , "Syntax Error in Decrypted Text" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 16 ) , "Security Not Supported" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 17 ) , "Incorrect Message Length (Encryption Only)" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 18 ) , "Message Authentication Code Failed" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 19 ) , "Functional Group Control Number not Unique within Interchange" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 23 ) , "S3E Security End Segment Missing for S3S Security Start Segment" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 24 ) , "S3S Security Start Segment Missing for S3E End Segment" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 25 ) , "S4E Security End Segment Missing for S4S Security Start Segment" );
		FUNCTIONAL_GROUP_ERROR_CODES.put ( new Integer ( 26 ) , "S4S Security Start Segment Missing for S4E Security End Segment" );
	}
	/**
	 * These values are the indexes into CODES below, so they must stay in the same order as the
	 * maps in that array.
	 */
	static final int SEGMENT_ERROR = 0;
	static final int ELEMENT_ERROR = 1;
	static final int TRANSACTION_SET_ERROR = 2;
	static final int FUNCTIONAL_GROUP_ERROR = 3;
	static final Map [] CODES = new Map [] { SEGMENT_ERROR_CODES , ELEMENT_ERROR_CODES , TRANSACTION_SET_ERROR_CODES , FUNCTIONAL_GROUP_ERROR_CODES };

}
