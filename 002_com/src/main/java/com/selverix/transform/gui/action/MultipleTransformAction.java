/*
 * Runs the current project's transform in the background, with one output per target format.
 * actionPerformed checks the source, builds either a single input source or a map of inputs per
 * subinput, and builds an output map keyed by target name. It then starts a SwingWorker that
 * serializes the project, builds a MagicGateTransformer from that XML and runs it. Alongside it, a
 * one-second Swing Timer drives a ProgressMonitor, and the worker and timer share a per-run done
 * flag. The worker's finished() reports success, non-fatal errors or the exception, and it opens
 * the logger tab when anything went wrong.
 */
package com.selverix.transform.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.SwingWorker;
import com.selverix.transform.MagicGateTransformFactory;
import com.selverix.transform.MagicGateTransformer;
import com.selverix.transform.gui.Designer;
import com.selverix.transform.gui.SourceConfigPane;
import com.selverix.transform.gui.SourcePane;
import com.selverix.transform.gui.SplitWorkspacePane;
import com.selverix.transform.gui.ProjectWindow;
import com.selverix.transform.gui.MainTabPane;
import com.selverix.transform.gui.model.CobolFormatNode;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.Preference;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.SubinputsStructure;
import com.selverix.transform.gui.util.ErrorHandler;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.kernel.function.FunctionFactory;
import com.selverix.transform.util.xml.ParserHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;

/**
 * Action used to run a transform that produces multiple results.
 */
public class MultipleTransformAction implements ActionListener {

    private static Action multiResultsAction;

    private static MultipleTransformAction instance;

    /**
     * The error handler of the latest run. The worker keeps its own reference, so a new run does
     * not change the handler an earlier worker reports on.
     */
    transient ErrorHandler progressTracker;
    /**
     * Maps each target name to its result; every key starts with a null value before the transform
     * runs.
     */
    transient Map outputs;
    /**
     * Set only for a single input; inputSources is set only when the source is made of subinputs,
     * and both are reset to null on each run.
     */
    transient javax.xml.transform.Source inputSource;
    transient Map inputSources;
    /**
     * Set to true when the transform threw or the error handler recorded an error; it decides
     * whether the utility pane and logger tab are shown.
     */
    transient boolean hadNonFatal;
    /**
     * Despite its name, this becomes true when the worker's construct() returns, whether or not it
     * failed. The timer reads a per-run flag, set at the same moment, as "worker done".
     */
    transient boolean cancelled;
    /**
     * Fires every 1000 ms; each run creates a new timer.
     */
    private transient Timer refreshTimer;


    private MultipleTransformAction() {}

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        // get the necessary components
        final Designer designer = Designer.getInstance();
        final ProjectModel project = FileMediator.getInstance().getCurrentProject();
        if(project == null) {
            String error = GuiResources.getDefaultString("transformNoProjectError");
            GuiUtils.showErrorMessage(designer, error);
            return;
        }
        SplitWorkspacePane transformPane =
                designer.getCenterPane().getCurrentWindow().getWorkspacePane();
        SourcePane sourcePane = transformPane.getSourcePane();

        // validate the project
        SourceConfigPane sourceConfigPane = sourcePane.getConfigPane();
        final FormatNode dataFormat = sourceConfigPane.getDataFormat().getFormatData();
        if(dataFormat instanceof CobolFormatNode) {
            // need to make sure it is loaded correctly
            ((CobolFormatNode)dataFormat).loadStructure();
        }
        final boolean multipleInputs = (dataFormat instanceof SubinputsStructure);
        // A source that can be serialized, or one made of subinputs, needs an instance file before
        // running. Without one, the error is shown and the transform pane and the source
        // configuration tab are brought forward.
        if ((dataFormat.canSerialize() || multipleInputs) && !dataFormat.hasInstance()) {
            String error = GuiResources.getDefaultString("transformNoSourceError");
            GuiUtils.showErrorMessage(designer, error);
            showTransformPane();
            sourcePane.getTabs().setSelectedComponent(sourceConfigPane);
            return;
        }

        this.inputSource = null;
        this.inputSources = null;
        if(multipleInputs) {
            // multiple inputs
            this.inputSources = new HashMap();
            Iterator iter = ((SubinputsStructure)dataFormat).getSubinputs().iterator();
            while(iter.hasNext()) {
                DataFormat subdata = (DataFormat)iter.next();
                FormatNode dfd = subdata.getFormatData();
                String[] ss = dfd.getInstanceFilePaths();
                javax.xml.transform.Source is = null;
                // Only the first instance path is used. A null array or an empty first path stores
                // null under the subinput name, so every subinput still has a key.
                if(ss != null && ss[0].length() > 0) {
                    is = new StreamSource(ParserHelper.getSystemID(ss[0]));
                }
                inputSources.put(subdata.getName(), is);
            }
        } else {
            String[] ss = dataFormat.getInstanceFilePaths();
            if(ss != null && ss[0].length() > 0) {
                this.inputSource = new StreamSource(ParserHelper.getSystemID(ss[0]));
            }
        }

        this.outputs = new HashMap();
        // Results are collected under each target's name, and targets with the same name share one
        // key.
        Iterator iter = project.targetData.iterator();
        while(iter.hasNext()) {
            DataFormat df = (DataFormat)iter.next();
            outputs.put(df.getName(), null);
        }

        // start the transform in the background
        this.hadNonFatal = false;
        this.progressTracker = new ErrorHandler();
        this.cancelled = false;
        // Per-run copies that construct() and finished() use, so a later click that reassigns the
        // fields cannot mix one run's data into another.
        final ErrorHandler tracker = this.progressTracker;
        final Map runOutputs = this.outputs;
        final javax.xml.transform.Source runInput = this.inputSource;
        final Map runInputs = this.inputSources;
        // A one-element array lets the anonymous worker and timer share a mutable flag.
        // construct() sets it on the background thread, and the timer reads it on the Swing
        // thread.
        final boolean[] done = new boolean[1];
        final SwingWorker worker = new SwingWorker() {
            public Object construct() {
                Object object = null;
                try {
                    // serialize the project
                    Preference preference = project.getPreference();
                    boolean pathsRelative = preference.isFilePathsRelative();
                    // The file-path preference is switched off only while the project is written
                    // as XML, then set back to its earlier value.
                    preference.setFilePaths(false);
                    Document doc = new Document(project.toElement());
                    String projectData = GuiUtils.documentToString(doc, preference.getEncoding());
                    preference.setFilePaths(pathsRelative);
                    StreamSource ss = new StreamSource(new StringReader(projectData));

                    // create the transformer
                    FunctionFactory.clearCustomFuncDef();
                    MagicGateTransformer transformer =
                            MagicGateTransformFactory.newInstance().newTransformer(ss);
                    transformer.setErrorHandler(tracker);

                    // run the transform
                    tracker.reset();

                    // The Map form is used for subinputs, keyed by subinput name; otherwise the
                    // single source is passed, and it may be null.
                    if(multipleInputs) {
                        transformer.transform(runInputs, runOutputs);
                    } else {
                        transformer.transform(runInput, runOutputs);
                    }
                } catch(Throwable ex) {
                    // Any Throwable, including errors, becomes the worker's value so that
                    // finished() can rethrow it on the Swing thread.
                    object = ex;
                }
                cancelled = true;
                done[0] = true;
                return object;
            }

            public void finished() {
                // make sure the project didn't change
                if(FileMediator.getInstance().getCurrentProject() != project) {
                    return;
                }
                try {
                    Object object = getValue();
                    if(object instanceof Throwable) {
                        // Rethrowing sends a worker failure to the same catch as a failure while
                        // reporting.
                        throw (Throwable)object;
                    }
                    // Non-fatal errors reach the handler without throwing, so a run with warnings
                    // shows the transformNonFatal message.
                    hadNonFatal = tracker.isErrorOccurred();
                    String message = GuiResources.getDefaultString(
                            hadNonFatal ? "transformNonFatal" : "transformSuccessful");
                    GuiUtils.showInfoMessage(designer, message);
                } catch(Throwable ex) {
                    hadNonFatal = true;
                    ExceptionHelper.showException(designer, ex);
                } finally {
                    // A failure of either kind switches to the logger tab; an exception while
                    // selecting that tab is ignored.
                    if(hadNonFatal) {
                        showUtilityPane();
                        MainTabPane utilityPane =
                                designer.getCenterPane().getCurrentWindow().getMainTabPane();
                        try {
                            utilityPane.getTabbedPane().setSelectedComponent(
                                    utilityPane.getLoggerPane());
                        } catch(Exception ignored) {}
                    }
                }
            }
        };
        refreshTimer = new Timer(1000, new ActionListener() {
            final String monitorTitle =
                    GuiResources.getDefaultString("runMultipleResultsTransformMonitor");
            ProgressMonitor monitor = new ProgressMonitor(
                    designer, monitorTitle, null, 0, 100);
            int count = 0; // seconds
            public void actionPerformed(ActionEvent e) {
                // The timer stops when the user switches project, presses Cancel, or the worker
                // finishes. The worker is interrupted only in the first two cases.
                if(FileMediator.getInstance().getCurrentProject() != project ||
                        monitor.isCanceled() || done[0])
                {
                    monitor.close();
                    ((Timer)e.getSource()).stop();
                    if(!done[0]) {
                        worker.interrupt();
                    }
                } else {
                    // count goes up by one per tick, so the bar shows seconds out of 100. At 100,
                    // a new monitor that pops up at once takes over and counting restarts from 0.
                    count++;
                    monitor.setProgress(count);
                    if(count >= monitor.getMaximum()) {
                        // restart the monitor once it reaches its maximum
                        monitor = new ProgressMonitor(designer, monitorTitle, null, 0, 100);
                        monitor.setMillisToDecideToPopup(0);
                        monitor.setMillisToPopup(0);
                        count = 0;
                    }
                }
            }
        });
        refreshTimer.start();
        worker.start();
    }

    private void showTransformPane() {
        ToggleAction actionViewTransformPane =
                (ToggleAction)ViewTransformPaneAction.getAction();
        // When the pane's toggle is already selected nothing changes; otherwise the toggle is
        // selected and the ProjectWindow visible mask is updated with 2.
        if(!actionViewTransformPane.isSelected()) {
            actionViewTransformPane.setSelected(true);
            ProjectWindow.setVisibleMask(2, true);
        }
    }

    final void showUtilityPane() {
        ToggleAction actionViewUtilityPane =
                (ToggleAction)ViewUtilityPaneAction.getAction();
        // Same pattern as showTransformPane, using the utility pane toggle and mask value 4.
        if(!actionViewUtilityPane.isSelected()) {
            actionViewUtilityPane.setSelected(true);
            ProjectWindow.setVisibleMask(4, true);
        }
    }

    public static Action getAction() {
        // Created once with the multiResultsTransform icon and bound to the shared instance;
        // FileMediator.updateMenuState decides whether it is enabled.
        if(multiResultsAction == null) {
            Icon icon = GuiUtils.loadIcon("multiResultsTransform");
            multiResultsAction = Actions.createActionFromKey(getInstance(),
                    "runMultipleResultsTransform",
                    "runMultipleResultsTransformToolTip",
                    0, 0, icon);
        }

        return multiResultsAction;
    }

    protected static MultipleTransformAction getInstance() {
        if(instance == null) {
            instance = new MultipleTransformAction();
        }

        return instance;
    }
}
