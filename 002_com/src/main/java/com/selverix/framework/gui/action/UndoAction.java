/*
 * Lazily builds one shared undo Action through Actions.undoAction, backed by a single private
 * listener whose every event calls EditManager.undo(). getAction() creates both objects on its
 * first call and caches the Action's NAME value. getName() calls getAction() when no name is
 * cached, so either method can be called first.
 */
package com.selverix.framework.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * Provides the shared undo action as an action event handler.
 * The static methods provide access to the action and its wrapping action handler.
 * 
 *
 **/
 
public class UndoAction implements ActionListener {
    
    private static Action    action;
    private static UndoAction instance;
    private static String    name;
        
    
    
    private UndoAction()
    {
        
    }
    
    public void actionPerformed(ActionEvent e)
    {
        EditManager editMediator =  EditManager.getInstance();
        editMediator.undo();
    }
    

    public static Action getAction()
    {        
        if (action == null) {
            action = Actions.undoAction(getInstance());
            // The name is read only here, when the Action is built, so later changes to the
            // Action's NAME value are not seen by getName().
            name = (String) action.getValue (Action.NAME);
        }
        return action;
    }
   
    public static String getName() {
        
        if (name == null)
            getAction();
            
        return name;
    }
    
    
    
    protected static UndoAction getInstance()
    {
        if (instance == null) 
            instance = new UndoAction();
        
        return instance;
    }
    
}
