/*
 * Exposes a Transformation through the external Transformer interface. Each call forwards to the
 * Transformation, sometimes under a different method name, and checked errors become the
 * interface's exception types with level and code kept: a TransformError during construction
 * becomes TemplateException, and a LicenseException afterwards becomes ValidationException2. The
 * error listener is wrapped in ErrorHandlerAdapter so errors flow back through the external
 * handler.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.LicenseException;
import com.selverix.transform.TransformError;
import com.pelrivan.magicgate.ErrorHandler2;
import com.pelrivan.magicgate.TemplateException;
import com.pelrivan.magicgate.Transformer;
import com.pelrivan.magicgate.ValidationException2;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;

public class TransformerAdapter implements Transformer {

	Transformation transformer;
	
	/**
	 * Builds the Transformation from the source at once, so problems with the source surface from
	 * this constructor.
	 */
	public TransformerAdapter(Source source) throws TemplateException {
		try {
			this.transformer = new Transformation(source);
		} catch (TransformError ce) {
			throw new TemplateException(ce.getLevel(), ce.getErrorCode(), ce);
		}
	}
	
	@Override
	public ContentHandler getContentHandler() {
		return transformer.getContentHandler();
	}

	@Override
	public void transformTo(Result result) {
		transformer.setOutput(result);
	}

	@Override
	public void setParameters(Map resultMap) {
		transformer.setParameters(resultMap);
	}

	@Override
	public void setErrorListener(ErrorHandler2 errHandler) {
		transformer.setErrorHandler(new ErrorHandlerAdapter(errHandler));
	}

	@Override
	public void transform(Source inputSource) throws ValidationException2 {
		try {
			transformer.transform(inputSource);
		} catch (LicenseException te) {
			throw new ValidationException2(te.getLevel(), te.getErrorCode(), te);
		}
	}

	@Override
	public void transformToResult(Source inputSource, Result outputTarget)
			throws ValidationException2 {
		try {
			transformer.transformTo(inputSource, outputTarget);
		} catch (LicenseException te) {
			throw new ValidationException2(te.getLevel(), te.getErrorCode(), te);
		}
	}

	@Override
	public void transformWithParameters(Source inputSource, Map targetMap)
			throws ValidationException2 {
		try {
			transformer.transformWithParams(inputSource, targetMap);
		} catch (LicenseException te) {
			throw new ValidationException2(te.getLevel(), te.getErrorCode(), te);
		}
	}

	@Override
	public void setParameter(String name, Object value)
			throws ValidationException2 {
		try {
			transformer.setParameter(name, value);
		} catch (LicenseException te) {
			throw new ValidationException2(te.getLevel(), te.getErrorCode(), te);
		}
	}

	@Override
	public void addParameters(Map propertiesMap) throws ValidationException2 {
		try {
			transformer.setOutputParameters(propertiesMap);
		} catch (LicenseException te) {
			throw new ValidationException2(te.getLevel(), te.getErrorCode(), te);
		}
	}

	@Override
	public String getParameter(String name) throws ValidationException2 {
		try {
			return transformer.getProperty(name);
		} catch (LicenseException te) {
			throw new ValidationException2(te.getLevel(), te.getErrorCode(), te);
		}
	}

	@Override
	public Map getParameters() throws ValidationException2 {
		try {
			return transformer.getParameterMap();
		} catch (LicenseException te) {
			throw new ValidationException2(te.getLevel(), te.getErrorCode(), te);
		}
	}

	@Override
	public void setOutputProperty(String propertyName, String propertyId) throws ValidationException2 {
		try {
			transformer.setProperty(propertyName, propertyId);
		} catch (LicenseException te) {
			throw new ValidationException2(te.getLevel(), te.getErrorCode(), te);
		}
	}

	@Override
	public Document getDocument() {
		return transformer.getDocument();
	}

	@Override
	public Document[] getDocuments() {
		return transformer.getDocuments();
	}
}
