package com.pelrivan.magicgate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamResult;

/**
 *  CollectingResult<P>
 *
 *  a stream result that also collects result entries
 */
public class CollectingResult extends StreamResult {

    /**
     * Raw list that only addEntry fills, so every element is a String or null. The field is
     * package-private and reachable from the same package.
     */
    List entries=new ArrayList();

    public CollectingResult() {
        super();
    }


    /**
     *  Constructor for the CollectingResult object
     *
     *@param  file  output file
     */
    public CollectingResult(File file) {
        super(file);
    }


    /**
     *  Constructor for the CollectingResult object
     *
     *@param  systemId  system id
     */
    public CollectingResult(String systemId) {
        super(systemId);
    }


    /**
     *  Adds an entry to the CollectingResult object
     *
     *@param  result  The entry to be added
     */
    public void addEntry(String result) {
        // Nulls and duplicates are kept, and entries stay in insertion order.
        entries.add(result);
    }


    /**
     *  Gets the entryCount attribute of the CollectingResult object
     *
     *@return    The entryCount value
     */
    public int getEntryCount() {
        return entries.size();
    }


    /**
     *  Gets the entry attribute of the CollectingResult object
     *
     *@param  index                            entry index
     *@return                                  The entry value
     *@exception  IndexOutOfBoundsException  if the index is out of range
     */
    public String getEntry(int index) throws IndexOutOfBoundsException {
        // Valid indexes are 0 to getEntryCount()-1. Outside that range ArrayList throws
        // IndexOutOfBoundsException.
        return (String) entries.get(index);
    }

}
