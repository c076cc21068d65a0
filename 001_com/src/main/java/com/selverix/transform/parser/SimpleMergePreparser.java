/*
 * Merges record streams from several parsers, emitting one ROOT element per round that holds the
 * records with the smallest key. Each source keeps one pending record in currentElements, and
 * nextRecord fills only the empty slots. parse marks the winners in currentRecords and wraps each
 * winning record in an element named by its source ID. clear then drops only the fired records, so
 * the others wait for a later round. init must run first to size the arrays and read each source's
 * KEY path.
 */
package com.selverix.transform.parser;

import com.selverix.transform.CascadeException;
import com.selverix.transform.MultiSources;
import com.selverix.transform.Preparser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SimpleMergePreparser extends Preparser{
    public String[] keys;
    public boolean[] currentRecords;
    public Element[] currentElements,idElements;
    public static final String KEY = "KEY";

    public SimpleMergePreparser(){
        formats = new String[]{"FLATTEXT", "CSV", "JDBC", "COBOL"};
    }
    /**
     * Every format gets the same single parameter, KEY mapped to 2.
     */
    public Map getParameters( String format ){
        Map map = new HashMap();
        String key = KEY;
        map.put( key, new Integer(2) );
        return map;
    }

    public void parse() throws IOException, CascadeException{
        try{
            int first = 0;
            while( nextRecord() ){
                startElement( ROOT );
                first = 0;
                // Source 0 starts as the candidate and is marked only if it still holds a record.
                if( currentElements[first] != null )
                    currentRecords[first] = true;
                else
                    currentRecords[first] = false;
                for( int i=1;i<parserNum;i++ ){
                    // A candidate without a record loses to any source that has one. Example: with
                    // key 10 in source 0 and 9 in source 1, compare returns below zero, source 1
                    // becomes first and clear(1) unmarks source 0. Only the record keyed 9 is
                    // emitted this round.
                    int test = ( currentElements[first] == null && currentElements[i] != null ) ? -1 : compare( first, i );
                    if( test < 0 ){
                        first = i;
                        clear( i );
                        currentRecords[first] = true;
                    }else if( test == 0 ){
                        // Records with equal keys are emitted in the same round.
                        if( currentElements[first] != null ) currentRecords[i] = true;
                    }
                }
                List toFired = new ArrayList();
                for( int i=0;i<parserNum;i++ ){
                    if( currentRecords[i] ){
                        Element idElement = new Element( ids[i] );
                        idElement.addContent( currentElements[i] );
                        toFired.add( idElement );
                    }
                }
                elements2SAX( toFired );
                // Only fired slots are emptied, so nextRecord refills just those and the unfired
                // records compete again next round.
                clear();
                endElement( ROOT );
            }
        }catch( Exception saxe ){
            saxe.printStackTrace();
            throw new CascadeException( "ERROR", saxe );
        }
    }

    /**
     * Unmarks every source below index, including any earlier ties, once index holds the new
     * smallest key.
     */
    public final void clear( int index ){
        for( int i=0;i<index;i++ ){
            currentRecords[i] = false;
        }
    }

    public final void clear(){
        for( int i=0;i<parserNum;i++ ){
            if( currentRecords[i] ){
                currentRecords[i] = false;
                currentElements[i] = null;
                keys[i] = null;
            }
        }
    }

    /**
     * Returns below zero when current's key sorts before first's. A null current key gives 1 and
     * never wins, while a null first key gives -1. When both keys parse as Double they compare
     * numerically: "9" precedes "10", whereas as strings "10" would come first.
     */
    public final int compare( int first, int current ){
        int test = -1;
        String firstKey = getKey( first );
        String currentKey = getKey( current );

        if( currentKey == null ){ test = 1; }
        else if( firstKey != null ){
            try{
                Double f1 = Double.valueOf( currentKey );
                Double f2 = Double.valueOf( firstKey );
                test = f1.compareTo( f2 );
            }catch( Exception ne ){
                test = currentKey.compareTo( firstKey );
            }
        }
        return test;
    }

    /**
     * The key path skips its first entry and descends one named child per remaining entry,
     * starting from the record element. The trimmed text of the last child is the key. A one-entry
     * path or a missing child gives null. The computed key is not stored back into keys, so it is
     * recomputed on each call.
     */
    public final String getKey( int index ){
        String key = keys[index];
        Element element = currentElements[index];
        String[] contexts = keyContexts[index];
        if( key == null && element != null ){
            int size = contexts.length ;
            Element child = null;
            for( int i=1;i<size && element != null;i++ ){
                child = element.getChild( contexts[i] );
                element = child;
            }
            if( child != null )
                key = child.getText().trim();
        }
        return key;
    }

    /**
     * Returns false only when every slot is empty and no parser yields another record, which ends
     * parse.
     */
    public boolean nextRecord() throws Exception{
        boolean hasNext = false;
        for( int i=0;i<parserNum;i++ ){
            if( currentElements[i] == null ){
                if( parsers[i].hasNext() )
                    currentElements[i] = (Element) parsers[i].next();
                if( currentElements[i] == null ) continue;
            }
            hasNext = true;
        }
        return hasNext;
    }

    /**
     * The arrays are sized before super.init, and each source's KEY property is turned into its
     * path in keyContexts.
     */
    public void init( MultiSources input ) throws CascadeException{
        currentElements  = new Element[parserNum];
        currentRecords = new boolean[parserNum];
        keys = new String[parserNum];
        idElements = new Element[parserNum];
        keyContexts = new String[parserNum][];

        for( int i=0;i<parserNum;i++ ){
            String keyNames = getPropertyValue( i, KEY );
            readKeyContext( keyNames, i );
        }
        super.init( input );
    }

}
