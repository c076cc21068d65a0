/*
 * Writes each TableElement passed to writeNode as delimited text on the inherited writer, and
 * ignores any other node. The first call reads the delimiter from the parameters. The first table
 * written fixes the column list, which is reused for every later table until reset clears it. Each
 * table gets a header line of column names unless it is already marked written, then one line per
 * row. The row list is then cleared, so a later call with the same table writes only rows added
 * since. An outputType other than 2 is rejected with code 300-0004 for -1 and 300-0001 otherwise.
 */
package com.selverix.transform.kernel.output;

import com.selverix.transform.LicenseException;
import com.selverix.transform.debug.Configure;
import com.selverix.transform.log.LogConfigurator;
import com.selverix.transform.dom.TableElement;
import com.selverix.transform.dom.ValueField;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.util.StringCharUtil;
import com.selverix.transform.util.TransformException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Node;

public class CsvWriter extends AbstractOutputWriter {

    private final char quoteChar = '"';
    private final char newline = '\n';
    /**
     * readDelimiter sets delimiterChar and delimiterString together. escape tests values against
     * the char, and writeTable writes the string between fields.
     */
    private char delimiterChar = ',';
    public String delimiterString = ",";
    /**
     * Null until the first table is written; captureColumns fills it and reset clears it again.
     */
    private String[] columnNames = null;


    public CsvWriter(Configure conf) {
        config = conf;
    }

    public void writeNode( Node element ) throws CobolOutputException {
        super.begin();

        // The delimiter is read only on the call that finds initialized false, so a change to the
        // parameter afterwards has no effect.
        if (!initialized) {
            initialized = true;
            readDelimiter();
        }

        if ( LogConfigurator.getLog() != null && LogConfigurator.getLog().isEnabled() ) {
            LogConfigurator.getLog().log("Start to write out CSV table");
        }

        if (element instanceof TableElement) {
            TableElement table = ( TableElement )element;
            if (outputType == 2) {
                if ( writer != null ) {
                    // With stringOutput the written flag is cleared, so this call writes the
                    // table's header line again.
                    if ( stringOutput ) {
                        table.setWritten( false );
                    }
                    writeTable( table, writer );
                }
            } else if (outputType == -1) {
                throw new CobolOutputException("ERROR", "300-0004", new String[] { "CSV" });

            } else {
                throw new CobolOutputException("ERROR", "300-0001", new String[] { "CSV" } );
            }
        }
    }

    private void writeTable(TableElement table, BufferedWriter out)
            throws CobolOutputException {

        // The column count comes from the first table, and every row must hold at least that many
        // fields. Extra fields past that count are not written.
        if (columnNames == null) {
            captureColumns( table );
        }

        int size = columnNames.length;
        List recordList = table.getRows();
        int  valueNo =  recordList.size();
        try {
            // The header goes out once per table object; setting the flag stops a repeat when the
            // same table is passed in again.
            if (!table.isWritten()) {
                for ( int i = 0; i < size; i++ ) {
                    out.write( escape( columnNames[i] ) );
                    if ( i < size - 1 ) {
                        out.write( delimiterString );
                    }
                }
                out.newLine();
                table.setWritten( true );
            }

            for (int i = 0; i < valueNo; i++) { // for i
                ValueField[] tempFields = (ValueField[])recordList.get( i );
                for (int j1 = 0; j1 < size; j1++) {
                    // A null value becomes an empty field, so every row still gets size - 1
                    // delimiters and stays aligned with the header.
                    if (tempFields[j1].getValue() != null) {
                        out.write( escape( tempFields[j1].getValue() ) );
                    } else {
                        out.write( "" );
                    }
                    if (j1 < size - 1) {
                        out.write( delimiterString );
                    }
                }
                out.newLine();
            }
            out.flush();
            // Rows are cleared only after a successful flush; if writing fails, the rows stay in
            // the list.
            recordList.clear();
        } catch (IOException ioe) {
            throw new CobolOutputException("FATAL_ERROR", ioe);
        } catch (LicenseException te) {
            throw new CobolOutputException( te.getLevel(), te );
        }
    }

    /**
     * Quotes are doubled. The value is wrapped in quotes when it holds a quote, the delimiter or a newline,
     * so a,"b becomes "a,""b".
     */
    private String escape(String value) {
        StringBuffer sb = new StringBuffer( value.length() );
        boolean wrapper = false;
        // Only '\n' triggers quoting among line-break characters; a lone '\r' is copied without
        // wrapping the value.
        for (int i = 0; i < value.length(); i++) { //for i
            char c = value.charAt(i);
            if (c == quoteChar) {
                sb.append( quoteChar );
                wrapper = true;
            } else if (c == delimiterChar || c == newline) {
                wrapper = true;
            }
            sb.append(c);
        }
        if ( wrapper ) {
            sb.insert( 0, quoteChar );
            sb.insert( sb.length(), quoteChar );
        }
        return sb.toString();
    }


    private void readDelimiter() throws CobolOutputException {
        // Parameter keys are upper case, so this looks up "DELIMITER". If it is absent or
        // evaluates to empty text, the comma default stays.
        VariableExpression delVariable = (VariableExpression)parameters.get("delimiter".toUpperCase());
        String aDelimiter = null;

        if (delVariable != null) {
            try {
                aDelimiter = delVariable.evaluate();
            } catch (LicenseException te) {
                throw new CobolOutputException( "ERROR", te );
            }
        }

        if (aDelimiter != null && aDelimiter.length() > 0) {
            try {
                // A value that StringCharUtil.toChar rejects is reported as code 401-0002, with
                // the given text as its argument.
                delimiterChar = StringCharUtil.toChar( aDelimiter );
                delimiterString = String.valueOf( delimiterChar );
            } catch (TransformException ue) {
                throw new CobolOutputException("ERROR",
                        "401-0002", new String[] { aDelimiter });
            }
        }
    }

    public void reset() {
        super.reset();
        // Clearing the captured columns makes the next table written define the header again.
        columnNames = null;
    }

    private void captureColumns( TableElement table ) {
        String[] names = table.getColumnNames();

        // A trailing filter column is dropped; for example, names [A, B, __FAKED_FILTER_ELEMENT__]
        // give columnNames [A, B]. The array must not be empty, since its last index is read.
        if ( "__FAKED_FILTER_ELEMENT__".equals( names[names.length - 1] ) ) {
            columnNames = new String[names.length - 1];
            System.arraycopy( names, 0, columnNames, 0, columnNames.length );
        } else {
            columnNames = names;
        }
    }
}
