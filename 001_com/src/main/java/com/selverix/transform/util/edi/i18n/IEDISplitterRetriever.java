/*
 * Declares how splitter message strings are fetched: fifteen messages, each exposed as a pair of
 * no-argument methods, one returning the message text and one returning its help text.
 */
package com.selverix.transform.util.edi.i18n;

/**
 * Has no access modifier, so only types in this package can implement or refer to it. Adding a
 * message should keep the pattern of a Text method followed by its matching Help method.
 */
interface IEDISplitterRetriever
{
    String retrieveProcessConfigureMessageText();

    String retrieveProcessConfigureMessageHelp();

    String retrieveProcessInitMessageText();

    String retrieveProcessInitMessageHelp();

    String retrieveProcessInitDoneMessageText();

    String retrieveProcessInitDoneMessageHelp();

    String retrieveAddDicFileMessageText();

    String retrieveAddDicFileMessageHelp();

    String retrieveAddDicFileErrorMessageText();

    String retrieveAddDicFileErrorMessageHelp();

    String retrieveStartProcessMessageText();

    String retrieveStartProcessMessageHelp();

    String retrieveXDocIsNullMessageText();

    String retrieveXDocIsNullMessageHelp();

    String retrieveOpenXDocStreamErrorMessageText();

    String retrieveOpenXDocStreamErrorMessageHelp();

    String retrieveHeaderAndStructureUsageMessageText();

    String retrieveHeaderAndStructureUsageMessageHelp();

    String retrieveDictionaryNotInMemoryMessageText();

    String retrieveDictionaryNotInMemoryMessageHelp();

    String retrieveStartAckCreationMessageText();

    String retrieveStartAckCreationMessageHelp();

    String retrieveDoneAckCreationMessageText();

    String retrieveDoneAckCreationMessageHelp();

    String retrieveAckCreationFalseMessageText();

    String retrieveAckCreationFalseMessageHelp();

    String retrieveJobVarsSetMessageText();

    String retrieveJobVarsSetMessageHelp();

    String retrieveSendMessageMessageText();

    String retrieveSendMessageMessageHelp();

}
