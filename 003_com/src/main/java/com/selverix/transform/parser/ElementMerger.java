/*
 * Merges records from several parsed inputs by a key. Each pass of execute wraps one group in
 * rootName, holding every input whose current element has the smallest key. hasPending refills
 * empty slots in currentElements from each input's parser. clearSelected then empties only the
 * slots that were output, so the next pass pulls fresh records for them. parseInputs must run
 * first to size the per-input arrays and read each input's key path.
 */
package com.selverix.transform.parser;

import com.selverix.transform.AbstractMultiInput;
import com.selverix.transform.ParameterInputSource;
import com.selverix.transform.TransformException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Merges or joins source nodes by a key
 */
public class ElementMerger extends AbstractMultiInput
{
    /**
     * Per-input state, indexed like parsers and sourceIds: the pending element, whether it joins
     * the current group, and its key.
     */
    public Element[] currentElements;
    public boolean[] selected;
    public String[] currentKeys;
    
    public static String KEY_NAME = "KEY";
    
    public Element[] savedElements;
    
    public ElementMerger()
    {
        acceptedFormats = new String[] { "FLATTEXT", "CSV",
                                        "JDBC", "COBOL" };
    }
    
    public Map getFormatDefaults(String sourceType)
    {
        Map map = new HashMap();
        // Every source type gets the same default, whatever sourceType is.
        map.put(KEY_NAME, new Integer(2));
        return map;
    }
    
    public void execute()
                throws IOException, TransformException
    {
       try {
           int minIndex, cmp, i;
           minIndex = 0;
           while (hasPending()) {
               startElement(rootName);
               minIndex = 0;
               // Input 0 starts as the candidate, but is selected only if it has an element.
               if (currentElements[minIndex] != null) {
                   selected[minIndex] = true;
               } else {
                   selected[minIndex] = false;
               }
               for (i=1; i < count; i++) {
                   // Example with keys "B", "A", "A" for inputs 0 to 2: input 1 beats "B" and
                   // clears input 0, then input 2 ties with "A" and is selected as well, so inputs
                   // 1 and 2 are output together.
                   cmp = compareKeys(minIndex, i);
                   if (cmp < 0 || (currentElements[minIndex] == null && currentElements[i] != null)) {
                       minIndex = i;
                       // Inputs after i have not been visited yet, so clearing the slots before i
                       // drops every earlier pick.
                       clearSelectionBefore(i);
                       selected[minIndex] = true;
                   }
                   else if (cmp == 0 && currentElements[minIndex] != null){
                       selected[i] = true;
                   }
               }
               List elements = new ArrayList();
               for (i=0; i < count; i++) {
                   if (selected[i]) {
                       // Each selected element is wrapped in an element named after its input's
                       // source id.
                       Element ele = new Element(sourceIds[i]);
                       ele.addContent(currentElements[i]);
                       elements.add(ele);
                   }
               }
               outputElements(elements);
               // Emptying the selected slots makes hasPending fetch their next records; unselected
               // inputs keep their element for a later pass.
               clearSelected();
               endElement(rootName);
            }
       }
       catch (Exception saxe) {
            saxe.printStackTrace();
            throw new TransformException("ERROR", saxe);
       }
    }
    
    public final void clearSelectionBefore(int k)
    {
        for (int i=0; i < k; i++)
            selected[i] = false;
    }
    
    public final void clearSelected()
    {
        for (int i=0; i < count; i++) {
            if (selected[i]) {
                selected[i] = false;
                currentElements[i] = null;
                currentKeys[i]     = null; 
            }
        }
    }
    
    public final int compareKeys(int i, int j)
    {
        // A negative result means input j's key sorts before input i's, so j should win. A null
        // key at j gives 1 and never wins by key, while a null key at i against a keyed j gives
        // -1.
        int test = -1;
        String t1 = keyOf(i);
        String t2 = keyOf(j);

        if (t2 == null)
            test = 1;
        else if (t1 != null) {
            test = t2.compareTo(t1);
        }
        return test;
    }
    
    public final String keyOf(int sIndex)
    {
        String key = currentKeys[sIndex];

        Element ele = currentElements[sIndex];
        String[] contexts = keyPaths[sIndex];

        // Follows key path entries from index 1 onward as nested child names under the element;
        // e.g. the path rec, hdr, id yields the trimmed text of the element's hdr/id child. A
        // missing child, or a path with a single entry, gives null.
        if (key == null && ele != null) {
            int size = contexts.length;
            Element temp = null;
            for (int i=1; i < size && ele != null; i++) {
                temp = ele.getChild(contexts[i]);
                ele = temp;
            }
            if (temp != null)
                key  = temp.getText().trim();
        }
        return key;
    }
    
    public boolean hasPending()
                   throws Exception
    {
        // True while any input still holds an element or its parser can supply one.
        boolean hasNext = false;    
        for (int i=0; i < count; i++) {
          if (currentElements[i] == null) {
            if (parsers[i].hasNext())
               currentElements[i] = (Element)parsers[i].next();
            if (currentElements[i] != null) 
               hasNext = true;
          }
          else
            hasNext = true;
        }
        return hasNext;
    }
    
    public void parseInputs(ParameterInputSource source)
           throws TransformException
    {
         // The arrays must exist before super.parseInputs runs.
         currentElements = new Element[count];
         selected        = new boolean[count];
         currentKeys     = new String[count];
         savedElements   = new Element[count];
         keyPaths        = new String[count][];
        
         for (int i=0; i < count; i++) {
             String keyNames = getParameterValue(i, KEY_NAME);
             setKeyPath(keyNames, i);
         }
        
         super.parseInputs(source);
    }
}
