/*
 * Builds an X12 functional acknowledgment for one split message. validate parses the message text
 * with an X12Parser set up with the given dictionaries and delimiters, then create997 walks the
 * error groups the parser collected to emit the acknowledgment segments. The ISA, GS, GE and IEA
 * helpers share the inherited control counters, so each header must be built before its trailer,
 * which repeats the number the header just incremented. The result carries header, body and footer
 * separately, plus the overall acknowledgment code.
 */
package com.selverix.transform.util.edi.x12;

import com.selverix.transform.parser.MessageContext;
import com.selverix.transform.parser.X12Parser;
import com.selverix.transform.util.edi.AbstractEdiAckCreator;
import com.selverix.transform.util.edi.IEdiInfo;
import com.selverix.transform.util.edi._997Information;
import com.selverix.transform.util.edi.parm.AckVersionToCreateEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;

public class EDIFunctionalAckCreator extends AbstractEdiAckCreator
{

    /**
     * Set only when parsing throws, and reset at the start of every validate call so a failed
     * message does not carry its rejection into the next one.
     */
    private boolean m_parseFailed = false;

    public EDIFunctionalAckCreator(String segmentSeparator,
                                   String elementSeparator,
                                   String componentSeparator,
                                   String escapeCharacter)
    {
        super(segmentSeparator,elementSeparator,componentSeparator,escapeCharacter);
    }

    /**
     * Chooses the acknowledgment version, resets per-message state on a fresh parser, parses, then
     * delegates to create997. The cast throws a ClassCastException if ediInfo is not an
     * EDIX12Info.
     */
    @Override
    public _997Information validate(String header,String structure,
                                      String input,
                                      String version,
                                      AckVersionToCreateEnum versionToUse,
                                      IEdiInfo ediInfo, boolean rejectDataValidationErrors) throws Exception
    {

        EDIX12Info ediX12Info = (EDIX12Info)ediInfo;

        // The parser is replaced on every call, so create997 sees only the error groups of this
        // message.
        m_ediParser = new X12Parser(true);

        // SAMEASINPUT copies the caller's version string as given, for example "004010";
        // VALUE_3020 forces "3020"; any other choice yields "4010".
        if (versionToUse == AckVersionToCreateEnum.SAMEASINPUT)
        {
            m_version = version;
        }
        else if (versionToUse == AckVersionToCreateEnum.VALUE_3020)
        {
            m_version  = "3020";
        }
        else
        {
            m_version  = "4010";
        }

        m_production                = ediInfo.isProduction();
        m_segmentCount              = 0;
        m_parseFailed               = false;
        m_ediParser.setProperty("structure".toUpperCase(),structure);
        m_ediParser.setProperty("HEADER".toUpperCase(), header);
        m_ediParser.setDelimiters(m_segmentSeparator,m_elementSeparator,m_componentSeparator, m_escapeCharacter);
        // A parse exception is printed and marks the acknowledgment as rejected. It is still built
        // from whatever error groups the parser collected.
        try
        {
            InputSource is = new InputSource(new StringReader(input));
            m_ediParser.parseWithoutConfig(is);
            m_ediParser.next();
        }
        catch(Exception ediie)
        {
            ediie.printStackTrace();
            m_parseFailed = true;
        }

        // create997 reads this flag to choose between 'R' and 'E' for groups with errors.
        m_rejectDataValidationErrors = rejectDataValidationErrors;

        return create997(ediX12Info);
    }


    /**
     * Builds the header (ISA, GS), body (ST, AK1, one AK2 to AK5 run per transaction group, AK9, SE)
     * and footer (GE, IEA) as separate strings. The code starts as 'R' if the input failed to parse,
     * else 'A'; a group with errors sets 'R' when rejecting, else 'E'. A null error list gives a
     * body of only ST, AK1, AK9 and SE.
     */
    private _997Information create997(EDIX12Info ediX12Info)
    {
        char errorCode = m_parseFailed ? 'R' : 'A';  // This will be replaced if a type of error occurred.

        StringBuffer header = new StringBuffer();
        StringBuffer body   = new StringBuffer();
        StringBuffer footer = new StringBuffer();
        //first add the control header
        header.append(getControlHeader(ediX12Info.getISA07(), ediX12Info.getISA08(), ediX12Info.getISA05(), ediX12Info.getISA06()));
        header.append(getFunctionalGroupHeader(ediX12Info.getGS03(), ediX12Info.getGS02()));
        body.append(getTransactionSetHeader());
        body.append(getAK1(ediX12Info.getGS01(), ediX12Info.getGS06()));

        // Each error group yields an AK2, optional AK3/AK4 and an AK5. Every group with errors
        // overwrites the code, so the last such group decides it: if parsing failed ('R') and a
        // group has errors while rejection is off, AK9 reports 'E'. Groups without errors leave
        // the code unchanged.
        List transactionErrors = m_ediParser.getErrorGroups();
        if (transactionErrors != null)
        {
            Iterator it = transactionErrors.iterator();
            while (it.hasNext())
            {
                MessageContext te = (MessageContext)it.next();
                body.append(getAK2(te.getMessageId(), te.getTransactionId()));
                
                if (te.getErrors().getErrors().size() > 0)
                {
                    if (m_rejectDataValidationErrors)
                    {
                        // Must come before AK5 below, which reads this status.
                        te.getErrors().setStatus('R');
                        errorCode = 'R';
                    }
                    else
                    {
                        // Without rejection, AK5 reports whatever status the parser
                        // recorded.
                        errorCode = 'E';
                    }

                    // A segment-level error produces AK3 alone; otherwise getAK3_AK4 adds
                    // element-level AK4 detail after the AK3.
                    if (te.getErrors().isSegmentError())
                    {
                        body.append(getAK3SegmentError(te.getErrors()));
                    }
                    else
                    {
                        body.append(getAK3_AK4(te.getErrors()));
                    }
                }
                body.append(getAK5(te.getErrors().getStatus()));
            }
        }
        body.append(getAK9(errorCode));

        body.append(getTransactionSetTrailer());

        footer.append(getFunctionalGroupTrailer());
        footer.append(getControlTrailer());
        return new _997Information(header.toString(),footer.toString(), body.toString(), errorCode);
	}

	/**
	 * Qualifiers are "00" with ten-space fields, the standards identifier is "U" and the component
	 * separator is fixed at '>'. The counter is incremented before it is padded to nine digits,
	 * e.g. 41 becomes "000000042", and getControlTrailer reuses that value, so the trailer must be
	 * built after this header.
	 */
	private String getControlHeader(String ISA05, String ISA06, String ISA07, String ISA08)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ISA").append(m_elementSeparator);
		sb.append("00").append(m_elementSeparator);
		sb.append("          ").append(m_elementSeparator);
		sb.append("00").append(m_elementSeparator);
		sb.append("          ").append(m_elementSeparator);
		sb.append(ISA05).append(m_elementSeparator);
		sb.append(ISA06).append(m_elementSeparator);
		sb.append(ISA07).append(m_elementSeparator);
		sb.append(ISA08).append(m_elementSeparator);
		sb.append(easyDateFormat("yyMMdd")).append(m_elementSeparator);
		
		sb.append(easyDateFormat("HHmm")).append(m_elementSeparator);
		sb.append("U").append(m_elementSeparator);
		sb.append(m_version).append(m_elementSeparator);
		m_interchangeControlNumber++;
		sb.append(String.format("%09d", m_interchangeControlNumber)).append(m_elementSeparator);
		// ISA15 echoes the input's production flag: 'P' for production, otherwise 'T'.
		if(m_production)
			sb.append("P").append(m_elementSeparator);
		else
			sb.append("T").append(m_elementSeparator);

		sb.append(">");
		sb.append(m_segmentSeparator);
		return sb.toString();
	}

	/**
	 * Date format follows the version. The control number here is paired with the one in GE.
	 */
	private String getFunctionalGroupHeader(String applicationSendersCode, String applicationReceiversCode)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("GS").append(m_elementSeparator);
		sb.append(FUNCTIONAL_ID_CODE).append(m_elementSeparator);
		sb.append(applicationSendersCode).append(m_elementSeparator);
		sb.append(applicationReceiversCode).append(m_elementSeparator);
		//Based on version we will decide the day selection  
		if(m_version.replaceFirst("^0+", "").startsWith("3")){
			sb.append(easyDateFormat("yyMMdd")).append(m_elementSeparator);
		}else{
			sb.append(easyDateFormat("yyyyMMdd")).append(m_elementSeparator);
		}
		
		sb.append(easyDateFormat("HHmm")).append(m_elementSeparator);

		// Unlike ISA13, the group number is written without padding, e.g. 7, and GE02 repeats it.
		m_dataInterchangeControlNumber++;
		sb.append(m_dataInterchangeControlNumber).append(m_elementSeparator);
		sb.append("X").append(m_elementSeparator);
		sb.append(m_version);
		sb.append(m_segmentSeparator);
		return sb.toString();
	}

	/**
	 * Reports a fixed count of one transaction set.
	 */
	private String getFunctionalGroupTrailer()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("GE").append(m_elementSeparator);
		sb.append("1").append(m_elementSeparator);
		sb.append(m_dataInterchangeControlNumber);
		sb.append(m_segmentSeparator);
		return sb.toString();
	}

	/**
	 * Reports one functional group and repeats the padded number written in ISA13.
	 */
	private String getControlTrailer()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("IEA").append(m_elementSeparator);
		sb.append("1").append(m_elementSeparator);
		sb.append(String.format("%09d", m_interchangeControlNumber));
		sb.append(m_segmentSeparator);
		return sb.toString();
	}

    public String getBody()
    {
        return null;
    }

    public String getFooter()
    {
        return null;
    }

    public String getHeader()
    {
        return null;
    }

    /**
     * Splits the first message of a sample interchange in grouped mode and validates it against
     * 4010 dictionaries with SAMEASINPUT and no rejection. It then passes the acknowledgment text
     * to writeFile and prints it.
     */
    public static void main(String[] args) throws Exception
    {
        String dic   = "C:\\work\\testEdiSplitter\\dictionaries\\EDI_004010_276.dic";
        String header= "C:\\work\\testEdiSplitter\\dictionaries\\EDI_004010_HEADER.dic";
        String input = "C:\\work\\testEdiSplitter\\input\\input.x12";

        EDIFunctionalAckCreator edi = new EDIFunctionalAckCreator("\n", "*","","");

        EDIX12Splitter edix         = new EDIX12Splitter("\n", "*","","",true);
        edix.setInputStream(new FileInputStream(new File(input)));
        IEdiInfo message        = edix.getNext();

        String output = edi.validate(header,dic,message.getFile(), "004010", AckVersionToCreateEnum.SAMEASINPUT, message, false).getFile();

        writeFile("C:\\work\\demo\\EDI\\input\\edi997.txt", output);
        System.out.println(output);
    }

}
