/*
 * Describes one customer function by id, implementing class path and parameter count, and renders
 * it as a call signature.
 */
package com.selverix.transform.template;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jdom.Element;

public class CustFuncDef implements Serializable {

	private String id = null;
	private String classPath = null;
	private int paramCount = 0;

	public CustFuncDef(String id, String cp, int pc) {
		this.id = id;
		classPath = cp;
		paramCount = pc;
	}

	public String getID() {
		return id;
	}

	public String getClassPath() {
		return classPath;
	}

	public int getParamCount() {
		return paramCount;
	}

	public static void print(String str) {

		System.out.println(str);
	}

	public static void main(String args[]) {

	}

	public Element toElement() {
		return new Element("Map", Template.getTemplateNS());
	}

	/**
	 * Only id and classPath are written, in the order readObject reads them; paramCount is not, so
	 * after deserialization it is 0 and toString shows no parameters.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(this.id);
		out.writeObject(this.classPath);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		this.id = (String) in.readObject();
		this.classPath = (String) in.readObject();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('@');
		sb.append(this.id).append('(');

		for (int i = 0; i < this.paramCount; i++) {
			sb.append("Param").append(i + 1);
			if (i < this.paramCount - 1) {
				sb.append(',');
			}
		}

		sb.append(')');

		return sb.toString();
	}
}
