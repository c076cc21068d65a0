/*
 * Describes one EDI message split from a stream: its text, version, type, production flag, sender
 * and receiver IDs and the two control numbers that form message IDs.
 */
package com.selverix.transform.util.edi;

public interface IEdiInfo {

	public String getFile();

	public String getVersion();

	public String getType();

	public boolean isProduction();

	public String getInterchangeSenderId();

    public String getInterchangeReceiverId();

    public String getDataInterchangeControlNumber();
  
    public String getTransactionSetControlNumber();
	
	public void setFile(String string);

	public void setProduction(boolean b);

	public void setType(String string);

	public void setVersion(String string);
	
 }
