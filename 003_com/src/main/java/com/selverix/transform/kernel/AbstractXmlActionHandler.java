package com.selverix.transform.kernel;

import com.selverix.transform.LicenseException;
import com.selverix.transform.ErrorHandler2;
import com.selverix.transform.debug.AggregateFunction;
import com.selverix.transform.debug.Expression;
import com.selverix.transform.debug.OutputTargetBuilder;
import com.selverix.transform.debug.TransformConstants;
import com.selverix.transform.debug.TransformFunction;
import com.selverix.transform.dom.BooleanSetting;
import com.selverix.transform.dom.ContextElement;
import com.selverix.transform.dom.FieldBinding;
import com.selverix.transform.dom.MapField;
import com.selverix.transform.dom.ModelDocument;
import com.selverix.transform.dom.PathField;
import com.selverix.transform.dom.ValueField;
import com.selverix.transform.kernel.output.CobolOutputException;
import com.selverix.transform.kernel.output.OutputWriter;
import com.selverix.transform.util.sax.DomContentHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;

/**
 * Base class for element handlers that map XML SAX events onto fields and
 * actions.
 */
public abstract class AbstractXmlActionHandler implements XmlEventSink {

	/**
	 * Key of the element or attribute currently being processed. Element keys
	 * are hash codes; attribute keys are derived from the element key and the
	 * attribute name.
	 */
	protected Integer currentKey;

	/**
	 * Memory location for the values of incoming input nodes
	 */
	protected Map fieldMap;

	/**
	 * Actions executed on a start element, keyed by element or attribute key.
	 */
	protected Map actionMap;

	/**
	 * Actions executed on an end element, keyed by element key.
	 */
	protected Map endActionMap;

	/**
	 * Node lists keyed by target id.
	 */
	protected Map nodeListMap;

	/**
	 * Target elements taken from the output target builder.
	 */
	protected Map mapByKey;

	/**
	 * Boolean flags, cleared on reset.
	 */
	protected Map flagMap;

	/**
	 * Field keys per block context that are reset together.
	 */
	protected Map blockInstanceMap;

	/**
	 * A holder of the values that will be reset in the endElement
	 */
	protected List pendingKeys;

	/**
	 * Buffer to hold text values before they are assigned to a field
	 */
	protected StringBuffer textBuffer;

	/**
	 * Value of the attribute currently being processed, null otherwise.
	 */
	protected String attributeValue;

	/**
	 * SB used for derivation of hashvalue for attributes
	 */
	protected StringBuffer tempBuffer;

	/**
	 * Document model the content handler builds into.
	 */
	protected ModelDocument outputBuilder;

	/**
	 * Output writer, reset on reset and given the error handler.
	 */
	protected OutputWriter handler = null;

	/**
	 * Action processor whose elements are cleared on reset, if one is set.
	 */
	protected com.selverix.transform.kernel.actions.ActionProcessor listener = null;

	/**
	 * True if there is a valid EventAction listener
	 */
	protected boolean hasListener = false;

	/**
	 * Function registry handed to cloned functions and expressions.
	 */
	protected FunctionRegistry environment = null;

	/**
	 * Active state of the bean
	 */
	protected boolean enabled = true;

	/**
	 * Name of the target this handler works for.
	 */
	protected String name;

	/**
	 * ContentHandler that copies the XML SAX event data into an intermediate
	 * DOM tree.
	 */
	protected DomContentHandler contentHandler;

	/**
	 * Denotes if the ContentHandler is currently copying data into a intermediate
	 * structure (DOM)
	 */
	protected boolean copyingContent = false;

	/**
	 * Constructor for the Handler. Sets up current values for the ElementHandler.
	 * 
	 * @param target                  Holds the metadata used to generate and
	 *                                operate a TransformHandler.
	 */
	protected AbstractXmlActionHandler(final OutputTargetBuilder target)
			throws LicenseException {
		fieldMap = target.getValueCache();
		// The builder's value cache is used as given, and every entry is replaced with an empty
		// ValueField, so the handler starts with blank values whatever the cache held.
		resetFieldValues();
		actionMap = target.getStartActions();
		endActionMap = target.getEndActions();
		nodeListMap = target.getLoopTargets();
		mapByKey = target.getTargetElements();
		blockInstanceMap = target.getNullTargets();
		pendingKeys = new ArrayList();
		flagMap = target.getFlags();
		tempBuffer = new StringBuffer();
		textBuffer = new StringBuffer();
		outputBuilder = new ModelDocument();
		contentHandler = new DomContentHandler(outputBuilder);
		name = target.getId();
	}

	/**
	 * Processes the collected data; implemented by subclasses.
	 */
	public abstract void process() throws LicenseException, CobolOutputException;

	/**
	 * Handles action code 0.
	 * 
	 * @param arguments       The arguments of the action
	 */
	public abstract void updateFieldsFromArgs(List arguments)
			throws LicenseException;

	/**
	 * Handles action code 1.
	 * 
	 * @param arguments       The arguments of the action
	 */
	public abstract void appendElements(List arguments) throws LicenseException;

	/**
	 * Handles action code 2.
	 * 
	 * @param arguments       The arguments of the action
	 */
	public abstract void handleIf(List arguments) throws LicenseException;

	/**
	 * Handles action code 3.
	 * 
	 * @param arguments       The arguments of the action
	 */
	public abstract void discardNodes(List arguments) throws LicenseException,
			CobolOutputException;

	/**
	 * Characters appends value of the arguments to a StringBuffer to ensure correct
	 * parsing, and passes them on while content is being copied.
	 * 
	 * @param ch      The character array holding the text
	 * @param start   Start index in the array
	 * @param length  Number of characters to use
	 */
	public void characters(final char[] ch, final int start, final int length) {
		// SAX may split one text node over several calls, so text is appended here. The buffer is
		// cleared at every start and end tag, so it only holds text seen since the last tag.
		textBuffer.append(ch, start, length);
		if (copyingContent)
			contentHandler.characters(ch, start, length);
	}

	/**
	 * The startElement function associates the current event to the correct bucket
	 * of transform logic, importantly this function loops through the attributes of
	 * the element (nested) and executes the Actions for that particular attribute.
	 * 
	 * @param hashcode        Key of the element
	 * @param namespaceURI    Namespace URI of the element
	 * @param localName       Local name of the element
	 * @param qName           Qualified name of the element
	 * @param attributes      Attributes of the element, may be null
	 */
	public void startElement(final Integer hashcode, final String namespaceURI,
			final String localName, final String qName, final Attributes attributes)
			throws LicenseException, CobolOutputException {
		currentKey = hashcode;
		// Element actions run before any attribute actions of the same element.
		ArrayList actionList = (ArrayList) actionMap.get(currentKey);
		if (null != actionList)
			for (int i = 0; i < actionList.size(); i++)
				executeAction((ActionCall) actionList.get(i));
		int n = 0;
		if (null != attributes)
			if ((n = attributes.getLength()) > 0) {
				for (int i = 0; i < n; i++) {
					String attrName = attributes.getLocalName(i);
					// Attribute keys are built from the element key's decimal string, "@" and the
					// local name. For element key 42 and attribute "id", the key is
					// "42@id".hashCode(). This must match how the action map was keyed.
					String hashString = tempBuffer.append(hashcode.toString()).append("@")
							.append(attrName).toString();
					currentKey = new Integer(hashString.hashCode());
					// tempBuffer is shared, so it is emptied after each attribute; otherwise the
					// next key would include the previous text.
					tempBuffer.delete(0, tempBuffer.length());
					actionList = (ArrayList) actionMap.get(currentKey);
					// While attributeValue is set, value reads (setValueInto, storeCurrentValue,
					// applyFunctions) use the attribute instead of the text buffer. Resetting it
					// to null afterwards sends element actions back to the text buffer.
					attributeValue = attributes.getValue(i);
					if (null != actionList)
						for (int x = 0; x < actionList.size(); x++)
							executeAction((ActionCall) actionList.get(x));
					attributeValue = null;
				}
				// Restores the element key so that later steps see the element rather than its
				// last attribute.
				currentKey = hashcode;
			}

		// This runs after the actions, so a copy started by action code 4 on this element already
		// includes its own start tag.
		if (copyingContent)
			contentHandler.startElement(namespaceURI, localName, qName, attributes);
		// Start actions see the text collected since the previous tag. The element's own text then
		// starts empty.
		clearBuffer(textBuffer);
	}

	/**
	 * Uses the value of the attributevalue or the textbuffer to set the incoming
	 * value into an arbitrary ValueField
	 * 
	 */
	public void setValueInto(ValueField fieldToSetValue) {
		if (null == attributeValue)
			fieldToSetValue.setValue(textBuffer.toString());
		else
			fieldToSetValue.setValue(attributeValue);
	}

	/**
	 * Stores the current value in a new field under the current key.
	 * 
	 */
	public void storeCurrentValue() {
		ValueField oldField = (ValueField) fieldMap.get(currentKey);
		ValueField newField = new ValueField();
		if (null == attributeValue)
			newField.setValue(textBuffer.toString());
		else
			newField.setValue(attributeValue);

		// A new field is put under the key instead of changing the old one, so anything still
		// holding the previous field keeps its value.
		fieldMap.put(currentKey, newField);
	}

	/**
	 * The endElement function holds the set of logic required to execute an action
	 * based on an endTag, the function will loop through the potential actionList
	 * and execute the EndAction specific logic.
	 * 
	 * @param hashcode        Key of the element
	 * @param namespaceURI    Namespace URI of the element
	 * @param localName       Local name of the element
	 * @param qName           Qualified name of the element
	 */
	public void endElement(final Integer hashcode, String namespaceURI,
			String localName, String qName) throws LicenseException,
			CobolOutputException {
		// The closing tag is copied before end actions run, so appendNodeToTargets can find the
		// copied tree complete.
		if (copyingContent)
			contentHandler.endElement(namespaceURI, localName, qName);
		currentKey = hashcode;
		ArrayList actionList = (ArrayList) endActionMap.get(hashcode);
		// An action is removed only when executeAction returns true.
		if (null != actionList)
			for (int i = 0; i < actionList.size(); i++)
				if (executeAction((ActionCall) (actionList.get(i))))
					actionList.remove(i);

		// Pending fields are cleared only after the end actions, so those actions can still read
		// the values.
		resetFields();
		clearBuffer(textBuffer);
	}

	/**
	 * executeAction is the access point for all EventActions denoted in a
	 * ElementHandler, this class differentiates between potential EventActions and
	 * executes the logic required by the actions. Returns whether the action
	 * should be removed from the end action list; currently always false.
	 */
	public boolean executeAction(final ActionCall action)
			throws LicenseException, CobolOutputException {
		final int actionCode = action.getActionCode();
		final List arguments = action.getArguments();
		boolean remove = false;
		// Unlisted codes are ignored. Code 4 stays in effect until appendNodeToTargets finds the
		// copied tree complete.
		switch (actionCode) {
		case 0:
			updateFieldsFromArgs(arguments);
			break;
		case 1:
			appendElements(arguments);
			break;
		case 2:
			handleIf(arguments);
			break;
		case 3:
			discardNodes(arguments);
			break;
		case 4:
			copyingContent = true;
			break;
		case 5:
			appendNodeToTargets(arguments);
			break;
		case 13:
			applyFunctions(arguments);
			break;
		case 16:
			initNodeLists(arguments);
			break;
		}
		return remove;
	}

	/**
	 * The initNodeLists puts a new empty List into the node list map for each
	 * key given.
	 * 
	 * @param args       The keys of the node lists to create
	 */
	protected void initNodeLists(final List args) {
		final int size = args.size();
		for (int i = 0; i < size; i++) {
			final Object key = args.get(i);
			final List nodeList = new ArrayList();
			// An existing list under the same key is replaced, which drops the nodes collected
			// before.
			nodeListMap.put(key, nodeList);
		}
	}

	/**
	 * The appendNodeToTargets appends the built node to one or many NodeLists
	 * depending on the incoming argument list.
	 * 
	 * @param args       The ids of the target node lists
	 */
	protected void appendNodeToTargets(final List args) {
		Node builtElement;
		// A complete tree is stored as it is and copying stops. An incomplete one is deep-cloned,
		// so later events do not change what was stored. All targets share the same node instance.
		if (contentHandler.isComplete()) {
			copyingContent = false;
			builtElement = contentHandler.getNode();
		} else
			builtElement = contentHandler.getNode().cloneNode(true);
		for (int i = 0; i < args.size(); i++) {
			final Integer elementID = (Integer) args.get(i);
			// The list must exist, normally created by code 16; otherwise add throws
			// NullPointerException.
			final List targetArray = (List) nodeListMap.get(elementID);
			targetArray.add(builtElement);
		}
	}

	/**
	 * All pending fields are set to a blank state
	 * 
	 */
	public void resetFields() {
		final int n = pendingKeys.size();
		if (n <= 0)
			return;
		for (int i = 0; i < n; i++) {
			Integer fieldKey = (Integer) pendingKeys.get(i);
			ValueField oldField = ((ValueField) fieldMap.get(fieldKey));
			ValueField newField = new ValueField();
			// Each pending key gets a fresh empty field, and the list is emptied so the next
			// element starts with no pending keys.
			fieldMap.put(fieldKey, newField);
		}
		pendingKeys.clear();
	}

	/**
	 * Adds a certain element key to the overall list of pendingKeys that will be
	 * reset when the current endElement is hit.
	 * 
	 * @param sourceHash       The key to add, if not already present
	 */
	public void addPendingKey(Object sourceHash) {
		// Duplicates are ignored, so a key is reset only once per endElement.
		if (pendingKeys.indexOf(sourceHash) == -1)
			pendingKeys.add(sourceHash);
	}

	/**
	 * Adds elements of a blockinstancemap with that particular context to the active
	 * set of pending keys
	 * 
	 * @param block       ContextElement whose context selects the keys
	 */
	public void addBlockInstances(ContextElement block) {
		// A context with no entry adds nothing.
		final List instances = (List) blockInstanceMap.get(block.getContext());
		if (null != instances) {
			final int n = instances.size();
			for (int i = 0; i < n; i++)
				addPendingKey(instances.get(i));
		}
	}

	/**
	 * Clears a certain buffer of its contents
	 * 
	 * @param sb
	 *            StringBuffer denoting the particular buffer to be cleared;
	 */
	public void clearBuffer(final StringBuffer sb) {
		if (sb.length() > 0)
			sb.delete(0, sb.length());
	}

	public void setHandler(final OutputWriter handler) {
		this.handler = handler;
	}

	public OutputWriter getHandler() {
		return handler;
	}

	public void setListener(
			final com.selverix.transform.kernel.actions.ActionProcessor listener) {
		this.listener = listener;
		hasListener = true;
	}

	/**
	 * Sets the current active state of the bean
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Copies a function, binding its arguments to this handler's current
	 * values. Aggregate functions are returned as they are.
	 */
	public com.selverix.transform.dom.ValueField cloneFunction(
			com.selverix.transform.dom.ValueField oldField) {
		// The field must be a TransformFunction. Aggregate functions are returned as the same
		// instance, so their accumulated state is shared rather than copied.
		TransformFunction oldFunction = (TransformFunction) oldField;
		TransformFunction newFunction = null;
		if (oldFunction instanceof AggregateFunction) {
			newFunction = oldFunction;
			return newFunction;
		}
		if (oldFunction.getDirty()) {
			final String funcName = oldFunction.getName();
			newFunction = new TransformFunction(oldFunction);

			newFunction.setContext(oldFunction.getContext2());
			newFunction.setEnvironment(environment);

			// handle the new arguments that need to be dynamically updated
			final List newArguments = new ArrayList();
			final List arguments = oldFunction.getArguments();
			final int n1 = arguments.size();
			// Dirty functions need at least one argument. Its id names a node list rather than a
			// field.
			com.selverix.transform.dom.PathField arg = (PathField) arguments.get(0);
			final List nodes = (List) nodeListMap.get(arg.getId());
			// For these names only the newest node is passed, which is null when the list is
			// missing or empty. For indices 0 and 2 the whole list is passed. Other names pass
			// nothing for the first argument.
			if (funcName.equals(TransformConstants.xPathFunctionNames[1])
					|| funcName.equals(TransformConstants.xPathFunctionNames[3])
					|| funcName.equals(TransformConstants.xPathFunctionNames[4])) {
				final int size;
				if (null != nodes && (size = nodes.size()) > 0)
					newArguments.add(nodes.get(size - 1));
				else
					newArguments.add(null);
			} else if (funcName.equals(TransformConstants.xPathFunctionNames[0])
					|| funcName.equals(TransformConstants.xPathFunctionNames[2]))
				newArguments.add(nodes);
			// The remaining arguments are bound as follows. Nested functions are cloned
			// recursively and map fields are shared. Other fields are replaced by their current
			// value in fieldMap. Null fields are kept, except expressions, which are cloned.
			for (int i = 1; i < n1; i++) {
				arg = (PathField) arguments.get(i);
				if (!arg.isNullField()) {
					if (arg instanceof TransformFunction)
						newArguments.add(cloneFunction(arg));
					else if (arg instanceof MapField)
						newArguments.add(arg);
					else
						newArguments.add(fieldMap.get(arg.getId()));
				} else if (arg instanceof Expression)
					newArguments.add(cloneExpression((Expression) arg));
				else
					newArguments.add(arg);
			}
			newFunction.setArguments(newArguments);
		} else {
			newFunction = new TransformFunction(oldFunction);
			newFunction.setEnvironment(environment);
			newFunction.setContext(oldFunction.getContext2());
			final List newArguments = new ArrayList();
			final List arguments = oldFunction.getArguments();
			final int n1 = arguments.size();
			com.selverix.transform.dom.PathField arg = null;
			// Non-dirty functions treat every argument, including the first, as a field.
			for (int i = 0; i < n1; i++) {
				arg = (PathField) arguments.get(i);
				if (!arg.isNullField()) {
					if (arg instanceof TransformFunction) {
						TransformFunction childFunction = null;
						childFunction = (TransformFunction) cloneFunction(arg);

						newArguments.add(childFunction);
					} else if (arg instanceof MapField)
						newArguments.add(arg);
					else if (arg instanceof Expression)
						newArguments.add(cloneExpression((Expression) arg));
					else
						newArguments.add(fieldMap.get(arg.getId()));
				} else
					newArguments.add(arg);
			}
			newFunction.setArguments(newArguments);
		}
		return newFunction;
	}

	/**
	 * Replicates a expression into the current ElementHandler
	 */
	public ValueField cloneExpression(final Expression oldExpression) {
		final List arguments = oldExpression.getArgs();
		final int n1 = arguments.size();
		final List newArguments = new ArrayList();
		PathField arg = null;
		for (int i = 0; i < n1; i++) {
			Object tempArg = arguments.get(i);
			// Tokens are passed unchanged. Objects that are neither Token nor PathField are
			// dropped from the copy.
			if (tempArg instanceof com.selverix.transform.util.expression.Token)
				newArguments.add(tempArg);
			else if (tempArg instanceof PathField) {
				arg = (PathField) tempArg;
				if (!arg.isNullField()) {
					if (arg instanceof TransformFunction)
						newArguments.add(cloneFunction(arg));
					else if (arg instanceof MapField)
						newArguments.add(arg);
					else if (arg instanceof Expression)
						newArguments.add(cloneExpression((Expression) arg));
					else
						newArguments.add(fieldMap.get(arg.getId()));
				} else
					newArguments.add(arg);
			}
		}
		Expression retExpression = new Expression(newArguments);
		retExpression.setEnvironment(environment);
		return retExpression;
	}

	/**
	 * Resets the current ProgramHandler by cleaning out all values that might be in
	 * local memory.
	 */
	public void reset() {
		resetFieldValues();
		resetFlags();
		// setHandler must have been called before reset.
		handler.reset();
		if (hasListener)
			listener.clearElements();
	}

	/**
	 * Reset the values of all standard fields to an empty state.
	 */
	public void resetFieldValues() {
		Iterator entrys = fieldMap.entrySet().iterator();
		while (entrys.hasNext()) {
			Map.Entry tempEntry = (Map.Entry) entrys.next();
			ValueField newField = new ValueField();
			// Only values are replaced, which Map.Entry allows during iteration; keys stay the
			// same.
			tempEntry.setValue(newField);
		}
	}

	/**
	 * Resets the values of all the internal boolean flags
	 */
	public void resetFlags() {
		Iterator values = flagMap.values().iterator();
		BooleanSetting flag = null;
		while (values.hasNext()) {
			flag = (BooleanSetting) values.next();
			flag.setEnabled(false);
		}
	}

	public String getName3() {
		return name;
	}

	/**
	 * Feeds the current value to the aggregate function of each binding.
	 */
	public void applyFunctions(List args) throws CobolOutputException {
		int size = args.size();
		FieldBinding leaf = null;
		AggregateFunction gFunction = null;
		for (int i = 0; i < size; i++) {
			leaf = (FieldBinding) args.get(i);

			// Each binding's path field must be an AggregateFunction.
			gFunction = (AggregateFunction) leaf.getPathField();
			try {
				String value = null;
				if (null == attributeValue)
					value = textBuffer.toString();
				else
					value = attributeValue;
				gFunction.accumulate(value);
			} catch (Exception e) {
				e.printStackTrace();
				throw new CobolOutputException("FATAL_ERROR", e);
			}

		}
	}

	public void setErrorHandler(ErrorHandler2 aErrorHandler) {
		// setEnvironment and setHandler must have been called first.
		environment.setErrorHandler(aErrorHandler);
		handler.setHandler(aErrorHandler);
	}

	public void setEnvironment(FunctionRegistry env) {
		environment = env;
	}

}
