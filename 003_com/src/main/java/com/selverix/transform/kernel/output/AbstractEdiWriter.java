package com.selverix.transform.kernel.output;

import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.VariableExpression;
import com.selverix.transform.dictionary.DictionaryStructureException;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.EdiDictionary;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.DocumentFormat;
import com.selverix.transform.util.resource.UrlResources;

import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractEdiWriter extends AbstractOutputWriter {

    protected char segmentTerminator;

    protected boolean segmentLine;

    protected char elementDelimiter;

    protected char componentDelimiter;

    protected char escapeChar;

    protected char decimalMark = '.';

    protected boolean validating;

    protected String loopPath;

    protected Node currentNode;

    protected Node loopNode;

    protected Node parentNode;

    protected int extraSegCount;

    protected int groupCount;

    public transient boolean pendingFlush;

    protected String lastTag;

    protected int trnCount;

    protected int grpCount;

    protected int segCount;

    protected EdiDictionary writer2;

    protected AbstractEdiWriter(Configure conf) {
        config = conf;
        segmentLine = true;
    }

    public abstract String getHeaderTag();
    public abstract StringBuffer writeHeader(Node header, StringBuffer buffer) throws DictionaryStructureException,
            EdiWriteException;
    protected abstract byte getSyntaxId();
    protected abstract String getMessageTag();
    protected abstract String getTrailerTag();
    protected abstract String getGroupTag();
    protected abstract String getGroupTrailerTag();

    public char getSegmentTerminator() {
        return segmentTerminator;
    }

    public boolean isSegmentLine() {
        return segmentLine;
    }

    public char getElementDelimiter() {
        return elementDelimiter;
    }

    public char getComponentDelimiter() {
        return componentDelimiter;
    }

    public char getEscapeChar() {
        return escapeChar;
    }

    public char getDecimalMark() {
        return decimalMark;
    }

    public boolean isValidating() {
        return validating;
    }

    public void writeNode(Node element) throws CobolOutputException {
        super.begin();
        try {
            if (!initialized) {
                initialized = true;
                configure( parameters );
                loopNode = findLoopNode( element );

                if (loopNode != null) {
                    parentNode = loopNode.getParentNode();
                }
                currentNode = element;
                extraSegCount = 0;
                groupCount = 0;
                pendingFlush = false;
            } else {
                if (outputType == 2) {
                    lastTag = null;
                    trnCount = 0;
                    grpCount = 0;
                    segCount = 0;

                    writer.write( writer2.generate( this, currentNode, groupCount == 0 || parentNode == null,
                                parentNode == null ) );
                    writer.flush();

                    int loopDepth = getLoopDepth();

                    int count = 1;
                    if (loopDepth == 2) {
                        count = grpCount;
                    } else if (loopDepth ==3 ) {
                        count = trnCount;
                    }
                    groupCount += count;

                    if (parentNode != null) {
                        Node loopNode1 = findLoopNode( element );
                        parentNode.replaceChild(loopNode1,loopNode);
                        loopNode = loopNode1;
                    } else {
                        currentNode = element;
                    }

                } else if (outputType == -1) {
                    throw new CobolOutputException(null, "300-0004", new String[] { DocumentFormat.nameOfType(getSyntaxId()) } );
                } else {
                    throw new CobolOutputException(null, "300-0001", new String[] { DocumentFormat.nameOfType(getSyntaxId()) } );
                }
            }
        } catch (CobolOutputException oex) {
            throw oex;

        } catch (Exception ex) {
            throw new EdiWriteException("ERROR", ex);
        }
    }

    public void end() throws CobolOutputException {
        if (writer != null) {
            try {
                lastTag = null;
                trnCount = 0;
                grpCount = 0;
                segCount = 0;

                writer.write( writer2.generate( this, currentNode, groupCount == 0 || parentNode == null, true ) );
                writer.flush();
            } catch (Exception ioe) {
                throw new CobolOutputException( null, ioe );
            }
        }
        super.end();
    }

    private Node findLoopNode( Node currentNode ) {
        Node node = null;
        if ( loopPath != null ) {
            StringTokenizer st = new StringTokenizer( loopPath, "/" );
            st.nextToken(); //first token names the current node itself
            node = currentNode;
            while ( st.hasMoreTokens() ) {
                String nodeName = st.nextToken();
                NodeList list = node.getChildNodes();
                int length = list.getLength();
                for ( int n = 0; n < length; n++ ) {
                    Node child = list.item(n);
                    if ( child.getNodeName().equals( nodeName ) ) {
                        node = child;
                    }
                }
            }

            return node;
        }
        return node;
    }

    private void configure(Map map) throws Exception {
        validating = "TRUE".equalsIgnoreCase( ( (VariableExpression)map.get( "validating".toUpperCase() ) ).evaluate() );

        try {
            loopPath = ( (VariableExpression)map.get("LOOPPATH") ).evaluate();
        } catch (Exception ignored) {}

        String structure = ( (VariableExpression)map.get( "structure".toUpperCase() ) ).evaluate();

        String header = null;
        try {
            header = ( (VariableExpression)map.get("HEADER".toUpperCase()) ).evaluate();
        } catch (Exception ignored) {}

        if (config.isRelativePaths()) {
            String templateSystemId = config.getConfigName();
            if (templateSystemId != null) {
                structure = UrlResources.resolveRelativeUri( templateSystemId, structure );
                if (header != null && header.length() > 0) {
                    header = UrlResources.resolveRelativeUri( templateSystemId, header );
                }
            }
        }

        writer2 = ( EdiDictionary ) DictionaryFactory.acquire(header, structure, getSyntaxId());

        VariableExpression var = (VariableExpression)map.get( "EDIFormatter".toUpperCase() );
        if ( var != null ) {
            Map formatter = config.getItemValues( 9, var.evaluate() );
            if ( formatter != null ) {
                VariableExpression var1 = (VariableExpression)formatter.get( "SegmentLine" );

                if ( var1 != null && "FALSE".equalsIgnoreCase( var1.evaluate() ) ) {
                    segmentLine = false;
                }
                var1 = (VariableExpression)formatter.get( "SegmentDelimiter" );

                String separator = "";
                if ( var1 != null ) {
                    separator = CommonUtil.unescapeUnicode( var1.evaluate() );
                }
                if ( separator.length() > 0 ) {
                    segmentTerminator = separator.charAt( 0 );
                } else if ( segmentLine ) {
                    segmentTerminator = '\u0000';
                }

                elementDelimiter = readDelimiter( formatter, "ElementDelimiter", elementDelimiter );
                componentDelimiter = readDelimiter( formatter, "ComponentElementDelimiter", componentDelimiter );
                escapeChar = readDelimiter( formatter, "EscapeCharacter", escapeChar );
            }
        }
    }

    public String getLoopPath() {
        return loopPath;
    }

    public int getGroupCount() {
        return groupCount;
    }

    private char readDelimiter( Map formatter, String key, char separatorChar )
            throws Exception {
        VariableExpression var = (VariableExpression)formatter.get( key );
        if ( var != null ) {
            String separator = CommonUtil.unescapeUnicode( var.evaluate() );
            if ( separator.length() > 0 ) {
                separatorChar = separator.charAt( 0 );
            }
        }
        return separatorChar;
    }

     public StringBuffer appendTerminator( StringBuffer output ) {
        if ( segmentTerminator != '\u0000' ) {
            output.append( segmentTerminator );
        }

        if ( segmentLine ) {
            output.append( '\n' );
        }

        return output;
    }

    public String escape( String value, boolean component ) {
        int length = value.length();
        StringBuffer sb = new StringBuffer( length );
        for (int n = 0; n < length; n++) {
            char ch = value.charAt( n );
            if (ch == componentDelimiter || ch == elementDelimiter || ch == segmentTerminator
                    || ch == escapeChar ) {
                sb.append( escapeChar );
            }
            sb.append( ch );
        }
        return sb.toString();
    }

    public StringBuffer removeEscapes( StringBuffer sb, char separator ) {
        for ( int n = sb.length() - 1; n >= 0; n-- ) {
            if ( sb.charAt( n ) != separator ) {
                break;
            }

            int count = 0;
            for ( int m = n - 1; m >= 0; m-- ) {
                if ( sb.charAt( m ) != escapeChar ) {
                    break;
                }
                count++;
            }
            if (count % 2 == 0) {
                sb.deleteCharAt( n );
            }
        }

        return sb;
    }

    public void trackTag( String tag ) {
        if ( tag.equals( getGroupTag() ) ) {
            if ( lastTag == null || !lastTag.equals( tag ) ) {
                grpCount++;
                trnCount = 0;
            }
        } else if ( tag.equals( getMessageTag() ) ) {
            if ( lastTag == null || ( !lastTag.equals( getGroupTag() ) && !lastTag.equals( getTrailerTag() ) ) ) {
                grpCount++;
                trnCount = 0;
            }
            trnCount++;
            segCount = 1; // Count the UNH
        } else if ( tag.equals( getTrailerTag() ) ) {
            segCount = 0; // After this, there is no more message.
        } else { // Segment
            if ( segCount > 0 ) {
                segCount++;
            }
        }
        lastTag = tag;
    }

    private int getLoopDepth() {
        int loopDepth = 0;
        if ( loopPath != null ) {
            loopDepth = new StringTokenizer( loopPath, "/" ).countTokens();
        }

        return loopDepth;
    }

    public String formatCounter( String value, int minLen ) {
        int loopDepth = getLoopDepth();

        int count = 0;
        int len = 0;

        if ( value.startsWith( "\u00a7CNTSEG" ) ) {
            count = segCount + 1 /* UNT */;
            if ( loopDepth > 3 ) {
                count += extraSegCount;
            }
            len = "\u00a7CNTSEG".length();

        } else if ( value.startsWith( "\u00a7CNTGRP" ) ) {
            count = grpCount;
            if ( loopDepth == 2 ) {
                count += groupCount;
            }
            len = "\u00a7CNTGRP".length();

        } else if ( value.startsWith( "\u00a7CNTTRN" ) ) {
            count = trnCount;
            if ( loopDepth == 3 ) {
                count += groupCount;
            }
            len = "\u00a7CNTTRN".length();
        } else {
            return value;
        }

        try {
            minLen = Integer.parseInt( value.substring( len ) );
            if ( minLen < 1 ) {
                minLen = 1;
            }
        } catch ( Exception ex ) {
        }

        if ( minLen <= 0 ) {
            minLen = 1;
        }

        value = "" + count; // This is dry-simple, but works
        if ( value.length() < minLen ) {
            StringBuffer sb = new StringBuffer( minLen );
            for ( int n = 0; n < minLen; n++ ) {
                sb.append( '0' );
            }
            sb.append( value );
            value = sb.substring( sb.length() - minLen );
        }

        return value;
    }

    public void incrementExtraSegCount() {
        extraSegCount++;
    }

    public static String getNodePath( Node node ) {
        String path = "/" + node.getNodeName();

        Node parent = node.getParentNode();
        if ( parent != null ) {
            return getNodePath( parent ) + path;
        }

        return path;
    }
}
