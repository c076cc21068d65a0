/*
 * Broadcasts SAX-style events and setup calls to a list of IEngine members, in list order, so one
 * event stream drives several engines. The group keeps no output handler, processor, ID or
 * pipeline flag of its own. Results are pushed to each member's output handler through
 * setNewResultMap or setNewResult, so members need their handlers set first. A checked exception
 * from one member stops delivery to the members after it.
 */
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

public class GroupEngine 
		implements IEngine {
	private List engineList;
	private RunningEnv runningEnv = null;

	protected GroupEngine(List engines) {
		// The caller's list is stored by reference, so later changes to it change the group. Its
		// elements must be IEngine, since every loop casts them.
		engineList = engines;
	}

	public void startElement(
			Integer hashcode, String namespaceURI, 
			String localName, String qName, Attributes attributes) 
			throws TransformException, OutputException {
		// If a member throws, the exception propagates and later members do not see this element.
		for (Iterator it = engineList.iterator(); it.hasNext();) {
			IEngine engine = (IEngine) it.next();

			engine.startElement(
					hashcode, namespaceURI, 
					localName, qName, attributes);
		}
	}

	public void characters(char[] ch, int start, int length) {
		for (Iterator it = engineList.iterator(); it.hasNext();) {
			IEngine engine = (IEngine) it.next();
			engine.characters(ch, start, length);
		}
	}

	public void endElement(Integer hashcode, String namespaceURI, 
			String localName, String qName) 
			throws TransformException, OutputException {
		for (Iterator it = engineList.iterator(); it.hasNext();) {
			IEngine engine = (IEngine) it.next();
			engine.endElement(hashcode, namespaceURI, localName, qName);
		}
	}

	public void endDocument() throws TransformException, OutputException {
		for (Iterator it = engineList.iterator(); it.hasNext();) {
			IEngine engine = (IEngine) it.next();
			engine.endDocument();
		}
	}

	/**
	 * These setters are no-ops and the getters return null, because output, processor and ID live
	 * only on the member engines.
	 */
	public void setOutputHandler(OutputHandler handler) {
	}

	public OutputHandler getOutputHandler() {
		return null;
	}

	public void setProcessor(Processor processor) {
	}

	public String getID() {
		return null;
	}
	
	public void setPipeline(boolean isPipeline) {
	}

	public void reset() {
		for (Iterator it = engineList.iterator(); it.hasNext();) {
			IEngine engine = (IEngine) it.next();
			engine.reset();
		}
	}
	
	public void setNewResultMap(Map resultMap) {
		int size = engineList.size();
		for (int i = 0; i < size; i++) {
			IEngine engine = (IEngine) engineList.get(i);
			// Each member's ID is the key into the map. For example, with members "a" and "b" and
			// a map holding only "a"→r1, "a" gets r1 and "b" gets a null Result.
			Result result = (Result) resultMap.get(engine.getID());
			engine.getOutputHandler().setResult(result);
		}
	}

	public void setNewResult(Result result) {
		int size = engineList.size();
		for (int i = 0; i < size; i++) {
			IEngine engine = (IEngine) engineList.get(i);
			// Every member receives the same Result instance.
			engine.getOutputHandler().setResult(result);
		}
	}

	public Document[] getOwnerDocs() {
		// The array runs parallel to engineList. For [DOMEngine, other engine] it returns [that
		// engine's ownerDoc, null].
		Document[] docs = new Document[engineList.size()];
		for (int i = 0; i < engineList.size(); i++) {
			IEngine engine = (IEngine) engineList.get(i);
			if (engine instanceof DOMEngine) {
				docs[i] = ((DOMEngine) engine).ownerDoc;
			} else {
				docs[i] = null;
			}
		}
		return docs;
	}
	
	public void setErrorHandler(ErrorHandler aErrorHandler) {
		for (Iterator it = engineList.iterator(); it.hasNext();) {
			IEngine engine = (IEngine) it.next();
			// All members share the one handler.
			engine.setErrorHandler(aErrorHandler);
		}
	}
	
	public void setRunningEnv(RunningEnv env) {
		// The environment is kept here and also pushed to every member.
		runningEnv = env;
		for (Iterator it = engineList.iterator(); it.hasNext();) {
			IEngine engine = (IEngine) it.next();
			engine.setRunningEnv(env);
		}
	}
}
