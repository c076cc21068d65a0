package com.selverix.transform.util.io;

import com.selverix.transform.util.xml.ParserHelper;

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
 * This utility class provides static utility methods for file operations.
 *
 */
public class FileUtil {
	
	/**
	 * Gets a Writer according to the uri.
     * @param uri the URI.
     * @return Writer
     * @throws IOException if an I/O exception occurred.
	 */
    public static Writer getWriter(String uri)
    throws IOException {
        try {
            URL url = new URL(uri);
            String filePath = filePath(url);
            // Only file: URIs with an absolute path are written directly; any other URL goes
            // through a URLConnection.
            if (uri.startsWith("file:/") && filePath.startsWith("/")) {
                // remove / prefix on windows
                if (filePath.length() > 2 && filePath.charAt(2) == ':') {
                    filePath = filePath.substring(1);
                }
                
                return new FileWriter(filePath);
            } else {
                URLConnection conn = url.openConnection();
                // Output must be enabled before getOutputStream, otherwise URLConnection refuses
                // to return a stream.
                conn.setDoOutput(true);
                
                // No encoding is given, so the platform default charset is used.
                return new OutputStreamWriter(conn.getOutputStream());
            }
        } catch (MalformedURLException mue) {
            //if MalformedURLException occurred, treats the uri
			//as a file path.
            return new FileWriter(uri);
        }
    }
    
	/**
	 * Gets a Writer according to the uri and the encoding.
	 * @param uri the URI.
     * @param encoding the encoding.
     * @return Writer
     * @throws IOException if an I/O exception occurred.
	 */
    public static Writer getWriter(String uri, String encoding)
    throws IOException {
        try {
            URL url = new URL(uri);
            String filePath = filePath(url);
            if (uri.startsWith("file:/") && filePath.startsWith("/")) {
                // remove / prefix on windows
                if (filePath.length() > 2 && filePath.charAt(2) == ':') {
                    filePath = filePath.substring(1);
                }
                
                // The encoding name is applied only to the writer; the bytes go straight to the
                // file.
                FileOutputStream fos = new FileOutputStream(filePath);
                try {
                    return new OutputStreamWriter(fos, encoding);
                } catch (IOException ioe) {
                    fos.close();
                    throw ioe;
                }
            } else {
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                return new OutputStreamWriter(conn.getOutputStream(), encoding);
            }
        } catch (MalformedURLException mue) {
            //if MalformedURLException occurred, treats the uri
			//as a file path.
            FileOutputStream fos = new FileOutputStream(uri);
            try {
                return new OutputStreamWriter(fos, encoding);
            } catch (IOException ioe) {
                fos.close();
                throw ioe;
            }
        }
    }

	/**
	 * Gets a OutputStream according to the uri.
     * @param uri the URI.
     * @return OutputStream
     * @throws IOException if an I/O exception occurred.
	 */	
    public static OutputStream getOutputStream(String uri)
    throws IOException {
        return getOutputStream(uri, false);
    }

	/**
	 * Gets a OutputStream according to the uri; a file is opened in append mode when append is
	 * true.
     * @param uri the URI.
     * @param append whether a file keeps what it holds.
     * @return OutputStream
     * @throws IOException if an I/O exception occurred.
	 */
    public static OutputStream getOutputStream(String uri, boolean append)
    throws IOException {
        try {
            URL url = new URL(uri);
            String filePath = filePath(url);
            if (uri.startsWith("file:/") && filePath.startsWith("/")) {
                // remove / prefix on windows
                if (filePath.length() > 2 && filePath.charAt(2) == ':') {
                    filePath = filePath.substring(1);
                }
                return new FileOutputStream(filePath, append);
            } else {
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                return conn.getOutputStream();
            }
        } catch (MalformedURLException mue) {
            //if MalformedURLException occurred, treats the uri
			//as a file path.
            return new FileOutputStream(uri, append);
        }
    }
	
    /**
     * Gets the path of the URL with its escapes decoded, or as written when it is no valid URI
     * (for example with unescaped spaces).
     */
    private static String filePath(URL url) {
        try {
            String decoded = url.toURI().getPath();
            if (decoded != null) {
                return decoded;
            }
        } catch (URISyntaxException e) {
            // keep the path as written
        }
        return url.getFile();
    }

    /**
     * Gets a Reader according to the URI.
     * @param uri the URI.
     * @return Reader
     * @throws IOException if an I/O exception occurred.
     */
    public static Reader getReader(String uri)
    throws IOException {
        
        String systemid = ParserHelper.getSystemID(uri);
        
        URL url = new URL(systemid);
        
        // The reader uses the platform default charset.
        return new InputStreamReader(url.openStream());
    }
    
    /**
     * Get InputStream according to URI.
     * @param uri the URI.
     * @return An input stream to read data from the given URI
     * @throws IOException if an I/O exception occurred. 
     */
    public static InputStream getInputStream(String uri)
    throws IOException {
        
        String systemid = ParserHelper.getSystemID(uri);
        
        URL url = new URL(systemid);
        
        return url.openStream();
    }
    
    /**
     * Get a directory name holding external functions based on the system ID of
     * a template.
     * 
     * @see #getExternalFolder
     * @param templateSystemId the system id of a template
     * @return the full path name of a directory
     * @throws MalformedURLException on a malformed URL
     */
    public static String getExternalFunctionFolder(String templateSystemId)
    throws MalformedURLException {
        return getExternalFolder(templateSystemId, "external_functions");
    }
    
    /**
     * Get a directory name holding external preparsers based on the system ID
     * of a template.
     * 
     * @see #getExternalFolder
     * @param templateSystemId the system id of a template
     * @return the full path name of a directory
     * @throws MalformedURLException on a malformed URL
     */
    public static String getExternalPreparserFolder(String templateSystemId)
    throws MalformedURLException {
        return getExternalFolder(templateSystemId, "external_preparsers");
    }
    
    /**
     * Get a directory name holding external files (preparsers or functions)
     * based on the system ID of a template and a prospective external file directory.
     * External files folders must be located in the same directory as the 
     * template file. If null, then return the same name as the folder.
     * @param templateSystemId the system id of a template
     * @param folder the prospective external file directory
     * @return the full path name of a directory, otherwise <code>folder</code>
     * if <code>templateSystemId</code> is not specified.
     * @throws MalformedURLException on a malformed URL
     */
    private static String getExternalFolder(String templateSystemId, String folder)
    throws MalformedURLException {
    	// With no template the folder name is returned unchanged, so it stays relative.
    	if (templateSystemId != null) {
	        if (templateSystemId.startsWith("file:")) {
	            URL url = new URL(templateSystemId);
	            // The result keeps the file: protocol, so this branch returns a URL string while
	            // the other branch returns a platform path. For example "file:/a/b/t.xsl" gives
	            // "file:/a/b/external_functions".
	            String filePath = url.toString();
	            String path = null;
	            if (filePath.length() == 0) {
	                path = "/" + folder;
	            } else {
	                int loc = filePath.lastIndexOf("/");
	                if (loc == -1) {
	                    path = "/" + folder;
	                } else {
	                    path = filePath.substring(0, loc + 1) + folder;
	                }
	            }
	            url = new URL(path);
	            return url.toString();
	        } else {
	            // If the template path has no parent, getParent is null and the folder resolves
	            // against the working directory.
	            String parent = new File(templateSystemId).getParent();
	            return new File(parent, folder).getAbsolutePath();
	        }
    	} else {
    		return folder;
    	}
    }
    
    /**
     * Gets the full path according to the URI.
     * @param parentId the URI of the parent.
     * @param relativeId the URI of the child.
     * @return the full path
     */
    public static String fullPath(String parentId, String relativeId) {
        // Resolution order is: relativeId as a file beside parentId, then relativeId as a URL,
        // then relativeId relative to parentId as a URL. The first one that exists wins, otherwise
        // relativeId is returned unchanged.
        String path = null;
        File parent = new File(parentId);
        if (parent.isDirectory()) {
            path = parent.toString();
        } else {
            // For a bare file name this is null, and the file lookup is skipped.
            path = parent.getParent();
        }
        
        if (path != null) {
	        File file = new File(path, relativeId);
	        if (file.exists()) {
	            return file.getAbsolutePath();
	        }
        }
        
        try {
            URL url = new URL(relativeId);
            //openStream to ensure we have a valid resource
            url.openStream().close();
            return url.toString();
        } catch (MalformedURLException mue) {
        	//see if we can parse parentId as a URL and look in 
        	//that directory
        } catch (IOException ioe) {
        	//see if we can parse parentId as a URL and look in
        	//that directory
        }
        	
        try {
            URL url = new URL(parentId);
            String filePath = url.getFile();
            path = null;
            if (filePath.length() == 0) {
                path = "/" + relativeId;
            } else {
                int loc = filePath.lastIndexOf("/");
                if (loc == -1) {
                    path = "/" + relativeId;
                } else {
                    //relativeId may contain backslashes, use URL separators
                    path = filePath.substring(0, loc + 1) + relativeId.replace('\\', '/');
                }
            }
            // Protocol, host and port come from parentId; only the path is replaced.
            url = new URL(url.getProtocol(), url.getHost(), url.getPort(), path);
            url.openStream().close();
            return url.toString(); 
        } catch (MalformedURLException mue) {
            //do nothing here
        } catch (IOException ioe) {
            //do nothing here
        }
        
        //return what we were given
        return relativeId;
    }
    
	/**
	 * Gets a new String by appending a _<code>count</code> before the . of the
	 * <code>filename</code>. For example, if the <code>filename</code> is
	 * "abc.xml", <code>appendPostfix(filename, 5)</code> will return
	 * "abc_5.xml".
	 * 
	 * @param filename
	 *            the filename
	 * @param count
	 *            the integer number, which will be appended
	 * @return the formatted filename
	 */
    public static String appendPostfix(String filename, int count) {
    	StringBuffer sb = new StringBuffer(48);
        int index = filename.lastIndexOf(".");
        // A name with no dot, or with a trailing dot, gets the suffix at the end. For example
        // "abc" gives "abc_5" and "abc." gives "abc._5".
        if (index != -1 && index < filename.length() - 1) {
            sb.append(filename.substring(0, index));
            sb.append("_").append(count).append(".");
            sb.append(filename.substring(index + 1));
        } else {
            sb.append(filename).append("_").append(count);
        }
        
        return sb.toString();
    }
}
