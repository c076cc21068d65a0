package com.selverix.transform.util.dtd;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDDecl;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDEntity;
import com.wutka.dtd.DTDEnumeration;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDParser;
import com.selverix.transform.template.Template;
import com.selverix.transform.util.io.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * <pre>
 * This class converts a DTD (document type definition file) to a
 * JDOM element tree.
 * </pre>
 */
public class DTDUtil
{
    /** Error Message in a DTD Document*/
    public static final String DTD_ERR_MSG = "DtdErrMsg";
    /** Maximum number of elements created before the tree is considered too big. */
    public static final int ELEMENT_LIMITATION = 8000000;
    /** Namespace URI of XML namespace declarations. */
    public static final String W3C_XML_NS_URI =
        "http://www.w3.org/2000/xmlns/";

    // JDOM variables

    /**  Enum Element Name.*/
    public static final String ENU_ELEMENT_NAME = "Enum";
    /** Name of the Enum element attribute holding the attribute name. */
    public static final String ENU_ELEMENT_ATTRIBUTE_NAME = "attribute";
    /** Enum value element name. */
    public static final String ENU_ELEMENT_VALUE_NAME = "EnumValue";
    /** Enum Attribute default Value name Define. */
    public static final String ENU_ELEMENT_VALUE_ATTRIBUTE_NAME = "defaultValue";

    private Map m_elemHash = null;
    private Stack m_context = new Stack();
    private String m_elemName = null;

    /**
     * One ElementInfo per DTD element name.
     */
    private Map m_elemInfoHash = new HashMap();
    // conver cross referance problem to JDOM(_XML) structure.
    private Map m_jdomElemHash = new HashMap();
    private ElementInfo m_elemInfoRoot = null;
    private DTDParser m_parser = null;

    /**
     * Names of the elements on the current expansion path; with check-all on nothing is popped, so
     * it holds every name expanded so far.
     */
    private Stack m_doneElements = new Stack();
    /**
     * Turns off the element-count check and the popping of m_doneElements; createXMLTree switches
     * it on for the retry after error 3.
     */
    private boolean m_checkAll = false;
    /**
     * Drops #IMPLIED attributes and optional or repeatable children while element information is
     * built.
     */
    private boolean m_limitSize = false;

    private int m_elementCount = 0;
    private boolean m_exceedSize = false;

    private Namespace m_defaultNamespace = Namespace.NO_NAMESPACE;
    /**
     * Prefix-to-namespace bindings shared across the whole run; a prefix keeps its first binding
     * until an xmlns:prefix declaration replaces it.
     */
    private Map m_namespaceDeclare = new HashMap();
    private boolean m_supportNS = false;
    /**
     * Depth of the recursive copies currently open.
     */
    private int m_currentLevel = 0;
    /**
     * Maximum depth of recursive copies; -1 makes every cross reference an error.
     */
    private int m_maxLevel = -1;
    private boolean m_recursive = false;
    /**
     * 1 stubs the names that stand directly in a choice; any other value expands everything.
     */
    private int m_loadingMode = 0;
    private Element m_substructureRoot = null;

    /**
     * Constructor of class DTDUtil.
     * Default don't support namespaces
     */
    public DTDUtil()
    {
        this(false);
    }

    /**
     * Constructor of class DTDUtil.
     *
     * @param supportNamespace true if the generated XML support multiple
     * Namespaces. Otherwise false.
     */
    public DTDUtil(boolean supportNamespace)
    {
        m_supportNS = supportNamespace;
    }

    /**
     * List all of the included file in the dtd file.
     * @param rootFile The main dtd file name
     * @return List A String list of all detail items in the class.
     * @throws DTDException exceptions during get file list.
     */
    public static List getIncludedFiles(String rootFile) throws DTDException
    {
        if (rootFile == null)
        {
           throw new DTDException(DTDException.NULLFILENAME,
                                       "file name is null");
        }
        // Collects the system identifier of every entity that has one, both parameter and general;
        // entities without an external identifier are skipped. The order follows Hashtable
        // iteration and is not sorted.
        List files = new Vector();
        try
        {
           File root = new File(rootFile);
           String parentPath = root.getAbsoluteFile().getParent();
           DTDParser parser = new DTDParser(root, false);
           if (parser == null)
           {
               throw new DTDException(DTDException.CAN_NOT_PARSE,
                                          "Can not parser dtd file : " + rootFile);
           }
           DTD dtd = parser.parse();
           // find all of the included file names
           Hashtable hs = dtd.entities;

           Iterator it = hs.keySet().iterator();
           while (it.hasNext())
           {
               Object obj = it.next();
               DTDEntity entity = (DTDEntity) hs.get(obj);
               if (null != entity)
               {
                   if (null != entity.externalID)
                   {
                       if (null != entity.externalID.system)
                       {
                           // change the xxx.dtd to <parent>/xxx.dtd
                           String oneFile = entity.externalID.system;
                           files.add(FileUtil.fullPath(parentPath, oneFile));
                       }
                   }
               }
           }
        }
        catch (IOException ioe)
        {
            throw new DTDException(DTDException.CAN_NOT_PARSE,
                                       "Can not parser dtd file : " + rootFile
                                       + ",  " + ioe.getMessage());
        }
        return files;
    }

    /**
     * Function to get the template.
     *
     * @return the namespace of the template
     * @throws DTDException when has exceptions.
     */
    public Namespace getTemplateNS() throws DTDException
    {
        Namespace template = null;
        template = Template.getTemplateNS();
        // Every generated marker (Enum, EnumValue, MoreElement, DtdErrMsg) lives in this
        // namespace, so without it nothing can be marked.
        if (template == null)
        {
            throw new DTDException(DTDException.NULLTEMPLATE,
                                       "Template Namespace cannot be null");
        }
        return template;
    }

    /**
     * Function to get the Loading Mode.
     *
     * @return the Loading Mode
     */
    public int getLoadingMode()
    {
        return m_loadingMode;
    }

    /**
     * Function to get the Recursive Level.
     *
     * @return the Recursive Level
     */
    public int getRecursiveLevel()
    {
        return m_maxLevel;
    }

    /**
     * Function to set the Recursive Level.
     *
     * @param aLevel the recursive level to be set
     */
    public void setRecursiveLevel(int aLevel)
    {
        m_maxLevel = aLevel;
    }

    /**
     * Function to get Substructure Root.
     *
     * @return the m_substructureRoot
     */
    public Element getSubstructureRoot()
    {
        return m_substructureRoot;
    }

    /**
     * Function to set the CheckAll Value.
     *
     * @param b the value of CheckAll
     */
    public void setCheckAll(boolean b)
    {
        m_checkAll = b;
    }

    /**
     * Function to set the LimitSize Value.
     *
     * @param b the value to be set
     */
    public void setLimitSize(boolean b)
    {
        m_limitSize = b;
    }

    /**
     * Function to set the Loading Mode.
     *
     * @param loadingMode the loading mode to be set
     */
    public void setLoadingMode(int loadingMode)
    {
        m_loadingMode = loadingMode;
    }

    /**
     * Function to set the Substructure Root.
     *
     * @param substructureRoot the substructureRoot to be set.
     * @throws DTDException the root can't be null
     */
    public void setSubstructureRoot(Element substructureRoot)
        throws DTDException
    {
        // root will not be null
        if (substructureRoot != null)
        {
            m_substructureRoot = substructureRoot;
        }
        else
        {
            throw new DTDException(DTDException.SUB_ELE_NULL,
                                       "Substructure element could not not be null!");
        }
    }
    /**
     * Main method.
     *
     * @param args  command line arguments.
     */
    public static void main(String[] args)
    {
        // With one argument only the included files are listed. With two or more, the arguments
        // are the DTD file, the output file, an optional root name, and a fourth of any value that
        // switches on loading mode 1.
        if (args.length < 2)
        {
            if (args.length == 1)
            {
                try
                {
                    List files = DTDUtil.getIncludedFiles(args[0]);
                    Iterator it = files.iterator();
                    while (it.hasNext())
                    {
                        Object obj = it.next();
                        System.out.println(" **  " + obj.toString());
                    }
                }
                catch (DTDException exc)
                {
                    exc.printStackTrace();
                }
            }
            else
            {
                System.out.println("java DTDUtil dtdfile output");
            }
            return;
        }
        // Outside a loaded template the structure markers use the current template namespace.
        Template.setTemplateNamespace(Template.getCurrentNamespace());
        String dtdFile = args[0];
        String fn = args[1];
        String tryRoot = null;
        if (args.length >= 3)
            tryRoot = args[2];
        long start = System.currentTimeMillis();
        try
        {
            DTDUtil test = new DTDUtil(true);
            if (args.length == 4)
                test.setLoadingMode(1);
            // Namespace support is on and the size limit off, so optional parts of the DTD are
            // kept.
            test.setLimitSize(false);
            Element root = null;

            try
            {
                root = test.parse(dtdFile, tryRoot);
            }
            catch (DTDException exc)
            {
                switch (exc.getErrType())
                {
                    // Errors 1 and 2 carry root candidates; they are printed so the run can be
                    // repeated with one of them as the third argument.
                    case 1:
                    case 2:
                        print(exc.getMessage());
                        List roots = exc.getRootCandidates();
                        Iterator it = roots.iterator();
                        while (it.hasNext())
                            print((String) it.next());
                        return;
                    default:
                        exc.printStackTrace();
                        print(exc.getMessage());
                        return;
                }
            }

            test.writeOut(fn, root);
            print("Object size " + getObjectSize(root));
        }
        catch (Exception exc)
        {
            exc.printStackTrace(System.out);
        }
        long stop = System.currentTimeMillis();
        print("cost " + (stop - start));
    }

    /**
     * Method to add some attribute in the given element.
     * Attribute name must be "xxxxx" or "namespace prefix: xxxxx"
     * Namespace declare must be:
     * xmlns:prefix="namespace URI"
     * xmlns | xmlns:"*" = ""
     * @param parent the given element.
     * @param ai attribute information
     * @exception DTDException an exception from the engine.
     */
    private void addAttribute(Element parent, AttributeInfo ai)
        throws DTDException
    {
        String attrName = ai.getName();
        int dot = attrName.indexOf(":");
        // An xmlns attribute changes m_defaultNamespace for every unprefixed element made after
        // this point, so the result depends on the order in which elements are built.
        if ("xmlns".equals(attrName))
        {
            if (m_supportNS)
            {   // find xmlns
                m_defaultNamespace = Namespace.getNamespace("TEXT");
                parent.setNamespace(m_defaultNamespace);
            }
        }
        else if (dot != -1)
        {
            String prefix = attrName.substring(0, dot);
            String localname = attrName.substring(dot + 1);
            // An xmlns:p declaration binds p for the rest of the run, and later prefixed elements
            // and attributes reuse the stored namespace.
            if ("xmlns".equals(prefix))
            {
                if (m_supportNS)
                {
                    Namespace ns = Namespace.getNamespace(localname, "TEXT");
                    m_namespaceDeclare.put(localname, ns);
                    // The declaration is skipped when the element already uses that namespace
                    // itself.
                    if (!ns.equals(parent.getNamespace()))
                    {
                        parent.addNamespaceDeclaration(ns);
                    }
                }
            }
            else
            {
                Namespace ns = (Namespace) m_namespaceDeclare.get(prefix);
                if (ns == null)
                {
                    // The xml prefix always maps to the built-in XML namespace, so attributes such
                    // as xml:lang stay in it.
                    if ("xml".equals(prefix))
                    {
                        ns = Namespace.XML_NAMESPACE;
                    }
                    else
                    {
                        ns = Namespace.getNamespace(prefix, "TEXT");
                    }
                    m_namespaceDeclare.put(prefix, ns);
                }
                // Without namespace support the prefix is dropped, so p:a and a land on the same
                // attribute name and the later one replaces the earlier.
                if (m_supportNS)
                    parent.setAttribute(localname, "", ns);
                else
                    parent.setAttribute(localname, "");
            }
        }
        else
        {
            // Attribute values are always empty; the tree records structure, not data.
            parent.setAttribute(attrName, "");
        }
        // create Enum elements if the attribute has the TYPE_ENUM.
        if (ai.hasEnumerationValue())
        {
            // A single-value enumeration produces no Enum element, because hasEnumerationValue
            // needs at least two values.
            addEnumerationElement(parent, ai);
        }
    }

    /**
     * Method to add Enum element in the given parent element.
     *
     * @param parent given parent element
     * @param ai attribute information which has the TYPE_ENUM.
     * @exception DTDException an exception from the engine.
     */
    private void addEnumerationElement(Element parent, AttributeInfo ai)
        throws DTDException
    {
        // Example: an attribute kind declared as (yes|no) gives an Enum child with
        // attribute="kind" and two EnumValue children whose defaultValue is yes and no, all in the
        // template namespace.
        Element enuElement = new Element(DTDUtil.ENU_ELEMENT_NAME, this
                                             .getTemplateNS());

        // set Attribute to the enum element ( attribute="attribute")
        enuElement.setAttribute(DTDUtil.ENU_ELEMENT_ATTRIBUTE_NAME,
                                ai.getName(), getTemplateNS());

        // iterator each enum value and set defaultValue in EnumValue element
        Iterator it = ai.enumerationList.iterator();
        while (it.hasNext())
        {
            String enuValue = (String) it.next();

            Element enuValueElement = new Element(DTDUtil.ENU_ELEMENT_VALUE_NAME,
                                                  getTemplateNS());
            enuValueElement.setAttribute(DTDUtil.ENU_ELEMENT_VALUE_ATTRIBUTE_NAME,
                                         enuValue, getTemplateNS());
            enuElement.addContent(enuValueElement);
        }
        parent.addContent(enuElement);
    }

    /**
     * Method to add more element tag to supply sub element.
     * @param ele give element.
     * @throws DTDException an exception during check if the element is valid.
     */
    private void addMoreElementTag(Element ele) throws DTDException
    {
        ele.setAttribute("MoreElement",
                         "true", this.getTemplateNS());
    }
    /**
     * Method to create the jdom structure from the stack
     * for choice element.
     *
     * @param curElem Element.
     * @param curElemInfoName Elementinfo name.
     * @throws DTDException Element not found exceptions.
     */
    private void createChoiceElement(Element curElem, String curElemInfoName)
        throws DTDException
    {
        ElementInfo tempInfo = (ElementInfo) m_elemInfoHash.get(curElemInfoName);
        if (tempInfo == null)
        {
            throw new DTDException(DTDException.PARSE_ERR,
                                       "can not find " + curElemInfoName);
        }

        Element tempJdomElem = null;
        m_recursive = false;
        m_doneElements.push(curElemInfoName);

        // The stub gets its attributes but never its children.
        tempJdomElem = makeJdomFromElemInfo(tempInfo);
        // The marker is added only when the DTD gives the element child names, so a stub with
        // nothing more to load carries none.
        if (tempInfo.childElementNameList.size() > 0)
            addMoreElementTag(tempJdomElem);

        curElem.addContent(tempJdomElem);
        if (!this.m_doneElements.empty() && m_checkAll == false)
            this.m_doneElements.pop();
    }

    /**
     * Convert the DTD (document type definition) to ElementInfo objects.
     * Each ElementInfo contains information as attribute list,
     * child element list and enumeration list.
     * We put the ElementInfo into m_elemInfoHash, keyed by element name.
     *
     * @param e
     *            The Enumeration of Element defined within the DTD document.
     */
    private void createElemInfoList(Enumeration e)
    {
        while (e.hasMoreElements())
        {
            DTDElement elem = (DTDElement) e.nextElement();
            ElementInfo ei = new ElementInfo(elem.name);
            // find the attributes of the current element
            if (elem.attributes.size() > 0)
            {
                Enumeration attrs = elem.attributes.elements();

                while (attrs.hasMoreElements())
                {
                    DTDAttribute attr = (DTDAttribute) attrs.nextElement();
                    // With the size limit on, #IMPLIED attributes are left out, so only #REQUIRED,
                    // #FIXED and defaulted attributes remain.
                    if (m_limitSize)
                    {
                        DTDDecl decl = attr.getDecl();
                        if (decl == DTDDecl.IMPLIED)
                            continue;
                    }
                    Object obj = attr.getType();
                    AttributeInfo ai = new AttributeInfo();
                    ai.setName(attr.getName());
                    // if the attribute has TYPE_ENUM, find the enumeration
                    // items
                    if (obj instanceof DTDEnumeration)
                    {
                        // Enumeration values keep their declared order, which becomes the order of
                        // the EnumValue elements.
                        String[] theItems = ((DTDEnumeration) obj).getItem();
                        ai.setName(attr.getName());
                        for (int i = 0; i < theItems.length; i++)
                        {
                            ai.enumerationList.add(theItems[i]);
                        }
                    }
                    // Keyed by attribute name, so a second declaration with the same name replaces
                    // the first.
                    ei.attrNameMap.put(attr.getName(), ai);
                }
            }
            List childElem = new ArrayList();
            // find child element of the elem
            extractChildElem(childElem, elem.content);
            Iterator it = childElem.iterator();
            while (it.hasNext())
            {
                MyDTDName myName = (MyDTDName) it.next();
                DTDName dname = myName.getDTDName();
                // With the size limit on, children marked ? or * are left out; children with no
                // mark or marked + are kept, so the tree holds only what a valid document must
                // contain.
                if (m_limitSize)
                {
                    DTDCardinal card = dname.getCardinal();
                    if (card == DTDCardinal.OPTIONAL
                            || card == DTDCardinal.ZEROMANY)
                        continue;
                }
                ei.childElementNameList.add(myName);
            }
            // add the elementInfo to the hash
            m_elemInfoHash.put(ei.name, ei);
        }
    }

    /**
     * Create the Tree Structure of the element information.
     * Hash key - name := value ElementInfo
     * ElementInfo has list of ElementInfo childElementList;
     *
     * @param curElemInfo
     *            The current element information.
     * @throws DTDException if a child element can not be found.
     */
    private void createElemInfoTree(ElementInfo curElemInfo) throws DTDException
    {
        // add the current element information to the
        // m_doneElements list
        this.m_doneElements.push(curElemInfo.name);
        Iterator it = curElemInfo.childElementNameList.iterator();

        while (it.hasNext())
        {
            String curName = ((MyDTDName) it.next()).getValue();
            ElementInfo tempInfo = (ElementInfo) this.m_elemInfoHash.get(curName);
            if (tempInfo == null)
            {
                throw new DTDException(DTDException.PARSE_ERR,
                                           "can not find " + curName);
            }
            // if the current chile element is in the doneElements list
            // I will not create it.
            if (this.m_doneElements.contains(tempInfo.name))
            {
                // A name already on the path gets a fresh ElementInfo with no children instead of
                // the shared one; this stops the recursion and gives dumpElemInfoTree a leaf.
                tempInfo = new ElementInfo(tempInfo.name);
                // The check uses ElementInfo.equals, so a child already listed is not added again.
                if (!curElemInfo.childElementList.contains(tempInfo))
                {
                    curElemInfo.childElementList.add(tempInfo);
                }
                // means will cause a cross referance
            }
            else
            {
                // else I will put it to the children tree
                if (!curElemInfo.childElementList.contains(tempInfo))
                {
                    curElemInfo.childElementList.add(tempInfo);
                }
                // then creat the sub tree to the child element
                createElemInfoTree(tempInfo);
            }
        }
        // remove the Top of the m_doneElements, means I am over with the
        // current element tree.
        if (!this.m_doneElements.empty() && m_checkAll == false)
            this.m_doneElements.pop();
    }

    /**
     * Create the jdom tree of the named element below the given jdom element.
     * Hash key - name := value ElementInfo
     *
     * @param curElem jdom element.
     * @param curElemInfoName
     *             The current dtd element name.
     * @throws DTDException if an element can not be found.
     */
    private void createJdomTree(Element curElem, String curElemInfoName)
        throws DTDException
    {
        ElementInfo tempInfo = (ElementInfo) this.m_elemInfoHash.get(curElemInfoName);
        if (tempInfo == null)
        {
            throw new DTDException(DTDException.PARSE_ERR,
                                       "can not find " + curElemInfoName);
        }

        Element tempJdomElem = null;
        // check if the element has been created already
        // or will cause cross referance
        if (!this.m_doneElements.contains(tempInfo.name) && !isContain(tempInfo, curElem.getName()))
        {
            m_recursive = false;
            this.m_doneElements.push(curElemInfoName);
            tempJdomElem = makeJdomFromElemInfo(tempInfo);

        }
        else
        {
            tempJdomElem = doRecursive(tempInfo);
            // Set only after doRecursive returns, because the nested createJdomTree calls
            // inside it reset the flag to false; setting it earlier would let this frame expand
            // the children a second time.
            m_recursive = true;
        }
        curElem.addContent(tempJdomElem);
        //To See whether we need to Create all elements
        if (!m_recursive)
        {
            // go throug all of the child elements and add to jdom element tree
            Iterator it = tempInfo.childElementNameList.iterator();
            while (it.hasNext())
            {
                MyDTDName curItem = (MyDTDName) it.next();
                String curName = curItem.getValue();
                // In loading mode 1, names that stood directly in a choice are only stubbed with
                // their attributes and a MoreElement marker; createSubstructure can expand such a
                // stub later.
                if (getLoadingMode() == 1)
                {
                    if (!curItem.getLoadThis())
                    {
                        createChoiceElement(tempJdomElem, curName);
                    }
                    else
                    {
                        this.createJdomTree(tempJdomElem, curName);
                    }
                }
                else
                {
                    this.createJdomTree(tempJdomElem, curName);
                }
            }

            // remove the Top of the m_doneElements, means I am done with the
            // current element tree.
            if (!this.m_doneElements.empty() && m_checkAll == false)
                this.m_doneElements.pop();
        }
        else
        {
            // Undoes the increment made by doRecursive, so m_currentLevel counts only the
            // recursive copies still open above this point.
            m_currentLevel--;
        }
    }

    /**
     * Create the tree of the jdom elements stored in m_jdomElemHash.
     *
     * @param curElem jdom element.
     * @param curElemInfoName
     *             The current dtd element name.
     * @throws DTDException if an element can not be found.
     */
    private void createTreeFromJdomElemHash(Element curElem, String curElemInfoName)
        throws DTDException
    {
        Element tempInfo = (Element) this.m_jdomElemHash.get(curElemInfoName);
        if (tempInfo == null)
        {
            throw new DTDException(DTDException.PARSE_ERR,
                                       "can not find " + curElemInfoName);
        }
        curElem.addContent(tempInfo);
        // check if the element has been created already
        // or will cause cross referance
        if (this.m_doneElements.contains(tempInfo.getName()))
        {
            tempInfo.setAttribute(makeDTDErrAttr(curElemInfoName));
        }
        else
        {
            // else I will put it to the children tree
            this.m_doneElements.push(curElemInfoName);

            // then creat the sub tree to the child element
            Iterator it = tempInfo.getChildren().iterator();
            while (it.hasNext())
            {
                Element ch = (Element) it.next();
                String curName = ch.getName();
                this.createTreeFromJdomElemHash(tempInfo, curName);
            }
            // remove the Top of the m_doneElements, means I am done with the
            // current element tree.
            if (!this.m_doneElements.empty() && m_checkAll == false)
                this.m_doneElements.pop();
        }
    }

    /**
     * Method to create the child elements with the loading mode.
     * @param ele the given element.
     * @throws DTDException an exception from the engine.
     */
    private void createSubstructure(Element ele) throws DTDException
    {
        String root = ele.getQualifiedName();
        ElementInfo tempInfo = (ElementInfo) this.m_elemInfoHash.get(root);
        // The given element's name must be a key of m_elemInfoHash, that is, a DTD element name.
        List children = tempInfo.childElementNameList;
        Iterator it = tempInfo.childElementNameList.iterator();
        while (it.hasNext())
        {
            MyDTDName curItem = (MyDTDName)it.next();
            String curName = curItem.getValue();
            if (getLoadingMode() == 1)
            {
                if (!curItem.getLoadThis())
                {
                    createChoiceElement(ele, curName);
                }
                else
                {
                    this.createJdomTree(ele, curName);
                }
            }
            else
            {
                this.createJdomTree(ele, curName);
            }
        }
    }

    /**
     * Method to create the final jdom element according to
     * the root element that is the certain element name
     * retrieved from the dtd document, or supplied by the user.
     *
     * @param rootName the name of the root element, may be null.
     * @return Element root element in the DTDFile
     * @throws DTDException Exceptions for the case that can not find element.
     */
    private Element createXMLTree(String rootName) throws DTDException
    {
        DTD dtd = null;
        DTDElement root = null;
        try
        {
            // A null or blank root name means the root has to be found; a named root must exist in
            // the DTD, otherwise error 5 is thrown.
            if (rootName == null || rootName.trim().length() == 0)
            {
                dtd = this.m_parser.parse(true);
                root = guessRoot(dtd);
            }
            else
            {
                dtd = this.m_parser.parse(false);
                root = (DTDElement) dtd.elements.get(rootName);
                if (root == null)
                    throw new DTDException(DTDException.ROOT_NOT_FOUND, "Root element isn't found");
            }

            // ElementInfo is built for every declared element, not only those reachable from the
            // root, because expansion looks names up freely.
            Enumeration enums = dtd.elements.elements();
            // create the elementInfoList
            createElemInfoList(enums);
            // copy hashtable keys value
            // let the hash key value equels element information
            this.m_elemHash = dtd.elements;
            Element myRoot = new Element("MyRoot");
            // In substructure mode the root must still be resolvable, but nothing is built from
            // it; the children go under the given element.
            if (m_substructureRoot != null)
                createSubstructure(m_substructureRoot);
            else
            {
                try
                {

                    // create the xml tree of jdom element
                    createJdomTree(myRoot, root.name);
                }
                catch (DTDException de)
                {
                    // Only error 3, the element count over the limit, gets a second pass; every
                    // other failure reaches the caller unchanged.
                    if (de.getErrType() != DTDException.TOO_BIG)
                        throw de;
                    // if de has excess size than try the second time
                    setCheckAll(true);
                    m_exceedSize = true;
                    // The first pass left its count, its recursion level, its partial tree under
                    // myRoot and its stack behind; all four are reset so the retry starts from a
                    // clean state.
                    m_elementCount = 0;
                    m_currentLevel = 0;
                    myRoot.getChildren().clear();
                    m_doneElements = new Stack();
                    createJdomTree(myRoot, root.name);
                }
            }
            // The substructure element itself is returned, with its marker replaced by "false".
            if (m_substructureRoot != null)
            {
                removeReservedTag(m_substructureRoot);
                return m_substructureRoot;
            }
            // myRoot only holds the one element built from the root name, so that element is
            // always its first child.
            Element structure = (Element) myRoot.getChildren().get(0);
            // A tree built on the retry carries the error attribute so callers can tell it is
            // reduced.
            if (m_exceedSize)
                structure.setAttribute(
                                           DTD_ERR_MSG,
                                           "exceed size",
                                           getTemplateNS());
            // remove konwing parent of Element
            Element parent = structure.getParentElement();
            // Detached so the returned element has no parent and can go straight into a new
            // Document.
            if (parent != null)
                parent.removeContent(structure);
            return structure;

        }
        catch (IOException ioe)
        {
            throw new DTDException(DTDException.CAN_NOT_PARSE,
                                       "Can not parser dtd file : " + ioe.getMessage());
        }
    }

    /**
     * Method to print message.
     *
     * @param message the message to be printed.
     */
    private static void debug(Object message)
    {
        System.out.println(message);
    }

    /**
     * Method to create a substitute element for an element that would
     * cause a cross reference, expanding it up to the recursive level.
     *
     * @param tempInfo given elementInfo
     * @return the created jdom element
     * @throws DTDException if no recursive level is set.
     */
    private Element doRecursive(ElementInfo tempInfo) throws DTDException
    {
        // if max recursive level is less than 0, it will produce dead circle.
        if (getRecursiveLevel() < 0)
        {
            throw new DTDException(DTDException.RECURSIVE,
                                       "Contains cross referances");
        }

        // create the jdom element for the element info
        Element tempJdomElem = makeJdomFromElemInfo(tempInfo);

        m_currentLevel++;

        // Worked example with a level of 2: nested recursive copies reach levels 1 and 2 with
        // their children expanded, and at level 3 the element is returned with its attributes
        // only, which ends the cycle.
        if (m_currentLevel > getRecursiveLevel())
        {
            return tempJdomElem;
        }

        // Pushed so that a child referring back to this element is again treated as a cross
        // reference and goes one level deeper.
        this.m_doneElements.push(tempInfo.name);
        // go throug all of the child elements and add to jdom element tree
        Iterator it = tempInfo.childElementNameList.iterator();
        while (it.hasNext())
        {
            String curName = ((MyDTDName) it.next()).getValue();
            this.createJdomTree(tempJdomElem, curName);
        }

        // remove the Top of the m_doneElements, means I am done with the
        // current element tree.
        if (!this.m_doneElements.empty() && m_checkAll == false)
            this.m_doneElements.pop();
        return tempJdomElem;
    }

    /**
     * Dump whole structure tree of the element information
     * into jdom elements.
     *
     * @param parent the parent jdom element.
     * @param info ElementInfo
     * @throws DTDException if the element is wrong.
     */
    private void dumpElemInfoTree(Element parent, ElementInfo info)
        throws DTDException
    {
        Element el = makeJdomFromElemInfo(info);
        parent.addContent(el);
        Iterator it = info.childElementList.iterator();
        while (it.hasNext())
        {
            ElementInfo ei = ((ElementInfo) it.next());
            // The recursion ends because createElemInfoTree stored cross references as childless
            // placeholders.
            dumpElemInfoTree(el, ei);
        }
    }

    /**
     * Extracts the child elements form the given DTD content Item.
     *
     * @param childList
     *            The childList from the DTD item.
     * @param item
     *            The given DTD content item.
     */
    private void extractChildElem(List childList, DTDItem item)
    {
        if (item == null)
        {
            return;
        }

        // Names are collected in content-model order, and a name that occurs twice, as in (a, b,
        // a), is listed twice.
        if (item instanceof DTDName)
        {
            childList.add(new MyDTDName(item, true));
        }
        else if (item instanceof DTDContainer)
        {

            DTDItem[] items = null;
            items = ((DTDContainer) item).getItems();
            boolean isChoice = isChoice(item);

            for (int i = 0; i < items.length; i++)
            {
                // Names directly inside a choice are marked not to be loaded. A group nested
                // inside a choice is walked recursively and its names are judged by that group's
                // own kind, so a sequence nested in a choice still yields names marked to load.
                if (isChoice)
                {
                    if (items[i] instanceof DTDName)
                    {
                        // names directly inside a choice are not loaded
                        // by default.
                        DTDName dname = (DTDName) items[i];
                        childList.add(new MyDTDName(items[i], false));
                    }
                    else
                    {
                        extractChildElem(childList, items[i]);
                    }
                }
                else
                {
                    extractChildElem(childList, items[i]);
                }
            }
        }
    }

    /**
     * Method to find the jdom element according to its name.
     *
     * @param name the given element name.
     * @return jdom element
     */
    private Element findElement(String name)
    {
        return (Element) m_jdomElemHash.get(name);
    }

    /**
     * Method to get the memory(or how many bytes) used by the given object.
     *
     * @param object the given object.
     * @return how many bytes the object use.
     */
    public static long getObjectSize(Object object)
    {
        try
        {
            // The figure is the length of the Java serialization of the object, not its heap size;
            // -1 means serialization failed.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream obj = new ObjectOutputStream(out);
            obj.writeObject(object);
            byte[] buf = out.toByteArray();
            return buf.length;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Method to find the root element of the DTD.
     * If the parser has not found a root element, the rules are:
     * put the element collection into the root-hashtable, and
     * remove all the elements referenced in any content items.
     * After that there are two states.
     * 1. The root hashtable is empty: no root, all elements
     * are reported as candidates.
     * 2. The root hashtable has values: the remaining elements
     * are reported as candidates.
     *
     * @param dtd the give dtd document.
     * @return the root element found by the parser.
     * @throws DTDException if the root element can not be decided.
     */
    private DTDElement guessRoot(DTD dtd) throws DTDException
    {
        // parse(true) lets the parser pick a root; the search below runs only when it could not.
        DTDElement root = dtd.rootElement;
        if (root == null)
        {
            // Every element starts as a candidate, then every name referenced anywhere in a
            // content model is struck out, leaving the elements that no other element contains.
            Hashtable roots = new Hashtable();

            Enumeration e = dtd.elements.elements();
            DTDElement element;

            while (e.hasMoreElements())
            {
                element = (DTDElement) e.nextElement();
                roots.put(element.name, element);
            }

            e = dtd.elements.elements();

            while (e.hasMoreElements())
            {
                element = (DTDElement) e.nextElement();

                // Content that is not a container, such as EMPTY or ANY, references no element and
                // strikes nothing.
                if (!(element.content instanceof DTDContainer))
                {
                    continue;
                }
                Enumeration items = ((DTDContainer) element.content)
                    .getItemsVec().elements();

                while (items.hasMoreElements())
                {
                    // removeElements walks nested groups fully, so a name deep inside groups is
                    // struck out too.
                    removeElements(roots, dtd, (DTDItem) items.nextElement());
                }
            }
            List rootCandidates = new ArrayList();
            // This path always throws. Error 1 means every element is referenced, for example when
            // a contains b and b contains a, and all names are listed; otherwise error 2 lists the
            // unreferenced names. Both lists are sorted.
            if (roots.size() == 0)
            {
                dtd.rootElement = null;
                Iterator it = dtd.elements.keySet().iterator();
                while (it.hasNext())
                {
                    String name = (String) it.next();
                    rootCandidates.add(name);
                }
                Collections.sort(rootCandidates);
                throw new DTDException(DTDException.NO_ROOT, "no root", rootCandidates);
            }
            else
            {
                dtd.rootElement = null;
                Iterator it = roots.keySet().iterator();
                while (it.hasNext())
                {
                    String name = (String) it.next();
                    rootCandidates.add(name);
                }
                Collections.sort(rootCandidates);
                throw new DTDException(DTDException.MANY_ROOTS, "many roots",rootCandidates);
            }
        }
        return root;
    }

    /**
     * Method to check if the given child item is the Choice element.
     *
     * @param item the given item.
     * @return true is the given item is the Choice type.
     */
    private boolean isChoice(DTDItem item)
    {
        if (item == null)
        {
            return false;
        }

        if (item instanceof DTDChoice)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Method to check if the Parentelement has the given childelement in it.
     *
     * @param Parentelement the given Parent element.
     * @param elementName the given childe element name.
     * @return true if the given Parent has the given child.
     */
    private boolean isContain(ElementInfo Parentelement, String elementName)
    {
        List children = Parentelement.childElementNameList;
        Iterator childrenElement = children.iterator();

        while (childrenElement.hasNext())
        {
            String oneElement = ((MyDTDName) childrenElement.next()).getValue();
            if (oneElement.equals(elementName))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Method to check if the given element is an valid element
     * or contains more child/elements.
     *
     * @param ele given element.
     * @return true if the element carries the more element tag.
     * @throws DTDException the given element is not the valid template.
     */
    public boolean isValidSubElement(Element ele) throws DTDException
    {
        Attribute obj = ele.getAttribute("MoreElement",
                                         this.getTemplateNS());

        // Only the presence of the marker is tested, not its value.
        if (obj != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Method to log the current element.
     *
     * @param message the message to be saved.
     */
    private void log(String message)
    {
        // do nothing
    }

    /**
     * Method to create an error attribute for the element.
     *
     * @param msg the message to be saved ( in the root element?)
     * @return the attribute that will used for the template document.
     * @see #createTreeFromJdomElemHash
     */
    private Attribute makeDTDErrAttr(String msg) throws DTDException
    {
        return new Attribute(DTD_ERR_MSG, "Cross reference occured at " + msg, getTemplateNS());
    }

    /**
     * Method to create the final jdom structure according to the given elementInfo.
     *
     * @param info the given element info.
     * @return jdom element according to the given elementInfo.
     */
    private Element makeJdomFromElemInfo(ElementInfo info) throws DTDException
    {
        // The count is checked before it is incremented, so with the limit of 8,000,000 the
        // counter values 0 through 8,000,000 pass and 8,000,001 elements are built before error 3
        // is thrown.
        if (m_checkAll == false && m_elementCount > DTDUtil.ELEMENT_LIMITATION)
        {
            throw new DTDException(DTDException.TOO_BIG, "too big");
        }
        m_elementCount++;
        Element el = makeElement(info.name);
        // Attributes are added in HashMap key order, not in DTD declaration order.
        Iterator it = info.attrNameMap.keySet().iterator();
        // add all of the attribute with their default value
        while (it.hasNext())
        {
            String curName = (((String) it.next()).trim());
            addAttribute(el, (AttributeInfo) info.attrNameMap.get(curName));
        }
        return el;
    }

    /**
     * Method to create jdom element according to the given qualified name.
     *
     * @param qName the given element name.
     * @return the jdom element.
     */
    private Element makeElement(String qName)
    {
        int dot = qName.indexOf(":");
        Element retElement;
        if (dot != -1)
        {
            String prefix = qName.substring(0, dot);
            String localname = qName.substring(dot + 1);
            Namespace ns = (Namespace) m_namespaceDeclare.get(prefix);
            if (ns == null)
            {
                ns = Namespace.getNamespace(prefix, "TEXT");
                m_namespaceDeclare.put(prefix, ns);
            }
            // Without namespace support p:e becomes a plain e with no namespace, though the prefix
            // is still registered in m_namespaceDeclare.
            if (m_supportNS)
                retElement = new Element(localname, ns);
            else
                retElement = new Element(localname);
        }
        else
        {
            // An unprefixed element takes whatever default namespace the latest xmlns attribute
            // set, or none.
            retElement = new Element(qName, m_defaultNamespace);
        }
        return retElement;
    }

    /**
     * Method use the parser to parse the specified dtdFile
     * and create some informationn represent in the jdom element
     * with a guessed root element.
     *
     * @param dtdFile the name of the dtd file in the file system,
     * can be retrieved from the env or path.
     * @return the root element tree for the input dtdFile.
     * @throws DTDException Exceptions for the case that can not find element.
     */
    public Element parse(String dtdFile) throws DTDException
    {
        if (dtdFile == null)
        {
            throw new DTDException(DTDException.NULLFILENAME,
                                       "file name is null");
        }
        return parse(dtdFile, null);
    }

    /**
     * <pre>
     *  Method use the parser to parse the specified dtdFile
     *  and create some informationn represent in the jdom
     *  element for input arg rootName. If the rootName can
     *  not be found in the dtdFile exceptions will be thrown.
     * </pre>
     *
     * @param dtdFile the name of the dtd file in the file system,
     * can be retrieved from the env or path.
     * @param rootName the name will be used to set the Element.
     * @return the root element tree for the input dtdFile.
     * @throws DTDException Exceptions for the case that can not find element.
     */
    public Element parse(String dtdFile, String rootName) throws DTDException
    {
        if (dtdFile == null)
        {
            throw new DTDException(DTDException.NULLFILENAME,
                                       "file name is null");
        }
        try
        {
            // Only the parser is replaced here; the maps, namespace bindings, counters and done
            // stack keep whatever earlier calls on this instance left.
            this.m_parser = new DTDParser(new File(dtdFile), false);
            return createXMLTree(rootName);
        }
        catch (IOException ioe)
        {
            throw new DTDException(DTDException.CAN_NOT_PARSE,
                                       "Can not parser dtd file : " + ioe.getMessage());
        }
    }

    /**
     * <pre>
     *  Method parse the dtd read from the specified reader and
     *  create the root element with a guessed root.
     * </pre>
     *
     * @param dtdReader the reader of the dtd.
     * @return the root element tree for the input dtd.
     * @throws DTDException Exceptions for the case that can not find element.
     */
    public Element parse(Reader dtdReader) throws DTDException
    {
        if (dtdReader == null)
        {
            throw new DTDException(DTDException.NULLREADER,
                                       "reader is null");
        }
        return parse(dtdReader, null);
    }

    /**
     * <pre>
     *  Method parse the dtd read from the specified reader and
     *  create the root element for the specified root.
     * </pre>
     *
     * @param dtdReader the reader of the dtd.
     * @param rootName rootName the name will be used to set the Element.
     * @return the root element.
     * @throws DTDException Exceptions for the case that can not find element.
     */
    public Element parse(Reader dtdReader, String rootName) throws DTDException
    {
        this.m_parser = new DTDParser(dtdReader, false);
        return createXMLTree(rootName);
    }

    /**
     * Method to write message out.
     *
     * @param message to be print out.
     */
    private static void print(Object message)
    {
        System.out.println(message);
    }

    /**
     * Method to remove the elements.
     *
     * @param table the give hashTable
     * @param dtd the give dtd document.
     * @param item the different elements.
     */
    private void removeElements(Hashtable table, DTD dtd, DTDItem item)
    {
        if (item instanceof DTDName)
        {
            table.remove(((DTDName) item).value);
        }
        else if (item instanceof DTDContainer)
        {
            Enumeration e = ((DTDContainer) item).getItemsVec().elements();
            while (e.hasMoreElements())
                removeElements(table, dtd, (DTDItem) e.nextElement());
        }
    }

    /**
     * Remove the rserved for internal use tag.
     *
     * @param ele element.
     */
    private void removeReservedTag(Element ele) throws DTDException
    {
        // Afterwards the element always carries MoreElement="false".
        ele.removeAttribute("MoreElement",
                            this.getTemplateNS());
        ele.setAttribute("MoreElement", "false",
                         this.getTemplateNS());

    }

    /**
     * Method use the writter to write the given jdom element
     * fomated XML string.
     *
     * @param fn the given file name
     * @param root the give jdom element
     * @exception Exception exceptions from the jdom engine.
     */
    public void writeOut(String fn, Element root) throws Exception
    {
        Format format = Format.getRawFormat();
        format.setIndent("    "); //$NON-NLS-1$
        // A fixed "\n" separator makes the output identical on every platform.
        format.setLineSeparator("\n"); //$NON-NLS-1$
        XMLOutputter outputter = new XMLOutputter(format);
        try (FileOutputStream fos = new FileOutputStream(fn)) {
            // JDOM will not give a Document a root element that still has a parent, so the element
            // is detached first and leaves any tree it was in.
            root.detach();
            Document doc = new Document(root);
            outputter.output(doc, fos);
            fos.flush();
        }
    }

    /**
     * <pre>
     * hold the element information, such attribute, child element name and child element
     * </pre>
     */
    protected class ElementInfo implements Serializable
    {
        /**  name  of the element.*/
        protected String name = null;
        /** childElementNameList.*/
        protected List childElementNameList = new ArrayList();
        /** childElementList  of the element.*/
        protected List childElementList = new ArrayList();
        /** AttributeInfo map, the key is the attribute name.*/
        protected Map attrNameMap = new HashMap();

        /** True if this element will be created.Otherwise false. */
        private boolean m_loadThis = true;

        /**
         * Constructor of class ElementInfo.
         *
         * @param elementName
         *            the element name
         */
        public ElementInfo(String elementName)
        {
            this.name = elementName;
        }

        /**
         * Constructor of class ElementInfo.
         *
         * @param elementName
         *            the element name
         * @param loadThis
         *            true if this element will be created. Otherwise false.
         */
        public ElementInfo(String elementName, boolean loadThis)
        {
            this(elementName);
            this.setLoadThis(loadThis);
        }

        /**
         * Function to get the loadThis flag.
         *
         * @return true if this element will be created. Otherwise false.
         */
        public boolean getLoadThis()
        {
            return m_loadThis;
        }

        /**
         * Function to Set the m_loadThis flag.
         *
         * @param loadThis the boolean value of the m_loadThis flag
         */
        public final void setLoadThis(boolean loadThis)
        {
            m_loadThis = loadThis;
        }

        /**
         * Method to Dump the current object.
         *
         * @return the format the detail of the ElementInfo.
         */
        public String dump()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("Element - name: " + name + "\n");
            Iterator it1 = childElementNameList.iterator();
            while (it1.hasNext())
            {
                sb.append("  Child Element: " + ((MyDTDName) it1.next()).getValue() + "\n");
            }
            Iterator it2 = attrNameMap.keySet().iterator();
            while (it2.hasNext())
            {
                sb.append("  Attribute: " + (String) it2.next() + "\n");
            }
            return sb.toString();
        }

        /**
         * Method to check if the current object is equal to the given object.
         *
         * @param obj the given object.
         * @return true if the tow object are the same.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof ElementInfo)
            {
                ElementInfo to = (ElementInfo) obj;
                if (this.name == to.name)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * <pre>
     * class attribute information.
     * </pre>
     */
    class AttributeInfo
    {
        /** enumeration values of the attribute. */
        protected List enumerationList = new ArrayList();
        /** attribute name. */
        private String name;

        /**
         * Function to get the attribute name.
         *
         * @return the attribute name.
         */
        protected String getName()
        {
            return name;
        }

        /**
         * Function to set the attribute name.
         *
         * @param name the attribute name.
         */
        protected void setName(String name)
        {
            this.name = name;
        }

        /**
         * Function to check if the enumration list has more than one value.
         *
         * @return true if is of type enum.
         */
        protected boolean hasEnumerationValue()
        {
            // At least two values are needed, so a single-value enumeration counts as none.
            return (enumerationList.size() > 1);
        }
    }

    /**
     * The wrapper class for class DTDName.
     */
    class MyDTDName
    {
        /** True if this element will be created. Otherwise false.*/
        private boolean m_loadThis = true;
        /** the DTDName object. */
        private DTDName m_dtdName = null;

        /**
         * Constructor of class MyDTDName.
         *
         * @param dtdName the dtdName
         */
        MyDTDName(Object dtdName)
        {
            if (dtdName instanceof DTDName)
            {
                this.m_dtdName = (DTDName) dtdName;
            }
        }

        /**
         * Constructor of class MyDTDName.
         *
         * @param dtdName the dtdName
         * @param loadThis true if this element will be created.
         * Otherwise false.
         */
        MyDTDName(Object dtdName, boolean loadThis)
        {
            this(dtdName);
            this.setLoadThis(loadThis);
        }

        /**
         * Function to get the DTDName object.
         *
         * @return the DTDName object
         */
        public DTDName getDTDName()
        {
            return this.m_dtdName;
        }

        /**
         * Function to get the loadThis flag.
         *
         * @return true if this element will be created. Otherwise false.
         */
        public boolean getLoadThis()
        {
            return this.m_loadThis;
        }

        /**
         * Function to set the loadThis flag.
         *
         * @param loadThis the loadThis flag.
         */
        public final void setLoadThis(boolean loadThis)
        {
            this.m_loadThis = loadThis;
        }

        /**
         * Function to get the value of the DTDName object.
         *
         * @return the value of the DTDName object.
         */
        public String getValue()
        {
            if (this.m_dtdName != null)
            {
                return this.m_dtdName.getValue();
            }
            // A wrapper around something that is not a DTDName yields an empty name, and every
            // later lookup of it fails with error 6.
            return "";
        }
    }
}
