/*
 * Holds the state and behaviour that format nodes share: a definition element, a transient
 * structure tree not yet merged into it, a string property map and a list of extra element paths.
 * loadAttributes reads name/value attribute elements, offering each pair to the subclass's
 * applyAttribute before keeping it as a property, and writeAttributes writes them back in a fixed
 * order. Structures are built by feeding StructureUtil the source that createDataSource or
 * createDataSourceFrom returns; both return null at this level. The pending tree moves into the
 * definition element through buildAttributeMap and copyElement, and writeAttributes detaches the
 * definition into the written output.
 */
package com.selverix.transform.gui.model;

import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.util.StructureUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public abstract class BaseStructure implements FormatNode {
    /**
     * Both context and project are set to the same ProjectModel by the constructor, and getProject
     * returns context.
     */
    protected ProjectModel context;
    protected ProjectModel project;
    protected DataFormat subinputData;
    protected Map attributes;
    protected org.jdom.Element element;
    /**
     * A structure tree waiting to become the definition element; copyElement consumes it for
     * editable nodes and then sets it to null.
     */
    protected transient org.jdom.Element structure;
    /**
     * Path strings added by setDirectory, including those loaded from "MoreElement" attributes;
     * reset clears the list.
     */
    protected Collection moreElements;

    protected BaseStructure( ProjectModel context, DataFormat subinputData) {
        this.context = context;
        this.project = context;
        this.subinputData = subinputData;
    }

    /**
     * Copies another node: the element and tree references are shared, while properties and
     * children go into new collections, so later setProperty or setDirectory calls on this node
     * leave the other node's map and list unchanged.
     */
    protected BaseStructure( ProjectModel context, DataFormat subinputData, FormatNode anotherOne) {
        this( context, subinputData);
        if( anotherOne != null) {
            setElement( anotherOne.getElement());
            setTree( anotherOne.getTree());

            Map aCustomized = anotherOne.getProperties();
            if( aCustomized != null) {
                attributes = new HashMap();
                attributes.putAll( aCustomized);
            }

            Collection aDynamicElements = anotherOne.getChildren();
            if( aDynamicElements != null) {
                moreElements = new ArrayList();
                moreElements.addAll( aDynamicElements);
            }
        }
    }

    public org.jdom.Element getElement() {
        return element;
    }

    public org.jdom.Element getTree() {
        return structure;
    }

    public void setElement( org.jdom.Element element) {
        this.element = element;
    }

    public void setTree( org.jdom.Element structure) {
        this.structure = structure;
    }

    public ProjectModel getProject() {
        return context;
    }

    public DataFormat getNode() {
        return subinputData;
    }

    public void setNode( DataFormat subinputData) {
        this.subinputData = subinputData;
    }

    public Map getProperties() {
        return attributes;
    }

    /**
     * Never returns null: a missing map or a missing key both give "".
     */
    public String getProperty( String name) {
        String value = null;
        if( attributes != null)
            value = (String) attributes.get( name);

        if( value == null)
            value = "";
        return value;
    }

    /**
     * Empty values are ignored, so "" never creates the map and cannot overwrite an existing
     * entry; a null value throws NullPointerException at length().
     */
    public void setProperty( String name, String value) {
        if( value.length() > 0) {
            if( attributes == null)
                attributes = new HashMap();

            attributes.put( name, value);
        }
    }

    /**
     * Drops only the keys starting with "/", which are the subinput path entries, plus every extra
     * element path; all other properties stay.
     */
    public void reset() {
        if( attributes != null) {
            Iterator iter = attributes.keySet().iterator();
            while( iter.hasNext()) {
                Object key = iter.next();
                if( key instanceof String) {
                    if( ( (String) key).startsWith( "/")) {
                        iter.remove();
                    }
                }
            }
        }

        if( moreElements != null) {
            moreElements.clear();
        }
    }

    /**
     * Empty entries get getFilePath(n), which is "" here, and the rest are expanded by
     * context.evaluate; results are written back into the array that getStructureFiles returned,
     * and a null array passes through as null.
     */
    public String[] getStructureFilePaths() {
        String[] ss = getStructureFiles();
        if( ss != null) {
            for( int n = 0; n < ss.length; n++) {
                if( ss[ n].length() == 0)
                    ss[ n] = getFilePath( n);
                else
                    ss[ n] = context.evaluate( ss[ n]);
            }

            return ss;
        }
        return ss;
    }

    public String[] getTargetFiles() {
        return getStructureFilePaths();
    }

    public String getFilePath( int index) {
        return "";
    }

    public String[] getInstanceFilePaths() {
        String[] ss = getInstanceFiles();
        if( ss != null) {
            for( int n = 0; n < ss.length; n++)
                ss[ n] = context.evaluate( ss[ n]);
            return ss;
        }
        return ss;
    }

    public String[] getOutputFiles() {
        return getInstanceFilePaths();
    }

    /**
     * The structure StructureUtil produces is detached from any parent so the caller can attach it
     * somewhere else.
     */
    public Element buildElement( boolean isSource) throws Exception {
        StructureUtil su = new StructureUtil();
        su.setSourceInfo( createDataSource( isSource));
        org.jdom.Element structure = su.getStructure();
        return (Element) structure.detach();
    }

    public com.selverix.transform.util.SourceInfo createDataSource( boolean isSource) throws Exception {
        return null;
    }

    /**
     * Unlike buildElement, the result is returned without being detached.
     */
    public org.jdom.Element transformElement( org.jdom.Element root) throws Exception {
        StructureUtil su = new StructureUtil();
        su.setSourceInfo( createDataSourceFrom( root));
        return su.getStructure();
    }

    /**
     * Pretty-prints with a three-space indent as UTF-8 to standard output; any exception is
     * printed and swallowed.
     */
    public static void printXml( org.jdom.Element root) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            XMLOutputter xo = new XMLOutputter( org.jdom.output.Format.getPrettyFormat().setIndent( "   "));
            xo.output( root, bo);
            String s = bo.toString( "UTF-8");
            System.out.println( s);
        }
        catch( Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings( "rawtypes")
	protected org.jdom.Element selectElement( org.jdom.Element root, String path) throws Exception {
        StringTokenizer st = new StringTokenizer( path, "/");
        if( !st.hasMoreTokens())
            root = null;
        else if( !st.nextToken().equals( root.getName())) {
            root = null;
        }
        else {
            while( st.hasMoreTokens()) {
                String node = st.nextToken();
                root = root.getChild( node);
                if( root == null)
                    break;
            }
        }

        if( root != null)
            root = transformElement( root);
        return root;
    }

    @SuppressWarnings( "rawtypes")
	protected org.jdom.Element selectElementLoose( org.jdom.Element root, String path) throws Exception {
        StringTokenizer st = new StringTokenizer( path, "/");
        if( !st.hasMoreTokens())
            root = null;
        else if( !st.nextToken().equals( root.getName()))
            root = null;
        else {
            while( st.hasMoreTokens()) {
                String node = st.nextToken();

                org.jdom.Element tmp = root.getChild( node);
                if( tmp == null) {
                    tmp = root.getChild( node, root.getNamespace());
                    if( tmp == null) {
                        List children = root.getChildren();
                        Iterator it = children.iterator();
                        while( it.hasNext()) {
                            tmp = (org.jdom.Element) it.next();
                            if( tmp.getQualifiedName().equals( node))
                                break;
                            // Cleared after each mismatch, so scanning every child without a match
                            // leaves tmp null and ends the walk.
                            tmp = null;
                        }
                    }
                }
                root = tmp;
                if( root == null)
                    break;
            }
        }

        if( root != null)
            root = transformElement( root);
        return root;
    }

    public com.selverix.transform.util.SourceInfo createDataSourceFrom( org.jdom.Element root) throws Exception {
        return null;
    }

    @SuppressWarnings( "rawtypes")
	protected Map buildAttributeMap( boolean isSource) {
        Map pm = new HashMap();
        pm.put( "id", getNode().getName());

        if( isSource && isEditable()) {
            if( !isLoaded() && structure != null)
                pm.put( "structure", structure.detach());
        }

        pm.put( "format", DataFormat.getFormatName( getType()));
        return pm;
    }

    @SuppressWarnings( "rawtypes")
	public org.jdom.Element copyElement( org.jdom.Element element) {
        if( moreElements != null) {
            Iterator iter = moreElements.iterator();
            while( iter.hasNext()) {
                try {
                    selectElementLoose( element, (String) iter.next());
                }
                catch( Exception ex) {
                }
            }
        }

        if( isEditable()) {
            if( !isLoaded() && structure != null)
                this.element = element = structure;
            else
                this.element = element;
            structure = null;
        }
        return element;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Content equality is delegated to the subclass, and the cast depends on equalsContent
     * returning false for other types. Properties must be equal, but element and structure are
     * compared only by whether they are present, not by their content.
     */
    public boolean equals( Object another) {
        if( !equalsContent( another))
            return false;

        BaseStructure anotherOne = (BaseStructure) another;
        return ( attributes == null ? anotherOne.attributes == null : attributes.equals( anotherOne.attributes)) &&
               ( ( element == null && anotherOne.element == null) || ( element != null && anotherOne.element != null)) &&
               ( ( structure == null && anotherOne.structure == null) || ( structure != null && anotherOne.structure != null));
        // note: we ignore the difference of moreElements
    }

    protected abstract boolean equalsContent( Object another);

    public Collection getChildren() {
        return moreElements;
    }

    /**
     * Appends without checking, so duplicate paths are kept and later written once each.
     */
    public void setDirectory( String path) {
        if( moreElements == null)
            moreElements = new ArrayList();
        moreElements.add( path);
    }

    @SuppressWarnings( "rawtypes")
	public void loadAttributes( List attrElements, org.jdom.Element subinputs) throws ResourceException {
        Iterator iter = attrElements.iterator();
        while( iter.hasNext()) {
            org.jdom.Element ele = (org.jdom.Element) iter.next();
            String[] pair = ProjectModel.readNameValue( ele);
            if( "MoreElement".equals( pair[0]))
                setDirectory( pair[ 1]);
            else if( !applyAttribute( pair[ 0], pair[ 1])) {
                // subinput path: the value is the element's text
                if( pair[ 0].startsWith( "/"))
                    pair[ 1] = ele.getText();
                setProperty( pair[ 0], pair[ 1]);
            }
        }

        readSubinputs( subinputs);
    }

    protected abstract boolean applyAttribute( String name, String value);

    protected void readSubinputs( org.jdom.Element subinputs) throws ResourceException {}

    /**
     * Write order is: subclass attributes, then "MoreElement" entries, then properties (keys
     * starting with "/" become Attribute elements holding their value as CDATA). Only editable
     * source nodes with a definition element append it, detached from its previous parent.
     */
    public void writeAttributes( org.jdom.Element element, boolean isSource) {
        writeFormatAttributes( element, isSource);

        if( moreElements != null) {
            Iterator iter = moreElements.iterator();
            while( iter.hasNext())
                ProjectModel.addAttribute( element, "MoreElement", (String) iter.next());
        }

        if( attributes != null) {
            Iterator iter = attributes.entrySet().iterator();
            while( iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // subinput paths are written as Attribute elements with CDATA content
                if( key.startsWith( "/")) {
                    org.jdom.Element attribute = new org.jdom.Element( "Attribute", ProjectModel.xmlNamespace);
                    attribute.setAttribute( "name", key, ProjectModel.xmlNamespace);
                    attribute.addContent( new CDATA( value));
                    element.addContent( attribute);
                }
                else {
                    ProjectModel.addAttribute( element, key, value);
                }
            }
        }

        if( !isSource || !isEditable() || this.element == null)
            return;

        element.addContent( copyDefinition());
    }

    public org.jdom.Element copyDefinition() {
        return (org.jdom.Element) element.detach();
    }

    protected abstract void writeFormatAttributes( org.jdom.Element element, boolean isSource);

    @SuppressWarnings( "rawtypes")
	public static boolean areSubinputsEqual( List list, List otherList) {
        boolean same = list.size() == otherList.size();
        if( same) {
            Iterator iter = list.iterator();
            Iterator otherIter = otherList.iterator();
            FormatNode formatNode, otherFormatNode;
            while( iter.hasNext() && otherIter.hasNext()) {
                DataFormat subdata = (DataFormat) iter.next();
                formatNode = subdata.getFormatData();
                DataFormat otherSubdata = (DataFormat) otherIter.next();
                otherFormatNode = otherSubdata.getFormatData();
                if( !subdata.getName().equals( otherSubdata.getName()) || !formatNode.isSameStructure( otherFormatNode)) {
                    same = false;
                    break;
                }
            }
        }
        return same;
    }

    @SuppressWarnings( "rawtypes")
	public static boolean areSubinputListsIdentical( List list, List otherList) {
        boolean same = list.size() == otherList.size();
        if( same) {
            Iterator iter = list.iterator();
            Iterator otherIter = otherList.iterator();
            DataFormat subdata, otherSubdata;
            while( iter.hasNext() && otherIter.hasNext()) {
                subdata = (DataFormat) iter.next();
                otherSubdata = (DataFormat) otherIter.next();
                if( !subdata.equals( otherSubdata)) {
                    same = false;
                    break;
                }
            }
        }
        return same;
    }

    /**
     * Does nothing at this level.
     */
    public void clearDirty() {
    }
}
