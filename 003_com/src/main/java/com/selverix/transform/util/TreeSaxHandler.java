package com.selverix.transform.util;

import com.selverix.transform.TransformException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * TreeSaxHandler is a custom SAX document handler that builds a tree structure
 * as it parses. The tree is built using an object called a ConfigNode.
 */
public abstract class TreeSaxHandler extends DefaultHandler
{
	private ConfigNode currentNode;
	private ConfigNode rootNode;
	private StringBuilder textBuffer = new StringBuilder();

	// called when the start tag is encountered.
	public void startElement(
		String namespaceURI,
		String localName, // local name
		String qName, // qualified name
		Attributes atts)
		throws SAXException
	{
		ConfigNode newNode = null;
		textBuffer.setLength(0);
		try
		{
			// createNode may link the node itself through pushNode. Either way, its return value
			// becomes the current node, even if null.
			newNode = createNode(namespaceURI, localName, qName, atts);
		}
		catch (TransformException exc)
		{
			exc.printStackTrace();
			// Only the message is carried into the SAXException.
			throw new SAXException(exc.getMessage());
		}
		currentNode = newNode;
	}

	// Adds the node as a child of the current node, or as the root
	// if there is no current node, and makes it the current node.
	public void pushNode(ConfigNode childNode)
	{
		if (currentNode != null)
		{
			// the current node is the parent
			currentNode.addChild(childNode);
			childNode.setParent(currentNode);
		}
		else
			rootNode = childNode;
		currentNode = childNode; // Push current node down in hierarchy.
	}

	// creates the node.
	abstract public ConfigNode createNode(
		String namespaceURI,
		String localName,
		String qName,
		Attributes atts)
		throws TransformException;

	public ConfigNode getCurrentNode()
	{
		return currentNode;
	}

	// take character in 
	public void characters(char ch[], int start, int length)
	{
		// Chunks of one run of text are joined before being set as the current node's value.
		textBuffer.append(ch, start, length);
		currentNode.setValue(textBuffer.toString());
	}

	public void endElement(String namespaceURI, String localName, String qName)
	{	
		// createChild returns the parent, so this pops one level. After the root's end tag the
		// current node is null.
		currentNode = (ConfigNode) currentNode.createChild();
		textBuffer.setLength(0);
	}

	public ConfigNode getRootNode()
	{

		return rootNode;
	}

}
