/*
 * Builds a functional acknowledgement for one C2-9 message. validate parses the input with an
 * X12Parser set up with the structure, header and delimiters, then create997 writes BG and GS, the
 * ST to SE body with AK1, per-group AK2 to AK5 and AK9, then GE and EG. The interchange and group
 * control numbers come from the base class and go up by one per acknowledgement, so they carry
 * over between calls on one instance. create997 depends on the parser and m_parseFailed set in the
 * same validate call.
 */
package com.selverix.transform.util.edi.c29;

import com.selverix.transform.parser.MessageContext;
import com.selverix.transform.parser.X12Parser;
import com.selverix.transform.util.edi.AbstractEdiAckCreator;
import com.selverix.transform.util.edi.IEdiInfo;
import com.selverix.transform.util.edi._997Information;
import com.selverix.transform.util.edi.parm.AckVersionToCreateEnum;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;

public class EdiC29FunctionalAckCreator extends AbstractEdiAckCreator {

		/**
		 * Reset by every validate call and read only by create997.
		 */
		private boolean m_parseFailed = false;

		public EdiC29FunctionalAckCreator(String segmentSeparator,
				String elementSeparator, String componentSeparator,
				String escapeCharacter) {
			
			super(segmentSeparator,elementSeparator, componentSeparator,escapeCharacter);
		
		}

		/**
		 * Parses the input message and builds the functional acknowledgement for it.
		 */
		@Override
		public _997Information validate(String header, String structure,
				String input, String version,
				AckVersionToCreateEnum versionToUse, IEdiInfo ediInfo,
				boolean rejectDataValidationErrors) throws Exception {
			
			// ediInfo must be an EdiC29Info; any other type throws ClassCastException here.
			EdiC29Info ediC29Info = (EdiC29Info) ediInfo;

			// A new parser each call means the error groups read later come from this input only.
			m_ediParser = new X12Parser(true);
			// Reset for this acknowledgement; the GE and EG trailers add 2 and 4 to it.
			m_segmentCount = 0;
			m_parseFailed = false;

			// Property names are upper-cased, so the key is "STRUCTURE".
			m_ediParser.setProperty("structure".toUpperCase(),
					structure);
			m_ediParser.setProperty("HEADER".toUpperCase(), header);
			m_ediParser.setDelimiters(m_segmentSeparator, m_elementSeparator,
					m_componentSeparator, m_escapeCharacter);

			// Parse failures are printed and mark the acknowledgement as rejected; it is still built
			// from whatever errors the parser gathered.
			try {
				InputSource is = new InputSource(new StringReader(input));
				m_ediParser.parseWithoutConfig(is);
				m_ediParser.next();
			} catch (Exception ediie) {
				ediie.printStackTrace();
				m_parseFailed = true;
			}

			return create997(ediC29Info);
			
		}

		private _997Information create997(EdiC29Info ediC29Info) {
			// Starts as 'R' if the message failed to parse, otherwise 'A'. A group with errors sets
			// 'R' or 'E'; a group without errors leaves the code as it is.
			char errorCode = m_parseFailed ? 'R' : 'A';

			StringBuffer header = new StringBuffer();
			StringBuffer body = new StringBuffer();
			StringBuffer footer = new StringBuffer();

			//Construct interchange header
			header.append(getControlHeader(ediC29Info.getBG01(),ediC29Info.getBG02(),ediC29Info.getBG04(),ediC29Info.getBG03()));
			// The BG call above passes BG04 (the incoming receiver) as the new third element and
			// BG03 (the sender) as the fourth; GS02 and GS03 are passed swapped in the same way,
			// while GS07 and GS08 are copied.
			header.append(getFunctionalGroupHeader(ediC29Info.getGS03(), ediC29Info.getGS02(), ediC29Info.getGS07(), ediC29Info.getGS08()));
			
			body.append(getTransactionSetHeader());
			//GS01 identifies TS being acknowledged
			body.append(getAK1(ediC29Info.getGS01(),ediC29Info.getGS06()));
			
			// Each error group gets an AK2 and AK5. AK3 or AK3/AK4 is added only when the
			// group has errors. One AK9 follows them all.
			List transactionErrors = m_ediParser.getErrorGroups();
			// A null error list is treated as no groups, giving just AK1, AK9 and the trailers.
			Iterator it = transactionErrors == null ? null : transactionErrors.iterator();
			while (it != null && it.hasNext()) {
				MessageContext te = (MessageContext)it.next();
				body.append(getAK2(te.getMessageId(), te.getTransactionId()));

				if (te.getErrors().getErrors().size()>0) {
				  // The flag is the base-class field m_rejectDataValidationErrors. With it set the
				  // group's status becomes 'R'; without it the overall code becomes 'E', which
				  // also replaces an 'R' from a failed parse.
				  if (m_rejectDataValidationErrors) {
				  	te.getErrors().setStatus('R');
				  	errorCode='R';
				  } else {
						errorCode='E';
				  }

				  // A segment-level error gets only an AK3; any other error gets AK3 followed by
				  // AK4.
				  if (te.getErrors().isSegmentError()) {
				  	body.append(getAK3SegmentError(te.getErrors()));
				  } else {
						body.append(getAK3_AK4(te.getErrors()));
				  }
				}
				// Every group ends with its own status, which the reject branch has just set to
				// 'R'.
				body.append(getAK5(te.getErrors().getStatus()));				
			}
			// One AK9 carries the overall code after all groups: 'A' only when parsing succeeded
			// and no group had errors.
			body.append(getAK9(errorCode));
			body.append(getTransactionSetTrailer());
			
			footer.append(getFunctionalGroupTrailer());
			footer.append(getControlTrailer());
			
			return new _997Information(header.toString(),
					                   footer.toString(),
					                   body.toString(),
					                   errorCode);
			
		}
		
		/**
		 * Date is written as yyMMdd and time as HHmm. The control number is incremented before it
		 * is written, so getControlTrailer, called later for the same acknowledgement, writes the
		 * same value.
		 */
		private String getControlHeader(String BG01, String BG02, String BG03, String BG04) {
			StringBuffer sb = new StringBuffer();
			sb.append("BG").append(m_elementSeparator);     
			sb.append(BG01).append(m_elementSeparator);     //Send message type
			sb.append(BG02).append(m_elementSeparator);     //Sent version
			sb.append(BG03).append(m_elementSeparator);     //Send EDISender ID
			sb.append(BG04).append(m_elementSeparator);     //Send EDIReceiver ID
	        sb.append(easyDateFormat("yyMMdd")).append(m_elementSeparator);
	        sb.append(easyDateFormat("HHmm")).append(m_elementSeparator);
	       
	        // m_interchangeControlNumber is defined in AbstractEdiAckCreator
	        m_interchangeControlNumber++;
	        sb.append(m_interchangeControlNumber);
			sb.append(m_segmentSeparator);
			return sb.toString();
		}
		
		/**
		 * Unlike BG, the date here has a four-digit year (yyyyMMdd). The group control number is
		 * incremented before use and written again in GE by getFunctionalGroupTrailer.
		 */
		private String getFunctionalGroupHeader(
				String GS02,
				String GS03,
			    String GS07,
			    String GS08) {
			StringBuffer sb = new StringBuffer();
			sb.append("GS").append(m_elementSeparator);
			sb.append(AbstractEdiAckCreator.FUNCTIONAL_ID_CODE).append(m_elementSeparator);
			sb.append(GS02).append(m_elementSeparator);
			sb.append(GS03).append(m_elementSeparator);
			sb.append(easyDateFormat("yyyyMMdd")).append(m_elementSeparator);
			sb.append(easyDateFormat("HHmm")).append(m_elementSeparator);
			// m_dataInterchangeControlNumber is defined in AbstractEdiAckCreator
			m_dataInterchangeControlNumber++;
			sb.append(m_dataInterchangeControlNumber).append(m_elementSeparator);
			sb.append(GS07).append(m_elementSeparator);
			sb.append(GS08);
			sb.append(m_segmentSeparator);
			return sb.toString();
		}
		
		private String getFunctionalGroupTrailer() {
			StringBuffer sb = new StringBuffer();
			sb.append("GE").append(m_elementSeparator);
			// With '*' as element separator and m_segmentCount 5, this writes "GE*7*" followed by
			// the group number.
			sb.append(m_segmentCount+2).append(m_elementSeparator);
			sb.append(m_dataInterchangeControlNumber);
			sb.append(m_segmentSeparator);
			return sb.toString();
		}
		
		private String getControlTrailer() {
			StringBuffer sb = new StringBuffer();
			sb.append("EG").append(m_elementSeparator);
			// Interchange number, then two fixed "1" elements, then m_segmentCount plus 4; with
			// m_segmentCount 5 and number 3 this is "EG*3*1*1*9".
			sb.append(m_interchangeControlNumber).append(m_elementSeparator).append("1").append(m_elementSeparator);
			sb.append("1").append(m_elementSeparator);
			sb.append(m_segmentCount+4);
			sb.append(m_segmentSeparator);
			return sb.toString();
		}		
		}
