package com.selverix.transform.gui.config;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.ToggleAction;
import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.transform.gui.ProjectWindow;
import com.selverix.transform.gui.action.ViewProjectPaneAction;
import com.selverix.transform.gui.model.ProjectModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * The panel that shows the ComboBox with the list of XML fragments
 * that specify various XBRL scenarios and allows selecting one
 * of those.
 */
public class ScenarioPanel
    extends PreferredHeightPanel
{
    /**
     * Back pointers to the scenario tabs, for quick access.
     */
    private static Map scenarioTabs = new HashMap();
    /**
     * The map holds one ScenarioTabs per project and is added to ProjectModel.registry alongside
     * the panel map.
     */
    static
    {
        ProjectModel.registry.add( scenarioTabs );
    }

    /**
     * Back pointers to the panels of scenario lists, for quick access.
     * This registry is maintained to allow keeping the scenario boxes
     * in sync with the scenario tabs.
     */
    private static Map panelsByProject = new HashMap();
    static
    {
        // Each project maps to a set of weak references, so the registry does not keep closed
        // panels reachable.
        ProjectModel.registry.add( panelsByProject );
    }

    /**
     * The ComboBox that lists available xbrl scenario tabs indexes.
     */
    JComboBox scenarioBox;

    /**
     * The button that switches to the scenario details.
     */
    private JButton detailButton;

    /**
     * The button that creates new scenario tab and switches to it.
     */
    private JButton newButton;

    /**
     * The action associated with the detail button.
     */
    private Action detailAction;

    /**
     * The action associated with the new scenario button.
     */
    private Action newAction;

    /**
     * The convenience back pointer to the project being edited.
     */
    ProjectModel project;

    /**
     * Creates the panel with the ComboBox showing the list of scenario tab
     * indexes.
     */
    public ScenarioPanel(
        String scenario,
        ProjectModel project
    )
    {
        super( new BorderLayout() );
        setBorder( GuiUtils.createTitledBorder( "xbrlScenario" ) );

        this.project = project;
                
        // Save the panel in the registry.
        Set setPanel = ( Set )panelsByProject.get( project );
        if ( setPanel == null )
        {
            setPanel = new HashSet();
            panelsByProject.put( project, setPanel );
        }
        // WeakReference does not override equals, so every new panel adds its own entry even for
        // the same project.
        setPanel.add( new WeakReference( this ) );
        
        // Put the box with the link to the defaults page and the new button.
        JPanel p = new JPanel();
        p.setLayout( new BoxLayout( p, BoxLayout.Y_AXIS ) );
        p.add( Box.createVerticalGlue() );
        // getScenarioBox() creates the box, so it has to run before the field is used on the next
        // line.
        p.add( getScenarioBox() );
        scenarioBox.setSelectedItem( scenario );
        p.add( Box.createVerticalGlue() );
        add( p, BorderLayout.CENTER );
        p = new JPanel();
        p.setLayout( new BoxLayout( p, BoxLayout.X_AXIS ) );
        p.add( getDetailButton() );
        p.add( Box.createHorizontalStrut( 10 ) );
        p.add( getNewButton() );
        add( p, BorderLayout.EAST );
    }

    /**
     * Creates the ComboBox that strores the list of indexes of scenario
     * fragments.
     */
    public JComboBox getScenarioBox()
    {
        if ( scenarioBox == null )
        {
            scenarioBox = new JComboBox();
            ScenarioTabs scenarioTabbedPane = getTabs( project );
            String[] scenarioIDs = null;
            if ( scenarioTabbedPane != null )
            {
                // The list starts with an empty entry, so box index k stands for tab k - 1.
                // Without registered tabs, a single default name with suffix "_1" is offered after
                // the empty entry.
                scenarioIDs = scenarioTabbedPane.getTitlesWithEmptyFirst();
            }
            else
            {
                String tab = GuiResources.getDefaultString(
                    "xbrlScenarioTabDefaultName" );
                scenarioIDs = new String[] {
                    "", tab + "_1"
                };
            }
            scenarioBox.setModel( new DefaultComboBoxModel( scenarioIDs ) );
        }
        return scenarioBox;
    }
    
    public JButton getDetailButton()
    {
        if ( detailButton == null )
        {
            detailButton = new HoverButton( getDetailAction() );
        }
        return detailButton;
    }

    public Action getDetailAction()
    {
        if ( detailAction == null )
        {
            ActionListener listener = new ActionListener()
            {
                public void actionPerformed( ActionEvent ae )
                {
                    int index = scenarioBox.getSelectedIndex();
                    // Index 0 is the empty entry and opens nothing.
                    if ( index > 0 )
                    {
                        openProjectView();

                        ScenarioTabs scenarioTabbedPane = getTabs(
                            project );
                        scenarioTabbedPane.setSelectedIndex( index - 1 );
                        ( ( XbrlScenarioPanel )scenarioTabbedPane.getComponentAt(
                            index - 1 ) ).getScenarioXmlField().requestFocus();
                    }
                }
            };                    
            detailAction = Actions.createActionNoIcon(
                listener, "configPanelDetail", null, 0, 0 );
        }
        return detailAction;
    }

    public JButton getNewButton()
    {
        if ( newButton == null )
        {
            newButton = new HoverButton( getNewAction() );
        }
        return newButton;
    }

    public Action getNewAction()
    {
        if ( newAction == null )
        {
            ActionListener listener = new ActionListener()
            {
                public void actionPerformed( ActionEvent ae )
                {
                    openProjectView();

                    ScenarioTabs scenarioTabbedPane = getTabs( project );
                    // The new tab is appended at the end; the box index is one higher because of
                    // the leading empty entry. Tabs must already be registered for the project.
                    int index = scenarioTabbedPane.getTabCount();
                    scenarioTabbedPane.insertNewTab( index );
                    getScenarioBox().setSelectedIndex( index + 1 );
                    ( ( XbrlScenarioPanel )scenarioTabbedPane.getComponentAt(
                        index ) ).getScenarioXmlField().requestFocus();
                }
            };                    
            newAction = Actions.createActionNoIcon(
                listener, "configPanelNew", null, 0, 0 );
        }
        return newAction;
    }

    /**
     * Activates the Project View pane in case if it's not active.
     */
    void openProjectView()
    {
        ToggleAction actionViewProjectPane =
            ( ToggleAction )ViewProjectPaneAction.getAction();
        if ( !actionViewProjectPane.isSelected() )
        {
            actionViewProjectPane.setSelected( true );
            
            ProjectWindow.setVisibleMask(
                1,
                true
            );
        }

        // Fired on every call, even when the project view was already selected.
        project.listener.getTabs().showTab(
            65536
        );
    }

    /**
     * Registers the scenario tabs of the given project.
     */
    public static void registerTabs(
        ScenarioTabs scenarioTabbedPane,
        ProjectModel project
    )
    {
        // Replaces any tabs registered earlier for the same project.
        scenarioTabs.put( project, scenarioTabbedPane );
    }
    
    /**
     * Returns the scenario tabs registered for the project, or null if none.
     */
    static ScenarioTabs getTabs( ProjectModel project )
    {
        return ( ScenarioTabs )scenarioTabs.get( project );
    }
    
    /**
     * Refreshes the list of options displayed at the ComboBoxes
     * with the scenario tab indexes.
     * @param project the model whose scenario combo boxes need update.
     */
    public static void refreshScenarioBoxes(
        ProjectModel project
    )
    {
        // Returns quietly when there are no tabs or no panels for the project.
        ScenarioTabs scenarioTabbedPane = getTabs( project );
        if ( scenarioTabbedPane == null )
            return;
        Set setPanel = ( Set )panelsByProject.get( project );
        if ( setPanel == null )
            return;

        // Build the list of values.
        String[] scenarioIDs = scenarioTabbedPane.getTitlesWithEmptyFirst();
        
        // Update all the panels in the registry.
        Iterator iter = setPanel.iterator();
        while ( iter.hasNext() )
        {
            WeakReference wr = ( WeakReference )iter.next();
            ScenarioPanel panel = ( ScenarioPanel )wr.get();
            if ( panel == null )
            {
                // Drops panels that were garbage collected and panels no longer placed in a
                // window.
                iter.remove();
            }
            else
            if ( SwingUtilities.getRoot( panel ) == null )
            {
                iter.remove();
            }
            else
            {
                // Keeps the previous selection position; -1 becomes 0, the empty entry.
                int index = panel.scenarioBox.getSelectedIndex(); 
                panel.scenarioBox.setModel(
                    new DefaultComboBoxModel( scenarioIDs )
                );
                // An empty list leaves nothing selected.
                if ( scenarioIDs.length == 0 )
                {
                    panel.scenarioBox.setSelectedIndex( -1 );
                }
                else
                {
                    if ( index == -1 )
                        index = 0;
                    // An index past the end of a shorter list makes setSelectedIndex throw
                    // IllegalArgumentException. It is ignored, and the new model's default
                    // selection of its first entry remains.
                    try
                    {
                        panel.scenarioBox.setSelectedIndex( index );
                    }
                    catch ( Exception ex )
                    {}
                }
            }
        }
    }
}
