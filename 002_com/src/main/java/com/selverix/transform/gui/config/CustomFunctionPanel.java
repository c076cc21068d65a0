/*
 * Settings page that lists the project's custom functions in a table and adds or edits them
 * through two dialogs shown one after the other. The constructor builds the table through its lazy
 * getter, then a centered wizard button below it, then registers the page under
 * "pageCustomFunction". The wizard listener reads the functionTable field directly, so it relies
 * on the constructor having created the table first. The listener prefills the wizard from the
 * selected row and writes the result into project.customFunctions only when both dialogs are
 * accepted. It then marks the project dirty and reselects the affected row.
 */
package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.table.ListEditPanel;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.PagePanel;
import com.selverix.transform.gui.ProjectConfigPanel;
import com.selverix.transform.gui.dialogs.CustomFunctionDialog;
import com.selverix.transform.gui.dialogs.CustomFunctionWizard;
import com.selverix.transform.gui.model.CustomFunction;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * A panel for global custom functions
 */
public class CustomFunctionPanel extends AbstractSettingsPanel 
{
	/**
	 * getConfig asks the owner for its project on every call, so the panel always works on the
	 * owner's current project.
	 */
	private ProjectConfigPanel owner;
	private FunctionTable functionTable;
	private Action wizardAction;
	private JButton wizardButton;

	/**
	 * Constructor
	 */
	public CustomFunctionPanel(ProjectConfigPanel owner)
	{
		super(new BorderLayout());
		this.owner = owner;		
		this.setBorder(new EmptyBorder(3, 3, 3, 3));
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));		
		ListEditPanel container = new ListEditPanel(getFunctionTable());
		this.add(container);
		this.add(Box.createVerticalStrut(4));		
		this.add(createButtonPanel());
		
		PagePanel.registerPage(this, "pageCustomFunction");
	}
	
	public ProjectModel getConfig()
	{
		return owner.getProject();
	}
	
	public ProjectConfigPanel getOwner()
	{
		return owner;
	}
	
	/**
	 * Get the function table
	 */
	public FunctionTable getFunctionTable()
	{
		if (functionTable == null)
			functionTable = new FunctionTable(this);
		return functionTable;
	}

	/**
	 * Panel of buttons underneath the table
	 */
	private JPanel createButtonPanel()
	{
		JPanel panel = new PreferredHeightPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.add(Box.createHorizontalGlue());
			panel.add(getWizardButton());
			panel.add(Box.createHorizontalGlue());
			return panel;
	}
	
	/**
	 *  Wizard button
	 */
	public JButton getWizardButton()
	{
		if (wizardButton == null)
			wizardButton = new HoverButton(getWizardAction());		
		return wizardButton;
	}
	
	public Action getWizardAction()
	{
		if (wizardAction == null)
		{
		ActionListener listener = new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					JFrame designer = Designer.getMainFrame();
					
					ProjectModel project = getConfig();
					int selectedRow = functionTable.getSelectedRow();
					// With no selection but at least one row, the first row is selected and used
					// as the prefill source; an empty table keeps -1.
					if (selectedRow == -1 && functionTable.getRowCount() > 0)
					{
						selectedRow = 0;
						functionTable.setRowSelectionInterval(0, 0);
					}
					
					String existingFunction = "";
					int existingArguments = 0;
					// When selectedRow is still -1 the list lookup throws, and the catch leaves
					// the wizard prefilled with an empty name and 0 arguments.
					try
					{
						CustomFunction cf = (CustomFunction)project.customFunctions.get(selectedRow);
						existingFunction = cf.getClasspath();
						existingArguments = cf.getParamCount();
					}
					catch (Exception ignored) {}
										
					CustomFunctionWizard dialog = new CustomFunctionWizard(designer, existingFunction, existingArguments);
					dialog.show();
					if (dialog.isAccepted())
					{
						String _package = dialog.getPackageName();
						String function = dialog.getFunctionName();
						// Builds the dotted name that is compared with the prefilled classpath:
						// package "a.b" and function "F" give "a.b.F", and an empty package gives
						// just "F".
						String _function = _package.length() == 0 ? function : _package + "." + function;
						int arguments = dialog.getArguments();
						
						CustomFunctionDialog _dialog = new CustomFunctionDialog(designer, _package, function);
						_dialog.show();
						
						if (_dialog.isAccepted())
						{
							// Nothing changes when both the name and the argument count match the
							// prefilled function.
							if (!existingFunction.equals(_function) || existingArguments != arguments)
							{
								CustomFunction cf = new CustomFunction(_package, function, arguments);
								// The same name with a new argument count replaces the selected
								// entry in place, e.g. "a.b.F" going from 2 to 3 arguments. A
								// different name is looked up with indexOf, using CustomFunction's
								// equality, and then either selects the matching entry or is
								// appended and selected as the last row.
								if (selectedRow != -1 && existingFunction.equals(_function))
									project.customFunctions.set(selectedRow, cf);
								else
								{
									int index = project.customFunctions.indexOf(cf);
									if (index == -1)
									{
										project.customFunctions.add(cf);
										selectedRow = project.customFunctions.size() - 1;
									}
									else
										selectedRow = index;
								}
								project.setDirty(true);
								
								functionTable.resizeAndRepaint();
								functionTable.setRowSelectionInterval(selectedRow, selectedRow); 
								functionTable.scrollRectToVisible(functionTable.getCellRect(selectedRow, 0, true));
							}
						}
					}
				}
			};
			
			// Created once and cached, so every caller of getWizardAction shares one instance; its
			// label and tooltip come from the two resource keys.
			wizardAction = Actions.createActionNoIcon(listener, "customFunctionWizard", "customFunctionWizardToolTip", 0, 0);
		}
		return wizardAction;
	}
	
	public void onChange(Object obj)
	{
	}
}
