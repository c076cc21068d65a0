package com.selverix.framework.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * Provides the shared delete action as an action event handler.
 * The static methods provide access to the action and its wrapping action handler.
 * 
 *
 **/
 
public class DeleteAction implements ActionListener {
    
    /**
     * One shared action per application, wrapping the singleton listener. It is created lazily
     * without synchronization.
     */
    private static Action    action;
    private static DeleteAction instance; 
    
    
    private DeleteAction()
    {
        
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Every event calls delete on the shared EditManager.
        EditManager editMediator =  EditManager.getInstance();
        editMediator.delete();
    }
    

    public static Action getAction()
    {        
        // Built only once, so later calls return the same Action object.
        if (action == null) 
            action = Actions.deleteAction(getInstance());
        
        return action;
    }
    
    protected static DeleteAction getInstance()
    {
        if (instance == null) 
            instance = new DeleteAction();
        
        return instance;
    }
 
}
