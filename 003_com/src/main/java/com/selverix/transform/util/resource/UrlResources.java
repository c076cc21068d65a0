package com.selverix.transform.util.resource;

import com.selverix.transform.util.reader.ReaderFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helpers for opening readers, writers and streams on URLs or plain file
 * paths, and for resolving paths relative to a base location.
 */

public class UrlResources
{
    /**
     * Obtain a <code>Writer</code> for the given URL or file path.
     */
    public static Writer openWriter( String systemid ) throws IOException
    {
	// A string the URL constructor rejects, such as "C:\temp\out.xml" or "out/result.xml", throws
	// MalformedURLException and is opened as a plain file path in the catch block.
	try
	{
	    URL url = new URL( systemid );
	    String filePath  = filePath( url );
	    
	    // strangely, if it starts with 'file:/', and not 'file://', getFile() 
	    // returns a path like '/C:/temp/foo.xml ' (with the leading forwardslash).
	    // In this case, we want to use 'C:/temp/foo.xml' instead of '/C:/temp/foo.xml',
	    // because the URL.openConnection() for that returns a garbleged filename
	    // like '/C:/temp/C%3A/temp/foo.xml'.  This handles both windoze type
	    // paths, and forward-slashed based paths like on unix systems.
	    if( systemid.startsWith( "file:/" ) && filePath.startsWith( "/" ) )
	    {
		// Index 2 is the drive colon once the leading slash is counted: "/C:/temp/foo.xml" drops
		// one character to give "C:/temp/foo.xml", while "/tmp/foo.xml" is kept as it is.
		if( filePath.length() > 2 && filePath.charAt(2) == ':' )
		{
		    // has a windoze style path
		    filePath = filePath.substring( 1 );
		}
		return new FileWriter( filePath );
	    }
	    else
	    {
		URLConnection   conn = url.openConnection();
		
		// Output has to be enabled before getOutputStream() is called, because a connection cannot
		// be reconfigured once it is connected.
		conn.setDoOutput(true);
		// The writer encodes with the platform default charset. Closing it is up to the caller.
		return new OutputStreamWriter( conn.getOutputStream() );
	    }
	}
	catch( MalformedURLException mue )
	{
	    return new FileWriter( systemid );
	}
    }


    /**
     * Obtain a <code>java.io.OutputStream</code> for the given URL or
     * file path.
     */
    public static OutputStream openOutputStream( String systemid ) 
	    throws IOException
    {
	// Follows the same rules as openWriter but returns raw bytes, so no charset is involved.
	try
	{
	    URL url = new URL( systemid );
	    String filePath  = filePath( url );
	    
	    // strangely, if it starts with 'file:/', and not 'file://', getFile() 
	    // returns a path like '/C:/temp/foo.xml ' (with the leading forwardslash).
	    // In this case, we want to use 'C:/temp/foo.xml' instead of '/C:/temp/foo.xml',
	    // because the URL.openConnection() for that returns a garbleged filename
	    // like '/C:/temp/C%3A/temp/foo.xml'.  This handles both windoze type
	    // paths, and forward-slashed based paths like on unix systems.
	    if( systemid.startsWith( "file:/" ) && filePath.startsWith( "/" ) )
	    {
		if( filePath.length() > 2 && filePath.charAt(2) == ':' )
		{
		    // has a windoze style path
		    filePath = filePath.substring( 1 );
		}
		return new FileOutputStream( filePath );
	    }
	    else
	    {
		URLConnection   conn = url.openConnection();
		
		conn.setDoOutput(true);
		return conn.getOutputStream();
	    }
	}
	catch( MalformedURLException mue )
	{
	    return new FileOutputStream( systemid );
	}	
    }


    /**
     * The path of the URL with its escapes decoded, or as written when it is no valid URI (for
     * example with unescaped spaces).
     */
    private static String filePath( URL url )
    {
	try
	{
	    String decoded = url.toURI().getPath();
	    if( decoded != null )
	    {
		return decoded;
	    }
	}
	catch( URISyntaxException e )
	{
	    // keep the path as written
	}
	return url.getFile();
    }


   /**
     * Obtain a <code>Reader</code> for the given URI.
     */
    public static Reader openReader( String systemid ) throws IOException
    {
	    // There is no file-path fallback here. If the converted id is still not a URL,
	    // MalformedURLException, itself an IOException, reaches the caller.
	    String id = ReaderFactory.toSystemId( systemid );
	    URL url = new URL(id);
	    // Decodes with the platform default charset.
	    InputStreamReader reader = new InputStreamReader(url.openStream());
	    return reader;
    }


    /**
     * Obtain an <code>InputStream</code> for the given URI.
     */
    public static InputStream openStream( String systemid ) throws IOException
    {
	    String id = ReaderFactory.toSystemId( systemid );
	    URL url = new URL(id);
	    InputStream stream = url.openStream();
	    return stream;
    }

    /**
     * Method used to obtain the folder where the external functions (if any)
     * can be found.
     * @exception MalformedURLException if a URL cannot be created from the system id.
     */
    public static String externalFunctionsPath( String templateSystemId )
	    throws MalformedURLException
    {
	return siblingFolderPath(templateSystemId, "external_functions");
    }


    /**
     * Method used to obtain the folder where the external preparsers (if any)
     * can be found.
     * @exception MalformedURLException if a URL cannot be created from the system id.
     */
    public static String externalPreparsersPath( String templateSystemId )
	    throws MalformedURLException
    {
	return siblingFolderPath(templateSystemId, "external_preparsers");
    }


    /**
     * Returns the folder named s beside the template. For example, "file:/opt/t/main.tpl" gives
     * "file:/opt/t/" plus s, and "/opt/t/main.tpl" gives the absolute path "/opt/t/" plus s. A
     * null template returns s unchanged.
     */
    private static String siblingFolderPath( String templateSystemId, String s ) throws MalformedURLException
    {
	if( templateSystemId != null )
	{
	    if( templateSystemId.startsWith( "file:" ) )
	    {
		URL url = new URL(templateSystemId);
		// Parsing first means a malformed "file:" id fails here with MalformedURLException, before
		// any slicing is done.
		templateSystemId = url.toString();

		String path = null;
		
		// get the folder of the template system id
		if( templateSystemId.length() == 0 )
		    path = "/" + s;
		else
		{
		    int loc = templateSystemId.lastIndexOf("/");
		    if(loc == -1)
			path = "/" + s;
		    else
			path = templateSystemId.substring(0, loc + 1) + s;
		}

		url = new URL(path);

		return url.toString();
	    }
	    else
	    {
		// we have a plain file path as input
		String dir = new File(templateSystemId).getParent();
		// When the template is a bare name with no parent, dir is null, and File(null, s) resolves
		// s against the current directory.
		File path = new File(dir, s);
		return path.getAbsolutePath();
	    }
	}
	else
	{
	    return s;
	}
    }


    /**
     * @param parentId The base URL or file path
     * @param relativeId A URL or path, possibly relative to <code>'parentId'</code>.
     * @return <code>'relativeId'</code> itself if it can be opened as a URL,
     * otherwise the URL or absolute file path obtained by resolving it against
     * <code>'parentId'</code>.  If nothing can be resolved,
     * <code>'relativeId'</code> is returned unchanged.
     */
    public static String resolveRelativeUri( String parentId, String relativeId )
    {
	// The attempts run in this order: relativeId on its own, then relativeId against parentId as a
	// URL, then as a local file, and finally relativeId unchanged. A URL attempt counts only if
	// openStream() succeeds, so an unreachable URL falls through to the next one.
	URL url = null;

	// first try relativeId as a URL on its own
	try
	{
	    url = new URL(relativeId);
	    InputStream is = url.openStream();
	    is.close();
	    return url.toString();
	}
	catch( MalformedURLException mue1 )
	{
	    // fall thru
	}
	catch( IOException ioe )
	{
	    // fall thru
	}

	try
	{
	    url = new URL(parentId);
	    String s  = url.getFile();
	    String path = null;
	    
	    // get the folder of the template system id
	    if( s.length() == 0 )
		path = "/" + relativeId;
	    else
	    {
		int loc = s.lastIndexOf("/");
		if(loc == -1)
		    path = "/" + relativeId;
		else
		    path = s.substring(0, loc + 1) + relativeId.replace('\\', '/');
	    }
	   
	    // Protocol, host and port are taken from parentId, so a relative id stays on the parent's
	    // server.
	    url = new URL(url.getProtocol(), url.getHost(), url.getPort(), path);
	    InputStream is = url.openStream();
	    is.close();
	    return url.toString();   // success, return the full path to the file
	}
	catch(MalformedURLException mue2)
	{
	    // fall thru
	}
	catch(IOException ioe)
	{
	    // fall thru
	}


	/*
	 * If all of that fails, then try it as a plain local file path.
	 */
	String path = null;
	File parentFile = new File( parentId );
	
	// A directory parentId is itself the base, while a file parentId contributes its parent
	// folder.
	if( parentFile.isDirectory() )
	{
	    path = parentFile.toString();
	}
	else
	{
	    // this returns null if it's just "foo" with no leading slash
	    // because it's a file in the default directory
	    path = parentFile.getParent();
	}
	if( path != null )
	{
	    File file = new File( path, relativeId);
	    // Only a file that exists counts as resolved. Otherwise relativeId is returned as given.
	    if( file.exists() )
	    {
		return file.getAbsolutePath();
	    }
	}


	// finally, all attempts to resolve failed, just
	// return the relativeId unchanged.
	return relativeId;	
    }



    /**
     * Inserts "_cntr" before the last extension: "report.xml" with 3 gives "report_3.xml". With no
     * dot, or a trailing dot, the suffix goes at the end, so "notes" gives "notes_3" and "notes."
     * gives "notes._3".
     */
    public static String suffixedFilename( String filename, int cntr )
    {
	StringBuffer sb = new StringBuffer(48);
	
	// now convert file.foo to file_0.foo
	int index = filename.lastIndexOf(".");    // look for a suffixed ".someExt" file
	if( index != -1 && index < filename.length()-1 )
	{
	    sb.append( filename.substring( 0, index ) );
	    sb.append("_").append(cntr).append(".");
	    sb.append( filename.substring( index+1 ) );
	}
	else
	{
	    sb.append( filename ).append("_").append(cntr);
	}
	return sb.toString();
    }
}
