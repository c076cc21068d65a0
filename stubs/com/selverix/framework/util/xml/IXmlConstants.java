/* Stand-in for the XML constants of the maker's component framework (not available): the two
 * template namespaces, with the prefix and URIs that 001 util/TemplateConverter gives them. */
package com.selverix.framework.util.xml;

import org.jdom.Namespace;

public interface IXmlConstants
{
	/** The namespace of the older templates. */
	Namespace xmlgTemplateNS = Namespace.getNamespace("mg", "http://www.old-templates.example/ns");

	/** The namespace of the current templates. */
	Namespace selverixTemplateNS = Namespace.getNamespace("mg", "http://www.new-templates.example/ns");
}
