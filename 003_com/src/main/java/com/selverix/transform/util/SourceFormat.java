/*
 * Holds a source configuration map and an integer format code, either given directly or derived
 * from the map's "format" string and, for XML-like sources, from the extension of its file name.
 * The key constants name entries used in such maps; TemplateConverter fills the connector, table
 * and query entries.
 */
package com.selverix.transform.util;

import java.util.HashMap;
import java.util.Map;

/**
* Wraps the configuration of a source together with a format code derived
* from its format and structure.
*/
public class SourceFormat {

	/**
	 * Code left in place when the "format" string matches none of the names checked in the
	 * map-based constructor.
	 */
	public static final int FORMAT_UNKNOWN = -1;

	public static final int FORMAT_XML = 0;
	public static final int FORMAT_DTD = 1;
	public static final int FORMAT_XSD = 2;
	public static final int FORMAT_CSV = 3;
	/**
	 * Codes 4, 7 and 12 are never produced by the map-based constructor; only the int constructor
	 * can set them.
	 */
	public static final int FORMAT_RESERVED_4 = 4;
	public static final int FORMAT_JDBC = 5;
	public static final int FORMAT_FLATTEXT = 6;
	public static final int FORMAT_RESERVED_7 = 7;
	public static final int FORMAT_EDIX12 = 8;
	public static final int FORMAT_EDIHIPAA = 9;
	public static final int FORMAT_EDIFACT = 10;
	public static final int FORMAT_IDOC = 11;
	public static final int FORMAT_RESERVED_12 = 12;
	public static final int FORMAT_PDF = 13;
	public static final int FORMAT_COBOL = 14;
	public static final int FORMAT_HL7 = 15;
	public static final int FORMAT_SWIFT = 16;
	public static final int FORMAT_XBRL = 17;

	public static final String FILE_NAME_KEY = "fileName";
	public static final String ROOT_ELEMENT_KEY = "rootElement";
	public static final String SAMPLE_XML_KEY = "sampleXML";
	public static final String DB_CONNECTOR_KEY = "dbConnector";
	public static final String QUERY_KEY = "query";
	public static final String TABLE_KEY = "table";
	public static final String NAMESPACE_SUPPORT_KEY = "namespace_support";
	public static final String DELIMITER_KEY = "delimiter";
	public static final String HEADER_KEY = "header";
	public static final String DICTIONARY_KEY = "dictionary";
	public static final String BATCH_KEY = "batch";
	public static final String USE_BATCH_KEY = "useBatch";
	public static final String DATA_TYPE_KEY = "dataType";
	public static final String TAXONOMY_KEY = "taxonomy";

	public static final String SUBSTRUCTURE_KEY = "substructure";
	public static final String STATIC_MODE = "static";
	public static final String DYNAMIC_MODE = "dynamic";
	public static final String LOADING_MODE_KEY = "loadingMode";
	public static final String MORE_ELEMENT_KEY = "MoreElement";
	public static final String RECURSE_LEVEL_KEY = "RecurseLevel";
	public static final String CASTOR_GENERATED_KEY = "castorGenerated";
	public static final String XBEAN_GENERATED_KEY = "xbeanGenerated";

	private int formatCode = FORMAT_UNKNOWN;
	private Map sourceConfig = new HashMap();

	/**
	 * Normal constructor
	 * @param sourceConfig Map
	 */
	public SourceFormat( Map sourceConfig ) {
		// The map must hold a String under "format", since equals is called on it directly;
		// matching is case-sensitive, so "xml" leaves FORMAT_UNKNOWN.
		String format = (String)sourceConfig.get("format");
		if(format.equals("XML") || format.equals("OBJECT"))
		{
			formatCode = FORMAT_XML;

			String structure = (String)sourceConfig.get(FILE_NAME_KEY);
			// Only the last four characters of fileName are checked, ignoring case: "orders.XSD"
			// gives FORMAT_XSD, "a.dtd" gives FORMAT_DTD, and a shorter name or another extension
			// keeps FORMAT_XML.
			if(structure != null && structure.length()>=4)
			{
				String ext = structure.substring(structure.length()-4);
                if (ext.equalsIgnoreCase(".dtd")) formatCode = FORMAT_DTD;
				else if (ext.equalsIgnoreCase(".xsd")) formatCode = FORMAT_XSD;
			}
		}
		else if(format.equals("CSV")) formatCode = FORMAT_CSV;
		else if(format.equals("JDBC")) formatCode = FORMAT_JDBC;
		else if(format.equals("FLATTEXT")) formatCode = FORMAT_FLATTEXT;
		else if(format.equals("EDIX12")) formatCode = FORMAT_EDIX12;
		else if(format.equals("EDIHIPAA")) formatCode = FORMAT_EDIHIPAA;
		else if(format.equals("EDIFACT")) formatCode = FORMAT_EDIFACT;
		else if(format.equals("IDOC")) formatCode = FORMAT_IDOC;
		else if(format.equals("PDF")) formatCode = FORMAT_PDF;
		else if(format.equals("COBOL")) formatCode = FORMAT_COBOL;
		else if(format.equals("HL7")) formatCode = FORMAT_HL7;
		else if(format.equals("SWIFT")) formatCode = FORMAT_SWIFT;
		else if(format.equals("XBRL")) formatCode = FORMAT_XBRL;

		// The caller's map is kept by reference, replacing the empty map from the field
		// initializer, so later changes by either side are shared.
		this.sourceConfig = sourceConfig;
	}

	/**
	 * Alternate constructor
	 * @param st int
	 * @param pm Map
	 */
	public SourceFormat(int st, Map pm) {
		// The code is stored without checking it against the constants above.
		this.formatCode = st;
		this.sourceConfig = pm;
	}

	/**
	 * Accessor
	 * @return int
	 */
	public int getFormatCode() { return formatCode; }

	/**
	 * Accessor
	 * @return Map
	 */
	public Map getSourceConfig() { return sourceConfig; }
}
