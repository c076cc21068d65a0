/*
 * Writes the records of a SimpleTable as raw bytes to a file, to a stream the caller supplies, or
 * to one XDoc per record when the result is a MultiResults. setResult picks the target and must
 * run before output. output reads the ENCODING mode once, then for each record asks
 * newOutputStream for a target, runs every field value through XDocEncoding.processEncoding, and
 * writes the bytes. After each record it flushes or closes that target and hands the XDoc to the
 * MultiResults. m_outputStream, m_isSingleOutput and m_xdoc carry state from one record, and one
 * call, to the next.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class XDocOutputHandler extends AbstractOutputHandler { 

	/**
	 * Current byte target for the record being written; null means newOutputStream must open one
	 * before the next record.
	 */
	private OutputStream m_outputStream;
	
	// stream handed over by the caller through setResult
	private OutputStream m_givenStream;
	
	// mode passed to XDocEncoding.processEncoding, taken from the ENCODING attribute
	private int m_encodingMode;
	
	// cleared once a table holds more than one record; each record then gets its own XDoc
	private boolean m_isSingleOutput = true;
	
	/**
	 * XDoc most recently created by newOutputStream in multi-result mode; output adds it to the
	 * MultiResults after its record is written.
	 */
	private XDoc m_xdoc;

	// charset used to turn field values into bytes
	private String m_encode = "ISO-8859-1";
	
    public XDocOutputHandler(Configure conf) {
        this.configure = conf;
        systemId = null;
    }

	public void output(Node element) throws OutputException {
		try{
			// The attribute map is read on the first call only; a non-numeric ENCODING value
			// throws NumberFormatException there, which is wrapped as an OutputException below.
			if (written == false) {
				config(attributeMap);
				written = true;
			}
			if (element instanceof SimpleTable) {
    			SimpleTable table = (SimpleTable) element;
    			List recordList=table.getRecordList();               
                int size = recordList.size();
                // Example: a table with three records in multi-result mode clears the flag, so
                // newOutputStream makes three XDocs, one per record, instead of reusing the first
                // stream.
                if(size > 1) {
                	m_isSingleOutput = false;
                }            
    			for (int x = 0; x < size; x++) {
    			    newOutputStream();   			    
    				SimpleField[] fields = (SimpleField[]) recordList.get(x);
    				int fieldSize = fields.length;					
    				for (int y = 0; y < fieldSize; y++) {
    					SimpleField field = fields[y];
    					String value = field.getValue();
    				    // Each value is encoded with m_encode before the XDoc encoding step, so
    				    // processEncoding always works on bytes, not chars.
    				    byte[] valueBytes = value.getBytes(m_encode);
    					valueBytes = XDocEncoding.processEncoding(m_encodingMode, valueBytes, 0, valueBytes.length);    					
                        if (bufferedWriter != null) {                                        
                            // The writer needs chars, so the processed bytes are decoded again
                            // with the same charset; under the default ISO-8859-1 every byte maps
                            // to exactly one char.
                            String data = new String(valueBytes, m_encode);                                               
                            bufferedWriter.write(data);
                        } else {
                            m_outputStream.write(valueBytes);
                        }    					
    				}
                    if (bufferedWriter != null) {                    	
                        bufferedWriter.flush();
                    } else {
                    	// A given stream stays open. Any other is nulled so that newOutputStream opens a
                    	// new target for the next record. Without multi-results it reopens systemId in
                    	// append mode, so records add to one file.
                    	if (m_outputStream == m_givenStream) {
                    		m_outputStream.flush();
                    	} else {
                    		m_outputStream.close();
                    		m_outputStream = null;
                    	}
                        if (result instanceof MultiResults) {
                            MultiResults mr=(MultiResults) result;
                            mr.addResult(m_xdoc);
                        }
                    }
    			}
    			// Emptying the table's record list after writing means the same records are not
    			// written again if this table is passed in once more.
    			recordList.clear();
			}
        } catch(Exception ex) {
            throw new OutputException("ERROR", ex);
        }
    }

   public void setResult(Result result){
   		this.result = result;
		if (result instanceof StreamResult) {
	    	resultType = 2;
	    	multiFile = result instanceof MultiResults;
	    	StreamResult sr = (StreamResult) result;	    	    	    	
	    	// A caller-supplied stream is remembered in m_givenStream so that output flushes it
	    	// between records and never closes it.
	    	if (sr.getOutputStream() != null) {
		        m_outputStream = m_givenStream = sr.getOutputStream();
		    } else if (sr.getSystemId()!=null) {
		        systemId = sr.getSystemId();		        
		        try {
		        	// In multi-result mode no file is opened here; newOutputStream creates an XDoc
		        	// for each record instead.
		        	if(multiFile) return;		        	
		            m_outputStream = new BufferedOutputStream(FileUtil.getOutputStream(systemId));		            
		        } catch (IOException ioe) {
		            // An open failure is only logged; m_outputStream stays null and
		            // newOutputStream later tries the file again in append mode.
		            LoggerFactory.getLogger().warn(ioe.getMessage());
		            m_outputStream = null;
		        }
		    }		
        } else if (result instanceof DOMResult) {
	    	resultType = 0;
        }
	}	
    
    public void newOutputStream() throws Exception{
    	if(multiFile) {
            // With a single-record table the open stream is reused; once m_isSingleOutput is false
            // every record gets a fresh XDoc.
            if (m_outputStream != null && m_isSingleOutput) {
                return;
            }
            m_xdoc = new XDoc();            
            m_outputStream=m_xdoc.obtainOutputStream();            
        } else {
        	// Append mode makes each reopened stream continue the same file after the previous
        	// record's stream was closed.
        	if(m_outputStream == null && systemId!=null) {
        		m_outputStream = new BufferedOutputStream(new FileOutputStream(systemId, true));
        	}   	
        }
    }
    
	private void config(Map map) throws Exception {
		// The key is the upper-cased name "ENCODING"; its integer value becomes the mode passed to
		// processEncoding, and 0 is kept when the attribute is absent.
		Variable encodingVar = (Variable) map.get("encoding"
				.toUpperCase());
		if (encodingVar != null) {
			String encoding = encodingVar.getValue();
			if (encoding != null) {
				m_encodingMode = Integer.parseInt(encoding);
			}
		}
	}	
	
	   public void setEncode(String encode) {			
			m_encode=encode;
	}
}
