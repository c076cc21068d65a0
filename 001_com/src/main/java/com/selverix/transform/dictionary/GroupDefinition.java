package com.selverix.transform.dictionary;

import com.selverix.transform.kernel.output.Hl7Cursor;
import com.selverix.transform.parser.ParseCursor;
import com.selverix.transform.parser.XmlNode;
import com.selverix.transform.util.HL7Toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.jdom.Element;

/**
 * Implements declarative definition of HL7 group.
 * <br>Contains the following information:
 * <ul>
 *   <li>group identifier</li>
 *   <li>minimum group occurrence count</li>
 *   <li>maximum group occurrence count</li>
 *   <li>list of nested structure nodes (either segment references or nested groups)</li>
 * </ul>
 */
public class GroupDefinition
	implements
		StructureNode
{
	// group properties

	private String id;

	/**
	 * getInt falls back to 1 for Min and Integer.MAX_VALUE for Max, so an absent Max means
	 * unbounded.
	 */
	private int min;
	private int max;

	// list of nested structure nodes
	private List children;

	/**
	 * When set, the children parsed so far are written out and dropped after each child match, so
	 * a long group does not accumulate nodes.
	 */
	public boolean clearEach = false;


	/**
	 * Constructor.
	 * <br>Reads <code>Group</code> element properties, including all nested structure elements.
	 *
	 * @param dic  Pointer to HL7 dictionary object.
	 * @param group JDOM <code>Element</code> object bound to <code>Group</code> element.
	 */
	public GroupDefinition(HL7Dictionary dic, Element group)
	{
		this.id = group.getAttributeValue("ID", HL7Dictionary.defaultNamespace);

		// default Min is 1, default Max is unbounded
		this.min = HL7Toolkit.getInt(group.getAttributeValue("Min", HL7Dictionary.defaultNamespace), 1);
		this.max = HL7Toolkit.getInt(group.getAttributeValue("Max", HL7Dictionary.defaultNamespace), Integer.MAX_VALUE);

		// processing nested structure elements
		this.children = new ArrayList();
		// Only Segment and Group children in the default namespace are kept, and other elements
		// are ignored. Their document order is the order they are matched in.
		Iterator iter = group.getChildren().iterator();
		while (iter.hasNext())
		{
			Element pan = (Element)iter.next();
			if (pan.getNamespace().equals(HL7Dictionary.defaultNamespace))
			{
				String name = pan.getName();

				if (name.equals("Segment"))
				{
					this.children.add(new SegmentRef(dic, pan));
				}

				else if (name.equals("Group"))
				{
					this.children.add(new GroupDefinition(dic, pan));
				}
			}
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Element toElement() throws DictionaryException
	{
		Element dicRoot = new Element(this.id);

		Iterator iter = this.children.iterator();
		while (iter.hasNext())
		{
			StructureNode pan = (StructureNode)iter.next();
			dicRoot.addContent(pan.toElement());
		}

		return dicRoot;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int match(ParseCursor locator)
	{
		// Both branches open the group node right away.

		if (this.min > 0)
		{
			locator.openNode(this.id);
		}
		else
		{
			locator.openNode(this.id);
		}

		int ret = MATCHED;

	// 1. initial part repetitions

		int n;
		// Mandatory part: each of the first min passes must match, and an ERROR or STOP ends the
		// group with that status.
		for(n = 0; n < this.min; n++)
		{
			Iterator iter = this.children.iterator();
			// Result codes are summed from NOT_MATCHED (0). The sum stays 0 only if every child
			// returned NOT_MATCHED; for example, results 0, 1 and 0 sum to 1.
			int notApplied = NOT_MATCHED;

			while (iter.hasNext())
			{
				StructureNode pan = (StructureNode)iter.next();
				int ret1 = pan.match(locator);
				notApplied += ret1;

				if ((ret1 == ERROR) ||
					(ret1 == STOP))
				{
					ret = ret1;
					break;
				}

				if (this.clearEach)
				{
					clearParsedChildren(locator);
				}
			}

			// Within the mandatory part, a pass in which no child matched makes the whole group
			// NOT_MATCHED.
			if(notApplied == NOT_MATCHED) ret = NOT_MATCHED;

			if(ret != MATCHED) break;
		}

	// 2. optional part repetitions

	if(ret == MATCHED)
	{
		// Optional passes run up to max, and each one is bracketed by mark. An ERROR rewinds to
		// the start of that pass and is reported as NOT_MATCHED rather than ERROR.
		for(n = this.min; n < this.max; n++)
		{
			boolean goingFurther = true;

			locator.mark();

			Iterator iter = this.children.iterator();
			int notApplied = NOT_MATCHED;

			while (iter.hasNext())
			{
				StructureNode pan = (StructureNode)iter.next();

				int ret1 = pan.match(locator);

				notApplied += ret1;

				if ((ret1 == ERROR) ||
					(ret1 == STOP))
				{
					if(ret1 == ERROR)
					{
						ret = NOT_MATCHED;
						locator.reset();
					}
					else
					{
						ret = ret1;
					}

					// any remaining repetition is not taken into consideration
					goingFurther = false;
					break;
				}

				if (this.clearEach)
				{
					clearParsedChildren(locator);
				}
			}

			// A pass in which nothing matched ends the repetitions. The result becomes NOT_MATCHED
			// only when min is 0 and no pass matched; otherwise it stays MATCHED.
			if(notApplied == NOT_MATCHED)
			{
				locator.demark();

				if (this.min == 0 && n == 0)
				{
					ret = NOT_MATCHED;
				}

				break;
			}

			if(! goingFurther) break;

			locator.demark();
		}
	}

		// Group XML node is closed lazily only if its min number of occurrences is zero.
		locator.closeNode(false, this.min == 0);

		return ret;
	}


	// Writes out the child nodes parsed so far and drops them from the current node.
	private void clearParsedChildren(ParseCursor locator)
	{
		// The root is written before any child, so the children follow its opening in the output.
		XmlNode root = locator.getRoot();

		if (! root.isStarted())
		{
			try
			{
				locator.writeRoot();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
		}

		Stack context = locator.getNodeStack();
		XmlNode parent = (XmlNode)context.peek();

		// The children belong to the node on top of the cursor's stack, which is the group node
		// opened in match.
		List childList = parent.getChildren();
		int size = childList.size();

		for (int i = 0; i < size; i++)
		{
			XmlNode childTree = (XmlNode)childList.get(i);

			try
			{
				locator.getParser().writeTree(childTree);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				childList.subList(0, i).clear();
				return;
			}
		}

		// Cleared only after writing, so each child is written exactly once.
		childList.clear();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int matchOutput(Hl7Cursor locator)
	{
		// The output tree holds one group element per repetition, so each repetition enters the
		// next element of this ID and leaves it again.
		int ret = MATCHED;

	// 1. initial part repetitions

		int n;
		for(n = 0; n < this.min; n++)
		{
			// A missing required repetition is reported with the group's ID and min.
			if(! locator.enterGroup(this.id))
			{
				locator.addError("transform.msg.hl7.output.group.required",
					new String[]{this.id, ""+this.min});

				return ERROR;
			}

			Iterator iter = this.children.iterator();
			int notApplied = NOT_MATCHED;

			while (iter.hasNext())
			{
				StructureNode pan = (StructureNode)iter.next();
				int ret1 = pan.matchOutput(locator);
				notApplied += ret1;

				if ((ret1 == ERROR) ||
					(ret1 == STOP))
				{
					ret = ret1;
					break;
				}
			}

			locator.exitGroup();

			if(notApplied == NOT_MATCHED) ret = NOT_MATCHED;

			if(ret != MATCHED)
			{
				break; // for n
			}
		}

	// 2. optional part repetitions

	if(ret == MATCHED)
	{
		for(n = this.min; n < this.max; n++)
		{
			boolean goingFurther = true;

			locator.mark();

			// no further group element: the repetitions end as if nothing matched
			if(! locator.enterGroup(this.id))
			{
				locator.demark();

				if (this.min == 0)
				{
					ret = NOT_MATCHED;
				}

				break;
			}

			Iterator iter = this.children.iterator();
			int notApplied = NOT_MATCHED;

			while (iter.hasNext())
			{
				StructureNode pan = (StructureNode)iter.next();
				int ret1 = pan.matchOutput(locator);
				notApplied += ret1;

				if ((ret1 == ERROR) ||
					(ret1 == STOP))
				{
					ret = ret1;

					// any remaining repetition is not taken into consideration
					goingFurther = false;
					break;
				}
			}

			// The element is left before an ERROR rewinds to the start of this repetition.
			locator.exitGroup();

			if(ret == ERROR)
			{
				ret = NOT_MATCHED;
				locator.reset();
			}

			if(notApplied == NOT_MATCHED)
			{
				locator.demark();

				if (this.min == 0)
				{
					ret = NOT_MATCHED;
				}

				break;
			}

			if(! goingFurther) break;

			locator.demark();
		}
	}

		return ret;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId()
	{
		return this.id;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMin()
	{
		return this.min;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMax()
	{
		return this.max;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public List getChildren()
	{
		return this.children;
	}


	/**
	 * Replaces the list of nested structure nodes.
	 *
	 * @param panSegments List object containing the new nested structure nodes.
	 */
	public void setChildren(List panSegments)
	{
		// The list is stored as given, and getChildren returns this same list.
		this.children = panSegments;
	}


	/**
	 * Returns description of this object in the same format as expected by
	 * the dictionary parser (all nested structures not excluded).
	 *
	 * @return  String reflecting the <code>Group</code> definition.
	 */
	@Override
	public String toString()
	{
		return this.describe(0);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String describe(int indent)
	{
		String ind = HL7Toolkit.makeIndent(indent);

	    StringBuffer sb = new StringBuffer();

		sb.append(ind).append("Group").append("::");
		sb.append(' ').append("ID").append('=').append(this.id);
		sb.append(' ').append("Min").append('=').append(this.min);
		sb.append(' ').append("Max").append('=').append(this.max);

		sb.append("\r\n");

		Iterator iter = this.children.iterator();
		while (iter.hasNext())
		{
			StructureNode pan = (StructureNode)iter.next();

			sb.append(pan.describe(indent+1));
		}

		return sb.toString();
	}

}
