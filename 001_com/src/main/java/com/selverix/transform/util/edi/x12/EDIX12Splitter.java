/*
 * Splits an X12 interchange, read through the inherited m_ediReader, into standalone messages that
 * getNext returns as EDIX12Info objects. ISA and GS data is kept in fields across calls, so later
 * messages are wrapped with the most recently seen envelope. In grouped mode one result covers a
 * functional group up to its GE. Otherwise each ST to SE transaction set becomes its own result
 * with copied ISA and GS segments and rebuilt GE and IEA trailers.
 */
package com.selverix.transform.util.edi.x12;

import com.selverix.transform.util.edi.AbstractSplitter;
import com.selverix.transform.util.edi.IEdiInfo;

import java.io.FileInputStream;
import java.io.IOException;

public class EDIX12Splitter extends AbstractSplitter
{
    /**
     * These values survive between getNext calls until another ISA or GS segment replaces them.
     */
    String ISA = null;
    String GS = null;
    String GE = null;
    String IEA = null;
    String GS01 = null;
    String GS02 = null;
    String GS03 = null;
    String GS06 = null;
    String ST01 = null;
    String ST02 = null;
    String ISA05 = null;
    String ISA06 = null;
    String ISA07 = null;
    String ISA08 = null;
    String ISA15 = null;

    public EDIX12Splitter(String segmentSeparator, String elementSeparator, String componentSeparator, String escapeCharacter, boolean groupMessage)
    {
        super(segmentSeparator,elementSeparator,componentSeparator, escapeCharacter, groupMessage);
    }

    @Override
    public IEdiInfo getNext() throws IOException
    {
        StringBuffer file = new StringBuffer();
        String line = getLine();

        while (line != null)
        {
            if (line.toUpperCase().startsWith("ISA"))
            {
                this.ISA = line;
                ISA05   = m_ediReader.getElement(this.ISA,5, true);
                ISA06    = m_ediReader.getElement(this.ISA,6, false);
                ISA07   = m_ediReader.getElement(this.ISA,7, true);
                ISA08    = m_ediReader.getElement(this.ISA,8, false);
                ISA15   = m_ediReader.getElement(this.ISA,15, true);
                // The IEA trailer is rebuilt from ISA13 with a group count of one, e.g.
                // "IEA*1*000000042" with '*' separators.
                this.IEA = "IEA" + this.m_elementSeparator +
                           "1" + this.m_elementSeparator +
                           (m_ediReader.getElement(this.ISA,13, true));
                line = getLine();
            }

            else if (line.toUpperCase().startsWith("GS"))
            {
                this.GS = line;
                this.GS01   = m_ediReader.getElement(this.GS,1, true);
                this.GS02   = m_ediReader.getElement(this.GS,2, true);
                this.GS03   = m_ediReader.getElement(this.GS,3, true);
                this.GS06   = m_ediReader.getElement(this.GS,6, true);
                version     = m_ediReader.getElement(this.GS,8, true);
                // GE is likewise rebuilt from GS06 with a fixed count of one.
                this.GE = "GE" + this.m_elementSeparator +
                           "1" + this.m_elementSeparator +
                            this.GS06;
                // Grouped mode writes the envelope once, at group start; ungrouped mode writes it
                // at each ST instead.
                if (m_groupMessage)
                   file.append(this.ISA).append(m_segmentSeparator).append(this.GS).append(m_segmentSeparator);
                line = getLine();
            }
            else if (line.toUpperCase().startsWith("ST" + this.m_elementSeparator))
            {
                // Reached only when "ST" is followed by the element separator, so a segment such
                // as "STC*..." falls through and is copied as a body line.
                ST01    = m_ediReader.getElement(line,1, true);
                ST02    = m_ediReader.getElement(line,2, true);
                if (!m_groupMessage)
                {
                    file.append(this.ISA).append(m_segmentSeparator).append(this.GS);
                    file.append(m_segmentSeparator).append(line).append(m_segmentSeparator);
                }
                else
                    file.append(line).append(m_segmentSeparator);

                line = getLine();
            }
            else if (line.toUpperCase().startsWith("SE"))
            {
                // Ungrouped mode ends a result at SE and closes it with the rebuilt GE and IEA;
                // the input's own GE is skipped on a later call.
                if (!m_groupMessage)
                {
                    file.append(line).append(m_segmentSeparator).append(this.GE);
                    file.append(m_segmentSeparator).append(this.IEA).append(m_segmentSeparator);
                    if (file == null)
                        return null;
                    return new EDIX12Info(file.toString(), version, ST01,ISA05,ISA06,ISA07,ISA08,ISA15, GS01, GS02, GS03, GS06, ST01, ST02);
                }
                else
                    file.append(line).append(m_segmentSeparator);

                line = getLine();
            }
            else if (line.toUpperCase().startsWith("GE"))
            {
                // Grouped mode keeps the input's GE line and adds only the rebuilt IEA; ungrouped
                // mode discards GE lines.
                if (m_groupMessage)
                {
                    file.append(line).append(m_segmentSeparator).append(this.IEA).append(m_segmentSeparator);
                    if (file == null)
                        return null;
                    return new EDIX12Info(file.toString(), version, ST01,ISA05,ISA06,ISA07,ISA08,ISA15, GS01, GS02, GS03, GS06, ST01, ST02);
                }

                line = getLine();
            }
            else if (line.toUpperCase().startsWith("IEA"))
            {
                // Input IEA segments are dropped because every result gets a rebuilt IEA.
                line = getLine();
            }
            else
            {
                file.append(line).append(m_segmentSeparator);
                line = getLine();
            }
        }
        // Reached at end of input; any partly gathered message is discarded.
        return null;
    }

    /**
     * Removes leading characters that are not letters, so a segment preceded by a carriage return,
     * newline or space still matches its tag. A line made only of such characters becomes an empty
     * string, which getNext copies as an empty body segment.
     */
    private String getLine() throws IOException
    {
        String line = m_ediReader.readLine();

        if (line != null)
        {
            StringBuffer sb = new StringBuffer(line); 
            while(sb.length() > 0 && !Character.isLetter(sb.charAt(0)))
            {
                sb.deleteCharAt(0);
            }

            return sb.toString();
        }

        return null;
    }

	/**
	 * Prints every grouped message of a sample file until getNext returns null.
	 */
	public static void main(String[] args) throws Exception
	{
        EDIX12Splitter edi = new EDIX12Splitter("\n", "*","","'",true);
        edi.setInputStream(new FileInputStream("C:\\work\\demo\\EDI\\input\\testing.txt"));

        IEdiInfo v        = edi.getNext();
        while (v != null)
        {
            System.out.println(v);
            v = edi.getNext();
        }
	}


}
