/*
 * Receives SAX-style start, end and character events keyed by an Integer hash of the element path.
 * For each event it looks up that key's action lists from the target and dispatches each action to
 * record output, loop lists, DOM subtree building or group functions. Element text collects in
 * textBuffer and attribute text sits in attrValue; every reader prefers attrValue when it is set.
 * sourceMap holds the current value per source key, and copyFunction and copyExpression snapshot
 * template functions against those values and the collected loop nodes. Subclasses supply the
 * record steps, and setEnvironment and setOutputHandler must run before setErrorHandler.
 */
package com.selverix.transform.kernel;

import com.selverix.transform.ErrorHandler;
import com.selverix.transform.TransformException;
import com.selverix.transform.kernel.output.OutputHandler;
import com.selverix.transform.kernel.output.OutputException;
import com.selverix.transform.kernel.process.Processor;
import com.selverix.transform.template.Expression;
import com.selverix.transform.template.Function;
import com.selverix.transform.template.GroupFunction;
import com.selverix.transform.template.Target;
import com.selverix.transform.template.TemplateConstant;
import com.selverix.transform.tree.Field;
import com.selverix.transform.tree.Leaf;
import com.selverix.transform.tree.MagicBoolean;
import com.selverix.transform.tree.MagicElement;
import com.selverix.transform.tree.SimpleField;
import com.selverix.transform.tree.Variable;
import com.selverix.transform.tree.W3CDocument;
import com.selverix.transform.util.expression.Token;
import com.selverix.transform.util.xml.W3CNodeBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;

public abstract class AbstractEngine implements Engine
{
   /**
    * Key of the node whose actions are running: startElement sets it to the element hash, switches
    * it to a per-attribute key during attribute actions, then restores it, and saveField stores
    * under it.
    */
   protected Integer hashKey;

   /**
    * Current value per source key; resetFields and clearPending put new empty SimpleField objects
    * into existing entries instead of removing keys, so the key set stays the same.
    */
   protected Map sourceMap;

   protected Map startActions;

   protected Map endActions;

   /**
    * Node lists per loop key: newLoop starts a fresh list, addElement appends built nodes and
    * copyFunction reads them as DOM function arguments.
    */
   protected Map targetLoops;

   protected Map targetElements;

   protected Map targetFlags;

   /**
    * Source keys queued by addInstances, held without duplicates, whose values are emptied at the
    * next endElement.
    */
   protected List pendingFields;

   /**
    * Character data since the last element start or end; both handlers clear it at their end, so
    * it only ever holds text found between two adjacent tags.
    */
   protected StringBuffer textBuffer;

   /**
    * Non-null only while the actions for one attribute run inside startElement.
    */
   protected String attrValue;

   /**
    * Scratch buffer for building attribute key strings, emptied after each use.
    */
   protected StringBuffer hashBuffer;

   protected Map newInstances;

   protected W3CDocument document;

   protected OutputHandler outputHandler = null;
   
   protected Processor groupProcessor = null;
   
   protected boolean pipeline = true;

   protected boolean hasProcessor = false;

   protected TransformRegistry runningEnv = null;
   
   protected String id;
   
   protected W3CNodeBuilder nodeBuilder;

   /**
    * While true, character and element events are also fed to nodeBuilder; the start-building
    * action sets it and addElement clears it once the builder reports it is done.
    */
   protected boolean building = false;

   protected AbstractEngine(Target target) throws TransformException
   {
      // initialize all the variables
      sourceMap = target.getSourceMap();
      // Only sourceMap is needed here, so resetting before the other maps are read is fine; every
      // entry becomes an empty field.
      resetFields();
      startActions = target.getStartActions();
      endActions = target.getEndActions();
      targetLoops = target.getTargetLoops();
      targetElements = target.getTargetElements();
      newInstances = target.getNewInstance();
      pendingFields = new ArrayList();
      targetFlags = target.getTargetFlags();
      hashBuffer = new StringBuffer();
      textBuffer = new StringBuffer();
      document = new W3CDocument();
      nodeBuilder = new W3CNodeBuilder(document);
      id = target.getID();
   }

   abstract public void startOutput(List args) throws TransformException ;

   abstract public void writeRecord(List args) throws TransformException ;

   abstract public void endRecord(List args) throws TransformException ;

   abstract public void flushRecord(List args) throws TransformException, OutputException ;

   @Override
   abstract public void finish() throws TransformException, OutputException ;

   @Override
   public void characters(char[] ch, int start, int length)
   {
      // Appends rather than replaces, so a text node split across several callbacks accumulates
      // until the next element event clears the buffer.
      textBuffer.append(ch, start, length);
      if (building)
      {
          nodeBuilder.characters(ch, start, length);
      }
   }

   @Override
   public void startElement(Integer hashcode, String namespaceURI, String localName,
         String qName, Attributes attributes) throws TransformException, OutputException
   {
         hashKey = hashcode;
      // Element actions run first with attrValue null, so field actions here read textBuffer,
      // which still holds the text that came just before this tag.
      List actionList = (ArrayList) startActions.get(hashKey);
      if (actionList != null)
      {
         for (int i = 0; i < actionList.size(); i++)
         {
            Action action = (Action) actionList.get(i);
            processAction(action);
         }
      }
      if (attributes != null)
      {
         int n = attributes.getLength();
         if (n > 0)
         {
            for (int j = 0; j < n; j++)
            {
               String attrName = attributes.getLocalName(j);
               // Falls back to the qualified name when the parser reports no local name, as SAX
               // parsers do when namespace processing is off.
               if (attrName == null || attrName.length() == 0)
               {
                   attrName = attributes.getQName(j);
               }

               // The attribute key is the String hash of element hash, "@" and attribute name;
               // element hash 42 with attribute id gives the string "42@id", whose hashCode is the
               // lookup key.
               String hashString = hashBuffer.append(hashcode.toString())
                     .append("@").append(attrName).toString();
               hashKey = new Integer(hashString.hashCode());

               hashBuffer.delete(0, hashBuffer.length());
               actionList = (ArrayList) startActions.get(hashKey);

               attrValue = attributes.getValue(j);
               if (actionList != null)
               {
                  for (int i = 0; i < actionList.size(); i++)
                  {
                        Action action = (Action) actionList.get(i);
                        processAction(action);
                  }
               }
               // Reset after each attribute so later readers go back to textBuffer.
               attrValue = null;
            }
            // Restores the element key once all attributes have been handled.
            hashKey = hashcode;
         }
      }
      if (building)
      {
         // Runs after the actions, so a start-building action on this element makes the element
         // itself the first node the builder receives.
         nodeBuilder.startElement(namespaceURI, localName, qName, attributes);
      }

      clearBuffer(textBuffer);

      return;
   }

   /**
    * Inside an attribute action the field gets the attribute value; otherwise it gets the text
    * buffered since the last element event.
    */
   public void setFieldValue(SimpleField fieldToSetValue)
   {
      if(attrValue == null)
          fieldToSetValue.setValue(textBuffer.toString());
      else
          fieldToSetValue.setValue(attrValue);
   }

   /**
    * Puts a new field under hashKey instead of changing the existing one, so a field object
    * already captured elsewhere, such as an argument bound by copyFunction, keeps its old value.
    */
   public void saveField()
   {
      SimpleField oldField = (SimpleField) sourceMap.get(hashKey);
      SimpleField newField = new SimpleField();
      if(attrValue == null)
          newField.setValue(textBuffer.toString());
      else
          newField.setValue(attrValue);

      sourceMap.put(hashKey, newField);
   }

   @Override
   public void endElement(Integer hashcode, String namespaceURI, String localName,
         String qName) throws TransformException, OutputException
   {
      if (building)
      {
         // The builder sees the end tag before the actions run, so an add-element action here
         // finds the element complete.
         nodeBuilder.endElement(namespaceURI, localName, qName);
      }
      hashKey = hashcode;
      List actionList = (ArrayList) endActions.get(hashcode);
      if (actionList != null)
      {
         for (int i = 0; i < actionList.size(); i++)
         {
               Action action = (Action) actionList.get(i);
               // this is used to remove the action list when action do not need
               // to do next two actionList
               if (processAction(action))
               {
                  actionList.remove(i);
               }
         }
      }

      // Pending fields are emptied only after the end actions ran, so those actions still see the
      // values collected inside the element.
      clearPending();

      clearBuffer(textBuffer);
   }

   /**
    * Dispatches on the action code; unknown codes do nothing. The returned flag tells endElement
    * to drop the action, and it is false on every path here.
    */
   public boolean processAction(Action action) throws TransformException, OutputException
   {
      int actionCode = action.getActionCode();
      List arguments = action.getArguments();
      boolean remove = false;
      switch (actionCode)
      {
      case Action.ACTION_START_OUTPUT:
         // start output
         startOutput(arguments);
         break;

      case Action.ACTION_WRITE_RECORD:
         // write record
         writeRecord(arguments);
         break;

      case Action.ACTION_END_RECORD:
         // end record
         endRecord(arguments);
         break;

      case Action.ACTION_FLUSH_RECORD:
         // flush record
         flushRecord(arguments);
         break;

      case Action.ACTION_START_BUILDING:
         // start building a DOM subtree
         building = true;
         break;

      case Action.ACTION_ADD_ELEMENT:
         // add the built element
         addElement(arguments);
         break;

      case Action.ACTION_GROUP_FUNCTION:
         // group function
         groupProcess(arguments);
         break;

      case Action.ACTION_NEW_LOOP:
         // new loop
         newLoop(arguments);
         break;

      default:

         break;
      }
      return remove;
   }


   /**
    * Starts an empty list for each key in args, replacing any list collected earlier under that
    * key.
    */
   protected void newLoop(List args)
   {
      int size = args.size();
      for (int i = 0; i < size; i++)
      {
         Object key = args.get(i);
         List list = new ArrayList();
         targetLoops.put(key, list);
      }
   }

   /**
    * A finished tree is taken as is and ends building; an unfinished one is deep-copied so later
    * events do not change the stored node. The same node object goes into every listed loop, and
    * each elementID needs a list from newLoop first, else the add throws NullPointerException.
    */
   protected void addElement(List args)
   {
      Node builtElement;
      if (nodeBuilder.isDone())
      {
         building = false;
         builtElement = nodeBuilder.getBuildedNode();
      }
      else
      {
         builtElement = nodeBuilder.getBuildedNode().cloneNode(true);
      }
      for (int i = 0; i < args.size(); i++)
      {  
          Integer elementID = (Integer) args.get(i);
          List targetArray = (List) targetLoops.get(elementID);         
          targetArray.add(builtElement);          
      }
   }

   /**
    * Each queued key gets a new empty field, then the queue is cleared so the next element starts
    * with none.
    */
   public void clearPending()
   {
      int n = pendingFields.size();

      if (n > 0)
      {
         for (int i = 0; i < n; i++)
         {
            Integer fieldKey = (Integer) pendingFields.get(i);
            SimpleField oldField = (SimpleField) sourceMap.get(fieldKey);
            SimpleField newField = new SimpleField();
            sourceMap.put(fieldKey, newField);
         }
         pendingFields.clear();
      }
   }


   /**
    * Linear search keeps each key once, so a key queued twice is emptied once.
    */
   public void addPending(Object sourceHash)
   {
      if (pendingFields.indexOf(sourceHash) == -1)
      {
         pendingFields.add(sourceHash);
      }
   }

   /**
    * Queues the source keys registered for the block's context so their values are emptied at the
    * next element end; a context with no entry queues nothing.
    */
   public void addInstances(MagicElement block)
   {
      List instances = (List) newInstances.get(block.getContext());
      if (instances != null)
      {
         int n = instances.size();
         for (int i = 0; i < n; i++)
         {
            addPending(instances.get(i));
         }
      }
   }

   public void clearBuffer(StringBuffer sb)
   {
      if (sb.length() > 0)
      {
         sb.delete(0, sb.length());
      }
   }

   @Override
   public void setOutputHandler(OutputHandler handler)
   {
      outputHandler = handler;
   }
   
   @Override
   public OutputHandler getOutputHandler()
   {
	   return outputHandler;
   }

   @Override
   public void setProcessor(Processor processor)
   {
      groupProcessor = processor;
      // Recorded so reset only resets a processor when one was set.
      hasProcessor = true;
   }

   @Override
   public void setEnabled(boolean isPipeline)
   {
      pipeline = isPipeline;
   }

   /**
    * Group functions are returned unchanged rather than copied. Other functions become a new
    * Function bound to runningEnv and the old target, with arguments copied: nested functions and
    * expressions recursively, variables and constants by reference, and plain source fields
    * replaced by the object now in sourceMap.
    */
   public SimpleField copyFunction(SimpleField oldField)
   {
         Function oldFunction = (Function) oldField;
      Function newFunction;

      if (oldFunction instanceof GroupFunction)
      {
         newFunction = oldFunction;
      }
      else if (oldFunction.getIsDOM())
      {
         String funcName = oldFunction.getName();
         newFunction = new Function(oldFunction);
         newFunction.setTarget(oldFunction.getTarget());
         newFunction.setRunningEnv(runningEnv);

         Object[] arguments = oldFunction.getArguments();
         int n = arguments.length;
         Object[] newArguments = new Object[n];

         Field arg = (Field) arguments[0];
         // For DOM functions the first argument names a loop context, and its node list replaces
         // it.
         List nodes = (List) targetLoops.get(arg.getContext());

         // For the names at indexes 1, 3 and 4 the argument is the latest node: with three nodes
         // it is nodes.get(2), and with no list or an empty list it is null.
         if (funcName.equals(TemplateConstant.DOM_FUNCTION[1])
               || funcName.equals(TemplateConstant.DOM_FUNCTION[3])
               || funcName.equals(TemplateConstant.DOM_FUNCTION[4]))
         {
            int size;
            if ((nodes != null) && ((size = nodes.size()) > 0))
            {
               newArguments[0] = nodes.get(size - 1);
            }
            else
            {
               newArguments[0] = null;
            }
         }
         else if (funcName.equals(TemplateConstant.DOM_FUNCTION[0])
               || funcName.equals(TemplateConstant.DOM_FUNCTION[2]))
         {
            // For indexes 0 and 2 the whole list is passed, which is null if no loop has started
            // for that context; any other DOM name leaves the first argument null.
            newArguments[0] = nodes;
         }

         for (int i = 1; i < n; i++)
         {
            Field tempField = (Field) arguments[i];
            if (!tempField.isConstant())
            {
               if (tempField instanceof Function)
               {
                  newArguments[i] = copyFunction(tempField);
               }
               else if (tempField instanceof Variable)
               {
                  newArguments[i] = tempField;
               }
               else if (tempField instanceof Expression)
               {
                  newArguments[i] = copyExpression((Expression) tempField);
               }
               else
               {
                  // Binds the value for this record: later saveField or clearPending calls put new
                  // objects into the map, so the copy keeps this one.
                  newArguments[i] = sourceMap.get(tempField.getContext());
               }
            }
            else if (tempField instanceof Expression)
            {
               // In the DOM branch a constant expression is still copied, while the branch below
               // passes every constant through as it is.
               newArguments[i] = copyExpression((Expression) tempField);
            }
            else
            {
               newArguments[i] = tempField;
            }
         }
         newFunction.setArguments(newArguments);
      }
      else
      {
         newFunction = new Function(oldFunction);
         newFunction.setRunningEnv(runningEnv);
         newFunction.setTarget(oldFunction.getTarget());

         Object[] arguments = oldFunction.getArguments();
         int n = arguments.length;
         Object[] newArguments = new Object[n];

         for (int i = 0; i < n; i++)
         {
            Field tempField = (Field) arguments[i];
            if (!tempField.isConstant())
            {
               if (tempField instanceof Function)
               {
                  Function childFunction = (Function) copyFunction(tempField);
                  newArguments[i] = childFunction;
               }
               else if (tempField instanceof Variable)
               {
                  newArguments[i] = tempField;
               }
               else if (tempField instanceof Expression)
               {
                  newArguments[i] = copyExpression((Expression) tempField);
               }
               else
               {
                  newArguments[i] = sourceMap.get(tempField.getContext());
               }
            }
            else
            {
               newArguments[i] = tempField;
            }
         }
         newFunction.setArguments(newArguments);
      }
      return newFunction;
   }

   /**
    * Tokens are kept by reference and fields follow the same rules as function arguments; an
    * argument that is neither stays null in the copy.
    */
   public SimpleField copyExpression(Expression oldExpression)
   {
      Object[] arguments = oldExpression.getArguments();
      int n = arguments.length;
      Object[] newArguments = new Object[n];
      for (int i = 0; i < n; i++)
      {
         Object tempArg = arguments[i];
         if (tempArg instanceof Token)
         {
            newArguments[i] = tempArg;
         }
         else if (tempArg instanceof Field)
         {
            Field tempField = (Field) tempArg;

            if (!tempField.isConstant())
            {
               if (tempField instanceof Function)
               {
                  newArguments[i] = copyFunction(tempField);
               }
               else if (tempField instanceof Variable)
               {
                  newArguments[i] = tempField;
               }
               else if (tempField instanceof Expression)
               {
                  newArguments[i] = copyExpression((Expression) tempField);
               }
               else
               {
                  newArguments[i] = sourceMap.get(tempField.getContext());
               }
            }
            else
            {
               newArguments[i] = tempField;
            }
         }
      }
      Expression retExpression = new Expression(newArguments);
      retExpression.setRunningEnv(runningEnv);
      return retExpression;
   }


   @Override
   public void reset()
   {
      // Empties every source field and clears every flag, then resets the output handler and, when
      // one was set, the group processor; setOutputHandler must have run first.
      resetFields();
      resetFlags();
      outputHandler.reset();
      if (hasProcessor)
      {
          groupProcessor.reset();
      }
   }

   public void resetFields()
   {
      Iterator entrys = this.sourceMap.entrySet().iterator();
      while (entrys.hasNext())
      {
          Map.Entry tempEntry = (Map.Entry) entrys.next();
          SimpleField newField = new SimpleField();
          tempEntry.setValue(newField);
      }
   }

   public void resetFlags()
   {
      Iterator values = this.targetFlags.values().iterator();
      while (values.hasNext())
      {
          // Flags are changed in place rather than replaced, so any code holding the MagicBoolean
          // sees false.
          MagicBoolean flag = (MagicBoolean) values.next();
          flag.setValue(false);
      }
   }

   @Override
   public String getID()
   {
      return id;
   }

   public void groupProcess(List args) throws OutputException
   {
      int size = args.size();
      for (int i = 0; i < size; i++)
      {
         // Each arg is a Leaf whose z-field is a GroupFunction, fed the current attribute value or
         // buffered text; any failure is printed and rethrown as OutputException with the message
         // FATAL_ERROR, skipping the remaining leaves.
         Leaf leaf = (Leaf) args.get(i);

         GroupFunction gFunction = (GroupFunction) leaf.getZField();
         try
         {
            String value = null;
               if(attrValue == null)
                   value = textBuffer.toString();
               else
                   value = attrValue;
            gFunction.groupProcess(value);
         }
         catch (Exception e)
         {
        	e.printStackTrace();
            throw new OutputException("FATAL_ERROR", e);
         }
      }
   }

   @Override
   public void setErrorHandler(ErrorHandler aErrorHandler)
   {
      // Both runningEnv and outputHandler must be set before this, else it throws
      // NullPointerException.
      runningEnv.setErrorHandler(aErrorHandler);
      outputHandler.setErrorHandler(aErrorHandler);
   }

   @Override
   public void setEnvironment(TransformRegistry env)
   {
      runningEnv = env;
   }
}
