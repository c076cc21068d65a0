/*
 * Reads a Source element of a template into an id, an uppercased format, an optional connector
 * name and query, and a map of attributes keyed by uppercased name. The map's values are Variables
 * bound to the template's variables, plus a DBConnector when the three-argument constructor
 * resolves one and the input-structure Element when one is found among the children. getSturcture
 * passes that map to StructureUtil to build the source's structure and caches the result until
 * dirty is set. toElement writes the map back out as XML, and custom serialization keeps the
 * scalar fields and the map.
 */
package com.selverix.transform.template;

import com.selverix.transform.TransformException;
import com.selverix.transform.util.CommonUtil;
import com.selverix.transform.util.SourceInfo;
import com.selverix.transform.util.StructureUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 *Source元素数据结构。
 *属性的支持，在内部的私有config里.
 */
public class Source implements Serializable, Cloneable
{
    /** Source的ID */
	protected String id;
    
    /** 格式 */
    protected String format;
    
    /** 连接 */
	protected String connector;
    
    /** 查询 */
	protected Variable query;
    
    /** 
             *库发生变化，或者menu有发生变化
     */
    protected boolean dirty = false;
    
    /** 输入结构 */
	protected Element inputStructure = null;
    
    /** 该source里的属性列表 */
	protected Map sourceConfig = new HashMap();
    
    /** 文件结构 */
    protected Element sourceStructure;
    
    /** 变量信息 */
    protected Map variableMap;
    
    /**
     * 
     * @param sourceElement  Source的xml
     * @param variables variables
     * @param config Configure实例
     * @throws TemplateException
     */
    public Source(Element sourceElement, Map variables, Configure config) 
      throws TemplateException
    {
        // When a connector is named, its DBConnector replaces the Variable that parse stored under
        // the same uppercased key. A lookup failure is printed and leaves that Variable in place.
        variableMap = variables;
        // parse has to run first because parse is what sets connector.
        parse(sourceElement);
        try
        {
            if (connector != null)
            {
                DBConnector dbConnector = config.getDBConnector(this.connector);
                sourceConfig.put(TemplateConstant.CONFIGURATION_PROPERTY_NAMES[0].toUpperCase(),
                    dbConnector);
            }
        }
        catch (Exception e)
        {
            print("Connector lookup failed for " + connector + ": " + e);
        }
    }
    
    /**
     * No connector lookup happens here, so the connector entry stays a Variable.
     */
    public Source(Element sourceElement, Map variables)
      throws TemplateException
    {
        this.variableMap = variables;
        parse(sourceElement);
    }
    
	
    /**
     * Sets only format. getID needs the "ID" entry that parse or setID adds to sourceConfig.
     */
    public Source(String format)
    {
        this.format = format;
    }
    
    /**
     * 解析xml
     * @param element
     * @throws TemplateException
     */
    private void parse(Element element)
      throws TemplateException
    {
        // A missing or empty format or id raises 200-0003 naming the attribute.
        format = CommonUtil.zGetAttributeValue(element, "format",
                                               Template.getTemplateNS());
        if ((format == null) || (format.length() == 0))
        {
            throw new TemplateException("ERROR",
                                        "200-0003",
                                        new String[] {"format"});
        }
        // The format is uppercased both in the field and in the FORMAT entry, so "xml" is stored
        // as "XML"; the id is kept as written.
        format = format.toUpperCase();
        sourceConfig.put("format".toUpperCase(),
                         new Variable(format, variableMap));
        
        id = CommonUtil.zGetAttributeValue(element, "id", Template.getTemplateNS());
        if ((id == null) || (id.length() == 0))
        {
            throw new TemplateException("ERROR",
                                        "200-0003",
                                        new String[] {"id"});
        }
        
        sourceConfig.put("id".toUpperCase(), new Variable(id, variableMap));
        List attrList = element.getChildren("Attribute", Template.getTemplateNS());
        
        Iterator it = attrList.iterator();
        while (it.hasNext())
        {
            Element attrElement = (Element)it.next();
            String attrName = CommonUtil.zGetAttributeValue(attrElement, "name",
                                                            Template.getTemplateNS());
            String attrValue = CommonUtil.zGetAttributeValue(attrElement, "value",
                                                             Template.getTemplateNS());
            // An Attribute without a value is ignored; one that has a value also needs a name,
            // since the name is uppercased to form its key.
            if (attrValue != null)
            {
                Variable variable = new Variable(attrValue, variableMap);
                sourceConfig.put(attrName.toUpperCase(), variable);
                
                // The name is compared case-sensitively here, even though the stored key is
                // uppercased.
                if (TemplateConstant.CONFIGURATION_PROPERTY_NAMES[0].equals(attrName))
                {
                   connector = CommonUtil.zGetAttributeValue(attrElement, "value",
                            Template.getTemplateNS());
                }
                else if ("query".equals(attrName))
                {
                    query = variable;
                }
                else if ("table".equals(attrName))
                {
                    // The query gets the raw table value with select * in front, while the TABLE
                    // entry keeps only the table name, so a value of orders gives the query
                    // "select * from orders".
                    query = new Variable("select * from " +
                                         CommonUtil.zGetAttributeValue(attrElement,
                                                                       "value",
                                                                       Template.getTemplateNS()),
                                         variableMap);
                }
            }
        }
        
        // parse inputFields(可选)
        List children = element.getChildren();
        int allSize = children.size();
        // attrList counts only namespaced Attribute children, so when it covers every child there
        // is no input structure to look for.
        if (attrList.size() >= allSize)
        {
            return;
        }
        for (int i = 0; i < allSize; i++)
        {
            Element inputStructure = (Element)children.get(i);
            // The first child that has no namespace prefix, or that is named Subinputs, is stored
            // as the input structure, and the search stops there.
            if (inputStructure.getNamespacePrefix().equals("") ||
                inputStructure.getName().equals("Subinputs"))
            {
                sourceConfig.put("INPUT_STRUCTURE", inputStructure);
                break;
            }
        }
        return;
    }
    
     public String getFormat()
    {
        return format;
    }
    
	public void setFormat(String format){
    	this.format = format;
    }
	
    public String getID() throws TransformException{
    	// Returns the value of the ID entry's Variable rather than the raw id field.
    	return ((Variable)sourceConfig.get("id".toUpperCase())).getValue();
    }
    public void setID(String id){
    	this.id = id;
    	sourceConfig.put("id".toUpperCase(), new Variable(id, variableMap));
    }
    
    public void setConnector(String conn){
        this.connector = conn;
    }
    
    public String getConnector(){
        return connector;
    }
    
    public void setQuery(String query){
        this.query = new Variable(query, variableMap);
    }
    
    public Variable getQuery(){
        return this.query;
    }

	public boolean isDirty(){
    	return dirty;
    }
	
	public void setDirty(boolean dirty){
    	this.dirty = dirty;
    }
    
    /**
     * 更新属性
     * @param config
     */
    public void updateConfig(Map config)
    {
        // Keys are not uppercased here, so only uppercased keys replace the entries that parse
        // stored.
        sourceConfig.putAll(config);
    }
    
    public Map getAttrConfig(){
    	return sourceConfig;	
    }
    /**
     * 生成新的DOM文档结构、
     * 并取得根元素
     * 
     * @return
     * @throws Exception
     */
	public Element getSturcture() throws Exception{
		// Both operands are plain booleans, so | acts as ||; dirty is not cleared here, which
		// means every call rebuilds the structure while dirty stays true.
		if(dirty | (sourceStructure==null)){
			 StructureUtil su =new StructureUtil();
			 su.setSourceInfo(new SourceInfo(sourceConfig));
			 sourceStructure=su.getStructure();
		}
		return sourceStructure;
    }

    
    /**
     * sourceConfig is a HashMap, so the Attribute children come out in no fixed order. The ID and
     * FORMAT entries are written again as children alongside the id and format attributes. Each
     * entry becomes an Attribute element whose single attribute is named after the uppercased key.
     */
    public Element toElement() {
		Element retElement = new Element("Source",Template.getTemplateNS());
		retElement.setAttribute("format",this.format,Template.getTemplateNS());
		retElement.setAttribute("id",this.id,Template.getTemplateNS());
		for(Iterator it = sourceConfig.keySet().iterator();it.hasNext();){
			String key = (String)it.next();
			// A Variable is written as parse read it, a resolved DBConnector as the connector name,
			// and the input structure as a copy of its element.
			Object config = sourceConfig.get(key);
			String value;
			if(config instanceof Element){
				retElement.addContent((Element)((Element)config).clone());
				continue;
			}else if(config instanceof DBConnector){
				value = connector;
			}else if(config instanceof Variable){
				Variable variable = (Variable)config;
				value = variable.isVariable ? TemplateConstant.VARIABLE_OPEN + variable.key
					+ TemplateConstant.VARIABLE_CLOSE : variable.value;
			}else{
				value = (String)config;
			}
			Element child = new Element("Attribute",Template.getTemplateNS());
			child.setAttribute(key,value,Template.getTemplateNS());
			retElement.addContent(child);
		}
		
		return retElement;
	}

	/**
	 * variableMap, inputStructure and sourceStructure are not written, so after reading,
	 * sourceStructure is null and the next getSturcture call rebuilds it.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(id);
		out.writeObject(format);
		out.writeObject(connector);
		out.writeObject(query);
		out.writeBoolean(dirty);
		out.writeObject(sourceConfig);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		this.id = (String)in.readObject();
		this.format = (String)in.readObject();
		this.connector = (String)in.readObject();
		this.query = (Variable)in.readObject();
		this.dirty = in.readBoolean();
		this.sourceConfig = (Map)in.readObject();
	}
	
	public static void print(Object message) {
		System.out
				.println("From Source.java: "
						+ message);
	}
}
