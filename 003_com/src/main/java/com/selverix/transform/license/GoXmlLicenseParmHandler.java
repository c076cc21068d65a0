/*
 * Holds one license record: product, product version, customer name and key, license type, config
 * id, checksum, ordered lists of host and platform strings, and nested feature-list and date
 * objects. Values arrive through typed setters or through setParmByName, which matches names
 * case-insensitively and sends each to a private parse method that calls the matching setter;
 * hosts and platforms are appended rather than replaced. toWriter writes the scalar values as
 * attributes, then the nested objects and the two arrays as children. isDefault, equals,
 * toReportString and clone each walk the same fields and then hand over to the superclass. init
 * must have run before the empty checks and equals are used, because the string fields are null
 * until init assigns them.
 */
package com.selverix.transform.license;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parmdef.parm.StringTypeEnum;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Handles parameter access to the license information.
 */
public abstract class GoXmlLicenseParmHandler extends ParmHandler {
    /**
     * Metadata for each parameter, returned by getParmInfoByName. Host and Platform, the two
     * parameters stored in Vectors, are the only ones built with 1 as the second argument instead
     * of 0. LicenseType lists its four allowed names and passes "Eval", which matches the
     * LicenseType.EVAL value that init assigns and isLicenseTypeDefault tests for. FeatureList and
     * Date are declared as object parameters of their own classes rather than as strings.
     */
    static final PropertyInfo PRODUCT = PropertyInfo.newString("Product", 0, "", "", StringTypeEnum.ANY); static final PropertyInfo PRODUCT_VERSION = PropertyInfo.newString("ProductVersion", 0, "", "", StringTypeEnum.ANY); static final PropertyInfo CUSTOMER_NAME = PropertyInfo.newString("CustomerName", 0, "", "", StringTypeEnum.ANY); static final PropertyInfo CUSTOMER_KEY = PropertyInfo.newString("CustomerKey", 0, "", "", StringTypeEnum.ANY); static final PropertyInfo FEATURE_LIST = PropertyInfo.newObject("FeatureList", 0, "com.selverix.transform.license.FeaturesParm", ""); static final PropertyInfo LICENSE_TYPE = PropertyInfo.newEnum("LicenseType", 0, new String[]{"Eval", "Basic", "Advanced", "Enterprise"}, "com.selverix.transform.license.LicenseTypeEnum", "Eval", ""); static final PropertyInfo CONFIG_ID = PropertyInfo.newString("ConfigId", 0, "", "", StringTypeEnum.ANY); static final PropertyInfo HOST = PropertyInfo.newString("Host", 1, "", "", StringTypeEnum.ANY); static final PropertyInfo PLATFORM = PropertyInfo.newString("Platform", 1, "", "", StringTypeEnum.ANY); static final PropertyInfo CHECKSUM = PropertyInfo.newString("Checksum", 0, "", "", StringTypeEnum.ANY); static final PropertyInfo DATE = PropertyInfo.newObject("Date", 0, "com.selverix.transform.license.DateParm", "");
    /**
     * Initialize trace points and debugging.
     **/
    private static final DebugContext initDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.init");
    /**
     * Each method has its own trace context, fetched once when the class loads, so every call just
     * reuses the cached context for its entry, exit and level-5 logging.
     */
    private static final DebugContext setParmByNameDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.setParmByName");
    private static final DebugContext writeXmlDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.writeXml");
    private static final DebugContext toStringDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.toString");
    private static final DebugContext cloneDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.clone");
    private static final DebugContext getProductDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getProduct");
    private static final DebugContext setProductDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.setProduct");
    private static final DebugContext parseProductDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.parseProduct");
    private static final DebugContext getProductVersionDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getProductVersion");
    private static final DebugContext setProductVersionDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.setProductVersion");
    private static final DebugContext parseProductVersionDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.parseProductVersion");
    private static final DebugContext getCustomerNameDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getCustomerName");
    private static final DebugContext setCustomerNameDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.setCustomerName");
    private static final DebugContext parseCustomerNameDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.parseCustomerName");
    private static final DebugContext getCustomerKeyDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getCustomerKey");
    private static final DebugContext setCustomerKeyDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.setCustomerKey");
    private static final DebugContext parseCustomerKeyDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.parseCustomerKey");
    private static final DebugContext getFeatureListDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getFeatureList");
    private static final DebugContext setFeatureListDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.setFeatureList");
    private static final DebugContext getLicenseTypeDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getLicenseType");
    private static final DebugContext setLicenseTypeDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.setLicenseType");
    private static final DebugContext parseLicenseTypeDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.parseLicenseType");
    private static final DebugContext getConfigIdDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getConfigId");
    private static final DebugContext setConfigIdDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.setConfigId");
    private static final DebugContext parseConfigIdDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.parseConfigId");
    private static final DebugContext getHostCountDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getHostCount");
    private static final DebugContext getHostDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getHost");
    private static final DebugContext addHostDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.addHost");
    private static final DebugContext modifyHostDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.modifyHost");
    private static final DebugContext removeHostDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.removeHost");
    private static final DebugContext removeAllHostsDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.removeAllHost");
    private static final DebugContext parseHostDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.parseHost");
    private static final DebugContext getPlatformCountDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getPlatformCount");
    private static final DebugContext getPlatformDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getPlatform");
    private static final DebugContext addPlatformDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.addPlatform");
    private static final DebugContext modifyPlatformDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.modifyPlatform");
    private static final DebugContext removePlatformDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.removePlatform");
    private static final DebugContext removeAllPlatformsDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.removeAllPlatform");
    private static final DebugContext parsePlatformDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.parsePlatform");
    private static final DebugContext getChecksumDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getChecksum");
    private static final DebugContext setChecksumDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.setChecksum");
    private static final DebugContext parseChecksumDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.parseChecksum");
    private static final DebugContext getDateDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.getDate");
    private static final DebugContext setDateDc = Debug.getDC("com.selverix.transform.license.GoXmlLicenseParmHandler.setDate");
    
    /**
     * The name of the root XML element for license definitions.
     **/
    public static final String XML_ROOT_NAME = "goxmllicense";        

    /** 
     * The writing tips used when writing this object.
     */
    private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;
    /**
     * The string fields are null until init runs; from then on they hold "" by default, and the
     * empty checks and equals call methods on them directly.
     */
    protected String                 product          ;
    protected String                 productVersion   ;
    protected String                 customerName     ;
    protected String                 customerKey      ;
    /**
     * Created here so that init can reset it in place. setFeatureList and applyParmObjectByName
     * can later replace it, even with null, which is why init, writeObjects, isDefault,
     * toReportString and clone all check for null first.
     */
    protected FeaturesParmHandler2   featureList = new FeaturesParmHandler2();
    protected LicenseType            licenseType      ;
    protected String                 configId         ;
    /**
     * Holds String elements in insertion order; getHost casts each element back to String. Each
     * "Host" passed to setParmByName adds one element.
     */
    protected Vector                 hosts = new Vector();
    /**
     * Same layout as hosts, filled by addPlatform and by "Platform" entries passed to
     * setParmByName.
     */
    protected Vector                 platforms = new Vector();
    protected String                 checksum         ;
    /**
     * Like featureList, built eagerly so init can reset it, and replaceable, including with null,
     * through setDate or applyParmObjectByName.
     */
    protected LicenseDate            date = new LicenseDate();

    /**
     * Creates a handler with all parameters set to their default values.
     */
    public GoXmlLicenseParmHandler() {
        // Field initializers run before this body, so hosts, platforms, featureList and date
        // already exist when init clears or resets them.
        init();
    }

    /**
     * Resets all of the parameters to their default values.
     */
    public void init() {
        DebugContext dc = initDc;
        dc.entry();
        // The superclass is reset first, then this class's fields, so nothing set here is
        // overwritten by the superclass reset.
        super.init();
        this.product = "";
        this.productVersion = "";
        this.customerName = "";
        this.customerKey = "";
        // The existing feature list is reset rather than replaced, so any caller still holding the
        // object from getFeatureList sees the reset values. A null list is left null.
        if (this.featureList != null) {
            this.featureList.init();
        }
        // EVAL is the default license type. isLicenseTypeDefault compares against the same
        // constant, so a change here must be matched there, or isDefault and writePrimatives will
        // treat the new default as a set value.
        this.licenseType = LicenseType.EVAL;
        this.configId = "";
        // The lists are cleared in place rather than replaced, so any Vector a caller got from
        // getParmByName stays attached to this object.
        this.hosts.clear();
        this.platforms.clear();
        this.checksum = "";
        if (this.date != null) {
            this.date.init();
        }
        dc.exit();
    } 

    /**
     * Sets a parameter by name instead of invoking a specific method.
     * Externally, all parameter values are handled as {@link String} values.
     * @param parmName the name of the parameter to set. If the parameter can have multiple
     * values, then this method adds an instance to the parameter container.
     * @param parmValue the value to set the parameter to.
     * @throws ParmException if the parameter is not handled here and the
     * superclass rejects it.
     */
    public void setParmByName(String parmName, String parmValue) throws ParmException {
        DebugContext dc = setParmByNameDc;
        dc.entry();
        // The level is checked first, so the log string is only built when level-5 tracing is
        // enabled.
        if (dc.isEnabled(5)) {
            dc.log(5, "name=" + parmName + " : value=" + parmValue);
        }
        // Names match regardless of case, so "product", "PRODUCT" and "Product" all reach
        // parseProduct. A null name throws NullPointerException here. Any name not listed below,
        // including FeatureList and Date, goes to the superclass.
        if (parmName.equalsIgnoreCase("Product")) {
            parseProduct(parmValue);
        }
        else
        if (parmName.equalsIgnoreCase("ProductVersion")) {
            parseProductVersion(parmValue);
        }
        else
        if (parmName.equalsIgnoreCase("CustomerName")) {
            parseCustomerName(parmValue);
        }
        else
        if (parmName.equalsIgnoreCase("CustomerKey")) {
            parseCustomerKey(parmValue);
        }
        else
        if (parmName.equalsIgnoreCase("LicenseType")) {
            // The text goes through parseLicenseType, which converts it to a LicenseType before
            // storing it. The other scalar names store their string unchanged.
            parseLicenseType(parmValue);
        }
        else
        if (parmName.equalsIgnoreCase("ConfigId")) {
            parseConfigId(parmValue);
        }
        else
        if (parmName.equalsIgnoreCase("Host")) {
            // Host is multi-valued, so each call appends. Passing "Host" with "a" and then "b"
            // leaves hosts as [a, b]; duplicates are kept.
            parseHost(parmValue);
        }
        else
        if (parmName.equalsIgnoreCase("Platform")) {
            parsePlatform(parmValue);
        }
        else
        if (parmName.equalsIgnoreCase("Checksum")) {
            parseChecksum(parmValue);
        }
        else {
            // let the superclass handle it.
                super.setParmByName(parmName, parmValue);
        }
        dc.exit();
    } // End setParmByName method
    
        /**
         * Writes this object as one element. A null or empty node name falls back to
         * getParmDefaultNode, so passing null writes an element named "GoXmlLicense". The scalar
         * values are written before the children, because they become attributes of the element
         * that has just been started. includeClass is not used in this method.
         */
        public void toWriter (IParmObjectWriter writer, boolean includeClass, String nodeNameOrNull)
            throws IOException {
            String nodeName;
            if (nodeNameOrNull == null || nodeNameOrNull.length() == 0) {
                nodeName = getParmDefaultNode();
            } else {
                nodeName = nodeNameOrNull;
            }
            // The tips are set before the element starts, so the attribute layout applies to this
            // element's own attributes.
            writer.setWritingTips (WRITING_TIPS);
            writer.startElement(nodeName);
            
            // write all the primatives
            writePrimatives(writer);
            // then the objects
            writeObjects (writer);
            writer.endElement(nodeName);

        }
            
        protected void writePrimatives(IParmObjectWriter writer) throws IOException {
            // Each scalar is written only when the writer asks for defaults or when the value
            // differs from its default. With wantsDefaults false and product "", no product
            // attribute is written, while a product of "X" is always written.
            boolean wantsDefaults = writer.wantsDefaults();
                if (wantsDefaults || !isProductEmpty()) {
                    writer.writePrimativeAsAttribute("product", getProduct());
                }
                if (wantsDefaults || !isProductVersionEmpty()) {
                    writer.writePrimativeAsAttribute("productVersion", getProductVersion());
                }
                if (wantsDefaults || !isCustomerNameEmpty()) {
                    writer.writePrimativeAsAttribute("customerName", getCustomerName());
                }
                if (wantsDefaults || !isCustomerKeyEmpty()) {
                    writer.writePrimativeAsAttribute("customerKey", getCustomerKey());
                }
                if (wantsDefaults || !isLicenseTypeDefault()) {
                    // The license type is written through its toString form. It is left out when
                    // it is EVAL and defaults are not wanted.
                    writer.writePrimativeAsAttribute("licenseType", getLicenseType().toString());
                }
                if (wantsDefaults || !isConfigIdEmpty()) {
                    writer.writePrimativeAsAttribute("configId", getConfigId());
                }
                if (wantsDefaults || !isChecksumEmpty()) {
                    writer.writePrimativeAsAttribute("checksum", getChecksum());
                }
                // The superclass attributes come after this class's own, and still inside the
                // element that toWriter started.
                super.writePrimatives(writer);
        }
        
        protected void writeObjects (IParmObjectWriter writer) throws IOException {
            // Nested objects follow the same rule as scalars, but use wantsDefaultObjects. A null
            // feature list or date is skipped whatever the writer asks for.
            boolean wantsDefaultObjects = writer.wantsDefaultObjects();
                if ((this.featureList != null) && (wantsDefaultObjects || !getFeatureList().isDefault())) {
                    // The nested write may change the writer's tips, so this class's tips are set
                    // again straight afterwards, before the following children are written.
                    getFeatureList().toWriter(writer, false, "featureList");
                    writer.setWritingTips (WRITING_TIPS);
                }
                Iterator iter = hosts.iterator();
                // The host and platform arrays are always written, even when they are empty: zero
                // hosts produces beginArray(0) followed directly by endArray. Each element is
                // written as CDATA under its own "host" or "platform" name, in list order.
                writer.beginArray(getHostCount());
                while (iter.hasNext()) {
                    writer.writePrimativeAsCData("host", (String) iter.next());
                }
                writer.endArray();
                iter = platforms.iterator();
                writer.beginArray(getPlatformCount());
                while (iter.hasNext()) {
                    writer.writePrimativeAsCData("platform", (String) iter.next());
                }
                writer.endArray();
                // The date is written last of this class's children, under the name "date", and
                // the tips are restored after it as for the feature list.
                if ((this.date != null) && (wantsDefaultObjects || !getDate().isDefault())) {
                    getDate().toWriter(writer, false, "date");
                    writer.setWritingTips (WRITING_TIPS);
                }
                // The superclass children come after this class's own.
                super.writeObjects(writer);
        }


    /**
     * A version of the default method, but faster than using reflection
     * on each parameter.
     */        
    public  boolean isDefault() {
        // Returns false at the first value that differs from its default, checking scalars, then
        // nested objects, then list sizes. A null feature list or date counts as default here. Any
        // host or platform, even an empty string, makes the object non-default. Only when all of
        // these checks pass does the superclass decide.
        if (!isProductEmpty()) {
            return false;
        }
        if (!isProductVersionEmpty()) {
            return false;
        }
        if (!isCustomerNameEmpty()) {
            return false;
        }
        if (!isCustomerKeyEmpty()) {
            return false;
        }
        if (!isLicenseTypeDefault()) {
            return false;
        }
        if (!isConfigIdEmpty()) {
            return false;
        }
        if (!isChecksumEmpty()) {
            return false;
        }
        if ((featureList != null) && (!getFeatureList().isDefault())) {
            return false;
        }
        if (getHostCount() > 0) {
            return false;
        }
        if (getPlatformCount() > 0) {
            return false;
        }
        if ((date != null) && (!getDate().isDefault())) {
            return false;
        }
        return super.isDefault();
    }

    /**
     * A version of the default method, but faster than using reflection
     * on each parameter.
     */        
    public boolean equals (Object anotherObject) {
        // Only another GoXmlLicenseParmHandler, or a subclass of it, can be equal. Every field is
        // then compared in turn, and the first mismatch ends the check.
        if (anotherObject == null) {
            return false;
        }
        if ( !(anotherObject instanceof GoXmlLicenseParmHandler)) {
            return false;
        }
    
        GoXmlLicenseParmHandler obj = (GoXmlLicenseParmHandler) anotherObject;
        if (!this.product.equals( obj.product)) {
            return false;
        }
        if (!this.productVersion.equals( obj.productVersion)) {
            return false;
        }
        if (!this.customerName.equals( obj.customerName)) {
            return false;
        }
        if (!this.customerKey.equals( obj.customerKey)) {
            return false;
        }
        if (!this.featureList.equals( obj.featureList)) {
            return false;
        }
    
        // License types are compared by identity, so they count as equal only when both fields
        // hold the same LicenseType constant.
        if (this.licenseType != obj.licenseType) {
            return false;
        }
        if (!this.configId.equals( obj.configId)) {
            return false;
        }
    
        // Vector.equals compares element by element in order, so hosts [a, b] and [b, a] are not
        // equal.
        if (!this.hosts.equals( obj.hosts)) {
            return false;
        }
        if (!this.platforms.equals( obj.platforms)) {
            return false;
        }
        if (!this.checksum.equals( obj.checksum)) {
            return false;
        }
        if (!this.date.equals( obj.date)) {
            return false;
        }
        // Reached only when every field of this class matches; the superclass then compares its
        // own state.
        return super.equals(anotherObject);
    }

    /**
     * Returns a report of the state of this object.
     * @param indent the indentation to start each line with.
     */
    public String toReportString(int indent) {
        // Starts a new buffer and returns its text, so the output is exactly what the two-argument
        // form appends.
        return toReportString(indent, new StringBuffer()).toString();
    }


    /**
     * Appends the state of this object to the given {@link StringBuffer}.
     * @throws NullPointerException if buffer is null.
     */
    public StringBuffer toReportString(int indent, StringBuffer buffer) {
        DebugContext dc = toStringDc;
        dc.entry();
        // Each line begins with the indentation and has the form "Name = value". The nested
        // feature list and date are reported at indent + 4, below a "FeatureList..." or "Date..."
        // header line.
        fillWithIndentation(buffer, indent);
        buffer.append("Product = ");
        buffer.append(getProduct());
        buffer.append(LINE_SEPARATOR);
        fillWithIndentation(buffer, indent);
        buffer.append("ProductVersion = ");
        buffer.append(getProductVersion());
        buffer.append(LINE_SEPARATOR);
        fillWithIndentation(buffer, indent);
        buffer.append("CustomerName = ");
        buffer.append(getCustomerName());
        buffer.append(LINE_SEPARATOR);
        fillWithIndentation(buffer, indent);
        buffer.append("CustomerKey = ");
        buffer.append(getCustomerKey());
        buffer.append(LINE_SEPARATOR);
        fillWithIndentation(buffer, indent);
        if (this.featureList != null) {
            buffer.append("FeatureList...");
            buffer.append(LINE_SEPARATOR);
            getFeatureList().toReportString(indent + 4,buffer);
        } else {
            buffer.append("FeatureList = null");
        }
        // Appended in both branches, so the null case "FeatureList = null" also ends its line
        // before LicenseType.
        buffer.append(LINE_SEPARATOR);
        fillWithIndentation(buffer, indent);
        buffer.append("LicenseType = ");
        buffer.append(getLicenseType().toString());
        buffer.append(LINE_SEPARATOR);
        fillWithIndentation(buffer, indent);
        buffer.append("ConfigId = ");
        buffer.append(getConfigId());
        buffer.append(LINE_SEPARATOR);
        // Each host gets its own line, with separators only between items and one after the last.
        // With indent 2 and hosts [a, b] this produces "  Host[0] = a", "  Host[1] = b". An empty
        // list gives the single line "Host... 0 items.".
        if (getHostCount() != 0) {
            for (int i = 0; i < getHostCount(); ++i) {
                if (i != 0) {
                    buffer.append(LINE_SEPARATOR);
                }
                fillWithIndentation(buffer, indent);
                buffer.append("Host[");
                buffer.append(i);
                buffer.append("] = ");
                buffer.append(getHost(i));
            }
        } else {
            fillWithIndentation(buffer, indent);
            buffer.append("Host... 0 items.");
        }
        buffer.append(LINE_SEPARATOR);
        // Platforms use the same layout as hosts, with "Platform... 0 items." for an empty list.
        if (getPlatformCount() != 0) {
            for (int i = 0; i < getPlatformCount(); ++i) {
                if (i != 0) {
                    buffer.append(LINE_SEPARATOR);
                }
                fillWithIndentation(buffer, indent);
                buffer.append("Platform[");
                buffer.append(i);
                buffer.append("] = ");
                buffer.append(getPlatform(i));
            }
        } else {
            fillWithIndentation(buffer, indent);
            buffer.append("Platform... 0 items.");
        }
        buffer.append(LINE_SEPARATOR);
        fillWithIndentation(buffer, indent);
        buffer.append("Checksum = ");
        buffer.append(getChecksum());
        buffer.append(LINE_SEPARATOR);
        fillWithIndentation(buffer, indent);
        if (this.date != null) {
            buffer.append("Date...");
            buffer.append(LINE_SEPARATOR);
            getDate().toReportString(indent + 4,buffer);
        } else {
            buffer.append("Date = null");
        }
        // The superclass appends its own report to the same buffer after the date section.
        super.toReportString(indent, buffer);
        dc.exit();
        return buffer;
    }

    /**
     * Generates a clone of this object, with its own copies of the
     * feature list, the host and platform lists and the date.
     */
    public Object clone() throws CloneNotSupportedException {
        DebugContext dc = cloneDc;
        dc.entry();
        // super.clone copies field references, so every mutable part is replaced below. The string
        // fields and the license type can stay shared because they are not changed in place.
        GoXmlLicenseParmHandler clone = (GoXmlLicenseParmHandler) super.clone();
        if (this.featureList != null) {
            // Without this copy, the clone and the original would share one feature list, and
            // changing one would change the other.
            clone.featureList = (FeaturesParmHandler2) this.featureList.clone();
        }
        // A new Vector is filled with the same String elements. Adding or removing a host on the
        // clone leaves the original's list unchanged.
        clone.hosts = new Vector();
        for (int i = 0; i < this.hosts.size(); ++i) {
            clone.hosts.addElement(this.hosts.elementAt(i));
        }
        clone.platforms = new Vector();
        for (int i = 0; i < this.platforms.size(); ++i) {
            clone.platforms.addElement(this.platforms.elementAt(i));
        }
        if (this.date != null) {
            // The date is cloned for the same reason as the feature list. A null date stays null
            // in the clone.
            clone.date = (LicenseDate) this.date.clone();
        }
        dc.exit();
        return clone;
    }

    /**
     * Returns the product.
     */
    public String getProduct() {
        DebugContext dc = getProductDc;
        dc.entry(); 
        String value = this.product;
        // The returned value is passed to the trace context, so exit traces show what the getter
        // returned.
        dc.exit(value);
        return value;
    }

    /**
     * Sets the product.
     */
    public void setProduct(String value) throws ParmException {
        DebugContext dc = setProductDc;
        dc.entry();
        if (dc.isEnabled(5)) {
            dc.log(5, "value = " + value);
        }
        // The value is stored as given, with no validation or trimming. The other scalar setters
        // work the same way.
        this.product = value;
        dc.exit();
    }

    /**
     * Parses the product.
     */
    private void parseProduct(String value) throws ParmException {
        DebugContext dc = parseProductDc;
        dc.entry(); 
        // A string parameter needs no conversion, so parsing is just a traced call to the setter.
        setProduct(value);
        dc.exit();
    }

    /**
     * Checks if the product is empty.
     *
     * @return boolean true if the product is empty
     */
    private boolean isProductEmpty() {
       // Only the exact empty string counts as empty, so a value of " " is non-empty and will be
       // written out and reported.
       return this.product.equals("");
    }

    /**
     * Returns the product version.
     */
    public String getProductVersion() {
        DebugContext dc = getProductVersionDc;
        dc.entry(); 
        String value = this.productVersion;
        dc.exit(value);
        return value;
    }

    /**
     * Sets the product version.
     */
    public void setProductVersion(String value) throws ParmException {
        DebugContext dc = setProductVersionDc;
        dc.entry();
        if (dc.isEnabled(5)) {
            dc.log(5, "value = " + value);
        }
        this.productVersion = value;
        dc.exit();
    }

    /**
     * Parses the product version.
     */
    private void parseProductVersion(String value) throws ParmException {
        DebugContext dc = parseProductVersionDc;
        dc.entry(); 
        setProductVersion(value);
        dc.exit();
    }

    /**
     * Checks if the product version is empty.
     *
     * @return boolean true if the product version is empty
     */
    private boolean isProductVersionEmpty() {
       return this.productVersion.equals("");
    }

    /**
     * Returns the customer name.
     */
    public String getCustomerName() {
        DebugContext dc = getCustomerNameDc;
        dc.entry(); 
        String value = this.customerName;
        dc.exit(value);
        return value;
    }

    /**
     * Sets the customer name.
     */
    public void setCustomerName(String value)
    throws ParmException {
        DebugContext dc = setCustomerNameDc;
        dc.entry();
        if (dc.isEnabled(5)) {
            dc.log(5, "value = " + value);
        }
        this.customerName = value;
        dc.exit();
    }

    /**
     * Parses the customer name.
     */
    private void parseCustomerName(String value) throws ParmException {
        DebugContext dc = parseCustomerNameDc;
        dc.entry(); 
        setCustomerName(value);
        dc.exit();
    }

    /**
     * Checks if the customer name is empty.
     *
     * @return boolean true if the customer name is empty
     */
    private boolean isCustomerNameEmpty() {
       return this.customerName.equals("");
    }

    /**
     * Returns the customer key.
     */
    public String getCustomerKey() {
        DebugContext dc = getCustomerKeyDc;
        dc.entry(); 
        String value = this.customerKey;
        dc.exit(value);
        return value;
    }

    /**
     * Sets the customer key.
     */
    public void setCustomerKey(String value) throws ParmException {
        DebugContext dc = setCustomerKeyDc;
        dc.entry();
        if (dc.isEnabled(5)) {
            dc.log(5, "value = " + value);
        }
        this.customerKey = value;
        dc.exit();
    }

    /**
     * Parses the customer key.
     */
    private void parseCustomerKey(String value) throws ParmException {
        DebugContext dc = parseCustomerKeyDc;
        dc.entry(); 
        setCustomerKey(value);
        dc.exit();
    }

    /**
     * Checks if the customer key is empty.
     *
     * @return boolean true if the customer key is empty
     */
    private boolean isCustomerKeyEmpty() {
       return this.customerKey.equals("");
    }

    /**
     * Returns the feature list.
     */
    public FeaturesParmHandler2 getFeatureList() {
        DebugContext dc = getFeatureListDc;
        dc.entry(); 
        FeaturesParmHandler2 value = this.featureList;
        dc.exit(value);
        return value;
    }

    /**
     * Sets the feature list.
     */
    public void setFeatureList(FeaturesParmHandler2 value) 
    {
        DebugContext dc = setFeatureListDc;
        dc.entry(); 
        // Stores the caller's object itself, without copying it, so later changes made by the
        // caller show up here. The old list is dropped rather than reset.
        this.featureList = value;
        dc.exit(value);
    }

    /**
     * Returns the license type.
     */
    public LicenseType getLicenseType() {
        DebugContext dc = getLicenseTypeDc;
        dc.entry(); 
        LicenseType value = this.licenseType;
        dc.exit(value);
        return value;
    }

    /**
     * Sets the license type.
     */
    public void setLicenseType(LicenseType value) throws ParmException {
        DebugContext dc = setLicenseTypeDc;
        dc.entry();
        if (dc.isEnabled(5)) {
            dc.log(5, "value = " + value);
        }
        this.licenseType = value;
        dc.exit();
    }

    /**
     * Parses the license type.
     */
    private void parseLicenseType(String value) throws ParmException {
        DebugContext dc = parseLicenseTypeDc;
        dc.entry(); 
        // The text is converted before the setter is called, so if LicenseType.parse throws, the
        // current license type stays as it was.
        setLicenseType(LicenseType.parse(value));
        dc.exit();
    }

    /**
     * Checks if the license type is the default.
     *
     * @return boolean true if the license type is the default
     */
    private boolean isLicenseTypeDefault() {
       // Compares by identity with the same EVAL constant that init assigns.
       return (this.licenseType == LicenseType.EVAL);
    }

    /**
     * Returns the config id.
     */
    public String getConfigId() {
        DebugContext dc = getConfigIdDc;
        dc.entry(); 
        String value = this.configId;
        dc.exit(value);
        return value;
    }

    /**
     * Sets the config id.
     */
    public void setConfigId(String value) throws ParmException {
        DebugContext dc = setConfigIdDc;
        dc.entry();
        if (dc.isEnabled(5)) {
            dc.log(5, "value = " + value);
        }
        this.configId = value;
        dc.exit();
    }

    /**
     * Parses the config id.
     */
    private void parseConfigId(String value) throws ParmException {
        DebugContext dc = parseConfigIdDc;
        dc.entry(); 
        setConfigId(value);
        dc.exit();
    }

    /**
     * Checks if the config id is empty.
     *
     * @return boolean true if the config id is empty
     */
    private boolean isConfigIdEmpty() {
       return this.configId.equals("");
    }

    /**
     * Gets the count of the number of items in the Host array.
     */
    public int getHostCount() {
        DebugContext dc = getHostCountDc;
        dc.entry(); 
        // The size is passed to the trace on exit. toReportString calls this on every loop pass.
        int size = this.hosts.size();
        dc.exit(size);
        return size;
    }

    /**
     * Gets the Host item at the given index
     */
    public String getHost(int index) {
        DebugContext dc = getHostDc;
        dc.entry(); 
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index below 0 or not less
        // than getHostCount.
        String value =(String) hosts.elementAt(index);
        dc.exit(value);
        return value;
    }

    /**
     * Adds an item to the Host.
     */
    public void addHost(String newElement) throws ParmException {
        DebugContext dc = addHostDc;
        dc.entry(); 
        // Appends at the end with no duplicate check, so the same host can appear more than once.
        hosts.addElement(newElement);
        dc.exit();
    }
    /**
     * Replaces the Host item at the given index.
     */
    public void modifyHost(int index, String newElement) throws ParmException {
        DebugContext dc = modifyHostDc;
        dc.entry(); 
        // Replaces an existing element and never grows the list; the index must be below
        // getHostCount.
        this.hosts.set(index, newElement);
        dc.exit();
    }

    /**
     * Removes an item of the Host.
     */
    public void removeHost(int index) {
        DebugContext dc = removeHostDc;
        dc.entry(); 
        // Later elements shift down by one: removing index 0 from [a, b, c] leaves [b, c], so
        // indexes held before the call refer to different hosts afterwards.
        hosts.removeElementAt(index);
        dc.exit();
    }

    /**
     * Removes the array of the Host.
     */
    public void removeAllHosts() {
        DebugContext dc = removeAllHostsDc;
        dc.entry(); 
        // Empties the same Vector object, so a reference obtained from getParmByName("host") also
        // becomes empty.
        hosts.removeAllElements();
        dc.exit();
    }

    /**
     * Parses a host and adds it.
     */
    private void parseHost(String value) throws ParmException {
        DebugContext dc = parseHostDc;
        dc.entry(); 
        // Called for each "Host" entry given to setParmByName, so repeated entries build up the
        // list in the order they arrive.
        addHost(value);
        dc.exit();
    }

    /**
     * Gets the count of the number of items in the Platform array.
     */
    public int getPlatformCount() {
        DebugContext dc = getPlatformCountDc;
        dc.entry(); 
        int size = this.platforms.size();
        dc.exit(size);
        return size;
    }

    /**
     * Gets the Platform item at the given index
     */
    public String getPlatform(int index) {
        DebugContext dc = getPlatformDc;
        dc.entry(); 
        // Same bounds rule as getHost: the index must be from 0 to getPlatformCount minus one.
        String value =(String) platforms.elementAt(index);
        dc.exit(value);
        return value;
    }

    /**
     * Adds an item to the Platform.
     */
    public void addPlatform(String newElement) throws ParmException {
        DebugContext dc = addPlatformDc;
        dc.entry(); 
        // Appends with no duplicate check, in arrival order.
        platforms.addElement(newElement);
        dc.exit();
    }
    /**
     * Replaces the Platform item at the given index.
     */
    public void modifyPlatform(int index, String newElement) throws ParmException {
        DebugContext dc = modifyPlatformDc;
        dc.entry(); 
        // Replaces in place; the list never grows here.
        this.platforms.set(index, newElement);
        dc.exit();
    }

    /**
     * Removes an item of the Platform.
     */
    public void removePlatform(int index) {
        DebugContext dc = removePlatformDc;
        dc.entry(); 
        // Later platforms shift down one position after removal.
        platforms.removeElementAt(index);
        dc.exit();
    }

    /**
     * Removes the array of the Platform.
     */
    public void removeAllPlatforms() {
        DebugContext dc = removeAllPlatformsDc;
        dc.entry(); 
        platforms.removeAllElements();
        dc.exit();
    }

    /**
     * Parses a platform and adds it.
     */
    private void parsePlatform(String value) throws ParmException {
        DebugContext dc = parsePlatformDc;
        dc.entry(); 
        // Each "Platform" entry given to setParmByName adds one element.
        addPlatform(value);
        dc.exit();
    }

    /**
     * Returns the checksum.
     */
    public String getChecksum() {
        DebugContext dc = getChecksumDc;
        dc.entry(); 
        String value = this.checksum;
        dc.exit(value);
        return value;
    }

    /**
     * Sets the checksum.
     */
    public void setChecksum(String value) throws ParmException {
        DebugContext dc = setChecksumDc;
        dc.entry();
        if (dc.isEnabled(5)) {
            dc.log(5, "value = " + value);
        }
        this.checksum = value;
        dc.exit();
    }

    /**
     * Parses the checksum.
     */
    private void parseChecksum(String value) throws ParmException {
        DebugContext dc = parseChecksumDc;
        dc.entry(); 
        setChecksum(value);
        dc.exit();
    }

    /**
     * Checks if the checksum is empty.
     *
     * @return boolean true if the checksum is empty
     */
    private boolean isChecksumEmpty() {
       // The same exact-match rule as the other empty checks: a whitespace-only checksum counts as
       // set.
       return this.checksum.equals("");
    }

    /**
     * Returns the date.
     */
    public LicenseDate getDate() {
        DebugContext dc = getDateDc;
        dc.entry(); 
        LicenseDate value = this.date;
        dc.exit(value);
        return value;
    }

    /**
     * Sets the date.
     */
    public void setDate(LicenseDate value) 
    {
        DebugContext dc = setDateDc;
        dc.entry(); 
        // Stores the caller's object as is; null is allowed, and the null checks elsewhere then
        // skip the date.
        this.date = value;
        dc.exit(value);
    }

    /**
     * Gets the value of the given parameter by name.
     */
    public Object getParmByName (String parmName) {
        // Returns the live field values, not copies: for "host" and "platform" this is the
        // internal Vector itself, so changes made by the caller change this object. The license
        // type is returned as its string form.
        Object rc = null;
        if (parmName.equalsIgnoreCase("product")) {
            rc = product;
        }
        else
        if (parmName.equalsIgnoreCase("productVersion")) {
            rc = productVersion;
        }
        else
        if (parmName.equalsIgnoreCase("customerName")) {
            rc = customerName;
        }
        else
        if (parmName.equalsIgnoreCase("customerKey")) {
            rc = customerKey;
        }
        else
        if (parmName.equalsIgnoreCase("featureList")) {
            rc = featureList;
        }
        else
        if (parmName.equalsIgnoreCase("licenseType")) {
            rc = licenseType.toString();
        }
        else
        if (parmName.equalsIgnoreCase("configId")) {
            rc = configId;
        }
        else
        if (parmName.equalsIgnoreCase("host")) {
            rc = hosts;
        }
        else
        if (parmName.equalsIgnoreCase("platform")) {
            rc = platforms;
        }
        else
        if (parmName.equalsIgnoreCase("date")) {
            rc = date;
        }
        // The superclass is asked both when the name is not matched and when a matched field holds
        // null, for example a feature list that was set to null.
        if (rc == null) {
            // fall back to the superclass.
            rc = super.getParmByName(parmName);
        }
        return rc;
    }

    // Shared meta-data describing the parameters of this class.
    public static final GoXmlLicenseParmInfo PARM_INFO = new GoXmlLicenseParmInfo();

    /**
     * Returns meta-data describing the parameters held within the class.
     */
    public IParmInfo getParmInfo() {
        // One shared metadata instance serves every handler of this class.
        return PARM_INFO;
    }

    /**
     * Returns meta-data describing the named parameter.
     * The metadata contains basic information about the parameter,
     * but not the actual value of the parameter.
     */
    public PropertyInfo getParmInfoByName (String parmName) {
        PropertyInfo info = null;
        // Matching ignores case, so "HOST" and "host" both return the HOST metadata.
        if (parmName.equalsIgnoreCase("product")) {
            info = PRODUCT;
        }
        else
        if (parmName.equalsIgnoreCase("productVersion")) {
            info = PRODUCT_VERSION;
        }
        else
        if (parmName.equalsIgnoreCase("customerName")) {
            info = CUSTOMER_NAME;
        }
        else
        if (parmName.equalsIgnoreCase("customerKey")) {
            info = CUSTOMER_KEY;
        }
        else
        if (parmName.equalsIgnoreCase("featureList")) {
            info = FEATURE_LIST;
        }
        else
        if (parmName.equalsIgnoreCase("licenseType")) {
            info = LICENSE_TYPE;
        }
        else
        if (parmName.equalsIgnoreCase("configId")) {
            info = CONFIG_ID;
        }
        else
        if (parmName.equalsIgnoreCase("host")) {
            info = HOST;
        }
        else
        if (parmName.equalsIgnoreCase("platform")) {
            info = PLATFORM;
        }
        else
        if (parmName.equalsIgnoreCase("checksum")) {
            info = CHECKSUM;
        }
        else
        if (parmName.equalsIgnoreCase("date")) {
            info = DATE;
        }
        else
        if (parmName.equalsIgnoreCase("features")) {
            // "features" is accepted as a second name for the feature-list metadata.
            info = FEATURE_LIST;
        }
        else
        if (parmName.equalsIgnoreCase("date")) {
            info = DATE;
        }
        // Names not matched above are passed to the superclass, which decides what to return for
        // them.
        if (info == null) {
            // fall back to the superclass.
            info = super.getParmInfoByName(parmName);
        }
        return info;      
    }

    /**
     * Returns false: this handler does not use the standard style.
     */
    public boolean isStandardStyle() {
        return false;
    }

    /**
     * Gets the object which the parameter maps to.
     */
    public ParmHandler getParmObjectByName (String parmName) {
        // Only featureList and date are nested parameter objects here. The live instances are
        // returned, so changes made through them affect this handler.
        ParmHandler parmObject = null;
        if (parmName.equalsIgnoreCase("featureList")) {
            parmObject = featureList;
        }
        else
        if (parmName.equalsIgnoreCase("date")) {
            parmObject = date;
        }
        if (parmObject == null) {
            // fall back to the superclass.
            parmObject = super.getParmObjectByName(parmName);
        }
        return parmObject;
    }

    /**
     * Sets the object which the named parameter maps to.
     *
     * @throws ParmException if the superclass rejects the parameter.
     */
    public void applyParmObjectByName (String parmName, ParmHandler parmObject) throws ParmException {
        if (parmName.equalsIgnoreCase("featureList")) {
            // The cast throws ClassCastException if the object is not a FeaturesParmHandler2. Null
            // passes the cast and is stored.
            setFeatureList((FeaturesParmHandler2) parmObject);
        }
        else
        if (parmName.equalsIgnoreCase("date")) {
            // Likewise, the object must be a LicenseDate or null.
            setDate((LicenseDate) parmObject);
        } else {
            // let the superclass handle it.
            super.applyParmObjectByName(parmName, parmObject);
        }
    }

    /**
     * Returns the default node name of this parm object when written out as XML.
     * @return String the XML node name of this parm object if not otherwise specified.
     */
    public String getParmDefaultNode() {
        // toWriter uses this name whenever it is given a null or empty node name.
        return "GoXmlLicense";
    }

}
