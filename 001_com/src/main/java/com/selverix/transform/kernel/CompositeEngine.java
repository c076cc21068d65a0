package com.selverix.transform.kernel;

import com.selverix.transform.ErrorHandler;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.output.OutputException;
import com.selverix.transform.kernel.output.OutputHandler;
import com.selverix.transform.kernel.process.Processor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;

/**
 * Passes each call to every engine in list order. An exception stops the call for the engines that
 * come after it.
 */
public class CompositeEngine implements Engine {

  private List engines;
  private TransformRegistry environment=null;
  
  protected CompositeEngine(List engines) {
    this.engines=engines;
  }

  /**
   * @see
   * com.selverix.transform.kernel.Engine#startElement(java.lang.Integer, java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  public void startElement(
    Integer hashCode,
    String namespaceURI,
    String localName,
    String rawName,
    Attributes attrs)
    throws TransformException, OutputException {
    Engine engine;
    for (Iterator it = engines.iterator(); it.hasNext();) {
      engine = (Engine) it.next();
      engine.startElement(hashCode, namespaceURI, localName, rawName, attrs);
    }
  }

  /**
   * @see
   * com.selverix.transform.kernel.Engine#characters(char[], int, int)
   */
  public void characters(char[] chars, int start, int length) {
    Engine engine;
    for (Iterator it = engines.iterator(); it.hasNext();){
      engine = (Engine)it.next();
      engine.characters(chars, start, length);
    }
  }

  /**
   * @see
   * com.selverix.transform.kernel.Engine#endElement(java.lang.Integer, java.lang.String, java.lang.String, java.lang.String)
   */
  public void endElement(Integer hashcode,
                         String namespaceURI,
                         String localName,
                         String rawName) throws TransformException,OutputException {
    Engine engine;
    for (Iterator it = engines.iterator(); it.hasNext();) {
      engine = (Engine) it.next();
      engine.endElement(hashcode, namespaceURI, localName, rawName);
    }
  }

  /**
   * @see
   * com.selverix.transform.kernel.Engine#finish()
   */
  public void finish() throws TransformException,OutputException {
    Engine engine;
    for (Iterator it = engines.iterator(); it.hasNext();) {
      engine = (Engine) it.next();
      engine.finish();
    }
  }

  /**
   * The composite has no output handler or name of its own. Because getOutputHandler returns null,
   * a composite cannot sit inside another composite that receives setResults or setResult.
   */
  public void setOutputHandler(OutputHandler handler){};
  public OutputHandler getOutputHandler(){
    return null;
  }
  public void setProcessor(Processor processor) {};
  public String getID() {return null;};
  public void setEnabled(boolean isPipeline) {};

  public void reset() {
    for (Iterator it = engines.iterator(); it.hasNext(); ) {
        Engine engine = (Engine)it.next();
        engine.reset();
    }
  }

  public void setResults(Map resultMap) {
    int size = engines.size();
    for (int i=0; i<size; i++) {
       Engine engine = (Engine)engines.get(i);
       // Each engine looks up its Result by getID. A missing id passes a null Result.
       Result result = (Result)resultMap.get(engine.getID());
       engine.getOutputHandler().setResult(result);
    }
  }
  
  /**
   * Every engine receives the same Result instance.
   */
  public void setResult(Result result) {
    int size = engines.size();
    for (int i=0; i<size; i++) {
       Engine engine = (Engine)engines.get(i);   
       engine.getOutputHandler().setResult(result);
    }
  }

  /**
   * getDocuments
   *
   * @return Document[] whose elements are not null only for DocumentEngine instance in the
   * composite engine, and None-DocumentEngine instance which is on the same position as DocumentEngine
   * instance in the composite engine will be set to null in returned Document[]
   */
  public Document[] getDocuments() {
      // Array positions match engine positions; entries are null for engines that are not
      // DocumentEngine instances.
      Document[] docs = new Document[engines.size()];
      for (int i = 0; i < engines.size(); i++) {
          Engine engine = (Engine)engines.get(i);
          if (engine instanceof DocumentEngine)
              docs[i] = ((DocumentEngine)engine).document;
          else
              docs[i] = null;
      }
      return docs;
  }
  
    public void setErrorHandler(ErrorHandler aErrorHandler) {
        for (Iterator it = engines.iterator(); it.hasNext(); ) {
            Engine engine = (Engine)it.next();
            engine.setErrorHandler(aErrorHandler);
        }
    }
    
    public void setEnvironment(TransformRegistry env)
    {
    	// Stored here and also passed on to every engine.
    	this.environment = env;
      Engine engine;
      for (Iterator it = engines.iterator(); it.hasNext(); ) {
          engine = (Engine)it.next();
          engine.setEnvironment(env);
      }
    }

}
