/*
 * Describes an XBRL period by id: a period type plus either an instant or start and end dates. The
 * static block loads the period type names from a resource string split on "|". fromAttributes and
 * toElement move the settings to and from a Properties element, and toElement writes only the
 * fields that the type uses. isValid checks the fields per type, and findContext searches the
 * project's contexts for one whose period equals this id.
 */
package com.selverix.transform.gui.model;

import com.selverix.framework.gui.busy.GuiResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

public class XbrlPeriod {

	/**
	 * Empty when the resource string is missing.
	 */
	public static final String[] periodTypes;

	private ProjectModel project;

	private String id;

	private String periodType;

	private String instant;

	private String startDate;

	private String endDate;

	static {
		List types = new ArrayList();
		String constants = GuiResources.getDefaultString("xbrlPeriodTypeConstants");
		if (constants != null) {
			StringTokenizer st = new StringTokenizer(constants, "|");
			while (st.hasMoreTokens()) {
				types.add(st.nextToken());
			}
		}
		periodTypes = (String[]) types.toArray(new String[0]);
	}

	public XbrlPeriod(ProjectModel project, String id) {
		this.project = project;
		this.id = id;

		this.periodType = "Duration";
		// The defaults are the two-character string '' rather than "", so a new Duration period
		// already passes isValid.
		this.instant = "''";
		this.startDate = "''";
		this.endDate = "''";
	}

	/**
	 * Stores the arguments as given, null included, unlike the setters, which ignore null.
	 */
	public XbrlPeriod(ProjectModel project, String id, String periodType,
					  String instant, String startDate, String endDate) {
		this.project = project;
		this.id = id;

		this.periodType = periodType;
		this.instant = instant;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getId() {
		return id;
	}

	public String getPeriodType() {
		return periodType;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getInstant() {
		return instant;
	}

	public void setId(String id) {
		if (id == null || id.length() == 0) {
			//Can't set id to null
			return;
		}
		this.id = id;
	}

	public void setPeriodType(String periodType) {
		if (periodType != null) {
			this.periodType = periodType;
		}
	}

	public void setStartDate(String startDate) {
		if (startDate != null) {
			this.startDate = startDate;
		}
	}

	public void setEndDate(String endDate) {
		if (endDate != null) {
			this.endDate = endDate;
		}
	}

	public void setInstant(String instant) {
		if (instant != null) {
			this.instant = instant;
		}
	}

	/**
	 * Any type other than the three named ones gives false. Example: Instant with instant "" is
	 * invalid.
	 */
	public boolean isValid() {
		if ("Duration".equals(periodType)) {
			return (startDate.length() > 0 && endDate.length() > 0);
		} else if ("Instant".equals(periodType)) {
			return (instant.length() > 0);
		}
		return ("Forever".equals(periodType));
	}

	public static XbrlPeriod fromAttributes(ProjectModel project,
											String id,
											List attributes) {
		XbrlPeriod period = new XbrlPeriod(project, id);
		Iterator iter = attributes.iterator();
		while (iter.hasNext()) {
			Element el = (Element) iter.next();
			String[] ss = ProjectModel.readNameValue(el);
			if ("type".equals(ss[0])) {
				period.setPeriodType(ss[1]);
			} else if ("startDate".equals(ss[0])) {
				period.setStartDate(ss[1]);
			} else if ("endDate".equals(ss[0])) {
				period.setEndDate(ss[1]);
			} else if ("instant".equals(ss[0])) {
				period.setInstant(ss[1]);
			}
		}
		return period;
	}

	public Element toElement() {
		Element element = ProjectModel.createPropertiesElement(
				"XBRLPeriod", id);
		ProjectModel.addAttribute(element, "type", periodType);
		// For Forever or an unrecognised type only the type is written, and any stored dates are
		// dropped from the output.
		if ("Duration".equals(periodType)) {
			ProjectModel.addAttribute(element, "startDate", startDate);
			ProjectModel.addAttribute(element, "endDate", endDate);
		} else if ("Instant".equals(periodType)) {
			ProjectModel.addAttribute(element, "instant", instant);
		}
		return element;
	}

	public XbrlContext findContext() {
		Iterator iter = project.getXbrlContexts().iterator();
		while (iter.hasNext()) {
			XbrlContext xbrlContext = (XbrlContext) iter.next();
			// Matches on the id string and returns the first context found, or null when none
			// matches.
			if (xbrlContext.getPeriod().equals(id)) {
				return xbrlContext;
			}
		}
		return null;
	}
}
