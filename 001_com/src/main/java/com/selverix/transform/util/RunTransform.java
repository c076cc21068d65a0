/*
 * Compiles an MGP template into a transformer once per component instance, then on each run wires
 * the job ticket's input and result documents to that transformer and runs it. initialize must run
 * first, because getRequiredSources, getCreatedResults, getRequiredJobVars and the run path all
 * dereference the transformer it creates. A run goes through the inner WorkArea: setup maps ticket
 * inputs to StreamSources and ticket results to Results, and loads the system, engine and ticket
 * job vars as properties; runTransform then picks a transform overload and afterwards writes
 * flat-text errors, sizes and properties back to the ticket. WorkArea is registered with
 * LoggerFactory around template compilation and around each run, so transformer log calls reach
 * this component's logger. reset clears the properties that setup loaded, but only once setup has
 * run.
 */
package com.selverix.transform.util;

import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.framework.GenericMessages;
import com.selverix.framework.component.BaseComponent;
import com.selverix.framework.component.IRunableComponent;
import com.selverix.framework.component.JobTicket;
import com.selverix.framework.component.JobVarDef;
import com.selverix.framework.component.MultiXDoc;
import com.selverix.framework.component.SourceResultDef;
import com.selverix.framework.component.XDoc;
import com.selverix.framework.exceptions.GenericRuntimeException;
import com.selverix.framework.license.LicenseFileLocator;
import com.selverix.framework.repository.RepositoryConnector;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.transform.ConfigurationException;
import com.selverix.transform.LogInterface;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.MultiResults;
import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.parser.FormatParser;
import com.selverix.transform.parser.FlatTextParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log.Priority;

/**
 * A convenience component to create and run transformations
 * from existing MGPs. The parameters of this component hold
 * the path and file name of the MGP file.
 * <p/>
 * The system and engine job var pools and all job vars of the
 * current job ticket are passed to the transformer as properties.
 * <p/>
 * The inputs and results of the transformation are obtained
 * from the current job ticket.
 */
public class RunTransform extends BaseComponent implements IRunableComponent
{
	/**
	 * One factory is shared by every instance; the static block creates it and sets its license
	 * file before any instance can build a transformer from it.
	 */
	private static MagicGateTransformFactory m_factory = null;
	static
	{
		m_factory = MagicGateTransformFactory.newInstance();
		// license file
		File licenseFile = LicenseFileLocator.locate("terminalONE_Transform");
		// The license file is looked up by a fixed name and handed to the factory, so every
		// transformer created later uses it.
		m_factory.setLicenseFile(licenseFile);
                // set default repository connector
                DictionaryFactory.setRepositoryConnector(new RepositoryConnector());
	}
	
	/**
	 * Stays null until initialize compiles the template; calling the info methods before that ends
	 * in a NullPointerException.
	 */
	private MagicGateTransformer m_transformer = null;
	
	/**
	 * Holds the per-run sources, results and sizes, and also serves as the LogInterface registered
	 * with LoggerFactory.
	 */
	private WorkArea m_workarea = new WorkArea();
	
	/**
	 * Template path with forward slashes; it serves as the stream to read, the system id and the
	 * text in result descriptions.
	 */
	private String m_mgpFile = "";
	
	/**
	 * Set by getRequiredSources when the template has more than one source; while true, setup
	 * leaves the single-source slot empty, so runTransform passes the whole input map.
	 */
	private boolean m_isMulti = false;
	/**
	 * Set at the end of setup; reset only clears transformer properties while this is true.
	 */
	private boolean m_isUsed = false;
	
	/**
	 * Create the transformer. Nothing more.
	 */
	public void initialize()
	{
            // Registered before compiling, so messages raised while the template is parsed go
            // through WorkArea to this component's logger.
            LoggerFactory.register(m_workarea);
            // The alternate parameters hold the template path; for example C:\mgp\a.mgp becomes
            // C:/mgp/a.mgp.
            m_mgpFile = super.m_alternateParameters.replace('\\', '/');

            try
            {
                if (GenericMessages.testConfig(super.m_logger))
                {
                    GenericMessages.issueConfig(super.m_logger, "The template is " + m_mgpFile);
                }

                StreamSource ss = new StreamSource(new FileInputStream(m_mgpFile));
                // The system id gives the factory the template's location as well as its bytes.
                ss.setSystemId(m_mgpFile);
                m_transformer = m_factory.newTransformer(ss);
            }
            catch(ConfigurationException ce)
            {
                ce.printStackTrace();
                // Each failure path deregisters before throwing, and so does the success path
                // below, so the registration does not outlive this call.
                LoggerFactory.deregister();
                throw new SelverixRuntimeException(ce, "Error initializing MGP file: " + m_mgpFile);
            }
            catch(FileNotFoundException fnfe)
            {
                LoggerFactory.deregister();
                throw new SelverixRuntimeException(fnfe, "Error initializing MGP file: " + m_mgpFile);
            }
            LoggerFactory.deregister();
	}

	/**
	 * {@inheritDoc}
	 * @see com.selverix.framework.component.IRunableComponent#runComponent()
	 */
	public void runComponent()
	{
            // The ticket is validated before the logger is registered, so a failure here leaves
            // nothing registered.
            super.m_jobTicket.validateForRunning();

            try
            {
                // Set up the workarea and run
                LoggerFactory.register(m_workarea);
                // setup must come before runTransform: it fills the source and result slots and
                // the properties that runTransform reads.
                m_workarea.setup();
                m_workarea.runTransform();
                LoggerFactory.deregister();
            }
            catch(Exception e)
            {
                // Any exception, including the missing-input error from setup, is wrapped with the
                // alternate parameters; the work area is not cleared on this path, but the next
                // setup clears it first.
                LoggerFactory.deregister();
                throw new GenericRuntimeException("Exception found running " + super.m_alternateParameters, e);
            }

            // And finish up
            m_workarea.clear();
	}

	/**
	 * Looks into the configuration and finds the results
	 * that will be created by this transformation. If there
	 * are none, this will return an empty array.
	 * @return the results created by this, or none if there are none
	 */
	public SourceResultDef[] getCreatedResults()
	{
            // Maps each result name to its format name; one definition is built per entry,
            // FLAT_TEXT_LOG included, in the map's iteration order.
            Map ti = m_transformer.getTargetInfo();
            SourceResultDef[] srd = null;

            // Build the source results
            srd = new SourceResultDef[ti.size()];
            Iterator iter = ti.keySet().iterator();
            int i = 0;
            while(iter.hasNext())
            {
                String key = (String) iter.next();
                String type = (String) ti.get(key);
                // For key "out" with type "XML", the description reads "XML created by " followed
                // by the template path.
                srd[i] = new SourceResultDef(key, type + " created by " + m_mgpFile, true, true);
                i++;
            }
            return srd;
	}

	/**
	 * @return all the required Job Vars for this component
	 */
	public JobVarDef[] getRequiredJobVars()
        {
            // Stays the empty array if getProperties throws, because the sized array is only
            // allocated after that call succeeds.
            JobVarDef[] results = JobVarDef.EMPTY_ARRAY;
            try
            {
                Map properties = m_transformer.getProperties();
                results = new JobVarDef[properties.size()];

                Iterator i = properties.keySet().iterator();
                int x = 0;
                while (i.hasNext())
                {
                    String key = (String) i.next();
                    String value = (String) properties.get(key);
                    // Each transformer property becomes a job var definition named by the key,
                    // with the property value in the third argument.
                    JobVarDef jobVar = new JobVarDef(key, "", value, 3);
                    results[x] = jobVar;
                    x++;
                }
            }
            catch (TransformException te)
            {
                te.printStackTrace();
            }
            return results;
        }

	/**
	 * @return all the required Source for this component
	 */
	public SourceResultDef[] getRequiredSources()
	{
            Map si = m_transformer.getSourceInfo();

            // Two or more sources mark the component as multi-input; setup reads the flag right
            // after calling this method.
            if (si.size() > 1)
            {
                m_isMulti = true;
            }

            List srdl = new ArrayList();
            SourceResultDef[] srd = null;
            
            // Build the source results
            Iterator iter = si.keySet().iterator();
            int i = 0;
            while(iter.hasNext())
            {
                String key = (String) iter.next();
                String type = (String) si.get(key);
                // A single primitive input is received as DataToConvert
                if (si.size() == 1 && key.equals("PRIMITIVE"))
                {
                    key = "DataToConvert";
                }

                // JDBC sources get no definition, so the array can be shorter than the source map;
                // for sources XML and JDBC, m_isMulti is true, but only one definition comes back.
                if (!type.equalsIgnoreCase("JDBC"))
                {
                    srdl.add(new SourceResultDef(key, type + " read by " + m_mgpFile, true, true));

                    if(type.equalsIgnoreCase("FLATTEXT"))
                    {
                    }
                }
                i++;
            }
            // The list is copied into an array in the same order, which is the source map's
            // iteration order.
            srd = new SourceResultDef[srdl.size()];
            iter = srdl.iterator();
            i = 0;
            while(iter.hasNext())
            {
                srd[i] = (SourceResultDef) iter.next();
                i++;
            }

            return srd;
	}

	/**
	 * Cleanup the transform for subsequent task execution
	 */
	public void reset()
        {
            try
            {
                // Nothing is reset before initialize has created the transformer, or when setup
                // has not loaded properties since the last reset.
                if (m_transformer != null && m_isUsed)
                {
                    m_transformer.resetProperties();
                    m_isUsed = false;
                    GenericMessages.issueDebug(super.m_logger, " RunTransform component " + m_mgpFile + " was reset.");
                }
            }
            catch (TransformException te)
            {
                // The failure is only logged; m_isUsed stays true, so a later reset tries again.
                GenericMessages.issueError(super.m_logger, "Reset for RunTransform component " + m_mgpFile + " failed.");
            }
        }

        // Workarea helper class to do the job at hand.
	private class WorkArea implements LogInterface
	{
            /**
             * Source name to StreamSource for every required source; runTransform uses it when the
             * template is multi-input.
             */
            public Map m_inMap = new HashMap();
            /**
             * The one input stream, set only when the template is not multi-input.
             */
            public StreamSource m_inSource = null;

            /**
             * Result name to Result for each result that got a document in setup.
             */
            public Map m_outMap = new HashMap();
            /**
             * Plain output streams opened by buildResult; runTransform closes them in its finally
             * block.
             */
            public ArrayList m_osToClose = new ArrayList();
            /**
             * Set only when the template defines exactly one result.
             */
            public Result m_outResult = null;
            public String[] m_resultKeys = null;

            /**
             * Running total of bytes reported available on the input streams; it is added to the
             * ticket's input total after the transform.
             */
            private int m_inputSize;

            /**
             * clear drops references but closes nothing; stream closing happens in runTransform's
             * finally block.
             */
            private void clear()
            {
                m_inMap.clear();
                m_inSource = null;

                m_outMap.clear();
                m_outResult = null;
                m_resultKeys = null;

                m_osToClose.clear();

                // reset inputsize to zero
                m_inputSize = 0;
            }

            private void setup()
            {
                // Clearing first means state left over from a run that threw cannot leak into this
                // one.
                clear();

                // Get the job ticket
                JobTicket jt = getJobTicket();
                
                // Prepare inputs
                SourceResultDef[] sources = getRequiredSources();
                StreamSource ss = null;
                String key = "";
                XDoc xdoc = null;
                for (int i = 0; i < sources.length; i++)
                {
                    key = sources[i].getName();
                    // Inputs are looked up by source name; with exactly one source, an input
                    // staged under the empty name is accepted instead.
                    xdoc = jt.getInputXDocFor(key);
                    if (xdoc == null && sources.length == 1)
                    {
                        xdoc = jt.getInputXDocFor("");
                    }

                    if (xdoc == null)
                    {
                        // A missing input aborts the run before any result stream is opened.
                        throw new GenericRuntimeException("Required input " + key + " not found");
                    }

                    ss = buildSource(xdoc);
                    // Only a single-input template fills the single-source slot; the map is filled
                    // in both cases.
                    if(!m_isMulti)
                    {
                    	m_inSource = ss;
                    }
                    m_inMap.put(key, ss);
                }

                // Prepare outputs
                SourceResultDef[] results = getCreatedResults();
                Result sr = null;
                Map ti = m_transformer.getTargetInfo();
                // We check to see is this is a webAdmin invocation
                String webAdminInvocation = jt.getJobVarAsString("webAdmin");
                for (int i = 0; i < results.length; i++)
                {
                    key = results[i].getName();
                    // This result is written from the flat text parser's errors once the transform
                    // has finished, so it gets no Result here.
                    if (key.equalsIgnoreCase("FLAT_TEXT_LOG"))
                    {
                        // skip flat_text_log here; it receives the flat text
                        // error messages after the transform
                        continue;
                    }
                    String format = (String) ti.get(key);
                    xdoc = jt.getResultXDocFor(key);
                    // An unstaged result is skipped, unless the run is a webAdmin invocation; then
                    // a document is created, as a plain XDoc for JDBC, SQL, CSV or FLOG and a
                    // MultiXDoc otherwise, and stored on the ticket so the post-processing finds
                    // it.
                    if (xdoc == null) // Results not staged
                    {
                        if (webAdminInvocation == null)
                            continue; // outside of a webAdmin invocation, unstaged results are skipped

                        if (format.equalsIgnoreCase("JDBC") || format.equalsIgnoreCase("SQL") || format.equalsIgnoreCase("CSV") || format.equalsIgnoreCase("FLOG"))
                        {
                            xdoc = new XDoc();
                        }
                        else
                        {
                            xdoc = new MultiXDoc();
                        }

                        jt.putResultMap(key, xdoc);
                    }
                    else if (!(xdoc instanceof MultiXDoc)
                             && !(format.equalsIgnoreCase("JDBC")
                                    || format.equalsIgnoreCase("SQL")
                                    || format.equalsIgnoreCase("CSV")
                                    || format.equalsIgnoreCase("FLOG")))
                    {
                        xdoc = new MultiXDoc();
                        jt.putResultMap(key, xdoc);
                    }

                    sr = buildResult(xdoc);
                    // The count includes skipped results; for example, two results where one is
                    // FLAT_TEXT_LOG leave m_outResult null, and runTransform then uses the single
                    // map entry.
                    if (results.length == 1)
                    {
                        m_outResult = sr;
                    }
                    m_outMap.put(key, sr);
                }

                // Prepare job vars
                try
                {
                    // Later putAll calls overwrite earlier ones, so a name present in both the
                    // system pool and the ticket takes the ticket's value.
                    Map allVars = new HashMap();
                    allVars.putAll(JobVarResolver.getSharedSystemResolver().getJobVarsFromPool("system"));
                    allVars.putAll(JobVarResolver.getSharedSystemResolver().getJobVarsFromPool("engine"));
                    allVars.putAll(jt.getAllJobVars());
                    m_transformer.setProperties(allVars);
                }
                catch(TransformException te)
                {
                    // A property failure is only printed; setup goes on and the transformer is
                    // still marked as used.
                    te.printStackTrace();
                }
                
                // Mark this transformer as used since it now has properties set on it
                m_isUsed = true;
            }
            
            private StreamSource buildSource(XDoc xdoc)
            {
                StreamSource rc = null;
                // available() counts only bytes readable without blocking, so the total is an
                // estimate; if it throws, the total is left unchanged.
                InputStream is = xdoc.obtainInputStream();
                rc = new StreamSource(is);

                try
                {
                    m_inputSize += is.available();
                }
                catch (Exception e)
                {
                }
                return rc;
            }

            private Result buildResult(XDoc xdoc)
            {
                Result rc = null;
                // A MultiXDoc gets an adapter that stores each result separately; any other
                // document yields one output stream, which is recorded so it can be closed after
                // the transform.
                if (xdoc instanceof MultiXDoc)
                {
                    rc = new InternalMultiResults((MultiXDoc) xdoc);
                }
                else
                {
                    OutputStream os = xdoc.obtainOutputStream();
                    m_osToClose.add(os);
                    rc = new StreamResult(os);
                }
                return rc;
            }

            private void runTransform()
            {
                try
                {
                    // The single-source slot is set only for a single-input template; otherwise
                    // the input map is passed.
                    if (m_inSource != null)
                    {
                        if (m_outResult != null)
                        {
                            m_transformer.transform(m_inSource, m_outResult);
                        }
                        else if (m_outMap.size() == 1)
                        {
                            // Used when several results are defined but only one got a Result, for
                            // example when the other was FLAT_TEXT_LOG or skipped as unstaged.
                            m_transformer.transform(m_inSource, (Result) m_outMap.get(m_outMap.keySet().toArray()[0]));
                        }
                        else
                        {
                            m_transformer.transform(m_inSource, m_outMap);
                        }
                    }
                    else
                    {
                        if (m_outResult != null)
                        {
                            m_transformer.transform(m_inMap, m_outResult);
                        }
                        else
                        {
                            m_transformer.transform(m_inMap, m_outMap);
                        }
                    }
                }
                catch (TransformException te)
                {
                    // The finally block still runs, so streams are closed and sizes are recorded
                    // even when the transform fails.
                    throw new SelverixRuntimeException(te, "Problems running transform");
                }
                finally
                {
                    // A stream that fails to close is logged, and the loop goes on to close the
                    // rest.
                    int count = m_osToClose.size();
                    for(int i = 0; i < count; i++)
                    {
                        OutputStream os = (OutputStream) m_osToClose.get(i);
                        try
                        {
                            os.close();
                        }
                        catch(IOException ioe)
                        {
                            GenericMessages.issueError(RunTransform.this.getLogger(), "RunTransform could not close result output stream - ignoring exception", ioe);
                        }
                    }

                    // Results are re-read from the ticket, because setup may have replaced or
                    // created documents on it.
                    SourceResultDef[] results = getCreatedResults();
                    XDoc xdoc = null;
                    JobTicket jt = RunTransform.this.getJobTicket();

                    // handle writing out a flat text error file, if this is a flat text transformation
                    FormatParser p = null;
                    int outCount = 0;
                    for (int i = 0; i < results.length; i++)
                    {
                        String key = results[i].getName();
                        xdoc = jt.getResultXDocFor(key);
                        if (key.equalsIgnoreCase("FLAT_TEXT_LOG"))
                        {
                            // Only a FlatTextParser has collected errors to write; for other
                            // parsers, this result is left untouched.
                            p = m_transformer.getParser();
                            if (p instanceof FlatTextParser)
                            {
                                FlatTextParser fp = (FlatTextParser) p;
                                try
                                {
                                    Writer w = xdoc.obtainWriter();
                                    w.write(fp.getErrors());
                                    w.close();
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            continue;
                        }

                        if (xdoc != null)
                        {
                            // Multi documents are closed before their size is read, and each
                            // non-null result document adds its size to the output total.
                            if (xdoc instanceof MultiXDoc)
                            {
                                    try
                                    {
                                            ((MultiXDoc) xdoc).close();
                                    }
                                    catch (Exception e)
                                    {
                                            e.printStackTrace();
                                    }
                            }
                            outCount += xdoc.getSizeInBytes();
                        }
                    }
                    // Both totals add to the ticket's existing values, so they accumulate across
                    // runs that share a ticket.
                    jt.setInputSizeTotal(m_inputSize + jt.getInputSizeTotal());
                    jt.setOutputSizeTotal(outCount + jt.getOutputSizeTotal());

                    try
                    {
                        // Properties set during the transform are copied into the map returned by
                        // getAllJobVars; entries with null values are skipped.
                        Iterator it = m_transformer.getProperties().entrySet().iterator();

                        while (it.hasNext())
                        {
                            Map.Entry entry = (Map.Entry) it.next();

                            if (entry.getValue() != null)
                                jt.getAllJobVars().put(entry.getKey(), entry.getValue());
                        }
                    }
                    catch (TransformException te)
                    {
                        te.printStackTrace();
                    }

                }
            }

            /**
             * Each LogInterface method forwards to the enclosing component's logger through
             * GenericMessages.
             */
            public void debug(String str)
            {
                GenericMessages.issueDebug(RunTransform.this.getLogger(), str);
            }

            public void debug(String str, Throwable throwable)
            {
                GenericMessages.issueDebug(RunTransform.this.getLogger(), str, throwable);
            }

            public void error(String str)
            {
                GenericMessages.issueError(RunTransform.this.getLogger(), str);
            }

            public void error(String str, Throwable throwable)
            {
                GenericMessages.issueError(RunTransform.this.getLogger(), str, throwable);
            }

            public void fatalError(String str)
            {
                GenericMessages.issueFatal(RunTransform.this.getLogger(), str);
            }

            public void fatalError(String str, Throwable throwable)
            {
                GenericMessages.issueFatal(RunTransform.this.getLogger(), str, throwable);
            }

            public void info(String str)
            {
                GenericMessages.issueInfo(RunTransform.this.getLogger(), str);
            }

            public void info(String str, Throwable throwable)
            {
                GenericMessages.issueInfo(RunTransform.this.getLogger(), str, throwable);
            }

            public boolean isDebugEnabled()
            {
                return RunTransform.this.getLogger().isDebugEnabled();
            }

            public boolean isInfoEnabled()
            {
                return RunTransform.this.getLogger().isInfoEnabled("");
            }

            public void log(Priority priority, String str)
            {
                // Only these five priorities are forwarded; a message at any other priority is
                // dropped.
                if (priority.equals(Priority.DEBUG))
                {
                    GenericMessages.issueDebug(RunTransform.this.getLogger(), str);
                }
                else if (priority.equals(Priority.ERROR))
                {
                    GenericMessages.issueError(RunTransform.this.getLogger(), str);
                }
                else if (priority.equals(Priority.FATAL_ERROR))
                {
                    GenericMessages.issueFatal(RunTransform.this.getLogger(), str);
                }
                else if (priority.equals(Priority.INFO))
                {
                    GenericMessages.issueInfo(RunTransform.this.getLogger(), str);
                }
                else if (priority.equals(Priority.WARN))
                {
                    GenericMessages.issueWarning(RunTransform.this.getLogger(), str);
                }
            }

            public void log(Priority priority, String str, Throwable throwable)
            {
                // Same mapping as the overload above, passing the throwable along.
                if (priority.equals(Priority.DEBUG))
                {
                    GenericMessages.issueDebug(RunTransform.this.getLogger(), str, throwable);
                }
                else if (priority.equals(Priority.ERROR))
                {
                    GenericMessages.issueError(RunTransform.this.getLogger(), str, throwable);
                }
                else if (priority.equals(Priority.FATAL_ERROR))
                {
                    GenericMessages.issueFatal(RunTransform.this.getLogger(), str, throwable);
                }
                else if (priority.equals(Priority.INFO))
                {
                    GenericMessages.issueInfo(RunTransform.this.getLogger(), str, throwable);
                }
                else if (priority.equals(Priority.WARN))
                {
                    GenericMessages.issueWarning(RunTransform.this.getLogger(), str, throwable);
                }
            }

            public void warn(String str)
            {
                GenericMessages.issueWarning(RunTransform.this.getLogger(), str);
            }

            public void warn(String str, Throwable throwable)
            {
                GenericMessages.issueWarning(RunTransform.this.getLogger(), str, throwable);
            }
        } // End of WorkArea

        /**
         * Adapts a MultiXDoc to MultiResults: each addResult opens a new output stream on it and
         * closes it, so each call stores a separate entry, and getResultCount reports the
         * MultiXDoc's count.
         */
        public class InternalMultiResults extends MultiResults
        {
            private MultiXDoc m_md = null;

            public InternalMultiResults(MultiXDoc md)
            {
            	m_md = md;
            }

            public void addResult(Object result)
            {
                try
                {
                    if (result instanceof String)
                    {
                        OutputStream os = m_md.obtainOutputStream(null);
                        // getBytes() with no argument encodes with the platform default charset.
                        os.write(((String) result).getBytes());
                        os.close();
                    }
                    else if (result instanceof byte[])
                    {
                        OutputStream os = m_md.obtainOutputStream(null);
                        os.write((byte[]) result);
                        os.close();
                    }
                    else if (result instanceof XDoc)
                    {
                        OutputStream os = m_md.obtainOutputStream(null);
                        InputStream input = null;
                        try
                        {
                            XDoc xdoc = (XDoc) result;
                            input = xdoc.obtainInputStream();
                            int l;
                            // The XDoc's content is copied in 2048-byte chunks until read returns
                            // -1.
                            byte[] buffer = new byte[2048];

                            l = input.read(buffer);
                            while(l > -1)
                            {
                                os.write(buffer, 0, l);
                                l = input.read(buffer);
                            }
                        }
                        finally
                        {
                            // The nested finally closes the output stream even when closing the
                            // input throws.
                            try
                            {
                                if (input != null)
                                {
                                    input.close();
                                }
                            }
                            finally
                            {
                                os.close();
                            }
                        }
                    }
                }
                catch(IOException ioe)
                {
                    // Objects that are not a String, byte array or XDoc are ignored; I/O failures
                    // are rethrown unchecked.
                    throw new GenericRuntimeException("IO occurred in InternalMultiResults", ioe);
                }
            }

            public int getResultCount()
            {
                return m_md.getCount();
            }
        }
}
