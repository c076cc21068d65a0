/* Stand-in for the environment class loader of the maker's component framework (not available).
 * A plain host has no environment of its own: the loader is the context class loader of the
 * calling thread, or the one that loaded this class when the thread has none. */
package com.selverix.framework.environment;

public final class EnvironmentClassLoader
{
	private static final EnvironmentClassLoader INSTANCE = new EnvironmentClassLoader();

	private EnvironmentClassLoader()
	{
	}

	public static EnvironmentClassLoader getInstance()
	{
		return INSTANCE;
	}

	public ClassLoader getLoader()
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : EnvironmentClassLoader.class.getClassLoader();
	}
}
