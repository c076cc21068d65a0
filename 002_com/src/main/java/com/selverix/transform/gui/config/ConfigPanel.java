package com.selverix.transform.gui.config;

import com.selverix.framework.gui.HoverButton;
import com.selverix.framework.gui.PreferredHeightPanel;
import com.selverix.framework.gui.FileSelectorField;
import com.selverix.framework.gui.UndoTextField;
import com.selverix.framework.gui.TextHolder;
import com.selverix.framework.gui.option.OptionPanelProvider;
import com.selverix.framework.gui.tree.RootElementProvider;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;
import com.selverix.framework.gui.busy.ResourceException;
import com.selverix.transform.Preparser;
import com.selverix.transform.gui.ConfigPane;
import com.selverix.transform.gui.ContentPanel;
import com.selverix.transform.gui.MappingTree;
import com.selverix.transform.gui.SourceConfigPane;
import com.selverix.transform.gui.SourceTree;
import com.selverix.transform.gui.TargetPane;
import com.selverix.transform.gui.editors.InputField;
import com.selverix.transform.gui.editors.LabeledTextField;
import com.selverix.transform.gui.editors.IntegerField;
import com.selverix.transform.gui.model.DataFormat;
import com.selverix.transform.gui.model.FormatNode;
import com.selverix.transform.gui.model.ProjectModel;
import com.selverix.transform.gui.model.PdfSourceDef;
import com.selverix.transform.gui.tree.InputFieldPanel;
import com.selverix.transform.gui.tree.SourceNode;
import com.selverix.transform.gui.tree.TargetNode;
import com.selverix.transform.gui.util.ExceptionHelper;
import com.selverix.transform.util.xml.ParserHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;

/**
 * The base class for panels for editing the project settings. There are
 * inherited classes for different data formats.
 */
public abstract class ConfigPanel
    extends JPanel
    implements EntryEditor, OptionPanelProvider, RootElementProvider
{
    /**
     * The parent panel for this one.
     */
    protected DataFormatPanel host;

    /**
     * The FormatNode instance with the data
     * for the data format, edited by this panel.
     */
    protected FormatNode data;

    /**
     * Flag that indicates if the panel works in the project description
     * mode or in the general (data loading) mode.
     */
    protected boolean structureMode;

    /**
     * Flag that indicates whether to display the error messages.
     * It is cleared when the structure fails to load.
     */
    protected boolean showErrors = true;

    /**
     * The button for the structure loading action.
     */
    protected JButton resetButton;

    /**
     * The button for the instance loading action.
     */
    protected JButton editButton;

    /**
     * The check box which control the structure loading.
     */
    protected JCheckBox loadStructureBox;

    /**
     * Definitions for the pre-parser's parameter entry fields, if any.
     */
    protected Map parameterFields = null;

    /**
     * Created only by getFormatterPanel(); buildPreparserPanel calls that before it reads this
     * field directly, so the two must stay in that order.
     */
    private FormatterPanel formatterPanel;

    public DataFormatPanel getHost()
    {
        return host;
    }
       
    /**
     * Goes through the host on every call, so it always reflects the host's current project.
     */
    public ProjectModel getConfig()
    {
        return host.getFormatOptions();
    }

    public DataFormat getDataSource()
    {
        return host.getDataFormat();
    }

    public FormatNode getData()
    {
        return data;
    }

    /**
     * Replaces the edited data with a fresh empty node from newData(), dropping any previous one.
     */
    public FormatNode initData()
    {
        data = newData();
        return data;
    }
    
    /**
     * Created on first use and then reused, so every caller gets the same button bound to the
     * host's load-instance action.
     */
    public JButton getEditButton()
	{
		if ( editButton == null )
		{
			editButton = new HoverButton( host.getLoadInstanceAction() );
		}
		return editButton;
	}

    public JButton getResetButton()
    {
        if ( resetButton == null )
        {
            resetButton = new HoverButton( host.getLoadStructureAction() );
        }
        return resetButton;
    }
    
    public JCheckBox getLoadStructureBox()
	{
		if ( loadStructureBox == null )
		{
			loadStructureBox = GuiUtils.createCheckBox( "dataFormatLoadStructure", false );
		}
		return loadStructureBox;
	}
	
	/**
	 * Only acts in the general (data loading) mode. getLoadStructureBox() must have created the
	 * box first, since the field is read directly here.
	 */
	public void clearLoadStructure()
	{
		if ( !structureMode )
		{
			loadStructureBox.setSelected( false );
		}
	}
	
    protected ConfigPanel(
        DataFormatPanel host,
        boolean structureMode
    )
    {
        this.host = host;
        this.structureMode = structureMode;
    }

    /**
     * Builds the panel for the pre-parser configuration.
     */
    protected void buildPreparserPanel()
    {
        // With a pre-parser, one entry row is built per parameter type it reports. Without one,
        // only the formatter panel is offered, and only in an embedded host for non-structure
        // nodes.
        Preparser preparser = host.getSchema();
        if ( preparser != null )
        {
            Map parameters = preparser.getParameters(
                DataFormat.getFormatName( data.getType() )
            );
            // A null map adds no panel and leaves parameterFields as it was.
            if ( parameters != null )
            {
                parameterFields = new HashMap();
                // Collects every row label so they can all be given the same width once the rows
                // exist.
                Collection setLabels = new HashSet();
                JPanel panel = new PreferredHeightPanel();
                panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
                panel.setBorder( GuiUtils.createTitledBorder( "dataFormatPreparserParameters" ) );
                Iterator iter = parameters.entrySet().iterator();
                while ( iter.hasNext() )
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String param = (String) entry.getKey();
                    int type = ( (Integer) entry.getValue() ).intValue();
                    panel.add( createParameterRow( param, type, setLabels ) );
                    panel.add( Box.createVerticalStrut( 4 ) );
                }
                // Runs after the loop because it needs the complete set of labels.
                GuiUtils.equalizeSizes( setLabels );
                add( Box.createVerticalStrut( 8 ) );
                add( panel );
            }
        }
        else
        {
            if (
                host.isEmbedded() &&
                !( data instanceof PdfSourceDef )
            )
            {
                add( Box.createVerticalStrut( 8 ) );
                add( getFormatterPanel() );
                String formatter = data.getProperty(
                    "PDFAppendedPageFormatter"
                );
                // An absent property becomes an empty selection rather than null.
                if ( formatter == null )
                    formatter = "";
                formatterPanel.getFormatterCombo().setSelectedItem(
                    formatter
                );
                // FormatterPanel is stored with the entry fields, and collectData() casts every
                // stored value to TextHolder, so it must implement TextHolder.
                parameterFields = new HashMap();
                parameterFields.put(
                    "PDFAppendedPageFormatter",
                    formatterPanel
                );
            }
        }
    }

    private JPanel createParameterRow(
        String param,
        int type,
        Collection setLabels
    )
    {
        JPanel panel = new PreferredHeightPanel( new BorderLayout() );
        JLabel label = new JLabel( param + ": " );
        setLabels.add( label );
        Component component = null;
        // Null when the property is not set yet; it is passed to setText unchanged.
        String value = data.getProperty( param );

        // The parameter type as reported by the pre-parser.
        switch ( type )
        {
            case Preparser.FILE_PARAM:
                FileSelectorField filePanel = new LabeledTextField(
                    null,
                    null,
                    true
                );
                filePanel.setKeyLabel( label );
                filePanel.setText( value );
                component = filePanel;
                break;

            case Preparser.NODE_PARAM:
                InputFieldPanel treePanel = new InputFieldPanel(
                    this,
                    null,
                    null
                );
                treePanel.setKeyLabel( label );
                treePanel.setText( value );
                component = treePanel;
                break;

            case Preparser.INT_PARAM:
                com.selverix.framework.gui.IntegerField numberField = new IntegerField();
                numberField.setText( value );
                component = numberField;
                break;
                
            // Every type code other than 1, 2 and 3, including unknown ones, gets a plain text
            // field.
            default:
                UndoTextField textField = new InputField();
                textField.setText( value );
                component = textField;
        }
        panel.add( label, BorderLayout.WEST );
        panel.add( component, BorderLayout.CENTER );
        // Keyed by parameter name; collectData() writes each field's text back under the same key.
        parameterFields.put( param, component );
        return panel;
    }

    public FormatterPanel getFormatterPanel()
    {
        if ( formatterPanel == null )
        {
            formatterPanel = new FormatterPanel( "", getConfig() );
        }
        return formatterPanel;
    }

    /**
     * Collects the data from the GUI fields
     * in the proper subtype of FormatNode object.
     */
    public FormatNode collectData()
    {
        // Always starts from a new empty node, so only the properties held in parameterFields are
        // carried over. With no fields, the node keeps its defaults.
        FormatNode formatNode = newData();
        if ( parameterFields != null )
        {
            Iterator iter = parameterFields.entrySet().iterator();
            while ( iter.hasNext() )
            {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                TextHolder component = (TextHolder) entry.getValue();
                formatNode.setProperty( key, component.getText() );
            }
        }
        else return formatNode;
        return formatNode;
    }

    /**
     * Creates the empty instance of the format-specific object inherited
     * from the {@link com.selverix.transform.gui.model.FormatNode}.
     */
    protected abstract FormatNode newData();

    /**
     * Null when the data is not valid, and also when the structure could not be read.
     */
    public Element getRootElement()
    {
        if (validateInput())
        {
            return readStructure( collectData() );
        }
        return null;
    }

    /**
     * Loads the data from GUI to this object. Also tells the TargetPane
     * object to show the loaded structure tree.
     *
     * @param formatChanged true if the data source type was changed
     * @param forcedLoad true if the structure is to be loaded again
     * even when the settings are unchanged
     */
    public FormatNode load( 
		boolean formatChanged,
		boolean forcedLoad
	)
    {
        // Gather the new node.
        //
        FormatNode formatNode = collectData();
        
        // See if the user really wants to load a structure.
        //
        if (
    		structureMode && !formatChanged && data.hasStructureName()
		)
    	{
        	// Only asks when a structure is already named and the format type is unchanged.
        	// Changed settings take priority over a forced reload for choosing the message.
        	String keyMsg = null;
	        if ( !formatNode.isSameStructure( data ) )
	        {
	        	keyMsg = "configStructureSettingsChanged";
	        }
	        else
	        if ( forcedLoad )
	        {
	        	keyMsg = "configStructureReloading";
	        }
	        if ( keyMsg != null )
	        {
	        	String msg = GuiResources.getDefaultString( keyMsg );
	            int ret = GuiUtils.askYesNo( this, msg, true );
	            if ( ret == JOptionPane.NO_OPTION )
	            {
	            	// Declining aborts the whole load, so data stays as it was.
	            	return null;
	            }
	        }
		}
        else
        if (
        	!structureMode &&
        	formatNode.hasStructureName() &&
            formatNode.isEnabled() &&
            ((ConfigPane)host).
        		getConfiguration().getRootNode().getChildCount() > 0
        )
        {
            // Asks before a load would replace a mapping tree that already has content.
            String msg = GuiResources.getDefaultString(
            	"configStructureLoading" );
        	int ret = GuiUtils.askOkCancel( this, msg, true );
        	if ( ret == JOptionPane.CANCEL_OPTION )
        	{
        		// Cancel aborts the load. No keeps loading, but with the load-structure box
        		// cleared and the node collected again after that change.
        		return null;
        	}
        	else
        	if ( ret == JOptionPane.NO_OPTION )
        	{
        		// Clear the "Load structure" flag.
        		clearLoadStructure();
        		
                // Re-gather the new node.
                formatNode = collectData();
        	}
        }

        // See what structure tree is to be loaded: the common or the same source one.
        //
        SourceTree sourceTree = null;
        
        // See if this is the first time load.
        //
        boolean firstTime = SwingUtilities.getRoot( this ) == null;

	    // If no load allowed, skip loading.
	    //
	    if (
	    	(structureMode &&
		  		(
			    	firstTime ||
			    	formatChanged ||
			    	forcedLoad || 
			    	!formatNode.isSameStructure( data ) )
				) ||
			(
				!structureMode &&
	        	formatNode.hasStructureName() &&
	            ( firstTime || formatNode.isEnabled() )
	        )
	    )
	    {
    		// Parse the loaded schema.
        	//
	        Element structureRoot = readStructure( formatNode );
	        // Null can mean readStructure() already reported an exception and cleared showErrors,
	        // which suppresses this second dialog. In both cases data stays unchanged.
	        if ( structureRoot == null )
	        {
	            if ( showErrors )
	            {
	                String error = GuiResources.getDefaultString(
	                    "configStructureNullError"
	                );
	                GuiUtils.showErrorMessage( this, error, true );
	            }
	            return null;
	        }
	        
	        // Replace the top element with the one from structure, if any.
	        //
	        structureRoot = formatNode.copyElement( structureRoot );

	        // Load this schema to the structure pane.
	        //
	        if ( showErrors )
	        {
	            // Are we in the project description mode?
	            //
	            if ( structureMode )
	            {
	                // Fill the source tree with the structure data.
	                //
	                sourceTree = ((SourceConfigPane)host).getSourcePane().getTreePane().getTree();
	                // Rebuilds the source tree, so every target tree's mappings have to be
	                // remapped against the new root below.
	                SourceNode sourceRoot = sourceTree.loadTree( structureRoot, formatNode.isEditable() );

            		// Reset the corresponding fields for the target trees.
            		//
        			ProjectModel project = getConfig();
        			// Both lists are walked in step: the i-th target tree root belongs to the i-th
        			// target data format, so they must have the same length and order.
        			Iterator iter = project.targetTreeRoots.iterator();
        			Iterator iter1 = project.targetData.iterator();
        			boolean remapError = false;
            		while ( iter.hasNext() )
            		{
                		DefaultMutableTreeNode dummy = (DefaultMutableTreeNode) iter.next();
                		String id = ( (DataFormat) iter1.next() ).getName();
                		for (
                			Enumeration enumeration = dummy.children();
                			enumeration.hasMoreElements();
                		)
                		{
                    		TargetNode targetRoot = (TargetNode) enumeration.nextElement();        		
                    		// A true result marks a remapping problem. All trees are still
                    		// processed, and a single message follows at the end.
                    		if ( targetRoot.remap( project, sourceRoot, id ) )
                    		{
                                remapError = true;
                    		}
                		}
            		}
            		if ( remapError )
             		{
                        String error = GuiResources.getDefaultString(
                            "configStructureRemappingError"
                         );
                        GuiUtils.showErrorMessage( this, error );
             		}
	            }
	            else
	            {
			        // Apply format just loaded to all the mapping trees.
			        //
		            TargetPane elementPane = ((ConfigPane)host).getConfiguration();
		            // Passes firstTime so the tree pane knows whether this is the initial load.
		            elementPane.getStructureTreePane().getStructureTree().loadTree(
		            	structureRoot, firstTime );
		            // Cleared because the shown text belongs to the previous structure.
		            elementPane.getDataPane().showText( null );
	            }
			}
	    }
	    
	    // Apply new settings to the mapping trees.
	    //
	    if (
			!structureMode &&
			formatChanged &&
        	(
	            !formatNode.hasStructureName() ||
	            !formatNode.isEnabled() ||
	            !showErrors
	        )
		)
	    {  
            // Reached when the format changed but no structure was loaded (no name, disabled, or
            // the read failed). The new format settings are still applied to the current tree and
            // to all the others.
            TargetPane elementPane = ((ConfigPane)host).getConfiguration();
            MappingTree tree = elementPane.getStructureTreePane().getStructureTree();
            tree.applyDataFormat( formatNode );
            tree.applyDataFormatToAll( formatNode );
            
            // Clear the text pane.
            //
            elementPane.getDataPane().showText( null );
	    }

        // Save the new data structure.
        if (
        	forcedLoad ||
        	!formatNode.equals( data )
        )
        {
	        // setData() marks the project dirty, so an unchanged node is only stored when the
	        // reload was forced.
	        setData( formatNode );
        }
            
        // Either the new node or, when it equals the old one, the unchanged previous data.
        return data;
    }

    /**
     * Parses the structure described by the given format node.
     * @return the structure root element, or null if it could not be loaded.
     */
    public Element readStructure( FormatNode formatNode )
    {
        Element structureRoot = null;
        try
        {
            // Set again before every parse so that an earlier failure does not silence later
            // messages.
            showErrors = true;
            structureRoot = parseStructure( formatNode );
        }
        catch ( Exception ex )
        {
            // Cleared so that load() shows no second error and skips the tree updates; it then
            // applies the format settings directly if the format changed.
            showErrors = false;
            ExceptionHelper.showException(
                this,
                new ResourceException( "configStructureLoadError", ex )
            );
        }
        return structureRoot;
    }

    /**
     * Builds the structure element from the given format node.
     */
    protected Element parseStructure( FormatNode formatNode )
    throws Exception
    {
        return formatNode.buildElement( structureMode );
    }
    
    /**
     * Validates the data format.
     * @return true if the data format can be accepted.
     */
    public boolean isAcceptable( FormatNode formatNode ) 
    {
        // Accepts every node here; nothing in this class rejects one.
        return true;
    }

    /**
     * Sets the new edited data in the GUI, and updates the flag
     * <code>dirty</code> in the model containing this configuration panel.
     */
    public void setData( FormatNode formatNode )
    {
        data = formatNode;
        // Only a panel shown in a window marks the project dirty, so setting the initial data does
        // not count as an edit.
        if ( SwingUtilities.getRoot( this ) != null)
        {
        	getConfig().setDirty( true );
        }
    }

    /**
     * Shows the schema in the related text pane.
     * @param index the index of the structure file.
     */
    public void showStructure( int index )
    {
        try
        {
            String structureData = null;
            // Stays null for unstructured data or when no structure is named; the pane is still
            // loaded with the path of the given index.
            if ( data.isStructured() && data.hasStructureName() )
            {
                structureData = data.readStructure( index );
            }
            
            ContentPanel pane = null;
            if ( structureMode )
            {
                // The host is expected to be a SourceConfigPane in structure mode and a ConfigPane
                // otherwise; load() relies on the same casts.
                pane = ((SourceConfigPane)host).getSourcePane().getTextPane();
            }
            else
            {
                pane = ((ConfigPane)host).getConfiguration().getStructureTextPane();
            }
            if ( pane != null )
            {
                // index must be valid for getStructureFilePaths(), which this handler and the
                // IOException handler both index.
                String systemId = ParserHelper.getSystemID(
                    data.getStructureFilePaths()[ index ]
                );
                pane.load( structureData, data.getStructureSize( index ), systemId );
            }
        }
        catch ( IOException iex )
        {
            String filePath = data.getStructureFilePaths()[ index ];
            String error = GuiResources.format(
                "errorFileCannotOpen", new String[] { filePath } );
            GuiUtils.showErrorMessage( this, error, true );
        }
        catch ( Exception ex )
        {
            ExceptionHelper.showException(
                this,
                new ResourceException( "configStructureLoadError", ex ) );
        }
    }

    /**
     * Shows the external instance in the designated text pane.
     * @param index the index of the instance file.
     */
    public void showInstance( int index )
    {
        // Does nothing outside the structure mode.
        if ( structureMode )
        {
            try
            {
                // Stays empty when the data cannot be serialized. A null from readInstance() shows
                // the placeholder text instead.
                String instanceData = "";
                if ( data.canSerialize() )
                {
                    instanceData = data.readInstance( index );
                }
                ContentPanel dataPane =
                    ( (SourceConfigPane) this.host ).getSourcePane().
                        getDataPane();
                if ( dataPane != null )
                {
                    if ( instanceData != null )
                    {
                        String systemId = ParserHelper.getSystemID(
                            data.getInstanceFilePaths()[ index ]
                        );
                        dataPane.load( instanceData, data.getInstanceOffset( index ), systemId );
                    }
                    else
                    {
                        String str = GuiResources.getDefaultString(
                            "configPaneDataStructure"
                        );
                        dataPane.showText( str );
                    }
                }
            }
            catch ( Exception ex )
            {
                ExceptionHelper.showException(
                    this,
                    new ResourceException( "configInstanceLoadError", ex )
                );
            }
        }
    }

    /**
     * This panel offers no option panel.
     */
    public FileSelectorField getOptionPanel()
    {
        return null;
    }
	
	
    /**
     * Executed before starting to load data source to check if this operation
     * may be allowed in the current time.
     */
    public boolean isLoadAllowed( boolean forcedLoad )
    {
        // Always allows the load here.
        return true;
    }	
}
