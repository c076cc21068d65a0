/*
 * Holds the layout settings for a PDF appended page, identified by id: column and row counts,
 * margins, font size, colour, line height, word wrap and tab spacing. The numeric values are kept
 * as strings. fromAttributes reads them from name/value elements, collecting three colour
 * components before building one Color; toElement writes them back. isValid accepts a formatter
 * whose settings differ from the constructor defaults, or one that findAppendedPage finds
 * referenced through the PDFAppendedPageFormatter property of an appended node of a PDF target in
 * the project.
 */
package com.selverix.transform.gui.model;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class PageFormatter {

	private ProjectModel project;

	private String id;

	private String columnCount;

	private String rowCount;

	private String marginTop;

	private String marginLeft;

	private String fontSize;

	private Color color;

	private String lineHeight;

	private boolean wordWrap;

	private String tabSpace;

	public PageFormatter(ProjectModel project, String id) {
		this.project = project;
		this.id = id;

		this.columnCount = "80";
		this.rowCount = "60";
		this.marginTop = "40";
		this.marginLeft = "40";
		this.fontSize = "10";
		this.color = Color.black;
		this.lineHeight = "12";
		this.wordWrap = false;
		this.tabSpace = "8";
	}

	/**
	 * Compares against the constructor defaults as exact strings, so "080" or " 80" does not count
	 * as default. Color.equals compares RGB and alpha.
	 */
	private boolean isDefault() {
		return (this.columnCount.equals("80") &&
				this.rowCount.equals("60") &&
				this.marginTop.equals("40") &&
				this.marginLeft.equals("40") &&
				this.fontSize.equals("10") &&

				this.color.equals(Color.black) &&
				this.lineHeight.equals("12") &&
				this.wordWrap == false &&
				this.tabSpace.equals("8"));
	}

	public String getId() {
		return id;
	}

	public String getColumnCount() {
		return columnCount;
	}

	public String getRowCount() {
		return rowCount;
	}

	public String getMarginTop() {
		return marginTop;
	}

	public String getMarginLeft() {
		return marginLeft;
	}

	public String getFontSize() {
		return fontSize;
	}

	public Color getColor() {
		return color;
	}

	public String getLineHeight() {
		return lineHeight;
	}

	public boolean isWordWrap() {
		return wordWrap;
	}

	public String getTabSpace() {
		return tabSpace;
	}

	public void setId(String id) {
		if (id == null || id.length() == 0) {
			//Can't set id to null
			return;
		}
		this.id = id;
	}

	/**
	 * These setters accept null, but isDefault calls equals on every string field, so none of them
	 * may be left null.
	 */
	public void setColumnCount(String columnCount) {
		this.columnCount = columnCount;
	}

	public void setRowCount(String rowCount) {
		this.rowCount = rowCount;
	}

	public void setMarginTop(String marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginLeft(String marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setLineHeight(String lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setWordWrap(boolean wordWrap) {
		this.wordWrap = wordWrap;
	}

	public void setTabSpace(String tabSpace) {
		this.tabSpace = tabSpace;
	}

	/**
	 * Example: all defaults and no PDF page referencing this id gives false. Changing FontSize to
	 * "11" gives true without searching the project.
	 */
	public boolean isValid() {
		return !isDefault() || (findAppendedPage() != null);
	}

	/**
	 * Returns the PDF target that owns the referencing appended node, not the node itself. The
	 * first match in target order wins, and null means no reference.
	 */
	public DataFormat findAppendedPage() {
		Iterator iter = project.getTargetData().iterator();
		while (iter.hasNext()) {
			DataFormat data = (DataFormat)iter.next();
			if (data.getFormat() != DataFormat.FORMAT_PDF) {
				continue;
			}
			Iterator iter1 = data.getPdfFormat().getAppendedNodes().iterator();
			while (iter1.hasNext()) {
				DataFormat df = (DataFormat)iter1.next();
				String pf = df.getFormatData().getProperty("PDFAppendedPageFormatter");
				// Calling equals on id means a missing property, null, never matches.
				if (id.equals(pf)) {
					return data;
				}
			}
		}
		return null;
	}

	public static PageFormatter fromAttributes(ProjectModel project,
											   String id,
											   List attributes) {
		PageFormatter formatter = new PageFormatter(project, id);
		// Missing ColorR, ColorG or ColorB keys leave that component at 0. A value outside 0 to
		// 255 makes the Color constructor throw IllegalArgumentException.
		int red = 0, green = 0, blue = 0;
		Iterator iter = attributes.iterator();
		while (iter.hasNext()) {
			Element el = (Element) iter.next();
			String[] ss = ProjectModel.readNameValue(el);

			if ("ColumnCount".equals(ss[0])) {
				formatter.setColumnCount(ss[1]);
			} else if ("RowCount".equals(ss[0])) {
				formatter.setRowCount(ss[1]);
			} else if ("MarginTop".equals(ss[0])) {
				formatter.setMarginTop(ss[1]);
			} else if ("MarginLeft".equals(ss[0])) {
				formatter.setMarginLeft(ss[1]);
			} else if ("FontSize".equals(ss[0])) {
				formatter.setFontSize(ss[1]);
			} else if ("ColorR".equals(ss[0])) {
				red = ProjectModel.parseInt(ss[1]);
			} else if ("ColorG".equals(ss[0])) {
				green = ProjectModel.parseInt(ss[1]);
			} else if ("ColorB".equals(ss[0])) {
				blue = ProjectModel.parseInt(ss[1]);
			} else if ("LineHeight".equals(ss[0])) {
				formatter.setLineHeight(ss[1]);
			} else if ("WordWrap".equals(ss[0])) {
				formatter.setWordWrap(ProjectModel.parseBoolean(ss[1]));
			} else if ("TabSpace".equals(ss[0])) {
				formatter.setTabSpace(ss[1]);
			}
		}
		// Runs after the loop in every case, so a list without colour keys still replaces the
		// default with black built from the zeros.
		formatter.setColor(new Color(red, green, blue));
		return formatter;
	}

	public Element toElement() {
		Element element = ProjectModel.createPropertiesElement(
				"PDFAppendedPageFormatter", id);
		ProjectModel.addAttribute(element, "ColumnCount", columnCount);
		ProjectModel.addAttribute(element, "RowCount", rowCount);
		ProjectModel.addAttribute(element, "MarginTop", marginTop);
		ProjectModel.addAttribute(element, "MarginLeft", marginLeft);
		ProjectModel.addAttribute(element, "FontSize", fontSize);
		// Colour is stored as three int attributes matching the keys fromAttributes reads; alpha
		// is not saved.
		ProjectModel.addIntAttribute(element, "ColorR", color.getRed());
		ProjectModel.addIntAttribute(element, "ColorG", color.getGreen());
		ProjectModel.addIntAttribute(element, "ColorB", color.getBlue());
		ProjectModel.addAttribute(element, "LineHeight", lineHeight);
		ProjectModel.addBooleanAttribute(element, "WordWrap", wordWrap);
		ProjectModel.addAttribute(element, "TabSpace", tabSpace);
		return element;
	}
}
