/* Stand-in for the system factory of the maker's component framework (not available). The plain
 * host's system has no persistent storage pool configured, and its services are classes: a
 * service name is the name of a class with a public no-argument constructor, loaded through the
 * EnvironmentClassLoader and made once. */
package com.selverix.framework.system;

import com.selverix.framework.component.JobTicket;
import com.selverix.framework.environment.EnvironmentClassLoader;
import com.selverix.framework.exceptions.GenericRuntimeException;
import com.selverix.framework.persistance.IPersistentStorage;
import com.selverix.framework.system.parm.SystemParm;

import java.util.HashMap;
import java.util.Map;

public final class SelverixSystemFactory
{
	private static final ISystem SYSTEM = new PlainSystem();

	private SelverixSystemFactory()
	{
	}

	public static ISystem getSystem()
	{
		return SYSTEM;
	}

	private static final class PlainSystem implements ISystem
	{
		private final SystemParm m_parameters = new SystemParm();

		private final Map m_services = new HashMap();

		public Object getComponentParameters()
		{
			return m_parameters;
		}

		public IPersistentStorage getPersistentStorage(String name)
		{
			return null;
		}

		public synchronized Object obtainService(String name, JobTicket jobTicket)
		{
			Object service = m_services.get(name);
			if (service == null)
			{
				try
				{
					ClassLoader loader = EnvironmentClassLoader.getInstance().getLoader();
					service = Class.forName(name, true, loader).getDeclaredConstructor().newInstance();
				}
				catch (Exception e)
				{
					throw new GenericRuntimeException("The service " + name + " is not available", e);
				}
				m_services.put(name, service);
			}
			return service;
		}
	}
}
