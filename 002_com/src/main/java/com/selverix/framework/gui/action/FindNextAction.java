/*
 * Lazily builds one shared find-next Action through Actions.findNextAction, backed by a single
 * private listener whose every event calls EditManager.findNext(). getAction() creates both
 * objects on its first call and caches the Action's NAME value. getName() calls getAction() when
 * no name is cached, so either method can be called first.
 */
package com.selverix.framework.gui.action;

import com.selverix.framework.gui.Actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * Find next action; asks the EditManager to find the next match.
 *
 **/
 
public class FindNextAction implements ActionListener {
    
    private static Action    action;
    private static FindNextAction instance;
    private static String    name;
       
    
    
    
    private FindNextAction()
    {
        
    }
    
    public void actionPerformed(ActionEvent e)
    {
        EditManager editMediator =  EditManager.getInstance();
        editMediator.findNext(); 
    }
    

    public static Action getAction()
    {        
        if (action == null) {
            action = Actions.findNextAction(getInstance());           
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
    
    
    
    protected static FindNextAction getInstance()
    {
        if (instance == null) 
            instance = new FindNextAction();
        
        return instance;
    }
   
}
