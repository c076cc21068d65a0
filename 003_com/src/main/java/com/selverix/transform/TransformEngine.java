/*
 * Process-wide entry point that creates transformers from template streams, routes engine logging
 * to a supplied logger, records a license file and closes connections on shutdown. The single
 * instance is created lazily by getInstance, and each createTransformer call builds a new
 * Transformation.
 */
package com.selverix.transform;

import com.selverix.transform.kernel.Transformation;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.CastorXml;
import com.selverix.transform.util.sql.ConnectionManager;

import java.io.File;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamSource;

/**
 * The TransformerEngine represents the engine that is configured with data-specific templates.
 *
 */
public class TransformEngine
{
	/**
	 * Static, so a file set through setLicenseFile is shared across the process.
	 */
	public static File licenseFile = null;
	private static TransformEngine instance;
	private TransformEngine()
	{
		
	}
	public static TransformEngine getInstance()
	{
		if(instance==null)
			instance = new TransformEngine();
		return instance;
	}
	public synchronized Transformer createTransformer(StreamSource template) throws TransformError
	{
		return new Transformation(template);
	}
	public void setLogger(TransformLogger logger)
	{
		LogConfigurator.setLog(logger);
	}
	public void setLicenseFile(File file)
	{
		licenseFile = file;
	}
	public void shutdown()
	{
		// Closes every connection held by ConnectionManager, so call it only once transforms are
		// finished.
		ConnectionManager.closeAll();
	}
	
	public String toXml(Object object) throws TransformException
	{
		// Initial capacity of 2048 characters; the buffer grows for larger output.
		StringWriter writer = new StringWriter(2048);
		CastorXml.marshalToWriter(object, writer);
		return writer.toString();
	}
}
