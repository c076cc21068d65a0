package com.selverix.transform.gui.dialogs;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.EditorTextArea;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.SelverixDialog;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.cutter.RulerTextField;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.util.SourceCompiler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CustomFunctionDialog extends SelverixDialog
{
	JTextArea textArea;
	
	private String packageName;
	private String functionName;
	private String filePath;
	
	private Action compileAction;
	private JButton compileButton;

	public CustomFunctionDialog(Frame owner, String packageName, String functionName)
	{
		super(owner, true);
		
		this.packageName = packageName;
		this.functionName = functionName;
		
		// The source path is folder, package directories and function name plus ".java", made
		// absolute; for folder "funcs", package "a.b" and function "F" it is the absolute form of
		// funcs/a/b/F.java.
		String folder = GuiResources.getDefaultString("customFunctionFolder");
		char separator = File.separatorChar;
		String packageDir = packageName.replace('.', separator);
		String javaFileName = functionName + ".java";
		filePath = new File(folder + separator + packageDir + separator + javaFileName).getAbsolutePath();
		String text = null;
		// If reading fails the exception is shown, text stays null and the editor is left empty
		// with no selection set up.
		try
		{
			text = GuiUtils.readTextFile(filePath);
		}
		catch (Exception ex)
		{
			GuiUtils.showException(this, ex);
		}
		if (text != null)
		{
			getTextArea().setText(text);
			
			String todo = "// TODO: insert business logic here";
			int index = text.indexOf(todo);
			if (index == -1)
			{
				todo = "public Object execute()";
				index = text.indexOf(todo);
			}
			if (index != -1)
			{
        		final int matchIndex = index;
				final int matchLength = todo.length();
				// Scrolling and selecting wait for windowOpened because modelToView needs a
				// laid-out, visible text area; any exception there is ignored, leaving the caret
				// wherever it was.
				addWindowListener(new WindowAdapter()
				{
					public void windowOpened(WindowEvent e)
					{
						try
						{
							int line = textArea.getLineOfOffset(matchIndex);
							int lines = textArea.getLineCount();
							line = Math.min(line + 12, lines - 1);
							textArea.scrollRectToVisible(textArea.modelToView(textArea.getLineStartOffset(line)));
							textArea.select(matchIndex, matchIndex + matchLength);
						}
						catch (Exception ex)
						{
						}
					}
				});                		
			}
			else
			{
				// Without a marker the caret goes to the start so the view opens at the top of the
				// file.
				textArea.setCaretPosition(0);
			}
		}

		String title = GuiResources.getDefaultString("customFunctionWizardDialogTitle");
		setTitle(title + " - " + filePath);

		Container contentPane = getContentPane();
		JPanel center = createEditorPanel();
		contentPane.add(center, BorderLayout.CENTER);
		JPanel south = wrapWithSeparators((Component)createButtonPanel(true, true, true, HORIZONTAL), HORIZONTAL);
		contentPane.add(south, BorderLayout.SOUTH);
		
		setHelpPage("pageCustomFunctionWizardDialog");
	}
	
	/**
	 * Wraps the editor in a scroll pane with a column ruler and a line ruler, both set to 999,
	 * fills all four corners with empty rulers, and puts the compile button right-aligned below.
	 */
	private JPanel createEditorPanel()
	{
		JPanel p = new JPanel(new BorderLayout(0, 8));
        JScrollPane sp = new JScrollPane(getTextArea());
        // The textArea field is only set once getTextArea has run on the line above, so that call
        // must come first.
        Font font = textArea.getFont();
        RulerTextField rulerHor = new RulerTextField(0, font);
        sp.setColumnHeaderView(rulerHor);
        rulerHor.setColumnCount(999);
        RulerTextField rulerVer = new RulerTextField(1, font);
        sp.setRowHeaderView(rulerVer);
        rulerVer.setLineCount(999);
        sp.setCorner(JScrollPane.UPPER_LEFT_CORNER, new RulerTextField());
        sp.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new RulerTextField());
        sp.setCorner(JScrollPane.LOWER_LEFT_CORNER, new RulerTextField());
        sp.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new RulerTextField());
        p.add(sp, BorderLayout.CENTER);
        
        JPanel p0 = new JPanel();
        p0.setLayout(new BoxLayout(p0, BoxLayout.X_AXIS));
        p0.add(Box.createHorizontalGlue());
        p0.add(getCompileButton());
        p.add(p0, BorderLayout.SOUTH);
        
		return p;
	}
	
	/**
	 * Creates the editor lazily as 24 rows by 92 columns, without wrapping and in a monospaced
	 * font that keeps the default style and size, so characters line up with the rulers.
	 */
	public JTextArea getTextArea()
	{
		if (textArea == null)
		{
			textArea = new EditorTextArea(24, 92);
			textArea.setLineWrap(false);
			textArea.setWrapStyleWord(false);
			Font font = textArea.getFont();
			font = new Font("Monospaced", font.getStyle(), font.getSize());
			textArea.setFont(font);
			textArea.setTabSize(4);
		}
		
		return textArea;
	}
	
	public JButton getCompileButton()
	{
		if (compileButton == null)
		{			
			compileButton = new HoverButton(getCompileAction());
		}
		
		return compileButton;
	}
	
	public Action getCompileAction()
	{
		if (compileAction == null)
		{
			ActionListener listener = new ActionListener()
			{
				// Saving comes first because compileSource moves and compiles the file on disk,
				// not the editor text; a null result means success, anything else is the message
				// to show.
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						saveSource();
						String error = compileSource();
						if (error == null)
						{
							String message = GuiResources.getDefaultString("customFunctionWizardDialogCompileSuccessfully");
							GuiUtils.showInfoMessage(CustomFunctionDialog.this, message);
						}
						else
						{
							GuiUtils.showErrorMessage(CustomFunctionDialog.this, error);
						}
					}
					catch (Exception ex)
					{
						GuiUtils.showException(CustomFunctionDialog.this, ex);
					}
				}
			};
			
			compileAction = Actions.createActionNoIcon(listener, "customFunctionWizardDialogCompile",
					"customFunctionWizardDialogCompileToolTip",
					0, 0);
		}
		
		return compileAction;
	}
	
	private void saveSource()
		throws Exception
	{
		GuiUtils.writeTextFile(filePath, getTextArea().getText());
	}
	
	/**
	 * Returns null on success or the captured error text; the source file is moved back and the
	 * temporary folders removed whether or not compiling succeeds.
	 */
	private String compileSource()
	{
		String folder = GuiResources.getDefaultString("customFunctionFolder");
		// The temporary root is named after the current time in milliseconds and sits relative to
		// the working directory.
		File tempFolder = new File(System.currentTimeMillis() + "");
		char separator = File.separatorChar;
		String packageDir = packageName.replace('.', separator);
		File packageTempFolder = new File(tempFolder, packageDir);
		packageTempFolder.mkdirs();
		String javaFileName = functionName + ".java";
		File javaTempFile = new File(packageTempFolder, javaFileName);
		File packageFolder = new File(folder + separator + packageDir);
		File javaFile = new File(packageFolder, javaFileName);
		// The source is compiled in a temporary folder; the class file is moved back afterwards
		javaFile.renameTo(javaTempFile);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos, true);
		PrintStream originalErr = System.err;
		// While compiling, System.err goes into the byte buffer so compiler output can be returned
		// as the error text.
		System.setErr(ps);
		String error = null;
		try
		{
			SourceCompiler.compile(packageTempFolder.getAbsolutePath(), tempFolder.getAbsolutePath());
			String classFileName = (functionName + ".class");
			File classTempFile = new File(packageTempFolder, classFileName);
			File classFile = new File(packageFolder, classFileName);
			// Any old class file is deleted first so the rename into its place is not blocked by
			// an existing target.
			classFile.delete();
			classTempFile.renameTo(classFile);
			
			// An empty package gives just the function name as the class name.
			String className = (packageName.length() == 0 ? "" : (packageName + ".")) + functionName;
			try
			{
				// Loading through a fresh class loader rooted at the custom-function folder checks
				// that the class file is in place under its full name. The stack trace goes into
				// the captured stream so it becomes part of the error text.
				ClassLoader classLoader = new URLClassLoader(new URL[] { new File(folder).toURL()});
				classLoader.loadClass(className);
			}
			catch (ClassNotFoundException ex)
			{
				ex.printStackTrace(ps);
				throw ex;
			}
		}
		catch (Exception ex)
		{
			if (Designer.debugMode)
			{
				ex.printStackTrace();
			}
			// Captured output is preferred; the exception's own text is used only when nothing was
			// printed.
			error = baos.toString();
			if (error.length() == 0)
			{
				error = ex.toString();
			}
			String tempPath = javaTempFile.getAbsolutePath();
			int length = tempPath.length();
			String path = javaFile.getAbsolutePath();
			int index;
			// Every occurrence of the temporary source path is rewritten to the real source path,
			// so messages point at the file the user edits.
			while ((index = error.indexOf(tempPath)) != -1)
			{
				error = error.substring(0, index) + path + error.substring(index + length);
			}
		}
		finally
		{
			System.setErr(originalErr);
			javaTempFile.renameTo(javaFile);
			File parent;
			// Deletes the package directories from the deepest up to, but not including, the
			// temporary root, which is deleted after the loop.
			while (!packageTempFolder.equals(tempFolder))
			{
				parent = packageTempFolder.getParentFile();
				packageTempFolder.delete();
				packageTempFolder = parent;
			}
			packageTempFolder.delete();
		}
		
		return error;
	}
		
	/**
	 * Saves the editor text when the dialog is confirmed; if writing fails the exception is shown
	 * and false is returned.
	 */
	protected boolean checkInput()
	{
		try
		{
			saveSource();
		}
		catch (Exception ex)
		{
			GuiUtils.showException(this, ex);
			return false;
		}

		return true;
	}
	
}
