/*
 * Reads HL7 input line by line into segments, builds a tree from them through the HL7 dictionary
 * chosen by this parser's properties, and replays that tree to the content handler as SAX events.
 * parse drives the order: readSegments fills segmentList, createDocument loads the dictionary, its
 * toTree builds the tree with this parser, and writeTree walks the tree. The segment list lives
 * for one parse call, and getSegments and toString need it set. The content handler must be a
 * SaxEventHandler, because its context supplies the configuration used to resolve dictionary
 * paths.
 */
package com.selverix.transform.parser;

import com.selverix.transform.debug.Configure;
import com.selverix.transform.debug.TransformConstants;
import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.Hl7Dictionary;
import com.selverix.transform.kernel.sax.SaxEventHandler;
import com.selverix.transform.util.resource.UrlResources;
import com.selverix.transform.util.xml.ReaderFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Hl7Parser extends AbstractParser
{
  private Interchange segmentList;
  private Hl7Parser()
  {
  }

  /**
   * Creates a new HL7 parser. 
   */
  public static Hl7Parser create()
  {
    return new Hl7Parser();
  }
  
  public String getName2()
  {
    return "HL7Parser";
  }
  
  public void parse(InputSource inputSource) throws IOException, ParserException
  {
    // The reader is closed in the finally block whatever the outcome of the parse.
    BufferedReader reader = ReaderFactory.openBufferedReader(inputSource);
    try
    {
      // Segments are read before the dictionary builds the tree, so segmentList is already set
      // when toTree receives this parser.
      readSegments(reader);
      ElementNode2 tree = createDocument().toTree(this);
      writeTree(tree);
      contentHandler.endDocument();
      // Cleared only on success; if an exception escapes, segmentList still holds the last input.
      segmentList=null;
    }
    catch (IOException ioex)
    {
      // I/O and parser errors pass through unchanged; any other exception, such as a SAXException
      // from the handler or a failed cast, is wrapped as an HL7 error with level ERROR.
      throw ioex;
    }
    catch (ParserException pex)
    {
      throw pex;
    }
    catch (Exception ex)
    {
      throw new Hl7InputException("ERROR", ex);
    }
    finally
    {
      reader.close();
    }
  }

  /**
   * At end of input the collected strings, possibly none, are wrapped in one Interchange; for
   * example the lines "MSH|a", "" and " PID|b" give the two segments "MSH|a" and "PID|b".
   */
  private void readSegments(BufferedReader reader) throws IOException, Hl7InputException 
  {
    List segments = new LinkedList();
    while(true)
    {
      String segment = reader.readLine();
      //Skip segments that contain only whitespace.
      if(segment==null || ! segment.trim().equals(""))
      {
        if(segment==null)
        {
          segmentList = new Interchange(segments);
          break;
        }
        segments.add(segment.trim());
      } 
    }
  }

  private Hl7Dictionary createDocument() throws Exception
  {
    // Property names are looked up in upper case, so values must be stored under upper-case keys
    // such as STRUCTURE.
    String dic = (String) getProperty("structure".toUpperCase());
    String dt = (String) getProperty(TransformConstants.dataTypeKey.toUpperCase());
    String batch = (String) getProperty(TransformConstants.batchKey.toUpperCase());
    String useBatch = (String) getProperty(TransformConstants.useBatchKey.toUpperCase());
    // Only a value equal to "true" ignoring case turns batch use on; null or anything else gives
    // false.
    boolean useBatchFlag=new Boolean(useBatch).booleanValue();

    // A handler of another type fails this cast, and parse wraps the resulting exception.
    SaxEventHandler sax = (SaxEventHandler)contentHandler;
    Configure configure = sax.getContext();

    // When relative paths are enabled and a configuration name exists, the dictionary, data-type
    // and batch locations are resolved against it; empty data-type or batch values are left
    // unchanged.
    if(configure.isRelativePaths())
    {
      String templateSystemId = configure.getConfigName();
      if(templateSystemId!=null)
      {
        dic = UrlResources.resolveRelativeUri(templateSystemId, dic);
        if(dt!=null && dt.length()>0)
        {
          dt = UrlResources.resolveRelativeUri(templateSystemId, dt);
        }
        if(batch!=null && batch.length()>0)
        {
          batch = UrlResources.resolveRelativeUri(templateSystemId, batch);
        }
      }
    }
    return (Hl7Dictionary)DictionaryFactory.getDictionary(dic, dt, batch, useBatchFlag, (byte) 9);
  }
  
  /**
   * Recursively emits a node: an unloaded node is first loaded with this parser, then a text node
   * sends its text as characters while any other node recurses into its children in order. Every
   * node ends with endElement; the matching start event is not sent here but through startElement.
   */
  public void writeTree(ElementNode2 tree) throws Exception
  {
    String name = tree.getName();
    if(!tree.isLoaded())
    {
      tree.load(this);
    }
    if(!tree.isTextNode())
    { 
      List trees = tree.getChildren();
      for(Iterator iter=trees.iterator();iter.hasNext();)
      {        
        writeTree((ElementNode2)iter.next());
      }
    }
    else
    {
      String value = tree.getText();
      contentHandler.characters(value.toCharArray(), 0, value.length());
    }

    contentHandler.endElement(null, name, name);
  }
  
  /**
   * Sends a start-element event with no namespace URI and null attributes, using the name as both
   * the local and the qualified name.
   */
  public void startElement(String name) throws SAXException
  {
    contentHandler.startElement(null, name, name, null);
  }
  
  public Interchange getSegmentList()
  {
    return segmentList;
  }
  
  /**
   * Throws NullPointerException when segmentList is null outside a parse; TreeBuilder catches that
   * and reports no segments.
   */
  public List getSegments()
  {
    return segmentList.getAllSegments();
  }
  
  public String toString()
  {
    return segmentList.toString();
  }
}
