package com.selverix.framework.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * Provides the shared find action as an action event handler.
 * The static methods provide access to the action and its wrapping action handler.
 * 
 *
 **/
 
 public class FindAction implements ActionListener {
    
    /**
     * One shared action per application, wrapping the singleton listener. It is created lazily
     * without synchronization.
     */
    private static Action    action;
    private static FindAction instance;
 
    
    
    private FindAction()
    {
        
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Every event calls find on the shared EditManager.
        EditManager editMediator =  EditManager.getInstance();
        editMediator.find();
    }
    

    public static Action getAction()
    {        
        // Built only once, so later calls return the same Action object.
        if (action == null) 
            action = Actions.findAction(getInstance());
        
        return action;
    }
    
    protected static FindAction getInstance()
    {
        if (instance == null) 
            instance = new FindAction();
        
        return instance;
    }
   
  
}
