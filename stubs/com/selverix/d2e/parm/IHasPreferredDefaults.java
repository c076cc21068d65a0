/* Stand-in for the marker of parameter objects with preferred defaults of the maker's d2e library
 * (not available). */
package com.selverix.d2e.parm;

public interface IHasPreferredDefaults
{
	boolean handlesPreferredDefaults();
}
