/*
 * Turns a template element describing one output into a tree of MagicElement nodes plus lookup
 * maps that a run-time engine reads by source context: start and end actions, loop slots, target
 * elements, new-instance contexts and per-element process actions such as sort, unique, loop,
 * filter, visible and eliminate. parse reads the target's properties, then by format either walks
 * the output tree recursively through parseXMLOutput or reads a query, table or column list
 * through parseTableOutput. Each built node, attribute and expression argument is registered in
 * the maps as it is created, so the maps are complete only after parse returns. Serialization
 * keeps only the template root and rebuilds everything by parsing again.
 */
package com.selverix.transform.template;

import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.Action;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.kernel.TransformRegistry;
import com.selverix.transform.tree.Field;
import com.selverix.transform.tree.Leaf;
import com.selverix.transform.tree.MagicAttribute;
import com.selverix.transform.tree.MagicBoolean;
import com.selverix.transform.tree.MagicElement;
import com.selverix.transform.tree.MagicTable;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.database.SQLHelper;
import com.selverix.transform.util.expression.ContextUtil;
import com.selverix.transform.util.expression.ExpUtil;
import com.selverix.transform.util.expression.Token;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * One parsed output; the structure and the action maps stay empty until parse has run on a
 * template element.
 */
public class Target implements Serializable {
	/**
	 * Numeric format codes chosen by parse from the FORMAT property; 99 marks a name the map below
	 * does not hold, and parse rejects it.
	 */
	public static final int XML_FORMAT_ID = 0;
	public static final int FLATTEXT_FORMAT_ID = 1;
	public static final int OBJECT_FORMAT_ID = 2;
	public static final int EDIX12_FORMAT_ID = 3;
	public static final int EDIFACT_FORMAT_ID = 4;
	public static final int EDIHIPAA_FORMAT_ID = 5;
	public static final int IDOC_FORMAT_ID = 6;
	public static final int SWIFT_FORMAT_ID = 7;
	public static final int PDF_FORMAT_ID = 8;
	public static final int HL7_FORMAT_ID = 9;
	public static final int JDBC_FORMAT_ID = 10;
	public static final int SQL_FORMAT_ID = 11;
	public static final int CSV_FORMAT_ID = 12;
	public static final int COBOL_FORMAT_ID = 13;
	public static final int XBRL_FORMAT_ID = 14;
	public static final int XDOC_FORMAT_ID = 15;
	public static final int UNKNOWN_FORMAT_ID = 99;
	/**
	 * Upper-case format name to code; getFormatID upper-cases its argument before the lookup, so
	 * format names match regardless of case.
	 */
	private static Map<String, Integer> formatStrIDMap = new HashMap<String,Integer>();

	static {
	  formatStrIDMap.put("XML".toUpperCase(), new Integer(Target.XML_FORMAT_ID));
	  formatStrIDMap.put("FLATTEXT", new Integer(Target.FLATTEXT_FORMAT_ID));
	  formatStrIDMap.put("OBJECT", new Integer(Target.OBJECT_FORMAT_ID));
	  formatStrIDMap.put("EDIX12", new Integer(Target.EDIX12_FORMAT_ID));
	  formatStrIDMap.put("EDIFACT", new Integer(Target.EDIFACT_FORMAT_ID));
	  formatStrIDMap.put("EDIHIPAA", new Integer(Target.EDIHIPAA_FORMAT_ID));
	  formatStrIDMap.put("IDOC", new Integer(Target.IDOC_FORMAT_ID));
	  formatStrIDMap.put("SWIFT", new Integer(Target.SWIFT_FORMAT_ID));
	  formatStrIDMap.put("PDF", new Integer(Target.PDF_FORMAT_ID));
	  formatStrIDMap.put("HL7", new Integer(Target.HL7_FORMAT_ID));
	  formatStrIDMap.put("JDBC", new Integer(Target.JDBC_FORMAT_ID));
	  formatStrIDMap.put("SQL", new Integer(Target.SQL_FORMAT_ID));
	  formatStrIDMap.put("CSV", new Integer(Target.CSV_FORMAT_ID));
	  formatStrIDMap.put("COBOL", new Integer(Target.COBOL_FORMAT_ID));
	  formatStrIDMap.put("XDOC", new Integer(Target.XDOC_FORMAT_ID));
	  formatStrIDMap.put("XBRL", new Integer(Target.XBRL_FORMAT_ID));
	}

  /**
   * Set by parse from the FORMAT property and decides which parsing branch runs.
   */
  protected int formatID = UNKNOWN_FORMAT_ID;
	protected Mapping mapping = null;
	/**
	 * Target properties keyed by upper-cased name; most values are Variable objects resolved
	 * against the mapping's variables, but APPENDEDNODES holds a List of Maps, which is why dump
	 * falls back to String.valueOf.
	 */
	protected Map propMap = new HashMap();
	/**
	 * Root of the built output tree; for JDBC, SQL, CSV and XDOC it is a MagicTable.
	 */
	protected MagicElement structure = null;
	/**
	 * Current nesting depth during parseXMLOutput: each call takes the value as its level and
	 * bumps it, then lowers it on return, so the first element parsed gets level 0 and its
	 * children level 1.
	 */
	protected int levelCount = 0;
	/**
	 * Field cache keyed by the hash of the source path text, so every reference to the same path
	 * in this target shares one Field object (see checkField).
	 */
	private Map sourceMap = new HashMap();
	/**
	 * Start and end action lists keyed by the Integer context of a field or element; list order is
	 * the order in which actions were registered during parsing.
	 */
	private Map startActions = new HashMap();
	private Map endActions = new HashMap();
	/**
	 * Element or table ID to a fresh empty list; an entry exists for each table and for each
	 * element that is a node or not a leaf.
	 */
	private Map targetLoops = new HashMap();
	/**
	 * ID of each registered table, column, element and attribute to that object.
	 */
	private Map targetElements = new HashMap();
	/**
	 * Context of a record element or table to the contexts of its non-constant leaf children and
	 * attributes that lie within its block, filled by setNewInstance.
	 */
	private Map newInstance = new HashMap();
	/**
	 * Lazily built cache of leaf ID to a false MagicBoolean for every leaf named by a START_OUTPUT
	 * action; getTargetFlags hands out copies.
	 */
	private Map targetFlags = new HashMap();
	/**
	 * Process actions per element ID, or under TemplateConstant.DOCUMENT_ID for actions on the
	 * whole output.
	 */
	private Map processMap = new HashMap();
	/**
	 * Used as a set of source contexts (values are empty strings) whose fields feed the single
	 * non-looping element in pipeline mode.
	 */
	private Map pipeAggregationMap = new HashMap();
  /**
   * Starts true; a document-level sort or unique, root process actions, or the shape check in
   * setupXMLPipleline turn it off.
   */
  private boolean pipeline = true;
  /**
   * Becomes true once any group function has been parsed in this target.
   */
  public boolean processGroupFunction = false;
  protected Map targetConfig;
  /**
   * A name's position in this list is the group-function type passed to GroupFunction.
   */
  private static List gFunctionNames = new ArrayList(Arrays.asList(TemplateConstant.GROUP_FUNCTION));
  /**
   * Names of functions that zParseSingleTokenExpr marks as DOM functions; processArguments treats
   * their first argument as a subtree to build.
   */
  private static List dFunctionNames = new ArrayList(Arrays.asList(TemplateConstant.DOM_FUNCTION));
	/**
	 * Template element passed to parse; the only state written when this target is serialized.
	 */
	protected Element root;
	/**
	 * ID of the root MagicElement, set during parse.
	 */
	private Integer rootHashCode = null;
  /**
   * Context strings of the built structure, set at the very end of parse.
   */
  private List rootContext = null; 

	/**
	 * Element ID to the contexts of DOM-function arguments found under it; filled by
	 * processArguments and turned into NEW_LOOP arguments by setEndActions, so an element's
	 * children must be processed before its own end actions are built, which is the order
	 * parseXMLOutput uses.
	 */
	private Map currentCleanNodeListMap = new HashMap(); 
  /**
   * Wrapper used when the output root is itself a leaf; the attribute below gives it visible set
   * to the quoted string 'false'.
   */
  private Element fakedRoot = new Element("FakedRoot");
  private Attribute fakedVisible = new Attribute("visible", "'false'", getTemplateNS());
  /**
   * Only stored and returned by this class.
   */
  private boolean topLevelTarget = false;


	/**
	 * Only records the mapping; nothing is parsed until parse is called.
	 */
	public Target(Mapping t) {
		mapping = t;
	}

	/**
	 * Properties are read first, because both the format and the removal of Attribute and
	 * AppendedNodes children come from parseTargetProp; then the structure is built by format,
	 * flush and pipeline actions are set, and finally the flag cache and root context are filled.
	 */
	protected final void parse(Element el) throws TemplateException, FunctionException, Exception {
		root = el;
    
		// target properties
		parseTargetProp(el);
		
		// The FORMAT property must exist; without it get returns null and the getValue call
		// throws.
		String format = ((Variable) propMap.get("format".toUpperCase())).getValue();
    formatID = getFormatID(format);
    // Tree-shaped formats: once parseTargetProp has removed its Attribute and AppendedNodes
    // children, the target element must hold exactly one child, the output root.
    if(formatID == XML_FORMAT_ID 
      || formatID == FLATTEXT_FORMAT_ID 
      || formatID == OBJECT_FORMAT_ID 
      || formatID == EDIX12_FORMAT_ID 
      || formatID == EDIFACT_FORMAT_ID 
      || formatID == EDIHIPAA_FORMAT_ID 
      || formatID == IDOC_FORMAT_ID 
      || formatID == SWIFT_FORMAT_ID 
      || formatID == PDF_FORMAT_ID 
      || formatID == HL7_FORMAT_ID
      || formatID == COBOL_FORMAT_ID
      || formatID == XBRL_FORMAT_ID) {

  		List first = el.getChildren();
  		if (first == null || first.size() == 0)
  			throw new TemplateException("ERROR", "200-0001",
  					  			new String[]{"Output root is missing"});
			if (first.size() > 1) // root should be only one
				throw new TemplateException("ERROR", "200-0001",
				  			  			new String[]{"Too many Output roots"});
  		Element rootElement = (Element)first.get(0);
  		// Builds the whole MagicElement tree and fills the action maps as a side effect.
  		structure = parseXMLOutput(null, rootElement);

      // check if root context must add to node level magic element
      Integer rootContext = structure.getContext();
      // A root that is a leaf but not a node is moved under fakedRoot, hidden by its visible
      // attribute, and the tree is parsed again; only the start and end action maps are cleared
      // first, and the local rootContext still holds the first root's context.
      if(structure.isLeaf() && !structure.isNode()) {
        this.fakedRoot.setAttribute(fakedVisible);
        rootElement.detach();
        this.fakedRoot.addContent(rootElement);

        this.endActions.clear();
        this.startActions.clear();
        structure = this.parseXMLOutput(null, this.fakedRoot);
      }
      

  		// process aggregate function/expression
      boolean optimizePipeline = false;
  		// Process actions on the root apply to the whole document, so they are stored under
  		// DOCUMENT_ID and pipelining is switched off; without them only the XML format is checked
  		// for the single-loop pipeline shape.
  		if (structure.getProcessActions().size() > 0) {
  			// build the list from leaf's to the top, and add it to the 
  			// processMap with a key of "document"
  			processMap.put(TemplateConstant.DOCUMENT_ID, structure.getProcessActions());
        pipeline = false;
  		} else {
        if("XML".equalsIgnoreCase(format)) { // only check XML format
          optimizePipeline = this.setupXMLPipleline(structure);
        }
      }

      // build the start/end/targetElements collections who does have 
  		// aggregate function or expression
  		setRootHashCode(structure.getID());
  		setTargetElements(structure);

  		List act = (ArrayList)endActions.get(structure.getContext());
  		if (act == null)
  			act = new ArrayList();

      // Without the optimized pipeline a FLUSH_RECORD closes the end actions of the first root's
      // context, creating that list if needed; with it the FLUSH_RECORD is put under
      // Integer.MIN_VALUE, replacing any list already there.
      if(!optimizePipeline) {
          act = (List)endActions.get(rootContext);
          if(act == null) {
              act = new ArrayList();
              this.endActions.put(rootContext, act);
          }
          act.add(new Action(Action.ACTION_FLUSH_RECORD));
      } else {
          List newAct = new ArrayList();
          newAct.add(new Action(Action.ACTION_FLUSH_RECORD));
          this.endActions.put(new Integer(Integer.MIN_VALUE), newAct);
      }
    } else if(formatID == JDBC_FORMAT_ID) { // for JDBC only
      // JDBC reads its query from the Query child; the connector attribute there wins over the
      // DBCONNECTOR target property, which must exist when the attribute is absent.
      Element query = el.getChild("Query",getTemplateNS());
      String connector = CommonUtil.zGetAttributeValue(query, "connector", Template.getTemplateNS());
      if(connector == null) {
        connector = ((Variable) propMap.get("DBConnector".toUpperCase())).getValue();
      }
      MagicTable magicTable = parseTableOutput(query, false);
      magicTable.setConnector(connector);
      structure = magicTable;
    } else if (formatID == SQL_FORMAT_ID) {
      // SQL and CSV share the table parser; only CSV passes true, and that flag is what lets
      // uniqueKeys take effect.
      Element query = el.getChild("Query",getTemplateNS());
      structure = parseTableOutput(query, false);
    } else if (formatID == CSV_FORMAT_ID) {
      Element table = el.getChild("Table",getTemplateNS());
      structure = parseTableOutput(table,true);
    } else if (formatID == XDOC_FORMAT_ID) {
      // XDOC parses the first child element of the target as a table.
      List children = el.getChildren();
      Element rootElement = (Element) children.get(0);
      structure = parseTableOutput(rootElement, false);
    } else {
			// Any other format code, including the unknown one, is rejected with the format text
			// in the message.
			throw new TemplateException("ERROR", "200-0002", new String[]{format});
    }
		
    // build the target flags
    this.getTargetFlags();

    // Read from the final structure, which may be fakedRoot.
    this.rootContext = structure.getContextStr();
	}


	/**
	 * Later puts win, so an Attribute child overrides a same-named attribute of the target element
	 * regardless of case.
	 */
	protected void parseTargetProp(Element el) {
		// target properties
		List elAttr = el.getAttributes();
		Iterator it = elAttr.iterator();
		while (it.hasNext()) {
			Attribute att = (Attribute) it.next();
			propMap.put(att.getName().toUpperCase(),
				        new Variable(att.getValue(), mapping.variableMap));
		}
		
		// deal with Attribute elements
    // 1. change relative path to absolute for instance and structure
		List attrs = el.getChildren("Attribute", getTemplateNS());
    // Attribute children are collected and removed after the loop rather than during it, so the
    // live child list is not changed while it is being iterated; each one is removed even when its
    // value is missing.
    List removeList = new ArrayList();
    String appHome = mapping.getTemplate().getApplicationHome();
		Iterator it1 = attrs.iterator();
		while (it1.hasNext()) {
			Element att = (Element) it1.next();
      String name = CommonUtil.zGetAttributeValue(att, "name", Template.getTemplateNS());
      String value = CommonUtil.zGetAttributeValue(att, "value", Template.getTemplateNS());
      // 1. change relative path to absolute for instance and structure
      if(appHome != null && value != null && ("instance".equals(name) || "structure".equals(name))) {
        // Only instance and structure values are resolved against the application home;
        // getAbsolutePath leaves some forms unchanged.
        value = getAbsolutePath(appHome, value);
      }
      // A missing value leaves any earlier property of that name untouched.
      if(value != null)
  			propMap.put(name.toUpperCase(),
  				        new Variable(value, mapping.variableMap));
      removeList.add(att);
		}
    Iterator it2 = removeList.iterator();
    while(it2.hasNext()){
      Element att = (Element)it2.next();
      el.removeContent(att);
    }

    // process appendedNodes
    Element appendedNodes = el.getChild("AppendedNodes", this.getTemplateNS());
    // Each AppendedNode becomes a map with lower-case id and format keys plus its Attribute
    // children under upper-cased names, so an Attribute named id lands under ID and does not
    // clash; the list of maps is stored as APPENDEDNODES and the element is taken out of the
    // template.
    if(appendedNodes != null){
      List nodes = appendedNodes.getChildren("AppendedNode", Template.getTemplateNS());
      int size = nodes.size();
      List appendedPageInfo = new ArrayList();
      for(int i=0; i<size; i++){
        Element node = (Element)nodes.get(i);
        String id = node.getAttributeValue("id", this.getTemplateNS());
        String format = node.getAttributeValue("format", this.getTemplateNS());
        Map nodeInfo = new HashMap();
        nodeInfo.put("id", id);
        appendedPageInfo.add(nodeInfo);
        nodeInfo.put("format", format);
        
        // deal with Attribute elements
        List appAttrs = node.getChildren("Attribute", Template.getTemplateNS());
        Iterator it3 = appAttrs.iterator();
        while (it3.hasNext()) {
          Element att = (Element) it3.next();
          String name = CommonUtil.zGetAttributeValue(att, "name", Template.getTemplateNS());
          String value = CommonUtil.zGetAttributeValue(att, "value", Template.getTemplateNS());
          nodeInfo.put(name.toUpperCase(), new Variable(value, mapping.variableMap));
        }
      }
      propMap.put("appendedNodes".toUpperCase(), appendedPageInfo);    
      el.removeContent(appendedNodes);
    }
	}


	/**
	 * Reads every attribute of an output element in any namespace: match sets the element's
	 * context, all others become properties, and known names also produce process actions or extra
	 * attributes. Assigning filterAction here does not change the caller's variable.
	 */
	protected void processAttributes(Element el, MagicElement my, Action filterAction) 
																	throws TemplateException, Exception {
		Action sortAction = null, uniqueAction = null, loopAction = null, 
		       visibleAction = null, eliminateAction = null;

		// attributes
		List attrs = el.getAttributes();
		Iterator it = attrs.iterator();
		while (it.hasNext()) {
			Attribute att = (Attribute) it.next();
			String name = att.getName();
			String value = att.getValue();
			if ("match".equalsIgnoreCase(name)) {
				my.userDefineContext(value);
			} else {
			  my.setProp(name, value);
      }

			// Sort arguments end up as qualified name, ID, sort type, key array in either
			// attribute order: sortType first gives [type], then sortKeys inserts name at 0 and ID
			// at 1 and appends keys, giving [name, ID, type, keys]; sortKeys first gives [name,
			// ID, keys] and sortType inserts at 2.
			if ("sortKeys".equalsIgnoreCase(name)) {
				if (sortAction == null)
					sortAction = new Action(Action.ACTION_SORT);
				sortAction.insertArgument(my.getQualifiedName(), 0);
        sortAction.insertArgument(my.getID(), 1);
				String[] sortKeys = CommonUtil.tokenizeKeys(value, ",");
				sortAction.addArgument(sortKeys);
			}
			// The continue skips the remaining checks, none of which can match a sortType
			// attribute.
			if ("sortType".equalsIgnoreCase(name)) {
				if (sortAction == null) {
					sortAction = new Action(Action.ACTION_SORT);
					sortAction.addArgument(value);
          continue;
				} else
					sortAction.insertArgument(value, 2);
			}

			// Unique arguments are qualified name, ID and key array, then wrapped like the other
			// actions and added to the element's process actions.
			if ("uniqueKeys".equalsIgnoreCase(name)) {
				uniqueAction = new Action(Action.ACTION_UNIQUE);
				uniqueAction.insertArgument(my.getQualifiedName(), 0);
        uniqueAction.addArgument(my.getID());
				String[] uniqueKeys = CommonUtil.tokenizeKeys(value, ",");
				uniqueAction.addArgument(uniqueKeys);
        
        // wrap the arguments into a single nested list
        List arguments = uniqueAction.getArguments();
        List newArguments = new ArrayList();
        newArguments.add(arguments);
        uniqueAction.addArgument(newArguments);

        my.getProcessActions().add(uniqueAction);
			}
			// Loop arguments are qualified name, loop value, ID and the aggKeys array or null, so
			// the loop value sits at index 1, where setupXMLPipleline looks for false.
			if ("loop".equalsIgnoreCase(name)) {
				loopAction = new Action(Action.ACTION_LOOP);
				loopAction.insertArgument(my.getQualifiedName(), 0);
				loopAction.addArgument(value);
        loopAction.addArgument(my.getID());
        
        // process aggKeys for loop=xpath
        String aggKeysValue = CommonUtil.zGetAttributeValue(el, "aggKeys", this.getTemplateNS());
        // aggKeys is read from the template namespace; a missing or empty value still adds a null
        // slot so the list length stays the same.
        if(aggKeysValue != null && aggKeysValue.length() > 0) {
            String[] aggKeys = CommonUtil.tokenizeKeys(aggKeysValue, ",");
            loopAction.addArgument(aggKeys);
        } else {
            loopAction.addArgument((Object) null);
        }
        
        // wrap the arguments into a single nested list
        List arguments = loopAction.getArguments();
        List newArguments = new ArrayList();
        newArguments.add(arguments);
        loopAction.addArgument(newArguments);

        my.getProcessActions().add(loopAction);
			} 
			
			// filter attribute is only for element, see processMagicAttribute
			// for Attribute element
			if ("filter".equalsIgnoreCase(name)) {
				// Filter arguments are qualified name, a kind flag and ID. The filter expression
				// is added as a faked child of the element, which parseXMLOutput's child loop
				// later visits because it reads the child list after this method returns.
				filterAction = new Action(Action.ACTION_FILTER);
				filterAction.insertArgument(my.getQualifiedName(), 0);
        if (isLeafElement(el)) {
          filterAction.addArgument("1"); // string value "1" means this element is leaf 
          // faked Attribute is dummy, no meaning for leaf element
          el.addContent(createFakedAttribute(
              "__FAKED_FILTER_ELEMENT__", null, value));
        } else {
          filterAction.addArgument("0"); // string value "0" means this element is node
          el.addContent(createFakedElement(
              "__FAKED_FILTER_ELEMENT__", value));
        }
        filterAction.addArgument(my.getID());
        
        // wrap the arguments into a single nested list
        List arguments = filterAction.getArguments();
        List newArguments = new ArrayList();
        newArguments.add(arguments);
        filterAction.addArgument(newArguments);

        my.getProcessActions().add(filterAction);
			}
      
			if ("visible".equalsIgnoreCase(name)) {
        visibleAction = new Action(Action.ACTION_VISIBLE);
        visibleAction.insertArgument(my.getQualifiedName(), 0);
        visibleAction.addArgument(my.getID());
        // Only elements with at least one child outside the template namespace qualify; a leaf
        // raises 200-0007 with its XPath.
        if (!isLeafElement(el)) {
          // faked Element is always node, so keep this
          el.addContent(createFakedElement(
              "__FAKED_VISIBLE_ELEMENT__", value));
          
          // wrap the arguments into a single nested list
          List arguments = visibleAction.getArguments();
          List newArguments = new ArrayList();
          newArguments.add(arguments);
          visibleAction.addArgument(newArguments);

          my.getProcessActions().add(visibleAction);
        } else {
          // not support leaf element
          TemplateException te = new TemplateException("ERROR",
             "200-0007");          
          te.addErrMsg(CommonUtil.getXPath(el));
          te.addErrMsg("Not support leaf element visible!");
          throw te;
        }
			}
      
			// Eliminate arguments are qualified name, ID and the raw attribute value.
			if ("eliminate".equalsIgnoreCase(name)) {
        eliminateAction = new Action(Action.ACTION_ELIMINATE);
        eliminateAction.addArgument(my.getQualifiedName());
        eliminateAction.addArgument(my.getID());
        eliminateAction.addArgument(value);
        
        // wrap the arguments into a single nested list
        List arguments = eliminateAction.getArguments();
        List newArguments = new ArrayList();
        newArguments.add(arguments);
        eliminateAction.addArgument(newArguments);

        my.getProcessActions().add(eliminateAction);
			}
      
      // static and xbrl template attributes are prepared for the template engine here
      else if("staticField".equalsIgnoreCase(name)) {
        // Quoting the value makes the parser read it as literal text; the resulting attribute is
        // attached to the element but, unlike addMagicAttribute, not registered in the action
        // maps.
        Field field = parseExpression("'" + value + "'");
        MagicAttribute attr = new MagicAttribute(name, field);
        my.setAttribute(attr);
      }
      
      else if("XBRLContext".equalsIgnoreCase(name)) {
        // XBRLContext is stored in the template namespace, and the named context entry from the
        // configuration adds further attributes.
        Field field = parseExpression("'" + value + "'");
        MagicAttribute attr = new MagicAttribute(name, this.getTemplateNS(), field);
        my.setAttribute(attr);
        
        // add sub attributes - id, instant, by context name
        Configure config = this.mapping.getTemplate().getConfigure();
        // An unknown context name gives null and adds nothing; a known one adds id when non-empty,
        // then looks up its period entry by name.
        Map context = config.getItem(15, value);
        if(context != null){
          String id = ((Variable)context.get("id")).getValue();
          if(id != null && id.length() > 0) {
            this.addMagicAttribute(my, "id", id);
          } 
          
          String period = ((Variable)context.get("period")).getValue();
          if(period != null && period.length() > 0) {
            Map periodMap = config.getItem(18, period);
            if(periodMap != null) {
              String type = ((Variable)periodMap.get("type")).getValue();
              // An Instant period adds instant; a Duration period adds startDate and endDate only
              // when both are present; other types add nothing.
              if("Instant".equalsIgnoreCase(type)) {
                String instant = ((Variable)periodMap.get("instant")).getValue();
                if(instant != null) {
                  this.addMagicAttribute(my, "instant", instant);
                }
              } else if("Duration".equalsIgnoreCase(type)) {
                String startDate = ((Variable)periodMap.get("startDate")).getValue();
                String endDate = ((Variable)periodMap.get("endDate")).getValue();
                if(startDate != null && endDate != null) {
                  this.addMagicAttribute(my, "startDate", startDate);
                  this.addMagicAttribute(my, "endDate", endDate);
                }
              }
            }
          }
        }
      }
      
      else if("XBRLUnit".equalsIgnoreCase(name)) {
        // Unit, scale and decimal are stored the same way as staticField, as quoted constant
        // attributes without the template namespace.
        Field field = parseExpression("'" + value + "'");
        MagicAttribute attr = new MagicAttribute(name, field);
        my.setAttribute(attr);
      }
      
      else if("XBRLScale".equalsIgnoreCase(name)) {
        Field field = parseExpression("'" + value + "'");
        MagicAttribute attr = new MagicAttribute(name, field);
        my.setAttribute(attr);
      }
      
      else if("XBRLDecimal".equalsIgnoreCase(name)) {
        Field field = parseExpression("'" + value + "'");
        MagicAttribute attr = new MagicAttribute(name, field);
        my.setAttribute(attr);
      }
		}

		// The sort action is kept only with both sortKeys and sortType, which is when its list
		// reaches four entries; either attribute alone is dropped.
		if (sortAction != null && sortAction.getArguments().size() > 3) {
      List arguments = sortAction.getArguments();
      List newArguments = new ArrayList();
      newArguments.add(arguments);
      sortAction.addArgument(newArguments);

			my.getProcessActions().add(sortAction);
    }
	}

  /**
   * Unlike staticField, the value is parsed as an expression without quoting, and the attribute is
   * registered in the start, end and target-element maps like an Attribute child.
   */
  protected void addMagicAttribute(MagicElement parent, String name, 
      String value) throws TemplateException, Exception {
    Field field = parseExpression(value);
    MagicAttribute attr = new MagicAttribute(name, field);
    parent.setAttribute(attr);
    setStartActions(attr);
    setEndActions(attr);
    setTargetElements(attr);
  }


	/**
	 * index is this element's position in the parent's child list, used to insert the faked filter
	 * attribute directly after it.
	 */
	protected void processMagicAttribute(Element el2, MagicElement my, Action filterAction, 
                                   int index) 
                                    throws TemplateException, Exception {
	  MagicAttribute ma = null;
		String name = CommonUtil.zGetAttributeValue(el2, "name", getTemplateNS());

		// A missing or empty name is rejected with the element's XPath.
		if (name == null || name.length() == 0) {
			TemplateException te = new TemplateException("ERROR",
										   "200-0007");
			te.addErrMsg(CommonUtil.getXPath(el2));
			te.addErrMsg("Attribute name null.");
			throw te;
		}

		String filter = CommonUtil.zGetAttributeValue(el2, "filter", getTemplateNS());

    // namespace for Attribute
    String uri = CommonUtil.zGetAttributeValue(el2, "namespace", getTemplateNS());
    String prefix = null;

		Element valueof = el2.getChild("value-of", getTemplateNS());
		Field src = null;
		// Without value-of, the element text becomes a constant Field.
		if (valueof == null) {
			// constant attribute, not define select
			String constantAttr = el2.getText();
			src = new Field(null, constantAttr);
		} else {
			String value = CommonUtil.zGetAttributeValue(valueof, "select", getTemplateNS());
			// Syntax errors get the element's XPath added; function errors always do.
			try {
        src = parseExpression(value);
			} catch (TemplateException te) {
				if (te.isSyntaxError()) {
					String place = CommonUtil.getXPath(el2);
					te.addErrMsg(place);
				}
				throw te;
			} catch (FunctionException fe) {
				String place = CommonUtil.getXPath(el2);
				fe.addErrMsg(place);
				throw fe;
			}
		}
		
		// With a namespace the name must be prefix:local; it is split at the first colon, and a
		// name without one makes substring(0, -1) throw.
		if (uri != null) {
      int ind = name.indexOf(":");
      prefix = name.substring(0, ind);
      name = name.substring(ind+1);
      Namespace ns = Namespace.getNamespace(prefix, uri);
      ma = new MagicAttribute(name, ns, src);
      ma.setUseNS(true);
		} else {
			ma = new MagicAttribute(name, src);
		}
		
		// Filter arguments are qualified name, kind 2, ID, local attribute name and namespace URI.
		if (filter != null) {
			filterAction = new Action(Action.ACTION_FILTER);
			filterAction.insertArgument(my.getQualifiedName(), 0);
      filterAction.addArgument("2"); // string value "2" means this element is attribute
      filterAction.addArgument(my.getID());
      // add faked filter attribute
      String fakedName = "";
      if(prefix != null && prefix.length() > 0) {
          fakedName = prefix + ":" + "__FAKED_FILTER_ATTRIBUTE__"
          + name;
      } else {
          fakedName = "__FAKED_FILTER_ATTRIBUTE__"
          + name;
      }
      // It goes into the live child list right after this Attribute, and parseXMLOutput refetches
      // that list, so the faked attribute is handled as the next child; it has no filter of its
      // own, so this does not repeat.
      List children = ((Element)el2.getParent()).getChildren();
      children.add(index + 1, this.createFakedAttribute(
              fakedName, uri, filter));

      // add filter attribute
      filterAction.addArgument(name);
      filterAction.addArgument(uri);
      
      // wrap the arguments into a single nested list
      List arguments = filterAction.getArguments();
      List newArguments = new ArrayList();
      newArguments.add(arguments);
      filterAction.addArgument(newArguments);

      my.getProcessActions().add(filterAction);
		}
		
		// set up this Magic Attribute
		my.setAttribute(ma);
		// Every Attribute child is registered in the start, end and target-element maps, even when
		// its value is constant.
		setStartActions(ma);
		setEndActions(ma);
		setTargetElements(ma);
	}

	/**
	 * Comment, cdata and content children become child MagicElements with node types 2, 4 and 3;
	 * the select is parsed, its arguments are attached to the enclosing element and the child is
	 * registered in the maps. Only TemplateException gets the location added; other exceptions
	 * pass through as thrown.
	 */
	protected void processComment(Element el2, MagicElement my) throws TemplateException, Exception {
		String value = CommonUtil.zGetAttributeValue(el2, "select", getTemplateNS());
		Field src = null;
		try {
      src = parseExpression(value);
		} catch (TemplateException te) {
			if (te.isSyntaxError()) {
				String place = CommonUtil.getXPath(el2);
				te.addErrMsg(place);
			}
			throw te;
		}
		MagicElement comment = new MagicElement("comment",src);
		comment.setNodeType(2);
    my.addMagicContent(comment);
		// Arguments go to my, so non-constant arguments of the select become args children beside
		// the comment.
		processArguments(src, my);
		setStartActions(comment);
		setEndActions(comment);
		setTargetElements(comment);
	}
	
	/**
	 * Same steps as processComment, with node type 4.
	 */
	protected void processCData(Element el2, MagicElement my) throws TemplateException, Exception {
		String value = CommonUtil.zGetAttributeValue(el2, "select", getTemplateNS());
		Field src = null;
		try {
      src = parseExpression(value);
		} catch (TemplateException te) {
			if (te.isSyntaxError()) {
				String place = CommonUtil.getXPath(el2);
				te.addErrMsg(place);
			}
			throw te;
		}
		MagicElement cdata = new MagicElement("cdata", src);
		cdata.setNodeType(4);
    my.addMagicContent(cdata);
		processArguments(src, my);
		setStartActions(cdata);
		setEndActions(cdata);
		setTargetElements(cdata);
	}

	/**
	 * Same steps as processComment, with node type 3.
	 */
	protected void processContent(Element el2, MagicElement my) throws TemplateException, Exception {
		String value = CommonUtil.zGetAttributeValue(el2, "select", getTemplateNS());
		Field src = null;
		try {
      src = parseExpression(value);
		} catch (TemplateException te) {
			if (te.isSyntaxError()) {
				String place = CommonUtil.getXPath(el2);
				te.addErrMsg(place);
			}
			throw te;
		}
		MagicElement content = new MagicElement("content", src);
		content.setNodeType(3);
    my.addMagicContent(content);
		processArguments(src, my);
		setStartActions(content);
		setEndActions(content);
		setTargetElements(content);
	}

	/**
	 * A value-of sets its parsed select as the field of the enclosing element rather than creating
	 * a child; select is required.
	 */
	protected void processValueOf(Element el2, MagicElement my) 
				throws TemplateException, FunctionException, Exception {
		String value = CommonUtil.zGetAttributeValue(el2, "select", getTemplateNS());
		if (value == null) {
			TemplateException te = new TemplateException("ERROR",
										   "200-0007");
			te.addErrMsg(CommonUtil.getXPath(el2));
			te.addErrMsg("Fail to process element.");
			throw te;
		}

		Field src = null;
		try {
      src = parseExpression(value);
		} catch (TemplateException te) {
			if (te.isSyntaxError()) {
				String place = CommonUtil.getXPath(el2);
				te.addErrMsg(place);
			}
			throw te;
		} catch (FunctionException fe) {
			String place = CommonUtil.getXPath(el2);
			fe.addErrMsg(place);
			throw fe;
		}
    my.setField(src);
	}

	/**
	 * Same as value-of, and also turns on node mode for the element; unlike value-of, a
	 * FunctionException is not given the location.
	 */
	protected void processCopyOf(Element el2, MagicElement my) throws TemplateException, Exception {
		String value = CommonUtil.zGetAttributeValue(el2, "select", getTemplateNS());
		if (value == null) {
			TemplateException te = new TemplateException("ERROR",
										   "200-0007");
			te.addErrMsg(CommonUtil.getXPath(el2));
			te.addErrMsg("Fail to process element.");
			throw te;
		}

		Field src = null;
		try {
      src = parseExpression(value);
		} catch (TemplateException te) {
			if (te.isSyntaxError()) {
				String place = CommonUtil.getXPath(el2);
				te.addErrMsg(place);
			}
			throw te;
		}
    my.setField(src);
    my.setNodeMode(true);
  }

	// here is the core!
	protected MagicElement parseXMLOutput(MagicElement magicParent, Element el)
								   throws TemplateException, Exception {
		// Name, namespace and extra namespace declarations are copied before attributes are read.
		MagicElement my = createME(el);
		// Level is taken before the increment, so this element gets the depth of its parent plus
		// one.
		my.setLevel(levelCount++);
		if (magicParent != null)
			magicParent.addMagicContent(my);
		Action filterAction = null;
		
		// process attribute of the element
		processAttributes(el, my, filterAction);

		// Non-blank direct text makes this a constant leaf: children are not visited and, since
		// registration sits in the else branch, the element is not added to the start, end, loop
		// or target-element maps.
		String constant = el.getText();
		if (constant != null && constant.trim().length() > 0) {
			// constant text
			Field src = new Field(null, constant);
			my.setField(src);
		} else {
			// Read after processAttributes, so the faked filter and visible children added there
			// are included.
			List ch = el.getChildren();
			// iterate through child nodes
			for (int i = 0; i < ch.size(); i++) {
				Element el2 = (Element) ch.get(i);
				
				// anything in template namespace?
				if (getTemplateNS().equals(el2.getNamespace())) {
					// Also matches the faked lower-case attribute elements; template children with
					// other names are ignored.
					if ("Attribute".equalsIgnoreCase(el2.getName())) {
						processMagicAttribute(el2, my, filterAction, i);
            // Refetched because a filtered attribute inserts a faked sibling right after index i.
            ch = el.getChildren();
					} else if ("comment".equalsIgnoreCase(el2.getName())) {
						processComment(el2, my);
					} else if ("cdata".equalsIgnoreCase(el2.getName())) {
						processCData(el2, my);
					} else if ("content".equalsIgnoreCase(el2.getName())) {
						processContent(el2, my);
					} else if ("value-of".equalsIgnoreCase(el2.getName())) {
						processValueOf(el2, my);
					} else if ("copy-of".equalsIgnoreCase(el2.getName())) {
						processCopyOf(el2, my);
					}
				} else {
					// user element, ready to go deeper
					MagicElement son = parseXMLOutput(my, el2);
          ch = el.getChildren();
          
          // first, process actions
					if (son.getProcessActions().size() > 0) {
						// A child's process actions are merged into this element's entry: an
						// action equal to one already there, by Action.equals, gets the child's
						// flat argument list appended, otherwise it is added; with no entry yet,
						// the child's own list object is stored.
						List tempActions = (List) processMap.get(my.getID());
						if (tempActions != null) {
							Iterator ite = son.getProcessActions().iterator();
							while (ite.hasNext()) {
								Action action = (Action)ite.next();
								int index;
								if ((index=tempActions.indexOf(action)) != -1) {
									Action oldAction = (Action)(tempActions.get(index));
                  oldAction.appendArgumentList((List)action.getArguments().get(0));
								} else {
									tempActions.add(action);
								}
							}
						} else {
							tempActions = son.getProcessActions();
						}
						processMap.put(my.getID(), tempActions);
					}
          // Arguments of the child's field become args children of this element.
          processArguments(son.getField(), my);
				}
			}

			// attributes here are for this node/leaf element, not for the son 
			List childAtts = my.getAttributes();
			Iterator aIt = childAtts.iterator();
			while (aIt.hasNext()) {
				MagicAttribute tempAtt = (MagicAttribute)aIt.next();
				// A leaf that has a parent passes its attribute arguments to that parent;
				// otherwise they stay on this element.
				if (my.isLeaf() && my.getParent() != null)
					processArguments(tempAtt.getField(), (MagicElement)my.getParent());
				else
					processArguments(tempAtt.getField(), my);
			}

      // now process this MagicElement
			my.processInfo();

			// build the start/end/targetLoops/targetElements collections
  		setStartActions(my);
      // Children were parsed and registered above, so in a shared action list their actions come
      // before this element's.
      setEndActions(my);
      setTargetLoops(my);
  		setTargetElements(my);
		}

		// Undoes the increment above so siblings get the same level.
		levelCount--;
		return my;
	}


	/**
	 * Unlike processAttributes, only attributes in the template namespace are read. Table-level
	 * sort, unique and filter actions all go into the table's process list, stored under
	 * DOCUMENT_ID; sort and unique switch pipelining off, filter does not.
	 */
	protected MagicTable parseTableOutput(Element el, boolean isCSV) throws TemplateException, Exception {
		MagicTable mt = createMT(CommonUtil.zGetAttributeValue(el, "name", getTemplateNS()));
		Action sortAction = null, uniqueAction = null, filterAction = null;

    // attributes
		List attrs = el.getAttributes();
		Iterator it = attrs.iterator();
		while (it.hasNext()) {
			Attribute att = (Attribute) it.next();
			if (getTemplateNS().equals(att.getNamespace())) {
				String name = att.getName();
				String value = att.getValue();
				if ("match".equalsIgnoreCase(name)) {
					mt.userDefineContext(value);
				} else {
				  mt.setProp(name, value);
        }

				// Sort needs non-empty keys; arguments come out as qualified name, sort type, key
				// array in either attribute order, e.g. sortKeys then sortType gives [name, keys]
				// and then [name, type, keys].
				if ("sortKeys".equalsIgnoreCase(name)) {
					if (value == null || value.length() == 0) {
						TemplateException te = new TemplateException("ERROR",
												   "200-0007");
						te.addErrMsg(CommonUtil.getXPath(el));
						te.addErrMsg("Not define sort keys!");
						throw te;
					}
					if (sortAction == null)
						sortAction = new Action(Action.ACTION_SORT);
					sortAction.insertArgument(mt.getQualifiedName(), 0);
					String[] sortKeys = CommonUtil.tokenizeKeys(value, ",");
					sortAction.addArgument(sortKeys);
				}
				if ("sortType".equalsIgnoreCase(name)) {
					if (sortAction == null) {
						sortAction = new Action(Action.ACTION_SORT);
						sortAction.addArgument(value);
  				} else
  					sortAction.insertArgument(value, 1);
				}

				if ("uniqueKeys".equalsIgnoreCase(name) && isCSV) { // now only for CSV
					if (value == null || value.length() == 0) {
						TemplateException te = new TemplateException("ERROR",
								                "200-0007");
						te.addErrMsg(CommonUtil.getXPath(el));
						te.addErrMsg("Not define unique keys!");
						throw te;
					}
					uniqueAction = new Action(Action.ACTION_UNIQUE);
					uniqueAction.insertArgument(mt.getQualifiedName(), 0);
					String[] uniqueKeys = CommonUtil.tokenizeKeys(value, ",");
					uniqueAction.addArgument(uniqueKeys);
				}

				// The filter expression becomes a faked column appended to the table element, so
				// the content loop below adds it as an extra column.
				if ("filter".equalsIgnoreCase(name)) {
					filterAction = new Action(Action.ACTION_FILTER);
					filterAction.insertArgument(mt.getQualifiedName(), 0);
          filterAction.addArgument("0");
					el.addContent(this.createFakedColumn(
									"__FAKED_FILTER_ELEMENT__", value));
				}

			}
		}
		
		// Kept only when both sort attributes are present, which is when the list has three
		// entries.
		if (sortAction != null && sortAction.getArguments().size() > 2) {
			mt.getProcessActions().add(sortAction);
			processMap.put(TemplateConstant.DOCUMENT_ID, mt.getProcessActions());
      pipeline = false;
		}
		if (uniqueAction != null) {
			mt.getProcessActions().add(uniqueAction);
			processMap.put(TemplateConstant.DOCUMENT_ID, mt.getProcessActions());
      pipeline = false;
		}
		if (filterAction != null) {
			mt.getProcessActions().add(filterAction);
			processMap.put(TemplateConstant.DOCUMENT_ID, mt.getProcessActions());
		}

		// query/Columns
    List ch = el.getContent();
		// CDATA sections are concatenated; setQuery runs after each one with the text so far, so
		// the last call carries all of it. Plain text nodes are ignored.
		StringBuffer query = new StringBuffer(1024);
		Iterator it1 = ch.iterator();
    while(it1.hasNext()) {
      Object item = it1.next();
      if(item instanceof CDATA) {
        CDATA cdata = (CDATA)item;
        query.append(cdata.getText());
        
        // set query
        mt.setQuery(new Variable(query.toString(), mapping.variableMap));

        continue;
      } else if(item instanceof Element) {
			  // Every child element is a column: its name, its SQL type from the type attribute,
			  // and either its text as a constant or its value-of expression.
			  Element el2 = (Element)item;
    			MagicElement me = createME(CommonUtil.zGetAttributeValue(el2, "name", getTemplateNS()));
    			mt.addType(SQLHelper.getType(CommonUtil.zGetAttributeValue(el2, "type", getTemplateNS())));
    			mt.addMagicContent(me);
    			
    			Element valueOfEle = el2.getChild("value-of",getTemplateNS());
    			if(valueOfEle == null) {
            String constant = el2.getText();
    				Field src = new Field(null, constant);
    				me.setField(src);
    			} else {
        		// Arguments of a column expression are attached to the table, and only columns
        		// with an expression get start actions here.
        		processValueOf(valueOfEle, me);
            this.processArguments(me.getField(), mt);
            this.setStartActions(me);
    			}  
      } 
    }
		// The table itself gets no start actions; setEndActions gives it WRITE_RECORD and
		// FLUSH_RECORD.
		mt.processInfo();
		setEndActions(mt);
		setTargetLoops(mt);
		setTargetElements(mt);
		return mt;
	}

	protected MagicElement createME(String name) {
		return new MagicElement(name);
	}

	protected MagicElement createME(Element el) {
		Namespace ns = el.getNamespace();
    List addDecl =  el.getAdditionalNamespaces();
    MagicElement my;
		// Elements in a namespace keep it and are marked to use it; extra namespace declarations
		// are copied in list order.
		if (ns != Namespace.NO_NAMESPACE) {
			my = new MagicElement(el.getName(), ns);
			my.setUseNS(true);
		}
		else my = new MagicElement(el.getName());
    
    int n;
    if(addDecl != null && (n=addDecl.size())>0) {
      for(int i=0; i<n; i++) {
        my.addNamespaceDeclaration((Namespace)addDecl.get(i));
      }
    }

		return my;
	}

	protected MagicTable createMT(String name) {
		return new MagicTable(name);
	}

	public Integer getRootHashCode() {
		return rootHashCode;
	}

	public void setRootHashCode(Integer rootHash) {
		rootHashCode = rootHash;
	}

	/**
	 * For one context, all leaves and attributes whose field is a source attribute share a single
	 * START_OUTPUT action whose argument list grows with each call.
	 */
	public void setStartActions(Object obj) {
		List actions = null;
		Field field = null;
		if (obj instanceof MagicAttribute) {
			MagicAttribute ma = (MagicAttribute) obj;
			actions = CommonUtil.findListByInteger(startActions, ma.getContext());
			field = (Field) ma.getField();
			if (CommonUtil.isAttribute(field)) {
				Action act = CommonUtil.findAction(actions, Action.ACTION_START_OUTPUT);
				if (act == null) {
					act = new Action(Action.ACTION_START_OUTPUT);
					act.addArgument(ma);
					actions.add(act);
				} else
					act.addArgument(ma);
			}
		} else if (obj instanceof MagicElement) {
			MagicElement me = (MagicElement) obj;
			actions = CommonUtil.findListByInteger(startActions, me.getContext());
			field = (Field) me.getField();
			// Every node adds its own START_BUILDING without checking for an existing one.
			if (me.isNode()) {
			  Action act = new Action(Action.ACTION_START_BUILDING);
				actions.add(act);
			}
			else if (me.isLeaf() && (field != null) && (CommonUtil.isAttribute(field))) {
				Action act = CommonUtil.findAction(actions, Action.ACTION_START_OUTPUT);
				if (act == null) {
					act = new Action(Action.ACTION_START_OUTPUT);
					act.addArgument(me);
					actions.add(act);
				} else
					act.addArgument(me);
			}
		}
    // A group function over a source attribute also gets a GROUP_FUNCTION start action; obj must
    // then be a Leaf.
    if(field instanceof GroupFunction){
      GroupFunction gFunction = (GroupFunction)field;
      if(CommonUtil.isAttribute(gFunction.getGField())){
        this.addNewAction(actions, Action.ACTION_GROUP_FUNCTION, (Leaf)obj);
      }
    }
	}

	/**
	 * Order of the instanceof tests matters: a MagicTable is also a MagicElement, so it has to be
	 * caught before the element branch.
	 */
	public void setEndActions(Object obj) throws TemplateException {
		boolean gFunction = false;
		if (obj instanceof MagicAttribute) {
			MagicAttribute ma = (MagicAttribute) obj;
			// Attributes whose field is a source attribute were given START_OUTPUT in
			// setStartActions, so only other attributes get end actions here.
			if (!CommonUtil.isAttribute((Field)ma.getField())) {
				Integer context = ma.getContext();
        // Functions, expressions and constants are skipped unless the field is a group function,
        // which gets GROUP_FUNCTION instead of START_OUTPUT.
        if(ma.isFuncOrExpr() || ma.isConstant()) { 
          if(! (ma.getZField() instanceof GroupFunction) )
          {
            // function or expression argument, don't be processed 
            // in the normal process mode
            // we will process this MagicAttribute with field GroupFunction
            // in normal process mode
            return;
          } else {
            gFunction = true;
          }
        }
				List actions = CommonUtil.findListByInteger(endActions, context);
        if(gFunction) {
          this.addNewAction(actions, Action.ACTION_GROUP_FUNCTION, ma);
          gFunction = false;
        } else {
				  this.addNewAction(actions, Action.ACTION_START_OUTPUT, ma);
        }
			}
		} else if (obj instanceof MagicTable) {
			MagicTable mt = (MagicTable) obj;
			Integer context = mt.getContext();
			List actions = CommonUtil.findListByInteger(endActions, context);
			if (actions == null)
				actions = new ArrayList();
			// A table's context ends with WRITE_RECORD for the table, then FLUSH_RECORD with its
			// ID, then an output action for each non-constant column at the column's own context.
			Action act = CommonUtil.findAction(actions, Action.ACTION_WRITE_RECORD);
			if (act == null) {
				act = new Action(Action.ACTION_WRITE_RECORD);
				act.addArgument(mt);
        actions.add(act);
			} else
				act.addArgument(mt);
			setNewInstance(mt);
			act = CommonUtil.findAction(actions, Action.ACTION_FLUSH_RECORD);
			if (act == null) {
				act = new Action(Action.ACTION_FLUSH_RECORD);
				act.addArgument(mt.getID());
        actions.add(act);
			} else 
				act.addArgument(mt.getID());
      			
			Iterator it = mt.getChildren().iterator();
			while (it.hasNext()) {
				MagicElement ch = (MagicElement) it.next();
        if (ch.isConstant() || ch.isFuncOrExpr()) {
          if(! (ch.getZField() instanceof GroupFunction) )
          {
            // function or expression argument, don't be processed 
            // in the normal process mode
            // we will process this MagicAttribute with field GroupFunction
            // in normal process mode
            continue;
          } else {
            gFunction = true;
          }
        }
				context = ch.getContext();
				actions = CommonUtil.findListByInteger(endActions, context);
        if(gFunction) {
          this.addNewAction(actions, Action.ACTION_GROUP_FUNCTION, ch);
          // Reset per column; otherwise a plain column after a group-function column would also
          // get GROUP_FUNCTION.
          gFunction = false;
        } else {
				  this.addNewAction(actions, Action.ACTION_START_OUTPUT, ch);
        }
			}
      
      // DOM-function contexts recorded for this table by processArguments become arguments of one
      // NEW_LOOP action at the table's context.
      if(this.currentCleanNodeListMap.containsKey(mt.getID())) {
        List contexts = (List)currentCleanNodeListMap.get(mt.getID());
        List endAction = CommonUtil.findListByInteger(endActions, mt.getContext()); 
        act = CommonUtil.findAction(endAction, Action.ACTION_NEW_LOOP);
        if(act == null) {
          act = new Action(Action.ACTION_NEW_LOOP);
          endAction.add(act);
        }
        act.addArguments(contexts);
      }
		} else if (obj instanceof MagicElement) {
			MagicElement me = (MagicElement) obj;
			Integer context = me.getContext();
      // A null context also skips the element unless its field is a group function.
      if (me.isFuncOrExpr() || me.isConstant() ||
          context == null) {
        if(! (me.getZField() instanceof GroupFunction) )
        {
          return;
        } else {
          gFunction = true;
        }
      }
			List actions = CommonUtil.findListByInteger(endActions, context);
			// A node ends with ADD_ELEMENT carrying its ID, a leaf with an output action, and
			// anything else is a record that gets WRITE_RECORD plus its new-instance contexts.
			if (me.isNode()) {
        Action act = new Action(Action.ACTION_ADD_ELEMENT);
				act.addArgument(me.getID());
        actions.add(act);
			} else if (me.isLeaf()) {
        if(gFunction) {
          this.addNewAction(actions, Action.ACTION_GROUP_FUNCTION, me);
          gFunction = false;
        } else {
				  this.addNewAction(actions, Action.ACTION_START_OUTPUT, me);
        }
			} else {
				Action act = CommonUtil.findAction(actions, Action.ACTION_WRITE_RECORD);
        if(act == null) {
          act = new Action(Action.ACTION_WRITE_RECORD);
          act.addArgument(me);
          actions.add(act);
        } else {
          act.addArgument(me);
        }
				setNewInstance(me);
      }
      
      if(this.currentCleanNodeListMap.containsKey(me.getID())) {
        List contexts = (List)currentCleanNodeListMap.get(me.getID());
        List endAction = CommonUtil.findListByInteger(endActions, context); 
        Action act = CommonUtil.findAction(actions, Action.ACTION_NEW_LOOP);
        if(act == null) {
          act = new Action(Action.ACTION_NEW_LOOP);
          endAction.add(act);
        }
        act.addArguments(contexts);
      }
		} else {
			TemplateException te = new TemplateException("ERROR",
                     "200-0008");
			te.addErrMsg("from setEndActions: unrecognized object");
			throw te;
		}
	}

	/**
	 * Under this element's context, collects the contexts of non-constant, non-function values
	 * inside its block: leaf children and child attributes for which isWithin holds, and this
	 * element's own attributes whose context lies inside its block per
	 * ContextUtil.withinBlockContext.
	 */
	public void setNewInstance(MagicElement el) {
		Integer tempKey = el.getContext();
	  List children = el.getChildren();
	  Iterator it = children.iterator();
		while (it.hasNext()) {
			MagicElement tempChild = (MagicElement)it.next();
			if (tempChild.getZField() != null) {
				if (tempChild.isLeaf() && tempChild.isWithin()) {
					if (!tempChild.isFuncOrExpr() && !tempChild.getZField().isConstant()) {
						CommonUtil.addListInMap(newInstance, tempKey, tempChild.getContext());
					}
				}
			}
			List childAtts = tempChild.getAttributes();
			Iterator aIt = childAtts.iterator();
			while (aIt.hasNext()) {
				MagicAttribute tempAtt = (MagicAttribute)aIt.next();
				if (tempAtt.isWithin()) {
					if (tempAtt.isFuncOrExpr())
						continue;
					if (!tempAtt.getZField().isConstant()) {
						CommonUtil.addListInMap(newInstance, tempKey, tempAtt.getContext());
					}
				}
			}
		}	  
		// attributes for node
	  List atts = el.getAttributes();
	  Iterator it1 = atts.iterator();
		while (it1.hasNext()) {
			MagicAttribute tempAtt = (MagicAttribute)it1.next();
			if (ContextUtil.withinBlockContext(
					           el.getContextStr(), tempAtt.getContextStr())) {
				if (tempAtt.isFuncOrExpr())
					continue;
				if (!tempAtt.getZField().isConstant()) {
					CommonUtil.addListInMap(newInstance, tempKey, tempAtt.getContext());
				}
			}
		}
	}

	/**
	 * Each call replaces any earlier list for the ID with a new empty one; leaves that are not
	 * nodes get none.
	 */
	public void setTargetLoops(Object obj) throws TemplateException {
		List list = new ArrayList();
		if (obj instanceof MagicTable) {
			MagicTable mt = (MagicTable) obj;
			targetLoops.put(mt.getID(), list);
		} else if (obj instanceof MagicElement) {
			MagicElement me = (MagicElement) obj;
			if ((!me.isLeaf()) || me.isNode()) {
				targetLoops.put(me.getID(), list);
			}
		} else {
			TemplateException te = new TemplateException("ERROR",
                   "200-0008");
			te.addErrMsg("from setTargetLoops: unrecognized object");
			throw te;
		}
	}

	/**
	 * Tables register their column children too; elements and attributes register only themselves.
	 */
	public void setTargetElements(Object obj) throws TemplateException {
		if (obj instanceof MagicTable) {
			MagicTable mt = (MagicTable) obj;
			targetElements.put(mt.getID(), mt);
			Iterator it = mt.getChildren().iterator();
			while (it.hasNext()) {
				MagicElement ch = (MagicElement)it.next();
				targetElements.put(ch.getID(), ch);
			}
		} else if (obj instanceof MagicElement) {
			MagicElement me = (MagicElement) obj;
			targetElements.put(me.getID(), me);
		} else if (obj instanceof MagicAttribute) {
			MagicAttribute ma = (MagicAttribute) obj;
			targetElements.put(ma.getID(), ma);
		} else {
			TemplateException te = new TemplateException("ERROR",
                   "200-0008");
			te.addErrMsg("from setTargetElements: unrecognized object");
			throw te;
		}
	}

	/**
	 * Only non-group Functions and Expressions have arguments to process; any other field returns
	 * at once.
	 */
	public void processArguments(SimpleField src, MagicElement my)
								 throws TemplateException {
		List args = null;
    Object[] argArray = null;
    if(src instanceof Function && !(src instanceof GroupFunction)) {
      Function f = (Function)src;
      argArray = f.getArguments();
    }
    else if(src instanceof Expression){
      Expression e = (Expression)src;
      args = e.getOperands();
    }
		if ((args == null) && (argArray == null)) return;
    
    // For a DOM function, the first argument's context gets START_BUILDING and ADD_ELEMENT, each
    // added only when an equal action is not already listed, and the context is remembered under
    // my's ID so setEndActions can add NEW_LOOP.
    if (src instanceof Function 
        && ((Function)src).getIsDOM()){
      Field arg = (Field) argArray[0];
      Integer context = arg.getContext();
      List startAction = CommonUtil.findListByInteger(startActions, context);
      List endAction = CommonUtil.findListByInteger(endActions, context);
      CommonUtil.findListByInteger(targetLoops, context);
      Action act = new Action(Action.ACTION_START_BUILDING);
      if (!startAction.contains(act)) 
        startAction.add(act);
      act = new Action(Action.ACTION_ADD_ELEMENT);
      act.addArgument(context);
      if (!endAction.contains(act))
        endAction.add(act);
      List contexts = (List)this.currentCleanNodeListMap.get(my.getID());
      if(contexts == null) {
        contexts = new ArrayList();
      }
      contexts.add(context);
      this.currentCleanNodeListMap.put(my.getID(), contexts);
    } else {
      if(args != null) {
  			Iterator it = args.iterator();
  			while (it.hasNext()) {
  				Field arg = (Field) it.next();
  				// Recursion comes first, so for f(a, g(b)) the args children are added in the
  				// order a, b, g(b), all flat under my one level below it; constant arguments get
  				// no child.
  				processArguments(arg, my);
  				if (arg.isConstant())
  					continue;
  				MagicElement me = createME("args");
  				me.setField(arg);
  				me.setNodeType(1);
  				me.setLevel(my.getLevel() + 1);
  				my.addMagicContent(me);
  				setStartActions(me);
  				setEndActions(me);
  				setTargetElements(me);
  			}
      } else if(argArray != null) {
        for(int i=0; i < argArray.length; i++) {
  				Field arg = (Field) argArray[i];
  				processArguments(arg, my);
  				if (arg.isConstant())
  					continue;
  				MagicElement me = createME("args");
  				me.setField(arg);
  				me.setNodeType(1);
  				me.setLevel(my.getLevel() + 1);
  				my.addMagicContent(me);
  				setStartActions(me);
  				setEndActions(me);
  				setTargetElements(me);
        }
      }
    }
	}

	  /**
	   * Tokenizes with ExpUtil and delegates to the list form.
	   */
	  public Field parseExpression(String expression) 
				throws TemplateException, FunctionException, Exception {
		Field ret = null;
    List expressionTokens = ExpUtil.tokenize(expression);
    return parseExpression(expressionTokens);
	}

  public Field parseExpression(List expressionTokens) 
              throws TemplateException, FunctionException, Exception {
    Field ret = null;

    // A single token is parsed directly; any other count, including none, builds an Expression
    // bound to this target, and one that tests constant is evaluated now and replaced by a
    // context-free Field holding the value.
    if(expressionTokens.size() == 1) {
      Token firstToken = (Token)expressionTokens.get(0);
      ret = zParseSingleTokenExpr(firstToken);
    }
    else {
					ret = new Expression(expressionTokens, this);
      if (ret.testConstant()) {
        String value = ret.getValue();
        ret = new Field(Field.EMPTY_FIELD_NAME, Field.NONE_CONTEXT);
        ret.setValue(value);
      }
    }    
    
    return ret;
  } 

  public Field zParseSingleTokenExpr(Token expressionToken) 
     throws TemplateException, FunctionException, Exception {
    Field ret = null;
		String content = expressionToken.getContent();
    switch(expressionToken.getType()) {
      case Token.FIELD:
        // Equal paths share one Field through checkField.
        ret = checkField(content);
        break;

      case Token.CONSTANT:
        ret = new Field(Field.EMPTY_FIELD_NAME, Field.NONE_CONTEXT);
        ret.setValue(content);
        break;

      case Token.FUNCTION:
        ret = new Function(content, this);
        int gType;
        // Group Function Argument checking
        if((gType = gFunctionNames.indexOf(ret.getName())) >= 0) {
          // Group functions need at least two arguments, since the second is read before the count
          // check, and at most two, with a plain non-constant field first; the second argument's
          // value counts as true only when it reads true in any case. The list index becomes the
          // group type.
          Object[] args = ((Function)ret).getArguments();
          Field gField = (Field)args[0];
          Field g2Field = (Field)args[1];
          boolean inNull = Boolean.valueOf(g2Field.getValue()).booleanValue();
          if(args.length > 2 || gField instanceof Function 
             || gField instanceof Expression || gField.isConstant()) {
            TemplateException te = new TemplateException("ERROR",
                   "200-0006");
            te.addErrMsg("has more than two arguments or the first argument is not a field");
            te.addErrMsg("group func - " + ret.getName());
            throw te;
          }
          ret = new GroupFunction(gType, gField, inNull);
          this.processGroupFunction = true;
        }
        else if((gType = dFunctionNames.indexOf(ret.getName())) >= 0) {
          // DOM functions need at least one argument and are only marked; their arguments stay as
          // parsed.
          Function func = (Function)ret;
          Object[] args = func.getArguments();
          if(args.length == 0) {
            TemplateException te = new TemplateException("ERROR",
                   "200-0006");
            te.addErrMsg("Wrong arguments in DOM function : " + args.length);
            te.addErrMsg("dom func - " + func.getName());
            throw te;
          } else {
            func.setIsDOM(true);
          }
        } else if(ret.testConstant()) { // constants
          // Other functions whose result is constant are evaluated once here; an evaluation
          // failure is rethrown as the FunctionException carried in its trace.
          String value = null;
          try {
            value = ret.getValue();
          } catch (TransformException te) {
            FunctionException fe = (FunctionException)te.getTrace();
            throw fe;
          }
          ret = new Field(Field.EMPTY_FIELD_NAME, Field.NONE_CONTEXT);
          ret.setValue(value);
        } 
        break;
        
      // Variables must be defined in the configuration; the tree Variable class is used here, not
      // the template Variable that holds properties.
      case Token.VAR:
        Map vars = this.mapping.getTemplate().getConfigure().getVariables();
        if(vars.containsKey(content)) {
          ret = new com.selverix.transform.tree.Variable(content, vars);
        } else {
          TemplateException te = new TemplateException("ERROR",
                 "200-0006");
          te.addErrMsg(content);
          te.addErrMsg("Variable is not defined.");
          throw te;
          
        }
        break;

      default:
        TemplateException te = new TemplateException("ERROR",
               "200-0006");
        te.addErrMsg(content + expressionToken.getType());
        te.addErrMsg("unrecognized token.");
        throw te;
    }

    return ret;
  }


	/**
	 * The key is ContextUtil's hash of the path text, so the first Field built for a path is
	 * returned for every later use.
	 */
	protected Field checkField(String content) {
    Field src = null;
		Integer code = ContextUtil.calcHashCode(content);
		src = (Field)sourceMap.get(code);
		if (src == null) {
			src = new Field(content);
			sourceMap.put(code, src);
		}
		return src;
	} 

  private Namespace getTemplateNS() {
    return Template.getTemplateNS();
  }

	/**
	 * FORMAT, INSTANCE and ID are read without a null check, so each property must have been set.
	 */
	public String getFormat() throws TransformException {
		return ((Variable) propMap.get("format".toUpperCase())).getValue();
	}

	public String getInstance() throws TransformException {
		return ((Variable) propMap.get("instance".toUpperCase())).getValue();
	}

	public Map getAttrConfig() {
		return propMap;
	}

	public Map getSourceMap() {
		return sourceMap;
	}

	public Map getStartActions() {
		return startActions;
	}

	public Map getEndActions() {
		return endActions;
	}

	public Map getTargetLoops() {
		return targetLoops;
	}
	public Map getTargetElements() {
		return targetElements;
	}
	public Map getNewInstance() {
		return newInstance;
	}
	public String getID() throws TransformException {
		return ((Variable) propMap.get("id".toUpperCase())).getValue();
	}
	public Map getProcessMap() {
		return processMap;
	}
  public Map getPipeAggregationMap() {
    return pipeAggregationMap;
  }
  public boolean isPipeline() {
    return pipeline;
  }

	public Map getTargetFlags() {
		if (targetFlags.size() == 0) {
			Collection startValues = startActions.values();
			Collection endValues = endActions.values();
			actionToFlag(targetFlags, startValues);
			actionToFlag(targetFlags, endValues);
		}	
		// Returns a shallow copy: callers may add or replace entries without touching the cache,
		// but the MagicBoolean values are shared. An empty cache is rebuilt on every call.
		return (Map)((HashMap)targetFlags).clone();
	}
	
	/**
	 * Each argument of a START_OUTPUT action must be a Leaf. Entries are written to the
	 * targetFlags field; getTargetFlags passes that same map as flags.
	 */
	public void actionToFlag(Map flags, Collection values) {
		if (values != null) {
			Iterator it = values.iterator();
			while (it.hasNext()) {
				List actions = (List)it.next();
				int actionSize = actions.size();
				for (int i = 0; i < actionSize; i++) {
					Action act = (Action)actions.get(i);
					if (act.getActionCode() == Action.ACTION_START_OUTPUT) {
						List elements = act.getArguments();
						int elementSize = elements.size();
						for (int j = 0; j < elementSize; j++) {
							Leaf leaf = (Leaf) elements.get(j);
							targetFlags.put(leaf.getID(), new MagicBoolean(false));
						}
					}
				}
			}
		}
	}
	
	/**
	 * No namespace, so parseXMLOutput treats it as a user element and takes its value-of child as
	 * the field.
	 */
	private Element createFakedElement(String name, String value) {
		Element fakedElement = new Element(name);
		Element valueElement = new Element("value-of", 
				                               getTemplateNS());
		valueElement.setAttribute("select", value, getTemplateNS());
		fakedElement.addContent(valueElement);
		return fakedElement;
	}

  /**
   * Lower-case attribute name in the template namespace, still matched by the case-insensitive
   * Attribute test; namespace is set only when a URI is given.
   */
  private Element createFakedAttribute(String name, String uri, String value) {
    Element fakedElement = new Element("attribute", getTemplateNS());
    fakedElement.setAttribute("name", name, getTemplateNS());
    if(uri != null && uri.length() > 0) {
        fakedElement.setAttribute("namespace", uri, getTemplateNS());
    }
    Element valueElement = new Element("value-of", 
                                       getTemplateNS());
    valueElement.setAttribute("select", value, getTemplateNS());
    fakedElement.addContent(valueElement);
    return fakedElement;
  }

	/**
	 * Column in the template namespace; parseTableOutput's content loop treats every child element
	 * as a column.
	 */
	private Element createFakedColumn(String name,  String value) {
		Element fakedColumn = new Element("column", getTemplateNS());
		fakedColumn.setAttribute("name", name, getTemplateNS());
		
		Element valueElement = new Element("value-of", 
                                       getTemplateNS());
		valueElement.setAttribute("select", value, getTemplateNS());
		
		fakedColumn.addContent(valueElement);
		return fakedColumn;
	}

	/**
	 * True when no child lies outside the template namespace, including an element with no
	 * children.
	 */
	private boolean isLeafElement(Element element) {
		Iterator it = element.getChildren().iterator();
		while (it.hasNext()) {
			Element child = (Element) it.next();
			if (!child.getNamespace().equals(getTemplateNS()))
				return false;
		}
		return true;
	}

	public Element toElement() {
		return null;
	}

	/**
	 * Only root is written; there is no defaultWriteObject call, so other fields are not stored.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(root);
	}

	/**
	 * Rebuilds this target by recreating the listed maps and calling parse on the stored root; any
	 * failure is printed and rethrown as IOException with the original message.
	 */
	private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
		root = (Element)in.readObject();
		
		// initial all source
		propMap = new HashMap();
		structure = null;
		sourceMap = new HashMap();
		startActions = new HashMap();
		endActions = new HashMap();
		targetLoops = new HashMap();
		targetFlags = new HashMap();
		targetElements = new HashMap();
		newInstance = new HashMap();
		processMap = new HashMap();
    pipeline = true;
    
		rootHashCode = null;
		
		try {
			parse(root);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * One action per code in a list; repeat calls add the leaf as another argument.
	 */
	public void addNewAction(List actions, int actionCode, Leaf me) {
		Action act = CommonUtil.findAction(actions, actionCode);
		if (act == null) {
			act = new Action(actionCode);
			act.addArgument(me);
			actions.add(act);
		} else 
			act.addArgument(me);
	}

  /**
   * The parameter is the built MagicElement root and shadows the template root field. Pipelining
   * stays on only when this root has no attributes, has children, and each child has node type 0
   * and is not a leaf.
   */
  public boolean setupXMLPipleline(Element root) { 
    
    // check whether to enable the Pipeline Process
    this.pipeline = true;
    if(root.getAttributes().size() > 0) {
      this.pipeline = false;
    } else if(root.getChildren().size() != 0) {
      Iterator it = root.getChildren().iterator();
      while(it.hasNext()) {
        MagicElement me = (MagicElement)it.next();
        if(me.getNodeType() != 0 || me.isLeaf()) {
          this.pipeline = false;
          break;
        }
      }
    } else {
      this.pipeline = false;
    }
    
    // check if there is only one node besides the root for Pipeline
    if(pipeline && root.getChildren().size() == 1) {
      // With exactly one such child whose loop value is false, the sources used by its attributes,
      // its leaf children and their attributes, and its comment, content and cdata children are
      // registered for pipe aggregation and true is returned; every other case returns false, even
      // with pipeline left true.
      MagicElement me = (MagicElement)root.getChildren().get(0);
      List actions = me.getProcessActions();
      Iterator it = actions.iterator();
      while(it.hasNext()) {
        Action action = (Action)it.next();
        if(action.actionCode == Action.ACTION_LOOP) {
          // Reads the flat list from element 0 of the wrapped loop arguments; index 1 holds the
          // loop attribute value.
          List arguments = (List)action.getArguments().get(0);
          String loop_value = (String)arguments.get(1);
          if ("FALSE".equalsIgnoreCase(loop_value)) {
            Iterator ite = me.getAttributes().iterator();
            while(ite.hasNext()) {
              MagicAttribute attr = (MagicAttribute)ite.next();
              fillPipeAggMap(pipeAggregationMap, attr.getZField());
            }
            Iterator ite1 = me.getChildren().iterator();
            while(ite1.hasNext()) {
              MagicElement child = (MagicElement)ite1.next();
              int type = child.getNodeType();
              if(child.isLeaf()) {
                Iterator attrs = child.getAttributes().iterator();
                while(attrs.hasNext()) {
                  MagicAttribute leaf_attr = (MagicAttribute)attrs.next(); 
                  fillPipeAggMap(pipeAggregationMap, leaf_attr.getZField());
                }
                fillPipeAggMap(pipeAggregationMap, child.getZField());
              } else if(type == 2
                      ||type == 3 
                      ||type == 4){
                fillPipeAggMap(pipeAggregationMap, child.getZField());
              } else {
                continue;
              }
            }
            return true;
          }
        }
      }
    }
    
    return false;
  }

  /**
   * Functions and expressions are walked down to their Field arguments; each plain non-constant
   * field that is not a Variable records its context and appends FLUSH_PIPE_AGGREGATION to that
   * context's start actions, or to its end actions when the start list is missing or empty. A
   * context seen twice gets the action twice.
   */
  private void fillPipeAggMap(Map map, Field field) {
    Integer context = null;
    Object[] arguments = null;
    if(field instanceof Expression || field instanceof Function) { 
      if(field instanceof Function) {
        arguments = ((Function)field).getArguments();
      }else if(field instanceof Expression){
        arguments = ((Expression)field).getArguments();
      }
      for (int i=0; i < arguments.length; i++) {
        Object obj = arguments[i];
        if(obj instanceof Field) {
          this.fillPipeAggMap(map, (Field)obj);
        }
      }
    } else if(field != null && (!field.isConstant()) && (!(field instanceof com.selverix.transform.tree.Variable))) {
      context = field.getContext();
      map.put(context, "");
      List list = (List)startActions.get(context);
      if(list == null || list.size() == 0) {
        list = (List)endActions.get(context);
      }
      if(list != null) {
        list.add(new Action(Action.ACTION_FLUSH_PIPE_AGGREGATION));
      }
    }
  }

  public boolean getProcessGroupFunction() {
    return this.processGroupFunction;
  }

  public Map getVariableMap() {
    return this.mapping.getTemplate().getConfigure().getVariables();
  }
  
  /**
   * Null or unknown names give UNKNOWN_FORMAT_ID; csv, for example, gives 12.
   */
  public int getFormatID(String format){
    if(format != null && formatStrIDMap.containsKey(format.toUpperCase())) {
      return formatStrIDMap.get(format.toUpperCase()).intValue();
    }
    return UNKNOWN_FORMAT_ID;
  }
  
  public Mapping getMapping() {
    return this.mapping;
  }

  public List getRootContext() {
    return this.rootContext;
  }
  
  public void setTopLevelTarget(boolean topLevel) {
    this.topLevelTarget = topLevel;
  }
  
  public boolean getTopLevelTarget() {
    return this.topLevelTarget;
  }


	public TransformRegistry getRunningEnv() {
		return this.mapping.getRunningEnv();
	}


	/**
	 * The returned text holds only the properties; the structure, if any, is rebuilt as a JDOM
	 * tree under TheRoot and printed to standard output.
	 */
	public String dump() throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("Target ... \n");
		Iterator it = propMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			Object prop = propMap.get(key);
			String value = (prop instanceof Variable) ? ((Variable)prop).getValue() : String.valueOf(prop);
			sb.append(" prop [" + key + "=" + value + "]\n");
		}
		if (structure != null) {
		  Element el = new Element("TheRoot");
			buildJDomTree(structure, el);
			dumpJDomTree(el);
		}	
		return sb.toString();
	}
	
	/**
	 * Concatenates each element's dump in depth-first pre-order.
	 */
	protected String dumpTree(MagicElement root) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(root.dump());
		List ch = root.getChildren();
		Iterator it = ch.iterator();
		while (it.hasNext()) {
			MagicElement el = (MagicElement)it.next();
			sb.append(dumpTree(el));
		}
		return sb.toString();
	}

	/**
	 * Mirrors the magic tree as JDOM elements, each child nested under its parent's copy.
	 */
	protected void buildJDomTree(MagicElement root, Element out) throws Exception {
		Element now = root.toJDomElement();
		out.addContent(now);
		List ch = root.getChildren();
		Iterator it = ch.iterator();
		while (it.hasNext()) {
			MagicElement el = (MagicElement)it.next();
			buildJDomTree(el, now);
		}
	}

	/**
	 * structure is written with XMLOutputter as a JDOM Element; on failure the exception message
	 * is returned instead.
	 */
	public String toString() {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      Format format = Format.getRawFormat();
      format.setIndent("    ");	
      format.setLineSeparator("\n");
      XMLOutputter outputter = new XMLOutputter(format);
      outputter.output(structure, baos);
      return baos.toString();
    } catch (Exception e) {
      return e.getMessage();
    }
	}

  public MagicElement getStructure() {
    return this.structure;
  }

  public static void dumpJDomTree(Element root) {
    try {
      Format format = Format.getRawFormat();
      format.setIndent("    ");	
      format.setLineSeparator("\n");
      XMLOutputter outputter = new XMLOutputter(format);
      outputter.output(root, System.out);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

	/**
	 * Values that are empty, start with ${, are absolute or contain a colon stay as given. On a
	 * system whose separator is a backslash, home C:\app\conf and file ..\data\x.xml give
	 * C:\app\data\x.xml.
	 */
	private static String getAbsolutePath(String home, String file) {
		if (!(home == null || file.length() == 0 || file.startsWith("${") || (new File(file).isAbsolute()))) {
			if (file.indexOf(":") >= 0) 
				return file;
			else {
				String[] homeArray = getPathArray(home);
				if (homeArray == null)
					return file;
				int size = homeArray.length;
				StringTokenizer st = new StringTokenizer(file, File.separator);
				String[] fileArray = new String[st.countTokens()];
				int n = 0;
				while(st.hasMoreTokens()) 
					fileArray[n++] = st.nextToken();
				// Each leading .. drops one trailing segment of the home path; the remaining file
				// segments are joined after the kept home segments.
				for (n = 0; n < fileArray.length; n++) 
					if (fileArray[n].equals("..")) 
						size--;
					else 
						break;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < size; i++) 
					sb.append(homeArray[i]).append(File.separator);
				for (; n < fileArray.length-1; n++) 
					sb.append(fileArray[n]).append(File.separator);
				sb.append(fileArray[n]);
				return sb.toString();
			}
		}
		return file;
	}
	
	/**
	 * A path starting with the separator keeps it as the first entry; one with a colon as second
	 * character is split as is; any other form, or an exception such as on a one-character or
	 * empty string, gives null, and the caller then leaves the file unchanged.
	 */
	private static String[] getPathArray(String path) {
		try {
		  String[] array = null;
			StringTokenizer st = new StringTokenizer(path, File.separator);
			int size = st.countTokens();
			int index = 0;
		
			if (path.charAt(0) == File.separatorChar) {
				array = new String[size+1];
				array[index++] = File.separator;
			} else if (path.charAt(1) == ':') 
				array = new String[size];
		
			if (array != null) 
				while (st.hasMoreTokens())
					array[index++] = st.nextToken();
			return array;
		} catch (Exception ex) {
			return null;
		}
	}

  private static void debug(Object message) {
    System.out.println("<D>Target: " + message);
  }

  private static void print(Object message) {
    System.out.println("<P>Target: " + message);
  }

	public static void main(String[] args) {
		
	}
}
