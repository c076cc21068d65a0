/*
 * Exposes the internal transformer through the MagicGateTransformer interface by forwarding every
 * call to one wrapped MagicGateTransformerImpl built from the given Source. Methods that can fail
 * catch the internal com.selverix.transform exception and rethrow the com.pelrivan.magicgate type
 * of the same name, carrying over the error level and error code and keeping the original as the
 * cause. The wrapped instance is the only state, so calls on this object act on it directly.
 */
package com.selverix.transform.kernel;

import com.pelrivan.magicgate.ConfigurationException;
import com.pelrivan.magicgate.ErrorHandler;
import com.pelrivan.magicgate.MagicGateTransformer;
import com.pelrivan.magicgate.TransformException;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;

public class XMLGMagicGateTransformerImpl implements MagicGateTransformer {
	/**
	 * Assigned only in the constructor; if building the delegate fails, the constructor throws and
	 * no usable wrapper exists.
	 */
	MagicGateTransformerImpl transformImpl;
	
	public XMLGMagicGateTransformerImpl(Source source) throws ConfigurationException {
		try {
			transformImpl = new MagicGateTransformerImpl(source);
		} catch (com.selverix.transform.ConfigurationException ce) {
			// The error level and code are copied unchanged, so callers of the interface see the
			// same values the internal exception carried, with the internal exception chained as
			// the cause.
			throw new ConfigurationException(ce.getErrorLevel(), ce.getErrorCode(), ce);
		}
	}

	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#getHandler()
	 */
	public ContentHandler getHandler() {
		// No exception translation is needed here or in the setResult and getDocument methods,
		// because none of them declare a checked exception.
		return transformImpl.getHandler();
	}

	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#setResult(Result)
	 */
	public void setResult(Result result) {
		transformImpl.setResult(result);
	}

	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#setResult(Map)
	 */
	public void setResult(Map resultMap) {
		transformImpl.setResult(resultMap);
	}

	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#setErrorHandler(ErrorHandler)
	 */
	public void setErrorHandler(ErrorHandler errHandler) {
		// The handler is wrapped in a new ErrorHandlerImpl on every call, so the delegate holds
		// the wrapper and never the caller's handler object itself.
		transformImpl.setErrorHandler(new ErrorHandlerImpl(errHandler));
	}

	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#transform(Source)
	 */
	public void transform(Source inputSource) throws TransformException {
		try {
			transformImpl.transform(inputSource);
		} catch (com.selverix.transform.TransformException te) {
			// This catch-and-rethrow is repeated in each throwing method; any new throwing method
			// should follow it so that no internal exception type reaches interface callers.
			throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
		}
	}

	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#transform(Source,
	 *      Result)
	 */
	public void transform(Source inputSource, Result outputTarget) throws TransformException {
		try {
			transformImpl.transform(inputSource, outputTarget);
		} catch (com.selverix.transform.TransformException te) {
			throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
		}
	}

	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#transform(Source,
	 *      Map)
	 */
	public void transform(Source inputSource, Map targetMap) throws TransformException {
		try {
			transformImpl.transform(inputSource, targetMap);
		} catch (com.selverix.transform.TransformException te) {
			throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
		}
	}

	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#setProperty(String, Object)
	 */
	public void setProperty(String name, Object value) throws TransformException {
		try {
			transformImpl.setProperty(name, value);
		} catch (com.selverix.transform.TransformException te) {
			throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
		}
	}

	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#setProperties(Map)
	 */
	public void setProperties(Map propertiesMap) throws TransformException {
		try {
			transformImpl.setProperties(propertiesMap);
		} catch (com.selverix.transform.TransformException te) {
			throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
		}
	}

	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#getProperty(String)
	 */
	public String getProperty(String name) throws TransformException {
		try {
			// The delegate's value is returned as is; only its failure is translated.
			return transformImpl.getProperty(name);
		} catch (com.selverix.transform.TransformException te) {
			throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
		}
	}

	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#getProperties()
	 */
	public Map getProperties() throws TransformException {
		try {
			return transformImpl.getProperties();
		} catch (com.selverix.transform.TransformException te) {
			throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
		}
	}
	
	
	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#updateProperty(String, String)
	 */
	public void updateProperty(String propertyName, String propertyId) throws TransformException {
		try {
			// Like setProperty, the change is made on the delegate, so it is what later
			// getProperty and getProperties calls read back.
			transformImpl.updateProperty(propertyName, propertyId);
		} catch (com.selverix.transform.TransformException te) {
			throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
		}
	}
	
	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#getDocument()
	 */
	public Document getDocument() {
		return transformImpl.getDocument();
	}
	
	/**
	 * @see com.pelrivan.magicgate.MagicGateTransformer#getDocuments()
	 */
	public Document[] getDocuments() {
		// The array comes straight from the delegate with no copy made here.
		return transformImpl.getDocuments();
	}
}
