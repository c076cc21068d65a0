/*
 * Implements the engine's logging interface by sending every message to the log of the project
 * that FileMediator reports as current. Each level method funnels into log(priority, message,
 * throwable), with null standing for no throwable. Messages are dropped when there is no current
 * project or it has no log; in debug mode each recorded entry is also echoed to standard output.
 */
package com.selverix.transform.gui.util;

import com.selverix.transform.LogInterface;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.action.FileMediator;
import com.selverix.transform.gui.model.ProjectModel;

import org.apache.log.Priority;

public final class ProjectLogger implements LogInterface {

	public void debug(String message) {
		log(Priority.DEBUG, message);
	}

	public void debug(String message, Throwable throwable) {
		log(Priority.DEBUG, message, throwable);
	}

	public void info(String message) {
		log(Priority.INFO, message);
	}

	public void info(String message, Throwable throwable) {
		log(Priority.INFO, message, throwable);
	}

	public void warn(String message) {
		log(Priority.WARN, message);
	}

	public void warn(String message, Throwable throwable) {
		log(Priority.WARN, message, throwable);
	}

	public void error(String message) {
		log(Priority.ERROR, message);
	}

	public void error(String message, Throwable throwable) {
		log(Priority.ERROR, message, throwable);
	}

	public void fatalError(String message) {
		log(Priority.FATAL_ERROR, message);
	}

	public void fatalError(String message, Throwable throwable) {
		log(Priority.FATAL_ERROR, message, throwable);
	}

	public void log(Priority priority, String message) {
		log(priority, message, null);
	}

	public void log(Priority priority, String message, Throwable throwable) {
		// The current project is looked up on every call, so messages go to whichever project is
		// active at that moment.
		ProjectModel project = FileMediator.getInstance().getCurrentProject();
		if (project == null || project.log == null)
			return;
		LogEntry logEntry = project.log.log(priority, message, throwable);
		if (Designer.debugMode) {
			System.out.println("\n========Log message========");
			System.out.println(logEntry);
			System.out.println("========END Log message========");
		}
	}

	/**
	 * Both checks report enabled when no project log exists, even though log() then discards the
	 * message.
	 */
	public boolean isDebugEnabled() {
		ProjectModel project = FileMediator.getInstance().getCurrentProject();
		if (project == null || project.log == null)
			return true;
		return project.log.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		ProjectModel project = FileMediator.getInstance().getCurrentProject();
		if (project == null || project.log == null)
			return true;
		return project.log.isInfoEnabled();
	}

}
