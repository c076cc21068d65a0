/*
 * A modal dialog that chooses where a replace function's find/replace pairs come from. The source
 * is either a JDBC connection (a table or a query) or a CSV/text file, and each has its own tab.
 * The constructor reuses the function's current lookup for the matching tab and gives the other
 * tab a fresh settings object, builds the tabs lazily, and selects the tab of the current lookup.
 * The Replace, Append and Insert buttons each run checkInput, which copies the selected tab's
 * widgets into its settings and reads the pairs. Only when that succeeds is mode set and the
 * window closed, after which callers read getMode, getResult and getActiveSettings.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PositiveIntField;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.SelverixComboBox;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.config.JdbcSourcePanel;
import com.selverix.transform.gui.config.ProjectHolder;
import com.selverix.transform.gui.model.CsvLookup;
import com.selverix.transform.gui.model.JdbcLookupTable;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.ReplaceFunction;
import com.selverix.transform.gui.model.TableSource;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * A dialog to supply the lookup Source.
 */
public class LookupLoadDialog extends SelverixDialog implements ProjectHolder {
// fields

	private ProjectModel project;

	/**
	 * Pairs from the last successful checkInput; null until one succeeds, and a failed read keeps
	 * the previous value.
	 */
	private transient List result;
	/**
	 * Set by the closing button: 0 Replace, 1 Append, 2 Insert; it keeps its default 0 if the
	 * dialog is closed any other way.
	 */
	transient int mode;

	private JTabbedPane tabs;
	/**
	 * Set once in getTabbedPane; checkInput and getActiveSettings compare the selected tab index
	 * against these, so they must follow the order the tabs are added.
	 */
	private int jdbcTabIndex;
	private int csvTabIndex;

	/**
	 * Either the function's own CsvLookup, which is then edited in place, or a new one when the
	 * lookup was of another type.
	 */
	private CsvLookup csvSettings;
	private FileSelectorField csvFileField;
	private JCheckBox skipHeaderBox;
	private JTextField delimiterField;
	private JLabel delimiterLabel;
	private PositiveIntField findWhatField;
	private PositiveIntField replaceWithField;
	private JLabel findWhatLabel;
	private JLabel replaceWithLabel;

	/**
	 * Same arrangement as csvSettings: the function's own JdbcLookupTable, or a new one.
	 */
	private JdbcLookupTable jdbcSettings;
	private JdbcSourcePanel jdbcPanel;
	private JComboBox jdbcFindWhatCombo;
	private JComboBox jdbcReplaceWithCombo;
	private JLabel jdbcFindWhatLabel;
	private JLabel jdbcReplaceWithLabel;

	private Action replaceAction;
	private Action appendAction;
	private Action insertAction;


// constructors

	public LookupLoadDialog(JFrame owner, ProjectModel project, ReplaceFunction function){
		super(owner, true);
		this.project = project;

		// After these two branches both settings objects are non-null, so every widget getter can
		// read its starting value without a null check.
		TableSource lookup = function.getLookup();
		if (lookup instanceof JdbcLookupTable){
			jdbcSettings = (JdbcLookupTable)lookup;
		}
		else{
			jdbcSettings = new JdbcLookupTable(project);
		}
		if (lookup instanceof CsvLookup){
			csvSettings = (CsvLookup)lookup;
		}
		else{
			csvSettings = new CsvLookup(project);
		}

		String title = GuiResources.getDefaultString("lookupLoadDialogTitle");
		setTitle(title);

		Container pane = getContentPane();

		// Must run before the setSelectedIndex calls below, since it creates tabs and fixes
		// jdbcTabIndex and csvTabIndex.
		pane.add(getTabbedPane(), BorderLayout.CENTER);

		JPanel buttonBar = createButtonBar();
		pane.add(buttonBar, BorderLayout.SOUTH);

		// A lookup that is neither type leaves the first tab, JDBC, selected.
		if (lookup instanceof JdbcLookupTable) tabs.setSelectedIndex(jdbcTabIndex);
		else if (lookup instanceof CsvLookup) tabs.setSelectedIndex(csvTabIndex);

		setHelpPage("pageLookupLoadDialog");
	}

// ProjectHolder implementation

	public ProjectModel getConfig(){ return project; }


// getters/setters

	public JTabbedPane getTabbedPane(){
		// Built on the first call only; later calls return the same pane.
		if (tabs==null){
			tabs = new JTabbedPane();

			// JDBC is added first and CSV second, so these indexes are 0 and 1.
			jdbcTabIndex = 0;
			String jdbc = GuiResources.getDefaultString("dataFormatJDBC");
			tabs.add(jdbc, createJdbcPanel());

			csvTabIndex = 1;
			String csv = GuiResources.getDefaultString("dataFormatCSV");
			tabs.add(csv, createCsvPanel());
		}
		return tabs;
	}

	private JPanel createCsvPanel(){
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getCsvFileField());
		panel.add(Box.createVerticalStrut(4));

		// add skip header
		Dimension dim = csvFileField.getKeyLabel().getPreferredSize();
		// Indents the checkbox by the file field's label width, so it lines up with the text field
		// rather than the label.
		panel.add(createSkipRow(dim.width));
		panel.add(Box.createVerticalStrut(8));

		panel.add(createDelimiterRow());
		panel.add(Box.createVerticalStrut(4));

		panel.add(createFindWhatRow());
		panel.add(Box.createVerticalStrut(4));

		panel.add(createReplaceWithRow());

		// Giving the three labels one size makes their fields start at the same horizontal
		// position.
		GuiUtils.equalizeSizes(new JComponent[]{
			delimiterLabel, findWhatLabel, replaceWithLabel
		});

		return panel;
	}

	public FileSelectorField getCsvFileField(){
		if (csvFileField==null){
			String[][] ext = {
				{"extensionTXT", "txt", "descriptionTXT"},
				{"extensionCSV", "csv", "descriptionCSV"}
			};

			csvFileField = new FileSelectorField("lookupLoadDialogCsvFile", ext, true);

			// Starts from the stored file name, which checkInput later overwrites with the trimmed
			// field text.
			csvFileField.setText(csvSettings.getFile());
		}
		return csvFileField;
	}

	private JPanel createSkipRow(int width){
		JPanel panel = new PreferredHeightPanel(new BorderLayout());

		panel.add(Box.createHorizontalStrut(width), BorderLayout.WEST);

		panel.add(getSkipHeaderBox(), BorderLayout.CENTER);

		return panel;
	}

	public JCheckBox getSkipHeaderBox(){
		if (skipHeaderBox==null){
			skipHeaderBox = GuiUtils.createCheckBox("lookupLoadDialogCsvSkip");
			skipHeaderBox.setSelected(csvSettings.isSkipColumnNames());
		}
		return skipHeaderBox;
	}

	private JPanel createDelimiterRow(){
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getDelimiterField(), BorderLayout.CENTER);
		// The label is created after getDelimiterField so that delimiterField is already non-null
		// when the label is bound to it; the two column rows below follow the same order.
		delimiterLabel = GuiUtils.createLabelFor("lookupLoadDialogCsvDelimiter", delimiterField);
		panel.add(delimiterLabel, BorderLayout.WEST);
		return panel;
	}

	public JTextField getDelimiterField(){
		if (delimiterField==null){
			delimiterField = new UndoTextField();
			delimiterField.setText(csvSettings.getDelimiter());
		}
		return delimiterField;
	}

	private JPanel createFindWhatRow(){
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getFindWhatField(), BorderLayout.CENTER);
		findWhatLabel = GuiUtils.createLabelFor("lookupLoadDialogCsvFindWhat", findWhatField);
		panel.add(findWhatLabel, BorderLayout.WEST);
		return panel;
	}

	public PositiveIntField getFindWhatField(){
		if (findWhatField==null){
			findWhatField = new PositiveIntField(csvSettings.getFindWhatColumn(), 4);
		}
		return findWhatField;
	}

	private JPanel createReplaceWithRow(){
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getReplaceWithField(), BorderLayout.CENTER);
		replaceWithLabel = GuiUtils.createLabelFor("lookupLoadDialogCsvReplaceWith", replaceWithField);
		panel.add(replaceWithLabel, BorderLayout.WEST);
		return panel;
	}

	public PositiveIntField getReplaceWithField(){
		if (replaceWithField==null){
			replaceWithField = new PositiveIntField(csvSettings.getReplaceWithColumn(), 4);
		}
		return replaceWithField;
	}


// JDBC

	private JPanel createJdbcPanel(){
		JPanel panel = new PreferredHeightPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getJdbcPanel());
		panel.add(Box.createVerticalStrut(8));

		panel.add(createJdbcFindWhatRow());
		panel.add(Box.createVerticalStrut(4));

		panel.add(createJdbcReplaceWithRow());

		GuiUtils.equalizeSizes(new JComponent[]{
			jdbcFindWhatLabel, jdbcReplaceWithLabel
		});

		return panel;
	}

	/**
	 * Lazily creates the source panel and restores connection, table-or-SQL mode, table and query
	 * from jdbcSettings. An empty stored connector or table falls back to the first available
	 * item, and that choice is written straight back into jdbcSettings. startTracking is called
	 * only after every initial value is in place.
	 */
	public JdbcSourcePanel getJdbcPanel(){
		if (jdbcPanel==null){
			// Assigned before the restore steps so that, if a combo getter calls back into
			// getJdbcPanel during them, it gets this panel instead of building a second one.
			jdbcPanel = new JdbcPanel(this);

			JComboBox combo = jdbcPanel.getSourceChooser().getConnectionSelector();
			if (jdbcSettings.getConnector().length() > 0){
				combo.setSelectedItem(jdbcSettings.getConnector());
			}
			else if (combo.getItemCount() > 0){
				jdbcPanel.getSourceChooser().selectFirstConnection();
				jdbcSettings.setConnector((String)combo.getSelectedItem());
			}

			if (jdbcSettings.isTableMode()){
				// doClick rather than setSelected, so the radio's action listeners run exactly as
				// for a user click.
				jdbcPanel.getTableRadio().doClick();
			}
			else{
				jdbcPanel.getSqlRadio().doClick();
			}

			combo = jdbcPanel.getTableCombo();
			if (jdbcSettings.getTable().length() > 0){
				combo.setSelectedItem(jdbcSettings.getTable());
			}
			else if (combo.getItemCount() > 0){
				combo.setSelectedIndex(0);
				jdbcSettings.setTable((String)combo.getSelectedItem());
			}

			jdbcPanel.getSqlArea().setText(jdbcSettings.getQuery());
			jdbcPanel.startTracking();
		}
		return jdbcPanel;
	}


	/**
	 * Keeps the two column combos in step with the columns of the current source. onChange
	 * remembers the last non-empty selection position of each combo, reloads both models from
	 * getColumns, and restores those positions by index when they are still in range. For example,
	 * a remembered index 2 with a new two-column result is out of range, so the combo keeps the
	 * new model's default first item.
	 */
	private static class JdbcPanel extends JdbcSourcePanel{

		private int findWhatIndex;
		private int replaceWithIndex;
		private final LookupLoadDialog dialog;

		public JdbcPanel(LookupLoadDialog dialog_){
			super(dialog_, dialog_.getConfig(), false);
			dialog = dialog_;
			// -1 means no position has been remembered yet.
			findWhatIndex = -1;
			replaceWithIndex = -1;
		}

		protected void onChange(){
			JComboBox findWhatCombo = dialog.getJdbcFindWhatCombo();
			JComboBox replaceWithCombo = dialog.getJdbcReplaceWithCombo();

			try{
				int fwIndex = findWhatCombo.getSelectedIndex();
				// An empty combo reports -1, which is skipped, so a position survives a failed
				// load that cleared the combos and can be restored after a later successful one.
				if (fwIndex != -1){
					findWhatIndex = fwIndex;
				}
				int rwIndex = replaceWithCombo.getSelectedIndex();
				if (rwIndex != -1){
					replaceWithIndex = rwIndex;
				}

				String[] columns = getColumns();
				if (columns!=null){
					findWhatCombo.setModel(new DefaultComboBoxModel(columns));
					// Restored by position, not by name: whatever column now sits at that index
					// becomes selected.
					if (findWhatIndex>-1 && findWhatIndex < findWhatCombo.getItemCount()){
						findWhatCombo.setSelectedIndex(findWhatIndex);
					}
					replaceWithCombo.setModel(new DefaultComboBoxModel(columns));
					if (replaceWithIndex>-1 && replaceWithIndex < replaceWithCombo.getItemCount()){
						replaceWithCombo.setSelectedIndex(replaceWithIndex);
					}
				}
			}
			catch (Exception ex){
				findWhatCombo.removeAllItems();
				replaceWithCombo.removeAllItems();
			}
		}
	}


	/**
	 * Passes the table names on to the source panel. If the current selection matches none of
	 * them, it retries the stored table name; before the JDBC panel exists it does nothing.
	 */
	public void setTabNames(String[] tables){
		if (jdbcPanel!=null){
			jdbcPanel.setTables(tables);

			int index = jdbcPanel.getTableCombo().getSelectedIndex();
			if (index==-1){
				jdbcPanel.getTableCombo().setSelectedItem(jdbcSettings.getTable());
			}
		}
	}

	private JPanel createJdbcFindWhatRow(){
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getJdbcFindWhatCombo(), BorderLayout.CENTER);
		jdbcFindWhatLabel = GuiUtils.createLabelFor("lookupLoadDialogJdbcFindWhat", jdbcFindWhatCombo);
		panel.add(jdbcFindWhatLabel, BorderLayout.WEST);
		return panel;
	}

	/**
	 * Built on first use and filled with the current columns. A failure or null column list leaves
	 * it empty, and the stored column name is then selected.
	 */
	public JComboBox getJdbcFindWhatCombo(){
		if (jdbcFindWhatCombo==null){
			jdbcFindWhatCombo = new SelverixComboBox();
			try{
				String[] columns = getJdbcPanel().getColumns();
				if (columns!=null){
					jdbcFindWhatCombo.setModel(new DefaultComboBoxModel(columns));
				}
			}
			catch (Exception ex){
				// columns unavailable, the combo stays empty
			}
			jdbcFindWhatCombo.setSelectedItem(jdbcSettings.getFindWhatColumn());
		}
		return jdbcFindWhatCombo;
	}

	private JPanel createJdbcReplaceWithRow(){
		JPanel panel = new PreferredHeightPanel(new BorderLayout());
		panel.add(getJdbcReplaceWithCombo(), BorderLayout.CENTER);
		jdbcReplaceWithLabel = GuiUtils.createLabelFor("lookupLoadDialogJdbcReplaceWith", jdbcReplaceWithCombo);
		panel.add(jdbcReplaceWithLabel, BorderLayout.WEST);
		return panel;
	}

	public JComboBox getJdbcReplaceWithCombo(){
		if (jdbcReplaceWithCombo==null){
			jdbcReplaceWithCombo = new SelverixComboBox();
			try{
				String[] columns = getJdbcPanel().getColumns();
				if (columns!=null){
					jdbcReplaceWithCombo.setModel(new DefaultComboBoxModel(columns));
				}
			}
			catch (Exception ex){
				// columns unavailable, the combo stays empty
			}
			jdbcReplaceWithCombo.setSelectedItem(jdbcSettings.getReplaceWithColumn());
		}
		return jdbcReplaceWithCombo;
	}


// finishing

	private JPanel createButtonBar(){
		// Right-aligns the buttons with leading glue, separates them by 5-pixel struts and gives
		// all five the same size.
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 0, 0, 0));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(Box.createHorizontalGlue());

		JButton buttonReplace = new HoverButton(getReplaceAction());
		JButton buttonAppend = new HoverButton(getAppendAction());
		JButton buttonInsert = new HoverButton(getInsertAction());
		JButton buttonCancel = new HoverButton(getCancelAction());
		JButton buttonHelp = new HoverButton(getHelpAction());

		GuiUtils.equalizeSizes(new JComponent[]{
			buttonReplace, buttonAppend, buttonInsert, buttonCancel, buttonHelp
		});

		panel.add(buttonReplace);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(buttonAppend);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(buttonInsert);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(buttonCancel);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(buttonHelp);
		return panel;
	}

	/**
	 * On valid input it marks the dialog accepted with mode 0 and closes it through a
	 * WINDOW_CLOSING event, so the dialog's normal close handling runs. On invalid input the
	 * dialog stays open; Append and Insert below differ only in mode 1 and 2.
	 */
	public Action getReplaceAction(){
		if (replaceAction==null){
			ActionListener action = new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					if (checkInput()){
						accepted = true;
						mode = 0;
						dispatchEvent(new WindowEvent(LookupLoadDialog.this, WindowEvent.WINDOW_CLOSING));
					}
				}
			};

			String id = "lookupLoadDialogReplace";
			String tipID = "lookupLoadDialogReplaceToolTip";
			replaceAction = Actions.createActionNoIcon(action, id, tipID, 0, 0);
		}
		return replaceAction;
	}

	public Action getAppendAction(){
		if (appendAction==null){
			ActionListener action = new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					if (checkInput()){
						accepted = true;
						mode = 1;
						dispatchEvent(new WindowEvent(LookupLoadDialog.this, WindowEvent.WINDOW_CLOSING));
					}
				}
			};

			String id = "lookupLoadDialogAppend";
			String tipID = "lookupLoadDialogAppendToolTip";
			appendAction = Actions.createActionNoIcon(action, id, tipID, 0, 0);
		}
		return appendAction;
	}

	public Action getInsertAction(){
		if (insertAction==null){
			ActionListener action = new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					if (checkInput()){
						accepted = true;
						mode = 2;
						dispatchEvent(new WindowEvent(LookupLoadDialog.this, WindowEvent.WINDOW_CLOSING));
					}
				}
			};

			String id = "lookupLoadDialogInsert";
			String tipID = "lookupLoadDialogInsertToolTip";
			insertAction = Actions.createActionNoIcon(action, id, tipID, 0, 0);
		}
		return insertAction;
	}

	/**
	 * Returns the settings object of the selected tab, or null when no tab index matches. Its
	 * values reflect the widgets only after checkInput has copied them in.
	 */
	public TableSource getActiveSettings(){
		TableSource lookup = null;

		int index = tabs.getSelectedIndex();
		if (index==csvTabIndex){
			lookup = csvSettings;
		}
		else if (index==jdbcTabIndex){
			lookup = jdbcSettings;
		}

		return lookup;
	}

	public int getMode(){
		return mode;
	}

	public List getResult(){
		return result;
	}


// implementation

	/**
	 * Stores the settings of the selected tab and reads the lookup pairs.
	 * @return true, if the settings are valid and the pairs could be read.
	 */
	protected boolean checkInput(){
		TableSource lookup = null;

		int index = tabs.getSelectedIndex();
		if (index==csvTabIndex){
			// check lookup file
			String fileName = csvFileField.getText().trim();
			// Returns before csvSettings is touched, so an unopenable file leaves the stored CSV
			// settings unchanged.
			if (!GuiUtils.checkFileOpenable(this, fileName)){
				return false;
			}

			csvSettings.setFile(fileName);
			csvSettings.setSkipColumnNames(skipHeaderBox.isSelected());
			csvSettings.setDelimiter(delimiterField.getText());
			csvSettings.setFindWhatColumn(findWhatField.getIntValue());
			csvSettings.setReplaceWithColumn(replaceWithField.getIntValue());
			lookup = csvSettings;
		}
		else if (index==jdbcTabIndex){
			// An empty combo yields a null selected item, which is stored as is.
			jdbcSettings.setConnector((String)jdbcPanel.getSourceChooser().getConnectionSelector().getSelectedItem());
			jdbcSettings.setTableMode(jdbcPanel.getTableRadio().isSelected());
			jdbcSettings.setTable((String)jdbcPanel.getTableCombo().getSelectedItem());
			jdbcSettings.setQuery(jdbcPanel.getSqlArea().getText().trim());

			jdbcSettings.setFindWhatColumn((String)jdbcFindWhatCombo.getSelectedItem());
			jdbcSettings.setReplaceWithColumn((String)jdbcReplaceWithCombo.getSelectedItem());

			try{
				// By this point the fields above are already written into jdbcSettings, even when
				// getting the connector fails and the dialog stays open.
				jdbcSettings.setExecutor(jdbcPanel.getConnector());
			}
			catch (Exception ex){
				ExceptionHelper.showException(this, ex);
				return false;
			}

			lookup = jdbcSettings;
		}

		// lookup is null only when no tab index matched; then nothing is read and the method still
		// returns true.
		if (lookup!=null){
			try{
				// Replaces result only on success; on an exception the error is shown and the
				// previous pairs are kept.
				result = lookup.readPairs();
			}
			catch (Exception ex){
				ExceptionHelper.showException(this, ex);
				return false;
			}
		}

		return true;
	}

}
