/*
 * Adapts a TemplateTransformer, built once in the constructor from the given Source, to the
 * magicgate transformer contract. Result, error-handler and property setters, the transform calls
 * and the document getters all go straight to the one delegate field, so the adapter keeps no
 * state of its own. Methods with no try block (handler, results, documents) call delegate methods
 * that declare no checked exception, and any unchecked exception passes through as is.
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

/**
 * Exposes TemplateTransformer through the MagicGateTransformer interface. Every call is delegated
 * unchanged. Each com.selverix exception is rethrown as the magicgate exception of the same name,
 * keeping its error level and code and chaining the original as the cause.
 */
public class MagicGateTransformerAdapter implements MagicGateTransformer {
    /**
     * Set only by the constructor; if TemplateTransformer's constructor throws, no adapter exists,
     * so the other methods can rely on it being non-null.
     */
    TemplateTransformer delegate;
    public MagicGateTransformerAdapter(Source source) throws ConfigurationException{
        try {
            delegate = new TemplateTransformer(source);

        } catch (com.selverix.transform.ConfigurationException ce) {
            // Only this exception type is translated; any unchecked exception from the delegate
            // constructor escapes unchanged.
            throw new ConfigurationException(ce.getErrorLevel(), ce.getErrorCode(), ce);
        }
    }

	public ContentHandler getHandler() {
      return delegate.getHandler();
	}

	public void setResult(Result result) {
        delegate.setResult(result);

	}

	/**
	 * The raw Map is passed on with no check of its keys or values here.
	 */
	public void setResult(Map resultMap) {
        delegate.setResult(resultMap);

	}

	public void setErrorHandler(ErrorHandler errHandler) {
        // The magicgate handler is wrapped in ErrorHandlerAdapter before it reaches the delegate,
        // which takes the com.selverix ErrorHandler type.
        delegate.setErrorHandler(new ErrorHandlerAdapter(errHandler));
	}

    /**
     * The three transform overloads differ only in which delegate overload they reach, and all
     * three translate TransformException the same way.
     */
    public void transform(Source inputSource) throws TransformException {
        try {
            delegate.transform(inputSource);

        } catch (com.selverix.transform.TransformException te) {
            throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
        }

    }

    public void transform(Source inputSource, Result outputTarget) throws TransformException {
        try {
            delegate.transform(inputSource, outputTarget);

        } catch (com.selverix.transform.TransformException te) {
            throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
        }

    }

	public void transform(Source inputSource, Map targetMap) throws TransformException {
        try {
            delegate.transform(inputSource, targetMap);

        } catch (com.selverix.transform.TransformException te) {
            throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
        }
		
	}
	
	public void setProperty(String name, Object value) throws TransformException {
        try {
            delegate.setProperty(name, value);

        } catch (com.selverix.transform.TransformException te) {
            throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
        }

	}

	public void setProperties(Map propertiesMap) throws TransformException {
        try {
            delegate.setProperties(propertiesMap);

        } catch (com.selverix.transform.TransformException te) {
            throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
        }

	}

	/**
	 * Property reads are translated like transform failures, since the delegate can raise
	 * TransformException here too.
	 */
	public String getProperty(String name) throws TransformException {
        try {
            return delegate.getProperty(name);

        } catch (com.selverix.transform.TransformException te) {
            throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
        }

	}

	public Map getProperties() throws TransformException {
        try {
            return delegate.getProperties();

        } catch (com.selverix.transform.TransformException te) {
            throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
        }

	}

	public void updateProperty(String propertyName, String propertyId) throws TransformException {
        try {
            delegate.updateProperty(propertyName, propertyId);

        } catch (com.selverix.transform.TransformException te) {
            throw new TransformException(te.getErrorLevel(), te.getErrorCode(), te);
        }

	}

    /**
     * Whatever Document or array the delegate returns reaches the caller as is.
     */
    public Document getDocument() {
        return delegate.getDocument();

    }

    public Document[] getDocuments() {
        return delegate.getDocuments();
    }



}
