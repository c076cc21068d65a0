/* Stand-in for the system interface of the maker's component framework (not available): the
 * component parameters of the system, its persistent storages and its services. */
package com.selverix.framework.system;

import com.selverix.framework.component.JobTicket;
import com.selverix.framework.persistance.IPersistentStorage;

public interface ISystem
{
	/** @return the system's parameters (a SystemParm) */
	Object getComponentParameters();

	/** @return the persistent storage of that name, or null when the system has none */
	IPersistentStorage getPersistentStorage(String name);

	/** @return the service of that name for the job of jobTicket */
	Object obtainService(String name, JobTicket jobTicket);
}
