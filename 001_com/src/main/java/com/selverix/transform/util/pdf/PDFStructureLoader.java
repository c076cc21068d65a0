package com.selverix.transform.util.pdf;

import com.selverix.transform.template.Template;
import com.selverix.transform.util.SourceInfo;
import com.selverix.transform.util.StructureUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Turns a form's field names into a JDOM tree. Dotted paths become nested elements, and numbered
 * suffixes are stripped so repeated fields share one element.
 */
public class PDFStructureLoader {

	/**
	 * Sorted and unique, so "a" comes before "a.b", and both land in the same "a" element.
	 */
	TreeSet m_fields = new TreeSet();

	Element m_root = null;

	Map[] m_appendedNodes;

	// we use this in the PDF to denote this node is in a loop,
	// e.g. if field name is xxx_1, then it is in a loop, and
	// the node name should be xxx
	// Please note: digits are allowed as suffix, e.g. xxx_1 or xxx_123
	// and the generated node name in XML will be xxx
	public final static String loopSign = "_";

	/**
	 * Must match the separator Context splits on.
	 */
	public final static String delimiter = ".";

	/**
	 * A numeric "$n" suffix is stripped before the "_n" loop suffix is checked.
	 */
	public final static String duplicatedSign = "$";

	public final static String rootName = "PDFRoot";

	public final static String OUTPUT_ID = "OUTPUT_ID";

	public final static String NO_FIELDS = "No fields defined in PDF";

	/**
	 * Initiate a PDFStructureLoader with the next parameters: key = fileName,
	 * value = an String, which is the PDF filename, must not null key =
	 * appendedNodes, value = array of java.util.Map, which contains node
	 * definitions for appended XML or DB, could be null or empty which means no
	 * appended nodes
	 * 
	 * @param config
	 * @throws Exception
	 *             if no fields defined in the PDF.
	 */
	public PDFStructureLoader(Map config) throws Exception {
		// "fileName" is required. "appendedNodes" may be null or empty.
		m_appendedNodes = (Map[]) config.get("appendedNodes");
		String pdfFile = (String) config.get("fileName");
		IPdfAcroFormAdapter adaptee = PdfAcroFormAdapter.getInstance();
		adaptee.open(pdfFile);

		List fieldsName = adaptee.getFields();
		if (fieldsName == null || fieldsName.size() == 0) {
			throw new PDFLoadStructureException(NO_FIELDS);
		}

		Iterator iter = fieldsName.iterator();
		while (iter.hasNext()) {
			String fieldName = (String) iter.next();
			// For example, "order.qty_2" and "order.qty$1" both reduce to "order.qty".
			int index = isLoopField(fieldName);
			if (index != -1) {
				fieldName = fieldName.substring(0, index);
			}
			if (!m_fields.contains(fieldName)) {
				m_fields.add(fieldName);
			}
		}

	}

	/**
	 * Built on first call and cached afterwards.
	 */
	public Element getPDFStructure() throws Exception {
		if (m_root == null) {
			buildStructure();
		}
		return m_root;
	}

	/**
	 * To build the PDF XML structure, e.g. like:
	 * 
	 * <pre>
	 *     &lt;PDFRoot OUTPUT_ID=&quot;&quot;&gt;
	 *         &lt;OUTPUTElement1&gt;
	 *          ...
	 *         &lt;/OUTPUTElement1&gt;
	 *         &lt;OUTPUTElementx&gt;
	 *           &lt;SubElementx0&gt;
	 *           &lt;/SubElementx0&gt;
	 *         &lt;/OUTPUTElementx&gt;
	 *       &lt;appendedPages appendedNodes=&quot;true&quot;&gt;
	 *          &lt;appendedNode1&gt;
	 *           ...
	 *          &lt;/appendedNode1&gt;
	 *          .
	 *          .
	 *          .
	 *          &lt;appendedNodex&gt;
	 *          &lt;/appendedNodex&gt;
	 *         &lt;/appendedPages&gt;
	 *     &lt;/PDFRoot&gt;
	 * </pre>
	 * 
	 * <pre>
	 * Currenly doesn't support loop.
	 * </pre>
	 * 
	 * @throws Exception
	 */
	void buildStructure() throws Exception {
		m_root = new Element(rootName);
		m_root.setAttribute(OUTPUT_ID, "");

		Iterator it = m_fields.iterator();
		while (it.hasNext()) {
			Context context = new Context((String) it.next());
			int index = 0;
			Element parent = getParentByContext(m_root, context, index);
			// '.' is a legal XML name character, so it survives getFields() cleaning and still
			// separates levels.
			String name = context.pathName(context.getSize() - 1);
			Element child = new Element(name);
			parent.addContent(child);
		}

		int size = 0;
		if (m_appendedNodes != null && (size = m_appendedNodes.length) > 0) {
			StructureUtil sUtil = new StructureUtil();
			Element appendedPages = new Element("appendedPages");
			appendedPages.setAttribute("appendedNodes", "true",
					Template.getTemplateNS());
			for (int i = 0; i < size; i++) {
				sUtil.setSourceInfo(new SourceInfo(m_appendedNodes[i]));
				// Each appended node map must carry an "id", which becomes the element name
				// wrapping that source's structure.
				String id = (String) m_appendedNodes[i].get("id");
				Element idEle = new Element(id);
				Element appNode = sUtil.getStructure();
				idEle.addContent(appNode);
				appendedPages.addContent(idEle);
			}
			m_root.addContent(appendedPages);
		}
	}

	/**
	 * Walks, and creates as needed, the elements for segments index..size-2. It returns the
	 * element that will hold the last segment. A one-segment path returns parent itself.
	 */
	static Element getParentByContext(Element parent, Context context, int index) {
		String name = context.pathName(index);
		int size = context.getSize();
		Element retParent = null;
		Element child = null;
		if (size - 1 == index) {
			// we've found the parent;
			retParent = parent;

		} else {
			List children = parent.getChildren();
			int childrenSize = children.size();
			for (int i = 0; i < childrenSize; i++) {
				child = (Element) children.get(i);
				// With several children of the same name, the result from the last one wins.
				if (child.getName().equals(name)) {
					index++;
					retParent = getParentByContext(child, context, index);
				}
			}
			// if this name is not found in parent's children,
			// then, this may be the case that this is the first
			// time when this child to be added in parent's children.
			if (retParent == null) {
				child = new Element(name);
				parent.addContent(child);
				index++;
				retParent = getParentByContext(child, context, index);
			}
		}
		return retParent;
	}

	/**
	 * Returns where the base name ends, or -1. For example, "qty_2$1" gives 3, "qty$1" gives 3,
	 * "qty_x" gives -1 and "qty$x_2" gives 5.
	 */
	public static int isLoopField(String fieldName) {
		int index = isLoopField(fieldName, duplicatedSign);
		if (index != -1) {
			String suffixStr = fieldName.substring(index + 1);
			try {
				Integer.parseInt(suffixStr);
				fieldName = fieldName.substring(0, index);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		int loopIndex = isLoopField(fieldName, loopSign);
		int retIndex = -1;

		if (loopIndex != -1) {
			retIndex = loopIndex;
		} else if (index != -1) {
			retIndex = index;
		}

		return retIndex;
	}

	public static int isLoopField(String fieldName, String sign) {
		// Only the last sign counts, so "a_1_b" is not a loop field. "a_" and suffixes beyond int
		// range fail to parse and give -1.
		int index = fieldName.lastIndexOf(sign);
		if (index != -1) {
			String suffixStr = fieldName.substring(index + 1);
			try {
				Integer.parseInt(suffixStr);
			} catch (NumberFormatException e) {
				index = -1;
			}
		}

		return index;
	}

	/**
	 * Prints the structure of the PDF named by args[0], without appended nodes.
	 */
	public static void main(String[] args) {

		String pdfName = args[0];

		Map config = new HashMap(2);
		config.put("fileName", pdfName);

		try {
			PDFStructureLoader loader = new PDFStructureLoader(config);
			Element structure = loader.getPDFStructure();

			Format format = Format.getRawFormat();
			format.setIndent("    ");
			format.setLineSeparator("\n");
			XMLOutputter outputter = new XMLOutputter(format);
			outputter.output(structure, System.out);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Return an Element
	 * 
	 * <pre>
	 *     &lt;PDFRoot&gt;
	 *         &lt;OUTPUTElement1&gt;
	 *          ...
	 *         &lt;/OUTPUTElement1&gt;
	 *         &lt;OUTPUTElementx&gt;
	 *           &lt;SubElementx0&gt;
	 *          	 ...
	 *           &lt;/SubElementx0&gt;
	 *         &lt;/OUTPUTElementx&gt;
	 *     &lt;/PDFRoot&gt;
	 * </pre>
	 * 
	 * @param fieldsWithValue
	 *            , a Map which records the values of the fields
	 * @param allFieldNames
	 *            , a List which records all the names of the fields in the
	 *            defining order such as it occurs in the PDF.
	 */

	public static Element getElementWithValue(Map fieldsWithValue,
			List allFieldNames) {
		// Values must be String or byte[]. byte[] is decoded with the platform charset. Absent or
		// empty values become "".
		TreeSet fields = new TreeSet();
		Map loopValues = new HashMap();
		int fieldSize = allFieldNames.size();
		String fieldName = null;
		for (int i = 0; i < fieldSize; i++) {
			fieldName = (String) allFieldNames.get(i);
			int index = isLoopField(fieldName);
			// using the original values, no trim
			String value = "";
			Object obj = fieldsWithValue.get(fieldName);
			if (obj instanceof String) {
				value = (String) obj;
			} else {
				byte[] byteVal = (byte[]) fieldsWithValue.get(fieldName);
				if (byteVal != null && byteVal.length > 0) {
					value = new String(byteVal);
				}
			}

			if (index != -1) {
				// The numbered entry is blanked, and its value is queued under the base name in
				// allFieldNames order.
				fieldsWithValue.put(fieldName, null);
				String loopId = fieldName.substring(index + 1);
				fieldName = fieldName.substring(0, index);

				List values = (List) loopValues.get(fieldName);
				if (values == null) {
					values = new ArrayList();
					loopValues.put(fieldName, values);
				}
				values.add(value);
			} else {
				// Plain values are written back as Strings under the same key.
				fieldsWithValue.put(fieldName, value);
			}
			if (!fields.contains(fieldName)) {
				fields.add(fieldName);
			}
		}

		Element root = new Element(PDFStructureLoader.rootName);
		Map parents = new HashMap();

		Iterator it = fields.iterator();
		while (it.hasNext()) {
			String allPath = (String) it.next();
			Context context = new Context(allPath);
			int index = 0;
			Element parent = getParentByContext(root, context, index);
			String name = context.pathName(context.getSize() - 1);
			Element child = new Element(name);
			parent.addContent(child);
			List childList = (List) loopValues.get(allPath);
			if (childList != null) {
				String valueInBigMap = (String) fieldsWithValue.get(allPath);
				if (valueInBigMap != null) {
					// A plain field sharing the base name supplies value 0. For example, "x"="a",
					// "x_1"="b", "x_2"="c" gives [a, b, c].
					childList.add(0, valueInBigMap);
				}

				int childSize = childList.size();
				// Records, per holding element, the longest value list among its loop children.
				int[] loopSize = (int[]) parents.get(parent);
				if (loopSize == null) {
					loopSize = new int[1];
					loopSize[0] = 0;
					parents.put(parent, loopSize);
				}
				if (childSize > loopSize[0]) {
					loopSize[0] = childSize;
				}
				// The full path is kept as text so setValues() can look up the values.
				child.setText(allPath);
				continue;
			}
			child.setText((String) fieldsWithValue.get(allPath));
		}

		// Inner holders go first, so an outer holder's copies take their copies already filled.
		List holders = new ArrayList(parents.keySet());
		holders.sort((l, r) -> depth((Element) r) - depth((Element) l));
		it = holders.iterator();
		while (it.hasNext()) {
			Element parent = (Element) it.next();
			Element grandParent = parent.getParentElement();
			if (grandParent == null) {
				// The root cannot repeat, so each of its loop fields repeats in place instead:
				// "x_1"="a", "x_2"="b" gives <PDFRoot><x>a</x><x>b</x></PDFRoot>.
				List children = parent.getChildren();
				for (int c = children.size() - 1; c >= 0; c--) {
					Element child = (Element) children.get(c);
					List values = (List) loopValues.get(child.getText());
					for (int i = values == null ? 0 : values.size() - 1; i > 0; i--) {
						children.add(c + 1, ((Element) child.clone()).setText((String) values.get(i)));
					}
					if (values != null) {
						child.setText((String) values.get(0));
					}
				}
				continue;
			}
			int pos = indexOf(grandParent, parent) + 1;
			List siblings = grandParent.getChildren();

			int[] loopSize = (int[]) parents.get(parent);
			int size = loopSize[0];
			// For a longest list of 3, two clones are inserted right after the original and take
			// values 1 and 2. The original takes value 0.
			for (int i = 1; i < size; i++) {
				Element sibling = (Element) parent.clone();
				setValues(sibling, loopValues, i);
				siblings.add(pos, sibling);
				pos++;
			}
			setValues(parent, loopValues, 0);
		}
		return root;
	}

	/**
	 * to set values for children that contain the same names and put them in
	 * the corresponding positions;
	 */
	static final void setValues(Element parent, Map values, int index) {
		// Children whose text is not a key in values, such as plain fields or nested elements,
		// keep their text.
		String idStr = Integer.toString(index);
		List children = parent.getChildren();
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) children.get(i);
			String name = child.getText();
			List childValues = (List) values.get(name);
			if (childValues == null) {
				continue;
			}
			String value = null;
			// Beyond a shorter list's end, the value stays null.
			if (index < childValues.size()) {
				value = (String) childValues.get(index);
			}
			child.setText(value);
		}
	}

	/**
	 * Counts the element's ancestors; the root has depth 0.
	 */
	static final int depth(Element element) {
		int depth = 0;
		while ((element = element.getParentElement()) != null) {
			depth++;
		}
		return depth;
	}

	/**
	 * to get the position of the child in the parent, as parent use
	 * indexOf(Object) in List which use equals to compare if the object is the
	 * same, here we want to use == to make sure 2 Elements refer to the same
	 * object
	 */
	static final int indexOf(Element parent, Element child) {
		List children = parent.getChildren();
		int index = -1;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			if (children.get(i) == child) {
				index = i;
				break;
			}
		}

		return index;
	}

}
