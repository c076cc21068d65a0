package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.TextHolder;
import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.ProjectWindow;
import com.selverix.transform.gui.action.ViewProjectPaneAction;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 *
 * Formatter Panel
 * including "Detail" and "New" buttons and a combobox
 * with the Formatter-IDs of the current project
 *
 */
public class AppendedPageFormatterPanel extends PreferredHeightPanel implements TextHolder {

  /**
   * Both maps are keyed by ProjectModel. A later registerTabbedPane call for the same project
   * replaces the earlier pane.
   */
  private static Map formatterTabbedPanes = new HashMap(); // registered FormatterTabbedPane per Project
  private static Map panelsByConfig = new HashMap(); // registered AppendedPageFormatterPanel instances per Project

  // register the maps at ProjectModel
  static {
    ProjectModel.registry.add(formatterTabbedPanes);
    ProjectModel.registry.add(panelsByConfig);
  }

  JComboBox formatterCombo;
  private JButton detailButton;
  private JButton newButton;
  private Action detailAction;
  private Action newAction;
  ProjectModel projectConfig;

  /**
   * Constructor receives the initial formatterID
   */
  public AppendedPageFormatterPanel(String formatter, ProjectModel projectConfig) {
    super(new BorderLayout());
    setBorder(GuiUtils.createTitledBorder("projectConfigPDFAppendedPageFormatter"));
    this.projectConfig = projectConfig;

    // register for refreshing of the formatter list
    Set set = (Set) panelsByConfig.get(projectConfig);
    if (set == null) {
      set = new HashSet();
      panelsByConfig.put(projectConfig, set);
    }
    // Panels are held through WeakReference, so this set alone does not keep a discarded panel
    // reachable. refreshFormatters removes cleared entries.
    set.add(new WeakReference(this));


    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.add(Box.createVerticalGlue());
    p.add(getFormatterCombo());
    // getFormatterCombo has just created the combo. A formatter ID that is not among the choices
    // leaves the model's initial selection, which is the leading empty entry.
    formatterCombo.setSelectedItem(formatter);
    p.add(Box.createVerticalGlue());
    add(p, BorderLayout.CENTER);

    p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(getDetailButton());
    p.add(Box.createHorizontalStrut(10));
    p.add(getNewButton());
    add(p, BorderLayout.EAST);
  }

  /**
   * Gets a combobox containing the Formatter-IDs,
   * supports selection of current IDs of the FormatterTabbedPane
   */
  public JComboBox getFormatterCombo() {
    if (formatterCombo == null) {
      formatterCombo = new JComboBox();

      // get the FormatterTabbedPane
      FormatterTabbedPane tab = getTabbedPane(projectConfig);
      // as first element assign an empty String
      String[] choices = null;
      if (tab != null) {
        choices = tab.getTitlesWithEmptyFirst();
      } else {
        String tabResourceString = GuiResources.getDefaultString("pdfAppendedPageFormatterTabDefaultName");
        // With no registered tabbed pane, the list is the empty entry plus one default title with
        // the suffix "_1".
        choices = new String[] {"", tabResourceString + "_1"};
      }
      formatterCombo.setModel(new DefaultComboBoxModel(choices));
    }
    return formatterCombo;
  }

  /**
   * Gets the detail button allowing to switch to the
   * formatter definitions in the FormatterTabbedPane
   */
  public JButton getDetailButton() {
    if (detailButton == null) {
      detailButton = new HoverButton(getDetailAction());
    }
    return detailButton;
  }

  /**
   * Gets the formatter detail action
   * allowing to switch to the formatter definitions in the FormatterTabbedPane
   */
  public Action getDetailAction() {
    if (detailAction == null) {
      ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Combo indices are one higher than tab indices because of the leading empty entry. For
          // example, combo index 2 selects tab 1.
          int idx = formatterCombo.getSelectedIndex();
          // index -1 means no Formatter, so ignore the action.
          if (idx > 0) {
            // ignore index 0, because this means no formatter, not the first one
            ensureProjectVisible();
            // get the FormatterTabbedPane
            FormatterTabbedPane tab = getTabbedPane(projectConfig);
            // switch to the selected page
            tab.setSelectedIndex(idx - 1);
          }
        }
      };
      detailAction = Actions.createActionNoIcon(l, "configPanelDetail", null, KeyEvent.VK_UNDEFINED, 0);

    }
    return detailAction;
  }

  /**
   * Gets a "New" button allowing to create a new Formatter
   */
  public JButton getNewButton() {
    if (newButton == null) {
      newButton = new HoverButton(getNewAction());
    }
    return newButton;
  }

  /**
   * Gets the "New" action allowing to create a new Formatter
   */
  public Action getNewAction() {
    if (newAction == null) {
      ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          ensureProjectVisible();

          // get the FormatterTabbedPane
          FormatterTabbedPane tab = getTabbedPane(projectConfig);
          // open a new Tab
          int newIdx = tab.getTabCount();
          // The new tab is appended at the end, so with 3 tabs newIdx is 3 and the combo index is
          // 4. The combo must already list the new title, or setSelectedIndex rejects the index.
          tab.insertNewTab(newIdx);
          // switch combo to the new formatter
          getFormatterCombo().setSelectedIndex(newIdx + 1);
        }
      };
      newAction = Actions.createActionNoIcon(l, "configPanelNew", null, KeyEvent.VK_UNDEFINED, 0);
    }
    return newAction;
  }

  /**
   * Ensure that the ProjectPane is visible and bring the
   * FormatterTabbedPane of the current Project to front
   */
  void ensureProjectVisible() {
    ToggleAction projectAction = (ToggleAction) ViewProjectPaneAction.getAction();
    if (!projectAction.isSelected()) {
      projectAction.setSelected(true);
      // The pane is switched on only when it was hidden, but the tab below is shown
      // on every call.
      ProjectWindow.setVisibleMask(1, true);
    }
    // make the formatters visible
    projectConfig.listener.getTabs().showTab(4096);
  }

  /**
   * Register a FormatterTabbedPane
   * @param tab FormatterTabbedPane or null
   * @param projectConfig the ProjectModel the FormatterTabbedPane relates to
   */
  public static void registerTabbedPane(FormatterTabbedPane tab, ProjectModel projectConfig) {
    // A null tab is stored as a value. getTabbedPane then returns null, and refreshFormatters
    // returns early.
    formatterTabbedPanes.put(projectConfig, tab);
  }

  /**
   * Gets the registered FormatterTabbedPane assigned to ProjectModel
   * @param projectConfig the ProjectModel
   * @return the FormatterTabbedPane or null if none was registered
   */
  static FormatterTabbedPane getTabbedPane(ProjectModel projectConfig) {
    return (FormatterTabbedPane) formatterTabbedPanes.get(projectConfig);
  }


  /**
   * Refreshes the formatter combos of all registered panels of a project
   * @param projectConfig the ProjectModel
   */
  public static void refreshFormatters(ProjectModel projectConfig) {
    // get the FormatterTabbedPane
    FormatterTabbedPane tab = getTabbedPane(projectConfig);
    if (tab == null) {
      // none
      return;
    }

    // get all related AppendedPageFormatterPanel
    Set set = (Set) panelsByConfig.get(projectConfig);
    if (set == null) {
      // none
      return;
    }

    // fetch the updated formatter list
    String[] formatters = tab.getTitlesWithEmptyFirst();

    // iterate all AppendedPageFormatterPanel's
    for (Iterator iter = set.iterator(); iter.hasNext();) {
      WeakReference wr = (WeakReference) iter.next();
      AppendedPageFormatterPanel panel = (AppendedPageFormatterPanel) wr.get();
      if (panel == null) {
        // references is lost, remove from set
        iter.remove();
        continue;
      }
      // A panel with no root is no longer in a window. Its entry is dropped, so it is never
      // refreshed again.
      if (SwingUtilities.getRoot(panel) == null) {
        // it is out of scope, remove from set
        iter.remove();
        continue;
      }
      // update FormatterCombo, try to maintain selection
      int sel = panel.formatterCombo.getSelectedIndex();
      // Every panel gets its own model built over the same formatters array. The selection is kept
      // by position, not by name, so removing an earlier tab shifts the selection to a different
      // formatter.
      panel.formatterCombo.setModel(new DefaultComboBoxModel(formatters));
      if (formatters.length == 0) {
        // empty, no selection
        panel.formatterCombo.setSelectedIndex(-1);
      } else {
        if (sel == -1) {
          // No previous selection falls back to index 0, the empty "no formatter" entry.
          sel = 0;
        }
        // If the list shrank below the old index, setSelectedIndex throws and the exception is
        // swallowed. The new model's first entry then stays selected.
        try {
          panel.formatterCombo.setSelectedIndex(sel);
        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * Gets the selected Formatter-ID
   * @return the Formatter-ID
   */
  public String getText() {
    // Returns "" for the leading entry and null when nothing is selected.
    return (String) formatterCombo.getSelectedItem();
  }
}
