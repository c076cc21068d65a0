/* Stand-in for the component base of the maker's component framework (not available): the plain
 * host side of a component. The host hands it its job ticket, logger, parameters (a parm handler,
 * or the text of alternate parameters) and then calls initialize() and runComponent(). The system
 * is the plain one of SelverixSystemFactory, and the logger a SystemOutLogger until one is set. */
package com.selverix.framework.component;

import com.selverix.d2e.parm.ParmHandler;
import com.selverix.framework.system.ISystem;
import com.selverix.framework.system.SelverixSystemFactory;
import com.selverix.framework.util.message.ISelverixLogger;
import com.selverix.framework.util.message.SystemOutLogger;

public abstract class BaseComponent
{
	protected JobTicket m_jobTicket = null;

	protected ISelverixLogger m_logger = new SystemOutLogger();

	/** The parameters given as plain text (for RunTransform, the template file). */
	protected String m_alternateParameters = "";

	protected ParmHandler m_parameters = null;

	public void setJobTicket(JobTicket jobTicket)
	{
		m_jobTicket = jobTicket;
	}

	public JobTicket getJobTicket()
	{
		return m_jobTicket;
	}

	public void setLogger(ISelverixLogger logger)
	{
		m_logger = logger;
	}

	public ISelverixLogger getLogger()
	{
		return m_logger;
	}

	public void setAlternateParameters(String alternateParameters)
	{
		m_alternateParameters = alternateParameters;
	}

	public void configureParameters(ParmHandler parameters)
	{
		m_parameters = parameters;
	}

	public ISystem getSystem()
	{
		return SelverixSystemFactory.getSystem();
	}

	public abstract void initialize();

	public abstract void runComponent();

	public abstract SourceResultDef[] getRequiredSources();

	public abstract JobVarDef[] getRequiredJobVars();

	public abstract SourceResultDef[] getCreatedResults();
}
