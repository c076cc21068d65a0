package com.selverix.transform.util.visitor;

import com.selverix.transform.LicenseException;
import com.selverix.transform.util.cobol.CobolException;
import com.selverix.transform.util.cobol.CopybookNode;
import com.selverix.transform.util.reader.BytesReader;

import java.io.IOException;

import org.xml.sax.ContentHandler;

/**
 * Base ExtraVisitor that does nothing: visit and visitElement always return null, so subclasses
 * must override them to produce output.
 */
public class BaseNodeVisitor
        implements ExtraVisitor {

    /**
     * This stays null when the no-arg constructor is used.
     */
    protected ContentHandler contentHandler = null;
    /* encoding of the input data. */
    protected int encoding = 1;
    /* byte reader supplying the data. */
    protected BytesReader context = null;

    /**
     * constructor, takes contentHandler to use as output stream.
     */
    public BaseNodeVisitor(ContentHandler aContentHandler, int encoding)
    {
        contentHandler = aContentHandler;
        this.encoding = encoding;
    }

    /**
     * constructor, takes no args.
     */
    public BaseNodeVisitor()
    {

    }

    /**
     * Neither constructor sets context, so it stays null until this is called.
     */
    public void setContext(BytesReader context)
    {
        this.context = context;
    }

    public Object visit(CopybookNode in, Object helperObj)
            throws IOException, LicenseException, CobolException {


        return null;
    }

    protected Object visitElement(CopybookNode in, Object helperObj)
            throws Exception {


        return null;
    }

    /**
     * log a message for information.
     */
    public static void printLog(Object in) {
        // All three log methods write to System.out, including errors.
        System.out.println("EventNodeVisitor-print: " + in);
    }

    /**
     * log a message for debugging.
     */
    public static void debugLog(Object in) {
        System.out.println("EventNodeVisitor-debug: " + in);
    }

    /**
     * log a problem.
     */
    public static void errorLog(Object in) {
        System.out.println("EventNodeVisitor-error: " + in);
    }
}
