/*
 * Models one COBOL data item as a tree node carrying its level, name, picture, usage, type,
 * decimal digits, sign, redefines, occurs, default values, condition and occurs expressions,
 * children and a separate list of condition entries. A node is either read from a JDOM "Field"
 * element or filled in through setters, after which postProcess runs the picture through PicParser
 * and turns figurative-constant defaults into strings. toJDomElement writes the subtree back to
 * XML in a form the element constructor reads again. getFullLength and getOffsetFromParent compute
 * byte lengths recursively over the children, and clone copies the whole subtree. The Modifiable
 * part compares the structure file's current modification time with the time recorded when the
 * file was set.
 */
package com.selverix.transform.util.Cobol.SupportObject;

import com.selverix.transform.TransformException;
import com.selverix.transform.dictionary.Modifiable;
import com.selverix.transform.tree.Field;
import com.selverix.transform.util.Cobol.CobolException;
import com.selverix.transform.util.Cobol.SupportObject.PicParser.PicParser;
import com.selverix.transform.util.Cobol.SupportObject.PicParser.PicScan;
import com.selverix.transform.util.Cobol.syntaxtree.FigurativeConstant;
import com.selverix.transform.util.Cobol.visitor.INodeVisitor;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.expression.ExpUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class CopybookNode implements Modifiable, Cloneable {
    public final static int USAGE_NONE           = 0;
    public final static int USAGE_BINARY         = 1;
    public final static int USAGE_COMP           = 2;
    public final static int USAGE_COMP_1         = 3;
    public final static int USAGE_COMP_2         = 4;
    public final static int USAGE_COMP_3         = 5;
    public final static int USAGE_COMP_4         = 6;
    public final static int USAGE_DISPLAY        = 7;
    public final static int USAGE_DISPLAY_1      = 8;
    public final static int USAGE_INDEX          = 9;
    public final static int USAGE_PACKED_DECIMAL = 10;
    public final static int USAGE_POINTER        = 11;

    public final static int TYPE_NONE            = 0;
    public final static int TYPE_NUMERIC         = 1;
    public final static int TYPE_ALPHANUMERIC    = 2;
    public final static int TYPE_ALPHABETIC      = 3;

    public final static int SIGN_LEADING         = 0;
    public final static int SIGN_TAILING         = 1;

    public final static String COBOL_ROOT    = "COBOL";
    public final static String FILLER_STR    = "FILLER";
    public final static String REDEFINES     = "REDEFINES";

    public final static String CONDITION_ATTR            = "condition";
    public final static String OCCURS_ATTR               = "occurs";
    public final static String GROUPTYPE_ATTR            = "groupType";
    public final static String EXCLUSIVE_GROUPTYPE       = "exclusive";
    public final static String SEQUENCE_GROUPTYPE        = "sequence";
    public final static String DEPENDENT_TYPE            = "depType";
    public final static String BACKWARD_STR              = "backward";
    public final static int    BACKWARD                  = 1;
    public final static String CURRENT_STR              = "current";
    public final static int    CURRENT                  = 2;


    /**
     * Set only through setParent; neither the element constructor nor addChild sets it.
     */
    protected CopybookNode  parent          = null;
    protected List          children        = new ArrayList();
    /**
     * Condition entries kept apart from children; they are not counted in any length.
     */
    protected List          condList        = new ArrayList();
    protected List          defaultValue    = null;
    protected Occurs        occurs          = null;
    protected Field        occursExp          = null;
    protected Field        conditionExp       = null;
    /**
     * Either BACKWARD or CURRENT; toJDomElement writes it as the depType attribute whenever a
     * condition expression exists.
     */
    protected int           condDepType     = BACKWARD;

    /**
     * Stays -1 until set or read from the levelNumber attribute.
     */
    protected int           levelNumber                 = -1;
    protected String        dataName                    = null;
    protected String        pictureString               = null;
    protected String        redefines                   = null;
    /**
     * Used as the length of a leaf; for a group getFullLength sums the children instead.
     */
    protected int           dataLength                  = 0;
    protected int           usage                       = USAGE_NONE;
    protected int           beforeDecimalPoint          = 0;//only for Numeric
    protected int           afterDecimalPoint           = 0;//only for Numeric
    protected int           dataType                    = TYPE_NONE;
    protected boolean       isFiller                    = false;
    protected boolean       signFlag                    = false;//only for Numeric
    protected int           signPosition                = SIGN_LEADING;//only for Numeric
    protected boolean       seperateSign                = false;//only for Numeric
    protected boolean       isRedefined                 = false;

    protected String groupType = null;

    protected boolean isLoopTimesField   = false;
    protected String fileName = null;
    protected String mode     = null;
    /**
     * Keys CobolHelper uses: contextStr for loop counts, contextInt for field values.
     */
    protected String contextStr = null;
    protected Integer contextInt = null;
    
    private File m_structureFile;
    /**
     * Modification time of m_structureFile taken when it was set, or 0 if it had no file.
     */
    private long m_lastModified;
 
    public CopybookNode() {
    }

    public CopybookNode(String name) {
        setDataName(name);
    }

    /**
     * levelNumber is required: parseInt throws NumberFormatException when it is missing or not a
     * number, as do dataLength, usage and dataType when present but not numeric.
     */
    public CopybookNode(Element el) throws Exception{
        setDataName(el.getAttributeValue("name"));
        levelNumber = Integer.parseInt(el.getAttributeValue("levelNumber"));

        String tmpStr = el.getAttributeValue("pic");
        if(tmpStr != null){pictureString = tmpStr;}

        tmpStr = el.getAttributeValue("defaultValue");
        // "A,B" gives a two-entry list, the same comma format toJDomElement writes.
        if(tmpStr != null){defaultValue = CommonUtil.getStrList(tmpStr,',');}

        tmpStr = el.getAttributeValue("redefines");
        if(tmpStr != null){redefines = tmpStr;}

        tmpStr = el.getAttributeValue("dataLength");
        if(tmpStr != null){dataLength = Integer.parseInt(tmpStr);}

        tmpStr = el.getAttributeValue("usage");
        if(tmpStr != null){usage = Integer.parseInt(tmpStr);}

        tmpStr = el.getAttributeValue("dataType");
        if(tmpStr != null){dataType = Integer.parseInt(tmpStr);}

        tmpStr = el.getAttributeValue("occursFrom");
        Iterator it = el.getChildren("FieldParam").iterator();
        while(it.hasNext()){
            Element tmpEl = (Element)it.next();
            String name = tmpEl.getAttributeValue("name");
            // Only FieldParam children named "occurs" are used; if several exist, the last one is
            // kept.
            if("occurs".equals(name)){
                occurs = new Occurs(tmpEl);
            }
        }

        Element cList = el.getChild("ConditionList");
        // When a ConditionList element exists its entries become conditions, and Field children of
        // this element are not read at all.
        if(cList != null){
           Iterator conditionIt = cList.getChildren().iterator();
           while(conditionIt.hasNext()){
               Element tmpEl = (Element)conditionIt.next();
               CopybookNode node = new CopybookNode(tmpEl);
               addCondition(node);
           }
       }else{//for other cases
           Iterator childIt = el.getChildren("Field").iterator();
           while(childIt.hasNext()){
               Element tmpEl = (Element)childIt.next();
               CopybookNode node = new CopybookNode(tmpEl);
               addChild(node);
           }
       }
    }
    
    public CopybookNode getParent() {
        return parent;
    }
    final public void setParent(CopybookNode parentNode) {
        parent = parentNode;
    }
    public List getChildren() {
        return children;
    }
    final public void addChild(CopybookNode child) {
        children.add(child);
    }
    public void addChild(int index, CopybookNode child) {
        children.add(index, child);
    }
    /**
     * Removes the last child; on an empty list ArrayList.remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public CopybookNode removeChild(){
        return (CopybookNode)children.remove(children.size()-1);
    }
    /**
     * Returns the children in their original order in a new list, then empties this node's own
     * list.
     */
    public List removeChildren(){
        List removedChildren = new ArrayList(children.size());
        Iterator it = children.iterator();
        while(it.hasNext()){
            removedChildren.add(it.next());
        }
        children.clear();
        return removedChildren;
    }
    /**
     * Null when there are no children.
     */
    public CopybookNode lastChild(){
        if(children.size()>0){
            return (CopybookNode)children.get(children.size()-1);
        }else{
            return null;
        }
    }

    public List getCondList() {
        return condList;
    }
    final public void addCondition(CopybookNode condition) {
        condList.add(condition);
    }

    public String getDataName() {
        return dataName;
    }
    final public void setDataName(String name) {
        dataName = name;
        // Compared without case, so "filler" also marks the node as filler.
        if (FILLER_STR.equalsIgnoreCase(name)) {
            isFiller = true;
        }
    }
    public int getLevelNumber() {
        return levelNumber;
    }
    public void setLevelNumber(int level) {
        levelNumber = level;
    }
    public String getPictureString() {
        return pictureString;
    }
    public void setPictureString(String picture) {
        pictureString = picture;
    }

    public List getDefaultValue() {
        return defaultValue;
    }
    public void addDefaultValue(Object obj) {
        if (defaultValue == null) {
            defaultValue = new ArrayList();
        }
        defaultValue.add(obj);
    }
    public void setDefaultValue(List values) {
        defaultValue = values;
    }

    public String getRedefines() {
        return redefines;
    }

    public void setRedefines(String redefinedName){
        redefines = redefinedName;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int length){
        dataLength = length;
    }
    public Occurs getOccurs(){
        return occurs;
    }

    public void setOccurs(Occurs occursValue){
        occurs = occursValue;
    }

    /**
     * The depends-on name is looked up in the helper's name index, so that node must have been
     * added with putMyNode first. When it is missing an exception is recorded and the occurs stays
     * set with no loop-times field; when found, that node is flagged so buildMaps gives it a
     * loop-count entry.
     */
    public void setOccurs(Occurs occursValue,CobolHelper helper){
        occurs = occursValue;
        if(occursValue != null){
            String dep = occursValue.getDependsOn();
            if(dep != null){
                CopybookNode dNode = helper.findMyNodeByName(dep);
                if(dNode == null){
                    helper.addException(
                            new Exception("dependsOn node "
                                          + dep
                                          + " doesn't exit."
                                          )
                            );
                }else{
                    occurs.setLoopTimesField(dNode);
                    dNode.setIsLoopTimesField(true);
                }
            }
        }
    }

    public void setIsLoopTimesField(boolean loopTimes){
        isLoopTimesField = loopTimes;
    }

    public boolean isLoopTimesField(){
        return isLoopTimesField;
    }

    public int getUsage(){
        return usage;
    }

    public void setUsage(int usageType){
        usage = usageType;
    }

    public int getDataType(){
        return dataType;
    }

    public void setDataType(int type){
        dataType = type;
    }


    public int getBeforeDecimalPoint(){
        return beforeDecimalPoint;
    }

    public void setBeforeDecimalPoint(int digits){
        beforeDecimalPoint = digits;
    }
    public int getAfterDecimalPoint(){
        return afterDecimalPoint;
    }
    public void setAfterDecimalPoint(int digits){
        afterDecimalPoint = digits;
    }

    /**
     * Only COMP-3 gets a precision, the total digit count: 5 digits before and 2 after the point
     * give 7. Every other usage gives 0.
     */
    public int getPrecision(){
        int ret = 0;
        switch(usage){
            case USAGE_COMP_3:{
                ret = beforeDecimalPoint + afterDecimalPoint;
                break;
            }
            default:{
                ret = 0;
            }
        }
        return ret;
    }


    /** COMP, COMP-4 and BINARY hold big-endian two's complement binary numbers. */
    public boolean isBinary(){
        return usage == USAGE_BINARY || usage == USAGE_COMP || usage == USAGE_COMP_4;
    }

    public boolean isFiller() {
        return isFiller;
    }

    public boolean isSigned(){
        return signFlag;
    }

    public void setSignFlag(boolean signed){
        signFlag = signed;
    }

    public int getSignPosition(){
        return signPosition;
    }

    public void setSignPosition(int type){
        signPosition = type;
    }

    public boolean isSeperateSign(){
        return seperateSign;
    }

    public void setSeperateSign(boolean separate){
        seperateSign = separate;
    }
    
    public Object accept(INodeVisitor visitor, Object obj) throws IOException, CobolException,
            TransformException {
        return visitor.visit(this, obj);
    }

    /**
     * PicParser is given this node along with the scanned picture. A parse failure is printed and
     * ignored, so the node keeps whatever values it had.
     */
    public void postProcess() {
        if (pictureString != null && pictureString.trim().length() > 0) {
            PicScan scan = new PicScan(pictureString);
            PicParser p = new PicParser(scan,this);
            try{
                p.parse();
            }catch(Exception e){
                debug("name="+dataName+"pic="+pictureString);
                e.printStackTrace();
            }
        }

        // Positions of figurative constants are recorded during the pass and replaced afterwards;
        // other entries are left unchanged. With a picture the replacement is built by
        // CommonUtil.fill over the data length; without one it is a single "0" or " ".
        if (defaultValue != null && defaultValue.size() > 0) {
            Map replaceMap = new HashMap();
            int pos = 0;
            String tmpStr = null;
            for (Iterator it = defaultValue.iterator(); it.hasNext(); ) {
                Object obj = it.next();
                if (obj instanceof FigurativeConstant) {
                    FigurativeConstant fc = (FigurativeConstant) obj;
                    // choices 0-2 are zero constants, 3-4 are space constants
                    switch (fc.nodeChoice.which) {
                        case 0:
                        case 1:
                        case 2: {
                            if (pictureString != null) {
                                tmpStr = CommonUtil.fill("0", this.getDataLength());
                            } else {
                                tmpStr = "0";
                            }
                            break;
                        }
                        case 3:
                        case 4: {
                            if (pictureString != null) {
                                tmpStr = CommonUtil.fill(" ", this.getDataLength());
                            } else {
                                tmpStr = " ";
                            }
                            break;
                        }
                        // Choices outside 0 to 4 fall back to "0".
                        default:{
                            tmpStr = "0";
                        }
                    }
                    replaceMap.put(new Integer(pos), tmpStr);
                }
                pos++;
            }

            Iterator entryIt = replaceMap.entrySet().iterator();
            while (entryIt.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIt.next();
                pos = ((Integer) entry.getKey()).intValue();
                tmpStr = (String) entry.getValue();
                defaultValue.set(pos, tmpStr);
            }
        }
    }
    public Element toJDomElement(){
        return toJDomElement(false);
    }
    /**
     * With getStructure true, the isRedefined attribute and the occurs element are left out, for
     * this node and for every descendant, since the flag is passed down. Each optional attribute
     * is written only when its field differs from its default.
     */
    public Element toJDomElement(boolean getStructure){
        Element tmpElement = null;
        Element ret = new Element("Field");
        ret.setAttribute("name",dataName);

        if(parent != null){
            ret.setAttribute("parent",parent.getDataName());
        }else{
            ret.setAttribute("parent","none");
        }

        if(groupType != null){
            ret.setAttribute(GROUPTYPE_ATTR,groupType);
        }
        // isRedefined is written only when true, so a false value produces no attribute.
        if(!getStructure)
        {
            if (isRedefined()) {
                ret.setAttribute("isRedefined", String.valueOf(isRedefined()));
            }
        }
        if (conditionExp != null) {
            ret.setAttribute(CONDITION_ATTR, conditionExp.dumpStr());
            ret.setAttribute(DEPENDENT_TYPE, "" + condDepType);
        }
        if (occursExp != null) {
            ret.setAttribute(OCCURS_ATTR, occursExp.dumpStr());
        }
        if (contextStr != null) {
            ret.setAttribute("contextStr", contextStr);
        }
        if (contextInt != null) {
            ret.setAttribute("contextInt", contextInt.toString());
        }
        if (fileName != null) {
            ret.setAttribute("fileName", fileName);
        }
        if (mode != null) {
            ret.setAttribute("mode", mode);
        }

        ret.setAttribute("levelNumber",""+levelNumber);
        if(isFiller()){
            ret.setAttribute("isFiller","true");
        }
        if(pictureString != null){
            ret.setAttribute("pic",pictureString);
        }

        if(defaultValue != null){
            ret.setAttribute("defaultValue",CommonUtil.concatStrList(defaultValue,','));
        }

        if(redefines != null){
            ret.setAttribute("redefines",redefines);
        }

        // A length of 0 is not written, and the constructor then leaves the field at 0 again.
        if(dataLength != 0){
           ret.setAttribute("dataLength",""+dataLength);
        }

        if(usage != USAGE_NONE){
           ret.setAttribute("usage",""+usage);
        }

        if(dataType != TYPE_NONE){
           ret.setAttribute("dataType",""+dataType);
        }

        // Decimal and sign details are written only for numeric items, and sign position and
        // separate sign only when the item is signed.
        if(dataType == TYPE_NUMERIC){
            ret.setAttribute("beforeDP",""+beforeDecimalPoint);
            ret.setAttribute("afterDP",""+afterDecimalPoint);
            ret.setAttribute("isSigned",""+signFlag);
            if(signFlag){
               ret.setAttribute("signPos",""+signPosition);
               ret.setAttribute("seperateSign",""+seperateSign);
            }
        }
        if((!getStructure)&&(occurs != null)){
            ret.addContent(occurs.toElement());
        }

        // Children come before the ConditionList element, and each subtree is built by the same
        // recursive call.
        Iterator it = children.iterator();
        while(it.hasNext()){
           CopybookNode node = (CopybookNode)it.next();
           Element el = node.toJDomElement(getStructure);
           if(el!=null){
               ret.addContent(el);
           }
        }

        if(condList.size()>0){
            tmpElement = new Element("ConditionList");
            Iterator condIt = condList.iterator();
            while(condIt.hasNext()){
                CopybookNode node = (CopybookNode)condIt.next();
                Element el = node.toJDomElement(getStructure);
                if(el!=null){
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

    /**
     * Case-sensitive suffix test on the name, so "X-REDEFINES" matches and "x-redefines" does not;
     * a null name throws NullPointerException.
     */
    public boolean isRedefineGroup(){
        return dataName.endsWith(REDEFINES);
    }

    public boolean isRedefined(){
        return isRedefined;
    }

    public void setRedefined(boolean isRedefined){
        this.isRedefined = isRedefined;
    }

    public Field getConditionExp() {
        return conditionExp;
    }

    /**
     * When the parsed expression tests as constant it is replaced by an empty-named field holding
     * only its value, so later evaluation reads that value directly.
     */
    public void setConditionExp(String cond) throws Exception{
        conditionExp = ExpUtil.parseExpression(cond, null);
        if(conditionExp.testConstant()){//replace a constant expression by a plain value field
            String value = conditionExp.getValue();
            conditionExp =
                    new Field(Field.EMPTY_FIELD_NAME, Field.NONE_CONTEXT);
            conditionExp.setValue(value);
        }
    }

    public Field getOccursExp() {
        return occursExp;
    }

    public void setOccursExp(String occurs) throws Exception{
        occursExp = ExpUtil.parseExpression(occurs,null);
        if(occursExp.testConstant()){//replace a constant expression by a plain value field
            String value = occursExp.getValue();
            occursExp = new Field(Field.EMPTY_FIELD_NAME,Field.NONE_CONTEXT);
            occursExp.setValue(value);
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

    @Override
    public Object clone() throws CloneNotSupportedException {
        CopybookNode clonedNode = (CopybookNode) super.clone();
        clonedNode.parent = null;
        if (occurs != null) {
            clonedNode.occurs = (Occurs) occurs.clone();
        }
        if (defaultValue != null) {
            clonedNode.defaultValue = (List)((ArrayList)defaultValue).clone();
        }
        if (occursExp != null) {
            clonedNode.occursExp= (Field) occursExp.clone();
        }
        if (conditionExp != null) {
            clonedNode.conditionExp = (Field) conditionExp.clone();
        }
        clonedNode.condList = new ArrayList();
        Iterator it = condList.iterator();
        while(it.hasNext()){
            CopybookNode node = (CopybookNode)it.next();
            clonedNode.condList.add(node.clone());
        }
        clonedNode.children = new ArrayList();
        Iterator childIt = children.iterator();
        while(childIt.hasNext()){
            CopybookNode tmpNode = (CopybookNode)childIt.next();
            tmpNode = (CopybookNode)tmpNode.clone();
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

    public int getCondDepType() {
        return condDepType;
    }

    public void setCondDepType(int type){
        condDepType = type;
    }

    /**
     * Returns the first child in list order whose name matches exactly, case included; null for a
     * null or blank name or when no child matches.
     */
    public CopybookNode getChildByName(String name){
        if(name == null || name.trim().length()==0){
            return null;
        }
        CopybookNode node = null;
        Iterator it = children.iterator();
        while(it.hasNext()){
            CopybookNode child = (CopybookNode)it.next();
            if(name.equals(child.getDataName())){
                node = child;
                break;
            }
        }
        return node;
    }

    /**
     * Returns the sum of the full lengths of the siblings before this node, so a sibling with the
     * same data name does not stand for it. Siblings of length 2 and 4 ahead of it give 6. A node
     * with no parent gives 0.
     */
    public int getOffsetFromParent() throws CobolException{
        if(parent == null){
            debug(dataName +
                  " has NO parent");
            return 0;
        }
        int offset = 0;
        List siblings = parent.getChildren();
        // indexOf falls back to equals, which this class does not override, so it matches this
        // same object. If this node is not in its parent's list, pos is -1, no siblings are summed
        // and the offset is 0.
        int pos = siblings.indexOf(this);
        for(int i=0;i<pos;i++){
            CopybookNode node = (CopybookNode)siblings.get(i);
            int len = node.getFullLength();
            offset += len;
        }
        return offset;
    }

    /**
     * OCCURS DEPENDING ON has no fixed length, so it throws. A leaf uses dataLength and a group
     * sums its children but those that redefine another; the result is multiplied by the upper
     * bound, so children of 3 and 5 occurring 4 times give 32.
     */
    public int getFullLength() throws CobolException {
        if(occurs != null){
            if(occurs.getDependsOn() != null){
                throw new CobolException("FATAL_ERROR",
                                "603-0004",new String[]{"can not handle variable loop"});
            }
        }

        int fullLen = 0;
        if(children.size() == 0){
            fullLen = getDataLength();
        }else{
            Iterator it = children.iterator();
            while(it.hasNext()){
                CopybookNode node = (CopybookNode)it.next();
                int len = node.getFullLength();
                // A child that redefines another takes no room of its own.
                if(node.getRedefines() == null){
                    fullLen += len;
                }
            }
        }
        if(occurs != null){
            fullLen *= occurs.getUpperBound();
        }
        return fullLen;
    }

    /**
     * Same computation as getFullLength, but it recurses through itself and throws a plain
     * Exception instead of a CobolException for an OCCURS DEPENDING ON.
     */
    public int getRuleFullLength() throws Exception{
        if(occurs != null){
            if(occurs.getDependsOn() != null){
                throw new Exception ("Can not handle variable loop.");
            }
        }

        int fullLen = 0;
        if(children.size() == 0){
            fullLen = getDataLength();
        }else{
            Iterator it = children.iterator();
            while(it.hasNext()){
                CopybookNode node = (CopybookNode)it.next();
                int len = node.getRuleFullLength();
                // A child that redefines another takes no room of its own, so it is not
                // counted.
                if(node.getRedefines() == null){
                    fullLen += len;
                }
            }
        }
        if(occurs != null){
            fullLen *= occurs.getUpperBound();
        }
        return fullLen;
    }

    public boolean hasGroupType(){
        return groupType!= null;
    }

    public String dump() {
        StringBuffer sb = new StringBuffer();
        sb.append("Node: " + this.dataName);
        if (parent != null) {
            sb.append(" parent=" + parent.getDataName());
        } else {
            sb.append(" parent=null");
        }
        return sb.toString();
    }

    private static void println(Object obj) {
        System.out.println("<P>CopybookNode: " + obj);
    }

    private static void debug(Object obj) {
        System.out.println("<D>CopybookNode: " + obj);
    }
    /*
     * Modifiable implementation
     */
    private long getLastModified()
    {
        long result = 0;
        
        if((m_structureFile != null) && (m_structureFile.exists()))
        {
            result = m_structureFile.lastModified();
        }
        
        return(result);
    }
    
    /**
     * @param file The structureFile to set.
     */
    public void setStructureFile(File file)
    {
        m_structureFile = file;
        m_lastModified = getLastModified();
    }
    
    /**
     * @see Modifiable#isModified()
     */
    @Override
    public boolean isModified()
    {
        boolean result = false;

        long current = getLastModified();
        if(m_lastModified != current)
        {
            result = true;
        }
        
        return(result);
    }
}
