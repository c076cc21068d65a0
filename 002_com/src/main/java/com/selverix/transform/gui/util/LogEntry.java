/*
 * Holds one log record, a priority, a message and an optional throwable, stamped at construction
 * with the local time in a day/month/year, 12-hour format with an AM/PM marker. toString renders a
 * header line followed by the filtered stack traces of the throwable's CascadeException chain.
 */
package com.selverix.transform.gui.util;

import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.CascadeException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log.Priority;

public class LogEntry {

	private String timestamp;
	private Priority priority;
	private String message;
	private Throwable throwable;

	public LogEntry(Priority priority, String message) {
		super();
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS a");
		this.timestamp = dateFormat.format(new Date());
		this.priority = priority;
		this.message = message;
	}

	public LogEntry(Priority priority, String message, Throwable throwable) {
		this(priority, message);
		this.throwable = throwable;
	}

	public String toString() {

		StringBuffer sb = new StringBuffer();
		// Follows the CascadeException nested chain, appending each filtered trace. The walk
		// stops at any other type or at an exception nested in itself.
		for (Throwable t = throwable; t != null; /**/) {
			// A LICENSE_ERROR anywhere in the chain discards every trace gathered so far and ends
			// the walk, so the entry shows the message alone.
			if (t instanceof CascadeException && "LICENSE_ERROR".equals(((CascadeException) t).getErrorLevel())) {
				sb.setLength(0);
				break;
			}
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			sb.append(GuiUtils.filterStackTrace(sw.toString()));
			if (t instanceof CascadeException) {
				Throwable t1 = ((CascadeException) t).getTrace();
				t = (t1 == t) ? null : t1;
			}
			else
				break;
		}
		// An empty message with no trace renders as an empty string instead of a bare header.
		if (message.length() == 0 && sb.length() == 0)
			return "";
		StringBuffer sb1 = new StringBuffer();
		sb1.append("[").append(timestamp).append("] ");
		sb1.append(priority.getName()).append(": ").append(message).append("\n");
		sb1.append(sb.toString()).append("\n");
		return sb1.toString();
	}

	public Priority getPriority() {
		return priority;
	}

}
