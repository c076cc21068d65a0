/*
 * Holds one step of a transformation: an integer action code plus an argument list that
 * DocumentEngine.runAction reads to choose and feed a handler. Equality and ordering look only at
 * the code, so two actions with the same code and different arguments count as equal. addArgument
 * is the deduplicating way to fill the list, and ACTION_START_OUTPUT has an extra rule that keys
 * leaves by their owning element. insertArgument and appendArgumentList add without any duplicate
 * check.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.tree.Leaf;
import com.selverix.transform.tree.MagicAttribute;
import com.selverix.transform.tree.MagicElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Action implements Comparable {

   public static final String ASCEND  ="ASCEND";
   public static final String DESCEND ="DESCEND";
   public static final String ZERO    ="0";
   public static final String ONE     ="1";
   public static final String TWO     ="2";
   public static final String PARENT  ="parent";
   public static final String LEAF    ="leaf";
   public static final int ACTION_START_OUTPUT   =0;
   public static final int ACTION_WRITE_RECORD   =1;
   public static final int ACTION_END_RECORD   =2;
   public static final int ACTION_FLUSH_RECORD   =3;
   public static final int ACTION_START_BUILDING   =4;
   public static final int ACTION_ADD_ELEMENT   =5;
   public static final int ACTION_6   =6;
   public static final int ACTION_LOOP   =7;
   public static final int ACTION_FILTER   =8;
   public static final int ACTION_UNIQUE   =9;
   public static final int ACTION_SORT  =10;
   public static final int ACTION_VISIBLE  =11;
   public static final int ACTION_ELIMINATE  =12;
   public static final int ACTION_GROUP_FUNCTION  =13;
   public static final int ACTION_FLUSH_PIPE_AGGREGATION  =14;
   public static final int ACTION_REMOVE  =15;
   public static final int ACTION_NEW_LOOP  =16;
   /**
    * Public and mutable through setActionCode, so changing the code also changes how the action
    * compares and which handler runs it.
    */
   public int actionCode;
   private List arguments;
   /**
    * IDs of the owning elements of leaves already accepted for ACTION_START_OUTPUT, used only as
    * the duplicate filter in addArgument.
    */
   private List nodeIds;
   
   public Action (int actionCode){
       this.actionCode = actionCode;
       this.arguments  = new ArrayList();
       this.nodeIds    = new ArrayList();
   }

   public void setActionCode(int actionCode){
    this.actionCode = actionCode;
   }

   public int getActionCode(){
       return actionCode;
   }

   public void addArguments(Collection args){
      arguments.addAll(args);
   }

   public void addArgument(Object argOb){
       // For ACTION_START_OUTPUT, leaf arguments are kept at most once per owning element ID, so a second
       // leaf under an element already listed is dropped even when it is a different leaf.
       if (argOb instanceof Leaf && actionCode == ACTION_START_OUTPUT){
           Leaf arg = (Leaf)argOb;
           // Both branches key on getUpper's ID. This branch covers an attribute whose owner is a
           // leaf element, and the else branch drops any leaf whose upper node is null.
           if (arg instanceof MagicAttribute && arg.getUpper() != null && ((MagicElement)arg.getUpper()).isLeaf()) {
              MagicElement grandParent = (MagicElement)arg.getUpper();
              if (!arguments.contains(arg) && !nodeIds.contains(grandParent.getID()) ) {
                   arguments.add(arg);
                   nodeIds.add(grandParent.getID());
              }
           }else{
              MagicElement parent = (MagicElement)arg.getUpper();
              if(!arguments.contains(arg) && parent != null && !nodeIds.contains(parent.getID())){
                   arguments.add(arg);
                   nodeIds.add(parent.getID());
              }

           }
        }else if (argOb instanceof List) {
            // A List argument replaces the whole argument list with that same instance, so later
            // changes to it show through here. nodeIds is not cleared.
            arguments = (List)argOb;
        }else{
            // Other objects are deduplicated with equals. For Action arguments this means any
            // action with the same code.
            if(!arguments.contains(argOb))
               arguments.add(argOb);
        }
   }

   public void insertArgument(Object argObject , int index ){

       // Adds with no duplicate check; index must be between 0 and the current size.
       arguments.add(index, argObject);
   }
   public void appendArgumentList(List nextArgument){
       // Unlike addArgument, a list passed here becomes a single element of the argument list
       // instead of replacing it.
       arguments.add(nextArgument);
   }


   /**
    * Orders by code ascending, for example ACTION_FLUSH_RECORD (3) against ACTION_SORT (10) gives
    * -7; a non-Action compares as equal.
    */
   public int compareTo(Object o){
       if (o instanceof Action){
           return actionCode-((Action)o).getActionCode();
       }else
           return 0;
   }

   /**
    * A constant hash stays consistent with the code-only equals, at the cost of every Action
    * sharing one hash bucket.
    */
   public int hashCode(){
       return 0;
   }

   public boolean equals(Object object){
       if (object instanceof Action) {
           return actionCode == ((Action)object).getActionCode();
       }else
           return false;
   }

   public List getArguments(){
       return arguments;
   }

   /**
    * Produces one line for the code and then one line per argument, using each argument's
    * toString.
    */
   public String describe(){
       StringBuffer sb = new StringBuffer(256);
       sb.append("Action code: "+actionCode+"\n");
       for (Iterator it = arguments.iterator(); it.hasNext(); ) {
            sb.append("Argument: "+it.next()+"\n");
       }
       return sb.toString();
   }
}
