/*
 * Models an input made of an ordered list of subinputs, each a DataFormat with its own FormatNode,
 * together with a preparser class name and an optional root name. File, structure and instance
 * queries flatten the children: their lists are joined in subinput order, and an index is mapped
 * to one child by subtracting each child's count until it falls inside that child's range.
 * Persistence writes preparser and root as attributes and each child under a Subinputs element;
 * readSubinputs rebuilds the children from that element. buildElement collects each child's
 * data-source property map, has the preparser merge them into one structure, then passes each
 * child its own structure through copyElement.
 */
package com.selverix.transform.gui.model;

import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.Preparser;
import com.selverix.transform.parser.DefaultPreparser;
import com.selverix.transform.parser.SimpleMergePreparser;
import com.selverix.transform.util.XmlHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SubinputsStructure extends TreePathFilter {
    /**
     * Compared by equalsContent and isSameStructure; only setEnabled changes it.
     */
    private boolean enabled = true;

    /**
     * A class name; "" selects DefaultPreparser in instantiatePreparser.
     */
    private String preparser = "";
    /**
     * "" means buildElement leaves the preparser's root unset.
     */
    private String root = "";
    /**
     * DataFormat entries; their order sets the flattened index used by every file and read method
     * below.
     */
    private List subinputs = new ArrayList();

    public SubinputsStructure( ProjectModel context, DataFormat subinputData) {
        this( context, subinputData, null);
    }

    public SubinputsStructure( ProjectModel context, DataFormat subinputData, FormatNode anotherOne) {
        super( context, subinputData, anotherOne);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPreparser() {
        return preparser;
    }

    public String getRoot() {
        return root;
    }

    public List getSubinputs() {
        return subinputs;
    }

    /**
     * Null is stored as an empty string, so equality checks and the length checks in
     * writeFormatAttributes never meet null.
     */
    public void setPreparser( String preparser) {
        if( preparser != null)
            this.preparser = preparser;
        else
            this.preparser = "";
    }

    /**
     * Stores null as "", as setPreparser does.
     */
    public void setRoot( String root) {
        if( root != null)
            this.root = root;
        else
            this.root = "";
    }

    public void setEnabled( boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Subinputs must be equal by DataFormat.equals here, while isSameStructure compares only names
     * and structures.
     */
    protected boolean equalsContent( Object another) {
        if( !( another instanceof SubinputsStructure))
            return false;

        SubinputsStructure anotherOne = (SubinputsStructure) another;
        return preparser.equals( anotherOne.preparser) &&
               root.equals( anotherOne.root) &&
               BaseStructure.areSubinputListsIdentical( subinputs, anotherOne.subinputs) &&
               enabled == anotherOne.enabled;
    }

    /**
     * Claims only "preparser" and "root"; returning false lets BaseStructure.loadAttributes keep
     * any other pair as a property.
     */
    protected boolean applyAttribute( String name, String value) {
        if( "preparser".equals( name))
            setPreparser( value);
        else if( "root".equals( name))
            setRoot( value);
        else
            return false;

        return true;
    }

    /**
     * Each Subinput child in the project namespace is loaded from its id, format and Attribute
     * children and added to the list. Any remaining child element is taken as that subinput's
     * structure tree.
     */
    protected void readSubinputs( Element subinputsElement) throws ResourceException {
        if( subinputsElement == null)
            return;

        List inputs = subinputsElement.getChildren( "Subinput", ProjectModel.xmlNamespace);
        Iterator iter = inputs.iterator();
        while( iter.hasNext()) {
            Element source = (Element) iter.next();
            String id = XmlHelper.getAttributeValue( source, "id", ProjectModel.xmlNamespace);
            String format = XmlHelper.getAttributeValue( source, "format", ProjectModel.xmlNamespace);
            List attrElements = source.getChildren( "Attribute", ProjectModel.xmlNamespace);
            DataFormat subdata = DataFormat.load( context, id, ProjectModel.getFormatIndex( format), attrElements, null);
            subinputs.add( subdata);

            // JDOM's getChildren list is live, so removeAll also takes the Attribute elements out
            // of source; DataFormat.load has already been given them.
            List structures = source.getChildren();
            structures.removeAll( attrElements);
            // The subinput is already in the list when this throws, and the message carries its
            // id.
            if( structures.size() > 1)
                throw new ResourceException( "projectInvalidMappings", new String[] { id});
            if( structures.size() == 1) {
                FormatNode formatNode = subdata.getFormatData();
                formatNode.setTree( (Element) structures.get( 0));
            }
        }
    }

    /**
     * Empty preparser and root are omitted, and the Subinputs element is written only when at
     * least one subinput exists; each child writes itself through toElement.
     */
    protected void writeFormatAttributes( Element element, boolean isSource) {
        if( preparser.length() > 0)
            ProjectModel.addAttribute( element, "preparser", preparser);
        if( root.length() > 0)
            ProjectModel.addAttribute( element, "root", root);

        if( subinputs.size() > 0) {
            Element subinputsElement = new Element( "Subinputs", ProjectModel.xmlNamespace);
            element.addContent( subinputsElement);

            Iterator iter = subinputs.iterator();
            while( iter.hasNext()) {
                DataFormat subdata = (DataFormat) iter.next();
                Element subinputElement = subdata.toElement( isSource, true);
                subinputsElement.addContent( subinputElement);
            }
        }
    }

    public int getType() {
        return DataFormat.FORMAT_MULTIPLEINPUTS;
    }

    /**
     * True when any subinput reports at least one structure path.
     */
    public boolean isStructured() {
        return getStructureFilePaths().length > 0;
    }

    /**
     * True exactly when at least one subinput exists.
     */
    public boolean hasStructureName() {
        if( subinputs.size() == 0)
            return false;

        return true;
    }

    /**
     * Concatenates each child's list, skipping null ones: children with ["a1","a2"] and ["b1"]
     * give ["a1","a2","b1"].
     */
    public String[] getStructureFiles() {
        List structures = new ArrayList();

        Iterator iter = subinputs.iterator();
        while( iter.hasNext()) {
            DataFormat subdata = (DataFormat) iter.next();
            FormatNode formatNode = subdata.getFormatData();

            String[] substructures = formatNode.getStructureFiles();
            if( substructures != null) {
                for( int n = 0; n < substructures.length; n++)
                    structures.add( substructures[ n]);
            }
        }

        return (String[]) structures.toArray( new String[0]);
    }

    public String[] getStructureFilePaths() {
        List structures = new ArrayList();

        Iterator iter = subinputs.iterator();
        while( iter.hasNext()) {
            DataFormat subdata = (DataFormat) iter.next();
            FormatNode formatNode = subdata.getFormatData();

            String[] substructures = formatNode.getStructureFilePaths();
            if( substructures != null) {
                for( int n = 0; n < substructures.length; n++)
                    structures.add( substructures[ n]);
            }
        }

        return (String[]) structures.toArray( new String[0]);
    }

    /**
     * Prefixes each flattened path with its subinput's name, such as "orders: x.xsd". The counter
     * walks the array in step with getStructureFilePaths, so each child must return lists of the
     * same length on both calls.
     */
    public String[] getTargetFiles() {
        String[] structures = getStructureFilePaths();

        Iterator iter = subinputs.iterator();
        int count = 0;
        while( iter.hasNext()) {
            DataFormat subdata = (DataFormat) iter.next();
            String id = subdata.getName();
            FormatNode formatNode = subdata.getFormatData();

            String[] substructures = formatNode.getStructureFilePaths();
            if( substructures != null) {
                for( int n = 0; n < substructures.length; n++) {
                    structures[ count] = id + ": " + structures[ count];
                    count++;
                }
            }
        }

        return structures;
    }

    /**
     * Maps a flattened index to one child using getStructureFiles counts: with counts 2 and 3,
     * index 3 skips the first child (count becomes 2) and asks the second for index 1. An index
     * past the end gives -1.
     */
    public int getStructureSize( int index) {
        int count = 0;

        Iterator iter = subinputs.iterator();
        while( iter.hasNext()) {
            DataFormat subdata = (DataFormat) iter.next();
            FormatNode formatNode = subdata.getFormatData();

            String[] substructures = formatNode.getStructureFiles();
            if( substructures != null) {
                if( ( index - count) < substructures.length)
                    return formatNode.getStructureSize( index - count);
                count += substructures.length;
            }
        }

        return -1;
    }

    /**
     * Same index mapping as getStructureSize; an index past the end gives null.
     */
    public String readStructure( int index) throws Exception {
        int count = 0;

        Iterator iter = subinputs.iterator();
        while( iter.hasNext()) {
            DataFormat subdata = (DataFormat) iter.next();
            FormatNode formatNode = subdata.getFormatData();

            String[] substructures = formatNode.getStructureFiles();
            if( substructures != null) {
                if( ( index - count) < substructures.length)
                    return formatNode.readStructure( index - count);
                count += substructures.length;
            }
        }

        return null;
    }

    /**
     * Children must match by name and isSameStructure, in the same order.
     */
    public boolean isSameStructure( FormatNode another) {
        if( !( another instanceof SubinputsStructure))
            return false;

        SubinputsStructure anotherOne = (SubinputsStructure) another;
        return preparser.equals( anotherOne.preparser) &&
               root.equals( anotherOne.root) &&
               BaseStructure.areSubinputsEqual( subinputs, anotherOne.subinputs) &&
               enabled == anotherOne.enabled;
    }

    /**
     * True when any subinput reports at least one instance path.
     */
    public boolean canSerialize() {
        return getInstanceFilePaths().length > 0;
    }

    /**
     * False when there are no subinputs, when any child has no instance, or when checking a child
     * throws.
     */
    public boolean hasInstance() {
        if( subinputs.size() == 0)
            return false;

        try {
            Iterator iter = subinputs.iterator();
            FormatNode formatNode;
            while( iter.hasNext()) {
                formatNode = ( (DataFormat) iter.next()).getFormatData();
                if( !formatNode.hasInstance())
                    return false;
            }
        }
        catch( Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Concatenates each child's instance files in subinput order, skipping null lists.
     */
    public String[] getInstanceFiles() {
        List instances = new ArrayList();

        Iterator iter = subinputs.iterator();
        while( iter.hasNext()) {
            DataFormat subdata = (DataFormat) iter.next();
            FormatNode formatNode = subdata.getFormatData();
            String[] subinstances = formatNode.getInstanceFiles();
            if( subinstances != null) {
                for( int n = 0; n < subinstances.length; n++)
                    instances.add( subinstances[ n]);
            }
        }

        return (String[]) instances.toArray( new String[0]);
    }

    /**
     * Same concatenation over the children's evaluated instance paths.
     */
    public String[] getInstanceFilePaths() {
        List instances = new ArrayList();

        Iterator iter = subinputs.iterator();
        while( iter.hasNext()) {
            DataFormat subdata = (DataFormat) iter.next();
            FormatNode formatNode = subdata.getFormatData();
            String[] subinstances = formatNode.getInstanceFilePaths();
            if( subinstances != null) {
                for( int n = 0; n < subinstances.length; n++)
                    instances.add( subinstances[ n]);
            }
        }

        return (String[]) instances.toArray( new String[0]);
    }

    public boolean isValid() {
        return false;
    }

    /**
     * Prefixes each flattened path with its subinput name; an empty path is shown as "name:
     * <N/A>", so every child entry gets a visible line.
     */
    public String[] getOutputFiles() {
        String[] instances = getInstanceFilePaths();

        Iterator iter = subinputs.iterator();
        int count = 0;
        while( iter.hasNext()) {
            DataFormat subdata = (DataFormat) iter.next();
            String id = subdata.getName();
            FormatNode formatNode = subdata.getFormatData();
            String[] subinstances = formatNode.getInstanceFilePaths();
            if( subinstances != null) {
                for( int n = 0; n < subinstances.length; n++) {
                    if( instances[ count].length() > 0)
                        instances[ count] = id + ": " + instances[ count];
                    else
                        instances[ count] = id + ": <N/A>";
                    count++;
                }
            }
        }

        return instances;
    }

    /**
     * Index mapping as in getStructureSize, using getInstanceFiles counts; an index past the end
     * gives -1.
     */
    public int getInstanceOffset( int index) {
        int count = 0;

        Iterator iter = subinputs.iterator();
        while( iter.hasNext()) {
            DataFormat subdata = (DataFormat) iter.next();
            FormatNode formatNode = subdata.getFormatData();
            String[] subinstances = formatNode.getInstanceFiles();
            if( subinstances != null) {
                if( ( index - count) < subinstances.length)
                    return formatNode.getInstanceOffset( index - count);
                count += subinstances.length;
            }
        }

        return -1;
    }

    /**
     * Same mapping; an index past the end gives null.
     */
    public String readInstance( int index) throws Exception {
        int count = 0;

        Iterator iter = subinputs.iterator();
        while( iter.hasNext()) {
            DataFormat subdata = (DataFormat) iter.next();
            FormatNode formatNode = subdata.getFormatData();
            String[] subinstances = formatNode.getInstanceFiles();
            if( subinstances != null) {
                if( ( index - count) < subinstances.length)
                    return formatNode.readInstance( index - count);
                count += subinstances.length;
            }
        }

        return null;
    }

    public boolean hasInstanceName() {
        return false;
    }

    /**
     * Requires equal sizes and pairwise isSameInstance; unlike areSubinputsEqual, subinput names
     * are not compared.
     */
    public boolean isSameInstance( FormatNode another) {
        if( !( another instanceof SubinputsStructure))
            return false;

        SubinputsStructure anotherOne = (SubinputsStructure) another;
        boolean same = subinputs.size() == anotherOne.subinputs.size();
        if( same) {
            Iterator iter = subinputs.iterator();
            Iterator otherIter = anotherOne.subinputs.iterator();
            FormatNode formatNode, otherFormatNode;
            while( iter.hasNext() && otherIter.hasNext()) {
                DataFormat subdata = (DataFormat) iter.next();
                formatNode = subdata.getFormatData();
                DataFormat otherSubdata = (DataFormat) otherIter.next();
                otherFormatNode = otherSubdata.getFormatData();
                if( !formatNode.isSameInstance( otherFormatNode)) {
                    same = false;
                    break;
                }
            }
        }
        return same;
    }

    /**
     * Resets this node's path properties and extra paths, then every child's.
     */
    public void reset() {
        super.reset();

        Iterator iter = subinputs.iterator();
        while( iter.hasNext()) {
            DataFormat subdata = (DataFormat) iter.next();
            subdata.getFormatData().reset();
        }
    }

    public Preparser createPreparser() throws ResourceException {
        return instantiatePreparser( preparser);
    }

    /**
     * "" and "DefaultPreparser" map to DefaultPreparser, and "SimpleMergePreparser" to
     * SimpleMergePreparser. Any other name is loaded by reflection through its no-argument
     * constructor, and the listed failures become ResourceExceptions keyed by cause, with the
     * class name. A loaded class that is not a Preparser throws ClassCastException, which is not
     * caught.
     */
    public static Preparser instantiatePreparser( String className) throws ResourceException {
        Preparser preparser;
        try {
            if( className.length() == 0 || className.equals( "DefaultPreparser"))
                preparser = new DefaultPreparser();
            else if( className.equals( "SimpleMergePreparser"))
                preparser = new SimpleMergePreparser();
            else {
                Class preparserClass = Class.forName( className);
                preparser = (Preparser) preparserClass.newInstance();
            }
        }
        catch( InstantiationException e) {
            throw new ResourceException( "multipleinputsInstantiationException", new String[] { className});
        }
        catch( IllegalAccessException e) {
            throw new ResourceException( "multipleinputsIllegalAccessException", new String[] { className});
        }
        catch( ClassNotFoundException e) {
            throw new ResourceException( "multipleinputsClassNotFoundException", new String[] { className});
        }
        catch( NoClassDefFoundError err) {
            throw new ResourceException( "multipleinputsNoClassDefFoundException", new String[] { className});
        }

        return preparser;
    }

    /**
     * The preparser is created and given its root first, so a bad class name fails before any
     * child does any work.
     */
    public Element buildElement( boolean isSource) throws Exception {
        Preparser preparserInstance = createPreparser();

        if( root.length() > 0)
            preparserInstance.setRoot( root);

        int size = subinputs.size();
        Map[] sources = new Map[ size];
        for( int n = 0; n < size; n++) {
            DataFormat subdata = (DataFormat) subinputs.get( n);
            FormatNode formatNode = subdata.getFormatData();
            // Each entry is the property map of the child's data source for the same source/target
            // side.
            sources[ n] = formatNode.createDataSource( isSource).getPropMap();

            // put arguments
            Map map = formatNode.getProperties();
            if( map != null)
                sources[ n].putAll( map);
        }

        // The merge runs only after every child's map is built, since the preparser receives them
        // all together.
        Element element = preparserInstance.getInputsStructure( sources);
        for( int n = 0; n < size; n++) {
            DataFormat subdata = (DataFormat) subinputs.get( n);
            // Whatever the map holds under "structure" after merging is given back to that child;
            // copyElement turns it, or a pending tree, into the child's element.
            Element structure = (Element) sources[ n].get( "structure");
            subdata.getFormatData().copyElement( structure);
        }

        return element;
    }
}
