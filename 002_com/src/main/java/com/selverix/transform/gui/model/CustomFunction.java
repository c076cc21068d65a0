/*
 * Holds one custom function definition (name, parameter count kept as text, class path) and
 * converts it to and from a properties XML element. load builds an instance from name-value
 * attribute elements and also registers a CustFuncDef with FunctionFactory, so each call to load
 * registers the definition again. toElement writes the classpath and params attributes back under
 * the function name.
 */
package com.selverix.transform.gui.model;

import com.selverix.transform.template.CustFuncDef;
import com.selverix.transform.kernel.function.FunctionFactory;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Represents a custom function definition.
 */
public class CustomFunction {

	private String function;

	private String params;

	private String classpath;

	public CustomFunction(ProjectModel project) {
		function = "";
		params = "0";
		classpath = "";
	}

	public CustomFunction(String packageName, String function, int paramCount) {
		this.function = function;
		this.params = "" + paramCount;
		// An empty package gives a classpath of just the function name, so function "f" with
		// package "" gives "f" and with package "a.b" gives "a.b.f".
		if (packageName.length() > 0)
			this.classpath = packageName + "." + function;
		else
			this.classpath = function;
	}

	public String getFunction() {
		return function;
	}

	public String getParams() {
		return params;
	}

	public int getParamCount() {
		try {
			// A non-numeric params string such as "x" yields 0, so equals and hashCode treat it
			// the same as "0".
			return Integer.parseInt(params);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	public String getClasspath() {
		return classpath;
	}

	public void setFunction(String function) {
		if (function == null) {
			this.function = "";
		} else {
			this.function = function;
		}
	}

	public void setParams(String params) {
		// A null value leaves params unchanged, whereas setFunction and setClasspath turn null
		// into "".
		if (params != null) {
			this.params = params;
		}
	}

	public void setClasspath(String classpath) {
		if (classpath == null) {
			this.classpath = "";
		} else {
			this.classpath = classpath;
		}
	}

	public boolean isComplete() {
		return function.length() > 0 && classpath.length() > 0;
	}

	public boolean equals(Object another) {
		if (!(another instanceof CustomFunction)) {
			return false;
		} else {
			CustomFunction anotherOne = (CustomFunction) another;
			// Parameters are compared by parsed count rather than text, so "3" and "03" match;
			// hashCode uses the same count, which keeps the two consistent.
			return function.equals(anotherOne.function)
					&& getParamCount() == anotherOne.getParamCount()
					&& classpath.equals(anotherOne.classpath);
		}
	}

	public int hashCode() {
		int result = function == null ? 0 : function.hashCode();
		result = 31 * result + getParamCount();
		result = 31 * result + (classpath == null ? 0 : classpath.hashCode());
		return result;
	}

	/**
	 * Loads a unit from XML and registers it as a custom function definition.
	 * 
	 * @param project
	 *            The owner transformation project.
	 * @param id
	 *            The unit id.
	 * @param attributes
	 *            The unit attributes.
	 * @return The unit.
	 */
	public static CustomFunction load(ProjectModel project, String id,
			List attributes) {
		CustomFunction function = new CustomFunction(project);
		function.setFunction(id);
		Iterator iter = attributes.iterator();
		while (iter.hasNext()) {
			String[] pair = ProjectModel.readNameValue((Element) iter.next());
			if ("params".equals(pair[0])) {
				function.setParams(pair[1]);
			} else if ("classpath".equals(pair[0])) {
				function.setClasspath(pair[1]);
			}
		}

		// Registration runs after every attribute is applied, so the definition carries the final
		// classpath and parameter count.
		FunctionFactory.setCustomFuncDef(new CustFuncDef(
				function.getFunction(), function.getClasspath(), function
						.getParamCount()));

		return function;
	}

	public Element toElement() {
		Element element = ProjectModel.createPropertiesElement(
				"CustomFunction", function);
		ProjectModel.addAttribute(element, "classpath", classpath);
		ProjectModel.addAttribute(element, "params", params);
		return element;
	}

}
