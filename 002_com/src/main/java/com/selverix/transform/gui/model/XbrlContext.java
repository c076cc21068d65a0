/*
 * Holds one XBRL context of a project: an id plus references by name to an entity, a period and a
 * scenario defined elsewhere in the model. fromXml fills it from name/value attribute elements.
 * toXml always writes the id but writes each reference only when the model holds a matching entity
 * that is complete, a period that is valid or a scenario that has content, so a reference without
 * such a match is left out of the saved file.
 */
package com.selverix.transform.gui.model;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class XbrlContext
{
	private ProjectModel model;
	private String contextId;
	private String id;
	private String entity;
	private String period;
	private String scenario;

	/**
	 * All fields start empty here, and the setters skip null, so the length checks in isComplete
	 * and the equals calls in toXml see non-null strings on this path.
	 */
	public XbrlContext(ProjectModel model,String contextId)
	{
		this.model=model;
		this.contextId=contextId;
		id="";
		entity="";
		period="";
		scenario="";
	}

	public XbrlContext(ProjectModel model,String contextId,
		String id,String entity,String period,String scenario)
	{
		this.model=model;
		this.contextId=contextId;
		this.id=id;
		this.entity=entity;
		this.period=period;
		this.scenario=scenario;
	}

	public String getContextId() { return contextId; }
	public String getId() { return id; }
	public String getEntity() { return entity; }
	public String getPeriod() { return period; }
	public String getScenario() { return scenario; }

	/**
	 * Null or empty values are ignored, so the context id cannot be cleared.
	 */
	public void setContextId(String contextId)
	{
		if (contextId!=null)
		{
			if (contextId.length()>0)
				this.contextId=contextId;
		}
	}

	public void setId(String id)
	{
		if (id!=null)
			this.id=id;
	}

	public void setEntity(String entity)
	{
		if (entity!=null)
			this.entity=entity;
	}

	public void setPeriod(String period)
	{
		if (period!=null)
			this.period=period;
	}

	public void setScenario(String scenario)
	{
		if (scenario!=null)
			this.scenario=scenario;
	}

	/**
	 * Only the id and the period are required; entity and scenario may stay empty.
	 */
	public boolean isComplete()
	{
		return id.length()>0 && period.length()>0;
	}

	/**
	 * The context id comes from the caller, not from the attributes, and unknown attribute names
	 * are ignored.
	 */
	public static XbrlContext fromXml(ProjectModel project,
		String contextId,List attributes)
	{
		XbrlContext context=new XbrlContext(project,contextId);
		for (Iterator iter=attributes.iterator();iter.hasNext();)
		{
			String[] pair=ProjectModel.readNameValue((Element)iter.next());
			if ("id".equals(pair[0]))
				context.setId(pair[1]);
			else if ("entity".equals(pair[0]))
				context.setEntity(pair[1]);
			else if ("period".equals(pair[0]))
				context.setPeriod(pair[1]);
			else if ("scenario".equals(pair[0]))
				context.setScenario(pair[1]);
		}
		return context;
	}

	public Element toXml()
	{
		Element element=ProjectModel.createPropertiesElement
		("XBRLContext",contextId);
		ProjectModel.addAttribute(element,"id",id);
		// write the entity only if it refers to a complete entity
		for (Iterator iter=model.xbrlEntities.iterator();iter.hasNext();)
		{
			XbrlEntity xbrlEntity=(XbrlEntity)iter.next();
			// Entities are matched by context id, periods by id and scenarios by name, and the
			// first match ends each search, so each attribute is written at most once.
			if (xbrlEntity.getContextId().equals(entity)
				&& xbrlEntity.isComplete())
			{
				ProjectModel.addAttribute(element,"entity",entity);
				break;
			}
		}
		// write the period only if it refers to a valid period
		for (Iterator iter=model.xbrlPeriods.iterator();iter.hasNext();)
		{
			XbrlPeriod xbrlPeriod=(XbrlPeriod)iter.next();
			if (xbrlPeriod.getId().equals(period)
				&& xbrlPeriod.isValid())
			{
				ProjectModel.addAttribute(element,"period",period);
				break;
			}
		}
		// write the scenario only if it refers to a defined scenario
		for (Iterator iter=model.xbrlScenarios.iterator();iter.hasNext();)
		{
			XbrlScenario xbrlScenario=(XbrlScenario)iter.next();
			if (xbrlScenario.getName().equals(scenario)
				&& xbrlScenario.hasScenario())
			{
				ProjectModel.addAttribute(element,"scenario",scenario);
				break;
			}
		}
		return element;
	}
}
