package com.selverix.transform.gui.config;

import com.selverix.framework.gui.FileSelectorField;
import com.selverix.transform.gui.model.FormatNode;

import java.util.Collection;

import org.jdom.Element;

/**
 * Implemented by UI-Controller of a certain panel 
 */
public interface EntryEditor
{
  /**
   * Fills the form from the editor's current data. collectData() goes the other way and builds a
   * FormatNode from the form. In load() and isLoadAllowed(), the structure flag chooses loading
   * the structure rather than instance content.
   */
  void loadFromData();
  /**
   * @return true if parameters valid.
   */
  boolean validateInput();
  /**
   * Getter for files. 
   */
  Collection getReferencedFiles();
  /**
   * For a specific node, is loading from source allowed?
   */
  boolean isLoadAllowed(boolean structure);
  /**
   * Create a format node from input form.
   */
  FormatNode collectData();
  /**
   * Stores given data. 
   */
  void setData(FormatNode data); 
  /**
   * Get rid of currently loaded data. Clear it. 
   */
  void clearLoadStructure();
  /**
   * Create a DOM with contents of a given node
   */
  Element getRootElement();
  /**
   * Checks if node contents are enough to enable it as connection source for transformation.
   */
  boolean isAcceptable(FormatNode node);
  /**
   * Load structure and/or structure+content.
   */
  FormatNode load(boolean structure,boolean contentOfStructure);
  /**
   * Show in form from where to load the schema.
   */
  void showStructure(int code);
  /**
   * Show the pane to select the file to load.
   */
  void showInstance(int code);
  /**
   * Getter for the file selector.
   */
  FileSelectorField getOptionPanel();
}
