/*
 * Holds a named string value that other text refers to as ${name}; isVariableReference checks a
 * string for that wrapped form. fromAttributes makes one Variable per name/value element, and
 * toElement writes a list back into a Properties element named Variables through writeTo. The
 * setters turn null into "", so name and value stay non-null.
 */
package com.selverix.transform.gui.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class Variable {

	private String name;

	private String value;

	public Variable(ProjectModel model) {
		this.name = "";
		this.value = "";
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getReference() {
		return new StringBuffer().append("${").append(name).append("}").toString();
	}

	public static boolean isVariableReference(String variable) {
		if (variable == null) {
			return false;
		}
		// Only the outer delimiters are checked. "${x}" and even "${}" give true, while "x}" gives
		// false.
		return (variable.startsWith("${") && variable.endsWith("}"));
	}

	public void setName(String name) {
		if (name == null) {
			this.name = "";
		} else {
			this.name = name;
		}
	}

	public void setValue(String value) {
		if (value == null) {
			this.value = "";
		} else {
			this.value = value;
		}
	}

	public boolean hasName() {
		return name.length() > 0;
	}

	/**
	 * Both name and value must match exactly, with case counted.
	 */
	public boolean equals(Object another) {
		if (!(another instanceof Variable)) {
			return false;
		}
		Variable otherVariable = (Variable)another;
		return (name.equals(otherVariable.name) &&
				value.equals(otherVariable.value));
	}

	public static List fromAttributes(ProjectModel project,
											 List attributes) {
		List variables = new ArrayList();
		Iterator iter = attributes.iterator();
		while (iter.hasNext()) {
			Element el = (Element) iter.next();
			String[] ss = ProjectModel.readNameValue(el);

			Variable variable = new Variable(project);
			// Every element becomes a variable, its name taken from the element's name, with no
			// filtering on the key.
			variable.setName(ss[0]);
			variable.setValue(ss[1]);
			variables.add(variable);
		}
		return variables;
	}

	public static Element toElement(List variables) {
		Element element = new Element("Properties",
				ProjectModel.xmlNamespace);
		element.setAttribute("name", "Variables", ProjectModel.xmlNamespace);

		Variable variable;
		Iterator iter = variables.iterator();
		while (iter.hasNext()) {
			variable = (Variable)iter.next();
			variable.writeTo(element);
		}
		return element;
	}

	public void writeTo(Element element) {
		ProjectModel.addOptionalAttribute(element, name, value, true);
	}
}
