package com.selverix.transform;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.stream.StreamResult;

/**
 * A special subtype of StreamResult used to inform a transformer
 * that it should write to a specific file instead of to an
 * output stream.
 */
public final class FileResult extends StreamResult
{
    // Override setting of outputstream since that is NOT the way a
    // file will be written to.
    public void setOutputStream(OutputStream outputStream)
    {}

    // Override setting of writer since that is NOT the way a
    // file will be written to.
    public void setWriter(Writer writer)
    {}

    // Override giving back an output stream.
    public OutputStream getOutputStream()
    {
        // Setters are ignored and both getters return null, so a transformer can only reach the
        // file through the system ID.
        return null;
    }

    // Override giving back writer.
    public Writer getWriter()
    {
        return null;
    }

    /**
     * The constructor the file must be given.
     */
    public FileResult(File file)
    {
        // StreamResult(File) records the file as the system ID, the only destination this result
        // exposes.
        super(file);
    }

    public String toString(){
        // Prints the file's system ID; falls back to the default form only if none is set.
        return getSystemId()!= null ? getSystemId(): super.toString();

    }
}
