/*
 * Supplies the log and help texts for the Ack997 handler as a ResourceBundle holding eleven
 * messages, each with a text string and a help string. Class initialization fills a Properties
 * table that maps every public KEY_FOR_ constant to its default string, and getKeys and
 * handleGetObject answer key lookups from that table. The static getLocalized methods take a
 * different path: they ask the shared ResourceBundleWrapper for its current bundle, cast it to
 * IAck997HandlerRetriever and call the matching retrieve method. In this class each retrieve
 * method is final and returns the same default constant the table holds, so both paths give the
 * same strings here.
 */
package com.selverix.transform.util.edi.i18n;

import com.selverix.framework.util.ResourceBundleWrapper;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * As a ResourceBundle subclass it answers lookups by string key, and as an IAck997HandlerRetriever
 * it answers the typed retrieve calls made by the static accessors.
 */
public class Ack997HandlerMessageResources  extends ResourceBundle implements IAck997HandlerRetriever {

    /**
     * Set once in the static initializer. Every getLocalized method fetches its bundle through
     * this field, and class initialization assigns it before any of those methods can run.
     */
    private static final ResourceBundleWrapper m_myResources;
    /**
     * Holds all 22 entries: 11 messages, each with a _text key and a _help key. It is final,
     * filled only in the static initializer and only read after that.
     */
    private static final Properties m_properties;

    /**
     * Each message needs four constants: a public key pair for string lookup and a private default
     * pair. A new message also needs a setProperty line per key and a getLocalized/retrieve pair
     * per string, or the key path and the typed path will disagree.
     */
    public static final String KEY_FOR_ProcessConfigureMessage_text = "ProcessConfigureMessage_text";
    public static final String KEY_FOR_ProcessConfigureMessage_help = "ProcessConfigureMessage_help";
    /**
     * The class returns this pattern with {0} left in place, so substituting the parameter list is
     * up to the caller.
     */
    private static final String  ProcessConfigureMessage_text = "Ack997Handler Configure, params =  {0}";
    private static final String  ProcessConfigureMessage_help = "Configure message showing params listed in parm file";

    public static final String KEY_FOR_ProcessInitMessage_text = "ProcessInitMessage_text";
    public static final String KEY_FOR_ProcessInitMessage_help = "ProcessInitMessage_help";
    private static final String  ProcessInitMessage_text = "Initializing Ack997Handler... ";
    private static final String  ProcessInitMessage_help = "Init message";

    public static final String KEY_FOR_ProcessInitDoneMessage_text = "ProcessInitDoneMessage_text";
    public static final String KEY_FOR_ProcessInitDoneMessage_help = "ProcessInitDoneMessage_help";
    private static final String  ProcessInitDoneMessage_text = "... Done initializing Ack997Handler";
    private static final String  ProcessInitDoneMessage_help = "Done init message";

    public static final String KEY_FOR_StartProcessMessage_text = "StartProcessMessage_text";
    public static final String KEY_FOR_StartProcessMessage_help = "StartProcessMessage_help";
    private static final String  StartProcessMessage_text = "Starting Ack997Handler process on new file...";
    private static final String  StartProcessMessage_help = "Start EDISplitter process";

    public static final String KEY_FOR_XDocIsNullMessage_text = "XDocIsNullMessage_text";
    public static final String KEY_FOR_XDocIsNullMessage_help = "XDocIsNullMessage_help";
    /**
     * This pattern has two slots: {0} for the XDoc being looked up and {1} for what was found
     * instead. The caller must supply both arguments in that order.
     */
    private static final String  XDocIsNullMessage_text = "XDoc for {0} does not exist in inputMap, found: {1} ";
    private static final String  XDocIsNullMessage_help = "Error if the XDoc we are pulling is null";

    public static final String KEY_FOR_OpenXDocStreamErrorMessage_text = "OpenXDocStreamErrorMessage_text";
    public static final String KEY_FOR_OpenXDocStreamErrorMessage_help = "OpenXDocStreamErrorMessage_help";
    private static final String  OpenXDocStreamErrorMessage_text = "Unable to open InputStream for XDoc: {0}";
    private static final String  OpenXDocStreamErrorMessage_help = "XDoc open InputStream error";

    public static final String KEY_FOR_SendToMessageServiceMessage_text = "SendToMessageServiceMessage_text";
    public static final String KEY_FOR_SendToMessageServiceMessage_help = "SendToMessageServiceMessage_help";
    /**
     * There is one {0} slot here. This pair is separate from the SendMessage pair further down,
     * which has a different text and two slots.
     */
    private static final String  SendToMessageServiceMessage_text = "Sending message and jobVars to MessageService: {0}";
    private static final String  SendToMessageServiceMessage_help = "Send to message service";

    public static final String KEY_FOR_AckRecognizedMessage_text = "AckRecognizedMessage_text";
    public static final String KEY_FOR_AckRecognizedMessage_help = "AckRecognizedMessage_help";
    private static final String  AckRecognizedMessage_text = "Ack recognized: {0}";
    private static final String  AckRecognizedMessage_help = "Ack recognized";

    public static final String KEY_FOR_AckNotRecognizedMessage_text = "AckNotRecognizedMessage_text";
    public static final String KEY_FOR_AckNotRecognizedMessage_help = "AckNotRecognizedMessage_help";
    private static final String  AckNotRecognizedMessage_text = "Ack not recognized: {0}";
    private static final String  AckNotRecognizedMessage_help = "Ack not recognized";

    public static final String KEY_FOR_JobVarsSetMessage_text = "JobVarsSetMessage_text";
    public static final String KEY_FOR_JobVarsSetMessage_help = "JobVarsSetMessage_help";
    private static final String  JobVarsSetMessage_text = "JobVars set: {0}";
    private static final String  JobVarsSetMessage_help = "The names and values of the job vars set";

    public static final String KEY_FOR_SendMessageMessage_text = "SendMessageMessage_text";
    public static final String KEY_FOR_SendMessageMessage_help = "SendMessageMessage_help";
    /**
     * {0} takes the name of the results and {1} their destination, following the order described
     * in the help text below.
     */
    private static final String  SendMessageMessage_text = "Sending results: {0} to: {1}";
    private static final String  SendMessageMessage_help = "The name of the results we are placing in the resultMap and where we are sending them";

    // Default (English) messages keyed by their KEY_FOR_ names
    static {
        // The lookup name comes from the class object rather than a string literal, so moving or
        // renaming the class keeps the name in step.
        m_myResources = ResourceBundleWrapper.getBundleWrapper(Ack997HandlerMessageResources.class.getName());
        // The table is filled through a local and published to the final field only after every
        // entry is set, because a static final field can be assigned just once.
        Properties l_properties = new Properties();
        l_properties.setProperty(KEY_FOR_ProcessConfigureMessage_text, ProcessConfigureMessage_text);
        l_properties.setProperty(KEY_FOR_ProcessConfigureMessage_help, ProcessConfigureMessage_help);
        l_properties.setProperty(KEY_FOR_ProcessInitMessage_text, ProcessInitMessage_text);
        l_properties.setProperty(KEY_FOR_ProcessInitMessage_help, ProcessInitMessage_help);
        l_properties.setProperty(KEY_FOR_ProcessInitDoneMessage_text, ProcessInitDoneMessage_text);
        l_properties.setProperty(KEY_FOR_ProcessInitDoneMessage_help, ProcessInitDoneMessage_help);
        l_properties.setProperty(KEY_FOR_StartProcessMessage_text, StartProcessMessage_text);
        l_properties.setProperty(KEY_FOR_StartProcessMessage_help, StartProcessMessage_help);
        l_properties.setProperty(KEY_FOR_XDocIsNullMessage_text, XDocIsNullMessage_text);
        l_properties.setProperty(KEY_FOR_XDocIsNullMessage_help, XDocIsNullMessage_help);
        l_properties.setProperty(KEY_FOR_OpenXDocStreamErrorMessage_text, OpenXDocStreamErrorMessage_text);
        l_properties.setProperty(KEY_FOR_OpenXDocStreamErrorMessage_help, OpenXDocStreamErrorMessage_help);
        l_properties.setProperty(KEY_FOR_SendToMessageServiceMessage_text, SendToMessageServiceMessage_text);
        l_properties.setProperty(KEY_FOR_SendToMessageServiceMessage_help, SendToMessageServiceMessage_help);
        l_properties.setProperty(KEY_FOR_AckRecognizedMessage_text, AckRecognizedMessage_text);
        l_properties.setProperty(KEY_FOR_AckRecognizedMessage_help, AckRecognizedMessage_help);
        l_properties.setProperty(KEY_FOR_AckNotRecognizedMessage_text, AckNotRecognizedMessage_text);
        l_properties.setProperty(KEY_FOR_AckNotRecognizedMessage_help, AckNotRecognizedMessage_help);
        l_properties.setProperty(KEY_FOR_JobVarsSetMessage_text, JobVarsSetMessage_text);
        l_properties.setProperty(KEY_FOR_JobVarsSetMessage_help, JobVarsSetMessage_help);
        l_properties.setProperty(KEY_FOR_SendMessageMessage_text, SendMessageMessage_text);
        l_properties.setProperty(KEY_FOR_SendMessageMessage_help, SendMessageMessage_help);
        // Every KEY_FOR_ constant appears in exactly one setProperty call above, so the table has
        // 22 keys. A key missing from this block would make handleGetObject return null for it.
        m_properties = l_properties;
    }

    /**
     * Properties.propertyNames would also list keys from a defaults table, but this one is built
     * without defaults, so it lists exactly the 22 keys set above.
     */
    @Override
    public Enumeration getKeys() {
        return m_properties.propertyNames();
    }

    /**
     * Returns null for an unknown key. ResourceBundle.getObject then tries the parent bundle and
     * throws MissingResourceException if no bundle has the key.
     */
    @Override
    public Object handleGetObject(String key) {
        return m_properties.getProperty(key);
    }

    /**
     * ResourceBundle.getBundle needs a public no-argument constructor to create a class-based
     * bundle. All state is static, so there is nothing to set up per instance.
     */
    public Ack997HandlerMessageResources()
    { 
        // nothing
    }

    /**
     * Gives other code the shared wrapper, for example to resolve entries by their KEY_FOR_
     * constants instead of through the typed accessors.
     */
    public static ResourceBundleWrapper getResources() {
        return m_myResources;
    }

    /**
     * Uses whichever bundle the wrapper returns at call time, which need not be this class. The
     * cast throws ClassCastException if that bundle does not implement IAck997HandlerRetriever.
     * When the bundle is this class, the result is the configure pattern holding {0}.
     */
    public static String getLocalizedProcessConfigureMessageText() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever)
            m_myResources.getBundle();
        String c_result =
            c_bundle.retrieveProcessConfigureMessageText();
        return c_result;
    }

    /**
     * Being final, a subclass bundle cannot change this default through the typed path. It returns
     * the constant directly rather than reading the Properties table, though both hold the same
     * string.
     */
    @Override
    public final String retrieveProcessConfigureMessageText() {
        return ProcessConfigureMessage_text;
    }

    /**
     * Works like the text accessor but for the help string. Text and help are resolved separately,
     * each with its own getBundle call, so a caller needing both makes two lookups.
     */
    public static String getLocalizedProcessConfigureMessageHelp() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever)
            m_myResources.getBundle();
        String c_result =
            c_bundle.retrieveProcessConfigureMessageHelp();
        return c_result;
    }

    @Override
    public final String retrieveProcessConfigureMessageHelp() {
        return ProcessConfigureMessage_help;
    }

    /**
     * Each accessor must call the retrieve method with its own name. The compiler cannot catch two
     * being swapped, since every one returns String.
     */
    public static String getLocalizedProcessInitMessageText() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever)
                m_myResources.getBundle();
        String c_result =
                c_bundle.retrieveProcessInitMessageText();
        return c_result;
    }

    /**
     * Unlike the configure text, this pattern has no placeholder.
     */
    @Override
    public final String retrieveProcessInitMessageText() {
        return ProcessInitMessage_text;
    }

    public static String getLocalizedProcessInitMessageHelp() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever)
                m_myResources.getBundle();
        String c_result =
                c_bundle.retrieveProcessInitMessageHelp();
        return c_result;
    }

    @Override
    public final String retrieveProcessInitMessageHelp() {
        return ProcessInitMessage_help;
    }

    /**
     * This follows the same fetch, cast and retrieve sequence, here for the message marking the
     * end of initialization.
     */
    public static String getLocalizedProcessInitDoneMessageText() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever)
                m_myResources.getBundle();
        String c_result =
                c_bundle.retrieveProcessInitDoneMessageText();
        return c_result;
    }

    @Override
    public final String retrieveProcessInitDoneMessageText() {
        return ProcessInitDoneMessage_text;
    }

    public static String getLocalizedProcessInitDoneMessageHelp() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever)
                m_myResources.getBundle();
        String c_result =
                c_bundle.retrieveProcessInitDoneMessageHelp();
        return c_result;
    }

    @Override
    public final String retrieveProcessInitDoneMessageHelp() {
        return ProcessInitDoneMessage_help;
    }

    /**
     * This resolves the text announcing processing of a new file, in the same way as the accessors
     * above.
     */
    public static String getLocalizedStartProcessMessageText() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever)
                m_myResources.getBundle();
        String c_result =
                c_bundle.retrieveStartProcessMessageText();
        return c_result;
    }

    /**
     * Returns its constant unchanged, with no placeholder to fill.
     */
    @Override
    public final String retrieveStartProcessMessageText() {
        return StartProcessMessage_text;
    }

    public static String getLocalizedStartProcessMessageHelp() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever)
                m_myResources.getBundle();
        String c_result =
                c_bundle.retrieveStartProcessMessageHelp();
        return c_result;
    }

    @Override
    public final String retrieveStartProcessMessageHelp() {
        return StartProcessMessage_help;
    }

    /**
     * Written as one cast and a direct return without the local variable, but it behaves the same
     * as the longer accessors above.
     */
    public static String getLocalizedXDocIsNullMessageText() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveXDocIsNullMessageText();
    }

    @Override
    public final String retrieveXDocIsNullMessageText() {
        // The returned pattern keeps both {0} and {1} as literal text.
        return XDocIsNullMessage_text;
    }

    public static String getLocalizedXDocIsNullMessageHelp() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveXDocIsNullMessageHelp();
    }

    @Override
    public final String retrieveXDocIsNullMessageHelp() {
        return XDocIsNullMessage_help;
    }

    /**
     * Resolves the text for a failed stream open. Its single {0} slot takes the XDoc name.
     */
    public static String getLocalizedOpenXDocStreamErrorMessageText() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveOpenXDocStreamErrorMessageText();
    }

    @Override
    public final String retrieveOpenXDocStreamErrorMessageText() {
        return OpenXDocStreamErrorMessage_text;
    }

    public static String getLocalizedOpenXDocStreamErrorMessageHelp() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveOpenXDocStreamErrorMessageHelp();
    }

    @Override
    public final String retrieveOpenXDocStreamErrorMessageHelp() {
        return OpenXDocStreamErrorMessage_help;
    }

    /**
     * Same lookup sequence as the other accessors. Choose between this pair and the SendMessage
     * pair by key, since their names are close but their texts and slot counts differ.
     */
    public static String getLocalizedSendToMessageServiceMessageText() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveSendToMessageServiceMessageText();
    }

    @Override
    public final String retrieveSendToMessageServiceMessageText() {
        return SendToMessageServiceMessage_text;
    }

    public static String getLocalizedSendToMessageServiceMessageHelp() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveSendToMessageServiceMessageHelp();
    }

    @Override
    public final String retrieveSendToMessageServiceMessageHelp() {
        return SendToMessageServiceMessage_help;
    }

    /**
     * The recognized and not-recognized patterns differ only by the word "not" and share one {0}
     * slot, so the same argument fits either.
     */
    public static String getLocalizedAckRecognizedMessageText() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveAckRecognizedMessageText();
    }

    @Override
    public final String retrieveAckRecognizedMessageText() {
        return AckRecognizedMessage_text;
    }

    public static String getLocalizedAckRecognizedMessageHelp() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveAckRecognizedMessageHelp();
    }

    @Override
    public final String retrieveAckRecognizedMessageHelp() {
        return AckRecognizedMessage_help;
    }

    /**
     * Resolves the not-recognized text through the current bundle, falling into the same
     * ClassCastException case as the other accessors.
     */
    public static String getLocalizedAckNotRecognizedMessageText() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveAckNotRecognizedMessageText();
    }

    @Override
    public final String retrieveAckNotRecognizedMessageText() {
        return AckNotRecognizedMessage_text;
    }

    public static String getLocalizedAckNotRecognizedMessageHelp() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveAckNotRecognizedMessageHelp();
    }

    @Override
    public final String retrieveAckNotRecognizedMessageHelp() {
        return AckNotRecognizedMessage_help;
    }

    /**
     * This resolves the pattern whose {0} slot takes the names and values of the job variables
     * that were set.
     */
    public static String getLocalizedJobVarsSetMessageText() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveJobVarsSetMessageText();
    }

    @Override
    public final String retrieveJobVarsSetMessageText() {
        return JobVarsSetMessage_text;
    }

    public static String getLocalizedJobVarsSetMessageHelp() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveJobVarsSetMessageHelp();
    }

    /**
     * Returns the help string directly and never consults the Properties table.
     */
    @Override
    public final String retrieveJobVarsSetMessageHelp() {
        return JobVarsSetMessage_help;
    }

    /**
     * The returned pattern needs two arguments, in order: the results name, then the destination.
     */
    public static String getLocalizedSendMessageMessageText() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveSendMessageMessageText();
    }

    @Override
    public final String retrieveSendMessageMessageText() {
        return SendMessageMessage_text;
    }

    public static String getLocalizedSendMessageMessageHelp() {
        IAck997HandlerRetriever c_bundle = (IAck997HandlerRetriever) m_myResources.getBundle();
        return c_bundle.retrieveSendMessageMessageHelp();
    }

    /**
     * This is the last retrieve method. Together with the others it implements the whole
     * IAck997HandlerRetriever interface, one method per text or help string.
     */
    @Override
    public final String retrieveSendMessageMessageHelp() {
        return SendMessageMessage_help;
    }
}
