/*
 * Holds one message cut from an X12 interchange, together with the envelope values needed to
 * answer it: ISA05 to ISA08, GS01, GS02, GS03, GS06, ST01, ST02, the version and a production
 * flag. EDIX12Splitter creates it, and EDIFunctionalAckCreator reads these values to address the
 * acknowledgment. The IEdiInfo accessors map onto the raw fields: the data interchange control
 * number is GS06, the sender ID is ISA06, the receiver ID is ISA08 and the transaction set control
 * number is ST02.
 */
package com.selverix.transform.util.edi.x12;

import com.selverix.transform.util.edi.IEdiInfo;

public class EDIX12Info implements IEdiInfo
{
    private String      m_file;
    private String      m_version;
    private String      m_type;
    private String      m_ISA05;
    private String      m_ISA06;
    private String      m_ISA07;
    private String      m_ISA08;
    private String      m_GS02;
    private String      m_GS03;
    private String      m_GS01;
    private String      m_GS06;
    private String      m_ST01;
    private String      m_ST02;
    /**
     * Derived from ISA15 in the constructor; the raw ISA15 value is not kept.
     */
    private boolean     isProduction;

    /**
     * Arguments are stored as given except isa15, which is only compared. "P" or "p" marks the
     * message as production, any other value as test, and a null isa15 throws a
     * NullPointerException. The parameter order differs from the field declaration order, so
     * callers passing arguments by position must follow this list.
     */
    public EDIX12Info(String file, String version, String type, String ISA05, String ISA06, String ISA07, String ISA08,
                      String isa15, String gs01, String GS02, String GS03, String gs06, String m_st01, String m_st02)
    {
        this.m_file = file;
        this.m_version = version;
        this.m_type = type;
        this.m_ISA05= ISA05;
        this.m_ISA06= ISA06;
        this.m_ISA07= ISA07;
        this.m_ISA08= ISA08;
        this.m_GS01 = gs01;
        this.m_GS02 = GS02;
        this.m_GS03 = GS03;
        this.m_GS06 = gs06;
        this.m_ST01 = m_st01;
        this.m_ST02 = m_st02;

        if(isa15.equalsIgnoreCase("P"))
            isProduction = true;
        else
            isProduction = false;
    }

    @Override
    public String getFile()
    {
        return m_file;
    }


    @Override
    public void setFile(String file)
    {
        this.m_file = file;
    }


    public String getGS01()
    {
        return m_GS01;
    }


    public void setGS01(String gs01)
    {
        this.m_GS01 = gs01;
    }


    public String getGS06()
    {
        return m_GS06;
    }


    public void setGS06(String gs06)
    {
        this.m_GS06 = gs06;
    }


    public String getST01()
    {
        return m_ST01;
    }


    public void setST01(String st01)
    {
        this.m_ST01 = st01;
    }


    public String getST02()
    {
        return m_ST02;
    }


    public void setST02(String st02)
    {
        this.m_ST02 = st02;
    }


    @Override
    public String getType()
    {
        return m_type;
    }


    @Override
    public void setType(String type)
    {
        this.m_type = type;
    }


    @Override
    public String getVersion()
    {
        return m_version;
    }


    @Override
    public void setVersion(String version)
    {
        this.m_version = version;
    }


    @Override
    public boolean isProduction()
    {
        return isProduction;
    }


    @Override
    public void setProduction(boolean isProduction)
    {
        this.isProduction = isProduction;
    }


    public String getGS02()
    {
        return m_GS02;
    }


    public void setGS02(String gs02)
    {
        this.m_GS02 = gs02;
    }


    public String getGS03()
    {
        return m_GS03;
    }


    public void setGS03(String gs03)
    {
        this.m_GS03 = gs03;
    }

    public String getISA05() {
        return m_ISA05;
    }

    public void setISA05(String isa05) {
        this.m_ISA05 = isa05;
    }

    public String getISA06() {
        return m_ISA06;
    }

    public void setISA06(String isa06) {
        this.m_ISA06 = isa06;
    }

    public String getISA07() {
        return m_ISA07;
    }

    public void setISA07(String isa07) {
        this.m_ISA07 = isa07;
    }

    public String getISA08() {
        return m_ISA08;
    }

    public void setISA08(String isa08) {
        this.m_ISA08 = isa08;
    }

    @Override
    public String getDataInterchangeControlNumber() {
        return getGS06();
    }

    @Override
    public String getInterchangeSenderId() {
        return getISA06();
    }

    @Override
    public String getTransactionSetControlNumber() {
        return getST02();
    }

    @Override
    public String getInterchangeReceiverId() {
        return getISA08();
    }

    /**
     * Debug rendering: a banner line with type, version, GS01, GS06, ST01 and ST02, then the full
     * message text and a closing rule. The ISA fields and the production flag are not shown.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("============file type: ").append(this.m_type).append(" ===== ").append("file version: ").append(this.m_version);
        sb.append(" ===== ").append("GS01: ").append(this.m_GS01);
        sb.append(" ===== ").append("GS06: ").append(this.m_GS06);
        sb.append(" ===== ").append("ST01: ").append(this.m_ST01);
        sb.append(" ===== ").append("ST02: ").append(this.m_ST02);
        sb.append(" ================ ").append("\n");
        sb.append(this.m_file).append("\n");
        sb.append("=========================================================================");
        return sb.toString();

    }

}
