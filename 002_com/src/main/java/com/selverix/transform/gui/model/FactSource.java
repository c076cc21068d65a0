/*
 * EDIFACT variant of EdiFormatSource. It reports FORMAT_EDIFACT, so createDataSource chooses
 * SourceInfo.EDIFACT. Equality and sameness checks match only other FactSource nodes, and
 * getFilePath gives the same file name for any index.
 */
package com.selverix.transform.gui.model;

public class FactSource extends EdiFormatSource
{
	public FactSource(ProjectModel owner, DataFormat format) {
		this(owner, format, null);
	}
	
	public FactSource(ProjectModel owner, DataFormat format, FormatNode copyFrom) {
		super(owner, format, copyFrom);
	}

	protected boolean equalsContent(Object ob) {
		if (!(ob instanceof FactSource))
			return false;
		return super.equalsContent(ob);
	}

	public int getType() {
		return DataFormat.FORMAT_EDIFACT;
	}
	
	public String getFilePath(int index) {
		return "FACTHeader.dic";
	}
	
	public boolean isSameStructure(FormatNode node2) {
		return node2 instanceof FactSource
			&& super.isSameStructure(node2);
	}
	
	public boolean isSameInstance(FormatNode node2) {
		return node2 instanceof FactSource
			&& super.isSameInstance(node2);
	}
}
