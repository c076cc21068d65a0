/*
 * Declares, as a package-private interface, nine paired text and help accessors for an EDI message
 * sender's log messages. It equals IAck997HandlerRetriever without the two ACK recognition pairs.
 */
package com.selverix.transform.util.edi.i18n;

interface IEDIMessageSenderRetriever
{
    public String retrieveProcessConfigureMessageText();
    public String retrieveProcessConfigureMessageHelp();
    public String retrieveProcessInitMessageText();
    public String retrieveProcessInitMessageHelp();
    public String retrieveProcessInitDoneMessageText();
    public String retrieveProcessInitDoneMessageHelp();
    public String retrieveStartProcessMessageText();
    public String retrieveStartProcessMessageHelp();
    public String retrieveXDocIsNullMessageText();
    public String retrieveXDocIsNullMessageHelp();
    public String retrieveOpenXDocStreamErrorMessageText();
    public String retrieveOpenXDocStreamErrorMessageHelp();
    /**
     * SendToMessageService is the only pair here that EDISplitterMessageResources does not
     * provide.
     */
    public String retrieveSendToMessageServiceMessageText();
    public String retrieveSendToMessageServiceMessageHelp();
    public String retrieveJobVarsSetMessageText();
    public String retrieveJobVarsSetMessageHelp();
    public String retrieveSendMessageMessageText();
    public String retrieveSendMessageMessageHelp();
}
