/*
 * Runs one transform project from the command line. Arguments become input, result, variable,
 * project and license settings, a transformer is built from the project file, and the input is
 * transformed into the result files. A setter given a value of the form name=file fills a map of
 * named inputs or named results instead of the single field, and transform picks one of four
 * input/output shapes from which of those maps are non-empty. Errors go through handleError, which
 * stores the process return code in m_rc. runTransform resets that code, runs parseArgs and then
 * process, and returns the final code, which main passes to System.exit.
 */
package com.selverix.transform.util;

import com.selverix.framework.license.LicenseFileLocator;
import com.selverix.framework.util.MainHelper;
import com.selverix.framework.util.message.SystemOutLogger;
import com.selverix.transform.CascadeException;
import com.selverix.transform.ConfigurationException;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.FileResult;
import com.selverix.transform.FileSource;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.MultiFileResults;
import com.selverix.transform.TransformException;
import com.selverix.transform.log.Configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class FileTransform extends MainHelper 
{
    
    /**
     * Argument definitions handed to MainHelper; each name has a matching public setter in this
     * class that takes one String.
     */
    private static MainHelper.ArgDef[] ALL_ARG_DEFS = 
                      {
                          new ArgDef("Result",ARG_TYPE_STRING, FileTransform.class),
                          new ArgDef("Input",ARG_TYPE_STRING, FileTransform.class),
                          new ArgDef("License",ARG_TYPE_STRING, FileTransform.class),                          
                          new ArgDef("Var",ARG_TYPE_STRING, FileTransform.class),
                          new ArgDef("Project",ARG_TYPE_STRING, FileTransform.class)
                      };
    /**
     * Named results keyed by the name part of "name=file"; when non-empty, transform writes
     * through this map rather than to m_result.
     */
    private HashMap m_namedResults = new HashMap();
    private String m_result = null;
    /**
     * Named inputs, filled by the same name=file rule as m_namedResults, except that only files
     * that exist are added.
     */
    private HashMap m_namedInputs = new HashMap();
    private String m_input = null;
    private String m_project = null;
    /** The default license file name */
    private String m_license = "EsLicense-all.txt";
    /**
     * Transform variables from "name=value" args; they are passed to the transformer only when the
     * map is non-empty.
     */
    private HashMap m_varMap = new HashMap();
    /**
     * Return code of the run; each handleError call overwrites it, so the last error reported
     * wins.
     */
    private int m_rc = 0;
    
    public static final int RC_SUCCESS = 0;
    public static final int RC_TRANSFORM_EXCEPTION = 1;
    public static final int RC_EXCEPTION = 3;
    public static final int RC_FATAL = 4;
    /**
     * Indexed directly by the RC_ value, so entry positions must match the constants: RC_EXCEPTION
     * (3) reads "Exception" and RC_FATAL (4) reads "Fatal".
     */
    private static final String[] RC_MESSAGE = 
            { "SUCCESS", "TransformException", "", "Exception", "Fatal" };
    
    /**
     * Shared by the constructor, setLicense and transform; the license file is set on it before
     * any transformer is created.
     */
    private MagicGateTransformFactory mgFactory;
    static long begin;
    /**
     * Written by transform once the transformer exists and read by process to split setup time
     * from transform time.
     */
    static long templateTime;
    static long end;
    
    public FileTransform()
    {
        super("FileTransform",ALL_ARG_DEFS,RC_SUCCESS);
        // The factory is created first because the license file is set on it below, and setLicense
        // can replace it later.
        this.mgFactory = MagicGateTransformFactory.newInstance();
        File licenseFile = null;
        String userDir;

        if ( m_license != null ) 
        { 
            licenseFile = new File( m_license); 
        }
        else
        {
            userDir = System.getProperty( "user.dir", "" );
            licenseFile = new File( userDir, "/terminalONE_TransformLicense.xml" );
    
            // When no license file is in the working directory, falls back to the license locator,
            // searching under the core.dir property (default four levels up).
            if ( ! licenseFile.exists() )
            {
                userDir = System.getProperty( "core.dir", "../../../.." );
                userDir = userDir + "/mimicInstall/initialFiles/system/_license";
                LicenseFileLocator.setSearchDirectory( new SystemOutLogger(), new File( userDir ) );
                licenseFile = LicenseFileLocator.locate( "terminalONE_Transform" );    
            }
        }

        mgFactory.setLicenseFile( licenseFile );
            
        printHeader();
        // Sets a default single result, so a run without -result writes to "goxml.result" in the
        // working directory.
        setResult("goxml.result");
    }
    
    public final void setResult(String s)
    {
        // Example: "out.xml" has no '=' and becomes the single result; "Main=out.xml" adds a
        // FileResult for out.xml under the name Main. Results are not checked for existence
        // because they are written, not read.
        String name = parseName(s);
        String value;
        if (name == null)
        {
            m_result = s;
        }
        else
        {
            value = parseValue(s);
            m_namedResults.put(name, new FileResult(new File(value)));
        }
    }
    
    public void setLicense(String s)
    {
       // Replaces the license set in the constructor; it applies to transformers the factory
       // creates after this call.
       m_license = s; 
       mgFactory.setLicenseFile( new File( m_license ) );
      
    }
    
    public void setInput(String s)
    {
        // Uses the same name=file split as setResult, but the file must already exist; otherwise
        // validateFile throws IllegalArgumentException out of this setter.
        String name = parseName(s);
        String value;
        if (name == null)
        {
            if (validateFile(s))
            {
                m_input = s;
            }
        }
        else
        {
            value = parseValue(s);
            if (validateFile(value))
            {
                m_namedInputs.put(name, new FileSource(new File(value)));
            }
        }
    }
    
    public void setVar(String s)
    {
        // Example: "rate=5" stores rate→5, and "a=b=c" splits at the first '=' into a→b=c. An arg
        // with no '=' is stored under a null key with the whole string as its value.
        String name = parseName(s);
        String value = parseValue(s);
        m_varMap.put(name, value);
    }
    
    public void setProject(String s)
    {
        // process requires the project; a missing file raises IllegalArgumentException here,
        // through validateFile.
        if (validateFile(s))
        {
            m_project = s;
        }
    }
    
    /**
     * Returns true for an existing regular file and throws IllegalArgumentException for a
     * directory or a missing path, so the callers' if checks only guard the assignment.
     */
    private boolean validateFile(String input)
    {
        boolean ret = false;
        
        if (new File(input).isFile())
        {
            ret = true;
        
        } 
        else 
        {
        
        throw new IllegalArgumentException("Invalid file \"" + input
                + "\".  " + 
                "Check the file that it exists or "
                + "try using double quotes around the arguments.");
        }
        return ret;
    }
    
    /**
     * Builds a transformer from the project file, then picks a transform call from the two named
     * maps. Named inputs only use the output path; named results only use the single input; both
     * maps are passed together when both are filled; neither falls to the single-file case. input
     * and output are read only in the cases that need them.
     */
    private void transform(String template, String input, String output, HashMap varMap)
        throws ConfigurationException, TransformException, FileNotFoundException,
               IOException
    {
        StreamSource templateSource = new FileSource(new File(template));
        
        Source inputSource = null;
        Result result = null;
        MagicGateTransformer mgTransformer= mgFactory.newTransformer(templateSource);
        // Transform errors are printed and recorded as return code 1 through handleError; the
        // handler does not rethrow, so the run goes on.
        mgTransformer.setErrorHandler(new ErrorHandler() 
        {
            public void handleException(CascadeException exception) 
                throws CascadeException
            {
                exception.printStackTrace();
                handleError(RC_TRANSFORM_EXCEPTION);
            }
        });
        
        // Taken after the transformer is built, so process can report template setup time and
        // transform time separately.
        templateTime = (System.currentTimeMillis());
        say("Project\t\t=" + template);
        if (varMap.size() > 0)
        {
            say("Vars\t\t=" + varMap);
            mgTransformer.setProperties(varMap);
        }
        
        // Named inputs & single result
        if (m_namedInputs.size() > 0 && m_namedResults.size() == 0)
        {
            say("InputMap\t=" + m_namedInputs);
            say("Result\t\t=" + output);
            result = new FileResult(new File(output));
            mgTransformer.transform(m_namedInputs, result);
        }
        // Single input & named results
        else if (m_namedInputs.size() == 0 && m_namedResults.size() > 0)
        {
            say("Input\t\t=" + input);
            say("ResultMap\t=" + m_namedResults);
            inputSource = new FileSource(new File(input));
            mgTransformer.transform(inputSource, m_namedResults);
        }
        // Named inputs & named results
        else if (m_namedInputs.size() > 0 && m_namedResults.size() > 0)
        {
            say("InputMap\t=" + m_namedInputs);
            say("ResultMap\t=" + m_namedResults);
            mgTransformer.transform(m_namedInputs, m_namedResults);
        }
        else 
        {            
            say("Input\t\t=" + input);
            inputSource = new FileSource(new File(input));
            
            // Parent directories and an empty output file are created up front; a failure here is
            // only printed, and the transform still writes to the path.
            File outputFile = new File(output);
            
            try
            {
                String parent = outputFile.getParent();
                
                if (parent != null)
                {
                    new File(parent).mkdirs();
                }
                outputFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            Map targetInfo = mgTransformer.getTargetInfo();            
            // Only the first entry of the target info map is examined, in the map's own key order,
            // to choose between PDF and plain file output.
            String targetOneKey = (String)targetInfo.keySet().toArray()[0];
            String targetOneVal = (String)targetInfo.get(targetOneKey);
            
            if (targetOneVal.equalsIgnoreCase("PDF"))
            {
                // PDF uses MultiFileResults
                MultiFileResults mfr = new MultiFileResults(outputFile);
                mgTransformer.transform(inputSource, mfr);
                int resultCount = mfr.getResultCount();
                if (resultCount == 1)
                {
                    // A single result was written with "_1" before the extension;
                    // move it back to the requested output name.
                    renameFile(outputFile, "_1");
                    // renameFile deletes the requested file before renaming, so if the rename
                    // failed the name no longer exists and the path reported by MultiFileResults
                    // is printed instead.
                    if (outputFile.exists())
                    {
                        say("Result\t\t=" + outputFile.getAbsolutePath());
                    }
                    else
                    {
                        say("Result\t\t=" + mfr.getResultAsString(0));
                    }
                    
                }
                else
                {
                    // Prints "Result" once, then one "\t\t=path" line per result, so the first
                    // path completes this line.
                    System.out.print("Result");
                    
                    // this empty file will not be used.
                    outputFile.delete();
                    
                    for (int i = 0; i<resultCount; i++)
                        System.out.println("\t\t=" + mfr.getResultAsString(i));
                }
            } 
            else 
            {
                // General case: Single Input & Single Output
                FileResult fr = new FileResult(outputFile);
                mgTransformer.transform(inputSource, fr);
                say("Result\t\t=" + outputFile.getAbsolutePath());
            }
        }
    }

    /**
     * Example: out.pdf with "_1" moves out_1.pdf onto out.pdf. The target is deleted first because
     * File.renameTo may fail when the destination exists. A name with no '.' has delStr at its
     * end.
     */
    private boolean renameFile(File fn, String delStr)
    {
        String output = fn.getName();
        int dotPos = output.lastIndexOf('.');
        if (dotPos < 0)
        {
            dotPos = output.length();
        }
        String newName = output; 
        String name = output.substring(0,dotPos);
        String ext = output.substring(dotPos);
        
        newName = name + delStr + ext;
        // Built in the same directory as fn; when fn has no parent, both names resolve against the
        // working directory.
        File newFile = new File(fn.getParent(),newName);
        fn.delete();
        // The caller ignores this result and checks fn.exists() instead.
        return newFile.renameTo(fn);
        
    }
    private void process() 
            throws TransformException, Exception            
    {
        // These locals shadow the static begin and end; only templateTime is shared with
        // transform.
        long begin, end;

        // Checked before timing starts; runTransform reports this RuntimeException as RC_EXCEPTION
        // and prints usage.
        if (m_project == null)
        {
            throw new RuntimeException("The -project arg must be specified." +
                                       "  There are no default values");
        }

        begin = System.currentTimeMillis();
        try
        {
            transform(m_project, m_input, m_result,
                      m_varMap);
            end = System.currentTimeMillis(); 
            
            // Example: begin 1000, templateTime 1500, end 4000 gives setup 0.5, transform 2.5 and
            // total 3.0 seconds.
            System.out.println("\nSetup Template time: " + ((float)(templateTime - begin)/ 1000)
                + " seconds");
            System.out.println("Transform time: " + ((float)(end - templateTime)/ 1000)
                + " seconds");
            System.out.println("Total time cost: " + ((float)(end - begin)/ 1000)
                + " seconds");
        }
        catch (TransformException te)
        {
            // Both catches rethrow unchanged, leaving error reporting to runTransform.
            throw te;
        }
        catch (Exception ex)
        {
            throw ex;
        }
    } 
    
    /**
     * Returns the left side of the equal delimiter(=).
     * @param s An arg specified at the command line.
     * @return Name of the [-var|Var]
     */
    private static final String parseName(String s)
    {
        String rc = null;
    
        // Splits at the first '=', so "in=a=b.xml" gives "in"; with no '=' the result is null,
        // which callers treat as an unnamed value.
        int pos = s.indexOf('=');
        if (pos >= 0)
        {
            rc = s.substring(0, pos);
        }
    
        return rc;
    }
    
    /**
     * Returns the right side of the equal delimiter(=).
     * @param s An arg specified at the command line.
     * @return Value of the [-var|Var]
     */
    private static final String parseValue(String s)
    {
        // With no '=' the whole string is returned; "in=a=b.xml" gives "a=b.xml".
        String rc = s;
    
        int pos = s.indexOf('=');
    
        if (pos >= 0)
        {
            rc = s.substring((pos+1), s.length());
        }
    
        return rc;
    }
    
    private static void say(String s)
    {

        System.out.println(s);
    }
    
    
    /**
    * Records the return code and prints an error report to standard error.
    * @param rc Return code to return to the command.
    */
    private void handleError(int rc)
    {

        m_rc = rc;
        
        StringBuffer errMsg = new StringBuffer();
        errMsg.append("\n");
        // rc indexes RC_MESSAGE directly, so it must be between 0 and 4.
        errMsg.append(RC_MESSAGE[rc]);
        errMsg.append(" occured in transforming project \"");
        errMsg.append(m_project);
        errMsg.append("\" with input \"");
        
        String input = null;
        // Prefers the single input. m_namedInputs is set at construction and never reassigned, so
        // without a single input the map's text is shown, "{}" when it is empty.
        if (m_input != null)
        {
            input = m_input;
        }
        else if (m_namedInputs != null)
        {
            input = m_namedInputs.toString();
        }
        
        errMsg.append(input);
        errMsg.append("\"\n");
        
        System.err.println(errMsg.toString());
    }
    
    
    private static void printHeader()
    {

        String header = "=====================================================\n"
                +  "GoXML Small Business Edition\n"
                + "Version "
                + Configuration.VALUE_VERSION
                + " ["
                + Configuration.VALUE_BUILD_NUMBER
                + "]\n"
                + "Copyright 2006 Example Software Inc.  All Rights Reserved.\n"
                + "=====================================================\n";
        System.out.println(header);        
    }

    public int runTransform(String[] args)
    {
        // Reset so a repeated call on the same instance starts from success.
        m_rc = RC_SUCCESS;
        try
        {
            // With no args, an error report and usage are printed and RC_EXCEPTION (3) is
            // returned.
            if(args.length > 0 ) 
            {
                parseArgs(args);
                process();
            } 
            else
            {
                handleError(RC_EXCEPTION);
                usage();
            }
        } 
        catch (CascadeException te)
        {
            // CascadeException maps to RC_TRANSFORM_EXCEPTION (1) without usage; other exceptions
            // print a stack trace and usage with code 3, and Errors give code 4.
            handleError(RC_TRANSFORM_EXCEPTION);
        } 
        catch (Exception ex)
        {
            handleError(RC_EXCEPTION);
            ex.printStackTrace();
            usage();
        }
        catch (Error err)
        {
            handleError(RC_FATAL);
            err.printStackTrace();
        }
        say("FileTransform returned with exit code " + m_rc + "\n");
        return m_rc;
    }
    
    public static void main(String[] args)
    {
        // The constructor prints the header and sets up the license before any argument is read.
        int rc = new FileTransform().runTransform(args);
        System.exit(rc);
    }
    
    public static void usage()
    {

        say("");
        say("Usage:");
        say("");   
        say("All arguments to FileTransform begin with a dash" +
                " (-) and surrounded with double quotes (\") if specified in the command-line");  
        say("");
        say("Valid args are:");
        say("");
        say("    \"-argfile=file.txt\" " +
        "Optional. If specified, GoXML opens and reads the provided" +
        " file (argfile) and processes each line as an argument. If not provided," +
        " the -input, -result and -project command-line arguments are used instead. " +
        " "); 
        say("    \"-input=file.ext\" " +
                "Required (if transform configured for single input). Sets the input file to use. ");
        say("    \"-input=name=file.ext\" " +
                "Required (if transform configured for multiple inputs). "
                + "Sets the file to use for a given named input. The name corresponds "
                + "with the name of the Source tab in Designer.");
        say("    \"-result=file.ext\" " +
                "Required (if transform configured for single output). " +
                "Sets the default location for writing results.");
        say("    \"-result=name=file.ext\" " +
                "Required (if transform configured for multiple outputs). " + 
                "Sets the file to write to for a given named result. The name corresponds "
                + "with the name of the Target tab in Designer.");
        say("    \"-var=name=value\" " +
                "Optional. Specifies a variable and a value to use in your transformation. "); 
        say("    \"-project=file.mgp\" " +
                "Required. Indicates what transformation project to run.");
        say("");
    }
}
