package com.selverix.framework.gui.action;

import com.selverix.framework.gui.Actions;
import com.selverix.framework.gui.busy.GuiResources;
import com.selverix.framework.gui.busy.GuiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * Provides the shared help topics action as an action event handler, showing
 * the help file set through setFile(). The static methods provide access 
 * to the action and its wrapping action handler.
 * 
 *
 **/
 
public class HelpTopicsAction implements ActionListener {
    
    /**
     * Lazily created, shared static state with unsynchronized initialization.
     */
    private static Action    action;
    private static HelpTopicsAction instance;
    /**
     * Resolved help URL. It stays null until setFile is called, and actionPerformed passes it on
     * unchanged.
     */
    private static String file;  
    
    
    private HelpTopicsAction()
    {
        
    }
    
    public void actionPerformed(ActionEvent e)
    {
        GuiUtils.showHelp(file);
    }
    

    public static Action getAction()
    {        
        if (action == null) 
            action = Actions.helpTopicsAction(getInstance());
        
        return action;
    }
    
    protected static HelpTopicsAction getInstance()
    {
        if (instance == null) 
            instance = new HelpTopicsAction();
        
        return instance;
    }    

    /**
     * Stores the resolved URL, not the argument. The argument is looked up through GuiResources
     * and then turned into a help URL. It may be called before or after getAction, because the
     * field is read only when the action fires.
     */
    public static void setFile(String file) {
        String target = GuiResources.getDefaultString(file);
        HelpTopicsAction.file = GuiUtils.getHelpUrl(target);
    }
  
}
