package com.selverix.transform.dictionary;

import com.selverix.transform.util.DocumentType;

/**
 * A factory class to get a segment finder, based on the dictionary type.
 */
public class DictionarySegmentFinderFactory {
	/**
	 * Private so that createFinder is the only way in.
	 */
	private DictionarySegmentFinderFactory() {
		
	};
	
	/**
     * Create the segmentfinder based upon the dictionary type.
     * 
     * @param dic
     *            The dictionary to open for the segmentfinder.
     * 
     * @param fsX12Native
     *            Indicating whether native composite should be returned, or the
     *            raw elements.
     * 
     * @return the finder, or null when the dictionary type has none.
     * 
     * @throws DictionaryParseException
     *             Thrown when something goes wrong whith the dictionary.
     */
    public static DictionarySegmentFinder createFinder(Dictionary dic, boolean fsX12Native)
        throws DictionaryParseException
    {
        byte type = dic.getDictionaryType();
        DictionarySegmentFinder finder = null;

        // Only type 4 has a finder. Every other type returns null, so callers must check the
        // result.
        switch (type)
        {
            case DocumentType.IDOC_TYPE :
                finder = new IDocDictionarySegmentFinder();
                break;

            default:
            	break;
        }

        // init runs only on a created finder. If init throws, the exception propagates and no
        // finder is returned.
        if ( finder != null )
            finder.init(dic, fsX12Native);

        return finder;
    }

}
