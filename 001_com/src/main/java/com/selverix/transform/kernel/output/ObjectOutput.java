/*
 * Turns each output node into a Java object. The node is first written as XML text through an
 * XmlOutputWriter that shares this handler's attributes. That text, or the node itself, is then
 * bound to an object with Castor, XMLBeans or JAXB, chosen by variables read on the first call. In
 * multi-file mode the XML goes to the buffered writer and the object is added to a MultiResults.
 * Otherwise both the XML and the object are stored on the ObjectResult.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.CascadeException;
import com.selverix.transform.MultiResults;
import com.selverix.transform.ObjectResult;
import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.XsiTypeRestorer;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.util.CastorHelper;
import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.JAXBHelper;
import com.selverix.transform.util.MsgHelper;
import com.selverix.transform.util.flattext.InvalidDictionaryException;
import com.selverix.transform.util.io.FileUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xmlbeans.XmlObject;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 输出到bean
 */
public class ObjectOutput extends AbstractOutputHandler {
	private String packageName; 							//包名
	private boolean castor;      							//若为true,则使用castor生成
	private boolean xbean; 
	private String className; 								//类名
	/**
	 * Loaded only when Castor is on; it restores xsi types on elements before they are serialized.
	 */
	private XsiTypeRestorer dictionary; 
	private boolean validating; 							//若为true,则进行验证

	/**
	 * 构造函数
	 * @param conf - 配置信息
	 */
	public ObjectOutput(Configure conf) {
		super.configure = conf;
	}

	/**
	 * 写输出
	 * @param element - xml或table节点
	 * @throws OutputException
	 */
	@Override
	public void output(Node element) throws OutputException {
		super.advanceOutput(true);
		// Variables and the Castor dictionary are loaded once, on the first node, and the flags
		// then hold for every later node.
		if (!written) {
			written = true;
			//加载变量
			loadVariables();
			if (castor) {
				try {
					// Dictionary failures are rethrown directly rather than given to the error
					// handler. Dictionary and transform errors keep their own level, and I/O
					// errors become FATAL_ERROR.
					loadDictionary();
				} catch (InvalidDictionaryException ide) {
					throw new OutputException(ide.getErrorLevel(), ide);
				} catch (TransformException te) {
					throw new OutputException(te.getErrorLevel(), te);
				} catch (IOException ioe) {
					throw new OutputException("FATAL_ERROR", ioe);
				}
			}
		}
		if (LoggerFactory.getLogger() != null
            	&& LoggerFactory.getLogger().isDebugEnabled())
            LoggerFactory.getLogger().debug("Start to write out Object <"
                	+ element.getNodeName() + ">");
        // After the handler absorbs either of these errors, the element is skipped.
        if (super.resultType == UNKNOWN_RESULT) {
            OutputException oe = new OutputException("FATAL_ERROR", "300-0004",
                    new String[] {"OBJECT"});
            try {
            	super.errorHandler.handleException(oe);
            } catch (CascadeException ce) {
            	throw oe;
            }
            return;
        } else if (!multiFile && super.resultType != OBJECT_RESULT) {
            OutputException oe = new OutputException("FATAL_ERROR", "300-0001",
                    new String[] {"OBJECT"});
            try {
            	super.errorHandler.handleException(oe);
            } catch (CascadeException ce) {
            	throw oe;
            }
            return;
        }
        try {
	        // xsi types are restored before serialization and only for Element nodes.
	        if (castor && element instanceof Element) {
	        		dictionary.applyXsiTypes((Element)element);
	        }
	        	//用xmloutputwriter将element输出为xml, 然后再转为指定类 
	        StringWriter sw = new StringWriter(1024);
	        // The XML text written here is what Castor and JAXB read below, and what is stored as
	        // the marshaled XML or written to the buffered writer.
	        StreamResult tempResult = new StreamResult(sw);
	        XmlOutputWriter handler = new XmlOutputWriter(super.configure, false);
	        handler.setAttributeMap(super.attributeMap);
	        handler.setResult(tempResult);
	        handler.output(element);
	           //多文件输出时写出xml, 否则设置到ObjectResult里
	        if (multiFile) {
	      	  	bufferedWriter.write(sw.toString());
	      	 	bufferedWriter.flush();
	        }
	        else
	        	((ObjectResult)super.result).setMarshaledXML(sw.toString());
	        // Castor wins when both CASTOR and XBEAN are true. Castor loads the class named by
	        // CLASSNAME, XMLBeans parses the DOM node directly, and JAXB otherwise uses PACKAGE.
	        Object ob = null;
	        //输出为对象
	        if (castor) 
				ob = CastorHelper.unmarshall(Class.forName(className),
	            	new StringReader(sw.toString()), validating);
			else if (xbean) {
		// xb records which XmlObject interface the target class implements: 0 for none found, 1
		// for the org.apache.xmlbeans one, 2 for the other. Only the interfaces each class
		// declares directly are checked while walking up the superclasses. If the class cannot be
		// loaded, the error is swallowed and xb stays 0.
		int xb=0;
		try{
		Class ct=Class.forName(className);
		while(ct!=null){
			Class[] cc=ct.getInterfaces();
			for(int ii=0;ii<cc.length;ii++){
				String aa=cc[ii].getName();
				if(aa.equals("org.apache.xmlbeans.XmlObject") ){
    					xb=1;
      				break;
				}else if(aa.equals("com.bea.xml.XmlObject")){
					xb=2;
					break;
				}
			}
			ct=ct.getSuperclass();
		}
		}catch(Throwable t){}
		try{
			if( xb==0){
				// When neither interface is found, the node is parsed by the generic XmlObject
				// factory.
				ob=XmlObject.Factory.parse( element);
			}else {
				try{
			// Calls the static parse(Node) of the class's nested Factory by reflection, e.g.
			// className a.B loads a.B$Factory.
			Class c=Class.forName(className+"$Factory");
			java.lang.reflect.Method me=c.getMethod("parse", new Class[]{Node.class});
			ob=me.invoke(null, new Object[]{element});
				}catch(Throwable tt){
					// If that call fails, an org.apache.xmlbeans class falls back to the generic
					// factory, while the other kind is fatal.
					if(xb!=1)
					throw new OutputException( "FATAL_ERROR", tt);
					ob=XmlObject.Factory.parse( element);
				}
			}
		}catch(Throwable t){
			throw new OutputException( "FATAL_ERROR", t);
		}
	   } else 
				ob = JAXBHelper.unmarshal(new StreamSource(
	            	new StringReader(sw.toString())), packageName, validating);
	        if (multiFile)
	        	((MultiResults)super.result).addResult(ob);
	        else
	        	((ObjectResult)super.result).setObject(ob);
	        sw.close();
        } catch (JAXBException je) {
        	// Binding, Castor and class-loading errors are raised at ERROR level and I/O errors at
        	// FATAL_ERROR. If the handler absorbs one, this node gets no object.
        	OutputException oe = new OutputException("ERROR", je);
			 try {
				 super.errorHandler.handleException(oe);
			 } catch (CascadeException ce) {
				 throw oe;
			 }
        } catch (IOException ioe) {
        	OutputException oe = new OutputException("FATAL_ERROR", ioe);
			 try {
				 super.errorHandler.handleException(oe);
			 } catch (CascadeException ce) {
				 throw oe;
			 }
        } catch (MarshalException me) {
        	OutputException oe = new OutputException("ERROR", me);
			 try {
				 super.errorHandler.handleException(oe);
			 } catch (CascadeException ce) {
				 throw oe;
			 }
        } catch (ValidationException ve) {
        	OutputException oe = new OutputException("ERROR", ve);
			 try {
				 super.errorHandler.handleException(oe);
			 } catch (CascadeException ce) {
				 throw oe;
			 }
        } catch (ClassNotFoundException cnfe) {
        	OutputException oe = new OutputException("ERROR", cnfe);
			 try {
				 super.errorHandler.handleException(oe);
			 } catch (CascadeException ce) {
				 throw oe;
			 }
        }
	}

	/**
	 * 加载变量
	 * @throws OutputException
	 */
	private void loadVariables() throws OutputException {
		// Settings come from attribute variables with upper-cased keys. PACKAGE and CLASSNAME are
		// kept as given and left unchanged when absent. VALIDATING, CASTOR and XBEAN are true only
		// for TRUE in any case, and false otherwise.
		Variable var = (Variable) super.attributeMap.
			get("package".toUpperCase());
		Variable castorVar = (Variable) super.attributeMap.
			get("castor".toUpperCase());
		Variable classNameVar = (Variable) super.attributeMap.
			get("className".toUpperCase());
		Variable xbeanVar=(Variable) super.attributeMap.get("xbean".toUpperCase());
		try {
			if (var != null)
				this.packageName = var.getValue();
	        var = (Variable) super.attributeMap.get("validating".
	            	toUpperCase());
	        if (var != null &&
	            	"TRUE".
	            	equalsIgnoreCase(var.getValue()))
	        	this.validating = true;
	        else
	        	this.validating = false;
			if (castorVar != null &&
            	"TRUE".
            	equalsIgnoreCase(castorVar.getValue()))
				this.castor = true;
			else
				this.castor = false;
			if(xbeanVar != null &&
					"TRUE".
					equalsIgnoreCase(xbeanVar.getValue()))
				this.xbean=true;
		    	else
				this.xbean=false;

			if (classNameVar != null) 
				className = classNameVar.getValue();
	    } catch (TransformException te) {
	    	// A variable whose value cannot be read is rethrown at ERROR level.
	    	throw new OutputException("ERROR", te);
	    }
	}

    /**
     * 加载dictionary
     * @throws InvalidDictionaryException
     * @throws TransformException
     */
	private void loadDictionary() throws InvalidDictionaryException,
        TransformException, IOException{
		// The STRUCTURE variable must be set and non-empty; otherwise an
		// InvalidDictionaryException is thrown before any lookup.
		String uri = null;
    	Variable uriVar = (Variable) super.attributeMap.
    		get("structure".toUpperCase());
    	if (uriVar != null)
    		uri = uriVar.getValue();
    	if (uri == null || uri.length() == 0) {
    		throw new InvalidDictionaryException("ERROR", "403-0001",
    	        	new String[] {MsgHelper.getLogMsg("403-0004")});
    	}
    	try {
    		// With relative paths on, the URI is resolved against the template's system ID when
    		// one is set; otherwise it is used as given.
    		if (super.configure.isPathRelative()) {
    			String templateSystemId = super.configure.getTemplateSystemID();
    			if (templateSystemId != null)
    				uri = FileUtil.fullPath(templateSystemId, uri);
    		}
    		// The result is cast to XsiTypeRestorer, so the factory must return that type for the
    		// object document type; a DictionaryException is rewrapped as
    		// InvalidDictionaryException.
    		this.dictionary = (XsiTypeRestorer)
    			DictionaryFactory.getDictionary(null, uri, DocumentType.OBJECT_TYPE);
    	} catch (com.selverix.transform.dictionary.DictionaryException de) {
    		throw new InvalidDictionaryException("ERROR", "403-0001", de);
    	}
    }
}
