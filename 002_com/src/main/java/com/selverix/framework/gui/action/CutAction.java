package com.selverix.framework.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * Provides the shared cut action as an action event handler.
 * The static methods provide access to the action and its wrapping action handler.
 * 
 *
 **/
 
public class CutAction implements ActionListener{
    
    /**
     * One shared action per application, wrapping the singleton listener. It is created lazily
     * without synchronization.
     */
    private static Action    action;
    private static CutAction instance;

        
    
    private CutAction()
    {
        
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Every event calls cut on the shared EditManager.
        EditManager editMediator =  EditManager.getInstance();
        editMediator.cut();
    }
    

    public static Action getAction()
    {        
        // Built only once, so later calls return the same Action object.
        if (action == null) 
            action = Actions.cutAction(getInstance());
        
        return action;
    }
    
    protected static CutAction getInstance()
    {
        if (instance == null) 
            instance = new CutAction();
        
        return instance;
    }
  
}
