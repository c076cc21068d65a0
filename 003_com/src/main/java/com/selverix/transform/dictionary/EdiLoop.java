/*
 * Builds one loop node of an EDI dictionary from a JDOM element, recursively creating nested
 * EdiLoop and SegmentDefinition2 children in document order. parseInput drives an EdiParser
 * through repeated passes over the children, bracketing each pass with enterLoop and exitLoop and
 * threading a running input index through each child's parseInput. formatOutput walks the child
 * nodes of a DOM tree, treating each node named like this loop as one occurrence and handing that
 * node's own children to the dictionary children in turn. When Random is set, children may match
 * in any order: after any child consumes input, the scan restarts from the first child and skips
 * children already matched. In strict or validating mode the Req and MaxUse occurrence limits
 * apply; otherwise the minimum is 0 and the maximum is unbounded.
 */
package com.selverix.transform.dictionary;

import com.selverix.transform.util.TextUtils;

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

public class EdiLoop implements DictionaryNode, DictionaryEntry, PathSource, Identifiable {
	/**
	 * Used as the prefix of getId, so a nested loop's id carries the full chain of its ancestors.
	 */
	private PathSource parent;
	private String tagId;
	private String name, description, note;
	/**
	 * minOccurs is only 0 or 1. maxOccurs comes from MaxUse, with Integer.MAX_VALUE passed as the
	 * default.
	 */
	private int minOccurs, maxOccurs;
	/**
	 * Holds EdiLoop and SegmentDefinition2 entries in the order their elements appear.
	 */
	private List children;
	/**
	 * True only when the Random attribute is exactly the string "true".
	 */
	private boolean randomOrder;

	public EdiLoop(PathSource parent, Element element) throws DictionaryException3 {
		this.parent = parent;
		tagId = element.getAttributeValue("ID");
		// A missing ID aborts construction, and the error names the parent id and the kind "Loop".
		if(tagId==null) {
			throw new DictionaryException3("ERROR", "transform.msg.edi.dictionary.id.null", new String[] {parent.getId(), "Loop"});
		}

		name = element.getAttributeValue("XID");
		// name becomes the XML element name in toElement and is passed to enterLoop and endTag. It
		// is also the key for random-order tracking.
		if(name==null) name = TextUtils.toXmlName(tagId);

		description = element.getAttributeValue("Name");
		note = element.getAttributeValue("Note");

		//Mandatory - occurs at least once; Optional - occurs none or more.
		String req = element.getAttributeValue("Req");
		// Only the exact value "M" makes the loop required. Any other value, or a missing
		// attribute, makes it optional.
		if( "M".equals(req) ) {
			minOccurs = 1;
		}
		else {
			minOccurs = 0;
		}

		String maxUse = element.getAttributeValue("MaxUse");
		maxOccurs = TextUtils.parseIntOrDefault(maxUse, Integer.MAX_VALUE);

		String rand = element.getAttributeValue("Random");
		randomOrder = "true".equals(rand);

		children = new ArrayList();
		Iterator iter = element.getChildren().iterator();
		while (iter.hasNext()) {
			Element ele = (Element)iter.next();
			String kidName = ele.getName();

			DictionaryEntry kid = null;
			// Child names are compared case-sensitively, and any child other than Loop or Segment
			// aborts the whole construction.
			if( kidName.equals("Loop") ) {
				// Passing this as the parent makes the child's id nest under this loop's id.
				kid = new EdiLoop(this, ele);
			}
			else if( kidName.equals("Segment") ) {
				kid = new SegmentDefinition2(this, ele);
			}
			else {
				throw new DictionaryException3("ERROR", "transform.msg.edi.dictionary.not.recognizable", 
				new String[] {getId(), kidName});
			}

			children.add(kid);
		}
	}

	public PathSource getParent() {
		return parent;
	}

	public List getChildren() {
		return children;
	}

	public String getTagId() {
		return tagId;
	}

	public String getName() {
		return name;
	}

	public boolean isRequired() {
		return minOccurs>0;
	}

	/**
	 * Rebuilt on every call; for example, a parent id "X" and tagId "N1" give "X/N1".
	 */
	public String getId() {
		return new StringBuffer().append(parent.getId()).append("/").append(tagId).toString();
	}

	/**
	 * Never throws: if building the element fails, the exception's text is returned instead.
	 */
	public String toString() {
		try {
			return TextUtils.toXmlString(toElement());
		}
		catch (Exception ex) {
			return ex.toString();
		}
	}

	/**
	 * The description and note content comes first, then each child's element, in child order.
	 */
	public Element toElement() throws DictionaryException3 {
		Element dic = new Element(name);
		dic.addContent(TextUtils.describe(description, note));

		Iterator iter = children.iterator();
		while( iter.hasNext() ) {
			DictionaryEntry loopKid = (DictionaryEntry)iter.next();
			dic.addContent(loopKid.toElement());
		}

		return dic;
	}

	/**
	 * Returns the input index reached after all matched iterations. Each iteration is one pass
	 * over the children.
	 */
	public int parseInput(com.selverix.transform.parser.EdiParser parser, int index)
		throws DictionaryException3, com.selverix.transform.parser.EdiInputException, SAXException, IOException {
		boolean validating = parser.isStrict();
		int _min = validating?minOccurs:0;
		int _max = validating?maxOccurs:Integer.MAX_VALUE;

		for(int iteration=0; iteration<_max; iteration++) {
			parser.enterLoop(name);

			Set kidsDone = null;
			// Keyed by child name, so two children with the same name count as one once either has
			// matched.
			if( randomOrder ) kidsDone = new HashSet(children.size());

			Iterator iter = children.iterator();
			// Marks where the current pass started, or where the last consuming child ended. It is
			// used to tell a clean non-match from a partial match.
			int _index = index;
			while(iter.hasNext() ) {
				DictionaryEntry loopKid = (DictionaryEntry)iter.next();
				String kidId = loopKid.getName();

				if(randomOrder && kidsDone.contains(kidId)) {
					continue;
				}

				try {
					index = loopKid.parseInput(parser, index);

					// Random order example: with children A and B and input B then A, A first
					// fails without consuming and the failure is swallowed. B then consumes and
					// the scan restarts, after which A consumes. Both are then skipped and the
					// pass ends.
					if( index>_index && randomOrder ) {
						kidsDone.add(kidId);
						iter = children.iterator();
						_index = index;
					}
				}
				catch (com.selverix.transform.parser.EdiInputException ex) {
					// A position of -1 means the exception carries no position, and the current
					// index is kept.
					if(ex.position!=-1) index = ex.position;

					// Rethrows when input was consumed past _index (a partial match), or, in
					// sequential mode, while the minimum iteration count is unmet. Otherwise a
					// sequential loop ends quietly. A random loop swallows the failure and tries
					// the next child.
					if(index>_index || (!randomOrder && iteration<_min)) {
						ex.position = index;
						throw ex;
					}
					else if(!randomOrder) {
						// exitLoop is called before returning so that it balances the enterLoop of
						// this pass.
						parser.exitLoop();
						return index;
					}
				}
			}

			// Applies only in strict random mode and only after a pass that matched something.
			// Every required child must then be in kidsDone.
			if(validating && randomOrder && kidsDone.size()>0) {
				iter = children.iterator();
				while(iter.hasNext() ) {
					DictionaryEntry loopKid = (DictionaryEntry)iter.next();
					if(loopKid.isRequired() && !kidsDone.contains(loopKid.getName())) {
						throw new com.selverix.transform.parser.EdiInputException("transform.msg.edi.input.loopkid.mandatory", 
						new String[] {loopKid.getId()});
					}
				}
			}

			// exitLoop's result decides whether the loop ends here. If it does, the zero-based
			// iteration counter is compared with _min.
			if( parser.exitLoop() ) {
				if(iteration<_min) {
					throw new com.selverix.transform.parser.EdiInputException("transform.msg.edi.input.loop.min", 
					new String[] {getId(), minOccurs+"", iteration+""});
				}

				return index;
			}

			// The loop continues, so this pass's tag is closed before the next iteration opens a
			// new one.
			parser.endTag(name);
		}

		return index;
	}

	/**
	 * Returns the next sibling index in tree, or -1 when this is the handler's current loop and
	 * lastTime is false. A negative value returned by a child is propagated at once.
	 */
	public int formatOutput(com.selverix.transform.kernel.output.AbstractEdiWriter handler, Node tree, StringBuffer output, int index, 
		boolean firstTime, boolean lastTime, boolean inLoop)
	throws DictionaryException3, com.selverix.transform.kernel.output.EdiWriteException {
		// True when the node path of tree, plus "/" and this loop's name, equals the handler's
		// loop path.
		boolean rightInLoop = (com.selverix.transform.kernel.output.AbstractEdiWriter.getNodePath(tree)+"/"+name).equals(handler.getLoopPath());

		boolean validating = handler.isValidating();
		int _min = validating?minOccurs:0;
		int _max = validating?maxOccurs:Integer.MAX_VALUE;
		// For the handler's current loop on a call that is not the last, exactly one occurrence is
		// written.
		if(!lastTime && rightInLoop) {
			_max = 1;
			_min = 1;
		}
		if(!inLoop && rightInLoop) {
			inLoop = true;
		}

		NodeList list = tree.getChildNodes();
		int length = list.getLength();
		// On the last call for the current loop, counting starts at handler.getGroupCount(), so
		// groups written earlier count toward the limits.
		int iteration = (lastTime && rightInLoop)?handler.getGroupCount():0;
		for(; iteration<_max; iteration++) {
			// Running out of siblings ends the loop, and it is an error only while fewer than _min
			// occurrences have been seen.
			if(index>=length) {
				if( iteration<_min ) {
					throw new com.selverix.transform.kernel.output.EdiWriteException("transform.msg.edi.output.source.ends", 
					new String[] {getId(), minOccurs+"", iteration+""});
				}

				break;
			}

			Node node = list.item(index);
			String nodeName = node.getNodeName();
			// Only a sibling named exactly like the loop is an occurrence. It is consumed before
			// its content is processed.
			if( nodeName.equals(name) ) {
				index++;
				try {
				// An empty occurrence is skipped but still advances the iteration count. Below the
				// minimum it is an error instead.
				if( TextUtils.hasNoContent(node) ) {
					if( iteration<_min ) {
						throw new com.selverix.transform.kernel.output.EdiWriteException("transform.msg.edi.output.source.ends", 
						new String[] {getId(), minOccurs+"", iteration+""});
					}

					continue;
				}

				Set kidsDone = null;
				if( randomOrder ) kidsDone = new HashSet(children.size());

				Iterator iter = children.iterator();
				// Indexes the occurrence node's own children, starting from its first child.
				int _index = 0;
				while( iter.hasNext() ) {
					DictionaryEntry loopKid = (DictionaryEntry)iter.next();
					String kidId = loopKid.getName();

					if(randomOrder && kidsDone.contains(kidId)) {
						continue;
					}

					try {
						int __index = _index;
						_index = loopKid.formatOutput(handler, node, output, _index, firstTime, lastTime, inLoop);

						// A negative child result abandons this loop immediately and is returned
						// as is.
						if (_index<0) {
							return _index;
						}

						// A changed index means the child consumed nodes, so it is recorded and
						// the scan restarts from the first child.
						if( randomOrder && __index != _index ) {
							kidsDone.add(kidId);
							iter = children.iterator();
						}
					}
					catch (com.selverix.transform.kernel.output.EdiWriteException ex) {
						// In random mode, a failure at or before the current child position is
						// ignored so that the next child can be tried. Any failure in sequential
						// mode is rethrown.
						if( ex.position>_index ) {
							throw ex;
						} else if( !randomOrder ) {
							throw ex;
						}
					}
				}

				NodeList _list = node.getChildNodes();
				// When validating, any child node left unconsumed is an error naming the first
				// leftover node.
				if (validating && _index < _list.getLength()) {
					throw new com.selverix.transform.kernel.output.EdiWriteException("transform.msg.edi.output.more.nodes", 
					new String[] {getId(), _list.item(_index).getNodeName()});
				}

				if(validating && randomOrder && kidsDone.size()>0) {
					iter = children.iterator();
					while(iter.hasNext() ) {
						DictionaryEntry loopKid = (DictionaryEntry)iter.next();
						if(loopKid.isRequired() && !kidsDone.contains(loopKid.getName())) {
							throw new com.selverix.transform.kernel.output.EdiWriteException("transform.msg.edi.output.loopkid.mandatory", 
							new String[] {loopKid.getId()});
						}
					}
				}
				}
				catch(com.selverix.transform.kernel.output.EdiWriteException ex) {
					// Errors from inside an occurrence are re-stamped with the sibling index just
					// past that occurrence.
					ex.position = index;
					throw ex;
				}

				continue;
			}

			// A non-matching sibling ends the loop, and it is an error only if the minimum is not
			// yet reached.
			if (iteration<_min) {
				throw new com.selverix.transform.kernel.output.EdiWriteException("transform.msg.edi.output.source.not.matched",
					new String[] {getId(), nodeName});
			}

			break;
		}

		if (rightInLoop && !lastTime) {
			index = -1;
		}
		return index;
	}
}
