package com.selverix.transform.dictionary;

public class SegmentFinderFactory {
	private SegmentFinderFactory() { }

	/**
	 * Create the segment finder for the kind of the dictionary, or null if
	 * the kind is not supported.
	 *  
	 *  @param dictionary - Dictionary of the items.
	 *  @param restrict - passed on to the segment finder.
	 */
	public static Validator create(DictionaryItem dictionary, boolean restrict) throws EdiDictionaryException {
		byte type = dictionary.getKind();
		Validator segmentFinder = null;
		
		// Only kind 4 gets a finder, and every other kind returns null, so callers must check.
		switch(type) {
			case 4:
				segmentFinder = new EdiSegmentReader();
				segmentFinder.apply(dictionary, restrict);
				break;
		}
		
		return segmentFinder;
	}
}
