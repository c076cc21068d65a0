/*
 * Prints the current project as plain text. The project becomes an XML document, is rendered to a
 * string in the project's preferred encoding, and is printed on a new thread. The single shared
 * instance is also the Printable, so print() pages through the text using layout state kept in
 * fields between calls. The printing thread holds the instance's lock for the whole dialog and
 * job. Lines are split on CR and LF, tabs become eight spaces, and each line is wrapped to the
 * page width at size 10.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;

import org.jdom.Document;

public class PrintProjectAction implements ActionListener, Printable, Runnable {

	private static Action action;
	private static PrintProjectAction instance;

	private PrintProjectAction() {
	}

	public void actionPerformed(ActionEvent e) {
		Designer designer = Designer.getInstance();
		ProjectModel project = FileMediator.getInstance().getCurrentProject();
		// With no open project, an error message is shown and nothing is printed.
		if (project == null) {
			String error = GuiResources.getDefaultString("printNoProjectError");
			GuiUtils.showErrorMessage(designer, error);
			return;
		}
		try {
	        Document doc = new Document(project.toElement());
	        String projectData = GuiUtils.documentToString(doc, project.getPreference().getEncoding());
			printText(projectData);
		} catch (Exception ex) {
			ExceptionHelper.showException(designer, new ResourceException("errorProjectTextPrinting", ex));
		}
	}

	public static Action getAction() {
		if (action == null) {
			action = Actions.printAction(getInstance());
		}
		return action;
	}
	
	protected static PrintProjectAction getInstance() {
		if (instance == null) {
			instance = new PrintProjectAction();
		}
		return instance;
	}
	
	//
	// Printable
	//
	private static final Hashtable attributes = new Hashtable();
	static {
		// Only the size attribute is set, so layouts use the default font at 10 points.
		attributes.put(TextAttribute.SIZE, new Float(10.0));
	}

	private String text;
	private PrinterJob printerJob;

	/**
	 * Layout cursor shared by print(), drawText() and drawParagraph(): the current line measurer
	 * and its end index.
	 */
	private AttributedCharacterIterator iterator = null;
	private int beginIndex = 0;
	private int endIndex = 0;
	/**
	 * Splits the text into lines; tokenCount counts every token taken, delimiters included.
	 */
	private StringTokenizer tokenizer;
	private LineBreakMeasurer lineMeasurer;

	/**
	 * Remaining printable area: drawY moves down and drawHeight shrinks as each line is drawn.
	 */
	private double drawX = 0;
	private double drawY = 0;
	private double drawWidth = 0;
	private double drawHeight = 0;

	/**
	 * One past the last page known to exist until the text runs out.
	 */
	private int pageCount = 1;

	/**
	 * Cursor snapshot at the start of pageIndex, used to redraw the same page when print() is
	 * called again with that index.
	 */
	private int pageIndex = -1;
	private int tokenCount = 0;
	private int pageTokens = 0;
	private LineBreakMeasurer pageMeasurer;
	private int pagePosition = 0;
	private int pageEnd = 0;

	/**
	 * The lock stops a second request from replacing the text while an earlier job is still
	 * printing.
	 */
	public static void printText(final String text) {
		final PrintProjectAction printer = getInstance();
		new Thread(new Runnable() {
			public void run() {
				synchronized (printer) {
					printer.text = text;
					printer.run();
				}
			}
		}).start();
	}

	public void run() {
		// The job is created once, with this shared instance as its Printable, and reused for
		// later prints.
		if (printerJob == null) {
			printerJob = PrinterJob.getPrinterJob();
			printerJob.setPrintable(getInstance());
		}
		// Printing starts only if the user confirms the dialog; errors during printing are shown
		// over the designer.
		if (printerJob.printDialog()) {
			try {
				printerJob.print();
			} catch (Exception ex) {
				ExceptionHelper.showException(Designer.getInstance(), ex);
			}
		}
	}

	public int print(Graphics graphics, PageFormat page, int index) {
		if (index >= pageCount) {
			return NO_SUCH_PAGE;
		}

		// The text position at the start of a page is kept, so every call for the same index
		// draws the same page.
		if (index != pageIndex) {
			pageIndex = index;
			// Page 0 starts from the raw text. Later pages resume from the measurer where the
			// previous page stopped, or from null if that page ended exactly at a line boundary.
			pageMeasurer = (index == 0) ? null : lineMeasurer;
			pagePosition = (pageMeasurer == null) ? 0 : pageMeasurer.getPosition();
			pageEnd = endIndex;
			pageTokens = tokenCount;
		}
		lineMeasurer = pageMeasurer;
		if (lineMeasurer != null) {
			lineMeasurer.setPosition(pagePosition);
			endIndex = pageEnd;
			// A tokenizer cannot be rewound, so it is rebuilt and advanced past the tokens
			// consumed before this page.
			tokenizer = new StringTokenizer(expandTabs(text), "\r\n", true);
			for (tokenCount = 0; tokenCount < pageTokens; tokenCount++) {
				tokenizer.nextToken();
			}
		}
		// Assume another page follows until this one proves otherwise. For example, on index 0
		// pageCount becomes 2, so index 1 will be requested.
		pageCount = index + 2;

		Graphics2D g2 = (Graphics2D) graphics;

		drawX = page.getImageableX();
		drawY = page.getImageableY();
		drawWidth = page.getImageableWidth();
		drawHeight = page.getImageableHeight();

		if (lineMeasurer != null) {
			// False means the page filled before the text ended, so pageCount stays at index + 2.
			if (!drawText(g2, null, true)) {
				return PAGE_EXISTS;
			}
		} else if (!drawText(g2, expandTabs(text), true)) {
			return PAGE_EXISTS;
		}

		// When all text fits, pageCount stops at this index. The next index then fails the
		// pageCount check and returns NO_SUCH_PAGE.
		pageCount = index + 1;
		return PAGE_EXISTS;
	}

	/**
	 * Draws one line wrapped into as many layouts as fit the width, or continues the measurer left
	 * from the previous page when content is null. Returns false when the next layout is taller
	 * than the remaining height. In that case the measurer is rewound to the undrawn position and
	 * kept in lineMeasurer, so the next page resumes there.
	 */
	private boolean drawParagraph(Graphics2D g2, String content, boolean leftAlign) {
		LineBreakMeasurer previousMeasurer = lineMeasurer;

		if (content != null) {
			AttributedString astr = new AttributedString(
					(content != null && content.length() != 0) ? content : " ", attributes);
			iterator = astr.getIterator();
			beginIndex = iterator.getBeginIndex();
			endIndex = iterator.getEndIndex();
			lineMeasurer = new LineBreakMeasurer(iterator, new FontRenderContext(null, false, false));
			lineMeasurer.setPosition(beginIndex);
		}

		int pos = 0;
		while ((pos = lineMeasurer.getPosition()) < endIndex) {
			TextLayout layout = lineMeasurer.nextLayout((float) drawWidth);

			if (layout.getAscent() + layout.getDescent() > drawHeight) {
				lineMeasurer.setPosition(pos);
				return false;
			}

			drawY += layout.getAscent();
			drawHeight -= layout.getAscent();

			double x1 = drawX;
			// Right alignment shifts the line by its unused width; every caller here passes true.
			if (!leftAlign) {
				x1 += drawWidth - layout.getAdvance();
			}

			layout.draw(g2, (float) x1, (float) drawY);

			drawY += (layout.getDescent() + layout.getLeading());
			drawHeight -= (layout.getDescent() + layout.getLeading());
		}

		// After a resumed line finishes, the measurer is cleared so print() knows the next page
		// starts on a line boundary. After a new line, the measurer goes back to its earlier
		// value.
		lineMeasurer = (content == null) ? null : previousMeasurer;
		return true;
	}

	/**
	 * Draws lines from a new tokenizer over content. With null content, it first finishes the line
	 * cut off at the last page break, then continues the existing tokenizer.
	 */
	private boolean drawText(Graphics2D g2, String content, boolean leftAlign) {
		if (content != null) {
			tokenizer = new StringTokenizer(content, "\r\n", true);
			tokenCount = 0;
		} else if (!drawParagraph(g2, null, leftAlign)) {
			return false;
		}

		// A single newline only ends a line; each further consecutive newline draws one blank line
		// as a space. For example, "a\n\nb" draws a, one blank line, then b. CR tokens are
		// skipped, so CRLF behaves like LF.
		int blankLine = 0;
		while (tokenizer.hasMoreTokens()) {
			String next = tokenizer.nextToken();
			tokenCount++;
			if (next.equals("\r")) {
				continue;
			}
			if (next.equals("\n")) {
				if (++blankLine == 1) {
					continue;
				}
				next = " ";
			} else {
				blankLine = 0;
			}

			if (!drawParagraph(g2, next, leftAlign)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Replaces each tab with eight spaces without aligning to tab stops. For example, "ab\tc"
	 * becomes "ab", eight spaces, then "c".
	 */
	private String expandTabs(String content) {
		StringTokenizer st = new StringTokenizer(content, "\t", true);
		String result = "";
		while (st.hasMoreTokens()) {
			String next = st.nextToken();
			if (next.equals("\t")) {
				result = result + "        ";
			} else {
				result = result + next;
			}
		}
		return result;
	}
}
