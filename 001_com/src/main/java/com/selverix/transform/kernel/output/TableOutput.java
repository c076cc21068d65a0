/*
 * Writes each record of a SimpleTable to the configured result, with field bytes placed one after
 * another and nothing inserted between fields or records. setResult must run first: it chooses
 * between a BufferedWriter, a caller's OutputStream, a file at a system id, or, for MultiResults,
 * a fresh XDoc per record. output encodes each field in the chosen charset and passes it through
 * XDocEncoding with the mode read on the first call. It then closes the per-record stream when the
 * target is a file or multiple results.
 */
package com.selverix.transform.kernel.output;

import com.selverix.framework.component.XDoc;
import com.selverix.transform.MultiResults;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.SimpleTable;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.xdoc.XDocEncoding;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/*
 * TableOutput writes the records of a SimpleTable, opening a separate output for each record 
 * when multiple results are requested.
 */
public class TableOutput extends AbstractOutputHandler
{
	private OutputStream outputStream; //for delimeter
	/**
	 * Mode number passed to XDocEncoding.processEncoding; it stays 0 unless the ENCODING attribute
	 * supplies a value.
	 */
	private int encodingMode;
	/**
	 * Becomes false once any table has more than one record and is never set back, so openStream
	 * then makes a new XDoc for every record.
	 */
	private boolean singleRecord = true;
	private XDoc xdoc;

	private String encoding = "ISO-8859-1";

	public TableOutput(Configure config)
	{
		this.configure = config;
		this.systemId = null;
	}

	@Override
	public void output(Node node) throws OutputException
	{
		try
		{
			//load the encoding mode on the first output
			if(!written)
			{
				loadEncodingSetting(attributeMap);
				written = true;
			}
			if (node instanceof SimpleTable)
			{
				SimpleTable table = (SimpleTable)node;
				List recordList = table.getRecordList();
				int size = recordList.size();
				if(size > 1) singleRecord = false;
				for(int x = 0; x < size; x++)
				{
					openStream();
					SimpleField[] fields = (SimpleField[])recordList.get(x);
					int fieldSize = fields.length;
					for(int y = 0; y < fieldSize; y++)
					{
						SimpleField field = fields[y];
						String value = field.getValue();
						// The value is encoded with the charset, transformed, and, for a writer,
						// decoded again with the same charset; an unknown charset name throws here
						// and surfaces as an OutputException.
						byte[] valueBytes = value.getBytes(encoding);
						byte[] bytes = XDocEncoding.processEncoding(
							encodingMode, valueBytes, 0, valueBytes.length);
						if(bufferedWriter != null)
						{
							String data = new String(bytes, encoding);
							bufferedWriter.write(data);
						}
						else
						{
							outputStream.write(bytes);
						}
					}
					if(bufferedWriter != null) bufferedWriter.flush();
					// A given writer or stream (no system id) stays open for the next record.
					else if(multiFile || (systemId != null))
					{
						outputStream.close(); //don't release output result, only close stream
						outputStream = null;
						// Only MultiResults collects the finished XDoc; for a plain file the
						// stream is just dropped, and openStream reopens it for the next record.
						if(result instanceof MultiResults)
						{
							MultiResults mr = (MultiResults)result;
							mr.addResult(xdoc);
						}
					}
				}
				// Records are cleared once written, so passing the same table again writes nothing
				// a second time.
				recordList.clear();
			}
		}
		catch(Exception ex)
		{
			throw new OutputException("ERROR", ex);
		}
	}

	@Override
	public void setResult(Result out)
	{
		result = out;
		if (out instanceof StreamResult)
		{
			resultType = STREAM_RESULT;
			multiFile = out instanceof MultiResults;
			StreamResult sr = (StreamResult)out;
			if(sr.getWriter() != null)
			{
				bufferedWriter = new BufferedWriter(sr.getWriter());
				systemId = null;
			}
			else if(sr.getOutputStream() != null)
			{
				outputStream = sr.getOutputStream();
				// Every record goes into the given stream, not into a file reopened at the template's system id.
				systemId = null;
			}
			else if(sr.getSystemId() != null)
			{
				systemId = sr.getSystemId();
				try
				{
					// With MultiResults no file is opened here, since openStream supplies an XDoc
					// stream per record; a failed open only logs a warning, and openStream tries
					// again on the first record.
					if(!multiFile) outputStream = new BufferedOutputStream(FileUtil.getOutputStream(systemId));
				}
				catch(IOException ioe)
				{
					LoggerFactory.getLogger().warn(ioe.getMessage());
					outputStream = null;
				}
			}
		}
		else if (out instanceof DOMResult)
		{
		  resultType = DOM_RESULT;
		}
	}

	public void openStream()throws Exception
	{
		if(multiFile)
		{
			if((outputStream != null) && singleRecord) return;
			xdoc = new XDoc();
			outputStream = xdoc.obtainOutputStream();
		}
		else if ((outputStream == null) && (systemId != null))
		{
			outputStream = new BufferedOutputStream(FileUtil.getOutputStream(systemId, true));
		}
	}

	private void loadEncodingSetting(Map map) throws Exception
	{
		Variable var = (Variable)map.get("encoding".toUpperCase());
		if(var != null)
		{
			String v = var.getValue();
			// A non-numeric value throws NumberFormatException, which output wraps as an
			// OutputException.
			if(v != null) encodingMode = Integer.parseInt(v);
		}
	}

	public void setEncoding(String encode)
	{
		encoding = encode;
	}
}
