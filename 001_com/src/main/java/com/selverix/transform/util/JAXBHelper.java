package com.selverix.transform.util;

import com.sun.codemodel.CodeWriter;
import com.sun.tools.xjc.ConsoleErrorReporter;
import com.sun.tools.xjc.Driver;
import com.sun.tools.xjc.GrammarLoader;
import com.sun.tools.xjc.Options;
import com.sun.tools.xjc.generator.GeneratorContext;
import com.sun.tools.xjc.grammar.AnnotatedGrammar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.types.Path;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility API for JAXB.
 *
 * This complex utility aggregates several common routines in dealings
 * with the schema compiler.
 */
public class JAXBHelper
{
    //--------------------------------------------------------
    // Data Members
    //--------------------------------------------------------

    /** Classic Java compiler class name */
    public static final String CLASSIC_CLASS = "sun.tools.javac.Main";

    /** Modern Java compiler class name */
    public static final String MODERN_CLASS = "com.sun.tools.javac.Main";

    /**
     * Unmarshals an object from an XML source.
     **/
    public static Object unmarshal(Source file,  String jaxbPkgPath,
                                   boolean validating)
               throws JAXBException
    {
        // A new context is built on every call. jaxbPkgPath is a colon-separated list of package
        // names.
        JAXBContext jc = JAXBContext.newInstance( jaxbPkgPath );

        Unmarshaller um = jc.createUnmarshaller();

        // turn on validation
        um.setValidating( validating );

        return um.unmarshal(file);
    }

    /**
     * Marshals an object via JAXB trax.
     *
     */
    public static void marshal(Object targetObject,
                               String jaxbPkgPath,
                               ContentHandler out)
        throws JAXBException
    {
        JAXBContext jc = JAXBContext.newInstance(jaxbPkgPath);

        Marshaller ms = jc.createMarshaller();

        ms.marshal(targetObject, out);
    }

    /**
     * Generates a set of Java source code files from a set of schema files.
     *
     * @param schemas List of Schema sources as InputSources.
     * @param bindings List of Binding sources as InputSources.
     * @param packageName Then name of the java package to use when
     *     generating the classes.
     * @param targetDirectory The location that the java classes will be
     *     deposited after generation.
     * @throws JAXBException Trouble compiling the schema.
     */
    public static void codeGen(InputSource[] schemas, InputSource[] bindings,
                               String packageName, String targetDirectory)
            throws JAXBException
    {

        // A null or empty target directory means the current directory.
        if ( targetDirectory == null || targetDirectory.length() == 0 ) 
        {
            targetDirectory = ".";
        }
    
        // An empty array is rejected, while a null array throws NullPointerException.
        if ( schemas.length == 0 ) 
        {
            throw new JAXBException( "No schema source is given" );
        }

        // Both error reporters write here so parse and generation errors can be put into the
        // exception message.
        ByteArrayOutputStream  baos = new ByteArrayOutputStream( 1024 );

        // convert XJC parameters into Options object.
        Options options = new Options();
        options.targetDir = new File(targetDirectory);
        options.defaultPackage = packageName;
        options.verbose = true;

        for ( int i = 0; i < schemas.length; i++ ) 
        {
            options.addGrammar( schemas[i] );
        }
        // bindings may be null, meaning no binding files.
        for ( int i = 0; bindings != null && i < bindings.length; i++ ) 
        {
            options.addBindFile( bindings[i] );
        }

        AnnotatedGrammar grammar = null;
        try 
        {
            grammar =
                GrammarLoader.load( options,
                                    new ConsoleErrorReporter( baos, options.debugMode, false ) );
            
            // load returns null instead of throwing when the schema has errors; the details are in
            // baos.
            if ( grammar == null )
            {
                // the schema could not be parsed; the collected errors are reported
                throw new JAXBException( "unable to parse the schema. error occur:\n" + baos.toString());
            }
    
            CodeWriter cw = Driver.createCodeWriter( options.targetDir, false);
    
            // run actual binding
            GeneratorContext	genContext =
                Driver.generateCode( grammar, options,
                                    new ConsoleErrorReporter( baos, options.debugMode, false ));
    
            // A null context means generation failed; nothing has been written to targetDir yet at
            // this point.
            if( genContext==null )
            {
                throw new JAXBException( "failed to compile a schema, error occur:" + baos.toString());
            }
            else
            {
                // write output to files.
                grammar.codeModel.build(cw);
            }
        }
        catch ( IOException e ) 
        {
            // Only the message text of the cause is kept; the stack trace is dropped.
            throw new JAXBException( "unable to write files:\n" + e.toString() );
        }
        catch ( SAXException e ) 
        {
            throw new JAXBException( "failed to compile a schema:\n" + e.toString() );
        }
        finally
        {
            try
            {
                // Closing a ByteArrayOutputStream has no effect; this is only here to satisfy the
                // stream contract.
                baos.close();
            }
            catch (IOException e )
            {
                // if we can't close it... we can't say much, can we?
            }
        }
    }

    /**
     * Compiles a raft of code using the ant compiler.
     *
     * @param inputFile The input directory for the source files.
     * @param outputFile The output directory for the compiled classes.
     */
    public static void antCompile(String inputFile, String outputFile)
            throws Exception
    {
        // The classpath is the JVM's own classpath plus the source directory, so generated classes
        // can refer to each other and to the libraries already loaded.
        String sysClasspath = System.getProperty("java.class.path");

        Javac javac = new Javac();

        Project project = new Project();

        // The javac task needs an initialized Project before it can execute.
        project.init();

        javac.setProject(project);
        javac.setTaskName("javac");


        Path classPath = javac.createClasspath();

        Path.PathElement pe = classPath.createPathElement();

        pe.setPath(sysClasspath);

        Path.PathElement existing = classPath.createPathElement();

        existing.setPath(inputFile);

        javac.setIncludejavaruntime(true);

        Path srcPath = javac.createSrc();

        srcPath.setPath(inputFile);

        javac.setSrcdir(srcPath);

        javac.setClasspath(classPath);

        javac.setDestdir(new File(outputFile));

        // Compile failures surface as Ant's BuildException, which is unchecked.
        javac.execute();
    }

    /**
     * The compiler is loaded by name through reflection, so there is no compile-time dependency on
     * it. Any failure, including a missing class, becomes an IOException carrying only the message
     * text.
     */
    public static boolean javacCompile(String sourceDir, String targetDir, String classname)
            throws IOException
    {

        // Access the java compiler dynamically via reflection.
        boolean result = false;

        ByteArrayOutputStream err = new ByteArrayOutputStream();

        try
        {
            Class c = Class.forName(CLASSIC_CLASS);

            Constructor cons = c.getConstructor(new Class[] { OutputStream.class, String.class });

            Object compiler = cons.newInstance(new Object[] { err, "javac" });

            Method compile = c.getMethod("compile", new Class[] { String[].class });

            String[] arguments = buildArguments(sourceDir, targetDir, classname);

            // The return value is compile's own success flag.
            Boolean ok = (Boolean)compile.invoke(compiler, new Object[] { arguments });

            result = ok.booleanValue();
        }
        catch (Exception cnfe)
        {
            throw new IOException(cnfe.toString());
        }

        // Compiler messages are buffered and printed only when no exception was thrown.
        System.err.println(err.toString());

        return result;
    }

    /**
     * Example: ("src", "out", "Foo.java") gives -sourcepath src -d out -classpath
     * <java.class.path> Foo.java. The file name goes last, after all options.
     */
    private static String[] buildArguments(String sourceDir,
                                           String targetDir,
                                           String classname)
    {
        List arguments = new ArrayList();

        // source location
        arguments.add("-sourcepath");
        arguments.add(sourceDir);

        // target location
        arguments.add("-d");
        arguments.add(targetDir);

        // use the current classpath
        arguments.add("-classpath");
        arguments.add(System.getProperty("java.class.path"));

        // and lastly the file
        arguments.add(classname);

        String[] args = new String[arguments.size()];

        arguments.toArray(args);

        return args;
    }

    public static void main(String args[])
        throws Exception
    {
        // Each argument is a schema system ID. The classes are generated into package prime.po
        // under jaxbTest and compiled in the same directory.
        InputSource[] schemas = new InputSource[args.length];
        for( int i=0; i<args.length; i++ )
        {
            schemas[i] = new InputSource(args[i]);
        }
        JAXBHelper.codeGen( schemas, null, "prime.po", "jaxbTest" );
        JAXBHelper.antCompile( "jaxbTest", "jaxbTest");
    }
}
