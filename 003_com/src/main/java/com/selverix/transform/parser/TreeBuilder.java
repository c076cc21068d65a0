/*
 * Walks the parsed HL7 segments as a cursor over five nested levels (segment, field, repetition,
 * component and subcomponent) while building an ElementNode2 tree under a root. Each index starts
 * at -1, and advancing a level resets every level below it, so callers step with hasNextX and
 * nextX from the outer level inward. pushMark saves the cursor; popMark rewinds to it but keeps
 * errors, and discardMark keeps the cursor but drops errors added since the mark. pushNode,
 * addLeaf and popNode keep a node stack. When a parent is already loaded, popNode streams the
 * finished subtree through the parser and detaches it.
 */
package com.selverix.transform.parser;

import com.selverix.transform.util.MessageFormatter;
import com.selverix.transform.util.ParseContext;

import java.util.List;
import java.util.Stack;

import org.xml.sax.SAXException;

/**
 * HL7 tree builder.
 */
public class TreeBuilder implements ParseContext
{

  private Hl7Parser parser;

  private int segmentIndex;
  private int fieldIndex;
  private int repetitionIndex;
  private int componentIndex;
  private int subcomponentIndex;

  /**
   * Messages already formatted with the cursor position; created on the first error, so null means
   * none were recorded.
   */
  private Stack errors;

  private ElementNode2 root;
  private Stack nodeStack;
  /**
   * Saved cursor positions; null until the first pushMark.
   */
  private Stack marks;
  /**
   * Set and read only by callers; nothing in this class acts on it.
   */
  private boolean skipping;

  public TreeBuilder(Hl7Parser parser, String rootName) throws SAXException
  {
    this.parser = parser;
    // Every index starts at -1 so the first nextSegment lands on segment 0; the root sits at the
    // bottom of the node stack.
    subcomponentIndex = -1;
    componentIndex = -1;
    repetitionIndex = -1;
    fieldIndex = -1;
    segmentIndex = -1;
    root = new ElementNode2(rootName, parser);
    nodeStack = new Stack();
    nodeStack.push(root);
  }

  public void pushMark()
  {
    if(marks==null)
    {
      marks = new Stack();
    }

    // Records how many errors exist now, so discardMark can later drop only those added after this
    // point.
    int numErrors = errors==null?0:errors.size();

    Mark mark = new Mark(segmentIndex, fieldIndex, repetitionIndex, componentIndex, subcomponentIndex, numErrors);
    marks.push(mark);
  }

  /**
   * Restores all five indexes from the latest mark and removes it; errors added since the mark
   * stay. Without a mark it does nothing.
   */
  public void popMark()
  {
    if(marks==null || marks.isEmpty())
    {
      return;
    }

    Mark mark = (Mark)marks.pop();
    segmentIndex = mark.segmentIndex;
    fieldIndex = mark.fieldIndex;
    repetitionIndex = mark.repetitionIndex;
    componentIndex = mark.componentIndex;
    subcomponentIndex = mark.subcomponentIndex;    
  }

  public void discardMark()
  {
    if(marks==null || marks.isEmpty())
    {
      return;
    }

    Mark mark = (Mark)marks.pop();

    if(errors==null)
    {
      return;
    }

    // For example, with 2 errors at mark time and 5 now, 3 are popped; if getErrors has drained
    // the stack meanwhile, num is negative and nothing is removed.
    int num = errors.size()-mark.errorCount;
    for(int n=0;n<num;n++)
    {
      errors.pop();
    }
  }

  public boolean hasNextSegment()
  {
    try
    {
      List segments = parser.getSegments();
      // True while a segment exists after segmentIndex; with 3 segments the cursor can advance
      // from -1, 0 and 1 but not from 2. Any failure, such as no segment list, reads as false.
      return segmentIndex<segments.size()-1;
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  public Segment nextSegment()
  {
    segmentIndex++;
    subcomponentIndex = -1;
    componentIndex = -1;
    repetitionIndex = -1;
    fieldIndex = -1;
    // Past the end this returns null, because currentSegment turns the index error into null.
    return currentSegment();
  }

  public Segment currentSegment()
  {
    try
    {
      List segments = parser.getSegments();
      return (Segment)segments.get(segmentIndex);
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  public boolean hasNextField()
  {
    Segment segment = currentSegment();
    try
    {
      List fields = segment.getFields();
      return fieldIndex<fields.size()-1;
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  /**
   * The component methods treat the returned Labeler as a Repetition when it is one, and otherwise
   * as a Field.
   */
  public Labeler nextField()
  {
    fieldIndex++;
    subcomponentIndex = -1;
    componentIndex = -1;
    repetitionIndex = -1;
    return currentField();
  }

  public Labeler currentField()
  {
    Segment segment = currentSegment();
    try
    {
      List fields = segment.getFields();
      return (Labeler)fields.get(fieldIndex);
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  public boolean hasNextRepetition()
  {
    Labeler labeler = currentField();

    try
    {
      // A field that is not a Repetition fails this cast, so it reports no repetitions.
      Repetition rep = (Repetition)labeler;
      List fields = rep.getFields();
      return repetitionIndex<fields.size()-1;
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  public Field nextRepetition()
  {
    repetitionIndex++;
    subcomponentIndex = -1;
    componentIndex = -1;
    return currentRepetition();
  }

  public Field currentRepetition()
  {
    Labeler labeler = currentField();

    try
    {
      Repetition rep = (Repetition)labeler;
      List fields = rep.getFields();
      return (Field)fields.get(repetitionIndex);
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  public boolean hasNextComponent()
  {
    Labeler labeler = currentField();

    Field field;
    // For a repeated field the components come from the current repetition; a null repetition
    // makes the lookup below fail and report false.
    if(labeler instanceof Repetition)
    {
      field = currentRepetition();
    }
    else
    {
      field = (Field)labeler;
    }

    try
    {
      List components = field.getComponents();
      return componentIndex<components.size()-1;
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  public Component nextComponent()
  {
    componentIndex++;
    subcomponentIndex = -1;
    return currentComponent();
  }

  public Component currentComponent()
  {
    Labeler labeler = currentField();

    Field field;
    if(labeler instanceof Repetition)
    {
      field = currentRepetition();
    }
    else
    {
      field = (Field)labeler;
    }

    try
    {
      List components = field.getComponents();
      return (Component)components.get(componentIndex);
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  public boolean hasNextSubcomponent()
  {
    Component component = currentComponent();

    try
    {
      List subcomponents = component.getSubcomponents();
      return subcomponentIndex<subcomponents.size()-1;
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  public Subcomponent nextSubcomponent()
  {
    // Innermost level, so there is nothing below to reset.
    subcomponentIndex++;
    return currentSubcomponent();
  }

  public Subcomponent currentSubcomponent()
  {
    Component component = currentComponent();

    try
    {
      List subcomponents = component.getSubcomponents();
      return (Subcomponent)subcomponents.get(subcomponentIndex);
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  public void addError(String errorCode)
  {
    if(errors==null)
    {
      errors=new Stack();
    }
    // The position is captured when the error is added, so the message shows where the cursor
    // stood at that moment.
    errors.push(formatError(MessageFormatter.format(errorCode)));
  }

  public void addErrorWithParams(String errorCode, String[] params)
  {
    if(errors==null)
    {
      errors=new Stack();
    }
    errors.push(formatError(MessageFormatter.formatWithParams(errorCode, params)));
  }

  /**
   * Drains the stack, so errors come out newest first, each on its own bulleted line, and a later
   * call returns an empty string rather than null.
   */
  public String getErrors()
  {
    if(errors==null)
    {
      return null;
    }

    StringBuffer sb = new StringBuffer();
    while(!errors.isEmpty())
    {
      String error=(String)errors.pop();
      if(error!=null)
      {
        sb.append("\n *  ").append(error);
      }
    }
    return sb.toString();
  }

  /**
   * Builds a 1-based location that omits levels still at -1; segment index 1, field 4 and
   * component 0 give "Segment#2, Field#5, Component#1". The segment part is always written, so
   * before the first nextSegment it reads Segment#0.
   */
  private String formatError(String error)
  {
    StringBuffer sb = new StringBuffer();
    try
    {
      sb.append("Segment#").append(segmentIndex+1);

      if(fieldIndex!=-1)
      {
        sb.append(", Field#").append(fieldIndex+1);
      }

      if(repetitionIndex!=-1)
      {
        sb.append(", Field-repetition#").append(repetitionIndex+1);
      }

      if(componentIndex!=-1)
      {
        sb.append(", Component#").append(componentIndex+1);
      }

      if(subcomponentIndex!=-1)
      {
        sb.append(", Subcomponent#").append(subcomponentIndex+1);
      }
    }
    catch(Exception ex)
    {
      sb.append("<END OF INPUT>");
    }

    if(error!=null)
    {
      sb.append("\n    ").append(error);
    }
    return sb.toString();
  }

  /**
   * Snapshot of the cursor and of the error count, taken by pushMark.
   */
  private class Mark
  {
    int segmentIndex;
    int fieldIndex;
    int repetitionIndex;
    int componentIndex;
    int subcomponentIndex;
    int errorCount;

    Mark(int segmentIndex, int fieldIndex, int repetitionIndex, int componentIndex, int subcomponentIndex, int errorCount)
    {
      this.segmentIndex = segmentIndex;
      this.fieldIndex = fieldIndex;
      this.repetitionIndex = repetitionIndex;
      this.componentIndex = componentIndex;
      this.subcomponentIndex = subcomponentIndex;
      this.errorCount = errorCount;
    }
  }
 
  public ElementNode2 getRoot()
  {
    return root;
  }

  /**
   * Adds a child under the top node and makes it the new top, so later leaves and nodes nest
   * inside it until popNode.
   */
  public void pushNode(String name)
  {
      ElementNode2 subtree = new ElementNode2(name);
      ElementNode2 parent = (ElementNode2)nodeStack.peek();
      parent.addChild(subtree);
      nodeStack.push(subtree);
  }
  
  public void pushNodeForced(String name, boolean forceAllToSend)
  {
      ElementNode2 subtree = new ElementNode2(name);
      ElementNode2 parent = (ElementNode2)nodeStack.peek();
      // Under an already loaded parent the new child is loaded at once with the parser.
      if(parent.isLoaded())
      {
      	subtree.load(parser);
      }
      parent.addChild(subtree);
      nodeStack.push(subtree);
  }

  public void addLeaf(String name, String value)
  {
    ElementNode2 leaf = new ElementNode2(name, value);
    ElementNode2 parent = (ElementNode2)nodeStack.peek();
    parent.addChild(leaf);
  }

  /**
   * Pops the top node and drops it when removeIt is set, or when removeItWhenEmpty is set and it
   * has no content. Otherwise, under a loaded parent, it is written through the parser right away,
   * detached, and the parent is marked required. A write failure leaves it attached; under an
   * unloaded parent it stays in the tree for the final writeTree in parse.
   */
  public void popNode(boolean removeIt, boolean removeItWhenEmpty)
  {
      ElementNode2 subtree = (ElementNode2)nodeStack.pop();
      ElementNode2 parent = (ElementNode2)nodeStack.peek();
      if(removeIt || (removeItWhenEmpty && !subtree.hasContent()))
      {
        parent.removeChild(subtree);
      }
      else if(parent.isLoaded())
      {
        try
        {
          parser.writeTree(subtree);
          parent.removeChild(subtree);
          parent.markRequired();
        }
        catch(Exception ex)
        {
            //do nothing
        }
      }
  }

  public Hl7Parser getParser()
  {
    return parser;
  }

  public void setSkipping(boolean b)
  {
    skipping = b;
  }

  public boolean isSkipping()
  {
    return skipping;
  }

}
