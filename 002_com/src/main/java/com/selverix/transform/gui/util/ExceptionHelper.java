/*
 * Turns exceptions into text for the user and for debugging. getExceptionMessage builds a short
 * message from a leading ResourceException, then each CascadeException in the trace chain, then
 * the first other cause, and showException shows that message in an error dialog. getStackTrace
 * joins full stack traces along the same chain and is printed to standard output in debug mode.
 */
package com.selverix.transform.gui.util;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.CascadeException;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionHelper {

	private ExceptionHelper() {
		super();
	}

	public static boolean showException(Component component, Throwable ex) {
		String message = getExceptionMessage(ex);
		GuiUtils.showErrorMessage(component, GuiUtils.wrapMessage(message), true);
		// Reports whether the parent component is non-null and visible, checked after the dialog
		// call returns.
		return (component != null) && component.isVisible();
	}

	public static String getStackTrace(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		// Descends only through ResourceException and CascadeException. Any other type ends the
		// walk after its own trace.
		while (ex != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			sb.append(sw.toString());
			if (ex instanceof ResourceException)
				ex = ((ResourceException) ex).getNestedException();
			else if (ex instanceof CascadeException)
				ex = ((CascadeException) ex).getTrace();
			else
				break;
		}
		return sb.toString();
	}

	public static String getExceptionMessage(Throwable ex) {

		if (Designer.debugMode) {
			System.out.println("\n======== Report exception from DesignerToolkit.getExceptionMessage ========");
			System.out.println(getStackTrace(ex));
			System.out.println("\n======== END report exception ========");
		}

		String display = null;
		StringBuffer sb = new StringBuffer();

		if (ex instanceof ResourceException) {
			ResourceException resourceException = (ResourceException) ex;

			display = resourceException.formatMessage().trim();
			if (display.trim().length() > 0)
				sb.append(display).append('\n');
			ex = resourceException.getNestedException();
		}

		while (ex instanceof CascadeException) {
			CascadeException transformException = (CascadeException) ex;

			String display1 = transformException.getDisplayMessage().trim();
			// A line is skipped when blank or equal to the line kept just before it; only adjacent
			// repeats are dropped, not ones further back.
			if (display1.length() > 0 && !display1.equals(display)) {
				display = display1;
				sb.append(display).append('\n');
			}
			ex = transformException.getTrace();
		}

		// A non-null ex here is the first cause outside CascadeException; its message is
		// appended without a newline. Otherwise the trailing newline of the last line is removed.
		if (ex != null) {
			String display1 = ex.getMessage();
			if (display1 != null) {
				// Strips a leading "Code(...): " prefix, so "Code(42): File not found" becomes
				// "File not found"; without "): " the text is kept whole.
				if (display1.startsWith("Code(")) {
					int index = display1.indexOf("): ");
					if (index != -1)
						display1 = display1.substring(index + 3);
				}
				if (display1.length() > 0 && !display1.equals(display)) {
					sb.append(display1);
				}
			}
		}
		else if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);

		String error = sb.toString();
		// When nothing was collected, the result falls back to the cause's toString plus the
		// localized referToLog text, or that text alone when no cause remains.
		if (error.length() == 0) {
			if (ex != null)
				error = ex.toString() + ".\n";
			error += GuiResources.getDefaultString("referToLog");
		}
		return error;
	}

}
