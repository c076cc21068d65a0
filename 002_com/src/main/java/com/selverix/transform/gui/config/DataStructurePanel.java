package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.editors.LabeledActionField;
import com.selverix.transform.gui.model.CastorSourceDef;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.util.JAXBHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.xml.sax.InputSource;

/**
 *
 * Panel for schema or xml file handling
 * including generation of java binding codes
 *
 */
public class DataStructurePanel extends XmlConfigPanel implements ActionListener {

  /**
   * Resolved once, at class load, from the working directory. Generated code is written below its
   * "jaxb" subdirectory.
   */
  static final String jaxbDirectory = System.getProperty("user.dir") + File.separator + "jaxb";

  JTextField packageField;
  private JLabel packageLabel, bindingLabel;
  private JRadioButton castorButton, jaxbButton, xbeanButton;
  private Action generateCodeAction;
  private Action compileCodeAction;
  private JButton generateCodeButton;
  private JButton compileCodeButton;
  private boolean codeGenSucceeded = false;
  /**
   * Each flag is true only while its radio button is both selected and enabled.
   * updateSelectionState recomputes them.
   */
  private boolean castorSelected = false;
  private boolean jaxbSelected = false;
  private boolean xbeanSelected = false;

  public DataStructurePanel(DataFormatPanel host, boolean structureMode) {
    super(host, structureMode, 0);
    data = host.getDataFormat().getObjectFormat();
    setBorder(GuiUtils.createTitledBorder("dataFormatOBJECT"));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    if (!structureMode) {
      add(getFormatterBox());
      add(Box.createVerticalStrut(8));
    }

    // schema and xml file
    JPanel structurePanel = createStructurePanel();
    add(structurePanel);

    // dynamic loading
    JPanel dynLoad = createDynamicLoadingPanel();
    add(dynLoad);
    add(Box.createVerticalStrut(4));

    // counter for instances
    add(createInstancePanel());
    add(Box.createVerticalStrut(4));

    // sub nodes of root
    add(createRootPanel());
    add(createRecursivePanel());

    add(Box.createVerticalStrut(8));
    // add binding radio buttons
    add(createBindingPanel());

    add(Box.createVerticalStrut(8));
    // add package name
    add(createPackagePanel());

    add(Box.createVerticalStrut(8));
    // add validating
    Dimension d = GuiUtils.equalizeSizes(new JComponent[] {
          instanceChooser.getKeyLabel(),
          structureChooser.getKeyLabel(),
          packageLabel,
          rootLabel,
          bindingLabel
        });
    // The label widths are equalized only here, after createPackagePanel and createBindingPanel,
    // because packageLabel and bindingLabel are null until those run.
    add(createValidatingPanel(d.width));
    // This strut indents the dynamic loading content by the common label width, so it lines up
    // with the labeled rows.
    dynLoad.add(Box.createHorizontalStrut(d.width), BorderLayout.WEST);
    add(Box.createVerticalStrut(8));

    // When the host has a schema, the generate and compile buttons are never created.
    // actionPerformed checks them for null.
    if (!host.hasSchema()) {
      // add buttons for code generation and compilation
      JSeparator separator = new JSeparator();
      separator.setMaximumSize(new Dimension(separator.getMaximumSize().width, separator.getPreferredSize().height));
      add(separator);
      add(Box.createVerticalStrut(4));
      add(createButtonPanel(d.width));
    }

    if (!structureMode) {
      JPanel p2 = new PreferredHeightPanel(new BorderLayout());
      p2.add(Box.createHorizontalStrut(d.width), BorderLayout.WEST);
      p2.add(getLoadStructureBox(), BorderLayout.CENTER);
      structurePanel.add(p2);
    }

    buildPreparserPanel();

    add(Box.createVerticalGlue());

    // Must run last: loadFromData needs packageField, the radio buttons and structureChooser to
    // exist.
    loadFromData();
  }

  /**
   * Gets the input field for the schema file or xml file
   */
  public FileSelectorField getStructureChooser() {
    if (structureChooser == null) {
      String[][] extensions = new String[][] {
        {"extensionXSD", "xsd", "descriptionXSD"},
        {"extensionXML", "xml", "descriptionXML"},
      };
      structureChooser = new LabeledActionField("xmlStructureFile", extensions, true);
      // listen for field changes
      structureChooser.getTextField().addActionListener(this);
    }
    return structureChooser;
  }

  /**
   * Reset field visibility while input in schema or xml field changes
   */
  public void actionPerformed(ActionEvent e) {
    // The event is never read. loadFromData and validateInput call this with null to re-sync the
    // controls.
    String filename = structureChooser.getText().trim();
    boolean xmlMode = GuiUtils.hasExtension(filename, "extensionXML");

    // update flags
    updateSelectionState();

    // By default the package field is disabled only in structure mode with an XML file.
    packageLabel.setEnabled(!structureMode || !xmlMode);
    packageField.setEnabled(!structureMode || !xmlMode);
    if (xmlMode) {
      castorButton.setEnabled(true);
      xbeanButton.setEnabled(true);
      // An XML file allows Castor or Xbean, never JAXB. Castor is the default when neither is
      // selected.
      jaxbButton.setEnabled(false);

      if (castorSelected) {
        // XML + Castor

        if (!structureMode) {
          packageLabel.setEnabled(true);
          packageField.setEnabled(true);
        }

      } else if (xbeanSelected) {
        // XML + Xbean

        if (!structureMode) {
          packageLabel.setEnabled(true);
          packageField.setEnabled(true);
        }

      }

      // select the default if none of these is selected
      List l = new ArrayList();
      l.add(castorButton);
      l.add(xbeanButton);
      selectDefault(l, castorButton);

    } else {
      // XSD mode

      if (!structureMode && filename.equals("")) {
        // no file: JAXB or Xbean
        castorButton.setEnabled(false);
        xbeanButton.setEnabled(true);
        jaxbButton.setEnabled(true);

        // select the default if none of these is selected
        List l = new ArrayList();
        l.add(jaxbButton);
        l.add(xbeanButton);

        // default is Xbean
        selectDefault(l, xbeanButton);

      } else {
        // XSD + package
        castorButton.setEnabled(false);
        xbeanButton.setEnabled(false);
        jaxbButton.setEnabled(true);
        jaxbButton.setSelected(true);

        packageLabel.setEnabled(true);
        packageField.setEnabled(true);
      }
    }

    // update flags
    updateSelectionState();


    // release buttons depending of xbean
    if (generateCodeButton != null &&compileCodeButton != null) {
      // Code generation and compilation stay disabled while Xbean is in effect.
      generateCodeButton.setEnabled(!xbeanSelected);
      compileCodeButton.setEnabled(!xbeanSelected);
    }


    // adapt label
    String label = GuiResources.getDefaultString((xmlMode || xbeanSelected)
        ? "objectClass"
        : "objectPackage");
    label = label + ": ";
    packageLabel.setText(label);
  }

  /**
   * Update selection flags out of the radio buttons state
   */
  private void updateSelectionState() {
    // A button that is selected but disabled counts as not selected.
    castorSelected = castorButton.isSelected() && castorButton.isEnabled();
    xbeanSelected = xbeanButton.isSelected() && xbeanButton.isEnabled();
    jaxbSelected = jaxbButton.isSelected() && jaxbButton.isEnabled();
  }

  /**
   * If all radio buttons of the given list are not selected
   * then select defaultButton.
   * If one radio button is selected then no change is done.
   *
   * @param l a List containing no or exatly one selected radio button
   * @param defaultButton th radio button to be selected by default
   * @return true if setSelected was called on defaultButton, false otherwise
   */
  private boolean selectDefault(List l, AbstractButton defaultButton) {
    // An empty list always selects the default button.
    boolean selectDefault = true;
    for (Iterator iter = l.iterator(); iter.hasNext();) {
      AbstractButton b = (AbstractButton) iter.next();
      if (b.isSelected()) {
        selectDefault = false;
        break;
      }
    }

    if (selectDefault) {
      defaultButton.setSelected(true);
    }
    return selectDefault;
  }

  /**
   * Creates the packageName panel, consisting of the
   * label and the input field for the package name or java class
   */
  private JPanel createPackagePanel() {
    JPanel p = new PreferredHeightPanel(new BorderLayout());
    p.add(getPackageField(), BorderLayout.CENTER);
    packageLabel = GuiUtils.createLabelFor("objectPackage", packageField);
    p.add(packageLabel, BorderLayout.WEST);
    return p;
  }

  /**
   * Gets the input filed for getting the package name
   */
  public JTextField getPackageField() {
    if (packageField == null) {
      packageField = new InputField();
    }
    return packageField;
  }

  /**
   * Creates the panel for JAXB code generation
   */
  private JPanel createButtonPanel(int labelWidth) {
    JPanel p = new PreferredHeightPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

    p.add(Box.createHorizontalGlue());

    // generate button
    p.add(getGenerateCodeButton());

    // compile button
    p.add(Box.createHorizontalStrut(8));
    p.add(getCompileCodeButton());
    p.add(Box.createHorizontalGlue());

    // equalize button sizes
    GuiUtils.equalizeSizes(new JComponent[] {
          generateCodeButton,
          compileCodeButton,
        });

    return p;
  }

  /**
   * Creates the panel for binding selection
   */
  private JPanel createBindingPanel() {
    // prepare binding radio buttons

    ButtonGroup jaxbButtonGroup = new ButtonGroup();
    castorButton = GuiUtils.createRadioButton("objectBindingCastor", true, jaxbButtonGroup);
    xbeanButton = GuiUtils.createRadioButton("objectBindingXBean", true, jaxbButtonGroup);
    jaxbButton = GuiUtils.createRadioButton("objectBindingJAXB", true, jaxbButtonGroup);
    // prepare listeners
    castorButton.addActionListener(this);
    xbeanButton.addActionListener(this);
    jaxbButton.addActionListener(this);
    jaxbButton.setSelected(true);

    // prepare the panel with the radio buttons
    JPanel binding = new PreferredHeightPanel();
    binding.setLayout(new BoxLayout(binding, BoxLayout.X_AXIS));
    binding.add(jaxbButton);
    binding.add(Box.createHorizontalStrut(4));
    binding.add(castorButton);
    binding.add(Box.createHorizontalStrut(4));
    binding.add(xbeanButton);

    // create a panel with border layout for label and buttons
    JPanel p = new PreferredHeightPanel(new BorderLayout());
    bindingLabel = GuiUtils.createLabelFor("objectBinding", binding);
    p.add(bindingLabel, BorderLayout.WEST);
    p.add(binding, BorderLayout.CENTER);
    return p;
  }

  /**
   * Gets a button generating the JAXB code
   */
  public JButton getGenerateCodeButton() {
    if (generateCodeButton == null) {
      generateCodeButton = new HoverButton(getGenerateCodeAction());
    }
    return generateCodeButton;
  }

  /**
   * Gets a button compiling the JAXB code
   */
  public JButton getCompileCodeButton() {
    if (compileCodeButton == null) {
      compileCodeButton = new HoverButton(getCompileCodeAction());
    }
    return compileCodeButton;
  }

  /**
   * Gets the action generating the JAXB code
   */
  public Action getGenerateCodeAction() {
    if (generateCodeAction == null) {
      ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          codeGenSucceeded = false;
          if (!validateInput()) {
            return;
          }
          // get package and construct target directory
          String packageName = packageField.getText().trim();
          // The dots of the package name become directory levels. For example, package "a.b.c"
          // gives jaxbDirectory/a/b/c.
          String targetPath = jaxbDirectory + File.separator + packageName.replace('.', File.separatorChar);

          // check if package already exists

          if (new File(targetPath).exists()) {
            String msg = GuiResources.format("objectGenerateCodeExists", new String[] {targetPath});
            // cancel if user does not confirm
            if (0 != GuiUtils.askYesNo(DataStructurePanel.this, msg)) {
              return;
            }
          }

          // get schema
          String schemaFile = structureChooser.getText().trim();
          // The trimmed text of the structure field is the only schema and serves as its system
          // ID.
          InputSource[] schemas = new InputSource[] {new InputSource(schemaFile)};

          try {
            JAXBHelper.codeGen(schemas, null, packageName, jaxbDirectory);
            codeGenSucceeded = true;
            // Inform user, that generation succeeded
            String msg = GuiResources.format("objectGenerateCodeDone", new String[] {targetPath});
            GuiUtils.showInfoMessage(DataStructurePanel.this, msg);
          } catch (Exception ex) {
            ExceptionHelper.showException(DataStructurePanel.this, ex);
          }
        }
      };
      generateCodeAction = Actions.createActionNoIcon(l, "objectGenerateCode", "objectGenerateCodeToolTip", KeyEvent.VK_UNDEFINED, 0);
    }
    return generateCodeAction;
  }

  /**
   * Gets the action compiling the JAXB code
   */
  public Action getCompileCodeAction() {
    if (compileCodeAction == null) {
      ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (!validateInput()) {
            return;
          }
          // get package and construct target directory
          String packageName = packageField.getText().trim();
          String targetPath = jaxbDirectory + File.separator + packageName.replace('.', File.separatorChar);

          // first generate code, if not already exists
          if (!new File(targetPath).exists()) {
            // Generation runs only when the target directory is missing. Compilation below runs
            // only if generation succeeded.
            getGenerateCodeAction().actionPerformed(e);
            if (!codeGenSucceeded) {
              return;
            }
          }

          try {
            // The whole jaxbDirectory is compiled, not just the target package, and the output
            // goes into the same directory.
            JAXBHelper.antCompile(jaxbDirectory, jaxbDirectory);
            // Inform user, that compiling succeeded
            String msg = GuiResources.format("objectCompileCodeDone", new String[] {targetPath});
            GuiUtils.showInfoMessage(DataStructurePanel.this, msg);
          } catch (Exception ex) {
            ExceptionHelper.showException(DataStructurePanel.this, ex);
          }
        }
      };
      compileCodeAction = Actions.createActionNoIcon(l, "objectCompileCode", "objectCompileCodeToolTip", KeyEvent.VK_UNDEFINED, 0);
    }
    return compileCodeAction;
  }

  /**
   * set values to view including binding settings
   */
  public void loadFromData() {
    super.loadFromData();

    CastorSourceDef castorSource = (CastorSourceDef) data;

    // Only the first structure file is used, so the model must hold at least one.
    String fileName = castorSource.getStructureFiles()[0];
    // package name and java class differ;
    // forward by checking extension:
    //   XML -> java class
    //   XSD -> package name
    boolean loadClass = GuiUtils.hasExtension(fileName, "extensionXML") || castorSource.isXbean();
    // XML files and Xbean bindings store a class name. Everything else stores a package name.
    if (loadClass) {
      packageField.setText(castorSource.getClassName());
    } else {
      packageField.setText(castorSource.getPackageName());
    }
    // The first call sets enable states from the file name. The second call, after the radio
    // buttons are restored, makes the flags and label match the stored binding.
    actionPerformed(null);


    // use defined binding environment
    castorSelected = castorSource.isCastor();
    // Inside the ButtonGroup, setSelected(false) on the selected button is ignored, so the one
    // true value among the three wins.
    castorButton.setSelected(castorSelected);

    xbeanSelected = castorSource.isXbean();
    xbeanButton.setSelected(xbeanSelected);

    // JAXB is assumed whenever the model marks neither Castor nor Xbean.
    jaxbSelected = !castorSelected && !xbeanSelected;
    jaxbButton.setSelected(jaxbSelected);

    actionPerformed(null);
  }

  /**
   * Validating the input contents
   * @return true if OK, false otherwise
   */
  public boolean validateInput() {
    // call super class
    if (!super.validateInput()) {
      return (false);
    }

    String packageName = packageField.getText().trim();
    // check package (java class) or XML file
    if (packageField.isEnabled() && packageName.length() == 0 && !xbeanSelected) {
      String msg = GuiResources.getDefaultString("configPackageMandatory");
      if (packageLabel.getText().equals(GuiResources.getDefaultString("objectClass") + ": ")) {
        msg = GuiResources.getDefaultString("configClassMandatory");
      }
      GuiUtils.showErrorMessage(this, msg, true);
      return (false);
    }

    String filename = structureChooser.getText().trim();
    boolean xmlMode = GuiUtils.hasExtension(filename, "extensionXML");
    String msg = GuiResources.getDefaultString(xmlMode
        ? "objectClass"
        : "objectPackage");
    msg = msg + ": ";


    // check for Castor and XML
    if (xmlMode && castorSelected && castorButton.isSelected() && castorButton.isEnabled()) {
      if (!structureMode && packageName.length() != 0) {
        return (true);
      } else if (structureMode && packageName.length() == 0) {
        return (true);
      }
      actionPerformed(null);
    }

    // check Xbean
    if (xbeanSelected && xbeanButton.isSelected() && xbeanButton.isEnabled()) {
      if (xmlMode || !structureMode && filename.length() == 0) {
        return (true);
      } else {
        actionPerformed(null);
      }
    }

    // check for JAXB and XSD
    if (!xmlMode && packageName.length() != 0 && jaxbSelected && jaxbButton.isSelected() && jaxbButton.isEnabled()) {
      return (true);
    }

    // corrupt selection state
    actionPerformed(null);
    return true;
  }

  /**
   * creates a CastorSourceDef out of inputs
   */
  protected FormatNode newData() {
    CastorSourceDef newData = new CastorSourceDef(getConfig(), getDataSource(), data);
    // set field from super class
    saveToData(newData);

    // set structure and package
    String structureFile = structureChooser.getText().trim();
    // A disabled package field is stored as "".
    String packageName = packageField.isEnabled()
        ? packageField.getText().trim()
        : ""
        ;
    // Castor and Xbean store the field as a class name, JAXB as a package name.
    if (castorSelected) {
      // class as package
      newData.setClassName(packageName);
      newData.setCastor(true);
    } else if (xbeanSelected) {
      // class as package
      newData.setClassName(packageName);
      newData.setCastor(false);
      newData.setXbean(true);
    } else {
      newData.setPackageName(packageName);
      newData.setCastor(false);
    }
    return newData;
  }
}
