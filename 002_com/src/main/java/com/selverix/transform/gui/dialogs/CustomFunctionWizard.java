/*
 * Runs a modal dialog in which the user either picks an existing custom function by qualified name
 * and argument count, or describes a new one by package, name, argument count and description. The
 * constructor fills in the existing-function fields, builds both groups through lazy getters, and
 * then calls actionPerformed so that only the selected group's fields are enabled; each radio
 * button calls it again when clicked. checkInput validates the selected choice against the custom
 * function folder on disk. For a new function it also generates the source from a Velocity
 * template. Only on success does it store the package, function name and argument count, which are
 * read back through the three result getters.
 */
package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.NonNegativeTextField;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * Acts as its own ActionListener, which the radio button getters register on both buttons.
 */
public class CustomFunctionWizard extends SelverixDialog
          implements ActionListener
{

  private JTextField            existingFunctionField;

  private NonNegativeTextField  existingArgumentsField;

  private UndoTextField         functionField;

  private UndoTextField         packageField;

  private UndoTextField         descriptionField;

  private NonNegativeTextField  argumentsField;

  private ButtonGroup           buttonGroup;

  private JRadioButton          existingRadio;

  private JRadioButton          newRadio;

  /**
   * The results of a successful checkInput: null and 0 until then, with packageName set to an
   * empty string when an existing name has no dot.
   */
  private transient String      packageName;

  private transient String      functionName;

  private transient int         arguments;

  /**
   * existingFunction must not be null, because lastIndexOf is called on it; an empty string makes
   * the New radio start selected instead of Existing.
   */
  public CustomFunctionWizard(Frame owner,
                              String existingFunction,
                              int existingArguments)
  {
    super(owner, true);

    // The text is set before createContentPanel runs because the radio getters read it to decide
    // which button starts selected.
    this.getExistingFunctionField().setText(existingFunction);
    this.getExistingArgumentsField().setValue(existingArguments);

    // For "a.b.Fn" the last dot is at index 3, so the package field is prefilled with "a.b"; no
    // dot (-1) or a leading dot (0) leaves the field empty.
    int dot = existingFunction.lastIndexOf('.');
    if (dot > 0)
    {
      this.getPackageField().setText(existingFunction.substring(0, dot));
    }

    String title =
      GuiResources.getDefaultString("customFunctionWizardOpenDialogTitle");
    this.setTitle(title);

    Container cp = this.getContentPane();

    JPanel center = this.createContentPanel();
    cp.add(center, BorderLayout.CENTER);

    JPanel south = wrapWithSeparators((Component) createButtonPanel(true, true, true, HORIZONTAL), HORIZONTAL);
    cp.add(south, BorderLayout.SOUTH);

    // Must come after createContentPanel, because actionPerformed uses the fields and radios
    // directly and would throw NullPointerException if their getters had not created them yet;
    // null is passed because the event is never read.
    this.actionPerformed(null);

    this.setHelpPage("pageCustomFunctionWizardOpenDialog");
  }

  /**
   * Stacks two titled groups, each a radio row followed by its indented input row, with a
   * separator between them; the getters called here create every component that actionPerformed
   * and checkInput later use directly.
   */
  private JPanel createContentPanel()
  {
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));


    JPanel p0 = new JPanel();
    p0.setBorder(
      GuiUtils.createTitledBorder("customFunctionWizardOpenDialogExistingBorder"));
    p0.setLayout(new BoxLayout(p0, BoxLayout.Y_AXIS));

    JPanel p1 = new JPanel();
    p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
    p1.add(this.getExistingRadio());
    p1.add(Box.createHorizontalGlue());
    p0.add(p1);
    p.add(Box.createVerticalStrut(5));

    p0.add(this.createExistingRow());
    p.add(p0);
    p.add(Box.createVerticalStrut(5));
    p.add(new JSeparator());
    p.add(Box.createVerticalStrut(5));

    p0 = new JPanel();
    p0.setBorder(
      GuiUtils.createTitledBorder("customFunctionWizardOpenDialogNewBorder"));
    p0.setLayout(new BoxLayout(p0, BoxLayout.Y_AXIS));

    p1 = new JPanel();
    p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
    p1.add(this.getNewRadio());
    p1.add(Box.createHorizontalGlue());
    p0.add(p1);

    p0.add(Box.createVerticalStrut(5));

    p0.add(this.createNewRow());
    p.add(p0);

    return p;
  }

  /**
   * One lazily created group shared by both radios, so selecting one deselects the other.
   */
  private ButtonGroup getButtonGroup()
  {
    if (this.buttonGroup == null)
    {
      this.buttonGroup = new ButtonGroup();
    }

    return this.buttonGroup;
  }

  /**
   * Starts selected exactly when the existing-function field has text, the complement of
   * getNewRadio's condition, so exactly one button is selected at the start.
   */
  public JRadioButton getExistingRadio()
  {
    if (this.existingRadio == null)
    {
      this.existingRadio =
        GuiUtils.createRadioButton(
          "customFunctionWizardOpenDialogExisting",
          this.getExistingFunctionField().getText().length() > 0,
          this.getButtonGroup());
      this.existingRadio.addActionListener(this);
    }
    return this.existingRadio;
  }

  public JRadioButton getNewRadio()
  {
    if (this.newRadio == null)
    {
      this.newRadio =
        GuiUtils.createRadioButton(
          "customFunctionWizardOpenDialogNew",
          this.getExistingFunctionField().getText().length() == 0,
          this.getButtonGroup());
      this.newRadio.addActionListener(this);
    }
    return this.newRadio;
  }

  /**
   * The label is built through getExistingArgumentsField, which creates the field before it is
   * read directly below; the 24-pixel strut indents the row under its radio button.
   */
  private JPanel createExistingRow()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    panel.add(Box.createHorizontalStrut(24));
    panel.add(this.getExistingFunctionField());
    panel.add(Box.createHorizontalStrut(10));

    JLabel lArguments =
      GuiUtils.createLabelFor(
        "customFunctionWizardOpenDialogExistingArguments",
        this.getExistingArgumentsField());
    panel.add(lArguments);

    panel.add(this.existingArgumentsField);

    return panel;
  }

  public JTextField getExistingFunctionField()
  {
    if (this.existingFunctionField == null)
    {
      this.existingFunctionField = new UndoTextField();
    }

    return this.existingFunctionField;
  }

  public NonNegativeTextField getExistingArgumentsField()
  {
    if (this.existingArgumentsField == null)
    {
      this.existingArgumentsField = new NonNegativeTextField(3);
      this.existingArgumentsField.lockHeight();
    }

    return this.existingArgumentsField;
  }

  /**
   * Uses the same 24-pixel indent as the existing row, so both input rows line up under their
   * radio buttons.
   */
  private JPanel createNewRow()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    panel.add(Box.createHorizontalStrut(24));
    panel.add(this.createNewFields());

    return panel;
  }

  /**
   * Only the three labels in the left column are equalized; the arguments label sits mid-row after
   * the function field.
   */
  private JPanel createNewFields()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    JLabel lPackage =
      GuiUtils.createLabelFor(
        "customFunctionWizardOpenDialogPackage",
        this.getPackageField());
    JLabel lFunction =
      GuiUtils.createLabelFor(
        "customFunctionWizardOpenDialogFunction",
        this.getFunctionField());
    JLabel lArguments =
      GuiUtils.createLabelFor(
        "customFunctionWizardOpenDialogArguments",
        this.getArgumentsField());
    JLabel lDescription =
      GuiUtils.createLabelFor(
        "customFunctionWizardOpenDialogDescription",
        this.getDescriptionField());

    // The fields used directly below were created by the getter calls inside createLabelFor above,
    // so the labels must be built first.
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(lPackage);
    p.add(this.packageField);
    p.add(Box.createHorizontalGlue());
    panel.add(p);

    p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(lFunction);
    p.add(this.functionField);
    p.add(Box.createHorizontalStrut(10));
    p.add(lArguments);
    p.add(this.argumentsField);
    p.add(Box.createHorizontalGlue());
    panel.add(p);

    p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(lDescription);
    p.add(this.descriptionField);
    p.add(Box.createHorizontalGlue());
    panel.add(p);

    GuiUtils.equalizeSizes(
      new JComponent[] { lPackage, lFunction, lDescription });

    return panel;
  }

  public UndoTextField getPackageField()
  {
    if (this.packageField == null)
    {
      this.packageField = new UndoTextField(32);
      this.packageField.lockHeight();
    }

    return this.packageField;
  }

  public UndoTextField getFunctionField()
  {
    if (this.functionField == null)
    {
      this.functionField = new UndoTextField(16);
      this.functionField.lockHeight();
    }
    return this.functionField;
  }

  public UndoTextField getDescriptionField()
  {
    if (this.descriptionField == null)
    {
      this.descriptionField = new UndoTextField(48);
      this.descriptionField.lockHeight();
    }

    return this.descriptionField;
  }

  public NonNegativeTextField getArgumentsField()
  {
    if (this.argumentsField == null)
    {
      this.argumentsField = new NonNegativeTextField(3);
      this.argumentsField.lockHeight();
    }

    return this.argumentsField;
  }

  // Enables the fields of the selected choice and disables the others.
  public void actionPerformed(ActionEvent e)
  {
    // Reads the radio state rather than the event, so the same call serves the constructor and
    // both radio listeners.
    boolean existing = this.existingRadio.isSelected();
    this.existingFunctionField.setEnabled(existing);
    this.existingArgumentsField.setEnabled(existing);
    this.packageField.setEnabled(!existing);
    this.functionField.setEnabled(!existing);
    this.argumentsField.setEnabled(!existing);
    this.descriptionField.setEnabled(!existing);
  }

  // Writes the source file of the new function from the Velocity template.
  private void generateSource() throws Exception
  {
    // Uses the same folder resource as checkInput, so the file lands where the duplicate check
    // looked; for package "a.b" and function "Fn" with a '/' separator the file is
    // folder/a/b/Fn.java.
    String folder = GuiResources.getDefaultString("customFunctionFolder");
    char separator = File.separatorChar;

    String _package = this.packageField.getText();
    String function = this.functionField.getText();
    int arguments = this.argumentsField.getIntValue();
    String description = this.descriptionField.getText();
    String packageDir = _package.replace('.', separator);

    File packageFolder =
      new File(new StringBuffer().append(folder).append(separator)
        .append(packageDir).toString());
    // Creates any missing package directories before the writer opens the file inside them.
    packageFolder.mkdirs();

    String javaFileName =
      new StringBuffer().append(function).append(".java").toString();

    File javaFile = new File(packageFolder, javaFileName);

    // The template sees five keys (package, function, arguments, description and creationTime),
    // the last being the moment of generation.
    VelocityContext context = new VelocityContext();
    context.put("package", _package);
    context.put("function", function);
    context.put("arguments", new Integer(arguments));
    context.put("description", description);
    context.put("creationTime", new Date());

    String templateFile =
      GuiResources.getDefaultString("customFunctionTemplate");
    // If loading the template throws, the target file has not been opened yet, so nothing is
    // written.
    Template template = Velocity.getTemplate(templateFile);

    Writer writer = new BufferedWriter(new FileWriter(javaFile));
    // written becomes true only after merge and flush both succeed; otherwise the file is deleted,
    // and the nested finally makes the delete run even when close itself throws.
    boolean written = false;
    try
    {
      template.merge(context, writer);
      writer.flush();
      written = true;
    }
    finally
    {
      try
      {
        writer.close();
      }
      finally
      {
        if (!written)
        {
          javaFile.delete();
        }
      }
    }
  }

  public String getFunctionName()
  {
    return this.functionName;
  }

  public String getPackageName()
  {
    return this.packageName;
  }

  public int getArguments()
  {
    return this.arguments;
  }

  // An existing function must have a source file; a new one must not,
  // and its source is generated before the dialog closes.
  protected boolean checkInput()
  {
    // Each failed check shows an error message and returns false; only full success assigns the
    // result fields.
    String folder = GuiResources.getDefaultString("customFunctionFolder");
    char separator = File.separatorChar;

    if (this.existingRadio.isSelected())
    {
      String existingFunction = this.existingFunctionField.getText();
      int last;
      String[] list;

      if (existingFunction.length() == 0)
      {
        String nullName =
          GuiResources.getDefaultString("customFunctionWizardOpenDialogErrorNullName");
        GuiUtils.showErrorMessage(this, nullName);
        return false;
      }

      if (!GuiUtils.isQualifiedName(existingFunction))
      {
        String invalidName =
          GuiResources.format(
            "customFunctionWizardOpenDialogErrorInvalidName",
            new String[] { existingFunction });
        GuiUtils.showErrorMessage(this, invalidName);
        return false;
      }

      // With a '/' separator, folder "f" and name "a.b.Fn", parentFolder is "f/a/b/Fn", so
      // filename is "Fn.java" and the directory listed is "f/a/b"; a name without dots such as
      // "Fn" lists "f" itself.
      String parentFolder =
        new StringBuffer().append(folder).append(separator).append(
          existingFunction.replace('.', separator)).toString();
      last = parentFolder.lastIndexOf(separator);
      String filename =
        new StringBuffer().append(parentFolder.substring(last + 1))
          .append(".java").toString();

      list = new File(parentFolder.substring(0, last)).list();
      // File.list returns null when the directory is missing or unreadable, which counts as not
      // existing; unlike the new-function branch, this match is case-sensitive.
      if (list == null || !Arrays.asList(list).contains(filename))
      {
        String noEixsting =
          GuiResources.format(
            "customFunctionWizardOpenDialogErrorNotExisting",
            new String[] { existingFunction });
        GuiUtils.showErrorMessage(this, noEixsting);
        return false;
      }

      // Splits at the last dot into package and simple name; "a.b.Fn" gives "a.b" and "Fn".
      last = existingFunction.lastIndexOf('.');

      if (last == -1)
      {
        this.packageName = "";
        this.functionName = existingFunction;
      }
      else
      {
        this.packageName = existingFunction.substring(0, last);
        this.functionName = existingFunction.substring(last + 1);
      }

      // The argument count is taken from the field as entered; it is not compared with anything in
      // the source file.
      this.arguments = this.getExistingArgumentsField().getIntValue();
    }
    else
    {
      String _package = this.packageField.getText();
      String function = this.functionField.getText();
      String parentFolder;
      String[] files;
      String java;
      String existingFunction;
      String functionWithPackage;
      String existing;

      // The package is validated before the function name, so an invalid package is reported even
      // when the function name is also empty.
      if (!GuiUtils.isQualifiedName(_package))
      {
        String invalidName =
          GuiResources.format(
            "customFunctionWizardOpenDialogErrorInvalidName",
            new String[] { _package });
        GuiUtils.showErrorMessage(this, invalidName);
        return false;
      }

      if (function.length() == 0)
      {
        String nullName =
          GuiResources.getDefaultString("customFunctionWizardOpenDialogErrorNullName");
        GuiUtils.showErrorMessage(this, nullName);
        return false;
      }

      if (!GuiUtils.isJavaIdentifier(function))
      {
        String invalidName = GuiResources.format("customFunctionWizardOpenDialogErrorInvalidName", new String[] { function });
        GuiUtils.showErrorMessage(this, invalidName);
        return false;
      }

      // Builds the same path that generateSource writes to, so a match here means generation would
      // overwrite an existing file.
      parentFolder =
        new StringBuffer().append(folder).append(separator).append(
          _package.replace('.', separator)).toString();
      java =
        new StringBuffer().append(function).append(".java").toString();

      // File names are compared ignoring case.
      files = new File(parentFolder).list();
      existingFunction = null;
      if (files != null)
      {
        for (int n = 0; n < files.length; n++)
        {
          if (files[n].equalsIgnoreCase(java))
          {
            // Stripping the five characters of ".java" keeps the spelling on disk, so "MYFN.java"
            // found for function "MyFn" is reported as "MYFN".
            existingFunction =
              files[n].substring(0, files[n].length() - 5);
            break;
          }
        }
      }
      if (existingFunction != null)
      {
        // An empty package gives just the function name in the message, without a leading dot.
        functionWithPackage =
          new StringBuffer()
            .append(_package.length() == 0 ? "" : _package + ".")
            .append(existingFunction).toString();

        existing =
          GuiResources.format(
            "customFunctionWizardOpenDialogErrorExisting",
            new String[] { functionWithPackage });
        GuiUtils.showErrorMessage(this, existing);
        return false;
      }

      try
      {
        // The result fields are assigned only after generation succeeds, so on an exception they
        // keep their earlier values and the method returns false.
        this.generateSource();
        this.packageName = _package;
        this.functionName = function;
        this.arguments = this.getArgumentsField().getIntValue();
      }
      catch (Exception ex)
      {
        GuiUtils.showException(this, ex);
        return false;
      }
    }

    return true;
  }
}
