/*
 * Validates flat-text records and fields against a FlatDataDef while forwarding the same elements
 * to an optional downstream ContentHandler. Field values arrive through onField, checkField or
 * validateField. Record changes arrive through onRecord, which drives ContextHelper and counts
 * each record on the validator at the top of a stack. startElement pushes a RecordValidator for
 * the dictionary or record-set element being opened, and endElement pops one and checks mandatory
 * entries and loop limits. Problems go to the ErrorHandler; one it throws is rewrapped, and two
 * flags stay set until resetFlags clears them.
 */
package com.selverix.transform.validate;

import com.selverix.transform.CascadeException;
import com.selverix.transform.ErrorHandler;
import com.selverix.transform.util.flattext.ContextHelper;
import com.selverix.transform.util.flattext.DataModel;
import com.selverix.transform.util.flattext.Field;
import com.selverix.transform.util.flattext.FlatDataDef;
import com.selverix.transform.util.flattext.InvalidValueException;
import com.selverix.transform.util.flattext.Record;
import com.selverix.transform.util.flattext.RecordSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ValidatingHandler extends DefaultHandler implements ValidationListener {

	private FlatDataDef dictionary;

	private ContentHandler contentHandler;

	private ErrorHandler errorHandler;

	private Record lastRecord = null;

	private Record currentRecord = null;

	/**
	 * Stack of RecordValidator, one per open dictionary or record-set element; the top one
	 * receives the record and record-set counts.
	 */
	private Stack validators = null;

	/**
	 * Set when a field check fails or a warning is reported; stays true until resetFlags.
	 */
	private boolean fieldErrorFlag = false;
	
	/**
	 * Set when context handling fails or a record or record set is missing or over its loop limit.
	 */
	private boolean fatalErrorFlag = false;
	
	public ValidatingHandler(final FlatDataDef aDictionary, final ContentHandler aContentHandler, final ErrorHandler aErrorHandler) {
		dictionary = aDictionary;
		contentHandler = aContentHandler;
		errorHandler = aErrorHandler;
		validators = new Stack();
	}

	@Override
	public void onField(final String elementName, final String elementValue, final DataModel model, final Attributes attrs) throws ValidationException {
		if (model instanceof Field) {
			// A failed check goes to the error handler; if the handler returns normally the
			// element is still forwarded below, and only when it throws does its level become the
			// level of a new ValidationException.
			try {
				((Field) model).check(elementValue);
			}
			catch (InvalidValueException ive) {
				try {
					fieldErrorFlag = true;
					errorHandler.handleException(ive);
				}
				catch (CascadeException ce) {
					throw new ValidationException(ce.getErrorLevel(), ce);
				}
			}
		}
		// write and forward element to output handler;
		try {
			if (contentHandler != null) {
				contentHandler.startElement(null, elementName, elementName, attrs);
				// elementValue must be non-null here; the value is emitted as a start tag, its
				// text and an end tag with no namespace.
				contentHandler.characters(elementValue.toCharArray(), 0, elementValue.length());
				contentHandler.endElement(null, elementName, elementName);
			}
		}
		catch (SAXException saxe) {
			throw new ValidationException("ERROR", saxe);
		}
	}

	/**
   * Checks field and forwards it to the output handler.
   *
	 * @param elementName
	 * @param elementValue
	 * @param model
	 * @param attrs
	 * @return Field.FieldError(null if an error happens)
	 * @throws ValidationException
	 */
	public Field.FieldError checkField(final String elementName, final String elementValue, final DataModel model, final Attributes attrs) throws ValidationException {
		// Stays null when the model is not a Field or when the check throws, so a FieldError is
		// returned only from a check that completed.
		Field.FieldError fe = null;
		if (model instanceof Field) {
			try {
				fe=((Field) model).check(elementValue);
			}
			catch (InvalidValueException ive) {
				try {
					fieldErrorFlag = true;
					errorHandler.handleException(ive);
				}
				catch (CascadeException ce) {
					throw new ValidationException(ce.getErrorLevel(), ce);
				}
			}
		}
		// write and forward element to output handler;
		try {
			if (contentHandler != null) {
				contentHandler.startElement(null, elementName, elementName, attrs);
				contentHandler.characters(elementValue.toCharArray(), 0, elementValue.length());
				contentHandler.endElement(null, elementName, elementName);
			}
		}
		catch (SAXException saxe) {
			throw new ValidationException("ERROR", saxe);
		}
		return fe;
	}

  /**
   * check value in Field
   */
  public void validateField(final String elementName, final String elementValue, final DataModel model, final Attributes attrs) throws ValidationException {
    // Same check and error routing as onField, but nothing is sent to the content handler.
    if (model instanceof Field) {
      try {
        ((Field) model).check(elementValue);
      }
      catch (InvalidValueException ive) {
        try {
          fieldErrorFlag = true;
          errorHandler.handleException(ive);
        }
        catch (CascadeException ce) {
          throw new ValidationException(ce.getErrorLevel(), ce);
        }
      }
    }
  }

  /**
   * Just report warning without validation.
   */
  public void reportWarning(final String value) throws ValidationException {
    try {
      fieldErrorFlag = true;
      // Built at WARN level with the value as the only format argument; it is handed to the
      // handler, not thrown, unless the handler throws.
      ValidationException validateException = new ValidationException("WARN",ValidationException.VALUE_WARNING,new String[] {value});
      errorHandler.handleException(validateException);
    }
    catch (CascadeException ce) {
      throw new ValidationException(ce.getErrorLevel(), ce);
    }
  }


	/**
	 * store record names that occurred.
	 *
	 */
	@Override
	public void onRecord(final DataModel model, final boolean indexAscend) throws ValidationException {
		// A null model is accepted: the current record becomes null and its XPath is passed on as
		// an empty string.
		if (model == null || model instanceof Record) {
			currentRecord = (Record) model;
			try {
				if (contentHandler != null) {
					// An empty string stands for no record, so the first record is compared as ""
					// against its own XPath.
					final String lastXpath = (lastRecord == null) ? "" : lastRecord.getXPath();
					final String crtXpath = (currentRecord == null) ? "" : currentRecord.getXPath();
					// handle context tags based on recordXpath and lastRecordXpath
					ContextHelper.handleXpath(this, lastXpath, crtXpath, indexAscend);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				fatalErrorFlag = true;
				throw new ValidationException("ERROR", ex);
			}
			// notify record validator of current record.
			if (currentRecord != null && !validators.isEmpty()) {
				// Only non-null records are counted, only after a validator has been pushed, and
				// always on the innermost open element.
				RecordValidator validator = (RecordValidator) validators.peek();
				validator.countRecord(currentRecord.getName());
			}
			// Kept so the next onRecord call and endElement can compare against the previous
			// record.
			lastRecord = currentRecord;
		}
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// An element named like the current record is not structure and pushes nothing. Otherwise
		// the dictionary's validator is pushed when the stack is empty and the name matches; with
		// a validator open, the parent counts the record set and a validator for it is pushed.
		if (currentRecord == null || !localName.equals(currentRecord.getName())) {
			if (localName.equals(dictionary.getName()) && validators.isEmpty()) {
				// match top level dictionary tag.
				validators.push(new RecordValidator(dictionary));
			}
			else if (!validators.isEmpty()) {
				RecordValidator validator = (RecordValidator) validators.peek();
				validator.countRecordSet(localName);
				validators.push(new RecordValidator(dictionary.getRecordSet(localName)));
			}
		}
		// forward element to contentHandler
		if (contentHandler != null) {
			contentHandler.startElement(namespaceURI, localName, qName, atts);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Nothing is popped while lastRecord is null. Closing any element other than the last
		// record's pops the innermost validator, and a name that differs from the popped
		// validator's is reported as ELEMENT_MISMATCH.
		if (lastRecord != null && !localName.equals(lastRecord.getName())) {
			RecordValidator validator = (RecordValidator) validators.pop();
			if (!localName.equals(validator.getName())) {
				try {
					// SAX methods may only throw SAXException, so a CascadeException from the
					// handler is turned into one carrying its text.
					errorHandler.handleException(new ValidationException("ERROR",
																														ValidationException.ELEMENT_MISMATCH,
																														new String[] { validator.getName(), localName }));
				}
				catch (CascadeException ce) {
					// cannot cascade legal SAXException;
					throw new SAXException(ce.toString());
				}
			}
			else {
				try {
					// The dictionary validator is recognised by name and by leaving the stack
					// empty; it holds no recordSet, so it gets only the record-set check.
					if (localName.equals(dictionary.getName()) && validators.isEmpty()) {
						validator.validateDictionary();
					}
					else {
						validator.validateRecordSets();
					}
					validator = null;
				}
				catch (CascadeException ce) {
					// cannot cascade legal SAXException;
					throw new SAXException(ce.toString());
				}
			}
		}
		if (contentHandler != null) {
			contentHandler.endElement(namespaceURI, localName, qName);
		}
	}

	/**
	 * Clears both flags; nothing else in this class clears them.
	 */
	public void resetFlags(){
		fieldErrorFlag = false;
		fatalErrorFlag = false;
	}
	
	/**
	 * Is field errors.
	 *
	 */
	public boolean hasFieldErrors(){
		return fieldErrorFlag;
	}
	
	/**
	 * Is hand leable fatal error.
	 *
	 */
	public boolean hasFatalError(){
		return fatalErrorFlag;
	}
	
	public void print(final String message) {
		System.out.println(message);
	}

	/**
	 * For one dictionary or record-set element, counts how often each child record and record set
	 * appeared, keyed by name.
	 */
	class RecordValidator {

		FlatDataDef dictionary = null;

		RecordSet recordSet = null;

		/**
		 * Created only by the record-set constructor; the dictionary constructor leaves it null.
		 */
		Map recordLoops = null;

		Map recordSetLoops = null;

		RecordValidator(final RecordSet aRecordSet) {
			recordSet = aRecordSet;
			recordLoops = new HashMap();
			recordSetLoops = new HashMap();
		}

		RecordValidator(final FlatDataDef dictionary) {
			this.dictionary = dictionary;
			recordSetLoops = new HashMap();
		}

		/**
		 * Starts from 0 for an unseen name, so the first call stores 1 and the second 2.
		 */
		void countRecord(final String recordName) {
			Integer loop = (Integer) recordLoops.get(recordName);
			if (loop == null) {
				loop = new Integer(0);
			}
			recordLoops.put(recordName, new Integer(loop.intValue() + 1));
		}

		void countRecordSet(final String recordSetName) {
			Integer loop = (Integer) recordSetLoops.get(recordSetName);
			if (loop == null) {
				loop = new Integer(0);
			}
			recordSetLoops.put(recordSetName, new Integer(loop.intValue() + 1));
		}

		/**
		 * The record set's name when one is held, otherwise the dictionary's.
		 */
		String getName() {
			if (recordSet != null) {
				return recordSet.getName();
			}
			return dictionary.getName();
		}

		/**
		 * Checks missing and invalid records. This method can only be called on
		 * RecordValidator instance containing a recordSet
		 */
		void validateRecordSets() throws CascadeException {
			checkRecordSets(recordSet.getRecordSets());
			checkRecords();
		}

		/**
		 * Checks missing recordsets.
		 *
		 */
		void validateDictionary() throws CascadeException {
			checkRecordSets(dictionary.getRecordSets());
		}

		/**
		 * A record with no count was never seen, and a mandatory one is reported as
		 * MISSING_RECORD. A maxLoop of 0 or less means no limit; with maxLoop 3 and 4 occurrences
		 * the report is RECORD_LOOP_EXCEEDED with arguments name, "4" and "3".
		 */
		void checkRecords() throws CascadeException {
			List definedRecords = recordSet.getRecords();
			for (Iterator it = definedRecords.iterator(); it.hasNext(); ) {
				Record record = (Record) it.next();
				Integer loop = (Integer) recordLoops.get(record.getName());
				if (record.isMandatory() && loop == null) {
					// fatal error, throw
					fatalErrorFlag = true;
					
					// The flag is set before the handler runs, so it stays set even when the
					// handler throws and ends the loop.
					errorHandler.handleException(new ValidationException("ERROR",
																														ValidationException.MISSING_RECORD,
																														new String[] { record.getName() }));
				}
				if (record.getMaxLoop() > 0 && loop != null && record.getMaxLoop() < loop.intValue()) {
					// fatal error, throw
					fatalErrorFlag = true;
					errorHandler.handleException(new ValidationException("ERROR",
																														ValidationException.RECORD_LOOP_EXCEEDED,
																														new String[] {
																															record.getName(),
																															loop.toString(),
																															String.valueOf(record.getMaxLoop())
																														}));
				}
			}
		}

		/**
		 * Same rules as checkRecords, applied to record sets and reported as MISSING_RECORD_SET or
		 * RECORD_SET_LOOP_EXCEEDED.
		 */
		void checkRecordSets(final List definedRecordSets) throws CascadeException {
			for (Iterator it = definedRecordSets.iterator(); it.hasNext(); ) {
				RecordSet recordset = (RecordSet) it.next();
				Integer loop = (Integer) recordSetLoops.get(recordset.getName());
				if (recordset.isMandatory() && loop == null) {
					fatalErrorFlag = true;
					// fatal error, throw
					errorHandler.handleException(new ValidationException("ERROR",
																														ValidationException.MISSING_RECORD_SET,
																														new String[] { recordset.getName() }));
				}
				if (recordset.getMaxLoop() > 0 && loop != null && recordset.getMaxLoop() < loop.intValue()) {
					// fatal error, throw
					fatalErrorFlag = true;
					errorHandler.handleException(new ValidationException("ERROR",
																														ValidationException.RECORD_SET_LOOP_EXCEEDED,
																														new String[] {
																															recordset.getName(),
																															loop.toString(),
																															String.valueOf(recordset.getMaxLoop())
																														}));
				}
			}
		}

		public String toString() {
			return getName();
		}

	}

}
