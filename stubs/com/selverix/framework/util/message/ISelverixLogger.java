/* Stand-in for the logger interface of the maker's component framework (not available): the
 * level tests and the two log calls the project's components and messages make. */
package com.selverix.framework.util.message;

public interface ISelverixLogger
{
	boolean isDebugEnabled();

	boolean isInfoEnabled(String id);

	boolean isErrorEnabled(String id);

	void log(String text);

	void log(BaseMessage message);
}
