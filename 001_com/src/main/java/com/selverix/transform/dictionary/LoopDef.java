/*
 * Describes one loop of an EDI dictionary and drives conversion in both directions for it. The
 * constructor builds the loop recursively from a dictionary XML element into an ordered list of
 * child loops and segments. parse reads repeated instances from an EDIParser: it brackets each
 * attempt with pushLoop and popLoop and offers every child in turn. write walks matching DOM child
 * nodes and lets each child append EDI text. In both, validation decides whether the Req and
 * MaxUse limits apply, and the Random flag lets children match in any order.
 */
package com.selverix.transform.dictionary;

import com.selverix.framework.util.xml.IXmlConstants;
import com.selverix.transform.kernel.output.EdiOutput;
import com.selverix.transform.kernel.output.EdiOutputException;
import com.selverix.transform.parser.EDIParser;
import com.selverix.transform.parser.EdiParseException;
import com.selverix.transform.util.EDIToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LoopDef implements NodeDef, LoopKid,
		PathContainer, PathProvider {
	private PathContainer parent;
	private String id; // Original ID on the standard
	private String xmlName; // Name applied to XML
	private String name;
	private String note;
	/**
	 * Set to 1 only when Req is exactly "M", so the value doubles as the minimum instance count
	 * used when validating.
	 */
	private int required; // Parsed requirement
	/**
	 * Integer.MAX_VALUE is the fallback handed to EDIToolkit.getInt, which leaves the loop
	 * effectively unbounded when MaxUse gives no limit.
	 */
	private int maxUse; // Maximum occurrence times

	private List children; // Children of type LoopKid
	/**
	 * True only when the Random attribute is exactly "true"; any other value keeps children in
	 * dictionary order.
	 */
	private boolean randomOrder;


	// A constructor with input of an EDI dictionary parent and EDI dictionary XML loop element
	public LoopDef(PathContainer parent, Element element)
			throws DictionaryException {
		this.parent = parent;

		id = element.getAttributeValue("ID");
		// The message uses the parent's path because this loop's own path cannot be built without
		// an id.
		if (id == null) {
			throw new DictionaryException(
					"ERROR",
					"transform.msg.edi.dictionary.id.null",
					new String[] { parent.getPath(), "Loop" });
		}

		xmlName = element.getAttributeValue("XID");
		if (xmlName == null) {
			xmlName = EDIToolkit.toElementName(id);
		}

		name = element.getAttributeValue("Name");
		note = element.getAttributeValue("Note");

		String req = element.getAttributeValue("Req");
		if ("M".equals(req)) {
			required = 1;
		} else {
			required = 0;
		}

		String maxUseText = element.getAttributeValue("MaxUse");
		maxUse = EDIToolkit.getInt(maxUseText, Integer.MAX_VALUE);
		String rand = element.getAttributeValue("Random");
		randomOrder = "true".equals(rand);

		// Parse children loops and segments
		children = new ArrayList();

		// Children keep document order, which is the order parse and write offer them; any child
		// other than Loop or Segment aborts the whole dictionary load.
		Iterator iter = element.getChildren().iterator();
		while (iter.hasNext()) {
			Element ele = (Element) iter.next();
			String name = ele.getName();

			LoopKid kid = null;
			if (name.equals("Loop")) {
				kid = new LoopDef(this, ele);
			} else if (name.equals("Segment")) {
				kid = new SegmentDef(this, ele);
			} else {
				throw new DictionaryException("ERROR",
						"transform.msg.edi.dictionary.not.recognizable",
						new String[] { getPath(), name });
			}

			children.add(kid);
		}
	}



	// Gets the parent
	public PathContainer getParent() {
		return parent;
	}

	// Gets the children
	public List getChildren() {
		return children;
	}


	// Gets the ID  of the loop defined
	@Override
	public String getId() {
		return id;
	}


	// Gets the name used for the loop defined on the XML output
	@Override
	public String getXmlName() {
		return xmlName;
	}


	// Determines if the loop is required
	@Override
	public boolean isRequired() {
		return (required > 0);
	}


	// Gets the path of the loop defined
	@Override
	public final String getPath() {
		return parent.getPath() + "/" + id;
	}


	// Converts the LoopDef to a String
	@Override
	public String toString() {
		try {
			// Never throws: if the element cannot be built, the exception text is returned
			// instead.
			return EDIToolkit.elementToString(toElement());
		} catch (Exception ex) {
			return ex.toString();
		}
	}


	// Transforms this LoopDef to an Element
	@Override
	public Element toElement() throws DictionaryException {
		Element dic = new Element(xmlName);

		String desc = EDIToolkit.getDescription(name, note);
		dic.setAttribute("label", EDIToolkit.getLabel(id, desc),
				IXmlConstants.selverixTemplateNS);
		dic.addContent(desc);

		dic.setAttribute("required", Requirement.labelOf(required),
				IXmlConstants.selverixTemplateNS);

		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			LoopKid loopKid = (LoopKid) iter.next();
			dic.addContent(loopKid.toElement());
		}

		return dic;
	}



	// Parses the instances of this loop from an EDI input file
	@Override
	public int parse(EDIParser parser, int index) throws DictionaryException,
			EdiParseException, SAXException, IOException {
		boolean validating = parser.isValidating();
		// Without validation min is 0 and max is unbounded, so parsing never fails for too few
		// instances and ends only when an instance is not found.
		int min = validating ? required : 0;
		int max = validating ? maxUse : Integer.MAX_VALUE;
		int count = 0;

		while (count < max) {
			// Each pass opens a tentative instance; the popLoop result at the end decides whether
			// it counts.
			parser.pushLoop(xmlName);

			Set kidsDone = null; // Store parsed children segment ID without duplicates
			if (randomOrder) {
				kidsDone = new HashSet(children.size());
			}

			Iterator iter = children.iterator();
			// Marks the index at the last point of progress: in ordered loops it stays at the
			// instance start, in random loops it moves after each child that consumed input.
			int currentIndex = index;
			while (iter.hasNext()) {
				LoopKid loopKid = (LoopKid) iter.next();

				String kidId = loopKid.getXmlName();
				if (randomOrder && kidsDone.contains(kidId)) {
					continue; // Children segments not ordered
				}

				try {
					index = loopKid.parse(parser, index);
					// In a random loop with children A, B, C: if C consumes input, it is marked
					// done and iteration restarts at A; C is then skipped until the instance ends.
					if (index > currentIndex && randomOrder) {
						kidsDone.add(kidId);
						iter = children.iterator();
						currentIndex = index;
					}
				} catch (EdiParseException ex) {
					// An exception index of -1 carries no position, so the index reached so far is
					// kept.
					if (ex.index != -1) {
						index = ex.index;
					}

					// Input consumed since currentIndex cannot be given back, and an ordered loop
					// below its minimum cannot end quietly, so both rethrow with the index
					// attached.
					if ((index > currentIndex)
							|| (!randomOrder && (count < min))) {
						ex.index = index;
						throw ex;
					}

					// An ordered loop that consumed nothing and has met its minimum closes the
					// tentative instance and stops. A random loop instead ignores the failing
					// child and tries the next one.
					if (!randomOrder) {
						parser.popLoop();
						return index;
					}
				}
			}

			// Check children in random-order loop
			if (validating && randomOrder) {
				// Mandatory children are only checked when at least one child matched, so an
				// instance that found nothing is not reported here.
				if (kidsDone.size() > 0) {
					iter = children.iterator();
					while (iter.hasNext()) {
						LoopKid loopKid = (LoopKid) iter.next();
						if (loopKid.isRequired()
								&& !kidsDone.contains(loopKid.getXmlName())) {
							throw new EdiParseException(
									parser.systemId,
									null,
									null,
									0,
									"transform.msg.edi.input.loopkid.mandatory",
									new String[] { loopKid.getPath() });
						}
					}
				}
			}

			// A false popLoop result means a real instance was produced, so its end element is
			// emitted and counted. A true result means nothing was found, which ends the loop and
			// fails only when below the minimum.
			if (!parser.popLoop()) {
				parser.emitEndElement(xmlName);
				count++;
			} else {
				if (count < min) {
					throw new EdiParseException(parser.systemId, null, null, 0,
							"transform.msg.edi.input.loop.min", new String[] {
									getPath(), min + "", count + "" });
				}
				return index;
			}
		}

		return index;
	}




	// Writes the instances of this loop from the input tree to the output
	@Override
	public int write(EdiOutput handler, Node tree, StringBuffer output,
			int index, boolean firstTime, boolean lastTime, boolean inLoop)
			throws DictionaryException, EdiOutputException {
		String loopPath = EdiOutput.getNodePath(tree) + "/" + xmlName;
		// rightInLoop is true when this loop is the one the handler is currently positioned on.
		boolean rightInLoop = loopPath.equals(handler.getLoopPath());

		boolean validating = handler.isValidating();
		int min = validating ? required : 0;
		int max = validating ? maxUse : Integer.MAX_VALUE;
		// For the handler's current loop before the last pass, exactly one instance is written per
		// call.
		if (!lastTime && rightInLoop) {
			max = 1;
			min = 1;
		}

		if (!inLoop && rightInLoop) {
			inLoop = true;
		}

		NodeList list = tree.getChildNodes();
		int length = list.getLength();

		// On the last pass the count resumes from handler.getLoopCount, so instances written in
		// earlier calls still count against MaxUse.
		int count = (lastTime && rightInLoop) ? handler.getLoopCount() : 0;
		while (count < max) {
			if (index >= length) {
				if (count < min) {
					throw new EdiOutputException("transform.msg.edi.output.source.ends", new String[] {
									getPath(), required + "", count + "" });
				}
				break;
			}

			Node node = list.item(index);
			String nodeName = node.getNodeName();
			// A node with another name ends this loop's run and is left for the next sibling
			// definition.
			if (!nodeName.equals(xmlName)) {
				if (count < min) {
					throw new EdiOutputException(
							"transform.msg.edi.output.source.not.matched",
							new String[] { getPath(), nodeName });
				}
				break;
			}

			index++;

			try {
				// A node whose content is all null still counts as an instance but writes nothing.
				if (EDIToolkit.allNull(node)) {
					if (count < min) {
						throw new EdiOutputException(
								"transform.msg.edi.output.source.ends",
								new String[] { getPath(), required + "",
										count + "" });
					}
				} // Otherwise parse this instance of the loop
				else {
					Set kidsDone = null;
					if (randomOrder) {
						kidsDone = new HashSet(children.size());
					}

					Iterator iter = children.iterator();
					int childIndex = 0;
					while (iter.hasNext()) {
						LoopKid loopKid = (LoopKid) iter.next();
						String kidId = loopKid.getXmlName();
						if (randomOrder && kidsDone.contains(kidId)) {
							continue;
						}
						try {
							int previousIndex = childIndex;
							childIndex = loopKid.write(handler, node, output,
									childIndex, firstTime, lastTime, inLoop);
							// A negative child index is the -1 signal produced at the end of this
							// method by a nested current loop, and it is passed straight up.
							if (childIndex < 0)
								return childIndex;
							if (randomOrder && previousIndex != childIndex) {
								kidsDone.add(kidId);
								iter = children.iterator();
							}
						} catch (EdiOutputException ex) {
							// In a random loop, an error at or before the current child position
							// means that child is simply absent.
							if (ex.errorPosition <= childIndex && randomOrder) {
								continue;// In random loop, the loopKid does not
											// exist, take the next loopKid
							} else {
								throw ex;
							}
						}

					}

					NodeList childList = node.getChildNodes();
					// Child nodes left over after every child definition ran are reported as
					// unexpected.
					if (validating && childIndex < childList.getLength()) {
						throw new EdiOutputException(
								"transform.msg.edi.output.more.nodes",
								new String[] {
										getPath(),
										childList.item(childIndex)
												.getNodeName() });
					}

					if (validating && randomOrder && kidsDone.size() > 0) {
						iter = children.iterator();
						while (iter.hasNext()) {
							LoopKid loopKid = (LoopKid) iter
									.next();
							if (loopKid.isRequired()
									&& !kidsDone.contains(loopKid.getXmlName())) {
								throw new EdiOutputException(
										"transform.msg.edi.output.loopkid.mandatory",
										new String[] { loopKid.getPath() });
							}
						}
					}
				}
			} catch (EdiOutputException ex) {
				// The position is replaced by this loop's index, which has already moved past the
				// failing node.
				ex.errorPosition = index;
				throw ex;
			}

			count++;
		}

		if (rightInLoop && !lastTime) {
			// Signals to enclosing write calls that the handler's current loop instance was
			// written and output should stop.
			index = -1;
		}
		return index;
	}

}
