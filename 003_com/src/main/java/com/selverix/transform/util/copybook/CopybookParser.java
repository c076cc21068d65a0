/*
 * Turns COBOL copybook text into a tree of CopybookNode objects. A parse call first passes the
 * text through the preprocessor, whose format code comes from setFormat, then runs SourceParser
 * over the cleaned string. It walks the result with CobolTreeVisitor, which fills a CobolHelper
 * whose current node becomes the returned root. Errors found during the walk are logged, not
 * thrown. After parsing, every childless node with an OCCURS clause is moved under a new "_loop"
 * parent that takes over the clause, while the command-line entry instead loads a copybook through
 * DictionaryFactory and prints it as XML.
 */
package com.selverix.transform.util.copybook;

import com.selverix.transform.dictionary.DictionaryFactory;
import com.selverix.transform.dictionary.DictionaryException2;
import com.selverix.transform.util.cobol.CobolHelper;
import com.selverix.transform.util.cobol.CobolUtil;
import com.selverix.transform.util.cobol.CopybookNode;
import com.selverix.transform.util.cobol.OccursClause;
import com.selverix.transform.util.parser.node.SequenceNode;
import com.selverix.transform.util.visitor.CobolTreeVisitor;
import com.selverix.transform.util.flatdata.FlatDataException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Element;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.opts.BooleanOption;
import org.kohsuke.args4j.opts.StringOption;

public class CopybookParser {
	
    /**
     * Shared by all parse calls on this instance, so a format chosen through setFormat applies to
     * every later parse until it is changed again.
     */
    protected CopybookPreprocessor sourceCleaner;

    protected Stack stack;

    public CopybookParser() {
        sourceCleaner = new CopybookPreprocessor();
        stack = new Stack();
    }
    
    private static CopybookNode loadCopybook(String copy, boolean is85, 
            String copyFormat) throws Exception {
        CopybookNode rule = null;
        // The flag and format string are folded into one type byte that tells the dictionary how
        // to read the copybook.
        byte cobolType = CobolUtil.cobolTypeOfFlag(is85, copyFormat);
        try {
            rule = (CopybookNode)DictionaryFactory.acquire(null, 
            copy, cobolType);
            return rule;
        } catch(DictionaryException2 de) {
        	de.printStackTrace();
            throw new FlatDataException("FATAL_ERROR", "403-0001", de);
        } catch(IOException ioe) {
            throw new FlatDataException("FATAL_ERROR", "403-0001", ioe);
        }
    }
    
    private static void checkContentType(CopybookNode root) throws TransformException {
        CobolHelper helper = new CobolHelper();
        // The helper records the node found at this fixed path along with its counter, which is
        // then logged as the field's offset.
        CobolUtil.locateField(root, "/COBOL/Book/BookContent_REDEFINES/BookContent/ContentType",
                helper);        
        CopybookNode node = helper.getCurrentNode();
        int offset = helper.getCounter();
        debugLog(node.describe());
        debugLog("offset=" + offset);
    }
    
    public CopybookNode parseInput(InputStream is) throws Exception {
        // No charset is given, so bytes are decoded with the platform default encoding.
        InputStreamReader isr = new InputStreamReader(is);
        return parseCopybook(isr);
    }
    
    public CopybookNode parseReader(Reader is) throws Exception {
        return parseCopybook(is);
    }
    
    public CopybookNode parseFile(String source) throws Exception {
        FileInputStream fis = new FileInputStream(source);
        return parseInput(fis);
    }    
    
    protected CopybookNode parseCopybook(Reader is) throws Exception {
        // The whole input is read and cleaned into one string first, so the parser only ever sees
        // preprocessed text.
        String buf = sourceCleaner.clean(is);
        is = new StringReader(buf);
        SourceParser parser = new SourceParser(is);
        SequenceNode unit = parser.parseBody();
        CobolTreeVisitor mv = new CobolTreeVisitor();
        CobolHelper helper = new CobolHelper();
        mv.visit(unit, helper);
        // Errors collected by the visitor are printed, not thrown, and the tree built so far is
        // still used.
        reportErrors(helper);
        CopybookNode ret = helper.getCurrentNode();
        List children = ret.getChildren();
        // Only a null child list is rejected here; an empty but non-null list passes this check.
        if(children == null)
            throw new Exception("empty copybook");
        // Leaves are gathered first and rewrapped afterwards, so no child list is changed while
        // collectLeaves is iterating over it.
        List occurList = new ArrayList();
        collectLeaves(ret, occurList);
        wrapOccurrences(occurList);
        return ret;
    }
    
    // Collects the leaf nodes that carry an OCCURS clause.
    private void collectLeaves(CopybookNode node, List occurList) {
        // A node with children is only descended into, so a group carrying OCCURS itself is never
        // collected; only childless nodes are.
        List ch = node.getChildren();
        if(ch.size() != 0) {
            for(Iterator it = ch.iterator(); it.hasNext();) {
                CopybookNode n = (CopybookNode)it.next();
                collectLeaves(n, occurList);
            }
        } else
        if(node.getOccurs() != null)
            occurList.add(node);
    }
    
    // Puts each collected node under a new "_loop" parent that takes over its OCCURS clause.
    private void wrapOccurrences(List occurList) {
        for(Iterator it = occurList.iterator(); it.hasNext();) {
            CopybookNode node = (CopybookNode)it.next();
            CopybookNode oldParent = node.getParent();
            // The wrapper goes in at the node's old index so field order in the parent is kept.
            // For example, a leaf AMT at level 5 with OCCURS becomes parent → AMT_loop (level 4,
            // now holding the OCCURS) → AMT (no OCCURS).
            int ind = oldParent.getChildren().indexOf(node);
            oldParent.getChildren().remove(ind);
            CopybookNode newParent = new CopybookNode(new StringBuffer()
                .append(node.getName()).append("_loop").toString());
            newParent.setLevelNumber(node.getLevelNumber() - 1);
            newParent.setParent(oldParent);
            oldParent.insertChild(ind, newParent);
            newParent.addChild(node);
            OccursClause oc = node.getOccurs();
            newParent.setOccursClause(oc);
            node.setParent(newParent);
            node.setOccursClause((OccursClause)null);
        }
    }    
    
    public void setFormat(byte type) {
        // Type byte 13 selects format code 0, 14 selects 1, and 12 or any other value selects 2;
        // for example setFormat((byte)14) makes the cleaner use code 1.
        int format = 2;
        switch(type) {
        case 12: // '\f'
            format = 2;
            break;

        case 13: // '\r'
            format = 0;
            break;

        case 14: // '\016'
            format = 1;
            break;

        default:
            format = 2;
            break;
        }
        sourceCleaner.setFormatCode(format);
    }
    
    private void reportErrors(CobolHelper helper) {
        for(Iterator it = helper.getExceptions().iterator(); it.hasNext();) {
            Exception e = (Exception)it.next();
            logParse(e);
        }
    }
    
    protected static void dumpXml(String fn) throws Exception {
        // Reads an XML file into a CopybookNode and prints the node's own XML form back out.
        Element root = CobolUtil.parseXmlFile(fn);
        CopybookNode node = new CopybookNode(root);
        Element ret = node.toElement();
        CobolUtil.printXml(ret);
    }

	private static void debugLog(Object obj) {
        System.out.println(new StringBuffer().append("<D>CopybookParser: ").append(obj).toString());	    
	}

	private static void logParse(Object obj) {
        System.out.println(new StringBuffer().append("<P>CopybookParser: ").append(obj).toString());
    }

    private static void printUsage()   { 
        System.out.println("CopybookParser -c <copybook> -85f -cf <fix | var>");
    }        
    
    public static void main(String args[]) {
        // With fewer than two arguments only the usage line is printed and nothing is loaded.
        if(args.length < 2) {
            printUsage();
            return;
        }
        StringOption copy = new StringOption("-c");
        BooleanOption is85 = new BooleanOption("-85f");
        // -cf defaults to "FIX" when absent, while -85f is a flag that takes no value.
        StringOption copyFormat = new StringOption("-cf", "FIX");
        CmdLineParser parser = new CmdLineParser();
        parser.addOption(copy);
        parser.addOption(is85);
        parser.addOption(copyFormat);

        try	{
            parser.parse(args);
        } catch(CmdLineException e) {
            System.err.println(e.getMessage());
            printUsage();
            return;
        }        
       // Contexts are assigned before the tree is printed as XML; a failure in loading, assigning
       // or printing is only shown as a stack trace.
       try {
	    	CopybookNode node = loadCopybook(copy.value, is85.value, copyFormat.value);
	    	CobolUtil.assignContexts(node, (Stack) null, (Map) null);
	    	CobolUtil.printXml(node.toElement());
        } catch(Exception e)        {
            e.printStackTrace();
        }
    }    
}
