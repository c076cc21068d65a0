/* Stand-in for the file system factory of the maker's component framework (not available). The
 * plain host's repository has one file system, rooted at the working directory; its resources are
 * the files under that root. */
package com.selverix.framework.filesystem;

import java.io.File;
import java.util.Collections;
import java.util.List;

public abstract class AbstractFileSystemFactory
{
	private static final AbstractFileSystemFactory FACTORY = new AbstractFileSystemFactory()
	{
		private final IRepository m_repository = new PlainRepository(new File(System.getProperty("user.dir", ".")));

		public IRepository getRepository()
		{
			return m_repository;
		}
	};

	public static AbstractFileSystemFactory getFactory()
	{
		return FACTORY;
	}

	public abstract IRepository getRepository();

	private static final class PlainRepository implements IRepository, IFileSystem
	{
		private final File m_root;

		PlainRepository(File root)
		{
			m_root = root.getAbsoluteFile();
		}

		public List getFileSystems()
		{
			return Collections.singletonList(this);
		}

		public IResourceObject getRoot()
		{
			return resource(m_root);
		}

		public IResourceObject findResource(String name)
		{
			File file = new File(name);
			if (!file.isAbsolute())
			{
				file = new File(m_root, name);
			}
			return file.exists() ? resource(file) : null;
		}

		private static IResourceObject resource(final File file)
		{
			return new IResourceObject()
			{
				public String getFullyQualifiedName()
				{
					return file.getPath();
				}
			};
		}
	}
}
