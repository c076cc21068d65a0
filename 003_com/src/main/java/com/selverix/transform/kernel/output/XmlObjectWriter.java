/*
 * Turns a DOM node into a Java object. The node is first serialized to XML text by an XmlWriter,
 * and that text is written out or stored on the result. One of three binders then builds the
 * object, which is added to or set on the result. Parameters read on the first call choose the
 * binder: Castor with a loaded structure dictionary, XMLBeans, or otherwise XmlUnmarshaller with a
 * package name. The result must be a ResultCollector when stringOutput is set and a ResultHolder
 * otherwise, because both the text and the object are stored through those casts.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.LicenseException;
import com.selverix.transform.ResultCollector;
import com.selverix.transform.ResultHolder;
import com.selverix.transform.TransformException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dictionary.DictionaryException2;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.XsiTypeRestorer;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.util.CastorXml;
import com.selverix.transform.util.MessageFormatter;
import com.selverix.transform.util.XmlUnmarshaller;
import com.selverix.transform.util.flatdata.FlatDataException;
import com.selverix.transform.util.resource.UrlResources;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xmlbeans.XmlObject;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * De-serializes the XML to a set of Java objects.
 *
 *
 * Input:
 * Rectangle
 * <rectangle width="20" height="10">
 * <point x="10" y="10" />
 * </rectangle>
 *
 * Value written to result
 * java.lang.Object
 */
public class XmlObjectWriter extends AbstractOutputWriter {

    /**
     * Package passed to XmlUnmarshaller when neither Castor nor XMLBeans is selected.
     */
    private String packageName;
    private boolean validating;
    private boolean castor;
    private String className;
    /**
     * Structure dictionary, loaded only when castor is set. Its collectTypes sees each element
     * before unmarshalling.
     */
    private XsiTypeRestorer schema;
    private boolean xbean;

    public XmlObjectWriter(Configure conf) {
        super();
        config = conf;
    }


    public void writeNode(Node element) throws CobolOutputException {

        super.openOutput(true);
        // Configuration is read once per writer. The structure is loaded only for Castor, and the
        // level of its errors is kept.
        if (!initialized) {
            initialized = true;
            readConfig();

            if (castor) {
                try {
                    loadStructure();
                } catch (FlatDataException ide) {
                    throw new CobolOutputException(ide.getLevel(), ide);
                }
                catch (LicenseException te) {
                    throw new CobolOutputException(te.getLevel(), te);
                }
                catch (IOException ioe) {
                    throw new CobolOutputException("FATAL_ERROR", ioe);
                }
            }
        }

        if (LogConfigurator.getLogger() != null && LogConfigurator.getLogger().isDebugEnabled()) {
            LogConfigurator.getLogger().debug("Start to write out Object <" + element.getNodeName() + ">");
        }

        // Type -1 reports 300-0004. With text output off, only outputType 3 is accepted and any
        // other type reports 300-0001. If the handler returns, the conversion still goes ahead.
        if (outputType == -1) {
            CobolOutputException oe = new CobolOutputException("FATAL_ERROR", "300-0004", new String[] {"OBJECT"});
            try {
                errorHandler.handle(oe);
            } catch (TransformException ce) {
                throw oe;
            }
        }
        else if (!stringOutput && outputType != 3) {
            CobolOutputException oe = new CobolOutputException("FATAL_ERROR", "300-0001", new String[] {"OBJECT"});
            try {
                errorHandler.handle(oe);
            } catch (TransformException ce) {
                throw oe;
            }
        }

        try{

            // just for external schema
            if(castor && element instanceof Element)
                schema.collectTypes((Element)element);

            // The node is serialized into an in-memory buffer by a separate XmlWriter using this
            // writer's parameters. The Castor and XmlUnmarshaller branches parse this buffer
            // again.
            StringWriter sw = new StringWriter(1024);
            StreamResult tempResult = new StreamResult(sw);
            XmlWriter handler = new XmlWriter(config, false);
            handler.init(parameters);
            handler.setResult(tempResult);
            handler.writeNode(element);

            if (stringOutput) {
                writer.write(sw.toString());
                writer.flush();
            } else {
                ((ResultHolder) result).setXml(sw.toString());
            }

            Object ob;

            // Castor is tested first, so it wins when both castor and xbean are set. An unknown
            // className raises ClassNotFoundException, which is handled below as ERROR.
            if(castor)
                ob = CastorXml.unmarshal(Class.forName(className), new StringReader(sw.toString()), validating);
            else if(xbean) {
                // xmlbeans
                int objectClass = 0;

                    try {
                        Class cls = Class.forName(className);
                        // Each class up the superclass chain is checked against its directly
                        // declared interfaces. break only leaves the interface loop, so a match on
                        // a superclass replaces an earlier one. Any failure, including an unknown
                        // class name, leaves 0.
                        while (cls != null) {

                            Class[] interfaces = cls.getInterfaces();
                            for (int i = 0; i < interfaces.length; i++) {
                                String name = interfaces[i].getName();
                                if (name.equals("org.apache.xmlbeans.XmlObject")) {
                                    objectClass = 1;
                                    break;
                                }
                                else if (name.equals("com.bea.xml.XmlObject")) {
                                    objectClass = 2;
                                    break;
                                }
                            }
                            cls = cls.getSuperclass();
                        }
                    }
                    catch (Throwable e) {
                        // ignore - assume org.apache.xmlbeans.XmlObject
                    }

                    try {
                        if (objectClass == 0) {
                            // XMLBeans parses the DOM element itself, not the serialized text.
                            ob = XmlObject.Factory.parse(element);
                        }
                        else {
                            // Calls the generated Factory.parse through reflection
                            try {
                                // The nested Factory class is found by name, so a.b.Order gives
                                // a.b.Order$Factory, and its static parse(Node) is called. On any
                                // failure the generic factory of the detected library is used.
                                Class cls = Class.forName(className + "$Factory");
                                Method parse = cls.getMethod("parse", Node.class);
                                ob = parse.invoke(null, new Object[] {element});
                            }
                            catch (Throwable th) {
                                if (objectClass == 1) {
                                    ob = XmlObject.Factory.parse(element);
                                }
                                else {
                                    ob = com.bea.xml.XmlObject.Factory.parse(element);
                                }
                            }
                        }
                    }
                    catch (Throwable th) {
                        // Any failure in the XMLBeans branch is wrapped as FATAL_ERROR.
                        throw new CobolOutputException("FATAL_ERROR", th);
                    }

                }
                else {
                    // Default binder: the serialized text is unmarshalled against packageName,
                    // validated when the validating flag is set.
                    ob = XmlUnmarshaller.unmarshal(new StreamSource(new StringReader(sw.toString())),
                                                         packageName, validating);
                }

            if (stringOutput) {
                  ((ResultCollector)result).addResult(ob);
            } else {
                  ((ResultHolder)result).setValue(ob);
            }

            sw.close();
        }
        catch (JAXBException je) {
            // Binding and parsing failures are reported as ERROR and I/O failures as FATAL_ERROR.
            // Each goes to the error handler, and the original exception is thrown only when the
            // handler throws.
            CobolOutputException oe = new CobolOutputException("ERROR", je);
            try {
                errorHandler.handle(oe);
            } catch (TransformException ce) {
                throw oe;
            }
        }
        catch (IOException ioe) {
            CobolOutputException oe = new CobolOutputException("FATAL_ERROR", ioe);
            try {
                errorHandler.handle(oe);
            } catch (TransformException ce) {
                throw oe;
            }
        }
        catch (MarshalException me) {
            CobolOutputException oe = new CobolOutputException("ERROR", me);
            try {
                errorHandler.handle(oe);
            } catch (TransformException ce) {
                throw oe;
            }
        }
        catch (ValidationException ve) {
            CobolOutputException oe = new CobolOutputException("ERROR", ve);
            try {
                errorHandler.handle(oe);
            } catch (TransformException ce) {
                throw oe;
            }
        }
        catch (ClassNotFoundException cnfe) {
            CobolOutputException oe = new CobolOutputException("ERROR", cnfe);
            try {
                errorHandler.handle(oe);
            } catch (TransformException ce) {
                throw oe;
            }
        }
    }


    /**
     * Parameters are looked up by upper-case key. validating, castor and xbean become true only
     * for the value true in any case; a missing or other value gives false. packageName and
     * className keep their earlier values when their parameter is absent. A LicenseException
     * during evaluation becomes ERROR.
     */
    private void readConfig() throws CobolOutputException {

        VariableExpression variable = (VariableExpression)parameters.get("package".toUpperCase());
        VariableExpression castorVar = (VariableExpression)parameters.get("castor".toUpperCase());
        VariableExpression classNameVar = (VariableExpression) parameters.get("className".toUpperCase());
        VariableExpression xbeanVar = (VariableExpression) parameters.get("xbean".toUpperCase());

        try{
            
            if (variable != null) {
                packageName = variable.evaluate();
            }

            variable = (VariableExpression)parameters.get("validating".toUpperCase());
            if (variable != null && Boolean.TRUE.toString().equalsIgnoreCase(variable.evaluate())) {
                validating = true;
            } else {
                validating = false;
            }

            if(castorVar != null && Boolean.TRUE.toString().equalsIgnoreCase(castorVar.evaluate()))
                castor = true;
            else
                castor = false;

            xbean = (xbeanVar != null) && (Boolean.TRUE.toString().equalsIgnoreCase(xbeanVar.evaluate()));
            
            if(classNameVar != null)
                className = classNameVar.evaluate();
        } catch(LicenseException te){
            throw new CobolOutputException("ERROR", te);
        }
    }

    /**
     * A non-empty STRUCTURE parameter is required; without one, 403-0001 is raised with the
     * 403-0004 message as its argument.
     */
    private void loadStructure() throws FlatDataException, LicenseException, IOException{

        String uri = null;

        VariableExpression uriVar = (VariableExpression) parameters.get("structure".toUpperCase());

        if (uriVar != null) {
            uri = uriVar.evaluate();
        }

        if (uri == null || uri.length() == 0) {
            throw new FlatDataException("ERROR", "403-0001", new String[]{MessageFormatter.getMessage("403-0004")});
        }

        try {
            // With relative paths enabled and a configuration name known, the URI is resolved
            // against that name. Otherwise it is used as given.
            if (config.isRelativePaths()) {
                String templateSystemId = config.getConfigName();
                if (templateSystemId != null) {
                    uri = UrlResources.resolveRelativeUri(templateSystemId, uri);
                }
            }

            // The acquired dictionary is cast to XsiTypeRestorer, and a DictionaryException2 is
            // rewrapped as 403-0001.
            schema = (XsiTypeRestorer)DictionaryFactory.acquire(null,
                                                                             uri,
                                                                             (byte) 15);

        } catch (DictionaryException2 de) {
            throw new FlatDataException("ERROR", "403-0001", de);
        }
    }

}
