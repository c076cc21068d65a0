/*
 * Declares record reading: testing for a record, taking its bytes, skipping bytes, and setting or
 * querying the encoding.
 */
package com.selverix.transform.util.Cobol.DataParser;

import java.io.IOException;

public interface IRecordDataReader
{
	public boolean hasNextRecord();

	public byte[] getNextBytes(int num) throws IOException;

	public void setEncoding (int enc);

	public int getEncoding ();

	public long skip(long num) throws IOException;
	
}
