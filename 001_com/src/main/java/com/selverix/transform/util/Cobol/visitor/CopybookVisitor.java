/*
 * Walks a parsed COBOL copybook syntax tree depth-first and turns its data description entries
 * into a tree of CopybookNode objects under a level-0 root named "COBOL". A CobolHelper, passed as
 * the visitor argument, carries the node being built. Each entry visit creates a node and makes it
 * current, and the clause visits (picture, value, usage, sign, redefines, occurs) then write their
 * results onto that current node. The CompilationUnit visit places each finished node under the
 * right parent by comparing level numbers, attaches 88-level entries as conditions, and moves
 * REDEFINES entries into a wrapper node. Picture and literal visits return strings or lists rather
 * than the helper, so their callers cast those results.
 */
package com.selverix.transform.util.Cobol.visitor;

import com.selverix.transform.log.LoggerFactory;
import com.selverix.transform.util.Cobol.SupportObject.CobolHelper;
import com.selverix.transform.util.Cobol.SupportObject.CobolUtil;
import com.selverix.transform.util.Cobol.SupportObject.CopybookNode;
import com.selverix.transform.util.Cobol.SupportObject.FillerFactory;
import com.selverix.transform.util.Cobol.SupportObject.Occurs;
import com.selverix.transform.util.Cobol.syntaxtree.CobolWord;
import com.selverix.transform.util.Cobol.syntaxtree.CompilationUnit;
import com.selverix.transform.util.Cobol.syntaxtree.ConditionName;
import com.selverix.transform.util.Cobol.syntaxtree.ConditionValueClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataDescriptionEntry;
import com.selverix.transform.util.Cobol.syntaxtree.DataDescriptionEntryClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataName;
import com.selverix.transform.util.Cobol.syntaxtree.DataOccursClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataPictureClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataRedefinesClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataSignClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataUsageClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataValueClause;
import com.selverix.transform.util.Cobol.syntaxtree.FigurativeConstant;
import com.selverix.transform.util.Cobol.syntaxtree.FileDefinition;
import com.selverix.transform.util.Cobol.syntaxtree.IntegerConstant;
import com.selverix.transform.util.Cobol.syntaxtree.LevelNumber;
import com.selverix.transform.util.Cobol.syntaxtree.Literal;
import com.selverix.transform.util.Cobol.syntaxtree.Node;
import com.selverix.transform.util.Cobol.syntaxtree.NodeChoice;
import com.selverix.transform.util.Cobol.syntaxtree.NodeList;
import com.selverix.transform.util.Cobol.syntaxtree.NodeListOptional;
import com.selverix.transform.util.Cobol.syntaxtree.NodeOptional;
import com.selverix.transform.util.Cobol.syntaxtree.NodeSequence;
import com.selverix.transform.util.Cobol.syntaxtree.NodeToken;
import com.selverix.transform.util.Cobol.syntaxtree.NonNumericConstant;
import com.selverix.transform.util.Cobol.syntaxtree.NumericConstant;
import com.selverix.transform.util.Cobol.syntaxtree.PictureChars;
import com.selverix.transform.util.Cobol.syntaxtree.PicturePunctuation;
import com.selverix.transform.util.Cobol.syntaxtree.PictureSign;
import com.selverix.transform.util.Cobol.syntaxtree.PictureString;
import com.selverix.transform.util.Cobol.syntaxtree.QualifiedDataName;
import com.selverix.transform.util.MsgHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Visitor that builds a CopybookNode tree from a parsed copybook.
 *
 */
public class CopybookVisitor extends ObjectDepthFirst {
  /**
   * Singleton that supplies the sequence numbers setChildParent uses to give each FILLER a
   * distinct name within its parent.
   */
  private FillerFactory fillerFactory = FillerFactory.getInstance();

  /**
   * Intialize a CopybookNode when visit to this node.
   *
   * @param n
   * @param argu
   */
  @Override
  public Object visit(CompilationUnit n, Object argu) {
    // Every visit that casts its argument expects the CobolHelper built by the caller; any other
    // argument type makes the cast throw.
    CobolHelper helper = (CobolHelper) argu;

    // The root gets level 0, so any entry with a positive level is higher and lands below it; the
    // climb loop further down also stops at this level.
    CopybookNode root = new CopybookNode("COBOL");
    root.setLevelNumber(0);
    // Made current before the FD is visited, because the FileDefinition visit writes the file name
    // and mode onto whatever node is current.
    helper.setMyNode(root);

    NodeOptional fdNode = n.nodeOptional;
    if (fdNode.present()) {
      fdNode.accept(this, helper);
    }

    NodeListOptional nlo = n.nodeListOptional;
    if (nlo.present()) {
      CopybookNode curNode = root;
      CopybookNode retNode = null;
      int count = 0;
      for (Enumeration e = nlo.elements(); e.hasMoreElements(); ) {
        DataDescriptionEntry node = (DataDescriptionEntry) e.nextElement();
        // The entry visits that build a node leave it as the helper's current node, so reading it
        // back here yields the entry just parsed.
        node.accept(this, helper);
        retNode = helper.getMyNode();

        int retLevel = retNode.getLevelNumber();
        int curLevel = curNode.getLevelNumber();

        // adjustment for 88 level
        if (retLevel == 88) {
          // add all 88 level as a children-property of curNode
          curNode.addCondition(retNode);
        } else {
          // Placement by level: for 01 A, 05 B, 05 C, 01 D, B is higher than A and becomes its
          // child, C equals B and becomes B's sibling under A, and D is lower, so the loop climbs
          // from C (05) to A (01, still not lower) to the root (0) and attaches D there.
          if (retLevel > curLevel) {
            curNode = setChildParent(retNode, curNode);

          } else if (retLevel == curLevel) {
            curNode = setChildParent(retNode, curNode.getParent());

          } else if (retLevel < curLevel) {
            // have to go up
            while (retLevel <= curLevel) {
              // The climb stops at the first ancestor whose level is strictly lower than the new
              // entry's level, so equal-level ancestors are passed over.
              curNode = curNode.getParent();
              curLevel = curNode.getLevelNumber();
            }

            curNode = setChildParent(retNode, curNode);
          }
        }

        ++count;
        // For an 88 entry curNode is unchanged, so the helper keeps pointing at the item that owns
        // the condition.
        helper.setMyNode(curNode);
      }
    }

    // Visits the compilation unit's closing token.
    n.nodeToken.accept(this, argu);

    // Restores the root as the current node, so the caller reads the whole tree from the helper
    // and not the last placed entry.
    helper.setMyNode(root);
    return helper;
  }


  /**
   * Records the FD file name and mode on the current root node.
   *
   * @param n
   * @param argu
   */
  @Override
  public Object visit(FileDefinition n, Object argu) {
    CobolHelper helper = (CobolHelper) argu;
    // This is the root, because the CompilationUnit visit made it current just before visiting the
    // FD.
    CopybookNode root = helper.getMyNode();

    n.nodeToken.accept(this, argu);
    CobolWord fileName = n.fileName.cobolWord;
    root.setFileName(fileName.nodeToken.toString());

    n.nodeToken1.accept(this, argu);

    n.nodeToken2.accept(this, argu);

    if (n.nodeListOptional.present()) {
      // Only the first element of the optional list is read, and it must be a CobolWord; any
      // further elements are ignored.
      CobolWord mode = (CobolWord) n.nodeListOptional.elementAt(0);
      root.setMode(mode.nodeToken.toString());
    }

    n.nodeToken3.accept(this, argu);

    return helper;
  }


  /**
   * Visit DataDescriptionEntry
   *
   * @param n
   * @param argu
   * @return
   */
  @Override
  public Object visit(DataDescriptionEntry n, Object argu) {
    CobolHelper helper = (CobolHelper) argu;
    CopybookNode ret = null;

    NodeSequence ns = null;
    Enumeration zenum = null;

    String lvlNumber = null;
    String tmpName = null;
    NodeToken tmpToken = null;
    LevelNumber tmpLvlNum = null;
    DataName tmpDataName = null;
    String dataName = null;

    // Choices 0 to 2 build an ordinary item and choice 3 builds an 88-level condition; only choice
    // 0 carries clauses that get visited.
    switch (n.nodeChoice.which) {
      // LevelNumber   (DataName | Filler)   clauses
      case 0:
        ns = (NodeSequence) n.nodeChoice.choice;
        zenum = ns.elements();
        tmpLvlNum = (LevelNumber) zenum.nextElement();
        // The level text is turned into an int with Integer.parseInt below, so a non-numeric level
        // throws NumberFormatException.
        lvlNumber = tmpLvlNum.nodeToken.toString();
        NodeChoice nc = (NodeChoice) zenum.nextElement();
        // Choice 0 is a named item and choice 1 is the FILLER token, whose text becomes the name;
        // setChildParent later adds a number to FILLER names.
        if (nc.which == 0) {
          tmpDataName = (DataName) nc.choice;
          dataName = tmpDataName.cobolWord.nodeToken.toString();
        } else if (nc.which == 1) {
          NodeToken nt = (NodeToken) nc.choice;
          dataName = nt.toString();
        } else {
          // Only prints to stderr; the visit is not stopped.
          CopybookVisitor.error("unknown id, must be either DataName or Filler.");
        }

        ret = new CopybookNode(dataName);
        ret.setLevelNumber(Integer.parseInt(lvlNumber));
        // Made current first so that each clause visit below writes onto this node; only this case
        // also passes the node to putMyNode.
        helper.setMyNode(ret);
        helper.putMyNode(ret);

        // The third element of the sequence is the list of clauses, visited in source order, each
        // updating the current node.
        NodeListOptional nlo = (NodeListOptional) zenum.nextElement();
        if (nlo.present()) {
          Iterator it = nlo.nodes.iterator();
          while (it.hasNext()) {
            DataDescriptionEntryClause ddec = (DataDescriptionEntryClause) it.next();
            ddec.accept(this, helper);
          }
        }
        break;
      // LevelNumber   DataName
      case 1:
        ns = (NodeSequence) n.nodeChoice.choice;
        zenum = ns.elements();

        tmpLvlNum = (LevelNumber) zenum.nextElement();
        lvlNumber = tmpLvlNum.nodeToken.toString();
        tmpDataName = (DataName) zenum.nextElement();
        dataName = tmpDataName.cobolWord.nodeToken.toString();

        ret = new CopybookNode(dataName);
        ret.setLevelNumber(Integer.parseInt(lvlNumber));
        helper.setMyNode(ret);
        break;
      // LevelNumber   DataName
      case 2:
        ns = (NodeSequence) n.nodeChoice.choice;
        zenum = ns.elements();

        tmpLvlNum = (LevelNumber) zenum.nextElement();
        lvlNumber = tmpLvlNum.nodeToken.toString();
        tmpDataName = (DataName) zenum.nextElement();
        dataName = tmpDataName.cobolWord.nodeToken.toString();

        ret = new CopybookNode(dataName);
        ret.setLevelNumber(Integer.parseInt(lvlNumber));
        helper.setMyNode(ret);
        break;
      // Level=88   ConditionName  ConditionValueClause
      case 3:
        ns = (NodeSequence) n.nodeChoice.choice;
        zenum = ns.elements();
        // Here the level is a plain token rather than a LevelNumber, and its text is parsed the
        // same way.
        tmpToken = (NodeToken) zenum.nextElement();
        lvlNumber = tmpToken.toString();
        ConditionName condName = (ConditionName) zenum.nextElement();
        tmpName = condName.cobolWord.nodeToken.toString();
        ret = new CopybookNode(tmpName);
        ret.setLevelNumber(Integer.parseInt(lvlNumber));
        helper.setMyNode(ret);

        // Fills the condition node's default value list from its VALUE literals.
        ConditionValueClause cvc = (ConditionValueClause) zenum.nextElement();
        cvc.accept(this, helper);

        break;
      default:
        // do nothing
        break;
    }

    /**
     * post processing on this node when all children calculated and added.
     */
    if (ret != null) {
      // Runs after the node's own clauses have been applied; the node has no parent or children
      // yet, because the CompilationUnit visit places it after this method returns.
      ret.postProcess();
    }
    return helper;
  }

  /**
   * Visit DataDescriptionEntryClause
   *
   * @param n
   * @param argu
   * @return
   */
  @Override
  public Object visit(DataDescriptionEntryClause n, Object argu) {
    CobolHelper helper = (CobolHelper) argu;

    // Choices 4 and 5 are not listed and fall into the default, so those clause kinds leave the
    // node unchanged.
    switch (n.nodeChoice.which) {
      // DataPictureClause 
      case 0:
        DataPictureClause dpc = (DataPictureClause) n.nodeChoice.choice;
        dpc.accept(this, helper);
        break;
      // DataValueClause
      case 1:
        DataValueClause dvc = (DataValueClause) n.nodeChoice.choice;
        dvc.accept(this, helper);
        break;
      // DataUsageClause
      case 2:
        DataUsageClause duc = (DataUsageClause) n.nodeChoice.choice;
        duc.accept(this, helper);
        break;
      // DataRedefinesClause
      case 3:
        DataRedefinesClause drc = (DataRedefinesClause) n.nodeChoice.choice;
        drc.accept(this, helper);
        break;
      // DataSignClause
      case 6:
        DataSignClause dsc = (DataSignClause) n.nodeChoice.choice;
        dsc.accept(this, helper);
        break;
      // DataOccursClause
      case 7:
        DataOccursClause doc = (DataOccursClause) n.nodeChoice.choice;
        doc.accept(this, helper);
        break;
      default:
        // we do nothing here
        break;

    }

    return helper;
  }

  @Override
  public Object visit(DataPictureClause n, Object argu) {
    CobolHelper helper = (CobolHelper) argu;
    PictureString ps = n.pictureString;
    ps.accept(this, helper);  // we set this on CopybookNode
    return helper;
  }

  /**
   * Builds the picture string of the current node.
   *
   * @param n
   * @param argu
   */
  @Override
  public Object visit(PictureString n, Object argu) {
    CobolHelper helper = (CobolHelper) argu;
    CopybookNode myNode = helper.getMyNode();

    // Collects the full picture text from its pieces in source order before it is stored on the
    // current node.
    StringBuffer sb = new StringBuffer();

    // PictureCharacters
    if (n.nodeOptional.present()) {
      // The StringBuffer, not the helper, is passed as the argument here, so visits reached from
      // this optional part receive sb.
      n.nodeOptional.accept(this, sb); // merge this into sb either
    }

    // nodeList
    NodeList nl = n.nodeList;
    // The helper is passed on because the repeat counts are IntegerConstant visits, which read the
    // current node's name for their warnings.
    CopybookVisitor.this.parsePictureNodeList(nl, helper, sb);

    // nodeOptional1: punctuation followed by more picture characters
    if (n.nodeOptional1.present()) {
      NodeList nodeList = (NodeList) n.nodeOptional1.node;
      for (Iterator it = nodeList.nodes.iterator(); it.hasNext(); ) {
        NodeSequence nodeSequence = (NodeSequence) it.next();
        Iterator it2 = (nodeSequence.nodes).iterator();
        // Each sequence is one punctuation character followed by more picture characters; the
        // punctuation text is appended as it is, between the two runs.
        PicturePunctuation picPunctuation = (PicturePunctuation) it2.next();
        sb.append(picPunctuation.nodeChoice.choice.toString());
        NodeList picNodeList = (NodeList) it2.next();
        CopybookVisitor.this.parsePictureNodeList(picNodeList, helper, sb);
      }
    }

    // nodeOptional2: trailing sign or CobolWord
    if (n.nodeOptional2.present()) {
      NodeChoice nodeChoice = (NodeChoice) n.nodeOptional2.node;
      Node choice = nodeChoice.choice;
      if (choice instanceof PictureSign) {
        // The PictureSign visit appends its sign tokens straight into sb.
        choice.accept(this, sb);
      } else if (choice instanceof CobolWord) {
        CobolWord word = (CobolWord) choice;
        sb.append(word.nodeToken.toString());
      }
    }

    // Replaces any picture string already on the node with the assembled text.
    myNode.setPictureString(sb.toString());

    return helper;
  }

  /**
   * Appends the picture characters and repeat counts of a NodeList to sb.
   *
   * @param nl
   * @param helper
   * @param sb
   */
  private void parsePictureNodeList(NodeList nl, Object helper, StringBuffer sb) {
    String tempStr = null;

    // Each sequence holds a list of picture character tokens followed by an optional parenthesized
    // repeat count.
    for (Iterator it = nl.nodes.iterator(); it.hasNext(); ) {
      // picturechars nodeOptional
      NodeSequence ns = (NodeSequence) it.next();
      Iterator it2 = ns.nodes.iterator();

      // PictureChars

      NodeList picCharsList = (NodeList) it2.next();
      for (Iterator it3 = picCharsList.nodes.iterator(); it3.hasNext(); ) {
        PictureChars picChars = (PictureChars) it3.next();
        NodeToken intOrCobolWord = (NodeToken) picChars.nodeChoice.choice;
        tempStr = intOrCobolWord.toString();
        sb.append(tempStr);
      }

      //NodeOptional
      NodeOptional no = (NodeOptional) it2.next();
      if (no.present()) {
        NodeSequence ns2 = (NodeSequence) no.node;
        Iterator it31 = ns2.nodes.iterator();
        // '('
        it31.next();
        // IntegerConstant
        IntegerConstant ic = (IntegerConstant) it31.next();
        // The IntegerConstant visit returns the token text as a String, even when that text is not
        // a valid integer.
        tempStr = (String) ic.accept(this, helper);

        // prepend 0 to counts starting with 9
        if (tempStr.startsWith("9")) {
          // Counts that start with 9 get a leading zero: "(9)" is written as "(09)" and "(95)" as
          // "(095)", while "(5)" stays "(5)".
          tempStr = "0" + tempStr;
        }

        sb.append("(" + tempStr + ")");
      }
    }
  }


  @Override
  public Object visit(PictureSign n, Object argu) {
    StringBuffer sb = (StringBuffer) argu;

    // The chosen node is a list of sign tokens, each appended through toString in order.
    NodeList signList = (NodeList) n.nodeChoice.choice;
    for (Iterator it = signList.nodes.iterator(); it.hasNext(); ) {
      sb.append(it.next().toString());
    }

    return sb;
  }

  /**
   * Collects the first literal of each VALUE entry into the default value list of the current node.
   *
   * @param n
   * @param argu
   * @return the current CopybookNode
   */
  @Override
  public Object visit(DataValueClause n, Object argu) {
    Object ret;
    CobolHelper helper = (CobolHelper) argu;

    CopybookNode myNode = helper.getMyNode();

    // Despite its name, this is a list that holds Strings for numeric and non-numeric literals and
    // the FigurativeConstant node itself for figurative constants, so readers of the default value
    // see both types.
    List sb = new ArrayList();

    NodeSequence ns = null;
    // Only the first element of each sequence, the Literal, is read; the remaining elements are
    // not looked at.
    for (Iterator it = n.nodeList.nodes.iterator(); it.hasNext(); ) {
      ns = (NodeSequence) it.next();
      Iterator it2 = ns.nodes.iterator();
      Literal lt = (Literal) it2.next();
      switch (lt.nodeChoice.which) {
        // NonNumericConstant
        case 0:
          NonNumericConstant nnc = (NonNumericConstant) lt.nodeChoice.choice;
          List tmpList = (List) nnc.accept(this, helper);
          // A non-numeric literal can come back as several tokens, and each one is stripped of
          // quotes and added as its own entry.
          for (Iterator it3 = tmpList.iterator(); it3.hasNext(); ) {
            String tmpStr = (String) it3.next();
            sb.add(CobolUtil.removeQuote(tmpStr));
          }
          break;
        // NumericConstant
        case 1:
          NumericConstant nc = (NumericConstant) lt.nodeChoice.choice;
          String tmpStr = (String) nc.accept(this, helper);
          sb.add(tmpStr);
          break;
        // FigurativeConstant
        case 2:
          FigurativeConstant fc = (FigurativeConstant) lt.nodeChoice.choice;
          // Stored as the syntax node, not as text.
          sb.add(fc);
          break;
      }
    }

    // Replaces the node's default value list rather than adding to it.
    myNode.setDefaultValue(sb);
    ret = myNode;
    return ret;
  }

  /**
   * Returns the tokens of a non-numeric literal as a list of strings.
   */
  @Override
  public Object visit(NonNumericConstant n, Object argu) {
    List sb = new ArrayList();
    // Choice 0 gives one entry per token and choice 1 a single entry; any other choice gives an
    // empty list.
    switch (n.nodeChoice.which) {
      case 0:
        NodeList nl = (NodeList) n.nodeChoice.choice;
        for (Iterator it = nl.nodes.iterator(); it.hasNext(); ) {
          NodeToken nt = (NodeToken) it.next();
          sb.add(nt.toString());
        }
        break;
      case 1:
        sb.add(n.nodeChoice.choice.toString());
        break;
    }

    return sb;
  }

  /**
   * Integer   '.' Integer  
   * '-' (Integer '.' Integer)
   */
  @Override
  public Object visit(NumericConstant nc, Object argu) {
    CobolHelper helper = (CobolHelper) argu;
    helper.getMyNode();

    StringBuffer sb = new StringBuffer();
    NodeChoice nchoice = null;

    // The optional sign becomes a leading "+" for choice 0 or "-" for choice 1, so "-12.50" is
    // built as "-", "12", ".", "50" and a plain "7" stays "7".
    if (nc.nodeOptional.present()) {
      nchoice = (NodeChoice) nc.nodeOptional.node;
      switch (nchoice.which) {
        case 0:
          sb.append("+");
          break;
        case 1:
          sb.append("-");
          break;
      }
    }

    // IntegerConstant
    Object tempInt = nc.integerConstant.accept(this, helper);
    sb.append(tempInt);

    // '.' Integer
    if (nc.nodeOptional1.present()) {
      NodeSequence ns = (NodeSequence) nc.nodeOptional1.node;
      Iterator it = ns.nodes.iterator();
      // char '.' 
      it.next();
      sb.append(".");
      IntegerConstant ic = (IntegerConstant) it.next();
      tempInt = ic.accept(this, helper);
      sb.append(tempInt.toString());
    }

    // Returned as text; no numeric conversion happens here.
    return sb.toString();
  }

  /**
   * NodeChoice(
   * NodeToken   |  CobolWord)
   */
  @Override
  public Object visit(IntegerConstant ic, Object argu) {
    CobolHelper helper = (CobolHelper) argu;
    CopybookNode myNode = helper.getMyNode();
    NodeToken tempNT = (NodeToken) ic.nodeChoice.choice;
    String tempStr = tempNT.toString();

    // The BigInteger parse only checks the text. On failure the problem is printed to stderr, the
    // text to stdout and a warning with code 602-0003 is logged with the node name, but the same
    // text is still returned, so callers must handle non-numeric text.
    try {
      new BigInteger(tempStr);
    } catch (NumberFormatException nfe) {
      CopybookVisitor.error("we expect an integer here.");
      CopybookVisitor.debug("the string is [" + tempStr + "]" + " type is " + ic.nodeChoice.which);
      LoggerFactory.getLogger().warn(
      		MsgHelper.getLogMsg("602-0003", new String[] {myNode.getDataName(), tempStr}));
    }


    // Text such as "99999999999" passes the BigInteger check yet fails Integer.parseInt in the
    // OCCURS visit, which then keeps its default of 0.
    return tempStr;
  }


  /**
   * visit to ConditionValueClause returns a DataDescriptionEntryNode that could be insert into another node.
   *
   * @param n
   * @param argu
   */
  @Override
  public Object visit(ConditionValueClause n, Object argu) {
    CobolHelper helper = (CobolHelper) argu;
    CopybookNode myNode = helper.getMyNode();
    Object ret;
    // Reuses the VALUE handling, so the condition node's values end up in its default value list.
    n.dataValueClause.accept(this, helper);
    ret = myNode;
    return ret;
  }

  @Override
  public Object visit(DataRedefinesClause n, Object argu) {
    CobolHelper helper = (CobolHelper) argu;
    CopybookNode myNode = helper.getMyNode();
    String dataName = n.dataName.cobolWord.nodeToken.toString();
    // Stores only the name of the redefined item; the tree is reshaped later in setChildParent
    // when this node is placed.
    myNode.setRedefines(dataName);
    return myNode;
  }

  // 'OCCURS'   (Integer   'TO'?)?   ('STOP'? 'IN'?  'DEPENDING'  'ON'?   QualifiedDataName)? 
  @Override
  public Object visit(DataOccursClause n, Object argu) {
    CobolHelper helper = (CobolHelper) argu;
    CopybookNode myNode = helper.getMyNode();

    NodeOptional tmpOptional = null;
    NodeSequence tmpSequence = null;
    IntegerConstant tmpIntCon = null;
    String tmpInteger = null;
    QualifiedDataName tmpDataName = null;
    Enumeration zenum = null;

    tmpOptional = n.nodeOptional;
    // The lower bound stays 0 unless the optional "n TO" prefix is present: "OCCURS 1 TO 10
    // DEPENDING ON N" gives 1, 10 and "N", while "OCCURS 5" gives 0, 5 and null.
    int lower = 0;
    if (tmpOptional.present()) {
      tmpSequence = (NodeSequence) tmpOptional.node;
      zenum = tmpSequence.elements();
      tmpIntCon = (IntegerConstant) zenum.nextElement();
      tmpInteger = (String) tmpIntCon.accept(this, helper);
      try {
        // Parse failures are swallowed and the bound keeps its default of 0.
        lower = Integer.parseInt(tmpInteger);
      } catch (Exception e) {
        // not a number, keep the default
      }
    }

    int upper = 0;
    tmpIntCon = n.integerConstant;
    tmpInteger = (String) tmpIntCon.accept(this, helper);
    try {
      upper = Integer.parseInt(tmpInteger);
    } catch (Exception e) {
      // not a number, keep the default
    }

    String depends = null;
    tmpOptional = n.nodeOptional2;
    if (tmpOptional.present()) {
      tmpSequence = (NodeSequence) tmpOptional.node;
      zenum = tmpSequence.elements();
      zenum.nextElement();
      zenum.nextElement();
      // The qualified name is read as the third element of the sequence; the two elements before
      // it are skipped.
      tmpDataName = (QualifiedDataName) zenum.nextElement();
      // Only the first data name of a qualified name is returned, so any qualifiers are dropped.
      depends = (String) tmpDataName.accept(this, helper);
    }

    // The helper is passed along with the bounds, giving setOccurs access to the shared visit
    // state.
    myNode.setOccurs(new Occurs(lower, upper, depends), helper);
    return myNode;
  }


  /**
   * @param n
   * @param argu
   * @return
   */
  @Override
  public Object visit(QualifiedDataName n, Object argu) {
    String ret = null;
    NodeSequence tmpSeq = null;
    Enumeration zenum = null;
    DataName name = null;

    // Only choice 0 yields a name; any other choice returns null, which leaves the OCCURS clause
    // with no depending field.
    switch (n.nodeChoice.which) {
      // DataName  InOf InXContext 
      case 0:
        tmpSeq = (NodeSequence) n.nodeChoice.choice;
        zenum = tmpSeq.elements();
        name = (DataName) zenum.nextElement();
        ret = name.cobolWord.nodeToken.toString();
        break;
      default:
        // do nothing
        break;
    }


    return ret;
  }

  /**
   * Maps the USAGE choice to a usage code on the current node.
   */
  @Override
  public Object visit(DataUsageClause n, Object argu) {
    CobolHelper helper = (CobolHelper) argu;
    CopybookNode myNode = helper.getMyNode();
    // Several choice indices map to the same usage code, for example 1 and 6 both give COMP and 4,
    // 9 and 14 all give COMP-3; any index not listed leaves the usage unchanged.
    switch (n.nodeChoice.which) {
      case 0:
        myNode.setUsage(CopybookNode.USAGE_BINARY);
        break;
      case 1:
      case 6:
        myNode.setUsage(CopybookNode.USAGE_COMP);
        break;
      case 2:
      case 7:
        myNode.setUsage(CopybookNode.USAGE_COMP_1);
        break;
      case 3:
      case 8:
        myNode.setUsage(CopybookNode.USAGE_COMP_2);
        break;
      case 4:
      case 9:
      case 14:
        myNode.setUsage(CopybookNode.USAGE_COMP_3);
        break;
      case 5:
      case 10:
        myNode.setUsage(CopybookNode.USAGE_COMP_4);
        break;
      case 11:
        myNode.setUsage(CopybookNode.USAGE_DISPLAY);
        break;
      case 12:
        myNode.setUsage(CopybookNode.USAGE_DISPLAY_1);
        break;
      case 13:
        myNode.setUsage(CopybookNode.USAGE_INDEX);
        break;
      case 15:
        myNode.setUsage(CopybookNode.USAGE_POINTER);
        break;
    }
    return null;
  }

  @Override
  public Object visit(DataSignClause n, Object argu) {
    CobolHelper helper = (CobolHelper) argu;
    CopybookNode myNode = helper.getMyNode();

    // Choice 0 means leading and 1 means trailing; any other choice leaves the sign position
    // unchanged.
    switch (n.nodeChoice.which) {
      case 0:
        myNode.setSignPosition(CopybookNode.SIGN_LEADING);
        break;
      case 1:
        myNode.setSignPosition(CopybookNode.SIGN_TAILING);
        break;
    }

    // The separate-sign flag is only ever set to true here, never cleared.
    if (n.nodeOptional1.present()) {
      myNode.setSeperateSign(true);
    }

    return null;
  }

  /**
   * Attaches child under parent and returns child, which the caller uses as the new current node;
   * for a REDEFINES entry the child ends up one level deeper, inside a wrapper node.
   */
  private CopybookNode setChildParent(CopybookNode child, CopybookNode parent) {
    CopybookNode retNode = null;

    // FILLER entries are renamed with a per-parent number, so with a returned number of 3,
    // "FILLER" becomes "FILLER_3".
    if (child.isFiller()) {
      // update dataName to a unique filler number here
      int seqNum = fillerFactory.nextFillerNumber(parent);
      child.setDataName(child.getDataName() + "_" + seqNum);
    }

    // We ought to have an redefines in between.
    if (child.getRedefines() != null && !parent.getDataName().endsWith("REDEFINES")) {
      // If the parent's last child is already a wrapper, the child joins it, and its level goes up
      // by one so that it sits below the wrapper's level.
      if ((parent.lastChild() != null) && parent.lastChild().getDataName().endsWith("REDEFINES")) {
        parent.lastChild().addChild(child);
        child.setParent(parent.lastChild());
        child.setLevelNumber(child.getLevelNumber() + 1);
      } else {
        // For 05 A and then 05 B REDEFINES A under an 01, a wrapper "A_REDEFINES" is created at
        // level 5, holding A (marked redefined) and B, both moved to level 6; a later 05 C
        // REDEFINES A joins the same wrapper.
        CopybookNode redefinesNode = new CopybookNode(child.getRedefines() + "_" + "REDEFINES");
        redefinesNode.setLevelNumber(child.getLevelNumber());

        child.setLevelNumber(child.getLevelNumber() + 1);

        // The node returned by removeChild is treated as the item being redefined, the sibling
        // placed just before the child, and is moved into the wrapper.
        CopybookNode lastNode = parent.removeChild();
        lastNode.setRedefined(true);
        // Raising the level keeps the climb in the CompilationUnit visit consistent: a following
        // 05 entry climbs past the level-5 wrapper to the 01 parent, while 10-level children of B
        // still nest under B at level 6.
        lastNode.setLevelNumber(lastNode.getLevelNumber() + 1);

        redefinesNode.addChild(lastNode);
        redefinesNode.addChild(child);
        lastNode.setParent(redefinesNode);
        child.setParent(redefinesNode);

        parent.addChild(redefinesNode);
        redefinesNode.setParent(parent);
      }

    } else {
      parent.addChild(child);
      child.setParent(parent);
    }

    retNode = child;

    return retNode;
  }


  /**
   * Prints to standard output with a fixed prefix; used for diagnostic detail while visiting.
   */
  public static void debug(Object obj) {
    System.out.println("Debug from MyVisitor: " + obj);
  }

  /**
   * Prints to standard error with a fixed prefix; it does not throw, so the visit goes on after
   * the message.
   */
  public static void error(Object obj) {
    System.err.println("Error from MyVisitor: " + obj);
  }
}
