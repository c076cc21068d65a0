/*
 * Holds one XBRL context, the entity, period and optional scenario that facts refer to, and writes
 * it as XBRL instance XML. Each constructor stores the id, the period as either an instant or a
 * start and end date, and the owning W3CDocument. setValues then looks up the named context in
 * Configure and, through the entity and scenario names that entry holds, fills in the identifier,
 * scheme and scenario text. toXML builds the context element in the owning document, and equals
 * and hashCode compare the eight descriptive fields, leaving the document out.
 */
package com.selverix.transform.util.xbrl;

import com.selverix.transform.template.Configure;
import com.selverix.transform.template.Variable;
import com.selverix.transform.tree.W3CDocument;

import java.util.Map;

import org.w3c.dom.Element;

public class XBRLContext {
    String m_id;
    String m_entity_identifier;
    String m_entity_scheme;
    /**
     * Instant or Duration as set by the constructors; toXML uses it to choose which period
     * children to write.
     */
    String m_period_type;
    String m_period_instant;
    String m_period_startDate;
    String m_period_endDate;
    /**
     * Scenario text, written as the text of a gcd:actual element; null means no scenario element
     * is written.
     */
    String m_scenario_xml; 
    /**
     * Document that creates every node toXML returns; it takes no part in equals or hashCode.
     */
    W3CDocument m_ownDoc=null;
    
    /**
     *  creates a context with an instant period
     */
    public XBRLContext(String id, String instant, String contextID, Configure config,W3CDocument doc) throws Exception {
        m_id = id;
        m_period_instant = instant;
        m_period_type="Instant";
        m_ownDoc=doc;
        // Runs last; entity and scenario fields stay null when Configure has no matching context,
        // entity or scenario entry.
        setValues(contextID,config);
    }

    /**
     *  creates a context with a duration period
     */
    public XBRLContext(String id, String startDate, String endDate, String contextID, Configure config,W3CDocument doc) throws Exception {
        m_id = id;
        m_period_startDate = startDate;
        m_period_endDate = endDate;
        m_period_type="Duration";
        m_ownDoc=doc;
        setValues(contextID,config);
    }



    private void setValues(String contextID, Configure config) throws Exception
    	{
    	// Configure entries are maps from name to Variable; a null map means the context id is
    	// unknown and nothing is filled in.
    	Map context = config.getItem(15, contextID);
    	Map entityMap;
    	
    	if (context != null) 
    		{
	        //set entity scheme and identifier
	        Variable entityVar = (Variable) context.get("entity");
	        if (entityVar != null) 
	        	{
	            // The context's entity value is only a name, used as the key of a second lookup
	            // that holds the identifier and scheme.
	            String entity = entityVar.getValue();
	            if (entity != null) 
	            	{
	                entityMap = config.getItem(17, entity);
	                if (entityMap != null) 
	                	{
	                    setEntity(entityMap);
	                	}
	            	}
	        	}

	        // set scenario 
	        Variable scenarioVar = (Variable) context.get("scenario");
	        if (scenarioVar != null) 
	        	{
	            // Same two-step lookup: the scenario name points to the entry holding the
	            // ScenarioXML text.
	            String scenario = scenarioVar.getValue();
	            if (scenario != null) 
	            	{
	            	Map scenarioMap;
	                scenarioMap = config.getItem(19, scenario);
	                if (scenarioMap != null) 
	                	{
	                    setScenario(scenarioMap);
	                	}
	            	}
	        	}
    		}
        }

    /**
     * set entity scheme and identifier
     * @param entityMap
     */
    public void setEntity(Map entityMap) throws Exception {
        // Identifier and scheme are each set only if present, so a missing key keeps the previous
        // value.
        Variable idVar = (Variable) entityMap.get("identifier");
        if (idVar != null) {
            m_entity_identifier = idVar.getValue();
        }
        Variable schemeVar = (Variable) entityMap.get("scheme");
        if (schemeVar != null) {
            m_entity_scheme = schemeVar.getValue();
        }
    }


    /**
     * set scenario from the configure file
     * @param scenarioMap
     * @throws Exception
     */
    public void setScenario(Map scenarioMap) throws Exception {
        // Requires a ScenarioXML entry; a map without one throws NullPointerException here, which
        // setValues passes on to the constructor's caller.
        m_scenario_xml = ( (Variable) scenarioMap.get("ScenarioXML")).getValue();
    }

    public String toString() {
        // One name :value line per field, with null fields printed as null.
        StringBuffer sb = new StringBuffer();
        sb.append("id :").append(m_id).append("\n");
        sb.append("identifier :").append(m_entity_identifier).append("\n");
        sb.append("scheme :").append(m_entity_scheme).append("\n");
        sb.append("startDate :").append(m_period_startDate).append("\n");
        sb.append("endDate :").append(m_period_endDate).append("\n");
        sb.append("instant :").append(m_period_instant).append("\n");
        sb.append("scenarioXML :").append(m_scenario_xml).append("\n");
        sb.append("type :").append(m_period_type).append("\n");
        return sb.toString();
    }

    /**
     *  transfer it to XML. PLease notice we do not support segment for contexts now
     * @return
     */
    public Element toXML() {
	    // Builds elements in the XBRL 2003 instance namespace inside m_ownDoc; the returned
	    // element is not appended to any parent here.
	    Element context = (Element) m_ownDoc.createElementNS("http://www.xbrl.org/2003/instance", "context", new Integer(0));

	    context.setAttribute("id", m_id);
	
	    Element entity = (Element) m_ownDoc.createElementNS("http://www.xbrl.org/2003/instance", "entity", (Integer) null);
	    context.appendChild(entity);
	
	    Element identifier = (Element) m_ownDoc.createElementNS("http://www.xbrl.org/2003/instance", "identifier", (Integer) null);
	    entity.appendChild(identifier);
	
	    identifier.appendChild(m_ownDoc.createTextNode(m_entity_identifier));
	
	    // The scheme goes on identifier as an attribute, and the identifier value is its text.
	    identifier.setAttribute("scheme", m_entity_scheme);
	
	    Element period = (Element) m_ownDoc.createElementNS("http://www.xbrl.org/2003/instance", "period", (Integer) null);
	    context.appendChild(period);

        // An instant context gets one instant child; a duration context gets startDate followed by
        // endDate.
        if (m_period_type.equals("Instant")) {
	        Element instant = (Element) m_ownDoc.createElementNS("http://www.xbrl.org/2003/instance", "instant", (Integer) null);
	        instant.appendChild(m_ownDoc.createTextNode(m_period_instant));
	        period.appendChild(instant);
	    } else if (m_period_type.equals("Duration")) {
	        Element startDate = (Element) m_ownDoc.createElementNS("http://www.xbrl.org/2003/instance", "startDate", (Integer) null);
	        startDate.appendChild(m_ownDoc.createTextNode(m_period_startDate));
	        period.appendChild(startDate);
	
	        Element endDate = (Element) m_ownDoc.createElementNS("http://www.xbrl.org/2003/instance", "endDate", (Integer) null);
	        endDate.appendChild(m_ownDoc.createTextNode(m_period_endDate));
	        period.appendChild(endDate);
        }
         
	    if (m_scenario_xml != null) {
	        Element scenario = (Element) m_ownDoc.createElementNS("http://www.xbrl.org/2003/instance", "scenario", (Integer) null);
	        // The scenario text sits in gcd:actual, in the XBRL 2003 gcd namespace, inside
	        // scenario.
	        Element actual = (Element) m_ownDoc.createElementNS("http://www.xbrl.org/2003/gcd", "gcd:actual", (Integer) null);
	        actual.appendChild(m_ownDoc.createTextNode(m_scenario_xml));
	        scenario.appendChild(actual);
	        context.appendChild(scenario);
	    }
	    
	    return context;
    }
    
    /**
     *  compare between contexts. 
     *     
     * @param exContext
     * @return
     */
    public boolean equals(Object exContext) {
        boolean ret = false;
        // Null or another type gives false; otherwise all eight fields must match under
        // compareString, where two nulls count as equal.
        if (exContext != null) {
            if (exContext instanceof XBRLContext) {
                XBRLContext context = (XBRLContext) exContext;
                ret = compareString(m_id, context.m_id)
                    && compareString(m_period_type,  context.m_period_type)
                    && compareString(m_entity_identifier,  context.m_entity_identifier)
                    && compareString(m_entity_scheme,  context.m_entity_scheme)
                    && compareString(m_period_endDate,  context.m_period_endDate)
                    && compareString(m_period_instant,  context.m_period_instant)
                    && compareString(m_scenario_xml,  context.m_scenario_xml)
                    && compareString(m_period_startDate,  context.m_period_startDate)
                    ;
            }
        }
        return ret;
    }    
    /**
     *  hash code matching equals.
     */
    public int hashCode() {
        // Combines the same eight fields as equals, with null as 0 and the 17 and 31 multipliers,
        // so equal contexts hash alike.
        int h = 17;
        h = 31 * h + (m_id == null ? 0 : m_id.hashCode());
        h = 31 * h + (m_period_type == null ? 0 : m_period_type.hashCode());
        h = 31 * h + (m_entity_identifier == null ? 0 : m_entity_identifier.hashCode());
        h = 31 * h + (m_entity_scheme == null ? 0 : m_entity_scheme.hashCode());
        h = 31 * h + (m_period_endDate == null ? 0 : m_period_endDate.hashCode());
        h = 31 * h + (m_period_instant == null ? 0 : m_period_instant.hashCode());
        h = 31 * h + (m_scenario_xml == null ? 0 : m_scenario_xml.hashCode());
        h = 31 * h + (m_period_startDate == null ? 0 : m_period_startDate.hashCode());
        return h;
    }

    /**
     *  compare between two strings.
     *     false - different
     *     true -  same
     *     
     * @param str1
     * @param str2
     * @return
     */
    public static final boolean compareString(String str1, String str2) {
        // Null-safe equality: two nulls give true, null against "a" gives false, and otherwise
        // String.equals decides.
        boolean ret = false;
        if (str1 == null) {
            ret = (str2 == null);
        } else {
            ret = str1.equals(str2);
        }
        return ret;
    }

}
