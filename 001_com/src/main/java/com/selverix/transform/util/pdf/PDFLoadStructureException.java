/*
 * Checked exception the PDF structure loader throws when the file defines no form fields; its
 * constructors pass message and cause on to Exception.
 */
package com.selverix.transform.util.pdf;

public class PDFLoadStructureException extends Exception {

    public PDFLoadStructureException(){}

    public PDFLoadStructureException(String msg){
        super(msg);
    }

    public PDFLoadStructureException(Throwable cause){
        super(cause);
    }

    public PDFLoadStructureException(String msg, Throwable cause){
        super(msg,cause);
    }
}
