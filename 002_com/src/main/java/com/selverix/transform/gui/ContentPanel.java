package com.selverix.transform.gui;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.EditorTextArea;
import com.selverix.framework.gui.NamedActionButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.SearchTree;
import com.selverix.framework.gui.SeparatorToolBar;
import com.selverix.framework.gui.ValueProvider;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.cutter.RulerTextField;
import com.selverix.framework.gui.xml.jdom.NamedProcessingInstruction;
import com.selverix.transform.gui.action.PrintProjectAction;
import com.selverix.transform.gui.model.PseudoAttribute;
import com.selverix.transform.gui.model.ProcessingInstructionDef;
import com.selverix.transform.gui.model.XmlFormatter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;

/**
 * Container panel to display either an XML tree or unstructured text.
 * In both cases the content is also available as plain 'String'.
 */
public abstract class ContentPanel extends JPanel implements ValueProvider {
	/**
	 * Card names are the keys used both when adding to a CardLayout and when showing a card;
	 * viewMode always holds DOC_CARD or TEXT_CARD.
	 */
	protected static final String DOC_CARD = "DOC";
	protected static final String TEXT_CARD = "TEXT";
	protected static final String LABEL_CARD = "LABEL";
	protected static final String COMBO_CARD = "COMBO";
	/**
	 * Starts as TEXT_CARD because the text card is added first, and CardLayout shows the first
	 * added card.
	 */
	protected String viewMode = TEXT_CARD;
	protected SearchTree tree;
	protected JTextArea textArea;
	protected JScrollPane scrollPane;
	protected CardLayout cardLayout = new CardLayout();
	protected JPanel cardPanel = new PreferredHeightPanel(cardLayout);
	protected JButton openButton;
	protected Action openAction;
	protected JButton printButton;
	protected Action printAction;
	protected CardLayout comboLayout;
	protected JPanel comboPanel;
	protected JLabel comboLabel;
	protected JComboBox combo;

	public ContentPanel() {
		super(new BorderLayout());
		// Text is added before the tree so the initially visible card matches viewMode.
		cardPanel.add(TEXT_CARD, getScrollPane());
		cardPanel.add(DOC_CARD, new JScrollPane(getTree()));
		add(cardPanel, BorderLayout.CENTER);
	}

	/**
	 * Loads the file content. File types 0 and 2 are parsed as a document.
	 */
	public void load(String data, int fileType, String sourceFile) throws Exception {
		// Null or empty data, and any other file type, is shown as plain text.
		if (data != null && data.length() > 0
				&& (fileType == 0 || fileType == 2)) {
			Document doc = GuiUtils.parseDocument(data, sourceFile);
			String[] xmlInfo = GuiUtils.parseXmlDeclaration(data);
			// Element 0 is passed as the version and element 1 as the encoding.
			showDocument(doc, xmlInfo[0], xmlInfo[1]);
		} else {
			showText(data);
		}
	}

	/**
	 * Shows the document of the specified root, applying the formatter settings.
	 */
	public void writeXml(Element dataRoot, String rootElement, XmlFormatter xmlFormatter) {
		// The doc type and processing instructions are added to the root's own document, so the
		// caller's document is changed.
		Document doc = dataRoot.getDocument();
		boolean omitXmlDeclaration = false;
		String encoding = null;
		if (xmlFormatter != null) {
			omitXmlDeclaration = xmlFormatter.isOmitXmlDeclaration();
			// The encoding is only passed on when the XML declaration is written; otherwise it
			// stays null.
			if (!omitXmlDeclaration) {
				encoding = xmlFormatter.getEncoding();
			}
			String publicId = xmlFormatter.getDoctypePublic();
			String systemId = xmlFormatter.getDoctypeSystem();
			// A doc type is only set when a system id is given; the public id may be empty.
			if (systemId.length() > 0) {
				doc.setDocType(new DocType(rootElement, publicId, systemId));
			}
			String stylesheetType = xmlFormatter.getStylesheetType();
			String stylesheetFile = xmlFormatter.getStylesheetHref();
			// The stylesheet instruction needs both a non-empty type and a non-empty href.
			if (stylesheetType.length() > 0 && stylesheetFile.length() > 0) {
				ProcessingInstruction pi = new NamedProcessingInstruction("xml-stylesheet");
				pi.setPseudoAttribute("type", stylesheetType);
				pi.setPseudoAttribute("href", stylesheetFile);
				doc.addContent(pi);
			}
			Iterator piIter = xmlFormatter.getProcessingInstructionList().iterator();
			while (piIter.hasNext()) {
				ProcessingInstructionDef instruction = (ProcessingInstructionDef)piIter.next();
				ProcessingInstruction pi = new NamedProcessingInstruction(instruction.getTarget());
				// Only the valid attributes of each instruction become pseudo-attributes.
				Iterator attrIter = instruction.getValidAttributes().iterator();
				while (attrIter.hasNext()) {
					PseudoAttribute attribute = (PseudoAttribute)attrIter.next();
					pi.setPseudoAttribute(attribute.getName(), attribute.getValue());
				}
				doc.addContent(pi);
			}
		}
		// Unlike showDocument, no version is passed and the root is not shown.
		showTree(doc, omitXmlDeclaration, null, encoding, false);
	}

	/**
	 * Shows a Document on a new tree.
	 */
	public void showDocument(Document doc, String version, String encoding) {
		showTree(doc, false, version, encoding, true);
	}

	/**
	 * Shows/creates a search tree.
	 */
	public void showTree(Document doc, boolean omitXmlDeclaration, String version, String encoding, boolean showRoot) {
		cardLayout.show(cardPanel, DOC_CARD);
		viewMode = DOC_CARD;
		tree.loadDocument(doc, omitXmlDeclaration, version, encoding, showRoot);
		// The root is made visible briefly so that row 0 is the root path and expansion starts
		// from it; it is hidden again afterwards.
		tree.setRootVisible(true);
		tree.expandToLimit(tree.getPathForRow(0));
		tree.setRootVisible(false);
	}

	/**
	 * Presents the file content text in the JTextArea.
	 */
	public void showText(String text) {
		cardLayout.show(cardPanel, TEXT_CARD);
		viewMode = TEXT_CARD;
		// Null is shown as empty text; caret 0 scrolls back to the top.
		textArea.setText(text == null ? "" : text);
		textArea.setCaretPosition(0);
		updateRuleHeaders();
	}

	/**
	 * Appends the specified text to the JTextArea.
	 */
	public void appendText(String text) {
		cardLayout.show(cardPanel, TEXT_CARD);
		viewMode = TEXT_CARD;
		// Null appends nothing, but the card still switches and the rulers are updated.
		if (text != null) {
			textArea.append(text);
		}
		updateRuleHeaders();
	}

	/**
	 * The row ruler gets the line count and the column ruler gets the widest line plus one. For
	 * "ab\ncd", line 0 spans offsets 0..3 (4) and line 1 spans 3..5 (3), so the ruler gets 4
	 * columns.
	 */
	private void updateRuleHeaders() {
		int lineCount = textArea.getLineCount();
		// This needs the header views to be the RulerTextFields set in getScrollPane.
		RulerTextField ruleRow = (RulerTextField)scrollPane.getRowHeader().getView();
		ruleRow.setLineCount(lineCount);
		int maxColumns = 0;
		for (int n = 0; n < lineCount; n++) {
			// A line whose offsets throw is skipped.
			try {
				int columns = textArea.getLineEndOffset(n) - textArea.getLineStartOffset(n) + 1;
				if (columns > maxColumns) {
					maxColumns = columns;
				}
			} catch (Exception ex) {
			}
		}
		RulerTextField ruleCol = (RulerTextField)scrollPane.getColumnHeader().getView();
		ruleCol.setColumnCount(maxColumns);
	}

	/**
	 * Creates the tree component.
	 */
	public SearchTree getTree() {
		if (tree == null) {
			tree = new SearchTree();
		}
		return tree;
	}

	/**
	 * Creates the panel and component to display unstructured text.
	 */
	public JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(getTextArea());
			// The textArea field was set by getTextArea above; the rulers take its monospaced
			// font.
			Font font = textArea.getFont();
			RulerTextField ruleRow = new RulerTextField(1, font);
			scrollPane.setRowHeaderView(ruleRow);
			RulerTextField ruleCol = new RulerTextField(0, font);
			scrollPane.setColumnHeaderView(ruleCol);
			scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new RulerTextField());
			scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new RulerTextField());
			scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new RulerTextField());
			scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new RulerTextField());
		}
		return scrollPane;
	}

	/**
	 * Creates the text area component.
	 */
	public JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new EditorTextArea();
			Font font = textArea.getFont();
			// Monospaced keeps the column ruler aligned with character positions; style and size
			// are kept.
			font = new Font(Font.MONOSPACED, font.getStyle(), font.getSize());
			textArea.setFont(font);
			// Without wrapping, each text line is one row, matching the line count given to the
			// row ruler.
			textArea.setLineWrap(false);
			textArea.setWrapStyleWord(false);
			textArea.setEditable(false);
		}
		return textArea;
	}

	/**
	 * Returns the plain text, whether originally unstructured or derived from an
	 * XML document.
	 */
	public String getContent() {
		// In document mode the text comes from the tree, not the text area.
		if (viewMode.equals(DOC_CARD)) {
			return tree.toString();
		}
		return textArea.getText();
	}

	/**
	 * Creates the horizontal toolbar.
	 */
	protected JComponent createToolBar() {
		return buildToolBar(JToolBar.HORIZONTAL);
	}

	/**
	 * Creates the toolbar with the specified orientation. The combo panel is only
	 * added to a horizontal toolbar.
	 */
	protected JComponent buildToolBar(int orientation) {
		SeparatorToolBar toolBar = new SeparatorToolBar(orientation);
		toolBar.setFloatable(false);
		toolBar.add(getOpenButton());
		toolBar.createSeparator();
		toolBar.add(getPrintButton());
		// Only a horizontal toolbar gets the combo panel.
		if (orientation == JToolBar.HORIZONTAL) {
			toolBar.createSeparator();
			toolBar.add(getComboPanel());
		}
		return toolBar;
	}

	/**
	 * Creates the open button.
	 */
	public JButton getOpenButton() {
		if (openButton == null) {
			openButton = new NamedActionButton(getOpenAction());
		}
		return openButton;
	}

	/**
	 * Returns the action attached to the open button.
	 */
	public abstract Action getOpenAction();

	/**
	 * Creates the print button.
	 */
	public JButton getPrintButton() {
		if (printButton == null) {
			printButton = new NamedActionButton(getPrintAction());
		}
		return printButton;
	}

	/**
	 * Returns the action attached to the print button.
	 */
	public Action getPrintAction() {
		if (printAction == null) {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Content is read at click time, so a subclass override of getContent is what
					// gets printed.
					PrintProjectAction.printText(getContent());
				}
			};
			printAction = Actions.printAction(listener);
		}
		return printAction;
	}

	/**
	 * Creates the combo panel, which may display either a label or a combo box.
	 */
	protected JPanel getComboPanel() {
		if (comboPanel == null) {
			comboLayout = new CardLayout();
			comboPanel = new PreferredHeightPanel(comboLayout);
			comboLabel = new JLabel();
			comboPanel.add(LABEL_CARD, comboLabel);
			combo = new JComboBox();
			// Any combo action runs the open action of the subclass.
			combo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getOpenAction().actionPerformed(e);
				}
			});
			comboPanel.add(COMBO_CARD, combo);
			// refreshCombo needs the label, combo and layout created above, and it calls getItems,
			// so the subclass state that getItems uses must already be set.
			refreshCombo();
		}
		return comboPanel;
	}

	/**
	 * Causes the combo box or the label to be displayed and shows the values of
	 * <code>getItems()</code>.
	 */
	public void refreshCombo() {
		String[] ids = getItems();
		// Null or no items become one empty item, shown as an empty label.
		if (ids == null || ids.length == 0) {
			ids = new String[] {""};
		}
		// A single item is shown as a label; the combo model is emptied so it has no selection.
		if (ids.length == 1) {
			combo.setModel(new DefaultComboBoxModel());
			comboLabel.setText(ids[0]);
			comboLayout.show(comboPanel, LABEL_CARD);
		} else {
			combo.setModel(new DefaultComboBoxModel(ids));
			comboLayout.show(comboPanel, COMBO_CARD);
		}
	}

	/**
	 * Returns the index of the value in the GUI component. If the combo box is
	 * displayed, then the standard index is returned. If the label is shown, then
	 * zero is returned for non-empty text, otherwise -1 is returned.
	 */
	protected int getSelectedIndex() {
		// In label mode the combo has no selection (-1), so a non-empty label counts as index 0.
		int index = combo.getSelectedIndex();
		if (index < 0 && comboLabel.getText().length() > 0) {
			index = 0;
		}
		return index;
	}

	/**
	 * Returns the items shown in the combo panel, or <code>null</code>.
	 */
	protected abstract String[] getItems();

	/**
	 * Always null for this panel.
	 */
	public String getValue() {
		return null;
	}

	/**
	 * The method requires an 'openAction'.
	 */
	public void reset() {
		// The open button is clicked only when there is no content yet.
		String str = getContent();
		if (str == null || str.length() == 0) {
			getOpenButton().doClick();
		}
	}
}
