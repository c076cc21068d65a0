/* Stand-in for the runnable-component interface of the maker's component framework (not
 * available). */
package com.selverix.framework.component;

public interface IRunableComponent
{
	void runComponent();
}
