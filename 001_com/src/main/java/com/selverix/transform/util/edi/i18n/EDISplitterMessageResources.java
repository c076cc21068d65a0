/*
 * Supplies fifteen log messages for an EDI splitting process, each as a pair of a text pattern and
 * a help explanation, through two routes over one set of private string constants. The static
 * block copies all thirty entries into a shared Properties table. That table backs the standard
 * ResourceBundle lookups getKeys and handleGetObject, so getString with a KEY_FOR_ name resolves.
 * The static getLocalized getters instead ask the wrapper for its bundle, cast it to
 * IEDISplitterRetriever and call the matching retrieve method, which here returns the constant
 * directly. Both routes read the same constants, so they agree, but a new message must be wired
 * into both.
 */
package com.selverix.transform.util.edi.i18n;

import com.selverix.framework.util.ResourceBundleWrapper;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Extending ResourceBundle lets the Java bundle machinery query this class by key string.
 * Implementing IEDISplitterRetriever lets the static getters reach each message by method call
 * instead. The getters call each retrieve method through that interface type, so every retrieve
 * method below must also be declared there.
 */
public class EDISplitterMessageResources extends ResourceBundle implements IEDISplitterRetriever
{
	/**
	 * Built once during class initialization from this class's fully qualified name, and read by
	 * every static getter on each call. The getters cast whatever bundle it hands back to
	 * IEDISplitterRetriever, so a bundle that does not implement that interface makes each getter
	 * throw ClassCastException.
	 */
	private static final  ResourceBundleWrapper m_myResources =  ResourceBundleWrapper.getBundleWrapper("com.selverix.transform.util.edi.i18n.EDISplitterMessageResources");

	/**
	 * Shared key-to-text table, written only by the static block and read by getKeys and
	 * handleGetObject. It has to be declared above the static block that fills it, because static
	 * initializers run in textual order.
	 */
	private static final Properties m_properties = new Properties();

    /**
     * Each public key string equals the name of the private constant it maps to. Every message has
     * a _text key for its pattern and a _help key for its explanation.
     */
    public static final String KEY_FOR_ProcessConfigureMessage_text = "ProcessConfigureMessage_text";
    public static final String KEY_FOR_ProcessConfigureMessage_help = "ProcessConfigureMessage_help";

    /**
     * {0} is a placeholder in java.text.MessageFormat pattern style. Neither lookup route fills
     * it; both return the pattern as stored, so callers substitute the parameters themselves.
     */
    private static final String ProcessConfigureMessage_text = "EDISplitterProcess Configure, params =  {0}";
    private static final String ProcessConfigureMessage_help = "Configure message showing params listed in parm file";

    public static final String KEY_FOR_ProcessInitMessage_text = "ProcessInitMessage_text";
    public static final String KEY_FOR_ProcessInitMessage_help = "ProcessInitMessage_help";

    private static final String ProcessInitMessage_text = "Initializing EDISplitterProcess... ";
    private static final String ProcessInitMessage_help = "Init message";

    public static final String KEY_FOR_ProcessInitDoneMessage_text = "ProcessInitDoneMessage_text";
    public static final String KEY_FOR_ProcessInitDoneMessage_help = "ProcessInitDoneMessage_help";

    private static final String ProcessInitDoneMessage_text = "... Done initializing EDISplitterProcess";
    private static final String ProcessInitDoneMessage_help = "Done init message";

    public static final String KEY_FOR_AddDicFileMessage_text = "AddDicFileMessage_text";
    public static final String KEY_FOR_AddDicFileMessage_help = "AddDicFileMessage_help";

    private static final String AddDicFileMessage_text = "Adding to list of dictionaries in memory: {0}";
    private static final String AddDicFileMessage_help = "File found, adding to dictionaries message";

    public static final String KEY_FOR_AddDicFileErrorMessage_text = "AddDicFileErrorMessage_text";
    public static final String KEY_FOR_AddDicFileErrorMessage_help = "AddDicFileErrorMessage_help";

    /**
     * Takes one argument in {0}, the same single slot used by the AddDicFile text above.
     */
    private static final String AddDicFileErrorMessage_text = "Unable to parse dictionary name, file name is in unrecognized format: {0}";
    private static final String AddDicFileErrorMessage_help = "Dictionary add error";

    public static final String KEY_FOR_StartProcessMessage_text = "StartProcessMessage_text";
    public static final String KEY_FOR_StartProcessMessage_help = "StartProcessMessage_help";

    private static final String StartProcessMessage_text = "Starting EDISplitter process on new file...";
    private static final String StartProcessMessage_help = "Start EDISplitter process";

    public static final String KEY_FOR_XDocIsNullMessage_text = "XDocIsNullMessage_text";
    public static final String KEY_FOR_XDocIsNullMessage_help = "XDocIsNullMessage_help";

    /**
     * Expects two arguments, {0} then {1}. A caller that passes MessageFormat only one argument
     * gets the literal {1} left in the output.
     */
    private static final String XDocIsNullMessage_text = "XDoc for {0} does not exist in inputMap, found: {1} ";
    private static final String XDocIsNullMessage_help = "Error if the XDoc we are pulling is null";

    public static final String KEY_FOR_OpenXDocStreamErrorMessage_text = "OpenXDocStreamErrorMessage_text";
    public static final String KEY_FOR_OpenXDocStreamErrorMessage_help = "OpenXDocStreamErrorMessage_help";

    private static final String OpenXDocStreamErrorMessage_text = "Unable to open InputStream for XDoc: {0}";
    private static final String OpenXDocStreamErrorMessage_help = "XDoc open InputStream error";

    public static final String KEY_FOR_HeaderAndStructureUsageMessage_text = "HeaderAndStructureUsageMessage_text";
    public static final String KEY_FOR_HeaderAndStructureUsageMessage_help = "HeaderAndStructureUsageMessage_help";

    /**
     * {0} fills the header slot and {1} the structure slot, so passing the arguments in swapped
     * order mislabels both in the log.
     */
    private static final String HeaderAndStructureUsageMessage_text = "Using {0} for the header dictionary and {1} as the structure dictionary for validation.";
    private static final String HeaderAndStructureUsageMessage_help = "Header and structure file we are going to use for validation";

    public static final String KEY_FOR_DictionaryNotInMemoryMessage_text = "DictionaryNotInMemoryMessage_text";
    public static final String KEY_FOR_DictionaryNotInMemoryMessage_help = "DictionaryNotInMemoryMessage_help";

    private static final String DictionaryNotInMemoryMessage_text = "Dictionary not in memory: {0}";
    private static final String DictionaryNotInMemoryMessage_help = "The dictionary hasn't been loaded by the system";

    public static final String KEY_FOR_StartAckCreationMessage_text = "StartAckCreationMessage_text";
    public static final String KEY_FOR_StartAckCreationMessage_help = "StartAckCreationMessage_help";

    private static final String StartAckCreationMessage_text = "Starting to create ACK...";
    private static final String StartAckCreationMessage_help = "Start ack creation";

    public static final String KEY_FOR_DoneAckCreationMessage_text = "DoneAckCreationMessage_text";
    public static final String KEY_FOR_DoneAckCreationMessage_help = "DoneAckCreationMessage_help";

    private static final String DoneAckCreationMessage_text = "...Done creating ACK";
    private static final String DoneAckCreationMessage_help = "Done ack creation";

    public static final String KEY_FOR_AckCreationFalseMessage_text = "AckCreationFalseMessage_text";
    public static final String KEY_FOR_AckCreationFalseMessage_help = "AckCreationFalseMessage_help";

    /**
     * A fixed sentence with no placeholder, unlike the ACK start and done texts' neighbours that
     * take arguments.
     */
    private static final String AckCreationFalseMessage_text = "No ACK created because it is set to false in the parm file";
    private static final String AckCreationFalseMessage_help = "Not creating the ACK";

    public static final String KEY_FOR_JobVarsSetMessage_text = "JobVarsSetMessage_text";
    public static final String KEY_FOR_JobVarsSetMessage_help = "JobVarsSetMessage_help";

    private static final String JobVarsSetMessage_text = "JobVars set: {0}";
    private static final String JobVarsSetMessage_help = "The names and values of the job vars set";

    public static final String KEY_FOR_SendMessageMessage_text = "SendMessageMessage_text";
    public static final String KEY_FOR_SendMessageMessage_help = "SendMessageMessage_help";

    /**
     * Two arguments: {0} names the results and {1} the destination, in that order.
     */
    private static final String SendMessageMessage_text = "Sending results: {0} to: {1}";
    private static final String SendMessageMessage_help = "The name of the results we are placing in the resultMap and where we are sending them";

	/**
	 * Runs once at class initialization, after both static fields above are set, and stores each
	 * of the fifteen text and help pairs under its KEY_FOR_ name. All thirty keys are distinct, so
	 * no call overwrites another. A message left out here is still reachable through its getter,
	 * but handleGetObject returns null for its key.
	 */
	static
	{
		m_properties.setProperty(KEY_FOR_ProcessConfigureMessage_text, ProcessConfigureMessage_text);
		m_properties.setProperty(KEY_FOR_ProcessConfigureMessage_help, ProcessConfigureMessage_help);
		m_properties.setProperty(KEY_FOR_ProcessInitMessage_text, ProcessInitMessage_text);
		m_properties.setProperty(KEY_FOR_ProcessInitMessage_help, ProcessInitMessage_help);
		m_properties.setProperty(KEY_FOR_ProcessInitDoneMessage_text, ProcessInitDoneMessage_text);
		m_properties.setProperty(KEY_FOR_ProcessInitDoneMessage_help, ProcessInitDoneMessage_help);
		m_properties.setProperty(KEY_FOR_AddDicFileMessage_text, AddDicFileMessage_text);
		m_properties.setProperty(KEY_FOR_AddDicFileMessage_help, AddDicFileMessage_help);
		m_properties.setProperty(KEY_FOR_AddDicFileErrorMessage_text, AddDicFileErrorMessage_text);
		m_properties.setProperty(KEY_FOR_AddDicFileErrorMessage_help, AddDicFileErrorMessage_help);
		m_properties.setProperty(KEY_FOR_StartProcessMessage_text, StartProcessMessage_text);
		m_properties.setProperty(KEY_FOR_StartProcessMessage_help, StartProcessMessage_help);
		m_properties.setProperty(KEY_FOR_XDocIsNullMessage_text, XDocIsNullMessage_text);
		m_properties.setProperty(KEY_FOR_XDocIsNullMessage_help, XDocIsNullMessage_help);
		m_properties.setProperty(KEY_FOR_OpenXDocStreamErrorMessage_text, OpenXDocStreamErrorMessage_text);
		m_properties.setProperty(KEY_FOR_OpenXDocStreamErrorMessage_help, OpenXDocStreamErrorMessage_help);
	    m_properties.setProperty(KEY_FOR_HeaderAndStructureUsageMessage_text, HeaderAndStructureUsageMessage_text);
	    m_properties.setProperty(KEY_FOR_HeaderAndStructureUsageMessage_help, HeaderAndStructureUsageMessage_help);
	    m_properties.setProperty(KEY_FOR_DictionaryNotInMemoryMessage_text, DictionaryNotInMemoryMessage_text);
	    m_properties.setProperty(KEY_FOR_DictionaryNotInMemoryMessage_help, DictionaryNotInMemoryMessage_help);
	    m_properties.setProperty(KEY_FOR_StartAckCreationMessage_text, StartAckCreationMessage_text);
	    m_properties.setProperty(KEY_FOR_StartAckCreationMessage_help, StartAckCreationMessage_help);
	    m_properties.setProperty(KEY_FOR_DoneAckCreationMessage_text, DoneAckCreationMessage_text);
	    m_properties.setProperty(KEY_FOR_DoneAckCreationMessage_help, DoneAckCreationMessage_help);
	    m_properties.setProperty(KEY_FOR_AckCreationFalseMessage_text, AckCreationFalseMessage_text);
	    m_properties.setProperty(KEY_FOR_AckCreationFalseMessage_help, AckCreationFalseMessage_help);
	    m_properties.setProperty(KEY_FOR_JobVarsSetMessage_text, JobVarsSetMessage_text);
	    m_properties.setProperty(KEY_FOR_JobVarsSetMessage_help, JobVarsSetMessage_help);
	    m_properties.setProperty(KEY_FOR_SendMessageMessage_text, SendMessageMessage_text);
	    m_properties.setProperty(KEY_FOR_SendMessageMessage_help, SendMessageMessage_help);
	}

	/**
	 * Hands out the shared wrapper itself rather than a bundle. Callers can then fetch the bundle
	 * the same way the getters below do.
	 */
	public static ResourceBundleWrapper getResources()
	{
		return m_myResources;
	}

	/**
	 * Enumerates the thirty keys loaded by the static block, since Properties.propertyNames yields
	 * the key strings of m_properties.
	 */
	public Enumeration getKeys()
	{
		return m_properties.propertyNames();
	}

	/**
	 * Returns null for any key the static block did not load. ResourceBundle.getObject treats that
	 * null as absent, tries a parent bundle if one is set, and otherwise throws
	 * MissingResourceException.
	 */
	public Object handleGetObject(String key)
	{
		return m_properties.getProperty(key);
	}

    /**
     * All thirty getters share this pattern: fetch the wrapper's bundle, cast it and delegate. The
     * result therefore comes from whichever bundle the wrapper returns, not necessarily this
     * class's constant. With this class as the bundle it returns "EDISplitterProcess Configure,
     * params =  {0}" with the placeholder unfilled.
     */
    public static String getLocalizedProcessConfigureMessageText()
    {
        // getBundle is called again on every invocation instead of being cached, so each call uses
        // whatever the wrapper returns at that moment.
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveProcessConfigureMessageText();
    }

    /**
     * Declared final, so a subclass cannot change what this class answers. It skips m_properties
     * and returns the constant, the same one the static block stored under the matching key.
     */
    public final String retrieveProcessConfigureMessageText()
    {
        return ProcessConfigureMessage_text;
    }

    /**
     * Help getters delegate exactly like text getters but return the paired explanation. No help
     * string contains a placeholder, so none needs formatting.
     */
    public static String getLocalizedProcessConfigureMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveProcessConfigureMessageHelp();
    }

    public final String retrieveProcessConfigureMessageHelp()
    {
        return ProcessConfigureMessage_help;
    }

    /**
     * Neither this text nor the init-done text has a placeholder, so either can be logged without
     * formatting.
     */
    public static String getLocalizedProcessInitMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveProcessInitMessageText();
    }

    public final String retrieveProcessInitMessageText()
    {
        return ProcessInitMessage_text;
    }

    public static String getLocalizedProcessInitMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveProcessInitMessageHelp();
    }

    public final String retrieveProcessInitMessageHelp()
    {
        return ProcessInitMessage_help;
    }

    /**
     * Reaches the same string that getString(KEY_FOR_ProcessInitDoneMessage_text) returns when
     * this class is the bundle in use.
     */
    public static String getLocalizedProcessInitDoneMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveProcessInitDoneMessageText();
    }

    public final String retrieveProcessInitDoneMessageText()
    {
        return ProcessInitDoneMessage_text;
    }

    public static String getLocalizedProcessInitDoneMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveProcessInitDoneMessageHelp();
    }

    public final String retrieveProcessInitDoneMessageHelp()
    {
        return ProcessInitDoneMessage_help;
    }

    /**
     * One argument in {0}. Passing it to MessageFormat with no arguments leaves the literal {0} in
     * the result.
     */
    public static String getLocalizedAddDicFileMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveAddDicFileMessageText();
    }

    public final String retrieveAddDicFileMessageText()
    {
        return AddDicFileMessage_text;
    }

    public static String getLocalizedAddDicFileMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveAddDicFileMessageHelp();
    }

    public final String retrieveAddDicFileMessageHelp()
    {
        return AddDicFileMessage_help;
    }

    /**
     * The error counterpart of the AddDicFile text, also with a single {0} slot.
     */
    public static String getLocalizedAddDicFileErrorMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveAddDicFileErrorMessageText();
    }

    public final String retrieveAddDicFileErrorMessageText()
    {
        return AddDicFileErrorMessage_text;
    }

    public static String getLocalizedAddDicFileErrorMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveAddDicFileErrorMessageHelp();
    }

    public final String retrieveAddDicFileErrorMessageHelp()
    {
        return AddDicFileErrorMessage_help;
    }

    /**
     * A fixed text with no placeholder. Its help getter below returns the short explanation paired
     * with it.
     */
    public static String getLocalizedStartProcessMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveStartProcessMessageText();
    }

    public final String retrieveStartProcessMessageText()
    {
        return StartProcessMessage_text;
    }

    public static String getLocalizedStartProcessMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveStartProcessMessageHelp();
    }

    public final String retrieveStartProcessMessageHelp()
    {
        return StartProcessMessage_help;
    }

    /**
     * Returns the two-slot pattern. Callers must supply arguments for both {0} and {1}.
     */
    public static String getLocalizedXDocIsNullMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveXDocIsNullMessageText();
    }

    public final String retrieveXDocIsNullMessageText()
    {
        return XDocIsNullMessage_text;
    }

    public static String getLocalizedXDocIsNullMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveXDocIsNullMessageHelp();
    }

    public final String retrieveXDocIsNullMessageHelp()
    {
        return XDocIsNullMessage_help;
    }

    /**
     * One {0} slot, so a single argument fills the pattern completely.
     */
    public static String getLocalizedOpenXDocStreamErrorMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveOpenXDocStreamErrorMessageText();
    }

    public final String retrieveOpenXDocStreamErrorMessageText()
    {
        return OpenXDocStreamErrorMessage_text;
    }

    public static String getLocalizedOpenXDocStreamErrorMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveOpenXDocStreamErrorMessageHelp();
    }

    public final String retrieveOpenXDocStreamErrorMessageHelp()
    {
        return OpenXDocStreamErrorMessage_help;
    }

    /**
     * Returns the two-slot pattern whose argument order is fixed as header first, then structure.
     */
    public static String getLocalizedHeaderAndStructureUsageMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveHeaderAndStructureUsageMessageText();
    }

    public final String retrieveHeaderAndStructureUsageMessageText()
    {
        return HeaderAndStructureUsageMessage_text;
    }

    public static String getLocalizedHeaderAndStructureUsageMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveHeaderAndStructureUsageMessageHelp();
    }

    public final String retrieveHeaderAndStructureUsageMessageHelp()
    {
        return HeaderAndStructureUsageMessage_help;
    }

    /**
     * One {0} slot, like the other single-argument texts.
     */
    public static String getLocalizedDictionaryNotInMemoryMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveDictionaryNotInMemoryMessageText();
    }

    public final String retrieveDictionaryNotInMemoryMessageText()
    {
        return DictionaryNotInMemoryMessage_text;
    }

    public static String getLocalizedDictionaryNotInMemoryMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveDictionaryNotInMemoryMessageHelp();
    }

    public final String retrieveDictionaryNotInMemoryMessageHelp()
    {
        return DictionaryNotInMemoryMessage_help;
    }

    /**
     * The start and done ACK texts carry no placeholders, so both are complete sentences as
     * returned.
     */
    public static String getLocalizedStartAckCreationMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveStartAckCreationMessageText();
    }

    public final String retrieveStartAckCreationMessageText()
    {
        return StartAckCreationMessage_text;
    }

    public static String getLocalizedStartAckCreationMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveStartAckCreationMessageHelp();
    }

    public final String retrieveStartAckCreationMessageHelp()
    {
        return StartAckCreationMessage_help;
    }

    /**
     * Delegates through the wrapper's bundle like the other getters. With this class as the bundle
     * it yields "...Done creating ACK".
     */
    public static String getLocalizedDoneAckCreationMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveDoneAckCreationMessageText();
    }

    public final String retrieveDoneAckCreationMessageText()
    {
        return DoneAckCreationMessage_text;
    }

    public static String getLocalizedDoneAckCreationMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveDoneAckCreationMessageHelp();
    }

    public final String retrieveDoneAckCreationMessageHelp()
    {
        return DoneAckCreationMessage_help;
    }

    /**
     * Returns a complete sentence with nothing to substitute.
     */
    public static String getLocalizedAckCreationFalseMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveAckCreationFalseMessageText();
    }

    public final String retrieveAckCreationFalseMessageText()
    {
        return AckCreationFalseMessage_text;
    }

    public static String getLocalizedAckCreationFalseMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveAckCreationFalseMessageHelp();
    }

    public final String retrieveAckCreationFalseMessageHelp()
    {
        return AckCreationFalseMessage_help;
    }

    /**
     * One {0} slot, which the stored help text describes as the names and values of the job
     * variables.
     */
    public static String getLocalizedJobVarsSetMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveJobVarsSetMessageText();
    }

    public final String retrieveJobVarsSetMessageText()
    {
        return JobVarsSetMessage_text;
    }

    public static String getLocalizedJobVarsSetMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveJobVarsSetMessageHelp();
    }

    public final String retrieveJobVarsSetMessageHelp()
    {
        return JobVarsSetMessage_help;
    }

    /**
     * Two slots, {0} then {1}. A caller that reverses its arguments swaps the results and the
     * destination in the output.
     */
    public static String getLocalizedSendMessageMessageText()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveSendMessageMessageText();
    }

    public final String retrieveSendMessageMessageText()
    {
        return SendMessageMessage_text;
    }

    public static String getLocalizedSendMessageMessageHelp()
    {
        IEDISplitterRetriever retriever = (IEDISplitterRetriever)m_myResources.getBundle();
        return retriever.retrieveSendMessageMessageHelp();
    }

    /**
     * Last of the thirty retrieve methods. Adding a message needs a key pair, a constant pair, two
     * setProperty lines, two getters, two retrieve methods and matching declarations in
     * IEDISplitterRetriever.
     */
    public final String retrieveSendMessageMessageHelp()
    {
        return SendMessageMessage_help;
    }
}
