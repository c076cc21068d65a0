package com.selverix.transform.gui.model;

import com.selverix.transform.gui.LoggerPane;
import com.selverix.transform.gui.util.LogEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log.Priority;
import org.jdom.Element;

/**
 *  A log configuration with log messages kept in memory
 *  @see com.selverix.transform.gui.LoggerPane
 *  @see com.selverix.transform.gui.util.LogEntry
 */
public class LogConfig
{
	private ProjectModel owner;
	private Priority level;
	private String logFile;
	private List messages;
	private LoggerPane listener;
	
	/**
	 *  Creates a log configuration with default settings
	 *  @param owner The project this belongs to
	 */
	public LogConfig(ProjectModel owner) {
		this.owner = owner;
		level = Priority.ERROR;
		// Needs owner to be set first. If the project has no file path yet, logFile stays null.
		refreshFileName(false);
		messages = new ArrayList();
	}
	
	/**
	 *  Refreshes the location of the log file
	 *  @param refresh Whether to refresh the user interface
	 */
	public void refreshFileName(boolean refresh) {
		// The default log file is the project path with ".log" appended, e.g. "/p/orders.xml"
		// gives "/p/orders.xml.log". With no path, any earlier logFile is kept.
		if (owner.getFilePath() != null)
			logFile = new StringBuffer()
				.append(owner.getFilePath()).append(".log")
				.toString();
		if (refresh && listener != null)
			listener.refreshCombo();
	}
	
	/**
	 *  Sets the component to be notified of log changes
	 *  @param listener The user interface component
	 */
	public void setListener(LoggerPane listener) {
		this.listener = listener;
	}
	
	/**
	 *  Retrieves the log reporting level
	 *  @see org.apache.log.Priority
	 *  @return The top most reporting level
	 */
	public Priority getLevel() {
		return level;
	}
	
	/**
	 *  Sets the log reporting level
	 *  @param level The level of the most important messages to be logged
	 */
	public void setLevel(Priority level) {
		this.level = level;
		owner.setDirty(true);
	}
	
	/**
	 *  Retrieves the location of the log file
	 *  @return The full file path
	 */
	public String getLogFile() {
		return logFile;
	}
	
	/**
	 *  Sets the location of the log file
	 *  @param file The full path
	 */
	public void setLogFile(String file) {
		this.logFile = file;
		if (listener != null)
			listener.refreshCombo();
		owner.setDirty(true);
	}
	
	/**
	 *  Clears the log list
	 */
	public void clearMessages() {
		messages.clear();
	}
	
	/**
	 *  Builds the log messages into a single string
	 *  @return All messages which are within the configured reporting level
	 */
	public String getMessagesText() {
		StringBuffer sb = new StringBuffer();
		for (Iterator i = messages.iterator(); i.hasNext(); ) {
			LogEntry le = (LogEntry) i.next();
			// Entries below the level stay in memory and are only left out of the text, so
			// lowering the level later brings them back.
			if (!le.getPriority().isLower(level))
				sb.append(le.toString());
		}
		return sb.toString();
	}
	
	/**
	 *  Adds a message to the log
	 *  @param priority The reporting level of the entry
	 *  @param message The message text
	 *  @param reason An optional reason object (usually an exception)
	 *  @return The log entry created
	 */
	public LogEntry log(Priority priority, String message, Throwable reason) {
		LogEntry entry = new LogEntry(priority, message, reason);
		// Every entry is stored whatever its priority; only the pane output is filtered by level.
		messages.add(entry);
		if (!priority.isLower(level) && listener != null)
			listener.appendText(entry.toString());
		return entry;
	}
	
	/**
	 *  Whether to report on debug messages
	 *  @return True if debug mode is enabled
	 */
	public boolean isDebugEnabled() {
		// True only when the level is DEBUG or lower.
		return level.isLowerOrEqual(Priority.DEBUG);
	}

	/**
	 *  Whether to report on information messages
	 *  @return True if information messages are enabled
	 */
	public boolean isInfoEnabled() {
		return level.isLowerOrEqual(Priority.INFO);
	}
	
	/**
	 *  Loads log configuration from a list of attributes
	 *  @param owner The project this belongs to
	 *  @param logAtts The configuration data
	 */
	public static LogConfig load(ProjectModel owner, List logAtts) {
		LogConfig c = new LogConfig(owner);
		for (Iterator ai = logAtts.iterator(); ai.hasNext(); ) {
			String[] av = ProjectModel.readNameValue((Element) ai.next());
			// Fields are assigned directly rather than through the setters, so loading neither
			// marks the project dirty nor refreshes the pane. Unknown names are ignored.
			if ("logPriority".equals(av[0])) {
				c.level = Priority.getPriorityForName(av[1]);
			} else if ("logFile".equals(av[0])) {
				c.logFile = owner.toRelativePath(av[1]);
			}
		}
		return c;
	}
	
	/**
	 *  Whether the configuration differs from its default value
	 *  @return True if there is a value other than the default
	 */
	public boolean isModified() {
		// Counts as modified when the level differs from ERROR, or a log file is set and differs
		// from the default project-path-plus-".log". A null logFile at ERROR is unmodified.
		return level != Priority.ERROR
			|| logFile != null
				&& !logFile.equals(new StringBuffer()
				.append(owner.getFilePath()).append(".log")
				.toString());
	}
	
	/**
	 *  Serialise the configuration to XML
	 *  @return The XML data
	 */
	public Element toXml() {
		Element le = ProjectModel.createPropertiesElement("Log", null);
		ProjectModel.addAttribute(le, "logPriority", level.getName());
		// A null log file is left out, so loading it back keeps the default.
		if (logFile != null)
			owner.addStringAttribute(le, "logFile", logFile);
		return le;
	}
}
