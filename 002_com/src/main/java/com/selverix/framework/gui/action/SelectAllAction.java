package com.selverix.framework.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * Provides the shared select all action as an action event handler.
 * The static methods provide access to the action and its wrapping action handler.
 *  @see Actions
 *
 **/
 

public class SelectAllAction implements ActionListener {
    
    /**
     * One shared action per application, wrapping the singleton listener. It is created lazily
     * without synchronization.
     */
    private static Action    action;
    private static SelectAllAction instance;

        
    
    private SelectAllAction()
    {
        
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Every event calls selectAll on the shared EditManager.
        EditManager editMediator =  EditManager.getInstance();
        editMediator.selectAll();
    }
    

    public static Action getAction()
    {        
        // Built only once, so later calls return the same Action object.
        if (action == null) 
            action = Actions.selectAllAction(getInstance());
        
        return action;
    }
    
    protected static SelectAllAction getInstance()
    {
        if (instance == null) 
            instance = new SelectAllAction();
        
        return instance;
    }
   
  
}
