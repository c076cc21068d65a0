/*
 * Operations a search target offers; the find dialog's commands call findNext, replace and
 * replaceAll on the current target.
 */
package com.selverix.framework.gui.find;

public interface Searchable
{	
	public boolean canFindNext();
	
	public void clearSearch();
	
	public boolean canReplace();
	
	public void findNext();
	
	public boolean isSearchActive();

	public void highlightMatches();
	
	public void replace();
	
	public void replaceAll();
	
	/**
	 * @return the current search string.
	 */
	public String getSearchText();
}
