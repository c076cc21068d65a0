/*
 * Lets the user choose how a flat text configuration starts: from an existing fxd structure file,
 * or with a simple or complex choice paired with a txt instance file. The constructor fills both
 * file selectors first, then builds the panels through lazy getters whose three radios share one
 * button group, and then syncs which selector is enabled. actionPerformed keeps exactly one
 * selector enabled, and checkInput validates only the enabled one. An enabled structure file must
 * also load through StructureLoader.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.model.StructureLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * Open template flat text file dialog.
 */
public class FlattextConfigOpenDialog extends SelverixDialog implements ActionListener{
// fields

	private FileSelectorField structureField;
	private FileSelectorField instanceField;
	private ButtonGroup buttonGroup;
	private JRadioButton existingRadio;
	private JRadioButton simpleRadio;
	private JRadioButton complexRadio;

// constructors

	public FlattextConfigOpenDialog(Frame frame, String instance, String structure){
		super(frame, true);

		// The fields are filled before the radios are created, because each radio's initial state
		// reads the structure text. A non-empty path selects "existing", otherwise "simple".
		getStructureField().setText(structure);
		getInstanceField().setText(instance);

		String title = GuiResources.getDefaultString("flattextConfigWizardTitle");
		setTitle(title);

		Container container = getContentPane();

		// Must run before the actionPerformed call below, because that handler reads
		// existingRadio, structureField and instanceField directly rather than through the lazy
		// getters, and it would throw NullPointerException if they were still unset.
		JPanel open = createOpenPanel();
		container.add(open, BorderLayout.CENTER);

		JPanel buttons = wrapWithSeparators(
			(Component)createButtonPanel(true, true, true, HORIZONTAL),
			HORIZONTAL);
		container.add(buttons, BorderLayout.SOUTH);

		// Syncs the enabled fields with the initial radio choice. A null event is enough because
		// the handler ignores it.
		actionPerformed(null);

		setHelpPage("pageFlattextConfigWizardOpenDialog");
	}

// implementation

	private JPanel createOpenPanel(){
		JPanel panelOpen = new JPanel();
		panelOpen.setLayout(new BoxLayout(panelOpen, BoxLayout.Y_AXIS));

		JPanel panel = new JPanel();
		panel.setBorder(GuiUtils.createTitledBorder("flattextConfigOpenDialogExistingBorder"));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JPanel row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

		row.add(getExistingRadio());
		row.add(Box.createHorizontalGlue());

		panel.add(row);
		// This strut goes into the outer panel before the group is added, so it sits above the
		// existing-structure box.
		panelOpen.add(Box.createVerticalStrut(5));
		panel.add(getStructureField());
		panelOpen.add(panel);

		panelOpen.add(Box.createVerticalStrut(5));
		panelOpen.add(new JSeparator());
		panelOpen.add(Box.createVerticalStrut(5));

		panel = new JPanel();
		panel.setBorder(GuiUtils.createTitledBorder("flattextConfigOpenDialogNewBorder"));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

		row.add(getSimpleRadio());
		row.add(Box.createHorizontalGlue());

		panel.add(row);

		row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

		row.add(getComplexRadio());
		row.add(Box.createHorizontalGlue());

		panel.add(row);
		panel.add(Box.createVerticalStrut(5));
		// The instance selector gets the wizard's margin wrapper, while the structure selector is
		// indented by its own 24-pixel strut instead.
		panel.add(FlatTextConfigWizard.wrapWithMargin(getInstanceField()));

		panelOpen.add(panel);

		return panelOpen;
	}

	private ButtonGroup getButtonGroup(){
		if (buttonGroup==null){
			// Created on first use, so whichever radio getter runs first sets up the single group
			// that all three radios share, which makes their selection mutually exclusive.
			buttonGroup = new ButtonGroup();
		}
		return buttonGroup;
	}

	public JRadioButton getExistingRadio(){
		if (existingRadio==null){
			// The initial state checks the untrimmed length, so a structure path of only spaces
			// still starts with existing selected, even though checkInput later trims it to empty.
			existingRadio = GuiUtils.createRadioButton(
					"flattextConfigWizardStructureExisting",
					getStructureField().getText().length() > 0,
					getButtonGroup());
			existingRadio.addActionListener(this);
			existingRadio.setToolTipText(GuiResources.getDefaultString("flattextConfigOpenDialogRadioExistingToolTip"));
		}
		return existingRadio;
	}

	public JRadioButton getSimpleRadio(){
		if (simpleRadio==null){
			simpleRadio = GuiUtils.createRadioButton(
					"flattextConfigWizardStructureSimple",
					getStructureField().getText().length() == 0,
					getButtonGroup());
			simpleRadio.addActionListener(this);
			simpleRadio.setToolTipText(GuiResources.getDefaultString("flattextConfigOpenDialogRadioSimpleToolTip"));
		}
		return simpleRadio;
	}

	public JRadioButton getComplexRadio(){
		if (complexRadio==null){
			// Complex never starts selected; exactly one of existing and simple is passed true,
			// depending on the structure text.
			complexRadio = GuiUtils.createRadioButton(
					"flattextConfigWizardStructureComplex",
					false,
					getButtonGroup());
			complexRadio.addActionListener(this);
			complexRadio.setToolTipText(GuiResources.getDefaultString("flattextConfigOpenDialogRadioComplexToolTip"));
		}
		return complexRadio;
	}

	public FileSelectorField getStructureField(){
		if (structureField==null){
			String[][] ext = {
				{"extensionFXD", "fxd", "descriptionFXD"}
			};
			structureField = new FileSelectorField(null, ext, true);
			// A 24-pixel strut in the WEST slot indents the selector under its radio button.
			structureField.add(Box.createHorizontalStrut(24), BorderLayout.WEST);

			// Read after the strut is added, so the height that is kept includes the whole
			// component.
			Dimension pref = structureField.getPreferredSize();
			// Keeps the natural height and fixes the preferred width at 480.
			structureField.setPreferredSize(new Dimension(480, pref.height));
		}
		return structureField;
	}

	public FileSelectorField getInstanceField(){
		if (instanceField==null){
			String[][] ext = {
				{"extensionTXT", "txt", "descriptionTXT"}
			};
			instanceField = new FileSelectorField("flattextConfigOpenDialogInstance", ext, true);
		}
		return instanceField;
	}

// ActionListener implementation

	public void actionPerformed(ActionEvent e){
		// Both the simple and complex choices count as "not existing". Exactly one of the two file
		// fields is enabled at a time.
		boolean existing = existingRadio.isSelected();

		// This enabling is what steers checkInput, which validates only the selectors that are
		// enabled.
		structureField.setEnabled(existing);
		instanceField.setEnabled(!existing);
	}

// shared implementation

	protected boolean checkInput(){
		// structure check
		if (structureField.isEnabled()){
			// Trimmed before checking, so spaces around a typed path are ignored.
			String structureFile = structureField.getText().trim();
			if (!GuiUtils.checkFileOpenable(this, structureFile)){
				return false;
			}
			try{
				// The loader is built only to prove the file parses as a structure and the object
				// is discarded; any exception is shown to the user and makes checkInput return
				// false.
				new StructureLoader(structureFile);
			}
			catch (Exception ex){
				GuiUtils.showException(this, ex);
				return false;
			}
		}

		// instance check
		if (instanceField.isEnabled()){
			// Reached only when simple or complex is selected; the instance file is only checked
			// as openable, not parsed.
			String instanceFile = instanceField.getText().trim();
			if (!GuiUtils.checkFileOpenable(this, instanceFile)){
				return false;
			}
		}
		return true;
	}

}
