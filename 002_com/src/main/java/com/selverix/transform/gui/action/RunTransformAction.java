/*
 * Runs the current project's transform from an action: actionPerformed checks the project and the
 * source and target panes, then builds either one input Source or a map of Sources by name, and a
 * Result that suits the target format. A SwingWorker then serializes the project and transforms it
 * while a Timer drives a progress monitor. The worker's finished callback turns the output into
 * display text or files and reports success or errors. The single shared instance keeps each run's
 * state in fields that both callbacks read, and the running flag and the timer block a second run
 * until the first ends.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.SwingWorker;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.MultiFileResults;
import com.selverix.transform.gui.ConfigPane;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.MainTabPane;
import com.selverix.transform.gui.ProjectWindow;
import com.selverix.transform.gui.SourceConfigPane;
import com.selverix.transform.gui.SourcePane;
import com.selverix.transform.gui.SplitWorkspacePane;
import com.selverix.transform.gui.TargetDataPanel;
import com.selverix.transform.gui.TargetPane;
import com.selverix.transform.gui.TargetTabbedPane;
import com.selverix.transform.gui.model.CobolFormatNode;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.Preference;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.SubinputsStructure;
import com.selverix.transform.gui.model.XmlFormatter;
import com.selverix.transform.gui.model.XmlSourceDef;
import com.selverix.transform.gui.util.ErrorHandler;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.kernel.function.FunctionFactory;
import com.selverix.transform.util.io.FileUtil;
import com.selverix.transform.util.xml.ParserHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;

public class RunTransformAction implements ActionListener {

	/**
	 * Created lazily by getAction and bound to the shared instance, so every button or menu item
	 * for this action reaches the same run state.
	 */
	private static javax.swing.Action runAction;
	private static RunTransformAction instance;

	/**
	 * Fields from here on hold one run's state: actionPerformed resets them, the worker fills them
	 * and finished reads them, which works because a new run is refused while one is active.
	 */
	transient ErrorHandler errorCollector;
	transient Result result;
	transient DOMResult domResult;
	transient Source singleSource;
	transient Map sourceMap;
	transient Element dataElement;
	transient String dataNodeName;
	transient String resultText;

	/**
	 * Holds the source format data during the first checks, then is replaced by the target's
	 * format data, which the rest of the run, including finished, reads.
	 */
	transient FormatNode sourceData;

	transient int targetType;
	transient String resultFile;
	transient boolean resultFileTemp;
	transient StringWriter stringWriter;
	transient ByteArrayOutputStream byteStream;

	/**
	 * nonFatal makes finished open the utility pane on the logger tab; finished is set by the
	 * worker so the timer knows to stop.
	 */
	transient boolean nonFatal;
	transient boolean finished;

	private transient Timer timer;
	/**
	 * Set just before the worker starts and cleared at the top of finished; together with a
	 * running timer it makes actionPerformed ignore repeated clicks.
	 */
	private transient boolean running;

	private RunTransformAction() {}

	public void actionPerformed(ActionEvent e) {
		// A timer that is still running also counts as busy, since it only stops at the next tick
		// after finished is set.
		if (running || (timer != null && timer.isRunning())) {
			return;
		}
		final Designer designer = Designer.getInstance();
		final ProjectModel project = FileMediator.getInstance().getCurrentProject();
		if (project == null) {
			String error = GuiResources.getDefaultString("transformNoProjectError");
			GuiUtils.showErrorMessage(designer, error);
			return;
		}
		final String projectFilename = project.getFilePath();

		final SplitWorkspacePane transformPane = designer.getCenterPane().getCurrentWindow().getWorkspacePane();
		final SourcePane sourcePane = transformPane.getSourcePane();

		final SourceConfigPane sourceConfigPane = sourcePane.getConfigPane();
		sourceData = sourceConfigPane.getDataFormat().getFormatData();
		if (sourceData instanceof CobolFormatNode) {
			((CobolFormatNode) sourceData).loadStructure();
		}
		final boolean multipleInputs = (sourceData instanceof SubinputsStructure);
		// A source that serializes, or a set of sub-inputs, needs instance data; without it the
		// user is sent to the source config tab and nothing runs.
		if ((sourceData.canSerialize() || multipleInputs) && !sourceData.hasInstance()) {
			String error = GuiResources.getDefaultString("transformNoSourceError");
			GuiUtils.showErrorMessage(designer, error);
			showTransformPane();
			sourcePane.getTabs().setSelectedComponent(sourceConfigPane);
			return;
		}
		// Only one of singleSource and sourceMap is filled below, matching the multipleInputs test
		// the worker repeats; singleSource stays null when no path is set.
		singleSource = null;
		sourceMap = null;

		if (multipleInputs) {
			sourceMap = new HashMap();
			Iterator iter = ((SubinputsStructure) sourceData).getSubinputs().iterator();
			while (iter.hasNext()) {
				DataFormat subdata = (DataFormat) iter.next();
				FormatNode dfd = subdata.getFormatData();
				String [] paths = dfd.getInstanceFilePaths();
				Source is = null;
				// Only the first instance path is used; a missing or empty one leaves that
				// sub-input mapped to a null Source, so every sub-input name is still a key.
				if (paths != null && paths[0].length() > 0) {
					is = new StreamSource(ParserHelper.getSystemID(paths[0]));
				}
				sourceMap.put(subdata.getName(), is);
			}
		} else {
			String [] paths = sourceData.getInstanceFilePaths();
			if (paths != null && paths[0].length() > 0) {
				singleSource = new StreamSource(ParserHelper.getSystemID(paths[0]));
			}
		}

		final TargetTabbedPane tabbedPane = transformPane.getTargetPane().getEditor();
		final TargetPane targetPane = (TargetPane) tabbedPane.getSelectedComponent();
		if (targetPane == null) {
			String error = GuiResources.getDefaultString("transformNoTargetError");
			GuiUtils.showErrorMessage(designer, error);
			showTransformPane();
			return;
		}

		final JTabbedPane targetMainPane = targetPane.getTabbedPane();
		if (targetMainPane.getSelectedIndex() == 0) {
			targetMainPane.setSelectedIndex(1);
		}

		ConfigPane targetConfigPane = targetPane.getConfigPane();
		// From here sourceData holds the target's format data; its type picks the Result built in
		// the switch below and isValid decides whether output is shown in the data pane.
		sourceData = targetConfigPane.getDataFormat().getFormatData();
		targetType = sourceData.getType();

		boolean supportTarget = sourceData.isValid();

		resultFile = null;
		resultFileTemp = false;
		String [] resultFiles = sourceData.getInstanceFilePaths();
		// The result file is the target's first instance path; an empty one is treated as none.
		if (sourceData.hasInstanceName() && resultFiles != null) {
			resultFile = resultFiles[0];
			if (resultFile != null) {
				if (resultFile.length() > 0) {
					// The output may not overwrite the project file or any file that either config
					// pane references; the result path and the project path are both lowercased
					// for the check, so a result of C:\Proj.XML is refused when the project is
					// c:\proj.xml.
					Collection readonlyFiles = new HashSet();
					if (projectFilename != null) {
						readonlyFiles.add(projectFilename.toLowerCase());
					}
					Collection sourceReadonlyFiles = sourceConfigPane.getCurrentPane().getReferencedFiles();
					if (sourceReadonlyFiles != null) {
						readonlyFiles.addAll(sourceReadonlyFiles);
					}
					Collection targetReadonlyFiles = targetConfigPane.getCurrentPane().getReferencedFiles();
					if (targetReadonlyFiles != null) {
						readonlyFiles.addAll(targetReadonlyFiles);
					}
					if (readonlyFiles.contains(resultFile.toLowerCase())) {
						String error = GuiResources.format("transformTargetError", new String[] { resultFile });
						GuiUtils.showErrorMessage(designer, error);
						showTransformPane();
						targetMainPane.setSelectedComponent(targetConfigPane);
						return;
					}
				} else {
					resultFile = null;
				}
			}
		}

		final String targetID = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
		stringWriter = null;
		byteStream = null;
		result = null;
		domResult = null;
		// XML targets get two results: a DOMResult for display and, only when a file is set and
		// the user confirms the overwrite, a StreamResult for that file; if the user declines,
		// result stays null and only the DOM transform runs.
		switch (targetType) {
			case DataFormat.FORMAT_XML:
				domResult = new DOMResult();
				if (resultFile != null && GuiUtils.confirmOverwrite(designer, resultFile)) {
					result = new StreamResult(resultFile);
				}
				break;
			case DataFormat.FORMAT_OBJECT:
			case DataFormat.FORMAT_PDF:
				// With no file set, a temp file name is reserved and the file deleted so the
				// transform can create it; if that fails, a fixed name in the working directory is
				// used. resultFileTemp later marks the output for deleteOnExit.
				if (resultFile == null || resultFile.length() == 0) {
					try {
						File file = null;
						if (targetType == DataFormat.FORMAT_OBJECT) {
							file = File.createTempFile("ObjectResult", ".xml");
						} else {
							file = File.createTempFile("PDFResult", ".pdf");
						}
						resultFile = file.getAbsolutePath();
						file.delete();
					} catch (IOException ioe) {
						resultFile = targetType == DataFormat.FORMAT_OBJECT ? "ObjectResult.xml" : "PDFResult.pdf";
					}
					resultFileTemp = true;
				}
				// When checkWritable refuses, the run ends here before running is set, so no
				// worker or timer starts.
				if (GuiUtils.checkWritable(designer, resultFile, targetType == DataFormat.FORMAT_PDF)) {
					result = new MultiFileResults(new File(resultFile));
				} else {
					return;
				}
				break;
			// COBOL output is collected as bytes, which finished dumps to display text and writes
			// to the result file.
			case DataFormat.FORMAT_COBOL:
				byteStream = new ByteArrayOutputStream();
				result = new StreamResult(byteStream);
				break;
			// Other valid targets are captured as text; an invalid target still gets a
			// StreamResult with no destination.
			default:
				if (supportTarget) {
					stringWriter = new StringWriter();
					result = new StreamResult(stringWriter);
				} else {
					result = new StreamResult();
				}
				break;
		}

		// Values from an earlier run are cleared so finished cannot show stale data.
		nonFatal = false;
		errorCollector = new ErrorHandler();
		dataElement = null;
		dataNodeName = null;
		resultText = null;
		finished = false;

		final SwingWorker worker = new SwingWorker() {
			// Every Throwable is returned as the worker's value instead of being thrown, so
			// finished can report it, and finished is flagged for the timer either way.
			public Object construct() {
				Object object = null;
				try {
					Preference preference = project.getPreference();
					// The project is serialized for the chosen target with the relative-paths
					// preference switched off, then the preference is put back, so the user's
					// setting is unchanged after a successful serialize.
					boolean pathsRelative = preference.isFilePathsRelative();
					preference.setFilePaths(false);
					Document doc = new Document(project.toElementFor(targetID));
					String projectData = GuiUtils.documentToString(doc, preference.getEncoding());
					preference.setFilePaths(pathsRelative);

					if (domResult != null) {
						StreamSource ss = new StreamSource(new StringReader(projectData));
						// Each transform parses the serialized project afresh into a new
						// transformer, after clearing custom function definitions and resetting
						// the shared error collector, so the XML case runs the transform twice:
						// once into the DOM and once into the file result.
						FunctionFactory.clearCustomFuncDef();

						MagicGateTransformer transformer = MagicGateTransformFactory.newInstance().newTransformer(ss);
						transformer.setErrorHandler(errorCollector);
						errorCollector.reset();

						// The DOM output is rooted under a created element named virtual; finished
						// later takes its first child's name as the data node name.
						domResult.setNode(transformer.getDocument().createElement("virtual"));
						if (!multipleInputs) {
							transformer.transform(singleSource, domResult);
						} else {
							transformer.transform(sourceMap, domResult);
						}
					}

					if (result != null) {
						StreamSource ss = new StreamSource(new StringReader(projectData));
						FunctionFactory.clearCustomFuncDef();

						MagicGateTransformer transformer = MagicGateTransformFactory.newInstance().newTransformer(ss);
						transformer.setErrorHandler(errorCollector);
						errorCollector.reset();

						if (!multipleInputs) {
							transformer.transform(singleSource, result);
						} else {
							transformer.transform(sourceMap, result);
						}
					}
				} catch (Throwable ex) {
					object = ex;
				}
				finished = true;
				return object;
			}

			public void finished() {
				// If the user switched projects during the run, the results are dropped without
				// any message.
				running = false;
				if (FileMediator.getInstance().getCurrentProject() != project) {
					return;
				}
				try {
					Object object = getValue();
					if (object instanceof Throwable) {
						// Rethrows the worker's exception so the catch below reports it like any
						// failure here.
						throw (Throwable) object;
					}

					if (domResult != null) {
						org.w3c.dom.Element domRoot = (org.w3c.dom.Element) domResult.getNode();
						if (domRoot != null) {
							dataElement = new DOMBuilder().build(domRoot);
							dataNodeName = domRoot.getFirstChild().getNodeName();
						}
					}

					if (result != null) {
						// Byte output becomes display text through dumpBytes, using the COBOL
						// target's directive text; string output is taken as it is.
						if (byteStream != null) {
							String ioDirective = "";
							if (targetType == DataFormat.FORMAT_COBOL) {
								ioDirective = ((CobolFormatNode) sourceData).getDirectiveText();
							}
							resultText = GuiUtils.dumpBytes(resultFile, byteStream.toByteArray(), ioDirective);
						} else if (stringWriter != null) {
							resultText = stringWriter.toString();
						}
					}

					boolean multipleResultData = false;
					// Object and PDF targets may write several files. With one file, a PDF target
					// takes its path from the results while object output is the result path with
					// postfix 1; that file is read for display when the target is valid, and is
					// then either kept as a temp file or renamed onto the chosen result file.
					if (result instanceof MultiFileResults) {
						MultiFileResults multiResults = (MultiFileResults) result;
						int count = multiResults.getResultCount();
						if (count == 1) {
							String resultPath = (targetType == DataFormat.FORMAT_PDF ?
									multiResults.getResult(0).toString() :
									FileUtil.appendPostfix(resultFile, 1));
							if (supportTarget) {
								resultText = GuiUtils.readTextFile(resultPath);
							}
							File resultFileObj = new File(resultPath);
							if (resultFileTemp) {
								resultFileObj.deleteOnExit();
								if (!supportTarget) {
									GuiUtils.showHelp(ParserHelper.getSystemID(resultPath));
								}
							} else {
								File file = new File(resultFile);
								// When an existing target cannot be deleted or the rename fails,
								// the produced file is removed and an error is shown; for an
								// invalid target the run stops there and skips the success
								// message.
								if (file.exists() && !file.delete() || !resultFileObj.renameTo(file)) {
									resultFileObj.delete();
									GuiUtils.showErrorMessage(designer, GuiResources.format("multiResultFileError", new String[] { resultFile }));
									if (!supportTarget) return;
								} else {
									if (!supportTarget) {
										GuiUtils.showHelp(ParserHelper.getSystemID(resultFile));
									}
								}
							}
						} else if (count > 1) {
							StringBuffer sb =  new StringBuffer();
							for (int n = 0; n < count; n++) {
								String resultPath = (targetType == DataFormat.FORMAT_PDF ?
										multiResults.getResult(n).toString() :
										FileUtil.appendPostfix(resultFile, n + 1));
								String key = (targetType == DataFormat.FORMAT_PDF ? "pdfMultipleResultsFile" : "objectMultipleResultsFile");
								sb.append(GuiResources.format(key, new String[] { resultPath }));
								if (resultFileTemp) {
									new File(resultPath).deleteOnExit();
								}
							}

							String key = (targetType == DataFormat.FORMAT_PDF ? "pdfMultipleResults" : "objectMultipleResults");
							String str = GuiResources.format(key, new String[] { "" + count, sb.toString() });
							File tmpfile = new File("_multiple_results_.html");
							tmpfile.deleteOnExit();
							Writer w = new FileWriter(tmpfile);
							try {
								w.write(str);
							} finally {
								w.close();
							}
							GuiUtils.showHelp(ParserHelper.getSystemID(tmpfile.getPath()));

							multipleResultData = true;
						}
					}

					// Only valid targets update the data pane, and its previous target data is
					// cleared first.
					if (supportTarget) {
						TargetDataPanel dataPane = targetPane.getDataPane();
						dataPane.setTargetData(null);
						if (dataElement == null && resultText == null) {
							String message = GuiResources.getDefaultString(multipleResultData ? "multipleResultData" : "noResultData");
							dataPane.showText(message);
						} else {
							showTransformPane();
							// XML output is formatted with the XML formatter the project names for
							// this target; other output is loaded as text at the target's first
							// instance offset.
							if (dataElement != null) {
								XmlSourceDef dfXml = project.findTargetData(targetID).getXmlFormat();
								XmlFormatter xmlFormatter = project.findXmlFormatter(dfXml.getXmlFormatter());
								dataPane.writeXml(dataElement, dataNodeName, xmlFormatter);
								dataPane.setTargetData(resultText);
							} else {
								dataPane.load(resultText, sourceData.getInstanceOffset(0), null);
							}

							// When a result file is set, the displayed output is also written to
							// it, bytes if present, else the text.
							if (resultFile != null) {
								if (byteStream != null) {
									GuiUtils.writeFileBytes(resultFile, byteStream.toByteArray(), designer, true);
								} else if (resultText != null) {
									GuiUtils.writeTextFile(resultFile, resultText, designer, true);
								}
							}
						}
						targetMainPane.setSelectedIndex(3);
					}

					// The error collector records errors that did not abort the transform, and
					// these select the non-fatal message.
					nonFatal = errorCollector.isErrorOccurred();
					String message = GuiResources.getDefaultString(nonFatal ? "transformNonFatal" : "transformSuccessful");
					GuiUtils.showInfoMessage(designer, message);
				} catch (Throwable ex) {
					// Any failure, including one from the worker, sets nonFatal for the pane
					// switching below, and its message is shown in the data pane.
					nonFatal = true;
					ExceptionHelper.showException(designer, ex);
					targetPane.getDataPane().showText(ExceptionHelper.getExceptionMessage(ex));
				} finally {
					// This block also runs after the early return in the rename error path.
					if (stringWriter != null) {
						try {
							stringWriter.close();
						} catch (IOException ignored) {
						}
					}
					if (byteStream != null) {
						try {
							byteStream.close();
						} catch (IOException ignored) {
						}
					}
					// Shows the utility pane and tries to select its logger tab; a failure to
					// select is ignored.
					if (nonFatal) {
						showUtilityPane();
						MainTabPane utilityPane = designer.getCenterPane().getCurrentWindow().getMainTabPane();
						try {
							utilityPane.getTabbedPane().setSelectedComponent(utilityPane.getLoggerPane());
						} catch (Exception ignored) {
						}
					}
				}
			}
		};

		// advances the progress monitor until the worker finishes, the project changes or the user cancels
		timer = new Timer(1000, new ActionListener() {
			final String monitorTitle = GuiResources.getDefaultString("runTransformMonitor");
			ProgressMonitor progressMonitor = new ProgressMonitor(designer, monitorTitle, null, 0, 100);
			// The monitor runs from 0 to 100 and gains one step per one-second tick, so a bar
			// fills in about 100 seconds; a fresh monitor with no popup delay then replaces it and
			// counting restarts.
			int progress = 0;

			public void actionPerformed(ActionEvent e) {
				if (FileMediator.getInstance().getCurrentProject() != project
						|| progressMonitor.isCanceled() || finished) {
					progressMonitor.close();
					((Timer) e.getSource()).stop();
					// The worker is interrupted only when the timer stops for a project change or
					// a cancel, not after a normal finish.
					if (!finished) {
						worker.interrupt();
					}
					return;
				}
				progress++;
				progressMonitor.setProgress(progress);
				if (progress >= progressMonitor.getMaximum()) {
					progressMonitor = new ProgressMonitor(designer, monitorTitle, null, 0, 100);
					progressMonitor.setMillisToDecideToPopup(0);
					progressMonitor.setMillisToPopup(0);
					progress = 0;
				}
			}

		});

		// running is set before either starts, so a click during startup is ignored.
		running = true;
		timer.start();
		worker.start();
	}

	/**
	 * Turns the transform-pane toggle on and updates ProjectWindow's visibility mask only when the
	 * toggle was off, so repeated calls do nothing.
	 */
	final void showTransformPane() {
		ToggleAction actionViewTransformPane = (ToggleAction) ViewTransformPaneAction.getAction();
		if (!actionViewTransformPane.isSelected()) {
			actionViewTransformPane.setSelected(true);
			ProjectWindow.setVisibleMask(2, true);
		}
	}

	/**
	 * Does the same for the utility pane, which finished opens after errors.
	 */
	final void showUtilityPane() {
		ToggleAction actionViewUtilityPane = (ToggleAction) ViewUtilityPaneAction.getAction();
		if (!actionViewUtilityPane.isSelected()) {
			actionViewUtilityPane.setSelected(true);
			ProjectWindow.setVisibleMask(4, true);
		}
	}

	/**
	 * Lazily builds the shared Swing action, with its resource keys and icon, around the single
	 * instance.
	 */
	public static javax.swing.Action getAction() {
		if (runAction == null) {
			Icon icon = GuiUtils.loadIcon("designer");
			runAction = Actions.createActionFromKey(getInstance(), "runTransform", "runTransformToolTip", 0, 0, icon);
		}
		return runAction;
	}

	protected static RunTransformAction getInstance() {
		if (instance == null) {
			instance = new RunTransformAction();
		}
		return instance;
	}

}
