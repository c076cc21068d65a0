/*
 * Declares, as a package-private interface, paired text and help accessors for the log messages of
 * an ACK 997 handler, in the same retrieve naming as EDISplitterMessageResources. Eight of its
 * eleven pairs share their names with that class's retrieve methods.
 */
package com.selverix.transform.util.edi.i18n;

interface IAck997HandlerRetriever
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
    public String retrieveSendToMessageServiceMessageText();
    public String retrieveSendToMessageServiceMessageHelp();
    /**
     * The AckRecognized and AckNotRecognized pairs, like SendToMessageService, are not among
     * EDISplitterMessageResources's messages.
     */
    public String retrieveAckRecognizedMessageText();
    public String retrieveAckRecognizedMessageHelp();
    public String retrieveAckNotRecognizedMessageText();
    public String retrieveAckNotRecognizedMessageHelp();
    public String retrieveJobVarsSetMessageText();
    public String retrieveJobVarsSetMessageHelp();
    public String retrieveSendMessageMessageText();
    public String retrieveSendMessageMessageHelp();
}
