package com.selverix.transform.util.edi.c29;

import com.selverix.transform.util.edi.IEdiInfo;

/**
 * One split C2-9 message plus its BG, GS and ST values. The IEdiInfo getters map onto these:
 * sender BG03, receiver BG04, interchange control number GS06, transaction ST02.
 */
public class EdiC29Info implements IEdiInfo { 
	private String m_file;
	private String m_type;
	private String m_version;
	private boolean m_isProduction;

	/**
	 * BG segment elements
	 */
	private String m_BG01;
	private String m_BG02;
	private String m_BG03;
	private String m_BG04;
	private String m_BG07;
	
	/**
	 * GS and ST segment elements
	 */
    private String m_GS01;
	private String m_GS02;
	private String m_GS03;
	private String m_GS06;
	private String m_GS07;
	private String m_GS08;
	private String m_ST01;
	private String m_ST02;

	/**
	 * Values are stored exactly as passed, nulls included. GS06 comes before GS07 and GS08 in the
	 * argument list.
	 */
	public EdiC29Info(
			String file, 
			String type, 
			String version, 
			boolean production, 
			String bg01, 
			String bg02,
			String bg03, 
			String bg04, 
			String bg07, 
			String gs01, 
			String gs02, 
			String gs03, 
			String gs06, 
			String gs07, 
			String gs08, 
			String st01,
			String st02) {

		m_file = file;
		m_type = type;
		m_version = version;
		m_isProduction = production;
		
		// BG segment
		m_BG01 = bg01;
		m_BG02 = bg02;
		m_BG03 = bg03;
		m_BG04 = bg04;
		m_BG07 = bg07;

		// GS segment
		m_GS01 = gs01;
		m_GS02 = gs02;
		m_GS03 = gs03;
        m_GS08 = gs08;
		m_GS06 = gs06;
		m_GS07 = gs07;
		
		// ST segment
		m_ST01 = st01;
		m_ST02 = st02;
			
	}    

	/**
	 * The data interchange control number is the GS06 value, so setGS06 also changes what this
	 * returns.
	 */
	@Override
	public String getDataInterchangeControlNumber() {
		return getGS06();
	}

	/**
	 * @return Returns the m_file.
	 */
	@Override
	public String getFile() {
		return m_file;
	}

	/**
	 * @return Returns the m_BG03.
	 */
	@Override
	public String getInterchangeSenderId() {
		return getBG03();
			}

	/**
	 * @return Returns the m_ST02.
	 */
	@Override
	public String getTransactionSetControlNumber() {
		return getST02();
		
	}

	/**
	 * @return Returns the m_type.
	 */
	@Override
	public String getType() {
		return m_type;
	}

	/**
	 * @return Returns the m_version.
	 */
	@Override
	public String getVersion() {
		return m_version;
	}

	/**
	 * @return Returns the m_isProduction.
	 */
	@Override
	public boolean isProduction() {
		return m_isProduction;
	}

	/**
	 * @param file The m_file to set.
	 */
	@Override
	public void setFile(String file) {
		m_file = file;
	}

	/**
	 * @param isProduction The m_isProduction to set.
	 */
	@Override
	public void setProduction(boolean isProduction) {
		m_isProduction = isProduction;
	}

	/**
	 * @param type The m_type to set.
	 */
	@Override
	public void setType(String type) {
		m_type = type;
	}

	/**
	 * @param version The m_version to set.
	 */
	@Override
	public void setVersion(String version) {
		m_version = version;
	}

	/**
	 * @return Returns the m_BG01.
	 */
	public String getBG01() {
		return m_BG01;
	}
	/**
	 * @param bg01 The m_BG01 to set.
	 */
	public void setBG01(String bg01) {
		m_BG01 = bg01;
	}
	/**
	 * @return Returns the m_BG02.
	 */
	public String getBG02() {
		return m_BG02;
	}
	/**
	 * @param bg02 The m_BG02 to set.
	 */
	public void setBG02(String bg02) {
		m_BG02 = bg02;
	}
	/**
	 * @return Returns the m_BG03.
	 */
	public String getBG03() {
		return m_BG03;
	}
	/**
	 * @param bg03 The m_BG03 to set.
	 */
	public void setBG03(String bg03) {
		m_BG03 = bg03;
	}
	/**
	 * @return Returns the m_BG04.
	 */
	public String getBG04() {
		return m_BG04;
	}
	/**
	 * @param bg04 The m_BG04 to set.
	 */
	public void setBG04(String bg04) {
		m_BG04 = bg04;
	}
	/**
	 * @return Returns the m_BG07.
	 */
	public String getBG07() {
		return m_BG07;
	}
	/**
	 * @param bg07 The m_BG07 to set.
	 */
	public void setBG07(String bg07) {
		m_BG07 = bg07;
	}
	/**
	 * @return Returns the m_GS02.
	 */
	public String getGS02() {
		return m_GS02;
	}
	/**
	 * @param gs02 The m_GS02 to set.
	 */
	public void setGS02(String gs02) {
		m_GS02 = gs02;
	}
	/**
	 * @return Returns the m_GS03.
	 */
	public String getGS03() {
		return m_GS03;
	}
	/**
	 * @param gs03 The m_GS03 to set.
	 */
	public void setGS03(String gs03) {
		m_GS03 = gs03;
	}
	/**
	 * @return Returns the m_GS08.
	 */
	public String getGS08() {
		return m_GS08;
	}
	/**
	 * @param gs08 The m_GS08 to set.
	 */
	public void setGS08(String gs08) {
		m_GS08 = gs08;
	}
	
	/**
	 * @return Returns the m_GS06.
	 */
	public String getGS06() {
		return m_GS06;
	}
	/**
	 * @param gs06 The m_GS06 to set.
	 */
	public void setGS06(String gs06) {
		m_GS06 = gs06;
	}
	/**
	 * @return Returns the m_GS07.
	 */
	public String getGS07() {
		return m_GS07;
	}
	/**
	 * @param gs07 The m_GS07 to set.
	 */
	public void setGS07(String gs07) {
		m_GS07 = gs07;
	}
	/**
	 * @return Returns the m_ST01.
	 */
	public String getST01() {
		return m_ST01;
	}
	/**
	 * @param st01 The m_ST01 to set.
	 */
	public void setST01(String st01) {
		m_ST01 = st01;
	}
	/**
	 * @return Returns the m_ST02.
	 */
	public String getST02() {
		return m_ST02;
	}
	/**
	 * @param st02 The m_ST02 to set.
	 */
	public void setST02(String st02) {
		m_ST02 = st02;
	}
	/**
	 * @return Returns the m_GS01.
	 */
	public String getGS01() {
		return m_GS01;
	}
	/**
	 * @param gs01 The m_GS01 to set.
	 */
	public void setGS01(String gs01) {
		m_GS01 = gs01;
	}

	/**
	 * Reads the field directly, so this always matches getBG04.
	 */
	@Override
	public String getInterchangeReceiverId() {
		return m_BG04;
	}
}
