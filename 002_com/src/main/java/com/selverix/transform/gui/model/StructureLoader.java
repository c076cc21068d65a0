package com.selverix.transform.gui.model;

import java.io.File;

import com.selverix.framework.gui.busy.GuiUtils;

import org.jdom.Document;
import org.jdom.Element;

/**
 *  Loads structures from disk into memory
 */
public class StructureLoader
{
	private FlatDataDef structure;
	
	/**
	 *  Loads a structure from a XML file
	 *  @param filePath The full path to the file to load
	 */
	public StructureLoader(String filePath) throws Exception {
		loadStructure(filePath);
	}

	private void loadStructure(String filePath) throws Exception {
		Document structureXml = GuiUtils.loadDocument(new File(filePath));
		Element root = structureXml.getRootElement();
		structure = new FlatDataDef();
		structure.load(root);
		// After loading, the separators and escape are converted to their display form and
		// space-normalised. The in-memory structure holds that text, not the raw delimiters.
		structure.recSep = FlatFile.normalizeSpace(FlatFile.displayDelimiter(structure.recSep));
		structure.fieldSep = FlatFile.normalizeSpace(FlatFile.displayDelimiter(structure.fieldSep));
		structure.escape = FlatFile.normalizeSpace(FlatFile.displayDelimiter(structure.escape));
	}
	
	/**
	 *  Retrieves the loaded structure
	 *  @return The structure object
	 */
	public FlatDataDef getStructure() {
		return structure;
	}
}
