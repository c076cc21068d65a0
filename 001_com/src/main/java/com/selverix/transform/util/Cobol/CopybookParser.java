/*
 * Turns COBOL copybook source into a CopybookNode tree. A parse call runs the source through the
 * Preprocessor, whose source format setCopybookFormatType selects and so must be set first, then
 * runs the generated CobolParser and lets CopybookVisitor build the tree into a CobolHelper.
 * Afterwards each leaf field carrying an OCCURS clause is wrapped in a new _loop parent that takes
 * over the clause. main instead loads a copybook through DictionaryFactory and prints it.
 */
package com.selverix.transform.util.Cobol;

import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.DictionaryException;
import com.selverix.transform.util.Cobol.SupportObject.CobolHelper;
import com.selverix.transform.util.Cobol.SupportObject.CobolUtil;
import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;
import com.selverix.transform.util.Cobol.SupportObject.Occurs;
import com.selverix.transform.util.Cobol.syntaxtree.CompilationUnit;
import com.selverix.transform.util.Cobol.visitor.CopybookVisitor;
import com.selverix.transform.util.DocumentType;
import com.selverix.transform.util.flattext.InvalidDictionaryException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.jdom.Element;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.opts.BooleanOption;
import org.kohsuke.args4j.opts.StringOption;

/**
 * Entry class to parse Copybook and intianlized the copybook tree
 */
public class CopybookParser {
  /**
   * Shared by every parse call on this instance; its source format persists until changed.
   */
  protected Preprocessor pre = new Preprocessor();
  protected Stack xpath = new Stack();

  public CopybookParser() {
  }

  private static CopybookNode getCopyBook(String copy, boolean is85, String copyFormat) throws Exception {
    CopybookNode rule=null;
    byte cobolType=CobolUtil.getCobolType(is85,copyFormat);
    try{
      // The copybook is loaded through the dictionary factory rather than this class's parse
      // methods; dictionary and I/O failures are both rethrown as a fatal
      // InvalidDictionaryException with code 403-0001.
      rule=(CopybookNode)DictionaryFactory.getDictionary(null, copy, cobolType);
    }catch (DictionaryException de) {
      de.printStackTrace();
      throw new InvalidDictionaryException(
          "FATAL_ERROR", "403-0001", de);
    }catch (IOException ioe){
      throw new InvalidDictionaryException(
          "FATAL_ERROR", "403-0001", ioe);
    }
    return rule;
  }

  private static void testOffset(CopybookNode root) throws CobolException {
    CobolHelper helper = new CobolHelper();
    CobolUtil.calcOffset(root, "/COBOL/Book/BookContent_REDEFINES/BookContent/ContentType", helper);
    CopybookNode node = helper.getMyNode();
    int offset = helper.getOffset();
    debug(node.dump());
    debug("offset="+offset);
  }

  public CopybookNode parse(InputStream is) throws Exception {
    // InputStreamReader without a charset decodes with the platform default charset.
    InputStreamReader isr = new InputStreamReader(is);
    return innerParse(isr);
  }

  public CopybookNode parse(Reader is) throws Exception {
    return innerParse(is);
  }

  public CopybookNode parse(String source) throws Exception {
    CopybookNode ret = null;

    // The string is a file path; try-with-resources closes the stream even when parsing fails.
    try (InputStream is = new FileInputStream(source)) {
      ret = parse(is);
    }

    return ret;
  }

  /**
   * parse and create the copybook tree
   * @param is Reader
   * @return theroot node of copybook
   * @throws Exception
   */
  protected CopybookNode innerParse(Reader is) throws Exception {

    // The whole source is preprocessed into one string first, and the grammar parser reads that
    // text rather than the raw input.
    String buf = pre.preprocess(is);
    is = new StringReader(buf);
    CobolParser parser = new CobolParser(is);

    CompilationUnit unit = parser.CompilationUnit();

    CopybookVisitor mv = new CopybookVisitor();
    CobolHelper helper = new CobolHelper();

    mv.visit(unit, helper);
    // Errors the visitor collected are only printed; parsing goes on and returns whatever tree was
    // built.
    printError(helper);

    CopybookNode ret = helper.getMyNode();

    List children = ret.getChildren();
    // Only a null child list is rejected; an empty list passes.
    if (children == null) {
      throw new Exception("empty copybook");
    }
    // Looped leaves are collected first and rewrapped afterwards, so child lists are not changed
    // while checkLeafLoop walks them.
    List occurList = new ArrayList();
    checkLeafLoop(ret, occurList);
    addFakeParent(occurList);
    return ret;
  }

  private void checkLeafLoop(CopybookNode node, List occurList) {
    List ch = node.getChildren();
    if (ch.size() == 0) {
      if (node.getOccurs() != null) {
        occurList.add(node);
      }
    }
    else {
      for (Iterator tIt = ch.iterator(); tIt.hasNext(); ) {
        CopybookNode n = (CopybookNode) tIt.next();
        checkLeafLoop(n, occurList);
      }
    }
  }

  /**
   * Example: a level 05 leaf ITEM with OCCURS 10 under GROUP becomes GROUP, then ITEM_loop at
   * level 04 holding the OCCURS 10, then ITEM at level 05 with none, placed at ITEM's old
   * position.
   */
  private void addFakeParent(List occurList) {
    for (Iterator tIt = occurList.iterator(); tIt.hasNext(); ) {
      CopybookNode node = (CopybookNode) tIt.next();
      CopybookNode oldParent = node.getParent();
      int ind = oldParent.getChildren().indexOf(node);
      oldParent.getChildren().remove(ind);

      CopybookNode newParent = new CopybookNode(node.getDataName()+"_loop");
      newParent.setLevelNumber(node.getLevelNumber() - 1);
      newParent.setParent(oldParent);
      oldParent.addChild(ind, newParent);
      newParent.addChild(node);
      Occurs oc = node.getOccurs();
      newParent.setOccurs(oc);
      node.setParent(newParent);
      node.setOccurs(null);
    }
  }

  public void setCopybookFormatType(byte type) {
    // maps the COBOL type to the preprocessor source format
    int format=Preprocessor.FORMAT_FREE;
    // Types not listed leave the default FORMAT_FREE.
    switch (type){
      case DocumentType.COBOL_85_FREE_TYPE:
        format=Preprocessor.FORMAT_FREE;
        break;
      case DocumentType.COBOL_XX_FIX_TYPE:
        format=Preprocessor.FORMAT_FIXED;
        break;
      case DocumentType.COBOL_XX_VAR_TYPE:
        format=Preprocessor.FORMAT_VARIABLE;
        break;
    }
    pre.setSourceFormat(format);
  }

  private void printError(CobolHelper helper) {
    for (Iterator tIt = helper.getExceptionList().iterator(); tIt.hasNext(); ) {
      Exception e = (Exception) tIt.next();
      println(e);
    }
  }

  protected static void testMyNode(String fn) throws Exception {
    Element root = CobolUtil.getElement(fn);

    CopybookNode node = new CopybookNode(root);
    Element ret = node.toJDomElement();
    CobolUtil.dumpJDomTree(ret);
  }

  private static void debug(Object obj) {
    System.out.println("<D>CopybookParser: " + obj);
  }

  private static void println(Object obj) {
    System.out.println("<P>CopybookParser: " + obj);
  }

  private static void printCommandLine() {
    System.out.println("CopybookParser -c <copybook> -85f -cf <fix | var>");
  }

  public static void main(String[] args) {
    // With fewer than two arguments only the usage line is printed.
    if (args.length < 2) {
      printCommandLine();
      return;
    }

    StringOption copy = new StringOption("-c");
    BooleanOption is85 = new BooleanOption("-85f");
    StringOption copyFormat = new StringOption("-cf", "FIX");


    CmdLineParser parser = new CmdLineParser();
    parser.addOption(copy);
    parser.addOption(is85);
    parser.addOption(copyFormat);
    try {
      parser.parse(args);
    }
    catch(CmdLineException e) {
      System.err.println(e.getMessage());
      printCommandLine();
      return;
    }
    try {
      CopybookNode node = getCopyBook(copy.value,is85.value,copyFormat.value);
      CobolUtil.postProcess(node,null,null);
      CobolUtil.dumpJDomTree(node.toJDomElement());
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

}
