package com.selverix.transform.gui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * A record definition
 * @see com.selverix.transform.gui.model.FieldDef
 */
public class RecordDef
{
	public String name;
	public String description = "";
	/** @associates com.selverix.transform.gui.model.FieldDef */
	public List fields = new ArrayList();
	public FlatDataDef owner;
	public String instance = "";
	public String label = "";
	public int start = -1;
	public int end = -1;
	public int recordNo = -1;
	
	public RecordDef copy() {
		// The constructor picks a unique name from owner; it is overwritten straight after by the
		// copied name. The owner is shared, not copied.
		RecordDef r2 = new RecordDef(owner);
		r2.name = name;
		r2.description = description;
		r2.fields.clear();
		for (Iterator i = fields.iterator(); i.hasNext(); ) {
			FieldDef f = (FieldDef) i.next();
			// Each field is copied with FieldDef.copy, which keeps the field's record reference as
			// it was.
			r2.fields.add(f.copy());
		}
		r2.instance = instance;
		r2.label = label;
		r2.start = start;
		r2.end = end;
		r2.recordNo = recordNo;
		return r2;
	}
	/**
	 *  Creates a record for the given structure
	 *  @param owner The structure this record will belong to
	 */
	public RecordDef(FlatDataDef owner) {
		this.owner = owner;
		// owner must be non-null; the default name is made unique among its records.
		name = owner.uniqueName("record", false);
	}
	/**
	 *  Creates a record for the given structure from an instance record
	 *  @param owner The structure this record will belong to
	 *  @param instance The file this record is taken from
	 *  @param label The label for the type of records this record is suspected to represent
	 *  @param start The first byte in the file of this record
	 *  @param end The last byte in the file of this record
	 */
	public RecordDef(FlatDataDef owner, String instance, String label, int start, int end) {
		this(owner);
		this.instance = instance;
		// A null label becomes "", while instance is stored as given.
		this.label = label == null ? "" : label;
		this.start = start;
		this.end = end;
	}
	/**
	 *  Creates a record for the given structure from a row in a tabular instance
	 *  @param owner The structure this record will belong to
	 *  @param instance The file this record is taken from
	 *  @param recordNo The row number this record represents
	 */
	public RecordDef(FlatDataDef owner, String instance, int recordNo) {
		this(owner);
		this.instance = instance;
		this.recordNo = recordNo;
	}
	/**
	 *  Calculates the offsets at which fields start
	 *  @return A collection of integers with the field boundaries
	 */
	public Collection getColumnOffsets() {
		// Offsets are the running end of each field with a positive length; zero-length fields are
		// skipped. For example, lengths 3, 0, 5 give [3, 8].
		List cols = new ArrayList();
		int col = 0;
		for (Iterator i = fields.iterator(); i.hasNext(); ) {
			FieldDef fd = (FieldDef) i.next();
			if (fd.length > 0) {
				cols.add(new Integer(col + fd.length));
				col += fd.length;
			}
		}
		// Returns null, not an empty list, when no field has a length.
		if (cols.size() == 0)
			cols = null;
		return cols;
	}
	/**
	 *  Retrieves the name of the record
	 *  @return The name
	 */
	public String toString() { return name; }
	/**
	 *  Gets the best name to display to the user
	 *  @return The description, or the technical name if there is no description
	 */
	public String getDisplayName() { return description.length() == 0 ? name : description; }
	/**
	 *  Loads this record from XML
	 *  @param re The root element of the XML
	 */
	public void readXml(Element re) {
		name = re.getAttributeValue("name");
		description = re.getAttributeValue("description");
		if (description == null)
			description = "";
		instance = re.getAttributeValue("instance");
		if (instance == null)
			instance = "";
		// A missing or non-numeric value makes parseInt throw; the exception is swallowed and the
		// current value is kept (-1 on a new record).
		try { start = Integer.parseInt(re.getAttributeValue("start")); } catch (Exception e) { }
		try { end = Integer.parseInt(re.getAttributeValue("end")); } catch (Exception e) { }
		try { recordNo = Integer.parseInt(re.getAttributeValue("recordNo")); } catch (Exception e) { }
		// Field starts are not read from XML. They are recomputed as the running sum of lengths,
		// e.g. lengths 4, 6 give starts 0, 4. Fields are appended to any already in the list.
		int lastEnd = 0;
		for (Iterator fi = re.getChildren("Field").iterator(); fi.hasNext(); ) {
			Element fe = (Element) fi.next();
			FieldDef field = new FieldDef(this);
			field.readXml(fe);
			field.start = lastEnd;
			lastEnd += field.length;
			fields.add(field);
		}		
	}
	/**
	 *  Saves this record to XML
	 *  @return The serialised XML element
	 */
	public Element toXml() {
		Element re = new Element("Record");
		re.setAttribute("name", name);
		if (description.length() > 0)
			re.setAttribute("description", description);
		if (instance.length() > 0)
			re.setAttribute("instance", instance);
		// start and end are written only as a pair, and only when both are non-negative.
		if (start > -1 && end > -1) {
			re.setAttribute("start", String.valueOf(start));
			re.setAttribute("end", String.valueOf(end));
		}
		if (recordNo > -1)
			re.setAttribute("recordNo", String.valueOf(recordNo));
		for (Iterator fi = fields.iterator(); fi.hasNext(); ) {
			FieldDef field = (FieldDef) fi.next();
			re.addContent(field.toXml());
		}
		return re;
	}
	
	/**
	 *  Retrieves a name for a field which is unique in this record
	 *  @param ideal The preferred name to seed the search with
	 *  @param ignoreSelf Whether to ignore matches to the name of this item
	 *  @return A unique name
	 */
	public String uniqueFieldName(String ideal, boolean ignoreSelf) {
		Set names = new HashSet ();
		for (Iterator i = fields.iterator(); i.hasNext(); )
			names.add(((FieldDef) i.next()).name);
		return FlatDataDef.uniqueNameFrom(names, ideal, ignoreSelf);
	}

	/**
	 *  Whether this record is referenced anywhere in the structure
	 *  @return True if the record is referenced
	 */
	public boolean isInUse () {
		return referencesSelf(owner.recordSets);
	}
	
	/**
	 * Walks nested RecordSets recursively and matches references by identity, not by name.
	 */
	private boolean referencesSelf (List mappings) {
		for (Iterator i = mappings.iterator(); i.hasNext(); ) {
			Object o = i.next();
			if (o instanceof RecordReference && ((RecordReference) o).definition == this)
				return true;
			else if (o instanceof RecordSet && referencesSelf (((RecordSet) o).children))
				return true;
		}
		return false;
	}
	
	/**
	 *  Replaces all newline markers in the string with spaces
	 *  @param src The text to process
	 *  @return The converted text
	 */
	public static String joinLines(String src) {
		if (src == null)
			return src;
		// StringTokenizer drops empty tokens, so any run of CR/LF becomes a single space and
		// leading or trailing line breaks vanish. For example, "a\r\n\r\nb\tc" gives "a b c".
		StringTokenizer st = new StringTokenizer(src, "\r\n");
		StringBuffer sb = new StringBuffer();
		if (st.hasMoreTokens())
			sb.append(st.nextToken());
		while (st.hasMoreTokens())
			sb.append(" ").append(st.nextToken());
		return sb.toString().replace('\t', ' ');
	}
}
