/*
 * Validates a flat-data stream against a Dictionary while passing SAX events on to an optional
 * downstream ContentHandler. Field values are checked in validateElement and checkElement, and
 * records arrive through validateModel. Element start and end events keep a stack of
 * ModelValidator objects, one per open dictionary or record set; each counts occurrences and
 * checks required and maximum counts when its element closes. Problems go to the ErrorHandler2,
 * and errorFlag and fatalFlag record them for callers until resetFlags is called.
 */
package com.selverix.transform.validation;

import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.TransformException;
import com.selverix.transform.util.flatdata.Dictionary;
import com.selverix.transform.util.flatdata.Field;
import com.selverix.transform.util.flatdata.Model;
import com.selverix.transform.util.flatdata.Record;
import com.selverix.transform.util.flatdata.RecordSet;
import com.selverix.transform.util.flatdata.ValidationError;
import com.selverix.transform.util.flatdata.XpathEventEmitter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ValidationHandler extends DefaultHandler implements ValidationListener
{

  private Dictionary dictionary;
  private ContentHandler contentHandler;
  private ErrorHandler2 errorHandler;
  /**
   * Previous record seen by validateModel. endElement compares closing names against it, and
   * validateModel uses its xpath as the transition start.
   */
  private Record lastModel = null;
  private Record currentModel = null;
  /**
   * The top entry is the validator for the innermost open record set; the dictionary validator
   * sits at the bottom.
   */
  private Stack validatorStack = null;
  /**
   * Set for field or value problems; fatalFlag is set for count, missing-record or event-emission
   * failures.
   */
  private boolean errorFlag = false;
  private boolean fatalFlag = false;
  
  public ValidationHandler(Dictionary aDictionary,
                           ContentHandler aContentHandler,
                           ErrorHandler2 aErrorHandler)
  {
    dictionary = aDictionary;
    contentHandler = aContentHandler;
    errorHandler = aErrorHandler;
    validatorStack = new Stack();
  }

  /**
   * Checks a Field value, reports any failure to the error handler and continues, then forwards
   * the value downstream as a complete start, characters and end element. Only an exception from
   * the error handler or a SAX error stops processing. elementValue must be non-null when a
   * content handler is set.
   */
  public void validateElement(String elementName,
                              String elementValue,
                              Model model,
                              Attributes attrs) throws ValidationException2
  {
    if (model instanceof Field)
    {
      try
      {
        ((Field)model).validate(elementValue);
      }
      catch (ValidationError ive)
      {
        try
        {
          errorFlag = true;
          errorHandler.handle(ive);
        }
        catch (TransformException ce)
        {
          throw new ValidationException2(ce.getLevel(), ce);
        }
      }
    }

    try
    {
      if (contentHandler != null)
      {
        contentHandler.startElement(null, elementName, elementName, attrs);
        contentHandler.characters(elementValue.toCharArray(), 0, elementValue.length());
        contentHandler.endElement(null, elementName, elementName);
      }
    }
    catch (SAXException saxe)
    {
      throw new ValidationException2("ERROR",saxe);
    }
  }

  /**
   * Runs the same field check as validateElement but forwards nothing downstream.
   */
  public void checkElement(String elementName,
      String elementValue,
      Model model,
      Attributes attrs) throws ValidationException2
  {
    if (model instanceof Field)
    {
      try
      {
        ((Field)model).validate(elementValue);
      }
      catch (ValidationError ive)
      {
        try
        {
          errorFlag = true;
          errorHandler.handle(ive);
        }
        catch (TransformException ce)
        {
          throw new ValidationException2(ce.getLevel(), ce);
        }
      }
    }
  }
  
  /**
   * Reports the value as a WARN with WARN_INVALID_VALUE; if the error handler rethrows, its level
   * is kept.
   */
  public void reportInvalidValue(String value) throws ValidationException2
  {
	 try
     {
        errorFlag = true;
   	    ValidationException2 validateException = new ValidationException2("WARN", ValidationException2.WARN_INVALID_VALUE, new String[]{value});
   	    errorHandler.handle(validateException);
   	}
    catch (TransformException ce)
    {
      throw new ValidationException2(ce.getLevel(), ce);
    }
  }
  /**
   * Only records and null are handled; other models are ignored. The handler itself is passed to
   * XpathEventEmitter as the event target, together with the previous and current xpaths, where an
   * empty string stands for no record. The record is then counted on the innermost validator, and
   * lastModel advances only after both steps.
   */
  public void validateModel(Model model,boolean indexAscend) throws ValidationException2
  {
    if ((model == null) || (model instanceof Record))
    {
      currentModel = (Record)model;
      try
      {
        if (contentHandler != null)
        {
          String lastXpath = (lastModel == null) ? "" : lastModel.getXpath();
          String crtXpath = (currentModel == null) ? "" : currentModel.getXpath();
          XpathEventEmitter.emitTransitionEvents(this, lastXpath, crtXpath,indexAscend);
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        fatalFlag = true;
        throw new ValidationException2("ERROR", ex);
      }
      if ((currentModel != null) && (!validatorStack.isEmpty()))
      {
        ModelValidator validator = (ModelValidator)validatorStack.peek();
        validator.countRecord(currentModel.getName());
      }

      lastModel = currentModel;
    }
  }

  public void startElement(String namespaceURI, String localName, String qName,
          Attributes atts) throws SAXException {
    // Elements named like the current record are not treated as structure. The dictionary's own
    // element starts the stack, but only when the stack is empty. Any other element inside it
    // counts as a record set in its parent and opens a validator for that set. Elements that
    // arrive before the dictionary element are only forwarded.
    if (currentModel == null || !localName.equals(currentModel.getName())) {
      if (localName.equals(dictionary.getName())
              && validatorStack.isEmpty()) {
        validatorStack.push(new ModelValidator(dictionary));
      } else if (!validatorStack.isEmpty()) {
        ModelValidator validator = (ModelValidator) validatorStack.peek();
        validator.countRecordSet(localName);
        validatorStack.push(new ModelValidator(dictionary
                .getRecordSet(localName)));
      }
    }
    if (contentHandler != null) {
      contentHandler.startElement(namespaceURI, localName, qName, atts);
    }

  }

  public void endElement(String namespaceURI, String localName, String qName)
          throws SAXException {
    // A closing element that is not the last record ends a structure level, so a validator is
    // popped, and a matching one must be on the stack. A name mismatch is reported as
    // ERR_ELEMENT_MISMATCH. Otherwise the dictionary validator, recognised by its name and an
    // empty stack after the pop, checks record sets, and any other validator checks its records.
    if (lastModel != null && !localName.equals(lastModel.getName())) {
      ModelValidator validator = (ModelValidator) validatorStack
      .pop();
      if (!localName.equals(validator.getName())) {
        try {
          errorHandler.handle(new ValidationException2(
                  "ERROR", ValidationException2.ERR_ELEMENT_MISMATCH,
                  new String[] { validator.getName(), localName }));
        } catch (TransformException ce) {
          throw new SAXException(ce.toString());
        }
      } else {
        try {

          if (localName.equals(dictionary.getName())
                  && validatorStack.isEmpty()) {
            validator.finishDictionary();
          } else {
            validator.finishRecordSet();
          }
          validator = null;
        } catch (TransformException ce) {
          throw new SAXException(ce.toString());

        }
      }
    }
    if (contentHandler != null)
      contentHandler.endElement(namespaceURI, localName, qName);
  }
  public void resetFlags()
  {
	  errorFlag = false;
	  fatalFlag = false;
  }
  public boolean hasError()
  {
	return errorFlag;
  }

  public boolean isFatal()
  {
    return fatalFlag;
  }
  
  public void logMessage(String message)
  {
	System.out.println(message);
  }
  
  /**
   * Counts what appears inside one open dictionary or record set. A dictionary validator has no
   * record map, so countRecord must only reach record-set validators.
   */
  class ModelValidator
  {
    Dictionary dictionary = null;
    RecordSet recordSet = null;
    Map recordCounts = null;
    Map recordSetCounts = null;

    ModelValidator(RecordSet aRecordSet)
    {
      recordSet = aRecordSet;
      
      recordCounts = new HashMap();
      recordSetCounts = new HashMap();
    }

    ModelValidator(Dictionary aDictionary)
    {
      dictionary = aDictionary;
      recordSetCounts = new HashMap();
    }

    void countRecord(String recordName)
    {
      Integer loop = (Integer)recordCounts.get(recordName);
      if (loop == null)
      {
        loop = new Integer(0);
      }
      recordCounts.put(recordName, new Integer(loop.intValue() + 1));
    }

    void countRecordSet(String recordSetName)
    {
      Integer loop = (Integer)recordSetCounts.get(recordSetName);
      if (loop == null)
      {
        loop = new Integer(0);
      }
      recordSetCounts.put(recordSetName, new Integer(loop.intValue() + 1));
    }

    String getName()
    {
      if (recordSet != null)
      {
        return recordSet.getName();
      }
      else
      {
        return dictionary.getName();
      }
    }

    /**
     * Adds one more count for the set's last record name before checking, so that record always
     * counts as seen at least once.
     */
    void finishRecordSet() throws TransformException
    {
      countRecord(recordSet.getLastRecordName());
      checkRecords();
    }

    void finishDictionary() throws TransformException
    {
      checkRecordSets(dictionary.getRecordSets());
    }

    /**
     * For each defined record, a required record with no count is reported as ERR_RECORD_MISSING.
     * A positive maxOccurs below the count is reported as ERR_RECORD_COUNT; for example, maxOccurs
     * 3 with a count of 4 gives the arguments name, 4, 3. A maxOccurs of 0 or less means no limit.
     * fatalFlag is set before handle is called, so it stays set even if the handler throws.
     */
    void checkRecords() throws TransformException
    {
      List definedRecords = recordSet.getRecords();
      Iterator it = definedRecords.iterator();
      while (it.hasNext())
      {
        Record record = (Record)it.next();
        Integer loop = (Integer)recordCounts.get(record.getName());
        if (record.isRequired() && loop == null)
        {
          fatalFlag = true;
          errorHandler.handle(new ValidationException2("ERROR", ValidationException2.ERR_RECORD_MISSING, new String[] { record.getName() }));
        }
        if (record.getMaxOccurs() > 0 && loop != null && record.getMaxOccurs() < loop.intValue())
        {
          fatalFlag = true;
          errorHandler.handle(new ValidationException2("ERROR", ValidationException2.ERR_RECORD_COUNT, new String[] { record.getName(), loop.toString(),String.valueOf(record.getMaxOccurs()) }));
        }
      }
    }

    /**
     * Applies the same rules as checkRecords to the record-set counts, using the record-set codes.
     */
    void checkRecordSets(List definedRecordSets) throws TransformException
    {
      Iterator it = definedRecordSets.iterator();
      while (it.hasNext())
      {
        RecordSet recordset = (RecordSet)it.next();
        Integer loop = (Integer)recordSetCounts.get(recordset.getName());
        if (recordset.isRequired() && loop == null)
        {
          fatalFlag = true;
          errorHandler.handle(new ValidationException2("ERROR", ValidationException2.ERR_RECORDSET_MISSING, new String[] { recordset.getName() }));
        }
        if (recordset.getMaxOccurs() > 0 && loop != null && recordset.getMaxOccurs() < loop.intValue())
        {
          fatalFlag = true;
          errorHandler.handle(new ValidationException2("ERROR", ValidationException2.ERR_RECORDSET_COUNT, new String[] { recordset.getName(), loop.toString(), String.valueOf(recordset.getMaxOccurs()) }));
        }
      }
    }

    public String toString()
    {
      return getName();
    }
  }
}
