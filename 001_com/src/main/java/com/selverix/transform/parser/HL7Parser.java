/*
 * Turns HL7 input into SAX events. A lazily loaded HL7 dictionary reads the input and builds a
 * tree of XmlNode objects, which writeTree then emits depth-first. peekLine and discardPeek give a
 * one-line lookahead over the reader that parseImpl opens and always closes. A BatchFile tree
 * builder exists only while parseImpl runs, so getTopLevelTrees and toString fall back to empty or
 * default results outside it. parseTreeWithDictionary walks a tree alongside its dictionary
 * structure and can stop part-way at a group that clears each occurrence.
 */
package com.selverix.transform.parser;

import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.GroupDefinition;
import com.selverix.transform.dictionary.HL7Dictionary;
import com.selverix.transform.dictionary.SegmentRef;
import com.selverix.transform.dictionary.StructureNode;
import com.selverix.transform.kernel.input.InputHandler;
import com.selverix.transform.template.Configure;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.xml.ParserHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser for HL7 files.
 * The file structure is specified by a structure file.
 */
public class HL7Parser extends AbstractDocumentParser {
    private BatchFile treeBuilder;
	private HL7Dictionary dictionary = null;

  private BufferedReader reader = null;
  private String peekedLine = null;

  private HL7Parser() {
		//needs no further initialization
  }

	public static HL7Parser create() {
		return new HL7Parser();
	}

  public String getParserName() {
	return "HL7Parser";
  }

  public void parseImpl(InputSource input) throws IOException, ParserException{
    reader = ParserHelper.getReaderFromInputSource( input );
    
    try{
      // treeBuilder is set before the dictionary parses, so it is visible during parsing. It is
      // cleared only on success.
      treeBuilder = new BatchFile( this );
      XmlNode batchTree = getDictionary().parse(this);
      writeTree(batchTree);
      super.contentHandler.endDocument();

      treeBuilder = null;
    }catch(IOException ioex){
      throw ioex;
    }catch(ParserException pex){
      throw pex;
    }catch(Exception ex){
		// IOException and ParserException were rethrown unchanged above; any other failure is
		// printed and wrapped in an HL7ParseException.
		ex.printStackTrace();
      throw new HL7ParseException( "ERROR", ex );
    }finally{
      // Runs on success and failure alike, and a failure to close is ignored.
      try{ reader.close(); }catch(IOException e){}
    }
    
  }

  /**
   * A line stays cached until discardPeek, so repeated calls return it without reading.
   * Whitespace-only lines are skipped and the result is trimmed, so "  PID|1  " comes back as
   * "PID|1". At end of input the result is null.
   */
  String peekLine() throws IOException {
		if (peekedLine != null) return peekedLine;
		//skip blank lines
		do peekedLine = reader.readLine(); while (peekedLine != null && peekedLine.trim().equals("") );
		if (peekedLine == null) return null;
		peekedLine = peekedLine.trim();
		return peekedLine;
	}

	void discardPeek() {
		peekedLine = null;
	}
	
	/**
	 * The dictionary is built once and cached, and the content handler must be an InputHandler.
	 * When paths are relative and a template system ID exists, STRUCTURE is always resolved
	 * against it, but the datatype and batch paths are resolved only when non-empty. useBatch is
	 * true only for the text true in any case; null gives false.
	 */
	public HL7Dictionary getDictionary() throws Exception{
    if(dictionary == null){
        String dic = (String)getProperty( "structure".toUpperCase() );
        String dt  = (String)getProperty( TemplateConstant.DATATYPE_ATTRIBUTE.toUpperCase() );
        String batch  = (String)getProperty( TemplateConstant.BATCH_ATTRIBUTE.toUpperCase() );
        String useBatch  = (String)getProperty( TemplateConstant.USE_BATCH_ATTRIBUTE.toUpperCase() );
        boolean ub = new Boolean(useBatch).booleanValue();
      	Configure configure = ((InputHandler)super.contentHandler).getConfigure();            
	    if( configure.isPathRelative() ){
            String templateSystemId = configure.getTemplateSystemID();
    	    	if ( templateSystemId != null) {
        	    	dic = FileUtil.fullPath(templateSystemId, dic);
        		if (dt != null && dt.length() > 0) dt = FileUtil.fullPath(templateSystemId, dt);
        		if (batch != null && batch.length() > 0) batch = FileUtil.fullPath(templateSystemId, batch);
      		}
    	}
        dictionary = (HL7Dictionary)DictionaryFactory.getDictionary(dic, dt, batch, ub, (byte)10);
    }
		return dictionary;
	}

  /**
   * Returns false when processing stopped at a group marked clearEach. That group's start tag is
   * emitted but not its content. Since false propagates, no end tag is written for the group or
   * for any enclosing element. A SegmentRef node is written out in full and returns true. With a
   * null dictionary node, the subtree is walked without structure checks.
   */
  public boolean parseTreeWithDictionary(XmlNode tree, StructureNode dic) throws Exception {
    boolean ret = true;
    
    if(dic != null && dic instanceof GroupDefinition){
      GroupDefinition group =  (GroupDefinition)dic;
      if(group.clearEach){
        tree.emitStart(this);
        return false;
      }
    }

    if(dic != null && dic instanceof SegmentRef){
      writeTree(tree);
			return true;
    }
    
    String name = tree.getName();
    
    if(!tree.isStarted()){
      tree.emitStart(this);  
    }
    
    if(!tree.hasValue()){
      List trees = tree.getChildren();
      List dics = null;
      if(dic != null){
        dics = dic.getChildren();
      }
      
      XmlNode remove = null;
      // Tree children pair with dictionary children by index, so the dictionary node needs at
      // least as many children as the tree node.
      for(int i=0; i< trees.size(); i++){
        XmlNode childTree = (XmlNode)trees.get(i);
        StructureNode childDic = null;
        if(dics != null){
          childDic = (StructureNode)dics.get(i);
        }
        ret = this.parseTreeWithDictionary(childTree, childDic);
        
        // Only the last SegmentRef child that returned true is remembered. It is removed after the
        // loop rather than inside it, where removal would shift the indices that pair trees with
        // dics.
        if(ret && childDic != null && childDic instanceof SegmentRef){
          remove = childTree;
        }
        if(!ret) break;
      }
      
      if(remove != null) tree.removeChild(remove);
      
    }else{
      String value = tree.getValue();
      super.contentHandler.characters(value.toCharArray(), 0, value.length());
    }

		// Group elements are never closed here; other nodes are closed only when their subtree
		// finished.
		if (!(dic instanceof GroupDefinition) && ret) super.contentHandler.endElement(null,name,name);
		return ret;
	}
  
  /**
   * Writes a node and its whole subtree unconditionally, reusing a start tag that an earlier
   * partial pass already emitted.
   */
  public void writeTree(XmlNode tree) throws Exception {
    String name = tree.getName();
    
    if(!tree.isStarted()){
      tree.emitStart(this);  
    }
    
    if(tree.hasValue()){
      String value = tree.getValue();
      super.contentHandler.characters(value.toCharArray(), 0, value.length());
    }else{
      List trees = tree.getChildren();
      Iterator iter = trees.iterator();
      while(iter.hasNext()){
        writeTree((XmlNode)iter.next());  
      }
      
    }
    
    super.contentHandler.endElement(null,name,name);
  }
  
  /**
   * Emits a start tag with no namespace URI and no attributes.
   */
  public void writeStartElement(String name) throws SAXException {
      super.contentHandler.startElement(null, name, name, null);
  }

	public BatchFile getTreeBuilder() {
		return treeBuilder;
	}

  
  /**
   * Returns an empty list outside parseImpl, when no tree builder exists.
   */
  public List getTopLevelTrees() {
    if (this.treeBuilder == null) return Collections.EMPTY_LIST;
    return this.treeBuilder.getSegments();
  }
  
  public String toString() {
    if (this.treeBuilder == null) return super.toString();
    return this.treeBuilder.toString();
  }
}
