/* Stand-in for the message service interface of the maker's component framework (not available):
 * the service that EDI components hand messages and acknowledgements to. The plain host finds an
 * implementation by its class name (SelverixSystemFactory). */
package com.selverix.framework.service.message;

import com.selverix.framework.component.XDoc;

import java.util.HashMap;

public interface MessageService
{
	String getComponentName();

	void sendMessage(XDoc xdoc, HashMap inputMap, HashMap resultMap, HashMap jobVars, String messageId);

	/** @return true when the acknowledgement messageId is recognized */
	boolean handleAck(XDoc xdoc, HashMap inputMap, HashMap resultMap, HashMap jobVars, String messageId);
}
