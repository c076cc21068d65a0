package com.selverix.transform.tree;

import com.selverix.transform.TransformException;
import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.expression.ContextUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This is internal MagicElement,
 * this MagicElement corresponds to the "TAG" in document template.
 * if the field is a regular field, then this will be a leaf Element,
 * else field is a Function or Expression, then this must have at least
 * one child.
 */

public class MagicElement extends Element implements Leaf {

  /*used to store properties of template*/
  protected Map propMap = new HashMap();

  /*the field is a Variable or Function or Expression*/
  protected SimpleField field = null;
  /**
   * Set only when the field is a Field, Function or Expression, and the cast throws unless the
   * object is a Field. Context lookups prefer it over this element's own values.
   */
  protected Field zField = null;

  protected Integer id;

  protected Integer sourceHash;

  /**
   * sign to show whether the corresponding node of this MagicElement has been set defined value
   */
  protected boolean isTriggered = false;
  protected int level = -1;
  /**
   * Null until processInfo or userDefineContext runs. It is Integer.MIN_VALUE when no context
   * string could be formed.
   */
  protected Integer context = null; 

  /*support user-definable context, when userDefineContext is true, then context string
    will be used as the context.*/
  protected List contextStr = null;
  protected boolean userDefineContext = false;
  protected boolean withinBlockContext = true; 

  protected boolean nodeMode = false;
  protected String userDefineContextString = null;
  protected List processActions = new LinkedList();

  protected int nodeType = 0; //0 sourceNode, 1 filterNode

  protected MagicProperties properties = null;  //used to store all properties

  /**
   * constructor, set name to indicate the qualified name of an
   * element in template,and create an id to uniquely identify
   * this MagicElement in the template document
   */
  public MagicElement(String name) {
    // The name is assigned directly rather than through setName, so it skips JDOM's name check. A
    // null namespace leaves the element in no namespace.
    super.name = name;
    setNamespace(null);
    id = CommonUtil.getUniqueID();
  }
  
  public MagicElement( String name, SimpleField field ) {
    super.name = name;
    setNamespace(null);
    this.field = field;
    if ( field instanceof Field || field instanceof Function 
              || field instanceof Expression ) {
      this.zField = (Field)field;
    }
    id = CommonUtil.getUniqueID();
  }

  /**
   * constructor, set name and field ID to uniquely identify this MagicElement
   * in the template document
   * @param name - name of the element
   * @param namespace - namespace of the element
   * @param field - field of the element
   */
  public MagicElement(String name, Namespace namespace, SimpleField field) {
    super.name = name;
    setNamespace(namespace);

    this.field = field;
    
    if ( field instanceof Field || field instanceof Function 
              || field instanceof Expression ) {
      this.zField = (Field)field;
    }
    
    id = CommonUtil.getUniqueID();
  }
  
  public MagicElement(String name, Namespace namespace ) {
    super.name = name;
    setNamespace(namespace);

    id = CommonUtil.getUniqueID();
  }

  /**
   * get text associated with this document,
   * for leaf element, this mean text inside leaf tag
   */
  public void getMagicText() throws TransformException {
    // A null field or a null value leaves the current text unchanged.
    if( field != null ) {
      String value;
      value = field.getValue();
      if( value != null )
        setText(value);
    }
  }

  /**
   * set field associated with this document
   * @param field - field associated with the element
   */
  public void setField(SimpleField field) { 
    this.field = field;
    // A field of any other type leaves the previous zField in place.
    if ( field instanceof Field || field instanceof Function 
         || field instanceof Expression ) {
      zField = (Field)field;
    }
  }

  /**
   * get field associated with this document
   * @return field associated with the element
   */
  public SimpleField getField() { return field; }
  
  public Field getZField() { return zField; }
  
  /**
   * get the id used to uniquely identify this document
   * @return id of this element
   */
  public Integer getID() { return id; }

  /**
   * set the level tag for the context
   * @param level - the level tag for the context
   */
  public void setLevel(int level) { this.level = level; }

	public int getLevel() { return level; }

  /**
   * set isTriggered tag for this document
   * @param triggered - boolean tell if this document's context is triggered
   */
  public void setIsTriggered( boolean triggered ) { isTriggered = triggered; }
  public boolean isTriggered() { return isTriggered; }

  public void setProp( String key, String value ) {
    propMap.put(key, value );
  }

  public Map getPropMap() { return propMap; }

  /**
   * is this a leaf?
   * @return if this is an leaf node
   */
  public boolean isLeaf()  {
    // Only child elements count, so text content alone keeps this a leaf.
    return getChildren().size() == 0;
  }

  public boolean isNode() { return nodeMode; }

  public void setNodeMode( boolean b ) { nodeMode = b; }

  public void addMagicContent(MagicElement me) {
    this.addContent(me);
  }

  /**
   * get the context associated with this tag
   */
  public Integer getContext() {
    // A zField's context always wins, even over one set by userDefineContext.
    if( zField != null )
      return zField.getContext();
    else
      return context;
  }

  /**
   * get the context string associated with this tag
   */
  public List getContextStr() {
    if( zField != null )
      return zField.getContextStr();
    else
      return contextStr;
  }

  /**
   * Fixes the context to the given string. The context becomes its String.hashCode, and
   * processInfo stops merging child contexts. A null argument throws NullPointerException.
   */
  public void userDefineContext( String contextStr ) {
    this.userDefineContextString = contextStr;
    this.contextStr = ContextUtil.makeContextList( contextStr );
    context = new Integer( contextStr.hashCode() );
    userDefineContext = true;
  }

  public String getUserDefineContextString() { return userDefineContextString; }

  private void updateContextStr( List source ) {
    contextStr = ContextUtil.getDupContext( contextStr, source );
  }

  /**
   * calculate and store the children and self's context.
   */
  public void processInfo() throws Exception {
    // Leaves and node-mode elements keep whatever context they already have.
    if( isLeaf() || nodeMode ) return;

    // Set once a merge yields an empty list. After that, merging stops and the context string
    // stays empty.
    boolean isMultipleDocRoot = false;
    for( Iterator it = this.getChildren().iterator(); it.hasNext(); ) {
      // Every child must be a MagicElement and every attribute a MagicAttribute, or the cast
      // throws. A block child's context string comes from its own processInfo, so children are
      // processed before their parent.
      MagicElement me = (MagicElement)it.next();
      
        if (!userDefineContext && !isMultipleDocRoot ) {
          this.updateContextStr( me.getContextStr() );
          if( contextStr != null && contextStr.size() == 0 ) {
            isMultipleDocRoot = true;
          }
        }
        // Each child is tested against the context merged so far, so child order changes the
        // outcome. Leaf children with no zField or a constant one keep their current flag, which
        // is true by default.
        if( me.isLeaf() ) {
          if( me.getZField() != null && ! me.getZField().isConstant() )
            me.setWithinBlockContext( ContextUtil.withinBlockContext( contextStr, me.getContextStr() ) );
        } else {
          me.setWithinBlockContext( ContextUtil.withinBlockContext( contextStr, me.getContextStr() ) );
        }
        
        for( Iterator aIt = me.getAttributes().iterator(); aIt.hasNext(); ) {
          MagicAttribute ma = (MagicAttribute)aIt.next();
          if (!userDefineContext && !isMultipleDocRoot ) {
            this.updateContextStr( ma.getContextStr() );
            if( contextStr != null && contextStr.size() == 0 ) {
              isMultipleDocRoot = true;
            }
          }
          ma.setWithinBlockContext( ContextUtil.withinBlockContext( contextStr, ma.getContextStr() ) );
        }
    }
    
    // This element's own attributes are merged only after all children.
    for( Iterator it1 = getAttributes().iterator(); it1.hasNext(); ) {
      MagicAttribute ma = (MagicAttribute)it1.next();
      if (!userDefineContext && !isMultipleDocRoot ) {
        this.updateContextStr( ma.getContextStr() );
        if( contextStr != null && contextStr.size() == 0 ) {
          isMultipleDocRoot = true;
        }
      }
      ma.setWithinBlockContext( ContextUtil.withinBlockContext( contextStr, ma.getContextStr() ) );

    }

    // MIN_VALUE marks a missing context string, kept apart from the hash of a list.
    if( contextStr == null ) {
      context = new Integer( Integer.MIN_VALUE );
    } else {
      context = new Integer( ContextUtil.stringListHash( contextStr ) );
    }
  }

  public void setWithinBlockContext( boolean b ) { withinBlockContext = b; }

  public boolean isWithin() { return withinBlockContext; }

  /**
   * for debug purpose
   */
  public String dump() {
    StringBuffer sb = new StringBuffer();

    if( isLeaf() )
      sb.append("----------------------------------------\n");
    else
      sb.append("########################################\n");

    sb.append( "Name is [" + super.name + "] and ID is " + id + "\n" );
    sb.append( "Level is " + level + ( withinBlockContext ? " -IN-" : " -OUT-" ) + "\n" );

    if( !isLeaf() )
      sb.append( "context str is [" + ContextUtil.makeContextStr( contextStr )
               + "] and context is " + context + "\n" );

    List attrs = getAttributes();
    Iterator it = attrs.iterator();
    while( it.hasNext() ) {
      Attribute at = (Attribute)it.next();
      sb.append( at.toString() + "\n" );
    }

    if( zField != null ) {
      sb.append( zField.dump() );
    }
    
    List ch = getChildren();
    Iterator it1 = ch.iterator();
    while( it1.hasNext() ) {
      MagicElement el = (MagicElement)it1.next();
      if( el.isLeaf() )
        sb.append( el.getName() + "\n" );
      else
        sb.append( el.getName() + " *block*\n" );

      // Reads the child's own context string, not the zField's one that getContextStr would give.
      sb.append( "context str is [" + ContextUtil.makeContextStr( el.contextStr ) 
                + "] and context is " + el.context + "\n");
    }

    if( isLeaf() )
      sb.append("----------------------------------------\n\n");
    else
      sb.append("########################################\n\n");

    return sb.toString();
  }

  /**
   * convert the MagicElement to jdom element
   */
  public Element toJDomElement() {
    // Only this element's own data is copied; children are not.
    Element el = new Element( super.name );

    el.setAttribute( "id",  "" + id );
    el.setAttribute( "level", "" + level );
    el.setAttribute( "inOrOut", ( withinBlockContext ? "IN" : "OUT" ));

    if( !isLeaf() ) {
      el.setAttribute( "contextStr", ContextUtil.makeContextStr( contextStr ));
      // Reads "null" if processInfo has not run.
      el.setAttribute( "context", "" + context + "" );
    }

    if( zField != null ) {
      Element el2 = new Element( "zField" );
      el2.addContent( zField.dump() );

      el.addContent( el2 );
    }

    return el;
  }

  public boolean isFuncOrExpr() {
    if( zField == null )
      return false;

    return zField instanceof Function || zField instanceof Expression;
  }

  public boolean isConstant() {
    if( zField == null ) return false;
    return zField.isConstant();
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    if( zField != null ){
    	sb.append(zField.dump());
    }
    return sb.toString();
  }

  /**
   * The parent, which may be null or the owning document.
   */
  public Object getUpper() { return super.getParent(); }

  public List getProcessActions() { return processActions; }

  public void setNodeType( int nt ) { nodeType = nt; }

  public int getNodeType() { return nodeType; }

  public void setProperties(MagicProperties properties) {
    this.properties = properties;
  }

  public MagicProperties getProperties() {
    return this.properties;
  }

  public static void main( String[] args ) {
  }


  public static void print( Object value ) { System.out.println( value ); }
  
  public  boolean useNS = false;
  
 /**
   * 
   * @param useNS The useNS to set.
   */
  public void setUseNS(boolean useNS) {
    this.useNS = useNS;
  }

  /**
   * @return Returns the useNS.
   */
  public boolean getUseNS() {
    return useNS;
  }

}
