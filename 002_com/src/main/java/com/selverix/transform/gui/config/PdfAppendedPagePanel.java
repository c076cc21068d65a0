/*
 * Edits the appended-page settings of one PageFormatter: column and row counts, top and left
 * margins, font size, color, line height, word wrap and tab spacing. The constructor builds one
 * row per setting in a vertical box. Each field is filled from the formatter when it is created
 * and then registered with this panel. onChange writes an edited value back by matching the
 * changed Document, or the check box. The color chooser writes through its own callback instead.
 * translate reports which data format uses this appended page.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.ColorChooserPanel;
import com.selverix.framework.gui.PositiveIntField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.Translator;
import com.selverix.framework.gui.SelverixCheckBox;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.PageFormatter;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PdfAppendedPagePanel extends AbstractSettingsPanel 
	implements Translator {

	private FormatterTabbedPane owner;
	PageFormatter pdfFormatter;

	private JLabel columnCountLabel;
	private JTextField columnCountField;
	private JLabel rowCountLabel;
	private JTextField rowCountField;
	private JLabel marginTopLabel;
	private JTextField marginTopField;
	private JLabel marginLeftLabel;
	private JTextField marginLeftField;
	private JLabel fontSizeLabel;
	private JTextField fontSizeField;
	private ColorChooserPanel colorChooser;
	private JLabel lineHeightLabel;
	private JTextField lineHeightField;
	private JCheckBox wordWrapCheckBox;
	private JLabel tabSpaceLabel;
	private JTextField tabSpaceField;
		
	public PdfAppendedPagePanel(FormatterTabbedPane owner, 
								PageFormatter pdfFormatter) {
		this.owner = owner;
		this.pdfFormatter = pdfFormatter;
		
		// All rows must be built before the label sizes are equalized below, because each create
		// method assigns the label field that step reads.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		add(createColumnCountRow());
		add(createRowCountRow());
		add(createMarginTopRow());
		add(createMarginLeftRow());
		add(createFontSizeRow());
		add(createColorRow());
		add(createLineHeightRow());
		JPanel p;
		// The word-wrap row is kept in p so a leading strut can be added to it once the label
		// width is known.
		add(p = createWordWrapRow());
		add(createTabSpaceRow());
		
		// indent the check box row to line up with the labelled fields
		Dimension size = GuiUtils.equalizeSizes(new JComponent[] {
				columnCountLabel, rowCountLabel, marginTopLabel, marginLeftLabel,
				fontSizeLabel, colorChooser.getLabel(), lineHeightLabel, tabSpaceLabel});
		// Index 0 puts the strut before the check box. With a common label width of, say, 120
		// pixels, the check box starts 120 pixels in, in line with the fields above and below it.
		p.add(Box.createHorizontalStrut(size.width), 0);
		
		// Glue at the bottom keeps the rows at the top when the panel is taller than they need.
		add(Box.createVerticalGlue());
	}
	
	/**
	 * config is an inherited field, filled from the owner's project on the first call. Later calls
	 * return that cached project.
	 */
	public ProjectModel getConfig() {
		if (config == null)
			config = owner.getProject();
		return config;
	}
	
	public PageFormatter getPdfFormatter() {
		return pdfFormatter;
	}
	
	public FormatterTabbedPane getOwner() {
		return owner;
	}
	
	private JPanel createColumnCountRow() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        // The field getter runs before the label is made, so createLabelFor receives the same
        // field instance that is then added beside it. Every labelled row follows this order.
        columnCountLabel = GuiUtils.createLabelFor("pdfAppendedPageFormatterColumnCount", getColumnCountField());
        panel.add(columnCountLabel);
        panel.add(getColumnCountField());
        return panel;		
	}
	
	public JTextField getColumnCountField() {
		if (columnCountField == null) {
			// Created once. The text is loaded from the formatter before the document listener is
			// added, so this initial load does not reach onChange; the same order holds for every
			// field below.
			columnCountField = new PositiveIntField(4);
			columnCountField.setText(pdfFormatter.getColumnCount());
			columnCountField.getDocument().addDocumentListener(this);
		}
		return columnCountField;
	}
	
	private JPanel createRowCountRow() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        rowCountLabel = GuiUtils.createLabelFor("pdfAppendedPageFormatterRowCount", getRowCountField());
        panel.add(rowCountLabel);
        panel.add(getRowCountField());
        return panel;		
	}
	
	public JTextField getRowCountField() {
		if (rowCountField == null) {
			rowCountField = new PositiveIntField(4);
			rowCountField.setText(pdfFormatter.getRowCount());
			rowCountField.getDocument().addDocumentListener(this);
		}
		return rowCountField;
	}
	
	private JPanel createMarginTopRow() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        marginTopLabel = GuiUtils.createLabelFor("pdfAppendedPageFormatterMarginTop", getMarginTopField());
        panel.add(marginTopLabel);
        panel.add(getMarginTopField());
        return panel;
	}
	
	public JTextField getMarginTopField() {
		if (marginTopField == null) {
			marginTopField = new PositiveIntField(4);
			marginTopField.setText(pdfFormatter.getMarginTop());
			marginTopField.getDocument().addDocumentListener(this);
		}
		return marginTopField;
	}

	private JPanel createMarginLeftRow() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        marginLeftLabel = GuiUtils.createLabelFor("pdfAppendedPageFormatterMarginLeft", getMarginLeftField());
        panel.add(marginLeftLabel);
        panel.add(getMarginLeftField());
        return panel;
	}
	
	public JTextField getMarginLeftField() {
		if (marginLeftField == null) {
			marginLeftField = new PositiveIntField(4);
			marginLeftField.setText(pdfFormatter.getMarginLeft());
			marginLeftField.getDocument().addDocumentListener(this);
		}
		return marginLeftField;
	}
		
	private JPanel createFontSizeRow() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        fontSizeLabel = GuiUtils.createLabelFor("pdfAppendedPageFormatterFontSize", getFontSizeField());
        panel.add(fontSizeLabel);
        panel.add(getFontSizeField());
        return panel;
	}
	
	public JTextField getFontSizeField() {
		if (fontSizeField == null) {
			fontSizeField = new PositiveIntField(4);
			fontSizeField.setText(pdfFormatter.getFontSize());
			fontSizeField.getDocument().addDocumentListener(this);
		}
		return fontSizeField;
	}

	private ColorChooserPanel createColorRow() {
		// The chooser is parented to the main frame. Its onColorChanged override stores the color
		// on the formatter and marks the project dirty itself, without going through onChange.
		colorChooser = new ColorChooserPanel(Designer.getMainFrame(), null, 
				                        	 "pdfAppendedPageFormatterColor", 
				                        	 pdfFormatter.getColor()) {
			public void onColorChanged(Color color) {
				pdfFormatter.setColor(color);
				getConfig().setDirty(true);
			}
		};
		return colorChooser;
	}
	
	public ColorChooserPanel getColorChooser() {
		return colorChooser;
	}
	
	public JPanel createLineHeightRow() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        lineHeightLabel = GuiUtils.createLabelFor("pdfAppendedPageFormatterLineHeight", getLineHeightField());
        panel.add(lineHeightLabel);
        panel.add(getLineHeightField());
        return panel;		
	}
	
	public JTextField getLineHeightField() {
		if (lineHeightField == null) {
			lineHeightField = new PositiveIntField(4);
			lineHeightField.setText(pdfFormatter.getLineHeight());
			lineHeightField.getDocument().addDocumentListener(this);
		}
		return lineHeightField;
	}

	public JPanel createWordWrapRow() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(getWordWrapCheckBox());
		panel.add(Box.createHorizontalGlue());
		return panel;
	}
	
	public JCheckBox getWordWrapCheckBox() {
		if (wordWrapCheckBox == null) {
			String text = GuiResources.getDefaultString("pdfAppendedPageFormatterWordWrap");
			wordWrapCheckBox = new SelverixCheckBox(text, pdfFormatter.isWordWrap());
			// The check box reports through an ActionListener, not a document listener, so
			// onChange compares against the box itself rather than a Document.
			wordWrapCheckBox.addActionListener(this);
		}
		return wordWrapCheckBox;
	}
		
	public JPanel createTabSpaceRow() {
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        tabSpaceLabel = GuiUtils.createLabelFor("pdfAppendedPageFormatterTabSpace", getTabSpaceField());
        panel.add(tabSpaceLabel);
        panel.add(getTabSpaceField());
        return panel;		
	}
	
	public JTextField getTabSpaceField() {
		if (tabSpaceField == null) {
			tabSpaceField = new PositiveIntField(4);
			tabSpaceField.setText(pdfFormatter.getTabSpace());
			tabSpaceField.getDocument().addDocumentListener(this);
		}
		return tabSpaceField;
	}
	
	/**
	 * Each branch compares the source by identity and passes the field's text on as entered. All
	 * fields are created in the constructor, so none is null here.
	 */
	public void onChange(Object obj) {
		if (obj == columnCountField.getDocument()) {
			pdfFormatter.setColumnCount(columnCountField.getText());
		} else if (obj == rowCountField.getDocument()) {
			pdfFormatter.setRowCount(rowCountField.getText());
		} else if (obj == marginTopField.getDocument()) {
			pdfFormatter.setMarginTop(marginTopField.getText());
		} else if (obj == marginLeftField.getDocument()) {
			pdfFormatter.setMarginLeft(marginLeftField.getText());
		} else if (obj == fontSizeField.getDocument()) {
			pdfFormatter.setFontSize(fontSizeField.getText());
		} else if (obj == lineHeightField.getDocument()) {
			pdfFormatter.setLineHeight(lineHeightField.getText());
		} else if (obj == wordWrapCheckBox) {
			pdfFormatter.setWordWrap(wordWrapCheckBox.isSelected());
		} else if (obj == tabSpaceField.getDocument()) {
			pdfFormatter.setTabSpace(tabSpaceField.getText());
		}
	}
	
	/**
	 * id is ignored. When findAppendedPage returns a data format, the text under the
	 * confirmRemovingReasonTargetPDF resource key is formatted with that format's name as its one
	 * argument; otherwise the result is null.
	 */
	public String translate(String id) {
		DataFormat data = pdfFormatter.findAppendedPage();
		if (data != null)
			return GuiResources.format("confirmRemovingReasonTargetPDF", new String[] {data.getName()});
		return null;
	}

}
