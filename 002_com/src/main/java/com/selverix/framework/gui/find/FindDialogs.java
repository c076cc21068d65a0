package com.selverix.framework.gui.find;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.SwingUtilities;

import com.selverix.framework.gui.action.FindNextAction;

/**
 * A collection of static utility methods managing find/replace dialog access.
 * Visibility is controlled so that only one such dialog can be visible at any
 * given time. This class also provides many facilities for implementing find
 * and replace behaviours on Strings.
 */
public class FindDialogs {
	/**
	 * Shared by every find and replace dialog. The show methods set it but never clear it, so the
	 * open dialog must call setDialogOpen(false) when it closes, or no further dialog will open.
	 */
	private static boolean dialogOpen = false;

	private FindDialogs() {
		// only static methods
	}

	/**
	 * Sets the state of the dialog open flag (true/false). The dialog open flag
	 * is an internal flag that determines whether a find or replace dialog is
	 * currently visible. Ensuring this flag reflects the true state of the
	 * dialog is the responsibility of all classes creating find or replace
	 * dialogs via the constructors.
	 * 
	 * @param open
	 *            true if a dialog is open, false otherwise.
	 */
	public static void setDialogOpen(boolean open) {
		dialogOpen = open;
	}

	/**
	 * Shows a find dialog owned by the given Frame, if no find or replace
	 * dialog is already open.
	 * 
	 * @param frame
	 *            A valid Frame.
	 * @see FindDialogs#dialogOpen
	 */
	public static void showFindDialog(Frame frame) {
		if (!dialogOpen) {
			// The flag is set before the dialog is built, so a second call made while it is being
			// built or shown does not open another dialog.
			dialogOpen = true;
			// The find methods pass 0 here and the replace methods pass 1.
			FindReplaceDialog findDialog = new FindReplaceDialog(frame, 0);
			findDialog.show();
		}
	}

	/**
	 * Shows a find dialog owned by the given Dialog, if no find or replace
	 * dialog is already open.
	 * 
	 * @param dialog
	 *            A valid Dialog.
	 * @see #showFindDialog(Frame)
	 */
	public static void showFindDialog(Dialog dialog) {
		if (!dialogOpen) {
			dialogOpen = true;
			FindReplaceDialog findDialog = new FindReplaceDialog(dialog, 0);
			findDialog.show();
		}
	}

	/**
	 * Calls the showFindDialog method matching the component's root.
	 * 
	 * @param comp
	 *            A valid Component whose container is a Frame or Dialog.
	 * @return true if there was a valid container, false otherwise.
	 * @see #showFindDialog(Dialog)
	 * @see #showFindDialog(Frame)
	 */
	public static boolean showFindDialogFor(Component comp) {
		// A root that is neither a Frame nor a Dialog, or no root at all, opens nothing and
		// returns false.
		Component container = SwingUtilities.getRoot(comp);
		if (container != null) {
			if (container instanceof Frame) {
				showFindDialog((Frame) container);
				return true;
			}
			if (container instanceof Dialog) {
				showFindDialog((Dialog) container);
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows a replace dialog owned by the given Frame, if no find or replace
	 * dialog is already open.
	 * 
	 * @param frame
	 *            A valid Frame.
	 * @see FindDialogs#dialogOpen
	 */
	public static void showReplaceDialog(Frame frame) {
		if (!dialogOpen) {
			dialogOpen = true;
			FindReplaceDialog findDialog = new FindReplaceDialog(frame, 1);
			findDialog.show();
		}
	}

	/**
	 * Shows a replace dialog owned by the given Dialog, if no find or replace
	 * dialog is already open.
	 * 
	 * @param dialog
	 *            A valid Dialog.
	 * @see #showReplaceDialog(Frame)
	 */
	public static void showReplaceDialog(Dialog dialog) {
		if (!dialogOpen) {
			dialogOpen = true;
			FindReplaceDialog findDialog = new FindReplaceDialog(dialog, 1);
			findDialog.show();
		}
	}

	/**
	 * Calls the showReplaceDialog method matching the component's root.
	 * 
	 * @param comp
	 *            A valid Component whose container is a Frame or Dialog.
	 * @return true if there was a valid container, false otherwise.
	 * @see #showReplaceDialog(Dialog)
	 * @see #showReplaceDialog(Frame)
	 */
	public static boolean showReplaceDialogFor(Component comp) {
		Component container = SwingUtilities.getRoot(comp);
		if (container != null) {
			if (container instanceof Frame) {
				showReplaceDialog((Frame) container);
				return true;
			}
			if (container instanceof Dialog) {
				showReplaceDialog((Dialog) container);
				return true;
			}
		}
		return false;
	}

	/**
	 * A helper that enables the user to determine whether there is currently a
	 * search text defined in the client search model.
	 * 
	 * @return true if the search text is not null, false otherwise.
	 */
	public static boolean hasSearchText() {
		// Only null counts as missing, so an empty find text returns true here even though
		// findIndex treats it as no match.
		String findString = FindReplaceDialog.getLastFindText();
		return findString != null;
	}


	/**
	 * Returns the index of the last find string, searching forwards or
	 * backwards, performing a case insensitive search if not specifically
	 * matching case.
	 * 
	 * @param input
	 *            The String to search.
	 * @return The index if found, -1 otherwise.
	 */
	public static int findIndex(String input) {

		if (input == null) {
			return -1;
		}

		String findString = FindReplaceDialog.getLastFindText();
		// An empty find text would match at index 0 every time, and with whole word on a forward
		// search would never shorten the input, so the loop would not end.
		if (findString == null || findString.length() == 0) {
			return -1;
		}

		// check for the 'whole word' flag
		boolean useWholeWord = FindReplaceDialog.isMatchWhole();
		boolean isMatchCase = FindReplaceDialog.isMatchCase();
		boolean isForwards = FindReplaceDialog.isSearchDown();
		if (!isMatchCase) {
			input = input.toLowerCase();
			findString = findString.toLowerCase();
		}

		// the whole text, so the characters around a match can be read after trimming
		String text = input;
		// characters cut from the front of the input by forward searches
		int offset = 0;
		while (true) {

			// find the index
			int i = -1;
			if (isForwards) {
				i = input.indexOf(findString);
			} else {
				i = input.lastIndexOf(findString);
			}

			// done if not using whole word or none found
			if (!useWholeWord || i == -1) {
				// The offset maps the index back to the caller's string. Backward searches never
				// trim the front, so for them the offset stays 0.
				return i == -1 ? -1 : i + offset;
			}

			// if the previous char is alpha-numeric ignore the match
			boolean wholeWord = true;
			// A match at the very start counts as having a word boundary before it.
			if (i + offset > 0) {
				char c = text.charAt(i + offset - 1);
				wholeWord = !Character.isLetterOrDigit(c);
			}

			// if the next char is alpha-numeric ignore the match
			if (wholeWord) {
				int index = i + offset + findString.length();
				// A match that ends the text counts as having a word boundary after it.
				if (index < text.length()) {
					char c = text.charAt(index);
					wholeWord = !Character.isLetterOrDigit(c);
				}
			}

			// done if a whole word
			if (wholeWord) {
				return i + offset;
			}

			// ready for next attempt
			if (isForwards) {
				// Skip past the rejected match. Example: finding "cat" in "concat cat" rejects
				// index 3 (after 'n'), so the offset becomes 6 and the input becomes " cat". The
				// next match is at 1, which returns 7.
				offset += i + findString.length();
				input = input.substring(i + findString.length());
			} else {
				// Keep only the text before the rejected match so lastIndexOf finds an earlier
				// one. Indices still count from the original start.
				input = input.substring(0, i);
			}
		}
	}

	/**
	 * Returns the end index of a match starting at the given index. If there
	 * is no find string returns -1.
	 * 
	 * @param index
	 *            The index to which the find offset should be added.
	 * @return The end index, -1 otherwise.
	 */
	public static int findEnd(int index) {

		String findString = FindReplaceDialog.getLastFindText();

		if (findString == null || findString.length() == 0) {
			return -1;
		}

		// The index is not checked, so an input of -1 gives length - 1.
		return index + findString.length();
	}

	/**
	 * Returns the replace string if the whole passed string matches the
	 * findString.
	 * 
	 * @param input
	 *            The String to search.
	 * @return The modified (or not) String.
	 */
	public static String replaceIfMatched(String input) {

		int match = findIndex(input);
		int end = findEnd(match);
		// The match must cover the whole input. A null input gives a match of -1, so the length
		// check is never reached and null is returned.
		if (match == 0 && end == input.length()) {
			String replaceString = FindReplaceDialog.getLastReplaceText();
			if (replaceString == null) {
				return input;
			}
			return replaceString;
		}

		return input;
	}

	/**
	 * Replaces all matches of the findString with the replaceString. If the
	 * findString or replaceString are null it returns the given String.
	 * 
	 * @param input
	 *            The String to search.
	 * @return String resulting from all the replacements.
	 */
	public static String replaceAll(String input) {

		// Each pass consumes the input up to and including a match (forwards) or from the match on
		// (backwards). The final pass finds nothing and emits what remains. Example: replacing "a"
		// with "b" in "xaya" emits "xb", then "yb", then "", giving "xbyb".
		boolean isForwards = FindReplaceDialog.isSearchDown();
		StringBuffer buff = new StringBuffer();
		int match = 0;
		while (match != -1) {

			// look for a match
			match = findIndex(input);
			String modInput = match == -1 ? input : null;

			if (match != -1) {

				// add to buffer and chop the input to match
				int end = findEnd(match);
				if (isForwards) {
					modInput = input.substring(0, end);
					input = input.substring(end);
				} else {
					modInput = input.substring(match);
					input = input.substring(0, match);
					// Backwards, the kept piece now starts with the match, so it is replaced at 0.
					match = 0;
				}

				modInput = replaceAt(modInput, match);
			}

			if (isForwards) {
				buff.append(modInput);
			} else {
				// Backward pieces are found right to left, so each one is prepended.
				buff.insert(0, modInput);
			}
		}

		return buff.toString();
	}

	// replaces at the index
	private static String replaceAt(String input, int index) {

		// Replaces findString.length() characters at the index, so the caller must ensure a match
		// starts there. The matched text is dropped whatever its case. If either text is null, the
		// input is returned unchanged.
		String findString = FindReplaceDialog.getLastFindText();
		String replaceString = FindReplaceDialog.getLastReplaceText();
		if (findString == null || replaceString == null) {
			return input;
		}
		int last = index + findString.length();
		StringBuffer buff = new StringBuffer(input.substring(0, index));
		buff.append(replaceString).append(input.substring(last));

		return buff.toString();
	}

	public static String describeSearch(Searchable client) {
		String description = FindNextAction.getName();
		// Only clients that can replace get the find text appended in quotes after the name.
		if (client.canReplace()) {
			String findText = FindReplaceDialog.getLastFindText();
			return new StringBuffer().append(description).append(" \"")
					.append(findText).append("\"").toString();
		}

		return description;
	}
}
