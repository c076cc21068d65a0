/*
 * Walks the parsed input as a cursor of five positions (segment, field, repetition, component,
 * subcomponent), each -1 until its first next call, and builds an output tree alongside. Each get
 * method resolves its item afresh from the parser's segment list down through the current
 * positions, so navigation only means moving an outer position and resetting the inner ones.
 * Errors are stamped with the current position and kept on a stack. mark, reset and demark save
 * and restore positions and error counts for backtracking, and a context stack tracks the open
 * subtree, starting at the root.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.HL7Locator;
import com.selverix.transform.util.MsgHelper;

import java.util.List;
import java.util.Stack;

import org.xml.sax.SAXException;

public class HL7InputLocator implements HL7Locator
{
	private HL7Parser parser;

	/* positions */
	private int pSegment;

	private int pField;

	private int pFieldRepetition;

	private int pComponent;

	private int pSubcomponent;

	/* list of errors */
	private Stack errors;

	/* mechanism for backtracking */
	private Stack marks;

	/* tree root */
	private HL7InputTree treeRoot;

	/* tree context */
	private Stack context;

	/* BHS, BTS, FHS and FTS section enable/disable */
	private boolean mshPassed;

	public HL7InputLocator(HL7Parser parser, String root) throws SAXException
	{
		this.parser = parser;
		// -1 means before the first item, so the first next call moves to index 0 and each hasNext
		// compares against size - 1.
		pSegment = pField = pFieldRepetition = pComponent = pSubcomponent = -1;
		treeRoot = new HL7InputTree(root);
		context = new Stack();
		context.push(treeRoot);
	}

	// - Input positioning methods -------------------------------------------

	public void sendHeader() throws Exception
	{
		parser.sendHeader(treeRoot, parser.getDictionary().getBatch());
	}

	public void mark()
	{
		if (marks == null)
			marks = new Stack();
		// The error count saved here lets demark drop the errors recorded after this mark.
		int numErrors = (errors == null) ? 0 : errors.size();
		Mark mark = new Mark(pSegment, pField, pFieldRepetition, pComponent, pSubcomponent, numErrors);
		marks.push(mark);
	}

	/**
	 * Pops the newest mark and restores its positions. Errors recorded since the mark stay, unlike
	 * demark, which keeps the positions and drops those errors.
	 */
	public void reset()
	{
		if (marks == null || marks.isEmpty())
			// no marks made yet
			return;
		Mark mark = (Mark) marks.pop();
		pSegment = mark.pSegment;
		pField = mark.pField;
		pFieldRepetition = mark.pFieldRepetition;
		pComponent = mark.pComponent;
		pSubcomponent = mark.pSubcomponent;
	}

	public void demark()
	{
		if (marks == null || marks.isEmpty())
			// no marks made yet
			return;
		Mark mark = (Mark) marks.pop();
		if (errors != null)
		{
			// If dumpError emptied the stack after the mark, num is zero or negative and nothing
			// is popped.
			int num = errors.size() - mark.numErrors;
			for (int n = 0; n < num; n++)
				errors.pop();
		}
	}

	public boolean hasNextSegment()
	{
		try
		{
			List segments = parser.getSegments();
			boolean ret = pSegment < segments.size() - 1;
			if (!ret)
			{
				// Once the cached segments are used up, the batch file is asked to read more
				// input; true means something was read.
				ret = parser.getBatchFile().hasNext(pSegment);
			}
			return ret;
		}
		catch (Exception ex)
		{
			// HL7InputBatchFile.hasNext reports a read failure as an IllegalStateException.
			if (ex instanceof IllegalStateException)
				throw (IllegalStateException) ex;
			return false;
		}
	}

	public HL7InputSegment nextSegment()
	{
		pSegment++;
		// Moving to a new segment resets every inner position to -1, so the next field call starts
		// at index 0.
		pSubcomponent = pComponent = pFieldRepetition = pField = -1;
		return getSegment();
	}

	public HL7InputSegment getSegment()
	{
		// Any failure, such as pSegment still being -1 or past the end, gives null instead of an
		// exception.
		try
		{
			List segments = parser.getSegments();
			return (HL7InputSegment) segments.get(pSegment);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public boolean hasNextField()
	{
		// A null segment throws inside the try and is reported as false.
		HL7InputSegment segment = getSegment();
		try
		{
			List fields = segment.getFields();
			return pField < fields.size() - 1;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public HL7InputPanField nextField()
	{
		pField++;
		pSubcomponent = pComponent = pFieldRepetition = -1;
		return getField();
	}

	public HL7InputPanField getField()
	{
		HL7InputSegment segment = getSegment();
		try
		{
			List fields = segment.getFields();
			return (HL7InputPanField) fields.get(pField);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public boolean hasNextFieldRepetition()
	{
		HL7InputPanField pan = getField();
		try
		{
			// A plain HL7InputField fails this cast, so only a repetition reports occurrences.
			HL7InputFieldRepetition rep = (HL7InputFieldRepetition) pan;
			List fields = rep.getFields();
			return pFieldRepetition < fields.size() - 1;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public HL7InputField nextFieldRepetition()
	{
		pFieldRepetition++;
		pSubcomponent = pComponent = -1;
		return getFieldRepetition();
	}

	public HL7InputField getFieldRepetition()
	{
		HL7InputPanField pan = getField();
		try
		{
			HL7InputFieldRepetition rep = (HL7InputFieldRepetition) pan;
			List fields = rep.getFields();
			return (HL7InputField) fields.get(pFieldRepetition);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public boolean hasNextComponent()
	{
		HL7InputPanField pan = getField();
		HL7InputField field;
		// For a repeated field, the components come from the current occurrence. While
		// pFieldRepetition is still -1 that occurrence is null, and the method returns false.
		if (pan instanceof HL7InputFieldRepetition)
			field = getFieldRepetition();
		else
			field = (HL7InputField) pan;
		try
		{
			List components = field.getComponents();
			return pComponent < components.size() - 1;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public HL7InputComponent nextComponent()
	{
		pComponent++;
		pSubcomponent = -1;
		return getComponent();
	}

	public HL7InputComponent getComponent()
	{
		HL7InputPanField pan = getField();
		HL7InputField field;
		if (pan instanceof HL7InputFieldRepetition)
			field = getFieldRepetition();
		else
			field = (HL7InputField) pan;
		try
		{
			List components = field.getComponents();
			return (HL7InputComponent) components.get(pComponent);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public boolean hasNextSubcomponent()
	{
		HL7InputComponent component = getComponent();
		try
		{
			List subcomponents = component.getSubcomponents();
			return pSubcomponent < subcomponents.size() - 1;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public HL7InputSubcomponent nextSubcomponent()
	{
		pSubcomponent++;
		return getSubcomponent();
	}

	public HL7InputSubcomponent getSubcomponent()
	{
		HL7InputComponent component = getComponent();
		try
		{
			List subcomponents = component.getSubcomponents();
			return (HL7InputSubcomponent) subcomponents.get(pSubcomponent);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/*
	 * ----------------------------------------------------------------- Stored
	 * messages ------------------------------------------------
	 */

	public void addError(String errorCode)
	{
		if (errors == null)
			errors = new Stack();
		// The text is looked up by key and prefixed with the current position.
		errors.push(makeErrorMessage(MsgHelper.getDisplayMsg(errorCode)));
	}

	public void addError(String errorCode, String args[])
	{
		if (errors == null)
			errors = new Stack();
		errors.push(makeErrorMessage(MsgHelper.getDisplayMsg(errorCode, args)));
	}

	public String dumpError()
	{
		if (errors == null)
			return null;
		StringBuffer sb = new StringBuffer();
		// Errors come out newest first and the stack is left empty. null is returned only if no
		// error was ever added.
		while (!errors.isEmpty())
		{
			String error = (String) errors.pop();
			if (error != null)
				sb.append("\n *  ").append(error);
		}
		return sb.toString();
	}

	private String makeErrorMessage(String error)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			// Positions are shown 1-based and only for levels that have been entered. For example,
			// pSegment 2 and pField 1 with the rest at -1 give Segment#3, Field#2.
			sb.append("Segment#").append(pSegment + 1);
			if (pField != -1)
				sb.append(", Field#").append(pField + 1);
			if (pFieldRepetition != -1)
				sb.append(", Field-repetition#").append(pFieldRepetition + 1);
			if (pComponent != -1)
				sb.append(", Component#").append(pComponent + 1);
			if (pSubcomponent != -1)
				sb.append(", Subcomponent#").append(pSubcomponent + 1);
		}
		catch (Exception ex)
		{
			sb.append("<END OF INPUT>");
		}
		if (error != null)
			sb.append("\n    ").append(error);
		return sb.toString();
	}

	/**
	 * Snapshot pushed by mark: the five positions plus the error count at that moment.
	 */
	private class Mark
	{
		int pSegment;

		int pField;

		int pFieldRepetition;

		int pComponent;

		int pSubcomponent;

		int numErrors;

		Mark(int pSegment, int pField, int pFieldRepetition, int pComponent, int pSubcomponent, int numErrors)
		{
			this.pSegment = pSegment;
			this.pField = pField;
			this.pFieldRepetition = pFieldRepetition;
			this.pComponent = pComponent;
			this.pSubcomponent = pSubcomponent;
			this.numErrors = numErrors;
		}
	}

	public HL7InputTree getTree()
	{
		return treeRoot;
	}

	// - Tree manipulation methods -------------------------------------------

	public void startSubtree(String name)
	{
		// The new node becomes a child of the open subtree and then the open subtree itself, so
		// later leaves go into it.
		HL7InputTree subtree = new HL7InputTree(name);
		HL7InputTree parent = (HL7InputTree) context.peek();
		parent.addTreeNode(subtree);
		context.push(subtree);
	}

	public void startSubtree(String name, boolean forceAllToSend)
	{
		HL7InputTree subtree = new HL7InputTree(name);
		HL7InputTree parent = (HL7InputTree) context.peek();
		// A subtree opened under a parent that was already sent is sent to the parser before it is
		// attached.
		if (parent.alreadySent())
			subtree.send(parser);
		parent.addTreeNode(subtree);
		context.push(subtree);
	}

	public void addLeaf(String name, String value)
	{
		HL7InputTree leaf = new HL7InputTree(name, value);
		HL7InputTree parent = (HL7InputTree) context.peek();
		parent.addTreeNode(leaf);
	}

	public void endSubtree(boolean removeIt, boolean removeItWhenEmpty)
	{
		// Each call must match an earlier startSubtree. Closing the root would leave peek on an
		// empty stack, which throws.
		HL7InputTree subtree = (HL7InputTree) context.pop();
		HL7InputTree parent = (HL7InputTree) context.peek();
		// If not removed and the parent is already sent, the subtree is processed and detached
		// immediately. A processing failure is passed on unchecked, as in
		// HL7DictionaryGroup.streaming.
		if (removeIt || (removeItWhenEmpty && !subtree.isNotEmpty()))
			parent.removeTreeNode(subtree);
		else if (parent.alreadySent())
			try
			{
				parser.processTree(subtree);
				parent.removeTreeNode(subtree);
				parent.setNotEmpty();
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
	}

	public HL7Parser getParser()
	{
		return parser;
	}

	/*
	 * --------------------------------------------------------------- Accessor
	 * Methods ----------------------------------------------------
	 */

	public Stack getContext()
	{
		return context;
	}

	public void setMSHPassed(boolean mshPassed)
	{
		this.mshPassed = mshPassed;
	}

	public boolean getMSHPassed()
	{
		return mshPassed;
	}
}
