/* Stand-in for the string kinds of the parameter definitions of the maker's d2e library (not
 * available): what a string parameter names, as a hint for editors. */
package com.selverix.d2e.parmdef.parm;

public enum StringTypeEnum
{
	ANY, DIRECTORY, FILENAME
}
