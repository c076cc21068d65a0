package com.selverix.transform.debug;

import com.selverix.transform.LicenseException;
import com.selverix.transform.dom.BooleanSetting;
import com.selverix.transform.dom.ContextElement;
import com.selverix.transform.dom.FieldAttribute;
import com.selverix.transform.dom.FieldBinding;
import com.selverix.transform.dom.MapField;
import com.selverix.transform.dom.ModelTable;
import com.selverix.transform.dom.PathField;
import com.selverix.transform.dom.ValueField;
import com.selverix.transform.kernel.ActionCall;
import com.selverix.transform.kernel.FunctionRegistry;
import com.selverix.transform.kernel.function.FunctionException;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.expression.ExpressionUtil;
import com.selverix.transform.util.expression.NamePath;
import com.selverix.transform.util.expression.Token;
import com.selverix.transform.util.sql.SqlUtils;

import java.io.ByteArrayOutputStream;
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

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * This class parses a data format element which contains output definition<br>.
 * It builds the target model and the start, end and loop action tables.
 */
public class OutputTargetBuilder implements Serializable {

  /**
   * parseRoot sorts these codes into four groups: tree formats (XML through PDF, plus HL7, COBOL
   * and XBRL), JDBC, SQL and CSV. Any other code, UNKNOWN_FORMAT included, ends in error 200-0002.
   */
  public static final int FORMAT_XML = 0;
  public static final int FORMAT_FLATTEXT = 1;
  public static final int FORMAT_OBJECT = 2;
  public static final int FORMAT_EDIX12 = 3;
  public static final int FORMAT_EDIFACT = 4;
  public static final int FORMAT_EDIHIPAA = 5;
  public static final int FORMAT_IDOC = 6;
  public static final int FORMAT_SWIFT = 7;
  public static final int FORMAT_PDF = 8;
  public static final int FORMAT_HL7 = 9;
  public static final int FORMAT_JDBC = 10;
  public static final int FORMAT_SQL = 11;
  public static final int FORMAT_CSV = 12;
  public static final int FORMAT_COBOL = 13;
  public static final int FORMAT_XBRL = 14;
  public static final int UNKNOWN_FORMAT = 99;

  /**
   * Maps upper-case format names to the codes above, so getFormatCode upper-cases its input before
   * the lookup. The map is public and mutable, so a name added elsewhere at run time also becomes
   * a recognised format.
   */
  public static Map FORMAT_CODES = new HashMap();

  static {
    FORMAT_CODES.put("XML".toUpperCase(), new Integer(FORMAT_XML));
    FORMAT_CODES.put("FLATTEXT", new Integer(FORMAT_FLATTEXT));
    FORMAT_CODES.put("OBJECT", new Integer(FORMAT_OBJECT));
    FORMAT_CODES.put("EDIX12", new Integer(FORMAT_EDIX12));
    FORMAT_CODES.put("EDIFACT", new Integer(FORMAT_EDIFACT));
    FORMAT_CODES.put("EDIHIPAA", new Integer(FORMAT_EDIHIPAA));
    FORMAT_CODES.put("IDOC", new Integer(FORMAT_IDOC));
    FORMAT_CODES.put("SWIFT", new Integer(FORMAT_SWIFT));
    FORMAT_CODES.put("PDF", new Integer(FORMAT_PDF));
    FORMAT_CODES.put("HL7", new Integer(FORMAT_HL7));
    FORMAT_CODES.put("JDBC", new Integer(FORMAT_JDBC));
    FORMAT_CODES.put("SQL", new Integer(FORMAT_SQL));
    FORMAT_CODES.put("CSV", new Integer(FORMAT_CSV));
    FORMAT_CODES.put("COBOL", new Integer(FORMAT_COBOL));
    FORMAT_CODES.put("XBRL", new Integer(FORMAT_XBRL));
  }

  /**
   * Stays UNKNOWN_FORMAT until parseRoot resolves the format property.
   */
  protected int formatCode = UNKNOWN_FORMAT;
  protected Mapping context = null;

  /**
   * Upper-cased property name mapped to a VariableExpression. The one exception is APPENDEDNODES,
   * which holds a list of maps built by collectAttributes.
   */
  protected Map attributes = new HashMap();
  protected ContextElement rootNode = null;
  /**
   * Current nesting level while buildElement recurses: each node takes the current value as its
   * level, the counter goes up during its children and comes back down afterwards, so the root
   * gets level 0.
   */
  protected int depth = 0;

  // path hash -> cached PathField
  private Map valueCache = new HashMap();
  // context id -> list of start actions
  private Map startActions = new HashMap();
  // context id -> list of end actions
  private Map endActions = new HashMap();
  // identifier -> list of loop targets
  private Map loopTargets = new HashMap();
  // identifier -> target element, table or attribute
  private Map targetElements = new HashMap();
  // context id -> contexts of the fields below it
  private Map nullTargets = new HashMap();
  // identifier -> BooleanSetting of every written leaf
  private Map flags = new HashMap();
  // identifier -> actions passed on to the parent
  private Map pendingActions = new HashMap();
  /**
   * Filled only by collectFieldContexts during hidden-loop detection: keys are field context ids
   * and every value is an empty string, so only the key set matters.
   */
  private Map variables = new HashMap();
  /**
   * Starts true. It is set false when the root or a table carries pending sort or unique actions,
   * and detectHiddenLoop recomputes it for XML roots that have no pending actions.
   */
  private boolean leafOnly = true;
  // set when an aggregate function is found in an expression
  public boolean functionUsed = false;

  protected Map cache;

  /**
   * A name's index in this list becomes the aggregate type passed to AggregateFunction; for
   * example the name at index 2 builds an AggregateFunction with type 2.
   */
  private static List groupFunctions = new ArrayList(Arrays.asList(TransformConstants.aggregateFunctionNames));
  /**
   * A function name found here marks the parsed function as dirty, and addArguments then handles
   * it as a loop-producing argument, not as ordinary "args" children.
   */
  private static List domFunctions = new ArrayList(Arrays.asList(TransformConstants.xPathFunctionNames));

  // the output definition element this target was built from
  protected Element sourceElement;

  /**
   * Set to the root node's identifier in parseRoot, after the optional faked-root wrapping, so it
   * names the node that is finally kept.
   */
  private Integer rootContext = null;
  /**
   * The root node's context list, taken as the last step of parseRoot.
   */
  private List actionList = null;

  /**
   * Owner identifier mapped to the context ids of the first arguments of dirty functions.
   * addArguments fills it and registerEndActions turns it into a code 16 end action.
   */
  private Map loopContexts = new HashMap();

  /**
   * Used only when the real root is an unfrozen leaf: the leaf is moved under this element so that
   * the tree has a non-leaf root.
   */
  private Element fakedRoot = new Element("FakedRoot");
  /**
   * The value is quoted, so as a visible expression it reads as a string literal, not a path.
   */
  private Attribute hiddenAttribute = new Attribute("visible", "'false'", getNamespace());
  /**
   * Changed only through setFlagged and read through isFlagged; nothing else in the builder reads
   * it.
   */
  private boolean flagged = false;

  /**
   * OutputTarget Constructor
   */
  public OutputTargetBuilder(Mapping mapping) {
    // Only stores the mapping. The mapping's variables are used when properties are wrapped and
    // its template configuration when variables are resolved, so nothing is parsed until parseRoot
    // is called.
    this.context = mapping;
  }

  /**
   * Parse the format-specification to extract the data format and all of the associated
   * properties.
   */
  protected void parseRoot(Element el) throws TransformException, FunctionException, Exception {
    // Kept so that readSourceElement can rebuild the whole model from the same element.
    this.sourceElement = el;
    // Must run before the format lookup: it fills the property map and removes the Attribute and
    // AppendedNodes children, so those are not later built as output nodes.
    collectAttributes(el);
    // The format property is required here; format="xml" is stored under key FORMAT, evaluates to
    // "xml", and getFormatCode maps it to FORMAT_XML (0).
    String format = ((VariableExpression) attributes.get("format".toUpperCase())).evaluate();
    this.formatCode = getFormatCode(format);
    if (this.formatCode == FORMAT_XML || this.formatCode == FORMAT_FLATTEXT || this.formatCode == FORMAT_OBJECT
        || this.formatCode == FORMAT_EDIX12 || this.formatCode == FORMAT_EDIFACT
        || this.formatCode == FORMAT_EDIHIPAA || this.formatCode == FORMAT_IDOC
        || this.formatCode == FORMAT_SWIFT || this.formatCode == FORMAT_PDF
        || this.formatCode == FORMAT_HL7 || this.formatCode == FORMAT_COBOL
        || this.formatCode == FORMAT_XBRL) {
      // A tree-format definition must contain exactly one child element, which becomes the output
      // root; zero or several children give error 200-0001.
      List first = el.getChildren();
      if (first == null || first.size() == 0) {
        throw new TransformException("ERROR", "200-0001",
                new String[] { "Output root is missing" });
      }
      if (first.size() > 1) {
        throw new TransformException("ERROR", "200-0001",
                new String[] { "Too many Output roots" });
      }

      Element rootElement = (Element) first.get(0);

      // Builds the whole tree and registers its actions; the root has no parent node.
      this.rootNode = buildElement(null, rootElement);
      // The context of this first build is kept because, unless the pipeline is optimized, the
      // closing code 3 action is attached to it even after the root has been wrapped.
      Integer integer = ((ContextElement) rootNode).getContext();

      // A frozen leaf (copy-of) stays as the root; only a plain leaf root is wrapped.
      if (this.rootNode.isLeaf() && !this.rootNode.isFrozen()) {
        // a leaf root is wrapped into a hidden faked root
        this.fakedRoot.setAttribute(this.hiddenAttribute);
        // The element is detached first because a JDOM element can have only one parent, so adding
        // it to the faked root without detaching would fail.
        rootElement.detach();
        fakedRoot.addContent(rootElement);
        // Both action maps are cleared so that the actions from the first build are not registered
        // twice when the wrapped tree is built again.
        this.endActions.clear();
        this.startActions.clear();
        this.rootNode = buildElement(null, this.fakedRoot);
      }

      // The pipeline can be optimized only when the root has no pending actions and the format is
      // XML.
      boolean optimizePipeline = false;
      List act = null;
      if (this.rootNode.getPendingList().size() > 0) {
        // Root-level pending actions are stored under the shared magicNumber key rather than under
        // an identifier, and their presence marks the output as not leaf-only.
        this.pendingActions.put(TransformConstants.magicNumber, this.rootNode.getPendingList());
        this.leafOnly = false;
      } else if ("XML".equalsIgnoreCase(format)) {
        optimizePipeline = detectHiddenLoop((Element) this.rootNode);
      }

      setRootContext(this.rootNode.getIdentifier());
      registerTargetElements(this.rootNode);

      // This value is replaced in both branches below.
      act = (ArrayList) endActions.get(this.rootNode.getContext());
      if (act == null) {
        act = new ArrayList();
      }
      // Normal case: a code 3 action is appended to the end actions of the first-built root's
      // context. Optimized case: it goes alone under the Integer.MIN_VALUE key instead.
      if (!optimizePipeline) {
        act = (List) endActions.get(integer);
        if (act == null) {
          act = new ArrayList();
          endActions.put(integer, act);
        }
        act.add(new ActionCall(3));
      } else {
        List newAct = new ArrayList();
        newAct.add(new ActionCall(3));
        endActions.put(new Integer(Integer.MIN_VALUE), newAct);
      }

    } else if (this.formatCode == FORMAT_JDBC) {
      // JDBC output reads a Query child; its connector attribute wins, and otherwise the
      // DBConnector property is used, evaluated through its VariableExpression.
      Element query = el.getChild("Query", getNamespace());
      String connector = CommonUtil.getAttributeValue(query, "connector", Template.getActiveNamespace());
      if (connector == null) {
        connector = ((VariableExpression) attributes.get("DBConnector".toUpperCase())).evaluate();
      }
      // Built with csv false, so uniqueKeys on the query are stored as properties but give no
      // unique action.
      ModelTable magicTable = buildTable(query, false);
      // The connector name is kept as the table alias.
      magicTable.setAlias(connector);
      this.rootNode = magicTable;
    } else if (this.formatCode == FORMAT_SQL) {
      Element query = el.getChild("Query", getNamespace());
      this.rootNode = buildTable(query, false);
    } else if (this.formatCode == FORMAT_CSV) {
      // CSV output reads a Table child and, unlike JDBC and SQL, turns its uniqueKeys into a
      // unique action.
      Element tableElement = el.getChild("Table", getNamespace());
      this.rootNode = buildTable(tableElement, true);
    } else {
      throw new TransformException("ERROR", "200-0002",
              new String[] { format });
    }

    // get flags from startActions and endActions
    getFlags();

    this.actionList = this.rootNode.getContextList();
  }

  /**
   * Property/attribute definition
   */
  protected void collectAttributes(Element el) {
    // Every attribute on the definition element becomes a property under its upper-cased name, so
    // a later Attribute child with the same name replaces it.
    List elAttr = el.getAttributes();
    java.util.Iterator it = elAttr.iterator();
    while (it.hasNext()) {
      org.jdom.Attribute att = (org.jdom.Attribute) it.next();
      attributes.put(att.getName().toUpperCase(),
              new VariableExpression(att.getValue(), context.variables));
    }
    // Attribute children in the template namespace give name/value pairs. One without a value is
    // skipped but still removed.
    List attrs = el.getChildren("Attribute", getNamespace());
    List removeList = new ArrayList();
    Iterator it1 = attrs.iterator();
    while (it1.hasNext()) {
      Element att = (Element) it1.next();
      String name = CommonUtil.getAttributeValue(att, "name", Template.getActiveNamespace());
      String value = CommonUtil.getAttributeValue(att, "value", Template.getActiveNamespace());
      if (value != null) {
        attributes.put(name.toUpperCase(), new VariableExpression(value, context.variables));
      }
      removeList.add(att);
    }
    // Removal is done after the loop, because removing content from the live child list while its
    // iterator is in use would break the iteration.
    Iterator it2 = removeList.iterator();
    while (it2.hasNext()) {
      Element att = (Element) it2.next();
      el.removeContent(att);
    }

    // Each AppendedNode becomes a map holding its id, its format and its own upper-cased Attribute
    // values, and the list of these maps is stored under APPENDEDNODES.
    Element appendedNodes = el.getChild("AppendedNodes", getNamespace());
    if (appendedNodes != null) {
      List nodes = appendedNodes.getChildren("AppendedNode", Template.getActiveNamespace());
      int size = nodes.size();
      List appendedPageInfo = new ArrayList();
      for (int i = 0; i < size; i++) {
        Element node = (Element) nodes.get(i);
        String id = node.getAttributeValue("id", getNamespace());
        String format = node.getAttributeValue("format", getNamespace());

        Map nodeInfo = new HashMap();
        nodeInfo.put("id", id);
        appendedPageInfo.add(nodeInfo);

        nodeInfo.put("format", format);
        List appAttrs = node.getChildren("Attribute", Template.getActiveNamespace());
        Iterator it3 = appAttrs.iterator();
        while (it3.hasNext()) {
          Element att = (Element) it3.next();
          String name = CommonUtil.getAttributeValue(att, "name", Template.getActiveNamespace());
          String value = CommonUtil.getAttributeValue(att, "value", Template.getActiveNamespace());
          nodeInfo.put(name.toUpperCase(), new VariableExpression(value, context.variables));
        }
        // The property and the removal are repeated for every node, but they keep the same list
        // and element, so the outcome matches a single call after the loop.
        attributes.put("appendedNodes".toUpperCase(), appendedPageInfo);
        el.removeContent(appendedNodes);
      }
    }
  }

  /**
   * This method add element object's attributes.
   */
  protected void applyAttributes(Element el, ContextElement my, ActionCall filterAction)
          throws TransformException, Exception {
    ActionCall sortAction = null;
    ActionCall uniqueAction = null;
    ActionCall loopAction = null;
    ActionCall visibleAction = null;
    ActionCall eliminateAction = null;
    List attrs = el.getAttributes();
    Iterator it = attrs.iterator();
    while (it.hasNext()) {
      Attribute att = (Attribute) it.next();
      String name = att.getName();
      String value = att.getValue();

      // Every attribute except match is also stored as a plain property on the node, so the action
      // attributes below stay readable through the node's properties.
      if ("match".equalsIgnoreCase(name)) {
        my.setContextString(value);
      } else {
        my.putProperty(name, value);
      }
      // Sort arguments are placed by position: qualified name at 0, identifier at 1, then the key
      // array. For example sortKeys="a,b" adds the array {"a","b"}.
      if ("sortKeys".equalsIgnoreCase(name)) {
        if (sortAction == null) {
          sortAction = new ActionCall(10);
        }
        sortAction.addArgumentAt(my.getQualifiedName(), 0);

        sortAction.addArgumentAt(my.getIdentifier(), 1);

        String[] sortKeys = CommonUtil.splitString(value, ",");
        sortAction.addArgument(sortKeys);

        continue;
      }
      // sortType may come before or after sortKeys. Inserted at index 2, it ends up between the
      // identifier and the key array.
      if ("sortType".equalsIgnoreCase(name)) {
        if (sortAction == null) {
          sortAction = new ActionCall(10);
          sortAction.addArgument(value);
        } else {
          sortAction.addArgumentAt(value, 2);
        }
        continue;
      }
      // After the name, identifier and key array, each pending action gets one more argument: a
      // list that wraps its own argument list so far. buildElement later reads this wrapped list
      // when it merges equal actions from sibling nodes.
      if ("uniqueKeys".equalsIgnoreCase(name)) {
        uniqueAction = new ActionCall(9);
        uniqueAction.addArgumentAt(my.getQualifiedName(), 0);
        uniqueAction.addArgument(my.getIdentifier());

        String[] uniqueKeys = CommonUtil.splitString(value, ",");
        uniqueAction.addArgument(uniqueKeys);

        List arguments = uniqueAction.getArguments();
        List newArguments = new ArrayList();
        newArguments.add(arguments);
        uniqueAction.addArgument(newArguments);
        my.getPendingList().add(uniqueAction);
        continue;
      }
      // The loop action holds the name, the raw loop value (for example "false"), the identifier
      // and the aggKeys array or null, and then the wrapped list.
      if ("loop".equalsIgnoreCase(name)) {
        loopAction = new ActionCall(7);
        loopAction.addArgumentAt(my.getQualifiedName(), 0);
        loopAction.addArgument(value);

        loopAction.addArgument(my.getIdentifier());

        // aggKeys is read directly from the element rather than from the current attribute, so its
        // position among the attributes does not matter.
        String aggKeysValue = CommonUtil.getAttributeValue(el, "aggKeys", getNamespace());
        if (aggKeysValue != null && aggKeysValue.length() > 0) {
          String[] aggKeys = CommonUtil.splitString(aggKeysValue, ",");
          loopAction.addArgument(aggKeys);
        } else {
          loopAction.addArgument((Object) null);
        }
        List arguments = loopAction.getArguments();
        List newArguments = new ArrayList();
        newArguments.add(arguments);
        loopAction.addArgument(newArguments);
        my.getPendingList().add(loopAction);
        continue;
      }

      // The filter expression is added as a faked child so that buildElement parses it like other
      // content. If every child is in the template namespace, or there are none, it becomes an
      // attribute element (mode "1"); otherwise it becomes a value-of element outside the
      // namespace (mode "0").
      if ("filter".equalsIgnoreCase(name)) {
        filterAction = new ActionCall(8);
        filterAction.addArgumentAt(my.getQualifiedName(), 0);

        if (isAllInNamespace(el)) {
          filterAction.addArgument("1");
          el.addContent(newAttributeElement("__FAKED_FILTER_ELEMENT__", null, value));
        } else {
          filterAction.addArgument("0");
          el.addContent(newValueOfElement("__FAKED_FILTER_ELEMENT__", value));
        }
        filterAction.addArgument(my.getIdentifier());

        List arguments = filterAction.getArguments();
        List newArguments = new ArrayList();
        newArguments.add(arguments);
        filterAction.addArgument(newArguments);
        my.getPendingList().add(filterAction);
        continue;
      }

      // visible also becomes a faked value-of child. An element whose children are all template
      // instructions, or that has no children, is rejected with 200-0007.
      if ("visible".equalsIgnoreCase(name)) {
        visibleAction = new ActionCall(11);
        visibleAction.addArgumentAt(my.getQualifiedName(), 0);
        visibleAction.addArgument(my.getIdentifier());

        if (!isAllInNamespace(el)) {
          el.addContent(newValueOfElement("__FAKED_VISIBLE_ELEMENT__", value));
          List arguments = visibleAction.getArguments();
          List newArguments = new ArrayList();
          newArguments.add(arguments);
          visibleAction.addArgument(newArguments);
          my.getPendingList().add(visibleAction);
        } else {
          TransformException te = new TransformException("ERROR", "200-0007");
          te.addMessage(CommonUtil.getElementPath(el));
          te.addMessage("Not support leaf element visible!");
          throw te;
        }
        continue;
      }

      // eliminate keeps the raw attribute value as an argument; no faked child is added.
      if ("eliminate".equalsIgnoreCase(name)) {
        eliminateAction = new ActionCall(12);
        eliminateAction.addArgument(my.getQualifiedName());

        eliminateAction.addArgument(my.getIdentifier());

        eliminateAction.addArgument(value);

        List arguments = eliminateAction.getArguments();
        List newArguments = new ArrayList();
        newArguments.add(arguments);
        eliminateAction.addArgument(newArguments);
        my.getPendingList().add(eliminateAction);
        continue;
      }

      // The value is wrapped in single quotes before parsing, so the tokenizer reads it as a
      // quoted string, not as a path.
      if ("staticField".equalsIgnoreCase(name)) {

        PathField field = parseExpression("'" + value + "'");
        FieldAttribute attr = new FieldAttribute(name, field);
        my.setAttribute(attr);
        continue;
      }

      // Parse out the individual elements required to build the XBRLContext and store each in
      // a context attribute on the XBRL element
      if ("XBRLContext".equalsIgnoreCase(name)) {
        // The context name is stored as a quoted-literal attribute in the template namespace. The
        // id, instant, startDate and endDate attributes are added through addAttribute, which
        // parses each value as an expression.
        PathField field = parseExpression("'" + value + "'");
        FieldAttribute attr = new FieldAttribute(name, getNamespace(), field);
        my.setAttribute(attr);

        // Obtain the individual elements from the configuration record
        Configure config = context.getTemplate().getConfiguration();
        // The local map named context hides the Mapping field within this block. Each lookup
        // returns a map of VariableExpressions, and a missing context or period adds nothing.
        Map context = config.getItemValues(15, value);

        // Check if the context is configured
        if (context != null) {
          String id = ((VariableExpression) context.get("id")).evaluate();
          if (id != null && id.length() > 0) {
            addAttribute(my, "id", id);
          }

          String period = ((VariableExpression) context.get("period")).evaluate();
          if (period != null && period.length() > 0) {
            Map periodMap = config.getItemValues(18, period);
            if (periodMap != null) {
              // Add the individual elements depending on the type of the period
              String type = ((VariableExpression) periodMap.get("type")).evaluate();
              if ("Instant".equalsIgnoreCase(type)) {
                String instant = ((VariableExpression) periodMap.get("instant")).evaluate();
                if (instant != null) {
                  addAttribute(my, "instant", instant);
                }
              } else {
                if ("Duration".equalsIgnoreCase(type)) {
                  String startDate = ((VariableExpression) periodMap.get("startDate")).evaluate();
                  String endDate = ((VariableExpression) periodMap.get("endDate")).evaluate();
                  // A Duration period is added only when both dates are present; a period whose
                  // type is neither Instant nor Duration adds no attributes.
                  if (startDate != null && endDate != null) {
                    addAttribute(my, "startDate", startDate);
                    addAttribute(my, "endDate", endDate);
                  }
                }
              }
            }
          }
        }
        continue;
      }

      // Store the unit into a context attribute
      if ("XBRLUnit".equalsIgnoreCase(name)) {
        // XBRLUnit, XBRLScale and XBRLDecimal all use the same quoted-literal pattern, with no
        // namespace and no action registration.
        PathField field = parseExpression("'" + value + "'");
        FieldAttribute attr = new FieldAttribute(name, field);
        my.setAttribute(attr);
        continue;
      }

      // Store the scale into a context attribute
      if ("XBRLScale".equalsIgnoreCase(name)) {
        PathField field = parseExpression("'" + value + "'");
        FieldAttribute attr = new FieldAttribute(name, field);
        my.setAttribute(attr);
        continue;
      }

      // Store the decimal into a context attribute
      if ("XBRLDecimal".equalsIgnoreCase(name)) {
        PathField field = parseExpression("'" + value + "'");
        FieldAttribute attr = new FieldAttribute(name, field);
        my.setAttribute(attr);
        continue;
      }
    }

    // With sortKeys alone the action holds three arguments (name, identifier, keys) and is
    // dropped. A sortType is also needed to pass this check, after which the wrapped list is
    // appended and the action queued.
    if (sortAction != null && sortAction.getArguments().size() > 3) {
      List arguments = sortAction.getArguments();
      List newArguments = new ArrayList();
      newArguments.add(arguments);
      sortAction.addArgument(newArguments);
      my.getPendingList().add(sortAction);
    }
  }

  protected void addAttribute(ContextElement parent, String name, String value)
          throws TransformException, Exception {
    // Unlike the quoted XBRL attributes, the value is parsed as an expression, and the attribute
    // is registered in the start, end and target maps right away.
    PathField field = parseExpression(value);
    FieldAttribute attr = new FieldAttribute(name, field);
    parent.setAttribute(attr);
    registerStartActions(attr);
    registerEndActions(attr);
    registerTargetElements(attr);
  }

  /**
   * Parse attribute<br>
   * Handles the namespace and filter of the attribute definition.
   */
  protected void addAttributeElement(Element el2, ContextElement my, ActionCall filterAction,
          int index) throws TransformException, Exception {
    // The name is read in the template namespace and must not be empty; otherwise error 200-0007
    // reports the element path.
    String name = CommonUtil.getAttributeValue(el2, "name", getNamespace());
    if (name == null || name.length() == 0) {
      TransformException te = new TransformException("ERROR", "200-0007");
      te.addMessage(CommonUtil.getElementPath(el2));
      te.addMessage("Attribute name null.");
      throw te;
    }

    String filter = CommonUtil.getAttributeValue(el2, "filter", getNamespace());

    String uri = CommonUtil.getAttributeValue(el2, "namespace", getNamespace());

    String prefix = null;
    Element valueof = el2.getChild("value-of", getNamespace());
    PathField src = null;

    // Without a value-of child, the element's text becomes a constant field with no path.
    if (valueof == null) {
      // this is a constant value atrribute.
      String constantAttr = el2.getText();
      src = new PathField(null, constantAttr);
    } else {
      String value = CommonUtil.getAttributeValue(valueof, "select", getNamespace());
      try {
        src = parseExpression(value);
      } catch (TransformException te) {
        // For parse errors with code 0006 and for function errors, the element path is added
        // before rethrowing, to show where the bad expression lies.
        if (te.hasErrorCode0006()) {
          String place = CommonUtil.getElementPath(el2);
          te.addMessage(place);
        }
        throw te;
      } catch (FunctionException fe) {
        String place = CommonUtil.getElementPath(el2);
        fe.addErrMsg(place);
        throw fe;
      }
    }
    FieldAttribute ma = null;
    // When a namespace URI is given, the name is expected in prefix:local form: "x:code" gives
    // prefix x and local name code. Such an attribute is marked required.
    if (uri != null) {
      int ind = name.indexOf(":");
      prefix = name.substring(0, ind);
      name = name.substring(ind + 1);
      Namespace ns = Namespace.getNamespace(prefix, uri);
      ma = new FieldAttribute(name, ns, src);
      ma.setRequired(true);
    } else {
      ma = new FieldAttribute(name, src);
    }
    // The attribute filter uses mode "2". It inserts a faked attribute element named
    // __FAKED_FILTER_ATTRIBUTE__ plus the local name, with the prefix kept, right after this
    // element, so the caller's loop builds it next.
    if (filter != null) {
      filterAction = new ActionCall(8);
      filterAction.addArgumentAt(my.getQualifiedName(), 0);
      filterAction.addArgument("2");
      filterAction.addArgument(my.getIdentifier());

      String fakedName = "";
      if (prefix != null && prefix.length() > 0) {
        fakedName = prefix + ":" + "__FAKED_FILTER_ATTRIBUTE__" + name;
      } else {
        fakedName = "__FAKED_FILTER_ATTRIBUTE__" + name;

      }
      el2.getParent().getChildren().add(index + 1, newAttributeElement(fakedName, uri, filter));
      filterAction.addArgument(name);
      filterAction.addArgument(uri);
      List arguments = filterAction.getArguments();
      List newArguments = new ArrayList();
      newArguments.add(arguments);
      filterAction.addArgument(newArguments);
      my.getPendingList().add(filterAction);
    }

    // The attribute is registered only after any faked filter attribute has been inserted.
    my.setAttribute(ma);

    registerStartActions(ma);

    registerEndActions(ma);

    registerTargetElements(ma);
  }

  /**
   * Build comment element
   */
  protected void addCommentElement(Element el2, ContextElement my) throws TransformException,
          Exception {
    // comment, cdata and content share one pattern: parse select, add a typed child (2, 4 and 3
    // respectively), turn the expression's fields into "args" children of the owner, then register
    // the new node.
    String value = CommonUtil.getAttributeValue(el2, "select", getNamespace());
    PathField src = null;
    try {
      src = parseExpression(value);
    } catch (TransformException te) {
      if (te.hasErrorCode0006()) {
        String place = CommonUtil.getElementPath(el2);
        te.addMessage(place);
      }
      throw te;
    }
    // detectHiddenLoop checks for this type value (2) when it looks for comment children.
    ContextElement comment = new ContextElement("comment", src);
    comment.setType(2);
    my.addChild(comment);
    addArguments(src, my);

    registerStartActions(comment);

    registerEndActions(comment);

    registerTargetElements(comment);
  }

  /**
   * Build CDATA element
   */
  protected void addCdataElement(Element el2, ContextElement my) throws TransformException,
          Exception {
    String value = CommonUtil.getAttributeValue(el2, "select", getNamespace());
    PathField src = null;
    try {
      src = parseExpression(value);
    } catch (TransformException te) {
      if (te.hasErrorCode0006()) {
        String place = CommonUtil.getElementPath(el2);
        te.addMessage(place);
      }
      throw te;
    }
    // Type 4 is one of the values detectHiddenLoop looks for on non-leaf children.
    ContextElement cdata = new ContextElement("cdata", src);
    cdata.setType(4);
    my.addChild(cdata);
    addArguments(src, my);

    registerStartActions(cdata);

    registerEndActions(cdata);

    registerTargetElements(cdata);
  }

  /**
   * This method parse element, create ContextElement node, register the action_list.
   */
  protected void addContentElement(Element el2, ContextElement my) throws TransformException,
          Exception {
    String value = CommonUtil.getAttributeValue(el2, "select", getNamespace());
    PathField src = null;
    try {
      src = parseExpression(value);
    } catch (TransformException te) {
      if (te.hasErrorCode0006()) {
        String place = CommonUtil.getElementPath(el2);
        te.addMessage(place);
      }
      throw te;
    }
    // Type 3 marks content nodes for detectHiddenLoop.
    ContextElement content = new ContextElement("content", src);
    content.setType(3);
    my.addChild(content);
    addArguments(src, my);

    registerStartActions(content);

    registerEndActions(content);

    registerTargetElements(content);
  }

  /**
   * Build value-of element
   */
  protected void addValueOf(Element el2, ContextElement my) throws TransformException,
          FunctionException, Exception {
    // A missing select is reported as error 200-0007 with the element path, before any parsing.
    String value = CommonUtil.getAttributeValue(el2, "select", getNamespace());
    if (value == null) {
      TransformException te = new TransformException("ERROR", "200-0007");
      te.addMessage(CommonUtil.getElementPath(el2));
      te.addMessage("Fail to process element.");
      throw te;
    }
    PathField src = null;
    try {
      src = parseExpression(value);

    } catch (TransformException te) {
      if (te.hasErrorCode0006()) {
        String place = CommonUtil.getElementPath(el2);
        te.addMessage(place);
      }
      throw te;
    } catch (FunctionException fe) {
      String place = CommonUtil.getElementPath(el2);
      fe.addErrMsg(place);
      throw fe;
    }
    // The parsed field becomes the node's own value; registration happens later, in buildElement
    // or buildTable.
    my.setField(src);
  }

  /**
   * Build copy-of element
   */
  protected void addCopyOf(Element el2, ContextElement my) throws TransformException, Exception {
    String value = CommonUtil.getAttributeValue(el2, "select", getNamespace());
    if (value == null) {
      TransformException te = new TransformException("ERROR", "200-0007");
      te.addMessage(CommonUtil.getElementPath(el2));
      te.addMessage("Fail to process element.");
      throw te;
    }
    PathField src = null;
    try {
      src = parseExpression(value);

    } catch (TransformException te) {
      if (te.hasErrorCode0006()) {
        String place = CommonUtil.getElementPath(el2);
        te.addMessage(place);
      }
      throw te;
    }
    my.setField(src);
    // Freezing the node makes registerStartActions add code 4 and registerEndActions add code 5,
    // in place of the usual leaf actions.
    my.setFrozen(true);
  }

  /**
   * Builds the ContextElement tree of an output element, recursing into its children and
   * registering the actions of every node.
   */
  protected ContextElement buildElement(ContextElement magicParent, Element el)
          throws TransformException, Exception {
    // The node takes the element's namespace and declarations and is attached to its parent before
    // its attributes are applied, so attribute handlers can rely on its qualified name and
    // identifier.
    ContextElement my = newNodeFrom(el);
    my.setLevel(depth++);

    if (magicParent != null) {

      magicParent.addChild(my);
    }

    ActionCall filterAction = null;
    // Attributes are applied first because filter and visible add faked children that the child
    // loop below must then build.
    applyAttributes(el, my, filterAction);

    // Non-blank text makes the element a constant leaf, and its child elements are then not built.
    // Whitespace-only text counts as empty.
    String constant = el.getText();
    if (constant == null || constant.trim().length() <= 0) {

      List ch = el.getChildren();
      for (int childIndex = 0; childIndex < ch.size(); childIndex++) {

        Element el2 = (Element) ch.get(childIndex);
        // Children in the template namespace are instructions that fill this node. Any other child
        // is built as an output element of its own.
        if (this.getNamespace().equals(el2.getNamespace())) {
          if ("Attribute".equalsIgnoreCase(el2.getName())) {
            addAttributeElement(el2, my, filterAction, childIndex);
            // The list is fetched again because addAttributeElement may insert a faked filter
            // attribute at the next index, which the loop then visits.
            ch = el.getChildren();
           
          } else if ("comment".equalsIgnoreCase(el2.getName())) {
        	 
            addCommentElement(el2, my);
          } else if ("cdata".equalsIgnoreCase(el2.getName())) {
            addCdataElement(el2, my);
          } else if ("content".equalsIgnoreCase(el2.getName())) {
            addContentElement(el2, my);
          } else if ("value-of".equalsIgnoreCase(el2.getName())) {
            addValueOf(el2, my);
          } else if ("copy-of".equalsIgnoreCase(el2.getName())) {
            addCopyOf(el2, my);
          }
        } else {

          ContextElement son = buildElement(my, el2);

          ch = el.getChildren();

          // A child's pending actions are merged into the list kept under this node's identifier.
          // An action already in the list gets the child's wrapped argument list appended, and a
          // new one is added.
          if (son.getPendingList().size() > 0) {

            List tempActions = (List) pendingActions.get(((ContextElement) my).getIdentifier());
            if (tempActions != null) {
              Iterator ite = son.getPendingList().iterator();
              while (ite.hasNext()) {
                ActionCall action = (ActionCall) ite.next();
                int index;
                if ((index = tempActions.indexOf(action)) != -1) {
                  ActionCall oldAction = (ActionCall) tempActions.get(index);
                  oldAction.addArgumentList((List) action.getArguments().get(0));

                } else {
                  tempActions.add(action);
                }
              }
            } else {
              tempActions = son.getPendingList();
            }
            pendingActions.put(((ContextElement) my).getIdentifier(), tempActions);
            
           

          }

          // The child's value field contributes "args" nodes to this node, which is how the value
          // expressions of nested leaves reach their parent.
          addArguments(son.getField(), my);
        }
      }
      List childAtts = ((ContextElement) my).getAttributes();
      Iterator aIt = childAtts.iterator();
      while (aIt.hasNext()) {
        FieldAttribute tempAtt = (FieldAttribute) aIt.next();
        // Attribute fields of a leaf are attached to its parent, because a leaf is not given the
        // non-leaf actions (code 1 and null targets) that registerEndActions builds from a node's
        // children.
        if (my.isLeaf() && my.getParent() != null) {
          addArguments(tempAtt.getField(), (ContextElement) my.getParent());
        } else {
          addArguments(tempAtt.getField(), my);
        }
      }

      // The context is computed only after all children and args nodes have been added, and every
      // registration below depends on it.
      my.computeContext();
     
      registerStartActions(my);

      registerEndActions(my);

      registerLoopTargets(my);

      registerTargetElements(my);
    } else {
      // text node found.

      PathField src = new PathField(null, constant);
      my.setField(src);
    }

    // Constant-text elements also restore the counter, so the levels of later siblings stay right.
    depth--;

    return my;
  }

  /**
   * This method returns the Tabular structur of SQL Model
   * 
   * @param el
   *          the table or query element
   * @param csv
   *          whether unique keys are applied, as for CSV output
   * @return the built table
   */
  protected ModelTable buildTable(Element el, boolean csv) throws TransformException, Exception {

    // Only attributes in the template namespace are read; any other attribute on the table element
    // is ignored.
    ModelTable mt = newTable(CommonUtil.getAttributeValue(el, "name", getNamespace()));
    ActionCall sortAction = null;
    ActionCall uniqueAction = null;
    ActionCall filterAction = null;
    List attrs = el.getAttributes();

    Iterator it = attrs.iterator();
    while (it.hasNext()) {
      Attribute att = (Attribute) it.next();
      if (getNamespace().equals(att.getNamespace())) {
        String name = att.getName();
        String value = att.getValue();
        if ("match".equalsIgnoreCase(name)) {
          mt.setContextString(value);

        } else {

          mt.putProperty(name, value);

        }
        if ("sortKeys".equalsIgnoreCase(name)) {
          // Here sortKeys must not be empty, and there is no identifier argument, so sortType is
          // inserted at index 1 instead of 2.
          if (value == null || value.length() == 0) {
            TransformException te = new TransformException("ERROR", "200-0007");
            te.addMessage(CommonUtil.getElementPath(el));
            te.addMessage("Not define sort keys!");
            throw te;
          }
          if (sortAction == null) {
            sortAction = new ActionCall(10);
          }
          sortAction.addArgumentAt(mt.getQualifiedName(), 0);

          String[] sortKeys = CommonUtil.splitString(value, ",");
          sortAction.addArgument(sortKeys);
        }
        if ("sortType".equalsIgnoreCase(name)) {
          if (sortAction == null) {
            sortAction = new ActionCall(10);
            sortAction.addArgument(value);
          } else {
            sortAction.addArgumentAt(value, 1);
          }
        }
        if ("uniqueKeys".equalsIgnoreCase(name)) {
          // With csv false, uniqueKeys is kept only as a property; with csv true it must be
          // non-empty.
          if (csv) {
            if (value == null || value.length() == 0) {
              TransformException te = new TransformException("ERROR", "200-0007");
              te.addMessage(CommonUtil.getElementPath(el));
              te.addMessage("Not define unique keys!");
              throw te;
            }
            uniqueAction = new ActionCall(9);
            uniqueAction.addArgumentAt(mt.getQualifiedName(), 0);

            String[] uniqueKeys = CommonUtil.splitString(value, ",");
            uniqueAction.addArgument(uniqueKeys);
          }

        }

        if ("filter".equalsIgnoreCase(name)) {
          filterAction = new ActionCall(8);
          filterAction.addArgumentAt(mt.getQualifiedName(), 0);
          filterAction.addArgument("0");
          // The filter becomes a faked column. Because the content list is read only after this
          // loop, that column is included among the columns built below.
          el.addContent(newColumnElement("__FAKED_FILTER_ELEMENT__", value));
        }
      }

    }

    // A table sort needs more than two arguments: name, key array and type. Every pending list
    // goes under magicNumber, and filters alone leave leafOnly unchanged.
    if (sortAction != null && sortAction.getArguments().size() > 2) {
      mt.getPendingList().add(sortAction);
      pendingActions.put(TransformConstants.magicNumber, mt.getPendingList());
      leafOnly = false;
    }
    if (uniqueAction != null) {
      mt.getPendingList().add(uniqueAction);
      pendingActions.put(TransformConstants.magicNumber, mt.getPendingList());
      leafOnly = false;
    }
    if (filterAction != null) {
      mt.getPendingList().add(filterAction);
      pendingActions.put(TransformConstants.magicNumber, mt.getPendingList());
    }

    List ch = el.getContent();
    StringBuffer query = new StringBuffer(1024);
    Iterator it1 = ch.iterator();
    while (it1.hasNext()) {
      Object item = it1.next();
      if (item instanceof CDATA) {
        CDATA cdata = (CDATA) item;
        query.append(cdata.getText());
        // Every CDATA section is appended in order and the query is rebuilt each time, so the last
        // one holds the full concatenated text.
        mt.setQuery(new VariableExpression(query.toString(), context.variables));
      } else if (item instanceof Element) {
        Element el2 = (Element) item;
        ContextElement me = newNode(CommonUtil.getAttributeValue(el2, "name", getNamespace()));
        // Each element child becomes a column node, and its SQL type code is recorded in the same
        // order as the child is added.
        mt.addColumnType(SqlUtils.sqlTypeCode(CommonUtil.getAttributeValue(el2, "type",
                getNamespace())));

        mt.addChild(me);

        Element valueOfEle = el2.getChild("value-of", getNamespace());
        if (valueOfEle == null) {
          String constant = el2.getText();
          PathField src = new PathField(null, constant);
          me.setField(src);
        } else {
          // Only value-of columns get arguments and start actions; all columns get end actions
          // later, through registerEndActions on the table.
          addValueOf(valueOfEle, me);
          addArguments(me.getField(), mt);

          registerStartActions(me);
        }
      }

    }
    // As in buildElement, the context is computed before the table's end actions and targets are
    // registered.
    mt.computeContext();

    registerEndActions(mt);

    registerLoopTargets(mt);
    registerTargetElements(mt);
    return mt;
  }

  /**
   * Creates new transform element.
   */
  protected ContextElement newNode(String name) {
    ContextElement my = new ContextElement(name);
    return my;
  }

  /**
   * Creates a ContextElement from an element, keeping its namespace and its additional namespace
   * declarations.
   */
  protected ContextElement newNodeFrom(Element el) {
    Namespace ns = el.getNamespace();
    List addDecl = (List) el.getAdditionalNamespaces();
    ContextElement my = null;

    // Only elements with a namespace are enabled here, and collectNullTargets considers only
    // enabled leaf children.
    if (ns != Namespace.NO_NAMESPACE) {
      my = new ContextElement(el.getName(), ns);
      my.setEnabled(true);
    } else {
      my = new ContextElement(el.getName());
    }
    // copy additional
    int count;
    // Extra namespace declarations are copied one by one so the output element can declare them
    // again.
    if (addDecl != null && (count = addDecl.size()) > 0) {
      for (int i = 0; i < count; i++) {
        my.addNamespaceDeclaration((Namespace) addDecl.get(i));
      }
    }

    return my;
  }

  /**
   * Creates new ModelTable element
   */
  protected ModelTable newTable(String name) {
    ModelTable mt = new ModelTable(name);
    return mt;
  }

  /**
   * @return Returns the rootContext.
   */
  public Integer getRootContext() {
    return rootContext;
  }

  /**
   * @param value
   *          The rootContext to set.
   */
  public void setRootContext(Integer value) {
    rootContext = value;
  }

  /**
   * Registers the start actions of an attribute or element.
   */
  public void registerStartActions(Object obj) {
    List actions = null;
    PathField field = null;
    // Attributes are keyed by path id. Each list keeps a single code 0 action, and every further
    // active attribute is added as one more argument to it.
    if (obj instanceof FieldAttribute) {
      FieldAttribute ma = (FieldAttribute) obj;
      actions = CommonUtil.getOrCreateList(startActions, ma.getPathId());

      field = (PathField) ma.getField();

      if (CommonUtil.isActive(field)) {
        ActionCall act = CommonUtil.findActionByType(actions, 0);
        if (act == null) {
          act = new ActionCall(0);
          act.addArgument(ma);
          actions.add(act);
        } else {
          act.addArgument(ma);
        }
      }

    } else if (obj instanceof ContextElement) {
      ContextElement me = (ContextElement) obj;
      actions = CommonUtil.getOrCreateList(startActions, me.getContext());
      field = (PathField) me.getField();
      // A frozen node gets a new code 4 action every time this is called; only active leaf fields
      // share the single code 0 action.
      if (me.isFrozen()) {
        ActionCall act = new ActionCall(4);
        actions.add(act);
      } else if (me.isLeaf() && field != null && CommonUtil.isActive(field)) {
        ActionCall act = CommonUtil.findActionByType(actions, 0);
        if (act == null) {
          act = new ActionCall(0);
          act.addArgument(me);
          actions.add(act);
        } else {
          act.addArgument(me);
        }
      }
    }
    // For an aggregate whose group field is active, a code 13 action is added to the list chosen
    // above. When obj is neither an attribute nor an element, field stays null and nothing is
    // registered.
    if (field instanceof AggregateFunction) {
      AggregateFunction gFunction = (AggregateFunction) field;
      if (CommonUtil.isActive(gFunction.getGroupField())) {
        addAction(actions, 13, (FieldBinding) obj);
      }
    }
  }

  /**
   * Registers the end actions of an attribute, table or element.
   */
  public void registerEndActions(Object obj) throws TransformException {

    boolean gFunction = false;
    if (obj instanceof FieldAttribute) {
      FieldAttribute ma = (FieldAttribute) obj;
      // Only attributes whose field is not active get end actions. Computed and null attributes
      // are skipped unless they are aggregates, which get code 13 in place of code 0.
      if (!CommonUtil.isActive((PathField) ma.getField())) {
        Integer context = ma.getPathId();
        if (ma.isComputed() || ma.isNullField()) {
          if (!(ma.getPathField() instanceof AggregateFunction)) {
            return;
          } else {
            gFunction = true;
          }
        }

        List actions = CommonUtil.getOrCreateList(endActions, context);
       

        if (gFunction) {
          addAction(actions, 13, ma);
          gFunction = false;
        } else {
          addAction(actions, 0, ma);
        }
      }

    } else if (obj instanceof ModelTable) {
      ModelTable mt = (ModelTable) obj;

      Integer context = mt.getContext();
      List actions = CommonUtil.getOrCreateList(endActions, context);
     
      if (actions == null) {
        actions = new ArrayList();
      }

      // The table is added to its context's single code 1 action, its null targets are collected,
      // and its identifier is added to the code 3 action.
      ActionCall act = CommonUtil.findActionByType(actions, 1);
      if (act == null) {
        act = new ActionCall(1);
        act.addArgument(mt);
        actions.add(act);
      } else {
        act.addArgument(mt);
      }
      collectNullTargets(mt);

      act = CommonUtil.findActionByType(actions, 3);
      if (act == null) {
        act = new ActionCall(3);
        act.addArgument(mt.getIdentifier());
        actions.add(act);

      } else {
        act.addArgument(mt.getIdentifier());
      }

      // Columns with a null or special field are skipped unless they are aggregates. gFunction is
      // reset after each use so that the next column starts from false.
      Iterator it = mt.getChildren().iterator();
      while (it.hasNext()) {
        ContextElement ch = (ContextElement) it.next();
        if (ch.isNullField() || ch.isSpecialField()) {
          if (!(ch.getPathField() instanceof AggregateFunction)) {
            continue;
          }
          gFunction = true;
        }
        context = ch.getContext();
        actions = CommonUtil.getOrCreateList(endActions, context);

        if (gFunction) {
          addAction(actions, 13, ch);
          gFunction = false;
        } else {
          addAction(actions, 0, ch);
        }
      }
      // Contexts recorded by addArguments for this table are added to a code 16 action. This works
      // only because addArguments runs before this method.
      if (loopContexts.containsKey(mt.getIdentifier())) {
        List contexts = (List) loopContexts.get(mt.getIdentifier());
        List endAction = CommonUtil.getOrCreateList(endActions, context);
        act = CommonUtil.findActionByType(actions, 16);
        if (act == null) {
          act = new ActionCall(16);
          endAction.add(act);
        }
        act.addAllArguments(contexts);
      }

    } else if (obj instanceof ContextElement) {
      ContextElement me = (ContextElement) obj;
      Integer context = me.getContext();
      // An element with a special or null field, or without a context, gets no end action unless
      // its field is an aggregate.
      if (me.isSpecialField() || me.isNullField() || context == null) {
        if (!(me.getPathField() instanceof AggregateFunction)) {
          return;
        } else {
          gFunction = true;
        }
      }
      List actions = CommonUtil.getOrCreateList(endActions, context);

      // The branches exclude one another: frozen gives code 5 with the identifier, a plain leaf
      // gives code 0 or 13, and a non-leaf joins code 1 and collects its null targets.
      if (me.isFrozen()) {
        ActionCall act = new ActionCall(5);
        act.addArgument(me.getIdentifier());
        actions.add(act);
      } else if (me.isLeaf()) {

        if (gFunction) {
          addAction(actions, 13, me);
          gFunction = false;
        } else {
          addAction(actions, 0, me);
        }

      } else {
        ActionCall act = CommonUtil.findActionByType(actions, 1);
        if (act == null) {
          act = new ActionCall(1);
          act.addArgument(me);
          actions.add(act);
        } else {
          act.addArgument(me);
        }
        collectNullTargets(me);
      }
      if (loopContexts.containsKey(me.getIdentifier())) {
        List contexts = (List) loopContexts.get(me.getIdentifier());
        List endAction = CommonUtil.getOrCreateList(endActions, context);
        ActionCall act = CommonUtil.findActionByType(actions, 16);
        if (act == null) {
          act = new ActionCall(16);
          endAction.add(act);
        }
        act.addAllArguments(contexts);
      }
    } else {
      // Anything that is not an attribute, a table or an element is rejected with 200-0008.
      TransformException te = new TransformException("ERROR", "200-0008");
      te.addMessage("from setEndActions: unrecognized object");
      throw te;
    }
  }

  /**
   * Generate the null targets containers.
   */
  public void collectNullTargets(ContextElement el) {
    ContextElement tempChild;
    FieldAttribute tempAtt;
    // All entries collected here go under the element's own context, so one list holds every field
    // context below it.
    Integer tempKey = el.getContext();
    List children = el.getChildren();
    Iterator it = children.iterator();
    while (it.hasNext()) {
      tempChild = (ContextElement) it.next();
      // Included are the contexts of enabled leaf children with a real path field and the path ids
      // of their enabled attributes that are neither computed nor null.
      if (tempChild.getPathField() != null && tempChild.isLeaf() && tempChild.isEnabled()
              && !tempChild.isSpecialField() && !tempChild.getPathField().isNullField()) {
        CommonUtil.addToListMap(nullTargets, tempKey, tempChild.getContext());
      }
      List childAtts = tempChild.getAttributes();
      Iterator aIt = childAtts.iterator();
      while (aIt.hasNext()) {
        tempAtt = (FieldAttribute) aIt.next();
        if (tempAtt.isEnabled() && !tempAtt.isComputed() && !tempAtt.getPathField().isNullField()) {
          CommonUtil.addToListMap(nullTargets, tempKey, tempAtt.getPathId());
        }
      }
    }
    List atts = el.getAttributes();
    Iterator it1 = atts.iterator();
    while (it1.hasNext()) {
      tempAtt = (FieldAttribute) it1.next();

      // The element's own attributes count only when their context starts with the element's
      // context list.
      if (NamePath.startsWithContext(el.getContextList(), tempAtt.getContext())) {
        if (!tempAtt.isComputed() && !tempAtt.getPathField().isNullField()) {
          CommonUtil.addToListMap(nullTargets, tempKey, tempAtt.getPathId());
        }
      }
    }
  }

  /*
   * Registers an empty loop target list for tables and for non-leaf or frozen elements.
   */
  public void registerLoopTargets(Object obj) throws TransformException {
    // One new empty list per call, so registering the same identifier again replaces any list put
    // there before, including lists from addArguments.
    List list = new ArrayList();

    if (obj instanceof ModelTable) {
      ModelTable mt = (ModelTable) obj;
      loopTargets.put(mt.getIdentifier(), list);
    } else if (obj instanceof ContextElement) {
      ContextElement me = (ContextElement) obj;
      if (!me.isLeaf() || me.isFrozen()) {
        loopTargets.put(me.getIdentifier(), list);
      }
    } else {
      TransformException te = new TransformException("ERROR", "200-0008");
      te.addMessage("from setTargetLoops: unrecognized object");
      throw te;
    }

  }

  /**
   * Registers a table with its columns, an element or an attribute by its identifier.
   */
  public void registerTargetElements(Object obj) throws TransformException {
    // Entries are keyed by identifier, so a later node with the same identifier replaces the
    // earlier one; a table also registers each of its columns.
    if (obj instanceof ModelTable) {
      ModelTable mt = (ModelTable) obj;
      targetElements.put(mt.getIdentifier(), mt);
      Iterator it = mt.getChildren().iterator();
      while (it.hasNext()) {
        ContextElement ch = (ContextElement) it.next();
        targetElements.put(ch.getIdentifier(), ch);
      }
    } else if (obj instanceof ContextElement) {
      ContextElement me = (ContextElement) obj;
      targetElements.put(me.getIdentifier(), me);
    } else if (obj instanceof FieldAttribute) {
      FieldAttribute ma = (FieldAttribute) obj;
      targetElements.put(ma.getIdentifier(), ma);
    } else {
      TransformException te = new TransformException("ERROR", "200-0008");
      te.addMessage("from setTargetElements: unrecognized object");
      throw te;
    }
  }

  /**
   * This method add the leaf describer as a typical notation of ContextElement.<br>
   * 
   * @param src
   *          the ValueField to add
   * @param my
   *          the ContextElement who owns the fields.
   */
  public void addArguments(ValueField src, ContextElement my) throws TransformException {
    List args = null;
    // Aggregates bring no arguments; plain path fields and constants have none either, so the
    // method returns without adding anything.
    if ((src instanceof TransformFunction) && !(src instanceof AggregateFunction)) {
      TransformFunction function = (TransformFunction) src;
      args = function.getArguments();
    } else if (src instanceof Expression) {
      Expression expression = (Expression) src;
      args = expression.getFields();
    }
    if (args == null) {
      return;
    }
    // Non-dirty sources add one "args" child per non-null argument, one level below the owner.
    // Each argument is recursed into first, so the fields of nested functions are added before the
    // argument itself.
    if (!(src instanceof TransformFunction) || !((TransformFunction) src).getDirty()) {
      Iterator it = args.iterator();
      while (it.hasNext()) {
        PathField arg = (PathField) it.next();
        addArguments(arg, my);
        if (arg.isNullField()) {
          continue;
        }
        
        ContextElement me = newNode("args");
        me.setField(arg);
        me.setType(1);

        me.setLevel(my.getLevel() + 1);

        my.addChild(me);
        registerStartActions(me);

        registerEndActions(me);

        registerTargetElements(me);
      }
    } else {
      // Dirty (DOM) functions use only their first argument. Its context gets a code 4 start
      // action, a code 5 end action, a loop target list and an entry in loopContexts, and an
      // action already in its list, by equality, is not added again.
      PathField arg = (PathField) args.get(0);
      Integer context = arg.getId();
      List startAction = CommonUtil.getOrCreateList(startActions, context);
      List endAction = CommonUtil.getOrCreateList(endActions, context);
      CommonUtil.getOrCreateList(loopTargets, context);

      ActionCall act = new ActionCall(4);
      if (!startAction.contains(act)) {
        startAction.add(act);
      }
      act = new ActionCall(5);
      act.addArgument(context);
      if (!endAction.contains(act)) {
        endAction.add(act);
      }

      // The context is added under the owner's identifier, and registerEndActions later reads it
      // to build the code 16 action.
      List contexts = (List) loopContexts.get(my.getIdentifier());
      if (contexts == null) {
        contexts = new ArrayList();
      }
      contexts.add(context);
      loopContexts.put(my.getIdentifier(), contexts);
    }

  }

  /**
   * This method parses Expression
   */
  public PathField parseExpression(String expression) throws TransformException, FunctionException,
          Exception {
    PathField ret = null;

    // The tokenizer splits the text, and buildExpression decides between a single-token field and
    // a multi-token Expression.
    List expressionTokens = ExpressionUtil.tokenize(expression);
    ret = buildExpression(expressionTokens);

    return ret;
  }

  /**
   * Builds a field from the tokens of an expression.
   * 
   * @param expressionTokens
   *          the tokens of the expression
   */
  public PathField buildExpression(List expressionTokens) throws TransformException,
          FunctionException, Exception {
    PathField ret = null;
    Token firstToken;
    // A single token is built directly. Several tokens make an Expression, and one that is
    // nullable is replaced at once by a constant field holding its computed value.
    if (expressionTokens.size() == 1) {
      firstToken = (Token) expressionTokens.get(0);
      ret = buildToken(firstToken);
    } else {
      ret = new Expression(expressionTokens, this);
      if (ret.isNullable()) {
        String value = ret.getValue();
        ret = new PathField(PathField.NULL_NAME, PathField.UNSET_ID);
        ret.setValue(value);
      }
    }

    return ret;
  }

  /**
   * Build a field from a single expression token.
   */
  public PathField buildToken(Token expressionToken) throws TransformException, FunctionException,
          Exception {
    PathField ret = null;
    String content = expressionToken.getText();
    int gType;
    switch (expressionToken.getType()) {
      // Token types: 0 is a path (shared through literalValue), 1 a literal constant, 2 a function
      // call, 3 a configuration variable. Any other type gives error 200-0006.
      case 0:
        ret = literalValue(content);
        break;
      case 1:
        ret = new PathField(PathField.NULL_NAME, PathField.UNSET_ID);
        ret.setValue(content);
        break;
      case 2:

        ret = new TransformFunction(content, this);
        // An aggregate needs a plain path field as its first argument and an inNull flag as its
        // second, with no third argument. It replaces the parsed function and sets functionUsed.
        if ((gType = groupFunctions.indexOf(ret.getName())) >= 0) {
          List args = ((TransformFunction) ret).getArguments();
          PathField gField = (PathField) args.get(0);
          // Boolean.valueOf returns true only for "true", ignoring case, so any other text, "yes"
          // for example, gives false.
          boolean inNull = Boolean.valueOf(((PathField) args.get(1)).getValue()).booleanValue();
          if (args.size() > 2 || ((gField instanceof TransformFunction) || gField instanceof Expression)
                  || gField.isNullField()) {
            TransformException te = new TransformException("ERROR", "200-0006");
            te.addMessage("has more than two arguments or the first argument is not a field");
            te.addMessage("group func - " + ret.getName());
            throw te;
          }
          ret = new AggregateFunction(gType, gField, inNull);
          functionUsed = true;
        } else if ((gType = domFunctions.indexOf(ret.getName())) >= 0) {
          TransformFunction func = (TransformFunction) ret;
          List args = func.getArguments();
          if (args.size() == 0) {
            TransformException te = new TransformException("ERROR", "200-0006");
            te.addMessage("Wrong arguments in DOM function :" + args);
            te.addMessage("dom func - " + func.getName());
            throw te;
          }
          func.setDirty(true);
        } else if (ret.isNullable()) {
          String value = null;
          try {
            value = ret.getValue();
          } catch (LicenseException te) {
            FunctionException fe = (FunctionException) te.getWrappedException();
            throw fe;
          }
          ret = new PathField(PathField.NULL_NAME, PathField.UNSET_ID);
          ret.setValue(value);

        }
        break;
      case 3:
        // The variable must be defined in the template configuration's variable map; otherwise
        // error 200-0006 names it.
        Map vars = context.getTemplate().getConfiguration().getVariablesMap();
        if (vars.containsKey(content)) {
          ret = new MapField(content, vars);
        } else {
          TransformException te = new TransformException("ERROR", "200-0006");
          te.addMessage(content);
          te.addMessage("Variable is not defined.");
          throw te;
        }
        break;
      default:
        TransformException te = new TransformException("ERROR", "200-0006");
        te.addMessage(content + expressionToken.getType());
        te.addMessage("unrecognized token.");
        throw te;
    }

    return ret;

  }

  /**
   * Returns the cached field for the given path, creating it on first use.
   */

  protected PathField literalValue(String value) {
    // Keyed by the path's hash, so every occurrence of the same path text returns the same
    // PathField instance, shared by all the nodes that use it.
    Integer code = NamePath.hashCodeOfPath(value);
    PathField src = (PathField) valueCache.get(code);
    if (src == null) {
      src = new PathField(value);
      valueCache.put(code, src);
    }
    return src;
  }

  /**
   * get the namespace
   */
  public Namespace getNamespace() {
    // Every instruction lookup in the builder uses this namespace, so changing the active
    // namespace changes which elements count as instructions.
    return Template.getActiveNamespace();
  }

  /**
   * get the format
   */
  public String getFormat() throws LicenseException {
    // Evaluated on each call, so a format that depends on variables follows their current values.
    return ((VariableExpression) attributes.get("format".toUpperCase())).evaluate();
  }

  /**
   * get the map of attribut
   */
  public Map getAttributeMap() {
    return attributes;
  }

  /**
   * get the map of valueCach
   */
  public Map getValueCache() {
    return valueCache;

  }

  /**
   * get the map of the startType action
   */
  public Map getStartActions() {
    return startActions;
  }

  /**
   * get the map of the endType action
   */
  public Map getEndActions() {
    return endActions;
  }

  /**
   * get the map of loop-targets action
   */
  public Map getLoopTargets() {
    return loopTargets;
  }

  /**
   * get the map of target-element
   */
  public Map getTargetElements() {
    return targetElements;
  }

  /**
   * get the map of null-targtes action
   */
  public Map getNullTargets() {
    return nullTargets;
  }

  /**
   * get the identification of the output
   */
  public String getId() throws LicenseException {  
    return ((VariableExpression) attributes.get("id".toUpperCase())).evaluate();
  }
  /**
   * get the map of pending-action
   */
  public Map getPendingActions() {
    return pendingActions;
  }

  /**
   * get the map of variable
   */
  public Map getVariables() {
    return variables;
  }

  /**
   * get the boolean value of leafonly , means all node are leaf
   */
  public boolean isLeafOnly() {
    return leafOnly;
  }

  public Map getFlags() {
    // Filled only while empty, the first time from parseRoot; later calls reuse it. Each caller
    // gets a shallow copy, so changing keys in the copy leaves the builder's map alone, but the
    // BooleanSetting objects are shared.
    if (flags.size() == 0) {
      Collection startValues = startActions.values();
      Collection endValues = endActions.values();
      collectFlags(flags, startValues);
      collectFlags(flags, endValues);
    }
    return (Map) ((HashMap) flags).clone();
  }

  /**
   * Collect flags from internal model; they are always stored in this builder's flag map.
   */
  public void collectFlags(Map flags, Collection values) {
    if (values == null) {
      return;
    }
    List actions;
    int actionSize;
    ActionCall act;
    List elements;
    int elementSize;
    FieldBinding leaf;
    Iterator it = values.iterator();
    while (it.hasNext()) {
      actions = (List) it.next();
      actionSize = actions.size();
      for (int i = 0; i < actionSize; i++) {
        act = (ActionCall) actions.get(i);
        // Only code 0 actions are read. Each of their arguments is taken as a FieldBinding, and
        // its identifier gets a new BooleanSetting set to false.
        if (act.getActionCode() == 0) {
          elements = act.getArguments();
          elementSize = elements.size();
          for (int elementIndex = 0; elementIndex < elementSize; elementIndex++) {
            leaf = (FieldBinding) elements.get(elementIndex);
            this.flags.put(leaf.getIdentifier(), new BooleanSetting(false));
          }
        }
      }
    }
  }

  private Element newValueOfElement(String name, String value) {
    // The faked element has no namespace, so buildElement builds it as an output child, and its
    // value-of child, in the template namespace, gives its value.
    Element fakedElement = new Element(name);
    Element valueElement = new Element("value-of", getNamespace());
    valueElement.setAttribute("select", value, getNamespace());
    fakedElement.addContent(valueElement);
    return fakedElement;
  }

  private Element newAttributeElement(String name, String uri, String value) {
    // The faked element lies in the template namespace and its name matches Attribute ignoring
    // case, so buildElement hands it to addAttributeElement.
    Element fakedElement = new Element("attribute", getNamespace());
    fakedElement.setAttribute("name", name, getNamespace());
    if (uri != null && uri.length() > 0) {
      fakedElement.setAttribute("namespace", uri, getNamespace());
    }
    Element valueElement = new Element("value-of", getNamespace());
    valueElement.setAttribute("select", value, getNamespace());
    fakedElement.addContent(valueElement);
    return fakedElement;
  }

  private Element newColumnElement(String name, String value) {
    // The faked column is read by buildTable like any other column that has a value-of child.
    Element fakedColumn = new Element("column", getNamespace());
    fakedColumn.setAttribute("name", name, getNamespace());
    Element valueElement = new Element("value-of", getNamespace());
    valueElement.setAttribute("select", value, getNamespace());
    fakedColumn.addContent(valueElement);
    return fakedColumn;
  }

  private boolean isAllInNamespace(Element element) {
    // Returns true for an element with no child elements at all.
    Iterator it = element.getChildren().iterator();
    while (it.hasNext()) {
      Element child = (Element) it.next();
      if (!child.getNamespace().equals(getNamespace())) {
        return false;
      }
    }
    return true;
  }

  public Element getElementValue() {
    return null;
  }

  private void writeSourceElement(ObjectOutputStream out) throws IOException {
    out.writeObject(this.sourceElement);
  }

  private void readSourceElement(ObjectInputStream in) throws IOException,
          ClassNotFoundException {
    // Reads the element back, resets the derived maps and the leaf-only and root-context state,
    // then parses again. Any failure is printed and rethrown as an IOException carrying its
    // message.
    this.sourceElement = (Element) in.readObject();
    this.attributes = new HashMap();
    this.rootNode = null;
    this.valueCache = new HashMap();
    this.startActions = new HashMap();
    this.endActions = new HashMap();
    this.loopTargets = new HashMap();
    this.flags = new HashMap();
    this.targetElements = new HashMap();
    this.nullTargets = new HashMap();
    this.pendingActions = new HashMap();
    this.leafOnly = true;
    this.rootContext = null;
    try {
      parseRoot(this.sourceElement);
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new IOException(ex.getMessage());
    }
  }

  /**
   * Add new action to actions list in end-actions/start-actions.
   */
  public void addAction(List actions, int actionCode, FieldBinding me) {
    // At most one action per code is kept in a list, and each further node is added to it as one
    // more argument.
    ActionCall act = CommonUtil.findActionByType(actions, actionCode);
    if (act == null) {
      act = new ActionCall(actionCode);
      act.addArgument(me);
      actions.add(act);
    } else {
      act.addArgument(me);
    }
  }

  /**
   * Detect hidden loop which can be enhanced by optimizing pipeline
   */
  public boolean detectHiddenLoop(Element element) {
    // Leaf-only here means that the root has no attributes, has children, and that every child is
    // an untyped non-leaf node.
    leafOnly = true;
    if (element.getAttributes().size() > 0) {
      leafOnly = false;
    } else if (element.getChildren().size() == 0) {
      leafOnly = false;
    } else {
      Iterator it = element.getChildren().iterator();
      while (it.hasNext()) {
        ContextElement me = (ContextElement) it.next();
        if (me.getType() != 0 || me.isLeaf()) {
          leafOnly = false;
          break;
        }
      }
    }

    // with a single child, check whether it has a loop flag set to false
    if (leafOnly && element.getChildren().size() == 1) {
      // Optimization needs exactly one such child whose loop action has "FALSE" (any case) as its
      // loop value. That value is read as the second entry of the action's first argument list.
      ContextElement me = (ContextElement) element.getChildren().get(0);
      List actions = me.getPendingList();

      Iterator it = actions.iterator();
      while (it.hasNext()) {
        ActionCall action = (ActionCall) it.next();
        if (action.actionCode != 7) {
          continue;
        }
        List arguments = (List) action.getArguments().get(0);
        String loop_value = (String) arguments.get(1);
        // now, we can confirm that optimize is true
        if ("FALSE".equalsIgnoreCase(loop_value)) {

          // The contexts of the child's attribute fields, of its leaf children and their
          // attributes, and of its comment, content and cdata children (types 2, 3 and 4) are
          // collected.
          Iterator ite = me.getAttributes().iterator();
          while (ite.hasNext()) {
            FieldAttribute attr = (FieldAttribute) ite.next();
            collectFieldContexts(variables, attr.getPathField());
          }
          Iterator ite1 = me.getChildren().iterator();
          while (ite1.hasNext()) {
            ContextElement child = (ContextElement) ite1.next();
            int type = child.getType();
            if (child.isLeaf()) {
              Iterator attrs = child.getAttributes().iterator();
              while (attrs.hasNext()) {
                FieldAttribute leaf_attr = (FieldAttribute) attrs.next();
                collectFieldContexts(variables, leaf_attr.getPathField());
              }
              collectFieldContexts(variables, child.getPathField());
            } else if (type == 2 || type == 3 || type == 4) {
              collectFieldContexts(variables, child.getPathField());
            }
          }
          // True makes parseRoot place the closing code 3 action under the Integer.MIN_VALUE key.
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  private void collectFieldContexts(Map map, PathField field) {
    Integer context = null;
    List arguments = null;
    // Functions and expressions are walked recursively through their arguments, so only plain path
    // fields at the leaves are recorded.
    if (field instanceof Expression || field instanceof TransformFunction) {
      if (field instanceof TransformFunction) {
        arguments = ((TransformFunction) field).getArguments();
      } else if (field instanceof Expression) {
        arguments = ((Expression) field).getArgs();
      }
      Iterator it = arguments.iterator();
      Object obj;
      while (it.hasNext()) {
        obj = it.next();
        if (obj instanceof PathField) {
          collectFieldContexts(map, (PathField) obj);
        }
      }
    } else if (!(field.isNullField() || field instanceof MapField)) {
      context = field.getId();
      map.put(context, "");
      // The code 14 action goes into the context's start list when that list has entries,
      // otherwise into its end list; when neither exists, only the variables entry is made.
      List list = (List) startActions.get(context);
      if (list == null || list.size() == 0) {
        list = (List) endActions.get(context);
      }
      if (list != null) {
        list.add(new ActionCall(14));
      }
    }
  }

  public boolean isFunctionUsed() {
    return functionUsed;
  }

  public Map getVariableMap() {
    return context.getTemplate().getConfiguration().getVariablesMap();
  }

  public int getFormatCode(String format) {
    // Matching ignores case: "csv" and "CSV" both give 12. Null or unknown names give
    // UNKNOWN_FORMAT (99).
    if (format != null && FORMAT_CODES.containsKey(format.toUpperCase())) {
      return ((Integer) FORMAT_CODES.get(format.toUpperCase())).intValue();
    }
    return UNKNOWN_FORMAT;
  }

  public Mapping getConfig() {
    return context;
  }

  public List getActionList() {
    return actionList;
  }

  public void setFlagged(boolean flag) {
    this.flagged = flag;
  }

  public boolean isFlagged() {
    return this.flagged;
  }

  public FunctionRegistry getKernelFunctions() {
    return context.getContext();
  }

  
  public String toDebugString() throws Exception {
    StringBuffer sb = new StringBuffer();
    sb.append("Target ... \n");
    Iterator it = attributes.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      Object prop = attributes.get(key);
      // Property values are evaluated for display; the appended-node list is shown through
      // String.valueOf.
      String value = (prop instanceof VariableExpression) ? ((VariableExpression) prop).evaluate()
              : String.valueOf(prop);
      sb.append(" prop [" + key + "=" + value + "]\n");
    }
    // The tree is printed to standard output, so the returned string holds only the header and the
    // properties.
    if (rootNode != null) {
      Element el = new Element("TheRoot");
      buildTree(rootNode, el);
      printElement(el);
    }
    return sb.toString();
  }

  protected String dumpNode(ContextElement node) throws Exception {

    StringBuffer sb = new StringBuffer();
    sb.append(node.describe());

    List ch = node.getChildren();
    Iterator it = ch.iterator();
    while (it.hasNext()) {
      ContextElement el = (ContextElement) it.next();
      sb.append(dumpNode(el));
    }
    return sb.toString();

  }

  protected void buildTree(ContextElement node, Element out) throws Exception {
    // Each node is turned into an element and attached before its children are visited, so the
    // output nesting follows the node tree.
    Element now = node.toElement();
    out.addContent(now);
    List ch = node.getChildren();
    Iterator it = ch.iterator();
    while (it.hasNext()) {
      ContextElement el = (ContextElement) it.next();
      buildTree(el, now);
    }
  }

  /**
   * This method </b> print object as string
   * 
   * @return the string representation of the object
   */
  public String toString() {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The root node is written with four-space indentation. Any failure, an unset root included,
      // returns the exception message instead of XML.
      XMLOutputter out = new XMLOutputter("    ", true);
      out.output(rootNode, baos);
      return baos.toString();
    } catch (Exception e) {
      return e.getMessage();
    }
  }

  /**
   * This method simply print output of xml document using indenting format.
   * 
   * @param element
   *          sub element of output target document
   */
  public static void printElement(Element element) {
    try {
      // Output goes straight to standard output with two-space indentation, and errors are
      // printed, not thrown.
      XMLOutputter fmt = new XMLOutputter("  ", true);
      fmt.output(element, System.out);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void logDomTarget(Object value) {
    System.out.println("<D>Target: " + value);
  }

  private static void logPageTarget(Object value) {
    System.out.println("<P>Target: " + value);
  }

  
  public static void main(String[] args) {
  }
}
