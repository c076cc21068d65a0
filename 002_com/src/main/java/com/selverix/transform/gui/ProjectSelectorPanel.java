package com.selverix.transform.gui;

import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.gui.action.FileMediator;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.util.ExceptionHelper;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * This component manages the open projects in the GUI.
 */
public class ProjectSelectorPanel extends JPanel {
	private static final String COMBO_CARD = "COMBO";
	private static final String LABEL_CARD = "LABEL";
	/**
	 * Mirrors the number of combo items: 0 or 1 shows the label card, 2 or more shows the combo
	 * card.
	 */
	private int count;
	CardLayout cards = new CardLayout();
	private JLabel label;
	/** The names of the open projects. */
	JComboBox combo;

	/**
	 * Constructor for ProjectSelectorPanel.
	 */
	public ProjectSelectorPanel() {
		super();
		setLayout(cards);
		combo = new JComboBox();
		combo.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Each entry's tooltip shows the full name, because the combo width is fixed.
				setToolTipText(value == null ? null : value.toString());
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				FileMediator fileMediator = FileMediator.getInstance();
				try {
					// This also runs when the selection is changed in code, such as by
					// setSelectedIndex.
					fileMediator.selectOpenProject(combo.getSelectedIndex());
				} catch (ResourceException ex) {
					ExceptionHelper.showException(ProjectSelectorPanel.this, ex);
				}
				Object item = combo.getSelectedItem();
				if (item != null) {
					combo.setToolTipText(item.toString());
				}
			}
		});
		add(COMBO_CARD, combo);
		label = new JLabel();
		add(LABEL_CARD, label);
	}

	/**
	 * Forces the control panel not to expand when not required.
	 */
	public Dimension getPreferredSize() {
		// A fixed width of 32 characters, whatever the project names are.
		JComboBox ref = new JComboBox(new String[] {"12345678901234567890123456789012"});
		return (ref.getPreferredSize());
	}

	public Dimension getMaximumSize() {
		// Keeping the maximum equal to the preferred size stops layouts from stretching the
		// selector.
		return getPreferredSize();
	}

	/**
	 * Updates the project combo box with all of the current projects. If there is
	 * more than one, then switch to the combo.
	 */
	public void setProjects(List projects, int index) {
		String text;
		String projectName;

		// A null list counts as no projects.
		count = (projects == null) ? 0 : projects.size();
		combo.removeAllItems();
		if (count > 0) {
			Iterator iter = projects.iterator();
			while (iter.hasNext()) {
				ProjectModel project = (ProjectModel)iter.next();
				projectName = project.getName();
				combo.addItem(projectName);
			}
			selectIndex(index);
		}
		if (count > 1) {
			cards.show(this, COMBO_CARD);
		} else {
			if (count == 0) {
				text = GuiResources.getDefaultString("noOpenProject");
				label.setToolTipText(null);
			} else {
				text = ((ProjectModel)projects.get(0)).getName();
				label.setToolTipText(text);
			}
			label.setText(text);
			cards.show(this, LABEL_CARD);
		}
	}

	/**
	 * Inserts the specified project into the combo box.
	 */
	public void insertProject(int index, ProjectModel project) {
		String projectName = project.getName();
		combo.insertItemAt(projectName, index);
		selectIndex(index);
		count++;
		// The first project goes to the label; the second switches to the combo; later inserts
		// keep the combo.
		if (count == 1) {
			label.setText(projectName);
			label.setToolTipText(projectName);
		} else if (count == 2) {
			cards.show(this, COMBO_CARD);
		}
	}

	/**
	 * Sets the index of the selected project in the project combo box.
	 */
	public void selectIndex(int index) {
		try {
			// Indexes outside -1..size-1 are ignored, and the selection then stays.
			combo.setSelectedIndex(index);
		} catch (IllegalArgumentException ex) {
		}
	}

	/**
	 * Replaces the specified project in the combo box.
	 */
	public void replaceProject(int index, ProjectModel project) {
		String projectName = project.getName();
		combo.removeItemAt(index);
		combo.insertItemAt(projectName, index);
		selectIndex(index);
		// The label is updated whatever the count.
		label.setText(projectName);
		label.setToolTipText(projectName);
	}

	/**
	 * Removes the specified project from the combo box.
	 */
	public int removeProject(int index) {
		String text;

		combo.removeItemAt(index);
		count--;
		// Removing the last entry selects the one before. With 3 projects, removing index 2 leaves
		// 2 and selects 1; removing the only project gives -1, which clears the selection.
		if (index >= count) {
			index--;
		}
		selectIndex(index);
		if (count < 2) {
			if (count == 0) {
				text = GuiResources.getDefaultString("noOpenProject");
				label.setToolTipText(null);
			} else {
				// With one project left, the label takes its name from the combo.
				text = combo.getItemAt(0).toString();
				label.setToolTipText(text);
			}
			label.setText(text);
			cards.show(this, LABEL_CARD);
		}
		return index;
	}

}
