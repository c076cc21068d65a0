package com.selverix.transform.util.edi.i18n;

import com.selverix.framework.util.ResourceBundleWrapper;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This file contains the resource bundle for this class.
 */
public class EDIMessageSenderMessageResources extends ResourceBundle implements IEDIMessageSenderRetriever {

    // The resource bundle for this properties file.
    private static final ResourceBundleWrapper m_myResources = ResourceBundleWrapper.getBundleWrapper("com.selverix.transform.util.edi.i18n.EDIMessageSenderMessageResources");

    /**
     * The embedded properties, filled by the static initializer.
     */
    static private final Properties m_properties;

    /**
     * Static initializer for the properties.
     */
    static {
        //Create the embedded properties object
        Properties prop = new Properties();

        //Add the key/value pairs to the properties.
        prop.setProperty("ProcessConfigureMessage_text", "Ack997Handler Configure, params =  {0}");
        // Each value set in this block is repeated as a private constant further down, and the two
        // copies must stay identical. Key lookups through the ResourceBundle methods read this
        // map, while the getLocalized...Text and ...Help methods return the constants, so editing
        // only one copy makes the two routes give different text for the same message.
        prop.setProperty("ProcessConfigureMessage_help", "Configure message showing params listed in parm file");
        // The trailing space after the dots is part of the value, here and in the
        // ProcessInitMessage_text constant below.
        prop.setProperty("ProcessInitMessage_text", "Initializing EDIMessageSender... ");
        prop.setProperty("ProcessInitMessage_help", "Init message");
        prop.setProperty("ProcessInitDoneMessage_text", "... Done initializing EDIMessageSender");
        prop.setProperty("ProcessInitDoneMessage_help", "Done init message");
        prop.setProperty("StartProcessMessage_text", "Starting EDIMessageSender process on new file...");
        prop.setProperty("StartProcessMessage_help", "Start EDISplitter process");
        // This template has two slots, {0} for the XDoc looked for and {1} for what the input map
        // held instead. A translated value must keep both, and the trailing space is part of the
        // value in the constant copy as well.
        prop.setProperty("XDocIsNullMessage_text", "XDoc for {0} does not exist in inputMap, found: {1} ");
        prop.setProperty("XDocIsNullMessage_help", "Error if the XDoc we are pulling is null");
        prop.setProperty("OpenXDocStreamErrorMessage_text", "Unable to open InputStream for XDoc: {0}");
        prop.setProperty("OpenXDocStreamErrorMessage_help", "XDoc open InputStream error");
        prop.setProperty("SendToMessageServiceMessage_text", "Sending message and jobVars to MessageService: {0}");
        prop.setProperty("SendToMessageServiceMessage_help", "Send to message service");
        prop.setProperty("JobVarsSetMessage_text", "JobVars set: {0}");
        prop.setProperty("JobVarsSetMessage_help", "The names and values of the job vars set");
        // Two slots here, {0} for the results and {1} for where they are sent. A translation may
        // move them within the sentence but must keep both.
        prop.setProperty("SendMessageMessage_text", "Sending results: {0} to: {1}");
        prop.setProperty("SendMessageMessage_help", "The name of the results we are placing in the resultMap and where we are sending them");

        //Set the embedded map to a static variable.
        m_properties = prop;
    }

    /**
     * Returns the resource bundle wrapper for this class.
     * @return The resource bundle wrapper for this class.
     */
    public static ResourceBundleWrapper getResources() {
        // Every caller gets the same wrapper instance, built once when the class loads and before
        // the static block fills m_properties.
        return m_myResources;
    }

    /**
     *@see java.util.ResourceBundle#getKeys()
     */
    public Enumeration getKeys() {
        // Lists only the keys set in the static block. Keys of any parent bundle are not merged in
        // here.
        return m_properties.propertyNames();
    }

    /**
     * @see java.util.ResourceBundle#handleGetObject(java.lang.String)
     */
    public Object handleGetObject(String key) {
        // An unknown key yields null, which lets ResourceBundle go on to the parent bundle and,
        // failing that, throw MissingResourceException.
        return m_properties.getProperty(key);
    }

    //Provide convenience access to the individual message Retrievers ...

    /**
     * The template to use when we configure.
     */
    public static final String KEY_FOR_ProcessConfigureMessage_text = "ProcessConfigureMessage_text";

    /**
     * Tooltip help for Translation
     */
    public static final String KEY_FOR_ProcessConfigureMessage_help = "ProcessConfigureMessage_help";

    /**
     * Accesses the ProcessConfigureMessage resources for this properties resource bundle.
     * @return the value of the "ProcessConfigureMessage" property.
     */
    public static String getLocalizedProcessConfigureMessageText() {
        // The bundle the wrapper hands back must implement IEDIMessageSenderRetriever, or this
        // cast throws ClassCastException. The text then comes from that bundle's retrieve method
        // and not from a key lookup, so any bundle the wrapper returns has to implement the
        // interface as well as hold the keys.
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveProcessConfigureMessageText();
    }

    /**
     * The ProcessConfigureMessage text.
     */
    private static final String ProcessConfigureMessage_text = "Ack997Handler Configure, params =  {0}";

    /**
     * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveProcessConfigureMessageText()
     */
    public final String retrieveProcessConfigureMessageText() {
        // This and the other retrieve methods are final, so a subclass of this class cannot change
        // the text it returns. A different text needs a separate class that implements the
        // interface.
        return ProcessConfigureMessage_text;
    }

    /**
     * Accesses the ProcessConfigureMessage message help for this properties resource bundle.
     * @return the value of the "ProcessConfigureMessage" property's help.
     */
    public static String getLocalizedProcessConfigureMessageHelp() {
        // Same cast and the same rule as in getLocalizedProcessConfigureMessageText. The help
        // strings follow the same route as the texts.
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveProcessConfigureMessageHelp();
    }

    /**
     * The ProcessConfigureMessage help.
     */
    private static final String ProcessConfigureMessage_help = "Configure message showing params listed in parm file";

    /**
    * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveProcessConfigureMessageHelp()
    */
    public final String retrieveProcessConfigureMessageHelp() {
        return ProcessConfigureMessage_help;
    }

    /**
     * The init message.
     */
    public static final String KEY_FOR_ProcessInitMessage_text = "ProcessInitMessage_text";

    /**
     * Tooltip help for Translation
     */
    public static final String KEY_FOR_ProcessInitMessage_help = "ProcessInitMessage_help";

    /**
     * Accesses the ProcessInitMessage resources for this properties resource bundle.
     * @return the value of the "ProcessInitMessage" property.
     */
    public static String getLocalizedProcessInitMessageText() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveProcessInitMessageText();
    }

    /**
     * The ProcessInitMessage text.
     */
    private static final String ProcessInitMessage_text = "Initializing EDIMessageSender... ";

    /**
     * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveProcessInitMessageText()
     */
    public final String retrieveProcessInitMessageText() {
        return ProcessInitMessage_text;
    }

    /**
     * Accesses the ProcessInitMessage message help for this properties resource bundle.
     * @return the value of the "ProcessInitMessage" property's help.
     */
    public static String getLocalizedProcessInitMessageHelp() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveProcessInitMessageHelp();
    }

    /**
     * The ProcessInitMessage help.
     */
    private static final String ProcessInitMessage_help = "Init message";

    /**
    * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveProcessInitMessageHelp()
    */
    public final String retrieveProcessInitMessageHelp() {
        return ProcessInitMessage_help;
    }

    /**
     * The done init message.
     */
    public static final String KEY_FOR_ProcessInitDoneMessage_text = "ProcessInitDoneMessage_text";

    /**
     * Tooltip help for Translation
     */
    public static final String KEY_FOR_ProcessInitDoneMessage_help = "ProcessInitDoneMessage_help";

    /**
     * Accesses the ProcessInitDoneMessage resources for this properties resource bundle.
     * @return the value of the "ProcessInitDoneMessage" property.
     */
    public static String getLocalizedProcessInitDoneMessageText() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveProcessInitDoneMessageText();
    }

    /**
     * The ProcessInitDoneMessage text.
     */
    private static final String ProcessInitDoneMessage_text = "... Done initializing EDIMessageSender";

    /**
     * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveProcessInitDoneMessageText()
     */
    public final String retrieveProcessInitDoneMessageText() {
        return ProcessInitDoneMessage_text;
    }

    /**
     * Accesses the ProcessInitDoneMessage message help for this properties resource bundle.
     * @return the value of the "ProcessInitDoneMessage" property's help.
     */
    public static String getLocalizedProcessInitDoneMessageHelp() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveProcessInitDoneMessageHelp();
    }

    /**
     * The ProcessInitDoneMessage help.
     */
    private static final String ProcessInitDoneMessage_help = "Done init message";

    /**
    * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveProcessInitDoneMessageHelp()
    */
    public final String retrieveProcessInitDoneMessageHelp() {
        return ProcessInitDoneMessage_help;
    }

    /**
     * The start process message.
     */
    public static final String KEY_FOR_StartProcessMessage_text = "StartProcessMessage_text";

    /**
     * Tooltip help for Translation
     */
    public static final String KEY_FOR_StartProcessMessage_help = "StartProcessMessage_help";

    /**
     * Accesses the StartProcessMessage resources for this properties resource bundle.
     * @return the value of the "StartProcessMessage" property.
     */
    public static String getLocalizedStartProcessMessageText() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveStartProcessMessageText();
    }

    /**
     * The StartProcessMessage text.
     */
    private static final String StartProcessMessage_text = "Starting EDIMessageSender process on new file...";

    /**
     * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveStartProcessMessageText()
     */
    public final String retrieveStartProcessMessageText() {
        return StartProcessMessage_text;
    }

    /**
     * Accesses the StartProcessMessage message help for this properties resource bundle.
     * @return the value of the "StartProcessMessage" property's help.
     */
    public static String getLocalizedStartProcessMessageHelp() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveStartProcessMessageHelp();
    }

    /**
     * The StartProcessMessage help.
     */
    private static final String StartProcessMessage_help = "Start EDISplitter process";

    /**
    * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveStartProcessMessageHelp()
    */
    public final String retrieveStartProcessMessageHelp() {
        return StartProcessMessage_help;
    }

    /**
     * The XDoc is null.
     */
    public static final String KEY_FOR_XDocIsNullMessage_text = "XDocIsNullMessage_text";

    /**
     * Tooltip help for Translation
     */
    public static final String KEY_FOR_XDocIsNullMessage_help = "XDocIsNullMessage_help";

    /**
     * Accesses the XDocIsNullMessage resources for this properties resource bundle.
     * @return the value of the "XDocIsNullMessage" property.
     */
    public static String getLocalizedXDocIsNullMessageText() {
        // The template is returned with {0} and {1} unfilled, so the caller must supply both
        // values when it formats the message.
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveXDocIsNullMessageText();
    }

    /**
     * The XDocIsNullMessage text.
     */
    private static final String XDocIsNullMessage_text = "XDoc for {0} does not exist in inputMap, found: {1} ";

    /**
     * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveXDocIsNullMessageText()
     */
    public final String retrieveXDocIsNullMessageText() {
        return XDocIsNullMessage_text;
    }

    /**
     * Accesses the XDocIsNullMessage message help for this properties resource bundle.
     * @return the value of the "XDocIsNullMessage" property's help.
     */
    public static String getLocalizedXDocIsNullMessageHelp() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveXDocIsNullMessageHelp();
    }

    /**
     * The XDocIsNullMessage help.
     */
    private static final String XDocIsNullMessage_help = "Error if the XDoc we are pulling is null";

    /**
    * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveXDocIsNullMessageHelp()
    */
    public final String retrieveXDocIsNullMessageHelp() {
        return XDocIsNullMessage_help;
    }

    /**
     * The can't get XDoc error message.
     */
    public static final String KEY_FOR_OpenXDocStreamErrorMessage_text = "OpenXDocStreamErrorMessage_text";

    /**
     * Tooltip help for Translation
     */
    public static final String KEY_FOR_OpenXDocStreamErrorMessage_help = "OpenXDocStreamErrorMessage_help";

    /**
     * Accesses the OpenXDocStreamErrorMessage resources for this properties resource bundle.
     * @return the value of the "OpenXDocStreamErrorMessage" property.
     */
    public static String getLocalizedOpenXDocStreamErrorMessageText() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveOpenXDocStreamErrorMessageText();
    }

    /**
     * The OpenXDocStreamErrorMessage text.
     */
    private static final String OpenXDocStreamErrorMessage_text = "Unable to open InputStream for XDoc: {0}";

    /**
     * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveOpenXDocStreamErrorMessageText()
     */
    public final String retrieveOpenXDocStreamErrorMessageText() {
        return OpenXDocStreamErrorMessage_text;
    }

    /**
     * Accesses the OpenXDocStreamErrorMessage message help for this properties resource bundle.
     * @return the value of the "OpenXDocStreamErrorMessage" property's help.
     */
    public static String getLocalizedOpenXDocStreamErrorMessageHelp() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveOpenXDocStreamErrorMessageHelp();
    }

    /**
     * The OpenXDocStreamErrorMessage help.
     */
    private static final String OpenXDocStreamErrorMessage_help = "XDoc open InputStream error";

    /**
    * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveOpenXDocStreamErrorMessageHelp()
    */
    public final String retrieveOpenXDocStreamErrorMessageHelp() {
        return OpenXDocStreamErrorMessage_help;
    }

    /**
     * The sending to messageService message.
     */
    public static final String KEY_FOR_SendToMessageServiceMessage_text = "SendToMessageServiceMessage_text";

    /**
     * Tooltip help for Translation
     */
    public static final String KEY_FOR_SendToMessageServiceMessage_help = "SendToMessageServiceMessage_help";

    /**
     * Accesses the SendToMessageServiceMessage resources for this properties resource bundle.
     * @return the value of the "SendToMessageServiceMessage" property.
     */
    public static String getLocalizedSendToMessageServiceMessageText() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveSendToMessageServiceMessageText();
    }

    /**
     * The SendToMessageServiceMessage text.
     */
    private static final String SendToMessageServiceMessage_text = "Sending message and jobVars to MessageService: {0}";

    /**
     * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveSendToMessageServiceMessageText()
     */
    public final String retrieveSendToMessageServiceMessageText() {
        return SendToMessageServiceMessage_text;
    }

    /**
     * Accesses the SendToMessageServiceMessage message help for this properties resource bundle.
     * @return the value of the "SendToMessageServiceMessage" property's help.
     */
    public static String getLocalizedSendToMessageServiceMessageHelp() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveSendToMessageServiceMessageHelp();
    }

    /**
     * The SendToMessageServiceMessage help.
     */
    private static final String SendToMessageServiceMessage_help = "Send to message service";

    /**
    * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveSendToMessageServiceMessageHelp()
    */
    public final String retrieveSendToMessageServiceMessageHelp() {
        return SendToMessageServiceMessage_help;
    }

    /**
     * The job vars set message.
     */
    public static final String KEY_FOR_JobVarsSetMessage_text = "JobVarsSetMessage_text";

    /**
     * Tooltip help for Translation
     */
    public static final String KEY_FOR_JobVarsSetMessage_help = "JobVarsSetMessage_help";

    /**
     * Accesses the JobVarsSetMessage resources for this properties resource bundle.
     * @return the value of the "JobVarsSetMessage" property.
     */
    public static String getLocalizedJobVarsSetMessageText() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveJobVarsSetMessageText();
    }

    /**
     * The JobVarsSetMessage text.
     */
    private static final String JobVarsSetMessage_text = "JobVars set: {0}";

    /**
     * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveJobVarsSetMessageText()
     */
    public final String retrieveJobVarsSetMessageText() {
        return JobVarsSetMessage_text;
    }

    /**
     * Accesses the JobVarsSetMessage message help for this properties resource bundle.
     * @return the value of the "JobVarsSetMessage" property's help.
     */
    public static String getLocalizedJobVarsSetMessageHelp() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveJobVarsSetMessageHelp();
    }

    /**
     * The JobVarsSetMessage help.
     */
    private static final String JobVarsSetMessage_help = "The names and values of the job vars set";

    /**
    * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveJobVarsSetMessageHelp()
    */
    public final String retrieveJobVarsSetMessageHelp() {
        return JobVarsSetMessage_help;
    }

    /**
     * The sending results message.
     */
    public static final String KEY_FOR_SendMessageMessage_text = "SendMessageMessage_text";

    /**
     * Tooltip help for Translation
     */
    public static final String KEY_FOR_SendMessageMessage_help = "SendMessageMessage_help";

    /**
     * Accesses the SendMessageMessage resources for this properties resource bundle.
     * @return the value of the "SendMessageMessage" property.
     */
    public static String getLocalizedSendMessageMessageText() {
        // Also returned unfilled, and the caller must pass the results name and the destination,
        // in that order.
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveSendMessageMessageText();
    }

    /**
     * The SendMessageMessage text.
     */
    private static final String SendMessageMessage_text = "Sending results: {0} to: {1}";

    /**
     * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveSendMessageMessageText()
     */
    public final String retrieveSendMessageMessageText() {
        return SendMessageMessage_text;
    }

    /**
     * Accesses the SendMessageMessage message help for this properties resource bundle.
     * @return the value of the "SendMessageMessage" property's help.
     */
    public static String getLocalizedSendMessageMessageHelp() {
        IEDIMessageSenderRetriever retriever = (IEDIMessageSenderRetriever) m_myResources.getBundle();
        return retriever.retrieveSendMessageMessageHelp();
    }

    /**
     * The SendMessageMessage help.
     */
    private static final String SendMessageMessage_help = "The name of the results we are placing in the resultMap and where we are sending them";

    /**
    * @see com.selverix.transform.util.edi.i18n.IEDIMessageSenderRetriever#retrieveSendMessageMessageHelp()
    */
    public final String retrieveSendMessageMessageHelp() {
        return SendMessageMessage_help;
    }

}
