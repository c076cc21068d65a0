/*
 * Reads an XBRL label linkbase and maps each concept to its label text. The constructor parses the
 * file with JDOM, and parse then walks every labelLink child of the root. For each link it first
 * stores each label element's text under its xlink:label, then, for each labelArc with the
 * concept-label arcrole, stores the label found under the arc's to against the arc's from.
 * getConcept2Label hands out the resulting map.
 */
package com.selverix.transform.util.xbrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XBRLLabelLoader {
	/**
	 * Label text by xlink:label, shared by all labelLinks, so an arc finds labels from its own or
	 * earlier links, and a repeated key keeps the last text.
	 */
	Map m_labels = new HashMap();
	Map m_concept2label = new HashMap();
	
	
    public static final String CONCEPT2LABEL_2_1 = "http://www.xbrl.org/2003/arcrole/concept-label";
	

    public static final String LABELLINK = "labelLink";
    public static final String LABELARC = "labelArc";
    public static final String LABEL = "label";
	

	public XBRLLabelLoader(String labelFile) throws Exception {
		// On a parse error getRoot prints the trace and returns null, and parse then fails with
		// NullPointerException.
		parse(getRoot(labelFile));
		
	}

    private org.jdom.Element getRoot(String presentFile) throws Exception {

        SAXBuilder builder;
        org.jdom.Element root = null;
        try {
            builder = new SAXBuilder();
            // External general and parameter entities are not loaded while the file is parsed.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The string is taken as a system id, so it may be a file path or a URI.
            root = builder.build(presentFile).getRootElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

	private void parse(org.jdom.Element preRoot) throws Exception
		{
		String label_id;
		String label_value;
		
        preRoot.getNamespace();
        
        List labelLinks = preRoot.getChildren(LABELLINK, XBRLStructureLoader.LINKBASENS_2_1);
        Element labelLink;
        int linkSize=labelLinks.size();
        for(int j=0;j<linkSize;j++)
	        {
        	labelLink = (Element)labelLinks.get(j);
	        // fetch all labels
	        List labels = labelLink.getChildren(LABEL, XBRLStructureLoader.LINKBASENS_2_1);
	
	        //fetch all arcs which have relationship to labels
	        List labelArcs = labelLink.getChildren(LABELARC, XBRLStructureLoader.LINKBASENS_2_1);
        int size = labels.size();
        
        Element label;
        for (int i = 0; i < size; i++) {
            label = (org.jdom.Element) labels.get(i);
            label_id = label.getAttributeValue("label", XBRLStructureLoader.XLINKNS);
            label_value = label.getText();
            m_labels.put(label_id, label_value);

        }

        size = labelArcs.size();
        Element labelArc;
        String arcrole;
        String from;
        String to;
        for (int i=0;i<size;i++) {
            labelArc = (org.jdom.Element) labelArcs.get(i);
            arcrole = labelArc.getAttributeValue("arcrole",XBRLStructureLoader.XLINKNS);
            from = labelArc.getAttributeValue("from", XBRLStructureLoader.XLINKNS);
            to = labelArc.getAttributeValue("to", XBRLStructureLoader.XLINKNS);

            if (CONCEPT2LABEL_2_1.equals(arcrole)) {
                // A to with no stored label puts null for the concept, and a repeated from keeps
                // the last label.
                m_concept2label.put(from, m_labels.get(to));
            }
        }
	        }


		}

	/**
	 * Returns the loader's own map, not a copy.
	 */
	public Map getConcept2Label() {
		return m_concept2label;
		}
}
