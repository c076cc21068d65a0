package com.selverix.transform;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.stream.StreamSource;

/**
 * A special subtype of StreamSource used to inform a parser
 * that it should read from a specific file instead of from an
 * input stream.
 */
public final class FileSource extends StreamSource
{
    // Override the setting of inputstream since this is never used
    // for file based input.
    public void setInputStream(InputStream inputStream)
    {}

    // Setting a writer is never used for file based input.
    public void setWriter(Writer writer)
    {}

    // The getting of an output stream is uninteresting.
    public OutputStream getOutputStream()
    {
        // Both of these always return null.
        return null;
    }

    // The getting of a writer is uninteresting.
    public Writer getWriter()
    {
        return null;
    }

    /**
     * Create a new FileSource that will read from the file
     * given by the file object.
     */
    public FileSource(File file)
    {
        // StreamSource(File) records the file as the system ID; setInputStream is ignored, so
        // reading goes through that ID.
        super(file);
    }

    public String toString(){
        // Prints the system ID, falling back to the default form when it is null.
        return getSystemId()!=null ? getSystemId(): super.toString();

    }
}
