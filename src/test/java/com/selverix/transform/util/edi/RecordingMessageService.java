package com.selverix.transform.util.edi;

import com.selverix.framework.component.XDoc;
import com.selverix.framework.service.message.MessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The message service a host would hand the EDI components: it keeps the ids of the messages sent
 * through it, and recognizes an acknowledgement whose id it holds.
 */
public class RecordingMessageService implements MessageService {
    static final List<String> SENT = new ArrayList<String>();
    static final List<String> ACKS = new ArrayList<String>();

    public String getComponentName() {
        return "RecordingMessageService";
    }

    public void sendMessage(XDoc xdoc, HashMap inputMap, HashMap resultMap, HashMap jobVars, String messageId) {
        SENT.add(messageId);
    }

    public boolean handleAck(XDoc xdoc, HashMap inputMap, HashMap resultMap, HashMap jobVars, String messageId) {
        ACKS.add(messageId);
        return SENT.contains(messageId);
    }
}
