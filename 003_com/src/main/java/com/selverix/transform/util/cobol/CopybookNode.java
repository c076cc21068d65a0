/*
 * Represents one copybook field as a tree node, carrying its level, picture string, length, usage,
 * sign and decimal layout, default values, OCCURS clause and conditions, plus child fields and
 * condition subnodes. A node can be built from a JDOM Field element and written back with
 * buildElement, which uses the element and attribute names the constructor reads. normalize parses
 * the picture through PictureParser and rewrites nullable default entries. getLength and getOffset
 * compute a fixed byte layout from child lengths and occurrence counts. setOccurs with a
 * CobolHelper links a depends-on field to its counter node by name, and clone copies the whole
 * subtree.
 */
package com.selverix.transform.util.cobol;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dictionary.Dictionary;
import com.selverix.transform.dom.PathField;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.copybook.TransformException;
import com.selverix.transform.util.copybook.pic.PictureLexer;
import com.selverix.transform.util.copybook.pic.PictureParser;
import com.selverix.transform.util.parser.node.NullableNode;
import com.selverix.transform.util.visitor.ExtraVisitor;
import com.selverix.transform.util.expression.ExpressionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Copybook in-memory node representation
 *
 */
public class CopybookNode implements Dictionary, Cloneable {
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;
	public static final int KIND_5 = 5;
	public static final int KIND_6 = 6;
	public static final int KIND_7 = 7;
	public static final int KIND_8 = 8;
	public static final int KIND_9 = 9;
	public static final int KIND_10 = 10;
	public static final int KIND_11 = 11;
	public static final int SIGN_NONE = 0;
	public static final int SIGN_LEADING = 1;
	public static final int SIGN_TRAILING = 2;
	public static final int SIGN_SEPARATE = 3;
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final String COBOL_TYPE = "COBOL";
	public static final String FILLER_NAME = "FILLER";
	public static final String REDEFINES_SUFFIX = "REDEFINES";
	public static final String CONDITION_ATTR = "condition";
	public static final String OCCURS_ATTR = "occurs";
	public static final String GROUP_TYPE_ATTR = "groupType";
	public static final String EXCLUSIVE_ATTR = "exclusive";
	public static final String SEQUENCE_ATTR = "sequence";
	public static final String DEP_TYPE_ATTR = "depType";
	public static final String BACKWARD_ATTR = "backward";
	public static final int DEFAULT_DEP_TYPE = 1;
	public static final String CURRENT_ATTR = "current";
	public static final int DEFAULT_DATA_TYPE = CopybookNode.KIND_2;
	protected CopybookNode parent = null;
	protected List children = new ArrayList();
	protected List conditions = new ArrayList();
	/**
	 * Null until a default is set; addDefaultValue creates the list on first use.
	 */
	protected List defaultValues = null;
	protected OccursClause occurs = null;
	protected PathField occursExpression = null;
	protected PathField condition = null;
	/**
	 * Written to XML as the depType attribute, and only when a condition is set.
	 */
	protected int depType = DEFAULT_DEP_TYPE;
	protected int levelNumber = -1;
	protected String name = null;
	protected String pic = null;
	protected String redefines = null;
	protected int dataLength = 0;
	protected int usage = 0;
	protected int beforeDP = 0;
	protected int afterDP = 0;
	protected int dataType = KIND_0;	
	/**
	 * Set by setName when the name equals FILLER in any case, and never cleared by a later rename.
	 */
	protected boolean filler = false;
	protected boolean signed = false;
	protected int signPos = SIGN_NONE;
	protected boolean separateSign = false;
	protected boolean redefined = false;
	protected String groupType = null;
	/**
	 * Set when another node's OCCURS depends on this node; initNode then seeds a loop count for
	 * it.
	 */
	protected boolean dependedOn = false;
	protected String fileName = null;
	protected String mode = null;
	/**
	 * Key for this node's loop count in CobolHelper.
	 */
	protected String contextStr = null;
	/**
	 * Key for this node's tracked value in CobolHelper.
	 */
	protected Integer contextInt = null;
	
	public CopybookNode() {
		
	}
	
	public CopybookNode(String name) {
		setName(name);
	}
	
	public CopybookNode(Element el) throws Exception {
		setName(el.getAttributeValue("name"));
		// levelNumber is required: a missing or non-numeric attribute makes parseInt throw out of
		// the constructor.
		levelNumber = Integer.parseInt(el.getAttributeValue("levelNumber"));
		String tmpStr = el.getAttributeValue("pic");
		if(tmpStr != null) {
			pic = tmpStr;
		}
		tmpStr = el.getAttributeValue("defaultValue");
		if(tmpStr != null) {
			// Splits on commas, matching the comma join that buildElement writes.
			defaultValues = CommonUtil.splitToList(tmpStr, ',');
		}
		tmpStr = el.getAttributeValue("redefines");
		if(tmpStr != null) {
			redefines = tmpStr;
		}
		tmpStr = el.getAttributeValue("dataLength");
		if(tmpStr != null) {
			dataLength = Integer.parseInt(tmpStr);
		}
		tmpStr = el.getAttributeValue("usage");
		if(tmpStr != null) {
			usage = Integer.parseInt(tmpStr);
		}
		tmpStr = el.getAttributeValue("dataType");
		if(tmpStr != null) {
			dataType = Integer.parseInt(tmpStr);
		}
		
		tmpStr = el.getAttributeValue("occursFrom");
		// Only a FieldParam named occurs is used; if there are several, the last one wins.
		for(Iterator it = el.getChildren("FieldParam").iterator(); it.hasNext(); ) {
			Element tmpEl = (Element)it.next();
			String name = tmpEl.getAttributeValue("name");
			if(OCCURS_ATTR.equals(name)) {
				occurs = new OccursClause(tmpEl);
			}
		}
		// When a ConditionList is present it supplies the condition subnodes, and the Field
		// children of this element are then not read.
		Element cList = el.getChild("ConditionList");
		if(cList != null) {
			for(Iterator it = cList.getChildren().iterator(); it.hasNext(); ) {
				Element tmpEl = (Element)it.next();
				CopybookNode node = new CopybookNode(tmpEl);
				addCondition(node);
			}
		} else {
			for(Iterator it = el.getChildren("Field").iterator(); it.hasNext(); ) {
				Element tmpEl = (Element)it.next();
				CopybookNode node = new CopybookNode(tmpEl);
				addChild(node);
			}
		}
	}
	
    public CopybookNode getParent() {
    	return parent;
    }
    
    public void setParent(CopybookNode parent) {
        this.parent=parent;
    }
    
    public List getChildren() {
        return children;
    }
    
    /**
     * Only appends: the child's parent is not set, so getOffset on that child returns 0 until
     * setParent is called.
     */
    public void addChild(CopybookNode child) {
        children.add(child);
    }
    
    public void insertChild(int index, CopybookNode child) {
        children.add(index, child);
    }
    
    /**
     * Throws IndexOutOfBoundsException when there are no children.
     */
    public CopybookNode removeLastChild() {
        return (CopybookNode)children.remove(children.size() - 1);
    }
    
    /**
     * Remove all children of this node 
     * @return List: all the removed child nodes, following the original order of the children
     */
    public List removeAllChildren() {
    	// Copies into a new list before clearing, so the caller keeps the children while this node
    	// is left empty; the children's parent links stay as they were.
    	List removedChildren = new ArrayList(children.size());
    	for(Iterator it = children.iterator(); it.hasNext(); ) {
    		removedChildren.add(it.next());
    	}
    	children.clear();
    	return removedChildren;
    }
    
    public CopybookNode getLastChild() {
        if (children.size()>0) {
            return (CopybookNode) children.get(children.size()-1);
        }
        return null;
    }
    
    public List getConditions() {
    	return conditions;
    }
    
    public void addCondition(CopybookNode condition) {
    	conditions.add(condition);
    }
    
    public String getName() {
        return this.name;
    }
           
    public void setName(String name) {
        this.name=name;
        if(FILLER_NAME.equalsIgnoreCase(name)) {
        	this.filler = true;
        }
    }
        
	public int getLevelNumber() {
		return levelNumber;
	}
	
	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}
	
	public String getPic() {
		return pic;
	}
	
	public void setPic(String pic) {
		this.pic = pic;
	}

	public List getDefaultValues() {
		return defaultValues;
	}
	
	public void addDefaultValue(Object value) {
		if(defaultValues == null) {
			defaultValues = new ArrayList(); 
		}
		defaultValues.add(value);
	}
	
	public void setDefaultValues(List values) {
		this.defaultValues = values;
	}
	
	public String getRedefines() {
		return redefines;
	}
	
	public void setRedefines(String redefines) {
		this.redefines = redefines;
	}

	public int getDataLength() {
		return dataLength;
	}
	
	public void setDataLength(int length) {
		dataLength = length;
	}
	
	public OccursClause getOccurs() {
		return occurs;
	}
	
	public void setOccurs(OccursClause occurs) {
		this.occurs = occurs;
	}
	
	/**
	 * Resolves a depends-on name through the helper's name index, so the referenced node must
	 * already be registered. A missing node is recorded as an exception rather than thrown, and
	 * the clause keeps no owner. A found node becomes the owner and is marked depended on, which
	 * makes initNode seed its loop count.
	 */
	public void setOccurs(OccursClause occurs, CobolHelper helper) {
		this.occurs = occurs;
		if(occurs != null) {
			String dep = occurs.getDependsOn();
			if(dep != null) {
				CopybookNode dNode = helper.findNode(dep);
				if(dNode == null) {
					helper.addException(new Exception("dependsOn node " + dep + " doesn't exit."));
				} else {
					occurs.setOwner(dNode);
					dNode.setDependedOn(true);
				}
			}
		}
	}
	
	public void setDependedOn(boolean dependedOn) {
		this.dependedOn = dependedOn;
	}
	
	public boolean isDependedOn() {
		return dependedOn;
	}

	public int getUsage() {
		return usage;
	}
	
	public void setUsage(int usage) {
		this.usage = usage;
	}
	
	public int getDataType() {
		return dataType;
	}
	
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	
	public int getBeforeDP() {
		return beforeDP;
	}

	public void setBeforeDP(int beforeDP) {
		this.beforeDP = beforeDP;
	}

	public int getAfterDP() {
		return afterDP;
	}
	
	public void setAfterDP(int afterDP) {
		this.afterDP = afterDP;
	}

	/**
	 * Only usage KIND_5 yields a length, for example beforeDP 5 and afterDP 2 give 7; every other
	 * usage gives 0.
	 */
	public int getStorageLength() {
		int ret = 0;
		switch(usage) {
			case KIND_5:
				ret = beforeDP + afterDP;
				break;
			default:
				ret = 0;
		}
		return ret;
	}
	
	public boolean isFiller() {
		return filler;
	}
	
	public boolean isSigned() {
		return signed;
	}
	
	public void setSigned(boolean signed) {
		this.signed = signed;
	}
	
	public int getSignPos() {
		return signPos;
	}
	
	public void setSignPos(int type) {
		this.signPos = type;
	}

	public boolean isSeparateSign() {
		return separateSign;
	}
	
	public void setSeparateSign(boolean separateSign) {
		this.separateSign = separateSign;
	}
	
	public Object accept(ExtraVisitor visitor, Object obj) 
	throws IOException, TransformException, LicenseException {
		// Dispatches to the visitor's overload for CopybookNode and returns its result.
		return visitor.visit(this, obj);
	}
	
	public void normalize() {
	   	// if pic is present, parse it
	   	if(pic != null && pic.trim().length() > 0) {
	   		// The parser receives this node along with the lexer. Parse failures are logged and
	   		// printed but not rethrown, so normalize still goes on to the default values.
	   		PictureLexer scan = new PictureLexer(pic);
	   		PictureParser parser = new PictureParser(scan, this);
	   		try {
	   			parser.parse();
	   		} catch (Exception e) {
		   		logDebug("name=" + name + "pic=" + pic);
   				e.printStackTrace();
	   		}
	   	}
	   	// replace nullable default value entries with zero or blank fill
	   	if(defaultValues != null && defaultValues.size() > 0) {
	   		// Replacements are gathered by list position first and written back after the scan, so
	   		// the list is not changed while it is being iterated.
	   		Map replaceMap = new HashMap();
	   		int pos = 0;
	   		String tmpStr = null;
	   		
	   		for(Iterator it = defaultValues.iterator(); it.hasNext(); ) {
	   			Object obj = it.next();
	   			if(obj instanceof NullableNode) {
	   				NullableNode fc = (NullableNode)obj;
					// Type codes 0–2 give zero fill and 3–4 give blank fill, each dataLength long
					// when a picture exists; for example, with a pic and dataLength 4, code 1
					// becomes "0000". Without a picture a single character is used, and any other
					// code becomes "0".
					switch(fc.item.type) {
						case 0:
						case 1:
						case 2:
							if(pic != null) {
								tmpStr = CommonUtil.repeatString("0", getDataLength());
							} else {
								tmpStr = "0";
							}
							break;
						case 3:
						case 4:
							if(pic != null) {
								tmpStr = CommonUtil.repeatString(" ", getDataLength());
							} else {
								tmpStr = " ";
							}
							break;
						default:
							tmpStr = "0";
					}
					replaceMap.put(new Integer(pos), tmpStr);
				} 
	   			// pos advances for every entry, not just replaced ones, so it stays aligned with
	   			// list indices.
	   			pos ++;
	   		}
	   		for(Iterator it = replaceMap.entrySet().iterator(); it.hasNext(); ) {
	   			Map.Entry entry = (Map.Entry)it.next();
	   			pos = ((Integer)entry.getKey()).intValue();
	   			tmpStr = (String)entry.getValue();
	   			defaultValues.set(pos, tmpStr);
	   		}
	   	}
	}
	
	public Element toElement() {
		return buildElement(false);
	}
	
	/**
	 * With getStructure true, the isRedefined attribute and the occurs FieldParam are left out,
	 * and the flag is passed down to every child and condition node.
	 */
	public Element buildElement(boolean getStructure) {
		Element tmpElement = null;
		Element ret = new Element("Field");
		ret.setAttribute("name", name);
		if(parent != null) {
			ret.setAttribute("parent", parent.getName());
		} else {
			// Root nodes are written with parent "none".
			ret.setAttribute("parent", "none");
		}
		if(groupType != null) {
			ret.setAttribute(GROUP_TYPE_ATTR, groupType);
		}
		if(!getStructure && isRedefined()) {
			ret.setAttribute("isRedefined", String.valueOf(isRedefined()));
		}
		if(condition != null) {
			ret.setAttribute(CONDITION_ATTR, condition.toNameString());
			ret.setAttribute(DEP_TYPE_ATTR, "" + depType);
		}
		if(occursExpression != null) {
			ret.setAttribute(OCCURS_ATTR, occursExpression.toNameString());
		}
		if(contextStr != null) {
			ret.setAttribute("contextStr", contextStr);
		}
		if(contextInt != null) {
			ret.setAttribute("contextInt", contextInt.toString());
		} 
		if(fileName != null) {
			ret.setAttribute("fileName", fileName);
		}
		if(mode != null) {
			ret.setAttribute("mode", mode);
		}
		ret.setAttribute("levelNumber", "" + levelNumber);
		if(isFiller()) {
			ret.setAttribute("isFiller", "true");
		}
		if(pic != null) {
			ret.setAttribute("pic", pic);
		}
		if(defaultValues != null) {
			ret.setAttribute("defaultValue", CommonUtil.joinList(defaultValues, ','));
		}
		if(redefines != null) {
			ret.setAttribute("redefines", redefines);
		}
		// Zero-valued numbers are omitted, which the constructor reads back as its defaults of 0.
		if(dataLength != 0) {
			ret.setAttribute("dataLength", "" + dataLength);
		}
		if(usage != 0) {
			ret.setAttribute("usage", "" + usage);
		}
		if(dataType != 0) {
			ret.setAttribute("dataType", "" + dataType);
		}
		// Decimal and sign details are written only for dataType KIND_1, and the sign position
		// only when the node is signed.
		if(dataType == KIND_1) {
			ret.setAttribute("beforeDP", "" + beforeDP);
			ret.setAttribute("afterDP", "" + afterDP);
			ret.setAttribute("isSigned", "" + signed);
			if(signed) {
				ret.setAttribute("signPos", "" + signPos);
				ret.setAttribute("seperateSign", "" + separateSign);
			}
		}
		if(!getStructure && occurs != null) {
			ret.addContent(occurs.toElement());
		}
		// Children are written before the ConditionList, each in list order.
		for(Iterator it = children.iterator(); it.hasNext(); ) {
			CopybookNode node = (CopybookNode)it.next();
			Element el = node.buildElement(getStructure);
			if(el != null) {
				ret.addContent(el);
			}
		}
		if(conditions.size() > 0) {
			tmpElement = new Element("ConditionList");
			for(Iterator it = conditions.iterator(); it.hasNext(); ) {
				CopybookNode node = (CopybookNode)it.next();
				Element el = node.buildElement(getStructure);
				if(el != null) {
					tmpElement.addContent(el);
				}
			}
			ret.addContent(tmpElement);
		}
		return ret;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMode() {
		return mode;
	}
	
	public void setMode(String mode) {
		this.mode = mode;
	}

	public boolean isRedefinesField() {
		// Requires a non-null name; true when the name ends with REDEFINES, compared
		// case-sensitively.
		return name.endsWith(REDEFINES_SUFFIX) ? true : false;
	}

	public boolean isRedefined() {
		return redefined;
	}
	
	public void setRedefined(boolean redefined) {
		this.redefined = redefined;
	}

	public PathField getCondition() {
		return condition;
	}
		
	public void setCondition(String cond)
	throws Exception	{
		condition = ExpressionUtil.parseWithLocation(cond, null);
		// A nullable parse result is replaced by a fresh PathField with the null name and unset id
		// that keeps only the parsed value.
		if(condition.isNullable()) {
			String value = condition.getValue();
			condition = new PathField(PathField.NULL_NAME, PathField.UNSET_ID);
			condition.setValue(value);
		}
	}
	
	public PathField getOccursExpression() {
		return occursExpression;
	}
		
	public void setOccursExpression(String expression)
	throws Exception	{
		occursExpression = ExpressionUtil.parseWithLocation(expression, null);
		// Uses the same nullable replacement as setCondition.
		if(occursExpression.isNullable()) {
			String value = occursExpression.getValue();
			occursExpression = new PathField(PathField.NULL_NAME, PathField.UNSET_ID);
			occursExpression.setValue(value);
		}
	}

	public String getContextStr() {
		return contextStr;
	}
	
	public void setContextStr(String context) {
		this.contextStr = context;
	}
	
	public Integer getContextInt() {
		return contextInt;
	}
	
	public void setContextInt(Integer contextInt) {
		this.contextInt = contextInt;
	}

	public Object clone()
	throws CloneNotSupportedException {
		// super.clone copies every field shallowly, so strings, context values and scalars are
		// shared; the steps below replace the mutable parts.
		CopybookNode clonedNode = (CopybookNode)super.clone();
		// The copy is detached from any parent; only its own children are re-parented to it.
		clonedNode.parent = null;
		if(occurs != null) { 
			clonedNode.occurs = (OccursClause)occurs.clone();
		}
		if(defaultValues != null) {
			// Requires defaultValues to be an ArrayList; the clone is a new list whose elements
			// are shared with the original.
			clonedNode.defaultValues = (List)((ArrayList)defaultValues).clone();
		}
		if(occursExpression != null) {
			clonedNode.occursExpression = (PathField)occursExpression.clone();
		}
		if(condition != null) {
			clonedNode.condition = (PathField)condition.clone();
		}
		clonedNode.conditions = new ArrayList();
		for(Iterator it = conditions.iterator(); it.hasNext(); ) {
			CopybookNode node = (CopybookNode)it.next();
			clonedNode.conditions.add(node.clone());
		}
		clonedNode.children = new ArrayList();
		for(Iterator it = children.iterator(); it.hasNext(); ) {
			// Each child is cloned recursively and given the new node as parent, so every copied
			// child points back into the copied tree.
			CopybookNode tmpNode = (CopybookNode)((CopybookNode)it.next()).clone();
			tmpNode.setParent(clonedNode);
			clonedNode.children.add(tmpNode);
		}
		return clonedNode;
	}
	
	public String getGroupType() {
		return groupType;
	}
	
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
	
	public int getDepType() {
		return depType;
	}

	public void setDepType(int type) {
		this.depType = type;
	}

	/**
	 * Find the immediate child by name
	 * will not search children's children 
	 * @param name : name of the child node
	 * @return child: found child node
	 */
	public CopybookNode findChild(String name) {
		// A null, empty or blank name returns null without searching.
		if(name == null || name.trim().length() == 0) {
			return null;
		}
		CopybookNode node = null;
		for(Iterator it = children.iterator(); it.hasNext(); ) {
			CopybookNode child = (CopybookNode)it.next();
			// Exact, case-sensitive match; the first matching child is returned.
			if(name.equals(child.getName())) {
				node = child;
				break;
			}
		}
		return node;
	}
	
	/**
	 * Get offset of the current node against it's parent
	 * based on present data length
	 */
	public int getOffset()
	throws TransformException {
		// A node without a parent is treated as starting at offset 0.
		if(parent == null) {
			logDebug(name + " has NO parent");
			return 0;
		}
		int offset = 0;
		List siblings = parent.getChildren();
		// indexOf uses identity here, since equals is not overridden; if this node is missing from
		// its parent's list, pos is -1 and the offset is 0.
		int pos = siblings.indexOf(this);
		// Sums the full lengths of all earlier siblings; for example, siblings of length 4 and 6
		// before this node give offset 10. A variable OCCURS on any of them throws from getLength.
		for(int i = 0; i < pos; i ++) {
			CopybookNode node = (CopybookNode)siblings.get(i);
			int len = node.getLength();			
			offset += len;
		}
		return offset;
	}
	
	/**
	 * Get length of the current node
	 */
	public int getLength()
	throws TransformException {
		// Length is defined only for fixed layouts. A depends-on OCCURS on this node, or anywhere
		// in its subtree through the recursive calls, aborts with a TransformException.
		if(occurs != null && occurs.getDependsOn() != null) {
			throw new TransformException("FATAL_ERROR", "603-0004", new String[] {"can not handle variable loop"});
		}
		int fullLen = 0;
		// A group's length is the sum of its children and a leaf's is its own dataLength;
		// condition subnodes are not counted.
		if(children.size() != 0) {
			for(Iterator it = children.iterator(); it.hasNext(); ) {
				CopybookNode node = (CopybookNode)it.next();
				int len = node.getLength();
				fullLen += len;
			}
			
		} else { // leaf node
			fullLen = getDataLength();
		}
		if(occurs != null) {
			// Multiplies by the upper bound; for example, children of 3 and 5 bytes under OCCURS
			// to 10 give 80.
			fullLen *= occurs.getTo();
		}
		return fullLen;
	}

	public boolean hasGroupType() {
		return groupType != null;
	}
	
	public String describe() {
		StringBuffer sb = new StringBuffer();
		sb.append("Node: " + name);
		if(parent != null) {
			sb.append(" parent=" + parent.getName());
		} else {
			sb.append(" parent=null");
		}
		return sb.toString();
	}

	private static void logInfo(Object obj) {
		System.out.println("<P>CopybookNode: " + obj);
	}

	private static void logDebug(Object obj) {
		System.out.println("<D>CopybookNode: " + obj);
	}
	
}
